/*
 * Wizard step that shows install progress: two status lines, a progress bar caption and a progress
 * bar. It holds no widgets of its own; every method forwards to the static StatusPanelLayout and
 * StatusProgressBar, so all StatusPanel instances write to the same shared labels and bar. The
 * constructor adds the panel from StatusPanelLayout.getPanel, which rebuilds those static labels,
 * so updates land on the most recently constructed StatusPanel.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.io.Log;
import com.valbeza.ui.UiLayoutUtilities;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import javax.swing.BoxLayout;

public class
StatusPanel
    extends WizardPanel
    implements InstallerConstants
{
    public void
    initPanel(String lowerText)
    {
        // Unused slots are set to a single space rather than an empty string, matching the text
        // the labels start with.
        StatusPanelLayout.updateUpperStatusLabel(" ");
        StatusPanelLayout.updateLowerStatusLabel(lowerText);
        StatusPanelLayout.updateProgressBarLabel(" ");
    }

    public void
    initPanel(String upperText, String lowerText)
    {
        StatusPanelLayout.updateUpperStatusLabel(upperText);
        StatusPanelLayout.updateLowerStatusLabel(lowerText);
        StatusPanelLayout.updateProgressBarLabel(" ");
    }

    public void
    initPanel(String upperText, String lowerText, String progressBarText)
    {
        StatusPanelLayout.updateUpperStatusLabel(upperText);
        StatusPanelLayout.updateLowerStatusLabel(lowerText);
        StatusPanelLayout.updateProgressBarLabel(progressBarText);
    }

    public void
    startProgressBar()
    {
        StatusProgressBar.startProgressBar();
    }

    public void
    stopProgressBar()
    {
        // Fills the bar to 100 before halting the automatic progress, then clears the upper line
        // with an empty string.
        StatusProgressBar.updateProgressBar(100);
        StatusProgressBar.stopProgressBar();
        StatusPanelLayout.updateUpperStatusLabel("");
    }

    public void
    updateProgressBar(int percentage)
    {
        StatusProgressBar.updateProgressBar(percentage);
    }

    public void
    incrementProgressBar()
    {
        StatusProgressBar.incrementProgressBar();
    }

    public void
    updateProgressBarLabel(String text)
    {
        StatusPanelLayout.updateProgressBarLabel(text);
    }

    public void
    updateUpperStatusLabel(String text)
    {
        StatusPanelLayout.updateUpperStatusLabel(text);
    }

    public void
    updateLowerStatusLabel(String text)
    {
        StatusPanelLayout.updateLowerStatusLabel(text);
    }

    /**
     * All three wizard buttons stay disabled while this panel is shown, so the user can neither
     * move on, go back nor cancel from it.
     */
    public boolean isNextButtonEnabled()
    {
        return false;
    }

    public boolean isPreviousButtonEnabled()
    {
        return false;
    }

    public boolean isCancelButtonEnabled()
    {
        return false;
    }

    protected String getLocalizedString(String s)
    {
        return JExpressInstaller.getInstaller().getLocalizedString(s);
    }

    public StatusPanel(PropertyList properties, Log errorLog)
    {
        super(properties, errorLog);

        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(UiLayoutUtilities.getMarginBorder(12));
        add(StatusPanelLayout.getPanel());
    }
}
