/*
 * Checks that text passed to `updateProgressBarLabel` shows up in a `JLabel` somewhere inside the
 * panel returned by `getPanel`. It does this by walking the panel's component tree.
 */
package com.valbeza.JExpress.Installer;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The labels that status panels such as the menus panel update.
 */
public class StatusPanelLayoutTest {

    @Test
    public void progressBarLabelTextIsShownInThePanel() throws Exception {
        // A one-element array lets the anonymous `Runnable` hand the panel back to the test
        // thread.
        final JPanel[] panel = new JPanel[1];
        // Both calls run on the event dispatch thread, and `invokeAndWait` makes sure `panel[0]`
        // is set before `collect` reads it.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                panel[0] = StatusPanelLayout.getPanel();
                StatusPanelLayout.updateProgressBarLabel("Hello Example");
            }
        });
        List<String> texts = new ArrayList<String>();
        collect(panel[0], texts);
        assertTrue(texts.toString(), texts.contains("Hello Example"));
    }

    /**
     * `JLabel` is itself a `Container`, so labels are tested first and their children are never
     * searched; only non-label containers are walked further.
     */
    static void collect(Container container, List<String> texts) {
        for (Component c : container.getComponents()) {
            if (c instanceof JLabel) {
                texts.add(((JLabel)c).getText());
            } else if (c instanceof Container) {
                collect((Container)c, texts);
            }
        }
    }
}
