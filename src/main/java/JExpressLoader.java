/*
 * Bootstraps the installer. `main` turns the command line into a control URL, an applet flag, a
 * silent-install directory and extra parameters, builds the loader window and calls `launch`.
 * `launch` shows the window unless the install is silent, runs `run` on a second thread and joins
 * it, so the caller waits for the whole install step. `run` copies swingall.jar on 1.0/1.1
 * runtimes, then takes one of two paths. For applet installs it downloads JExpressInstaller.jar
 * and starts it in a separate JRE process. Otherwise it finds and calls the installer class's
 * `main` by reflection in this JVM. Failures clear the shared `ok` flag, which `launch` checks
 * after the join before calling `errorExit`.
 */
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.runtime.JRE;
import com.valbeza.ui.UiUtilities;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * The frame is both the progress window and the `Runnable` that `launch` runs on `loaderThread`.
 */
public class JExpressLoader extends JFrame implements Runnable, JExpressConstants {

    public static final boolean debugging = false;
    Log log;
    String controlUrl;
    /**
     * Set by -a; chooses the download-and-exec path in `run` and makes the constructor create
     * `dir`.
     */
    boolean appletInstall;
    /**
     * True only when -q was followed by at least one directory word; it suppresses the window in
     * `launch`.
     */
    boolean silentInstall;
    String installDirectory;
    String extraParameters;
    /**
     * Written by the loader thread and read by `launch` after `join`, which makes those writes
     * visible.
     */
    boolean ok;
    Thread loaderThread;
    JLabel status;
    JLabel fileStatus;
    JProgressBar progressBar;
    /**
     * The JRE's bin/install directory: the working directory and jar location for `runInstaller`.
     */
    File dir;

    public static void main(String argv[]) {

        // Required control url
        String controlUrl = "QzControlUrl                                                                               .";
        boolean appletInstall = false;
        boolean silentInstall = false;
        String installDirectory = "";
        String extraParameters = "";

        // This runs before any loader object or log exists, so it reports through the shared
        // `load` helper.
        load.statusLog("JExpressLoader: main started");

        // Get command line options
        for (int i = 0; i < argv.length; i++) {
            String arg = argv[i];
            // Options are matched case-sensitively here, and unknown options are ignored.
            if (arg.startsWith("-")) {
                String option = arg.substring(1);
                if (option.equals("a")) {
                    appletInstall = true;
                } else if (option.equals("q")) {  // -q install directory for silent installs
                    // All words up to the next -p or -a are consumed, including a word that would
                    // otherwise be the control URL. For example, "-q C:\My Apps -p x" gives
                    // installDirectory "C:\My Apps". "-q -p x" consumes nothing, so silentInstall
                    // stays false.
                    i++;
                    if (i < argv.length) {
                        // Get as many arguments as we can
                        for (; (i < argv.length && !argv[i].equalsIgnoreCase("-p") && !argv[i].equalsIgnoreCase("-a")); i++) {
                            silentInstall = true;
                            installDirectory += argv[i];
                            installDirectory += ' ';
                        }
                        // Only go back to the last actual argument
                        i--;
                        // Clean up
                        installDirectory = installDirectory.trim();
                    } else {
                        UiUtilities.note("Expected directory after -q");
                        // A trailing -q with nothing after it is fatal, unlike a trailing -p,
                        // which is silently ignored.
                        System.exit(1);
                    }
                } else if (option.equals("p")) {  // extra parameters to pass into the installer
                    // Words are gathered the same way as for -q, stopping at -q or -a, and joined
                    // with single spaces.
                    i++;
                    if (i < argv.length) {
                        // Get as many arguments as we can
                        for (; (i < argv.length && !argv[i].equalsIgnoreCase("-q") && !argv[i].equalsIgnoreCase("-a")); i++) {
                            extraParameters += argv[i];
                            extraParameters += ' ';
                        }
                        // Only go back to the last actual argument
                        i--;
                        // Clean up
                        extraParameters = extraParameters.trim();
                    }
                }
            } else {
                controlUrl = arg;
            }
        }
        // The constructor trims these values again and builds the window; nothing is shown until
        // `launch`.
        JExpressLoader jel = new JExpressLoader(controlUrl, appletInstall, silentInstall, installDirectory, extraParameters);
        jel.launch();
    }

