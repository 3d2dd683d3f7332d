/*
 * Builds one row of a popup item list entirely in code and fills it from a GiftPkgItemInfo. The
 * constructor sizes every child from the pixel width and height already set on the root's layout
 * params, so the root must carry fixed sizes before the holder is created, which PopPropsAdapter
 * does. The row is a padded RelativeLayout with a stretchable background image, a square icon at
 * the left, a fixed-width count column pinned to the right, and the name filling the gap between
 * them. bindHolder then sets the icon images and fits the name and the formatted count into the
 * boxes laid out here.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

public final class PopPropHolder extends KGHolder<PopPropHolder> implements View.OnClickListener {

    private PropIconView v_res_icon;

    private TextView tv_name;

    private TextView tv_count;

    public PopPropHolder(View itemView) {
        super(itemView);
        RelativeLayout rel_root = (RelativeLayout) itemView;
        // Both values are read as raw pixel sizes; a MATCH_PARENT or WRAP_CONTENT constant here
        // would be negative and throw off every size computed below.
        int item_w = itemView.getLayoutParams().width , item_h = itemView.getLayoutParams().height;
        int padding = KGGiftStore.realSize(5);
        rel_root.setPadding(padding, padding, padding, padding);

        Context mContext = itemView.getContext();

        // Background
        {
            ImgLoader.load("android_asset://kg-gift-store/sdk__pop_prop_list_item_bg.png")
                    .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                        // Both dividers mark a one-pixel span at the middle of the image, so a
                        // width of 41 gives cellSize 20 and the pair {20, 21}; getDivY does the
                        // same vertically.
                        @Override
                        public int[] getDivX(int w) {
                            int cellSize = w / 2;
                            return new int[]{cellSize, cellSize + 1};
                        }

                        @Override
                        public int[] getDivY(int h) {
                            int cellSize = h / 2;
                            return new int[]{cellSize, cellSize + 1};
                        }
                    })
                    .skipMemoryCache()
                    .asDrawable()
                    .into(rel_root);
        }

        // Icon
        {
            // The icon is square and fills the height inside the root padding. For example, item_h
            // 100 and padding 5 give a side of 90.
            int size = item_h - padding * 2;
            v_res_icon = new PropIconView(mContext, size);
            v_res_icon.setId(VTools.getId());
            rel_root.addView(v_res_icon, new RelativeLayout.LayoutParams(size, size));
        }

        // Count
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/CALISTB.TTF");
        {
            int w = KGGiftStore.realSize(100);
            tv_count = new TextView(mContext);
            // The doubled right padding keeps the right-aligned count further from the row's right
            // edge than from its other sides.
            tv_count.setPadding(padding, padding, padding * 2, padding);
            tv_count.setSingleLine();
            tv_count.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            tv_count.setTextColor(Color.rgb(181, 144, 96));
            tv_count.setTypeface(typeface);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, item_h);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rel_root.addView(tv_count, lp);
        }

        // Name
        {
            tv_name = new TextView(mContext);
            tv_name.setPadding(padding, 0, padding, 0);
            tv_name.setMaxLines(2);
            tv_name.setTypeface(typeface);
            tv_name.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // The name copies the count's color list, so the two always show the same color.
            tv_name.setTextColor(tv_count.getTextColors());

            // The name gets whatever width remains after both paddings, the square icon and the
            // count column. For example, item_w 500, item_h 100, padding 5 and a count width of
            // 100 give 500 - 10 - 90 - 100 = 300.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(item_w - padding * 2 - (item_h - padding * 2) - tv_count.getLayoutParams().width, item_h - padding * 2);
            // Without this rule the name would sit at the top-left under the icon, since
            // RelativeLayout places children there by default.
            lp.addRule(RelativeLayout.RIGHT_OF, v_res_icon.getId());
            rel_root.addView(tv_name, lp);
        }

        // Only the icon is registered for clicks, with this holder as the listener.
        v_res_icon.setOnClickListener(this);
    }

    public void bindHolder(GiftPkgItemInfo data) {
        v_res_icon.setIconImage(data.imgQuality(), data.img(), data.imgChip(), data.defQualityImg());
        // The paint size is reset on every bind, so each item starts from the same scaled base
        // whatever an earlier bind on this recycled holder left; the name then gets up to two
        // lines within its laid-out box.
        tv_name.getPaint().setTextSize(KGGiftStore.realSizeF(22));
        TvUtil.autoFitMoreLine(tv_name, data.name, tv_name.getLayoutParams().width, tv_name.getLayoutParams().height);

        tv_count.getPaint().setTextSize(KGGiftStore.realSizeF(24));
        ViewGroup.LayoutParams lp = tv_count.getLayoutParams();
        TvUtil.autoFitText(tv_count, Util.formatPropsCount(data.nums), lp.width, lp.height);

    }
}
