/*
 * Shows a centered pop-up for an optional-gift activity. initView wraps an
 * ActivityOptionalGiftViewImpl in a container sized from that view's own layout params, stacks a
 * same-sized, initially hidden error overlay on it, and posts a close button for the container's
 * top-right corner. Refreshes re-read the popup tab from the store config and either hand matching
 * activity data to the inner view or close the window. Taps on the free icon or on a price label
 * share one 400 ms debounce and build PayParams for startBuy. Attaching switches back to the
 * content view, and detaching reports the visible item range to BiUtil.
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
import com.lorlabex.giftstore.data.FreeGroupData;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.adapter.OptionalGiftPkgAdapter;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

import java.util.ArrayList;

import kg.sdk.giftstore.R;

/**
 * Registered on the inner view both as its activity-click listener and as its max-position
 * listener; the max-position callback is empty here.
 */
public class PopViewActivityOptionalGiftVewImpl extends KGPopView implements KGActivityView.OnMaxItemPositionChangedListener, KGActivityView.OnActivityViewClickListener {

    /**
     * Created in initView, and every other method relies on initView having run first.
     */
    private ActivityOptionalGiftViewImpl activityView;
    private FrameLayout fl_activity_parent;// background + activity view container
    /**
     * Error overlay that stays empty until the first loadErrorView call fills it; its visibility
     * is always swapped against activityView's.
     */
    private RelativeLayout rl_error;
    /**
     * Elapsed-realtime of the last accepted tap, shared by both onClick overloads, so a free-icon
     * tap and a price tap within 400 ms of each other also block one another.
     */
    private long lastClickTime;

