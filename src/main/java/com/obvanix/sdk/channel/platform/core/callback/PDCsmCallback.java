package com.obvanix.sdk.channel.platform.core.callback;

/** Listener of the customer-service plugin, called when unread messages are waiting. */
public interface PDCsmCallback {
    boolean onRevOfflineMessages();
}
