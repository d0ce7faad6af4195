package com.valbeza.runtime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * <p>Methods to add and remove Windows menu entries.</p>
 */
public class WindowsMenus extends WindowsCmdFile implements WindowsConstants {


  /**
   * Fills the submenu path for Startup items and the classpath prefix in the short overloads.
   * Every add and delete funnels into addShortcutItem or deleteShortcutItem, which write a command
   * file with one field per line and pass its path to WinCmds.exe.
   */
  private static final String Blank = "";
  private static final String Quote = "\"";



  /**
   * Gets the executable part of the command line; the console is not shown.
   */
  public static String getExecutable(
                        String currentDirectory,
                        boolean absoluteClasspath,
                        boolean jREClasspath,
                        String classpathPrefix,
                        String execFile) {
    // Hides the console by default, so a "java " or "jre " prefix becomes "javaw " or "jrew ".
    return getExecutable(currentDirectory, absoluteClasspath, false,
                         jREClasspath, classpathPrefix, execFile);
  }

  /**
   * Returns the program part of the command line, or null when WinCmds.exe is unavailable. The
   * prefix handling must match getArguments so both split the same string at the same place.
   */
  public static String getExecutable(
                        String currentDirectory,
                        boolean absoluteClasspath,
                        boolean showConsole,
                        boolean jREClasspath,
                        String classpathPrefix,
                        String execFile) {

    String startExe = null;

    if (getCommandProgram() != null) {

      // classpathPrefix must be non-null when absoluteClasspath is true and the console is hidden.
      if (absoluteClasspath) {
        if (! showConsole) {
          // Matching with the trailing space leaves "javaw " and "jrew " untouched, so the rewrite
          // never applies twice. Example: "java -cp app.jar " becomes "javaw -cp app.jar ".
          if (classpathPrefix.startsWith("jre ")) {
            classpathPrefix = "jrew " + classpathPrefix.substring("jre ".length());
          }
          else if (classpathPrefix.startsWith("java ")) {
            classpathPrefix = "javaw " + classpathPrefix.substring("java ".length());
          }
        }
        // The prefix is joined with no separator, so it must end in a space.
        execFile = classpathPrefix + execFile;
      }

      // adjust the classpath for the JRE
      execFile = JRE.adjustJreClasspath(execFile, currentDirectory, false, jREClasspath);

      // extract the executable from the command line
      if (execFile.startsWith(Quote)) {

        // Searching from index 1 skips the opening quote. Example: "C:\My Apps\run.exe" -x yields
        // C:\My Apps\run.exe without quotes.
        int ix0 = execFile.indexOf(Quote, 1);
        if (ix0 >= 0)
          startExe = execFile.substring(1, ix0);
        else {
          // With no closing quote the first space splits the string, and the leading quote stays
          // in the result.
          ix0 = execFile.indexOf(" ");
          if (ix0 > 0)
            startExe = execFile.substring(0, ix0);
          else
            startExe = execFile.trim();
        }

      }
      else {
        // A space at index 0 is not taken as a separator; the whole trimmed string is returned
        // instead. Example: javaw -cp app.jar Main yields javaw.
        int ix0 = execFile.indexOf(" ");
        if (ix0 > 0)
          startExe = execFile.substring(0, ix0);
        else
          startExe = execFile.trim();
      }
    }

    return startExe;

  } // getExecutable


  /**
   * Hides the console by default.
   */
  public static String getArguments(
                        String currentDirectory,
                        boolean absoluteClasspath,
                        boolean jREClasspath,
                        String classpathPrefix,
                        String execFile,
                        String cmdLineArgs) {
    return getArguments(currentDirectory, absoluteClasspath, false,
                        jREClasspath, classpathPrefix, execFile, cmdLineArgs);
  }

