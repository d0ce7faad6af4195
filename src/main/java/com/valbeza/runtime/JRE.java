package com.valbeza.runtime;

import com.valbeza.io.Log;

import java.io.File;

/**
 * This class handles the JRE java executable. It assists in finding and
 * executing java, and assists in adjusting the classpath so filenames will be
 * accepted properly. For example, on Windows any filenames containing spaces
 * will need to be enclosed in double quotes.
 */
public class JRE 
{
    // string constants
    static final String Quote = "\"";
    static final String Dot = ".";
    static final String Space = " ";
    static final String ClasspathSwitch = "-cp";
    static final String OldJreCommand = "jre";
    static final String NewJreCommand = "java";
    public static final String SwingJarFilename = "swingall.jar";

    //
    // static variables
    //
    static Log jreLog = null;
    static String swingPath = null;
    static String javaHome = null;
    static String javaVersion = null;

    static final boolean debugging = false;

    //
    // public methods
    //

    public static String getActiveJavaHome() {
        // Resolves the running JVM's home. Any failure to canonicalize falls back to the absolute
        // path. The result always ends with a separator, so callers append "bin" or "lib"
        // directly.
        String jh = System.getProperty("java.home");
        File target = new File(jh);
        String jhcp;
        try {
            jhcp = target.getCanonicalPath();
        } catch (Throwable e) {
            jhcp = target.getAbsolutePath();
        }
        if (!jhcp.endsWith(File.separator)) {
            jhcp += File.separator;
        }
        return jhcp;
    }

    /**
     * Lazily caches the running JVM's home and version. A path given to setJavaHome wins because
     * it is non-empty. getJavaVersion returns null until this method or setJavaHome has run.
     */
    public static String getJavaHome() {
        if (javaHome == null || javaHome.length() <= 0) {
            javaHome = getActiveJavaHome();
            javaVersion = System.getProperty("java.version");
        }
        return javaHome;
    }

    public static String getJavaVersion() {
        return javaVersion;
    }

    /**
     * Allows a caller to use a JRE path of their choosing.
     */
    public static void setJavaHome(String jrePath) {
        // A path that is missing or not a directory is ignored silently, and the previous home is
        // kept. The version is set to empty because it is unknown for a caller-supplied home.
        File target = new File(jrePath);
        if (target.exists() && target.isDirectory()) {
            javaHome = jrePath;
            if (!javaHome.endsWith(File.separator)) {
                javaHome = javaHome + File.separator;
            }
            javaVersion = "";
        }
    }

    /**
     * Allows a caller to use a JRE path of their choosing.
     */
    public static void setJavaHome(String jrePath, String jreVersion) {
        // Same checks as above. The version is stored only when the path is accepted.
        File target = new File(jrePath);
        if (target.exists() && target.isDirectory()) {
            javaHome = jrePath;
            javaVersion = jreVersion;
            if (!javaHome.endsWith(File.separator)) {
                javaHome = javaHome + File.separator;
            }
        }
    }

    /**
     * Appends '.exe' to [path]jre if needed on a Windows machine. If the
     * platform is Windows and the file [path]javaw.exe or [path]jrew.exe
     * exists, then 'w' is appended to the name. Windows will recognize the
     * path[java|jre]w.exe as a windowless program.
     */
    public static String getNativeExecutable(String execName) {
        return getNativeExecutable(execName, false);
    }

