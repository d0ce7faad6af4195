package com.valbeza.ui;

import com.valbeza.io.Log;
import com.valbeza.runtime.OS;
import com.valbeza.util.PropertyList;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * One page of a Wizard. Subclasses override the methods the wizard calls as it shows, leaves,
 * cancels or resets the page. Custom panels are built by reflection through the public
 * (PropertyList, Log) constructor.
 */
public class WizardPanel extends JPanel {

    PropertyList propertyList;
    Log errorLog;
    Wizard wizard;

    /** Called by the wizard the panel is added to. */
    public void setWizard(Wizard wizard) {
        this.wizard = wizard;
    }

    public PropertyList getPropertyList() {
        return propertyList;
    }

    public Log getErrorLog() {
        return errorLog;
    }

    /**
     * The name the wizard finds the panel by; the class name unless a subclass gives another.
     */
    public String getName() {
        return getClass().getSimpleName();
    }

    /**
     * Called on a thread of its own with true when the panel is shown and with false when it is
     * left.
     */
    public void setActive(boolean active) {
    }

    /** Returning false keeps the wizard on this panel when Next is pressed. */
    public boolean isOk() {
        return true;
    }

    /** Called on every panel when the wizard is cancelled. */
    public void userCanceled() {
    }

    /** Makes the panel do its work again the next time it is shown. */
    public void reset() {
    }

    /** A label of null keeps the wizard's default label. */
    public String getNextButtonLabel() {
        return null;
    }

    public String getPreviousButtonLabel() {
        return null;
    }

    public String getCancelButtonLabel() {
        return null;
    }

    public boolean isNextButtonEnabled() {
        return true;
    }

    public boolean isPreviousButtonEnabled() {
        return true;
    }

    public boolean isCancelButtonEnabled() {
        return true;
    }

    /** The wizard's Next button. */
    public JButton getNextButton() {
        return wizard.getNextButton();
    }

    /** The wizard's Back button. */
    public JButton getPreviousButton() {
        return wizard.getPreviousButton();
    }

    public void showNextPanel() {
        wizard.showNext();
    }

    public void showPanel(String panelName) {
        wizard.showPanel(panelName);
    }

    public void setEnabledNamedPanel(String panelName, boolean enabled) {
        wizard.setEnabledNamedPanel(panelName, enabled);
    }

    /** Ends the wizard as aborted, without asking the user. */
    public void abort() {
        wizard.abort();
    }

    public boolean isWindows() {
        return OS.isWindows();
    }

    /** Shows the message to the user. */
    public void note(String message) {
        UiUtilities.note(message);
    }

    public WizardPanel(PropertyList propertyList, Log errorLog) {
        this.propertyList = propertyList;
        this.errorLog = errorLog;
    }
}
