/*
 * Builds small packages with PackageFixture, each with control lines that turn on a wizard panel
 * or an install mode. It installs each package either through WizardDriver in a child JVM or
 * silently with load -q, then checks the installed tree, errors.log, installer.log or menus.log.
 * In the groups package each install type, Core or Docs, holds a folder group that holds a file
 * set, so the tests can see which files land in which directory. Waiting is a custom panel that
 * counts the threads still inside a text panel's setActive.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valbeza.JExpress.Installer.CustomInstaller;
import com.valbeza.io.FileGroup;
import com.valbeza.io.Log;
import com.valbeza.security.SecurityUtilities;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;
import com.valbeza.util.StringConversions;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The panels InstallWizard adds when the control file asks for them, in whole installs.
 */
public class WizardPanelsTest {

    /**
     * A fresh folder for each test; silentInstallsTakeTheGivenType also deletes and re-creates it
     * between its two rounds.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The directory is not created here, so the installer decides whether it comes into existence
     * and tests can check that it did not.
     */
    File dir(String name) {
        return new File(tmp.getRoot(), name);
    }

    static String group(String name, String description, String... elements) {
        // Serialised FileGroup properties. For example, group("Core", "The program", "coreFolder")
        // is a type named Core with that description, and it holds the folder group coreFolder.
        return new FileGroup(name, description, new Vector(Arrays.asList(elements))).getProperties().toString();
    }

    /** A package of two install types: Core (Hello.class, lib/core.txt) and Docs (docs/manual.txt). */
    File groupsPackage(String controlLines) throws Exception {
        Hashtable map = new Hashtable();
        map.put("coreSet", new Vector(Arrays.asList("Hello.class", "lib/core.txt")));
        map.put("docsSet", new Vector(Arrays.asList("docs/manual.txt")));
        // The chain is type to folder group to file set to files. For example, Docs holds
        // docsFolder, which holds docsSet, which relativeFileMap maps to docs/manual.txt.
        String control = "fileGroupsTypes=" + StringConversions.fromStrings(new String[] {
                group("Core", "The program", "coreFolder"), group("Docs", "The manual", "docsFolder") })
            + "\nfileGroupsFolders=" + StringConversions.fromStrings(new String[] {
                group("coreFolder", "", "coreSet"), group("docsFolder", "", "docsSet") })
            + "\nrelativeFileMap=" + StringConversions.fromHashtable(map) + "\n" + controlLines;
        // The two extra files are given with their contents: lib/core.txt holds "core" and
        // docs/manual.txt holds "manual".
        File pkg = PackageFixture.make(tmp.newFolder("pkg"), control, "lib/core.txt", "core", "docs/manual.txt", "manual");
        // gzipList.txt lists all three files by relative path, one per line.
        Files.write(new File(pkg, "gzipList.txt").toPath(), "Hello.class\nlib/core.txt\ndocs/manual.txt\n".getBytes());
        return pkg;
    }

    @Test
    public void passwordIsAskedFirstAndAWrongOneRefused() throws Exception {
        // Only the digest of "secret" goes into the control file.
        File pkg = PackageFixture.make(tmp.newFolder("pkg"),
            "installPasswordDigest=" + SecurityUtilities.toDigestString("secret") + "\n");
        // The wrong password is refused and OK closes the error. The right one then gets through
        // the remaining pages to Install.
        PackageFixture.run(pkg, "WizardDriver", "text:wrong", "press:Next >>", "press:OK", "text:secret",
            "press:Next >>", "press:Next >>", "text:" + dir("app"), "press:Install", "press:Finished", "--");
        // The refusal is logged to errors.log, yet the second attempt still installs.
        assertTrue(PackageFixture.read(new File(pkg, "errors.log")).contains("Incorrect password"));
        assertTrue(new File(dir("app"), "Hello.class").exists());
    }

    @Test
    public void licenceInItsLanguageMustBeAcceptedAndReadmeIsShown() throws Exception {
        File pkg = PackageFixture.make(tmp.newFolder("pkg"),
            "installLicenseFilename=license.txt\ninstallReadmeFilename=readme.txt\n");
        Files.write(new File(pkg, "license.txt").toPath(), "Plain licence\n".getBytes());
        Files.write(new File(pkg, "license.txt.en").toPath(), "English licence\n".getBytes());
        Files.write(new File(pkg, "readme.txt").toPath(), "Read me\n".getBytes());
        // The licence shown must be the text from license.txt.en, not the plain file. Next is only
        // expected to work after the accept button is pressed.
        PackageFixture.run(pkg, "WizardDriver", "press:Next >>", "see:English licence",
            "press:I accept the license agreement", "press:Next >>", "see:Read me", "press:Next >>",
            "text:" + dir("app"), "press:Install", "press:Finished", "--");
        assertTrue(new File(dir("app"), "Hello.class").exists());

        // Silently no one can accept it: the install ends at once and says why
        assertEquals(0, PackageFixture.run(pkg, "load", "-q", dir("quiet").getPath()));
        assertFalse(dir("quiet").exists());
        assertTrue(PackageFixture.read(new File(pkg, "errors.log")).contains("license must be accepted in the installation wizard"));
    }

