package com.valbeza.io;

import com.valbeza.lang.TimeSharer;
import com.valbeza.ui.TextDisplayable;
import com.ice.tar.TarArchive;
import com.ice.tar.TarEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZipper
{

/**
 * Static, so one archive is shared by every GZipper. Opening, closing or constructing any instance
 * affects all of them.
 */
private static TarArchive archive;
private Hashtable gzipFileCache;
private Vector badTarFileCache;
private String inputGzipFilename;
private Log gzipLog;
private Vector files;
private TextDisplayable textDisplay;
private boolean debugging;
private String LogName;

public void archiveDirectory(File outputGzipFile, File root) throws Exception {
    archiveDirectory(outputGzipFile.getPath(), root.getPath());
}

public void archiveDirectory(String outputGzipFilename, String root) throws Exception {
    archiveDirectory(new FileOutputStream(outputGzipFilename), root);
}

/**
 * Only the root's immediate children are passed to writeEntry, with recursion requested. Entries
 * are stored relative to root because of setRootPath. The archive written is a local one, so the
 * shared archive for reading is left alone, and it is closed even when an entry fails.
 */
public void archiveDirectory(OutputStream out, String root) throws Exception {
    logMsg("gzipFilesFromDirectory: " + root);
    TarArchive archive = new TarArchive(new GZIPOutputStream(out));
    if (archive != null) {
        archive.setDebug(debugging);
        archive.setVerbose(debugging);
        // Todo:  We need to set this for user feedback!
        archive.setTarProgressDisplay(null);
        archive.setAsciiTranslation(true);
        archive.setRootPath(root);
        File dir = new File(root);
        String[] files = dir.list();
        try {
            for (int i = 0; i < files.length; ++i) {
                TimeSharer.yield();
                String filename = files[i];
                File actualFile = new File(dir, filename);
                // It will store it without the root, but with the file from the name
                TarEntry tarEntry = new TarEntry(actualFile);
                tarEntry.setUSTarFormat();
                archive.writeEntry(tarEntry, true);
            }
        }
        finally {
            archive.closeArchive();
        }
    }
}

public boolean openGzipFile(String filename) throws Exception {
    boolean opened = true;
    inputGzipFilename = filename;
    logMsg("opening: " + inputGzipFilename);
    FileInputStream input = new FileInputStream(inputGzipFilename);
    archive = new TarArchive(new GZIPInputStream(input), 10240);
    if (archive != null) {
        archive.setDebug(debugging);
        archive.setVerbose(debugging);
        // Todo:  We need to set this for user feedback!
        archive.setTarProgressDisplay(null);
        archive.setAsciiTranslation(true);
        archive.setKeepOldFiles(false);
        if (textDisplay != null) {
            archive.setTextDisplay(textDisplay);
        }
    } else {
        opened = false;
    }
    return opened;
}

/**
 * The archive is forgotten once closed, so the next read opens its file again.
 */
public void closeGzipFile() throws Exception {
    boolean closed = true;
    logMsg("closing archive");
    archive.closeArchive();
    archive = null;
}

/**
 * An archive that is already open is used as is, and inputGzipFilename is ignored then. Only an
 * archive opened here is closed here.
 */
public void unarchiveAllFiles(String inputGzipFilename, File outputDir) throws Exception {
    boolean openedHere = false;
    if (archive == null) {
        openGzipFile(inputGzipFilename);
        openedHere = true;
    }
    // don't unzip if we couldn't get the gzipfile
    if (archive != null) {
        unarchiveAllFiles(outputDir);
    }
    // Close file if it was opened here
    if (openedHere) {
        closeGzipFile();
    }
}

public void unarchiveAllFiles(String inputGzipFilename, String outputDir) throws Exception {
    unarchiveAllFiles(inputGzipFilename, new File(outputDir));
}

public void unarchiveAllFiles(File outputDir) throws Exception {
    logMsg("unarchiveAllFiles to: " + outputDir.getPath());
    // don't unzip if we couldn't get the gzipfile
    if (archive != null) {
        archive.extractContents(outputDir);
    }
}

public void unarchiveFile(String filename, String destinationPath) throws Exception {
    unarchiveFile(filename, new File(destinationPath));
}

public void unarchiveFile(String filename, File fout) throws Exception {
    logMsg("unarchiveFile " + filename);
    // don't unzip if we couldn't get the gzipfile
    if (archive != null) {
        // A miss closes and reopens the file from its start and searches once more. The second
        // result is not checked.
        boolean found = archive.extractEntry(fout, filename);

        if (!found) {
            closeGzipFile();
            openGzipFile(inputGzipFilename);
            logMsg("restarting search for " + filename);
            archive.extractEntry(fout, filename);
        }

    }
}

/**
 * If an archive is already open, its count is returned and the given name is unused. Errors are
 * logged and give 0.
 */
public int getCount(String inputGzipFilename) {
    int fileCount = 0;
    try {
        // Only open and close the file if it isn't already open
        if (archive == null) {
            openGzipFile(inputGzipFilename);
            fileCount = getCount();
            closeGzipFile();
        }
        else {
            fileCount = getCount();
        }
    }
    catch (Throwable t) {
        log(t);
    }
    return fileCount;
}

/**
 * Returns 0 when no archive is open or counting fails.
 */
public int getCount() {
    int fileCount = 0;
    try {
        if (archive != null) {
            fileCount = archive.getCount();
        }
    }
    catch (Throwable t) {
        log(t);
    }
    logMsg("file count: " + String.valueOf(fileCount));
    return fileCount;
}

/**
 * Returns null when no archive is open or listing fails.
 */
public List getFilenames() {
    List filenames = null;
    try {
        if (archive != null) {
            filenames = archive.getFilenames();
        }
    }
    catch (Throwable t) {
        log(t);
    }
    if (filenames != null) {
        logMsg("size of filenames: " + String.valueOf(filenames.size()));
    }
    else {
        logMsg("no filenames in gzip file");
    }
    return filenames;
}

public void setTextDisplay(TextDisplayable td) {
    textDisplay = td;
    logMsg("set textDisplay in gzipper");
    if (archive != null) {
        archive.setTextDisplay(textDisplay);
        logMsg("set textDisplay in archive");
    }
}

/**
 * An open archive's display takes precedence over the one stored here.
 */
public TextDisplayable getTextDisplay() {
    TextDisplayable td = textDisplay;
    if (archive != null) {
        td = archive.getTextDisplay();
    }
    return td;
}

private final void logMsg(String msg) {
    startLog();
    gzipLog.write(msg);

    if (debugging) {
        System.out.println(msg);
    }
}

private final void log(String msg) {
    logMsg(msg);
    if (textDisplay != null) {
        textDisplay.displayText(msg);
    }
}

private final void log(Exception e) {
    startLog();
    gzipLog.write(e);
}

private final void log(Throwable t) {
    startLog();
    gzipLog.write(t);
}

/**
 * The log named gzipper is created on first use in the temp directory, or in user.dir when no temp
 * directory is known.
 */
private final void startLog() {
    if (gzipLog == null) {
        File logFile = logFile();
        gzipLog = new Log(logFile.getParent(), logFile.getName());
    }
}

private final boolean logFileExists() {
    File f = logFile();
    f = new File(f.getParent(), f.getName() + ".log");
    // The existence check runs before logMsg creates the log. Opening the log therefore cannot
    // change this result.
    boolean exists = f.exists();
    logMsg(f.getPath() + " exists " + exists);
    return exists;
}

private final File logFile() {
    File tempDir = TempFiles.getDefaultDirectory();
    File file;
    if (tempDir != null) {
        file = new File(tempDir.toString(), "gzipper");
    }
    else {
        file = new File(System.getProperty("user.dir", "."), "gzipper");
    }
    return file;
}

private final void initialize() {
    gzipFileCache = new Hashtable();
    badTarFileCache = new Vector();
    files = new Vector();
    textDisplay = null;
    debugging = false;
    LogName = "gzipper";
}

public GZipper() {
    // initialize sets debugging false first; the log-file check below then decides the real value.
    initialize();
    archive = null;
    // todo: make all logs have the same way of seeing if they're to be put out
    // Log verbosely only if the log file already exists
    debugging = logFileExists();
    logMsg("debugging " + debugging);
}

}
