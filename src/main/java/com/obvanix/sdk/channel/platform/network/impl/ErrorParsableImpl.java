/*
 * Turns a request's status, or the exception that ended it, into a HandleError that keeps the HTTP
 * status.
 */
package com.obvanix.sdk.channel.platform.network.impl;

import com.obvanix.sdk.channel.platform.network.core.network.Interface.ErrorParsable;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;

public class ErrorParsableImpl implements ErrorParsable {

    @Override
    public HandleError parseError(HandleStatus status, Exception failure) {
        // A failure wins over the reply: the code becomes -1 and the message is the exception's
        // text.
        if (failure != null) {
            return new HandleError(status.getHttpStatus(), -1, failure.toString());
        }
        String message = status.getMessage();
        // A refusal without a message still gets one, e.g. "request refused, http 500".
        if (message == null || message.isEmpty()) {
            message = "request refused, http " + status.getHttpStatus();
        }
        return new HandleError(status.getHttpStatus(), status.getCode(), message);
    }
}