    public static void debugLog(String s) {
    }

    void JExpressLoader_WindowClosing(WindowEvent e) {
        setVisible(false);
    }

    /**
     * Builds six equal grid rows: title, spacer, progress bar, spacer, status line and file line.
     * The 400x20 rigid area fixes the panel's preferred width.
     */
    JPanel createMainPanel() {
        JPanel jp = new JPanel();
        jp.setLayout(new GridLayout(6, 1));
        jp.setBorder(new EmptyBorder(20, 20, 20, 20));
        jp.add(new JLabel("Getting installer..."));
        jp.add(Box.createRigidArea(new Dimension(400, 20)));
        progressBar = new JProgressBar();
        progressBar.setMaximum(100);
        jp.add(progressBar);
        jp.add(Box.createVerticalStrut(20));
        // `status` and `fileStatus` are created here and later updated by `setStatus`.
        status = new JLabel("");
        jp.add(status);
        fileStatus = new JLabel("", SwingConstants.CENTER);
        jp.add(fileStatus);
        return jp;
    }

    public void launch() {
        logStatus("launched");

        ok = true;
        if (ok) {
            logMessage("Ready to install");
            // A silent install shows no window.
            if (!silentInstall) {
                // The frame is shown before the worker starts, so progress updates from `run` land
                // in a visible window.
                setVisible(true);
            }
            loaderThread = new Thread(this);
            loaderThread.start();
            try {
                // Blocks the calling thread until `run` returns. In the reflective path this
                // includes the whole installer `main`.
                loaderThread.join();
            } catch (Exception e) {
                // Catches interruption of the join. A failure inside `run` does not arrive here;
                // it is seen only through `ok`.
                log.write(e);
                logMessage(e.getMessage());
                ok = false;
            }
        }

        if (!ok) {
            errorExit("Unable to load JExpress Installer");
        }

        // Runs after the `ok` check; whether it is reached after a failure depends on
        // `load.errorExit`.
        load.installingFromFiles(controlUrl);

    }

    public void run() {
        // The swing step comes first because the installer UI on a 1.0/1.1 runtime needs
        // swingall.jar in the JRE lib directory.
        installSwing();
        // The same argument array is used by both launch paths.
        String[] args = load.getInstallerArgs(controlUrl, appletInstall, silentInstall, installDirectory, extraParameters);
        if (appletInstall) {
            boolean installerInstalled = installJarFile("JExpressInstaller.jar");
            if (installerInstalled) {
                runInstaller(args);
            } else {
                logMessage("Unable to install JExpressInstaller.jar");
                ok = false;
            }
        } else {
            invokeInstaller(args);
        }
    }

    /**
     * Fetches `filename` through `InstallerInstaller` using the control URL and returns its `isOk`
     * result. The local `ok` shadows the field, so the caller in `run` is what records failure.
     */
    boolean installJarFile(String filename) {
        logMessage("installing jar file " + filename);
        InstallerInstaller installer = new InstallerInstaller();
        installer.getFile(filename, controlUrl);

        if (installer.isFirewallError()) {
            logMessage("got firewall error while installing jar file");
            // Extract host from control url
            String host;
            try {
                URL url = new URL(controlUrl);
                host = url.getHost();
            } catch (Exception e) {
                log.write(e);
                logMessage(e.getMessage());
                host = controlUrl;
            }
            firewallExit(host);
        }

        boolean ok = installer.isOk();
        logMessage("installed jar file: " + ok);
        return ok;
    }

