package com.valbeza.JExpress.Installer;

import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

/**
 *  The panel that shows for installers that install one of several install types: the types
 *  panel with its choices made exclusive.
 */
public class InstallSingleTypePanel extends InstallMultipleTypesPanel {

    public String getName() {
        return "InstallSingleTypePanel";
    }

    public InstallSingleTypePanel(PropertyList list, Log log) {
        super(list, log);

        // Selecting one type clears the others
        ButtonGroup group = new ButtonGroup();
        for (Enumeration e = choices.elements(); e.hasMoreElements();) {
            group.add((AbstractButton)e.nextElement());
        }
    }
}
