/*
 * Keeps a list of GiftPkgItemInfo and creates fixed-size RelativeLayout cells, each wrapped in an
 * ActivitySingleGiftPkgPropHolder that shows one icon with its count. Callers fill the list
 * returned by getData, and onBindViewHolder hands the item at each position to its holder.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActivitySingleGiftPkgPropAdapter extends KGAdapter<ActivitySingleGiftPkgPropHolder> {
    private int mItemWidth;
    private int mItemHeight;
    private List<GiftPkgItemInfo> mData;

    public ActivitySingleGiftPkgPropAdapter(int iItemWidth, int iItemHeight) {
        mItemWidth = iItemWidth;
        mItemHeight = iItemHeight;
        mData = new ArrayList<>();
    }

    @Override
    public List<GiftPkgItemInfo> getData() {
        // Returns the list itself rather than a copy, so callers change the bound data by editing
        // it directly.
        return mData;
    }

    @Override
    public ActivitySingleGiftPkgPropHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RelativeLayout rl_container = new RelativeLayout(viewGroup.getContext());
        // Each cell is an empty container sized by the constructor arguments; the holder adds its
        // icon to it.
        rl_container.setLayoutParams(new RecyclerView.LayoutParams(mItemWidth, mItemHeight));
        return new ActivitySingleGiftPkgPropHolder(rl_container).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(ActivitySingleGiftPkgPropHolder holder, int position) {
        holder.bindHolder(mData.get(position));
    }
}
