/*
 * Creates and removes shell launch scripts and their desktop menu entries for KDE and GNOME. The
 * full addLaunchScript builds a command line and writes a script that changes into the run
 * directory and runs it. It then marks the script executable through UnixCommands.chmod, and only
 * after that writes a .desktop entry pointing at the script into each chosen menu tree. The
 * shorter overloads fill in defaults and detect which menu trees exist. The log and the launch
 * directory are static, so every instance shares them, and an instance must be constructed before
 * any method that writes to the log. Errors are stored through LangUtilities, and the static
 * isError and getLastError read them back.
 */
package com.valbeza.runtime;

import com.valbeza.io.Log;
import com.valbeza.lang.LangUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

public class UnixMenus {

    public final static String UnixOsLogFilename="unixcmds";

    private final static String Quote="\"";
    private final static String BlankString="";
    private final static String Space=" ";
    private final static String CloseParan=")";

    private final static String MenuExtension=".desktop";

    private final static boolean debugging=false;

    /**
     * Static, but assigned by each constructor, so the latest one wins. The methods call log.write
     * without a null check.
     */
    private static Log log=null;
    /**
     * Blank means scripts go into the run directory; see getLaunchScriptDir.
     */
    private static String launchDirName = BlankString;

    //--------------------------------------------------------------------------------------------

    public UnixMenus() {
        super();

        // Replaces the shared log for every existing instance as well.
        log = new Log(UnixOsLogFilename);
    }

    public UnixMenus(Log log) {
        super();

        UnixMenus.log = log;
    }

    /**
     * These static error methods read and clear the state that rememberError stores in
     * LangUtilities.
     */
    public static boolean isError() {
        return LangUtilities.isError();
    }

    public static Throwable getLastException() {
        return LangUtilities.getLastException();
    }

    public static String getLastError() {
        return LangUtilities.getLastError();
    }

    public static void clearError() {
        LangUtilities.clearError();
    }

    public void setLaunchDirName(String dirName) {
        launchDirName = dirName;
    }

    public void addLaunchScript(String groupName, String runDir,
                                String menuItemName, String menuItemFilenameBase,
                                String execName, String args, String iconFilename) {

        // Treats the executable as a native program: no Java prefix, the console and Swing flags
        // false, and menu trees chosen by which ones exist.
        addLaunchScript(groupName, runDir, menuItemName, menuItemFilenameBase,
                        false, false, false, BlankString, execName, args, iconFilename);
    }

    public void addLaunchScript(String groupName, String runDir,
                                String menuItemName, String menuItemFilenameBase,
                                boolean java, boolean console, boolean swing,
                                String execPrefix, String execName, String args, String iconFilename) {

        boolean addToKdeMenu = false;
        boolean addToGnomeMenu = false;
        String dirname = null;

        // A menu tree is used only when its directory lookup returns a non-empty path; each lookup
        // also logs when no directory is found.
        dirname = getKdeMenuDir();
        if (dirname!=null && dirname.length()>0) {
            addToKdeMenu = true;
        }

        dirname = getGnomeMenuDir();
        if (dirname!=null && dirname.length()>0) {
            addToGnomeMenu = true;
        }

        addLaunchScript(groupName, runDir, menuItemName, menuItemFilenameBase,
                        java, console, swing,
                        execPrefix, execName, args, iconFilename, addToKdeMenu, addToGnomeMenu,
                        BlankString);
    }

    public void addLaunchScript(String groupName, String runDir,
                                String menuItemName, String menuItemFilenameBase,
                                boolean java, boolean console, boolean swing,
                                String execPrefix, String execName, String args, String iconFilename,
                                boolean addToKdeMenu, boolean addToGnomeMenu) {

        // Same as the full form, but with no pre-command line.
        addLaunchScript(groupName, runDir, menuItemName, menuItemFilenameBase,
                        java, console, swing,
                        execPrefix, execName, args, iconFilename, addToKdeMenu, addToGnomeMenu,
                        BlankString);
    }

