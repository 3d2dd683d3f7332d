/*
 * Builds and runs one HTTP call. The setters only fill fields; start() hands
 * startOnCurrentThread() to the thread pool, which runs execute() once plus up to mRetryCount
 * retries and passes the last KGResponse to the Callback. execute() opens a fresh
 * HttpURLConnection for every attempt, puts the encoded KGRequestBody in the query string for GET
 * or in the form body for POST, and turns any thrown error into a code -1 response. Before a
 * UI-thread callback the response is buffered and closed; for a worker-thread callback it is
 * closed right after the callback returns.
 */
package com.lorlabex.tools.http;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ThreadPools;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A fluent HTTP request over HttpURLConnection. Configurators return this and may come in any
 * order; the configuration is read when the request starts. The callback runs on the UI thread,
 * or on the worker thread after backOnThread().
 */
public class KGRequest {
    private static final String TAG = "sdk-log-http";

    /**
     * Keeps insertion order, and adding a name twice keeps the later value. These headers are set
     * before POST's Content-Type, so for POST a caller's Content-Type is replaced.
     */
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private String mUrl;
    /**
     * Only "POST" changes how execute() sends the body; any other value puts the body in the query
     * string.
     */
    private String mMethod = "GET";
    private KGRequestBody mBody;
    private Callback mCallback;
    /**
     * 0 means a single attempt; a negative count also gives one attempt, because the retry loop is
     * never entered.
     */
    private int mRetryCount;
    private int mTimeout = 30000;
    private boolean mBackOnThread;

    public KGRequest addHeader(String name, String value) {
        mHeaders.put(name, value);
        return this;
    }

    public KGRequest url(String url) {
        mUrl = url;
        return this;
    }

    public String url() {
        return mUrl;
    }

    public KGRequest post() {
        mMethod = "POST";
        return this;
    }

    /**
     * GET sends the body's fields as the query string.
     */
    public KGRequest get() {
        mMethod = "GET";
        return this;
    }

    public KGRequest body(KGRequestBody body) {
        mBody = body;
        return this;
    }

    public KGRequest callback(Callback callback) {
        mCallback = callback;
        return this;
    }

    /**
     * Up to count more attempts after a failed one (transport error or a status other than 200).
     */
    public KGRequest retryCount(int count) {
        mRetryCount = count;
        return this;
    }

    /**
     * Connect and read timeout in milliseconds (30 s by default).
     */
    public KGRequest timeout(int millis) {
        mTimeout = millis;
        return this;
    }

    public KGRequest backOnThread() {
        mBackOnThread = true;
        return this;
    }

    /**
     * Runs the request on a background thread; returns at once.
     */
    public void start() {
        ThreadPools.getInstance().execute(this::startOnCurrentThread);
    }

    /**
     * Runs the request on the calling thread and blocks; with backOnThread() the callback has run
     * on this thread when it returns.
     */
    public void startOnCurrentThread() {
        KGResponse response = execute();
        // Example: retryCount(2) and three 500 responses give three attempts in all, and the loop
        // stops at the first 200. Each replaced response is closed so that its connection is
        // released.
        for (int i = 0; i < mRetryCount && response.code() != HttpURLConnection.HTTP_OK; i++) {
            response.close();
            KGLog.w(TAG, "retry " + (i + 1) + " after " + response);
            response = execute();
        }
        final KGResponse result = response;
        if (mBackOnThread) {
            deliver(result);
        }
        else {
            // The body is read here, off the UI thread, before the callback is posted there.
            result.buffer();
            ThreadPools.postToUI(() -> deliver(result));
        }
    }

    /**
     * Runs on whichever thread startOnCurrentThread chose. Anything the callback throws is caught
     * and only logged, and the response is always closed, so a worker-thread callback must read
     * the body before it returns.
     */
    private void deliver(KGResponse response) {
        try {
            if (mCallback == null) {
                return;
            }
            if (response.code() == HttpURLConnection.HTTP_OK) {
                mCallback.onResponse(response);
            }
            else {
                mCallback.onError(response);
            }
        }
        catch (Throwable e) {
            KGLog.e(TAG, "callback failed: " + mUrl, e);
        }
        finally {
            response.close();
        }
    }

    private KGResponse execute() {
        HttpURLConnection connection = null;
        try {
            // An absent or empty body adds nothing to a GET URL.
            String body = mBody == null ? "" : mBody.encode();
            boolean post = "POST".equals(mMethod);
            String url = post || body.isEmpty() ? mUrl : mUrl + (mUrl.contains("?") ? "&" : "?") + body;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(mMethod);
            connection.setConnectTimeout(mTimeout);
            connection.setReadTimeout(mTimeout);
            connection.setUseCaches(false);
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (post) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The exact byte length is declared, so the body is streamed without being
                // buffered and must be exactly bytes.length long.
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int code = connection.getResponseCode();
            // For status 400 and up the body is on the error stream, which may be null; KGResponse
            // reads a null stream as an empty body.
            InputStream stream = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // Falls back to "HTTP <code>" when the server sent no reason phrase.
            String message = connection.getResponseMessage();
            return new KGResponse(this, code, message == null ? "HTTP " + code : message, connection, stream);
        }
        catch (Throwable e) {
            KGLog.w(TAG, "request failed: " + mUrl, e);
            if (connection != null) {
                connection.disconnect();
            }
            return new KGResponse(this, -1, e.toString(), null, null);
        }
    }
}
