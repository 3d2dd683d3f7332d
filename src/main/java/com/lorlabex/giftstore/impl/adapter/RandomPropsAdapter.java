/*
 * Shows ItemPropInfo entries as icon tiles whose badge gives each entry's amount as either one
 * number or a min-max range. Each cell is a RelativeLayout of the adapter's item size holding one
 * icon. The badge is configured once when the holder is created, and only its text changes on
 * bind. With isSpe set, binds also put each entry's own quality animation on the icon as its
 * foreground.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ItemPropInfo;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

public class RandomPropsAdapter extends KGAdapter<RandomPropsAdapter.OptionalPropsHolder> {

    private int mItemWidth;
    private int mItemHeight;
    private List<ItemPropInfo> mData;
    /**
     * Fixed for the adapter's life; it stays false unless the three-argument constructor is used.
     */
    private boolean isSpe;

    public RandomPropsAdapter(int itemW, int itemH) {
        super();
        this.mItemWidth = itemW;
        this.mItemHeight = itemH;
        this.mData = new ArrayList<>();
        this.isSpe = false;
    }

    public RandomPropsAdapter(int itemW, int itemH, boolean isSpe) {
        this(itemW, itemH);
        this.isSpe = isSpe;
    }

    /**
     * Returns the live backing list, so the entries placed in it are what onBindViewHolder reads
     * by position.
     */
    @Override
    public List<?> getData() {
        return mData;
    }

    @NonNull
    @Override
    public OptionalPropsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RelativeLayout rel_root = new RelativeLayout(parent.getContext());
        rel_root.setLayoutParams(new RecyclerView.LayoutParams(mItemWidth, mItemHeight));
        return new OptionalPropsHolder(rel_root).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionalPropsHolder holder, int position) {
        holder.bindHolder(mData.get(position));
    }

    class OptionalPropsHolder extends KGHolder<OptionalPropsHolder> implements View.OnClickListener {

        private PropIconView v_res_icon;
        public OptionalPropsHolder(View itemView) {
            super(itemView);
            RelativeLayout rel_root = (RelativeLayout) itemView;
            Context mContext = rel_root.getContext();

            // Icon
            {
                // The icon is built with the item width as its size but laid out at item width by
                // item height, anchored at the cell's top-left with no centering rule.
                v_res_icon = new PropIconView(mContext, mItemWidth);
                v_res_icon.setCountViewParams(KGGiftStore.realSize(20), KGGiftStore.realSizeF(14));
                rel_root.addView(v_res_icon, new RelativeLayout.LayoutParams(mItemWidth, mItemHeight));
                v_res_icon.setOnClickListener(this);
            }
        }

        public void bindHolder(ItemPropInfo data) {
            v_res_icon.setIconImage(data.getImage_quality(), data.getImage(), data.getImage_chip(), data.defQualityImg());
            // A fixed amount shows as one number and a range as min-max: a min of 5 and a max of 5
            // give "5", while a min of 3 and a max of 7 give "3-7"; the result then passes through
            // formatPropsCount.
            String count = data.getMin_value() == data.getMax_value() ? String.valueOf(data.getMin_value()) : data.getMin_value() + "-" + data.getMax_value();
            v_res_icon.setCountText(Util.formatPropsCount(count));

            // isSpe is fixed per adapter. An item without a quality animation gets no foreground,
            // which also clears one left by the item this recycled holder showed before.
            if (isSpe) {
                AnimationDrawable foreground = data.getQualityAnimation();
                v_res_icon.setForeground(foreground);
                if (foreground != null) {
                    foreground.start();
                }
            }
        }
    }
}