    public void addLaunchScript(String groupName, String runDir,
                                String menuItemName, String menuItemFilenameBase,
                                boolean java, boolean console, boolean swing,
                                String execPrefix, String execName, String args, String iconFilename,
                                boolean addToKdeMenu, boolean addToGnomeMenu, String preCmd) {
        String dirname = BlankString;
        String name = execName;
        StringBuffer command=null;
        File file = null;

        // The script goes into the launch directory when one is set and exists, otherwise into
        // runDir. Either way, the script changes into runDir before running the command.
        dirname = getLaunchScriptDir(runDir);

        if (!java) {
            // Native programs found in runDir are made executable and get a ./ prefix, so the
            // script, which changes into runDir first, runs that copy; for example, run becomes
            // ./run.
            name = makeFileExecutable(runDir, execName);
        }

        // Names containing spaces are wrapped in double quotes for the shell unless they already
        // start with one; for example, my app becomes the quoted form of my app.
        if (name.indexOf(Space)!=-1 && !name.startsWith(Quote)) {
            name = new StringBuffer(Quote).append(name).append('\"').toString();
        }

        if (java) {
            // For Java, the text returned by JRE.adjustJreClasspath is placed directly in front of
            // the name, and no space is added here.
            name = new StringBuffer().append(JRE.adjustJreClasspath(execPrefix, runDir, false, swing)).append(name).toString();
        }

        if (args!=null && args.length()>0) {
            // "$*" forwards the script's own arguments. Example: name ./run with args -v gives
            // "./run -v $*".
            command = new StringBuffer(name).append(' ').append(args).append(" $*");
        }
        else {
            command = new StringBuffer(name).append(" $*");
        }

        // Every input and the final command are logged before anything is written to disk.
        log.write("adding launch script");
        log.write(new StringBuffer("    menu name ").append(menuItemFilenameBase).toString());
        log.write(new StringBuffer("   launch dir ").append(dirname).toString());
        log.write(new StringBuffer("    start dir ").append(runDir).toString());
        log.write(new StringBuffer("     use Java ").append(String.valueOf(java)).toString());
        log.write(new StringBuffer("  use console ").append(String.valueOf(console)).toString());
        log.write(new StringBuffer("    use Swing ").append(String.valueOf(swing)).toString());
        log.write(new StringBuffer("   cmd prefix ").append(execPrefix).toString());
        log.write(new StringBuffer("   executable ").append(name).toString());
        log.write(new StringBuffer("     cmd args ").append(args).toString());
        log.write(new StringBuffer("      command ").append(command).toString());
        log.write(new StringBuffer("    icon file ").append(iconFilename).toString());
        log.write(new StringBuffer(" add KDE menu ").append(String.valueOf(addToKdeMenu)).toString());
        log.write(new StringBuffer("    add gnome ").append(String.valueOf(addToGnomeMenu)).toString());
        log.write(new StringBuffer("         echo ").append(preCmd).toString());

        // skip names already taken by a directory, trying at most 100 numbered names
        int i = 0;
        // If dirname already holds a directory called app, the script becomes app0, then app1 and
        // so on. An existing regular file with the base name is not skipped; opening it for output
        // overwrites it.
        file = new File(dirname, menuItemFilenameBase);
        while (file.exists() && file.isDirectory() && i<100) {
            file = new File(dirname, new StringBuffer().append(menuItemFilenameBase).append(String.valueOf(i)).toString());
            ++i;
        }

        // Menu entries are written only if the script was written. Their Exec line is the script's
        // path, so a menu item runs exactly what the script runs.
        if (writeLaunchScript(file, runDir, command.toString(), preCmd)) {
            if (addToKdeMenu) {
                createKdeMenu(groupName, menuItemName, menuItemFilenameBase, file.getPath(), iconFilename);
            }

            if (addToGnomeMenu) {
                createGnomeMenu(groupName, menuItemName, menuItemFilenameBase, file.getPath(), iconFilename);
            }
        }
    }

    public void deleteLaunchScript(String launchFilename) {

        // Deletes only the script file; without group and item names, no menu entry is touched.
        deleteLaunchScript(launchFilename, null, null);
    }

