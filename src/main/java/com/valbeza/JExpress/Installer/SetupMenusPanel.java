/*
 * Builds the desktop menu entries that launch an installed application and sets up the files its
 * auto-updater reads. When the panel becomes active it starts a background thread (run) that
 * checks the platform can take menus, then reads each menu definition from the "menus" property
 * list. For each valid definition it works out a launch command, start directory and icon, and
 * hands them to the Windows, Mac or Unix helper. Unless "autoupdateNever" is set, it first writes
 * update.control in the application's JExpress folder. It later adds an on-demand update menu if
 * requested, and records the Java menu files in that file. The updated flag stops a second run
 * until reset is called.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.JExpress.Updater.UpdatePropertyNames;
import com.valbeza.io.FileSystem;
import com.valbeza.io.JarFile;
import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.lang.LangUtilities;
import com.valbeza.lang.TimeSharer;
import com.valbeza.runtime.JRE;
import com.valbeza.runtime.MacOS;
import com.valbeza.runtime.OS;
import com.valbeza.runtime.UnixOS;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.util.PropertyList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class initializes the menus.
 *
 **/
public class SetupMenusPanel extends StatusPanel implements InstallPropertyNames, JExpressConstants, InstallerConstants, UpdatePropertyNames, Runnable {

    /**
     * Set true once run has finished, whether or not menus were added; setActive then skips
     * straight to the next panel.
     */
    boolean updated;
    final String ClassExtension = ".class";
    final String Quote = "\"";
    final char BackSlash = '\\';
    final char ForwardSlash = '/';

    // handle auto-updates

    PropertyList updateProperties = null;

    // misc

    JExpressInstaller installer;
    Log log;
    Log errorLog;

    WindowsOS windowsOS;

    /**
     * Guards installUpdater so the update properties are written at most once per panel instance.
     */
    boolean updaterInstalled = false;
    /**
     * Holds the "tellUserHowToStart" setting read at the start of addItems; it is written back to
     * the property list only when a Windows menu item is added.
     */
    boolean tellUserHowToStart = false;

    /**
     * Names of launcher or properties files that start Java programs, later joined into the
     * updater's "javaMenus" property; null until initMenus runs, so addItems must not run before
     * it.
     */
    Vector javaMenus = null;

    /**
     * Runs the menu work on a new thread so the caller returns at once; the thread moves to the
     * next panel on success or re-enables Next on failure.
     */
    public void setActive(boolean active) {

        if (active) {

            if (updated) {
                logMessage("menus already configured");
                showNextPanel();
            } else {
                incrementProgressBar();
                logMessage("starting to configure menus");
                new Thread(this).start();
            }
        }
    }

    /**
     * Any failure, including an exception, leaves the user on this panel with Next enabled and a
     * pointer to errors.log instead of advancing automatically.
     */
    public void run() {

        installer.logToInstaller("Creating menus");
        try {
            // init
            initMenus();

            // configure
            if (addMenus()) {
                logMessage("finished configuring menus");
                showNextPanel();
            } else {
                logMessage("Unable to add menus.");
                updateUpperStatusLabel("");
                updateLowerStatusLabel("Unable to add menus. See errors.log.");
                getNextButton().setEnabled(true);
            }
        } catch (Throwable e) {
            logMessage("Unable to add menus.");
            installer.logException(this, "Unable to set up menus.", e);
            updateUpperStatusLabel("");
            updateLowerStatusLabel("Unable to add menus. See errors.log.");
            getNextButton().setEnabled(true);
        }

        // Set even after a failure, so re-entering the panel does not try again unless reset is
        // called first.
        updated = true;
    }

    public void reset() {
        updated = false;
    }

    public String getName() {
        return "MenusPanel";
    }

    //
    // init
    //

    private final void initMenus() {
        // Must run before addItems, because addMenuItem, addMacOsLauncher and addWindowsMenuItem
        // append to this list.
        javaMenus = new Vector();
    }

    //
    // Add Menus
    //

    private final boolean addMenus() {
        // Returns false only when okToAddMenus fails; failures inside addItems surface as
        // exceptions caught by run.
        boolean added = false;

        if (okToAddMenus()) {
            addItems();
            added = true;
        } else {
            added = false;
        }

        return added;
    }

    private final void addItems() {

        // get the current config

        if (needUpdater()) {
            // Runs before any menu is added, because saveUpdaterMenuSettings in addItem and
            // addJavaMenusToUpdater expect update.control and updateProperties to exist.
            installUpdater();
        }

        tellUserHowToStart = getPropertyList().getBooleanProperty("tellUserHowToStart");
        // Cleared here so the flag ends up true only if a Windows menu item re-applies the saved
        // value.
        getPropertyList().setBooleanProperty("tellUserHowToStart", false);

        // add the menus

        String menuFolder = installer.getProperty("packageName", "Applications");
        // Folder defaults to "Applications" when no packageName is set. Each entry of the "menus"
        // list is a menu name mapped to a serialized property list holding that menu's settings.
        PropertyList propertyListProperty = getPropertyList().getPropertyListProperty("menus");
        Enumeration enumeration = propertyListProperty.propertyNames();
        String menuDefinition = null;
        String menuName = null;
        PropertyList menuList = null;
        while (enumeration.hasMoreElements()) {
            menuName = (String) enumeration.nextElement();
            menuDefinition = propertyListProperty.getProperty(menuName);
            if (menuDefinition != null) {
                logMessage("---- start menu ----");
                menuList = new PropertyList();
                menuList.fromString(menuDefinition);

                // make sure it has all the required info.
                if (MenuUtilities.menuOk(menuList, getPropertyList(), log)) {
                    updateProgressBarLabel(menuName);
                    incrementProgressBar();
                    logMessage("menu name: " + menuName);
                    addItem(menuFolder, menuList);
                    logMessage("added menu: " + menuName);
                } else {
                    logMessage("not ok to add menu: " + menuName);
                }
                logMessage("---- end menu ----");
            }

            // Yields between menus but not after the last one.
            if (enumeration.hasMoreElements()) {
                TimeSharer.yield();
            }
        }
        
        // The on-demand update menu is added after the user menus; the Java menu list is written
        // only when at least one Java launcher was recorded.
        if (needUpdater()) {
            createUpdateOnDemandMenu(menuFolder);
            if (javaMenus.elements().hasMoreElements()) {
                addJavaMenusToUpdater();
            }
        }

    }

