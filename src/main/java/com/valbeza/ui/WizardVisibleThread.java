package com.valbeza.ui;

import javax.swing.SwingUtilities;

/**
 * Shows or hides a wizard panel on the event dispatch thread, ahead of any later update queued
 * there.
 */
public class WizardVisibleThread implements Runnable {

    WizardPanel panel;
    boolean visible;

    public void run() {
        panel.setVisible(visible);
    }

    /** Does nothing for a null panel, as before the first panel is shown. */
    public WizardVisibleThread(WizardPanel panel, boolean visible) {
        this.panel = panel;
        this.visible = visible;
        if (panel != null) {
            if (SwingUtilities.isEventDispatchThread()) {
                run();
            } else {
                SwingUtilities.invokeLater(this);
            }
        }
    }
}
