package com.valbeza.ui;

import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog for picking a sub list out of a larger list, where items move between an Available
 * list and a Selected list. It implements Runnable only so a hint note can be posted with
 * invokeLater.
 */
public class SubListDialog extends JDialog implements Runnable {
    JTextField name;
    JTextField description;
    JList availableList;
    JList subList;
    JButton addButton;
    JButton removeButton;
    JButton okButton;
    JButton cancelButton;
    Vector availableListVector;
    Vector subListVector;
    String noteText;
    /**
     * Stays false unless Ok is clicked, so closing the window counts as Cancel.
     */
    boolean ok;

    /** Create a panel with the Select and Remove buttons. */
    JPanel createActionButtonPanel() {
        JPanel p = new JPanel();
        GridBagControl gbc = new GridBagControl(p);

        gbc.addHorizontalSpace();
        addButton = new JButton("Select");
        addButton.setToolTipText("Select an available item");
        gbc.add(addButton);
        gbc.addHorizontalSpace();
            removeButton = new JButton("Remove");
            removeButton.setToolTipText("Remove a selected item");
            gbc.add(removeButton);
        gbc.addHorizontalSpace();
        return p;
    }


    /** Create a panel with exit action buttons. */
    JPanel createExitButtonPanel() {
        JPanel p = new JPanel();
        GridBagControl gbc = new GridBagControl(p);

        gbc.addHorizontalSpace();
        okButton = new JButton("Ok");
        gbc.add(okButton);
        gbc.addHorizontalSpace();
        cancelButton = new JButton("Cancel");
        gbc.add(cancelButton);
        gbc.addHorizontalSpace();

        return p;
    }


    /** Returns the entered sub list name. */
    public String getName() {
        return name.getText();
    }


    /** Returns the entered sub list description. */
    public String getDescription() {
        return description.getText();
    }


    /** Returns the chosen sub list. */
    public Vector getSubList() {
        // Builds a new Vector from the Selected list model, in display order, so the caller never
        // gets the dialog's working Vector.
        Vector v = new Vector();
        for (int i = 0; i < subList.getModel().getSize(); i++) {
            v.addElement(subList.getModel().getElementAt(i));
        }
        return v;
    }


    /** Returns true if user clicked Ok, false if user clicked Cancel. */
    public boolean isOk() {
        return ok;
    }


    /** Returns a Vector with sublist entries subtracted out. */
    Vector subtractSublist(Vector entireList, Vector subList) {
        // Keeps the order of entireList and drops anything equal, by equals(), to an entry of
        // subList. With an empty subList every entry is copied.
        Vector newList = new Vector();
        for (Enumeration e = entireList.elements();
            e.hasMoreElements(); ) {
            Object obj = e.nextElement();
            if (!subList.contains(obj)) {
                newList.addElement(obj);
            }
        }
        return newList;
    }


    /**
     * Move selected item in one List to another.
     * @return true if an item was moved.
     */
    boolean moveSelection(JList list,
        Vector from, Vector to) {
        // getSelectedIndex returns -1 when nothing is selected, and then nothing moves and false
        // is returned. With several items selected, only the lowest index moves.
        int selected = list.getSelectedIndex();
        if (selected >= 0) {
            // get selected element
            Object obj = from.elementAt(selected);
            // remove from source
            from.removeElement(obj);
            // add to destination
            to.addElement(obj);
        }
        boolean status = false;
        if (selected >= 0) {
            status = true;
        }
        return status;
    }


    /** Refresh both lists from their vectors. */
    void updateLists() {
        // update the lists
        UiUtilities.update(availableList,
            availableListVector);
        UiUtilities.update(subList,
            subListVector);
    }


    /**
     * The window close button leaves ok as it is, so it reads false unless Ok was clicked.
     */
    void SubListDialog_WindowClosing(WindowEvent e) {
        exit();
    }


    /** Select selected available item to the selected list. */
    boolean select() {
        boolean selected = false;
        if (moveSelection(availableList,
            availableListVector, subListVector)) {
            // moveSelection changes only the Vectors, so both lists are refreshed here for the
            // move to show.
            updateLists();
            selected = true;
        }
        return selected;
    }


    /** Remove a selected item from the selected list. */
    boolean deselect() {
        boolean deselected = false;
        if (moveSelection(subList,
            subListVector, availableListVector)) {
            updateLists();
            deselected = true;
        }
        return deselected;
    }


