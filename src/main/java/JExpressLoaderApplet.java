/*
 * Applet entry point for browser installs. `init` shows a status label and reads the "control"
 * parameter, then resolves it against the page's document base. It checks that the install
 * directory is writable, then starts the loader in applet mode by calling `load.main` with "-a"
 * and the absolute control URL. A missing or malformed parameter, or any other exception, shows an
 * error and sets the label to "Error". A failed write check also opens a platform-specific help
 * page through the applet context.
 */
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.runtime.OS;
import com.valbeza.ui.UiUtilities;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.File;
import java.io.FileWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public class JExpressLoaderApplet extends JApplet implements JExpressConstants {

    final boolean debugging = false;
    String controlUrl;
    JLabel status;

    public JExpressLoaderApplet() {
    }

    public void init() {

        debugLog("Started init");

        try {
            // The look and feel is set before any component is built, so the label and border use
            // it.
            UiUtilities.setLookAndFeel();
            this.setSize(400, 200);
            Container cp = this.getContentPane();
            cp.setLayout(new BorderLayout());
            JPanel p1 = new JPanel();
            p1.setLayout(new BorderLayout());
            p1.setBorder(new BevelBorder(BevelBorder.RAISED));
            status = new JLabel("Preparing JExpress Install Wizard. Please wait...", SwingConstants.CENTER);
            status.setSize(400, 200);
            p1.add(status, BorderLayout.CENTER);
            cp.add(p1, BorderLayout.CENTER);
            this.show();
            debugLog("Called show");

            controlUrl = this.getParameter("control");
            String nextCommand = "load";
            // A missing (null) and an empty parameter are treated the same and stop the install
            // before any download.
            if (controlUrl == null || controlUrl.length() == 0) {
                String error = "No control url specified.";
                debugLog(error);
                UiUtilities.noteError(error);
                UiUtilities.update(status, "Error");
            } else {
                try {
                    debugLog("controlUrl: " + controlUrl);
                    // A relative parameter is resolved against the page's location; an absolute
                    // URL is used unchanged.
                    URL fullControlUrl = new URL(getDocumentBase(), controlUrl);
                    debugLog("full controlUrl: " + fullControlUrl);
                    // This string is only passed to the debug log; the real call below builds its
                    // own argument array.
                    String cmd = nextCommand + "-a " + fullControlUrl;
                    debugLog("command: " + cmd);

                    if (havePermissions()) {
                        // The label changes only after `load.main` returns.
                        load.main(new String[]{"-a", fullControlUrl.toString()});
                        UiUtilities.update(status, "JExpress Install Wizard runs in another window");
                    }

                } catch (MalformedURLException e) {
                    String[] msg = new String[2];
                    msg[0] = "Bad control url:";
                    msg[1] = controlUrl;
                    debugLog(msg[0] + msg[1]);
                    UiUtilities.noteError(msg);
                    UiUtilities.update(status, "Error");
                }
            }

        } catch (Exception e) {
            debugLog(e);
            load.log(e);
            UiUtilities.update(status, "Error");
        }
    }

    /**
     * Checks two things: the installer directory exists or can be created, and a probe file can be
     * written there. Any `Throwable` in either step counts as failure. Only the URL constructors
     * can throw `MalformedURLException` out of this method.
     */
    boolean havePermissions() throws MalformedURLException {
        boolean rightDir = true;
        try {
            File installDirectory = InstallerInstaller.getDirectory();
            if (!installDirectory.exists()) {
                if (!installDirectory.mkdirs()) {
                    rightDir = false;
                }
            }

            if (rightDir) {
                File permissionFile = new File(installDirectory, "xyzzy");
                try (FileWriter fw = new FileWriter(permissionFile)) { // test that the directory is writable
                    fw.write("test");
                    fw.close();
                } catch (Throwable t) {
                    rightDir = false;
                }
                // The probe file is deleted whether or not the write succeeded.
                permissionFile.delete();
            }
        } catch (Throwable t) {
            rightDir = false;
        }

        if (!rightDir) {
            String text = "Permissions file (identitydb.obj) is not in the correct directory.";
            UiUtilities.update(status, text);
            UiUtilities.noteError(text);

            URL url;
            // The help page chosen depends on whether the host OS is Windows.
            if (OS.isWindows()) {
                url = new URL("http://www.installer-vendor.example/JExpress/Eval/ewinapp.html");
            } else {
                url = new URL("http://www.installer-vendor.example/JExpress/Eval/eapp.html");
            }
            getAppletContext().showDocument(url);
        }
        debugLog("havePermissions: " + rightDir);
        return rightDir;
    }

    boolean installLoader() throws MalformedURLException {
        InstallerInstaller installer = new InstallerInstaller();
        installer.getFile("JExpressLoader", controlUrl);
        boolean installed = installer.isOk();
        if (installer.isFirewallError()) {
            debugLog("Firewall error while installing loader");
            // Extract host from control url
            String host;
            try {
                URL url = new URL(controlUrl);
                host = url.getHost();
            } catch (Exception e) {
                host = controlUrl;
            }
            firewallExit(host);
        }
        debugLog("installLoader: " + installed);
        return installed;
    }

    void firewallExit(String host) throws MalformedURLException {
        String text = "Detected proxy or firewall. Use Firewall installer version.";
        UiUtilities.noteError(text);

        URL url = new URL("http://www.installer-vendor.example/JExpress/Eval/esa.html");
        getAppletContext().showDocument(url);
    }

    void addParameter(String name, Vector argList) {
        String value = getParameter(name);
        if (value != null && value.length() > 0) {
            argList.addElement(name + '=' + value);
        }
    }
    void debugLog(String s) {
    }
    void debugLog(Throwable t) {
    }
}
