/*
 * Lets the user pick a file or directory with a Swing JFileChooser. Prompt, approve text, filter
 * and directories-only mode are stored on the instance, and each getSelection call builds a fresh
 * chooser from them, shows it modally and returns the canonical choice or null. The static
 * defaultDirectory is shared by every instance: it starts at user.dir and moves to the last chosen
 * directory, or to the chosen file's parent, so the next dialog opens there. show does nothing
 * here and serves as a hook for subclasses.
 */
package com.valbeza.ui;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

public class FileSelectionDialog {

    static File defaultDirectory;

    boolean debug;

    JFrame parent;
    boolean dirsOnly;
    FileFilter filter;
    String prompt;
    String approveText;
    JFileChooser filechooser;

    public static File getDefaultDirectory() {
        return defaultDirectory;
    }

    public static void setDefaultDirectory(String dir) {
        setDefaultDirectory(new File(dir));
    }

    public static void setDefaultDirectory(File directory) {
        defaultDirectory = directory;
    }

    public static File askForFileOrDirectory() {
        File result;
        FileSelectionDialog dialog = new FileSelectionDialog();
        dialog.setPrompt("Select file or directory");
        dialog.show();
        result = dialog.getSelection();
        // The chooser may name a path that does not exist yet; only the doubled-name case is
        // corrected, and other results pass through.
        result = fixDoubledDirBug(result);
        return result;
    }

    public static File askForExistingFileOrDirectory() {
        File result;
        result = askForFileOrDirectory();
        // A cancelled dialog gives null, which passes through without a message.
        if ((result != null) && !result.exists()) {
            // Make sure the selected file actually exists
            UiPopups.note(result.getPath() + " does not exist");
            result = null;
        }
        return result;
    }

    /**
     * Shows the dialog. Can be overridden by
     * subclasses if they want to bring up their own custom dialog.
     */
    public void show() {
    }

    public boolean getDirectoriesOnly() {
        return dirsOnly;
    }

    public void setDirectoriesOnly(boolean dirsOnly) {
        this.dirsOnly = dirsOnly;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String str) {
        prompt = str;
    }

    public String getApproveButtonText() {
        return approveText;
    }

    public void setApproveButtonText(String str) {
        approveText = str;
    }

    public void setFileFilter(FileFilter filter) {
        this.filter = filter;
    }

    public FileFilter getFileFilter() {
        return filter;
    }

    public File getSelection() {
        File result = null;
        if (defaultDirectory == null) {
            // User hasn't selected a directory yet -- default to the
            // user directory.
            String userdir = System.getProperty("user.dir");
            if (userdir != null) {
                setDefaultDirectory(userdir);
            }
        }
        if (defaultDirectory != null) {
            // A new chooser is built on every call, so setter changes made since the last call
            // take effect.
            filechooser = new JFileChooser(defaultDirectory.getPath());
        } else {
            filechooser = new JFileChooser();
        }
        if (prompt != null) {
            filechooser.setDialogTitle(prompt);
        }
        if (approveText != null) {
            filechooser.setApproveButtonText(approveText);
        }
        if (filter != null) {
            filechooser.setFileFilter(filter);
        }
        if (dirsOnly) {
            filechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        } else {
            filechooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        }
        // Single selection only
        filechooser.setMultiSelectionEnabled(false);
        // getSelectionResult is the overridable step that shows the modal dialog; cancel or error
        // leave result null and defaultDirectory unchanged.
        if (getSelectionResult() == JFileChooser.APPROVE_OPTION) {
            // The chooser can return a File with a nominal (virtual) name
            // rather than the real directory name, so take the canonical name.
            File tempFile = null;
            try {
                tempFile = filechooser.getSelectedFile();
                if (tempFile != null) {
                    // If getCanonicalPath throws, tempFile keeps the file exactly as the chooser
                    // returned it.
                    String canonicalName = tempFile.getCanonicalPath();
                    tempFile = new File(canonicalName);
                }
            } catch (IOException e) {
            }
            if (tempFile != null) {
                if (tempFile.isDirectory()) {
                    // A chosen directory becomes both the result and the next starting directory;
                    // for a file, its parent becomes the starting directory.
                    result = defaultDirectory = tempFile;
                } else {
                    defaultDirectory = new File(tempFile.getParent());
                    result = tempFile;
                }
            } else {
                // With approval but no selected file, the chooser's current directory is returned.
                defaultDirectory = filechooser.getCurrentDirectory();
                result = defaultDirectory;
            }
        } else {
            // Cancel option
        }
        return result;
    }

    // If the file doesn't exist and its name repeats its parent's name
    // (e.g. "c:\foo\foo"), use the parent directory instead.
    protected static File fixDoubledDirBug(File result) {
        if ((result != null) && !result.exists()) {
            // Possible doubling bug
            String parentPath = result.getParent();
            // Only the last name element is compared, and the parent is returned without checking
            // that it exists; null or existing results come back unchanged.
            if ((parentPath != null) && (parentPath.length() > 0)) {
                File tempFile = new File(parentPath);
                if (result.getName().equals(tempFile.getName())) {
                    result = tempFile;
                }
            }
        }
        return result;
    }

    protected int getSelectionResult() {
        // showOpenDialog blocks until the dialog closes and returns APPROVE_OPTION, CANCEL_OPTION
        // or ERROR_OPTION.
        return getFilechooser().showOpenDialog(getParent());
    }

    protected JFrame getParent() {
        return parent;
    }

    protected JFileChooser getFilechooser() {
        return filechooser;
    }

    private final void initialize() {
        debug = false;
    }

    public FileSelectionDialog() {
        this(null);
    }

    public FileSelectionDialog(JFrame parent) {
        initialize();
        this.parent = UiLayoutUtilities.forceJFrameParent(parent);
    }

}
