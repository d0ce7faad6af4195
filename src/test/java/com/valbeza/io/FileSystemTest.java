package com.valbeza.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSystemTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 20000)
    public void aFileFoundNowhereWithoutAHostUrlGivesNoStream() throws Exception {
        FileSystem.setHostUrl(null);
        assertNull(FileSystem.getFileStream("no-such-file-anywhere.txt"));
    }

    @Test
    public void copyingAFileOntoItselfByRelativeAndAbsolutePathKeepsItsData() throws Exception {
        File file = tmp.newFile("data.txt");
        Files.write(file.toPath(), "data".getBytes());
        String relative = Paths.get(System.getProperty("user.dir")).toAbsolutePath().relativize(file.toPath()).toString();
        FileSystem.copyFile(relative, file.getAbsolutePath());
        assertEquals("data", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void removingADirectoryLeavesTheDirectoryALinkInItPointsTo() throws Exception {
        File outside = tmp.newFolder("outside");
        File kept = new File(outside, "kept.txt");
        kept.createNewFile();
        File dir = tmp.newFolder("dir");
        Files.createSymbolicLink(new File(dir, "link").toPath(), outside.toPath());
        assertTrue(FileSystem.removeDirectory(dir));
        assertTrue(!dir.exists());
        assertTrue(kept.exists());
    }

    @Test
    public void stringOverwriterReplacesAnOccurrenceAtTheEndOfTheFile() throws Exception {
        File file = tmp.newFile("start.sh");
        Files.write(file.toPath(), "run @DIR@".getBytes());
        StringOverwriter overwriter = new StringOverwriter();
        overwriter.setFilename(file.getPath());
        overwriter.setFromString("@DIR@");
        overwriter.setToString("/a");
        assertTrue(overwriter.change());
        assertEquals("run /a   ", new String(Files.readAllBytes(file.toPath())));
    }
}
