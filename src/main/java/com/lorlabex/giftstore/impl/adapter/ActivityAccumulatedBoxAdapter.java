/*
 * Shows a row of treasure chests for a cumulative activity, one cell per day. Each cell is built
 * in code in its holder's constructor: a background highlight loaded once, a chest image, and a
 * day label. Binding chooses the chest image from the entry's status, shows or hides the
 * highlight, and sets the label from the cell's position. Cell size is fixed at 142 by 162 scaled
 * units.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 累计活动，宝箱控件
 */
@SuppressWarnings({"all"})
public class ActivityAccumulatedBoxAdapter extends KGAdapter<ActivityAccumulatedBoxAdapter.ActivityAccumulatedBoxHolder> {
    private final  int                          mItemWidth;
    // One entry per chest cell; index 0 is labelled day 1.
    private        List<AccumulatedBoxData> mData = new ArrayList<>();

    public ActivityAccumulatedBoxAdapter(int itemWidth) {
        this.mItemWidth = itemWidth;
    }

    @Override
    public List<?> getData() {
        return mData;
    }

    @Override
    public ActivityAccumulatedBoxHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout containerView = new RelativeLayout(parent.getContext());
        // Cells use fixed scaled sizes, so every chest cell has the same footprint.
        containerView.setLayoutParams(new RecyclerView.LayoutParams(KGGiftStore.realSize(142), KGGiftStore.realSize(162)));

        return new ActivityAccumulatedBoxHolder(containerView).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(ActivityAccumulatedBoxHolder holder, int position) {
        holder.bindHolder(this.mData.get(position), position);
    }

    // Per-cell display state, set with chained setters.
    public static class AccumulatedBoxData {
        /**
         * Read by bindHolder: 0 and 1 select their own images, and any other value shows the
         * opened chest.
         */
        private int     boxStatus;
        /**
         * Controls whether the highlight background is visible behind the chest.
         */
        private boolean showBg;

        /**
         * 0 normal/1 selected/2 open
         */
        public AccumulatedBoxData setBoxStatus(int boxStatus) {
            this.boxStatus = boxStatus;
            return this;
        }

        public AccumulatedBoxData setShowBg(boolean showBg) {
            this.showBg = showBg;
            return this;
        }
    }

    class ActivityAccumulatedBoxHolder extends KGHolder<ActivityAccumulatedBoxHolder> implements View.OnClickListener {
        private final ImageView           iv_box_bg;
        private final ImageView           iv_box;
        private       BaseImgSource   baseImgSrc;

        private final TextView            tv_day;

        public ActivityAccumulatedBoxHolder(View itemView) {
            super(itemView);
            RelativeLayout containerView = (RelativeLayout) itemView;
            Context context = containerView.getContext();
            // Image keys are read from the store's config when the holder is created.
            baseImgSrc = KGGiftStore.get().getConfig().baseImgSrc;
            iv_box_bg = new ImageView(context);
            iv_box_bg.setId(VTools.getId());
            iv_box_bg.setScaleType(ImageView.ScaleType.FIT_XY);
            final RelativeLayout.LayoutParams bgLp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(142f), KGGiftStore.realSize(140f));
            bgLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            containerView.addView(iv_box_bg, bgLp);
            // The highlight image is loaded once here and never changed on bind; only its
            // visibility varies per cell.
            String key = baseImgSrc.accumulated_spend_n_selected_box_bg();
            ImgLoader.load(ImgToUrl.keyToUrl(key))
                    .setCustomKey(key)
                    .size(bgLp.width, bgLp.height)
                    .into(iv_box_bg);


            iv_box = new ImageView(context);
            iv_box.setId(VTools.getId());
            iv_box.setScaleType(ImageView.ScaleType.FIT_XY);
            final RelativeLayout.LayoutParams boxLp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(90f), KGGiftStore.realSize(86f));
            boxLp.leftMargin = KGGiftStore.realSize(22f);
            boxLp.bottomMargin = KGGiftStore.realSize(16f);
            boxLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // Chest is bottom-aligned with the 140-high background and raised 16 above its bottom
            // edge, 22 in from the left.
            boxLp.addRule(RelativeLayout.ALIGN_BOTTOM, iv_box_bg.getId());
            containerView.addView(iv_box, boxLp);
            iv_box.setOnClickListener(this);


            tv_day = new TextView(context);
            tv_day.setSingleLine();
            tv_day.setTextColor(Color.parseColor("#fff8e7"));
            tv_day.setIncludeFontPadding(false);
            // Shadow radius 1 with a 1.5 offset right and down, in scaled units.
            tv_day.setShadowLayer(KGGiftStore.realSize(1), KGGiftStore.realSize(1.5f), KGGiftStore.realSizeF(1.5f), KGGiftStoreViewImpl.SHADOW_COLOR);
            tv_day.setGravity(Gravity.CENTER);

            final RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(142), KGGiftStore.realSize(30));
            textLp.bottomMargin = KGGiftStore.realSize(10f);
            // Label sits 10 above the cell's bottom, spanning 122 to 152 of the 162 height, so it
            // overlaps the lower part of the background.
            textLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            containerView.addView(tv_day, textLp);
        }

        private void bindHolder(AccumulatedBoxData boxData, int position) {
            String key;
            if (boxData.boxStatus == 0) {
                key = baseImgSrc.accumulated_spend_n_selected_box_normal();
            } else if (boxData.boxStatus == 1) {
                key = baseImgSrc.accumulated_spend_n_selected_box_light();
            } else {
                key = baseImgSrc.accumulated_spend_n_box_open();
            }
            // The bundled default chest asset shows while the image loads and when it fails.
            ImgLoader.load(ImgToUrl.keyToUrl(key))
                    .setCustomKey(key)
                    .placeholder("android_asset://kg-gift-store/sdk__def_box.png")
                    .error("android_asset://kg-gift-store/sdk__def_box.png")
                    .size(iv_box.getLayoutParams().width, iv_box.getLayoutParams().height)
                    .into(iv_box);
            if (boxData.showBg) {
                this.iv_box_bg.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the background's space, so the chest, aligned
                // to its bottom, does not move.
                this.iv_box_bg.setVisibility(View.INVISIBLE);
            }

            // Resets the text size before fitting so a recycled cell starts from 20 scaled px.
            this.tv_day.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(20f));
            String format = UIUtil.getString(KGTools.getActivity(), "kg_gift_store__accumulated_recharge_day");
            // The day number comes from the adapter position, not the data: position 0 replaces
            // "{0}" with "1".
            TvUtil.autoFitText(this.tv_day, StrUtil.format(format, "{0}", Integer.toString(position + 1)), this.tv_day.getLayoutParams().width, this.tv_day.getLayoutParams().height);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
