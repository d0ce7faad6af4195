package com.valbeza.ui;

import javax.swing.SwingUtilities;

/**
 * Makes a wizard show the panel with the index, on the event dispatch thread, and waits until it
 * is shown. There the panel's buttons are set after the updates queued before, which switch a
 * button off and on again to repaint it.
 */
public class WizardSetPanelThread implements Runnable {

    Wizard wizard;
    int panelIndex;
    int mostRecentPanelIndex;

    public void run() {
        wizard.setPanel(panelIndex, mostRecentPanelIndex);
    }

    public WizardSetPanelThread(Wizard wizard, int panelIndex, int mostRecentPanelIndex) {
        this.wizard = wizard;
        this.panelIndex = panelIndex;
        this.mostRecentPanelIndex = mostRecentPanelIndex;
        if (SwingUtilities.isEventDispatchThread()) {
            run();
        } else {
            try {
                SwingUtilities.invokeAndWait(this);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
