/*
 * Shared helpers for the Windows classes: running a command through Exec, error state kept by
 * LangUtilities, temp file paths from TempFiles, and a log that is created lazily. Each
 * rememberError overload both stores the error in LangUtilities and writes it to that log, so a
 * failure shows up in getLastError and in the log file.
 */
package com.valbeza.runtime;

import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.lang.LangUtilities;

import java.io.File;

public class WindowsUtils implements WindowsConstants {

    /**
     * Passes on whatever Exec throws; the callers here catch Throwable.
     */
    public static void runCommand(String[] command) throws Exception {
        Exec.runCommand(command);
    }

    public static boolean isError() {
        return (LangUtilities.isError());
    }

    public static Throwable getLastException() {
        return (LangUtilities.getLastException());
    }

    public static String getLastError() {
        return (LangUtilities.getLastError());
    }

    public static void clearError() {
        LangUtilities.clearError();
    }

    public static void rememberError(Throwable t) {
        LangUtilities.rememberError(t);
        log(t);
    }

    public static void rememberError(String s) {
        LangUtilities.rememberError(s);
        log(s);
    }

    public static void rememberError(String s, Throwable t) {
        LangUtilities.rememberError(s, t);
        log(s);
        log(t);
    }

    /**
     * Falls back to the absolute path when resolving the canonical path throws.
     */
    public static String tempFilename(String filename) {
        String filepath = "";
        File tmpFilename = TempFiles.getFile(filename);
        try {
            filepath = tmpFilename.getCanonicalPath();
        } catch (Throwable t) {
            filepath = tmpFilename.getAbsolutePath();
        }
        return (filepath);
    }

    public static String getTempDir() {
        String tmpDir = "";
        File dir = TempFiles.getDefaultDirectory();
        try {
            tmpDir = dir.getCanonicalPath();
        } catch (Throwable t) {
            tmpDir = dir.getAbsolutePath();
        }
        return tmpDir;
    }

    public static void setLog(Log aLog) {
        log = aLog;
    }

    /**
     * Every log call goes through startLog, so the first use creates a Log named by logFilename
     * unless setLog supplied one earlier. Calling setLog(null) makes the next call create the
     * default log again.
     */
    public static void log(String message) {
        startLog();
        log.write(message);
    }

    public static void log(Throwable t) {
        startLog();
        log.write(t);
    }

    public static boolean getLogging() {
        startLog();
        return (log.getLogging());
    }

    public static void startLog() {
        if (log == null) {
            log = new Log(logFilename);
        }
    }
    private static Log log = null;
    private static String logFilename = "wincmds";
}