  /**
   * Returns everything after the executable plus cmdLineArgs, trimmed, or null when WinCmds.exe is
   * unavailable. Example: javaw -cp app.jar Main with cmdLineArgs -v gives -cp app.jar Main -v.
   */
  public static String getArguments(
                        String currentDirectory,
                        boolean absoluteClasspath,
                        boolean showConsole,
                        boolean jREClasspath,
                        String classpathPrefix,
                        String execFile,
                        String cmdLineArgs) {

    String startArgs = null;

    if (getCommandProgram() != null) {

      // This prefix rewriting is the same as in getExecutable. Changing one without the other
      // makes the executable and the arguments disagree.
      if (absoluteClasspath) {
        if (! showConsole) {
          if (classpathPrefix.startsWith("jre ")) {
            classpathPrefix = "jrew " + classpathPrefix.substring("jre ".length());
          }
          else if (classpathPrefix.startsWith("java ")) {
            classpathPrefix = "javaw " + classpathPrefix.substring("java ".length());
          }
        }
        execFile = classpathPrefix + execFile;
      }

      // adjust the classpath for the JRE
      execFile = JRE.adjustJreClasspath(execFile, currentDirectory, false, jREClasspath);

      // split the rest of the command line from the executable
      String cmdlinex = Blank;
      if (execFile.startsWith(Quote)) {

        // The remainder starts right after the closing quote. With no closing quote cmdlinex stays
        // blank and only cmdLineArgs are returned.
        int ix0 = execFile.indexOf(Quote, 1);
        if (ix0 >= 0) {
          cmdlinex = execFile.substring(ix0+1);
          startArgs = execFile.substring(1, ix0);
        }

      }
      else {
        int ix0 = execFile.indexOf(" ");
        if (ix0 > 0) {
          // The split keeps the leading space, and the final trim removes it.
          cmdlinex = execFile.substring(ix0);
          startArgs = execFile.substring(0, ix0);
        }
      }

      // add the user's command line parameters to the rest of the cmdline
      startArgs = cmdlinex + ' ' + cmdLineArgs;
      // With empty cmdLineArgs the result is just the remainder; the trim also drops the joining
      // space.
      startArgs = startArgs.trim();

    }

    return startArgs;

  } // getArguments



  /** Convenience method. Adds an item to the Windows Start menu specific
   * to the current user and running the executable in the current directory.
   */
  public boolean addMenuItem(
                        String menuItemPath,
                        String showName,
                        String currentDirectory,
                        String execFile, // could including classpath-here if absoluteClasspath not true
                        String cmdLineArgs,
                        String iconPath,
                        String iconIndex) {

    // Passes absoluteClasspath and jREClasspath as false with a blank prefix, so execFile is later
    // resolved against currentDirectory.
    return addMenuItem(
      menuItemPath,
      showName,
      currentDirectory,
      false, // absoluteClasspath,
      false, // jREClasspath,
      Blank, // classpathPrefix,
      execFile, // could including classpath-here if absoluteClasspath not true
      cmdLineArgs,
      iconPath,
      iconIndex);

  }


  /** Convenience method. Adds an item to the Windows Start menu for the
   * current user without showing the console.
   */
  public boolean addMenuItem(
                        String menuItemPath,
                        String showName,
                        String currentDirectory,
                        boolean absoluteClasspath,
                        boolean jREClasspath,
                        String classpathPrefix,
                        String execFile, // could including classpath-here
                        String cmdLineArgs,
                        String iconPath,
                        String iconIndex) {

    // install to current user's menus by default
    return addMenuItem(
        menuItemPath,
        showName,
        currentDirectory,
        absoluteClasspath,
        false, // showConsole
        jREClasspath,
        classpathPrefix,
        execFile, // could including classpath-here
        cmdLineArgs,
        iconPath,
        iconIndex,
        "currentUser");

  }


