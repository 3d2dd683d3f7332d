/*
 * Supplies the window frame that the pop-up windows build on. initView hosts a content view
 * through layoutContentView. updateData and updateUI swap in a refreshed tab and redraw it.
 * loadErrorView switches to an error panel whose retry asks the store to initialise again. Clicks
 * pass through isFastClick and then buyGiftPkg, which fills PayParams and calls startBuy.
 * contentView, fl_activity_parent and rl_error exist only after layoutContentView, so it must run
 * in initView before updateUI, loadErrorView or onAttached touch them. The default content methods
 * all go through activityView, which subclasses that replace the content never set.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import kg.sdk.giftstore.R;

/**
 * Frame shared by the gift-package and activity pop views, as PopViewActivityOptionalGiftVewImpl
 * lays it out: one content view centred in a container of the content's own layout size, an error
 * panel over the same area (built on the first load error, its retry reloads), and a close button at
 * the container's top-right.
 * By default the content is the store's activity view of the tab, made by KGActivityView.create;
 * the gift-package pop views replace it. Every listener of the activity view is set here, so the
 * subclasses override only the clicks their view reports.
 */
abstract class PopViewFrameImpl extends KGPopView implements KGActivityView.OnActivityViewClickListener,
        KGActivityView.OnMaxItemPositionChangedListener, OnItemClickListener {

    /**
     * Set only by layoutActivityView. Subclasses that host other content leave it null, so they
     * override every method that reads it.
     */
    protected KGActivityView activityView;
    /**
     * The view placed by layoutContentView. Its visibility is always set opposite to rl_error.
     */
    protected View contentView;
    protected FrameLayout fl_activity_parent;// background + content container
    protected RelativeLayout rl_error;
    /**
     * Time of the last click that was let through, on the elapsedRealtime clock. It starts at 0.
     */
    private long lastClickTime;
    /**
     * The highest item position seen while the window is open. It only grows and is reported on
     * detach.
     */
    private int maxVisibleItemPosition = 0;

    PopViewFrameImpl(TabInfo tabInfo) {
        super(tabInfo);
    }

    @Override
    protected void initData() {

    }

    /**
     * By default the content is the store's view of the activity.
     */
    @Override
    protected void initView() {
        layoutActivityView();
    }

    @Override
    public boolean isActivityView() {
        // The gift-package windows return false because their content is not a KGActivityView.
        return true;
    }

    /**
     * Hosts the store view of this activity type. The question mark keeps clear of the close
     * button.
     */
    protected void layoutActivityView() {
        // The cast requires mTabInfo to be an ActivityTabInfo. The offset realSize(60) equals the
        // close button's size in layoutCloseView.
        activityView = KGActivityView.create((ActivityTabInfo) mTabInfo, actionFrom, KGGiftStore.realSize(60));
        // All three listeners point at this frame. Its click handlers do nothing until a subclass
        // overrides them, and max-position reports feed maxVisibleItemPosition.
        activityView.setOnMaxItemPositionChangedListener(this);
        activityView.setOnActivityViewClickListener(this);
        activityView.setOnItemClickListener(this);
        layoutContentView(activityView);
    }

    /**
     * The content's own layout params set the size of the container and the error panel. They
     * must already be set by its constructor, or this dereference fails.
     */
    protected void layoutContentView(View content) {
        contentView = content;
        ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
        fl_activity_parent = new FrameLayout(getContext());
        // The container gets a generated id so the error panel and the close button can align to
        // it.
        fl_activity_parent.setId(VTools.getId());
        // Example: a content sized 1000x600 gives a 1000x600 container centred in the window,
        // which the content fills exactly. MATCH_PARENT or WRAP_CONTENT values pass through as
        // those modes.
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
        parentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(fl_activity_parent, parentParams);
        fl_activity_parent.addView(content, new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height));

        rl_error = new RelativeLayout(getContext());
        rl_error.setVisibility(View.GONE);
        // The panel has the container's size and is aligned to its top-left corner, so it covers
        // exactly the content area. It stays empty and GONE until loadErrorView runs.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
        params.addRule(RelativeLayout.ALIGN_TOP, fl_activity_parent.getId());
        params.addRule(RelativeLayout.ALIGN_LEFT, fl_activity_parent.getId());
        addView(rl_error, params);

        // Posted so the close button is the last child and draws above the container and the
        // error panel.
        post(new Runnable() {
            @Override
            public void run() {
                layoutCloseView(PopViewFrameImpl.this, fl_activity_parent.getId());
            }
        });
    }

    /**
     * Adds to window the button that closes it, at the top-right of its child anchorId, 40 below
     * that child's top (clear of a 40-unit title row).
     */
    static void layoutCloseView(KGViewGroup window, int anchorId) {
        // The 60-unit size and the 40-unit top margin both pass through realSize, so the button
        // scales with the rest of the window.
        int size = KGGiftStore.realSize(60);
        ImageView closeView = new ImageView(window.getContext());
        closeView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams closeParam = new RelativeLayout.LayoutParams(size, size);
        closeParam.topMargin = KGGiftStore.realSize(40);
        closeParam.addRule(RelativeLayout.ALIGN_TOP, anchorId);
        closeParam.addRule(RelativeLayout.ALIGN_RIGHT, anchorId);
        window.addView(closeView, closeParam);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png").size(size).into(closeView);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes whatever window was passed in, so this static helper works for any
                // KGViewGroup, not only this frame.
                window.closeCurrentWindow();
            }
        });
    }

    /**
     * The store's window background, with the bundled one while loading and on failure.
     */
    protected void loadWindowBg(ImageView bgView, int width, int height) {
        // The configured key is both turned into the URL and set as the custom key. Placeholder
        // and error use the same bundled background.
        String key = KGGiftStore.get().getConfig().windowBgImg();
        ImgLoader.load(ImgToUrl.keyToUrl(key)).setCustomKey(key)
                .skipMemoryCache().size(width, height)
                .placeholder("android_asset://kg-gift-store/sdk__window_bg.png")
                .error("android_asset://kg-gift-store/sdk__window_bg.png")
                .into(bgView);
    }

    /**
     * The refreshed popup tab when it is still this popup (same activity id and type, or same
     * window id for gift packages) and still has content; otherwise null.
     */
    private TabInfo findSamePopupTabInfo() {
        TabInfo newTabInfo = KGGiftStore.get().getConfig().findPopupTabInfo();
        // Any of these conditions closes the window through updateData: no popup tab, a different
        // window type, or a tab that hasContent rejects.
        if (newTabInfo == null || newTabInfo.windowType != mTabInfo.windowType || !hasContent(newTabInfo)) {
            return null;
        }
        if (mTabInfo instanceof ActivityTabInfo) {
            ActivityTabInfo current = (ActivityTabInfo) mTabInfo;
            // This cast holds only if an equal windowType means the refreshed tab is the same
            // TabInfo subclass as the current one.
            ActivityTabInfo refreshed = (ActivityTabInfo) newTabInfo;
            // Example: a popup open for activity id A of type T stays open only if the refreshed
            // tab also has id A and type T.
            boolean same = current.activityId.equals(refreshed.activityId) && current.activityType.equals(refreshed.activityType);
            return same ? newTabInfo : null;
        }
        return mTabInfo.windowId.equals(newTabInfo.windowId) ? newTabInfo : null;
    }

    /**
     * A refreshed popup keeps this window open only while it has chains to show.
     */
    protected boolean hasContent(TabInfo tabInfo) {
        // Subclasses can make this stricter. The group and single-package windows read chain 0,
        // and this check guarantees that chain exists after a refresh.
        return !tabInfo.giftPkgChainInfos.isEmpty();
    }

    @Override
    public void updateData() {
        TabInfo newTabInfo = findSamePopupTabInfo();
        if (newTabInfo == null) {
            closeCurrentWindow();
            return;
        }
        // mTabInfo is replaced before updateContentData runs, so the content reads the refreshed
        // chains.
        mTabInfo = newTabInfo;
        updateContentData();
    }

    protected void updateContentData() {
        activityView.updateData((ActivityTabInfo) mTabInfo);
    }

    @Override
    public void updateUI() {
        // Loading and the error panel are cleared first, so a redraw after a retry brings the
        // content back.
        hideLoading();
        rl_error.setVisibility(GONE);
        contentView.setVisibility(VISIBLE);
        updateContentUI();
    }

    protected void updateContentUI() {
        activityView.updateUI();
    }

    @Override
    public void notifyUIDataChanged() {
        // Data is swapped in before the redraw. If updateData closes the window, updateUI still
        // runs afterwards.
        updateData();
        updateUI();
    }

    @Override
    public void loadErrorView() {
        // Built only once. Later calls only switch visibility between it and the content.
        if (rl_error.getChildCount() == 0) {
            // The cast holds because layoutContentView added the container with RelativeLayout
            // params. Those params also give the panel its size.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fl_activity_parent.getLayoutParams();

            ImageView bgView = new ImageView(getContext());
            bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            rl_error.addView(bgView, new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height));
            loadWindowBg(bgView, layoutParams.width, layoutParams.height);

            // The font is read from the assets only when the panel is first built, and the title
            // and retry button share it.
            Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/CALISTB.TTF");

            TextView titleView = new TextView(getContext());
            titleView.setId(VTools.getId());
            titleView.setIncludeFontPadding(false);
            titleView.setTextColor(Color.rgb(212, 42, 42));
            titleView.setTextSize(KGGiftStore.realSize(11));
            titleView.setSingleLine();
            titleView.setGravity(Gravity.CENTER);
            titleView.setTypeface(typeFace);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(480), KGGiftStore.realSize(60));
            titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl_error.addView(titleView, titleParams);
            // The text is fitted into the title's 480x60 box.
            TvUtil.autoFitText(titleView, UIUtil.getString(getContext(), R.string.kg_gift_store__conn_failed_please_try_again), titleParams.width, titleParams.height);

            ImageView errorView = new ImageView(getContext());
            errorView.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams errorParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(101), KGGiftStore.realSize(84));
            errorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The icon sits above the centred title and the retry button sits below it, so the
            // title anchors the whole group.
            errorParams.addRule(RelativeLayout.ABOVE, titleView.getId());
            rl_error.addView(errorView, errorParams);
            ImgLoader.load("android_asset://kg-gift-store/sdk__wifi_error.png").skipMemoryCache().asDrawable().into(errorView);

            TextView retryView = new TextView(getContext());
            retryView.setSingleLine();
            retryView.setIncludeFontPadding(false);
            retryView.setTextColor(Color.rgb(244, 236, 213));
            retryView.setTextSize(KGGiftStore.realSize(10));
            retryView.setGravity(Gravity.CENTER);
            retryView.setTypeface(typeFace);
            int padding = KGGiftStore.realSize(10);
            retryView.setPadding(padding, padding, padding, padding);
            RelativeLayout.LayoutParams retryParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(176), KGGiftStore.realSize(54));
            retryParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            retryParams.addRule(RelativeLayout.BELOW, titleView.getId());
            retryParams.topMargin = KGGiftStore.realSize(50);
            rl_error.addView(retryView, retryParams);
            TvUtil.autoFitText(retryView, UIUtil.getString(getContext(), R.string.kg_gift_store__retry), retryParams.width, retryParams.height);
            ImgLoader.load("android_asset://kg-gift-store/sdk__small_btn_red.png").skipMemoryCache().asDrawable().into(retryView);
            retryView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Loading stays up until updateUI or loadErrorView hides it.
                    showLoading();
                    KGGiftStore.get().requestInit(false, "retry");
                }
            });
        }

        hideLoading();
        // This step runs on every call, including repeats, and hides the content behind the panel.
        rl_error.setVisibility(VISIBLE);
        contentView.setVisibility(GONE);
    }

    /**
     * 400 ms debounce shared by all clicks of this window. Returns true for a click to drop.
     */
    protected boolean isFastClick() {
        long current = SystemClock.elapsedRealtime();
        // Example: a click at 1000 ms passes and is recorded. A click at 1300 ms is dropped, since
        // 300 < 400, and the time is not updated. A click at 1450 ms then passes, since 450 ≥ 400.
        if (current - lastClickTime < 400) {
            return true;
        }
        lastClickTime = current;
        return false;
    }

    /**
     * giftPkgIndex must lie within chainInfo.giftPkgInfos, or get throws before any purchase
     * starts.
     */
    protected void buyGiftPkg(GiftPkgChainInfo chainInfo, int chainIndex, int giftPkgIndex) {
        PayParams params = new PayParams();
        params.windowInfo(mTabInfo)
                .chainInfo(chainInfo)
                .chainIndex(chainIndex)
                .giftPkgInfo(chainInfo.giftPkgInfos.get(giftPkgIndex))
                .giftPkgIndex(giftPkgIndex)
                .actionFrom(actionFrom);
        startBuy(params);
    }

    @Override
    public void onClick(View parent, View view, int position) {

    }

    @Override
    public void onClick(Object parent, View view, int chainIndex, int position) {

    }

    @Override
    public void onItemClick(KGHolder holder, View view, int position) {

    }

    @Override
    public void onMaxItemPositionChanged(int maxPosition) {
        // Example: reports of 3, then 1, then 5 leave 5. Smaller reports never lower the value.
        if (maxPosition > maxVisibleItemPosition) {
            maxVisibleItemPosition = maxPosition;
        }
    }

    protected int findFirstVisibleItemPosition() {
        // This default reads activityView. Windows without an activity view override both
        // visible-position methods.
        return activityView.findFirstVisibleItemPosition();
    }

    protected int findLastVisibleItemPosition() {
        return activityView.findLastVisibleItemPosition();
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // Each attach starts from the content state and drops any error panel shown earlier.
        hideLoading();
        rl_error.setVisibility(GONE);
        contentView.setVisibility(VISIBLE);
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // The furthest position is reported even when the tab has no chains. Only the
        // visible-range report below is skipped in that case.
        BiUtil.get().beforeSeenGiftPkgChainNoOptional(mTabInfo, maxVisibleItemPosition, actionFrom);
        if (mTabInfo == null || mTabInfo.giftPkgChainInfos.isEmpty()) {
            return;
        }
        BiUtil.get().currentShowGiftPkgChain(mTabInfo, findFirstVisibleItemPosition(), findLastVisibleItemPosition(), actionFrom);
    }
}
