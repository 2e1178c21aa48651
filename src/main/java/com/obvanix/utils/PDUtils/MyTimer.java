package com.obvanix.utils.PDUtils;

/** Cool-down between two login/register clicks. */
public class MyTimer {

    private static final long TIMER_MS = 3000L;

    public static long getTimer() {
        return TIMER_MS;
    }
}
