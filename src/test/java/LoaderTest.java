import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.valbeza.JExpress.Installer.JExpressInstaller;
import com.valbeza.runtime.JRE;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The loader chain, the web install, the two applets (AppletHost plays the browser) and the
 * evaluation class, each in a child JVM.
 */
public class LoaderTest {

    /**
     * Each test gets its own root, so "jre", "web", "run" and "run2" are new folders every time.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A per-test Java home, passed to every Child as its first argument.
     */
    File home;
    /**
     * Stays null unless serve ran, and stopServer checks for that.
     */
    HttpServer server;
    /**
     * The server's handler threads append to this list while await polls contains from the test
     * thread, so a copy-on-write list is used.
     */
    List<String> requests = new CopyOnWriteArrayList<String>();

    @Before
    public void makeJavaHome() throws Exception {
        // The web install puts the installer jar under the Java home: here one whose java is ours
        home = tmp.newFolder("jre");
        new File(home, "bin").mkdir();
        // The symbolic link makes bin/java under the fake home start the JVM that runs the tests.
        Files.createSymbolicLink(new File(home, "bin/java").toPath(), Paths.get(System.getProperty("java.home"), "bin", "java"));
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void installerArgsComeInTheInstallersOrder() {
        // With both flags true, the control URL follows "-a", then "-q" takes the directory ("My
        // Apps" stays one element), and "-p" takes the last string. With both flags false and
        // empty strings, only the control remains.
        assertArrayEquals(new String[] { "-a", "http://h/jex.control", "-q", "My Apps", "-p", "x y" },
            load.getInstallerArgs("http://h/jex.control", true, true, "My Apps", "x y"));
        assertArrayEquals(new String[] { "jex.control" }, load.getInstallerArgs("jex.control", false, false, "", ""));
    }

    @Test
    public void eachMainJoinsTheQuietDirectoryUpToASwitchAndRefusesABareQ() throws Exception {
        File pkg = pkg();
        String control = new File(pkg, "jex.control").toURI().toString();
        for (String main : new String[] { "load", "JExpressLoader", "com.valbeza.JExpress.Installer.JExpressInstaller" }) {
            // The pieces after -q are joined with a blank up to the next switch: "<root>/load",
            // "dir" and then "-p" give "<root>/load dir", which the check below expects.
            assertEquals(0, PackageFixture.run(pkg, main, control, "-p", "x", "-q", tmp.getRoot() + "/" + main, "dir", "-p", "y"));
            assertTrue(main, new File(tmp.getRoot(), main + " dir/hello").canExecute());

            // Child's polling loop never returns, so a successful wait means the invoked main
            // ended the JVM itself, with 0 from load and 1 from the other two.
            Process p = start(pkg, main, "-q");
            assertTrue(p.waitFor(60, TimeUnit.SECONDS));
            assertEquals(main, main.equals("load") ? 0 : 1, p.exitValue());
            assertTrue(main, output(pkg).contains("Expected directory after -q"));
        }
    }

    @Test
    public void webInstallRunsTheFetchedInstallerJarInASecondJvm() throws Exception {
        serve(pkg());
        File app = new File(tmp.getRoot(), "web app");
        // Started beside another package and a jar of the user's, which both stay out of it
        File run = PackageFixture.make(tmp.newFolder("run"), "", "readme.txt", "local\n");
        Files.write(new File(run, "JExpressInstaller.jar").toPath(), "mine".getBytes());
        Process p = start(run, "load", "-a", url("jex.control"), "-q", app.getPath());
        // The installer removes its fetched jar from <java home>/bin/install as it ends
        await(p, () -> new File(app, "JExpress/uninstall").exists() && !new File(home, "bin/install/JExpressInstaller.jar").exists());
        assertTrue(new File(app, "hello").canExecute());
        assertEquals("one\n", PackageFixture.read(new File(app, "readme.txt")));
        assertTrue(new File(run, "JExpressInstaller.jar").exists());
    }

    @Test
    public void loaderFrameShowsWhileTheInstallerLoadsButNotInASilentInstall() throws Exception {
        File pkg = pkg();
        Process p = start(pkg, "load", new File(pkg, "jex.control").toURI().toString());
        // Without -q, the frame titled "JExpress Installer" must open; await then kills the still
        // running child.
        await(p, () -> output(pkg).contains("opened: JExpress Installer"));

        File quiet = pkg();
        // With -q, the child must finish the install on its own, and no frame with that title may
        // open.
        p = start(quiet, "load", new File(quiet, "jex.control").toURI().toString(), "-q", tmp.getRoot() + "/quiet");
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertTrue(new File(tmp.getRoot(), "quiet/hello").canExecute());
        assertFalse(output(quiet).contains("opened: JExpress Installer"));
    }

    @Test
    public void webInstallWithoutTheInstallerJarEndsWithAnError() throws Exception {
        serve(pkg());
        // Deleting the jar after serve makes its request get a 404 with an empty body.
        new File(tmp.getRoot(), "web/JExpressInstaller.jar").delete();
        File run = tmp.newFolder("run");
        Process p = start(run, "load", "-a", url("jex.control"), "-q", new File(tmp.getRoot(), "app").getPath());
        // The brackets come from Child printing the dialog message through Arrays.deepToString.
        await(p, () -> output(run).contains("message: [Unable to load JExpress Installer]"));
    }

    @Test
    public void unreachableHostEndsWithTheFirewallMessage() throws Exception {
        File run = tmp.newFolder("run");
        // The reserved .invalid domain never resolves, so the fetch fails before any connection is
        // made.
        Process p = start(run, "load", "-a", "http://installer-host.invalid/jex.control");
        await(p, () -> output(run).contains("Detected proxy or firewall. Use Firewall installer version."));
    }

    @Test
    public void loaderAppletStartsTheWebInstallOrShowsItsError() throws Exception {
        serve(pkg());
        File run = tmp.newFolder("run");
        // AppletHost takes the applet class, the page URL and the control name, which is resolved
        // against the served page.
        Process p = start(run, "AppletHost", "JExpressLoaderApplet", url("page.html"), "jex.control");
        // The control file is read by the installer in the second JVM
        await(p, () -> requests.contains("/jex.control"));

        File run2 = tmp.newFolder("run2");
        p = start(run2, "AppletHost", "JExpressLoaderApplet", url("page.html"));
        // Without a control name, the applet is expected to show this error dialog.
        await(p, () -> output(run2).contains("No control url specified."));
    }

    @Test
    public void installerAppletRunsTheWizardInItsPane() throws Exception {
        File pkg = pkg();
        File app = new File(tmp.getRoot(), "applet app");
        // The arguments after "--" are wizard steps that Child carries out in the applet's pane.
        Process p = start(pkg, "AppletHost", "com.valbeza.JExpress.Installer.JExpressInstallerApplet",
            new File(pkg, "page.html").toURI().toString(), "jex.control",
            "--", "press:Next >>", "text:" + app, "press:Install", "press:Finished");
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertTrue(new File(app, "hello").canExecute());
    }

    @Test
    public void evalConstructsWhatItLists() throws Exception {
        File pkg = pkg();
        // Eval is started in its own JVM, and it must exit with 0 after constructing both objects.
        assertEquals(0, PackageFixture.run(pkg, "LoaderTest$Eval", new File(pkg, "jex.control").toURI().toString()));
    }

    File pkg() throws Exception {
        // An unnamed folder gets a fresh name, so one test may make several packages.
        return PackageFixture.make(tmp.newFolder(), "", "readme.txt", "one\n");
    }

    /**
     * Serves jex.control, the package and JExpressInstaller.jar on 127.0.0.1. The jar holds the
     * localized strings; its manifest names this build's classes and libraries.
     */
    void serve(File pkg) throws Exception {
        // The fixed name "web" allows only one serve per test, and tests may delete files in it by
        // that path.
        File web = tmp.newFolder("web");
        for (String name : new String[] { "jex.control", "ExampleJex.tar.gz" }) {
            Files.copy(new File(pkg, name).toPath(), new File(web, name).toPath());
        }
        StringBuilder classpath = new StringBuilder();
        // Each class path entry becomes a file URI followed by a blank, the form Class-Path
        // expects, so the fetched jar can load this build's classes and libraries.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            classpath.append(new File(entry).toURI()).append(' ');
        }
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, classpath.toString());
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(web, "JExpressInstaller.jar")), manifest)) {
            // The only entry is english.resources from target/classes, stored at the jar root
            // under its own name.
            for (File file : new File[] { new File("target/classes/english.resources") }) {
                jar.putNextEntry(new JarEntry(file.getName()));
                jar.write(Files.readAllBytes(file.toPath()));
            }
        }
        // Port 0 lets the system pick a free port; url reads the chosen port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            // The request path is resolved under the web folder. A file found there is sent with
            // 200; anything else gets 404 with no data.
            File file = new File(web, exchange.getRequestURI().getPath());
            byte[] data = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, data.length);
            exchange.getResponseBody().write(data);
            exchange.close();
        });
        server.start();
    }

    String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    /** Starts a Child in the directory, its output going to out.txt there. */
    Process start(File dir, String... args) throws Exception {
        // Child receives the fake Java home first, followed by the main class and its arguments.
        List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), "LoaderTest$Child", home.getPath()));
        command.addAll(Arrays.asList(args));
        // Standard error is merged in, so stack traces printed by Child also land in out.txt.
        return new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
    }

    static String output(File dir) throws Exception {
        // Called again and again while the child is still writing, so each call sees the output so
        // far.
        return PackageFixture.read(new File(dir, "out.txt"));
    }

    /** Waits up to a minute for the condition, then ends the child and what it started. */
    static void await(Process p, Callable<Boolean> done) throws Exception {
        // The condition is checked every 300 ms until it holds or 60000 ms pass.
        long end = System.currentTimeMillis() + 60000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(300);
        }
        // The condition is checked once more after the loop, so a timeout still passes if the
        // state was reached by then.
        boolean ok = done.call();
        // The descendants are collected before the child is killed, which also reaches a second
        // JVM started by a web install; each one is waited for for up to 10 s.
        List<ProcessHandle> all = new ArrayList<ProcessHandle>(Arrays.asList(p.descendants().toArray(ProcessHandle[]::new)));
        all.add(p.toHandle());
        for (ProcessHandle handle : all) {
            handle.destroyForcibly();
            handle.onExit().get(10, TimeUnit.SECONDS);
        }
        assertTrue(ok);
    }

    /**
     * A child JVM: Java home, main class, its arguments, then optionally "--" and steps as
     * WizardDriver takes them. It prints and closes every message dialog, and prints the title of
     * each frame that opens.
     */
    public static class Child {

        /**
         * Arguments are home, main class, main arguments, and optionally "--" followed by steps.
         */
        public static void main(String[] args) throws Exception {
            JRE.setJavaHome(args[0]);
            // With ["h","load","-q","d","--","press:OK"], split is 4, the main gets ["-q","d"],
            // and the steps are ["press:OK"].
            int split = Arrays.asList(args).indexOf("--");
            final List<String> steps = new ArrayList<String>(split < 0 ? List.of() : Arrays.asList(args).subList(split + 1, args.length));
            // The array is held as an Object, so invoke passes it as the single String[] parameter
            // instead of spreading it as varargs.
            final Object mainArgs = Arrays.copyOfRange(args, 2, split < 0 ? args.length : split);
            final Method main = Class.forName(args[1]).getMethod("main", String[].class);
            // Prints the title of every frame that opens, which the loader frame test looks for.
            Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
                if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof Frame) {
                    System.out.println("opened: " + ((Frame)e.getSource()).getTitle());
                }
            }, AWTEvent.WINDOW_EVENT_MASK);
            // The main runs on its own thread, so this thread can keep polling while the main
            // blocks, for example on a modal dialog.
            new Thread(() -> {
                try {
                    main.invoke(null, mainArgs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
            while (true) {
                Thread.sleep(300);
                // Each poll runs on the event dispatch thread and waits for it, so the window scan
                // and the step bookkeeping never overlap.
                SwingUtilities.invokeAndWait(() -> {
                    for (Window window : Window.getWindows()) {
                        // Only the content pane of a JDialog that has a root pane is searched for
                        // option panes; other windows yield no components.
                        for (Component c : window instanceof JDialog && ((JDialog)window).getRootPane() != null ? ((JDialog)window).getContentPane().getComponents() : new Component[0]) {
                            if (c instanceof JOptionPane && window.isShowing()) {
                                // Wrapping the message in a one-element array makes deepToString
                                // print "[text]" and also expand a message that is itself an
                                // array.
                                System.out.println("message: " + Arrays.deepToString(new Object[] { ((JOptionPane)c).getMessage() }));
                                ((JOptionPane)c).setValue(JOptionPane.OK_OPTION);
                            }
                        }
                        String step = steps.isEmpty() ? "" : steps.get(0);
                        // The lookup gets the button label for press: steps and null for any other
                        // step.
                        Component c = step.isEmpty() ? null : WizardDriver.find(window, step.startsWith("press:") ? step.substring(6) : null);
                        if (c != null) {
                            // A matched step is removed at once, so the next window in the same
                            // poll is tried against the following step.
                            steps.remove(0);
                            // Later, since a click may open a modal dialog
                            SwingUtilities.invokeLater(() -> {
                                // A found component that is not a button is treated as a text
                                // field and gets the text after "text:".
                                if (c instanceof AbstractButton) {
                                    ((AbstractButton)c).doClick();
                                } else {
                                    ((JTextField)c).setText(step.substring(5));
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /** A child JVM: the panels the evaluation class builds need an installer to exist. */
    public static class Eval {

        /**
         * The installer is constructed with the control URL before the evaluation class.
         */
        public static void main(String[] args) {
            new JExpressInstaller(args[0]);
            new JExpressInstallerEval();
            // Exiting explicitly ends the JVM even if the panels left AWT threads running, and
            // gives PackageFixture.run the value 0.
            System.exit(0);
        }
    }
}