    /**
     * Returns an executable path under the chosen JRE's bin directory. Example on Windows with
     * javaw.exe present and console false: "java" resolves to "<home>bin\java", which becomes
     * "<home>bin\javaw.exe".
     */
    public static String getNativeExecutable(String execName, boolean console) {
        String baseName = execName;
        if (baseName == null || baseName.length() <= 0) {
            baseName = OldJreCommand;
        }

        // Get the base name. If we don't find a non-zero length one,
        // and 'jre' was asked for, then try 'java' instead.
        String retval = getNativeExecBaseName(baseName);
        // The fallback to java applies only when jre was requested. Any other name that isn't
        // found stays empty here.
        if ((retval == null || retval.length() <= 0) && baseName.equalsIgnoreCase(OldJreCommand)) {
            retval = getNativeExecBaseName(NewJreCommand);
            if (retval == null || retval.length() <= 0) {
                // Neither jre nor java was found under the home, so the bare name is returned
                // instead of a path.
                retval = baseName;
            }
        }

        //
        // If this is Windows and no console is wanted, use the windowless
        // version of the executable, [path]java|jre + 'w', if it exists.
        //
        // This keeps a command window from flashing into view while we
        // try to execute a java program.
        //
        if (OS.isWindows() && !console) {
            // The base name carries no extension, so the windowless variant is probed with ".exe"
            // spelled out.
            File file = new File(retval+'w'+".exe");
            if (file.exists()) {
                retval = retval + 'w';
            }
        }

        // Append '.exe' if needed.
        if (OS.isWindows() && retval.endsWith(".exe") == false) {
            // The base name never includes the extension that matched, so on Windows it is added
            // back here.
            retval = retval + ".exe";
        }

        return retval;
    }

    /**
     * Builds <home>bin<sep><name> and checks whether it exists bare, with ".exe" or with ".bin".
     * The returned path never carries the matching extension, and an empty string means none of
     * the three exist. An empty name defaults to "jre".
     */
    public static String getNativeExecBaseName(String execName) {
        String retval = execName;

        if (retval == null || retval.length() <= 0) {
            retval = OldJreCommand;
        }

        // path/to/java
        retval = getJavaHome() + "bin" + File.separator + retval;

        File target = new File(retval);
        if (!target.exists()) {
            // Try with the executable extension.
            target = new File(retval + ".exe");
        }

        if (!target.exists()) {
            // Try with the binary extension.
            target = new File(retval + ".bin");
        }

        // If we have nothing, return an empty string.
        if (target.exists() == false) {
            retval = "";
        }

        return retval;
    }

    public static String getCommandPrefix(String command) {
        return getCommandPrefix(command, null);
    }

    public static String getCommandPrefix(String command, String classpath) {
        return getCommandPrefix(command, classpath, false);
    }

    public static String getCommandPrefix
        (String command, String classpath, boolean console)
    {
        return getCommandPrefix(command, classpath, null, console, false);
    }

    /**
     * Constructs a command string which executes a java application and any
     * necessary parameters to configure it. The command string is designed to
     * be executed using Exec.execCommand().
     *
     * @param classpath A string containing a valid classpath.
     * @param jreArgs List of options for the JRE itself, like -verbose:class
     * @param includeSwing If true, appends the swing classpath.
     */
    public static String getCommandPrefix(
        String command, String classpath, String jreArgs, boolean console, boolean includeSwing)
    {
        // 
        // Preprocess the input.
        //

        String swingClasspath = getSwingPath();

        // Produces "<exe> [jreArgs] -cp [swing<sep>][classpath] " with a trailing space, so the
        // caller can append the class name. Example on Unix: args "-Xmx64m" and classpath
        // "a.jar:/opt/My Libs/b.jar" give <exe> -Xmx64m -cp a.jar:"/opt/My Libs/b.jar" followed by
        // a space. Without swing or a classpath, "-cp" is left out.

        // Find the java executable.
        String nativeExecutable = getNativeExecutable(command, console);
        log("executable: "+nativeExecutable);

        // Quote the executable if there's a space in there.
        String quotedExecutable;
        // Only the executable as a whole is quoted. JRE arguments are inserted as given, trimmed.
        if (nativeExecutable.indexOf(Space) != -1) {
            quotedExecutable = Quote + nativeExecutable + Quote;
        }
        else {
            quotedExecutable = nativeExecutable;
        }

        // If we have transmitted any commands to the JRE, add them here.
        String jreCommand = quotedExecutable;
        if (jreArgs != null && jreArgs.length() > 0) {
            jreCommand = quotedExecutable + ' ' + jreArgs.trim();
        }

        // Append the classpath switch, when a classpath follows it.
        String commandPrefix = jreCommand;
        if (includeSwing || (classpath != null && classpath.length() > 0)) {
            commandPrefix += Space + ClasspathSwitch + Space;
        }

        // Append swing.
        if (includeSwing) {
            // The swing entry is always followed by a separator, so caller entries can follow it
            // directly.
            commandPrefix += swingClasspath + File.pathSeparator;
        }

        // Append any classpath entries from the caller.
        if (classpath != null && classpath.length() > 0) {
            // Trim off redundant quotes if present.
            if (classpath.startsWith(Quote) && classpath.endsWith(Quote)) {
                // Only one surrounding pair of quotes is removed. The elements are re-quoted one
                // by one below.
                classpath = classpath.substring(1, classpath.lastIndexOf(Quote));
            }

            String strippedClasspath = "";
            int pInd = classpath.indexOf(File.pathSeparator);

            // Splits on File.pathSeparator and quotes each element that contains a space. A
            // classpath quoted as a whole therefore becomes a list of separately quoted elements.
            while (pInd != -1) {
                String subpath = classpath.substring(0, pInd);
                // Quote the path element if we need it.
                if (subpath.indexOf(" ") > -1) {
                    subpath = Quote+subpath+Quote;
                }
                if (strippedClasspath.length() > 0) {
                    strippedClasspath += File.pathSeparator;
                }
                strippedClasspath += subpath;

                // If more elements, go to the next one, otherwise bail out.
                if (pInd+1 < classpath.length()) {
                    // Drops the consumed element and its separator, so classpath holds the
                    // unprocessed tail.
                    classpath = classpath.substring(pInd+1);
                    pInd = classpath.indexOf(File.pathSeparator);
                }
                else {
                    // Nothing follows the last separator, so no element is left.
                    classpath = "";
                    pInd = -1;
                }
            }

            // Quote the last path element if we need it.
            if (classpath.indexOf(" ") > -1) {
                classpath = Quote+classpath+Quote;
            }
            // Append the path element.
            if (strippedClasspath.length() > 0) {
                strippedClasspath += File.pathSeparator;
            }
            strippedClasspath += classpath;
            classpath = strippedClasspath;
            commandPrefix += classpath;
        }

        // Append the trailing space before the class name.
        commandPrefix = commandPrefix+Space;

        log("command prefix: "+commandPrefix);

        return commandPrefix;
    }

