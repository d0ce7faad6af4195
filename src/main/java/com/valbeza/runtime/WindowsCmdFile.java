package com.valbeza.runtime;

import com.valbeza.io.TempFiles;
import com.valbeza.lang.LangUtilities;

import java.io.File;

/**
 * <p>Support for the Windows utility program WinCmds.exe.</p>
 */
public class WindowsCmdFile implements WindowsConstants {


  /**
   * Cached WinCmds.exe location, shared by every subclass. It stays null off Windows and until a
   * lookup finds the file.
   */
  protected static File commandProgram = null;


  /**
   * Returns an empty string when not on Windows or when WinCmds.exe could not be found or
   * extracted. Callers test for a non-empty result.
   */
  protected static String getCommandProgramFilename() {
    String filename = "";
    if (OS.isWindows()) {
      if (commandProgram == null)
        getCommandProgram();
      if (commandProgram != null) {
        try {
          filename = commandProgram.getCanonicalPath();

        } catch (Throwable th) {
          // The absolute path still works when the canonical one cannot be resolved.
          filename = commandProgram.getAbsolutePath();
        }
      }
    }
    WindowsUtils.log("commandProgramFilename is " + filename);
    return filename;
  }

  protected static File getCommandProgram() {
    if (OS.isWindows()) {
      if (commandProgram == null)
        commandProgram = getCommandFile();
    }
    return commandProgram;
  }

  /**
   * Reuses a copy in the default temp directory, otherwise writes the resource to a registered
   * temp file. Returns null if the file still does not exist.
   */
  private final static File getCommandFile() {
    File commandFile = null;

    String filename = "WinCmds.exe";

    // See if the program is already in the default temp directory
    File f = new File(TempFiles.getDefaultDirectory(), filename);

    // If we haven't extracted it yet, extract it to the temp directory
    if (f != null && !f.exists()) {
      if (f != null)
        WindowsUtils.log(f.getPath() + " not found");
      f = TempFiles.getFile(filename);
      // Register the temp file so it gets cleaned up
      TempFiles.add(f);

      // Write it out to the temp file
      LangUtilities.getResourceAsFile(f.getPath());
      WindowsUtils.log("temporarily extracted " + f.getPath());
    }

    // A failed extraction shows up only here, as a missing file.
    if (f != null && f.exists()) {
      commandFile = f;
      WindowsUtils.log("getCommandFile() is " + commandFile.getPath());
    }
    else {
      WindowsUtils.log("unable to getCommandFile()");
    }

    return commandFile;
  }


} // class WindowsCmdFile
