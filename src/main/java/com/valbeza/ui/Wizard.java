package com.valbeza.ui;

import com.valbeza.io.Log;
import com.valbeza.runtime.OS;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Runnable so that run() can drive a silent install on its own thread, started by start().
 */
public class Wizard extends JPanel implements Runnable {

    Log log;
    
    // parent panel
    JPanel parent;
    
    // Vector of wizard panels for this wizard
    Vector panels;
    
    WizardPanel panel;
    int panelIndex, mostRecentPanelIndex;
    
    // wizard state variables
    boolean cancelled, aborted, firstPanel, visible, silentInstall, finished;
    
    // subpanel containing the current wizard panel
    JPanel subPanel;
    
    // panel holding the wizard's buttons
    JPanel buttons;
    JButton nextButton;
    JButton previousButton;
    JButton cancelButton;
    
    Color backgroundColor;
    
    // default wizard button labels
    String cancelButtonLabel;
    String previousButtonLabel;
    String nextButtonLabel;
    String finishedButtonLabel;
    
    /**
     * Silent mode restarts at the first panel whatever the current index is. It then advances
     * whenever the current panel allows it, until finish() has been called after the last panel
     * or the wizard is cancelled, which calls finish() once.
     */
    public void run() {
        log.write("silent install");
        
        panelIndex = 0;
        mostRecentPanelIndex = 0;
        showPanel(panelIndex);
        
        while (panelIndex < panels.size() && !finished && !cancelled) {
            OS.sleep(1000);
            int currentPanelIndex = panelIndex;
            WizardPanel currentPanel = (WizardPanel)panels.elementAt(currentPanelIndex);
            // Polls every 100 ms until the panel's next button is enabled. It also stops waiting
            // once another call has already moved the wizard to a different panel, or cancelled it.
            while (currentPanelIndex == panelIndex && !cancelled && !currentPanel.getNextButton().isEnabled()) {
                Thread.yield();
                OS.sleep(100);
            }
            // Advances only if no one else moved the wizard meanwhile, so that a panel is not
            // skipped.
            if (currentPanelIndex == panelIndex && !cancelled) {
                showNext();
            }
            Thread.yield();
        }
        if (cancelled && !finished) {
            finish();
        }
    }
    
    void cancelButton_Clicked(ActionEvent e) {
        cancel();
    }
    
    void nextButton_Clicked(ActionEvent e) {
        showNext();
    }
    
    void previousButton_Clicked(ActionEvent e) {
        showPrevious();
    }
    
    public void setSilent(boolean silent) {
        this.silentInstall = silent;
    }
    
    public boolean getSilent() {
        return silentInstall;
    }
    
    /** Creates the wizard panel, including internal panels and buttons. */
    public void createPanel() {
        // Must run before addPanel and setPanel, because it creates subPanel and log, which both
        // of those use.
        EmptyBorder padding = new EmptyBorder(12,12,12,12);
        Box box = null;
        int strutWidth = 0;
        
        log = new Log("wizard");
        
        // create the main panel
        setLayout(new BorderLayout());
        
        // create the main panel that holds the other panels
        subPanel = new JPanel();
        subPanel.setLayout(new CardLayout());
        if (backgroundColor != null) {
            subPanel.setBackground(backgroundColor);
        }
        add(subPanel, "Center");
        
        // create the wizard buttons which have a stationary position
        String buttonPosition = getButtonsPosition();
        // The position is used as a BorderLayout constraint. North and South get a horizontal row
        // of buttons, and every other position gets a vertical column.
        if (buttonPosition.equals("North") || buttonPosition.equals("South")) {
            box = Box.createHorizontalBox();
            strutWidth = 300;
        } else {
            box = Box.createVerticalBox();
            strutWidth = 150;
        }
        
        // Four glues around the three buttons spread them evenly along the box.
        box.add(buttonGlue(buttonPosition));
        cancelButton = new JButton(getDefaultCancelButtonLabel());
        box.add(cancelButton);
        box.add(buttonGlue(buttonPosition));
        previousButton = new JButton(getDefaultPreviousButtonLabel());
        box.add(previousButton);
        box.add(buttonGlue(buttonPosition));
        nextButton = new JButton(getDefaultNextButtonLabel());
        box.add(nextButton);
        box.add(buttonGlue(buttonPosition));
        
        buttons = new JPanel();
        buttons.setLayout(new BorderLayout());
        buttons.setBorder(padding);
        if (backgroundColor != null) {
            buttons.setBackground(backgroundColor);
        }
        buttons.add(box, BorderLayout.CENTER);
        
        // create a strut to keep the same placement of the buttons
        // even across panels of different heights
        buttons.add(Box.createHorizontalStrut(strutWidth), BorderLayout.NORTH);
        
        // add the buttons to the appropriate (stationary) position
        add(buttons, buttonPosition);
        
        // now that the buttons are created, add listeners to them
        Action action = new Action();
        // Listeners are added only after all three buttons exist, because Action matches the event
        // source against these fields.
        previousButton.addActionListener(action);
        nextButton.addActionListener(action);
        cancelButton.addActionListener(action);
    }
    
