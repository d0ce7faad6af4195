/*
 * Runs Unix commands through Exec for three jobs: finding the search path, reading the
 * environment, and changing permissions or making symbolic links. The path and environment lookups
 * send command output into a fixed-name file in the default temp directory, read it line by line,
 * then delete it; both lookups reuse the same file name. Failures are caught and written to a Log,
 * so the public methods report problems through the log and their return values rather than by
 * throwing. The Log is set by setLog, or created lazily under logFilename on first use.
 */
package com.valbeza.runtime;

import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;

public class UnixCommands {

    public final static String UnixOsLogFilename="unixcmds";

    private final static String EnvCommand="env";

    private final static String Quote="\"";
    private final static String BlankString="";
    private final static String Space=" ";
    private final static String CloseParan=")";

    /**
     * Shared by every static method; null until setLog runs or the first log call makes startLog
     * create one.
     */
    private static Log log=null;
    private static String logFilename=UnixOsLogFilename;

    //--------------------------------------------------------------------------------------------

    public static String getSystemPath() {
        String systemPath = null;

        // Tries three commands in turn and keeps the first non-empty result: the sh-style $PATH,
        // then the lowercase $path variable, then the whole output of set scanned for a line
        // starting with path.
        systemPath = getSystemPath("echo $PATH", BlankString);
        if (systemPath==null || systemPath.length() <= 0) {
            systemPath = getSystemPath("echo $path", BlankString);
        }
        // Null means the command or its output file failed, and an empty string means the first
        // output line was blank; both fall through to the next attempt.
        if (systemPath==null || systemPath.length() <= 0) {
            systemPath = getSystemPath("set", "path");
        }
        return systemPath;
    }

    public static boolean chmod(String mode, String filename) {
        boolean okay = true;

        try {
            // The filename is unquoted because the arguments go to Exec as an array, so no shell
            // strips the quotes; a value wrapped in double quotes such as /opt/my app becomes the
            // bare path /opt/my app.
            String[] command = { "chmod", mode, unquote(filename) };
            Exec.runCommand(command);
            log(new StringBuffer("chmod ").append(mode).append(' ').append(filename).toString());
        }
        catch (Throwable e) {
            // Any Throwable, including one from Exec, becomes a false result after logging; the
            // caller decides whether to record it as an error.
            okay = false;
            log(new StringBuffer("Unable to change the permissions on ").append(filename).toString());
            log(e);
        }
        return okay;
    }

    public static void ln(String sourceFilename, String destFilename) {

        symbolicallyLinkFile(sourceFilename, destFilename);
    }

    public static void symbolicallyLinkFile(String sourceFilename, String destFilename) {
        String source = sourceFilename;
        String dest = destFilename;

        try {
            File destFile = new File(dest);

            // remove dest if it exists, otherwise we can't link
            if (destFile.exists()) {
                destFile.delete();
            }

            // Both paths are unquoted for the same reason as in chmod. Errors are only logged, so
            // callers get no signal that the link was not made.
            String[] command = { "ln", "-s", unquote(source), unquote(dest) };
            Exec.runCommand(command);
        }
        catch(Throwable e) {
            log(new StringBuffer("Unable to symbolically link ").append(source).append(" to ").append(dest).toString());
            log(e);
        }
    }

    public static void setLog(Log l) {
        // Replaces the shared log for all later calls, including one already created lazily.
        log = l;
    }

