/*
 * Shows a centered pop-up for a buy-N-send-M activity. initView wraps an ActivityBuyNSendMViewImpl
 * in a container sized from that view's layout params, overlays a same-sized hidden error panel,
 * and pins a close button to the container's top-right corner. Refreshes compare the store
 * config's popup tab with the current one by activity id and type and update the inner view on a
 * match; on a mismatch, updateData closes the window. A tap on a price label buys the chain's
 * currently selected package. The furthest visible item position is tracked while the window is
 * shown and reported together with the visible range on detach.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.graphics.Typeface;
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
import com.lorlabex.giftstore.impl.adapter.ActivityBuyNSendMGiftPkgHolder;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import kg.sdk.giftstore.R;

/**
 * Pop-up window for the "buy N, send M" activity.
 */
public class PopViewBuyNSendMActivityImpl extends KGPopView implements OnItemClickListener, KGActivityView.OnMaxItemPositionChangedListener {

    /**
     * Created in initView, and every other method relies on it.
     */
    private ActivityBuyNSendMViewImpl activityView;
    private FrameLayout fl_activity_parent;// background + activity view container
    /**
     * Error panel, filled by the first loadErrorView call and shown in place of activityView.
     */
    private RelativeLayout rl_error;
    /**
     * Largest position ever passed to onMaxItemPositionChanged; it only grows, so it holds the
     * furthest item reached, not the current one.
     */
    private int maxVisibleItemPosition = 0;

    public PopViewBuyNSendMActivityImpl(TabInfo tabInfo) {
        super(tabInfo);
    }

    @Override
    protected void initView() {
        // The close icon size and gap are computed first because their sum goes to the inner
        // view's constructor, and the size also sizes the button.
        int closeIconSize = KGGiftStore.realSize(60);
        int closeIconMargin = KGGiftStore.realSize(15);
        // The inner view is built before the container, since its layout params fix the size of
        // the container and the error panel.
        activityView = new ActivityBuyNSendMViewImpl((ActivityTabInfo) mTabInfo, actionFrom, closeIconSize + closeIconMargin, true);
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
        fl_activity_parent.addView(activityView, layoutParams2);
        activityView.setOnItemClickListener(this);

        rl_error = new RelativeLayout(getContext());
        // Tied to the container id with ALIGN_TOP and ALIGN_LEFT and added after it, so when
        // visible it covers the inner view exactly.
        rl_error.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                layoutParams1.width,
                layoutParams1.height
        );
        params.addRule(RelativeLayout.ALIGN_TOP, fl_activity_parent.getId());
        params.addRule(RelativeLayout.ALIGN_LEFT, fl_activity_parent.getId());
        addView(rl_error, params);


        // Added synchronously as the last child, so it draws above the container and the error
        // panel.
        ImageView closeView = new ImageView(getContext());
        closeView.setScaleType(ImageView.ScaleType.FIT_XY);
        closeView.setBackground(null);

        RelativeLayout.LayoutParams closeParam = new RelativeLayout.LayoutParams(closeIconSize, closeIconSize);
        // Negative margins of 2.5 scaled units push the icon slightly past the container's top and
        // right edges.
        closeParam.topMargin = -KGGiftStore.realSize(2.5f);
        closeParam.rightMargin = -KGGiftStore.realSize(2.5f);
        closeParam.addRule(RelativeLayout.ALIGN_TOP, fl_activity_parent.getId());
        closeParam.addRule(RelativeLayout.ALIGN_RIGHT, fl_activity_parent.getId());
        addView(closeView, closeParam);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png")
                .size(closeIconSize)
                .into(closeView);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // Each attach runs updateUI, which restores the content view only if the config still
        // holds the same activity.
        updateUI();
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // report the furthest item seen before the window closes
        BiUtil.get().beforeSeenGiftPkgChainNoOptional(mTabInfo, maxVisibleItemPosition, actionFrom);