    public Component buttonGlue(String position) {
        Component component = null;
        if (position.equals("North") || position.equals("South")) {
            component = Box.createHorizontalGlue();
        } else {
            component = Box.createVerticalGlue();
        }
        return component;
    }
    
    /** Adds another panel to the wizard. */
    public void addPanel(WizardPanel panel) {
        // panel needs a reference to the enclosing wizard
        panel.setWizard(this);
        
        if (backgroundColor != null) {
            panel.setBackground(backgroundColor);
        }
        
        // cards are keyed by their index; getPanel() looks panels up by name
        // and returns the first one with a matching name
        subPanel.add(panel, String.valueOf(panels.size()));
        panels.addElement(panel);
    }
    
    /**
     * Only records the flag, which is passed on when a panel is hidden. It does not change this
     * component's own visibility.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    public void start() {
        if (silentInstall) {
            // if we're doing a silent install, run the silent installation code
            new Thread(this).start();
        } else {
            showPanel(panelIndex);
        }
    }
    
    /**
     * Calls reset() on the WizardPanel with the specified name.
     * @return true if the panel was found and reset.
     */
    public boolean resetPanel(String panelName) {
        boolean found = false;
        WizardPanel panel = getPanel(panelName);
        if (panel != null) {
            panel.reset();
            found = true;
        }
        return found;
    }
    
    /** gets the wizard panel with the specified name */
    public WizardPanel getPanel(String panelName) {
        WizardPanel panel = null;
        
        int panelIndex = getPanelIndex(panelName);
        if (panelIndex >= 0) {
            panel = (WizardPanel)panels.elementAt(panelIndex);
        }
        
        return panel;
    }
    
    /** gets the index of the wizard panel with the specified name, or -1 if not found */
    public int getPanelIndex(String panelName) {
        WizardPanel panel = null;
        boolean found = false;
        int index = 0;
        
        while (index < panels.size() && !found) {
            // loop through the panels till we find a match or reach the end
            panel = (WizardPanel)panels.elementAt(index);
            // Names are compared exactly, and the first match wins. An empty wizard or a name with
            // no match yields -1.
            if (panel.getName().equals(panelName)) {
                // found it
                found = true;
            } else {
                // no match yet
                index++;
            }
        }
        if (!found) {
            index = -1;
        }
        
        return index;
    }
    
    /** Shows the wizard panel with the specified name */
    public void showPanel(String panelName) {
        int index = getPanelIndex(panelName);
        if (index >= 0) {
            showPanel(index);
        }
    }
    
    /** Shows the wizard panel with the specified index */
    public void showPanel(int index) {
        // Indexes that are out of range or disabled are ignored silently. The panel field still
        // refers to the outgoing panel here, because setPanel has not run yet.
        if (index >= 0 && index < panels.size() && isPanelIndexEnabled(index)) {
            // deactivate the current panel
            new WizardActiveThread(panel, false);
            
            if (!silentInstall) {
                new WizardVisibleThread(panel, visible);
            }
            
            // show the new panel
            new WizardSetPanelThread(this, index, panelIndex);
        }
    }

