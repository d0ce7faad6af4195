package com.valbeza.runtime;

import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Writes Mac launchers: shell scripts (those named ".command" the Finder opens in Terminal), and
 * application bundles ("<name>.app") whose Contents/MacOS executable is a shell script. The files
 * made here are the ones UninstallPanel removes: "<short>", "<short>.command", "uninstall",
 * "<long>.app" and "uninstall.app" in the launch directory, and a link to a menu item's bundle in
 * the Desktop folder named after the menu folder.
 */
public class MacOS extends UnixMenus {

    private final static String MacOsLogFilename = "maccmds";

    private final static String Quote = "\"";
    private final static String BlankString = "";
    private final static String Space = " ";

    private final static String AppExtension = ".app";

    private Log log = null;

    //--------------------------------------------------------------------------------------------

    public MacOS() {
        this(new Log(MacOsLogFilename));
    }

    public MacOS(Log log) {
        super(log);

        init(log);
    }

    /**
     * The user's Desktop folder. Desktop links are made in a subfolder named after the menu
     * folder.
     */
    public String getDesktopDirectory() {
        return new File(System.getProperty("user.home"), "Desktop").getPath();
    }

    /**
     * Writes the launch script "<launch dir>/<menuItemFilename>", which changes to runDir and runs
     * the command. The callers name it: "<short>.command" (with fullFilename true) for a Java
     * console menu, so that the Finder opens it in Terminal, else "<short>" or "uninstall". Returns
     * the script's file name, or a blank string if it could not be written.
     */
    public String addLaunchScript(String menuFolderName, String runDir,
                                  String menuItemName, String menuItemFilename,
                                  boolean java, boolean console, boolean swing,
                                  String execPrefix, String execName, String args, String iconFilename,
                                  boolean fullFilename) {
        String dirname = getLaunchScriptDir(runDir);
        String filename = menuItemFilename;
        String command = getCommand(runDir, java, swing, execPrefix, execName, args);
        File file = null;

        file = new File(dirname, filename);

        log.write("adding launch script");
        log.write(new StringBuffer("  menu folder ").append(menuFolderName).toString());
        log.write(new StringBuffer("    menu name ").append(menuItemName).toString());
        log.write(new StringBuffer("  script file ").append(file.getPath()).toString());
        log.write(new StringBuffer("    start dir ").append(runDir).toString());
        log.write(new StringBuffer("     use Java ").append(String.valueOf(java)).toString());
        log.write(new StringBuffer("  use console ").append(String.valueOf(console)).toString());
        log.write(new StringBuffer("    use Swing ").append(String.valueOf(swing)).toString());
        log.write(new StringBuffer("   cmd prefix ").append(execPrefix).toString());
        log.write(new StringBuffer("     cmd args ").append(args).toString());
        log.write(new StringBuffer("      command ").append(command).toString());
        log.write(new StringBuffer("    icon file ").append(iconFilename).toString());

        if (!writeLaunchScript(file, runDir, command)) {
            filename = BlankString;
        }
        return filename;
    }

    /**
     * A menu item's launcher: the bundle is named after menuItemName and linked into the Desktop
     * folder.
     */
    public String addMacLauncher(String menuFolderName, String runDir,
                                 String menuItemName, String menuItemFilename,
                                 boolean java, boolean console, boolean swing,
                                 String execPrefix, String mainClass, String args, String iconFilename,
                                 String version, String classpath, String jvmParameters, String jvmVersion,
                                 String info, String creator) {

        return addMacLauncher(menuFolderName, runDir, menuItemName, menuItemFilename,
                              java, console, swing,
                              execPrefix, mainClass, args, iconFilename,
                              version, classpath, jvmParameters, jvmVersion,
                              info, creator, true);
    }