    /**
     * Builds the command asking for "jre", which falls back to java, then appends the class name
     * and runs it. The exit value is only logged. It is neither returned nor checked.
     */
    public static void execJRE(String javaClassWithPackageName, 
            String localClasspath, String jreOptions, File directory, 
            boolean console, boolean includeSwing) 
        throws Exception
    {
        log("Classname: "+javaClassWithPackageName);
        if (localClasspath != null) {
            log("Local classpath: "+localClasspath);
        }

        // Construct the java command.
        String command = getCommandPrefix(OldJreCommand, 
            localClasspath, jreOptions, console, includeSwing);

        // Append the full class name.
        command += javaClassWithPackageName;
        log("Command: "+command);

        int retval;
        if (directory != null) {
            // Leading dots in classpath elements are replaced with this directory.
            // addSwingToClasspath appends the swing jar only when its path isn't already in the
            // classpath.
            log("Directory: "+directory.getPath());

            // Convert dots to the specified directory.
            command = adjustJreClasspath(command, directory.getPath(), true, includeSwing);
            log("Command after classpath adjustment: "+command);

            retval = Exec.run(Exec.getShellCommand(command), directory.getPath());
        }
        else {
            retval = Exec.execCommand(command);
        }
        log("Exit value: "+retval);
    }

    /**
     * Takes a java command string and returns that portion of the command
     * string which is a classpath.
     */
    public static String getClasspath(String javaClassWithPackageName) {
        // Returns the token right after the first "-cp". It returns an empty string when there is
        // no such token, when "-cp" is the last token, or when splitting throws.
        String retval = "";

        try {
            String[] tokens = Exec.getCommandArray(javaClassWithPackageName);
            int ind = 0;
            boolean found = false;

            if (tokens != null && tokens.length > 0) {
    
                // Run through the array and drop everything until
                // we get past the classpath switch.
                while (ind < tokens.length && found == false)  {
                    if (tokens[ind].equals(ClasspathSwitch)) {
                        found = true;
                    }
                    ind++;
                }

                // If we found it, and there's another element, then
                // that element should be the whole classpath.
                if (found && ind < tokens.length) {
                    retval = tokens[ind];
                }
            }
        }
        catch (Throwable e) {
            log(e);
        }

        log("getClasspath() = "+retval);
        return retval;
    }

