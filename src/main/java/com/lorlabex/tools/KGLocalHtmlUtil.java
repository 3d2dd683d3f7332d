/*
 * Gives WebViews the asset URL of the SDK's bundled error page.
 */
package com.lorlabex.tools;

import android.webkit.WebView;

/**
 * Local pages bundled in assets/kg-sdk-webview/.
 */
public final class KGLocalHtmlUtil {

    /**
     * The default "load failed" page. Its refresh link goes to
     * local://sdk.default.html/error/refresh, which SdkWebView intercepts to reload.
     */
    public static String defErrorHtmlPath(WebView webView) {
        return "file:///android_asset/kg-sdk-webview/error.html";
    }
}
