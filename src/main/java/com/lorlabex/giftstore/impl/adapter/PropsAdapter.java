/*
 * Shows GiftPkgItemInfo entries as icon tiles with a count badge, one RelativeLayout cell per
 * item. The inner holder is a non-static class, so it reads the adapter's item width and isSpe
 * flag directly. Each cell centers a square icon whose side is the item width and configures the
 * badge once at creation; a bind sets the icon images and the formatted count. With isSpe set,
 * every bind also puts a running animation over the icon.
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
import com.lorlabex.giftstore.animation.AnimationUtil;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

public class PropsAdapter extends KGAdapter<PropsAdapter.OptionalPropsHolder> {

    private int mItemWidth;
    private int mItemHeight;
    private List<GiftPkgItemInfo> mData;
    /**
     * Fixed for the adapter's life; it stays false unless the three-argument constructor is used.
     */
    private boolean isSpe;

    public PropsAdapter(int itemW, int itemH) {
        super();
        this.mItemWidth = itemW;
        this.mItemHeight = itemH;
        this.mData = new ArrayList<>();
        this.isSpe = false;
    }

    public PropsAdapter(int itemW, int itemH, boolean isSpe) {
        this(itemW, itemH);
        // Assigned after the chained constructor has already set it to false.
        this.isSpe = isSpe;
    }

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

            // Center icon
            {
                // The icon is square with the item width as its side, so in a cell taller than it
                // is wide it is centered with free space above and below.
                v_res_icon = new PropIconView(mContext, mItemWidth);
                // The badge is configured once here, since bindHolder only changes its text.
                v_res_icon.setCountViewParams(KGGiftStore.realSize(20), KGGiftStore.realSizeF(14));
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mItemWidth, mItemWidth);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                rel_root.addView(v_res_icon, lp);
                v_res_icon.setOnClickListener(this);
            }
        }

        public void bindHolder(GiftPkgItemInfo data) {
            v_res_icon.setIconImage(data.imgQuality(), data.img(), data.imgChip(), data.defQualityImg());
            v_res_icon.setCountText(Util.formatPropsCount(data.nums));
            if (isSpe) {
                AnimationDrawable foreground = AnimationUtil.getQuality_3();
                // When no animation drawable is returned, the icon's foreground is left as it was.
                if (foreground != null) {
                    v_res_icon.setForeground(foreground);
                    foreground.start();
                }
            }
        }
    }
}
