/*
 * Builds each platform result as a JSON object through build (type plus result name), adds fields
 * by type, and passes it to send. Login copies the bundle entries, pay adds gameuid, orderid and a
 * goods object, and product data, pay history, host, token check and image path add a "data"
 * string. send turns the object into text, logs it and gives it to the single callback from
 * setCallback. Results sent before setCallback are logged and dropped.
 */
package com.obvanix.sdk.channel.platform.core;

import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.interfaces.callback.OnHandleCallback;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds each platform result as JSON text {"type":..,"result":"SUCCESS|FAILED|CANCEL", ...} and
 * hands it to the OnHandleCallback set by setCallback.
 */
public class PlatformCallbackHandle {
    /**
     * One receiver only; calling setCallback again replaces it.
     */
    private static OnHandleCallback mCallback;

    public static void setCallback(OnHandleCallback callback) {
        mCallback = callback;
    }

    public static void callBackInit(Result result) {
        send(build("init", result));
    }

    /** The login bundle's string fields (token, oid, userip, ...) go into the result as they are. */
    public static void callBackLogin(Result result, Bundle bundle) {
        JSONObject json = build("login", result);
        if (bundle != null) {
            // Every key is copied with bundle.get, so non-string values go in too and a null value
            // becomes JSON null. A null or empty bundle leaves just type and result.
            for (String key : bundle.keySet()) {
                put(json, key, bundle.get(key));
            }
        }
        send(json);
    }

    public static void callBackLogout(Result result) {
        send(build("logout", result));
    }

    public static void callBackExit(Result result) {
        send(build("exit", result));
    }

    public static void callBackPay(Result result, String gameUid, String orderId, GoodsItem goods) {
        JSONObject json = build("pay", result);
        put(json, "gameuid", gameUid);
        put(json, "orderid", orderId);
        // gameuid and orderid are always present, as JSON null when null; with null goods the
        // "goods" key is left out.
        if (goods != null) {
            JSONObject item = new JSONObject();
            put(item, "goodsName", goods.getGoodsName());
            put(item, "goodsNumber", goods.getGoodsNumber());
            put(item, "goodsId", goods.getGoodsId());
            put(item, "goodsRegisterId", goods.getGoodsRegisterId());
            put(item, "goodsPrice", goods.getGoodsPrice());
            put(json, "goods", item);
        }
        send(json);
    }

    public static void callBackQrcode(Result result) {
        send(build("qrcode", result));
    }

    public static void callBackProductData(Result result, String data) {
        send(withData("productdata", result, data));
    }

    public static void callbackPayHistory(Result result, String data) {
        send(withData("payhistory", result, data));
    }

    public static void callBackHost(Result result, String data) {
        send(withData("host", result, data));
    }

    public static void callbackVerifyToken(Result result, String data) {
        send(withData("verifytoken", result, data));
    }

    /** The path of the image that the player picked for getImagePath. */
    public static void callBackImagePath(Result result, String path) {
        send(withData("imagepath", result, path));
    }

    private static JSONObject build(String type, Result result) {
        JSONObject json = new JSONObject();
        put(json, "type", type);
        // result must not be null, since name() is called on it; the value is the constant's name,
        // such as SUCCESS.
        put(json, "result", result.name());
        return json;
    }

    private static JSONObject withData(String type, Result result, String data) {
        JSONObject json = build(type, result);
        // Null data becomes "", so for these types "data" is always a string.
        put(json, "data", data == null ? "" : data);
        return json;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            // JSONObject.NULL keeps the key in the output, whereas putting a plain null would
            // remove it; any JSONException is logged and the key skipped.
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            PlatformLog.e(e);
        }
    }

    private static void send(JSONObject json) {
        // The full text is logged before delivery, even when no callback is set.
        String text = json.toString();
        PlatformLog.d("platform result: " + text);
        if (mCallback == null) {
            PlatformLog.e("no result callback set, result dropped");
            return;
        }
        mCallback.onHandleResult(text);
    }
}
