/*
 * Builds package directories for the tests and runs classes in separate JVMs. make copies
 * example/jex.control with extra lines appended, compiles example/app/Hello.java with the system
 * compiler, and writes ExampleJex.tar.gz holding Hello.class followed by the given name and
 * content pairs. run starts a main class with the test class path in a given directory and returns
 * its exit value. Strings are converted with ISO-8859-1 throughout, so each char becomes one byte
 * and contents such as "\r\n" reach the archive unchanged.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import javax.tools.ToolProvider;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

/**
 * Makes package directories for the tests from example/: its jex.control with extra lines, and
 * an ExampleJex.tar.gz of the compiled application and the named files.
 */
public class PackageFixture {

    /**
     * A relative path, resolved against the working directory of the test JVM.
     */
    static final File Example = new File("example");

    /**
     * @param files pairs of archive name and content; Hello.class is always added.
     */
    public static File make(File dir, String extraControlLines, String... files) throws Exception {
        dir.mkdirs();
        String control = new String(Files.readAllBytes(new File(Example, "jex.control").toPath()), "ISO-8859-1");
        Files.write(new File(dir, "jex.control").toPath(), (control + extraControlLines).getBytes("ISO-8859-1"));
        File classes = new File(dir, "classes");
        classes.mkdirs();
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(),
            new File(Example, "app/Hello.java").getPath());
        OutputStream out = new GZIPOutputStream(new FileOutputStream(new File(dir, "ExampleJex.tar.gz")));
        TarArchiveOutputStream tar = new TarArchiveOutputStream(out);
        add(tar, "Hello.class", Files.readAllBytes(new File(classes, "Hello.class").toPath()));
        // files holds names and contents in turn, so its length must be even; a name at the end
        // with no content throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < files.length; i += 2) {
            add(tar, files[i], files[i + 1].getBytes("ISO-8859-1"));
        }
        // Closing the tar finishes the archive and closes the gzip stream under it, which writes
        // its trailer.
        tar.close();
        return dir;
    }

    static void add(TarArchiveOutputStream tar, String name, byte[] data) throws Exception {
        TarArchiveEntry entry = new TarArchiveEntry(name);
        // The size goes into the tar header, so it must be set before the entry is put.
        entry.setSize(data.length);
        tar.putArchiveEntry(entry);
        tar.write(data);
        tar.closeArchiveEntry();
    }

    /** Starts the class in a child JVM in the directory and returns its exit value. */
    public static int run(File dir, String mainClass, String... args) throws Exception {
        String[] command = new String[4 + args.length];
        command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = mainClass;
        System.arraycopy(args, 0, command, 4, args.length);
        // The child's output shows up in the test's own output.
        Process process = new ProcessBuilder(command).directory(dir).inheritIO().start();
        // A child still running after 120 s is killed, and the test fails naming its class.
        if (!process.waitFor(120, java.util.concurrent.TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new AssertionError(mainClass + " did not end");
        }
        return process.exitValue();
    }

    public static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
    }
}
