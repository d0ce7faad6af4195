/*
 * Lets the user pick one or more install types, shown as check boxes built from the
 * fileGroupsTypes property, and records the choice in the property list. isOk rebuilds installType
 * from the first checked box, and selectedInstallTypes and nextInstallTypes from all checked boxes
 * and those after the first. It accepts the page when a type is set or when neither
 * multipleFileGroups nor multipleComponents is on. In a silent install, setActive picks a type
 * without user input and advances at once. The three vectors are filled in by the list builder and
 * these methods.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileGroup;
import com.valbeza.io.Log;
import com.valbeza.ui.FileGroupsListEditor;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.ListEditor;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;
import com.valbeza.util.StringConversions;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 *  The panel that shows for installers that have multiple install types.
 */
public class InstallMultipleTypesPanel extends WizardPanel implements JExpressConstants, InstallPropertyNames, InstallerConstants {

    /**
     * Check boxes in fileGroupsTypes order, filled once by createTypesList during construction.
     */
    Vector choices;
    /**
     * Text of every checked box, the primary one included, mirrored in selectedInstallTypes.
     */
    Vector selectedTypes;
    /**
     * Text of each checked box after the first, mirrored in nextInstallTypes.
     */
    Vector nextTypes;

    //    ========================== WizardPanel Methods ========================
    
    public void setActive(boolean active) {
        if (active) {            
            // If we are running silently, just skip this panel.
            if (this.getPropertyList().getBooleanProperty("silentInstall", false)) {
                // A non-empty installType given in advance is kept; otherwise the first listed
                // type is taken, and with no types at all both multiple flags are switched off.
                boolean installTypeSet = false;
                
                String oldChoice = this.getPropertyList().getProperty("installType", "");
                CustomInstaller.logToInstaller("installType " + oldChoice);
                // choices is created in the constructor, so an empty list is what leaves the type
                // unset here.
                if (choices != null) {
                    if ((oldChoice != null) && (oldChoice.length() > 0)) {
                        installTypeSet = true;
                    }
                    else if (choices.size() > 0) {
                        // If no type was specified, use the first one
                        JCheckBox type = (JCheckBox)choices.elements().nextElement();
                        setPrimaryInstallType(type);
                        installTypeSet = true;
                    }
                }
                
                if (!installTypeSet) {
                    this.getPropertyList().setBooleanProperty("multipleFileGroups", false);
                    this.getPropertyList().setBooleanProperty("multipleComponents", false);
                }

		// Advances on every silent activation, whether or not a type was set.
		showNextPanel();
            }
        }
    }

    public boolean isOk() {
        boolean ok = false;
                
        // If we are running silently, keep the install type already set.
        if (!this.getPropertyList().getBooleanProperty("silentInstall", false)) {
            // Vectors and properties are cleared first so boxes unchecked since an earlier pass
            // drop out.
            nextTypes.removeAllElements();
            this.getPropertyList().setProperty("nextInstallTypes", "");
            selectedTypes.removeAllElements();
            this.getPropertyList().setProperty("selectedInstallTypes", "");
            this.getPropertyList().setProperty("installType", "");

            boolean primaryChoiceSet = false;
            Enumeration e = choices.elements();
            while (e.hasMoreElements()) {
                JCheckBox type = (JCheckBox)e.nextElement();
                // The inner if is the whole body of this test, so only checked boxes count. For
                // example, with A and C checked and B not, installType is A, the selected list
                // holds A and C, and the next list holds C.
                if (type.isSelected())
                if (!primaryChoiceSet) {
                    setPrimaryInstallType(type);
                    addSelectedInstallType(type);
                    primaryChoiceSet = true;
                }
                else {
                    addNextInstallType(type);
                    addSelectedInstallType(type);
                }
            }
        }
        
        boolean multipleFileGroups = this.getPropertyList().getBooleanProperty("multipleFileGroups", false);
        boolean multipleComponents = this.getPropertyList().getBooleanProperty("multipleComponents", false);
        
        // installType is cleared above, so a value from an earlier pass does not satisfy this
        // check when nothing is checked now; a silent install keeps the one it was given.
        String oldChoice = this.getPropertyList().getProperty("installType", "");
        if ((oldChoice != null) && (oldChoice.length() > 0)) {
            ok = true;
        }
        else if (!multipleFileGroups && !multipleComponents) {
            ok = true;
        }
        
        return ok;
    }

    //   ======================= GUI Construction ======================
    
