/*
 * Checks the uninstall spec that CustomUninstaller writes when the title and paths hold accented
 * letters. Files to delete are recorded both before `save` and before `prepend`. The spec is then
 * read back in the platform charset and compared line by line, tab-separated, with the title, the
 * install directory and each deleted file.
 */
package com.valbeza.JExpress.Installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The uninstall spec that custom code writes through CustomUninstaller.
 */
public class CustomUninstallerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void prependKeepsTheLinesOfAnAccentedTitleAndPath() throws Exception {
        File dir = tmp.newFolder("M\u00fcller");
        // The spec is read back from `dir/JExpress/uninstall`, so this subfolder is created first.
        new File(dir, "JExpress").mkdir();
        CustomUninstaller uninstaller = new CustomUninstaller();
        uninstaller.deleteFile(new File(dir, "Stra\u00dfe.txt").getPath());
        assertTrue(uninstaller.save(dir.getPath(), "Caf\u00e9"));
        uninstaller.deleteFile(new File(dir, "first.txt").getPath());
        // The expected text puts `first.txt`, recorded after `save`, ahead of the `Straße.txt`
        // line that `save` had already written.
        assertTrue(uninstaller.prepend(dir.getPath()));

        // Read as the uninstaller reads it, in the platform's charset
        String spec = new String(Files.readAllBytes(new File(dir, "JExpress/uninstall").toPath()), Charset.defaultCharset());
        assertEquals("title\tCaf\u00e9\ninstalldir\t" + dir + "\ndelfile\t" + new File(dir, "first.txt")
            + "\ndelfile\t" + new File(dir, "Stra\u00dfe.txt") + "\n", spec);
    }
}