    public PopViewActivityOptionalGiftVewImpl(TabInfo tabInfo) {
        super(tabInfo);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // The inner view is built before the container because its layout params decide the size
        // of both the container and the error overlay.
        activityView = new ActivityOptionalGiftViewImpl((ActivityTabInfo) mTabInfo, actionFrom, 0);
        activityView.setOnMaxItemPositionChangedListener(this);
        ViewGroup.LayoutParams layoutParams = activityView.getLayoutParams();
        fl_activity_parent = new FrameLayout(getContext());
        fl_activity_parent.setId(VTools.getId());
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                layoutParams.width,
                layoutParams.height
        );
        layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(fl_activity_parent, layoutParams1);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                layoutParams1.width,
                layoutParams1.height
        );
        // The inner view fills the container with exactly the same width and height.
        fl_activity_parent.addView(activityView, layoutParams2);
        activityView.setOnActivityViewClickListener(this);

        // Added after the container and tied to its id with ALIGN_TOP and ALIGN_LEFT, so when
        // visible it covers the inner view exactly.
        rl_error = new RelativeLayout(getContext());
        rl_error.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                layoutParams1.width,
                layoutParams1.height
        );
        params.addRule(RelativeLayout.ALIGN_TOP, fl_activity_parent.getId());
        params.addRule(RelativeLayout.ALIGN_LEFT, fl_activity_parent.getId());
        addView(rl_error, params);

        // The close button is created on a later message-loop pass, which makes it the last child
        // added, so it draws above both the container and the error overlay.
        post(new Runnable() {
            @Override
            public void run() {
                layoutCloseView();
            }
        });

    }

    private void layoutCloseView() {
        // 60 design units scaled by realSize; the same value sizes the view and the image request.
        int size = KGGiftStore.realSize(60);

        ImageView closeView = new ImageView(getContext());
        closeView.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams closeParam = new RelativeLayout.LayoutParams(size, size);
        // Pinned to the container's top-right corner and pushed down by 40 scaled units, staying
        // inside the container's top edge.
        closeParam.topMargin = KGGiftStore.realSize(40);
        closeParam.addRule(RelativeLayout.ALIGN_TOP, fl_activity_parent.getId());
        closeParam.addRule(RelativeLayout.ALIGN_RIGHT, fl_activity_parent.getId());
        addView(closeView, closeParam);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png")
                .size(size).into(closeView);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });
    }

    @Override
    public void updateData() {
        // The old tab is kept so its identity can be compared with the tab freshly looked up from
        // config.
        ActivityTabInfo activityTabInfo = ((ActivityTabInfo) mTabInfo);
        TabInfo newTabInfo = KGGiftStore.get().getConfig().findPopupTabInfo();
        // The new tab is accepted only when it exists, has windowType 2, and its first chain holds
        // at least one package; any failed test falls through to closing the window.
        if (newTabInfo != null && newTabInfo.windowType == 2 && !newTabInfo.giftPkgChainInfos.isEmpty() && !newTabInfo.giftPkgChainInfos.get(0).giftPkgInfos.isEmpty()) {
            // Same activity means both activityId and activityType are equal; a tab with a
            // matching id but a different type still closes the window.
            if (activityTabInfo.activityId.equals(((ActivityTabInfo) newTabInfo).activityId) && activityTabInfo.activityType.equals(((ActivityTabInfo) newTabInfo).activityType)) {
                // mTabInfo is swapped before the inner view updates, so later taps index into the
                // new chains.
                mTabInfo = newTabInfo;
                activityView.updateData((ActivityTabInfo) newTabInfo);
                return;
            }
        }
        closeCurrentWindow();
    }

    @Override
    public void updateUI() {
        // Leaves any error state whether or not data changed: hides loading, hides the overlay and
        // shows the inner view.
        hideLoading();
        rl_error.setVisibility(GONE);
        activityView.setVisibility(VISIBLE);
        activityView.updateUI();
    }

    @Override
    public void loadErrorView() {
        // The overlay is built only once; on later calls childCount is non-zero, so only the
        // visibility swap at the end runs.
        if (rl_error.getChildCount() == 0) {
            // Sizes come from the container's params, so the overlay matches the inner view's
            // dimensions.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fl_activity_parent.getLayoutParams();

            ImageView bgView = new ImageView(getContext());
            bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    layoutParams.width,
                    layoutParams.height
            );
            params.addRule(RelativeLayout.ALIGN_TOP, fl_activity_parent.getId());
            params.addRule(RelativeLayout.ALIGN_LEFT, fl_activity_parent.getId());
            rl_error.addView(bgView, params);
            // The background is looked up by the config's window background key, and the bundled
            // window_bg asset is shown while loading and if loading fails.
            ImgLoader.load(ImgToUrl.keyToUrl(KGGiftStore.get().getConfig().windowBgImg()))
                    .setCustomKey(KGGiftStore.get().getConfig().windowBgImg())
                    .skipMemoryCache().size(params.width, params.height)
                    .placeholder("android_asset://kg-gift-store/sdk__window_bg.png")
                    .error("android_asset://kg-gift-store/sdk__window_bg.png")
                    .into(bgView);

            // One typeface loaded from assets is shared by the title and the retry label.
            Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/CALISTB.TTF");

            TextView titleView = new TextView(getContext());
            titleView.setId(VTools.getId());
            titleView.setIncludeFontPadding(false);
            titleView.setTextColor(Color.rgb(212, 42, 42));
            titleView.setTextSize(KGGiftStore.realSize(11));
            titleView.setSingleLine();
            titleView.setGravity(Gravity.CENTER);
            titleView.setTypeface(typeFace);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(KGGiftStore.realSize(480), KGGiftStore.realSize(60));
            params2.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl_error.addView(titleView, params2);
            // autoFitText receives the fixed 480 by 60 scaled box and fits the connection-failed
            // text into it.
            TvUtil.autoFitText(titleView, UIUtil.getString(getContext(), R.string.kg_gift_store__conn_failed_please_try_again), params2.width, params2.height);

            ImageView errorView = new ImageView(getContext());
            errorView.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(KGGiftStore.realSize(101), KGGiftStore.realSize(84));
            params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Positioned relative to titleView's generated id, with the icon above the title and
            // the retry button below it.
            params3.addRule(RelativeLayout.ABOVE, titleView.getId());
            rl_error.addView(errorView, params3);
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
            RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(KGGiftStore.realSize(176), KGGiftStore.realSize(54));
            params4.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params4.addRule(RelativeLayout.BELOW, titleView.getId());
            params4.topMargin = KGGiftStore.realSize(50);
            rl_error.addView(retryView, params4);
            TvUtil.autoFitText(retryView, UIUtil.getString(getContext(), R.string.kg_gift_store__retry), params4.width, params4.height);
            ImgLoader.load("android_asset://kg-gift-store/sdk__small_btn_red.png").skipMemoryCache().asDrawable().into(retryView);
            // Retry only shows loading and re-requests init; the overlay stays visible until
            // updateUI or onAttached hides it.
            retryView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    KGGiftStore.get().requestInit(false, "retry");
                }
            });

        }

        // Runs on every call, including the one that builds the overlay: hide loading, show the
        // overlay, hide the inner view.
        hideLoading();
        rl_error.setVisibility(VISIBLE);
        activityView.setVisibility(GONE);
    }

    @Override
    public boolean isActivityView() {
        return true;
    }

    @Override
    public void notifyUIDataChanged() {
        // updateData may close the window, yet updateUI still runs afterwards on this instance.
        updateData();
        updateUI();
    }

    @Override
    public void onClick(View parent, View view, int position) {
        // Debounce example: after a tap is accepted at 1000 ms, a tap at 1300 ms is dropped (300 <
        // 400) without moving lastClickTime, so a tap at 1450 ms passes.
        long current = SystemClock.elapsedRealtime();
        if (current - lastClickTime < 400) {
            return;
        }
        lastClickTime = current;

        // parent is cast to ActivityOptionalGiftViewImpl, so this listener expects only that view
        // as the click source, and only its free icon is handled.
        if (view == ((ActivityOptionalGiftViewImpl) parent).ivFree) {
            FreeGroupData freeGroupData = mTabInfo.freeGroupData;
            if (freeGroupData == null) {
                KGLog.e("[sdk-log-gift-store]", "[handleOptionalGiftFreePkgEvent]==> free_group_data\u4e3a\u7a7a");
                return;
            }

            // The free group's first package is wrapped in a new one-item chain, so startBuy
            // receives the same shape as a regular chain purchase, with both indices 0.
            GiftPkgInfo giftPkgInfo = freeGroupData.giftPkgInfos.get(0);
            GiftPkgChainInfo chainInfo = new GiftPkgChainInfo();
            chainInfo.groupId = freeGroupData.getGroupId();
            chainInfo.name = freeGroupData.getName();
            chainInfo.desc = freeGroupData.getDesc();
            chainInfo.giftPkgInfos = new ArrayList<>();
            chainInfo.giftPkgInfos.add(giftPkgInfo);

            PayParams params = new PayParams();
            params.windowInfo(mTabInfo)
                    .chainInfo(chainInfo)
                    .chainIndex(0)
                    .giftPkgInfo(giftPkgInfo)
                    .giftPkgIndex(0)
                    .actionFrom(actionFrom);
            super.startBuy(params);
        }
    }

    @Override
    public void onClick(Object viewHolder, View view, int chainIndex, int index) {
        long current = SystemClock.elapsedRealtime();
        if (current - lastClickTime < 400) {
            return;
        }
        lastClickTime = current;
        ActivityTabInfo tabInfo = (ActivityTabInfo) mTabInfo;
        // The chain is fetched before the view test, so every tap that passes the debounce indexes
        // the chains, even when it is not on the price label.
        GiftPkgChainInfo chainInfo = tabInfo.giftPkgChainInfos.get(chainIndex);
        // Only the price label starts a purchase; index selects the package within chain
        // chainIndex, so chainIndex 1 with index 2 buys giftPkgInfos[2] of the second chain.
        if (view == ((OptionalGiftPkgAdapter.OptionalGiftPkgHolder) viewHolder).tv_price) {
            GiftPkgInfo giftPkgInfo = chainInfo.giftPkgInfos.get(index);
            PayParams params = new PayParams();
            params.windowInfo(tabInfo)
                    .chainInfo(chainInfo)
                    .chainIndex(chainIndex)
                    .giftPkgInfo(giftPkgInfo)
                    .giftPkgIndex(index)
                    .actionFrom(actionFrom);
            super.startBuy(params);
        }

    }

    @Override
    public void onMaxItemPositionChanged(int maxPosition) {

    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // Resets to the content view on each attach, even if the overlay was showing when the
        // window was last detached.
        hideLoading();
        rl_error.setVisibility(GONE);
        activityView.setVisibility(VISIBLE);
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // Nothing is reported for a missing tab or for one with no chains.
        if (mTabInfo == null || mTabInfo.giftPkgChainInfos.isEmpty()) {
            return;
        }
        // The first and last visible positions from the inner view go to BiUtil together with
        // actionFrom.
        int firstVisibleItem = activityView.findFirstVisibleItemPosition();
        int lastVisibleItem = activityView.findLastVisibleItemPosition();
        BiUtil.get().currentShowGiftPkgChain(mTabInfo,
                firstVisibleItem,
                lastVisibleItem,
                actionFrom
        );
    }
}
