package com.obvanix.sdk.channel.platform.network;

/**
 * The requests the platform sends; RequestHeadersImpl picks the headers by this value.
 */
public enum NetworkAction {
    GET_BILLING_KEY,
    VERIFY_LOGIN_RESULT,
    PRODUCT_LIST,
    CREATE_ORDER,
    BUY_HISTORY,
    HOST,
    PLATFORM_PROPERTY,
    UPDATE,
    CS_UNREAD,
    MBI_LOG
}