  /**
   * <p>Adds an item to the Windows Start menu for the current user. Returns true if successful.</p>
   * <p><em>The submenu path used must already exist.</em></p>
   * @param menuItemPath - submenu path, like 'Accessories\Multimedia; must already exist.
   * @param showName - displayed name of the executable
   * @param currentDirectory - working directory for program execution
   * @param absoluteClasspath - true for absolute executable path
   * @param showConsole - true if the program's console should be displayed when started
   * @param jREClasspath - true for JRE while executing the application
   * @param classpathPrefix - text to add to classpath to locate non-local executable files
   * @param execFile - name of the executable, with optional prefix
   * @param cmdLineArgs - other command line arguments
   * @param iconPath - path to the icon file
   * @param iconIndex - index of the icon to use in the iconFilepath
   */
  public boolean addMenuItem(
                        String menuItemPath,
                        String showName,
                        String currentDirectory,
                        boolean absoluteClasspath,
                        boolean showConsole,
                        boolean jREClasspath,
                        String classpathPrefix,
                        String execFile, // could including classpath-here
                        String cmdLineArgs,
                        String iconPath,
                        String iconIndex) {

    // install to current user's menus by default
    return addMenuItem(
        menuItemPath,
        showName,
        currentDirectory,
        absoluteClasspath,
        showConsole,
        jREClasspath,
        classpathPrefix,
        execFile, // could including classpath-here
        cmdLineArgs,
        iconPath,
        iconIndex,
        "currentUser");
  }


  /**
   * <p>Adds an item to the Windows Start menu. Returns true if successful.</p>
   * <p><em>The submenu path used must already exist.</em></p>
   * @param menuItemPath - submenu path, like 'Accessories\Multimedia; must already exist.
   * @param showName - displayed name of the executable
   * @param currentDirectory - working directory for program execution
   * @param absoluteClasspath - true for absolute executable path
   * @param showConsole - true if the program's console should be displayed when started
   * @param jREClasspath - true for JRE while executing the application
   * @param classpathPrefix - text to add to classpath to locate non-local executable files
   * @param execFile - name of the executable, with optional prefix
   * @param cmdLineArgs - other command line arguments
   * @param iconPath - path to the icon file
   * @param iconIndex - index of the icon to use in the iconFilepath
   * @param userName - user this menu item will apply to
   */
  public boolean addMenuItem(
                        String menuItemPath,
                        String showName,
                        String currentDirectory,
                        boolean absoluteClasspath,
                        boolean showConsole,
                        boolean jREClasspath,
                        String classpathPrefix,
                        String execFile, // could include classpath-here
                        String cmdLineArgs,
                        String iconPath,
                        String iconIndex,
                        String userName) {

    // "programsMenu" is the WinCmds.exe subcommand. "addProgramsMenu" is the first line of the
    // command file, and "specmenu" is the name given to WindowsUtils.tempFilename.
    return addShortcutItem("programsMenu", "addProgramsMenu", "specmenu",
                menuItemPath, showName,
                currentDirectory,
                absoluteClasspath,
                showConsole,
                jREClasspath,
                classpathPrefix,
                execFile, // could include classpath-here in execFile
                cmdLineArgs,
                iconPath,
                iconIndex,
                userName);

  }


  /** Convenience method.
   * Deletes an item from the Windows Start menu specific to the current user.
   */
  public boolean deleteMenuItem(
                        String menuItemPath,
                        String showName) {
    // delete the menu item only for the current user
    return deleteMenuItem(menuItemPath, showName, "currentUser");
  }


  /**
   * Deletes an item from the Windows Start menu. Returns true if successful.
   * @param userName - user this menu item will apply to
   */
  public boolean deleteMenuItem(
                        String menuItemPath,
                        String showName,
                        String userName) {

    // Uses the same subcommand and temp name as adding; only the verb in the command file differs.
    return deleteShortcutItem("programsMenu", "deleteProgramsMenu", "specmenu",
                menuItemPath, showName,
                userName);
  }




  /** Convenience method.
   * Adds an item to the Windows Startup menu specific to the current user.
   * The menuItemPath is not used.
   */
  public boolean addStartupMenuItem(
                        String menuItemPath,
                        String showName,
                        String currentDirectory,
                        String execFile, // could including classpath-here if absoluteClasspath not true
                        String cmdLineArgs,
                        String iconPath,
                        String iconIndex) {
    // menuItemPath is dropped, because Startup items have no submenu.
    return addStartupMenuItem(
      showName,
      currentDirectory,
      false, // absoluteClasspath,
      false, // jREClasspath,
      Blank, // classpathPrefix,
      execFile, // could including classpath-here if absoluteClasspath not true
      cmdLineArgs,
      iconPath,
      iconIndex);
  }


