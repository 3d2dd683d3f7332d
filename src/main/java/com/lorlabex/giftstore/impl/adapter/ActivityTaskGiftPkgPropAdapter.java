/*
 * Works like the single-prop adapter, but also holds one BigDecimal percent that is shared by all
 * rows. Each bind passes the percent along with the item, so the holder can show a bonus amount
 * under the icon. The percent starts at zero, which means no bonus text is shown.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ActivityTaskGiftPkgPropAdapter extends KGAdapter<ActivityTaskGiftPkgPropHolder> {
    private final int mItemWidth;
    private final int mItemHeight;
    private final List<GiftPkgItemInfo> mData;
    /**
     * One value for every row. setPercent only stores it, so visible rows change only when they
     * are next bound.
     */
    private BigDecimal mPercent;


    public ActivityTaskGiftPkgPropAdapter(int iItemWidth, int iItemHeight) {
        mItemWidth = iItemWidth;
        mItemHeight = iItemHeight;
        mData = new ArrayList<>();
        mPercent = new BigDecimal(0);
    }

    @Override
    public List<GiftPkgItemInfo> getData() {
        return mData;
    }

    @Override
    public ActivityTaskGiftPkgPropHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RelativeLayout rl_container = new RelativeLayout(viewGroup.getContext());
        rl_container.setLayoutParams(new RecyclerView.LayoutParams(mItemWidth, mItemHeight));
        return new ActivityTaskGiftPkgPropHolder(rl_container).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(ActivityTaskGiftPkgPropHolder holder, int position) {
        holder.bindHolder(mData.get(position), mPercent);
    }

    /**
     * Must not be null, because the holder calls compareTo on it during every bind.
     */
    public void setPercent(BigDecimal mPercent) {
        this.mPercent = mPercent;
    }
}
