/*
 * Builds one row of a small gift-package list in code: a square icon at the left, a name in the
 * middle and a count pinned to the right, all added to the RelativeLayout passed in as the item
 * view. The constructor sizes the name and count boxes from the item view's layout params, so the
 * caller must set those params before creating the holder. bindHolder then loads the icon from the
 * item's image fields and fits the name and the formatted count into those boxes.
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
import com.lorlabex.tools.widget.recyclerview.KGHolder;

final class SmallGiftPkgPropHolder extends KGHolder<SmallGiftPkgPropHolder> implements View.OnClickListener {

    private TextView tv_name;

    private TextView tv_count;

    public PropIconView v_res_icon;


    SmallGiftPkgPropHolder(View itemView) {

        super(itemView);

        // The item view must be a RelativeLayout, or this cast throws ClassCastException.
        RelativeLayout v_root = (RelativeLayout) itemView;

        // Layout params must already be set, or reading the width and height fails. Their values
        // are used as pixel sizes in the arithmetic below.
        ViewGroup.LayoutParams rl_root_lp = itemView.getLayoutParams();

        int v_width = rl_root_lp.width;
        int v_height = rl_root_lp.height;

        Context context = itemView.getContext();

        int v_icon_l_and_w = KGGiftStore.realSize(50);

        v_res_icon = new PropIconView(context, v_icon_l_and_w);
        // A generated id is needed so the name can be placed RIGHT_OF the icon.
        v_res_icon.setId(VTools.getId());
        v_root.addView(v_res_icon, new RelativeLayout.LayoutParams(v_icon_l_and_w, v_icon_l_and_w));

        // The font is loaded from assets once per holder and shared by both text views.
        Typeface calisBold = Typeface.createFromAsset(context.getAssets(), "fonts/CALISTB.TTF");

        int v_tv_count_w = KGGiftStore.realSize(90);
        int v_ver_padding = KGGiftStore.realSize(10);
        int v_right_padding = KGGiftStore.realSize(20);

        tv_count = new TextView(context);
        tv_count.setIncludeFontPadding(false);
        tv_count.setPadding(0, v_ver_padding, v_right_padding, v_ver_padding);
        tv_count.setSingleLine();
        tv_count.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        tv_count.setTextColor(Color.rgb(181, 144, 96));
        tv_count.setTypeface(calisBold);
        RelativeLayout.LayoutParams rl_count_lp = new RelativeLayout.LayoutParams(v_tv_count_w, v_height);
        rl_count_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        v_root.addView(tv_count, rl_count_lp);

        tv_name = new TextView(context);
        int v_right_and_left_padding = KGGiftStore.realSize(7);
        tv_name.setPadding(v_right_and_left_padding, 0, v_right_and_left_padding, 0);
        tv_name.setMaxLines(2);
        tv_name.setTypeface(calisBold);
        tv_name.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        // Both texts share the same color, so changing the count color also sets the name color.
        tv_name.setTextColor(tv_count.getTextColors());
        // The name takes whatever width is left. For example, a 300 px row with a 50 px icon and a
        // 90 px count leaves 160 px.
        RelativeLayout.LayoutParams rl_name_lp = new RelativeLayout.LayoutParams(v_width - v_icon_l_and_w - v_tv_count_w, v_height);
        rl_name_lp.addRule(RelativeLayout.RIGHT_OF, v_res_icon.getId());
        v_root.addView(tv_name, rl_name_lp);

        // Only the icon is registered for clicks, not the whole row.
        v_res_icon.setOnClickListener(this);

    }

    void bindHolder(GiftPkgItemInfo propInfo) {

        v_res_icon.setIconImage(
                propInfo.imgQuality(),
                propInfo.img(),
                propInfo.imgChip(),
                propInfo.defQualityImg()
        );

        // The base size is set on the shared paint on every bind, before fitting. This way a
        // recycled holder starts from the same size whatever the previous item left behind.
        tv_name.getPaint().setTextSize(KGGiftStore.realSizeF(16));
        // The name is fitted into the box sized in the constructor, within the two-line limit set
        // above.
        TvUtil.autoFitMoreLine(tv_name, propInfo.name, tv_name.getLayoutParams().width, tv_name.getLayoutParams().height);

        tv_count.getPaint().setTextSize(KGGiftStore.realSizeF(19));
        ViewGroup.LayoutParams lp = tv_count.getLayoutParams();
        // The raw count goes through Util.formatPropsCount before it is fitted into the count box.
        String countText = Util.formatPropsCount(propInfo.nums);

        TvUtil.autoFitText(tv_count,
                countText,
                lp.width,
                lp.height
        );

    }

}
