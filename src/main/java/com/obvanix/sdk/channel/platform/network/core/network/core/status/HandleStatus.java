package com.obvanix.sdk.channel.platform.network.core.network.core.status;

/**
 * The status of one answered request: HTTP status (0 when no answer came), the reply's code and
 * message (-1 and "" when the reply has none).
 */
public class HandleStatus {

    private final int httpStatus;
    private final int code;
    private final String message;

    public HandleStatus(int httpStatus, int code, String message) {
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
        return getClass().getSimpleName() + "{http=" + httpStatus + ", code=" + code + ", message=" + message + "}";
    }
}
