/*
 * Keeps one static progress bar with a maximum of 100 and an AutoProgressBar driving it.
 * initProgressBar creates both lazily, so any start, stop or update call works even if
 * getProgressBar was never called.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.ui.AutoProgressBar;
import com.valbeza.ui.UiLayoutUtilities;

import javax.swing.JProgressBar;

public class
StatusProgressBar
{
    private static JProgressBar progressBar;
    private static AutoProgressBar autoProgress;
    /**
     * Used only by incrementProgressBar. It starts at 0 and is pre-incremented, so the first call
     * shows 1 and the second shows 2; updateProgressBar does not change it.
     */
    private static int currentPercentage = 0;

    public static JProgressBar
    getProgressBar()
    {
        progressBar = new JProgressBar();
        progressBar.setMaximum(100);
        return progressBar;
    }

    public static void
    startProgressBar()
    {
        initProgressBar();
        autoProgress.start();
    }

    public static void
    stopProgressBar()
    {
        initProgressBar();
        autoProgress.stop();
    }

    public static void
    updateProgressBar(int percentage)
    {
        initProgressBar();
        UiLayoutUtilities.update(progressBar, percentage);
    }

    public static void
    incrementProgressBar()
    {
        initProgressBar();
        UiLayoutUtilities.update(progressBar, ++currentPercentage);
    }


    private static final void
    initProgressBar()
    {
        if (progressBar == null) {
            progressBar = new JProgressBar();
            progressBar.setMaximum(100);
        }
        // The first call to any public method also starts the automatic progress, so a first
        // stopProgressBar starts it and then stops it right away.
        if (autoProgress == null) {
            autoProgress = new AutoProgressBar(progressBar);
            autoProgress.start();
        }
    }
}
