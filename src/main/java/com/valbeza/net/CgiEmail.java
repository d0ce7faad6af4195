package com.valbeza.net;

/**
 * Sends a message through a web server's mail script on a thread of its own.
 */
public class CgiEmail {

    Thread thread;

    /** The thread that sends the message, or null if none was started. */
    public Thread getThread() {
        return thread;
    }
}