    void installSwing() {
        try {

            String value = System.getProperty("java.version");
            // Only version strings starting with "1.0" or "1.1" trigger the copy; other runtimes
            // skip the step.
            if (value.startsWith("1.1") || value.startsWith("1.0")) {
                // Copy swingall.jar from where it has been installed to lib directory
                File oldSwingFile = new File("swingall.jar");
                File libDir = new File(JRE.getJavaHome() + "lib");
                File newSwingFile = new File(libDir, "swingall.jar");
                logMessage("installing swing " + oldSwingFile.getPath() + " to " + newSwingFile.getPath());
                // Source present and target absent: copy. Both present: log only. Neither present:
                // log "not found". Target only: nothing is logged.
                if (oldSwingFile.exists()) {
                    if (!newSwingFile.exists()) {
                        try {
                            FileSystem.copyFile(oldSwingFile, newSwingFile);
                            logMessage("installed swing in " + libDir.getPath());
                        } catch (Exception e) {
                            // A failed copy is only logged and does not clear `ok`, so the install
                            // continues.
                            logMessage("unable to copy swingall.jar to " + libDir.getPath());
                        }
                    } else {
                        logMessage("swing already installed in " + libDir.getPath());
                    }
                } else if (!newSwingFile.exists()) {
                    logMessage("swingall.jar not found");
                }
            }

        } catch (Exception e) {
            log.write(e);
            logMessage(e.getMessage());
        }
    }

    void exit() {
        TempFiles.delete();
        logMessage("exiting");
        if (isVisible()) {
            setVisible(false);
        }
        load.exit();
    }

    /**
     * Builds one command string of the main class name followed by the arguments, quoting any
     * argument that contains a space. For example, {"-a", "C:\My Dir"} gives `...JExpressInstaller
     * -a "C:\My Dir"`.
     */
    void runInstaller(String[] args) {
        try {

            String mainClassName = getMainClassName();
            for (int i = 0; i < args.length; i++) {
                if (args[i].indexOf(" ") != -1) {
                    mainClassName += " \"" + args[i] + '"';
                } else {
                    mainClassName += ' ' + args[i];
                }
            }

            // The classpath is the current directory plus the jar `installJarFile` fetched, e.g.
            // ".;<javaHome>bin\install\JExpressInstaller.jar" on Windows.
            String classpath = "." + File.pathSeparator + dir.getPath() + File.separator + getMainJarFilename();
            logMessage("Running: \"" + mainClassName + "\" in directory \"" + dir.getPath() + "\" with classpath of \"" + classpath + '"');

            JRE.execJRE(mainClassName, classpath, "", dir, false, true);
            // The window is hidden once the JRE process has been started.
            setVisible(false);

        } catch (Exception e) {
            log.write(e);
            logMessage(e.getMessage());
            ok = false;
        }
    }

    void invokeInstaller(String[] args) {
        try {
            logStatus("running app");
            setStatus("Loading...");
            // Loads the installer class from this JVM's own classpath, with no separate process.
            Class mainClass = Class.forName(getMainClassName());
            if (mainClass != null) {
                Method[] methods;
                try {
                    methods = mainClass.getMethods();
                    int method = 0;
                    // Linear search over the public methods, inherited ones included, for the
                    // first one named "main". Every name skipped is logged.
                    while ((method < methods.length) && !methods[method].getName().equals("main")) {
                        logStatus("methods [" + String.valueOf(method) + "]: " + methods[method].getName());
                        method++;
                    }
                    if (method < methods.length) {
                        logStatus("using main in " + methods[method].getName());
                        Method m = methods[method];
                        // The `String[]` is wrapped as the single element of an `Object[]`, so
                        // `invoke` passes it as one argument instead of spreading it. The null
                        // receiver requires `main` to be static.
                        Object arglist[] = new Object[1];
                        arglist[0] = args;
                        try {
                            logStatus("about to launch application");
                            // This call is synchronous, so the loader thread and the joining
                            // `launch` wait until the installer's `main` returns.
                            m.invoke(null, arglist);
                            logStatus("application launched");
                            setVisible(false);
                        } catch (InvocationTargetException e) {
                            logMessage("Exception in main class \"" + getMainClassName() + '"');
                            // The target exception is logged because it is the installer's own
                            // failure; the wrapper only reports the reflective call.
                            log.write(e.getTargetException());
                            logMessage(e.getMessage());
                            ok = false;
                        }
                    } else {
                        logMessage("No main() method found");
                        ok = false;
                    }
                } catch (Exception e) {
                    logMessage("Could not get methods for main class \"" + getMainClassName() + '"');
                    log.write(e);
                    logMessage(e.getMessage());
                    ok = false;
                }
            } else {
                logMessage("Could not load main class \"" + getMainClassName());
            }
        } catch (Exception e) {
            logMessage("Could not load main class \"" + getMainClassName() + '"');
            log.write(e);
            logMessage(e.getMessage());
            ok = false;
        }
    }