    /**
     * Adjust the classpath so that it will be accepted by Java properly.
     * The swing jar is always requested.
     *
     * The caller transmits a command which, when executed, results in an
     * execution of java. This function then adjusts the classpath embedded
     * in the command so that it takes into account requirements and 
     * recommendations of Java.
     *
     * Any filenames embedded in the classpath which contain spaces will be
     * enclosed in double-quotes.
     *
     * On request, dots will be eliminated and replaced with the actual
     * directory so that the jar files in that directory can be resolved.
     *
     * On Windows, classpath elements will be converted to DOS short filenames.
     */
    public static String adjustJreClasspath
        (String command, String dotsTo, boolean convertDots)
    {
        return adjustJreClasspath(command, dotsTo, convertDots, true);
    }

    /**
     * Adjust the classpath so that it will be accepted by Java properly.
     *
     * The caller transmits a command which, when executed, results in an
     * execution of java. This function then adjusts the classpath embedded
     * in the command so that it takes into account requirements and 
     * recommendations of Java.
     *
     * Any filenames embedded in the classpath which contain spaces will be
     * enclosed in double-quotes.
     *
     * On request, dots will be eliminated and replaced with the actual
     * directory so that the jar files in that directory can be resolved.
     *
     * On request, a 'lib/swingall.jar' will be appended to the classpath
     * if it is found within the JRE, and is not already in the classpath.
     *
     * On Windows, classpath elements will be converted to DOS short filenames.
     */
    public static String adjustJreClasspath(String command, String dotsTo, boolean convertDots, boolean addSwing)
    {
        // The command is changed only when its first token's file name, lowercased, starts with
        // "jre" or "java". Anything else is returned unchanged, as is the input when splitting
        // throws.
        String retval = command;

        String executable = null;

        // Preprocess the input command, fixing quoting.
        log("command before adjustment: \""+command+"\"");
        try {

            // Break the command into a string array.
            String[] tokens = Exec.getCommandArray(command);

            // Extract the executable.
            if (tokens != null && tokens.length > 0) {
                executable = tokens[0];
                File exe = new File(executable);

                if (exe != null) {
                    executable = exe.getName().toLowerCase();
                    // If this is a java command.
                    if (executable.startsWith(OldJreCommand) ||
                        executable.startsWith(NewJreCommand))
                    {
                        retval = adjustJreClasspath(tokens, executable, dotsTo, convertDots, addSwing);
                    }
                }
            }
        }
        catch (Throwable e) {
            log(e);
        }

        log("command after adjustment: \""+retval+"\"");

        return retval;
    }
    
    /**
     * Takes a command which has been split into tokens, and tries to
     * adjust the classpath.
     */
    public static String
        adjustJreClasspath(String[] tokens, String executable, String dotsTo, 
            boolean convertDots, boolean addSwing)
    {
        // Declarations/initializations.
        String runCommand1 = "";
        // Example: tokens [java, -Xmx64m, -cp, a.jar, Main, x] give runCommand1 "java -Xmx64m
        // -cp", classpath "a.jar" and runCommand2 "Main x". Without a -cp token, every token lands
        // in runCommand1 and the classpath starts empty; if swing is added to it, a -cp goes in
        // right after the executable.
        String runCommand2 = "";
        String classpath = "";

        // Only decides whether a missing swing jar is logged.
        boolean java = executable.startsWith("java");
        boolean found = false;
        int ind = 0;

        // Get everything up to the classpath switch, and
        // everything that comes after the classpath.
        while (ind < tokens.length && found == false)  {
            if (tokens[ind].equals(ClasspathSwitch)) {
                found = true;
            }
            runCommand1 = runCommand1+tokens[ind];
            runCommand1 += Space;
            ind++;
        }

        if (ind < tokens.length) {

            // Get the classpath from the command.
            if (found) {
                classpath = tokens[ind];
                ind++;
            }

            while (ind < tokens.length) {
                runCommand2 = runCommand2+Space+tokens[ind];
                ind++;
            }
        }

        // Trim any leading or trailing spaces.
        runCommand1 = runCommand1.trim();
        runCommand2 = runCommand2.trim();

        // If they want to convert dots to the directory
        if (convertDots) {
            // Dots are replaced before swing is added and before short names are taken, so on
            // Windows the substituted directory is shortened too.
            classpath = changeDotsToCurrentDirectory(classpath, dotsTo);
        }

        // If we're to append the swing classpath.
        if (addSwing) {
            classpath = addSwingToClasspath(classpath, java);
        }

        if (OS.isWindows()) {
            // getWindowsClasspath returns empty for a classpath without a separator. A
            // single-element classpath is therefore kept as is and not shortened.
            String tmp = getWindowsClasspath(classpath);
            if (tmp.length() > 0) {
                classpath = tmp;
            }
        }
        else if (classpath.indexOf(' ') != -1 && classpath.indexOf('"') == -1) {
            // On other platforms the whole classpath is quoted once, unless it already contains a
            // quote anywhere.
            classpath = Quote + classpath + Quote;
        }

        if (!found && classpath.length() > 0) {
            runCommand2 = runCommand1.substring(tokens[0].length()).trim();
            runCommand1 = tokens[0] + Space + ClasspathSwitch;
        }

        String tmp;
        tmp = runCommand1 + Space  + classpath + Space + runCommand2;
        // The converted command is only logged, not used.
        convertOnlyFileSeparators(tmp);

        tmp = runCommand1 + Space  + classpath + Space + runCommand2;
        // Only "\/" pairs are unescaped here. Other backslashes and colons pass through unchanged.
        tmp = adjustEscapedCharacters(tmp);

        return tmp;
    }

