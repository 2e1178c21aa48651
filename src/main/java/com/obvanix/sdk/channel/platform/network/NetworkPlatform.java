/*
 * Builds the form parameters and path for each platform request, sends it through
 * NetworkCenter.post, and reshapes the reply for the caller. Depending on the request, it extracts
 * a key, an order id, a goods list or a data object, or passes the text straight through. Every
 * URL starts with platform_url, read with NetworkCenter's stored Activity, so
 * NetworkCenter.initialize must run before any request. The wrapped callbacks turn the generic
 * result, error and finish sequence into the caller's own callback and keep finish last. Tokens
 * are read from InstanceCore at the moment each request is built.
 */
package com.obvanix.sdk.channel.platform.network;

import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.bean.GoodsList;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.callback.OnCreateOrderCallBack;
import com.obvanix.sdk.channel.platform.interfaces.PdHttpKeyInterface;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.DesUtil;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The platform server's requests; the base URL is platform_url of common.properties.
 */
public class NetworkPlatform {

    /**
     * Eagerly created singleton; the class has no instance fields, so the instance only groups the
     * request methods.
     */
    private static final NetworkPlatform ourInstance = new NetworkPlatform();

    private NetworkPlatform() {
    }

    public static NetworkPlatform getInstance() {
        return ourInstance;
    }

    /**
     * Fetches the http key once per process and keeps it in DesUtil. A known key answers at once.
     */
    public static void checkForHttpKey(final PdHttpKeyInterface callback) {
        // When DesUtil already holds a key, result and then finish are called synchronously on the
        // caller's thread; the network path answers later, on the main thread.
        if (!TextUtils.isEmpty(DesUtil.getHttpKey())) {
            callback.onHandlerResult();
            callback.onHandlerFinish();
            return;
        }
        // The parameter map is empty, so the body is the empty string and no token is sent.
        post(NetworkAction.GET_BILLING_KEY, "/httpkey", new HashMap<String, String>(), new OnNetworkCallBack<String, String>() {
            @Override
            public void onHandlerResult(Object[] params, HandleStatus handleStatus, String result) {
                String key = null;
                try {
                    // Expects a reply like {"data":{"key":"..."}}. A missing field or non-JSON
                    // text throws, is logged, and leaves key null.
                    key = new JSONObject(result).getJSONObject("data").getString("key");
                } catch (Exception e) {
                    PlatformLog.e(e);
                }
                // A null or empty key counts as failure. Only a non-empty key is stored, so after
                // a failure the next call sends the request again.
                if (TextUtils.isEmpty(key)) {
                    callback.onHandlerError();
                } else {
                    DesUtil.setHttpKey(key);
                    callback.onHandlerResult();
                }
            }

            @Override
            public void onHandlerError(Object[] params, HandleStatus handleStatus, String errorResult, HandleError error) {
                PlatformLog.e("http key request failed: " + error);
                callback.onHandlerError();
            }

            @Override
            public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {
                // Finish is forwarded on both paths, after the result or the error, in the order
                // NetworkCenter calls them.
                callback.onHandlerFinish();
            }
        });
    }

    /** The result is the GoodsList of the reply's data array. */
    public void requestProductList(final OnNetworkCallBack<GoodsList, String> callBack) {
        post(NetworkAction.PRODUCT_LIST, "/products", new HashMap<String, String>(), new OnNetworkCallBack<String, String>() {
            @Override
            public void onHandlerResult(Object[] params, HandleStatus handleStatus, String result) {
                GoodsList goodsList;
                try {
                    // data must be a JSON array; a missing or non-array field throws, and the
                    // caller gets an error instead of a result.
                    goodsList = new GoodsList(new JSONObject(result).getJSONArray("data"));
                } catch (Exception e) {
                    PlatformLog.e(e);
                    // The new HandleError carries the HTTP status and code of a reply the server
                    // accepted, so the caller sees an error whose status looks successful.
                    callBack.onHandlerError(params, handleStatus, result, new HandleError(handleStatus.getHttpStatus(), handleStatus.getCode(), "bad product list"));
                    // Returning here keeps onHandlerResult from also being called; NetworkCenter
                    // still calls finish afterwards.
                    return;
                }
                callBack.onHandlerResult(params, handleStatus, goodsList);
            }

            @Override
            public void onHandlerError(Object[] params, HandleStatus handleStatus, String errorResult, HandleError error) {
                callBack.onHandlerError(params, handleStatus, errorResult, error);
            }

            @Override
            public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {
                callBack.onHandlerFinish(params, handleStatus);
            }
        });
    }

