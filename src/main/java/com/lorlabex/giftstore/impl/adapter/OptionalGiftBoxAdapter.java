/*
 * Shows a row of selectable gift boxes and tracks a single selected position in mSelected.
 * onCreateViewHolder gives each item a fixed-size RelativeLayout; the holder fills it with layered
 * images and two shaded text views, and onBindViewHolder passes whether the position equals
 * mSelected. The wrapped click listener refreshes the old and new positions, calls the caller's
 * listener, and only then stores the new position. So during that callback the adapter still
 * reports the previous selection. OptionGiftData is a chained-setter holder for the image keys and
 * texts that bindHolder reads.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.views.KGTextView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class OptionalGiftBoxAdapter extends KGAdapter<OptionalGiftBoxAdapter.OptionalGiftHolder> {
    /**
     * mSelected starts at 0, so the first item renders as selected until updateAllData or a click
     * changes it.
     */
    private int mWidth, mHeight, mSelected;
    List<OptionalGiftBoxAdapter.OptionGiftData> mData;

    public OptionalGiftBoxAdapter(int itemWidth, int itemHeight) {
        mWidth = itemWidth;
        mHeight = itemHeight;
        mData = new ArrayList<>();
    }

    /**
     * This returns the adapter's own list rather than a copy, so changes made through it alter
     * what onBindViewHolder reads.
     */
    @Override
    public List<OptionalGiftBoxAdapter.OptionGiftData> getData() {
        return mData;
    }

    /**
     * The selection is stored before the base update runs, so any binding that update triggers
     * already compares against the new index.
     */
    public void updateAllData(List<?> data, int selected) {
        mSelected = selected;
        super.updateAllData(data);
    }

    @Override
    public OptionalGiftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout layout = new RelativeLayout(parent.getContext());
        // Every item root gets the fixed width and height given to the constructor, and the holder
        // positions its children against it.
        layout.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
        return new OptionalGiftHolder(layout).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(OptionalGiftHolder holder, int position) {
        // Only a position equal to mSelected renders as selected; if mSelected is outside the
        // list, no item does.
        holder.bindHolder(mData.get(position), position == mSelected);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener l) {
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View item, int position) {
                if (holder instanceof OptionalGiftHolder) {
                    if (mSelected != position) {
                        notifyItemChanged(mSelected);
                        notifyItemChanged(position);
                    }
                }
                if (l != null) {
                    l.onItemClick(holder, item, position);
                }
                // The new position is stored after the caller's listener and whatever holder type
                // was clicked.
                mSelected = position;
            }
        });
    }

    /**
     * The children are added in this order: box background, selection strip, discount badge,
     * discount text, text background, center text. Later children draw on top of earlier ones.
     */
    class OptionalGiftHolder extends KGHolder<OptionalGiftHolder> implements View.OnClickListener {
        private ImageView mBg, iv_discount_bg, iv_text_bg, iv_select_bg;
        private KGTextView tv_discount, tv_text;

        public OptionalGiftHolder(View itemView) {
            super(itemView);
            RelativeLayout parent = (RelativeLayout) itemView;
            Typeface typeface = Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/CALISTB.TTF");

            // box bg
            mBg = new ImageView(parent.getContext());
            mBg.setScaleType(ImageView.ScaleType.FIT_XY);
            // The box background is 181 by 144 scaled units and is pinned to the top of the item.
            RelativeLayout.LayoutParams mBgLp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(181), KGGiftStore.realSize(144));
            mBg.setLayoutParams(mBgLp);
            mBgLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            parent.addView(mBg, mBgLp);

            // selected bg
            iv_select_bg = new ImageView(parent.getContext());
            // The selection strip sits at the bottom left; bindHolder only toggles its visibility
            // between VISIBLE and INVISIBLE.
            RelativeLayout.LayoutParams sLp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(144), KGGiftStore.realSize(16));
            sLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            sLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            parent.addView(iv_select_bg, sLp);
            iv_select_bg.setLayoutParams(sLp);

            // discount bg
            iv_discount_bg = new ImageView(parent.getContext());
            // The badge needs an id because the discount text aligns its left and top edges to it
            // by id.
            iv_discount_bg.setId(VTools.getId());
            iv_discount_bg.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams iv_discount_bgLp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(85), KGGiftStore.realSize(58));
            iv_discount_bgLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            iv_discount_bgLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            iv_discount_bgLp.topMargin = KGGiftStore.realSize(20);
            parent.addView(iv_discount_bg, iv_discount_bgLp);
            iv_discount_bg.setLayoutParams(iv_discount_bgLp);

            // discount text
            int strokeWidth = KGGiftStore.realSize(10);
            tv_discount = new KGTextView(parent.getContext());
            tv_discount.setId(VTools.getId());
            tv_discount.setPadding(KGGiftStore.realSize(4), 0, KGGiftStore.realSize(25), strokeWidth);//左右不对称
            tv_discount.setGravity(Gravity.CENTER);
            tv_discount.setSingleLine();
            tv_discount.setRotation(-20);
            tv_discount.setTypeface(typeface);
            tv_discount.setTextColor(Color.rgb(255, 185, 110));
            tv_discount.setKgShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
            // The discount text copies the badge's width and height and aligns to its top-left
            // corner, so it sits exactly over the badge before the -20 degree rotation.
            RelativeLayout.LayoutParams tv_discountLp = new RelativeLayout.LayoutParams(iv_discount_bgLp.width, iv_discount_bgLp.height);
            tv_discountLp.addRule(RelativeLayout.ALIGN_LEFT, iv_discount_bg.getId());
            tv_discountLp.addRule(RelativeLayout.ALIGN_TOP, iv_discount_bg.getId());
            parent.addView(tv_discount, tv_discountLp);
            int[] colors = new int[]{Color.rgb(255, 255, 162), Color.rgb(255, 185, 110)};
            float[] position = new float[]{0, 0.3f};
            // The gradient runs vertically from the top over the height minus strokeWidth. The
            // positions 0 and 0.3 blend the first color into the second over the first 30 percent,
            // and CLAMP keeps the second color after that. For example, if realSize returned its
            // input, the span is 58 - 10 = 48 pixels and the blend ends near 14.4 pixels.
            LinearGradient lg = new LinearGradient(0, 0, 0, tv_discountLp.height - strokeWidth, colors, position, Shader.TileMode.CLAMP);
            tv_discount.setKgShader(lg);
            tv_discount.setLayoutParams(tv_discountLp);

            // center bg
            iv_text_bg = new ImageView(parent.getContext());
            iv_text_bg.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams iv_text_bgLp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(158), KGGiftStore.realSize(42));
            iv_text_bgLp.bottomMargin = KGGiftStore.realSize(10);
            iv_text_bgLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            iv_text_bgLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            iv_text_bg.setLayoutParams(iv_text_bgLp);
            parent.addView(iv_text_bg);

            // center text
            tv_text = new KGTextView(parent.getContext());
            int padding = KGGiftStore.realSize(24);
            // The text box is 24 units narrower than its 158-unit background and both are
            // left-aligned, so the text centers within the left 134 units and leaves the right
            // part of the background clear.
            RelativeLayout.LayoutParams tv_textLp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(158) - padding, KGGiftStore.realSize(42));
            tv_textLp.bottomMargin = KGGiftStore.realSize(10);
            tv_textLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            tv_textLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tv_text.setLayoutParams(tv_textLp);
            tv_text.setGravity(Gravity.CENTER);
            tv_text.setTypeface(typeface);
            tv_text.setTextColor(Color.parseColor("#e1b421")); //gradient ffff3a - e1b421
            tv_text.setKgShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
            // The shader spans the full 42-unit text height, running from the top color to the
            // bottom color.
            tv_text.setKgShader(new LinearGradient(0, 0, 0, tv_textLp.height, Color.parseColor("#ffff3a"), Color.parseColor("#e1b421"), Shader.TileMode.CLAMP));
            parent.addView(tv_text);

            // A tap anywhere on the item cell goes to this holder's onClick.
            parent.setOnClickListener(this);
        }


        /**
         * boxBg must hold at least two keys: index 0 is used for the selected state and index 1
         * for the unselected state. A shorter or null array makes this method throw.
         */
        protected void bindHolder(OptionalGiftBoxAdapter.OptionGiftData data, boolean isSelected) {
            String boxBgKey;
            if (isSelected) {
                boxBgKey = data.boxBg[0];
                iv_select_bg.setVisibility(View.VISIBLE);
            } else {
                boxBgKey = data.boxBg[1];
                iv_select_bg.setVisibility(View.INVISIBLE);
            }
            // Each image key is converted to a URL and also passed as the custom key, and each
            // image is requested at the size of its view's layout params.
            ImgLoader.load(ImgToUrl.keyToUrl(boxBgKey)).setCustomKey(boxBgKey).size(mBg.getLayoutParams().width, mBg.getLayoutParams().height).into(mBg);
            ImgLoader.load(ImgToUrl.keyToUrl(data.discountBg)).setCustomKey(data.discountBg).asDrawable().size(iv_discount_bg.getLayoutParams().width, iv_discount_bg.getLayoutParams().height).into(iv_discount_bg);
            ImgLoader.load(ImgToUrl.keyToUrl(data.boxSelectBg)).setCustomKey(data.boxSelectBg).asDrawable().size(iv_select_bg.getLayoutParams().width, iv_select_bg.getLayoutParams().height).into(iv_select_bg);
            ImgLoader.load(ImgToUrl.keyToUrl(data.textBg)).setCustomKey(data.textBg).asDrawable().size(iv_text_bg.getLayoutParams().width, iv_text_bg.getLayoutParams().height).into(iv_text_bg);

            ViewGroup.LayoutParams params = tv_text.getLayoutParams();
            // Both text views are reset to the base size of 20 before fitting into their
            // layout-param boxes, so a recycled holder does not carry over a size from an earlier
            // item.
            tv_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20));
            TvUtil.autoFitText(tv_text, data.text, params.width, params.height);
            params = tv_discount.getLayoutParams();
            tv_discount.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20));
            TvUtil.autoFitText(tv_discount, data.discount, params.width, params.height);
        }
    }

    /**
     * The setters return this so calls can be chained. Nothing is validated, and setBoxBg keeps
     * the caller's array itself, so later changes to that array show up on the next bind.
     */
    public static class OptionGiftData {
        private String boxBg[], textBg, text, discountBg, discount, boxSelectBg;

        public OptionGiftData setBoxBg(String boxBg[]) {
            this.boxBg = boxBg;
            return this;
        }

        public OptionGiftData setTextBg(String textBg) {
            this.textBg = textBg;
            return this;
        }

        public OptionGiftData setText(String text) {
            this.text = text;
            return this;
        }

        public OptionGiftData setDiscountBg(String discountBg) {
            this.discountBg = discountBg;
            return this;
        }

        public OptionGiftData setDiscount(String discount) {
            this.discount = discount;
            return this;
        }

        public OptionGiftData setBoxSelectBg(String boxSelectBg) {
            this.boxSelectBg = boxSelectBg;
            return this;
        }
    }
}