  /** Convenience method.
   * Adds an item to the Windows Startup menu specific to the current user.
   */
  public boolean addStartupMenuItem(
                        String showName,
                        String currentDirectory,
                        boolean absoluteClasspath,
                        boolean jREClasspath,
                        String classpathPrefix,
                        String execFile, // could including classpath-here if absoluteClasspath not true
                        String cmdLineArgs,
                        String iconPath,
                        String iconIndex) {
    // Hides the console by default.
    return addStartupMenuItem(showName, currentDirectory,
                              absoluteClasspath, false, jREClasspath,
                              classpathPrefix, execFile, cmdLineArgs,
                              iconPath, iconIndex);
  }


  /** Convenience method.
   * Adds an item to the Windows Startup menu specific to the current user.
   */
  public boolean addStartupMenuItem(
                        String showName,
                        String currentDirectory,
                        boolean absoluteClasspath,
                        boolean showConsole,
                        boolean jREClasspath,
                        String classpathPrefix,
                        String execFile, // could include classpath-here if absoluteClasspath not true
                        String cmdLineArgs,
                        String iconPath,
                        String iconIndex) {

    // install to current user's menus by default
    return addStartupMenuItem(
        showName,
        currentDirectory,
        absoluteClasspath,
        showConsole,
        jREClasspath,
        classpathPrefix,
        execFile,
        cmdLineArgs,
        iconPath,
        iconIndex,
        "currentUser");
  }


  /**
   * <p>Adds an item to the Windows Startup menu. Returns true if successful.</p>
   * @param showName - displayed name of the executable
   * @param currentDirectory - working directory for program execution
   * @param absoluteClasspath - true for absolute executable path
   * @param showConsole - true if the program's console should be displayed when started
   * @param jREClasspath - true for JRE while executing the application
   * @param classpathPrefix - text to add to classpath to locate non-local executable files
   * @param execFile - name of the executable, with optional prefix
   * @param cmdLineArgs - other command line arguments
   * @param iconPath - path to the icon file
   * @param iconIndex - index of the icon to use in the iconFilepath
   * @param userName - user this menu item will apply to
   */
  public boolean addStartupMenuItem(
                        String showName,
                        String currentDirectory,
                        boolean absoluteClasspath,
                        boolean showConsole,
                        boolean jREClasspath,
                        String classpathPrefix,
                        String execFile, // could include classpath-here
                        String cmdLineArgs,
                        String iconPath,
                        String iconIndex,
                        String userName) {

    // A blank submenu path is still written, so the later lines of the command file keep their
    // positions.
    return addShortcutItem("startupMenu", "addStartupMenu", "specmenu",
                Blank, showName,
                currentDirectory,
                absoluteClasspath,
                showConsole,
                jREClasspath,
                classpathPrefix,
                execFile, // could include classpath-here in execFile
                cmdLineArgs,
                iconPath,
                iconIndex,
                userName);
  }


  /**
   * Deletes an item from the Startup menu for the current user. Returns true if successful.
   */
  public boolean deleteStartupMenuItem(String showName) {
    // delete the menu item only for the current user
    return deleteStartupMenuItem(showName, "currentUser");
  }


  /**
   * Deletes an item from the Startup menu. Returns true if successful.
   * @param userName - user this menu item will apply to
   */
  public boolean deleteStartupMenuItem(String showName, String userName) {
    // Uses the same blank submenu path as addStartupMenuItem.
    return deleteShortcutItem("startupMenu", "deleteStartupMenu", "specmenu",
                Blank, showName,
                userName);
  }