    /**
     * Writes the application bundle "<launch dir>/<name>.app": Contents/Info.plist,
     * Contents/PkgInfo, the executable script Contents/MacOS/<menuItemFilename>, which changes to
     * runDir and runs the command, and Contents/Resources/<icon> when an icon file exists. For a
     * menu item the bundle is named after menuItemName (menuItemFilename if that is blank) and a
     * link to it is made in "<Desktop>/<menuFolderName>"; otherwise, as for the uninstaller, it is
     * named after menuItemFilename and no link is made. Returns the bundle's file name, or a blank
     * string if the bundle could not be written.
     */
    public String addMacLauncher(String menuFolderName, String runDir,
                                 String menuItemName, String menuItemFilename,
                                 boolean java, boolean console, boolean swing,
                                 String execPrefix, String mainClass, String args, String iconFilename,
                                 String version, String classpath, String jvmParameters, String jvmVersion,
                                 String info, String creator, boolean menuItem) {
        String dirname = getLaunchScriptDir(runDir);
        String bundleName = menuItemFilename;
        String iconName = BlankString;
        String command = getCommand(runDir, java, swing, execPrefix, mainClass, args);
        File bundle = null;
        File contents = null;
        File iconFile = null;
        boolean written = false;

        if (menuItem && menuItemName != null && menuItemName.length() > 0) {
            bundleName = menuItemName;
        }
        bundleName = new StringBuffer(bundleName).append(AppExtension).toString();
        bundle = new File(dirname, bundleName);
        contents = new File(bundle, "Contents");

        log.write("adding mac launcher");
        log.write(new StringBuffer("  menu folder ").append(menuFolderName).toString());
        log.write(new StringBuffer("    menu name ").append(menuItemName).toString());
        log.write(new StringBuffer("       bundle ").append(bundle.getPath()).toString());
        log.write(new StringBuffer("    start dir ").append(runDir).toString());
        log.write(new StringBuffer("     use Java ").append(String.valueOf(java)).toString());
        log.write(new StringBuffer("  use console ").append(String.valueOf(console)).toString());
        log.write(new StringBuffer("    use Swing ").append(String.valueOf(swing)).toString());
        log.write(new StringBuffer("   cmd prefix ").append(execPrefix).toString());
        log.write(new StringBuffer("   main class ").append(mainClass).toString());
        log.write(new StringBuffer("     cmd args ").append(args).toString());
        log.write(new StringBuffer("      command ").append(command).toString());
        log.write(new StringBuffer("    icon file ").append(iconFilename).toString());
        log.write(new StringBuffer("      version ").append(version).toString());
        log.write(new StringBuffer("    classpath ").append(classpath).toString());
        log.write(new StringBuffer("   jvm params ").append(jvmParameters).toString());
        log.write(new StringBuffer("  jvm version ").append(jvmVersion).toString());
        log.write(new StringBuffer("         info ").append(info).toString());
        log.write(new StringBuffer("   created by ").append(creator).toString());

        try {
            new File(contents, "MacOS").mkdirs();

            if (iconFilename != null && iconFilename.length() > 0) {
                iconFile = new File(iconFilename);
                if (iconFile.exists()) {
                    File resources = new File(contents, "Resources");
                    resources.mkdirs();
                    FileSystem.copyFile(iconFile, new File(resources, iconFile.getName()));
                    iconName = iconFile.getName();
                }
            }

            writeInfoPlist(new File(contents, "Info.plist"), menuItemName, menuItemFilename,
                           java, runDir, mainClass, args, iconName,
                           version, classpath, jvmParameters, jvmVersion, info);

            // The package type and creator code, as in the plist.
            FileOutputStream fos = new FileOutputStream(new File(contents, "PkgInfo"));
            fos.write("APPL????".getBytes("US-ASCII"));
            fos.close(); fos=null;

            written = writeLaunchScript(new File(new File(contents, "MacOS"), menuItemFilename), runDir, command);
        }
        catch(Throwable t) {
            log.write("Unable to create application bundle");
            rememberError("Unable to create application bundle", t);
        }

        if (written && menuItem) {
            // The uninstaller deletes this link and then the whole desktop folder.
            File desktopDir = new File(getDesktopDirectory(), menuFolderName);
            desktopDir.mkdirs();
            UnixCommands.symbolicallyLinkFile(bundle.getPath(), new File(desktopDir, bundleName).getPath());
        }

        if (!written) {
            bundleName = BlankString;
        }
        return bundleName;
    }

    //--------------------------------------------------------------------------------------------
    // Private

    /**
     * Builds the command line the way UnixMenus does: a Java class goes after the adjusted
     * classpath prefix, any other executable found under runDir is made executable and run
     * relative to it, and "$*" forwards the launcher's own arguments.
     */
    private final String getCommand(String runDir, boolean java, boolean swing,
                                    String execPrefix, String execName, String args) {
        String name = execName;
        StringBuffer command = null;

        if (!java) {
            name = makeFileExecutable(runDir, execName);
        }

        if (name.indexOf(Space)!=-1 && !name.startsWith(Quote)) {
            name = new StringBuffer(Quote).append(name).append('\"').toString();
        }

        if (java) {
            name = new StringBuffer().append(JRE.adjustJreClasspath(execPrefix, runDir, false, swing)).append(name).toString();
        }

        if (args!=null && args.length()>0) {
            command = new StringBuffer(name).append(' ').append(args).append(" $*");
        }
        else {
            command = new StringBuffer(name).append(" $*");
        }
        return command.toString();
    }

