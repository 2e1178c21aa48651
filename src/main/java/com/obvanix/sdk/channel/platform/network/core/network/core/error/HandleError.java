package com.obvanix.sdk.channel.platform.network.core.network.core.error;

/**
 * Why a request failed: HTTP status (0 when no answer came), the refusal code (-1 for an I/O
 * failure or an unreadable reply) and a message.
 */
public class HandleError {

    private final int httpStatus;
    private final int code;
    private final String message;

    public HandleError(int httpStatus, int code, String message) {
        this.httpStatus = httpStatus;
        this.code = code;
        this.message = message;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "HandleError{http=" + httpStatus + ", code=" + code + ", message=" + message + "}";
    }
}
