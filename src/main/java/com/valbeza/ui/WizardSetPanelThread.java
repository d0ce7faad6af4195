package com.valbeza.ui;

/**
 * Makes a wizard show the panel with the index.
 */
public class WizardSetPanelThread {

    public WizardSetPanelThread(Wizard wizard, int panelIndex, int mostRecentPanelIndex) {
        wizard.setPanel(panelIndex, mostRecentPanelIndex);
    }
}
