/*
 * Singleton HTTP client for platform requests. post encodes the parameters and computes the
 * headers on the caller's thread. The blocking HttpURLConnection POST then runs on one daemon
 * worker thread, so requests run one at a time in the order they were submitted. answer parses the
 * reply with the injected ResultParser and ErrorParsable and posts the result or the error,
 * followed by finish, to the main looper. initialize must supply the Activity and the strategies
 * first, because answer uses mResultParser and mErrorParsable without null checks.
 */
package com.obvanix.sdk.channel.platform.network.core.network;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.obvanix.sdk.channel.platform.network.NetworkAction;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.ErrorParsable;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.RequestHeaders;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.ResultParser;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends form POSTs to the platform server on one background thread and answers on the main thread.
 */
public class NetworkCenter {

    /**
     * Used for both the connect timeout and the read timeout, so each phase can wait up to 15000
     * ms before failing.
     */
    private static final int TIMEOUT_MS = 15000;
    private static final NetworkCenter ourInstance = new NetworkCenter();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "pd-platform-network");
            // A daemon thread, so a queued or running request does not keep the process's JVM
            // alive.
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Bound to the main looper, so every callback runs on the UI thread whichever thread called
     * post.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Activity mActivity;
    private RequestHeaders mRequestHeaders;
    private ResultParser mResultParser;
    private ErrorParsable mErrorParsable;
    private boolean mDebug;
    private String mName = "network";

    private NetworkCenter() {
    }

    public static NetworkCenter getInstance() {
        return ourInstance;
    }

    public void initialize(Activity activity, RequestHeaders requestHeaders, ResultParser resultParser, ErrorParsable errorParsable) {
        mActivity = activity;
        mRequestHeaders = requestHeaders;
        mResultParser = resultParser;
        mErrorParsable = errorParsable;
    }

    /** debug logs every request and reply under the tag name. */
    public void configNetwork(boolean debug, String name) {
        mDebug = debug;
        mName = name;
    }

    public Activity getContext() {
        return mActivity;
    }

    /**
     * POSTs params (sorted by key, URL-encoded) to url. The body text is also the sign data of the
     * headers. Success (per the ResultParser) gives the readable reply text; a refusal or I/O
     * failure gives the raw reply text ("" without one).
     */
    public void post(final NetworkAction action, final String url, final Map<String, String> params, final OnNetworkCallBack<String, String> callBack) {
        final Object[] args = new Object[]{action, url, params};
        final String body = buildBody(params);
        // Headers are computed before queuing, over the exact body string that is sent. A null
        // RequestHeaders means no extra headers are added.
        final Map<String, String> headers = mRequestHeaders == null ? null : mRequestHeaders.getHeaders(action, url, body);
        if (mDebug) {
            PlatformLog.i(mName, action + " -> " + url + " " + body);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // httpStatus stays 0 and reply stays null if the request fails before a response
                // code is read.
                int httpStatus = 0;
                String reply = null;
                Exception failure = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    httpStatus = connection.getResponseCode();
                    // For status 400 and above the error stream is read, so a 404 or a 500 still
                    // yields the server's body text; read turns a null stream into "".
                    reply = read(httpStatus >= 400 ? connection.getErrorStream() : connection.getInputStream());
                    connection.disconnect();
                } catch (Exception e) {
                    // Any exception, including timeouts and read failures, is kept and passed on.
                    // If it happens after getResponseCode, httpStatus already holds the real code.
                    failure = e;
                }
                answer(action, args, httpStatus, reply, failure, callBack);
            }
        });
    }

    private void answer(NetworkAction action, final Object[] args, int httpStatus, final String reply, Exception failure, final OnNetworkCallBack<String, String> callBack) {
        // Only a reply that was actually received is parsed; if the request failed before a body
        // arrived, text stays null.
        final String text = reply == null ? null : mResultParser.parse(reply);
        // A failure forces code -1 and uses the exception text as the message; otherwise the
        // parser derives the status from the HTTP status and the readable text.
        final HandleStatus status = failure != null ? new HandleStatus(httpStatus, -1, failure.toString()) : mResultParser.getStatus(httpStatus, text);
        // A thrown exception always means error, even when a response code was read; for example,
        // httpStatus 200 followed by a read failure is reported as an error.
        final boolean success = failure == null && mResultParser.isSuccess(status);
        final HandleError error = success ? null : mErrorParsable.parseError(status, failure);
        if (mDebug) {
            PlatformLog.i(mName, action + " <- " + status + " " + (success ? text : error + " " + reply));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callBack.onHandlerResult(args, status, text);
                } else {
                    // Error callbacks get the raw reply rather than the parsed text, and "" when
                    // nothing was read.
                    callBack.onHandlerError(args, status, reply == null ? "" : reply, error);
                }
                // onHandlerFinish runs after either branch, in the same main-thread task.
                callBack.onHandlerFinish(args, status);
            }
        });
    }

    private static String buildBody(Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            // TreeMap sorts by key, so the same parameters always give the same body and sign
            // data; for example, {b=2, a=1} gives a=1&b=2. A null key makes TreeMap throw.
            for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // A null value is sent as empty; for example, a null customparams gives
                // customparams= in the body.
                String value = entry.getValue() == null ? "" : entry.getValue();
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this only wraps the checked exception.
            throw new IllegalStateException(e);
        }
        return body.toString();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads in 4096-byte chunks until the end of the stream, keeping the whole body in memory.
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // The body is decoded as UTF-8 whatever charset the response declares.
        return bytes.toString("UTF-8");
    }
}
