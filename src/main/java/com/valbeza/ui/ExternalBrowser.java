/*
 * Opens a URL in an external web browser process. showURL resolves a string against a base URL
 * built from the user.dir directory, then setExecutable makes sure a browser path is known, from
 * the Windows registry, from /usr/bin, or from the user through a file dialog. The URL is stored
 * in a field, and a new thread runs run, which launches the executable with the URL as its single
 * argument through Exec.runCommand. Failures are shown with UiUtilities.note and written to a Log
 * that is created on first use.
 */
package com.valbeza.ui;

import com.valbeza.io.ExtensionFileFilter;
import com.valbeza.io.Log;
import com.valbeza.runtime.Exec;
import com.valbeza.runtime.OS;
import com.valbeza.runtime.WindowsOS;

import java.io.File;
import java.net.URL;

public class ExternalBrowser implements Runnable {

    String executable;
    URL baseUrl;
    URL url;

    boolean debugging;
    Log browserLog;

    /*
     * Public Methods
     */
    public void showURL(String urlStr) {
        URL url;
        try {
            if ((getBaseURL() != null)) {
                url = new URL(getBaseURL(), urlStr);
                log("url with baseUrl: " + url.toString());
            } else {
                url = new URL(urlStr);
                log("url without baseUrl: " + url.toString());
            }
            showURL(url);
        } catch (Throwable t) {
            noteUrlException(urlStr, t);
            log(t);
        }
    }

    public void showURL(URL url) {
        setExecutable();
        // If no path results, for example because the user cancelled the dialog, the call returns
        // without showing anything.
        if ((executable != null) && (executable.length() > 0)) {
            // run reads this field on the new thread, so it must be set before that thread starts.
            this.url = url;
            new Thread(this).start();
        }
    }

    public void setExecutable(String executable) {
        this.executable = executable;
    }

    public void setExecutable() {

        if ((executable == null) || (executable.length() <= 0)) {
            // No executable
            executable = findExecutable();
            if ((executable == null) || (executable.length() <= 0)) {
                UiUtilities.note(new String[]{"The help system uses your web",
                            "browser for maximum flexibility.",
                            " ", "In the next dialog box, please enter",
                            "the full pathname to your browser."});
                selectExecutable();
            }
        } else {
            // Have an executable path: see if it's ok
            if (!browserOk(executable)) {
                UiUtilities.note(new String[]{executable + " is not valid.",
                            "Please select another browser program"});
                selectExecutable();
            }
        }
    }

    public String getExecutable() {
        return executable;
    }

    public void run() {
        String arg = url.toString();
        if (arg.startsWith("file:")) {
            while (!arg.startsWith("file:///")) {
                arg = "file:/" + arg.substring("file:".length());
                log(" arg: " + arg);
            }
        }
        try {
            String[] commands = new String[2];
            commands[0] = executable;
            commands[1] = arg;
            log("executable: " + executable);
            log("arg: " + arg);
            Exec.runCommand(commands);
        } catch (Throwable t) {
            noteUrlException(arg, t);
            log(t);
        }
    }

    /*
     * Helper Methods
     */
    public static String findExecutable() {
        String results = null;
        if (OS.isWindows()) {
            WindowsOS windows = new WindowsOS();
            // Reads the default value of the htmlfile open command key and strips quotes and
            // arguments; if that does not name an existing file, the htmfile key is tried.
            results = cleanupBrowserFilename(
                    windows.queryWindowsRegistry(
                    "HKEY_LOCAL_MACHINE\\SOFTWARE\\Classes\\htmlfile\\shell\\open\\command",
                    ""));
            if (!browserOk(results)) {
                results = cleanupBrowserFilename(
                        windows.queryWindowsRegistry(
                        "HKEY_LOCAL_MACHINE\\SOFTWARE\\Classes\\htmfile\\shell\\open\\command",
                        ""));
            }
        } else if (OS.isUnix()) {
            // Only one fixed path under /usr/bin is checked; other systems, or a missing file,
            // give null.
            results = findUnixBrowser("netscape");
        }
        return results;
    }

    public static boolean browserOk(String executable) {
        boolean ok = false;
        if ((executable != null) && (executable.length() > 0)) {
            File f = new File(executable);
            // Only existence and not being a directory are checked, not whether the file can be
            // run.
            if (!f.isDirectory() && f.exists()) {
                ok = true;
            }
        }
        return ok;
    }

    public boolean selectExecutable() {
        boolean confirmed = false;
        FileSelectionDialog fsd = new FileSelectionDialog();
        fsd.setPrompt("Select the executable file for your web browser");
        if (OS.isWindows()) {
            String[] exts = {"exe", "bat", "com"};
            ExtensionFileFilter filter = new ExtensionFileFilter(exts, "Executables");
            fsd.setFileFilter(filter);
            // This sets the static default shared by all FileSelectionDialog instances, so later
            // dialogs also start at the root.
            FileSelectionDialog.setDefaultDirectory("\\");
        }
        // show is only a hook; getSelection is what displays the chooser and waits for the user,
        // giving null on cancel.
        fsd.show();
        File file = fsd.getSelection();
        if (file != null) {
            executable = file.getAbsolutePath();
            confirmed = true;
        }
        return confirmed;
    }

    static String cleanupBrowserFilename(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            // When the value starts with a quoted path, only the text up to the closing quote is
            // kept; with no closing quote, or an empty quoted pair, the value is left as it is.
            if (filename.indexOf("\"") == 0) {
                String results = filename.substring(1);
                int endQuotePosition = results.indexOf("\"");
                if (endQuotePosition > 0) {
                    filename = results.substring(0, endQuotePosition);
                }
            }
            if (OS.isWindows()) {
                // On Windows everything from the first % on is dropped and the rest trimmed, so
                // C:\b.exe %1 becomes C:\b.exe.
                int percentPosition = filename.indexOf("%");
                if (percentPosition >= 0) {
                    filename = filename.substring(0, percentPosition).trim();
                }
            }
        }
        return filename;
    }

    static String findUnixBrowser(String appName) {
        String results = null;
        File f = new File("/usr/bin", appName);
        if (browserOk(f.getPath())) {
            results = f.getPath();
        }
        return results;
    }

    void noteUrlException(String arg, Throwable t) {
        UiUtilities.note(new String[]{"Unable to show " + arg + ": ",
                    t.toString()});
    }

    URL getBaseURL() {
        if (baseUrl == null) {
            String dir = System.getProperty("user.dir", "");
            dir = dir.replace(File.separatorChar, '/');
            if (!dir.endsWith("/")) {
                dir += '/';
            }
            try {
                String baseStr = "file:///" + dir + 'x';
                log("baseUrlString: " + baseStr);
                baseUrl = new URL(baseStr);
                log("base URL: " + baseUrl.toString());
            } catch (Throwable t) {
            }
        }
        return baseUrl;
    }

    private final void log(String s) {
        startLogging();
        browserLog.write(s);
    }

    private final void log(Throwable t) {
        startLogging();
        browserLog.write(t);
    }

    private final void startLogging() {
        if (browserLog == null) {
            browserLog = new Log("browser");
        }
    }

    private final void initialize() {
        debugging = false;
        browserLog = null;
    }

    /*
     * Constructor
     */
    public ExternalBrowser() {
        initialize();
    }

}
