/*
 * Drives complete installs of a package built by PackageFixture, each in a separate JVM that
 * PackageFixture.run starts in the package directory, and then checks the application directory
 * and logs left behind. The GUI cases pass WizardDriver a list of steps in prefix:value form, such
 * as pressing a button or typing into a text field. The silent cases pass load a -q switch
 * followed by either a directory or a properties file. Each test builds its own package under the
 * per-test temporary folder, and all file contents are read back as ISO-8859-1 text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Whole installs of the example package, each in a child JVM as a user starts them.
 */
public class InstallerTest {

    /**
     * The rule gives each test a fresh root that is deleted afterwards, so the fixed names "pkg"
     * and "app" never clash between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File pkg() throws Exception {
        // Both files carry CRLF line ends, but the GUI test expects readme.txt to arrive as
        // "one\ntwo\n" while data.bin keeps its bytes "a\r\nb" unchanged.
        return PackageFixture.make(tmp.newFolder("pkg"), "", "readme.txt", "one\r\ntwo\r\n", "data.bin", "a\r\nb");
    }

    @Test
    public void guiInstallWritesFilesLauncherAndUninstallSpec() throws Exception {
        File pkg = pkg();
        File app = new File(tmp.getRoot(), "app");
        // The log is created empty in the package directory before the run; the last check of this
        // test searches it for the temp directory entry.
        new File(pkg, "installer.log").createNewFile();
        // The steps move to the directory page, type the target path, install, and then close the
        // final panel.
        PackageFixture.run(pkg, "WizardDriver", "press:Next >>", "text:" + app, "press:Install", "press:Finished", "--");

        assertEquals("one\ntwo\n", PackageFixture.read(new File(app, "readme.txt")));
        assertEquals("a\r\nb", PackageFixture.read(new File(app, "data.bin")));
        assertTrue(new File(app, "Hello.class").exists());
        // filelist.txt under JExpress is expected to name every unpacked file, so readme.txt must
        // appear in it; the archive itself must not be copied into the application.
        assertTrue(PackageFixture.read(new File(app, "JExpress/filelist.txt")).contains("readme.txt"));
        assertFalse(new File(app, "ExampleJex.tar.gz").exists());

        File launcher = new File(app, "hello");
        assertTrue(launcher.canExecute());
        // The generated launcher is run directly, which needs its executable bit, and with -text
        // the example prints one line to standard output.
        Process hello = new ProcessBuilder(launcher.getPath(), "-text").start();
        assertEquals("Hello from the example application", new String(hello.getInputStream().readAllBytes()).trim());

        // The uninstall spec is made of tab-separated command lines, and it must delete the
        // launcher and the manifest of the application directory.
        String spec = PackageFixture.read(new File(app, "JExpress/uninstall"));
        assertTrue(spec.contains("delfile\t" + launcher.getPath()));
        assertTrue(spec.contains("delmanifest\t" + app.getPath()));

        // The logs are back in the package directory and the temp directory is gone
        Matcher temp = Pattern.compile("added temp dir: (\\S+)").matcher(PackageFixture.read(new File(pkg, "installer.log")));
        assertTrue(temp.find());
        assertFalse(new File(temp.group(1)).exists());
    }

    @Test
    public void cancelAsksThenEndsWithoutInstalling() throws Exception {
        File pkg = pkg();
        File app = new File(tmp.getRoot(), "app");
        // After Cancel, a confirmation is answered with Yes before any file is written, so the
        // target directory must never be created.
        PackageFixture.run(pkg, "WizardDriver", "press:Next >>", "text:" + app, "press:Cancel", "press:Yes", "--");
        assertFalse(app.exists());
    }

    @Test
    public void silentInstallIntoTheDirectoryGiven() throws Exception {
        // The blank in "quiet dir" tests that the path arrives as one argument and is used as is.
        File app = new File(tmp.getRoot(), "quiet dir");
        assertEquals(0, PackageFixture.run(pkg(), "load", "-q", app.getPath()));
        assertTrue(new File(app, "Hello.class").exists());
        assertTrue(new File(app, "hello").canExecute());
    }

    @Test
    public void silentInstallFromAPropertiesFile() throws Exception {
        File pkg = pkg();
        File app = new File(tmp.getRoot(), "fromfile");
        File settings = tmp.newFile("silent.properties");
        // Here the argument after -q names a properties file rather than a directory, and its
        // applicationDirectory entry gives the target.
        Files.write(settings.toPath(), ("applicationDirectory=" + app + "\n").getBytes());
        PackageFixture.run(pkg, "load", "-q", settings.getPath());
        assertTrue(new File(app, "Hello.class").exists());

        // Without applicationDirectory the installer logs why and installs nothing
        Files.write(settings.toPath(), "installType=x\n".getBytes());
        new File(pkg, "installer.log").createNewFile();
        PackageFixture.run(pkg, "load", "-q", settings.getPath());
        assertTrue(PackageFixture.read(new File(pkg, "installer.log")).contains("no application directory property in " + settings));
    }

    @Test
    public void jvmUnpackedInTheTempFolderIsInstalledWithTheAppAndItsLaunchersUseIt() throws Exception {
        // The extra control lines name a bundled JVM, its self-extractor jre.bin, and an install
        // location relative to the application directory.
        File pkg = PackageFixture.make(tmp.newFolder("pkg"),
            "jvmName=Bundled\njvmSelfExtractor=jre.bin\npredefinedJvmInstallDir=[$AppDir]/jre\n");
        // The package directory stands for the temp folder of a native start: its settings, the
        // folder started from, and the JVM's shell self-extractor, which unpacks where it is run
        Files.write(new File(pkg, "native.properties").toPath(), ("nativeJvmInstalledInTemp=true\nnativeJvmHomeDir=" + pkg + "\n").getBytes());
        Files.write(new File(pkg, "startdir.txt").toPath(), tmp.getRoot().getPath().getBytes());
        // jre.bin is a shell script that creates bin/java as a wrapper exec'ing this test's own
        // java, so the installed "JVM" really runs the example.
        Files.write(new File(pkg, "jre.bin").toPath(), ("mkdir bin && printf '#!/bin/sh\\nexec %s \"$@\"\\n' '"
            + new File(System.getProperty("java.home"), "bin/java") + "' >bin/java && chmod +x bin/java\n").getBytes());
        File app = new File(tmp.getRoot(), "app");
        PackageFixture.run(pkg, "load", "-q", app.getPath());

        File jre = new File(app, "jre");
        // After the install, native.properties must point at app/jre instead of the package
        // directory, and the launcher must call that java followed by " -cp".
        assertTrue(PackageFixture.read(new File(pkg, "native.properties")).contains("nativeJvmHomeDir=" + jre + "\n"));
        assertTrue(PackageFixture.read(new File(app, "hello")).contains(new File(jre, "bin/java") + " -cp"));
        Process hello = new ProcessBuilder(new File(app, "hello").getPath(), "-text").start();
        assertEquals("Hello from the example application", new String(hello.getInputStream().readAllBytes()).trim());
    }

    @Test
    public void finalPanelTellsWhereTheNativeJvmIs() throws Exception {
        File pkg = PackageFixture.make(tmp.newFolder("pkg"), "jvmName=Bundled\njvmVersion=17\n");
        File jre = tmp.newFolder("jre");
        Files.write(new File(pkg, "native.properties").toPath(), ("nativeJvmInstalled=true\nnativeJvmHomeDir=" + jre + "\n").getBytes());
        Files.write(new File(pkg, "startdir.txt").toPath(), tmp.getRoot().getPath().getBytes());
        // Exit value 0 requires every step to match, including the two "see:" texts that give the
        // JVM name, its version and its home directory.
        assertEquals(0, PackageFixture.run(pkg, "WizardDriver", "press:Next >>", "text:" + new File(tmp.getRoot(), "app"),
            "press:Install", "see:Bundled 17 Installed in:", "see:" + jre, "press:Finished", "--"));
    }

    @Test
    public void controlFileWithoutPackageNameIsRefused() throws Exception {
        File pkg = tmp.newFolder("broken");
        Files.write(new File(pkg, "jex.control").toPath(), "author=x\n".getBytes());
        new File(pkg, "installer.log").createNewFile();
        // Without a package name the installer shows an error, which OK dismisses; the message is
        // expected in errors.log in the package directory.
        PackageFixture.run(pkg, "WizardDriver", "press:OK", "--");
        assertTrue(PackageFixture.read(new File(pkg, "errors.log")).contains("Unable to load properties for installer."));
    }

    @Test
    public void themePackCopyInTheSharedTempFolderIsGoneAfterTheInstall() throws Exception {
        File pkg = PackageFixture.make(tmp.newFolder("pkg"), "customLookAndFeel=true\nthemePackFilename=skin.zip\n");
        new File(pkg, "installer.log").createNewFile();
        // Starting one second early means a copy written during this install still counts as new
        // where file times are rounded down to whole seconds.
        long start = System.currentTimeMillis() - 1000;
        CustomPanelsTest.themePack(new File(pkg, "skin.zip"));
        assertEquals(0, PackageFixture.run(pkg, "load", "-q", new File(tmp.getRoot(), "app").getPath()));
        // The control lines turn on the custom look and feel, with skin.zip as the theme pack that
        // CustomPanelsTest.themePack writes.
        assertFalse(PackageFixture.read(new File(pkg, "installer.log")).contains("Unable to use custom UI"));

        // The shared temp folder keeps no copy made by this install
        for (File left : new File(System.getProperty("java.io.tmpdir")).listFiles((dir, name) -> name.startsWith(".__tempThemePack"))) {
            assertTrue(left.lastModified() < start);
        }
    }
}
