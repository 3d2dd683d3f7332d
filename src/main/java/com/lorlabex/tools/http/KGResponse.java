/*
 * Holds one attempt's status together with the open connection and stream that KGRequest hands
 * over and later releases through buffer() or close(). buffer() reads the stream to its end into
 * mBytes and mString and then closes it, so string() and getInputStream() still work once the
 * connection is gone. Every body method synchronizes on the response, because buffering may run on
 * a worker thread while the callback reads on the UI thread.
 */
package com.lorlabex.tools.http;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * The result of one attempt. The body is streamed by getInputStream() or read whole, once, by
 * string(); after string() getInputStream() gives the read bytes again. code() is -1 for a
 * transport failure, whose cause is message().
 */
public class KGResponse {
    private final KGRequest mRequest;
    private final int mCode;
    private final String mMessage;
    private final HttpURLConnection mConnection;
    /**
     * Null for a transport failure, for an absent error stream, and after close().
     */
    private InputStream mStream;
    private byte[] mBytes;
    /**
     * Non-null only after buffer() has finished; it marks the body as already read.
     */
    private String mString;

    KGResponse(KGRequest request, int code, String message, HttpURLConnection connection, InputStream stream) {
        mRequest = request;
        mCode = code;
        mMessage = message;
        mConnection = connection;
        mStream = stream;
    }

    public KGRequest request() {
        return mRequest;
    }

    public int code() {
        return mCode;
    }

    public String message() {
        return mMessage;
    }

    public synchronized InputStream getInputStream() {
        if (mBytes != null) {
            return new ByteArrayInputStream(mBytes);
        }
        // Before buffering this is the live stream itself, so whatever a caller reads from it is
        // no longer there for a later string().
        return mStream == null ? new ByteArrayInputStream(new byte[0]) : mStream;
    }

    /**
     * The whole body as UTF-8 text, the same every call; "" when there is none.
     */
    public synchronized String string() {
        buffer();
        return mString;
    }

    /**
     * Reads the whole body now, on the calling (worker) thread, and releases the connection.
     */
    synchronized void buffer() {
        // Buffering runs only once; later calls keep the first result.
        if (mString != null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (mStream != null) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = mStream.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        }
        catch (IOException e) {
            KGLog.w("sdk-log-http", "read body failed: " + mRequest.url(), e);
        }
        mBytes = out.toByteArray();
        mString = new String(mBytes, StandardCharsets.UTF_8);
        close();
    }

    /**
     * Releases the connection; a body not read by then reads as empty.
     */
    synchronized void close() {
        KGTools.closeIO(mStream);
        mStream = null;
        if (mConnection != null) {
            mConnection.disconnect();
        }
    }

    /**
     * Code, message, URL and, once read, the body; it never reads the body itself.
     */
    @Override
    public synchronized String toString() {
        return "KGResponse{code=" + mCode + ", message=" + mMessage + ", url=" + mRequest.url()
                + (mString != null ? ", body=" + mString : "") + "}";
    }
}