    private final static String unquote(String s) {
        // Strips only a matching pair of quotes at both ends. A lone quote character has length 1
        // and is returned unchanged, as is null.
        if (s != null && s.length() > 1 && s.startsWith(Quote) && s.endsWith(Quote)) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    //--------------------------------------------------------------------------------------------

    private final static String getSystemPath(String command, String targetPath) {
        String systemPath = null;

        try {
            File file = null;
            FileReader fr = null;
            BufferedReader br = null;
            String line = null;
            String systemPathLowercase = null;

            String filename = tempFilename("zos.zos");
            log(new StringBuffer("searching for path using command: ").append(command).toString());
            // The command line itself carries a redirect, for example echo $PATH
            // ><tempdir>/zos.zos, so the output is read back from that file.
            StringBuffer envCommand = new StringBuffer(command).append(" >").append(filename);

            Exec.runCommand(envCommand.toString(), getTempDir());
            file = new File(filename);

            // If the output file was never made, this throws FileNotFoundException, which is
            // handled below by returning null.
            fr = new FileReader(file);
            br = new BufferedReader(fr);
            line = br.readLine();

            // The loop stops at the first line that sets systemPath. With no target, the first
            // line wins even if it is blank; with a target, the first matching line wins.
            while (line != null && systemPath==null) {
                String trimmedLine = line.trim();
                log(new StringBuffer("systemPath: ").append(trimmedLine).toString());
                if (targetPath!=null && targetPath.length() > 0) {
                    systemPathLowercase = trimmedLine.toLowerCase();
                    // The line is lowercased before the match, so targetPath must itself be
                    // lowercase, as path is in the caller.
                    if (systemPathLowercase.startsWith(targetPath)) {
                        log(new StringBuffer("found ").append(targetPath).toString());
                        // the value may not begin with the variable's name,
                        // so look for a directory path character
                        int dirSlashCharPos = trimmedLine.indexOf(File.separator);
                        // For a set line such as path (/usr/bin /bin) this keeps /usr/bin /bin)
                        // and the check below drops the parenthesis, leaving /usr/bin /bin. A line
                        // like path=x, with no separator, gives =x.
                        if (dirSlashCharPos!=-1) {
                            systemPath = trimmedLine.substring(dirSlashCharPos);
                        }
                        else {
                            systemPath = trimmedLine.substring(targetPath.length());
                        }
                        // remove a trailing close paran
                        if (systemPath.endsWith(CloseParan)) {
                            int lastCloseParanPos = systemPath.lastIndexOf(CloseParan);
                            if (lastCloseParanPos!=-1) {
                                systemPath = systemPath.substring(0, lastCloseParanPos);
                            }
                        }
                    }
                }
                else {
                    systemPath = trimmedLine;
                }
                line = br.readLine();
            }
            // The temp file is deleted only after a complete read.
            fr.close(); fr=null;
            br.close(); br=null;
            file.delete();
        }
        catch(FileNotFoundException e) {
            log(new StringBuffer("Unable to get the system's path from command: ").append(command).toString());
        }
        catch(Throwable e) {
            log("Unable to get the system's path");
            log(e);
        }

        return systemPath;
    }

    //--------------------------------------------------------------------------------------------
    // Get Environment

    public static String[] getEnvironment() {
        // Starts empty, so a missing output file or an early failure yields zero entries instead
        // of null.
        String[] environment = new String[0];

        try {
            FileReader fr = null;
            BufferedReader br = null;
            String line = null;

            String filename = tempFilename("zos.zos");
            StringBuffer envCommand = new StringBuffer(EnvCommand).append(" >").append(filename);

            Exec.runCommand(envCommand.toString(), getTempDir());

            File file = new File(filename);
            if (file.exists()) {
                fr = new FileReader(file);
                br = new BufferedReader(fr);
                line = br.readLine();

                while (line != null) {
                    // Each line of env output is passed to OS.addArg, and the array it returns
                    // replaces the current one.
                    environment = OS.addArg(environment, line);
                    line = br.readLine();
                }
                fr.close(); fr=null;
                br.close(); br=null;
                file.delete();
            }
        }
        catch (Throwable e) {
            log("Unable to get the environment");
            log(e);
        }

        return environment;
    }

    //--------------------------------------------------------------------------------------------

    private final static String getTempDir() {
        String tempDir="";
        File tempDirFile = null;

        tempDirFile = TempFiles.getDefaultDirectory();
        try {
            // Falls back to the absolute, unresolved path when canonicalization throws.
            tempDir = tempDirFile.getCanonicalPath();
        }
        catch(Throwable t) {
            tempDir = tempDirFile.getAbsolutePath();
        }

        return tempDir;
    }

    private final static String tempFilename(String filenamePattern) {
        String tempFilename="";
        File file = null;

        file = new File(TempFiles.getDefaultDirectory(), filenamePattern);
        try {
            // Same fallback as getTempDir, applied to the file inside the default temp directory.
            tempFilename = file.getCanonicalPath();
        }
        catch(Throwable t) {
            tempFilename = file.getAbsolutePath();
        }

        return tempFilename;
    }

    private final static void log(String s) {
        startLog();
        log.write(s);
    }

    private final static void log(Throwable t) {
        startLog();
        log.write(t);
    }

    private final static void startLog() {
        // Lazy creation lets the class log before setLog is called; once a log exists it is kept.
        if (log==null) {
            log = new Log(logFilename);
        }
    }
}
