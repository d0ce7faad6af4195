package com.valbeza.JExpress;

import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The status log as NoticesPanel builds it: disabled, it sends nothing.
 */
public class JExpressStatusLogTest {

    @Test
    public void aDisabledStatusLogHasNoEmailThread() {
        assertNull(new JExpressStatusLog("http://vendor.example/status").getThread());
    }
}