        // This return comes after the furthest-position report, so that report is sent even with
        // no chains, and only the visible-range report is skipped.
        if (mTabInfo == null || mTabInfo.giftPkgChainInfos.isEmpty()) {
            return;
        }
        int firstVisibleItem = activityView.findFirstVisibleItemPosition();
        int lastVisibleItem = activityView.findLastVisibleItemPosition();
        BiUtil.get().currentShowGiftPkgChain(mTabInfo,
                firstVisibleItem,
                lastVisibleItem,
                actionFrom
        );
    }

    @Override
    protected void initData() {

    }

    @Override
    public void updateData() {
        ActivityTabInfo activityTabInfo = ((ActivityTabInfo) mTabInfo);
        TabInfo newTabInfo = KGGiftStore.get().getConfig().findPopupTabInfo();
        // Requires only a non-empty chain list, not a non-empty first chain.
        if (newTabInfo != null && newTabInfo.windowType == 2 && !newTabInfo.giftPkgChainInfos.isEmpty()) {
            // A match needs equal activityId and activityType; any other case reaches
            // closeCurrentWindow at the end.
            if (activityTabInfo.activityId.equals(((ActivityTabInfo) newTabInfo).activityId) && activityTabInfo.activityType.equals(((ActivityTabInfo) newTabInfo).activityType)) {
                mTabInfo = newTabInfo;
                activityView.updateData((ActivityTabInfo) newTabInfo);
                return;
            }
        }
        closeCurrentWindow();
    }

    @Override
    public void updateUI() {
        hideLoading();
        // Repeats updateData's lookup and check but never closes the window: on a mismatch,
        // loading is hidden and the panel and inner view keep their current visibility.
        ActivityTabInfo activityTabInfo = ((ActivityTabInfo) mTabInfo);
        TabInfo newTabInfo = KGGiftStore.get().getConfig().findPopupTabInfo();
        if (newTabInfo != null && newTabInfo.windowType == 2 && !newTabInfo.giftPkgChainInfos.isEmpty()) {
            if (activityTabInfo.activityId.equals(((ActivityTabInfo) newTabInfo).activityId) && activityTabInfo.activityType.equals(((ActivityTabInfo) newTabInfo).activityType)) {
                // mTabInfo is replaced here too, so later clicks and detach reports use the newer
                // tab.
                mTabInfo = newTabInfo;
                rl_error.setVisibility(GONE);
                activityView.setVisibility(VISIBLE);
                activityView.updateUI();
            }
        }
    }

    @Override
    public void loadErrorView() {
        // Built only once; later calls skip straight to the visibility swap at the end.
        if (rl_error.getChildCount() == 0) {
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
            // The window background comes from the config key, and the bundled window_bg asset is
            // shown while loading and if loading fails.
            ImgLoader.load(ImgToUrl.keyToUrl(KGGiftStore.get().getConfig().windowBgImg()))
                    .setCustomKey(KGGiftStore.get().getConfig().windowBgImg())
                    .skipMemoryCache().size(params.width, params.height)
                    .placeholder("android_asset://kg-gift-store/sdk__window_bg.png")
                    .error("android_asset://kg-gift-store/sdk__window_bg.png")
                    .into(bgView);

            // One typeface is shared by the title and the retry label.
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
            TvUtil.autoFitText(titleView, UIUtil.getString(getContext(), R.string.kg_gift_store__conn_failed_please_try_again), params2.width, params2.height);

            ImageView errorView = new ImageView(getContext());
            errorView.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(KGGiftStore.realSize(101), KGGiftStore.realSize(84));
            params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The icon sits above the title and the retry button below it, both positioned by
            // titleView's generated id.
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
            // Retry shows loading and re-requests init; the panel stays until updateUI finds a
            // matching tab and hides it.
            retryView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    KGGiftStore.get().requestInit(false, "retry");
                }
            });

        }

        // Runs on every call: hide loading, show the panel, hide the inner view.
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
        // Only refreshes the inner view's UI and, unlike updateUI, neither re-reads config nor
        // checks the activity.
        activityView.updateUI();
    }

    @Override
    public void onItemClick(KGHolder viewHolder, View view, int position) {
        // Clicks from other holder types are ignored.
        if (viewHolder instanceof ActivityBuyNSendMGiftPkgHolder) {
            handleActivityGiftPkgItemEvent((ActivityBuyNSendMGiftPkgHolder) viewHolder, view, position);
        }
    }

    private void handleActivityGiftPkgItemEvent(ActivityBuyNSendMGiftPkgHolder viewHolder, View view, int position) {
        // Here position is the chain index, and the package is the chain's curGiftPkgIndex, so
        // position 2 with curGiftPkgIndex 1 buys package 1 of chain 2; no click debounce applies
        // in this pop-up.
        if (view == (viewHolder).tv_price) {
            GiftPkgChainInfo chainInfo = mTabInfo.giftPkgChainInfos.get(position);
            ActivityTabInfo activityTabInfo = (ActivityTabInfo) mTabInfo;
            PayParams params = new PayParams();
            params.windowInfo(activityTabInfo)
                    .chainInfo(chainInfo)
                    .chainIndex(position)
                    .giftPkgInfo(chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex))
                    .giftPkgIndex(chainInfo.curGiftPkgIndex)
                    .actionFrom(actionFrom);
            startBuy(params);
        }
    }

    @Override
    public void onMaxItemPositionChanged(int maxPosition) {
        // Keeps the maximum: reports of 3 and then 2 leave the field at 3.
        if (maxPosition > maxVisibleItemPosition) {
            this.maxVisibleItemPosition = maxPosition;
        }
    }
}
