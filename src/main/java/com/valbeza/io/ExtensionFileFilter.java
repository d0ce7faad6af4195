/*
 * Filters files in a Swing file chooser. accept passes every directory, then lowercases the file
 * name and each extension, adds a leading dot where one is missing, and stops at the first match.
 */
package com.valbeza.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories and the files whose names end with one of the extensions, ignoring case.
 */
public class ExtensionFileFilter extends FileFilter {

    String[] extensions;
    String description;

    public boolean accept(File file) {
        boolean accepted = file.isDirectory();
        String name = file.getName().toLowerCase();
        for (int i = 0; i < extensions.length && !accepted; i++) {
            String extension = extensions[i].toLowerCase();
            // With the dot added, "txt" matches "readme.TXT" but not "notatxt".
            if (!extension.startsWith(".")) {
                extension = '.' + extension;
            }
            accepted = name.endsWith(extension);
        }
        return accepted;
    }

    public String getDescription() {
        return description;
    }

    public ExtensionFileFilter(String[] extensions, String description) {
        this.extensions = extensions;
        this.description = description;
    }
}
