/*
 * Writes timestamped lines to a file, with two flags working together: enabled means the log may
 * write, and logging means the file is open. Creating a log or calling setLogging(true) only sets
 * enabled. The file is opened for appending on the first write, by writeMessage through
 * enableLogging. Each message can also be passed on to a chained log and shown on a status
 * display. forceWrite reopens the file so that written data reaches the disk.
 */
package com.valbeza.io;

import com.valbeza.ui.TextDisplayable;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Appends timestamped lines to a ".log" file. A log starts enabled only if its file already exists
 * when the log is constructed, or once setLogging(true) or startLogging is called. Messages are
 * also copied to alsoLogTo and the status display.
 */
public class Log {

    private static final boolean debugging = false;

    private final static String logSuffix = ".log";
    /**
     * Static, so it applies to every Log: when true, each message is followed by forceWrite.
     */
    private static boolean alwaysFlush = false;
    /**
     * Read by getDir, which the constructors call, so it only affects logs built afterwards.
     */
    private static boolean useTempDir = false;

    private String ExceptionMessage;
    private String logFilename;
    /**
     * True only while out is an open file positioned at its end.
     */
    private boolean logging;
    /**
     * Permission to open the file; it is set by startLogging, setLogging(true) or an existing file
     * at construction, and cleared by disableLogging.
     */
    private boolean enabled;
    private RandomAccessFile out;
    private TextDisplayable statusDisplay;
    private Log alsoLogTo;

    // class methods

    public static void setAlwaysFlush(boolean state) {
        alwaysFlush = state;
    }

    public static boolean getAlwaysFlush() {
        return alwaysFlush;
    }

    // only takes effect for logs created after it is called
    public static void setUseTempDirectory(boolean state) {
        useTempDir = state;
    }

    public static boolean getUseTempDirectory() {
        return useTempDir;
    }

    // instance methods

    public void end() {
        stopLogging();
    }

    /**
     * Synchronized so lines from several threads do not interleave; write(Throwable) calls back
     * into this through logException on the same lock.
     */
    public synchronized void write(String message) {
        writeMessage(message);
    }

    public synchronized void write(Throwable e) {
        logException(e);
    }

    public synchronized void write(Throwable e, String message) {
        write(message);
        logException(e);
    }

    public boolean getLogging() {
        return logging;
    }

    public void setLogging(boolean state) {
        changeLoggingStatus(state);
    }

    public TextDisplayable getStatusDisplay() {
        return statusDisplay;
    }

    public void setStatusDisplay(TextDisplayable tD) {
        statusDisplay = tD;
    }

    public Log getAlsoLogTo () {
        return alsoLogTo;
    }

    public void setAlsoLogTo (Log log) {
        alsoLogTo = log;
    }

    public void startLogging() {
        enabled = true;
        enableLogging();
    }

    public void stopLogging() {
        disableLogging();
    }

    public void flush() {
        forceWrite();
    }

    private final void writeMessage(String message) {
        if (!enabled) {
            return;
        }

        // The file is opened lazily on the first message; if opening fails, logging stays false
        // and only a chained log receives the line.
        if (!logging) {
            enableLogging();
        }

        if (logging || alsoLogTo != null) {
            writeData(message);
        }

        if (alwaysFlush) {
            forceWrite();
        }

        // The display gets the bare message without the timestamp.
        if (statusDisplay != null) {
            statusDisplay.displayText(message);
        }
    }

    private final void writeData(String message) {

        Date dateNow = new Date();
        // Each line gets the current time in the default locale's format, ": ", the message and
        // the platform line separator.
        StringBuffer sb = new StringBuffer(dateNow.toLocaleString());
        sb.append(": ");
        sb.append(message);
        sb.append(System.getProperty("line.separator"));


        if (logging) {
            output(sb.toString());
        }

        if (alsoLogTo != null) {
            // The chained log treats the already stamped line as a new message, so it adds its own
            // timestamp and applies its own enabled state.
            alsoLogTo.write (sb.toString());
        }

    }

