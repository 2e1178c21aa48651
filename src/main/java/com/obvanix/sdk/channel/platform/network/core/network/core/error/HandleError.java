package com.obvanix.sdk.channel.platform.network.core.network.core.error;

import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;

/**
 * Why a request failed: HTTP status (0 when no answer came), the refusal code (-1 for an I/O
 * failure or an unreadable reply) and a message.
 */
public class HandleError extends HandleStatus {

    public HandleError(int httpStatus, int code, String message) {
        super(httpStatus, code, message);
    }
}
