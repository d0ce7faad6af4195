package com.valbeza.ui;

/**
 * Activates or deactivates a wizard panel on a thread of its own, so that a panel's work does not
 * hold up the wizard.
 */
public class WizardActiveThread extends Thread {

    WizardPanel panel;
    boolean active;

    public void run() {
        panel.setActive(active);
    }

    /** Does nothing for a null panel, as before the first panel is shown. */
    public WizardActiveThread(WizardPanel panel, boolean active) {
        this.panel = panel;
        this.active = active;
        if (panel != null) {
            start();
        }
    }
}
