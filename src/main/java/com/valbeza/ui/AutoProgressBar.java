package com.valbeza.ui;

import javax.swing.JProgressBar;

public class AutoProgressBar implements Runnable {

    JProgressBar bar;
    Thread thread;
    volatile boolean done;
    int barMax;

    @Override
    public void run() {
        barMax = bar.getMaximum();
        // i wraps from 100 back to 1, so the bar sweeps 1-100% of its maximum once a second. With
        // maximum 200, i = 50 shows 100.
        int i = 1;
        // A thread that start() has replaced ends too.
        while (!done && thread == Thread.currentThread()) {
            if (i >= 100) {
                i = 0;
            }
            i++;
            UiUtilities.update(bar, (i * barMax) / 100);
            sleep(1);
        }
    }

    public void start() {
        done = false;
        if (thread != null) {
            // Stopping a thread outright can leave the event queue locked for good
            thread.interrupt();
        }
        thread = new Thread(this);
        thread.start();
    }

    public void stop() {
        done = true;
        // barMax is set only in run().
        UiUtilities.update(bar, barMax);
        if (thread != null) {
            // Stopping a thread outright can leave the event queue locked for good
            thread.interrupt();
        }
    }

    void sleep(int sec) {
        try {
            Thread.sleep(sec * 1000L);
        } catch (Throwable t) {
        }
    }

    public AutoProgressBar(JProgressBar bar) {
        this.bar = bar;
        start();
    }

}