    private final void addItem(String menuFolder, PropertyList menuList) {

        String applicationDirectory = getApplicationDirectory();
        // Two prefixes are built: the second asks JRE.getNativeExecutable for a console launcher,
        // and useJavaConsole picks between them below.
        String commandPrefix = getCommandPrefix(applicationDirectory, getClasspath(), false);
        String consoleCommandPrefix = getCommandPrefix(applicationDirectory, getClasspath(), true);

        String longName = menuList.getProperty("longName");
        String shortName = menuList.getProperty("shortName");
        boolean useJavaCommandPrefix = getUseJavaCommandPrefix(menuList);
        boolean useJavaConsole = getUseJavaConsole(menuList);
        boolean useSwing = getUseSwing(menuList);
        String executableFile = getExecutableFile(menuList);
        String commandLineArguments = getCommandLineArguments(menuList);
        String iconFilename = menuList.getProperty("iconFilename");

        if (needUpdater()) {
            // Called once per menu, so update.control ends up with the console setting of the last
            // menu processed.
            saveUpdaterMenuSettings(useJavaConsole);
            if (installer.getPropertyList().getBooleanProperty("autoupdateEveryStartup") 
                  && useJavaCommandPrefix) {
                // With update-on-every-start, the menu runs the updater class with Java, so the
                // GUI launch path is forced.
                useSwing = true;
            }
        }

        String launchPrefix;
        if (useJavaConsole) {
            launchPrefix = consoleCommandPrefix;
        } else {
            launchPrefix = commandPrefix;
        }

        String iconPath = "";
        if (iconFilename != null && iconFilename.length() > 0) {
            // Only the icon's file name is kept; it is expected under
            // <applicationDirectory>/JExpress, e.g. "icons/app" becomes "<appDir>/JExpress/app".
            iconFilename = iconFilename.replace('/', File.separatorChar).replace('\\', File.separatorChar);
            File iconFile = new File(iconFilename);
            File iconDir = new File(applicationDirectory, "JExpress");
            iconPath = new File(iconDir, iconFile.getName()).getPath();
            logMessage("Path to local icon basename: " + iconPath);
        } else {
            logMessage("No icon file specified for menu");
        }

        String startDir = applicationDirectory;
        if (executableFile != null) {
            executableFile = executableFile.replace('/', File.separatorChar).replace('\\', File.separatorChar);
            // an absolute path keeps no start dir, a relative one starts in its subdirectory
            String executableFilePath = menuList.getProperty("executableFile", "").replace('/', File.separatorChar).replace('\\', File.separatorChar);
            if (executableFilePath.indexOf(':') == 1 || executableFilePath.indexOf(File.separatorChar) == 0) {
                startDir = "";
                logMessage("executableFile contains the full path " + executableFilePath);
            } else {
                int separatorIndex = executableFilePath.lastIndexOf(File.separator);
                if (separatorIndex != -1) {
                    String subDir = executableFilePath.substring(0, separatorIndex);
                    startDir = applicationDirectory + File.separator + subDir;
                    // Trims the executable to its last path element only when it also holds a
                    // separator, so an updater class name without separators is left unchanged.
                    separatorIndex = executableFile.lastIndexOf(File.separator);
                    if (separatorIndex != -1) {
                        executableFile = executableFile.substring(separatorIndex + 1);
                    }
                }
            }
        }

        logMessage("add menu to folder: " + menuFolder);
        addMenuItem(menuFolder, launchPrefix, getClasspath(), applicationDirectory, startDir, longName, shortName, 
            useJavaCommandPrefix, useJavaConsole, useSwing, executableFile, commandLineArguments, "", iconPath);
    }

    /**
     * Make sure we can create a menu 
     **/
    private final boolean okToAddMenus() {
        // Only Windows has a precondition: WinCmds.exe must be extractable or already present in
        // the temp folder. Other platforms always return true.
        boolean ok = true;

        if (ok && OS.isWindows()) {
            String fileName = "WinCmds.exe";
            File winCmds = TempFiles.getFile(fileName);
            boolean extracted = false;
            if (installer.extractFile(fileName) || winCmds.exists()) {
                extracted = true;
            }
            ok = extracted;
            if (!ok) {
                installer.logError("unable to extract " + winCmds.getPath());
            }
        }

        return ok;
    }

