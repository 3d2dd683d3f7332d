/*
 * Deprecated adapter that feeds GiftPkgItemInfo entries to PopPropHolder rows of one fixed size.
 * Each row root is a fresh RelativeLayout that is given its size and margins before the holder is
 * built, because the holder lays out its children from those params.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class PopPropsAdapter extends KGAdapter<PopPropHolder> {

    private int mItemWidth;
    private int mItemHeight;
    private List<GiftPkgItemInfo> mData;

    public PopPropsAdapter(int itemW, int itemH) {
        super();
        this.mItemWidth = itemW;
        this.mItemHeight = itemH;
        this.mData = new ArrayList<>();
    }

    @Override
    public List<GiftPkgItemInfo> getData() {
        return mData;
    }

    @NonNull
    @Override
    public PopPropHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RelativeLayout rel_root = new RelativeLayout(parent.getContext());
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(mItemWidth, mItemHeight);
        // Scaled margins of 12 on the left and 7 on the top space neighbouring rows; they sit
        // outside the item size the holder reads and do not shrink it.
        lp.leftMargin = KGGiftStore.realSize(12);
        lp.topMargin = KGGiftStore.realSize(7);
        rel_root.setLayoutParams(lp);
        return new PopPropHolder(rel_root).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(@NonNull PopPropHolder holder, int position) {
        holder.bindHolder(mData.get(position));
    }
}
