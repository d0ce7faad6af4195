package com.valbeza.ui;

import com.valbeza.util.StringConversions;

import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * A JPanel for editing lists of objects.  You can use this
 * via inheritance or containment, just implement at least
 * the addItem() and editItem() methods.
 * </p>
 */
public class ListEditor extends JPanel implements Runnable {

    Vector items = new Vector();
    JList list = new JList(items);
    boolean editingItemsEnabled = false;

    JButton addButton;
    JButton editButton;
    JButton deleteButton;

    boolean addPending = false;
    boolean editPending = false;
    boolean deletePending = false;

    /**
     * Stores a copy, so later changes to the caller's Vector do not reach the list, then refreshes
     * the JList from that copy.
     */
    public synchronized void setItems(Vector newItems) {
        items = (Vector)newItems.clone();
        UiUtilities.update(list, items.clone());
    }

    /**
     * Returns a copy of the Vector; the elements themselves are shared, as Vector.clone is
     * shallow.
     */
    public synchronized Vector getItems() {
        return (Vector)items.clone();
    }

    public JList getList() {
        return list;
    }

    public JButton getAddButton() {
        return addButton;
    }

    public JButton getEditButton() {
        return editButton;
    }

    public JButton getDeleteButton() {
        return deleteButton;
    }

    /**
     * Add a new item to the list;  called on a background thread.
     * </p>
     * @return the new item object; returns null to abort the addition.
     */
    protected synchronized Object addItem() {
        // Cancelling the dialog returns null, which makes run skip the addition; any other input,
        // including an empty string, is added.
        Object value = "";
        // The code below is a simple example of one of perhaps several
        // valid implementations.
        String input = JOptionPane.showInputDialog("Please input a value");
        if (input != null) {
            value = input;
        } else {
            value = null;
        }
        return value;
    }

    /**
     * Edit an item; called on a background thread.
     * </p>
     * @param item the item to edit
     * @return the edited item object;  returns null to abort any edits.
     */
    protected synchronized Object editItem(Object item) {
        return null;
    }

    /**
     * Return true if this item may be deleted, and false otherwise.
     * </p>
     * If you override this method, the safest thing
     * to do is to pop up a query dialog asking the
     * user if this is the item they actually want
     * to delete.
     * <p/>
     * @return true if the item may be deleted, and false otherwise.
     */
    protected synchronized boolean isItemDeletable(Object item) {
        // The default allows every deletion without asking.
        return true;
    }

    /**
     * Return true if editing items is enabled, and false otherwise.
     * </p>
     * @return true if editing items is enabled, and false otherwise.
     */
    public synchronized boolean isEditingItemsEnabled() {
        return editingItemsEnabled;
    }

    /**
     * @param editingItems if true editing of items is enabled; default is false.
     */
    public synchronized void setEditingItemsEnabled(boolean editingItems) {
        // Only a real change touches the button, which must already exist; the constructor creates
        // it.
        if (editingItemsEnabled != editingItems) {
            editingItemsEnabled = editingItems;
            editButton.setVisible(isEditingItemsEnabled());
        }
    }

    /**
     * Returns the list contents as a String.
     * </p>
     * @return the list contents as a String.
     */
    public synchronized String toString() {
        return StringConversions.fromVector(items);
    }

    /**
     * Sets the list contents from a String.
     */
    public synchronized void fromString(String text) {
        // Replaces the model with the Vector built from the text and refreshes the list from it
        // immediately.
        items = StringConversions.toVector(text);
        UiUtilities.update(list, items.clone());
    }

    void edit() {
        editPending = true;
        // let the button repaint while edit operation code executes
        (new Thread(this)).start();
    }

    void addButton_Clicked(ActionEvent ae) {
        addPending = true;
        // let the button repaint while add operation code executes
        (new Thread(this)).start();
    }

    void editButton_Clicked(ActionEvent ae) {
        edit();
    }

    void deleteButton_Clicked(ActionEvent ae) {
        deletePending = true;
        // let the button repaint while delete operation code executes
        (new Thread(this)).start();
    }