  /** Convenience method.
   * Adds item to Desktop for the current user and running the executable in the current directory.
   */
  public boolean addDesktopShortcut(
                        String showName,
                        String desktopItemPath,
                        String currentDirectory,
                        String execFile, // could including classpath-here if absoluteClasspath not true
                        String cmdLineArgs,
                        String iconPath,
                        String iconIndex) {

    // Uses the same defaults as the short addMenuItem, and the console stays hidden.
    return addDesktopShortcut(
      showName,
      desktopItemPath,
      currentDirectory,
      false, // absoluteClasspath,
      false, // jREClasspath,
      Blank, // classpathPrefix,
      execFile, // could including classpath-here if absoluteClasspath not true
      cmdLineArgs,
      iconPath,
      iconIndex);

  }


  /**
   * Adds item to Desktop for the current user without showing the console.
   */
  public boolean addDesktopShortcut(
                        String showName,
                        String desktopItemPath,
                        String currentDirectory,
                        boolean absoluteClasspath,
                        boolean jREClasspath,
                        String classpathPrefix,
                        String execFile, // could including classpath-here if absoluteClasspath not true
                        String cmdLineArgs,
                        String iconPath,
                        String iconIndex) {

    // install to current user's menus by default
    return addShortcutItem("desktop", "addDesktop", "specdesktop",
                desktopItemPath, showName,
                currentDirectory,
                absoluteClasspath,
                false, // showConsole
                jREClasspath,
                classpathPrefix,
                execFile, // could including classpath-here as execFile
                cmdLineArgs,
                iconPath,
                iconIndex,
                "currentUser");

  }


  /**
   * <p>Adds an item to the Windows Desktop for the current user. Returns true if successful.</p>
   * <p><em>The submenu path used must already exist.</em></p>
   * @param showName - displayed name of the executable
   * @param currentDirectory - working directory for program execution
   * @param absoluteClasspath - true for absolute executable path
   * @param showConsole - true to show the console when running
   * @param jREClasspath - true for JRE while executing the application
   * @param classpathPrefix - text to add to classpath to locate non-local executable files
   * @param execFile - name of the executable, with optional prefix
   * @param cmdLineArgs - other command line arguments
   * @param iconPath - path to the icon file
   * @param iconIndex - index of the icon to use in the iconFilepath
   */
  public boolean addDesktopShortcut(
                        String showName,
                        String desktopItemPath,
                        String currentDirectory,
                        boolean absoluteClasspath,
                        boolean showConsole,
                        boolean jREClasspath,
                        String classpathPrefix,
                        String execFile, // could including classpath-here
                        String cmdLineArgs,
                        String iconPath,
                        String iconIndex) {
    // Installs for the current user.
    return addDesktopShortcut(showName, desktopItemPath, currentDirectory,
                              absoluteClasspath, showConsole, jREClasspath,
                              classpathPrefix, execFile, cmdLineArgs,
                              iconPath, iconIndex, "currentUser");
  }


  /**
   * <p>Adds an item to the Windows Desktop. Returns true if successful.</p>
   * <p><em>The submenu path used must already exist.</em></p>
   * @param showName - displayed name of the executable
   * @param currentDirectory - working directory for program execution
   * @param absoluteClasspath - true for absolute executable path
   * @param showConsole - true to show the console when running
   * @param jREClasspath - true for JRE while executing the application
   * @param classpathPrefix - text to add to classpath to locate non-local executable files
   * @param execFile - name of the executable, with optional prefix
   * @param cmdLineArgs - other command line arguments
   * @param iconPath - path to the icon file
   * @param iconIndex - index of the icon to use in the iconFilepath
   * @param userName - user this item will apply to
   */
  public boolean addDesktopShortcut(
                        String showName,
                        String desktopItemPath,
                        String currentDirectory,
                        boolean absoluteClasspath,
                        boolean showConsole,
                        boolean jREClasspath,
                        String classpathPrefix,
                        String execFile, // could including classpath-here
                        String cmdLineArgs,
                        String iconPath,
                        String iconIndex,
                        String userName) {

    // Unlike menu items, desktop items use the "desktop" subcommand and the "specdesktop" temp
    // name.
    return addShortcutItem("desktop", "addDesktop", "specdesktop",
                desktopItemPath, showName,
                currentDirectory,
                absoluteClasspath,
                showConsole,
                jREClasspath,
                classpathPrefix,
                execFile, // could including classpath-here
                cmdLineArgs,
                iconPath,
                iconIndex,
                userName);

  }


