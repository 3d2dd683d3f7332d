/*
 * Shows gift-package items as a list of fixed-size cards. Each card is a RelativeLayout built in
 * code, with a prop icon on the left, a right-aligned count label and a name label filling the
 * space between them. onCreateViewHolder sizes the card before it builds the holder, because the
 * holder's constructor reads those layout params to size its children. Binding pulls the icon
 * sources, the name and the count from a GiftPkgItemInfo and fits both labels into their fixed
 * boxes.
 */
package com.lorlabex.giftstore.impl.adapter.mysterystore;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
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

public class MysteryStorePropsAdapter extends KGAdapter<MysteryStorePropsAdapter.MysteryStorePropHolder> {

    /**
     * Card size in pixels, given by the caller and applied unchanged as the RecyclerView layout
     * params of every card.
     */
    private int mItemWidth;
    private int mItemHeight;

    /**
     * Backing list returned by getData; onBindViewHolder indexes it by adapter position, so
     * positions must stay within its size.
     */
    private List<GiftPkgItemInfo> mData;

    public MysteryStorePropsAdapter(int itemWidth, int itemHeight) {
        mItemWidth = itemWidth;
        mItemHeight = itemHeight;
        mData = new ArrayList<>();
    }

    @Override
    public List<GiftPkgItemInfo> getData() {
        return mData;
    }

    @Override
    public MysteryStorePropHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RelativeLayout view = new RelativeLayout(parent.getContext());
        // The holder constructor reads these params, so they must be set on the view before the
        // holder is created below.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(mItemWidth, mItemHeight);
        layoutParams.leftMargin = KGGiftStore.realSize(10);
        layoutParams.topMargin = KGGiftStore.realSize(7);
        view.setLayoutParams(layoutParams);

        return new MysteryStorePropHolder(view).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(MysteryStorePropHolder holder, int position) {

        holder.bindHolder(mData.get(position));
    }

    /**
     * Builds every child view once, in its constructor, and positions them from the card's own
     * layout params. bindHolder then only changes images and text.
     */
    class MysteryStorePropHolder extends KGHolder<MysteryStorePropHolder> implements View.OnClickListener {

        /**
         * Given a generated id so the name label can be placed with a RIGHT_OF rule against it.
         */
        public PropIconView v_res_icon;
        private TextView tv_count;
        private TextView tv_name;

        MysteryStorePropHolder(View itemView) {
            super(itemView);

            RelativeLayout rl_root = (RelativeLayout) itemView;
            int rl_width = itemView.getLayoutParams().width;
            int rl_height = itemView.getLayoutParams().height;

            /** 构建道具图标 */
            Context ctx = itemView.getContext();
            int size = KGGiftStore.realSize(50);
            v_res_icon = new PropIconView(ctx, size);
            v_res_icon.setId(VTools.getId());
            RelativeLayout.LayoutParams slp = new RelativeLayout.LayoutParams(size, size);
            rl_root.addView(v_res_icon, slp);

            // The typeface is loaded from assets once per holder and shared by both labels.
            Typeface tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/CALISTB.TTF");
            /** 构建购买数量 */
            int tv_count_width = KGGiftStore.realSize(90f);
            int padding_top = KGGiftStore.realSize(10);
            int padding_right = KGGiftStore.realSize(20);
            tv_count = new TextView(ctx);
            tv_count.setIncludeFontPadding(false);// 取消默认的上下边距
            tv_count.setPadding(0, padding_top, padding_right, padding_top);
            tv_count.setSingleLine();
            tv_count.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            tv_count.setTextColor(Color.parseColor("#5A4720"));
            tv_count.setTypeface(tf);
            // The count label is as tall as the card and pinned to its right edge, so its text is
            // centred vertically on the card's right side.
            slp = new RelativeLayout.LayoutParams(tv_count_width, rl_height);
            slp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rl_root.addView(tv_count, slp);

            /** 构建商品名称 */
            tv_name = new TextView(ctx);
            padding_right = KGGiftStore.realSize(7);
            tv_name.setPadding(padding_right, 0, padding_right, 0);
            tv_name.setMaxLines(2);
            tv_name.setTypeface(tf);
            tv_name.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // Copies the count label's colour, so both labels always share one colour.
            tv_name.setTextColor(tv_count.getTextColors());
            // The name gets whatever width the icon and count leave. For example, a 300 px card
            // with a 50 px icon and a 90 px count leaves 160 px.
            int tv_name_width = rl_width - size - tv_count_width;
            slp = new RelativeLayout.LayoutParams(tv_name_width, rl_height);
            slp.addRule(RelativeLayout.RIGHT_OF, v_res_icon.getId());
            rl_root.addView(tv_name, slp);

            v_res_icon.setOnClickListener(this);
        }

        void bindHolder(GiftPkgItemInfo giftPkgItemInfo) {

            v_res_icon.setIconImage(giftPkgItemInfo.imgQuality(),
                    giftPkgItemInfo.img(),
                    giftPkgItemInfo.imgChip(),
                    giftPkgItemInfo.defQualityImg());

            // Sets the starting text size on every bind, so a recycled view does not begin fitting
            // from a size left by an earlier item.
            tv_name.getPaint().setTextSize(KGGiftStore.realSizeF(16f));
            TvUtil.autoFitMoreLine(tv_name, giftPkgItemInfo.name,
                    tv_name.getLayoutParams().width,
                    tv_name.getLayoutParams().height);

            tv_count.getPaint().setTextSize(KGGiftStore.realSizeF(19f));
            ViewGroup.LayoutParams lp = tv_count.getLayoutParams();
            // Count shown as "x" followed by the formatted nums value, then fitted into the
            // label's fixed width and height.
            String countText = "x" + Util.formatPropsCount(giftPkgItemInfo.nums);
            TvUtil.autoFitText(tv_count, countText, lp.width, lp.height);
        }
    }
}
