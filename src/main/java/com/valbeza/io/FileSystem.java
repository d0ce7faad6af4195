package com.valbeza.io;

import com.valbeza.lang.LangUtilities;
import com.valbeza.lang.TimeSharer;
import com.valbeza.runtime.OS;
import com.valbeza.ui.UiLayoutUtilities;
import com.valbeza.util.DataFinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.StringTokenizer;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class FileSystem {

static boolean debugging = false;
static Log fileSystemLog = null;
static JProgressBar progressBar;
static JLabel progressStatus;
static String hostUrl;
static String lastPathname;

/**
 * Searches each directory on the system path in order and returns the first match, or "" when
 * nothing matches or the path is empty. An entry with the name that is a directory is skipped, and
 * the loop stops at the first hit.
 */
public static String findFileInPath(String filename) {
    String pathname = "";
    String path = OS.getSystemPath();
    if (path != null && path.length() > 0) {
        StringTokenizer st = new StringTokenizer(path, File.pathSeparator);
        while (st.hasMoreTokens() && pathname.length() <= 0) {
            String directory = st.nextToken();
            File f = new File(directory, filename);
            if (f.exists() && !f.isDirectory()) pathname = f.getPath();
        }
    }
    return pathname;
}

/**
 * Removes a file.
 */
public static boolean removeFile(String pathname) {
    boolean removed;
    try {
        // File.delete returns false for a missing file, and any Throwable raised here is also
        // reported as false.
        removed = (new File(pathname)).delete();
    }
    catch (Throwable t) {
        removed = false;
    }
    return removed;
}

/**
 * Removes a directory and its contents.
 */
public static boolean removeDirectory(String pathname) {
    boolean removed = false;
    if (pathname != null) {
        removed = removeDirectory(new File(pathname));
    }
    return removed;
}

/**
 * Removes a directory and its contents.
 */
public static boolean removeDirectory(File dir) {
    // Returns true without deleting anything when dir is not a directory or is a root. The
    // contents go first because a non-empty directory cannot be deleted. The final result comes
    // only from deleting dir itself. A symbolic link to a directory is deleted as the link alone,
    // so the directory it points to keeps its contents.
    boolean removed = true;
    if (dir.isDirectory() && !isRootDirectory(dir)) {
        removed = Files.isSymbolicLink(dir.toPath()) || removeDirectoryContents(dir);
        // Remove the main directory
        if (dir.exists()) {
            removed = dir.delete();
        }
    }
    return removed;
}

/**
 * Removes all files and subdirectories in a directory.
 */
public static boolean removeDirectoryContents(String dirname) {
    boolean removed = false;
    if (dirname != null) {
        removed = removeDirectoryContents(new File(dirname));
    }
    return removed;
}

/**
 * Removes all files and subdirectories in a directory.
 */
public static boolean removeDirectoryContents(File dir) {
    // Files are removed before subdirectories. If any file cannot be deleted, the subdirectories
    // are left alone and false is returned. The root check keeps "/" or a drive root from being
    // emptied.
    boolean removed = false;
    // Be very careful with removing directories and subdirectories.
    // The following line MUST be in place!
    if (dir.isDirectory() && !isRootDirectory(dir)) {
        // Remove each file in the directory
        removed = removeFiles(dir);
        // Remove the subdirectories
        if (removed) {
            removed = removeSubdirectories(dir);
        }
    }
    return removed;
}

public static void copyFile(String f1, String f2)
    throws Exception {

    copyFile(new File(f1), new File(f2));
}

public static void copyFile(File f1, String f2)
    throws Exception {

    copyFile(f1, new File(f2));
}

public static void copyFile(String f1, File f2)
    throws Exception {

    copyFile(new File(f1), f2);
}

public static void copyFile(File f1, File f2)
    throws Exception {

    // If the destination is an existing directory, the copy keeps the source's file name inside
    // it.
    File f2b = new File(f2.getPath());
    // If the destination is a directory, copy into it.
    if (f2b.isDirectory()) {
        f2b = new File(f2b, f1.getName());
    }
    // Make sure this won't wipe out the file if they're the same. Canonical files compare
    // equal however each path names the file (relative, absolute, through a link).
    if (!f2b.getCanonicalFile().equals(f1.getCanonicalFile())) {
        // Opening the output truncates the destination, so this must come after the same-file
        // check. Otherwise copying a file onto itself would empty it.
        FileOutputStream out = new FileOutputStream(f2b);
        copyFileToStream(f1, out);
        out.close();
    }
    else {
        log("Unable to copy " + f2b.getPath() + " to itself");
    }
}

public static void copyFileToStream(String pathname, OutputStream out)
    throws Exception {

    copyFileToStream(new File(pathname), out);
}

/**
 * Closes the input it opened; out stays open and belongs to the caller.
 */
public static void copyFileToStream(File f, OutputStream out)
    throws Exception {

    FileInputStream fin = new FileInputStream(f);
    copyStreams(fin, out);
    fin.close();
}

public static void copyStreamToFile(InputStream in, String filename)
    throws Exception {

    copyStreamToFile(in, new File(filename));
}

/**
 * Closes the file it writes but not in; the caller owns the input stream.
 */
public static void copyStreamToFile(InputStream in, File f)
    throws Exception {

    FileOutputStream out = new FileOutputStream(f);
    copyStreams(in, out);
    out.close();
}

public static void copyFileToZipStream(String pathname, ZipOutputStream out)
    throws Exception {

    File f = new File(pathname);
    copyFileToZipStream(f, f.getPath(), out);
}

public static void copyFileToZipStream(File f, String relativePathname, ZipOutputStream out)
    throws Exception {

    copyFileToZipStream(f, relativePathname, null, out);
}

/**
 * Directories get no entry of their own; only readable files are written, with names relative to
 * topDirectory. With topDirectory null, a nested file's name is its plain path. Unreadable files
 * are skipped with only a debug message.
 */
public static void copyFileToZipStream(File f, String relativePathname, File topDirectory, ZipOutputStream out)
    throws Exception {

    if (f.isDirectory()) {
        File dir = f;
        // Do each file in the directory
        String[] filenames = dir.list();
        for (int i = 0; i < filenames.length; ++i) {
            String filename = filenames[i];
            File file = new File(dir, filename);
            // Zipping a directory recurses through this method,
            // so don't use the given relative pathname here.
            String relPathname = getRelativePathname(topDirectory, file);
            copyFileToZipStream(file, relPathname, topDirectory, out);
        }
    }
    else if (f.isFile() && f.canRead()) {
        FileInputStream fin = new FileInputStream(f);
        // The zip utility requires Unix-style file separators
        String entryName = relativePathname.replace(File.separatorChar, '/');
        debug("com.valbeza.io.FileSystem.copyFileToZipStream: zipping " + f.getPath() + " to " + entryName);
        ZipEntry zipEntry = new ZipEntry(entryName);
        zipEntry.setSize(f.length());
        out.putNextEntry(zipEntry);
        // copyStreams sets the shared progress display to 100% after every file.
        copyStreams(fin, out);
        out.closeEntry();
        fin.close();
    }
    else {
        debug("com.valbeza.io.FileSystem.copyFileToZipStream: unable to read " + f.getPath());
    }
}

/**
 * For top /home/u/proj and f /home/u/proj/src/A.java this returns src/A.java. If f is not under
 * top, the canonical path is returned minus its leading separator. With top null, f's path is
 * returned unchanged.
 */
public static String getRelativePathname(File top, File f)
    throws Exception {

    String relativePath = f.getPath();
    if (top != null) {
        String topPath = top.getCanonicalPath();
        relativePath = f.getCanonicalPath();
        // Strip the top path, then the leading separator
        if (relativePath.startsWith(topPath)) {
            relativePath = relativePath.substring(topPath.length());
        }
        if (relativePath.startsWith(File.separator)) {
            relativePath = relativePath.substring(File.separator.length());
        }
    }
    debug("com.valbeza.io.FileSystem.getRelativePathname:" + relativePath + " is from " + top + " and " + f);
    return relativePath;
}

public static void copyDirectory(String dir1, String dir2)
    throws Exception {

    copyDirectory(new File(dir1), new File(dir2));
}

public static void copyDirectory(File dir1, String dir2)
    throws Exception {

    copyDirectory(dir1, new File(dir2));
}

public static void copyDirectory(String dir1, File dir2)
    throws Exception {

    copyDirectory(new File(dir1), dir2);
}

/**
 * Returns silently when the source is missing or not a directory, or when the destination does not
 * exist. Subdirectories that cannot be created are skipped with their contents. Existing
 * destination files are overwritten.
 */
public static void copyDirectory(File dir1, File dir2)
    throws Exception {

    if (!dir1.exists() || !dir1.isDirectory()
        || !dir2.exists()) {

        return;
    }
    String[] filenames = dir1.list();
    for (int i = 0; i < filenames.length; ++i) {
        File src = new File(dir1, filenames[i]);
        File dst = new File(dir2, filenames[i]);
        if (src.isDirectory()) {
            // Only continue through recursion for directories
            // if that directory can be created in the target
            if ( (dst.exists() && dst.isDirectory()) || dst.mkdirs()) {
                copyDirectory(src, dst);
            }
        }
        else {
            // Copy the file to the path within the target.
            // This requires the assumption that the target
            // is always a directory and never a file.
            // If it's a link, copies what the link points to,
            // not a link.
            copyFile(src.getPath(), dst.getPath());
        }
    }
}

public static void copyStreams(InputStream in, OutputStream out)
    throws Exception {

    // The stream is copied in 50,000-byte chunks until read returns 0 or -1. Neither stream is
    // closed here.
    byte[] buffer = new byte[ (50 * 1000)];
    int numRead = read(in, buffer);
    while (numRead > 0) {
        out.write(buffer, 0, numRead);
        numRead = read(in, buffer);
        TimeSharer.yield();
    }
    setProgressBar(100);
    setProgressStatus("100%");
}

public static void copyStreams(InputStream in, OutputStream out, long totalLen)
    throws Exception {

    byte[] buffer = new byte[ (50 * 1000)];
    // Reads are capped at the bytes still expected, so nothing past totalLen is consumed. Once
    // remainingLen reaches 0, a zero-length read returns 0 and ends the loop. A totalLen of 0
    // never enters the loop, so it never divides by zero.
    int remainingLen = (int)totalLen;
    int readSize = remainingLen;
    if (readSize > buffer.length) {
        readSize = buffer.length;
    }
    int numRead = read(in, buffer, readSize);
    while (numRead > 0) {
        out.write(buffer, 0, numRead);
        // This assumes this will never be more than 100
        int progress = (int) ( ( (totalLen - remainingLen) * 100) / totalLen);
        setProgressBar(progress);
        setProgressStatus("" + progress);
        remainingLen = remainingLen - numRead;
        readSize = remainingLen;
        if (readSize > buffer.length) {
            readSize = buffer.length;
        }
        numRead = read(in, buffer, readSize);
        TimeSharer.yield();
    }
    setProgressBar(100);
    setProgressStatus("100%");
}

public static boolean getResourceAsFile(String filename)
    throws Exception {

    return getResourceAsFile(filename, null);
}

/**
 * With no destination, an existing file of that name in the current directory counts as got and
 * nothing is copied. Otherwise the resource is saved under the same name. A destination that is a
 * directory gets the filename appended. Returns false when no stream is found.
 */
public static boolean getResourceAsFile(String filename, String destinationFilename)
    throws Exception {

    boolean got = false;
    String destname = destinationFilename;
    if (destname == null) {
        File f = new File(filename);
        if (f.exists()) {
            got = true;
            log("got " + filename + " from current directory");
        }
        else {
            destname = filename;
        }
    }
    if (!got) {
        InputStream in = getResourceAsStream(filename);
        File destFile = new File(destname);
        // The dest name can either be a filename, or the path to contain the filename
        if (destFile.isDirectory()) {
            destFile = new File(destname, filename);
        }
        boolean copied = false;
        if (in != null) {
            copied = getFile(destFile.getPath(), in);
        }
        got = copied;
        if (in != null) {
            in.close();
        }
    }
    return got;
}

/**
 * Looks for the named data via DataFinder, then as a resource via LangUtilities.
 */
public static InputStream getResourceAsStream(String filename) {
    // Tries DataFinder first, then LangUtilities. On null, the last LangUtilities exception is
    // logged.
    InputStream in;
    log("searching for " + filename + " via DataFinder");
    in = DataFinder.getStream(filename);
    if (in == null) {
        // If that doesn't work, try the LangUtilities as a last resort
        log("searching for " + filename + " via LangUtilities");
        in = LangUtilities.getResourceAsStream(filename);
    }
    if (in == null) {
        log(LangUtilities.getLastException());
    }
    return in;
}

public static URL getResource(String filename) {
    URL url = LangUtilities.getResource(filename);
    if (url == null) {
        log(LangUtilities.getLastException());
    }
    return url;
}

/**
 * Saves the stream under the same name it was looked up by. The data passes through the
 * LineEndingInputFilter wrapping added by getFileStream.
 */
public static boolean getFile(String filename)
    throws Exception {

    boolean got = false;
    InputStream in = null;
    InputStream remoteIn = null;
    in = getFileStream(filename);
    if (in != null) {
        got = getFile(filename, in);
        in.close();
    }
    return got;
}

/**
 * A null stream throws NullPointerException; otherwise in is always closed and true is returned.
 */
public static boolean getFile(String destFilename, InputStream in)
    throws Exception {

    boolean outputFileOpen = false;
    if (in != null) {
        byte[] buf = new byte[ (50 * 1000)];
        int numRead;
        debug("Saving input stream as " + destFilename);
        FileOutputStream out = new FileOutputStream(destFilename);
        outputFileOpen = true;
        numRead = read(in, buf);
        while (numRead > 0) {
            out.write(buf, 0, numRead);
            numRead = read(in, buf);
            Thread.yield();
        }
        outputFileOpen = false;
        out.close();

        in.close();
    }
    else {
        throw new NullPointerException();
    }

    return true;
}

/**
 * Gets a stream for the file, trying resources first and then the host url.
 */
public static InputStream getFileStream(String filename)
    throws Exception {

    // Resources are tried first, and the host url is only consulted when no resource stream was
    // found. Without a host url, null is returned when no resource is found. A failed fetch from
    // the host url is tried up to five times in all before its exception is thrown.
    boolean getFile = false;
    int tries = 1;
    InputStream in = null;
    InputStream remoteIn = null;
    while (!getFile) {
        try {
            remoteIn = getResourceAsStream(filename);
            if (remoteIn != null) {
                in = new LineEndingInputFilter(filename, remoteIn);
                getFile = true;
            }
        }
        catch (Throwable t) {
            String msg = "getFileStream: File not found: " + filename;
            log(msg, t);
        }
        if (hostUrl != null && hostUrl.length() > 0) {
            if (in == null || !getFile) {
                try {
                    in = getFileStreamFromUrl(filename);
                    getFile = true;
                }
                catch (FileNotFoundException fnfe) {
                    log(fnfe);
                    try {
                        in = getResourceAsStream(filename);
                    }
                    catch (Throwable t) {
                        String msg = "getFileStream: Resource not found: " + filename;
                        log(msg, t);
                    }
                    getFile = true;
                }
                catch (UnknownHostException uhe) {
                    String msg = "getFileStream: Host not found: " + hostUrl;
                    logError(msg);
                    getFile = true;
                }
                catch (Exception e) {
                    log("getFileStream: filename: " + filename + ", host url: " + hostUrl, e);
                    String errMsg;
                    boolean retry = tries < 5;
                    if (retry) {
                        tries++;
                        errMsg = "Trying again to get " + filename;
                    }
                    else {
                        errMsg = "Unable to load " + filename;
                    }
                    logError(errMsg + ": " + e);
                    if (!retry) {
                        throw e;
                    }
                }
            }
        }
        else {
            // No host url to try: the result stays null when no resource was found
            getFile = true;
        }
        // Be nice, give up control periodically
        Thread.yield();
    }

    return in;
}

/**
 * Returns -1 whenever available() reports nothing ready, even if the stream has not ended.
 */
public static int read(InputStream in)
    throws IOException {

    int bytesRead;
    if (in.available() > 0) {
        bytesRead = in.read();
    }
    else {
        bytesRead = -1;
    }
    return bytesRead;
}

public static int read(InputStream in, byte[] buf)
    throws IOException {

    return in.read(buf);
}

public static int read(InputStream in, byte[] buf, int amountToRead)
    throws IOException {

    return in.read(buf, 0, amountToRead);
}

/**
 * Returns true if this is the root directory.
 *
 * @see com.valbeza.io.FileSystem#isRootDirectory(File)
 */
public static boolean isRootDirectory(String pathname) {
    // Matches "/" on Unix-like systems, or any path ending in ":\" such as C:\ on Windows. The
    // match is on the exact path string.
    boolean isRootDir = false;
    if (File.separator.equals(pathname) || (OS.isWindows() && pathname.endsWith(":\\"))) {
        isRootDir = true;
    }
    return isRootDir;
}

/**
 * Returns true if this is the root directory.
 *
 * @see com.valbeza.io.FileSystem#isRootDirectory(String)
 */
public static boolean isRootDirectory(File dir) {
    return isRootDirectory(dir.getPath());
}

/**
 * Reads are capped by the length taken at the start, so bytes appended afterwards are not
 * included. Progress follows the same pattern as copyStreams(in, out, totalLen). An empty file
 * yields CRC 0.
 */
public static long getCrc(File file)
    throws Exception {

    CRC32 crc = new CRC32();

    // Initial setup
    FileInputStream fin = new FileInputStream(file);
    byte[] buf = new byte[ ( (50 * 1000))];

    long totalSize = file.length();
    int remainingSize = (int)totalSize;
    int readSize = remainingSize;
    if (readSize > buf.length) {
        readSize = buf.length;
    }

    // Read and update crc
    int len = 0;
    len = read(fin, buf, readSize);
    while (len > 0) {
        crc.update(buf, 0, len);
        // This assumes this will never be more than 100
        int progress = (int) ( ( (totalSize - remainingSize) * 100) / totalSize);
        setProgressBar(progress);
        setProgressStatus("" + progress);
        remainingSize = remainingSize - len;
        readSize = remainingSize;
        if (readSize > buf.length) {
            readSize = buf.length;
        }
        len = read(fin, buf, readSize);
        TimeSharer.yield();
    }
    setProgressBar(100);
    setProgressStatus("100%");
    fin.close();

    return crc.getValue();
}

public static void setHostUrl(String url) {
    hostUrl = url;
}

public static void setProgressBar(JProgressBar pb) {
    progressBar = pb;
}

public static JProgressBar getProgressBar() {
    return progressBar;
}

public static void setProgressStatus(JLabel ps) {
    progressStatus = ps;
}

public static JLabel getProgressStatus() {
    return progressStatus;
}

/**
 * The filename is resolved against hostUrl by standard URL rules. A host url whose last segment
 * has no trailing slash loses that segment. Returns null when no host url is set.
 */
private static final InputStream getFileStreamFromUrl(String filename)
    throws Exception {

    LineEndingInputFilter lif = null;
    if (hostUrl != null && hostUrl.length() > 0) {
        try {
            URL host = new URL(hostUrl);
            URL url = new URL(host, filename);
            log("Getting file stream from url " + url);
            URLConnection uc = url.openConnection();
            uc.connect();
            InputStream remoteIn = uc.getInputStream();
            lif = new LineEndingInputFilter(remoteIn, false);
        }
        catch (Exception e) {
            throw e;
        }
    }
    return lif;
}

/**
 * The progress updates are no-ops until a bar or label has been set.
 */
static void setProgressBar(int progress) {
    if (progressBar != null) {
        UiLayoutUtilities.update(progressBar, progress);
    }
}

static void setProgressStatus(String percentComplete) {
    if (progressStatus != null) {
        UiLayoutUtilities.update(progressStatus, percentComplete);
    }
}

/**
 * Deletes only plain files; subdirectories are left for removeSubdirectories. One failure does not
 * stop the rest.
 */
private static final boolean removeFiles(File dir) {
    boolean allFilesRemoved = true;
    String[] filenames = dir.list();
    for (int i = 0; i < filenames.length; ++i) {
        File f = new File(dir, filenames[i]);
        if (!f.isDirectory()) {
            if (!f.delete()) {
                allFilesRemoved = false;
            }
        }
    }
    return allFilesRemoved;
}

/**
 * Each subdirectory is removed through removeDirectory, so the root check applies at every level.
 * The "." and ".." guard keeps the recursion from climbing to a parent. One failure does not stop
 * the rest.
 */
public static boolean removeSubdirectories(File dir) {
    boolean allSubdirsRemoved = true;
    String[] filenames = dir.list();
    if (filenames != null) {
        for (int i = 0; i < filenames.length; ++i) {
            // Do not delete the top directory!
            if (!filenames[i].equals(".") && !filenames[i].equals("..")) {
                File f = new File(dir, filenames[i]);
                if (f.isDirectory()) {
                    boolean dirRemoved = removeDirectory(f.getAbsolutePath());
                    if (!dirRemoved) {
                        allSubdirsRemoved = false;
                    }
                }
            }
        }
    }
    return allSubdirsRemoved;
}

static void log(String msg) {
    msg = "FileSystem: " + msg;
    startLogging();
    fileSystemLog.write(msg);
    debug(msg);
}

static void log(Throwable t) {
    startLogging();
    fileSystemLog.write(t);
    if (debugging) {
        t.printStackTrace();
    }
}

static void log(String msg, Throwable t) {
    log(msg);
    log(t);
}

static void logError(String msg) {
    msg = "FileSystem: " + msg;
    startLogging();
    fileSystemLog.write(msg);
    debug(msg);
}

/**
 * The "filesystem" log is created on first use, so every logging method calls this first.
 */
static void startLogging() {
    if (fileSystemLog == null) {
        fileSystemLog = new Log("filesystem");
    }
}

private final static void debug(String msg) {
    if (debugging) System.out.println(msg);
}

}
