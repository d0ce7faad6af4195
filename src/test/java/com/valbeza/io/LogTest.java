package com.valbeza.io;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aLogStartedForANewFileWritesItsMessages() throws Exception {
        Log log = new Log(tmp.getRoot(), "fresh");
        log.startLogging();
        log.write("first message");
        log.stopLogging();
        String text = new String(Files.readAllBytes(new File(tmp.getRoot(), "fresh.log").toPath()));
        assertTrue(text, text.contains("first message"));
    }
}
