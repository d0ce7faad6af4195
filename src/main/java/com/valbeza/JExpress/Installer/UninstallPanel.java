/*
 * Builds the uninstaller the first time this panel becomes active, then moves straight on to the
 * next panel. setActive reads the package name, install directory and Java home, then branches by
 * platform. On Windows it copies WinCmds.exe and the uninstaller jar, makes an Uninstall.exe
 * launcher (or an Uninstall.bat fallback), hands a CustomUninstaller the files, menus and registry
 * key to delete, and writes the uninstall command into the registry. On Mac and Unix it hands over
 * menu, desktop and update files, then writes a launch script or Mac launcher for the jar. Fields
 * set in setActive (appDir, jExpressDir, commandFile, programID, javaHomeDir) are shared by every
 * helper, and copyUninstallerJar repoints uninstallFile at the jar's final location, which the
 * command builders then quote into launch commands.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.lang.LangUtilities;
import com.valbeza.runtime.JRE;
import com.valbeza.runtime.MacOS;
import com.valbeza.runtime.OS;
import com.valbeza.runtime.UnixOS;
import com.valbeza.runtime.WindowsConstants;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.ui.UiUtilities;
import com.valbeza.util.PropertyList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.swing.JLabel;

/**
 * This panel creates an uninstaller program.
 */
