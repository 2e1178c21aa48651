package com.obvanix.sdk.channel.platform.network.core.network.Interface;

import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;

public interface ErrorParsable {

    /**
     * Turns a refused reply, or a request that failed with {@code failure}, into a HandleError.
     */
    HandleError parseError(HandleStatus status, Exception failure);
}
