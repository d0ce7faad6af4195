package com.valbeza.JExpress.Uninstaller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

/**
 * Carries out the uninstall spec that CustomUninstaller writes, one tab-separated command a line,
 * in order, then reports what it could not remove. Started by the "uninstall" script or
 * Uninstall.exe as "JUninstall <spec>"; it needs nothing outside the JDK.
 */
public class JUninstall {

    String installDir = null;
    Vector notRemoved = new Vector();

    public static void main(String[] args) throws IOException {
        JUninstall uninstaller = new JUninstall();
        uninstaller.run(new File(args[0]));
        for (int i = 0; i < uninstaller.notRemoved.size(); i++) {
            System.out.println("Not removed: " + uninstaller.notRemoved.elementAt(i));
        }
    }

    /**
     * The spec is read whole and deleted first, since it lies in the JExpress directory that
     * delmanifest empties. Directories are removed if empty after all the other lines, in order,
     * since lines appended later may empty them.
     */
    void run(File spec) throws IOException {
        Vector lines = readLines(spec);
        Vector emptyDirs = new Vector();
        delete(spec);

        for (int i = 0; i < lines.size(); i++) {
            String[] fields = ((String) lines.elementAt(i)).split("\t");
            String command = fields[0];
            if (command.length() <= 0) {
                continue;
            } else if (command.equals("title")) {
                System.out.println("Uninstalling " + fields[1]);
            } else if (command.equals("installdir")) {
                installDir = fields[1];
            } else if (command.equals("delfile")) {
                delete(new File(fields[1]));
            } else if (command.equals("deltree")) {
                deleteTree(new File(fields[1]));
            } else if (command.equals("deldirifempty")) {
                emptyDirs.addElement(fields[1]);
            } else if (command.equals("delmanifest")) {
                deleteManifest(new File(fields[1]));
            } else if (command.equals("renfile")) {
                if (!new File(fields[1]).renameTo(new File(fields[2]))) {
                    notRemoved.addElement(fields[1] + " (not renamed to " + fields[2] + ")");
                }
            } else if (command.equals("copyfile") || command.equals("overwritefile")) {
                copy(fields[1], fields[2], command.equals("overwritefile"));
            } else {
                // a program path followed by its arguments
                runProgram(fields);
            }
        }
        for (int i = 0; i < emptyDirs.size(); i++) {
            String dir = (String) emptyDirs.elementAt(i);
            String[] files = new File(dir).list();
            if (files != null && files.length > 0) {
                notRemoved.addElement(dir + " (not empty)");
            } else {
                delete(new File(dir));
            }
        }
    }

    /**
     * A manifest is the list of files the installer unpacked into the directory, relative to it,
     * in <dir>/JExpress/filelist.txt. Each listed file goes, then the list itself, and with each
     * the folders it leaves empty below the directory. Later entries first, so that a folder's
     * entry comes after its files.
     */
    void deleteManifest(File dir) throws IOException {
        File manifest = new File(new File(dir, "JExpress"), "filelist.txt");
        Vector entries = new Vector();
        if (manifest.exists()) {
            entries = readLines(manifest);
        }
        entries.insertElementAt("JExpress/filelist.txt", 0);
        for (int i = entries.size() - 1; i >= 0; i--) {
            File file = new File(dir, (String) entries.elementAt(i));
            delete(file);
            File parent = file.getParentFile();
            while (!parent.equals(dir) && parent.delete()) {
                parent = parent.getParentFile();
            }
        }
    }

    Vector readLines(File file) throws IOException {
        Vector lines = new Vector();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            lines.addElement(line);
        }
        reader.close();
        return lines;
    }

    /**
     * Links are removed, not followed. A missing file counts as removed.
     */
    void deleteTree(File file) {
        File[] files = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            deleteTree(files[i]);
        }
        delete(file);
    }

    void delete(File file) {
        try {
            Files.deleteIfExists(file.toPath());
        } catch (IOException e) {
            notRemoved.addElement(file.getPath());
        }
    }

    /**
     * copyfile leaves an existing destination as it is; overwritefile replaces it.
     */
    void copy(String from, String to, boolean overwrite) {
        try {
            if (overwrite) {
                Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                Files.copy(new File(from).toPath(), new File(to).toPath());
            }
        } catch (FileAlreadyExistsException e) {
            // kept, as copyfile asks
        } catch (IOException e) {
            notRemoved.addElement(to + " (not copied from " + from + ")");
        }
    }

    /**
     * Runs in the install directory and is waited for.
     */
    void runProgram(String[] commandLine) {
        try {
            ProcessBuilder builder = new ProcessBuilder(commandLine).inheritIO();
            if (installDir != null && new File(installDir).isDirectory()) {
                builder.directory(new File(installDir));
            }
            builder.start().waitFor();
        } catch (Exception e) {
            notRemoved.addElement(commandLine[0] + " (not run: " + e.getMessage() + ")");
        }
    }
}