    /**
     * appDir is the install directory, and startDir holds the start directory passed in by
     * addItem. Tokens, launcher placement and the Java launcher check
     * all use the start directory.
     */
    private final void addMenuItem(String menuFolder, String commandPrefix, String classpath, String appDir, String startDir,
                                   String productName, String shortName, boolean java, boolean useJavaConsole, 
                                   boolean useSwing, String executableFilename, String arguments, String kdeArguments, String iconFilename) {

        // munge the menu items while we're at it
        if (arguments != null) { 
            // [$AppDir] -> application directory
            int index;
            // Each loop replaces every occurrence, e.g. "-d [$AppDir]/data" with start dir
            // "/opt/app/bin" becomes "-d /opt/app/bin/data".
            String APP_DIR_TOKEN = "[$AppDir]";
            while ((index = arguments.indexOf(APP_DIR_TOKEN)) != -1) {
                arguments = arguments.substring(0, index) + startDir + arguments.substring(index + APP_DIR_TOKEN.length());
            }
            // [$JavaHomeDir] -> java home directory
            String javaHome = getJavaHome();
            while ((index = arguments.indexOf("[$JavaHomeDir]")) != -1) {
                arguments = arguments.substring(0, index) + javaHome + arguments.substring(index + "[$JavaHomeDir]".length());
            }
            // [$UserHomeDir] -> user home directory
            String userHome = getUserHome();
            while ((index = arguments.indexOf("[$UserHomeDir]")) != -1) {
                arguments = arguments.substring(0, index) + userHome + arguments.substring(index + "[$UserHomeDir]".length());
            }
            // convert the separators for all platforms
            arguments = arguments.replace('\\', File.separatorChar);
        }

        // The ".class" suffix is removed only when the prefix mentions "jre" or "java"
        // (case-insensitive), e.g. "Main.class" becomes "Main" so the JVM receives a class name.
        if (java && executableFilename != null && executableFilename.indexOf(ClassExtension) != -1) {
            // strip the ".class" extension when the prefix runs a java command
            String lowerCasePrefix = commandPrefix.toLowerCase();
            int index = lowerCasePrefix.indexOf("jre");
            if (index < 0) {
                index = lowerCasePrefix.indexOf("java");
            }
            if (index >= 0) {
                executableFilename = executableFilename.substring(0,executableFilename.lastIndexOf(ClassExtension));
            }
        }

        // adjust a relative classpath in the command prefix
        int index = commandPrefix.indexOf("-cp \".\" ");
        if (index == -1) {
            index = commandPrefix.indexOf("-cp . ");
        }
        if (index != -1 && !useSwing) {
            String adjustedCommandPrefix = JRE.adjustJreClasspath(commandPrefix, startDir, true, useSwing);
            if (adjustedCommandPrefix != null && adjustedCommandPrefix.length() > 0) {
                commandPrefix = adjustedCommandPrefix;
            }
        }

        // Guarantees a separating space so the executable or class name can be appended directly
        // to the prefix.
        if (!commandPrefix.endsWith(" ")) {
            commandPrefix += ' ';
        }

        String menuFolderName = menuFolder.trim();
        appDir = appDir.trim();
        startDir = startDir.trim();
        productName = productName.trim();
        shortName = shortName.trim();

        iconFilename = iconFilename.trim().replace('/', File.separatorChar).replace('\\', File.separatorChar);

        // Both executableFilename and arguments must be non-null here; trim is called on each
        // without a check.
        executableFilename = executableFilename.trim();
          String plainExecutableFile = executableFilename.replace('/', File.separatorChar).replace('\\', File.separatorChar);

        arguments = arguments.trim();

        String osName = System.getProperty("os.name");
        logMessage("OS name is " + osName);
        logMessage("Menu item long name is " + productName);
        logMessage("Menu item short name is " + shortName);
        logMessage("Path to icon basename is " + iconFilename);

        // Windows needs a non-empty long name, other platforms a non-empty short name; otherwise
        // no menu is created and nothing is recorded.
        if (OS.isWindows()) {
            if (productName.length() > 0) {
                addWindowsMenuItem(menuFolderName, commandPrefix, appDir, startDir, productName, java, useJavaConsole,
                                   useSwing, plainExecutableFile, arguments, getIconFilename(iconFilename, "ico", appDir));
                getPropertyList().setBooleanProperty("tellUserHowToStart", tellUserHowToStart);
            }
        } else if (shortName.length() > 0) {
            logMessage("OS is " + System.getProperty("os.name"));

            boolean addLaunchScript = false;
            if (OS.isMac()) {
                // On Mac only a Java program with a console gets a .command script; every other
                // Mac case goes through addMacOsLauncher. Other Unix systems always get a launch
                // script.
                addLaunchScript = (java && useJavaConsole);
            } else {
                addLaunchScript = true;
            }
            if (addLaunchScript) {
                String launcherBasename = shortName;
                if (OS.isMac()) {
                    String commandName = shortName + ".command";
                    MacOS mac = new MacOS(log);
                    mac.setLaunchDirName(appDir);
                    mac.addLaunchScript(menuFolderName, startDir, productName, commandName, 
                       java, useJavaConsole, useSwing, commandPrefix, plainExecutableFile, arguments, iconFilename, true);
                } else {
                    // The kdeArguments parameter is replaced by the PNG or XPM icon path found for
                    // KDE.
                    kdeArguments = getKdeIconFilename(iconFilename, startDir);
                    UnixOS unix = new UnixOS(log);
                    unix.setLaunchDirName(appDir);
                    unix.addLaunchScript(menuFolderName, startDir, productName, launcherBasename, 
                       java, useJavaConsole, useSwing, commandPrefix, plainExecutableFile, arguments, kdeArguments);
                }
            } else {
                addMacOsLauncher(menuFolderName, commandPrefix, classpath, appDir, startDir, 
                    productName, shortName, java, useJavaConsole, useSwing, plainExecutableFile, 
                    arguments, iconFilename);
            }

            if (java) {
                // A Java menu is recorded for the updater only if a file named by the short name
                // exists in the start directory after the helper ran.
                File javaMenuFile = new File(startDir, shortName);
                if (javaMenuFile.exists()) {
                    javaMenus.addElement(javaMenuFile.getName());
                }
            }
        }
    }

    /**
     * Handle MacOS-specific menu items
     **/
    void addMacOsLauncher(String menuFolderName, String commandPrefix, String classpath, 
            String appDir, String startDir, String productName, 
            String shortName, boolean java, boolean useJavaConsole, 
            boolean useSwing, String mainClass, String arguments, String iconFilename) {

        // With the first flag false, [$AppDir] tokens survive getExtraJvmParameters and are turned
        // into "$APP_PACKAGE/.." by getExtraMacJvmParameters.
        boolean prefixAppDirWithApplicationPackage = false;
        boolean prefixAppDirWithAppPackagePlusDotDot = true;
        boolean prefixJavaHomeWithAppHome = true;

        iconFilename = getIconFilename(iconFilename, "icns", appDir);

        String extraJvmParameters = getExtraMacJvmParameters(startDir, prefixAppDirWithApplicationPackage, prefixJavaHomeWithAppHome, prefixAppDirWithAppPackagePlusDotDot);

        String packageInfo = installer.getProperty("packageName", "") + 
                            " by " + 
                            installer.getProperty("author", "") + 
                            " (" + installer.getProperty("packageCopyright", "") + ')';
        String packageVersion = installer.getProperty("packageVersion", "");
        String packageCreator = installer.installerCreatedBy();
        classpath = JRE.convertOnlyFileSeparators(classpath);
        String jvmVersion = getValidJvmVersion();
        String macLauncherCommand = null;

        MacOS mac = new MacOS(log);
        mac.setLaunchDirName(appDir);
        // Installers whose creator string starts with "JExpress Developer" get a full Mac launcher
        // carrying version, classpath, JVM options and required JVM version; others get a plain
        // launch script.
        if (packageCreator != null && packageCreator.startsWith("JExpress Developer")) {
            macLauncherCommand = mac.addMacLauncher(menuFolderName, startDir, productName, shortName, java,
                                               useJavaConsole, useSwing, commandPrefix, mainClass, arguments, iconFilename,
                                               packageVersion, classpath, extraJvmParameters, jvmVersion,
                                               packageInfo, packageCreator);
        } else {
            macLauncherCommand = mac.addLaunchScript(menuFolderName, startDir, productName, shortName, java,
                                               useJavaConsole, useSwing, commandPrefix, mainClass, arguments, iconFilename, false);
        }

        if (java) {
            // Uses the command name returned by the helper, so the recorded name matches the file
            // actually written.
            File javaMenuFile = new File(startDir, macLauncherCommand);
            if (javaMenuFile.exists()) {
                javaMenus.addElement(javaMenuFile.getName());
            }
        }
    }

