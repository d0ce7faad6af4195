/*
 * Tests GZipper, JarFile, Zipper and TempFiles. Each test builds small archives in a per-test
 * temporary folder, using the JDK zip streams or the Commons Compress tar stream, then extracts or
 * counts entries and compares the files written.
 */
package com.valbeza.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArchiveTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Decodes in the platform charset; all contents written here are ASCII, so they match the
     * `getBytes` strings.
     */
    String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void gzipperFindsEntriesInAnyOrderAndTranslatesText() throws Exception {
        File archive = tmp.newFile("files.tar.gz");
        TarArchiveOutputStream tar = new TarArchiveOutputStream(new GZIPOutputStream(new FileOutputStream(archive)));
        String[] names = { "a.txt", "lib/b.dat", "c.txt" };
        for (int i = 0; i < names.length; i++) {
            byte[] data = ("line " + i + "\r\n").getBytes();
            TarArchiveEntry entry = new TarArchiveEntry(names[i]);
            // The tar header records the size, so it must equal the number of bytes written before
            // `closeArchiveEntry`.
            entry.setSize(data.length);
            tar.putArchiveEntry(entry);
            tar.write(data);
            tar.closeArchiveEntry();
        }
        tar.close();

        // Only `.txt` counts as text, so `c.txt` gets the platform line separator while
        // `lib/b.dat` keeps its CRLF.
        LineEndingInputFilter.setTextExtensions("txt");
        File out = tmp.newFolder("out");
        GZipper gzipper = new GZipper();
        gzipper.openGzipFile(archive.getPath());
        // `c.txt` is the third entry, so asking for it first moves the reader past `lib/b.dat`.
        gzipper.unarchiveFile("c.txt", out);
        // behind the current entry: found after the archive is opened again
        gzipper.unarchiveFile("lib/b.dat", out);
        gzipper.closeGzipFile();

        assertEquals("line 2" + System.getProperty("line.separator"), read(new File(out, "c.txt")));
        assertEquals("line 1\r\n", read(new File(out, "lib/b.dat")));
        // `a.txt` was never asked for, so only the named entries may appear.
        assertTrue(!new File(out, "a.txt").exists());
    }

    @Test
    public void jarFileUnarchivesAnEntryAndRefusesAMissingOne() throws Exception {
        File jar = tmp.newFile("install.jar");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar));
        zip.putNextEntry(new ZipEntry("dir/x.txt"));
        zip.write("x".getBytes());
        zip.close();

        File out = tmp.newFolder("out");
        JarFile jarFile = new JarFile(tmp.getRoot(), "install.jar");
        jarFile.unarchiveFileToDirectory("dir/x.txt", out);
        assertEquals("x", read(new File(out, "dir/x.txt")));
        // `fail` is reached only if asking for the missing entry does not throw an `IOException`.
        try {
            jarFile.unarchiveFileToDirectory("missing.txt", out);
            fail("a missing entry must throw");
        } catch (java.io.IOException expected) {
        }
        jarFile.close();

        // What was unarchived into a directory is deleted with the temporary files
        JarFile.addUnarchiveToTempFiles(out.getPath());
        TempFiles.delete();
        assertTrue(!new File(out, "dir/x.txt").exists());
    }

    /**
     * `newFolder("root")` throws if the folder already exists, so each test calls this at most
     * once.
     */
    File folderOfTwoFiles() throws Exception {
        File root = tmp.newFolder("root");
        new File(root, "a.txt").createNewFile();
        new File(root, "b.txt").createNewFile();
        return root;
    }

    @Test
    public void gzipperCountsAnArchiveTwice() throws Exception {
        // The archive lies in the temporary root, outside the folder it archives.
        File archive = new File(tmp.getRoot(), "root.tar.gz");
        new GZipper().archiveDirectory(archive, folderOfTwoFiles());
        GZipper gzipper = new GZipper();
        // Two files give a count of 2, and a second call on the same instance must give the same
        // answer.
        assertEquals(2, gzipper.getCount(archive.getPath()));
        assertEquals(2, gzipper.getCount(archive.getPath()));
    }

    @Test
    public void gzipperCountsTheArchiveItHasJustWritten() throws Exception {
        File archive = new File(tmp.getRoot(), "root.tar.gz");
        GZipper gzipper = new GZipper();
        gzipper.archiveDirectory(archive, folderOfTwoFiles());
        // The same instance that wrote the archive counts it straight after writing.
        assertEquals(2, gzipper.getCount(archive.getPath()));
    }

    @Test
    public void zipperMakesADirectoryEntryAsADirectory() throws Exception {
        File zipFile = tmp.newFile("dirs.zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
        // The trailing slash marks a directory entry. `putNextEntry` closes the previous entry, so
        // no `closeEntry` calls are needed.
        zip.putNextEntry(new ZipEntry("dir/"));
        zip.putNextEntry(new ZipEntry("dir/x.txt"));
        zip.write("x".getBytes());
        zip.close();

        File out = tmp.newFolder("out");
        Zipper.unzipFilesToDirectory(zipFile.getPath(), out.getPath());
        // Reading `x.txt` passes only if `dir` was created as a directory rather than as a file.
        assertEquals("x", read(new File(out, "dir/x.txt")));
    }
}