    JPanel createTypesList() {
        // Builds one row per type: a left-anchored check box with the type name, a blank cell,
        // then the description stretched over the rest of the row.
        EmptyBorder paddingBorder = new EmptyBorder(20,20,20,20);
        GridBagConstraints startConstraints = GridBagControl.getDefaultConstraints();
        startConstraints.anchor = java.awt.GridBagConstraints.WEST;

        GridBagConstraints descriptionConstraints = GridBagControl.getDefaultConstraints();
        descriptionConstraints.weightx = 1.0;
        descriptionConstraints.weighty = 1.0;
        descriptionConstraints.fill = GridBagConstraints.BOTH;

        JPanel panel = new JPanel();
        panel.setBorder(paddingBorder);
        GridBagControl control = new GridBagControl(panel);

        // The listener's body is empty, so checking a box records nothing until isOk runs.
        Item listener = new Item();		
        boolean firstChoice = true;

        // Add <name,description> pairs for each installation type
        FileGroupsListEditor groups = new FileGroupsListEditor(new ListEditor());
        groups.fromString(this.getPropertyList().getProperty("fileGroupsTypes", ""));
        Enumeration e = groups.getItems().elements();
        while (e.hasMoreElements()) {
            FileGroup type = (FileGroup)e.nextElement();

            // Install type name
            JCheckBox nextChoice = new JCheckBox(type.getName(), firstChoice);
            nextChoice.addItemListener(listener);
            control.add(startConstraints, nextChoice);
            control.addBlankCell();

            // Install type description
            JLabel description = new JLabel(type.getDescription());
            control.endRow(descriptionConstraints, description);

            // Save for later
            choices.add(nextChoice);
            firstChoice = false;		
        }

        return panel;
    }

    /**
     * Records the box text as installType only if the box is checked.
     */
    void setPrimaryInstallType(Object c) {
        JCheckBox chosen = (JCheckBox)c;
        if (chosen.isSelected()) {
            this.getPropertyList().setProperty("installType", chosen.getText());
        }
    }

    /**
     * Each call appends the text and rewrites nextInstallTypes from the whole vector, so the
     * property matches every entry added since the last clear.
     */
    void addNextInstallType(Object c) {
        JCheckBox chosen = (JCheckBox)c;
        if (chosen.isSelected()) {
            nextTypes.addElement(chosen.getText());
            String s = StringConversions.fromVector(nextTypes);
            this.getPropertyList().setProperty("nextInstallTypes", s);
        }
    }

    /**
     * Same as addNextInstallType for selectedInstallTypes, and also logs the chosen type to the
     * installer.
     */
    void addSelectedInstallType(Object c) {
        JCheckBox chosen = (JCheckBox)c;
        if (chosen.isSelected()) {
            selectedTypes.addElement(chosen.getText());
            String s = StringConversions.fromVector(selectedTypes);
            this.getPropertyList().setProperty("selectedInstallTypes", s);
            CustomInstaller.logToInstaller("installType selected " + chosen.getText());
        }
    }

    //   =================== JExpressInstaller Entries =====================

    private final String getLocalizedString(String key) {
        return JExpressInstaller.getInstaller().getLocalizedString(key);
    }
    
    public String getName() {
        return "InstallMultipleTypesPanel";
    }

    //   ===================== Constructor ========================

    public InstallMultipleTypesPanel(PropertyList list, Log log) {
        super(list, log);
        EmptyBorder paddingBorder = new EmptyBorder(20,20,20,20);

        // Created before createTypesList runs below, which adds to choices.
        choices = new Vector();
        selectedTypes = new Vector();
        nextTypes = new Vector();

        setLayout(new BorderLayout());
        setBorder(paddingBorder);

        JPanel mainPanel = new JPanel();		
        GridBagControl control = new GridBagControl(mainPanel);

        JLabel selectTypeLabel = new JLabel(getLocalizedString("SelectInstallType"));
        LocaleTranslator.setFont(selectTypeLabel, new Font("BigFont", java.awt.Font.BOLD, 12));
        control.addCentered(selectTypeLabel);
        control.endRow();

        GridBagConstraints c = control.getConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;

        JScrollPane scroller = new JScrollPane();
        scroller.getViewport().add(createTypesList());

        // Sets the viewport's preferred size to 300 by 100, so a long list scrolls within that
        // area.
        Dimension size_limit = new Dimension(300, 100);
        scroller.getViewport().setPreferredSize(size_limit);
        control.endRow(c, scroller);

        add(mainPanel);
    }

    //    ===================== Action Listeners ========================

    class Item implements ItemListener {
        /**
         * Registered on each check box but reacts to nothing.
         */
        public void itemStateChanged (ItemEvent e) {
        // Does nothing
        }
    }
}