    public void deleteLaunchScript(String launchFilename,
                                   String menuItemGroupName, String menuItemName) {
        File file = null;

        file = new File(launchFilename);
        if (file!=null && file.exists()) {
            file.delete();
        }

        // When names are given, both menu trees are tried, whichever ones were used at creation; a
        // missing group directory is just logged.
        if (menuItemGroupName!=null && menuItemGroupName.length()>0 &&
            menuItemName!=null && menuItemName.length()>0) {

            deleteKdeMenu(menuItemGroupName, menuItemName);
            deleteGnomeMenu(menuItemGroupName, menuItemName);
        }
    }

    //--------------------------------------------------------------------------------------------
    // KDE

    public boolean createKdeMenu(String groupName,
                                 String menuItemName, String menuItemFilenameBase,
                                 String command, String iconFilename) {
        boolean created = false;
        String dirname = null;
        String filename = null;
        File dir = null;

        dirname = getKdeMenuDir();
        if (dirname!=null && dirname.length()>0) {
            // getKdeMenuName also creates the group subdirectory. It returns the full path of the
            // entry file, or blank when the KDE tree or group directory is unavailable.
            filename = getKdeMenuName(groupName, menuItemName, menuItemFilenameBase);
            if (filename!=null && filename.length()>0) {
                // deleteKdeMenu takes the bare name and adds the extension itself.
                String name = new File(filename).getName();
                // For an entry path ending in Tools/Editor.desktop, the name is Editor.desktop and
                // Editor is passed. The delete can also remove the group directory once it is
                // empty, which is why createDesktopMenu creates it again below.
                deleteKdeMenu(groupName, name.substring(0, name.length() - MenuExtension.length()));
            }

            dir = new File(dirname);
            // createDesktopMenu receives the tree root and adds the group subdirectory itself.
            if (dir!=null && dir.exists() && dir.isDirectory()) {
                created = createDesktopMenu(dir.getPath(), groupName, menuItemName, menuItemFilenameBase, command, iconFilename);
            }
        }
        return created;
    }

    public void deleteKdeMenu(String groupName, String filename) {
        String dirname = null;
        File dir = null;
        File file = null;

        dirname = getKdeMenuDir();
        if (dirname!=null && dirname.length()>0) {
            dir = new File(dirname, groupName);
            if (dir!=null && dir.exists() && dir.isDirectory()) {
                // filename here is the bare item name and the extension is added, so Editor maps
                // to Editor.desktop.
                file = new File(dir, new StringBuffer().append(filename).append(MenuExtension).toString());
                if (file!=null && file.exists()) {
                    file.delete();
                }
                // Deleting a directory succeeds only when it is empty, so other entries in the
                // group keep the group directory alive.
                dir.delete();
            }
            else {
                log.write(new StringBuffer("no kde menu directory (").append(dir.getPath()).append(')').toString());
            }
        }
    }

    public String getKdeMenuName(String groupName,
                                 String menuItemName, String menuItemFilenameBase) {
        String dirname = null;
        String name = BlankString;
        File dir = null;

        dirname = getKdeMenuDir();
        if (dirname!=null && dirname.length()>0) {
            dir = new File(dirname);
            if (dir!=null && dir.exists() && dir.isDirectory()) {
                dir = new File(dirname, groupName);
                // The group directory is created as a side effect, even though this method only
                // computes a name.
                dir.mkdir();
                if (dir!=null && dir.exists()) {
                    // The entry is named after menuItemName, or after menuItemFilenameBase when
                    // the item name is null or empty.
                    name = menuItemName;
                    if (name==null || name.length()<=0) {
                        name = menuItemFilenameBase;
                    }
                    name = (new File(dir, new StringBuffer().append(name).append(MenuExtension).toString())).getPath();

                    log.write(new StringBuffer("kde menu's name: ").append(name).toString());
                }
                else {
                    log.write("No kde directory");
                }
            }
            else {
                log.write(new StringBuffer("no kde menu directory (").append(dir.getPath()).append(')').toString());
            }
        }
        return name;
    }

