/*
 * Abstract base for the gold gift tab views: it holds the tab data, the action source and an item
 * click listener, and builds its layout through the subclass's initView during construction.
 * create always returns a KGGoldGiftViewImpl. New tab data goes through updateDataAndView, which
 * stores it with updateData before redrawing with updateView. updateView also runs on every
 * attach, so a view that is shown again reflects the latest stored data.
 */
package com.lorlabex.giftstore.views;

import com.lorlabex.giftstore.data.GoldPkgTabInfo;
import com.lorlabex.giftstore.impl.views.KGGoldGiftViewImpl;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

/**
 * 金光礼包view父类。
 */
public abstract class KGGoldGiftView extends KGViewGroup {

    protected       GoldPkgTabInfo   mTabInfo;
    protected       String           actionFrom;
    protected       OnItemClickListener mItemClickListener;

    protected       int questionMarkRightOffset;

    public KGGoldGiftView(GoldPkgTabInfo tabInfo, String actionFrom, int questionMarkRightOffset) {
        super(KGTools.getActivity());
        mTabInfo = tabInfo;
        this.actionFrom = actionFrom;
        setIsAddToWindowManager(false);
        // initView runs before any field initializers of the subclass have run, so it should rely
        // only on the fields assigned above.
        initView();
    }

    public static KGGoldGiftView create(GoldPkgTabInfo tabInfo, String actionFrom, int questionMarkRightOffset) {
        return new KGGoldGiftViewImpl(tabInfo, actionFrom, questionMarkRightOffset);
    }

    public void updateDataAndView(GoldPkgTabInfo goldPkgTabInfo) {
        updateData(goldPkgTabInfo);
        updateView();
    }

    /**
     * 初始化view
     */
    protected abstract void initView();

    /**
     * 刷新数据
     */
    public abstract void updateData(GoldPkgTabInfo tabInfo);

    /**
     * 刷新view
     */
    public abstract void updateView();

    @Override
    protected void onAttached() {
        super.onAttached();
        updateView();
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
}
