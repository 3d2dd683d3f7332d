/*
 * Popup window for an accumulated-spend activity. initView builds the activity view inside a
 * centered frame, overlays an initially hidden error panel of the same size at the same position,
 * and posts creation of a close button. updateData checks that the config's current popup tab is
 * still this window's activity; if so it adopts that tab and passes it to the activity view, and
 * otherwise it closes the window. loadErrorView and updateUI switch between the error panel and
 * the activity view. Both click callbacks share one 400 ms debounce timestamp, then either build
 * PayParams for startBuy or go to the recharge screen.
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
import com.lorlabex.giftstore.data.ActivityTask;
import com.lorlabex.giftstore.data.FreeGroupData;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.KGHelper;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

import java.util.ArrayList;
import java.util.List;

import kg.sdk.giftstore.R;

/**
 * Registers itself on activityView as both the max-item-position listener and the click listener,
 * so all taps inside the activity arrive in the two onClick overloads below.
 */
public class PopViewActivityAccumulatedSpendNVewImpl extends KGPopView implements KGActivityView.OnMaxItemPositionChangedListener, KGActivityView.OnActivityViewClickListener {
    /**
     * Sized by its own constructor; the frame and the error panel copy its width and height so
     * that all three cover the same rectangle.
     */
    private ActivityAccumulatedSpendNViewImpl activityView;
    private RelativeLayout                    rl_error;
    private FrameLayout                       fl_activity_parent;

    public PopViewActivityAccumulatedSpendNVewImpl(TabInfo tabInfo) {
        super(tabInfo);
    }

    @Override
    protected void initView() {
        // mTabInfo is cast to ActivityTabInfo, so this window only works for tabs built as that
        // subtype; any other TabInfo throws ClassCastException here.
        activityView = new ActivityAccumulatedSpendNViewImpl((ActivityTabInfo) this.mTabInfo, this.actionFrom, KGGiftStore.realSize(60F));
        activityView.setOnMaxItemPositionChangedListener(this);
        // Only width and height are read from these params; the view is then re-added to the frame
        // with fresh params of that size.
        ViewGroup.LayoutParams activityViewLP = activityView.getLayoutParams();
        
        fl_activity_parent = new FrameLayout(getContext());
        // A generated id is needed because the error panel, its background and the close button
        // all position themselves against the frame with ALIGN_* rules.
        fl_activity_parent.setId(VTools.getId());
        
        RelativeLayout.LayoutParams activityViewParentLP = new RelativeLayout.LayoutParams(activityViewLP.width, activityViewLP.height);
        activityViewParentLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(fl_activity_parent, activityViewParentLP);
        
        
        RelativeLayout.LayoutParams activityViewLP1 = new RelativeLayout.LayoutParams(activityViewParentLP.width, activityViewParentLP.height);
        fl_activity_parent.addView(activityView, activityViewLP1);
        activityView.setOnActivityViewClickListener(this);
        
        rl_error = new RelativeLayout(getContext());
        rl_error.setVisibility(View.GONE);
        
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(activityViewParentLP.width, activityViewParentLP.height);
        // Matching size plus ALIGN_TOP and ALIGN_LEFT on the frame place the error panel exactly
        // over the activity area, so toggling visibility swaps one for the other in place.
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, fl_activity_parent.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, fl_activity_parent.getId());
        this.addView(rl_error, layoutParams);