    public String getKdeMenuDir() {
        File dir = null;
        String dirname = null;

        // user's private kde menu directory
        dir = new File(System.getProperty("user.home"), ".kde/share/applnk");
        dirname = dir.getPath();

        // if no user's private kde menu directory, get the default system-wide one
        if (dir==null || !dir.exists() || !dir.isDirectory()) {
            dir = new File("/opt/share/applnk");
            dirname = dir.getPath();
        }

        if (dir==null || !dir.exists() || !dir.isDirectory()) {
            dir = new File("/usr/local/kde/share/applnk");
            dirname = dir.getPath();
        }

        if (dir==null || !dir.exists() || !dir.isDirectory()) {
            dir = new File("/usr/share/applnk");
            dirname = dir.getPath();
        }

        if (dir==null || !dir.exists() || !dir.isDirectory()) {
            log.write("no private or public kde menu directory");
            // A blank result tells callers to skip KDE entries.
            dirname = BlankString;
        }
        return dirname;
    }

    //--------------------------------------------------------------------------------------------
    // Gnome

    public boolean createGnomeMenu(String groupName, String menuItemName, String menuItemFilenameBase, String command, String iconFilename) {
        boolean created = false;
        String dirname = null;
        String name = null;

        dirname = getGnomeMenuDir();
        if (dirname!=null && dirname.length()>0) {
            name = menuItemName;
            if (name==null || name.length()<=0) {
                name = menuItemFilenameBase;
            }
            if (name!=null && name.length()>0) {
                // Any older entry with the same name is removed first, which may also remove an
                // empty group directory before createDesktopMenu creates it again.
                deleteGnomeMenu(groupName, name);
            }
            created = createDesktopMenu(dirname, groupName, menuItemName, menuItemFilenameBase, command, iconFilename);
        }
        return created;
    }

    public void deleteGnomeMenu(String groupName, String menuItemName) {
        File dir = null;
        File file = null;
        String dirname = null;

        dirname = getGnomeMenuDir();
        if (dirname!=null && dirname.length()>0) {
            dir = new File(dirname, groupName);
            if (dir!=null && dir.exists() && dir.isDirectory()) {
                file = new File(dir, new StringBuffer().append(menuItemName).append(MenuExtension).toString());
                if (file!=null && file.exists()) {
                    file.delete();
                }
                dir.delete();
            }
            else {
                log.write(new StringBuffer("no kde menu directory (").append(dir.getPath()).append(')').toString());
            }
        }
    }

    public String getGnomeMenuDir() {
        File file = null;
        String dirname = null;

        // Only the per-user .gnome-desktop directory is checked; there is no system-wide fallback,
        // and a blank result means GNOME entries are skipped.
        file = new File(System.getProperty("user.home") , ".gnome-desktop");
        dirname = file.getPath();
        if (file==null || !file.exists() || !file.isDirectory()) {
            log.write(new StringBuffer("no gnome menu directory (").append(dirname).append(')').toString());

            dirname = BlankString;
        }
        return dirname;
    }

    //--------------------------------------------------------------------------------------------
    // Private

