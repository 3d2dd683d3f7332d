/*
 * Callback through which SdkWebView hands every JSON string it posts to its listener.
 */
package com.lorlabex.tools.webview;

/**
 * Receives the JSON strings SdkWebView posts: {"from":"sdk","cmd":…} for its own events and
 * {"from":"js","data":…} for what the page sends.
 */
public interface DataCallback {
    void onPostData(String data);
}