    /**
     * Sets the panel that should be currently displayed by the wizard.
     * @param panelIndex the panel to show.
     * @param mostRecentPanelIndex the panel that was displayed earlier.
     */
    public void setPanel(int panelIndex, int mostRecentPanelIndex) {
        log.write("set panel " + panelIndex);
        
        // update the panel indexes first
        this.mostRecentPanelIndex = mostRecentPanelIndex;
        this.panelIndex = panelIndex;
        
        // set the new panel
        panel = (WizardPanel)panels.elementAt(panelIndex);
        
        // show the panel
        CardLayout cardLayout = (CardLayout)subPanel.getLayout();
        // Matches the card key given in addPanel.
        String panelName = String.valueOf(panelIndex);
        // In silent mode the visible card is never switched, but the buttons and the active panel
        // are still updated.
        if (!silentInstall) {
            Vector params = new Vector();
            params.addElement(subPanel);
            params.addElement(panelName);
            UiUtilities.update(cardLayout, params);
        }
        
        // set the wizard buttons according to their panel default setting
        // if the panel hasn't set a value for the button, use the application default
        String label;
        
        label = panel.getPreviousButtonLabel();
        if (label == null) {
            label = getDefaultPreviousButtonLabel();
        }
        UiUtilities.update(previousButton, label);
        
        label = panel.getNextButtonLabel();
        if (label == null) {
            label = getDefaultNextButtonLabel();
        }
        UiUtilities.update(nextButton, label);
        
        label = panel.getCancelButtonLabel();
        if (label == null) {
            label = getDefaultCancelButtonLabel();
        }
        UiUtilities.update(cancelButton, label);
        
        // The first panel disables back. The last panel is relabelled with the finished label and
        // disables back and cancel. With a single panel, index 0 takes the first branch, so it
        // never shows the finished label. With five panels, index 4 takes the second.
        if (panelIndex <= 0) {
            nextButton.setEnabled(panel.isNextButtonEnabled());
            log.write("next button " + (panel.isNextButtonEnabled()?"":"not ") + "enabled");
            previousButton.setEnabled(false);
            cancelButton.setEnabled(true);
        } else if (panelIndex + 1 >= panels.size()) {
            UiUtilities.update(nextButton, getDefaultFinishedButtonLabel());
            nextButton.setEnabled(panel.isNextButtonEnabled());
            log.write("next button " + (panel.isNextButtonEnabled()?"":"not ") + "enabled");
            previousButton.setEnabled(false);
            cancelButton.setEnabled(false);
        } else {
            nextButton.setEnabled(panel.isNextButtonEnabled());
            log.write("next button " + (panel.isNextButtonEnabled()?"":"not ") + "enabled");
            previousButton.setEnabled(panel.isPreviousButtonEnabled());
            cancelButton.setEnabled(panel.isCancelButtonEnabled());
        }
        
        // set the default button for the panel's parent...
        getRootPane().setDefaultButton(nextButton);
        
        // activate the new panel
        new WizardActiveThread(panel, true);
    }
    
    /** shows the previous panel, if it exists */
    public void showPrevious() {
        // skip panels that have been disabled
        int i = panelIndex - 1;
        // Going back past the first enabled panel calls finish() instead of staying on the current
        // panel.
        while (i >= 0 && !isPanelIndexEnabled(i)) {
            i--;
        }
        
        // show the previous panel, if there is one
        if (i >= 0) {
            showPanel(i);
        } else {
            // if there is no previous panel, then we're finished with the wizard
            finish();
        }
    }
    
    /** shows the next panel, if it exists */
    public void showNext() {
        // don't show the next panel until this one is ok
        if (getCurrentPanel().isOk()) {
            
            // skip panels that have been disabled
            int i = panelIndex + 1;
            // Nothing happens unless the current panel reports isOk(). Disabled panels after it
            // are skipped.
            while (i < panels.size() && !isPanelIndexEnabled(i)) {
                i++;
            }
            
            // show the next panel, if there is one
            if (i < panels.size()) {
                showPanel(i);
            } else {
                // if there is no next panel, then we're finished with the wizard
                finished = true;
                finish();
            }
        }
    }
    
    /** cancels the wizard */
    public void cancel() {
        // Every panel is notified, including panels that were never shown.
        cancelled = true;
        for (int i = 0; i < panels.size(); i++) {
            ((WizardPanel)panels.elementAt(i)).userCanceled();
        }
    }
    
    /** cancels the wizard and marks it as aborted */
    public void abort() {
        aborted = true;
        cancelled = true;
        for (int i = 0; i < panels.size(); i++) {
            ((WizardPanel)panels.elementAt(i)).userCanceled();
        }
    }
    
    /** returns the current wizard panel */
    public WizardPanel getCurrentPanel() {
        // Throws if no panels were added, because the index starts at 0.
        return (WizardPanel)panels.elementAt(panelIndex);
    }
    
    /** true if the wizard has been cancelled */
    public boolean isCancelled() {
        return cancelled;
    }
    
    public void setEnabledNamedPanel(String name, boolean enabled) {
        WizardPanel panel = getPanel(name);
        if (panel != null) {
            panel.setEnabled(enabled);
        }
    }
    
    /** Returns the name of the most recently selected panel. */
    public String getMostRecentPanelName() {
        // find the most recent panel
        WizardPanel mostRecentPanel = null;
        // Falls back to "" only for a negative index. Since the index starts at 0, this names the
        // first panel before any switch has happened.
        String mostRecentPanelName = "";
        if (mostRecentPanelIndex >= 0) {
            mostRecentPanel = (WizardPanel)panels.elementAt(mostRecentPanelIndex);
            if (mostRecentPanel != null) {
                mostRecentPanelName = mostRecentPanel.getName();
            }
        }
        return mostRecentPanelName;
    }
    
