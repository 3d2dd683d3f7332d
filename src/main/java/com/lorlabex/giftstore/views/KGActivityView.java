/*
 * Provides the abstract base for activity tab panels and a factory that picks the concrete panel
 * from the tab's activityType string. Each constructor stores the tab, the data source tag and an
 * optional scale, and turns off adding to the window manager. Only then does it call the
 * subclass's initView, so initView can read all of these. Hosts register item-click, max-position
 * and view-click listeners, which subclasses read from the protected fields; subclasses also
 * supply the data refresh, UI refresh and visible-item queries. On detach the image url cache is
 * cleared and every gift package chain of the tab is set back to its front side.
 */
package com.lorlabex.giftstore.views;

import android.view.View;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.impl.views.ActivityAccumulatedSpendNViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityBuyNSendMViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityCumulativePurchaseViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityDailyPackageViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityFirstChargeVIewImpl;
import com.lorlabex.giftstore.impl.views.ActivityGrowthFundViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityOptionalGiftViewImpl;
import com.lorlabex.giftstore.impl.views.ActivitySingleBuyNSendMViewImpl;
import com.lorlabex.giftstore.impl.views.ActivitySingleGiftPkgViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityTaskCardViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityWeekMonthCardViewImpl;
import com.lorlabex.giftstore.impl.views.blackmysterystore.ActivityBlackMysteryStoreViewImpl;
import com.lorlabex.giftstore.impl.views.mysterystore.ActivityMysteryStoreViewImpl;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.Set;

public abstract class KGActivityView extends KGViewGroup {

    /**
     * Multiplies every size from realSizeSelf and realSizeFSelf; it stays 1 unless the
     * four-argument constructor is used.
     */
    protected float scale = 1f;
    protected ActivityTabInfo mTabInfo;
    protected OnItemClickListener mItemClickListener;
    protected OnMaxItemPositionChangedListener mMaxItemPositionChangedListener;
    protected OnActivityViewClickListener mOnActivityViewClickListener;
    protected String actionFrom; //标识数据来源
    protected boolean isPopup;

    /**
     * Maps each known activityType to its panel class and returns null for any other type, so
     * callers must check the result. A null activityType throws NullPointerException, because a
     * Java switch on a String calls hashCode on it.
     */
    public static KGActivityView create(ActivityTabInfo tabInfo, String actionFrom, int questionMarkRight) {
        switch (tabInfo.activityType) {
            case "growth_fund":
                return new ActivityGrowthFundViewImpl(tabInfo, actionFrom, questionMarkRight);
            case "pay_progress":
                return new ActivityCumulativePurchaseViewImpl(tabInfo, actionFrom, questionMarkRight);
            case "single_group_sales":
                return new ActivitySingleGiftPkgViewImpl(tabInfo, actionFrom, questionMarkRight);
            case "daily_package":
                return new ActivityDailyPackageViewImpl(tabInfo, actionFrom, questionMarkRight);
            case "optional_package":
                return new ActivityOptionalGiftViewImpl(tabInfo, actionFrom, questionMarkRight);
            case "mystery_store":
                return new ActivityMysteryStoreViewImpl(tabInfo, actionFrom, questionMarkRight);
            case "black_mystery_store":
                return new ActivityBlackMysteryStoreViewImpl(tabInfo, actionFrom, questionMarkRight);
            case "single_buy_n_send_m":
                return new ActivitySingleBuyNSendMViewImpl(tabInfo, actionFrom, questionMarkRight);
            case "first_charge":
                return new ActivityFirstChargeVIewImpl(tabInfo, actionFrom, questionMarkRight);
            case "supply_package":
                return new ActivityWeekMonthCardViewImpl(tabInfo, actionFrom, questionMarkRight);
            case "task_card":
                return new ActivityTaskCardViewImpl(tabInfo, actionFrom, questionMarkRight);
            case "buy_n_send_m":
                return new ActivityBuyNSendMViewImpl(tabInfo, actionFrom, questionMarkRight);
            case "accumulated_spend_n":
                return new ActivityAccumulatedSpendNViewImpl(tabInfo, actionFrom, questionMarkRight);
        }
        return null;
    }

    /**
     * Receives questionMarkRight from the constructor. It runs inside the base constructor, so
     * fields that a subclass initializes in its own declarations or constructor body are not yet
     * set here.
     */
    protected abstract void initView(int questionMarkRight);

    public abstract void updateData(ActivityTabInfo data);

    public abstract void updateUI();

    public abstract String getActivityType();

    public abstract int findFirstVisibleItemPosition();

    public abstract int findLastVisibleItemPosition();

    public abstract Set<Integer> findVisibleItemIndexSet();

    /**
     * Returns an empty string rather than null when no tab is attached, so callers can compare the
     * result directly.
     */
    public String getTabWindowId() {
        return mTabInfo != null ? mTabInfo.windowId : "";
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mItemClickListener = l;
    }

    public void setOnMaxItemPositionChangedListener(OnMaxItemPositionChangedListener l) {
        mMaxItemPositionChangedListener = l;
    }

    public void setOnActivityViewClickListener(OnActivityViewClickListener l) {
        mOnActivityViewClickListener = l;
    }

    public KGActivityView(ActivityTabInfo tabInfo, String actionFrom, int questionMarkRight) {
        super(KGTools.getActivity());
        mTabInfo = tabInfo;
        this.actionFrom = actionFrom;
        this.setIsAddToWindowManager(false);
        initView(questionMarkRight);
    }

    public KGActivityView(ActivityTabInfo tabInfo, String actionFrom, int questionMarkRight, float scale) {
        super(KGTools.getActivity());
        mTabInfo = tabInfo;
        this.actionFrom = actionFrom;
        this.setIsAddToWindowManager(false);
        // Scale is assigned before initView so any size computed while the views are built already
        // uses it; reversing these two steps would build the views at scale 1.
        this.scale = scale;
        initView(questionMarkRight);
    }

    /**
     * Returns null here; panels that have their own background override it.
     */
    public String getBgImagePath() {
        return null;
    }

    /**
     * After detach every chain of the tab has isFront set to true, so the next display of the same
     * data starts on the front side.
     */
    @Override
    protected void onDetached() {
        ImgToUrl.clearCache();
        if (mTabInfo != null) {
            for (int i = mTabInfo.giftPkgChainInfos.size() - 1; i >= 0; i--) {
                //充值购买弹框销毁后，可以切换成正、反面
                mTabInfo.giftPkgChainInfos.get(i).isFront = true;
            }
        }
    }

    /**
     * Truncates toward zero after scaling: if KGGiftStore.realSize returns 25 and scale is 0.9,
     * the product is 22.5 and the result is 22, not 23.
     */
    protected int realSizeSelf(float size) {
        return (int) (KGGiftStore.realSize(size) * scale);
    }

    /**
     * Same as realSizeSelf but starts from KGGiftStore.realSizeF; the cast to int still drops any
     * fraction.
     */
    protected int realSizeFSelf(float size) {
        return (int) (KGGiftStore.realSizeF(size) * scale);
    }

    /**
     * Two callbacks share the name onClick. The first passes the clicked view together with its
     * background view; the second passes an arbitrary value with a type code. Which one is called
     * is up to each panel.
     */
    public interface OnActivityViewClickListener {
        void onClick(View v, View bgView, int index);

        void onClick(Object value, View v, int index, int type);

    }

    public interface OnMaxItemPositionChangedListener {
        void onMaxItemPositionChanged(int position);
    }
}
