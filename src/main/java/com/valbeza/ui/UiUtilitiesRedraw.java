package com.valbeza.ui;

import java.awt.Component;

import javax.swing.SwingUtilities;

/** Redraws a component -- on the AWT event thread. */
class UiUtilitiesRedraw implements Runnable {
    /**
     * Set only when the redraw is deferred to run().
     */
    Component component;
    boolean debugging;


    /** Runs on the AWT event thread to redraw. */
    public void run() {
        // Anything thrown on the event thread is swallowed and printed only when debugging is set.
        try {
            redraw(component);
        } catch (Throwable t) {
            if (debugging) {
                t.printStackTrace();
            }
        }
    }


    /**
     * Redraw a component -- on the AWT event thread.
     * This is *VERY* heavy-handed.
     */
    private final void redraw(Component component) {
        component.invalidate();
        Thread.yield();
        component.validate();
        Thread.yield();
        component.repaint();
        // The visibility toggle applies only to a shown component, and the enabled state comes
        // back as it was.
        if (component.isVisible()) {
            boolean enabled = component.isEnabled();
            component.setVisible(false);
            component.setEnabled(false);
            component.setVisible(true);
            if (enabled) {
                component.setEnabled(true);
            }
        }
        Thread.yield();
    }


    private final void initialize() {
        debugging = false;
    }


    public UiUtilitiesRedraw(Component component) {
        initialize();
        // On the event thread the redraw happens at once and exceptions reach the caller;
        // elsewhere it is queued.
        if (SwingUtilities.isEventDispatchThread()) {
            redraw(component);
        } else {
            this.component = component;
            SwingUtilities.invokeLater(this);
        }
    }
}
