package com.obvanix.sdk.game.platform.interfaces.callback;

/**
 * The game's callback, given to PdPlatformServiceImpl.init. Every result arrives as one JSON text:
 * {"type":"init|login|logout|exit|pay|qrcode|productdata|payhistory|host|verifytoken",
 *  "result":"SUCCESS|FAILED|CANCEL", ...}
 * login adds the login bundle's fields (token, oid, userip, deviceid, isdebug, channel_id, opcode);
 * pay adds "gameuid", "orderid" and "goods" {goodsName,goodsNumber,goodsId,goodsRegisterId,goodsPrice};
 * productdata, payhistory, host and verifytoken add "data" (the reply text).
 */
public interface OnGameHandleCallback {
    void onHandleResult(String result);
}
