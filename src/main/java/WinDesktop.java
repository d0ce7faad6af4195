/*
 * Copies each configured application menu shortcut from the Windows programs folder onto the
 * desktop. When the panel becomes active on Windows, it finds the programs and desktop folders by
 * querying registry Shell Folders values in a fixed order. It then walks the "menus" property list
 * and copies a .LNK shortcut, or the .PIF one when no .LNK exists. Each copied path is passed to a
 * CustomUninstaller through deleteFile, and append is called with the application directory.
 * Logging then stops and the wizard moves straight to the next panel.
 */
import com.valbeza.JExpress.Installer.CustomUninstaller;
import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.JExpress.Installer.StatusPanel;
import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.util.PropertyList;

import java.io.File;
import java.util.Enumeration;

public class WinDesktop extends StatusPanel implements InstallPropertyNames {

    /**
     * Base name for both the log and its switch: string messages are written only when
     * windesktop.log already exists in the working directory.
     */
    private static final String LogFilename = "windesktop";

	/**
	 * getMenusDir tries all four keys, machine-wide first; getDesktopDir uses only the two
	 * HKEY_LOCAL_MACHINE keys.
	 */
	private static final String ShellFoldersKey = "HKEY_LOCAL_MACHINE\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders";
	private static final String UsersShellFoldersKey = "HKEY_LOCAL_MACHINE\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\User Shell Folders";
	private static final String CUShellFoldersKey = "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders";
	private static final String CUUsersShellFoldersKey = "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\User Shell Folders";

    /**
     * Created lazily by startLog, so it stays null until something is logged; stopLogging checks
     * for that.
     */
    Log desktopLog = null;
	WindowsOS winOS;


    public WinDesktop(PropertyList pl, Log l) {
        super(pl, l);
		initPanel("Adding the menus", "to your desktop");
		winOS = new WindowsOS();
    }

    public void setActive(boolean active) {
        if (active) {
            try {
				if (isWindows()) {
	                setDesktop();
                }
            } catch (Exception e) {
            }
			// Runs whether the copy happened, was skipped or threw, so this panel always advances
			// by itself.
			stopLogging();
            showNextPanel();
        }
    }

    public void setDesktop() throws Exception {
		WindowsOS.clearError();
        String menusDir;
        String desktopDir;

        log("setting up desktop");

		menusDir = getMenusDir();
		desktopDir = getDesktopDir();

        log("copying menus from: " + menusDir);
        log("                to: " + desktopDir);

        // Both folders must be known; a null or empty result from either lookup skips all copying.
        if(stringHasContent(menusDir) && stringHasContent(desktopDir)){
            CustomUninstaller u = new CustomUninstaller();
            String applicationDir = getPropertyList().getProperty("applicationDirectory", "");

			try {
                // Shortcuts are looked for in a subfolder of the programs folder named after
                // packageName, defaulting to "Java applications".
                String menuDir = getPropertyList().getProperty("packageName", "Java applications");
                PropertyList menus = getPropertyList().getPropertyListProperty("menus");
                // Each value in the menus list is itself a serialized PropertyList, and only its
                // longName is used; entries with no value or no longName are skipped.
                for (Enumeration e = menus.propertyNames(); e.hasMoreElements();) {
                    String p = (String)e.nextElement();
                    String s = menus.getProperty(p);
                    if (s == null) {
                        continue;
                    }
                    PropertyList pl = new PropertyList();
                    pl.fromString(s);
                    String longName = pl.getProperty("longName");
					if(stringHasContent(longName)){
						// menusDir ends in a separator when the folder exists, so C:\Menus\ with
						// package App and longName Run gives C:\Menus\App\Run.LNK.
						String src = menusDir + menuDir + File.separator + longName + ".LNK";
						String dest;
						if ((new File(src)).exists()) {
							dest = desktopDir + longName + ".LNK";
						} else {
							// The .PIF path is used without an existence check; any failure from
							// copyFile is logged and the loop goes on with the next entry.
							src = menusDir + menuDir + File.separator + longName + ".PIF";
							dest = desktopDir + longName + ".PIF";
                        }
						try {
							FileSystem.copyFile(src, dest);
							log("copied " + src + " to " + dest);
							// Reached only when copyFile returned without throwing, so only
							// desktop files that were copied are passed on.
							u.deleteFile(dest);
						} catch (Exception e1) {
							log(e1);
						}
					}
				}
                // Called once after all entries, with applicationDirectory defaulting to an empty
                // string.
                u.append(applicationDir);
			} catch (Exception e) {
				log(e);
			}

		} else {
            log("menus and/or desktop directories unknown");
        }
    }

