/*
 * Adds an "Uninstall <package>" item to the Windows menu that runs the uninstall command stored in
 * the registry. On activation under Windows, it reads UninstallString from the Uninstall key for
 * packageName, first with the version appended and then without. It splits that string into
 * executable and arguments and passes the executable's folder, file name and arguments to
 * addMenuItem. The new item is then passed to a CustomUninstaller, and the wizard moves on at once
 * with Next and Previous both disabled.
 */
import com.valbeza.JExpress.Installer.CustomUninstaller;
import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.io.Log;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class WinUninstallMenu extends WizardPanel
    implements InstallPropertyNames {

    /**
     * Static log shared by the static helpers; startLog creates it on first use and stopLogging
     * closes it when the panel finishes.
     */
    static Log uninstallLog;

    /**
     * Constant switch for debug; while it is false, debug prints nothing.
     */
    static final boolean debugging = false;

    WindowsOS winOS;

    public WinUninstallMenu(PropertyList pl, Log l) {
        super(pl, l);

		JLabel header = new JLabel("Creating menu item for the uninstaller", SwingConstants.CENTER);
		header.setFont(new Font("BigFont", Font.BOLD, 14));

		setLayout(new BorderLayout());
		add(header);
		winOS = new WindowsOS();
	}

    public void setActive(boolean active) {
        if (active) {
            try {
				if(isWindows()){
                	createMenuItem();
				}
            } catch (Exception e) {
                debug("exception while creating uninstaller menu");
                log(e);
            }
			// Runs after success or failure alike, so the panel always advances on its own.
			stopLogging();
            showNextPanel();
        }
    }

    public void createMenuItem() throws Exception {
        WindowsOS.clearError();
        /* create an uninstaller menu item from
            HKEY_LOCAL_MACHINE\SOFTWARE\Microsoft\Windows\CurrentVersion\Uninstall\ApplicationName */
        String menuName;
        String description;
        String iconFilename;
        int argsPos;
        String commandArgs;
        String uninstallCommand;
        String execCommand;
        File tempFile;
        String workingDirectory;

        String appName = getPropertyList().getProperty("packageName", "");
        String version = getPropertyList().getProperty("packageVersion", "");

        // Nothing is done when packageName is unset or empty.
        if (appName.length() > 0) {
            String key = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\" + appName;

            /* get the uninstall command for this application */
            uninstallCommand = winOS.queryWindowsRegistry(key + " " + version, "UninstallString");
            // The versioned key, such as ...\Uninstall\App 1.0, is read first; the plain key is
            // queried only when that returns null, not when it returns an empty string.
            if (uninstallCommand == null) {
                uninstallCommand = winOS.queryWindowsRegistry(key, "UninstallString");
            }

            if (uninstallCommand != null && uninstallCommand.length() > 0) {

                commandArgs = "";

                // a quoted command ends at the closing quote, otherwise at the first space
                boolean quoted = uninstallCommand.charAt(0) == '"';
                if (quoted) {
                    argsPos = uninstallCommand.substring(1).indexOf("\"") + 1;
                } else {
                    argsPos = uninstallCommand.indexOf(" ");
                }
                if (argsPos > 0) {
                    if (quoted) {
                        commandArgs = uninstallCommand.substring(argsPos + 1);
                        uninstallCommand = uninstallCommand.substring(1, argsPos);
                    } else {
                        commandArgs = uninstallCommand.substring(argsPos);
                        uninstallCommand = uninstallCommand.substring(0,argsPos);
                    }
                }

                // The command is split into folder and file name; getParent returns null when the
                // path has no folder part.
                tempFile = new File(uninstallCommand);
                execCommand = tempFile.getName();
                workingDirectory = tempFile.getParent();

                iconFilename = "";

                menuName = "Uninstall " + appName;
                description = "";

                debug("uninstallCommand " + uninstallCommand);
                debug("commandArgs " + commandArgs);
                debug("workingDir " + workingDirectory);
                debug("execCommand " + execCommand);

                // Icon file name and description are passed as empty strings.
                winOS.addMenuItem(appName, menuName, workingDirectory,execCommand, commandArgs, description, iconFilename);

                String applicationDir = getPropertyList().getProperty("applicationDirectory", "");
                CustomUninstaller u = new CustomUninstaller();
                // Passes the package, the new item's name and "currentUser" to the uninstaller,
                // then calls append with applicationDirectory.
                u.deleteWindowsMenuItem(appName, menuName, "currentUser");
                u.append(applicationDir);
            }
        }
    }

    /**
     * With both buttons disabled, the panel leaves only through showNextPanel in setActive.
     */
    public boolean isNextButtonEnabled() {
        return false;
    }

    public boolean isPreviousButtonEnabled() {
        return false;
    }

    void debug(String s) {
        if (debugging) {
            System.out.println("WinUninstall: " + s);
        }
    }

    private static void log(String s) {
        startLog();
        uninstallLog.write(s);
    }

    /**
     * Logging is switched on again before each exception is written.
     */
    private static void log(Exception e) {
        startLog();
        uninstallLog.setLogging(true);
        uninstallLog.write(e);
    }

    /**
     * Creates the winuninstall log once; later calls reuse it.
     */
    private static void startLog() {
        if (uninstallLog == null) {
            uninstallLog = new Log("winuninstall");
            uninstallLog.setLogging(true);
        }
    }

    private static void stopLogging(){
        if(uninstallLog != null){
            uninstallLog.stopLogging();
        }
    }

}
