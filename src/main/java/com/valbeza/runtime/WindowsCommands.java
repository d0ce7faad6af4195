package com.valbeza.runtime;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Each WinCmds.exe call writes its answer to a file named through WindowsUtils.tempFilename. Only
 * the first line is read and trimmed, then the file is deleted.
 */
public class WindowsCommands implements WindowsConstants {


  private static final String TempFilename = "zos.zos";
  private static final String PathCommand = "path";
  private static final String SetCommand = "set";


  /**
   * Returns null when the command fails, the result file cannot be read, or the file is empty.
   */
  public static String getSystemPath() {

    String path = null;
    String tempDir = WindowsUtils.getTempDir();
    // The short form is passed when conversion succeeds, otherwise the long path as given.
    String ancientTempDir = getAncientShortPath(tempDir);
    // build the command
    String[] cmd = {
      WindowsCmdFile.getCommandProgramFilename(), PathCommand, ancientTempDir
    };
    // run the command
    try {

      WindowsUtils.runCommand(cmd);
      // read the result
      String filename = WindowsUtils.tempFilename("winpath.txt");
      try {
        File f = new File(filename);
        FileReader reader = new FileReader(f);
        BufferedReader breader = new BufferedReader(reader);

        String line = breader.readLine();
        if (line != null) {
          path = line.trim();
        }

        // Cleanup
        reader.close();
        breader.close();
        f.delete();
      }
      catch (Throwable th) {
        WindowsUtils.rememberError("Unable to read " + filename, th);
      }

    }
    catch (Throwable th) {
      WindowsUtils.rememberError("Unable to execute command " + cmd, th);
    }

    return path;
  }


  /**
   * Returns one entry per line of "set" output, in file order. Never returns null: on failure the
   * array is empty or holds the lines read before the error.
   */
  public static String[] getEnvironment() {
    String[] env = new String[0];
    try {
      String tempDir = WindowsUtils.getTempDir();
      String ancientTempDir = getAncientShortPath(tempDir);
      // The path goes unquoted into a single command string, so the short form is used to keep
      // spaces out of it. Example: C:\TEMP gives "set >C:\TEMP\zos.zos".
      String envFile = ancientTempDir + File.separator + TempFilename;
      String command = SetCommand + " " + ">" + envFile;
      WindowsUtils.log(new StringBuffer("get environment command: ").append(command).toString());
      // Runs in the same directory the output file is then read from.
      Exec.runCommand(command, ancientTempDir);
      // Now do something with the temp file
      File f = new File(envFile);
      if (f.exists()) {
        FileReader reader = new FileReader(f);
        BufferedReader breader = new BufferedReader(reader);
        String line;
        while ((line = breader.readLine()) != null) {
          env = OS.addArg(env, line);
        }

        // Cleanup
        reader.close();
        breader.close();
        f.delete();
      }

      // An empty result is only logged, and the caller still gets a zero-length array.
      if (env.length <= 0) {
        // We should always have some environment variables
        WindowsUtils.log("Unable to get environment");
      }

    }
    catch (Throwable th) {
      WindowsUtils.log("Unable to get the environment");
      WindowsUtils.log(th);
    }

    return env;

  }


  /**
   *  Get the free disk space (bytes) on the drive of the given directory.
   *  If there's an error determining the directory's free disk space,
   *  Long(-1) is returned.
   */
  public static Long getFreeDiskSpace(String dir) {
    // Also -1 when not on Windows, when the file is empty, or when its first line is not a whole
    // number. In that last case parseLong throws and the inner catch keeps -1.
    Long freeSpace = new Long(-1);

    if (OS.isWindows()) {
      // build the command
      String[] cmd = {
        WindowsCmdFile.getCommandProgramFilename(),
        "freespace",
        "\"" + dir + '"',
        "\"" + WindowsUtils.getTempDir() + '"',
      };

      try {
        // run the command
        WindowsUtils.runCommand(cmd);

        // read the result
        String filename = WindowsUtils.tempFilename("winspace.txt");

        try {
          File f = new File(filename);
          FileReader reader = new FileReader(f);
          BufferedReader breader = new BufferedReader(reader);

          String line = breader.readLine();

          // Cleanup, before a line that is not a number can throw
          reader.close();
          breader.close();
          f.delete();

          if (line != null) {
            freeSpace = new Long(Long.parseLong(line.trim()));
          }
        }
        catch (Throwable th) {
          WindowsUtils.rememberError("Unable to read " + filename, th);
        }

      }
      catch (Throwable th) {
        WindowsUtils.rememberError("Unable to execute command " + cmd, th);
      }
    } // if Windows

    return freeSpace;
  }


  /**
   *  Maps a long pathname to the Windows short pathname.
   *  Returns the original pathname if it was unable to execute
   *  the WinCmds.exe file.
   */
  public static String getAncientShortPath(String dir) {

    // Every failure path returns dir unchanged.
    String shortDir = dir;
    // A path that does not exist, or any path off Windows, is returned as given.
    File file = new File(dir);

    // if on windows
    if (file.exists() && OS.isWindows()) {
      // first get the command program if necessary
      boolean cmdFileRan = false;
      String cmdExe = WindowsCmdFile.getCommandProgramFilename();
      if (cmdExe != null && cmdExe.length() > 0) {
        // build the command
        String[] cmd = {
          cmdExe,
          "shortname",
          "\"" + dir + '"',
          "\"" + WindowsUtils.getTempDir() + '"',
        };
        // run the command
        try {
          WindowsUtils.runCommand(cmd);
          cmdFileRan = true;
        }
        catch (Throwable th) {
          WindowsUtils.rememberError("Unable to execute command " + cmd, th);
          cmdFileRan = false;
        }

      }

      // The result file is read only after a run that did not throw, so a failed run never picks
      // up a leftover winsname.txt.
      if (cmdFileRan) {
        try {
          // read the result
          String filename = WindowsUtils.tempFilename("winsname.txt");
          File f = new File(filename);
          FileReader reader = new FileReader(f);
          BufferedReader breader = new BufferedReader(reader);

          String line = breader.readLine();
          // An empty result file leaves the original path.
          if (line != null) {
            shortDir = line.trim();
          }

          // Cleanup
          reader.close();
          breader.close();
          f.delete();
        }
        catch (Throwable th) {
          WindowsUtils.rememberError("Unable to read " + WindowsCmdFile.getCommandProgramFilename(), th);
        }
      }

    }
    else {
      shortDir = dir;
    }

    return shortDir;
  }


} // class WindowsCommands