    private final void forceWrite() {
        // Closing and reopening out forces buffered data to disk, and seeking to the end keeps
        // later writes appending.
        if (enabled && logging) {
            try {
                out.close();
                out = new RandomAccessFile(new File(logFilename), "rw");
                out.seek(out.length());
            } catch (java.lang.Throwable e) {
                System.err.println(ExceptionMessage + e);
                e.printStackTrace();
            }
        }
    }

    private final File getDir() {
        File dir = null;

        if (useTempDir) {
            dir = TempFiles.getDefaultDirectory();
            debug("using temp dir " + dir);
        }

        // Falls back to user.dir, or "." when that property is unset, when the temp directory is
        // off or empty.
        if (dir == null || dir.getPath().length() <= 0) {
            dir = new File(System.getProperty("user.dir", "."));
            debug("using user.dir " + dir);
        }

        return dir;
    }

    private final void initLog(File dir, String sName) {

        StringBuffer sb = new StringBuffer(sName);
        // For example "jarManifest" becomes "jarManifest.log", while "run.log" is kept as it is.
        if (!sName.endsWith(logSuffix)) {
            sb.append(logSuffix);
        }

        File file = new File(dir, sb.toString());
        try {
            logFilename = file.getAbsolutePath();
            debug("initing absolute path for log " + logFilename);
        } catch (Throwable e) {
            logFilename = file.getPath();
            debug("initing log " + logFilename);
        }

        file = new File(logFilename);
        // An existing file turns the log on; a missing one leaves it off until setLogging(true) or
        // startLogging.
        changeLoggingStatus(file.exists());

        debug("log exists " + String.valueOf(file.exists()));
    }

    private final void changeLoggingStatus(boolean state) {
        // True only sets enabled; the file is opened on the next message. False closes the file
        // and clears enabled.
        if (state) {
            enabled = true;
        } else {
            disableLogging();
        }
    }

    private final void enableLogging() {
        if (!logging) {
            try {
                File file = new File(logFilename);
                out = new RandomAccessFile(file, "rw");
                out.seek(out.length());
                logging = true;
                // A line separator is written first, so each session starts on a fresh line after
                // earlier contents.
                output(System.getProperty("line.separator"));
            } catch (java.io.IOException e) {
                System.err.println(ExceptionMessage + e);
                e.printStackTrace();
            }
        }
    }

    private final void disableLogging() {
        if (logging) {
            // Written while logging is still true, so this last line reaches the file before it is
            // closed.
            writeMessage("Ended logging");
            try {
                out.close();
            } catch (java.io.IOException e) {
                System.err.println(ExceptionMessage + e);
                e.printStackTrace();
            }
            logging = false;
        }
        enabled = false;
    }

    private final void output(String message) {

        try {
            out.writeBytes(message);
        } catch (java.io.IOException e) {
            System.err.println(ExceptionMessage + e);
            e.printStackTrace();
        }
    }

    private final void logException(Throwable e) {
        if(e == null) {
            return;
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        // Each line of the stack trace becomes a separate timestamped entry; empty lines are
        // dropped because the tokenizer skips runs of delimiters.
        StringTokenizer st = new StringTokenizer(sw.toString(), "\r\n");
        while(st.hasMoreTokens()){
            write(st.nextToken());
        }
    }

    private final void debug(String s) {
        if (debugging) {
            System.out.println(s);
        }
    }

    private final void initialize() {
        ExceptionMessage = "Exception: ";
        alsoLogTo = null;
    }

    public Log(String dirName, String sName) {
        initialize();
        File dir = new File(dirName);
        initLog(dir, sName);
    }

    public Log(File dir, String sName) {
        initialize();
        if (dir == null || dir.getPath().length() <= 0) {
            dir = getDir();
        }
        initLog(dir, sName);
    }

    public Log(String sName) {
        initialize();
        File dir = getDir();
        initLog(dir, sName);
    }
}
