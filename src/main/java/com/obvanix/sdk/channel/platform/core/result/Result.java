package com.obvanix.sdk.channel.platform.core.result;

/** Outcome of a platform call, reported to the game as its name ("SUCCESS", "FAILED", "CANCEL"). */
public enum Result {
    SUCCESS, FAILED, CANCEL
}