        // The close button is created on a later UI loop pass, after initView returns. Because it
        // is added last, it draws above both the frame and the error panel.
        this.post(new Runnable() {
            @Override
            public void run() {
                layoutCloseView();
            }
        });

    }

    private void layoutCloseView() {
        int closeSize = KGGiftStore.realSize(60F);
        // close按钮
        ImageView ivClose = new ImageView(getContext());
        ivClose.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams closeImgLP = new RelativeLayout.LayoutParams(closeSize, closeSize);

        // Aligned to the frame's top-right corner and pushed down 40 scaled units, the button sits
        // inside the activity area rather than above it.
        closeImgLP.topMargin = KGGiftStore.realSize(40F);
        closeImgLP.addRule(RelativeLayout.ALIGN_TOP, fl_activity_parent.getId());
        closeImgLP.addRule(RelativeLayout.ALIGN_RIGHT, fl_activity_parent.getId());

        this.addView(ivClose, closeImgLP);

        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png")
                .size(closeSize)
                .into(ivClose);

        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });

    }

    @Override
    public void updateData() {
        ActivityTabInfo needShowTabInfo = (ActivityTabInfo) this.mTabInfo;
        TabInfo         tabInfo         = KGGiftStore.get().getConfig().findPopupTabInfo();
        // Only a popup tab whose windowType equals 2 is cast and checked; a null tab or any other
        // windowType falls through and closes the window.
        if (tabInfo != null && tabInfo.windowType == 2) {
            ActivityTabInfo activityTabInfo = (ActivityTabInfo) tabInfo;
            // For example, if the config now holds a popup for a different activityId, or the same
            // activity has no tasks left, the window closes instead of showing another activity's
            // data.
            if (activityTabInfo.activityTasks.isEmpty() || !needShowTabInfo.activityId.equals(activityTabInfo.activityId) || !needShowTabInfo.activityType.equals(activityTabInfo.activityType)) {
                closeCurrentWindow();
                return;
            }
            // The stored tab is replaced so that later click handling reads the fresh
            // activityTasks and freeGroupData from the same object the view was given.
            this.mTabInfo = tabInfo;
            activityView.updateData(activityTabInfo);
            return;
        }
        closeCurrentWindow();
    }

    @Override
    protected void initData() {
    }

    @Override
    public void updateUI() {
        hideLoading();
        rl_error.setVisibility(View.GONE);
        activityView.setVisibility(View.VISIBLE);
        activityView.updateUI();
    }


    @Override
    public void loadErrorView() {
        // The panel is built only on the first failure; later calls skip to the visibility toggle
        // at the end.
        if (rl_error.getChildCount() == 0) {

            // The background takes its size from the frame's params, which match the activity
            // view's size.
            RelativeLayout.LayoutParams activityViewLP = (RelativeLayout.LayoutParams) fl_activity_parent.getLayoutParams();
            ImageView                   errorView      = new ImageView(getContext());
            errorView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams errorViewLP = new RelativeLayout.LayoutParams(activityViewLP.width, activityViewLP.height);
            errorViewLP.addRule(RelativeLayout.ALIGN_TOP, fl_activity_parent.getId());
            errorViewLP.addRule(RelativeLayout.ALIGN_LEFT, fl_activity_parent.getId());
            rl_error.addView(errorView, errorViewLP);

            String windowBgImgKey = KGGiftStore.get().getConfig().windowBgImg();

            // Placeholder and error both use the bundled window background, so the panel still has
            // a background when the remote image is missing or fails to load.
            ImgLoader.load(ImgToUrl.keyToUrl(windowBgImgKey))
                    .setCustomKey(windowBgImgKey)
                    .skipMemoryCache()
                    .size(errorViewLP.width, errorViewLP.height)
                    .placeholder("android_asset://kg-gift-store/sdk__window_bg.png")
                    .error("android_asset://kg-gift-store/sdk__window_bg.png")
                    .into(errorView);



            Typeface mFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/CALISTB.TTF");


            TextView errTitle = new TextView(getContext());
            errTitle.setId(VTools.getId());
            errTitle.setIncludeFontPadding(false);
            errTitle.setTextColor(Color.rgb(212, 42, 42));
            errTitle.setTextSize(KGGiftStore.realSize(11F));
            errTitle.setSingleLine();
            errTitle.setGravity(Gravity.CENTER);
            errTitle.setTypeface(mFace);
            RelativeLayout.LayoutParams errTitleLP = new RelativeLayout.LayoutParams(KGGiftStore.realSize(480F), KGGiftStore.realSize(60F));
            errTitleLP.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl_error.addView(errTitle, errTitleLP);
            // The text is fitted into the 480x60 scaled box given by the layout params, so longer
            // translations shrink instead of wrapping, since the line is single.
            TvUtil.autoFitText(errTitle, UIUtil.getString(getContext(), R.string.kg_gift_store__conn_failed_please_try_again), errTitleLP.width, errTitleLP.height);

            ImageView wifiIcon = new ImageView(getContext());
            wifiIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams wifiIconLP = new RelativeLayout.LayoutParams(KGGiftStore.realSize(101F), KGGiftStore.realSize(84F));
            wifiIconLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The title is centered; the icon stacks above it and the retry button 50 units below
            // it, forming one vertical group around the middle.
            wifiIconLP.addRule(RelativeLayout.ABOVE, errTitle.getId());
            rl_error.addView(wifiIcon, wifiIconLP);

            ImgLoader.load("android_asset://kg-gift-store/sdk__wifi_error.png")
                    .skipMemoryCache()
                    .asDrawable()
                    .into(wifiIcon);

            TextView retryBtn = new TextView(getContext());
            retryBtn.setSingleLine();
            retryBtn.setIncludeFontPadding(false);
            retryBtn.setTextColor(Color.rgb(244, 236, 213));
            retryBtn.setTextSize(KGGiftStore.realSize(10F));
            retryBtn.setGravity(Gravity.CENTER);
            retryBtn.setTypeface(mFace);
            int padding = KGGiftStore.realSize(10F);
            retryBtn.setPadding(padding, padding, padding, padding);
            RelativeLayout.LayoutParams retryBtnLP = new RelativeLayout.LayoutParams(KGGiftStore.realSize(176F), KGGiftStore.realSize(54F));
            retryBtnLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
            retryBtnLP.addRule(RelativeLayout.BELOW, errTitle.getId());
            retryBtnLP.topMargin = KGGiftStore.realSize(50F);
            rl_error.addView(retryBtn, retryBtnLP);
            TvUtil.autoFitText(retryBtn, UIUtil.getString(getContext(), R.string.kg_gift_store__retry), retryBtnLP.width, retryBtnLP.height);

            ImgLoader.load("android_asset://kg-gift-store/sdk__small_btn_red.png")
                    .skipMemoryCache()
                    .asDrawable()
                    .into(retryBtn);

            retryBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Loading is shown over the still-visible error panel; in this class only
                    // updateUI and onAttached hide the panel again.
                    showLoading();
                    KGGiftStore.get().requestInit(false, "retry");
                }
            });
        }
        hideLoading();
        rl_error.setVisibility(View.VISIBLE);
        activityView.setVisibility(View.GONE);

    }

    @Override
    public void notifyUIDataChanged() {
        // updateData may close the window and return, but updateUI still runs afterwards with
        // whatever tab is then stored.
        updateData();
        updateUI();
    }

    /**
     * Shared by both onClick overloads, so an accepted tap on either path blocks taps on both for
     * the next 400 ms.
     */
    private long lastClickTime;

    @Override
    public void onClick(View view, View subView, int itemPosition) {
        // elapsedRealtime counts from boot and ignores wall-clock changes. Example: with a tap
        // accepted at 10000, a tap at 10300 (interval 300) is dropped, and one at 10450 is
        // accepted.
        long currentTimeMillis = SystemClock.elapsedRealtime();
        long timeInterval      = currentTimeMillis - lastClickTime;
        if (timeInterval < 400) {
            return;
        }
        lastClickTime = currentTimeMillis;
        ActivityTabInfo activityTabInfo = (ActivityTabInfo) this.mTabInfo;
        ActivityAccumulatedSpendNViewImpl activityView = (ActivityAccumulatedSpendNViewImpl) view;
        // Only the free gift box is handled here. A tap on any other subview has still updated
        // lastClickTime, so it also blocks the next 400 ms.
        if (activityView.freeGiftBoxView == subView) {
            FreeGroupData freeGroupData = activityTabInfo.freeGroupData;
            if (freeGroupData == null) {
                KGLog.e("[sdk-log-gift-store]", "[handleOptionalGiftFreePkgEvent]==> free_group_data为空");
                return;
            }

            // Only the first package of the free group is bought, so giftPkgInfos must hold at
            // least one entry.
            GiftPkgInfo giftPkgInfo = freeGroupData.giftPkgInfos.get(0);

            // The single package is wrapped in a one-element chain so that chainIndex 0 and
            // giftPkgIndex 0 in PayParams both point at it.
            GiftPkgChainInfo giftPkgChainInfo = new GiftPkgChainInfo();
            giftPkgChainInfo.groupId = freeGroupData.getGroupId();
            giftPkgChainInfo.name = freeGroupData.getName();
            giftPkgChainInfo.desc = freeGroupData.getDesc();
            giftPkgChainInfo.giftPkgInfos = new ArrayList<>();
            giftPkgChainInfo.giftPkgInfos.add(giftPkgInfo);

            PayParams payParams = new PayParams();
            payParams.windowInfo(activityTabInfo)
                    .chainInfo(giftPkgChainInfo)
                    .chainIndex(0)
                    .giftPkgInfo(giftPkgInfo)
                    .giftPkgIndex(0)
                    .actionFrom(actionFrom);
            super.startBuy(payParams);


        }
    }

    @Override
    public void onClick(Object views, View subView, int chainPos, int giftPkgPos) {
        // The source view is cast before the debounce check, so a source of any other type throws
        // even for taps that would be dropped.
        ActivityAccumulatedSpendNViewImpl activityView = (ActivityAccumulatedSpendNViewImpl) views;
        long currentTimeMillis = SystemClock.elapsedRealtime();
        long timeInterval      = currentTimeMillis - lastClickTime;
        if (timeInterval < 400) {
            return;
        }
        lastClickTime = currentTimeMillis;
        ActivityTabInfo     activityTabInfo = (ActivityTabInfo) this.mTabInfo;
        List<ActivityTask> activityTasks  = activityTabInfo.activityTasks;
        if (activityTasks == null) {
            KGLog.e("[sdk-log-gift-store]", "[handleOptionalGiftFreePkgEvent]==> free_group_data为空");
            return;
        }
        // A tap on the prop icon, or on the buy button with giftPkgPos 1, buys the task at
        // chainPos; chainPos must be a valid index into activityTasks.
        if (activityView.mPropIconView == subView || (activityView.tv_buy == subView && giftPkgPos == 1 )) {
            // Each task converts to its own chain, whose first package is bought; the task list
            // and index go into PayParams along with the chain.
            GiftPkgChainInfo giftPkgChainInfo = activityTasks.get(chainPos).toGiftPkgChainInfo();
            PayParams        payParams        = new PayParams();
            payParams.windowInfo(activityTabInfo)
                    .chainInfo(giftPkgChainInfo)
                    .chainIndex(chainPos)
                    .giftPkgInfo(giftPkgChainInfo.giftPkgInfos.get(0))
                    .giftPkgIndex(0)
                    .activityTaskIndex(chainPos)
                    .activityTask(activityTasks)
                    .actionFrom(actionFrom);
            super.startBuy(payParams);
            return;
        }

        // The buy button with giftPkgPos 0 goes to recharge instead. The analytics event is sent
        // first, then the popup closes, then the SDK pay screen opens. Any other combination of
        // subview and position does nothing.
        if(activityView.tv_buy == subView && giftPkgPos == 0){
            BiUtil.get().gotoToPay(activityTabInfo, actionFrom);
            this.closeCurrentWindow();   // 当去充值事，关闭当前弹窗
            // 打开SDK充值界面
            KGHelper kgHelper = new KGHelper();
            kgHelper.gotoPay();
        }

    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // Each attach starts with the activity view shown and the error panel and loading hidden,
        // whatever state was left at detach.
        hideLoading();
        rl_error.setVisibility(View.GONE);
        activityView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // On detach the range of visible chain items is reported for analytics, but only when the
        // stored tab has at least one gift package chain.
        if (this.mTabInfo != null && !this.mTabInfo.giftPkgChainInfos.isEmpty()) {
            int                     startPosition   = activityView.findFirstVisibleItemPosition();
            int                     endPosition     = activityView.findLastVisibleItemPosition();
            BiUtil.get().currentShowGiftPkgChain(this.mTabInfo, startPosition, endPosition, this.actionFrom);
        }
    }

    @Override
    public void onMaxItemPositionChanged(int maxItemPosition) {
    }

    @Override
    public boolean isActivityView() {
        // Always true: this popup reports itself as an activity window.
        return true;
    }

}
