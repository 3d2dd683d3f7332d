/*
 * Lists cumulative reward rows. Each row is as wide as the constructor width and 42 scaled units
 * tall, and holds an icon, a name box and a right-side count prefixed with "x". The inner holder
 * builds the three views once and keeps the text boxes' layout params as fields. That lets
 * bindHolder fit text into the same boxes on every bind. Callers fill the list from getData, and
 * onBindViewHolder passes each item to its holder.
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

public class CumulativePropAdapter extends KGAdapter<CumulativePropAdapter.CumulativePropHolder> {
    private final int mWidth;
    private List<GiftPkgItemInfo> mData;


    public CumulativePropAdapter(int mWidth) {
        this.mWidth = mWidth;
        this.mData = new ArrayList<>();
    }

    @Override
    public List<GiftPkgItemInfo> getData() {
        // Returns the list itself rather than a copy, so callers edit it directly.
        return mData;
    }

    @Override
    public CumulativePropHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RelativeLayout rlContainer = new RelativeLayout(viewGroup.getContext());
        // The row height matches the holder's 42-unit icon size, so the icon and both text boxes
        // fill the row's height.
        rlContainer.setLayoutParams(new RecyclerView.LayoutParams(mWidth, KGGiftStore.realSize(42f)));
        return new CumulativePropHolder(rlContainer).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(CumulativePropHolder viewHolder, int position) {
        viewHolder.bindHolder(mData.get(position));
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its enclosing adapter.
     */
    class CumulativePropHolder extends KGHolder<CumulativePropHolder> implements View.OnClickListener {

        private PropIconView propIconView;
        private TextView mPropItemDesc;
        /**
         * Kept as a field so bindHolder can read the box width and height directly when fitting
         * text.
         */
        private RelativeLayout.LayoutParams mLpPropItemDesc;
        private TextView mPropCount;
        private final RelativeLayout.LayoutParams mPropCountLp;

        public CumulativePropHolder(View itemView) {
            super(itemView);
            RelativeLayout rlContainer = (RelativeLayout) itemView;

            int iconSize = KGGiftStore.realSize(42f);
            propIconView = new PropIconView(rlContainer.getContext(), iconSize);
            // A generated id is needed because the description box is placed RIGHT_OF the icon.
            propIconView.setId(VTools.getId());
            RelativeLayout.LayoutParams propIconViewLp = new RelativeLayout.LayoutParams(iconSize, iconSize);
            rlContainer.addView(propIconView, propIconViewLp);

            mPropItemDesc = new TextView(rlContainer.getContext());
            int desPadding = KGGiftStore.realSize(5f);
            int desHeightPadding = KGGiftStore.realSize(1f);
            mPropItemDesc.setId(VTools.getId());
            mPropItemDesc.setTextColor(Color.parseColor("#D3CBB4"));
            mPropItemDesc.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // Gravity START and text alignment VIEW_START both make the text begin at the leading
            // edge, including in right-to-left layouts.
            mPropItemDesc.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            mPropItemDesc.setPadding(desPadding, desHeightPadding, desPadding, desHeightPadding);

            // The description box has a fixed width of 200 scaled units and uses the icon's
            // height.
            mLpPropItemDesc = new RelativeLayout.LayoutParams(KGGiftStore.realSize(200f), iconSize);
            mLpPropItemDesc.addRule(RelativeLayout.RIGHT_OF, propIconView.getId());
            rlContainer.addView(mPropItemDesc, mLpPropItemDesc);

            mPropCount = new TextView(rlContainer.getContext());
            mPropCount.setId(VTools.getId());
            mPropCount.setTextColor(Color.parseColor("#D3CBB4"));
            // Drops the font's extra top and bottom padding, so the count sits vertically centered
            // in the row.
            mPropCount.setIncludeFontPadding(false);
            mPropCount.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            mPropCount.setPadding(desPadding, desPadding, desPadding, desPadding);
            mPropCountLp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(100f), iconSize);
            // With a left anchor after the description and a right anchor at the parent edge,
            // RelativeLayout sizes the count to the space between them; e.g. a 400 px row with a
            // 42 px icon and a 200 px description gives it 158 px.
            mPropCountLp.addRule(RelativeLayout.RIGHT_OF, mPropItemDesc.getId());
            mPropCountLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlContainer.addView(mPropCount, mPropCountLp);

            // The click listener is on the whole row, not only on the icon.
            rlContainer.setOnClickListener(this);
        }


        protected void bindHolder(GiftPkgItemInfo item) {
            // 名字
            mPropItemDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20f));
            TvUtil.autoFitMoreLine(mPropItemDesc, item.name, mLpPropItemDesc.width, mLpPropItemDesc.height);
            // 数量
            mPropCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20f));
            // The text is "x" followed by Util.formatPropsCount's result, fitted to the width and
            // height stored in mPropCountLp.
            TvUtil.autoFitText(mPropCount, "x"+Util.formatPropsCount(item.nums), mPropCountLp.width, mPropCountLp.height);
            //图片
            propIconView.setIconImage(item.imgQuality(), item.img(), item.imgChip(), item.defQualityImg());
        }
    }
}
