/*
 * Keeps a GiftPkgItemInfo list and creates fixed-size RelativeLayout cells with a small top
 * margin. Each cell is wrapped in a PopPropHolder, and onBindViewHolder passes it the item at that
 * position.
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

public final class BigGiftPkgPropAdapter extends KGAdapter<PopPropHolder> {
    private final int mItemWidth;
    private final int mItemHeight;
    private final List<GiftPkgItemInfo> mData;

    public BigGiftPkgPropAdapter(int mItemWidth, int mItemHeight) {
        this.mItemWidth = mItemWidth;
        this.mItemHeight = mItemHeight;
        mData = new ArrayList<>();
    }

    @Override
    public List<GiftPkgItemInfo> getData() {
        // Returns the list itself, so callers fill or change the bound data through it.
        return mData;
    }

    @Override
    public PopPropHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RelativeLayout rl_parent = new RelativeLayout(viewGroup.getContext());
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(mItemWidth, mItemHeight);
        // A top margin of 5 scaled units separates cells, including one above the first cell.
        layoutParams.topMargin = KGGiftStore.realSize(5f);
        rl_parent.setLayoutParams(layoutParams);
        return new PopPropHolder(rl_parent).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(PopPropHolder holder, int position) {
        holder.bindHolder(mData.get(position));
    }
}
