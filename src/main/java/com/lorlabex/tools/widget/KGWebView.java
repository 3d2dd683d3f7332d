/*
 * WebView preset for the SDK's pages: every instance is configured once, in its constructor, so
 * scripts and local storage are available from the first load while images wait until SdkWebView
 * enables them again.
 */
package com.lorlabex.tools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView with the SDK settings: JavaScript (the page talks to the SDK through a JS interface) and
 * DOM storage on. Images are off for the first load so the page text shows at once; SdkWebView
 * turns them back on when a page finishes.
 */
public class KGWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public KGWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(false);
    }
}
