/*
 * Mirrors KGActivityView for tabs typed as the general TabInfo. The factory yields a
 * KGHomePageActivityView only when the tab is a HomePageTabInfo, and null for any other tab. The
 * constructors set the tab, the source tag and the scale before calling initView. Listener
 * interfaces come from KGActivityView, so one host listener can serve both kinds of panel.
 * Detaching clears the image url cache and puts every chain of the tab back on its front side.
 */
package com.lorlabex.giftstore.views;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.HomePageTabInfo;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.views.homepage.KGHomePageActivityView;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.Set;

public abstract class KGCommonActivityView extends KGViewGroup {

    protected float scale = 1f;
    protected TabInfo mTabInfo;
    protected OnItemClickListener mItemClickListener;
    protected KGActivityView.OnMaxItemPositionChangedListener mMaxItemPositionChangedListener;
    protected KGActivityView.OnActivityViewClickListener mOnActivityViewClickListener;
    protected String actionFrom; //标识数据来源
    protected boolean isPopup;

    /**
     * The instanceof test is false for null, so a null tab yields null rather than an exception.
     */
    public static KGCommonActivityView create(TabInfo tabInfo, String actionFrom, int questionMarkRight) {
        if (tabInfo instanceof HomePageTabInfo) {
            //首页
            return new KGHomePageActivityView(tabInfo, actionFrom, questionMarkRight);
        }

        return null;
    }

    /**
     * Runs from the base constructor, before any field that a subclass assigns itself has been
     * set.
     */
    protected abstract void initView(int questionMarkRight);

    public abstract void updateData(TabInfo data);

    public abstract void updateUI();

    public abstract int findFirstVisibleItemPosition();

    public abstract int findLastVisibleItemPosition();

    public abstract Set<Integer> findVisibleItemIndexSet();

    public String getTabWindowId() {
        return mTabInfo != null ? mTabInfo.windowId : "";
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mItemClickListener = l;
    }

    public void setOnMaxItemPositionChangedListener(KGActivityView.OnMaxItemPositionChangedListener l) {
        mMaxItemPositionChangedListener = l;
    }

    public void setOnActivityViewClickListener(KGActivityView.OnActivityViewClickListener l) {
        mOnActivityViewClickListener = l;
    }

    public KGCommonActivityView(TabInfo tabInfo, String actionFrom, int questionMarkRight) {
        super(KGTools.getActivity());
        mTabInfo = tabInfo;
        this.actionFrom = actionFrom;
        this.setIsAddToWindowManager(false);
        initView(questionMarkRight);
    }

    public KGCommonActivityView(TabInfo tabInfo, String actionFrom, int questionMarkRight, float scale) {
        super(KGTools.getActivity());
        mTabInfo = tabInfo;
        this.actionFrom = actionFrom;
        this.setIsAddToWindowManager(false);
        // Scale is set before initView so the layout built there already uses it.
        this.scale = scale;
        initView(questionMarkRight);
    }

    /**
     * Unlike getTabWindowId this does not check mTabInfo, so it expects a tab to be set; the tab's
     * window_bg_img key is turned into a url through ImgToUrl.keyToUrl.
     */
    public String getBgImagePath() {
        return ImgToUrl.keyToUrl(mTabInfo.window_bg_img);
    }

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
     * Truncates the scaled size: a base of 41 at scale 0.75 gives 30.75, which becomes 30.
     */
    protected int realSizeSelf(float size) {
        return (int) (KGGiftStore.realSize(size) * scale);
    }

    protected int realSizeFSelf(float size) {
        return (int) (KGGiftStore.realSizeF(size) * scale);
    }
}
