/*
 * Locates a data resource by name and returns an open InputStream, or null when every enabled
 * search fails. getStream tries the search steps in turn and stops at the first non-null stream;
 * each step catches its own exceptions and reports failure as null. The datapath list and the
 * three enable flags are static state shared by all callers; addDirectory and findInDatapath
 * synchronize on the class around datapath, while the flag setters do not. The returned stream is
 * left open for the caller.
 */
package com.valbeza.util;

import com.valbeza.io.FixZipBugInputFilter;
import com.valbeza.io.ZipEntryInputStream;
import com.valbeza.io.Zipper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Finds data resources by searching, in this order:
 * 1) the directories added with addDirectory;
 * 2) the resource name as an ordinary file;
 * 3) getResourceAsStream and getResource on this class;
 * 4) the directories, jar and zip files in the classpath.
 * Steps 1, 3 and 4 can each be disabled.
 */
public class DataFinder
{
    private static final boolean debugging = false;

    /**
     * Because theStream starts as null, the first check reduces to the datapath flag; the
     * ordinary-file step has no flag and runs whenever the datapath step gives null.
     */
    public static InputStream getStream(String resourceName) {
        InputStream theStream = null;

        debug("Getting stream for " + resourceName);

        if (theStream == null && datapathEnabled)
            theStream = findInDatapath(resourceName);

        // check to see if this is an ordinary file
        if (theStream == null) {
            theStream = findAsFile(resourceName);
        }

        if (theStream == null && getResourceEnabled) {
            // try getResourceAsStream and then getResource
            theStream = findAsResource(resourceName);
        }

        if (theStream == null && classpathEnabled) {
            // we couldn't find the resource using getResourceAsStream,
            // so now look for the file in the CLASSPATH
            theStream = findInClasspath(resourceName);
        }

        if (theStream == null)
            debug("Unable to find stream for resource: " + resourceName);
        else
            debug("Got stream for resource: " + resourceName);

        return theStream;
    }

    public static synchronized void addDirectory(String dirName) {
        addDirectory(new File(dirName));
    }

    /**
     * Only names that exist as directories at call time are kept; others are dropped silently, and
     * the same directory can be added more than once.
     */
    public static synchronized void addDirectory(File dir) {
        if (dir.isDirectory())
            datapath.add(dir);
    }

    public static boolean isGetResourceEnabled() {
        return getResourceEnabled;
    }

    public static void setGetResourceEnabled(boolean getResourceEnabled) {
        DataFinder.getResourceEnabled = getResourceEnabled;
    }

    public static boolean isDatapathEnabled() {
        return datapathEnabled;
    }

    public static void setDatapathEnabled(boolean datapathEnabled) {
        DataFinder.datapathEnabled = datapathEnabled;
    }

    public static boolean isClasspathEnabled() {
        return classpathEnabled;
    }

    public static void setClasspathEnabled(boolean classpathEnabled) {
        DataFinder.classpathEnabled = classpathEnabled;
    }


    /**
     * Directories are tried in the order they were added; the first one holding a file of that
     * name that opens wins.
     */
    private final static synchronized InputStream findInDatapath(String resourceName) {
        FileInputStream theStream = null;

        debug("Searching for resource in data path");

        Iterator i = datapath.iterator();
        while (theStream == null && i.hasNext()) {
            theStream = getFileStream((File)i.next(), resourceName);
            Thread.yield();
        }

        if (theStream == null)
            debug("Not in datapath");

        return theStream;
    }

    /**
     * A relative name is resolved against the working directory; a missing or unreadable file
     * makes FileInputStream throw, which is caught and gives null.
     */
    private final static InputStream findAsFile(String resourceName) {
        FileInputStream theStream = null;

        debug("Searching for resource as a file");

        try {
            theStream = new FileInputStream(new File(resourceName));
            if (theStream == null) {
                debug("Not an ordinary file");
            }
        } catch (Throwable e) {
            debug(e);
        }

        return theStream;
    }

    /**
     * A new DataFinder is created only to get its Class, so a name without a leading slash
     * resolves relative to this class's package.
     */
    private final static InputStream findAsResource(String resourceName) {
        debug("Searching for resource as a resourceStream");

        // get a stream for this resource, which might be in a jar file;
        // first try to use getResourceAsStream
        InputStream theStream = (new DataFinder()).getClass()
                .getResourceAsStream(resourceName);
        if (theStream == null) {
            debug(resourceName + " not found by getResourceAsStream");
        }

        if (theStream == null) {
            // If getResource also returns null, calling openStream throws a NullPointerException,
            // which the catch turns into a null result.
            try {
                theStream = (new DataFinder()).getClass()
                            .getResource(resourceName).openStream();
            } catch (Throwable e) {
                debug(e);
            }
        }

        return theStream;
    }

    private final static InputStream findInClasspath(String resourceName) {
        InputStream theStream = null;

        debug("Searching for resource in classpath");

            String cp = null;
            ZipFile zipFile = null;
            String zipFilename = null;
            // The classpath is split by PathEnumeration on the platform path separator, so on
            // Unix-like systems "lib/a.jar:classes" is tried as lib/a.jar and then classes.
            cp = System.getProperty("java.class.path", "");

            PathEnumeration path = new PathEnumeration(cp);
            while (theStream == null && path.hasMoreElements()) {
                zipFilename = (String)path.nextElement();

                File classpathItemAsFile = new File(zipFilename);
                // A directory item is searched like a datapath entry; any other item is handed to
                // Zipper, and is skipped when Zipper gives no zip file or no matching entry.
                if (classpathItemAsFile.isDirectory())
                    theStream = getFileStream(classpathItemAsFile, resourceName);
                else {
                    zipFile = Zipper.getZipFile(zipFilename);

                    if (zipFile != null) {
                        ZipEntry zipEntry = Zipper.getZipEntry(zipFile, resourceName);

                        if (zipEntry != null) {
                            try {
                                ZipEntryInputStream zipEntryInputStream = new ZipEntryInputStream(zipFile, zipEntry);
                                theStream = new FixZipBugInputFilter(zipEntryInputStream);
                            } catch (Throwable e) {
                                debug(e);
                            }
                        }
                    }
                }
                // Yielding between items lets other threads run during a long scan.
                Thread.yield();
            }

        if (theStream == null)
            debug("Not in classpath");

        return theStream;
    }

    /**
     * Returns null rather than throwing when the file is missing or cannot be opened.
     */
    private final static FileInputStream getFileStream(File dir, String resourceName) {
        FileInputStream theStream = null;

        try {
            debug("Getting " + resourceName + " from " + dir.getPath());
            File file = new File(dir, resourceName);
            theStream = new FileInputStream(file);
        } catch (Throwable e) {
            debug(e);
        }

        return theStream;
    }

    private final static void debug(String s) {
    }

    private final static void debug(Throwable e) {
    }

    // extra directories to search for data
    static List datapath = new Vector();
    // whether to search with getResourceAsStream and getResource
    static boolean getResourceEnabled = true;

    // whether to search the extra directories
    static boolean datapathEnabled = true;

    // whether to search the classpath
    static boolean classpathEnabled = true;
}
