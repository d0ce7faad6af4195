package com.valbeza.ui;

import com.valbeza.io.FileGroup;
import com.valbeza.util.StringConversions;

import java.util.Vector;

/**
 * Keeps a list of file groups in a ListEditor. In its string form each item is a file group's
 * property list.
 */
public class FileGroupsListEditor {

    ListEditor listEditor;

    /** Sets the list to the file groups of the string. */
    public void fromString(String text) {
        Vector groups = new Vector();
        String[] items = StringConversions.toStrings(text);
        for (int i = 0; i < items.length; i++) {
            groups.addElement(new FileGroup(StringConversions.toPropertyList(items[i])));
        }
        listEditor.setItems(groups);
    }

    /** Returns the FileGroups of the list. */
    public Vector getItems() {
        return listEditor.getItems();
    }

    public FileGroupsListEditor(ListEditor listEditor) {
        this.listEditor = listEditor;
    }
}