    /** Move any selected item in available List to subList. */
    void addButton_Clicked(ActionEvent e) {
        if (!select()) {
            // nothing was moved
            noteText = "Click an available item, then click Select";
            // invokeLater shows the modal note after the current button event has finished. run()
            // shows whatever noteText holds when it runs.
            SwingUtilities.invokeLater(this);
        }
    }


    /** Remove selected item in subList. */
    void removeButton_Clicked(ActionEvent e) {
        if (!deselect()) {
            // nothing was moved
            noteText = "Click a selected item, then click Remove";
            SwingUtilities.invokeLater(this);
        }
    }


    void okButton_Clicked(ActionEvent e) {
        ok = true;
        exit();
    }


    void cancelButton_Clicked(ActionEvent e) {
        ok = false;
        exit();
    }


    public void run() {
        UiUtilities.note(noteText);
    }


    /** Exit the dialog. */
    void exit() {
        // Hiding the modal dialog returns control to the code that showed it, and dispose then
        // releases its window resources.
        hide();
        dispose();
    }


    /**
     * Create a new sub list dialog.
     */
    public SubListDialog(Container parent, String title,
        Vector entireList, Vector subList) {
        this(parent, title, null, null, entireList, subList);
    }


    /**
     * Create a new sub list dialog.
     */
    public SubListDialog(Container parent,
        String nameText, String descriptionText,
        Vector entireList, Vector subList) {
        this(parent, null, nameText, descriptionText,
            entireList, subList);
    }


    /**
     * Create a new sub list dialog.
     * @param parent Any container in tree, preferrably the Frame.
     * @param title Title in dialog.
     * @param nameText Name if you'd like to add a name editor.
     * @param descriptionText Description if you'd like to add a
     *        description editor.
     * @param entireList All selectable entries in the list.
     * @param subList Entries selected from the entire list.
     */
    public SubListDialog(Container parent, String title,
        String nameText, String descriptionText,
        Vector entireList, Vector subList) {
        // Modal, so showing the dialog blocks the caller until exit(); after that isOk(),
        // getName(), getDescription() and getSubList() hold the result. subList is cloned below so
        // moves never alter the caller's Vector; the copy is shallow, so elements are shared.
        // forceJFrameParent supplies a new JFrame when parent has no JFrame ancestor.
        super(UiUtilities.forceJFrameParent(parent), /* modal */ true);

        // remember selected items from original list
        this.subListVector = (Vector) subList.clone();

        // make a list of only available choices
        availableListVector = subtractSublist(
            entireList, subList);

        // get the dialog
        Container contentPane = getContentPane();

        // add an inset around the edge
        JPanel paddedPanel = new JPanel();
        paddedPanel.setBorder(new EmptyBorder(12, 12, 12, 12));

        Font titleFont = new Font("BoldFont", Font.BOLD, 12);

        // make a panel to place the controls
        GridBagControl gbc = new GridBagControl(paddedPanel);

        // put labels right-justified
        GridBagConstraints labelConstraints =
            GridBagControl.getDefaultConstraints();
        labelConstraints.anchor = GridBagConstraints.EAST;

        // put list labels top right justified
        GridBagConstraints listLabelConstraints =
            GridBagControl.getDefaultConstraints();
        listLabelConstraints.anchor = GridBagConstraints.NORTHEAST;

        // fields should grow left-to-right
        GridBagConstraints fieldConstraints =
            GridBagControl.getDefaultConstraints();
        fieldConstraints.weightx = 1.0;
        fieldConstraints.fill = GridBagConstraints.HORIZONTAL;

        // lists should grow both x and y
        GridBagConstraints listConstraints =
            GridBagControl.getDefaultConstraints();
        // Each list spans five grid rows and takes all extra space, so resizing the dialog grows
        // the lists and not the labels.
        listConstraints.gridheight = 5;
        listConstraints.weightx = 1.0;
        listConstraints.weighty = 1.0;
        listConstraints.fill = GridBagConstraints.BOTH;

        // A null title adds no title row and no extra spacing.
        if (title != null) {
            JLabel titleLabel = new JLabel(title);
            titleLabel.setFont(titleFont);
            // with title, add some space before and after
            gbc.addVerticalSpace();
            gbc.addCentered(titleLabel);
            gbc.addVerticalSpace();
        }

        // build a panel with labels and fields filling the dialog
        if (nameText == null) {
            // The field exists even when no name editor is shown, so getName() still works; it is
            // just never added to the layout.
            name = new JTextField();
        } else {
            gbc.add(labelConstraints, new JLabel("Name: "));
            name = new JTextField(nameText);
            gbc.endRow(fieldConstraints, name);
        }

        if (descriptionText == null) {
            description = new JTextField();
        } else {
            gbc.add(labelConstraints, new JLabel("Description: "));
            description = new JTextField(descriptionText);
            gbc.endRow(fieldConstraints, description);
        }

        // make two lists with panels for buttons to move them

        gbc.add(listLabelConstraints,
            new JLabel("Available: "));
        availableList = new JList(availableListVector);
        JScrollPane availableScrollPane = new JScrollPane();
        availableScrollPane.getViewport().add(availableList);
        gbc.endRow(listConstraints, availableScrollPane);
        // The blank cell fills the label column so the Select and Remove panel lines up under the
        // Available list.
        gbc.addBlankCell();
        gbc.endRow(createActionButtonPanel());
        gbc.add(listLabelConstraints,
            new JLabel("Selected: "));
        // this.subList is the JList field; the bare subList here is the caller's Vector parameter.
        this.subList = new JList(subListVector);
        JScrollPane selectedScrollPane = new JScrollPane();
        selectedScrollPane.getViewport().add(this.subList);
        gbc.endRow(listConstraints, selectedScrollPane);

        gbc.addCentered(createExitButtonPanel());
        // Layout ends here. pack() must size the dialog before centerComponent reads its bounds.
        gbc.addVerticalSpace();

        // paint the editor in the contentPane
        contentPane.add(paddedPanel);

        // shrink window to fit data
        pack();

        // put dialog in the center of the frame
        UiUtilities.centerComponent(this);

        // handle close button
        addWindowListener(new SubListDialogWindow(this));

        // register the actions to call methods
        SubListDialogAction actionAdapter =
            new SubListDialogAction();
        // register the buttons to call methods
        addButton.addActionListener(actionAdapter);
        // The buttons exist only after createActionButtonPanel and createExitButtonPanel ran
        // above, so listeners must be added after that point.
        removeButton.addActionListener(actionAdapter);
        okButton.addActionListener(actionAdapter);
        cancelButton.addActionListener(actionAdapter);

        // register mouse listeners to call methods
        // on double-clicks
        this.subList.addMouseListener(
            new selectedMouseListener(this));
        availableList.addMouseListener(
            new availableMouseListener(this));
    }


