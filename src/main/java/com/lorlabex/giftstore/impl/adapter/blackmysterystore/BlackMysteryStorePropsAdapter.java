/*
 * Lists a package's items as fixed-size rows, each with an icon on the left, a count on the right
 * and a name filling the gap between them. The row size comes from the constructor and is applied
 * in onCreateViewHolder before the holder is built, because the holder reads that size back to lay
 * out its children. bindHolder sets the icon images, fits the name into up to two lines and fits
 * an "x"-prefixed count into its column.
 */
package com.lorlabex.giftstore.impl.adapter.blackmysterystore;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class BlackMysteryStorePropsAdapter extends KGAdapter<BlackMysteryStorePropsAdapter.MysteryStorePropHolder> {

    /**
     * Row size in pixels, applied to every row; the card adapter passes its list width minus
     * padding and 49 scaled units of height.
     */
    private int mItemWidth;
    private int mItemHeight;
    /**
     * Items shown, read by position in onBindViewHolder; getData returns this same list object.
     */
    private List<GiftPkgItemInfo> mData;

    public BlackMysteryStorePropsAdapter(int itemWidth, int itemHeight) {
        this.mItemWidth = itemWidth;
        this.mItemHeight = itemHeight;
        this.mData = new ArrayList<>();
    }

    @Override
    public List<GiftPkgItemInfo> getData() {
        return mData;
    }

    @Override
    public MysteryStorePropHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        RelativeLayout root = new RelativeLayout(viewGroup.getContext());
        // Every row gets the same pixel size plus a 10-unit left and 7-unit top margin. These
        // params must be set before the holder is constructed, since the holder reads width and
        // height from them.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(mItemWidth, mItemHeight);
        lp.leftMargin = KGGiftStore.realSize(10f);
        lp.topMargin = KGGiftStore.realSize(7f);
        root.setLayoutParams(lp);
        return new MysteryStorePropHolder(root).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(@NonNull MysteryStorePropHolder holder, int i) {
        holder.bindHolder(mData.get(i));
    }

    class MysteryStorePropHolder extends KGHolder<MysteryStorePropHolder> implements View.OnClickListener {

        private TextView tv_name;
        private TextView tv_count;
        public PropIconView v_res_icon;

        MysteryStorePropHolder(View itemView) {
            super(itemView);

            RelativeLayout.LayoutParams lp;
            RelativeLayout rv = (RelativeLayout) itemView;
            // Reads the size set in onCreateViewHolder; a root built without those params would
            // make getLayoutParams return null here.
            final int item_w = itemView.getLayoutParams().width, item_h = itemView.getLayoutParams().height;
            Context context = itemView.getContext();
            // 道具图标
            int res_i_wh = KGGiftStore.realSize(50f);
            v_res_icon = new PropIconView(context, res_i_wh);
            v_res_icon.setId(VTools.getId());
            lp = new RelativeLayout.LayoutParams(res_i_wh, res_i_wh);
            rv.addView(v_res_icon, lp);
            // The font is loaded from the asset file each time a holder is built.
            Typeface CALISTB = Typeface.createFromAsset(context.getAssets(), "fonts/CALISTB.TTF");
            // 道具信息右
            int count_width = KGGiftStore.realSize(70f + 20f);
            int margin_vertical = KGGiftStore.realSize(10f);
            int margin_end = KGGiftStore.realSize(20f);
            tv_count = new TextView(context);
            tv_count.setIncludeFontPadding(false);
            tv_count.setPadding(0, margin_vertical, margin_end, margin_vertical);
            tv_count.setSingleLine();
            tv_count.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
            tv_count.setTextColor(Color.parseColor("#5A4720"));
            tv_count.setTypeface(CALISTB);
            lp = new RelativeLayout.LayoutParams(count_width, item_h);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rv.addView(tv_count, lp);
            // 道具信息左
            tv_name = new TextView(context);
            int lp_marin = KGGiftStore.realSize(7f);
            tv_name.setPadding(lp_marin, 0, lp_marin, 0);
            tv_name.setMaxLines(2);
            tv_name.setTypeface(CALISTB);
            tv_name.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            tv_name.setTextColor(tv_count.getTextColors());
            // The name takes what is left between icon and count: row width minus the 50-unit icon
            // minus the 90-unit count column, pinned right of the icon.
            lp = new RelativeLayout.LayoutParams((item_w - res_i_wh - count_width), item_h);
            lp.addRule(RelativeLayout.RIGHT_OF, v_res_icon.getId());
            rv.addView(tv_name, lp);

            // Icon taps go to this holder's OnClickListener implementation.
            v_res_icon.setOnClickListener(this);
        }

        void bindHolder(GiftPkgItemInfo gpItem) {
            // 道具图片
            v_res_icon.setIconImage(gpItem.imgQuality(), gpItem.img(), gpItem.imgChip(), gpItem.defQualityImg());
            // 道具名称
            tv_name.getPaint().setTextSize(KGGiftStore.realSizeF(16f));
            ViewGroup.LayoutParams name_lp = tv_name.getLayoutParams();
            // Fits the name into its fixed box over at most two lines, starting from 16 units on
            // every bind.
            TvUtil.autoFitMoreLine(tv_name, gpItem.name, name_lp.width, name_lp.height);
            // 道具数量
            tv_count.getPaint().setTextSize(KGGiftStore.realSizeF(19f));
            // The count reads as "x" followed by the formatted amount, then is fitted into the
            // count column starting from 19 units.
            String formatPropsCount = "x" + Util.formatPropsCount(gpItem.nums);
            ViewGroup.LayoutParams count_lp = tv_count.getLayoutParams();
            TvUtil.autoFitText(tv_count, formatPropsCount, count_lp.width, count_lp.height);
        }
    }

}
