package com.valbeza.runtime;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JRETest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void commandWithoutAClasspathRunsTheClassInTheDirectory() throws Exception {
        File dir = tmp.getRoot();
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), "example/app/Hello.java");
        // Without a classpath java looks in the directory, as from a shell with no CLASSPATH set
        Exec.runCommand("unset CLASSPATH; " + JRE.getCommandPrefix("java") + "Hello -text >out.txt", dir.getPath());
        assertEquals("Hello from the example application\n", new String(Files.readAllBytes(new File(dir, "out.txt").toPath())));
    }
}