  /** Convenience method.
   * Deletes an item from the Windows Desktop.
   */
  public boolean deleteDesktopShortcut(
                        String desktopItemPath,
                        String showName) {

    // delete the desktop item only for the current user
    return deleteDesktopShortcut(showName, desktopItemPath, "currentUser");

  }


  /**
   * Deletes an item from the Windows Desktop. Returns true if successful.
   * @param userName - user this menu item will apply to
   */
  public boolean deleteDesktopShortcut(
                        String showName,
                        String desktopItemPath,
                        String userName) {

    // The two-argument overload takes desktopItemPath first, while this one takes showName first.
    return deleteShortcutItem("desktop", "deleteDesktop", "specdesktop",
                desktopItemPath, showName,
                userName);
  }


  /**
   * Returns false when WinCmds.exe is unavailable or the resolved executable file does not exist
   * (a bare jre or jrew is taken as is). It also returns false when writing the command file or
   * running the command throws. True means only that runCommand returned without throwing. The
   * command file is kept when logging is on, and it is left on disk after an exception.
   */
  private final boolean addShortcutItem(
                        String shortcutType, // WinCmds.exe command
                        String dialogMenuCommand,
                        String TempPrefix,
                        String menuItemPath, // submenu path, like 'Accessories\Multimedia
                        String showName,
                        String currentDirectory,
                        boolean absoluteClasspath,
                        boolean showConsole,
                        boolean jREClasspath,
                        String classpathPrefix,
                        String execFile, // could also included the classpath here
                        String cmdLineArgs,
                        String iconPath,
                        String iconIndex,
                        String userName) {

    boolean successful = false;

    // Without WinCmds.exe nothing is written and false is returned.
    if (getCommandProgram() != null) {

      // getArguments must split the caller's string, not the executable that getExecutable
      // returns.
      String originalExecFile = execFile;

      // get the executable for whether the execFile is invoked from the
      // absolute path or the current directory
      WindowsUtils.log(new StringBuffer("execFile before getExecutable ").append(execFile).toString()); // debug
      // getCommandProgram() was non-null just above, so getExecutable takes its working branch.
      execFile = getExecutable(currentDirectory, absoluteClasspath, showConsole,
                               jREClasspath, classpathPrefix, execFile);
      WindowsUtils.log(new StringBuffer("execFile after getExecutable ").append(execFile).toString()); // debug

      // get the arguments for whether the execFile is invoked from the
      // absolute path or the current directory
      WindowsUtils.log(new StringBuffer("cmdLineArgs before getArguments ").append(cmdLineArgs).toString()); // debug
      // The overload without showConsole gives the same arguments here. The java/javaw rewrite
      // changes only the first word, and that word is stripped.
      cmdLineArgs = getArguments(currentDirectory, absoluteClasspath, jREClasspath,
                                 classpathPrefix, originalExecFile, cmdLineArgs);
      WindowsUtils.log(new StringBuffer("cmdLineArgs after getArguments ").append(cmdLineArgs).toString()); // debug

      // except for a special jre command, add the absolute path to the Windows exec string; the
      // executable ends at its first space, so the word stands alone, and it is found on the path
      boolean runtimeWord = execFile.equals("jre") || execFile.equals("jrew");
      if (!absoluteClasspath && !runtimeWord) {
        WindowsUtils.log(new StringBuffer("dir before adding to execFile ").append(currentDirectory).toString()); // debug
        // Example: currentDirectory C:\App and run.exe give C:\App\run.exe. With a null or empty
        // directory execFile stays as extracted.
        File f;
        if (currentDirectory != null && currentDirectory.length() > 0) {
          f = new File(currentDirectory, execFile);
        }
        else {
          f = new File(execFile);
        }
        execFile = f.getPath();
        WindowsUtils.log(new StringBuffer("execFile after adding dir ").append(execFile).toString()); // debug
      }

      // but be sure there's an executable file
      if (runtimeWord || new File(execFile).exists()) {

        // build the command
        try {

          // create the temp file that has the command
          String tempFilePath = WindowsUtils.tempFilename(TempPrefix);
          // One field per line in a fixed order: verb, submenu path, name, executable, arguments,
          // working directory, icon path, icon index, user. Every line is written even when blank,
          // so reordering or dropping one shifts every later field.
          File tempFile = new File(tempFilePath);
          FileOutputStream writer = new FileOutputStream(tempFile);
          PrintWriter pwriter = new PrintWriter(writer);

          // add the commands to the temp file
          pwriter.println(dialogMenuCommand); // command verb
          pwriter.println(menuItemPath); // submenu path, like 'Accessories\Multimedia
          pwriter.println(showName);

          // continue with the temp file's input
          pwriter.println(execFile);
          // PrintWriter writes a null string as the text null.
          pwriter.println(cmdLineArgs);
          pwriter.println(currentDirectory);

          // add icon file and index to menu item
          pwriter.println(iconPath);
          pwriter.println(iconIndex);
          pwriter.println(userName);
          // Closing flushes the PrintWriter, and this must happen before WinCmds.exe reads the
          // file.
          pwriter.close();
          writer.close();

          // run the command
          String commandExe = getCommandProgramFilename();
          if (commandExe != null && commandExe.length() > 0) {
            // The command file path is passed in quotes as a single argument.
            String[] cmd = {
              commandExe,
              shortcutType,
              Quote + tempFilePath + '"',
            };
            WindowsUtils.runCommand(cmd);
            // The command's own outcome is not read; reaching here counts as success.
            successful = true;
          }
          else {
            successful = false;
            WindowsUtils.rememberError("Unable to create menu because WinCmds.exe not found.");
          }

          // delete temp file last
          if (!WindowsUtils.getLogging())
            tempFile.delete();

        }
        catch (Throwable th) {
          // An exception skips the temp file deletion.
          WindowsUtils.rememberError("Unable to create menu", th);
        }
      }
      else {
        successful = false;
        // Also reached for a bare program name that is not a file in the process working
        // directory.
        WindowsUtils.rememberError("No executable file for menu");
      }

    }

    return successful;
  }


