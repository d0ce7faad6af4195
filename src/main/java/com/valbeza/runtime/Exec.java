package com.valbeza.runtime;

import java.io.File;
import java.util.Vector;

/**
 * Runs other programs and waits for them to end. A command given as one string goes through the
 * platform's command shell, so it may use redirection such as ">file"; an array is run directly.
 */
public class Exec {

    /** Runs the program and its arguments, and waits for it to end. */
    public static void runCommand(String[] command) throws Exception {
        run(command, null);
    }

    /** Runs the command line through the shell in the directory, and waits for it to end. */
    public static void runCommand(String command, String directory) throws Exception {
        run(getShellCommand(command), directory);
    }

    /** Starts the command line through the shell in the directory, and waits for it to end. */
    public static void launchCommand(String command, String directory) throws Exception {
        runCommand(command, directory);
    }

    /**
     * Runs the command line through the shell, and waits for it to end.
     * @return the exit value of the command.
     */
    public static int execCommand(String command) throws Exception {
        return run(getShellCommand(command), null);
    }

    /**
     * Splits a command line at blanks that are not inside double quotes. The quotes stay in the
     * pieces, so the pieces joined with blanks give the command line again.
     */
    public static String[] getCommandArray(String command) {
        Vector pieces = new Vector();
        StringBuffer piece = new StringBuffer();
        boolean quoted = false;
        for (int i = 0; i < command.length(); i++) {
            char c = command.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            }
            if (Character.isWhitespace(c) && !quoted) {
                if (piece.length() > 0) {
                    pieces.addElement(piece.toString());
                    piece.setLength(0);
                }
            } else {
                piece.append(c);
            }
        }
        if (piece.length() > 0) {
            pieces.addElement(piece.toString());
        }
        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }

    static String[] getShellCommand(String command) {
        String[] shellCommand;
        if (OS.isWindows()) {
            shellCommand = new String[] { "cmd", "/c", command };
        } else {
            shellCommand = new String[] { "/bin/sh", "-c", command };
        }
        return shellCommand;
    }

    /**
     * The program's own output goes where the installer's goes, so that it never blocks on a full
     * pipe.
     */
    static int run(String[] command, String directory) throws Exception {
        ProcessBuilder builder = new ProcessBuilder(command);
        if (directory != null) {
            builder.directory(new File(directory));
        }
        builder.inheritIO();
        Process process = builder.start();
        return process.waitFor();
    }
}
