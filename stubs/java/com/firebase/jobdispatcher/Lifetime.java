// Stand-in for firebase-jobdispatcher's Lifetime: how long a job stays scheduled.
package com.firebase.jobdispatcher;

public final class Lifetime {
    public static final int FOREVER = 2;
}
