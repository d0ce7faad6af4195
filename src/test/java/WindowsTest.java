/*
 * Installs the example package once, in a child JVM driven through the wizard with os.name set to
 * Windows XP and WINROOT pointing at a temporary tree, then checks the shortcuts, registry lines,
 * uninstall lists and browser setting the install left there. The remaining tests call the Windows
 * helpers in this JVM: before each one os.name is set to Windows XP and temp files go to cmds,
 * where a shell script named WinCmds.exe copies each request to "request" and replies with
 * whatever the test last wrote to "answer". The class folder and the static fields are shared by
 * every test, so install() must finish before any test reads app or programs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.valbeza.io.TempFiles;
import com.valbeza.runtime.Exec;
import com.valbeza.runtime.WindowsCommands;
import com.valbeza.runtime.WindowsMenus;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.runtime.WindowsRegistry;
import com.valbeza.runtime.WindowsServices;

/**
 * The Windows jobs on the stand-in for Windows (stubs/windows): the example package installed
 * through the wizard in a child JVM, as a user would. Then the rules the Windows code rests on, in
 * this JVM as on Windows, with a WinCmds.exe that gives the answer it is told to.
 */
public class WindowsTest {

    /**
     * One folder for the whole class, because install() runs once and every installed-tree test
     * reads what it left behind.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set once by install(): root is the WINROOT tree, app the installed program directory,
     * programs its Start Menu folder and cmds the folder holding the WinCmds.exe script.
     */
    static File root, app, programs, cmds;
    /**
     * The real os.name, saved before each test so back() can restore it and the Windows XP value
     * does not reach other test classes.
     */
    String osName;

