/*
 * Lists the gift package chains of a buy-N-get-M activity in fixed-size cells. updateData copies
 * the chains from a tab and picks spacing from how many there are. Full binds pass that spacing to
 * the holder; partial binds pass only the first payload. The holder does the drawing.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 买n赠m 商城显示礼包
 */
@SuppressWarnings({"all"})
public class ActivityBuyNSendMGiftPkgAdapter extends KGAdapter<ActivityBuyNSendMGiftPkgHolder> {

    private List<GiftPkgChainInfo> mData = new ArrayList<>();
    private ActivityTabInfo mTabInfo;

    private int otherLeftMargin;
    private int firstLeftMargin;

    // Must be called before binding, since binds read mTabInfo and the margins set here. A null
    // tab clears the list.
    public void updateData(ActivityTabInfo tabInfo) {
        this.mTabInfo = tabInfo;
        this.mData.clear();
        if (null != this.mTabInfo) {
            this.mData.addAll(this.mTabInfo.giftPkgChainInfos);
        }

        // Fewer than four packages get wider spacing, 1 before the first and 10 between the
        // others; four or more use 0 and 3.
        if (null != this.mData && this.mData.size() < 4) {
            this.otherLeftMargin = KGGiftStore.realSize(10F);
            this.firstLeftMargin = KGGiftStore.realSize(1F);
        } else {
            this.otherLeftMargin = KGGiftStore.realSize(3F);
            this.firstLeftMargin = 0;
        }
    }

    @Override
    public List<GiftPkgChainInfo> getData() {
        return this.mData;
    }

    @Override
    public ActivityBuyNSendMGiftPkgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout containerView = new RelativeLayout(parent.getContext());
        // Cells are 292 by 357 scaled units, independent of the package count.
        int mContainerWidth = KGGiftStore.realSize(214 + 78);
        containerView.setLayoutParams(new RecyclerView.LayoutParams(mContainerWidth, KGGiftStore.realSize(357)));

        return new ActivityBuyNSendMGiftPkgHolder(containerView).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(ActivityBuyNSendMGiftPkgHolder holder, int position, List<Object> payloads) {
        // With no payload a full rebind runs with margins; otherwise only the first payload goes
        // to the holder, and any others are ignored.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.bindHolder(this.mTabInfo, position, payloads.get(0));
        }
    }

    @Override
    public void onBindViewHolder(ActivityBuyNSendMGiftPkgHolder holder, int position) {
        holder.bindHolder(this.mTabInfo, position, this.firstLeftMargin, this.otherLeftMargin);
    }
}