    /**
     * Routes the window close button to exit(). As a static class it holds the dialog explicitly.
     */
    static class SubListDialogWindow extends WindowAdapter {
        final SubListDialog dialog;

        public void windowClosing(WindowEvent e) {
            Object obj = e.getSource();
            if (obj instanceof SubListDialog) {
                dialog.SubListDialog_WindowClosing(e);
            }
        }

        SubListDialogWindow(SubListDialog dialog) {
            this.dialog = dialog;
        }
    }


    /** Adapter to call proper methods on a component. */
    class SubListDialogAction implements ActionListener {
        /**
         * One listener serves all four buttons by comparing the event source with the button
         * fields. It is an inner class so it can reach them.
         */
        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            if (source == addButton) {
                addButton_Clicked(e);
            } else if (source == removeButton) {
                removeButton_Clicked(e);
            } else if (source == okButton) {
                okButton_Clicked(e);
            } else if (source == cancelButton) {
                cancelButton_Clicked(e);
            }
        }
    }


    /**
     * A double-click on the Selected list moves the item back to Available. Unlike the Remove
     * button, it shows no note when nothing is selected.
     */
    static class selectedMouseListener extends MouseAdapter {
        final SubListDialog dialog;

        /** Invoked when the mouse button has been clicked on a component. */
        public void mouseClicked(MouseEvent event) {
            // Only exactly two clicks act, so a third click in the same burst moves nothing more.
            if (event.getClickCount() == 2) {
                dialog.deselect();
            }
        }

        selectedMouseListener(SubListDialog dialog) {
            this.dialog = dialog;
        }
    }


    /**
     * A double-click on the Available list moves the item to Selected, with no note when nothing
     * is selected.
     */
    static class availableMouseListener extends MouseAdapter {
        final SubListDialog dialog;

        /** Invoked when the mouse button has been clicked on a component. */
        public void mouseClicked(MouseEvent event) {
            if (event.getClickCount() == 2) {
                dialog.select();
            }
        }

        availableMouseListener(SubListDialog dialog) {
            this.dialog = dialog;
        }
    }

}
