package com.valbeza.lang;

/**
 * Lets long loops give other threads, such as the event thread, a turn.
 */
public class TimeSharer {

    /** Gives other threads a turn. Cheap enough to call on every pass of a loop. */
    public static void yield() {
        Thread.yield();
    }
}