    /** Returns the index of the most recently selected panel. */
    public int getMostRecentPanelIndex() {
        return mostRecentPanelIndex;
    }
    
    /** Returns the current panel index. */
    public int getPanelIndex() {
        return panelIndex;
    }

    /**
     * Returns the wizard button for accepting the current panel.
     * @return the next button.
     */
    public JButton getNextButton() {
        return nextButton;
    }

    /**
     * Returns the wizard button for returning to the previous panel.
     * @return the previous button.
     */
    public JButton getPreviousButton() {
        return previousButton;
    }

    /**
     * Returns the wizard button for cancelling and terminating the wizard.
     * @return the cancel button.
     */
    public JButton getCancelButton() {
        return cancelButton;
    }
    
    public Color getBackgroundColor() {
        return backgroundColor;
    }
    
    public void setBackgroundColor(Color color) {
        backgroundColor = color;
        if (subPanel != null) {
            subPanel.setBackground(backgroundColor);
        }
        if (buttons != null) {
            buttons.setBackground(backgroundColor);
        }
        // Panels already added are recoloured too. Panels added later get the colour in addPanel.
        for (int i = 0; i < panels.size(); i++) {
            UiUtilities.setBackgroundColor(((WizardPanel)panels.elementAt(i)), backgroundColor);
        }
    }
    
    /** This method should be overridden by clients. */
    public void finish() {
        
    }
    
    /** Sets the finished button label */
    public void setDefaultFinishedButtonLabel(String label) {
        this.finishedButtonLabel = label;
    }
    
    /** Gets the finished button label */
    public String getDefaultFinishedButtonLabel() {
        return finishedButtonLabel;
    }
    
    /** Sets the cancel button label */
    public void setDefaultCancelButtonLabel(String label) {
        this.cancelButtonLabel = label;
        if (cancelButton != null) {
            UiUtilities.update(cancelButton, getDefaultCancelButtonLabel());
        }
    }
    
    /** Gets the cancel button label */
    public String getDefaultCancelButtonLabel() {
        return cancelButtonLabel;
    }
    
    /** Sets the previous button label */
    public void setDefaultPreviousButtonLabel(String label) {
        this.previousButtonLabel = label;
        if (previousButton != null) {
            UiUtilities.update(previousButton, getDefaultPreviousButtonLabel());
        }
    }
    
    /** Gets the previous button label */
    public String getDefaultPreviousButtonLabel() {
        return previousButtonLabel;
    }
    
    /** Sets the next button label */
    public void setDefaultNextButtonLabel(String label) {
        this.nextButtonLabel = label;
        if (nextButton != null) {
            UiUtilities.update(nextButton, getDefaultNextButtonLabel());
        }
    }
    
    /** Gets the next button label */
    public String getDefaultNextButtonLabel() {
        return nextButtonLabel;
    }
    
    /** gets the wizard panel with the specified index */
    public WizardPanel getPanel(int index) {
        return (WizardPanel)panels.elementAt(index);
    }
    
    /** returns true if the wizard panel with the specified index is enabled */
    public boolean isPanelIndexEnabled(int index) {
        WizardPanel panel = getPanel(index);
        return panel.isEnabled();
    }
    
    /**
     * Subclasses can override this method
     * to change the wizard's button position.
     */
    public String getButtonsPosition() {
        // Must be a BorderLayout constraint name, because createPanel passes it straight to add().
        return "South";
    }
    
    private final void initFields() {
        panels = new Vector();
        panelIndex = 0;
        mostRecentPanelIndex = 0;
        
        firstPanel = true;
        visible = true;
        silentInstall = false;
        
        backgroundColor = null;
        
        // default wizard button labels
        cancelButtonLabel = "  Cancel  ";
        previousButtonLabel = "  << Back  ";
        nextButtonLabel = "  Next >>  ";
        
        finishedButtonLabel = "Finished";
    }
    
    /**
     * The constructor does not build the user interface. createPanel() must be called before
     * panels are added.
     */
    public Wizard(JPanel parent) {
        initFields();
        
        this.parent = parent;
    }
    
    /** A custom Action class to handle the wizard's buttons. */
    class Action implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // One listener serves all three buttons, dispatching on which field the event source
            // is.
            Object source = e.getSource();
            
            // find the button that was pressed
            if (source == previousButton) {
                previousButton_Clicked(e);
            } else if (source == nextButton) {
                nextButton_Clicked(e);
            } else if (source == cancelButton) {
                cancelButton_Clicked(e);
            }
        }
    }
    
}
