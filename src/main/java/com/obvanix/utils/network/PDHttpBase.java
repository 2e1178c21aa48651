/*
 * The two public entry points differ only in how they wrap the success data. Both go to post,
 * which posts onStart to the main looper, runs request on a new thread, parses the reply JSON and
 * posts exactly one result runnable back. request form-encodes the map, POSTs it with 15-second
 * timeouts and returns the body as UTF-8 text.
 */
package com.obvanix.utils.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDPopMsg;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form POSTs to the account / user-center / activation servers. The request runs on a background
 * thread; the listener is called on the main thread: onStart first, then onSuccess(0, data) for
 * {"code":0,...}, onFailed(code, msg, data as JSONObject) for another code, after the refusal's
 * msg is shown on the given Context, and onFailed(404, "", null) when the request or its JSON fails.
 */
public class PDHttpBase {

    public interface OnRequestListener<T> {
        void onStart();

        void onSuccess(int code, T data);

        void onFailed(int code, String msg, Object data);
    }

    /** Success hands an HttpMoudleBase whose getData() is the reply's "data". */
    public static void PDDoPost(Context context, String url, Map<String, String> params,
                                OnRequestListener<HttpMoudleBase> listener) {
        post(context, url, params, listener, false);
    }

    /** Success hands the reply's "data" as text. */
    public static void PDDoStringPost(Context context, String url, Map<String, String> params,
                                      OnRequestListener<String> listener) {
        post(context, url, params, listener, true);
    }

    private static <T> void post(final Context context, final String url, final Map<String, String> params,
                                 final OnRequestListener<T> listener, final boolean asString) {
        // A Handler on the main looper lets the worker thread deliver callbacks on the thread
        // where UI work is allowed.
        final Handler main = new Handler(Looper.getMainLooper());
        // onStart is posted rather than called directly, so it runs on the main thread even when
        // post is called from another thread. It enters the same queue before the worker starts,
        // so it always runs before the result runnable.
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                // answer is assigned on every path (success, refusal or exception) and posted once
                // at the end.
                Runnable answer;
                try {
                    String reply = request(url, params);
                    PDLog.d("POST " + url + " -> " + reply);
                    JSONObject json = new JSONObject(reply);
                    // getInt throws when "code" is missing or not numeric, so that reply goes to
                    // the catch block and to onFailed(404, "", null).
                    final int code = json.getInt("code");
                    final String msg = json.optString("msg");
                    // opt returns null when "data" is absent and JSONObject.NULL when the reply
                    // holds an explicit null.
                    final Object data = json.opt("data");
                    if (code == 0) {
                        @SuppressWarnings("unchecked")
                        final T result = (T) (asString ? String.valueOf(data) : new HttpMoudleBase(data));
                        answer = new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(0, result);
                            }
                        };
                    } else {
                        // On a refusal, data that is an array, a string or absent is replaced by
                        // an empty JSONObject, so onFailed always gets a JSONObject in this
                        // branch.
                        final JSONObject extra = data instanceof JSONObject ? (JSONObject) data : new JSONObject();
                        answer = new Runnable() {
                            @Override
                            public void run() {
                                // optString returns "" for a missing msg, which is skipped here so
                                // that no empty toast appears.
                                if (!msg.isEmpty()) {
                                    PDPopMsg.showMsg(context, msg);
                                }
                                listener.onFailed(code, msg, extra);
                            }
                        };
                    }
                } catch (Exception e) {
                    PDLog.e("POST " + url + " failed");
                    PDLog.e(e);
                    answer = new Runnable() {
                        @Override
                        public void run() {
                            // A real HTTP error status also ends here with 404, because
                            // getInputStream throws for status codes of 400 and above.
                            listener.onFailed(404, "", null);
                        }
                    };
                }
                main.post(answer);
            }
        }).start();
    }

    private static String request(String url, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        // Fields follow the map's iteration order, and an empty map sends an empty body.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // A null value is sent as an empty field: an entry a=null becomes "a=".
            String value = entry.getValue() == null ? "" : entry.getValue();
            // Keys and values are encoded with URLEncoder: value "a b&c" for key name becomes
            // name=a+b%26c.
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Without setDoOutput(true), getOutputStream would fail and the body could not be
            // sent.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) != -1; ) {
                    buffer.write(chunk, 0, n);
                }
                // The body is decoded as UTF-8 whatever charset the reply declares.
                return buffer.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // disconnect runs in finally, so the connection is released on a read or write failure
            // as well.
            conn.disconnect();
        }
    }
}
