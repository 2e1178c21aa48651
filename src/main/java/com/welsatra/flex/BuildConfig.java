package com.welsatra.flex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
