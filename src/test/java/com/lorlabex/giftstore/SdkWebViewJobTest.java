/*
 * Shows an SdkWebView over a page on the test server and records, in order, every message the view
 * posts back. A test stands in for page script by calling JsHandler.callSdk through reflection. It
 * drives the WebViewClient directly to fake a load error or a dead render process. open must run
 * first in each test, since it sets view and web.
 */
package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lorlabex.tools.KGLocalHtmlUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.webview.SdkWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Job 14: SdkWebView opens a page with its options, runs the page's JS bridge commands, and closes. */
public class SdkWebViewJobTest extends StoreTestBase {
    /**
     * Every posted message in order; last() reads the newest.
     */
    private final List<String> posts = new ArrayList<>();
    private SdkWebView view;
    private WebView web;

    private void open(String ext) {
        // ext carries the display options; posts::add receives each message the view posts.
        view = new SdkWebView(server.url() + "/web/help.html", ext, posts::add);
        KGTools.showKGView(view);
        idle();
        // The WebView inside the view, used for shadow checks and as the JS bridge target.
        web = find(view, WebView.class).get(0);
    }

    /**
     * Builds the exact string of an sdk-side message; the compare is on text, so field order
     * matters.
     */
    private static String sdk(String cmd) {
        return "{\"from\":\"sdk\",\"cmd\":\"" + cmd + "\"}";
    }

    private String last() {
        return posts.get(posts.size() - 1);
    }

    /** What the page does with JsHandler.callSdk(data). */
    private void js(String data) throws Exception {
        // The bridge object is fetched from the shadow by the name the view registered.
        // setAccessible lets invoke reach callSdk even if the handler's class is not public.
        Object handler = shadowOf(web).getJavascriptInterface("JsHandler");
        Method callSdk = handler.getClass().getMethod("callSdk", String.class);
        callSdk.setAccessible(true);
        callSdk.invoke(handler, data);
        // idle runs the tasks the command posted, so its effects show before the asserts.
        idle();
    }

    @Test
    public void opensPageWithOptionsRunsJsCommandsAndCloses() throws Exception {
        open("{\"show_loading\":1,\"bg_color\":\"#102030\",\"close_size\":40,\"screen_orientation\":1}");
        ShadowWebView shadow = shadowOf(web);
        // On load, the page URL gains an sdk_cts query parameter; only the prefix is compared.
        assertTrue(shadow.getLastLoadedUrl().startsWith(server.url() + "/web/help.html?sdk_cts="));
        assertEquals(Color.parseColor("#102030"), shadow.getBackgroundColor());
        // screen_orientation 1 requests sensor portrait; closing the view resets it to
        // unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(sdk("open_window"), last());
        // Child 1 of the view is the loading overlay, visible because show_loading is 1.
        View loading = view.getChildAt(1);
        ImageView close = find(view, ImageView.class).get(0);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // close_size is scaled by realSize, so the width equals realSize(40), not 40 pixels.
        assertEquals(view.realSize(40), close.getLayoutParams().width);

        js("close_loading");
        assertEquals(View.GONE, loading.getVisibility());
        js("close_webview_close");
        assertEquals(View.GONE, close.getVisibility());
        // An unknown command is forwarded as a js message with the raw string as data.
        js("hello");
        assertEquals("{\"from\":\"js\",\"data\":\"hello\"}", last());
        // Loading about:blank first lets the next check prove that reload_page loaded the page URL
        // again.
        web.loadUrl("about:blank");
        js("reload_page");
        assertTrue(shadow.getLastLoadedUrl().startsWith(server.url() + "/web/help.html?sdk_cts="));

        // close_webview removes the window, destroys the WebView, posts destroy_window, and
        // restores the orientation.
        js("close_webview");
        assertNull(KGWindowManager.getNativeWindow(SdkWebView.class));
        assertTrue(shadow.wasDestroyCalled());
        assertEquals(sdk("destroy_window"), last());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void failedLoadShowsErrorPageWhoseRefreshReloads() throws Exception {
        open("{}");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A connection error on the main page URL makes the view load its local error page.
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", server.url() + "/web/help.html");
        idle();
        String errorPage = KGLocalHtmlUtil.defErrorHtmlPath(web);
        assertEquals(errorPage, shadowOf(web).getLastLoadedUrl());
        // Opening the asset proves the error page exists in assets, since open throws otherwise.
        activity.getAssets().open(errorPage.substring("file:///android_asset/".length())).close();
        assertEquals(sdk("load_failed"), last());

        // The error page's refresh link is intercepted (true) and reloads the page URL, posting
        // click_reload.
        assertTrue(client.shouldOverrideUrlLoading(web, "local://sdk.default.html/error/refresh"));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.url() + "/web/help.html?sdk_cts="));
        assertEquals(sdk("click_reload"), last());

        // Clicking the close button must post click_close_window and then destroy_window as the
        // last two messages.
        find(view, ImageView.class).get(0).performClick();
        idle();
        assertNull(KGWindowManager.getNativeWindow(SdkWebView.class));
        assertEquals(List.of(sdk("click_close_window"), sdk("destroy_window")), posts.subList(posts.size() - 2, posts.size()));
    }

    @Test
    public void deadRenderProcessClosesTheWindow() {
        open("{}");
        // Returning true shows the view handled the gone render process; the detail argument is
        // null.
        assertTrue(shadowOf(web).getWebViewClient().onRenderProcessGone(web, null));
        idle();
        assertNull(KGWindowManager.getNativeWindow(SdkWebView.class));
        assertTrue(shadowOf(web).wasDestroyCalled());
    }
}
