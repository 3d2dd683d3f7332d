/*
 * Feeds the tab column. It holds a TabInfo list and creates RelativeLayout cells of fixed width
 * and height. Each cell goes to a LeftTabHolder together with the cutout value from the
 * constructor, and binding passes the TabInfo at each position.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;

import java.util.ArrayList;
import java.util.List;

public final class LeftTabAdapter extends KGAdapter<LeftTabHolder> {
    private final int itemWidth;
    private final int itemHeight;
    /**
     * Passed unchanged to every holder this adapter creates.
     */
    private final int cutout;
    private List<TabInfo> mData;

    public LeftTabAdapter(int itemWidth, int itemHeight, int cutout) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.cutout = cutout;
        mData = new ArrayList<>();
    }

    @Override
    public List<TabInfo> getData() {
        // Returns the list itself, so callers change the tabs by editing it directly.
        return mData;
    }

    @Override
    public LeftTabHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RelativeLayout rl_parent = new RelativeLayout(viewGroup.getContext());
        rl_parent.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemHeight));
        return new LeftTabHolder(rl_parent, cutout).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(LeftTabHolder holder, int position) {
        holder.bindHolder(mData.get(position));
    }
}
