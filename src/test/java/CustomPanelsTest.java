/*
 * Runs packages whose control files name custom wizard panels and checks what each install leaves
 * behind. Each test first calls pkg, which builds a package in a fresh temporary folder and points
 * app at a new application folder that does not exist yet, so every later step uses the app of the
 * latest pkg call. The package then runs through WizardDriver, either silently via silent or with
 * a scripted list of steps that press buttons, look for shown text and fill text fields.
 * Assertions read files under app, the package's errors.log and installer.log, and the uninstall
 * spec.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.UIManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.valbeza.JExpress.Installer.CustomInstaller;
import com.valbeza.JExpress.Installer.CustomUninstaller;
import com.valbeza.io.Log;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

/**
 * Installs of packages that name custom panels in their control file, each in a child JVM that
 * this class's main drives.
 */
public class CustomPanelsTest {

    /**
     * Gives each test its own folders, which JUnit removes after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set anew by each pkg call, so a test that builds two packages checks the second install in a
     * folder of its own.
     */
    File app;

    File pkg(String control, String... files) throws Exception {
        File pkg = PackageFixture.make(tmp.newFolder(), control, files);
        // The tests read installer.log from the package folder; creating it empty here means it
        // exists even for a run that ends before the wizard starts.
        new File(pkg, "installer.log").createNewFile();
        // Only the path is made; tests that need a previous install create its subfolders
        // themselves with mkdirs.
        app = new File(tmp.newFolder(), "app");
        return pkg;
    }