    private final boolean createDesktopMenu(String dirname,
                                            String groupName, String menuItemName, String menuItemFilenameBase,
                                            String command, String iconFilename) {
        boolean created = false;
        File dir = null;
        File file = null;
        String name = null;

        if (dirname!=null && dirname.length()>0) {
            dir = new File(dirname);
            if (dir!=null && dir.exists() && dir.isDirectory()) {
                // The group becomes a subdirectory of the tree. A mkdir that fails because the
                // directory already exists does no harm, since only existence is checked next.
                dir = new File(dirname, groupName);
                dir.mkdir();
                if (dir!=null && dir.exists()) {
                    name = menuItemName;
                    if (name==null || name.length()<=0) {
                        name = menuItemFilenameBase;
                    }
                    file = new File(dir, new StringBuffer().append(name).append(MenuExtension).toString());
                    log.write(new StringBuffer("creating desktop menu in ").append(file.getPath()).toString());

                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        PrintWriter pw = new PrintWriter(fos);

                        // The entry has a fixed layout: the name, the command as Exec, the icon,
                        // the application type and no terminal. Name[] repeats the name.
                        pw.println("# Menu Config File");
                        pw.println("[Desktop Entry]");
                        pw.println(new StringBuffer("Name=").append(name).toString());
                        pw.println(new StringBuffer("Exec=").append(command).toString());
                        pw.println(new StringBuffer("Icon=").append(iconFilename).toString());
                        pw.println("Type=Application");
                        pw.println("Terminal=0");
                        pw.println(new StringBuffer("Name[]=").append(name).toString());

                        // Closing the writer flushes the buffered text to the file. created
                        // becomes true only if no exception was thrown before this point.
                        pw.close(); pw=null;
                        fos.close(); fos=null;

                        created = true;
                    }
                    catch(Throwable t) {
                        log.write("Unable to create desktop menu");
                        rememberError("Unable to create desktop menu", t);
                        // fall through
                    }
                }
                else {
                    log.write(new StringBuffer("Unable to create subdirectory").append(dir.getPath()).toString());
                }
            }
        }
        return created;
    }

    private final boolean writeLaunchScript(File launchScript, String dirname, String runCmd, String preCmd) {
        boolean wroteOkay = true;
        FileOutputStream fos = null;
        PrintWriter pw = null;

        try {
            fos = new FileOutputStream(launchScript);
            pw = new PrintWriter(fos);

            // The script first changes into the run directory, with the path quoted so spaces
            // survive, so relative names such as ./run resolve there.
            pw.println(new StringBuffer("cd \"").append(dirname).append('"').toString());
            if (preCmd!=null && preCmd.length()>0) {
                // The pre-command is only echoed as text, not executed.
                pw.println(new StringBuffer("echo ").append(preCmd).toString());
            }
            pw.println(runCmd);

            pw.close(); pw=null;
            fos.close(); fos=null;

            // wroteOkay reflects only the writing of the file. A chmod failure is logged by
            // UnixCommands but does not change the result.
            UnixCommands.chmod("0755", launchScript.getPath());
        }
        catch(Throwable t) {
            wroteOkay = false;
            log.write("Unable to create script");
            rememberError("Unable to create script", t);
        }
        return wroteOkay;
    }

    final String getLaunchScriptDir(String defaultDir) {
        File file = null;
        String dirname = defaultDir;

        // The launch directory is used only when it names an existing directory; otherwise the
        // caller's default is returned.
        if (launchDirName!=null && launchDirName.length()>0) {
            file = new File(launchDirName);
            if (file!=null && file.exists() && file.isDirectory()) {
                dirname = launchDirName;
            }
        }

        return dirname;
    }

    // ensure that the file is executable
    // return a name that runs relative to the current directory
    final String makeFileExecutable(String dirname, String filename) {
        File file = null;
        String name = filename;

        // The file is looked up inside dirname. If it is absent, the name is returned unchanged
        // and nothing is chmodded.
        file = new File(dirname, filename);
        if (file!=null && file.exists()) {
            // Names already starting with ./, ../ or the separator are left alone; for example,
            // bin/run becomes ./bin/run, but /usr/bin/run stays as it is.
            if (!name.startsWith(new StringBuffer(".").append(File.separator).toString()) &&
                !name.startsWith(new StringBuffer("..").append(File.separator).toString()) &&
                !name.startsWith(File.separator)) {

                name = new StringBuffer(".").append(File.separator).append(name).toString();
            }
            UnixCommands.chmod("0755", file.getPath());
        }

        return name;
    }

    //--------------------------------------------------------------------------------------------

    private final void runCommand(String[] args) throws Exception {

        Exec.runCommand(args);
    }

    /**
     * These package-level helpers let UnixOS record errors into the same LangUtilities state that
     * the static error methods read.
     */
    void rememberError(Throwable t) {
        LangUtilities.rememberError(t);
    }

    void rememberError(String s) {
        LangUtilities.rememberError(s);
    }

    void rememberError(String s, Throwable t) {
        LangUtilities.rememberError(s, t);
    }

    void debug(String s) {
        if (debugging) {
            log.write(s);
        }
    }

}
