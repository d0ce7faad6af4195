package com.valbeza.runtime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExecTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void commandArraySplitsAtBlanksOutsideQuotes() {
        assertArrayEquals(new String[] { "java", "-cp", "\"a b.jar:c\"", "Main", "x" },
            Exec.getCommandArray("java  -cp \"a b.jar:c\" Main x "));
    }

    @Test
    public void commandLinesGoThroughTheShellInTheDirectory() throws Exception {
        Exec.runCommand("echo done >out.txt", tmp.getRoot().getPath());
        assertEquals("done\n", new String(Files.readAllBytes(new File(tmp.getRoot(), "out.txt").toPath())));
        assertEquals(3, Exec.execCommand("exit 3"));
    }
}