    /**
     * The script is: the interpreter line, which a bundle's executable needs, cd to the run
     * directory, then the command.
     */
    private final boolean writeLaunchScript(File launchScript, String dirname, String runCmd) {
        boolean wroteOkay = true;
        FileOutputStream fos = null;
        PrintWriter pw = null;

        try {
            fos = new FileOutputStream(launchScript);
            pw = new PrintWriter(fos);

            pw.println("#!/bin/sh");
            // Quoted because Mac folder names often hold spaces.
            pw.println(new StringBuffer("cd \"").append(dirname).append('\"').toString());
            pw.println(runCmd);

            pw.close(); pw=null;
            fos.close(); fos=null;

            UnixCommands.chmod("0755", launchScript.getPath());
        }
        catch(Throwable t) {
            wroteOkay = false;
            log.write("Unable to create script");
            rememberError("Unable to create script", t);
        }
        return wroteOkay;
    }

    /**
     * Writes the bundle's Info.plist. The Java dictionary, written only for Java launchers, keeps
     * the class, classpath and JVM settings; its VMOptions may refer to $APP_PACKAGE.
     */
    private final void writeInfoPlist(File plist, String name, String executable,
                                      boolean java, String runDir, String mainClass, String args,
                                      String iconName, String version, String classpath,
                                      String jvmParameters, String jvmVersion, String info)
        throws Exception {

        FileOutputStream fos = new FileOutputStream(plist);
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(fos, "UTF-8"));

        pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        pw.println("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">");
        pw.println("<plist version=\"1.0\">");
        pw.println("<dict>");
        writePlistEntry(pw, "    ", "CFBundleName", name);
        writePlistEntry(pw, "    ", "CFBundleExecutable", executable);
        if (iconName.length() > 0) {
            writePlistEntry(pw, "    ", "CFBundleIconFile", iconName);
        }
        writePlistEntry(pw, "    ", "CFBundleGetInfoString", info);
        writePlistEntry(pw, "    ", "CFBundleShortVersionString", version);
        writePlistEntry(pw, "    ", "CFBundleVersion", version);
        writePlistEntry(pw, "    ", "CFBundleInfoDictionaryVersion", "6.0");
        writePlistEntry(pw, "    ", "CFBundlePackageType", "APPL");
        writePlistEntry(pw, "    ", "CFBundleSignature", "????");
        if (java) {
            pw.println("    <key>Java</key>");
            pw.println("    <dict>");
            writePlistEntry(pw, "        ", "MainClass", mainClass);
            writePlistEntry(pw, "        ", "ClassPath", classpath);
            writePlistEntry(pw, "        ", "VMOptions", jvmParameters);
            writePlistEntry(pw, "        ", "JVMVersion", jvmVersion);
            writePlistEntry(pw, "        ", "Arguments", args);
            writePlistEntry(pw, "        ", "WorkingDirectory", runDir);
            pw.println("    </dict>");
        }
        pw.println("</dict>");
        pw.println("</plist>");

        pw.close(); pw=null;
        fos.close(); fos=null;
    }

    private final void writePlistEntry(PrintWriter pw, String indent, String key, String value) {
        pw.println(new StringBuffer(indent).append("<key>").append(key).append("</key>").toString());
        pw.println(new StringBuffer(indent).append("<string>").append(escapeXml(value)).append("</string>").toString());
    }

    // & and < would end the plist's text early, e.g. a copyright of "Smith & Sons"
    private final String escapeXml(String s) {
        StringBuffer escaped = new StringBuffer();

        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '&') {
                    escaped.append("&amp;");
                }
                else if (c == '<') {
                    escaped.append("&lt;");
                }
                else if (c == '>') {
                    escaped.append("&gt;");
                }
                else {
                    escaped.append(c);
                }
            }
        }
        return escaped.toString();
    }

    //--------------------------------------------------------------------------------------------

    private final void init(Log log) {
        // chmod and ln log through UnixCommands, so they write to the same log.
        this.log = log;
        UnixCommands.setLog(log);
    }

}
