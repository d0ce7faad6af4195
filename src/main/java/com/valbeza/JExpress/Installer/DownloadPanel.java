/*
 * Installs the application's files from a packaged tar.gz bundle on a background thread that
 * starts when the wizard shows this panel. run first checks the properties (control URL, target
 * directory) and then extracts the bundle. The bundle, and its file listing gzipList.txt when
 * needed, comes from install.jar, a resource, or the web, and is written into the application
 * directory. unpack then either unarchives every file or only the files mapped to the chosen
 * install type or to each servlet file group. It records the installed names in
 * JExpress/filelist.txt. The shared ok flag, silentInstall and directory fields carry state
 * between these steps. GZipper reports text and byte progress back through displayText and
 * displayProgress.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileGroup;
import com.valbeza.io.GZipper;
import com.valbeza.io.JarManifest;
import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.lang.TimeSharer;
import com.valbeza.net.Downloader;
import com.valbeza.net.DownloaderStatus;
import com.valbeza.runtime.OS;
import com.valbeza.ui.AutoProgressBar;
import com.valbeza.ui.FileGroupsListEditor;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.ListEditor;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.TextDisplayable;
import com.valbeza.ui.UiLayoutUtilities;
import com.valbeza.ui.UiPopups;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;
import com.valbeza.util.StringConversions;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

public class DownloadPanel extends WizardPanel
    implements JExpressConstants,
               InstallPropertyNames,
               InstallerConstants,
               DownloaderStatus,
               TextDisplayable,
               Runnable {

    // For the download indicator:
    private static long totalBytes = 100, bytesWritten = 0;
    /**
     * Set only by initDebugging, which sets it to false.
     */
    boolean debugging;
    /**
     * A log named "download" that this panel creates itself; the Log passed to the constructor
     * goes only to the superclass. run stops it when the thread ends.
     */
    Log log;
    /**
     * Target directory for the bundle, gzipList.txt and the unpacked files. It comes from
     * applicationDirectory, or "." for a servlet install.
     */
    File directory;
    String controlUrl;
    /**
     * Outcome of the current run; run resets it to true, and gotError clears it whenever any step
     * reports a failure.
     */
    boolean ok;
    long totalBytesToReceive;
    /**
     * Set through setTotalFileCount; setFileIndex uses it only when it is positive.
     */
    int totalFileCount;

    /**
     * Created only by getIndividualFiles; userCanceled forwards a cancel to it when it exists.
     */
    Downloader downloader;
    /**
     * Set by setActive; run moves to the next panel after success only while this is still true.
     */
    boolean isActive;
    boolean canceled;
    /**
     * Keeps setActive from starting a second unpacking thread; reset clears it so the next
     * activation runs again.
     */
    boolean askedForFiles;
    boolean silentInstall;
    /**
     * Cleared when run finishes.
     */
    boolean running;

    JLabel downloadLabel;
    JLabel title;
    JProgressBar progressBar;
    /**
     * True between startProgressBar and stopProgressBar, while byte-driven progress replaces the
     * automatic bar.
     */
    boolean progressCountUpdates;
    int progressCount;
    int filesInJarCount;
    /**
     * Animates progressBar while no byte counts are available; startProgressBar stops it once
     * unpacking reports real progress.
     */
    AutoProgressBar autoProgress;
    JLabel status;

    /**
     * Unpacks the install package.
     * This is run in a separate thread.
     */
    @Override
    public void run() {

        // Reset first, because a run started again after reset() would otherwise inherit a failure
        // from the previous run.
        ok = true;

        // The panel moves itself on, so the user cannot navigate while files are being written.
        getPreviousButton().setEnabled(false);
        getNextButton().setEnabled(false);

        JExpressInstaller installer = JExpressInstaller.getInstaller();
        // With several install types or components, the title shows the chosen installType instead
        // of the package name.
        if (installer.multipleFileGroups() || installer.multipleComponents()) {
            setDownloadLabel(getLocalizedString("Installing"));
            setFilename(getPropertyList().getProperty("installType", getDistributionBundle()));
        }

        log("Run started");

        // Read before setupDownload, because gotError consults it to decide whether to abort.
        silentInstall = getPropertyList().getBooleanProperty("silentInstall", false);
        JExpressInstaller.getInstaller().logToInstaller("silent install " + String.valueOf(silentInstall));

        autoProgress = new AutoProgressBar(progressBar);
        autoProgress.start();

        // installFromFile runs only if the properties passed every check.
        ok = setupDownload(installer);
        if (ok) {
            ok = installFromFile(installer);
        }

        autoProgress.stop();

        // Recorded so that later panels can tell whether the files were installed.
        getPropertyList().setBooleanProperty("installSuccessful", ok);
        if (ok) {
            setDownloadLabel("");
            if (isActive) {
                showNextPanel();
            }

        } else {
            // On failure the user is told and sent straight to the final panel; on success the
            // wizard advances only if this panel is still shown.
            String error = getLocalizedString("UnableToGetFiles");
            installer.logError(error);
            UiPopups.noteError(error);
            showPanel("FinalPanel");
        }

        log.stopLogging();
        running = false;
    }

    /**
     * Runs three checks in order (properties present, controlUrl present, target directory known),
     * and each one runs only if the previous one passed. Popups are suppressed during a silent
     * install, but gotError still records each failure.
     */
    private final boolean setupDownload(JExpressInstaller installer) {
        boolean ok = true;

        if (ok) {
            if (getPropertyList() == null) {
                if (!silentInstall) {
                    UiPopups.note(getLocalizedString("NoProperties"), getLocalizedString("Ok"));
                }
                ok = false;
                gotError("No properties");
            }
        }

        if (ok) {
            // Make sure the properties have the URL:
            controlUrl = getPropertyList().getProperty("controlUrl");
            if (controlUrl == null) {
                if (!silentInstall) {
                    UiPopups.note(getLocalizedString("NoControlUrl"), getLocalizedString("Ok"));
                }
                ok = false;
                gotError("No control url");
            }
        }

        if (ok) {
            // Make sure we have a target directory:
            String dir = getPropertyList().getProperty("applicationDirectory");
            // A missing property leaves directory at whatever value it already holds, which is
            // null on the first run.
            if (dir != null) {
                directory = new File(dir);
            }
            if (directory == null) {
                if (installer.isServlet()) {
                    // Servlets are installed into the current directory:
                    directory = new File(".");
                } else {
                    if (!silentInstall) {
                        UiPopups.note(getLocalizedString("NoAppDir"), getLocalizedString("Ok"));
                    }
                    ok = false;
                    gotError("No application directory");
                }
            }
        }

        return ok;
    }

    /**
     * Get a packaged file from within the jar and unpack it.
     */
    private final boolean installFromFile(JExpressInstaller installer) {
        // Extracts the bundle into directory and unpacks it. Any exception thrown by either step
        // is caught, logged as a failure, and returned as false.
        boolean ok = true;

        try {
            setStatus(getLocalizedString("Unpacking"));

            if (extractDistributionFile(directory)) {
                ok = unpack(new File(directory, getDistributionBundle()));

            } else {
                ok = false;
                gotError(getLocalizedString("UnableToGetFiles"));
            }

        } catch (Throwable t) {
            ok = false;
            logException(getLocalizedString("UnableToGetFiles"), t);
        }

        return ok;
    }

    /**
     * Builds a Downloader on directory, loads its URL list from controlUrl, and registers this
     * panel so that the download's status arrives through the DownloaderStatus methods.
     */
    private final void getIndividualFiles() {
        downloader = new Downloader(directory);
        Downloader.setErrorLog(getErrorLog());
        downloader.setUrlVectorFromUrl(controlUrl);
        downloader.setDownloaderStatus(this);
        downloader.startDownload();
    }

    /**
     * Returns the name of the tar.gz file that
     * contains all the distribution files.
     */
    private final String getDistributionBundle() {
        // For example, safePackageName "MyApp" gives "MyAppJex.tar.gz".
        return getPropertyList().getProperty("safePackageName") + "Jex.tar.gz";
    }

    private final String getInstallerJarFilename() {
        return "install.jar";
    }

    /**
     * Move the distribution bundle out of the install jar.
     */
    private final boolean extractDistributionFile(File targetDir) {
        // Copies the bundle into targetDir and registers it with TempFiles. With several install
        // types or components, or for a servlet, it also copies gzipList.txt. The result is false
        // if either extraction fails.
        boolean ok = true;

        JExpressInstaller installer = JExpressInstaller.getInstaller();
        // Restarted because this step has no byte counts to report.
        autoProgress.start();
        ok = extractFile(getDistributionBundle(), targetDir);
        if (ok) {
            TempFiles.add(new File(targetDir, getDistributionBundle()));

            // The archive listing is needed only when a subset of files is chosen by install type,
            // or by file group for a servlet.
            if (installer.multipleFileGroups() || installer.multipleComponents() || installer.isServlet()) {

                // Extract the list of all files in the archive:
                ok = extractFile("gzipList.txt", targetDir);
                // Registered even when the extraction failed, so a partial file is still cleaned
                // up with the other temporary files.
                TempFiles.add(new File(targetDir, "gzipList.txt"));
            }
        }
        autoProgress.stop();

        return ok;
    }

    /**
     * Extracts the named file to the target dir, either from the
     * installer jar or, failing that, as a resource.
     */
    private final boolean extractFile(String filename, File targetDir) {
        // Tries up to three sources in order: install.jar in the current directory, then a
        // resource of the same name, then (only when installing from the web) a stream fetched by
        // filename. The method returns true as soon as one of them succeeds.
        boolean ok = true;

        try {
            // Any failure here, including a missing jar, falls through to the resource and web
            // fallbacks in the catch block.
            com.valbeza.io.JarFile installJar = new com.valbeza.io.JarFile(getInstallerJarFilename());
            installJar.unarchiveFileToDirectory(filename, targetDir);
            installJar.close();

            log(filename + " extracted from " + getInstallerJarFilename() + " to " + targetDir);

        } catch (Throwable t) {
            log("Attempting to extract  " + filename + " as a resource to " + targetDir.getPath());

            JExpressInstaller installer = JExpressInstaller.getInstaller();
            ok = installer.getResourceAsFile(filename, targetDir.getPath());
            // The web fetch is tried only after the resource lookup fails, and its own exception
            // is logged without replacing the original one reported below.
            if (!ok && installer.installingFromWeb()) {
                // A web install takes the file from beside the control file
                try {
                    ok = installer.getFile(new File(targetDir, filename).getPath(), installer.getFileStream(filename));
                } catch (Throwable e) {
                    log("Unable to get " + filename + " from the web: " + e);
                }
            }
            if (ok) {
                log(filename + " extracted.");

            } else {
                // Only the jar failure t is passed on, so the log shows why the primary source
                // failed.
                ok = false;
                logException("Unable to extract " + filename, t);
            }
        }

        return ok;
    }

    /**
     * Opens the bundle, attaches this panel as the text display, and then chooses one path. With
     * several install types or components, only the installType group is unpacked. For a servlet,
     * each file group is unpacked to its own directory. Otherwise every file is unpacked and
     * listed. Progress switches from automatic to byte-driven for the duration.
     */
    private final boolean unpack(File distribution) throws Exception {
        boolean ok = true;

        String progressMessage = getLocalizedString("Unpacking") + ' ' + distribution.getName();

        log(progressMessage + ", exists: " + distribution.exists());

        String distributionBundleFilename = distribution.getPath();

        GZipper gzipper = new GZipper();
        // Stops the automatic animation and sets totalBytes, so displayProgress can turn byte
        // counts into a percentage.
        startProgressBar(gzipper, distributionBundleFilename);
        gzipper.openGzipFile(distributionBundleFilename);
        // From here on, the gzipper reports its status text through displayText and its byte
        // counts through displayProgress.
        gzipper.setTextDisplay(this);

        setStatus(getLocalizedString("InstallingFiles"));
        JExpressInstaller installer = JExpressInstaller.getInstaller();
        if (installer.multipleFileGroups() || installer.multipleComponents()) {
            ok = unpackSelectedInstallType(directory, gzipper, installer);

        } else {
            if (installer.isServlet()) {
                ok = unpackServlet(gzipper, installer);

            } else {
                // Record which files the archive holds, then unarchive them all to the
                // specified directory:
                List files = gzipper.getFilenames();
                // The archive is closed and reopened because getFilenames has already read through
                // it, and unarchiving must start again from the beginning.
                gzipper.closeGzipFile();
                gzipper.openGzipFile(distributionBundleFilename);
                gzipper.unarchiveAllFiles(directory);
                // append is false, so a full install replaces any earlier filelist.txt.
                PrintWriter logout = new PrintWriter(getFileListOutput(directory, false));
                for (ListIterator li = files.listIterator(); li.hasNext();) {
                    logout.println(li.next());
                }
                logout.close();
            }
        }
        stopProgressBar();
        gzipper.closeGzipFile();

        log("Unpacked");
        return ok;
    }

    private final boolean unpackSelectedInstallType(File rootDir, GZipper gzipper, JExpressInstaller installer)
            throws Exception {
        // The group to unpack is the installType property, and its files go under rootDir.
        String groupName = getPropertyList().getProperty("installType");

        return unpackFileGroup(groupName, rootDir, gzipper, installer);
    }

    private final boolean unpackServlet(GZipper gzipper, JExpressInstaller installer)
            throws Exception {
        // Reads the groups from fileGroupsTypes and unpacks each one into the directory named by
        // the property "applicationDirectory" followed by the group name. For example, group "Web"
        // uses applicationDirectoryWeb. The loop stops at the first group that fails.
        boolean ok = true;

        // Loop through the fileGroups and unpackFileGroup to that directory.
        FileGroupsListEditor fileGroupsList = new FileGroupsListEditor(new ListEditor());
        fileGroupsList.fromString(getPropertyList().getProperty("fileGroupsTypes", ""));

        for (Enumeration e = fileGroupsList.getItems().elements(); ok && e.hasMoreElements();) {

            FileGroup fg = (FileGroup)e.nextElement();
            String fileGroupName = fg.getName();
            fg.getDescription();

            // Get the appropriate directory:
            String fgDirname = "applicationDirectory" + fileGroupName;
            String appDirname = getPropertyList().getProperty(fgDirname);
            File dir = new File(appDirname);

            ok = unpackFileGroup(fileGroupName, dir, gzipper, installer);
            // Lets other work run between groups.
            TimeSharer.yield();
        }

        return ok;
    }

    /**
     * Unpacks the files named in the fileGroup to the specified subdir of the
     * root directory.
     */
    private final boolean unpackFileGroup(String fileGroupName, File rootDir, GZipper gzipper, JExpressInstaller installer)
            throws Exception {

        // Works in three stages, each of which runs only if the last succeeded. It builds the
        // group's wanted files, reads the full archive listing, and then unarchives each listed
        // file that the group wants. Files are therefore extracted in archive-listing order, not
        // group order. An empty or missing list at either stage returns false.
        boolean ok = true;
        List fileGroupList = null;
        List allFilesList = null;
        String file;

        log("unpacking files for " + fileGroupName);

        // Assemble a list of the desired files:
        if (ok) {
            // This lookup returns null when any file set of the group cannot be resolved, and that
            // fails the whole group.
            fileGroupList = getFileGroupList(fileGroupName, installer);
            ok = ((fileGroupList != null) && (fileGroupList.size() > 0));
        }

        // Assemble the list of all files in the tar.gz:
        if (ok) {
            // The listing lies beside the bundle, which a servlet's groups do not share.
            allFilesList = getAllFilesList(directory);
            ok = ((allFilesList != null) && (allFilesList.size() > 0));
        }

        if (ok) {
            // The install types chosen after the first add their files to the first one's list;
            // each component has a directory and a list of its own.
            Vector selectedTypes = StringConversions.toVector(getPropertyList().getProperty("selectedInstallTypes", ""));
            // The list is appended only with multiple file groups and when this group sits at
            // index 1 or later in selectedInstallTypes. At index 0, or when the group is absent
            // from that list, filelist.txt is overwritten.
            FileOutputStream logfile = getFileListOutput(rootDir, installer.multipleFileGroups() && selectedTypes.indexOf(fileGroupName) > 0);
            PrintWriter logout = new PrintWriter(logfile);

            // Examine all files in the tar for the ones we want:
            for (ListIterator li = allFilesList.listIterator(); li.hasNext();) {
                file = (String)li.next();

                // An entry's name must match the listing exactly, which is why group paths are
                // converted to forward slashes.
                if (fileGroupList.contains(file)) {
                    // Garbage is collected before each extraction to keep memory low while
                    // unpacking.
                    Runtime.getRuntime().gc();

                    // Unarchive the files to the target directory:
                    log("starting to unarchive " + file + " to " + rootDir);
                    // Entries keep their archive path relative to rootDir.
                    gzipper.unarchiveFile(file, rootDir);

                    // Record which files were installed:
                    if (logout != null) {
                        logout.println(file);
                    }

                    log("ending unarchive of " + file);
                    TimeSharer.yield();
                }
            }

            if (logout != null) {
                logout.close();
            }

            if (logfile != null) {
                logfile.close();
            }
        }

        return ok;
    }

    private final List getFileGroupList(String groupName, JExpressInstaller installer)
            throws Exception {
        // Resolves a group in three levels. The install type names folders in fileGroupsTypes;
        // each folder in fileGroupsFolders names file sets; each file set maps through
        // relativeFileMap to a list of paths. Any file set that has no map entry sets ok to false,
        // and the method then returns null instead of a partial list.
        List result = null;
        List fileList = new Vector();
        boolean ok = true;
        String file;

        log("getting list of files for " + groupName);

        // fileMap:
        String fileMapString = installer.getProperty("relativeFileMap", "");
        // The map's values are treated as Vectors of path strings below.
        Hashtable fileMap = StringConversions.toHashtable(fileMapString);

        log("fileMapString " + fileMapString);

        // The list of desired fileGroups:
        FileGroupsListEditor fileGroupsTypesList = new FileGroupsListEditor(new ListEditor());
        fileGroupsTypesList.fromString(
                getPropertyList().getProperty("fileGroupsTypes", ""));

        // The list of folders:
        FileGroupsListEditor fileGroupsList = new FileGroupsListEditor(new ListEditor());
        fileGroupsList.fromString(
                getPropertyList().getProperty("fileGroupsFolders", ""));

        // Returns the first group whose name equals groupName exactly, or null if there is none.
        FileGroup fileGroup = getNamedFileGroup(fileGroupsTypesList, groupName);
        Runtime.getRuntime().gc();

        Enumeration fileCategories = fileGroup.getElements().elements();
        while (fileCategories != null && fileCategories.hasMoreElements()) {

            String folderName = (String)fileCategories.nextElement();
            FileGroup fileCategoriesList = getNamedFileGroup(fileGroupsList, folderName);

            log("folderName " + folderName);

            Runtime.getRuntime().gc();

            Enumeration fileNames = fileCategoriesList.getElements().elements();
            while (fileNames != null && fileNames.hasMoreElements()) {

                String fileSetName = (String)fileNames.nextElement();
                log("fileSet " + fileSetName);

                Runtime.getRuntime().gc();

                // The file set's name is the key into relativeFileMap.
                Vector filesToGet = (Vector)fileMap.get(fileSetName);
                if (filesToGet != null) {

                    Enumeration e = filesToGet.elements();
                    while (e != null && e.hasMoreElements()) {

                        // Convert from backslashes to forward slashes:
                        file = ((String)e.nextElement()).replace('\\', '/');
                        fileList.add(file);

                        log("adding " + file);

                        TimeSharer.yield();
                    }

                    if (e == null) {
                        ok = false;
                        log("Unable to get elements from fileset.");
                    }

                } else {
                    ok = false;
                    log("Unable to get list of files from fileset: \"" + fileSetName + "\".");
                }

                TimeSharer.yield();
            }

            if (fileNames == null) {
                ok = false;
                log("Unable to get \"" + folderName + "\" folder's filesets.");
            }

            TimeSharer.yield();
        }

        if (fileCategories == null) {
            ok = false;
            log("Unable to get " + groupName + "'s folders.");
        }

        // The manifest, the version file and the icons are added only to a complete list.
        if (ok) {
            // We'll need the manifest at the very least:
            result = addStandardFilesToList(fileList);
        }

        return result;
    }

    private final List getAllFilesList(File rootDir) {
        // Reads gzipList.txt under rootDir, one archive entry per line. On any error it logs the
        // failure and returns whatever lines were read so far, and the caller treats an empty
        // result as a failure.
        List files = new Vector();

        try {
            // See what files are in the archive:
            File fileListFile = new File(rootDir, "gzipList.txt");
            FileInputStream fis = new FileInputStream(fileListFile);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));

            for (String line = br.readLine(); line != null; line = br.readLine()) {
                files.add(line);
            }

        } catch (Throwable t) {
            logException("Unable to read list of distribution files", t);
        }

        return files;
    }

    private final List addStandardFilesToList(List fileList) {
        String file = null;

        // Adds the jar manifest under JExpress, JExpress/version.txt and the platform icons. A
        // null list is returned unchanged.
        if (fileList != null) {
            // The manifest:
            File manifestDir = new File("JExpress", JarManifest.getManifestDirname());
            file = new File(manifestDir, JarManifest.getManifestFilename()).getPath();
            // Convert from backslashes to forward slashes:
            file = file.replace('\\', '/');

            fileList.add(file);

            log("adding: " + file);

            // The version file:
            file = "JExpress/version.txt";
            fileList.add(file);

            log("adding: " + file);

            // Add the desired icons:
            fileList = addIconsToList(fileList);
        }

        return fileList;
    }

    private final List addIconsToList(List fileList) {
        // Each value in the menus property list is itself a serialized PropertyList that describes
        // one menu entry. An icon is added only when iconFilename is non-empty and the platform's
        // name condition holds. Windows needs longName and gets ".ico". Mac needs both names and
        // gets ".icns". Any other OS needs shortName and gets ".png". For example, iconFilename
        // "images/app" on Linux adds "JExpress/app.png".
        String packageName = getPropertyList().getProperty("packageName", "Java applications");
        PropertyList iconEntries = getPropertyList().getPropertyListProperty("menus");
        PropertyList iconEntry = null;
        String value;
        String longName;
        String shortName;
        String iconFilename;
        String iconName;
        String file = null;

        for (Enumeration mli = iconEntries.propertyNames(); mli.hasMoreElements();) {
            value = iconEntries.getProperty((String)mli.nextElement());
            if (value != null) {
                iconEntry = new PropertyList();
                iconEntry.fromString(value);

                longName = iconEntry.getProperty("longName");
                shortName = iconEntry.getProperty("shortName");
                iconFilename = iconEntry.getProperty("iconFilename");

                if (iconFilename.length() > 0) {
                    // Reset for each entry, so a skipped entry does not add the previous entry's
                    // icon again.
                    file = null;
                    iconName = new File(iconFilename).getName();

                    log("iconName: " + iconName);

                    if (OS.isWindows()) {
                        if (longName.length() > 0) {
                            file = iconName + ".ico";
                        }
                    } else if (OS.isMac()) {
                        if (shortName.length() > 0 && longName.length() > 0) {
                            file = iconName + ".icns";
                        }
                    } else {
                        // assume Linux
                        if (shortName.length() > 0) {
                            file = iconName + ".png";
                        }
                    }

                    if (file != null) {
                        fileList.add("JExpress/" + file);
                        log("adding: JExpress/" + file);
                    }
                }
            }
        }

        return fileList;
    }

    private final FileOutputStream getFileListOutput(File rootDir, boolean append) {
        // Opens rootDir/JExpress/filelist.txt, creating the JExpress directory first. append
        // chooses between adding to and replacing the existing list. It returns null after logging
        // if the stream cannot be opened.
        FileOutputStream logfile = null;

        try {
            // The list of installed files is kept in the JExpress subdirectory:
            File outputDir = new File(rootDir, "JExpress");
            outputDir.mkdirs();
            File outputFile = new File(outputDir, "filelist.txt");
            logfile = new FileOutputStream(outputFile, append);

        } catch (Throwable t) {
            logfile = null;
            logException("Unable to create file output stream", t);
        }

        return logfile;
    }

    private final void startProgressBar(GZipper gzipper, String distributionBundleFilename) {
        // Byte progress takes over from the automatic animation.
        autoProgress.stop();
        progressCount = 0;
        progressCountUpdates = true;

        // Set the total number of bytes expected:
        totalBytes = Long.parseLong(
                getPropertyList().getProperty("totalBytesNeeded", "1000"), 10);
        // A zero or negative total falls back to 1000, so displayProgress never divides by zero. A
        // non-numeric value makes parseLong throw, and installFromFile catches that as a failure.
        if (totalBytes <= 0) {
            totalBytes = 1000;
        }
    }

    private final void stopProgressBar() {
        progressCountUpdates = false;
    }

    private final FileGroup getNamedFileGroup(FileGroupsListEditor listEditor, String name) {

        // Scans the editor's items and stops at the first name that matches exactly; the result is
        // null if nothing matches.
        FileGroup fileGroup = null;

        for (Enumeration e = listEditor.getItems().elements(); e.hasMoreElements() && fileGroup == null;) {
            FileGroup group = (FileGroup)e.nextElement();

            if (group.getName().equals(name)) {
                fileGroup = group;
            }

            TimeSharer.yield();
        }

        return fileGroup;
    }

    /**
     * The filename is used mainly as a label, telling the user
     * what package is being installed.
     */
    @Override
    public void setFilename(String filename) {
        UiLayoutUtilities.update(title, filename);
    }

    @Override
    public void setFileIndex(int fileIndex) {
        // Indexes of zero or less are ignored. For example, index 3 with 10 files shows "File 3 of
        // 10", and with an unknown total it shows "File 3".
        if (fileIndex > 0) {
            if (totalFileCount > 0) {
                // Update the string describing what file this is:
                setStatus("File " + fileIndex + " of " + totalFileCount);

            } else {
                // Update the string describing what file this is:
                setStatus("File " + fileIndex);
            }
        }
    }

    @Override
    public void setTotalFileCount(int count) {
        totalFileCount = count;
    }

    @Override
    public void setDone(boolean b) {
    }

    @Override
    public void setActive(boolean active) {
        // The first activation starts run on a new thread. A later activation before reset() skips
        // straight to the next panel, because the files are already handled.
        isActive = active;

        if (active && !askedForFiles) {
            log("Starting thread");
            // Marked first: the thread may finish and leave the panel before this call returns.
            askedForFiles = true;
            new Thread(this).start();
        } else if (active) {
            showNextPanel();
        }
    }

    @Override
    public void userCanceled() {
        // The flag is set even when no download exists, which is the case for the shown unpacking
        // path.
        canceled = true;
        if (downloader != null) {
            if (downloader.isDownloading()) {
                JExpressInstaller.getInstaller().logToInstaller("User cancelled while downloading files.");
            }
            downloader.userCanceled();
        }
    }

    @Override
    public boolean isNextButtonEnabled() {
        // Always false: the panel advances itself when run finishes.
        return false;
    }

    @Override
    public boolean isPreviousButtonEnabled() {
        return false;
    }

    private final String getLocalizedString(String key) {
        return JExpressInstaller.getInstaller().getLocalizedString(key);
    }

    private final void setStatus(String message) {
        // Long messages are cut to fit the label. For example, a 40-character message becomes its
        // first 35 characters plus "...", 38 in all.
        final String longText = "...";
        final int maxChars = 35;

        if (message.length() > maxChars) {
            message = message.substring(0, maxChars) + longText;
        }
        UiLayoutUtilities.update(status, message);
    }

    private final void setDownloadLabel(String label) {
        UiLayoutUtilities.update(downloadLabel, label);
    }

    private final void log(String logEntry) {
        // Each entry goes both to this panel's download log and to the installer's debug output.
        log.write(logEntry);
        JExpressInstaller.installer.debug(logEntry);
    }

    private final void logException(String message, Throwable t) {
        gotError(message);
        JExpressInstaller.installer.logException(this, message, t);
    }

    private final void gotError(String message) {
        // Logs the message, reports it to the installer and clears ok. A silent install has no
        // user to answer a popup, so it aborts at once.
        log(message);
        JExpressInstaller.getInstaller().logError(message);
        ok = false;
        if (silentInstall) {
            abort();
        }
    }

    /**
     * Logs the specified message without raising an error.
     */
    private final void monitor(String logEntry) {
        // Unlike gotError, this leaves ok and the install running.
        log(logEntry);
    }

    @Override
    public void displayText(String status) {
        setStatus(status);
    }

    @Override
    public void displayProgress(int bytes) {
        // For the download indicator:
        bytesWritten += bytes;
        // totalBytes and bytesWritten are static, so they are shared by every instance, and
        // bytesWritten keeps growing across calls. For example, 250 bytes written of 1000 gives
        // 25. The value is raised to at least 1 so the bar shows that work has started.
        int value = (int)(((float)bytesWritten / (float)totalBytes) * 100f);
        if (value < 1) {
            value = 1;
        }

        UiLayoutUtilities.update(progressBar, value);
    }

    @Override
    public String getName() {
        // The wizard knows this panel by this name rather than by its class name.
        return "InstallFilesPanel";
    }

    @Override
    public void reset() {
        // Lets the next setActive start the unpacking thread again.
        askedForFiles = false;
    }

    private final boolean newJvmInstallationOk(File installationDir) {
        // True if installationDir holds a Java launcher. On Windows that means any of jre.exe,
        // jrew.exe, java.exe or javaw.exe, and on other systems jre or java.
        boolean ok = true;

        if (OS.isWindows()) {
            if (!new File(installationDir, "jre.exe").exists()
                        && !new File(installationDir, "jrew.exe").exists()
                        && !new File(installationDir, "java.exe").exists()
                        && !new File(installationDir, "javaw.exe").exists()) {
                ok = false;
            }

        } else if (!new File(installationDir, "jre").exists()
            && !new File(installationDir, "java").exists()) {
            ok = false;
        }

        return ok;
    }

    private final void initDebugging() {
        debugging = false;
    }

    public DownloadPanel(PropertyList propertyList, Log log) {
        super(propertyList, log);

        initDebugging();

        // The Log passed in goes to the superclass; this panel writes to its own "download" log.
        this.log = new Log("download");
        log("Instantiating. . .");

        JExpressInstaller installer = JExpressInstaller.getInstaller();
        EmptyBorder emptyBorder = new EmptyBorder(12, 12, 12, 12);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(emptyBorder);
        JPanel content = new JPanel();
        GridBagControl controlPanel = new GridBagControl(content);

        controlPanel.addVerticalSpace();
        downloadLabel = new JLabel(
            getLocalizedString("Installing"), JLabel.CENTER);
        LocaleTranslator.setFont(downloadLabel, new Font("Bold", Font.BOLD, 12));

        controlPanel.addCentered(downloadLabel);
        controlPanel.endRow();

        title = new JLabel(" ", JLabel.CENTER);
        LocaleTranslator.setFont(title, new Font("BigFont", Font.BOLD, 12));
        controlPanel.addCentered(title);
        controlPanel.endRow();
        // The title defaults to packageName, or to the bundle name if that is missing. With
        // multiple file groups, the install type is shown instead.
        String titleName = getPropertyList().getProperty("packageName", getDistributionBundle());
        if (installer.multipleFileGroups()) {
            titleName = getPropertyList().getProperty("installType", getDistributionBundle());
        }
        setFilename(titleName);

        controlPanel.addVerticalSpace();
        JPanel progressPanel = new JPanel();
        GridBagControl progressControlPanel = new GridBagControl(progressPanel);
        GridBagConstraints c = GridBagControl.fillHorizontalConstraints(GridBagControl.getDefaultConstraints());

        progressBar = new JProgressBar();
        // The range 0 to 100 matches the percentage that displayProgress computes.
        progressBar.setMaximum(100);
        progressControlPanel.add(c, progressBar);
        progressControlPanel.endRow();

        // A run of spaces gives the status label an initial width before any message arrives.
        status = new JLabel("                                        ");
        LocaleTranslator.setFont(status, new Font("SmallFont", Font.PLAIN, 10));
        progressControlPanel.add(c, status);
        progressControlPanel.endRow();

        controlPanel.add(c, progressPanel);
        controlPanel.addVerticalSpace();

        add(content);

        log("Instantiated");
    }
}
