/*
 * Lays out the items inside one buy-N-get-M package as inset rows 52 scaled units high, and hands
 * each item to its holder for drawing.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 买n赠m，礼包道具控件
 */
@SuppressWarnings({"all"})
public class ActivityBuyNSendMGiftPkgPropAdapter extends KGAdapter<ActivityBuyNSendMGiftPkgPropHolder> {
    // Outer width available per row; margins are taken from it in onCreateViewHolder.
    private final  int         mItemWidth;
    private List<GiftPkgItemInfo> mData;

    public ActivityBuyNSendMGiftPkgPropAdapter(int itemWidth) {
        this.mItemWidth = itemWidth;
        this.mData = new ArrayList<>();
    }

    @Override
    public List<GiftPkgItemInfo> getData() {
        return this.mData;
    }

    @Override
    public ActivityBuyNSendMGiftPkgPropHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout containerView = new RelativeLayout(parent.getContext());
        int padding = KGGiftStore.realSize(12f);
        // Row width is itemWidth minus equal left and right margins, so row plus margins fills
        // itemWidth: with itemWidth 300 and padding 12 the row is 276 wide.
        final RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(mItemWidth - (padding * 2), KGGiftStore.realSize(52f));
        lp.rightMargin = padding;
        lp.leftMargin = padding;
        // Top margin spaces consecutive rows 8 scaled units apart.
        lp.topMargin = KGGiftStore.realSize(8f);
        containerView.setLayoutParams(lp);

        return new ActivityBuyNSendMGiftPkgPropHolder(containerView).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(ActivityBuyNSendMGiftPkgPropHolder holder, int position) {
        holder.bindHolder(this.mData.get(position));
    }
}