    /**
     * Creates an order for goods; success hands data.orderId, a refusal the raw (still encoded)
     * reply text. extraParams (may be null) are sent along.
     */
    public void requestCreateOrder(ChannelGameInfo gameInfo, GoodsItem goods, Map<String, String> extraParams, String customparams, final OnCreateOrderCallBack callBack) {
        // extraParams are copied in first, so the fixed keys below overwrite any entries with the
        // same name; for example, an extra goodsid is replaced by goods.getGoodsId().
        Map<String, String> params = new HashMap<>();
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        // Without gameStarted there is no game info; the order then carries empty role fields.
        params.put("gameuid", gameInfo == null ? "" : gameInfo.getGameUid());
        params.put("roleid", gameInfo == null ? "" : gameInfo.getRoleId());
        params.put("serverid", gameInfo == null ? "" : gameInfo.getServerId());
        // goods must not be null, because its getters are called without a check.
        params.put("goodsid", goods.getGoodsId());
        params.put("goodsprice", String.valueOf(goods.getGoodsPrice()));
        params.put("customparams", customparams);
        params.put("token", InstanceCore.getPd_token());
        post(NetworkAction.CREATE_ORDER, "/order", params, new OnNetworkCallBack<String, String>() {
            @Override
            public void onHandlerResult(Object[] params, HandleStatus handleStatus, String result) {
                String orderId = null;
                try {
                    orderId = new JSONObject(result).getJSONObject("data").getString("orderId");
                } catch (Exception e) {
                    PlatformLog.e(e);
                }
                // A reply without data.orderId is reported through onFailed with the whole reply
                // text, even though NetworkCenter judged the reply a success.
                if (TextUtils.isEmpty(orderId)) {
                    callBack.onFailed(result);
                } else {
                    callBack.onSuccess(orderId);
                }
            }

            @Override
            public void onHandlerError(Object[] params, HandleStatus handleStatus, String errorResult, HandleError error) {
                // Only the raw error text is passed on; the HandleError and the status are
                // dropped.
                callBack.onFailed(errorResult);
            }

            @Override
            public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {
                // onFinish comes after onSuccess or onFailed.
                callBack.onFinish();
            }
        });
    }

    /** The result is the whole decoded reply text. */
    public void requestBuyHistory(int page, int size, OnNetworkCallBack<String, String> callBack) {
        // page and size are sent as decimal text. For example, page 2 and size 20 give
        // page=2&size=20&token=... in the key-sorted body.
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));
        params.put("token", InstanceCore.getPd_token());
        post(NetworkAction.BUY_HISTORY, "/history", params, callBack);
    }

    /** The result is the whole decoded reply text (a String). */
    @SuppressWarnings("unchecked")
    public void requestHost(OnNetworkCallBack callBack) {
        // The raw OnNetworkCallBack is cast to OnNetworkCallBack<String, String>; its result is
        // always the String reply text, whatever type the caller declared.
        post(NetworkAction.HOST, "/host", new HashMap<String, String>(), (OnNetworkCallBack<String, String>) callBack);
    }

    /** Sent without headers (VERIFY_LOGIN_RESULT); the result is the whole reply text. */
    public void requestVerifyToken(String token, Map<String, String> map, OnNetworkCallBack<String, String> callBack) {
        // Entries from map are copied in first, so a token key in map is overwritten by the token
        // argument.
        Map<String, String> params = new HashMap<>();
        if (map != null) {
            params.putAll(map);
        }
        params.put("token", token);
        post(NetworkAction.VERIFY_LOGIN_RESULT, "/verifytoken", params, callBack);
    }

    /** The result is the text of the reply's data object (flat key/values). */
    public void requestPlatformProperty(final OnNetworkCallBack<String, String> callBack, String fileName) {
        Map<String, String> params = new HashMap<>();
        // fileName is sent under the key file; a null fileName becomes an empty value in the body.
        params.put("file", fileName);
        post(NetworkAction.PLATFORM_PROPERTY, "/property", params, new OnNetworkCallBack<String, String>() {
            @Override
            public void onHandlerResult(Object[] params, HandleStatus handleStatus, String result) {
                JSONObject data = null;
                try {
                    data = new JSONObject(result).getJSONObject("data");
                } catch (Exception e) {
                    PlatformLog.e(e);
                }
                if (data == null) {
                    callBack.onHandlerError(params, handleStatus, result, new HandleError(handleStatus.getHttpStatus(), handleStatus.getCode(), "bad platform property"));
                } else {
                    // The caller gets the compact JSON text of the data object only, not the whole
                    // reply.
                    callBack.onHandlerResult(params, handleStatus, data.toString());
                }
            }

            @Override
            public void onHandlerError(Object[] params, HandleStatus handleStatus, String errorResult, HandleError error) {
                callBack.onHandlerError(params, handleStatus, errorResult, error);
            }

            @Override
            public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {
                callBack.onHandlerFinish(params, handleStatus);
            }
        });
    }

    /** A POST to platform_url + path; the update check and customer service use it too. */
    public static void post(NetworkAction action, String path, Map<String, String> params, OnNetworkCallBack<String, String> callBack) {
        // The URL is platform_url followed directly by path, with no separator added, so path must
        // start with "/", as every caller here passes it.
        NetworkCenter center = NetworkCenter.getInstance();
        center.post(action, PropertiesUtil.getCommPro(center.getContext(), "platform_url") + path, params, callBack);
    }
}