    /**
     * Example on Windows: "a.jar;C:\Long Dir\b.jar" becomes "a.jar;" plus the second element's
     * short name, or that element quoted when no short name is found. Returns empty when there is
     * no separator, because the tail is only taken once start has moved past zero.
     */
    private static final String getWindowsClasspath(String classpath) {
        String tmp = "";
        int start = 0;
        int end = classpath.indexOf(File.pathSeparatorChar);

        // Run through the classpath converting elements to windows
        // shortnames, and stuffing them into a string.
        while (end != -1 && start >= 0
            && start < classpath.length() && end < classpath.length())
        {
            // An empty element between two adjacent separators is passed through as empty.
            String shortName = getWinShortName(classpath.substring(start, end));
            if (tmp.length() > 0) {
                tmp += File.pathSeparator + shortName;
            }  
            else {
                tmp = shortName;
            }

            start = end+1;
            if (start < classpath.length()) {
                end = classpath.indexOf(File.pathSeparatorChar, start);
            }
            else {
                end = -1;
            }
        }

        // Grab any remaining chunk.
        if (start > 0 && start < classpath.length()) {
            String shortName = getWinShortName(classpath.substring(start));
            if (tmp.length() > 0) {
                tmp += File.pathSeparator + shortName;
            }
            else {
                tmp = shortName;
            }
        }
        return tmp;
    }

    /**
     * Appends the swing jar only when it was found and its path isn't already a substring of the
     * classpath. Trailing spaces are trimmed first.
     */
    private static final String addSwingToClasspath
        (String classpath, boolean java)
    {
        String retval = classpath;

        String swingJar = getSwingPath();

        // Append the swing jar to the classpath element for java.
        if (swingJar.length() > 0) {
            if (retval.indexOf(swingJar) == -1) {
                log("classpath before swing: \""+retval+'"');
                retval = retval.trim()+File.pathSeparator+swingJar;
                log("classpath after swing: \""+retval+'"');
            }
            else {
                log("classpath already contains swing");
            }
        }
        else if (java == false) {
            log("no swing path found");
        }

        return retval;
    }