    /**
     * Every button press starts a fresh thread on this Runnable. That thread handles whichever
     * flags are set, in add, edit, delete order. Each flag is cleared before its operation runs,
     * so a thread that finds no flag set does nothing. A slow dialog inside addItem or editItem
     * does not hold up the event thread.
     */
    public synchronized void run() {
        if (addPending) {
            addPending = false;
            Object item = addItem();
            if (item != null) {
                items.addElement(item);
                Thread.yield();
                UiUtilities.update(list, items.clone());
                Thread.yield();
                if (UiUtilities.findJFrameParent(list) != null) {}
                Thread.yield();
            }
        }
        if (editPending) {
            editPending = false;
            // Edit and delete act on the selection at the time the thread runs, not at the time of
            // the click; -1 means nothing is selected.
            int editItemIndex = list.getSelectedIndex();
            if (editItemIndex >= 0) {
                // A null result leaves the element untouched. The default editItem always returns
                // null, so editing changes nothing until it is overridden.
                Object item = editItem(items.elementAt(editItemIndex));
                if (item != null) {
                    items.setElementAt(item, editItemIndex);
                    Thread.yield();
                    UiUtilities.update(list, items.clone());
                    Thread.yield();
                    if (UiUtilities.findJFrameParent(list) != null) {}
                    Thread.yield();
                }
            } else {
                UiUtilities.note("You must select an item before you edit it");
            }
        }
        if (deletePending) {
            deletePending = false;
            int deleteItemIndex = list.getSelectedIndex();
            if (deleteItemIndex >= 0) {
                // allow subclasses to determine if the item should be deleted
                // or not;  eg., by popping up a question yes/no dialog or testing their application logic
                if (isItemDeletable(items.elementAt(deleteItemIndex))) {
                    items.removeElementAt(deleteItemIndex);
                    Thread.yield();
                    UiUtilities.update(list, items.clone());
                    Thread.yield();
                    if (UiUtilities.findJFrameParent(list) != null) {}
                    Thread.yield();
                }
            } else {
                UiUtilities.note("You must select an item before you delete it");
            }
        }
    }

    public void showDialog() {
        showDialog(null);
    }

    public void showDialog(String title) {
        // A new invisible JFrame serves as owner; the dialog is modal, so show blocks the caller
        // until it closes.
        JDialog dialog = new JDialog(new JFrame(), true);
        if (title != null) {
            dialog.setTitle(title);
        }
        GridBagControl gbc = new GridBagControl(dialog.getContentPane());
        gbc.addVerticalSpace();
        gbc.add(this);
        gbc.addVerticalSpace();
        gbc.endRow();
        dialog.pack();
        dialog.show();
    }

    /**
     * Constructs a new List Editor.
     * </p>
     */
    public ListEditor() {
        this.setBorder(new EmptyBorder(12,12,12,12));
        addButton = new JButton("Add");
        editButton = new JButton("Edit");
        deleteButton = new JButton("Delete");
        // Minimum size of the editing area: a 450-pixel strut fixes the width of the top row and a
        // 150-pixel strut beside the scroll pane fixes its height.
        int windowWidth = 450;
        int windowHeight = 150;
        GridBagControl gbcTop = new GridBagControl(this);
        gbcTop.endRow(Box.createHorizontalStrut(windowWidth));
        GridBagConstraints g = gbcTop.getConstraints();
        g.fill = GridBagConstraints.VERTICAL;
        gbcTop.add(Box.createVerticalStrut(windowHeight));
        JScrollPane jsp = new JScrollPane();
        jsp.getViewport().add(list);
        g.fill = GridBagConstraints.BOTH;
        gbcTop.endRow(g, jsp);
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1,3));
        addButton.setToolTipText("Add item"); //The yellow label box text
        panel.add(addButton);
        editButton.setToolTipText("Edit selected item"); //The yellow label box text
        panel.add(editButton);
        deleteButton.setToolTipText("Delete selected item"); //The yellow label box text
        panel.add(deleteButton);
        // isEditingItemsEnabled is overridable, so a subclass returning true here shows the Edit
        // button from the start; with the default false it is hidden.
        editingItemsEnabled = isEditingItemsEnabled();
        if (!editingItemsEnabled) {
            editButton.setVisible(false);
        }
        gbcTop.addCentered(panel);
        gbcTop.addVerticalSpace();
        Action action = new Action();
        addButton.addActionListener(action);
        editButton.addActionListener(action);
        deleteButton.addActionListener(action);
        listMouseListener lml = new listMouseListener(this);
        list.addMouseListener(lml);
    }

    class Action implements ActionListener {
        public void actionPerformed(ActionEvent actionEvent) {
            Object source = actionEvent.getSource();
            // Dispatches by comparing the event source with each button by identity.
            if (source == addButton) {
                addButton_Clicked(actionEvent);
            } else if (source == editButton) {
                editButton_Clicked(actionEvent);
            } else if (source == deleteButton) {
                deleteButton_Clicked(actionEvent);
            }
        }
    }

    static class listMouseListener extends MouseAdapter {

        final ListEditor listEditor;

        /**
         * Exactly two clicks start an edit, even when the Edit button is hidden; a triple click
         * reports a count of 3 and is ignored.
         */
        public void mouseClicked(MouseEvent me) {
            if (me.getClickCount() == 2) {
                listEditor.edit();
            }
        }

        listMouseListener(ListEditor listEditor) {
            this.listEditor = listEditor;
        }
    }
}