    /**
     * Any steps come first, then "--" and "-q" with the application path. For silent(pkg) the
     * driver gets just "--", "-q" and app's path.
     */
    int silent(File pkg, String... steps) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList(steps));
        args.addAll(Arrays.asList("--", "-q", app.getPath()));
        return PackageFixture.run(pkg, "WizardDriver", args.toArray(new String[0]));
    }

    /**
     * The name may hold subfolders, as in "JExpress/uninstall".
     */
    String read(File dir, String name) throws Exception {
        return PackageFixture.read(new File(dir, name));
    }

    @Test
    public void platformPropertiesSurviveAReinstall() throws Exception {
        // The package ships the file with from=package, but the backup panel runs after the
        // directory is chosen and the restore panel after files are installed, so the user's
        // edited copy must win.
        File pkg = pkg("customAfterDirectoryWizardPanelClass=BackupProperties\n"
            + "customAfterFilesInstalledWizardPanelClass=RestoreProperties\n",
            "platforms/Linux/platform.properties", "from=package\n");
        // Stands in for an earlier install whose platform file the user changed.
        new File(app, "platforms/Linux").mkdirs();
        Files.write(new File(app, "platforms/Linux/platform.properties").toPath(), "edited=1\n".getBytes());
        silent(pkg);
        assertEquals("edited=1\n", read(app, "platforms/Linux/platform.properties"));
        // Checks that the install itself still finished around the two panels.
        assertTrue(new File(app, "Hello.class").exists());
    }

    @Test
    public void classFilesMoveToTheBuildPackageAndTheRegistrationClassGoes() throws Exception {
        // One property value can list several panels separated by spaces, given by short or fully
        // qualified names.
        File pkg = pkg("customAfterInstallWizardPanelClass=CopyClassFiles com.valbeza.JExpress.Installer.TIPanel\n",
            "JExpressRegistration.class", "r", "com/valbeza/JExpress/Build/Other.class", "o");
        silent(pkg);
        File build = new File(app, "com/valbeza/JExpress/Build");
        assertTrue(new File(build, "Hello.class").exists());
        assertFalse(new File(app, "Hello.class").exists());
        // The registration class shipped in the package must not be copied along with the other
        // class files.
        assertFalse(new File(build, "JExpressRegistration.class").exists());
        String spec = read(app, "JExpress/uninstall");
        assertTrue(spec.startsWith("title\t"));
        assertTrue(spec.contains("delfile\t" + new File(build, "Hello.class")));
        // Each uninstall line is a keyword and a path separated by a tab.
        assertTrue(spec.contains("deltree\t" + new File(app, "com")));
    }

    @Test
    public void aClassFileThatCannotBeCopiedStaysInPlace() throws Exception {
        // No Build package in the application, so the copy fails
        File pkg = pkg("customAfterInstallWizardPanelClass=CopyClassFiles\n");
        silent(pkg);
        // errors.log is read from the package folder, not from the application.
        assertTrue(read(pkg, "errors.log").contains("Unable to copy class files"));
        // The failed copy must leave the original class file where it was installed.
        assertTrue(new File(app, "Hello.class").exists());
    }

    @Test
    public void themePackAndPlatformRuntimeAreCopied() throws Exception {
        File pkg = pkg("customLookAndFeel=true\nthemePackFilename=skin.zip\n"
            + "customAfterFilesInstalledWizardPanelClass=CopyThemePack\n"
            + "customAfterInstallWizardPanelClass=com.valbeza.JExpress.Installer.CopyPlatformFiles\n",
            "platforms/Linux/platform.properties", "a=1\n");
        // These files go straight into the package folder, outside the files pkg is given.
        Files.write(new File(pkg, "skin.zip").toPath(), "pack".getBytes());
        Files.write(new File(pkg, "jrelnx.bin").toPath(), "runtime".getBytes());
        silent(pkg);
        assertEquals("pack", read(app, "JExpress/skin.zip"));
        assertEquals("runtime", read(app, "platforms/Linux/jrelnx.bin"));
        // The runtime copy is also queued for deletion at uninstall.
        assertTrue(read(app, "JExpress/uninstall").contains("delfile\t" + new File(app, "platforms/Linux/jrelnx.bin")));
    }

    @Test
    public void failedPlatformCopyIsLoggedAndTheNextPanelStillWaits() throws Exception {
        File pkg = pkg("customAfterFilesInstalledWizardPanelClass=com.valbeza.JExpress.Installer.CopyPlatformFiles ShowHtmlReadMe\n",
            "platforms/Linux/platform.properties", "a=1\n");
        // A directory where the runtime file should be makes the copy fail.
        new File(pkg, "jrelnx.bin").mkdir();
        Files.write(new File(pkg, "read-me.html").toPath(), "<html><body>Read this</body></html>".getBytes());
        // Without -q the wizard is interactive: "text:0:" fills the first text field with the
        // application path, and the trailing "--" passes no installer arguments. The read-me must
        // still be shown and wait for Next after the failed copy.
        assertEquals(0, PackageFixture.run(pkg, "WizardDriver", "press:Next >>", "text:0:" + app,
            "press:Install", "see:Read this", "press:Next >>", "press:Finished", "--"));
        assertTrue(read(pkg, "errors.log").contains("Unable to copy jrelnx.bin"));
    }

    @Test
    public void browserIsFoundOrAskedFor() throws Exception {
        // The request panel comes after the find panel in the same list.
        String control = "customAfterFilesInstalledWizardPanelClass=FindBrowserName RequestBrowserName\n";
        // Found in jex.developer: the request panel is skipped
        File pkg = pkg(control, "jex.developer", "browser=/bin/sh\n");
        assertEquals(0, PackageFixture.run(pkg, "WizardDriver", "press:Next >>", "text:0:" + app,
            "press:Install", "press:Finished", "--"));
        // The browser entry found in the package's jex.developer ends up in the installed copy.
        assertTrue(read(app, "jex.developer").contains("browser=/bin/sh"));

        // None found: an empty entry is refused with a question, then the answer is saved
        pkg = pkg(control);
        // Pressing Next with an empty entry shows the question; Yes returns to the panel, where
        // /bin/sh is typed in.
        assertEquals(0, PackageFixture.run(pkg, "WizardDriver", "press:Next >>", "text:0:" + app,
            "press:Install", "see:Select your web browser", "press:Next >>", "see:No web browser was given.",
            "press:Yes", "text:0:/bin/sh", "press:Next >>", "press:Finished", "--"));
        assertTrue(read(app, "jex.developer").contains("browser=/bin/sh"));
    }

    @Test
    public void htmlLicenceWaitsForAcceptanceThenReadMeShows() throws Exception {
        File pkg = pkg("customAfterWelcomeWizardPanelClass=ShowHtmlLicense ShowHtmlReadMe\n");
        Files.write(new File(pkg, "license.html").toPath(), "<html><body><b>Licence terms</b></body></html>".getBytes());
        Files.write(new File(pkg, "read-me.html").toPath(), "<html><body>Read this</body></html>".getBytes());
        // "off:" checks that the license panel's Next button is disabled until the "Accept
        // license" control is pressed; the two labels differ only in case and the arrows.
        assertEquals(0, PackageFixture.run(pkg, "WizardDriver", "press:Next >>", "see:Licence terms",
            "off:Accept License>>", "press:Accept license", "press:Accept License>>", "see:Read this",
            "press:Next >>", "text:0:" + app, "press:Install", "press:Finished", "--"));
        assertTrue(new File(app, "Hello.class").exists());
    }

    @Test
    public void customerDetailsGoToUpdateControlAndAShortSerialIsRefused() throws Exception {
        File pkg = pkg("customAfterMenusWizardPanelClass=CustomerUpdatePanel\n");
        // Fields 0, 1 and 2 are name, user id and serial. A seven-digit serial, 1234567, is
        // refused with a message, and after OK an eight-digit one, 12345678, is accepted.
        assertEquals(0, PackageFixture.run(pkg, "WizardDriver", "press:Next >>", "text:0:" + app,
            "press:Install", "see:Update On Demand Configuration", "text:0:Ann Example", "text:1:ann01",
            "text:2:1234567", "press:Next >>", "see:Invalid user id and/or serial number.", "press:OK",
            "text:2:12345678", "press:Next >>", "press:Finished", "--"));
        String control = read(app, "JExpress/update.control");
        assertTrue(control.contains("licenseeName=Ann Example"));
        assertTrue(control.contains("userName=ann01"));
        assertTrue(control.contains("password=12345678"));
    }

    @Test
    public void dataFileGoesToTheHomeFolderForItsInstallType() throws Exception {
        File pkg = pkg("customAfterInstallWizardPanelClass=MoveLicenseFile\n", "PhDTData.dat", "data");
        File home = tmp.newFolder("home");
        File settings = tmp.newFile("silent.properties");
        // After -q a settings file is given instead of a directory; it names the application
        // folder and the install type that picks the data file's destination.
        Files.write(settings.toPath(), ("applicationDirectory=" + app + "\ninstallType=PhDTServer\n").getBytes());
        // The set: step makes user.home the temporary home folder, so the data file lands there.
        PackageFixture.run(pkg, "WizardDriver", "set:user.home=" + home, "--", "-q", settings.getPath());
        assertEquals("data", read(home, ".acmeclient/PhDTData.dat"));
        // Running the installed uninstaller on its spec must remove the moved data file, which
        // shows the move was recorded for uninstall.
        PackageFixture.run(app, "com.valbeza.JExpress.Uninstaller.JUninstall", new File(app, "JExpress/uninstall").getPath());
        assertFalse(new File(home, ".acmeclient/PhDTData.dat").exists());
    }

    @Test
    public void trialPackageEndsOnNoOrWhenTooOld() throws Exception {
        // The package's creation time in milliseconds is appended after Secs=.
        String trial = "customBeforeInstallWizardPanelClass=com.valbeza.JExpress.Installer.JExpressCustomClass\nSecs=";
        // 24 × 60 × 60 × 1000 = 86400000 milliseconds in a day.
        long day = 86400000L;
        String note = "see:This installer may only be used for in-house evaluation for 5 days after it's created.";

        File pkg = pkg(trial + System.currentTimeMillis() + "\n");
        // Answering No to the creator question shows the evaluation note and ends before the
        // wizard starts.
        assertEquals(0, PackageFixture.run(pkg, "WizardDriver", "see:Did you create this installation package?",
            "press:No", note, "press:OK", "--"));
        assertFalse(read(pkg, "installer.log").contains("Starting wizard"));

        // Seven days back, 604800000 ms, is past the allowed time, so even Yes ends with the note.
        pkg = pkg(trial + (System.currentTimeMillis() - 7 * day) + "\n");
        assertEquals(0, PackageFixture.run(pkg, "WizardDriver", "press:Yes", note, "press:OK", "--"));
        assertFalse(read(pkg, "installer.log").contains("Starting wizard"));

        // Within the allowed days the install goes on
        pkg = pkg(trial + (System.currentTimeMillis() - 5 * day) + "\n");
        // Five days back, 432000000 ms, is still accepted.
        assertEquals(0, PackageFixture.run(pkg, "WizardDriver", "press:Yes", "press:Next >>", "text:0:" + app,
            "press:Install", "press:Finished", "--"));
        assertTrue(new File(app, "Hello.class").exists());
    }

    @Test
    public void unknownOrNonPanelClassesAreLoggedAndTheInstallGoesOn() throws Exception {
        // NoSuchPanel cannot be loaded, and java.lang.String loads but has no (PropertyList, Log)
        // constructor; both are logged and the install goes on.
        File pkg = pkg("customAfterDirectoryWizardPanelClass=NoSuchPanel java.lang.String\n");
        silent(pkg);
        String errors = read(pkg, "errors.log");
        assertTrue(errors.contains("Could not load custom class \"NoSuchPanel\""));
        assertTrue(errors.contains("Error while instantiating constructor for custom class \"java.lang.String\""));
        assertTrue(new File(app, "Hello.class").exists());
    }

    @Test
    public void themePackSetsTheSkinAndABrokenOneFallsBack() throws Exception {
        // Probe is named by its binary name, with $ for the nested class.
        String control = "customLookAndFeel=true\nthemePackFilename=skin.zip\n"
            + "customAfterInstallWizardPanelClass=CustomPanelsTest$Probe\n";
        File pkg = pkg(control);
        themePack(new File(pkg, "skin.zip"));
        silent(pkg);
        // Probe logs the localized Yes followed by the look-and-feel ID, so " Yes SkinLF" shows
        // the theme pack took effect.
        assertTrue(read(pkg, "installer.log").contains(" Yes SkinLF"));

        pkg = pkg(control);
        // A file that is not a zip must not stop the install; the Metal look and feel is used
        // instead.
        Files.write(new File(pkg, "skin.zip").toPath(), "not a zip".getBytes());
        silent(pkg);
        String log = read(pkg, "installer.log");
        assertTrue(log.contains("Unable to use custom UI"));
        assertTrue(log.contains(" Yes Metal"));
    }

    @Test
    public void customCodeSeesTheInstallerAndQueuesUninstallLines() throws Exception {
        File pkg = pkg("customAfterInstallWizardPanelClass=CustomPanelsTest$Probe\n");
        silent(pkg);
        String log = read(pkg, "installer.log");
        Matcher temp = Pattern.compile("added temp dir: (\\S+)").matcher(log);
        assertTrue(temp.find());
        // Probe logs getTempDirectory, which must match the temp directory the installer logged.
        assertTrue(log.contains("probe " + temp.group(1) + " Yes "));
        String spec = read(app, "JExpress/uninstall");
        assertTrue(spec.startsWith("title\t"));
        // The three queued actions appear in order; the third-party app line is the program and
        // then each argument, all separated by tabs.
        assertTrue(spec.contains("delfile\t/gone/a\nrenfile\t/gone/b\t/gone/c\n/gone/tool\t-q\t/gone\n"));
    }

    /** A theme pack of the skin library: its definition, a GTK style and one image. */
    static void themePack(File zip) throws Exception {
        // The pack holds its definition, which points at gtkrc, the gtkrc style with pixmap
        // images, and the one image all of them use.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("skinlf-themepack.xml"));
        out.write("<skinlf-themepack><skin url=\"gtkrc\"/></skinlf-themepack>".getBytes());
        out.putNextEntry(new ZipEntry("gtkrc"));
        String images = "";
        // Builds five image entries, all pointing at a.png.
        for (String image : new String[] { "BOX state = NORMAL shadow = OUT", "CHECK shadow = IN",
                                           "CHECK shadow = OUT", "OPTION shadow = IN", "OPTION shadow = OUT" }) {
            images += "image { function = " + image + " file = \"a.png\" }\n";
        }
        out.write(("style \"default\" {\nbg[NORMAL] = { 0.2, 0.5, 0.3 }\nengine \"pixmap\" {\n" + images
            + "}\n}\nclass \"*\" style \"default\"\n").getBytes());
        out.putNextEntry(new ZipEntry("a.png"));
        // An 8 by 8 blank image; ImageIO.write leaves the stream open, so close below finishes the
        // zip.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        out.close();
    }

    /** A custom panel as a package adds one: it calls CustomInstaller and CustomUninstaller. */
    public static class Probe extends WizardPanel {

        /**
         * The wizard builds custom panels by reflection through this constructor.
         */
        public Probe(PropertyList propertyList, Log errorLog) {
            super(propertyList, errorLog);
        }

        /**
         * Works only when the panel is shown, not when it is left.
         */
        public void setActive(boolean active) {
            if (active) {
                // The log line is "probe", the temp directory, the localized Yes, the
                // look-and-feel ID and the multiple-directory flag, separated by spaces.
                CustomInstaller.logToInstaller("probe " + CustomInstaller.getTempDirectory() + ' '
                    + CustomInstaller.getLocalizedString("Yes") + ' ' + UIManager.getLookAndFeel().getID()
                    + " multipleDirInstall " + CustomInstaller.multipleDirInstall());
                CustomUninstaller uninstaller = new CustomUninstaller();
                uninstaller.deleteFile("/gone/a");
                uninstaller.renameFile("/gone/b", "/gone/c");
                uninstaller.runThirdPartyApp("/gone/tool", new String[] { "-q", "/gone" });
                uninstaller.append(getPropertyList().getProperty("applicationDirectory"));
            }
        }
    }
}
