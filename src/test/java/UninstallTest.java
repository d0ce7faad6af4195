/*
 * Checks what the uninstall script written by an install removes. A silent install runs in a child
 * JVM whose user.home points at a temporary home, then sh sources the script from the application
 * directory and waits for it. The third test calls JUninstall.main in process on a hand-written
 * spec of tab-separated commands and captures what it prints. Each case asserts both what is gone
 * and what must survive: user files, folders that are not empty, and targets reached through a
 * symbolic link.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.valbeza.JExpress.Uninstaller.JUninstall;

/**
 * The uninstall script an install writes, on Unix and Mac, and the rules of the spec commands.
 */
public class UninstallTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A silent install of the example in a child JVM with the user's home and JVM options. */
    File install(File home, String... options) throws Exception {
        File pkg = PackageFixture.make(tmp.newFolder("pkg"), "");
        File app = new File(tmp.getRoot(), "my app");
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.add("-Duser.home=" + home);
        command.addAll(Arrays.asList(options));
        command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), "load", "-q", app.getPath()));
        Process process = new ProcessBuilder(command).directory(pkg).inheritIO().start();
        assertTrue(process.waitFor(120, TimeUnit.SECONDS));
        return app;
    }

    /** Runs the script, waiting for the uninstaller it starts in the background. */
    void uninstall(File app) throws Exception {
        // The script is sourced in the same shell, so wait covers the background jobs it starts.
        new ProcessBuilder("sh", "-c", ". ./uninstall; wait").directory(app).inheritIO().start().waitFor();
    }

    @Test
    public void uninstallScriptRemovesTheInstallButNotUserFiles() throws Exception {
        File home = tmp.newFolder("home");
        File kde = new File(home, ".kde/share/applnk");
        File gnome = new File(home, ".gnome-desktop");
        kde.mkdirs();
        gnome.mkdirs();
        File app = install(home);
        // With a .gnome-desktop folder in the user's home, a desktop entry is expected under a
        // folder named after the application.
        assertTrue(new File(gnome, "Hello Example/Hello Example.desktop").exists());
        // The launcher changes into the directory, whose name holds a blank, without a complaint
        Process hello = new ProcessBuilder(new File(app, "hello").getPath(), "-text").redirectErrorStream(true).start();
        assertEquals("Hello from the example application", new String(hello.getInputStream().readAllBytes()).trim());
        Files.write(new File(app, "notes.txt").toPath(), "mine".getBytes());

        uninstall(app);
        // The user file keeps the application directory alive, and nothing else may remain; both
        // desktop folders must end up empty.
        assertArrayEquals(new String[] {"notes.txt"}, app.list());
        assertArrayEquals(new String[0], kde.list());
        assertArrayEquals(new String[0], gnome.list());
    }

    @Test
    public void macLaunchersStartTheAppAndAreUninstalled() throws Exception {
        // The JDK picks its font setup by os.name, so a Mac name needs one of its own here
        File fonts = tmp.newFile("fontconfig.properties");
        // A minimal font setup with a single latin-1 font, passed through sun.awt.fontconfig.
        Files.write(fonts.toPath(), ("version=1\nsequence.allfonts=latin-1\n"
            + "allfonts.latin-1=-x-x-medium-r-normal--*-%d-*-*-p-*-iso8859-1\n").getBytes());
        File app = install(tmp.newFolder("home"), "-Dos.name=Mac OS X", "-Dsun.awt.fontconfig=" + fonts);

        File hello = new File(app, "hello");
        Process process = new ProcessBuilder(hello.getPath(), "-text").start();
        assertEquals("Hello from the example application", new String(process.getInputStream().readAllBytes()).trim());
        String spec = PackageFixture.read(new File(app, "JExpress/uninstall"));
        // Each delfile line must end with the path itself, for the launcher and for the uninstall
        // script.
        assertTrue(spec.contains("delfile\t" + hello + "\n"));
        assertTrue(spec.contains("delfile\t" + new File(app, "uninstall") + "\n"));

        uninstall(app);
        // With no user files, the whole application directory must go.
        assertFalse(app.exists());
    }

    @Test
    public void specCommandsRemoveOnlyWhatTheyName() throws Exception {
        File dir = tmp.newFolder("dir");
        File outside = tmp.newFolder("outside");
        new File(outside, "linked.txt").createNewFile();
        File tree = new File(dir, "tree");
        tree.mkdir();
        Files.createSymbolicLink(new File(tree, "link").toPath(), outside.toPath());
        File kept = new File(dir, "kept");
        kept.mkdir();
        new File(kept, "user.txt").createNewFile();
        new File(dir, "sub").mkdir();
        new File(dir, "emptied").mkdir();
        new File(dir, "emptied/last.txt").createNewFile();
        new File(dir, "sub/installed.txt").createNewFile();
        new File(dir, "JExpress").mkdir();
        Files.write(new File(dir, "JExpress/filelist.txt").toPath(), "sub/installed.txt\n".getBytes());
        Files.write(new File(dir, "old").toPath(), "new".getBytes());
        Files.write(new File(dir, "copy").toPath(), "mine".getBytes());
        Files.write(new File(dir, "over").toPath(), "mine".getBytes());
        File spec = new File(dir, "JExpress/uninstall");
        // Worked outcome: deltree on the missing folder prints nothing; deltree on tree removes
        // the link but not linked.txt; kept stays and is reported; old becomes renamed ("new");
        // copy keeps "mine"; over becomes "new"; delmanifest removes sub/installed.txt, sub and
        // the JExpress folder.
        Files.write(spec.toPath(), ("title\tT\ninstalldir\t" + dir + "\n"
            + "deltree\t" + dir + "/missing\n"
            + "deltree\t" + tree + "\n"
            + "deldirifempty\t" + kept + "\n"
            + "deldirifempty\t" + dir + "/emptied\n"
            + "renfile\t" + dir + "/old\t" + dir + "/renamed\n"
            + "copyfile\t" + dir + "/renamed\t" + dir + "/copy\n"
            + "overwritefile\t" + dir + "/renamed\t" + dir + "/over\n"
            + "delmanifest\t" + dir + "\n"
            // appended after the deldirifempty line, which still sees the folder emptied
            + "delfile\t" + dir + "/emptied/last.txt\n").getBytes());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Standard output is captured so the exact report can be compared, and the finally block
        // restores it even if the uninstaller throws.
        System.setOut(new PrintStream(out, true));
        try {
            JUninstall.main(new String[] {spec.getPath()});
        } finally {
            System.setOut(stdout);
        }

        assertFalse(tree.exists());
        assertTrue(new File(outside, "linked.txt").exists());
        assertTrue(new File(kept, "user.txt").exists());
        // Only the title line and the one refusal are printed; every successful removal is silent.
        assertEquals("Uninstalling T\nNot removed: " + kept + " (not empty)\n", out.toString());
        assertFalse(new File(dir, "old").exists());
        assertEquals("mine", PackageFixture.read(new File(dir, "copy")));
        assertEquals("new", PackageFixture.read(new File(dir, "over")));
        // the installed file, its folder, the list and the spec go; the folder is left with the rest
        assertArrayEquals(new String[] {"copy", "kept", "over", "renamed"}, sorted(dir.list()));
    }

    /**
     * File.list gives no order, so names are sorted before the array comparison.
     */
    String[] sorted(String[] names) {
        Arrays.sort(names);
        return names;
    }
}
