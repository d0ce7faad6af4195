package com.valbeza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Silent runs of a wizard of plain panels, in a hidden frame.
 */
public class WizardTest {

    int finishes;
    Wizard wizard;

    Thread runSilently(final WizardPanel... panels) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                wizard = new Wizard(null) {
                    public void finish() {
                        finishes++;
                    }
                };
                wizard.setSilent(true);
                wizard.createPanel();
                for (WizardPanel panel : panels) {
                    wizard.addPanel(panel);
                }
                new JFrame().getContentPane().add(wizard);
            }
        });
        Thread thread = new Thread(wizard);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    @Test
    public void silentRunEndsAfterFinishingOnTheLastPanel() throws Exception {
        Thread thread = runSilently(new WizardPanel(null, null), new WizardPanel(null, null));
        thread.join(8000);
        assertFalse(thread.isAlive());
        assertEquals(1, finishes);
    }

    @Test
    public void silentRunEndsWhenAborted() throws Exception {
        WizardPanel waiting = new WizardPanel(null, null) {
            public boolean isNextButtonEnabled() {
                return false;
            }
        };
        Thread thread = runSilently(waiting, new WizardPanel(null, null));
        Thread.sleep(1500);
        waiting.abort();
        thread.join(3000);
        assertFalse(thread.isAlive());
        assertEquals(1, finishes);
    }
}
