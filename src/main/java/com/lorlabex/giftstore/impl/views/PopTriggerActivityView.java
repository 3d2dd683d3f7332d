package com.lorlabex.giftstore.impl.views;

import static com.lorlabex.giftstore.KGGiftStore.realSize;
import static com.lorlabex.giftstore.KGGiftStore.realSizeF;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgTabInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TriggerInfo;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.KGTriggerView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

import java.util.List;

/**
 * Trigger popup: the group card of the shown trigger's chain (its packages paged by the card's
 * arrows, their props, gold and price) under the chain's countdown, with a close button on the
 * card. The side arrows switch between the triggers of the list. The price buys the package shown
 * as a trigger purchase (mall_action "trigger").
 */
public class PopTriggerActivityView extends KGTriggerView {

    // Set by initView, which the super constructor runs, so they take no initializers.
    private GroupGiftPkgViewImpl card;
    private TextView tv_time;
    private ImageView iv_prev_trigger, iv_next_trigger;
    private final StringBuilder timeText = new StringBuilder();
    private final Runnable countdown = this::updateCountdown;

    public PopTriggerActivityView(TriggerInfo triggerInfo, boolean isInit) {
        super(triggerInfo, isInit);
    }

    public PopTriggerActivityView(List<TriggerInfo> popTriggerInfoList, boolean isInit) {
        super(popTriggerInfoList, isInit);
    }

    /**
     * After a changed-pack check the shown package's items are already replaced; only redraw.
     */
    @Override
    public void notifyUIDataChanged() {
        updateUI();
    }

    @Override
    public void updateData(TriggerInfo info) {
        mTriggerInfo = info;
    }

    /**
     * Needs a chain holding at least one package.
     */
    @Override
    public void updateUI() {
        card.updateData(mTriggerInfo.chainInfo);
        iv_prev_trigger.setVisibility(mTriggerIndex > 0 ? VISIBLE : INVISIBLE);
        iv_next_trigger.setVisibility(mTriggerIndex >= 0 && mTriggerIndex < mTriggerInfoList.size() - 1 ? VISIBLE : INVISIBLE);
        updateCountdown();
    }

    @Override
    protected void initView() {
        setBackgroundColor(UIUtil.getColor(getContext(), "kg_tools__translucent"));
        card = new GroupGiftPkgViewImpl(true);
        MarginLayoutParams cardSize = (MarginLayoutParams) card.getLayoutParams();
        // A 40-unit countdown row above the card.
        RelativeLayout rl_trigger = new RelativeLayout(getContext());
        rl_trigger.setId(VTools.getId());
        LayoutParams lp = new LayoutParams(cardSize.width, cardSize.height + realSize(40F));
        lp.addRule(CENTER_IN_PARENT);
        addView(rl_trigger, lp);

        tv_time = new TextView(getContext());
        tv_time.setSingleLine();
        tv_time.setGravity(Gravity.CENTER);
        tv_time.setTextColor(Color.parseColor("#58A51E"));
        rl_trigger.addView(tv_time, new LayoutParams(cardSize.width, realSize(40F)));

        lp = new LayoutParams(cardSize.width, cardSize.height);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        rl_trigger.addView(card, lp);
        card.rl_price_parent.setOnClickListener(v -> buyShownPackage());

        iv_prev_trigger = addTriggerArrow("android_asset://kg-gift-store/sdk__left_arrow_2.png", LEFT_OF, rl_trigger.getId());
        iv_next_trigger = addTriggerArrow("android_asset://kg-gift-store/sdk__right_arrow_2.png", RIGHT_OF, rl_trigger.getId());
        OnClickListener switchTrigger = v -> {
            mTriggerIndex += v == iv_next_trigger ? 1 : -1;
            updateData(mTriggerInfoList.get(mTriggerIndex));
            updateUI();
        };
        iv_prev_trigger.setOnClickListener(switchTrigger);
        iv_next_trigger.setOnClickListener(switchTrigger);
        PopViewFrameImpl.layoutCloseView(this, rl_trigger.getId());
    }

    private ImageView addTriggerArrow(String asset, int rule, int anchorId) {
        int size = realSize(60F);
        ImageView arrow = new ImageView(getContext());
        LayoutParams lp = new LayoutParams(size, size);
        lp.addRule(rule, anchorId);
        lp.addRule(CENTER_VERTICAL);
        addView(arrow, lp);
        ImgLoader.load(asset).size(size).into(arrow);
        return arrow;
    }

    /**
     * Shows the time left until the chain's end_time and runs again a second later; an end time
     * passed or unset shows nothing.
     */
    private void updateCountdown() {
        removeCallbacks(countdown);
        timeText.setLength(0);
        Util.conversion(timeText, (int) ((mTriggerInfo.chainInfo.endTime - KGGiftStore.get().getConfig().syncServerTime()) / 1000), Integer.MAX_VALUE);
        tv_time.getPaint().setTextSize(realSizeF(22F));
        TvUtil.autoFitText(tv_time, timeText.toString(), tv_time.getLayoutParams().width, tv_time.getLayoutParams().height);
        postDelayed(countdown, 1000);
    }

    /**
     * A trigger has no window: an empty gift-package tab stands in (window_type 1, empty window id
     * and key, which the signed pack check needs as strings), and the trigger's one chain is chain 0.
     */
    private void buyShownPackage() {
        GiftPkgChainInfo chainInfo = mTriggerInfo.chainInfo;
        GiftPkgTabInfo window = new GiftPkgTabInfo();
        window.windowId = window.windowKey = "";
        startBuy(new PayParams().windowInfo(window).triggerInfo(mTriggerInfo).setMallAction(PayParams.TRIGGER)
                .chainInfo(chainInfo).chainIndex(0)
                .giftPkgInfo(chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex)).giftPkgIndex(chainInfo.curGiftPkgIndex)
                .actionFrom("popup"));
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        updateUI();
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        removeCallbacks(countdown);
    }
}
