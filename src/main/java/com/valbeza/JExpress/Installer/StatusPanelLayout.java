/*
 * Holds the single, static set of status widgets used by the installer's progress display. This is
 * a panel with an upper status line, a lower status line and a progress bar caption, stacked and
 * centered with vertical space above and below. getPanel builds them, and the update methods then
 * write text into whichever labels the latest getPanel call created. The progress methods pass
 * straight through to StatusProgressBar.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.UiLayoutUtilities;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class
StatusPanelLayout
    implements InstallerConstants
{
    /**
     * All widget fields stay null until getPanel runs, so the update methods rely on getPanel
     * having been called first.
     */
    private static JPanel panel = null;
    private static GridBagControl gc;
    private static JLabel upperStatusLabel;
    private static JLabel lowerStatusLabel;
    private static JLabel progressBarLabel;

    /**
     * Replaces the panel, both status labels and the progress bar label each time it is called.
     * Labels from an earlier call no longer receive updates.
     */
    public static JPanel
    getPanel()
    {
        panel = new JPanel();
        gc = new GridBagControl(panel);
        gc.addVerticalSpace();

        // Each label starts with one space rather than empty text, the same placeholder
        // StatusPanel.initPanel uses.
        upperStatusLabel = new JLabel(" ", JLabel.CENTER);
        LocaleTranslator.setFont(upperStatusLabel, new Font("Bold", Font.BOLD, 12));
        gc.addCentered(upperStatusLabel);
        gc.endRow();

        lowerStatusLabel = new JLabel(" ", JLabel.CENTER);
        LocaleTranslator.setFont(lowerStatusLabel, new Font("BigFont", Font.BOLD, 12));
        gc.addCentered(lowerStatusLabel);
        gc.endRow();

        progressBarLabel = new JLabel(" ", JLabel.CENTER);
        LocaleTranslator.setFont(progressBarLabel, new Font("SmallFont", Font.PLAIN, 10));
        gc.addCentered(progressBarLabel);
        gc.endRow();

        gc.addVerticalSpace();

        return panel;
    }

    public static void
    startProgressBar()
    {
        StatusProgressBar.startProgressBar();
    }

    /**
     * Same sequence as StatusPanel.stopProgressBar: fill to 100, stop the automatic progress, then
     * clear the upper line.
     */
    public static void
    stopProgressBar()
    {
        StatusProgressBar.updateProgressBar(100);
        StatusProgressBar.stopProgressBar();
        updateUpperStatusLabel("");
    }

    public static void
    updateProgressBar(int percentage)
    {
        StatusProgressBar.updateProgressBar(percentage);
    }

    public static void
    incrementProgressBar()
    {
        StatusProgressBar.incrementProgressBar();
    }

    public static void
    updateProgressBarLabel(String text)
    {
        UiLayoutUtilities.update(progressBarLabel, text);
    }

    public static void
    updateUpperStatusLabel(String text)
    {
        UiLayoutUtilities.update(upperStatusLabel, text);
    }

    public static void
    updateLowerStatusLabel(String text)
    {
        UiLayoutUtilities.update(lowerStatusLabel, text);
    }


}