    /**
     * Builds a JVM version pattern for the Mac launcher from, in order of priority, the required
     * version, the min/max pair, or the running JVM.
     */
    String getValidJvmVersion() {
        String requiredVersion = installer.getProperty("jvmRequiredVersion", "");
        String minVersion = installer.getProperty("jvmMinVersion", "");
        String maxVersion = installer.getProperty("jvmMaxVersion", "");

        String validVersionPattern;
        if (requiredVersion.length() > 0) {
            validVersionPattern = stripSubversion(requiredVersion);
            int index = validVersionPattern.indexOf(".");
            // With no dot or a single dot in the required version, '+' is appended, so "11" becomes
            // "11+" and "1.8" becomes "1.8+"; "1.8.0" is kept as it is.
            if (index != -1 && validVersionPattern.length() > index) {
                if (validVersionPattern.substring(index + 1).indexOf(".") == -1) {
                    validVersionPattern += '+';
                }
            } else {
                validVersionPattern += '+';
            }
        } else if (minVersion.length() > 0) {
            validVersionPattern = stripSubversion(minVersion);

            // majorVersion keeps everything up to and including the first dot of the max version.
            // Example: min "1.4", max "1.6" gives major "1." and pattern "1.4*"; min "8", max
            // "11.0" gives "8+".
            if (maxVersion.length() > 0) {
                // Convert min version to 1.2+, 1.3*, etc.
                String majorVersion;
                int index = maxVersion.indexOf(".");
                if (index != -1 && index < maxVersion.length()) {
                    majorVersion = maxVersion.substring(0, index+1);
                    if (minVersion.startsWith(majorVersion)) {
                        validVersionPattern += '*';
                    } else {
                        validVersionPattern += '+';
                    }
                } else {
                    validVersionPattern += '+';
                }
            } else {
                validVersionPattern += '+';
            }
        } else {
            // Without any configured version the running JVM is used, e.g. "1.8.0_202" becomes
            // "1.8.0+"; "1.3" is used if java.version is absent.
            String currentJvmVersion = System.getProperty("java.version", "1.3");
            currentJvmVersion = stripSubversion(currentJvmVersion);
            validVersionPattern = currentJvmVersion + '+';
        }

        return validVersionPattern;
    }

    /**
     * Drops the underscore update suffix, e.g. "1.4.2_05" becomes "1.4.2"; versions without an
     * underscore are returned unchanged.
     */
    String stripSubversion(String version) {
        String strippedVersion = version;
        int index = version.indexOf("_");
        if (index != -1) {
            strippedVersion = version.substring(0, index);
        }
        return strippedVersion;
    }

    void addWindowsMenuItem(String folderName, String commandPrefix, String applicationDirectory, 
                    String startDir, String productName, boolean useJavaCommandPrefix, boolean useJavaConsole, 
                    boolean useSwing, String executableFilename, String arguments, String iconFilename) {
        // Stays true unless the JavaApp.exe launcher path completes, so any failure below falls
        // back to a direct menu item.
        boolean useOldStyleMenus = true;

        // dump all the stuff we're going to add to a menu
        logMessage("    menu name " + productName);
        logMessage("  install dir " + applicationDirectory);
        logMessage("    start dir " + startDir);
        logMessage("     use Java " + useJavaCommandPrefix);
        logMessage("  use console " + useJavaConsole);
        logMessage("    use Swing " + useSwing);
        logMessage("   cmd prefix " + commandPrefix);
        logMessage("   executable " + executableFilename);
        logMessage("     cmd args " + arguments);
        logMessage("    icon file " + iconFilename);

        File javaAppExe = null;
        try {
            // JavaApp.exe is taken from the temp folder or extracted from resources there; if
            // extraction reports failure the launcher path is not used.
            javaAppExe = TempFiles.getFile("JavaApp.exe");
            if (javaAppExe != null && !javaAppExe.exists()) {
                if (!LangUtilities.getResourceAsFile(javaAppExe.getPath())) {
                    javaAppExe = null;
                }
            }
        } catch (Throwable e) {
            logMessage("using old style menus because JavaApp.exe doesn't exist ");
        }

        // If there's a java application, generate a properties file and run the executable.
        // Otherwise fall back to the old style menus.
        if (useJavaCommandPrefix && javaAppExe != null && javaAppExe.exists()) {
            // Spaces are removed to name the launcher files, e.g. "My App" gives "<appDir>/My App"
            // → "MyApp.exe" and "JExpress/MyApp.properties".
            String menuPrefix = productName;
            int index = menuPrefix.indexOf(" ");
            while (index > -1) {
                menuPrefix = menuPrefix.substring(0, index) + menuPrefix.substring(index + 1);
                index = menuPrefix.indexOf(" ");
            }

            try {
                boolean propertyExeExists = false;
                File propertyExeFile = new File(applicationDirectory, menuPrefix + ".exe");
                String propertyExeFilename = propertyExeFile.getPath();
                // short arguments go on the menu item, long ones into the properties file
                String menuArguments;
                String launcherArguments;
                // Example: a 30-character exe path plus a space plus 100 characters of arguments
                // is 131, over 120, so the arguments go into the properties file and the menu item
                // gets none.
                if ((propertyExeFilename + ' ' + arguments).length() <= 120) {
                    menuArguments = arguments;
                    launcherArguments = "";
                } else {
                    menuArguments = "";
                    launcherArguments = arguments;
                }

                if (propertyExeFile.exists()) {
                    propertyExeFile.delete();
                }
                // A fresh copy of JavaApp.exe replaces any earlier launcher, and StartAppPatcher
                // then links that copy to its properties file.
                FileSystem.copyFile(javaAppExe, propertyExeFile);
                String propertiesFilename = createPropertiesFile(commandPrefix, applicationDirectory, startDir, productName, useJavaCommandPrefix, useJavaConsole, useSwing, executableFilename, launcherArguments, menuPrefix);
                if (propertiesFilename != null) {
                    logMessage("    creating the launcher " + propertiesFilename);
                    new StartAppPatcher(errorLog, propertyExeFilename, propertiesFilename, applicationDirectory);
                    propertyExeExists = true;
                    // On Windows the recorded entry is the properties file path relative to the
                    // application directory, not the launcher's name.
                    javaMenus.addElement(propertiesFilename);
                } else {
                    logMessage("    unable to create launcher");
                }

                if (propertyExeExists) {
                    logMessage("  menu folder " + folderName);
                    logMessage("    menu item " + productName);
                    logMessage("  install dir " + applicationDirectory);
                    logMessage("   executable " + propertyExeFile.getName());
                    logMessage("    icon file " + iconFilename);
                    windowsOS.addMenuItem(folderName, productName, applicationDirectory, propertyExeFile.getName(), 
                                  menuArguments, "", iconFilename);
                    useOldStyleMenus = false;
                }
            } catch (Throwable e) {
            }
        }

        if (useOldStyleMenus && !windowsOS.addMenuItem(folderName, productName, startDir,
                useJavaCommandPrefix, useJavaConsole, useSwing, commandPrefix, executableFilename, 
                arguments, "", iconFilename)) {
            // The fallback item runs the command prefix and executable from the start directory;
            // its failure is only logged.
            logMessage(WindowsOS.getLastError());
        }
    }

