/*
 * Supplies fixed-size gift-package rows to a RecyclerView. Each row is a bare RelativeLayout given
 * the item width and height from the constructor plus scaled left and top margins.
 * SmallGiftPkgPropHolder fills the row, and binding passes the entry at the same position in the
 * backing list.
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

public class SmallGiftPkgPropsAdapter extends KGAdapter<SmallGiftPkgPropHolder> {

    private int mItemWidth;
    private int mItemHeight;

    private List<GiftPkgItemInfo> mData;

    public SmallGiftPkgPropsAdapter(
            int width,
            int height
    ) {
        this.mItemWidth = width;
        this.mItemHeight = height;
        this.mData = new ArrayList<>();
    }

    @Override
    public List<GiftPkgItemInfo> getData() {
        // The live list is returned, so callers fill or change it in place and then notify the
        // adapter.
        return mData;
    }

    @NonNull
    @Override
    public SmallGiftPkgPropHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RelativeLayout rl_root = new RelativeLayout(parent.getContext());

        RecyclerView.LayoutParams rcp = new RecyclerView.LayoutParams(mItemWidth, mItemHeight);
        rcp.leftMargin = KGGiftStore.realSize(10);
        rcp.topMargin = KGGiftStore.realSize(7);

        // The params must be set before the holder is created, because the holder's constructor
        // reads this width and height to size its children.
        rl_root.setLayoutParams(rcp);

        return new SmallGiftPkgPropHolder(rl_root).setAdapter(this);

    }

    @Override
    public void onBindViewHolder(@NonNull SmallGiftPkgPropHolder holder, int position) {
        // The position indexes the backing list directly, so the list must not shrink without
        // notifying the adapter.
        holder.bindHolder(mData.get(position));
    }

}