	/**
	 * Tries "Common Programs" then "Programs" under each key in turn and keeps the first value
	 * naming an existing path. If none does, the last query's value, possibly null, is returned
	 * without a trailing separator.
	 */
	public String getMenusDir(){
		String menusDir = winOS.queryWindowsRegistry(UsersShellFoldersKey,"Common Programs");
		if(!dirOk(menusDir)){
			menusDir = winOS.queryWindowsRegistry(UsersShellFoldersKey,"Programs");
		}
        if (!dirOk(menusDir)) {
			menusDir = winOS.queryWindowsRegistry(ShellFoldersKey,"Common Programs");
		}
        if (!dirOk(menusDir)) {
			menusDir = winOS.queryWindowsRegistry(ShellFoldersKey,"Programs");
		}
        if (!dirOk(menusDir)) {
			menusDir = winOS.queryWindowsRegistry(CUUsersShellFoldersKey,"Common Programs");
		}
        if (!dirOk(menusDir)) {
			menusDir = winOS.queryWindowsRegistry(CUUsersShellFoldersKey,"Programs");
		}
        if (!dirOk(menusDir)) {
			menusDir = winOS.queryWindowsRegistry(CUShellFoldersKey,"Common Programs");
		}
        if (!dirOk(menusDir)) {
			menusDir = winOS.queryWindowsRegistry(CUShellFoldersKey,"Programs");
		}
        if (dirOk(menusDir) && !menusDir.endsWith(File.separator)) {
            menusDir += File.separator;
        }
		if(menusDir != null){
        	log("current users menu dir " + menusDir);
		}
		return menusDir;
	}


	/**
	 * Same search as getMenusDir, but only over the two machine-wide keys, with "Common Desktop"
	 * before "Desktop".
	 */
	public String getDesktopDir() {
		String desktopDir;

        desktopDir = winOS.queryWindowsRegistry(UsersShellFoldersKey,"Common Desktop");
        if (!dirOk(desktopDir)) {
			desktopDir = winOS.queryWindowsRegistry(UsersShellFoldersKey,"Desktop");
            if (!dirOk(desktopDir)) {
				desktopDir = winOS.queryWindowsRegistry(ShellFoldersKey,"Common Desktop");
                if (!dirOk(desktopDir)) {
				    desktopDir = winOS.queryWindowsRegistry(ShellFoldersKey,"Desktop");
				}
			}
		}
        if (dirOk(desktopDir) && !desktopDir.endsWith(File.separator)) {
            desktopDir += File.separator;
        }
        if (desktopDir != null) {
        	log("desktop dir " + desktopDir);
        }
		return desktopDir;
	}

    /**
     * True only for a non-empty path that exists; File.exists does not check that it is a
     * directory.
     */
    private boolean dirOk(String dir) {
        boolean dirOk = false;

        if (dir != null && dir.length() > 0) {
            java.io.File f = new java.io.File(dir);
            dirOk = f.exists();
        }

        return dirOk;
    }

	private void log(String s) {
		if((new java.io.File(LogFilename + ".log")).exists()){
			startLog();
			desktopLog.write(s);
	    }
	}

    private boolean stringHasContent(String string){
        return (string!=null && string.length()>0);
    }

    /**
     * Exceptions skip the log-file check and are always written, with logging switched on first.
     */
    private void log(Exception e) {
        startLog();
        desktopLog.setLogging(true);
        desktopLog.write(e);
    }

    private void startLog(){
        if (desktopLog == null) {
            desktopLog = new Log(LogFilename);
            desktopLog.setLogging(true);
        }
    }

    private void stopLogging(){
        if(desktopLog != null){
            desktopLog.stopLogging();
        }
    }

}
