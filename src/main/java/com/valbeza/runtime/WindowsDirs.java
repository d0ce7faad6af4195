/*
 * Looks up a Windows directory by running the extracted WinCmds.exe helper with an option word and
 * the temp directory, then reading the first line it leaves in windir.txt there. Both public
 * lookups share one private routine and differ only in that option. The result is null off
 * Windows, when the command throws, or when the file cannot be read or is empty.
 */
package com.valbeza.runtime;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * <p>Methods to get Windows directories.</p>
 */
public class WindowsDirs extends WindowsCmdFile implements WindowsConstants {


  public static String getWindowsDirectory() {
    return getDirName("windir");
  }

  public static String getProgramManagerDirectory() {
    return getDirName("progmandir");
  }


  private final static String getDirName(String option) {

    String dirName = null;

    // only do this for windows, of course
    if (OS.isWindows()) {

      // build the command
      String[] cmd = {
        getCommandProgramFilename(),
        option,
        "\"" + WindowsUtils.getTempDir() + '"',
      };

      // execute the command
      try {

        WindowsUtils.runCommand(cmd);

        // read the result
        String filename = WindowsUtils.tempFilename("windir.txt");
        try {
          File f = new File(filename);
          FileReader reader = new FileReader(f);
          BufferedReader breader = new BufferedReader(reader);

          // Only the first line counts, trimmed of surrounding whitespace.
          String line = breader.readLine();
          if (line != null) {
            dirName = line.trim();
          }

          // Cleanup
          reader.close();
          breader.close();
          // Removing the file means a later call whose command writes nothing cannot read back
          // this value.
          f.delete();

        }
        catch (Throwable th) {
          WindowsUtils.rememberError("Unable to read " + filename, th);
        }

      }
      catch (Throwable th) {
        WindowsUtils.rememberError("Unable to execute command " + cmd, th);
      }

    } // if Windows

    return dirName;
  }


} // class WindowsDirs
