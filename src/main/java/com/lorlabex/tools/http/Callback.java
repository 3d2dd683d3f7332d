/*
 * Receiver of a finished KGRequest's last response, called from KGRequest.deliver on the UI or a
 * worker thread.
 */
package com.lorlabex.tools.http;

/**
 * Exactly one of the two is called per request, after the last attempt: onResponse for HTTP 200
 * only, onError for any other status (206 included, body still readable) or a transport failure.
 */
public interface Callback {

    void onResponse(KGResponse response);

    void onError(KGResponse response);
}
