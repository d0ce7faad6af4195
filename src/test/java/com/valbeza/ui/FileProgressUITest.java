package com.valbeza.ui;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class FileProgressUITest {

    @Test
    public void waitUntilDoneReturnsWhenTheWorkIsDoneFirst() throws Exception {
        final FileProgressUI ui = new FileProgressUI();
        ui.notifyDone();
        Thread waiter = new Thread() {
            public void run() {
                ui.waitUntilDone();
            }
        };
        waiter.setDaemon(true);
        waiter.start();
        waiter.join(5000);
        ui.dispose();
        assertFalse(waiter.isAlive());
    }
}