    /**
     * Strips a trailing ".class" for Class.forName. "...Installer.JExpressInstaller.class" becomes
     * "com.valbeza.JExpress.Installer.JExpressInstaller".
     */
    String getMainClassName() {
        String mainClassName = "com.valbeza.JExpress.Installer.JExpressInstaller.class";
        if (mainClassName.endsWith(".class")) {
            mainClassName = mainClassName.substring(0, mainClassName.lastIndexOf('.'));
        }
        return mainClassName;
    }

    /**
     * Must match the name `run` passes to `installJarFile`, since `runInstaller` expects the jar
     * under `dir` by this name.
     */
    String getMainJarFilename() {
        return "JExpressInstaller.jar";
    }

    void firewallExit(String host) {
        logMessage("Unknown host :" + host);
        // Reports the host to the log first, then ends through the same `errorExit` path as other
        // fatal errors.
        errorExit("Detected proxy or firewall. Use Firewall installer version.");
    }

    void setStatus(String s) {
        // `status` is null only before `createMainPanel` has run. Each new status line also clears
        // the file line.
        if (status != null) {
            UiUtilities.update(status, s);
            UiUtilities.update(fileStatus, "");
        }
        debugLog(s);
        logMessage(s);
    }

    void logStatus(String s) {
        debugLog(s);
        logMessage(s);
        // Unlike `logMessage`, this also forwards the message, prefixed with "JExpressLoader: ",
        // to the shared status log.
        load.statusLog("JExpressLoader: " + s);
    }

    void logMessage(String s) {
        // Needs `log`, which the constructor creates before its first logging call.
        log.write(s);
        debugLog(s);
    }

    void errorExit(String s) {
        logMessage(s);
        load.errorExit(s);
    }

    public JExpressLoader(String url,
            boolean appletInstall, boolean silentInstall, String installDirectory, String extraParameters) {

        // For applet installs the directory is created, because `runInstaller` uses it as the
        // working directory and classpath location. Other installs never touch it.
        String licenseDir = JRE.getJavaHome() + "bin" + File.separator + "install";
        dir = new File(licenseDir);
        if (appletInstall) {
            dir.mkdirs();
            // Applet installs keep the log in the temp directory
            Log.setAlwaysFlush(false);
            Log.setUseTempDirectory(true);
        }

        // Created after the applet-only Log settings above and before the first `logStatus`; any
        // earlier logging call would hit a null `log`.
        log = new Log("loader");

        debugLog("started JExpressLoader");
        this.controlUrl = url.trim();
        this.appletInstall = appletInstall;
        this.silentInstall = silentInstall;
        this.installDirectory = installDirectory.trim();
        this.extraParameters = extraParameters.trim();
        logStatus("instantiated");
        logMessage("Control url is " + controlUrl);
        Container cp = this.getContentPane();
        cp.setLayout(new BorderLayout());
        cp.add(createMainPanel(), BorderLayout.CENTER);
        setTitle("JExpress Installer");
        // Closing the window only hides it; the loader thread keeps running.
        addWindowListener(new JExpressLoaderWindow(this));
        pack();
        UiUtilities.centerOnScreen(this);
    }
    /**
     * Adapter that forwards `windowClosing` to the loader only when the event comes from that
     * loader's own frame.
     */
    static class JExpressLoaderWindow extends WindowAdapter {

        JExpressLoaderWindow(JExpressLoader adaptee) {
            this.adaptee = adaptee;
        }

        public void windowClosing(WindowEvent e) {
            if (e.getSource() == adaptee) {
                adaptee.JExpressLoader_WindowClosing(e);
            }
        }
        final JExpressLoader adaptee;
    }
}
