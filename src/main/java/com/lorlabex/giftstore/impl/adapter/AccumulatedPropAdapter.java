/*
 * Adapts a list of gift package items into fixed-height rows, each an icon with a count overlay
 * beside a text description of up to three lines. The adapter fixes the row width at construction;
 * each holder builds its views in code once, and bindHolder fills them with an item's name, images
 * and formatted count.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"all"})
public class AccumulatedPropAdapter extends KGAdapter<AccumulatedPropAdapter.AccumulatedPropHolder> {
    // Row width in pixels; the description's width is derived from it.
    private final int             mWidth;
    private       List<GiftPkgItemInfo> mData;

    public AccumulatedPropAdapter(int width) {
        this.mWidth = width;
        this.mData = new ArrayList<>();
    }

    @Override
    public List<GiftPkgItemInfo> getData() {
        return this.mData;
    }

    @Override
    public AccumulatedPropHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout containerView = new RelativeLayout(parent.getContext());
        // Row height equals the icon size, so each row is exactly one square icon tall.
        containerView.setLayoutParams(new RecyclerView.LayoutParams(mWidth, KGGiftStore.realSize(42f)));

        return new AccumulatedPropHolder(containerView).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(AccumulatedPropHolder holder, int position) {
        holder.bindHolder(this.mData.get(position));
    }

    class AccumulatedPropHolder extends KGHolder<AccumulatedPropHolder> {

        private PropIconView propIconView;
        private TextView mPropItemDesc;

        public AccumulatedPropHolder(View itemView) {
            super(itemView);
            RelativeLayout containerView = (RelativeLayout) itemView;

            // Square icon, the same 42 scaled units as the row height.
            int iconSize = KGGiftStore.realSize(42f);
            this.propIconView = new PropIconView(containerView.getContext(), iconSize);
            this.propIconView.setId(VTools.getId());
            this.propIconView.setCountViewParams(KGGiftStore.realSize(13f), KGGiftStore.realSizeF(10f));

            containerView.addView(this.propIconView, new RelativeLayout.LayoutParams(iconSize, iconSize));

            this.mPropItemDesc = new TextView(containerView.getContext());
            int margin = KGGiftStore.realSize(5f);
            mPropItemDesc.setId(VTools.getId());
            mPropItemDesc.setTextColor(Color.parseColor("#381303"));
            mPropItemDesc.setIncludeFontPadding(false);
            mPropItemDesc.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            mPropItemDesc.setMaxLines(3);
            mPropItemDesc.setPadding(margin, margin, margin, margin);

            // Description takes what is left after the icon and two margins: with mWidth 300, icon
            // 42 and margin 5 it is 248 wide and 42 tall.
            this.mLpPropItemDesc = new RelativeLayout.LayoutParams(mWidth - iconSize - (margin * 2), iconSize);
            this.mLpPropItemDesc.addRule(RelativeLayout.RIGHT_OF, propIconView.getId());
            containerView.addView(mPropItemDesc, this.mLpPropItemDesc);
        }

        /**
         * Assigned in the constructor and read in bindHolder as the box the name must fit into.
         */
        private RelativeLayout.LayoutParams mLpPropItemDesc;

        protected void bindHolder(GiftPkgItemInfo data) {
            // Resets the starting text size on every bind, so fitting a recycled row begins from
            // 16 scaled px, not from the previous item's fitted size.
            mPropItemDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(16f));
            TvUtil.autoFitMoreLine(mPropItemDesc, data.name, mLpPropItemDesc.width, mLpPropItemDesc.height);
            // Icon chooses among quality frame, main image, chip overlay and default quality image
            // from the item.
            propIconView.setIconImage(data.imgQuality(), data.img(), data.imgChip(), data.defQualityImg());
            // Count text is formatted by Util.formatPropsCount, not shown raw.
            propIconView.setCountText(Util.formatPropsCount(data.nums));
        }
    }
}