    /**
     * Writes JExpress/<menuPrefix>.properties under the application directory with the program
     * name, executable, arguments and start directory read by the launcher. Returns that relative
     * path, or null if writing fails.
     */
    String createPropertiesFile(String commandPrefix, String applicationDirectory, String startDir, String productName, boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing, String executableFilename, String arguments, String menuPrefix) {

        // WindowsOS splits the Java command into the executable and its arguments, which the
        // launcher stores separately.
        String exec = windowsOS.getExecutable(startDir, useJavaCommandPrefix, useJavaConsole, useSwing, commandPrefix, executableFilename);
        String args = windowsOS.getArguments(startDir, useJavaCommandPrefix, useJavaConsole, useSwing, commandPrefix, executableFilename, arguments);
        boolean addQuotes = (executableFilename.indexOf(' ') != -1 && !executableFilename.startsWith(Quote));
        String quotedExecutableFilename = executableFilename;
        if (addQuotes) {
            quotedExecutableFilename = Quote + executableFilename + Quote;
        }

        logMessage("   menuPrefix " + menuPrefix);
        logMessage(" product name " + productName);
        logMessage("   executable " + exec);
        logMessage("     cmd args " + args);
        logMessage("    start dir " + startDir);

        PropertyList propertyList = new PropertyList();
        propertyList.setProperty("programName", productName);
        propertyList.setProperty("execFilename", exec);
        propertyList.setProperty("args", args);
        propertyList.setProperty("startDir", startDir);

        File propertiesDir = new File(applicationDirectory, "JExpress");
        // Creates the JExpress folder if needed so the file can be opened.
        propertiesDir.mkdirs();
        String propertiesFilename = "JExpress" + File.separator + menuPrefix + ".properties";
        File propertiesFile = new File(applicationDirectory, propertiesFilename);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(propertiesFile);
            propertyList.save(fos, "Menu for " + productName);
            fos.close();
        } catch (Throwable e) {
            logMessage("unable to create propropertiesFilename: " + propertiesFilename);
            propertiesFilename = null;
        }