  /**
   * Writes verb, submenu path, name and user, one per line, then runs WinCmds.exe on that file.
   * Unlike adding, nothing is checked on disk first. True means runCommand returned without
   * throwing.
   */
  private final boolean deleteShortcutItem(
                        String shortcutType, // WinCmds.exe command
                        String dialogMenuCommand,
                        String TempPrefix,
                        String menuPath, // submenu path, like 'Accessories\Multimedia must already exist.
                        String showName,
                        String userName) {

    boolean successful = false;

    // Without WinCmds.exe nothing is written and false is returned.
    if (getCommandProgram() != null) {

      try {

        // create the temp file that has the command
        String tempFilePath = WindowsUtils.tempFilename(TempPrefix);
        File tempFile =  new File(tempFilePath);
        FileOutputStream writer = new FileOutputStream(tempFile);
        PrintWriter pwriter = new PrintWriter(writer);

        // add the commands to the temp file
        pwriter.println(dialogMenuCommand); // command verb
        pwriter.println(menuPath); // submenu path, like 'Accessories\Multimedia must already exist.
        pwriter.println(showName);
        pwriter.println(userName);
        pwriter.close();
        writer.close();

        // run the command
        String commandExe = getCommandProgramFilename();
        if (commandExe != null && commandExe.length() > 0) {
          String[] cmd = {
            commandExe,
            shortcutType,
            Quote + tempFilePath + '"',
          };
          WindowsUtils.runCommand(cmd);
          successful = true;
        }
        else {
          successful = false;
          WindowsUtils.rememberError("Unable to delete menu because WinCmds.exe not found.");
        }

        // delete temp file
        if (!WindowsUtils.getLogging())
          tempFile.delete();

      }
      catch (Throwable th) {
        // As when adding, an exception leaves the temp file on disk.
        WindowsUtils.rememberError("Unable to delete menu", th);
      }

    }

    return successful;
  }


} // class WindowsMenus