    /**
     * Maps "/" and "\" to File.separatorChar, and ":" and ";" to File.pathSeparatorChar. A
     * backslash before "/" or ":" keeps that character literally. Example on Windows: "C\:/x:y"
     * becomes "C:\x;y". Empty input is returned as is.
     */
    public static String convertOnlyFileSeparators(String command) {
        String retval = command;

        StringBuffer buf = new StringBuffer();

        int len = retval.length();

        log("command before convertOnlyFileSeparators: \""+retval+'"');

        for (int i=0; i<len; i++) {
            if (retval.charAt(i) == '\\') {
                if (i+1 < len) {
                    char nextChar = retval.charAt(i+1);
                    // If we have an escape of a colon or a slash, drop the
                    // backslash and copy the escaped char over as is.
                    if (nextChar == '/' || nextChar == ':') {
                        buf.append(retval.charAt(++i));
                    }
                    // Else this was a directory separator.
                    else {
                        buf.append(File.separatorChar);
                    }
                }
                else {
                    // A trailing backslash is still treated as a separator.
                    buf.append(File.separatorChar);
                }
            }
            else if (retval.charAt(i) == '/') {
                buf.append(File.separatorChar);
            }
            else if (retval.charAt(i) == ':') {
                buf.append(File.pathSeparatorChar);
            }
            else if (retval.charAt(i) == ';') {
                buf.append(File.pathSeparatorChar);
            }
            else {
                buf.append(retval.charAt(i));
            }
        }

        if (buf.length() > 0) {
            retval = buf.toString();
            buf = null;
        }

        log("command after convertOnlyFileSeparators: \""+retval+'"');

        return retval;
    }

    /**
     * Replaces the '\/' escape sequences in the command with '/' so it will
     * run properly from a command prompt.
     */
    public static String adjustEscapedCharacters(String command) {
        // Example: "a\/b\c" becomes "a/b\c". A lone trailing backslash is kept.
        String retval = command;
        StringBuffer buf = new StringBuffer();

        int len = retval.length();

        log("command before adjustEscapedCharacters: \""+retval+'"');

        // Copy the command, dropping the backslash of any '\/' sequences.
        for (int i=0; i<len; i++) {
            if (retval.charAt(i) == '\\') {
                if (i+1 < len) {
                    if (retval.charAt(i+1) == '/') {
                        // Skips the backslash. The slash itself is appended below.
                        i++;
                    }
                }
                buf.append(retval.charAt(i));
            }
            else {
                buf.append(retval.charAt(i));
            }
        }

        if (buf.length() > 0) {
            retval = buf.toString();
            buf = null;
        }

        log("command after adjustEscapedCharacters: \""+retval+'"');

        return retval;
    }

    /**
     * Goes through a classpath string replacing any dots in front of a path
     * element with the current directory.
     */
    static String changeDotsToCurrentDirectory(String classpath, String directory) {
        // Only the first character of a dotted element is replaced. Example on Unix with directory
        // "/opt/app": ".:lib:./a.jar" becomes "/opt/app:lib:/opt/app/a.jar". On Windows the
        // directory is shortened first when a short path is available.
        String retval = classpath;
        String newDirStr = directory;

        // If this is win32, get the short name of the dir.
        if (OS.isWindows()) {
            String tmp = WindowsCommands.getAncientShortPath(newDirStr);
            if (tmp != null && tmp.length() > 0) {
                newDirStr = tmp;
            }
        }

        if (retval.startsWith(Dot)) {
            // Quote the pathname if it has a space in it.
            if (newDirStr.indexOf(' ') != -1) {
                newDirStr = Quote+newDirStr+Quote;
            }

            // Concatenate the directory on the front.
            retval = newDirStr + retval.substring(1);
        }

        int ind = retval.indexOf(File.pathSeparator);
        int next;

        // Loop through the classpath looking at each element following
        // a path separator.
        while (ind >= 0) {
            // Extract whatever follows the pathSeparator.
            String tmp = retval.substring(ind + File.pathSeparator.length());

            if (tmp.startsWith(Dot)) {
                String tmp2 = tmp.substring(Dot.length());
                tmp = retval.substring(0, ind)+File.pathSeparator+
                    newDirStr+tmp2;
                // Skip past what we just substituted in, so it can't
                // cause more replacement work to be done.
                ind += newDirStr.length();
                retval = tmp;
            }
            // Searching resumes after the separator just examined. For a replaced element, ind
            // already points past the inserted directory.
            next = ind+File.pathSeparator.length();
            ind = retval.indexOf(File.pathSeparator, next);
        }
        return retval;
    }

    /**
     * Allows the caller to set the swing jar path.
     */
    public static void setSwingPath(String path) {
        // Overrides the cached path. Null makes getSwingPath look it up again, while an empty
        // string turns swing off.
        swingPath = path;
    }

