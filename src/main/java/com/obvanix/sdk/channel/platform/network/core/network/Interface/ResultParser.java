package com.obvanix.sdk.channel.platform.network.core.network.Interface;

import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;

public interface ResultParser {

    /** The readable text of a reply body. */
    String parse(String reply);

    /** The status (HTTP status, code, message) of a readable reply. */
    HandleStatus getStatus(int httpStatus, String text);

    /** Whether the reply with this status counts as success. */
    boolean isSuccess(HandleStatus status);
}