        return propertiesFilename;
    }

    /**
     * Looks for the icon first in <safePackageName>Jex.jar in the destination's parent directory,
     * i.e. the application directory when called from getIconFilename, then in the installer
     * resources. Returns false only if both fail.
     */
    boolean extractIconFile(File iconFile, File destinationDir) {

        JarFile jarFile = null;
        boolean isExtracted = true;
        String jarFilename = installer.getProperty("safePackageName") + "Jex.jar";

        /*
         * Try to extract the icon from the .jar file in the parent of the
         * destination directory.
         */
        File tmpDir = new File(destinationDir.getParent());
        try {
            jarFile = new JarFile(tmpDir, jarFilename);
            jarFile.unarchiveFileToDirectory(iconFile.getName(), destinationDir);
            jarFile.close();
            // Cleared after a normal close so the cleanup below only closes a jar left open by an
            // exception.
            jarFile = null;
            logMessage(iconFile.getName() + " extracted from " + jarFilename + " to " + destinationDir);
        } catch (Throwable e) {
            log.write(e);
            /* The icon is still not there. Try to extract it from the resources. */
            if (installer.getResourceAsFile(iconFile.getName(), destinationDir.getPath())) {
                logMessage(iconFile.getName() + " extracted from resources to " + destinationDir);
            } else {
                logMessage("Unable to extract " + iconFile.getName() + " from " + jarFilename);
                isExtracted = false;
            }
        }

        if (jarFile != null) {
            try {
                jarFile.close();
            } catch (Throwable e2) {
                log.write(e2);
            }
        }

        return isExtracted;
    }

    /**
     * The updater is set up unless "autoupdateNever" is true.
     */
    boolean needUpdater() {
        return !installer.getPropertyList().getBooleanProperty("autoupdateNever");
    }

    /**
     * Adds an "Update <folder>" menu with short name "update" that runs the updater class on the
     * updater jar with the GUI launch path, starting in the application directory; only when
     * "autoupdateOnDemand" is set.
     */
    void createUpdateOnDemandMenu(String folderName) {
        if (installer.getPropertyList().getBooleanProperty("autoupdateOnDemand")) {
            String applicationDirectory = getApplicationDirectory();
            String commandPrefix = getCommandPrefix(applicationDirectory, getUpdaterClasspath());
            String productName = "Update " + folderName;
            String shortName = "update";
            File propertiesDir = new File(applicationDirectory, "JExpress");
            propertiesDir.mkdirs();

            // icon
            String updateIconFilename = "";
            // The updater icon "jexupd" is looked up as .ico on Windows, .icns on Mac, and PNG
            // then XPM elsewhere.
            if (OS.isWindows()) {
                updateIconFilename = getIconFilename("jexupd", "ico", applicationDirectory);
            } else if (OS.isMac()) {
                updateIconFilename = getIconFilename("jexupd", "icns", applicationDirectory);
            } else {
                updateIconFilename = getKdeIconFilename("jexupd", applicationDirectory);
            }

            logMessage("update icon filename " + updateIconFilename);

            boolean java = true;
            boolean useJavaConsole = false;
            boolean useSwing = true;
            String executableFilename = "com.valbeza.JExpress.Updater.JUpdate";
            String arguments = "";
            String kdeArguments = "";
            addMenuItem(folderName, commandPrefix, getUpdaterClasspath(), 
              applicationDirectory, applicationDirectory, productName, shortName, java, useJavaConsole, useSwing, 
              executableFilename, arguments, kdeArguments, updateIconFilename);
        }
    }

    void saveUpdaterMenuSettings(boolean useJavaConsole) {
        File updaterDir = getUpdaterDir();
        if (updateProperties == null)
            updateProperties = new PropertyList();
        // Writes nothing when update.control cannot be loaded, so the setting is lost unless
        // installUpdater created the file earlier.
        if (loadUpdatePropertyList(updaterDir)) {
            updateProperties.setBooleanProperty("useJavaConsole", useJavaConsole);
            saveUpdatePropertyList(updaterDir);
        }
    }

    /**
     * Appends the extension unless the name already ends with it, e.g. "app" with "ico" gives
     * "app.ico". Only the file name part is used, so a full path such as "/opt/app/JExpress/logo"
     * also resolves to "logo.ico".
     */
    String getIconFilename(String iconFilename, String extension, String destinationDirectory) {
        String fullIconFilename;

        if (iconFilename != null && iconFilename.length() > 0) {
          String basename = iconFilename;
          if (!basename.endsWith(extension)) {
              basename += '.' + extension;
          }
          File iconFile = new File("JExpress", basename);
          File iconDir = new File(destinationDirectory, "JExpress");
          extractIconFile(iconFile, iconDir);
          File localIconFile = new File(iconDir, iconFile.getName());
          // Returns a path only if the icon exists after extraction; otherwise "" lets callers add
          // the menu without an icon.
          if (localIconFile.exists()) {
              fullIconFilename = localIconFile.getPath();
          } else {
              logMessage("Unable to extract icon file: " + iconFile.getName());
              fullIconFilename = "";
          }
        } else {
            fullIconFilename = "";
        }

        logMessage("full icon filename:" + fullIconFilename);
        return fullIconFilename;
    }

    /**
     * Gets a PNG icon for KDE, or an XPM icon if no PNG is available.
     **/
    String getKdeIconFilename(String iconFilename, String destinationDirectory) {
        // An empty result from the PNG lookup triggers the XPM lookup; "" is returned if neither
        // can be found.
        String kdeIconFilename = getIconFilename(iconFilename, "png", destinationDirectory);
        if ((kdeIconFilename == null || kdeIconFilename.length() <= 0)) {
            kdeIconFilename = getIconFilename(iconFilename, "xpm", destinationDirectory);
        }
        return kdeIconFilename;
    }

    void installUpdater() {
        if (!updaterInstalled) {
            try {

                // load the current properties or create them

                File updaterDir = getUpdaterDir();
                updateProperties = new PropertyList();
                // Existing update.control values are kept; defaults are written only when the file
                // is missing or unreadable.
                if (!loadUpdatePropertyList(updaterDir)) {
                    updateProperties.setProperty("maxMinsToDownloadFile", 15);
                    updateProperties.setProperty("proxyPassword", "");
                    updateProperties.setProperty("proxyUserName", "");
                    updateProperties.setProperty("password", "");
                    updateProperties.setProperty("userName", "");
                }

                // update the jvm parameters from the configuration
                String jvmParameters = getExtraJvmParameters(getApplicationDirectory(), true, true, true);
                updateProperties.setProperty("jvmParameters", jvmParameters);

                // update the user classpath from the configuration
                String userClasspath = installer.getPropertyList().getProperty("installUserClasspath", "");
                userClasspath = userClasspath.replace('/', File.separatorChar).replace('\\', File.separatorChar);
                // Normalizes both kinds of path separator, e.g. on Unix "lib\a.jar;lib\b.jar"
                // becomes "lib/a.jar:lib/b.jar".
                userClasspath = userClasspath.replace(';', File.pathSeparatorChar).replace(':', File.pathSeparatorChar);
                updateProperties.setProperty("userClasspath", userClasspath);

                // update the download url
                String downloadUrl = installer.getProperty("downloadUrl");
                updateProperties.setProperty("downloadUrl", downloadUrl);

                // save the updater property file
                saveUpdatePropertyList(updaterDir);

            } catch (Throwable e) {
                installer.logException(this, "Unable to install auto-update.", e);
            }

            // Set even when an exception occurred, so the install is not retried in this run.
            updaterInstalled = true;
        }
    }

    private final boolean loadUpdatePropertyList() {
        File updaterDir = getUpdaterDir();
        return loadUpdatePropertyList(updaterDir);
    }

    private final boolean loadUpdatePropertyList(File updaterDir) {
        boolean loaded = false;

        // Loads into the existing updateProperties object, so callers must create it first. A
        // missing or unreadable file gives false and changes nothing else.
        try (FileInputStream fileInputStream = new FileInputStream(updatePropertiesFilename(updaterDir))) {
            if (fileInputStream != null) {
                updateProperties.load(fileInputStream);
                fileInputStream.close();
                loaded = true;
            }
        } catch (Throwable e) {
            loaded = false;
        }

        return loaded;
    }

    public boolean saveUpdatePropertyList() {
        File updaterDir = getUpdaterDir();
        return saveUpdatePropertyList(updaterDir);
    }

    /**
     * Overwrites update.control with the current updateProperties; failures are logged and
     * reported as false.
     */
    public boolean saveUpdatePropertyList(File updaterDir) {
        boolean saved = false;
        String propertyListFilename = updatePropertiesFilename(updaterDir);
        try (FileOutputStream fileOutputStream = new FileOutputStream(propertyListFilename)) {
            updateProperties.save(fileOutputStream, "JExpress Update Properties");
            fileOutputStream.close();
            saved = true;
        } catch (Throwable e) {
            saved = false;
            logMessage("unable to save update properties " + propertyListFilename);
        }
        return saved;
    }

    /**
     * Returns <applicationDirectory>/JExpress, or null if the lookup throws.
     */
    private final File getUpdaterDir() {
        File updaterDir = null;
        try {
            String applicationDirectory = getApplicationDirectory();
            updaterDir = new File(applicationDirectory, "JExpress");
        } catch (Throwable e) {
            installer.logException(this, "Unable to install auto-update.", e);
        }
        return updaterDir;
    }

    private final String updatePropertiesFilename(File updaterDir) {
        File fname = new File(updaterDir, "update.control");
        return fname.getPath();
    }

    /**
     * Joins the recorded names with commas, e.g. ["a", "b"] gives "a,b", and stores them as
     * "javaMenus" only if update.control can be loaded.
     */
    private final void addJavaMenusToUpdater() {
        String javaMenuList = "";
        Enumeration menus = javaMenus.elements();
        String menuFilename;
        while (menus.hasMoreElements()) {
            if (javaMenuList.length() > 0)
                javaMenuList += ',';
            menuFilename = (String) menus.nextElement();
            javaMenuList += menuFilename;
        }

        if (loadUpdatePropertyList()) {
            updateProperties.setProperty("javaMenus", javaMenuList);
            saveUpdatePropertyList();
        }
    }

    private final String getCommandPrefix(String applicationDirectory, String classpath) {
        return getCommandPrefix(applicationDirectory, classpath, false);
    }

    /**
     * Builds "<executable> <extra JVM options>-cp <classpath> ", e.g. "java -cp lib/app.jar " with
     * no extra options. On Windows the executable is replaced by its short path when one is
     * returned.
     */
    private final String getCommandPrefix(String applicationDirectory, String classpath, boolean forceConsole) {
        String commandPrefix;
        String jvmCommandName = installer.getProperty("jvmCommandName", "");
        logMessage("jvm command name is " + jvmCommandName);
        String executable = JRE.getNativeExecutable(jvmCommandName, forceConsole);
        logMessage("executable is " + executable);
        if (OS.isWindows()) {
            String ancientShortPath = windowsOS.getAncientShortPath(executable);
            if (ancientShortPath != null && ancientShortPath.length() > 0) {
                executable = ancientShortPath;
            }
        }
        String extraJvmParameters = getExtraJvmParameters(applicationDirectory, true, true, true);
        // handle spaces
        if (classpath.indexOf(' ') != -1 && classpath.indexOf(Quote) == -1) {
            classpath = Quote + classpath + Quote;
        }
        if (executable.indexOf(' ') != -1 && !executable.startsWith(Quote)) {
            executable = Quote + executable + Quote;
        }
        commandPrefix = executable + ' ' + extraJvmParameters + "-cp " + classpath + ' ';
        return commandPrefix;
    }

    /**
     * Returns the "installJvmParameters" setting with a trailing space and with each enabled token
     * replaced. Example: "-Dhome=[$AppDir]" with directory "/opt/app" gives "-Dhome=/opt/app ". An
     * empty setting returns "".
     */
    String getExtraJvmParameters(String applicationDirectory, boolean prefixAppDirWithAppHome, boolean prefixJavaHomeWithAppHome, boolean prefixUserHomeWithAppHome) {
        String extraJvmParameters = installer.getProperty("installJvmParameters", "");
        if (extraJvmParameters.length() > 0) {
            if (!extraJvmParameters.endsWith(" ")) {
                extraJvmParameters += ' ';
            }

            int index;
            if (prefixAppDirWithAppHome) {
                while ((index = extraJvmParameters.indexOf("[$AppDir]")) != -1) {
                    extraJvmParameters = extraJvmParameters.substring(0, index) + applicationDirectory + extraJvmParameters.substring(index + "[$AppDir]".length());
                }
            }

            if (prefixJavaHomeWithAppHome) {
                String javaHome = getJavaHome();
                logMessage("javaHome is " + javaHome);
                index = 0;
                while ((index = extraJvmParameters.indexOf("[$JavaHomeDir]")) != -1) {
                    extraJvmParameters = extraJvmParameters.substring(0, index) + javaHome + extraJvmParameters.substring(index + "[$JavaHomeDir]".length());
                }
            }

            if (prefixUserHomeWithAppHome) {
                String userHome = getUserHome();
                logMessage("userHome is " + userHome);
                index = 0;
                while ((index = extraJvmParameters.indexOf("[$UserHomeDir]")) != -1) {
                    extraJvmParameters = extraJvmParameters.substring(0, index) + userHome + extraJvmParameters.substring(index + "[$UserHomeDir]".length());
                }
            }

            // convert the separators for all platforms
            extraJvmParameters = JRE.convertOnlyFileSeparators(extraJvmParameters);
        }

        return extraJvmParameters;
    }

    /**
     * Any [$AppDir] tokens left unreplaced become a path relative to the Mac app bundle, e.g.
     * "-Dd=[$AppDir]/data" gives "-Dd=$APP_PACKAGE/../data ".
     */
    String getExtraMacJvmParameters(String applicationDirectory, boolean prefixAppDirWithAppHome, boolean prefixJavaHomeWithAppHome, boolean prefixUserHomeWithAppHome) {
        String extraJvmParameters = getExtraJvmParameters(applicationDirectory, prefixAppDirWithAppHome, prefixJavaHomeWithAppHome, prefixUserHomeWithAppHome);
        if (extraJvmParameters.length() > 0) {
            if (!extraJvmParameters.endsWith(" ")) {
                extraJvmParameters = extraJvmParameters + ' ';
            }
            if (extraJvmParameters.indexOf("[$AppDir]") != -1) {
                int index = 0;
                while ((index = extraJvmParameters.indexOf("[$AppDir]")) != -1) {
                    extraJvmParameters = extraJvmParameters.substring(0, index) + "$APP_PACKAGE/.." + extraJvmParameters.substring(index + "[$AppDir]".length());
                }
            }
        }

        return extraJvmParameters;
    }

    /**
     * With update-on-every-start the menus run the updater jar, so its classpath replaces the user
     * classpath.
     */
    String getClasspath() {
        String classpath;
        if (installer.getPropertyList().getBooleanProperty("autoupdateEveryStartup")) {
            classpath = getUpdaterClasspath();
            logMessage("classpath with auto-update is " + classpath);
        } else {
            classpath = installer.getUserClasspath();
            logMessage("classpath is " + classpath);
        }

        return classpath;
    }

    /**
     * Relative to the start directory, e.g. "./JExpress/JExpressUpdater.jar" on Unix.
     */
    String getUpdaterClasspath() {
        return "." + File.separator + "JExpress" + File.separator + this.getUpdaterJarFilename();
    }

    /**
     * Returns the application directory as a short path on Windows, quoted if it still contains a
     * space.
     */
    String getCurrentDir() {
        String dir = getApplicationDirectory();
        if (OS.isWindows()) {
            dir = windowsOS.getAncientShortPath(dir);
        }
        if (dir.indexOf(' ') != -1) {
            dir = Quote + dir + Quote;
        }

        return dir;
    }

    boolean getUseJavaCommandPrefix(PropertyList menuProperties) {
        return menuProperties.getBooleanProperty("useJavaCommandPrefix");
    }

    boolean getUseJavaConsole(PropertyList menuProperties) {
        return menuProperties.getBooleanProperty("useJavaConsole", false);
    }

    boolean getUseSwing(PropertyList menuProperties) {
        // Menus default to the GUI launch path; the console defaults to off.
        return menuProperties.getBooleanProperty("useSwing", true);
    }

    /**
     * True only when update-on-every-start is enabled and the menu uses the Java command prefix.
     */
    boolean autoupdateEveryStartup(PropertyList menuProperties) {
        boolean autoupdateEveryStartup = false;
        if (installer.getPropertyList().getBooleanProperty("autoupdateEveryStartup")
              && this.getUseJavaCommandPrefix(menuProperties)) {
            autoupdateEveryStartup = true;
        }
        return autoupdateEveryStartup;
    }

    String getExecutableFile(PropertyList menuProperties) {
        String executableFile;

        if (this.autoupdateEveryStartup(menuProperties)) {
            // Such menus launch the updater class, which receives the real target through
            // getUpdateEveryStartupCommandLineArguments.
            executableFile = "com.valbeza.JExpress.Updater.JUpdate";
        } else {
            executableFile = menuProperties.getProperty("executableFile");
        }

        return executableFile;
    }

    String getCommandLineArguments(PropertyList menuProperties) {
        String arguments;

        if (this.autoupdateEveryStartup(menuProperties)) {
            arguments = this.getUpdateEveryStartupCommandLineArguments(menuProperties);
        } else {
            arguments = menuProperties.getProperty("commandLineArguments", "");
        }

        return arguments;
    }

    /**
     * Puts the menu's real executable, quoted if it contains a space, ahead of its arguments, e.g.
     * "My App.jar" with "-x" gives "\"My App.jar\" -x".
     */
    String getUpdateEveryStartupCommandLineArguments(PropertyList menuProperties) {
        String arguments = menuProperties.getProperty("commandLineArguments", "");
        String executable = menuProperties.getProperty("executableFile");
        if (executable.indexOf(" ") != -1) {
            executable = '"' + executable + '"';
        }
        arguments = executable + ' ' + arguments;
        return arguments;
    }

    String getUpdaterJarFilename() {
        return "JExpressUpdater.jar";
    }

    String getApplicationDirectory() {
        return installer.getProperty("applicationDirectory");
    }

    /**
     * Drops one trailing separator, e.g. "/usr/lib/jvm/" becomes "/usr/lib/jvm", so
     * "[$JavaHomeDir]/bin" does not produce a doubled separator.
     */
    private final String getJavaHome() {
        String javaHome = JRE.getJavaHome();
        if (javaHome.endsWith(File.separator)) {
            javaHome = javaHome.substring(0, javaHome.lastIndexOf(File.separator));
        }
        return javaHome;
    }

    private final String getUserHome() {
        // An unset user.home becomes "", so [$UserHomeDir] tokens are then simply removed.
        String userHome = System.getProperty("user.home", "");
        if (userHome.endsWith(File.separator)) {
            userHome = userHome.substring(0, userHome.lastIndexOf(File.separator));
        }
        return userHome;
    }

    private final void logMessage(String msg) {
        log.write(msg);
    }

    /**
     * Resets per-run state; javaMenus stays null until run calls initMenus.
     */
    private final void initFields() {
        // misc
        updateProperties = null;
        updaterInstalled = false;
        tellUserHowToStart = false;
        javaMenus = null;
    }

    //
    // Constructors
    //

    public SetupMenusPanel(PropertyList propertyList, Log errorLog) {
        super(propertyList, errorLog);
        initFields();

        this.errorLog = errorLog;
        // Menu progress is written to its own "menus" log; errorLog is handed to StartAppPatcher.
        log = new Log("menus");

        installer = JExpressInstaller.getInstaller();
        updated = false;
        initPanel(getLocalizedString("Configuring"), getLocalizedString("SettingUpMenus"), "");
        // Created last; every Windows path, including getCommandPrefix, relies on this instance.
        windowsOS = new WindowsOS();
    }

}
