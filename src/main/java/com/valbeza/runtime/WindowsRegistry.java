/*
 * Changes and reads registry values by writing a one-line, tab-separated command to the temp file
 * "specreg". It then runs the command program named by WindowsCmdFile.getCommandProgramFilename
 * with "registry" and that file's quoted path, and reads the first line of the temp file
 * "regstats.txt" for an ok status. The add, replace, append, prepend and delete methods all build
 * that line through manageWindowsRegistry, while queryWindowsRegistry writes its own shorter line
 * and also returns a value. Every call uses the same two temp paths and deletes the status file
 * both before the run and after it. Importing a file instead runs Regedit directly.
 */
package com.valbeza.runtime;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

public class WindowsRegistry extends WindowsCmdFile implements WindowsConstants {

    public static boolean addWindowsRegistry(String keyPath, String name, String value) {
        return manageWindowsRegistry("add", keyPath, name, "String", value);
    }

    /**
     * The Integer is written with StringBuffer.append(Object), so 42 becomes the text "42" after
     * the "DWord" tag.
     */
    public static boolean addWindowsRegistry(String keyPath, String name, Integer value) {
        return manageWindowsRegistry("add", keyPath, name, "DWord", value);
    }

    public static boolean replaceWindowsRegistry(String keyPath, String name, String value) {
        return manageWindowsRegistry("replace", keyPath, name, "String", value);
    }

    public static boolean replaceWindowsRegistry(String keyPath, String name, Integer value) {
        return manageWindowsRegistry("replace", keyPath, name, "DWord", value);
    }

    public static boolean appendWindowsRegistry(String keyPath, String name, String value) {
        return manageWindowsRegistry("append", keyPath, name, "String", value);
    }

    public static boolean prependWindowsRegistry(String keyPath, String name, String value) {
        return manageWindowsRegistry("prepend", keyPath, name, "String", value);
    }

    /**
     * The value field is empty, so the line ends in a tab after the "String" tag, e.g.
     * "delete\tkey\tname\tString\t".
     */
    public static boolean deleteWindowsRegistry(String keyPath, String name) {
        return manageWindowsRegistry("delete", keyPath, name, "String", "");
    }

    public static String queryWindowsRegistry(String keyPath, String name) {
        String value = null;
        // Off Windows nothing is run and null is returned.
        if (OS.isWindows()) {
            String statfile = WindowsUtils.tempFilename("regstats.txt");
            File statfileObject = new File(statfile);
            // Removing any old status file first keeps a result left by an earlier call from being
            // read as this call's result.
            statfileObject.delete();

            String commandfile = WindowsUtils.tempFilename("specreg");
            File commandFileObject = new File(commandfile);
            try {
                FileOutputStream fos = new FileOutputStream(commandFileObject);
                PrintWriter out = new PrintWriter(fos);

                // A query line has just three fields: "query", the key and the name.
                StringBuffer command = (new StringBuffer()).append("query").append('\t').append(keyPath).append('\t').append(name);
                out.println(command.toString());

                out.close();
                fos.close();

                String[] commands = new String[]{WindowsCmdFile.getCommandProgramFilename(), "registry", "\"" + commandfile + '"'};
                WindowsUtils.runCommand(commands);

                // The command file is deleted right after the run, and the status file is read
                // only afterwards.
                commandFileObject.delete();

                try {
                    FileReader fr = new FileReader(statfileObject);
                    BufferedReader in = new BufferedReader(fr);

                    String line = in.readLine();
                    int i = 0;
                    String field = "";
                    String status = "";
                    // the second field is the status, the last field is the value
                    StringTokenizer st = new StringTokenizer(line == null ? "" : line, "\t");
                    while (st.hasMoreTokens()) {
                        field = st.nextToken();
                        // Example: "x\tok\tdata" gives status "ok" and field "data", so "data" is
                        // returned. With only two fields the status itself is returned. An empty
                        // file yields null.
                        if (i == 1) {
                            status = field;
                        }
                        i++;
                    }
                    if (status.equalsIgnoreCase("ok")) {
                        value = field;
                    }

                    in.close();
                    fr.close();
                } catch (Throwable t) {
                    WindowsUtils.rememberError("Unable to import registry entries", t);
                }
            } catch (Throwable t) {
                WindowsUtils.rememberError("Unable to import registry entries", t);
            }

            // This line is reached whether or not reading succeeded, since both try blocks catch
            // every Throwable.
            statfileObject.delete();
        }
        return (value);
    }

    public static boolean importWindowsRegistryEntries(String registryFilename) {
        boolean ret = false;

        // Returns false without recording an error if the file is missing or no Regedit executable
        // is found.
        if (OS.isWindows() && (new File(registryFilename)).exists()) {
            String windowsDirectory = WindowsDirs.getWindowsDirectory();
            File regeditCommandFile = new File(windowsDirectory, "Regedit.exe");
            if (!regeditCommandFile.exists()) {
                regeditCommandFile = new File(windowsDirectory, "Regedit32.exe");
            }

            if (regeditCommandFile.exists()) {
                try {
                    // call the registry importer
                    String[] commands = new String[]{regeditCommandFile.getPath(), registryFilename};
                    WindowsUtils.runCommand(commands);
                    // Set once the command has run and returned without throwing; the outcome of
                    // the import itself is not read.
                    ret = true;
                } catch (Throwable t) {
                    WindowsUtils.rememberError("Unable to import registry entries", t);
                }
            }
        }
        return (ret);
    }

    /**
     * Unlike queryWindowsRegistry, no OS check is made before running the command program. Any
     * exception is caught and dropped, which leaves false and records no error.
     */
    private final static boolean manageWindowsRegistry(String action, String keyPath, String name, String registryType, Object value) {
        boolean ret = false;

        String statfile = WindowsUtils.tempFilename("regstats.txt");
        File statfileObject = new File(statfile);
        statfileObject.delete();

        String commandfile = WindowsUtils.tempFilename("specreg");
        File commandFileObject = new File(commandfile);
        try {
            FileOutputStream fos = new FileOutputStream(commandFileObject);
            PrintWriter out = new PrintWriter(fos);

            StringBuffer command = (new StringBuffer()).append(action).append('\t').append(keyPath).append('\t').append(name).append('\t').append(registryType).append('\t').append(value);
            out.println(command.toString());

            out.close();
            fos.close();

            String[] commands = new String[]{WindowsCmdFile.getCommandProgramFilename(), "registry", "\"" + commandfile + '"'};
            WindowsUtils.runCommand(commands);

            commandFileObject.delete();

            try {
                FileReader fr = new FileReader(statfileObject);
                BufferedReader in = new BufferedReader(fr);

                String line = in.readLine();
                int i = 0;
                String status = "";
                StringTokenizer st = new StringTokenizer(line == null ? "" : line, "\t");
                // Stops after two tokens, so status is the second field, or the only field if
                // there is just one. For example, "add\tok\t..." gives "ok" and true, "failed"
                // alone gives false, and an empty line gives "" and false.
                while (st.hasMoreTokens() && i < 2) {
                    status = st.nextToken();
                    i++;
                }
                if (status.equalsIgnoreCase("ok")) {
                    ret = true;
                }

                in.close();
                fr.close();
            } catch (Throwable t) {
            }
        } catch (Throwable t) {
        }

        statfileObject.delete();

        return (ret);
    }
}