    /**
     * Finds and returns the Swing jar to the caller.
     * If the jar exists, then the path will be returned, quoted,
     * and appropriately converted for the OS. Otherwise an empty
     * string will be returned.
     */
    public static String getSwingPath() {
        // Resolved once and cached, including the empty result when the jar is missing. Later
        // setJavaHome calls don't refresh it, and the lookup itself fixes javaHome through
        // getJavaHome.
        if (swingPath == null) {
            swingPath = getJavaHome() + "lib" + File.separator + SwingJarFilename;
            File file = new File(swingPath);
            //
            // Get the swing pathname either as a shorted DOS filename,
            // quoted if it has spaces in it, or if it's not a file,
            // emptied.
            if (file.exists()) {
                if (OS.isWindows()) {
                    String tmp = WindowsCommands.getAncientShortPath(swingPath);
                    if (tmp != null && tmp.length() > 0) {
                        swingPath = tmp;
                    }
                }
            }
            else {
                swingPath = "";
            }

            // Quote it if it has a space in it.
            if (swingPath.length() > 0 && swingPath.indexOf(Space) != -1) {
                swingPath = Quote + swingPath + Quote;
            }
        }
        return swingPath;
    }

    //
    // private methods
    //

    /**
     * Returns the DOS shortname of a classpath element. Won't convert a
     * path element which begins with a dot, and leaves the element as is
     * if no shortname is found. The result is quoted if it contains a space.
     */
    private static final String getWinShortName(String classpath) {
        // Example: a quoted "C:\Long Dir\b.jar" is unquoted, then replaced by its short name when
        // one exists. The result is quoted only if it still contains a space. Empty and
        // dot-prefixed elements aren't shortened, but are still quoted if they contain a space.
        String retval = classpath;

        // Do nothing if we have an empty string.
        if (retval.length() > 0 && retval.startsWith(".") == false) {
            // Get rid of the quotes so we can try for a shortname. They are
            // put back at the foot of the function if there is a space.
            if (retval.startsWith("\"") && retval.endsWith("\"")) {
                int i = retval.length()-1;
                if (i < retval.length() && i >= 0) {
                    retval = retval.substring(1, i);
                }
            }

            // If we still have a path and it's not quoted, try to get
            // the shortname.
            if (retval.length() > 0 && retval.startsWith("\"") == false) {
                String tmp = WindowsCommands.getAncientShortPath(retval);
                if (tmp != null && tmp.length() > 0) {
                    retval = tmp;
                }
            }
        }

        // Re-quote.
        if (retval.indexOf(Space) != -1) {
            retval = Quote + retval + Quote;
        }
        return retval;
    }

    static String getSwingpathname() {
        String swingFileName = "";
        File target = new File(swingFileName);

        if (target.exists() == false) {
            swingFileName = target.getPath();
        }

        return swingFileName;
    }

    // Write msg to the log, and to stdout if we're debugging.
    static void log(String msg) {
        // Add the class name to the msg.
        msg = "JRE: "+msg;

        // Every message is prefixed with "JRE: ". The log is opened on first use by startLogging.
        startLogging();
        jreLog.write(msg);

        debug(msg);
    }

    // Write the exception to the log.
    static void log(Throwable t) {
        startLogging();
        jreLog.write(t);
    }

    // Open the log if it hasn't been opened yet.
    static void startLogging() {
        if (jreLog == null) {
            jreLog = new Log("jre");
        }
    }

    // Write a msg to stdout if we're debugging.
    static void debug(String msg) {
        // debugging is a compile-time false constant, so nothing reaches stdout unless it is
        // changed and recompiled.
        if (debugging) {
            System.out.println(msg);
        }
    }

    public static void main(String[] args) {
        try {
            String cmd = "com.valbeza.JExpress.Installer.JExpressInstaller -a http://10.0.0.2:10637/Hello/platforms/PureJava/Web/jex.control";
            String classpath = "\".;C:\\Archivos de programa\\JavaSoft\\JRE1.3\\1.3\\bin\\install\\JExpressInstaller.jar\"";
            execJRE(cmd, classpath, "", new File("\"C:\\Archivos de programa\\JavaSoft\\JRE1.3\\1.3\\bin\\install\""), false, true);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
