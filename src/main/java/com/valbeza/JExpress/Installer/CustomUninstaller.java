/*
 * Queues uninstall actions as tab-separated text commands in three static queues: general actions,
 * registry actions and menu actions. It then writes them to command files in the "JExpress" folder
 * under the install directory: the general file (named "uninstall"), "specreg" and "specmenu".
 * Callers queue actions with the delete, rename, copy, registry, menu and run methods, then call
 * save, append or prepend. Each of those three writes all three queues and then passes null to
 * each queue's setStrings. save truncates each file, and the general file also gets a title and
 * installdir header. append adds to the end of each file, while prepend rebuilds each file through
 * a ".new" copy with the queued commands first. The registry and menu files are written only when
 * OS.isWindows() is true.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.runtime.OS;
import com.valbeza.runtime.WindowsConstants;
import com.valbeza.util.StringArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

// Quick and dirty uninstaller.  This is called
// by Custom Installers so they can queue up uninstall
// actions, which are written to the uninstaller's
// command files in the install directory.
//
public class CustomUninstaller implements JExpressConstants, WindowsConstants, InstallPropertyNames {

    /**
     * The queues and the log are static, so they are shared by all instances, and every
     * constructor call replaces them with new objects. Commands queued through an earlier instance
     * but not yet written are dropped when another instance is created.
     */
    private static StringArray generalCommands;
    private static StringArray windowsCommands;
    private static StringArray menuCommands;

    private static Log log;
    /**
     * Names the general command file inside the "JExpress" folder; initUninstallSpecFilename sets
     * it to "uninstall" during construction.
     */
    private String UninstallSpecFilename;

    /**
     * Each of the three writes is attempted even if an earlier one failed, and the result is true
     * only when all three report success. The queues are reset afterwards in every case, so
     * commands from a failed write are not kept for a retry.
     */
    public boolean append(String installdir) {
        boolean ok = true;

        if (!appendGeneralCommands(installdir)) {
            ok = false;
        }
        
        if (!appendWindowsCommands(installdir)) {
            ok = false;
        }
        
        if (!appendMenuCommands(installdir)) {
            ok = false;
        }
        resetUninstallerCommands();
        return ok;
    }
    
    /**
     * Same flow as append, but each file is rebuilt with the new commands ahead of its existing
     * ones. A missing file is created from scratch instead.
     */
    public boolean prepend(String installdir) {
        boolean ok = true;

        if (!prependGeneralCommands(installdir)) {
            ok = false;
        }
        
        if (!prependWindowsCommands(installdir)) {
            ok = false;
        }
        
        if (!prependMenuCommands(installdir)) {
            ok = false;
        }
        
        resetUninstallerCommands();
        return ok;
    }
    
    /**
     * Truncates and rewrites each command file from the current queue. A queue with no commands
     * leaves its file untouched rather than emptying it.
     */
    public boolean save(String installdir, String title) {
        boolean ok = true;

        if (!createGeneralUninstallerCommandFile(installdir, title)) {
            ok = false;
        }
        
        if (!createWindowsUninstallerCommandFile(installdir)) {
            ok = false;
        }
        
        if (!createMenuUninstallerCommandFile(installdir)) {
            ok = false;
        }
        
        resetUninstallerCommands();
        return ok;
    }
    
    // Queue deletion of the files listed in the given manifest.
    //
    public boolean deleteManifest(String filename) {
        boolean ok = true;

        // Each general command is one line: a keyword, a tab, then the path. The initial true is
        // always replaced by the result of addItem.
        ok = generalCommands.addItem("delmanifest" + '\t' + filename);

        return ok;
    }
    
    // Queue recursive deletion of a directory tree.
    //
    public boolean deleteDirTree(String filename) {
        boolean ok = true;

        ok = generalCommands.addItem("deltree" + '\t' + filename);

        return ok;
    }

    // Queue deletion of a directory, only if it is empty.
    //
    public boolean deleteDirIfEmpty(String filename) {
        boolean ok = true;
        
        ok = generalCommands.addItem("deldirifempty" + '\t' + filename);
        
        return ok;
    }
    
    // Queue deletion of a single file.
    //
    public boolean deleteFile(String filename) {
        boolean ok = true;

        ok = generalCommands.addItem("delfile" + '\t' + filename);

        return ok;
    }
    
    public boolean renameFile(String fromname, String toname) {
        boolean ok = true;

        // Rename and copy commands carry three tab-separated fields: keyword, source, target.
        ok = generalCommands.addItem("renfile" + '\t' + fromname + '\t' + toname);

        return ok;
    }
    
    // Add an item to the uninstaller list of files to be copied.
    //
    public boolean copyFileCommand(String fromname, String toname) {
        boolean ok = true;

        ok = generalCommands.addItem("copyfile" + '\t' + fromname + '\t' + toname);

        return ok;
    }

    // Add an item to the uninstaller list of files to be copied,
    // overwriting the destination file.
    //
    public boolean overwriteFileCommand(String fromname, String toname) {
        boolean ok = true;

        ok = generalCommands.addItem("overwritefile" + '\t' + fromname + '\t' + toname);

        return ok;
    }

    public boolean addWindowsRegistryEntry(String key, String name, String value) {
        boolean ok = true;
        
        // A registry line has five fields, for example key K, name N and value V give
        // "add<TAB>K<TAB>N<TAB>String<TAB>V". The literal "String" is always the fourth field.
        ok = windowsCommands.addItem("add\t" + key + '\t' + name + "\tString\t" + value);
        return ok;
    }

    public boolean replaceWindowsRegistryEntry(String key, String name, String value) {
        boolean ok = true;
        
        ok = windowsCommands.addItem("replace\t" + key + '\t' + name + "\tString\t" + value);
        return ok;
    }

    public boolean deleteWindowsRegistryEntry(String key, String name) {
        boolean ok = true;
        
        // Delete keeps the five-field layout by ending with a tab and an empty value field.
        ok = windowsCommands.addItem("delete\t" + key + '\t' + name + "\tString\t");
        return ok;
    }

    public boolean deleteWindowsMenuItem(String submenu, String item, String desc) {
        boolean ok = true;
        
        // At write time printMenuCommand splits this line into four lines. desc lands in the
        // fourth slot, which that method calls path and otherwise defaults to "currentUser".
        ok = menuCommands.addItem("deleteProgramsMenu\t" + submenu + '\t' + item + '\t' + desc);
        return ok;
    }

    // Run the application specified in filename, using arguments.
    //
    public boolean runThirdPartyApp(String filename, String[]arguments) {
        boolean ok = true;
        String args = formatArguments(arguments);

        // Unlike the other general commands, this line has no keyword: it starts with the program
        // path itself. With null or no arguments, the line is the path followed by a single
        // trailing tab.
        ok = generalCommands.addItem(filename + '\t' + args);

        return ok;
    }
    
    private final boolean createGeneralUninstallerCommandFile(String installdir, String title) {
        boolean ok = true;
        
        // With an empty queue nothing is opened, so no header is written and any existing file
        // keeps its contents.
        if (generalCommands.getCount() > 0) {
            File startupdir = new File(installdir, "JExpress");
            File uninstallspec = new File(startupdir, UninstallSpecFilename);
            log.write(
                "appending general uninstaller commands to "
                + uninstallspec.getPath()
            );
            try {
                // No append flag, so an existing file is truncated. Opening fails if the JExpress
                // folder does not exist, and that lands in the catch.
                FileOutputStream fos = new FileOutputStream(uninstallspec.getPath());
                PrintWriter pw = new PrintWriter(fos);
                
                // The header must come first: prependGeneralCommands recognises it only as leading
                // lines that start with "title" or "installdir".
                String str;            
                // Add an entry for the title line of the uninstaller.
                //
                str = "title" + '\t' + title;
                pw.println(str);

                // Add an entry for the install dir.
                //
                str = "installdir" + '\t' + installdir;
                pw.println(str);
    
                String command;
                int max = generalCommands.getCount();
                int i = 0;
                log.write(
                    "number of general uninstaller commands "
                    + String.valueOf(max)
                );
                for (; i < max; i++) {
                    command = generalCommands.getItem(i);
                    pw.println(command);
                    log.write("    " + command);
                }
                // PrintWriter does not throw on write errors, so the catch mainly sees failures
                // from opening or closing the stream. Closing pw also flushes the buffered lines
                // into fos.
                pw.close();
                fos.close();
            } catch (Throwable tr) {
               ok = false;
               CustomInstaller.logException("Unable to save general uninstaller commands.", tr);
            }
        } else {
            log.write(
                "No general uninstaller commands to save."
            );
        }
        
        return ok;
    }
    
    private final boolean appendGeneralCommands(String installdir) {
        boolean ok = true;
        
        if (generalCommands.getCount() > 0) {
            File startupdir = new File(installdir, "JExpress");
            File uninstallspec = new File(startupdir, UninstallSpecFilename);
            log.write(
                "appending general uninstaller commands to "
                + uninstallspec.getPath()
            );
            try {
                // Append mode creates the file if it is absent. In that case the file starts with
                // commands and has no title or installdir header.
                FileOutputStream fos = new FileOutputStream(uninstallspec.getPath(), true);
                PrintWriter pw = new PrintWriter(fos);
                
                String command;
                int max = generalCommands.getCount();
                int i = 0;
                log.write(
                    "number of general uninstaller commands "
                    + String.valueOf(max)
                );
                for (; i < max; i++) {
                    command = generalCommands.getItem(i);
                    pw.println(command);
                    log.write("    " + command);
                }
                pw.close();
                fos.close();
            } catch (Throwable tr) {
                ok = false;
               CustomInstaller.logException("Unable to append general uninstaller commands.", tr);
            }
        } else {
            log.write(
                "No general uninstaller commands to append."
            );
        }
        
        return ok;
    }
    
    private final boolean prependGeneralCommands(String installdir) {
        boolean ok = true;
        
        if (generalCommands.getCount() > 0) {
            File startupdir = new File(installdir, "JExpress");
            File uninstallspec = new File(startupdir, UninstallSpecFilename);
            // Temporary file that receives the rebuilt contents before it replaces the original.
            File uninstallspecnew = new File(startupdir, "uninstall.new");
            log.write(
                "prepending general uninstaller commands to "
                + uninstallspec.getPath()
            );
            // A missing file is handled by the else branch, which creates it with "Application" as
            // the title.
            if (uninstallspec.exists()) {
                try {
                    FileOutputStream fos = new FileOutputStream(uninstallspecnew.getPath(), false);
                    PrintWriter pw = new PrintWriter(fos);
                    BufferedReader dis = new BufferedReader(new InputStreamReader(new FileInputStream(uninstallspec)));
                    
                    boolean done = false;
                    String str;
                    
                    // Preserve the title line and installdir context.
                    //
                    do {
                        // For a file whose lines are "title<TAB>App", "installdir<TAB>/opt/app",
                        // "delfile<TAB>x", the first two lines are copied and the loop stops on
                        // the third. That third line is left in str for the copy loop below.
                        str = dis.readLine();
                        if (str == null) {
                            done = true;
                        } else {
                            if (
                                str.startsWith("title")
                                || str.startsWith("installdir")
                            ) {
                                pw.println(str);
                                // continue in a do-while jumps to the while test. done is still
                                // false there, so the next line is read.
                                continue;
                            }
                            // The first non-header line ends the scan; it has been read but not
                            // yet written.
                            done = true;                            
                        }
                    } while (!done);
                    
                    int i;
                    String command;
                    i = 0;
                    int max = generalCommands.getCount();
                    log.write(
                        "number of general uninstaller commands "
                        + String.valueOf(max)
                    );
                    for (; i < max; i++) {
                        command = generalCommands.getItem(i);
                        pw.println(command);
                        log.write("    " + command);
                    }
                    // Copy the rest, starting with the first line that was
                    // not part of the header.
                    //
                    for (; str != null; str = dis.readLine()) {
                        pw.println(str);
                    }
                    pw.close();
                    fos.close();
                    dis.close();
            
                    // The new file is the old contents plus the queued commands, so a shorter file
                    // means the copy did not complete. In that case the original is kept and the
                    // ".new" file stays beside it.
                    if (
                        uninstallspecnew.exists()
                        && uninstallspecnew.length() >= uninstallspec.length()
                    ) {
                        // ok reflects only thrown exceptions; the boolean results of delete and
                        // renameTo do not change it.
                        uninstallspec.delete();
                        uninstallspecnew.renameTo(uninstallspec);
                    }
                } catch (Throwable tr) {
                    ok = false;
                   CustomInstaller.logException("Unable to prepend general uninstaller commands.", tr);
                }
            } else {
                log.write(uninstallspec.getName() + " does not exist.");
                // The header gets the placeholder title "Application", because no title is
                // available here. The create call reads the same queue, which is still full at
                // this point.
                ok = createGeneralUninstallerCommandFile(installdir, "Application");
            }
        } else {
            log.write(
                "No general uninstaller commands to prepend."
            );
        }
        
        return ok;
    }
    
    private final boolean createWindowsUninstallerCommandFile(String installdir) {
        boolean ok = true;
        
        // Only Windows writes registry commands. Elsewhere the queue is left for the reset in the
        // caller, which discards it.
        if (OS.isWindows() && windowsCommands.getCount() > 0) {
            File startupdir = new File(installdir, "JExpress");
            File uninstallspec = new File(startupdir, "specreg");

            log.write(
                "creating Windows uninstaller command file: "
                + uninstallspec.getPath()
            );
            try {
                FileOutputStream fos = new FileOutputStream(uninstallspec.getPath());
                PrintWriter pw = new PrintWriter(fos);
                
                String command;
                int i = 0;
                int max = windowsCommands.getCount();
                log.write(
                    "number of Windows uninstaller commands "
                    + String.valueOf(max)
                );
                for (; i < max; i++) {
                    command = windowsCommands.getItem(i);
                    pw.println(command);
                    log.write("    " + command);
                }
                pw.close();
                fos.close();
            } catch (Throwable tr) {
                ok = false;
                CustomInstaller.logException("Unable to save Windows commands to uninstaller.", tr);
            }
        } else if (windowsCommands.getCount() > 0) {
            log.write(
                "No Windows uninstaller commands to save"
            );
        }
        
        return ok;
    }
    
    private final boolean appendWindowsCommands(String installdir) {
        boolean ok = true;
        
        if (OS.isWindows() && windowsCommands.getCount() > 0) {
            File startupdir = new File(installdir, "JExpress");
            File uninstallspec = new File(startupdir, "specreg");
            log.write(
                "appending Windows uninstaller commands to "
                + uninstallspec.getPath()
            );
            try {
                // Append mode; the registry file has no header, so new lines simply follow the old
                // ones.
                FileOutputStream fos = new FileOutputStream(uninstallspec.getPath(), true);
                PrintWriter pw = new PrintWriter(fos);
                
                String command;
                int i = 0;
                int max = windowsCommands.getCount();
                log.write(
                    "number of Windows uninstaller commands "
                    + String.valueOf(max)
                );
                for (; i < max; i++) {
                    command = windowsCommands.getItem(i);
                    pw.println(command);
                    log.write("    " + command);
                }
                pw.close();
                fos.close();
            } catch (Throwable tr) {
                ok = false;
                CustomInstaller.logException("Unable to append Windows commands to uninstaller.", tr);
            }
        } else if (windowsCommands.getCount() > 0) {
            log.write(
                "No Windows uninstaller commands to save"
            );
        }
        
        return ok;
    }
    
    private final boolean prependWindowsCommands(String installdir) {
        boolean ok = true;
        
        if (OS.isWindows() && windowsCommands.getCount() > 0) {
            File startupdir = new File(installdir, "JExpress");
            File uninstallspec = new File(startupdir, "specreg");
            // Unlike the general file, the registry file has no header to preserve. The queued
            // commands go straight to the top, followed by every old line.
            File uninstallspecnew = new File(startupdir, "specreg.new");
            
            log.write(
                "prepending Windows uninstaller commands to "
                + uninstallspec.getPath()
            );
            if (uninstallspec.exists()) {
                try {
                    FileOutputStream fos = new FileOutputStream(uninstallspecnew.getPath(), false);
                    PrintWriter pw = new PrintWriter(fos);
                    BufferedReader dis = new BufferedReader(new InputStreamReader(new FileInputStream(uninstallspec)));
                    
                    String command;
                    int i = 0;
                    int max = windowsCommands.getCount();
                    log.write(
                        "number of Windows uninstaller commands "
                        + String.valueOf(max)
                    );
                    for (; i < max; i++) {
                        command = windowsCommands.getItem(i);
                        pw.println(command);
                        log.write("    " + command);
                    }
                    for (String str = dis.readLine(); str != null; str = dis.readLine()) {
                        pw.println(str);
                    }
                    pw.close();
                    fos.close();
                    dis.close();
            
                    // Same completeness test as in the general prepend: the original is replaced
                    // only if the rebuilt file is at least as long.
                    if (
                        uninstallspecnew.exists()
                        && uninstallspecnew.length() >= uninstallspec.length()
                    ) {
                        uninstallspec.delete();
                        uninstallspecnew.renameTo(uninstallspec);
                    }
                } catch (Throwable tr) {
                    ok = false;
                    CustomInstaller.logException("Unable to add Windows uninstaller commands to the beginning of the uninstaller.", tr);
                }
            } else {
                log.write(uninstallspec.getName() + " does not exist.");
                // Fallback when no registry file exists yet; it writes the same queue with
                // truncation.
                ok = createWindowsUninstallerCommandFile(installdir);
            }
        } else if (windowsCommands.getCount() > 0) {
            log.write(
                "No Windows uninstaller commands to save"
            );
        }
        
        return ok;
    }
    
    private final boolean createMenuUninstallerCommandFile(String installdir) {
        boolean ok = true;
        
        if (OS.isWindows() && menuCommands.getCount() > 0) {
            File startupdir = new File(installdir, "JExpress");
            // Each queued menu command becomes four lines in this file: command, submenu, item and
            // path.
            File uninstallspec = new File(startupdir, "specmenu");
            log.write(
                "appending menu uninstaller commands to "
                + uninstallspec.getPath()
            );
            try {
                FileOutputStream fos = new FileOutputStream(uninstallspec.getPath());
                PrintWriter pw = new PrintWriter(fos);
                
                String command;
                int i = 0;
                int max = menuCommands.getCount();
                log.write(
                    "number of menu uninstaller commands "
                    + String.valueOf(max)
                );
                for (; i < max; i++) {
                    command = menuCommands.getItem(i);
                    // The boolean from printMenuCommand is ignored. A malformed command writes
                    // nothing but is still logged as if saved.
                    printMenuCommand(pw, command);
                    log.write("    " + command);
                }
                pw.close();
                fos.close();
            } catch (Throwable tr) {
                ok = false;
               CustomInstaller.logException("Unable to save menu uninstaller commands.", tr);
            }
        } else if (menuCommands.getCount() > 0) {
            log.write(
                "No menu uninstaller commands to save"
            );
        }
        
        return ok;
    }
    
    private final boolean appendMenuCommands(String installdir) {
        boolean ok = true;
        
        if (OS.isWindows() && menuCommands.getCount() > 0) {
            File startupdir = new File(installdir, "JExpress");
            File uninstallspec = new File(startupdir, "specmenu");
            log.write(
                "appending menu uninstaller commands to "
                + uninstallspec.getPath()
            );
            try {
                // Append mode; the queued commands are expanded to four-line groups and added
                // after the existing groups.
                FileOutputStream fos = new FileOutputStream(uninstallspec.getPath(), true);
                PrintWriter pw = new PrintWriter(fos);
                
                String command;
                int i = 0;
                int max = menuCommands.getCount();
                log.write(
                    "number of menu uninstaller commands "
                    + String.valueOf(max)
                );
                for (; i < max; i++) {
                    command = menuCommands.getItem(i);
                    printMenuCommand(pw, command);
                    log.write("    " + command);
                }
                pw.close();
                fos.close();
            } catch (Throwable tr) {
                ok = false;
               CustomInstaller.logException("Unable to append menu uninstaller commands.", tr);
            }
        } else if (menuCommands.getCount() > 0) {
            log.write(
                "No menu uninstaller commands to save"
            );
        }

        return ok;
    }

    private final boolean prependMenuCommands(String installdir) {
        boolean ok = true;
        
        if (OS.isWindows() && menuCommands.getCount() > 0) {
            File startupdir = new File(installdir, "JExpress");
            File uninstallspec = new File(startupdir, "specmenu");
            // The rebuilt file puts the new four-line groups before the old file's lines, which
            // are copied verbatim.
            File uninstallspecnew = new File(startupdir, "specmenu.new");
            
            log.write(
                "appending menu uninstaller commands to "
                + uninstallspec.getPath()
            );
            if (uninstallspec.exists()) {
                try {
                    FileOutputStream fos = new FileOutputStream(uninstallspecnew.getPath(), false);
                    PrintWriter pw = new PrintWriter(fos);
                    BufferedReader dis = new BufferedReader(new InputStreamReader(new FileInputStream(uninstallspec)));
                    
                    String command;
                    int i = 0;
                    int max = menuCommands.getCount();
                    log.write(
                        "number of menu uninstaller commands "
                        + String.valueOf(max)
                    );
                    for (; i < max; i++) {
                        command = menuCommands.getItem(i);
                        printMenuCommand(pw, command);
                        log.write("    " + command);
                    }
                    for (String str = dis.readLine(); str != null; str = dis.readLine()) {
                        pw.println(str);
                    }
                    pw.close();
                    fos.close();
                    dis.close();
            
                    // The original is replaced only when the rebuilt file is at least as long;
                    // otherwise it stays and "specmenu.new" is left behind.
                    if (
                        uninstallspecnew.exists()
                        && uninstallspecnew.length() >= uninstallspec.length()
                    ) {
                        uninstallspec.delete();
                        uninstallspecnew.renameTo(uninstallspec);
                    }
                } catch (Throwable tr) {
                    ok = false;
                   CustomInstaller.logException("Unable to prepend menu uninstaller commands.", tr);
                }
            } else {
                log.write(uninstallspec.getName() + " does not exist.");
                // Fallback when no menu file exists yet; it writes the same queue with truncation.
                ok = createMenuUninstallerCommandFile(installdir);
            }
        } else if (menuCommands.getCount() > 0) {
            log.write(
                "No menu uninstaller commands to save"
            );
        }

        return ok;
    }

    /**
     * Runs at the end of save, append and prepend whether or not the writes succeeded, passing
     * null to each queue's setStrings.
     */
    private final void resetUninstallerCommands() {
        generalCommands.setStrings(null);
        windowsCommands.setStrings(null);
        menuCommands.setStrings(null);
    }
    
    private final boolean printMenuCommand(PrintWriter pw, String str) {
        // Splits a tab separated menu command into command, submenu, item
        // and path, and writes each on its own line.  The submenu and item
        // are required.
        //
        String command = "deleteProgramsMenu";
        // Defaults apply to fields missing from the input. Only path keeps a usable default
        // ("currentUser"); an empty submenu or item makes the method write nothing.
        String submenu = "";
        String item = "";
        String path = "currentUser";

        int index;
        // "deleteProgramsMenu<TAB>Apps<TAB>My App<TAB>Tools" splits into command
        // "deleteProgramsMenu", submenu "Apps", item "My App" and path "Tools". With only three
        // fields, item is "My App" and path stays "currentUser". Any text after the third tab,
        // tabs included, becomes path.
        index = str.indexOf("\t");
        if (index != -1) {
            command = str.substring(0, index);
            if (str.length() > index) {
                str = str.substring(index + 1);
                index = str.indexOf("\t");
                if (index != -1) {
                    submenu = str.substring(0, index);
                    if (str.length() > index) {
                        str = str.substring(index + 1);
                        index = str.indexOf("\t");
                        if (index != -1) {
                            item = str.substring(0, index);
                            if (str.length() > index) {
                                path = str.substring(index + 1);
                            }
                        } else {
                            item = str;
                        }
                    }
                } else {
                    // Only two fields, so item stays empty and the check below rejects the
                    // command.
                    submenu = str;
                }
            }
        }
        
        // With no tab at all, only command is set, so submenu is empty and false is returned
        // without writing.
        if (
            submenu.length() > 0
            && item.length() > 0
        ) {
            pw.println(command);
            pw.println(submenu);
            pw.println(item);
            pw.println(path);
        } else {
            return false;
        }
        
        return true;
    }
    
    private final String formatArguments(String[] arguments) {
        // Join the arguments with tabs.
        //
        String args = "";
        // A null array gives an empty string, so runThirdPartyApp writes the path and a trailing
        // tab.
        if (arguments != null) {
            StringArray args2sa = new StringArray();
            args2sa.setStrings(arguments);
            int i = 0;
            int max = args2sa.getCount();
            for (; i < max; i++) {
                // The tab is added based on the text built so far, not on the position. So {"",
                // "b"} gives "b" rather than a leading tab, and {"a", "", "b"} gives
                // "a<TAB><TAB>b".
                if (args.length() > 0) {
                    args = args + '\t';
                }
                args = args + args2sa.getItem(i);
            }
        }

        return args;
    }

    private final void initUninstallSpecFilename() {
        UninstallSpecFilename = "uninstall";
    }
    
    public CustomUninstaller() {
        super();
        // The filename must be set before any save, append or prepend call, because those build
        // the general file's path from it.
        initUninstallSpecFilename();
        
        // Creating the queues here replaces the static queues shared by all instances, as
        // described at the field declarations.
        generalCommands = new StringArray();
        windowsCommands = new StringArray();
        menuCommands = new StringArray();
        // The log is also static and is replaced by each construction; every method writes to
        // whichever Log the latest construction created.
        log = new Log("uninstall");
    }

}
