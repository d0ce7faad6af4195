/*
 * A file selection dialog, owned by the JFrame found above the given container, that accepts only
 * directories.
 */
package com.valbeza.ui;

import java.awt.Container;

/**
 * A FileSelectionDialog that offers directories only.
 */
public class DirectorySelectionDialog extends FileSelectionDialog {

    public DirectorySelectionDialog(Container parent) {
        super(UiUtilities.findJFrameParent(parent));
        setDirectoriesOnly(true);
    }
}
