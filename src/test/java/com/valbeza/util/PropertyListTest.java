package com.valbeza.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertyListTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(String text) throws Exception {
        File file = folder.newFile("list.properties");
        try (Writer w = new FileWriter(file)) {
            w.write(text);
        }
        return file;
    }

    @Test
    public void loadFromFileClosesIt() throws Exception {
        File fds = new File("/proc/self/fd");
        assumeTrue(fds.isDirectory());
        File file = write("a=1\n");
        PropertyList list = new PropertyList();
        int before = fds.list().length;
        for (int i = 0; i < 50; i++)
            assertTrue(list.load(file));
        assertTrue(fds.list().length - before < 10);
    }

    @Test
    public void loadFromFileReportsAReadError() throws Exception {
        File file = write("a=1\nb=\\u00zz\n");
        assertFalse(new PropertyList().load(file));
    }

    @Test
    public void saveToFileReportsAWriteError() {
        File full = new File("/dev/full");
        assumeTrue(full.canWrite());
        PropertyList list = new PropertyList();
        list.setProperty("a", "1");
        assertFalse(list.save(full));
    }
}
