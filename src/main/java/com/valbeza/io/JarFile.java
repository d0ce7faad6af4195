package com.valbeza.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A jar file that single entries can be unarchived from. The files it writes are remembered, so
 * that those in a temporary directory can be deleted when the installer ends.
 */
public class JarFile extends ZipFile {

    /** Every file unarchived by any JarFile. */
    static Vector unarchivedFiles = new Vector();

    /**
     * Writes the entry into the directory, under the entry's own path.
     * @throws IOException if the jar has no such entry.
     */
    public void unarchiveFileToDirectory(String entryName, File directory) throws Exception {
        ZipEntry entry = getEntry(entryName.replace('\\', '/'));
        if (entry == null) {
            throw new IOException(entryName + " not found in " + getName());
        }
        File file = new File(directory, entry.getName().replace('/', File.separatorChar));
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        InputStream in = getInputStream(entry);
        try {
            FileSystem.copyStreamToFile(in, file);
        } finally {
            in.close();
        }
        unarchivedFiles.addElement(file);
    }

    /**
     * Adds the unarchived files that lie in the directory, or below it, to the temporary files.
     */
    public static void addUnarchiveToTempFiles(String directory) {
        try {
            String dirPath = new File(directory).getCanonicalPath() + File.separator;
            for (Enumeration e = unarchivedFiles.elements(); e.hasMoreElements();) {
                File file = (File)e.nextElement();
                if (file.getCanonicalPath().startsWith(dirPath)) {
                    TempFiles.add(file);
                }
            }
        } catch (Throwable t) {
            // Files that can't be added are left in place
        }
    }

    public JarFile(String filename) throws IOException {
        super(filename);
    }

    public JarFile(File directory, String filename) throws IOException {
        super(new File(directory, filename));
    }
}
