// Stand-in for firebase-jobdispatcher's Trigger: the window, in seconds from scheduling, in which a job runs (at its start here).
package com.firebase.jobdispatcher;

public final class Trigger {
    final int windowStart;

    private Trigger(int windowStart) {
        this.windowStart = windowStart;
    }

    /** The job runs as soon as the window opens, so its end is not kept. */
    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger(windowStart);
    }
}
