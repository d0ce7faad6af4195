package com.valbeza.JExpress.Installer;

import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

/**
 * Comes after the uninstall panel. While components remain in nextInstallTypes, it takes the next
 * one and goes back to the directory panel, so that each component gets its own directory, files,
 * menus and uninstall entry.
 */
public class InstallNextComponent extends InstallNextTypePanel {

    String getFirstPanelName() {
        return "DirectoryPanel";
    }

    public InstallNextComponent(PropertyList list, Log log) {
        super(list, log);
    }
}