    @BeforeClass
    public static void install() throws Exception {
        root = tmp.newFolder("windows");
        // The three after-install panels named here produce the desktop shortcut, the uninstall
        // menu item and the browser setting that later tests check.
        File pkg = PackageFixture.make(tmp.newFolder("pkg"),
            "customAfterInstallWizardPanelClass=WinDesktop WinUninstallMenu FindBrowserName\n");
        // The helpers beside jex.control and startdir.txt, as Windows's native start leaves them
        for (String helper : new String[] {"WinCmds.exe", "JavaApp.exe"}) {
            // COPY_ATTRIBUTES keeps the file permissions, such as the execute bit of each helper.
            Files.copy(new File("stubs/windows", helper).toPath(), new File(pkg, helper).toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        }
        Files.write(new File(pkg, "startdir.txt").toPath(), tmp.getRoot().getPath().getBytes());
        // The child JVM gets steps for WizardDriver, then "--" with no load arguments, so the
        // wizard keeps its offered directory, which the tests expect under Program Files.
        run(pkg, new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dos.name=Windows XP",
            "-cp", System.getProperty("java.class.path"), "windows.WindowsHost",
            "WizardDriver", "press:Next >>", "press:Install", "press:Finished", "--");
        app = new File(root, "Program Files/HelloExample");
        programs = new File(root, "Start Menu/Programs/Hello Example");

        // For the rules: keeps the request and answers with the file "answer"
        cmds = tmp.newFolder("cmds");
        File fake = new File(cmds, "WinCmds.exe");
        // The script strips one pair of double quotes from its second argument and copies that
        // file to "request" beside itself. It then copies "answer" to regstats.txt when the first
        // argument is registry, and to winsname.txt otherwise. If a file is missing, cp fails with
        // its error sent to /dev/null.
        Files.write(fake.toPath(), ("#!/bin/sh\nd=$(dirname \"$0\") s=${2#\\\"}\ncp \"${s%\\\"}\" \"$d/request\" 2>/dev/null\n"
            + "case $1 in registry) f=regstats.txt ;; *) f=winsname.txt ;; esac\ncp \"$d/answer\" \"$d/$f\" 2>/dev/null\n").getBytes());
        // Without the execute bit the helpers could not start the script as a process.
        fake.setExecutable(true);
    }

    /** Runs the command in the directory on the stand-in machine and returns what it printed. */
    static String run(File dir, String... command) throws Exception {
        // Every call writes the same out.txt, so two runs must not overlap.
        File out = new File(tmp.getRoot(), "out.txt");
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(out);
        // The child sees the temporary tree through WINROOT, and finds the commands in
        // stubs/windows first because they lead PATH.
        builder.environment().put("WINROOT", root.getPath());
        builder.environment().put("PATH", new File("stubs/windows").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
        Process process = builder.start();
        // After 120 seconds the child is killed and whatever it printed so far is returned; no
        // failure is raised here.
        if (!process.waitFor(120, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        return PackageFixture.read(out);
    }

    @Test
    public void installAddsTheMenuEntryAndALauncherThatStartsTheApp() throws Exception {
        // Installed with the directory offered, under the program-files answer
        File shortcut = new File(programs, "Hello Example.LNK");
        // The shortcut text must name HelloExample.exe in app as its target, and the installed
        // properties must record app as startDir.
        assertTrue(PackageFixture.read(shortcut).contains("target=" + new File(app, "HelloExample.exe") + "\n"));
        assertTrue(PackageFixture.read(new File(app, "JExpress/HelloExample.properties")).contains("startDir=" + app + "\n"));
        // Starts the shortcut through the cmd script with -text; the trimmed output must be
        // exactly the greeting.
        assertEquals("Hello from the example application", run(app, new File("stubs/windows/cmd").getAbsolutePath(), "/c", "\"" + shortcut + "\" -text").trim());
    }

    @Test
    public void uninstallIsRegisteredWithItsLauncherAndWhatToRemove() throws Exception {
        String registry = PackageFixture.read(new File(root, "registry"));
        // Registry lines are key, value name and value separated by tabs. Ending the key with a
        // tab makes each contains check match whole fields.
        String key = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Hello Example\t";
        assertTrue(registry.contains(key + "DisplayName\tHello Example\n"));
        // By its short path, which has no blank
        assertTrue(registry.contains(key + "UninstallString\t" + new File(root, "PROGRA~1/HelloExample/Uninstall.exe") + "\n"));
        assertTrue(PackageFixture.read(new File(app, "Uninstall.exe")).contains("'JExpress/Uninstall.properties "));
        // The first line of specreg deletes the Hello Example entry under the Uninstall key.
        assertTrue(PackageFixture.read(new File(app, "JExpress/specreg")).startsWith(
            "delete\tHKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\tHello Example\tString\t\n"));
        // The first entry of specmenu is four lines: the action, the folder, the item name and the
        // scope.
        assertTrue(PackageFixture.read(new File(app, "JExpress/specmenu")).startsWith("deleteProgramsMenu\nHello Example\nHello Example\ncurrentUser\n"));
        // The uninstall list has a tab-separated line that runs WinCmds.exe with programsMenu on
        // specmenu.
        assertTrue(PackageFixture.read(new File(app, "JExpress/uninstall")).contains("WinCmds.exe\tprogramsMenu\t" + new File(app, "JExpress/specmenu") + "\n"));
        // The uninstall runs it from there
        assertTrue(new File(app, "JExpress/WinCmds.exe").canExecute());
    }

    @Test
    public void desktopShortcutAndUninstallMenuItemAreAddedWithTheirRemoval() throws Exception {
        // The desktop shortcut must exist, and the uninstall list must carry a delfile line that
        // removes it.
        File desktop = new File(root, "Desktop/Hello Example.LNK");
        assertTrue(desktop.exists());
        assertTrue(PackageFixture.read(new File(app, "JExpress/uninstall")).contains("delfile\t" + desktop + "\n"));
        assertTrue(PackageFixture.read(new File(programs, "Uninstall Hello Example.LNK")).contains(
            "target=" + new File(root, "PROGRA~1/HelloExample/Uninstall.exe") + "\n"));
        // The uninstall menu item appends a second deleteProgramsMenu entry, so specmenu ends with
        // it.
        assertTrue(PackageFixture.read(new File(app, "JExpress/specmenu")).endsWith("deleteProgramsMenu\nHello Example\nUninstall Hello Example\ncurrentUser\n"));
    }

    @Test
    public void browserIsFoundThroughTheHtmlfileKey() throws Exception {
        Properties options = new Properties();
        options.load(new FileInputStream(new File(app, "jex.developer")));
        // The browser saved in jex.developer must be browser.exe under Program Files in the
        // WINROOT tree.
        assertEquals(new File(root, "Program Files/Browser/browser.exe").getPath(), options.getProperty("browser"));
    }

    @Before
    public void asOnWindows() {
        osName = System.getProperty("os.name");
        System.setProperty("os.name", "Windows XP");
        // The helpers write their temp files into cmds, where the WinCmds.exe script and its
        // answer file live.
        TempFiles.setDefaultDirectory(cmds);
    }

    @After
    public void back() {
        System.setProperty("os.name", osName);
    }

    static void answer(String text) throws Exception {
        // Overwrites any earlier answer, so each call sets the reply for the next request only.
        Files.write(new File(cmds, "answer").toPath(), text.getBytes());
    }

    @Test
    public void registryRequestIsOneTabbedLineAndTheAnswerGivesStatusAndValue() throws Exception {
        // An answer line is the command, a status and then the value. With ok the value is
        // returned whole, blanks included; with notfound the query gives null.
        answer("query\tok\tC:\\Program Files\\b.exe -a\n");
        assertEquals("C:\\Program Files\\b.exe -a", WindowsRegistry.queryWindowsRegistry("HKEY_A\\B", "C"));
        assertEquals("query\tHKEY_A\\B\tC\n", PackageFixture.read(new File(cmds, "request")));
        answer("query\tnotfound\n");
        assertNull(WindowsRegistry.queryWindowsRegistry("HKEY_A\\B", "C"));

        answer("replace\tok\n");
        // An Integer is sent with type DWord, so the value 3 becomes the request "replace, key, C,
        // DWord, 3".
        assertTrue(WindowsRegistry.replaceWindowsRegistry("HKEY_A\\B", "C", Integer.valueOf(3)));
        assertEquals("replace\tHKEY_A\\B\tC\tDWord\t3\n", PackageFixture.read(new File(cmds, "request")));
        answer("replace\tfailed\n");
        assertFalse(WindowsRegistry.replaceWindowsRegistry("HKEY_A\\B", "C", "v"));

        // No answer at all
        new File(cmds, "answer").delete();
        // With no answer file the query gives null and the add gives false.
        assertNull(WindowsRegistry.queryWindowsRegistry("HKEY_A\\B", "C"));
        assertFalse(WindowsRegistry.addWindowsRegistry("HKEY_A\\B", "C", "v"));
    }

    @Test
    public void shortPathIsTheAnswerForAPathThatExistsElseThePathAsGiven() throws Exception {
        // A real folder with a blank in its name, so the path exists.
        String dir = tmp.newFolder("Long Name").getPath();
        answer("C:\\LONGNA~1\n");
        assertEquals("C:\\LONGNA~1", WindowsCommands.getAncientShortPath(dir));
        // The path with x appended does not exist, so it comes back unchanged even though an
        // answer is waiting.
        assertEquals(dir + "x", WindowsCommands.getAncientShortPath(dir + "x"));
        new File(cmds, "answer").delete();
        // With no answer, an existing path also comes back as given.
        assertEquals(dir, WindowsCommands.getAncientShortPath(dir));
    }

    @Test
    public void serviceIsInstalledByTheInvokerAlreadyInTheTempFolder() throws Exception {
        File invoker = new File(cmds, "invoker.exe");
        // An executable invoker.exe already in the temp folder, which is cmds.
        Files.write(invoker.toPath(), "#!/bin/sh\n".getBytes());
        invoker.setExecutable(true);
        answer("query\tok\t/opt/s.exe\n");
        assertTrue(new WindowsOS().installService("s", "S", "/opt/s.exe", true));
    }

    @Test
    public void serviceWithoutAnInvokerIsNotInstalled() throws Exception {
        TempFiles.setDefaultDirectory(tmp.newFolder("noinvoker"));
        // invokerProgram is static and may hold a value from an earlier test, so it is cleared to
        // null by reflection.
        Field found = WindowsServices.class.getDeclaredField("invokerProgram");
        found.setAccessible(true);
        found.set(null, null);
        assertFalse(new WindowsOS().installService("s", "S", "/opt/s.exe", true));
        assertFalse(new WindowsOS().removeService("s"));
    }

    @Test
    public void shortcutToTheJreWordIsAddedAsItIs() throws Exception {
        assertTrue(new WindowsMenus().addMenuItem("Tools", "Run", cmds.getPath(), "jre -cp app.jar Main", "-x", "", "0"));
        // A command starting with the word jre keeps jre as its own line. The rest of the command
        // and the extra -x are joined into the next line.
        assertTrue(PackageFixture.read(new File(cmds, "request")).startsWith("addProgramsMenu\nTools\nRun\njre\n-cp app.jar Main -x\n"));
    }

    @Test
    public void commandsWithBlanksSplitOnlyOutsideQuotes() throws Exception {
        // Two blanks in a row give no empty element, and quoted parts keep their quotes.
        assertEquals("[\"C:\\Program Files\\j.exe\", -cp, \"a b;c\", Main]",
            java.util.Arrays.toString(Exec.getCommandArray("\"C:\\Program Files\\j.exe\"  -cp \"a b;c\" Main")));
        // The quoted executable comes back without its quotes. The arguments are the words after
        // it plus the extra -y, joined by a blank.
        assertEquals("/opt/My App/run.exe", WindowsMenus.getExecutable("/opt", false, false, "", "\"/opt/My App/run.exe\" -x"));
        assertEquals("-x -y", WindowsMenus.getArguments("/opt", false, false, "", "\"/opt/My App/run.exe\" -x", "-y"));
    }
}
