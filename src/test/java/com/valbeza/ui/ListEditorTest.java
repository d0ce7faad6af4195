package com.valbeza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Window;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ListEditorTest {

    @Test
    public void deleteAndReplacingTheItemsDoNotMix() throws Exception {
        final Thread[] threads = new Thread[2];
        final ListEditor editor = new ListEditor() {
            protected boolean isItemDeletable(Object item) {
                // the items are replaced while the delete is being decided
                threads[0] = Thread.currentThread();
                threads[1] = new Thread() {
                    public void run() {
                        setItems(new Vector(Arrays.asList("x", "y", "z")));
                    }
                };
                threads[1].start();
                try {
                    threads[1].join(500);
                } catch (InterruptedException e) {
                }
                return true;
            }
        };
        editor.setItems(new Vector(Arrays.asList("a", "b", "c")));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                editor.getList().setSelectedIndex(2);
                editor.getDeleteButton().doClick();
            }
        });
        for (int i = 0; i < 100 && threads[1] == null; i++) {
            Thread.sleep(50);
        }
        threads[0].join(5000);
        threads[1].join(5000);
        assertEquals(Arrays.asList("x", "y", "z"), editor.getItems());
    }

    @Test
    public void showDialogOpensAtTheSizeOfItsContents() throws Exception {
        final ListEditor editor = new ListEditor();
        Thread shower = new Thread() {
            public void run() {
                editor.showDialog("Items");
            }
        };
        shower.setDaemon(true);
        shower.start();
        JDialog dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(50);
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    dialog = (JDialog)window;
                }
            }
        }
        assertNotNull(dialog);
        Dimension size = dialog.getSize();
        Dimension preferred = dialog.getPreferredSize();
        dialog.getOwner().dispose();
        assertTrue(size + " < " + preferred, size.width >= preferred.width && size.height >= preferred.height);
    }
}
