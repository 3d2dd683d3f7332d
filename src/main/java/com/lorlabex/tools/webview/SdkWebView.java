/*
 * Hosts a full-size web page inside a window group. It adds an optional spinning loading view, an
 * optional close button and a JavaScript bridge, all configured from an ext JSON object. Attaching
 * the window loads the url with a fresh timestamp and may force the screen orientation. Detaching
 * destroys the web view and restores the orientation captured at construction. Lifecycle, error
 * and page events reach the DataCallback as JSON strings: sdk events as {"from":"sdk","cmd":...}
 * and unrecognised JS messages as {"from":"js","data":...}.
 */
package com.lorlabex.tools.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLocalHtmlUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;

import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public final class SdkWebView extends KGViewGroup implements ICalRealScale {
    /**
     * Used both as the window group and as the window id when the view registers itself.
     */
    public static final String VID = SdkWebView.class.getName();

    /**
     * Stays null unless ext has show_loading equal to 1, so every loading helper checks for null
     * first.
     */
    private final View mLoading;
    private ImageView btnClose;
    private final boolean hasCloseButton;
    private KGWebView mWebView;
    private final String mOpenUrl;
    private final DataCallback mCallback;
    /**
     * Read from the activity at construction so that onDetached can restore it, whatever
     * orientation onAttached forces.
     */
    private final int mOriginalScreenOrientation;
    /**
     * Missing screen_orientation gives 0, which matches neither
     * Configuration.ORIENTATION_LANDSCAPE nor ORIENTATION_PORTRAIT, so the orientation is left
     * alone.
     */
    private final int mTargetScreenOrientation;

    private final float SCALE;

    public SdkWebView(String openUrl, String extJson, DataCallback callback) {
        this(openUrl, JsonUtil.buildJSONObject(extJson), callback);
    }

    public SdkWebView(String openUrl, JSONObject ext, DataCallback callback) {
        super(KGTools.getActivity());
        setCancelable(false);
        setWindowGroupAndId(VID, VID);

        // SCALE must be assigned before any realSize call below, because every pixel size in the
        // constructor is multiplied by it.
        SCALE = calculateScale();
        mCallback = callback;
        mOpenUrl = openUrl;
        mOriginalScreenOrientation = KGTools.getActivity().getRequestedOrientation();
        mTargetScreenOrientation = ext.optInt("screen_orientation");

        mWebView = new KGWebView(getContext());
        try {
            // Sets the resource background color first; a valid ext bg_color further down replaces
            // it because it is applied later.
            int color = UIUtil.findColorId(getContext(), "sdk_webview__bg_color");
            if (color > 0) {
                color = getResources().getColor(color);
                mWebView.setBackgroundColor(color);
            }
        }
        catch (Throwable e) {
            Log.d("sdk-log-WebView", "SdkWebView: get color error...", e);
        }
        addView(mWebView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebView.setWebViewClient(createWebViewClient());

        // The bridge is on by default; it sends JS messages to handleJSEvents through the
        // JsInterface callback.
        if (ext.optInt("support_js", 1) == 1) {
            mWebView.addJavascriptInterface(new JsInterface(this::handleJSEvents), "JsHandler");
        }

        String bgColor = ext.optString("bg_color");
        if (!TextUtils.isEmpty(bgColor)) {
            KGLog.d("sdk-log-WebView", "SdkWebView: bg_color -> " + bgColor);
            try {
                mWebView.setBackgroundColor(Color.parseColor(bgColor));
            }
            catch (Throwable e) {
                Log.d("sdk-log-WebView", "SdkWebView: parse bg color error...", e);
            }
        }

        if (ext.optInt("show_loading") == 1) {
            mLoading = new View(getContext());
            int finalSdkSize = UIUtil.findIntId(getContext(), "sdk_webview__loading_size");
            // Size precedence is ext loading_size, then the integer resource, then 64; the result
            // is then scaled, so 64 at a scale of 1.5 gives 96 pixels.
            finalSdkSize = realSize(ext.optLong("loading_size", finalSdkSize > 0 ? getResources().getInteger(finalSdkSize) : 64));
            RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(finalSdkSize, finalSdkSize);
            loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(mLoading, loadingParams);
            ImgLoader.load(ext.optString("loading_icon", "android_asset://kg-sdk-webview/loading.png"))
                    .skipMemoryCache()
                    .size(finalSdkSize)
                    .asDrawable()
                    .into(mLoading);
        }
        else {
            mLoading = null;
        }

        // Unlike the loading view, the close button is shown unless show_close is set to something
        // other than 1.
        hasCloseButton = ext.optInt("show_close", 1) == 1;
        if (hasCloseButton) {
            btnClose = new ImageView(getContext());
            btnClose.setScaleType(ImageView.ScaleType.FIT_CENTER);

            int finalSdkSize = UIUtil.findIntId(getContext(), "sdk_webview__close_size");
            finalSdkSize = realSize(ext.optLong("close_size", finalSdkSize > 0 ? getResources().getInteger(finalSdkSize) : 60));
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(finalSdkSize, finalSdkSize);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            int topMargin = ext.optInt("close_top_margin", 10);
            int rightMargin = ext.optInt("close_right_margin", 10);
            // Margins default to 10 units and are scaled like the size; at a scale of 0.75, 10
            // becomes 7 because realSize truncates.
            buttonParams.setMargins(0, realSize(topMargin), realSize(rightMargin), 0);
            addView(btnClose, buttonParams);
            ImgLoader.load(ext.optString("close_icon", "android_asset://kg-sdk-webview/close.png"))
                    .skipMemoryCache()
                    .size(finalSdkSize)
                    .asBitmap()
                    .into(btnClose);
            btnClose.setOnClickListener(this::clickClose);
        }
    }

    private UrlInterceptor mUrlInterceptor;
    /**
     * The interceptor is consulted before the built-in refresh handling, so it can take over any
     * navigation.
     */
    public void setWebUrlInterceptor(UrlInterceptor interceptor) {
        mUrlInterceptor = interceptor;
    }

    private CloseClickListener mCloseClickListener;
    public void setCloseClickListener(CloseClickListener l) {
        mCloseClickListener = l;
    }

    /**
     * Each call makes a new url, so reloads get fresh content; for example, page.html becomes
     * page.html?sdk_cts= plus the current milliseconds, and a url already holding a query gets
     * &sdk_cts= instead.
     */
    private String loadUrl() {
        if (mOpenUrl == null) {
            return "";
        }
        // Append a timestamp query parameter to the url
        if (mOpenUrl.contains("?")) {
            return mOpenUrl + "&sdk_cts=" + System.currentTimeMillis();
        }
        else {
            return mOpenUrl + "?sdk_cts=" + System.currentTimeMillis();
        }
    }

    /**
     * Runs on the UI thread because JsInterface posts through ThreadUtil.runOnUI; commands are
     * matched without regard to case, and any other string is forwarded to the callback as JS
     * data.
     */
    private void handleJSEvents(String data) {
        if ("close_loading".equalsIgnoreCase(data)) {
            hideLoading();
        }
        else if ("close_webview".equalsIgnoreCase(data)) {
            closeCurrentWindow();
        }
        else if ("reload_page".equalsIgnoreCase(data)) {
            if (mWebView == null) {
                return;
            }
            try {
                mWebView.stopLoading();
            }
            catch (Throwable e) {
                Log.w("sdk-log-WebView", "WebViewClient.handleJSEvents exception", e);
            }
            // Posting queues the new load behind the stopLoading call instead of starting it from
            // inside the bridge callback.
            mWebView.post(() -> mWebView.loadUrl(loadUrl()));
        }
        else if ("close_webview_close".equalsIgnoreCase(data)) {
            hideCloseButton();
        }
        else {
            callbackJsData(data);
        }
    }

    @Override
    protected void onAttached() {
        KGLog.i("sdk-log-WebView", "SdkWebView.onAttached");
        showLoading();
        mWebView.loadUrl(loadUrl());
        callbackSdkData("open_window");
        checkAndSetScreenOrientation();
    }

    private void checkAndSetScreenOrientation() {
        Activity activity = KGTools.getActivity();
        if (mTargetScreenOrientation == Configuration.ORIENTATION_LANDSCAPE && UIUtil.isVerScreen(activity)) {
            UIUtil.forceLandscapeScreen(activity);
        }
        else if (mTargetScreenOrientation == Configuration.ORIENTATION_PORTRAIT && UIUtil.isHorScreen(activity)) {
            UIUtil.forcePortraitScreen(activity);
        }
    }

    private void startLoadingAnim() {
        if (mLoading == null) {
            return;
        }
        // A full turn about the view's own centre, repeated forever at a constant rate until
        // hideLoading clears it.
        Animation anim = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        anim.setFillAfter(false);
        int animDurationResId = UIUtil.findIntId(getContext(), "sdk_webview__loading_anim_duration");
        // Uses the integer resource as milliseconds per turn when it exists, or 1000 otherwise.
        anim.setDuration(animDurationResId > 0 ? getResources().getInteger(animDurationResId) : 1000);
        mLoading.startAnimation(anim);
    }

    private void showLoading() {
        if (mLoading == null) {
            return;
        }
        mLoading.setVisibility(View.VISIBLE);
        startLoadingAnim();
    }

    private void hideLoading() {
        if (mLoading == null) {
            return;
        }
        // The animation is cleared before hiding, because an infinite animation would otherwise
        // stay attached to the gone view.
        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);
    }

    private void showCloseButton() {
        if (hasCloseButton && btnClose != null) {
            btnClose.setVisibility(View.VISIBLE);
        }
    }

    private void hideCloseButton() {
        if (hasCloseButton && btnClose != null) {
            btnClose.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDetached() {
        hideLoading();
        // The bridge is removed before the view is destroyed, and the field takes whatever
        // destroyWebView returns.
        mWebView.removeJavascriptInterface("JsHandler");
        mWebView = KGTools.destroyWebView(this, mWebView);
        callbackSdkData("destroy_window");
        UIUtil.forceScreenOrientation(KGTools.getActivity(), mOriginalScreenOrientation);
    }

    private void clickClose(View v) {
        // The listener runs before the sdk callback and before the window closes, so it still sees
        // the window open.
        if (mCloseClickListener != null) {
            mCloseClickListener.onCloseClicked(this, v);
        }
        callbackSdkData("click_close_window");
        closeCurrentWindow();
    }

    /**
     * Shared by the network-error and SSL-error paths; it shows the close button again in case JS
     * had hidden it, so the user can still leave the error page.
     */
    private void loadFailed(WebView webView) {
        hideLoading();
        showCloseButton();
        try {
            webView.stopLoading();
        }
        catch (Throwable e) {
            Log.w("sdk-log-WebView", "WebViewClient.onReceivedError", e);
        }
        // Replaces the failed page with the local error page; the load is posted so it runs after
        // stopLoading has taken effect.
        webView.post(() -> webView.loadUrl(KGLocalHtmlUtil.defErrorHtmlPath(webView)));
        callbackSdkData("load_failed");
    }

    private WebViewClient createWebViewClient() {
        return new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                KGLog.d("sdk-log-WebView", "SdkWebView.onPageFinished: " + url);
                hideLoading();
                // Turns automatic image loading back on after the first finished page if it was
                // turned off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
                KGLog.d("sdk-log-WebView", "SdkWebView.onReceivedError: " + description);
                loadFailed(view);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                KGLog.d("sdk-log-WebView", "SdkWebView.onReceivedSslError: " + error);
                // Cancelling refuses the certificate, so the page never loads over the failed
                // connection and the error page is shown instead.
                handler.cancel();
                loadFailed(view);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This older overload gives only a string, so the helper gets a null Uri;
                // interceptors must accept a null uri.
                if (overrideUrlLoading(view, null, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                String url = uri.toString();
                if (overrideUrlLoading(view, uri, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // The dead view is destroyed with the window, so nothing calls it again.
                closeCurrentWindow();
                return true;
            }
        };
    }

    /**
     * Returns true when the navigation was consumed, which makes both shouldOverrideUrlLoading
     * overloads stop the WebView from loading it.
     */
    private boolean overrideUrlLoading(WebView view, Uri uri, String url) {
        KGLog.d_F("sdk-log-WebView", "SdkWebView.overrideUrlLoading: {0}", url);

        if (mUrlInterceptor != null && mUrlInterceptor.handle(this, view, uri, url)) {
            return true;
        }

        // Navigating to this fixed local url shows the spinner and reloads the original url with a
        // new timestamp.
        if ("local://sdk.default.html/error/refresh".equals(url)) {
            showLoading();
            view.loadUrl(loadUrl());
            callbackSdkData("click_reload");
            return true;
        }
        return false;
    }

    private void callbackJsData(String data) {
        if (mCallback == null) {
            return;
        }
        // The two callback helpers differ only in the from tag and in whether the payload key is
        // data or cmd.
        JSONObject object = new JSONObject();
        JsonUtil.put(object, "from", "js");
        JsonUtil.put(object, "data", data);
        mCallback.onPostData(object.toString());
    }

    private void callbackSdkData(String cmd) {
        if (mCallback == null) {
            return;
        }
        JSONObject object = new JSONObject();
        JsonUtil.put(object, "from", "sdk");
        JsonUtil.put(object, "cmd", cmd);
        mCallback.onPostData(object.toString());
    }

    /**
     * Static, so it holds only the callback passed in (here handleJSEvents) and no direct
     * reference to the view.
     */
    private static class JsInterface {
        private final DataCallback mCallback;

        private JsInterface(DataCallback callback) {
            mCallback = callback;
        }

        @JavascriptInterface
        public void callSdk(String data) {
            KGLog.d("sdk-log-WebView", "JsInterface.callSdk: " + data);
            if (mCallback == null) {
                return;
            }

            ThreadUtil.runOnUI(() -> mCallback.onPostData(data));
        }
    }

    @Override
    public float calculateScale() {
        // The reference size is 1280 by 720, and the factor comes from UIUtil; it is computed once
        // and cached in SCALE.
        return UIUtil.calculateScale(new int[]{1280, 720});
    }

    @Override
    public float currentScale() {
        return SCALE;
    }

    @Override
    public int realSize(float size) {
        // The cast truncates toward zero, so small values can lose up to one pixel.
        return (int) (size * SCALE);
    }

    @Override
    public float realSizeF(float size) {
        return size * SCALE;
    }

    public interface UrlInterceptor {
        /**
         * Returns true to consume the navigation, and uri may be null when the call comes from the
         * string overload.
         */
        boolean handle(SdkWebView root, WebView webView, Uri uri, String url);
    }

    public interface CloseClickListener {
        void onCloseClicked(SdkWebView root, View btnClose);
    }
}
