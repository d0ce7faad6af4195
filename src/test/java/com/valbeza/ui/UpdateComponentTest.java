package com.valbeza.ui;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class UpdateComponentTest {

    @Test
    public void comboTakesTheEntriesOfAVector() throws Exception {
        final JComboBox combo = new JComboBox(new String[] { "old" });
        UiUtilities.update(combo, new Vector(Arrays.asList("one", "two")));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        assertEquals(2, combo.getItemCount());
        assertEquals("one", combo.getItemAt(0));
        assertEquals("one", combo.getSelectedItem());
    }
}