    @Test
    public void singleTypeInstallsOnlyTheChosenTypesFiles() throws Exception {
        // multipleFileGroups alone lets one type be chosen, so pressing Docs leaves Core's files
        // out.
        File pkg = groupsPackage("multipleFileGroups=true\n");
        PackageFixture.run(pkg, "WizardDriver", "press:Next >>", "press:Docs", "press:Next >>",
            "text:" + dir("app"), "press:Install", "press:Finished", "--");
        assertTrue(new File(dir("app"), "docs/manual.txt").exists());
        assertFalse(new File(dir("app"), "lib/core.txt").exists());
    }

    /** A launcher for each type: runCore and runDocs. */
    static String typeMenus() {
        // Each menu is a PropertyList stored as a string under its type name.
        // associatedInstallType ties the launcher runCore to Core and runDocs to Docs.
        PropertyList menus = new PropertyList();
        for (String type : new String[] { "Core", "Docs" }) {
            PropertyList menu = new PropertyList();
            menu.setProperty("shortName", "run" + type);
            menu.setProperty("longName", type);
            menu.setProperty("executableFile", "Hello.class");
            menu.setProperty("useJavaCommandPrefix", "true");
            menu.setProperty("commandLineArguments", "");
            menu.setProperty("iconFilename", "");
            menu.setProperty("associatedInstallType", type);
            menus.setProperty(type, menu.toString());
        }
        return "menus=" + menus + "\n";
    }

    @Test
    public void multipleTypesAreInstalledOneAfterTheOther() throws Exception {
        // With singleInstallType false and multipleInstallTypes true, both types end up installed
        // after Docs is pressed, launchers included.
        File pkg = groupsPackage("multipleFileGroups=true\nsingleInstallType=false\nmultipleInstallTypes=true\n" + typeMenus());
        PackageFixture.run(pkg, "WizardDriver", "press:Next >>", "press:Docs", "press:Next >>",
            "text:" + dir("app"), "press:Install", "press:Finished", "--");
        assertTrue(new File(dir("app"), "docs/manual.txt").exists());
        assertTrue(new File(dir("app"), "lib/core.txt").exists());
        assertTrue(new File(dir("app"), "runCore").canExecute());
        assertTrue(new File(dir("app"), "runDocs").canExecute());

        // The uninstall removes the files of both types
        PackageFixture.run(dir("app"), "com.valbeza.JExpress.Uninstaller.JUninstall", new File(dir("app"), "JExpress/uninstall").getPath());
        assertFalse(dir("app").exists());
    }

    @Test
    public void componentsGoIntoTheirOwnDirectoriesWithTheirOwnUninstallSpec() throws Exception {
        File pkg = groupsPackage("multipleComponents=true\n" + typeMenus());
        // One directory page per component, Core first and then Docs, each ending with its own
        // Install press.
        PackageFixture.run(pkg, "WizardDriver", "press:Next >>", "press:Docs", "press:Next >>",
            "see:Core Installation directory", "text:" + dir("core"), "press:Install",
            "see:Docs Installation directory", "text:" + dir("docs"), "press:Install", "press:Finished", "--");
        assertTrue(new File(dir("core"), "lib/core.txt").exists());
        assertTrue(new File(dir("docs"), "docs/manual.txt").exists());
        assertFalse(new File(dir("docs"), "lib/core.txt").exists());
        // Each directory holds only its own component's launcher
        assertTrue(new File(dir("core"), "runCore").exists());
        assertFalse(new File(dir("core"), "runDocs").exists());
        assertTrue(new File(dir("docs"), "runDocs").exists());
        assertFalse(new File(dir("docs"), "runCore").exists());
        // Each uninstall list starts with a title line naming its own component.
        assertTrue(PackageFixture.read(new File(dir("docs"), "JExpress/uninstall")).startsWith("title\tDocs"));
        assertTrue(PackageFixture.read(new File(dir("core"), "JExpress/uninstall")).startsWith("title\tCore"));
    }

    @Test
    public void servletGroupsGoIntoTheirOwnDirectories() throws Exception {
        File pkg = groupsPackage("isServlet=true\n");
        // With isServlet each group gets a directory page headed by its description, so "The
        // program" takes Core and "The manual" takes Docs.
        PackageFixture.run(pkg, "WizardDriver", "press:Next >>", "see:The program", "text:" + dir("core"), "press:Next >>",
            "see:The manual", "text:" + dir("docs"), "press:Install", "press:Finished", "--");
        assertTrue(new File(dir("core"), "lib/core.txt").exists());
        assertTrue(new File(dir("docs"), "docs/manual.txt").exists());
        assertFalse(new File(dir("docs"), "lib/core.txt").exists());
    }