public class UninstallPanel extends StatusPanel
    implements JExpressConstants, WindowsConstants, InstallerConstants, InstallPropertyNames {

    /**
     * Root of the registry uninstall key, set in initFields; getWindowsProgramKey appends
     * programID to it, and the CustomUninstaller is told to delete the same key, so both sides
     * depend on this one value.
     */
    String KeyPrefix;
    /**
     * A one-character string holding a double quote, set in initFields; it is used both to test
     * whether a path already starts quoted and to wrap paths in quotes.
     */
    String Quote;
    /**
     * Name of the spec file created under appDir/JExpress and passed to the uninstaller's main
     * class on its command line.
     */
    String UninstallSpecFilename;

    JLabel settingUpLabel;    // setting up uninstaller
    JLabel uninstallNoticeLabel;    // empty if successful, message if not
    /**
     * Guards setActive so the uninstaller is built only once; initFields starts it false and reset
     * clears it again.
     */
    boolean uninstallDone;

    JExpressInstaller installer;
    String programName;        // program's name
    String programID;        // trimmed program name, or the install type for multiple components
    String appDir;    // application's installation directory
    String javaHomeDir;    // install directory for Java Virtual Machine
    /**
     * appDir/JExpress, created in setActive; it holds the spec file, WinCmds.exe, launcher
     * properties files, the specreg and specmenu files and update.control.
     */
    File jExpressDir;
    File commandFile;
    File winPgmsExe;
    /**
     * Starts as a bare relative File naming the jar; copyUninstallerJar replaces it with the
     * copied location, while getName() stays the jar's file name throughout.
     */
    File uninstallFile;
    WindowsOS windowsOS;
    /**
     * Panel log created in the constructor and stopped after the first build; errorLog keeps the
     * log passed to the constructor and is the one given to StartAppPatcher.
     */
    Log log;
    Log errorLog;

    /**
     * When the panel is activated and this hasn't been done before, this
     * method creates the uninstaller and extracts the uninstaller program.
     * Then the next panel is shown.
     */
    public void setActive(boolean activeFlag) {
        // Deactivation does nothing; every activation ends by showing the next panel, including
        // activations after the uninstaller was already built.
        if (activeFlag) {

            if (!uninstallDone) {

                // count this as a step to setting up
                incrementProgressBar();

                installer.logToInstaller("Installing uninstaller");

                // build the command file
                programName = getPropertyList().getProperty("packageName");
                // programID names the registry key and the saved CustomUninstaller; for
                // multi-component installs it becomes the trimmed install type, e.g. " Server "
                // gives "Server".
                programID = programName.trim();
                if (installer.multipleComponents()) {
                    programID = getPropertyList().getProperty("installType").trim();
                }
                appDir = getPropertyList().getProperty("applicationDirectory");
                String errorMessage = null;
                // The folder must exist before the spec file, WinCmds.exe or properties files are
                // written into it.
                jExpressDir = new File(appDir, "JExpress");
                jExpressDir.mkdirs();
                commandFile = new File(jExpressDir, UninstallSpecFilename);
                winPgmsExe = new File(jExpressDir, "WinCmds.exe");

                javaHomeDir = JRE.getJavaHome();
                // An empty Java home makes jExpressDir the first place getUninstallerJar tries to
                // copy the jar.
                if (javaHomeDir.length() <= 0) {
                    javaHomeDir = jExpressDir.getPath();
                }

                // load the uninstaller jar
                String uninstallFileName = "JExpressUninstaller.jar";
                // Only the name matters at this point; getUninstallerJar resolves it against
                // TempFiles and the destination folders, and copyUninstallerJar reassigns this
                // field.
                uninstallFile = new File(uninstallFileName);
                log.write("uninstall filename " + uninstallFileName);

                // Create the uninstall program.
                try {
                    if (OS.isWindows()) {
                        createWindowsUninstall();
                    } else {  // Macintosh and UNIX
                        createUnixUninstall();
                    }
                } catch (Throwable t) {
                    // Any Throwable from either platform branch is caught so the installer can
                    // still advance; the uninstaller is then reported as missing rather than
                    // retried.
                    errorMessage = getLocalizedString("NoUninstaller");
                    installer.logException(this, errorMessage, t);
                }

                // Set even after a failure, so later activations skip the build until reset is
                // called.
                uninstallDone = true;

                // Display any error.
                if (errorMessage != null) {
                    // Clearing the setting-up text leaves only the failure notice visible; on
                    // success both labels keep their initial text.
                    UiUtilities.update(settingUpLabel, "");
                    UiUtilities.update(uninstallNoticeLabel, errorMessage);
                }

                // The uninstall log stops after the single build; reset clears the flag but does
                // not restart logging.
                log.stopLogging();
            }

            showNextPanel();
        }
    }

    /**
     * Restore the default values.
     */
    public void reset() {
        uninstallDone = false;
    }

    // --------------------------------------------------------------
    //
    // Create uninstallers
    //
    // --------------------------------------------------------------
    /**
     * Create the uninstaller for Windows.
     */
    void createWindowsUninstall() {

        String launchCommand;
        CustomUninstaller customUninstaller;
        // Temp location that installer.extractFile fills; getWindowsExe copies it once and the
        // block below copies it again and marks the JExpress copy executable.
        File winCmds = TempFiles.getFile("WinCmds.exe");

        // get and execute the uninstall command executable, which removes
        // icons and registers this program as able to uninstall itself
        //
        // get the .exe that can create windows icons on the windows menu
        if (!getWindowsExe("WinCmds.exe") && !winCmds.exists()) {
            // Reached only when getWindowsExe failed and no temp copy exists; then no Windows
            // uninstaller is built at all and only this line is logged.
            log.write("unable to get WinCmds.exe");
        } else {
            // copy WinCmds.exe to the JExpress install directory
            try {
                // Copy failures are only logged; later steps still refer to winPgmsExe by its
                // path.
                FileSystem.copyFile(winCmds.getPath(), jExpressDir.getPath());
                winPgmsExe.setExecutable(true);
            } catch (Throwable e) {
                log.write("unable to copy WinCmds.exe to " + jExpressDir.getPath());
            }

            // get the jar uninstaller
            getUninstallerJar(uninstallFile.getName());
            // getUninstallerJar must run before the launcher or batch file is built, because both
            // quote uninstallFile into the JVM command line and copyUninstallerJar sets that field
            // to the jar's final location.
            if (!(new File(uninstallFile.getName())).exists()) {
                log.write("unable to extract uninstaller jar file " + uninstallFile.getName());
            }

            // create uninstaller .exe
            launchCommand = createWinUninstallExe(commandFile);
            // launcherFilename is the file the uninstaller is told to delete: the short path of
            // Uninstall.exe, or appDir\Uninstall.bat when the batch fallback is used.
            String launcherFilename = launchCommand;
            // A null result means no Uninstall.exe could be made; the batch file's shell command
            // then becomes the registry UninstallString.
            if (launchCommand == null) {
                launchCommand = createUninstallBatchFile(commandFile);
                // the command runs the batch file through the shell
                launcherFilename = new File(appDir, "Uninstall.bat").getPath();
            }

            customUninstaller = new CustomUninstaller();
            if (customUninstaller != null) {

                // Asks for removal of the same key that registerWindowsUninstall writes, built
                // from KeyPrefix and programID.
                customUninstaller.deleteWindowsRegistryEntry(
                        KeyPrefix, programID);

                createWindowsMenusDeleteInfo(customUninstaller);
                writeWindowsCommandFile(customUninstaller);
                // Written straight to the registry now, unlike the surrounding calls, which all go
                // to customUninstaller.
                registerWindowsUninstall(launchCommand);

                // ensure that the uninstaller launcher or batch file is deleted
                customUninstaller.deleteFile(launcherFilename);
                // The empty-directory check comes after every file deletion is added, and save
                // comes last so it follows all the entries above.
                customUninstaller.deleteDirIfEmpty(appDir);

                customUninstaller.save(appDir, programID);
            } else {
                log.write("Unable to configure JExpressUninstaller.");
            }

        }
    }

    /**
     * Create the uninstaller for Macintosh and UNIX.
     */
    void createUnixUninstall() {

        // The command file is written and saved even if the jar can't be copied; the launch script
        // is written only when the copy succeeded, because it embeds uninstallFile's final path.
        writeUnixCommandFile(commandFile);

        // Install the uninstaller program.
        if (getUninstallerJar(uninstallFile.getName())) {
            writeUnixUninstallScript(commandFile);
        } else {
            log.write("unable to get " + uninstallFile.getName());
        }
    }

    //==============================================================
    //
    // Windows-specific routines
    //
    //==============================================================
    String getApplicationDirectory() {
        return installer.getProperty("applicationDirectory");
    }

    String getWindowsProgramKey() {
        // Example: programID "MyApp" gives KeyPrefix followed by a backslash and MyApp on Windows,
        // where File.separator is a backslash.
        return KeyPrefix + File.separator + programID;
    }

    /**
     * Returns true only when the file was copied into jExpressDir; a failed extraction is
     * tolerated if the temp file already exists. Failures go to the installer's error log and
     * leave the result false.
     */
    boolean getWindowsExe(String winName) {

        boolean success = false;
        File tempFile = TempFiles.getFile(winName);

        if (installer.extractFile(winName) || tempFile.exists()) {
            try {
                FileSystem.copyFile(tempFile.getPath(), jExpressDir);
                success = true;
                log.write("copied " + winName + " to " + jExpressDir);
            } catch (Throwable t) {
                installer.logException(this,
                        "Unable to copy " + tempFile.getPath() + " to " + jExpressDir.getPath(), t);
            }
        } else {
            installer.logError("Unable to extract file " + winName);
        }
        return success;
    }

    /**
     * Add the deleted menus to CustomUninstaller. These entries in
     * CustomUninstaller will cause these menus to be deleted when the
     * uninstaller program is run. Note that the desktop icon is also a menu
     * item.
     */
    void createWindowsMenusDeleteInfo(CustomUninstaller customUninstaller) {
        String menuString;
        String menuLongName;
        PropertyList menuPropertyList;
        PropertyList menusPropertyList;
        Enumeration menuNames;
        String propName;

        // Each value in the "menus" list is itself a serialized property list for one menu item,
        // parsed with fromString.
        menusPropertyList = getPropertyList().getPropertyListProperty("menus");
        menuNames = menusPropertyList.propertyNames();

        while (menuNames.hasMoreElements()) {
            propName = (String) menuNames.nextElement();
            menuString = menusPropertyList.getProperty(propName);
            if (menuString != null) {
                menuPropertyList = new PropertyList();
                menuPropertyList.fromString(menuString);
                menuLongName = menuPropertyList.getProperty("longName");
                // Falls back to shortName when longName is missing or empty.
                if (menuLongName == null || menuLongName.length() <= 0) {
                    menuLongName = menuPropertyList.getProperty("shortName");
                }
                // Only items that pass MenuUtilities.menuOk get a delete entry;
                // writeWindowsCommandFile applies the same test to their launcher files, so the
                // two lists stay in step.
                if (MenuUtilities.menuOk(menuPropertyList, getPropertyList(), log)) {
                    customUninstaller.deleteWindowsMenuItem(
                            programName, menuLongName, "currentUser");
                }
            }
        }

        // include the autoupdate command
        if (installer.getPropertyList().getBooleanProperty("autoupdateOnDemand")) {
            // The update item is keyed on autoupdateOnDemand here, while update.control in
            // writeWindowsCommandFile is keyed on autoupdateNever being false.
            customUninstaller.deleteWindowsMenuItem(
                    programName, "Update " + programName, "currentUser");
        }
    }

    /**
     * Removes every space, one per pass: "My Great App" becomes "MyGreat App", then "MyGreatApp",
     * after which indexOf returns -1. The result names each item's launcher .exe and .properties
     * files.
     */
    String getLauncherName(String menuLongName) {
        String launcherName = menuLongName;
        int offset = launcherName.indexOf(" ");
        while (offset > -1) {
            launcherName = launcherName.substring(0, offset) + launcherName.substring(offset + 1);
            offset = launcherName.indexOf(" ");
        }
        return launcherName;
    }

    /**
     * Write a command.file for Windows. This function creates the commands for
     * WinCmds.exe, which will remove icons from the windows menu.
     */
    void writeWindowsCommandFile(CustomUninstaller customUninstaller) {

        PropertyList menuPropertyList;
        PropertyList menusPropertyList;
        Enumeration menuNames;
        String menuString;
        String menuLongName;
        String menuAssociatedInstallType = "";

        String installType;

        // register
        File specFile = new File(jExpressDir, "specreg");
        // Both WinCmds.exe runs are passed to customUninstaller as a mode word plus a spec file in
        // jExpressDir: "registry" with specreg, then "programsMenu" with specmenu.
        String[] regArray = {"registry", specFile.getPath()};
        customUninstaller.runThirdPartyApp(winPgmsExe.getPath(), regArray);

        // menu
        File specMenuFile = new File(jExpressDir, "specmenu");
        String[] menuArray = {"programsMenu", specMenuFile.getPath()};
        customUninstaller.runThirdPartyApp(winPgmsExe.getPath(), menuArray);

        int programGroupMenuNumber = 0;
        if (CustomInstaller.multipleFileGroups()
                || CustomInstaller.multipleComponents()
                || CustomInstaller.multipleDirInstall()) {
            programGroupMenuNumber = 1;
            installType = getPropertyList().getProperty("installType", "").trim();
        }

        // delete application program items in Windows program groups
        menusPropertyList = getPropertyList().getPropertyListProperty("menus");

        menuNames = menusPropertyList.propertyNames();

        while (menuNames.hasMoreElements()) {
            menuString = menusPropertyList.getProperty((String) menuNames.nextElement());
            if (menuString != null) {
                menuPropertyList = new PropertyList();
                menuPropertyList.fromString(menuString);
                menuLongName = menuPropertyList.getProperty("longName");
                menuAssociatedInstallType = menuPropertyList.getProperty("associatedInstallType", "").trim();
                if (menuLongName == null || menuLongName.length() <= 0) {
                    menuLongName = menuPropertyList.getProperty("shortName");
                }
                // For each item passing menuOk, the spaceless launcher name gives two files to
                // delete, e.g. appDir\MyApp.exe and jExpressDir\MyApp.properties for "My App".
                if (MenuUtilities.menuOk(menuPropertyList, getPropertyList(), log)) {
                    String launcherName = getLauncherName(menuLongName);
                    customUninstaller.deleteFile(appDir + File.separator + launcherName + ".exe");
                    customUninstaller.deleteFile(jExpressDir + File.separator + launcherName + ".properties");
                }
            }
        }

        // delete auto update command
        if (!installer.getPropertyList().getBooleanProperty("autoupdateNever")) {
            // update.control is added unless autoupdateNever is set.
            customUninstaller.deleteFile(new File(jExpressDir, "update.control").getPath());
        }

        // delete manifest
        customUninstaller.deleteManifest(appDir);
    }

    /**
     * DisplayName gets programID and UninstallString gets either the short path of Uninstall.exe
     * or the batch shell command; an empty batch result is written as it is.
     */
    void registerWindowsUninstall(String launchCommand) {

        // register the program with Windows
        windowsOS.replaceWindowsRegistry(getWindowsProgramKey(), "DisplayName", programID);
        windowsOS.replaceWindowsRegistry(getWindowsProgramKey(), "UninstallString", launchCommand);
    }

    /**
     * Returns the launch command for Uninstall.exe, or null when JavaApp.exe can't be found or
     * extracted, when the properties file can't be written, or when any step throws before the
     * command is set.
     */
    private final String createWinUninstallExe(File uninstallSpecFile) {
        String launchCommand = null;
        File javaAppExe = null;
        boolean success = false;
        try {
            // Use the multi-function JavaApp.exe as the stub
            javaAppExe = TempFiles.getFile("JavaApp.exe");
            // An existing temp file is used as is; otherwise it must be pulled from resources, and
            // failing that javaAppExe becomes null so no exe is built.
            if (javaAppExe != null && !javaAppExe.exists() && !LangUtilities.getResourceAsFile(javaAppExe.getPath())) {
                javaAppExe = null;
            }

        } catch (Throwable t) {
            log.write("using old style uninstaller because JavaApp.exe doesn't exist ");
        }

        if (javaAppExe != null && javaAppExe.exists()) {

            try {
                success = true;
                File runexe = null;

                runexe = new File(appDir, "Uninstall.exe");

                String runexeName = runexe.getPath();
                // Any earlier Uninstall.exe is deleted first so the copy of the stub replaces it.
                if (runexe.exists()) {
                    // remove any old launcher
                    runexe.delete();
                }
                FileSystem.copyFile(javaAppExe, runexe);

                String propertiesFilename = createPropertiesFile(uninstallSpecFile);
                if (propertiesFilename != null) {
                    log.write("    creating the launcher " + propertiesFilename);
                    // The patcher gets the exe path, the properties path relative to appDir, and
                    // appDir itself.
                    new StartAppPatcher(errorLog, runexeName, propertiesFilename, appDir);
                } else {
                    log.write("    unable to create launcher");
                    success = false;
                }

                // The command is the path from getWindowsShortName: the short form when one is
                // returned, the canonical path otherwise.
                if (success) {
                    // TO DO: handle unicode?
                    launchCommand = getWindowsShortName(runexe);
                    log.write("launch command for uninstaller: " + launchCommand);
                }
            } catch (Throwable t) {
                success = false;
            }
        }
        return launchCommand;
    }

    /**
     * Writes appDir\JExpress\Uninstall.properties with programName, execFilename, args and
     * startDir for the exe stub, and returns that path relative to appDir, or null if writing
     * fails.
     */
    String createPropertiesFile(File uninstallSpecFile) {
        String propertiesFilename;

        String jvmCommandName;
        jvmCommandName = installer.getProperty("jvmCommandName", "");
        String jvmExe = JRE.getNativeExecutable(jvmCommandName);
        String oemJVM_command_name = windowsOS.getAncientShortPath(jvmExe);

        // A null or empty short path falls back to the full JVM path.
        if (oemJVM_command_name == null || oemJVM_command_name.length() <= 0) {
            oemJVM_command_name = jvmExe;
        }

        log.write("jvm command name is " + jvmCommandName);
        log.write("jvm executable is " + jvmExe);
        log.write("jvm exe is " + oemJVM_command_name);

        // A JVM path with a space that isn't already quoted is wrapped, e.g. C:\My Java\java.exe
        // becomes "C:\My Java\java.exe".
        if (oemJVM_command_name.indexOf(' ') != -1 && !oemJVM_command_name.startsWith(Quote)) {
            oemJVM_command_name = Quote + oemJVM_command_name + '"';
        }

        // TO DO: the filenames here may need to have ANSI filenames rather than full unicode filenames
        String oemClasspath = getWinFilenameCommand(uninstallFile);
        String oemUninstallSpecFile = getWinFilenameCommand(uninstallSpecFile);
        String strTemp = getWinFilenameCommand(appDir);

        // args omits the JVM, which execFilename carries: -cp, the jar, the JUninstall class and
        // the spec file, each path quoted when it has a space.
        String args = "-cp " + oemClasspath
                + " com.valbeza.JExpress.Uninstaller.JUninstall "
                + oemUninstallSpecFile;

        String programName = "Uninstall";
        PropertyList propertyList = new PropertyList();
        propertyList.setProperty("programName", programName);
        propertyList.setProperty("execFilename", oemJVM_command_name);
        propertyList.setProperty("args", args);
        propertyList.setProperty("startDir", strTemp);

        // mkdirs repeats what setActive did, so the file can be created even if the folder is
        // missing.
        File file = new File(appDir, "JExpress");
        file.mkdirs();
        propertiesFilename = "JExpress" + File.separator + "Uninstall.properties";
        File propertiesFile = new File(appDir, propertiesFilename);

        try {
            // A failure to open, save or close returns null, which makes createWinUninstallExe
            // fall back to the batch file.
            FileOutputStream fileOutputStream = new FileOutputStream(propertiesFile);
            propertyList.save(fileOutputStream, "Menu for Uninstaller");
            fileOutputStream.close();
        } catch (Throwable t) {
            log.write("unable to create propropertiesFilename: " + propertiesFilename);
            propertiesFilename = null;
        }
        return propertiesFilename;
    }

    /**
     * Writes appDir\Uninstall.bat, which turns echo off, announces programName, changes to appDir
     * and runs the JVM command from getWinUninstallCommand. Returns the shell command that runs
     * it, e.g. CMD.exe /c C:\App\Uninstall.bat, or an empty string if writing throws.
     */
    private final String createUninstallBatchFile(File uninstallSpecFile) {

        String commandString = "";
        FileOutputStream fileOutputStream;
        PrintWriter pw;
        String shell;
        File curDir;
        String strTemp;

        File batchFile = new File(appDir, "Uninstall.bat");
        try {
            fileOutputStream = new FileOutputStream(batchFile);
            pw = new PrintWriter(fileOutputStream);
            pw.println("echo off");
            pw.println("echo Uninstalling " + programName);
            String uninstallCommand = getWinUninstallCommand(uninstallSpecFile);
            curDir = new File(appDir);
            strTemp = getWinFilenameCommand(curDir);
            pw.println("cd " + strTemp);
            pw.println(uninstallCommand);
            pw.close();
            fileOutputStream.close();
            strTemp = getWinFilenameCommand(batchFile);

            // Windows 95 and 98 use command.com; every other Windows version uses CMD.exe.
            if (OS.isWindows95() || OS.isWindows98()) {
                shell = "command.com";
            } else {
                shell = "CMD.exe";
            }

            commandString = shell + " /c " + strTemp;
        } catch (Throwable t) {
            installer.logException(this, "Unable to write to " + batchFile.getPath(), t);
        }

        return commandString;
    }

    /**
     * Takes the canonical path, or the absolute path if that throws, and replaces it with
     * getAncientShortPath's result only when that is non-null and non-empty.
     */
    private final String getWindowsShortName(File f) {
        String result;

        try {
            result = f.getCanonicalPath();
        } catch (Throwable t) {
            // do our best
            result = f.getAbsolutePath();
        }

        String shortname = windowsOS.getAncientShortPath(result);
        if (shortname != null && shortname.length() > 0) {
            result = shortname;
        }

        return result;
    }

    /**
     * Quotes the path only when it contains a space and doesn't already start with a quote: C:\My
     * App\x.jar becomes "C:\My App\x.jar", while C:\App\x.jar is unchanged.
     */
    private final String getWinFilenameCommand(File f) {
        String result = getWindowsShortName(f);
        if (result.indexOf(" ") != -1 && !result.startsWith(Quote)) {
            result = '"' + result + '"';
        }

        return result;
    }

    private final String getWinFilenameCommand(String f) {
        return getWinFilenameCommand(new File(f));
    }

    /**
     * Same JVM lookup and path quoting as createPropertiesFile, but returns one full command line
     * for the batch file; here the JVM path is used as returned, without quoting.
     */
    private final String getWinUninstallCommand(File uninstallSpecFile) {

        String jvmCommandName;
        jvmCommandName = installer.getProperty("jvmCommandName", "");
        String jvmExe = JRE.getNativeExecutable(jvmCommandName);
        String oemJVM_command_name = windowsOS.getAncientShortPath(jvmExe);

        if (oemJVM_command_name == null || oemJVM_command_name.length() <= 0) {
            oemJVM_command_name = jvmExe;
        }

        log.write("jvm command name is " + jvmCommandName);
        log.write("jvm executable is " + jvmExe);
        log.write("jvm exe is " + oemJVM_command_name);

        // Any file names supplied to the VM must be in ASCII
        String oemClasspath = getWinFilenameCommand(uninstallFile);
        String oemUninstallSpecFile = getWinFilenameCommand(uninstallSpecFile);

        return oemJVM_command_name + " -cp " + oemClasspath
                + " com.valbeza.JExpress.Uninstaller.JUninstall "
                + oemUninstallSpecFile;
    }

    //==============================================================
    //
    // Macintosh and UNIX specific routines
    //
    //==============================================================
    void writeUnixCommandFile(File uninstallSpecFile) {

        UnixOS unixOS;
        MacOS macOS;

        File macDesktopDir = null;

        // create the default installation name
        String menuParentDir = installer.getProperty("packageName", "JavaApplications");
        // menuParentDir is the package name, or JavaApplications when none is set, and names the
        // application's folder under the KDE, GNOME and Mac desktop locations; these relative
        // defaults are replaced right away from UnixOS.
        File kdeMenuDir = new File(menuParentDir + "kde");
        File gnomeMenuDir = new File(menuParentDir + "gnome");

        ////////////////////////////////////////////////////////////////
        // This needs to go into some kind of OS-specific object
        ////////////////////////////////////////////////////////////////
        unixOS = new UnixOS();
        if (unixOS != null) {
            kdeMenuDir = new File(unixOS.getKdeMenuDir(), menuParentDir);
            gnomeMenuDir = new File(unixOS.getGnomeMenuDir(), menuParentDir);
        }

        // macDesktopDir stays null off the Mac; the helpers build paths from it only inside
        // OS.isMac checks or after a null test.
        if (OS.isMac()) {
            macOS = new MacOS();
            macDesktopDir = new File(macOS.getDesktopDirectory(), menuParentDir);
        }

        CustomUninstaller customUninstaller;
        customUninstaller = new CustomUninstaller();

        if (customUninstaller != null) {
            // Order: each menu item's script and desktop files, then update files, then whole menu
            // folders, then uninstaller files, the manifest and the empty-directory check, with
            // save last.
            deleteUnixMenus(customUninstaller, macDesktopDir, kdeMenuDir, gnomeMenuDir);
            deleteUnixUpdateCommand(customUninstaller, macDesktopDir, kdeMenuDir, gnomeMenuDir, menuParentDir);
            deleteUnixFolder(customUninstaller, macDesktopDir, kdeMenuDir, gnomeMenuDir);

            // delete uninstaller files
            customUninstaller.deleteFile(new File(appDir, "uninstall").getPath());
            if (OS.isMac()) {
                File macCommandFile = new File(appDir, "uninstall.command");
                // The .command file is added only if it exists now, while uninstall.app and
                // .DS_Store are added unconditionally.
                if (macCommandFile.exists()) {
                    customUninstaller.deleteFile(macCommandFile.getPath());
                }
                customUninstaller.deleteDirTree(new File(appDir, "uninstall.app").getPath());
                customUninstaller.deleteFile(new File(appDir, ".DS_Store").getPath());
            }

            // delete manifest
            customUninstaller.deleteManifest(appDir);

            // delete directory if empty
            customUninstaller.deleteDirIfEmpty(appDir);

            // write custom uninstaller jar
            customUninstaller.save(appDir, programID);

        } else {
            log.write("Unable to configure JExpressUninstaller.");
        }
    }

    /**
     * Applies menuOk to each entry of the "menus" list, as the Windows path does, and passes each
     * passing item's parsed property list to deleteUnixScript.
     */
    void deleteUnixMenus(CustomUninstaller customUninstaller,
            File macDesktopDir, File kdeMenuDir, File gnomeMenuDir) {

        String menuString;
        PropertyList menuPropertyList;
        PropertyList menusPropertyList;
        Enumeration menuNames;
        String propName;

        menusPropertyList = getPropertyList().getPropertyListProperty("menus");
        menuNames = menusPropertyList.propertyNames();

        while (menuNames.hasMoreElements()) {
            propName = (String) menuNames.nextElement();
            menuString = menusPropertyList.getProperty(propName);
            if (menuString != null) {
                menuPropertyList = new PropertyList();
                menuPropertyList.fromString(menuString);
                if (MenuUtilities.menuOk(menuPropertyList, getPropertyList(), log)) {
                    deleteUnixScript(customUninstaller, macDesktopDir, kdeMenuDir, gnomeMenuDir, menuPropertyList);
                }
            }
        }
    }

    void deleteUnixScript(CustomUninstaller customUninstaller,
            File macDesktopDir, File kdeMenuDir, File gnomeMenuDir,
            PropertyList menuPropertyList) {

        // This script is normally addressed by shortName.
        String shortName = menuPropertyList.getProperty("shortName");
        String longName = menuPropertyList.getProperty("longName", "");
        if (longName.length() <= 0) {
            longName = shortName;
        }

        // Nothing is deleted for an item without a shortName, since the script path is built from
        // it.
        if (shortName != null && shortName.length() > 0) {

            customUninstaller.deleteFile(new File(appDir, shortName).getPath());

            if (OS.isMac()) {
                customUninstaller.deleteFile(new File(appDir, shortName + ".command").getPath());
                // The condition reduces to not (useJavaCommandPrefix and useJavaConsole): the .app
                // copies are deleted except when both flags are true. Example: prefix true,
                // console false deletes them; both true skips them.
                if ((menuPropertyList.getBooleanProperty("useJavaCommandPrefix")
                        && !menuPropertyList.getBooleanProperty("useJavaConsole"))
                        || !menuPropertyList.getBooleanProperty("useJavaCommandPrefix")) {

                    // remove the copies of the application
                    customUninstaller.deleteFile(new File(macDesktopDir, longName + ".app").getPath());
                    customUninstaller.deleteDirTree(new File(appDir, longName + ".app").getPath());
                }
            }

            // Desktop entries are added only if both the menu folder and the .desktop file exist
            // at install time.
            if (kdeMenuDir.exists()) {
                File desktopFile = new File(kdeMenuDir, longName + ".desktop");
                if (desktopFile.exists()) {
                    customUninstaller.deleteFile(desktopFile.getPath());
                }
            }

            if (gnomeMenuDir.exists()) {
                File desktopFile = new File(gnomeMenuDir, longName + ".desktop");
                if (desktopFile.exists()) {
                    customUninstaller.deleteFile(desktopFile.getPath());
                }
            }
        }
    }

    /**
     * Everything here is skipped when autoupdateNever is set. The programName parameter, which
     * writeUnixCommandFile passes as menuParentDir, names the KDE and GNOME update entries, while
     * the Mac .app name uses the programName field.
     */
    void deleteUnixUpdateCommand(CustomUninstaller customUninstaller,
            File macDesktopDir, File kdeMenuDir, File gnomeMenuDir, String programName) {

        // remove any auto update script
        if (!installer.getPropertyList().getBooleanProperty("autoupdateNever")) {

            // update
            if (OS.isMac()) {
                // Field programName "Editor" gives "Update Editor.app", looked for both in the
                // desktop folder and in appDir; the desktop copy is deleted as a file and the
                // appDir copy as a tree.
                String updateAppname = "Update " + this.programName + ".app";
                File macUpdateCommandFile = new File(appDir, "update" + ".command");
                if (macUpdateCommandFile.exists()) {
                    customUninstaller.deleteFile(macUpdateCommandFile.getPath());
                }
                File macUpdateAppFile = new File(macDesktopDir, updateAppname);
                if (macUpdateAppFile.exists()) {
                    customUninstaller.deleteFile(macUpdateAppFile.getPath());
                }
                File macAppUpdateAppFile = new File(appDir, updateAppname);
                if (macAppUpdateAppFile.exists()) {
                    customUninstaller.deleteDirTree(macAppUpdateAppFile.getPath());
                }
            }
            customUninstaller.deleteFile(new File(appDir, "update").getPath());

            // delete auto update command
            customUninstaller.deleteFile(new File(jExpressDir, "update.control").getPath());

            // delete the desktop command
            if (kdeMenuDir.exists()) {
                customUninstaller.deleteFile(new File(kdeMenuDir, "Update " + programName + ".desktop").getPath());
            }
            if (gnomeMenuDir.exists()) {
                customUninstaller.deleteFile(new File(gnomeMenuDir, "Update " + programName + ".desktop").getPath());
            }

        }
    }

    /**
     * Deletes each menu folder as a whole tree after the per-item deletions added earlier; null or
     * missing folders are skipped.
     */
    void deleteUnixFolder(CustomUninstaller customUninstaller,
            File macDesktopDir, File kdeMenuDir, File gnomeMenuDir) {

        if (OS.isMac() && macDesktopDir != null && macDesktopDir.exists()) {
            customUninstaller.deleteDirTree(macDesktopDir.getPath());
        }

        if (kdeMenuDir != null && kdeMenuDir.exists()) {
            customUninstaller.deleteDirTree(kdeMenuDir.getPath());
        }
        if (gnomeMenuDir != null && gnomeMenuDir.exists()) {
            customUninstaller.deleteDirTree(gnomeMenuDir.getPath());
        }
    }

    /**
     * Write an uninstall script.
     */
    void writeUnixUninstallScript(File uninstallSpecFile) {

        String uninstallerPathname;

        // save the uninstaller pathname
        try {
            // Canonical form, or absolute if that throws; storing it overwrites the
            // uninstallerPathname property that copyUninstallerJar set.
            uninstallerPathname = uninstallFile.getCanonicalPath();
        } catch (Throwable e) {
            uninstallerPathname = uninstallFile.getAbsolutePath();
        }
        File uninst = new File(uninstallerPathname);
        getPropertyList().setProperty("uninstallerPathname", uninstallerPathname);

        // create the menu entry and shell script
        String shortName = "uninstall";
        boolean useJavaConsole = true;
        boolean addLogsToScript = false;

        boolean useJavaCommandPrefix = true;

        String commandJarPath = uninst.getPath();
        // The command prefix is built from the jar path alone, with logging off and the Java
        // command prefix on.
        String commandPrefix = JRE.getCommandPrefix("", commandJarPath, "", addLogsToScript, useJavaCommandPrefix);

        String commandClassName = "com.valbeza.JExpress.Uninstaller.JUninstall";
        // The spec path is wrapped in double quotes, e.g. "/opt/App/JExpress/uninstall", so spaces
        // survive in the script.
        String commandParameters = Quote + uninstallSpecFile.getPath() + Quote;
        String installerClasspath = commandJarPath;

        String menuItemName = "";

        log.write("commandPrefix " + commandPrefix);
        log.write("commandFilePath " + commandParameters);
        log.write("classpath " + commandJarPath);

        // The Mac gets a launcher through addMacUninstaller; other Unix systems get a UnixOS
        // launch script with shortName uninstall in appDir, a localized description and " & "
        // appended to the parameters.
        if (OS.isMac()) {
            addMacUninstaller(appDir, shortName,
                    useJavaConsole, addLogsToScript, useJavaCommandPrefix, commandPrefix,
                    commandClassName, commandParameters,
                    installerClasspath);

        } else {
            String description = getLocalizedString("StartingUninstaller");
            UnixOS unixOS = new UnixOS(log);
            unixOS.setLaunchDirName(appDir);
            unixOS.addLaunchScript(menuItemName, appDir, shortName, shortName,
                    useJavaConsole, addLogsToScript, useJavaCommandPrefix, commandPrefix,
                    commandClassName, commandParameters + " & ", "",
                    false, false, description);
        }
    }

    void addMacUninstaller(String mainDirectory,
            String shortName,
            boolean useJavaConsole, boolean addLogsToScript,
            boolean useJavaCommandPrefix, String command,
            String commandClassName, String commandParameters,
            String commandClasspath) {

        String type = "";
        String fileVersion = "";
        String classpath = commandClasspath;

        String firstCap;
        String remainingLowCase;
        // Capitalizes shortName: "uninstall" gives "U" plus "ninstall", i.e. "Uninstall".
        // shortName must be non-empty, or substring throws.
        String lowShortName = shortName.toLowerCase();
        String upShortName = shortName.toUpperCase();
        firstCap = upShortName.substring(0, 1);
        remainingLowCase = lowShortName.substring(1);

        // capitalized name for the launcher
        String itemName = firstCap + remainingLowCase;

        String packageName = installer.getProperty("packageName", "");
        String copyright = installer.getProperty("packageCopyright", "");
        String author = installer.getProperty("author", "");
        // Joins three properties with single spaces; missing ones default to empty, leaving bare
        // spaces.
        String comment = packageName + ' ' + copyright + ' ' + author;
        String version = installer.getProperty("packageVersion", "");
        String createdBy = installer.installerCreatedBy();
        MacOS macOS;
        macOS = new MacOS(log);
        macOS.setLaunchDirName(mainDirectory);
        // A creator string starting with the tested prefix gets addMacLauncher with version and
        // comment metadata; anything else, including null, gets addLaunchScript, which like the
        // Unix path receives the parameters with " & " appended.
        if (createdBy != null && createdBy.startsWith("JExpress Developer")) {

            macOS.addMacLauncher("", mainDirectory, itemName, shortName,
                    useJavaConsole, addLogsToScript,
                    useJavaCommandPrefix, command, commandClassName, commandParameters,
                    type, version, classpath, fileVersion,
                    "1.3+", comment,
                    createdBy, false);

        } else {
            // old style
            macOS.addLaunchScript("", mainDirectory, itemName, shortName,
                    useJavaConsole, addLogsToScript,
                    useJavaCommandPrefix, command, commandClassName, commandParameters + " & ",
                    "", false);
        }
    }

    //==============================================================
    //
    // General routines
    //
    //==============================================================
    /**
     * Extract the uninstaller to the JRE directory. If that fails, copy it to
     * the user's home directory, and if that fails too, to the application
     * directory.
     */
    boolean getUninstallerJar(String fileName) {
        boolean success = false;
        // Nothing is copied unless extraction into TempFiles succeeds.
        if (installer.extractFile(fileName)) {
            // Each failed copy falls through to the next folder: javaHomeDir, then user.home if
            // set, then appDir. With an unwritable Java home and no user.home, the copy goes
            // straight to appDir.
            success = copyUninstallerJar(fileName, javaHomeDir);
            if (!success) {
                String userHome = System.getProperty("user.home", "");
                if (userHome.length() > 0) {
                    success = copyUninstallerJar(fileName, userHome);
                }
                if (!success) {
                    success = copyUninstallerJar(fileName, appDir);
                }
            }
            // Only when every folder tried fails is an error logged and false returned.
            if (!success) {
                installer.logError("Unable to copy " + fileName);
            }
        } else {
            installer.logError("Unable to extract file " + fileName);
        }
        return success;
    }

    /**
     * On success, repoints uninstallFile and the uninstallerPathname property at the destination
     * folder plus fileName; on failure both are left unchanged, so the next attempt starts from
     * the same state.
     */
    boolean copyUninstallerJar(String fileName, String destDirPathname) {
        boolean success = false;
        String uninstallerPathname;
        try {
            File tempFile = TempFiles.getFile(fileName);
            FileSystem.copyFile(tempFile.getPath(), destDirPathname);
            success = true;
            uninstallFile = new File(destDirPathname, fileName);
            uninstallerPathname = uninstallFile.getPath();
            getPropertyList().setProperty("uninstallerPathname", uninstallerPathname);
            log.write("extracted uninstaller: " + uninstallerPathname);
        } catch (Throwable t) {
            log.write("unable to copy " + fileName + " to " + destDirPathname);
        }
        return success;
    }

    public String getName() {
        return "UninstallPanel";
    }

    //============================================================
    // Initializers
    //===========================================================
    private final void initFields() {
        // Called first in the constructor, so these values exist before initPanel or any later
        // step uses them.
        KeyPrefix = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall";
        Quote = "\"";
        UninstallSpecFilename = "uninstall";
        uninstallDone = false;
    }

    /**
     * Construct the uninstall panel.
     */
    public UninstallPanel(PropertyList panelManagerPropertyList, Log log) {

        super(panelManagerPropertyList, log);

        initFields();
        // errorLog keeps the caller's log for StartAppPatcher, while this.log becomes a separate
        // log named uninstall.
        errorLog = log;
        installer = JExpressInstaller.getInstaller();
        initPanel(getLocalizedString("Configuring"), getLocalizedString("SettingUpUninstaller"), "");

        // Also read again in setActive, where programID may be replaced by the install type.
        programName = getPropertyList().getProperty("packageName");
        programID = programName.trim();
        // windowsOS is created on every platform but used only by the Windows routines.
        windowsOS = new WindowsOS();
        this.log = new Log("uninstall");
    }

}
