package com.obvanix.sdk.channel.platform.network.core.network.callback;

import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;

/**
 * Answers of one request, on the main thread: onHandlerResult or onHandlerError, then always
 * onHandlerFinish. params are the request's action, URL and parameter map.
 */
public interface OnNetworkCallBack<R, E> {

    void onHandlerResult(Object[] params, HandleStatus handleStatus, R result);

    void onHandlerError(Object[] params, HandleStatus handleStatus, E errorResult, HandleError error);

    void onHandlerFinish(Object[] params, HandleStatus handleStatus);
}