    @Test
    public void servletMenuWithoutItsShortNameIsNotMade() throws Exception {
        // The menus of typeMenus, with the short name of Core's taken out
        PropertyList menus = new PropertyList();
        // typeMenus returns "menus=" followed by the list and a newline, so the prefix is cut off
        // and the rest trimmed before parsing.
        menus.fromString(typeMenus().substring("menus=".length()).trim());
        PropertyList core = menus.getPropertyListProperty("Core");
        core.setProperty("shortName", "");
        menus.setProperty("Core", core.toString());
        File pkg = groupsPackage("isServlet=true\nmenus=" + menus + "\n");
        // Created empty before the run; the assertions read it afterwards.
        new File(pkg, "menus.log").createNewFile();
        File settings = new File(pkg, "silent.properties");
        // The silent settings give the main directory, the Core type, and one directory per group,
        // keyed applicationDirectory plus the group name.
        Files.write(settings.toPath(), ("applicationDirectory=" + dir("core") + "\ninstallType=Core\napplicationDirectoryCore="
            + dir("core") + "\napplicationDirectoryDocs=" + dir("docs") + "\n").getBytes());
        assertEquals(0, PackageFixture.run(pkg, "load", "-q", settings.getPath()));
        assertTrue(new File(dir("core"), "lib/core.txt").exists());
        String log = PackageFixture.read(new File(pkg, "menus.log"));
        // Core is logged as lacking a short name, and no "added menu" line follows for it.
        assertTrue(log.contains("Core does not include a short name"));
        assertFalse(log.contains("added menu: Core"));
    }

    @Test
    public void silentInstallsTakeTheGivenType() throws Exception {
        for (String kind : new String[] { "multipleFileGroups", "multipleComponents" }) {
            // The probe panel's log line must say multipleDirInstall true only in the
            // multipleComponents round.
            File pkg = groupsPackage(kind + "=true\ncustomAfterInstallWizardPanelClass=CustomPanelsTest$Probe\n");
            new File(pkg, "installer.log").createNewFile();
            File settings = new File(pkg, "silent.properties");
            Files.write(settings.toPath(), ("applicationDirectory=" + dir(kind) + "\ninstallType=Docs\n").getBytes());
            assertEquals(0, PackageFixture.run(pkg, "load", "-q", settings.getPath()));
            assertTrue(new File(dir(kind), "docs/manual.txt").exists());
            assertFalse(new File(dir(kind), "lib/core.txt").exists());
            // Custom code is told whether the install goes into directories of its own
            assertTrue(PackageFixture.read(new File(pkg, "installer.log")).contains("multipleDirInstall " + kind.equals("multipleComponents")));
            // Empties the folder so the next round's newFolder("pkg") does not clash with this
            // one.
            tmp.delete();
            tmp.create();
        }
    }

    @Test
    public void silentComponentsInstallWithoutTypesInstallsEverything() throws Exception {
        // multipleComponents without any types; a plain directory argument still installs every
        // file.
        File pkg = PackageFixture.make(tmp.newFolder("pkg"), "multipleComponents=true\n", "lib/core.txt", "core");
        assertEquals(0, PackageFixture.run(pkg, "load", "-q", dir("app").getPath()));
        assertTrue(new File(dir("app"), "lib/core.txt").exists());
    }

    @Test
    public void missingReadmeIsSkippedAndNothingWaitsForIt() throws Exception {
        File pkg = PackageFixture.make(tmp.newFolder("pkg"),
            "installReadmeFilename=missing.txt\ncustomAfterInstallWizardPanelClass=WizardPanelsTest$Waiting\n");
        new File(pkg, "installer.log").createNewFile();
        // A silent install whose readme file is absent must still finish and install.
        assertEquals(0, PackageFixture.run(pkg, "load", "-q", dir("app").getPath()));
        assertTrue(new File(dir("app"), "Hello.class").exists());
        // A count of 0 means no thread was left blocked in a text panel's activation.
        assertTrue(PackageFixture.read(new File(pkg, "installer.log")).contains("text panels waiting: 0"));
    }

    /** A custom panel that logs how many threads still wait in a text panel's activation. */
    public static class Waiting extends WizardPanel {

        public Waiting(PropertyList list, Log errorLog) {
            super(list, errorLog);
        }

        public void setActive(boolean active) {
            if (!active) {
                return;
            }
            // Counts frames, over all live threads, of a setActive method in any class whose name
            // ends in .TextPanel.
            int waiting = 0;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    if (frame.getClassName().endsWith(".TextPanel") && frame.getMethodName().equals("setActive")) {
                        waiting++;
                    }
                }
            }
            // The test finds this line in installer.log.
            CustomInstaller.logToInstaller("text panels waiting: " + waiting);
        }
    }
}
