/*
 * Builds one prop row entirely in code: an icon at the left, a name in the middle and a count at
 * the right, all placed inside the RelativeLayout item view it receives. The constructor reads the
 * item's layout width and height to size the text boxes, so the item must already carry those
 * layout params before the holder is created. bindHolder then fills the three views from a
 * GiftPkgItemInfo and fits each text into the box sized in the constructor.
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

public final class ActivityBuyNSendMGiftPkgPropHolder extends KGHolder<ActivityBuyNSendMGiftPkgPropHolder> implements View.OnClickListener {
    private PropIconView v_prop_icon;
    private TextView tv_count;
    private TextView tv_name;

    ActivityBuyNSendMGiftPkgPropHolder(View itemView) {
        super(itemView);
        Context ctx = itemView.getContext();
        RelativeLayout rl_item_parent = (RelativeLayout) itemView;
        // These are read from layout params, not measured, so they must be concrete pixel sizes;
        // they feed the height of both text boxes and the width of the name box.
        int width = rl_item_parent.getLayoutParams().width;
        int height = rl_item_parent.getLayoutParams().height;

        int iconWidth = KGGiftStore.realSize(52f);
        v_prop_icon = new PropIconView(ctx, iconWidth);
        // A generated id is needed so the name view below can be placed RIGHT_OF the icon.
        v_prop_icon.setId(VTools.getId());
        RelativeLayout.LayoutParams lpIcon = new RelativeLayout.LayoutParams(iconWidth, iconWidth);
        rl_item_parent.addView(v_prop_icon, lpIcon);
        v_prop_icon.setOnClickListener(this);

        // font
        Typeface typeface = Typeface.createFromAsset(ctx.getAssets(),"fonts/CALISTB.TTF");

        int countWidth = KGGiftStore.realSize(80f);

        tv_count = new TextView(ctx);
        tv_count.setSingleLine();
        tv_count.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        tv_count.setTextColor(Color.rgb(181, 144, 96));
        tv_count.setTypeface(typeface);
        // The count box has a fixed width, takes the full row height and is pinned to the parent's
        // right edge.
        RelativeLayout.LayoutParams lpCount = new RelativeLayout.LayoutParams(countWidth, height);
        lpCount.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl_item_parent.addView(tv_count, lpCount);

        int verticalPadding = KGGiftStore.realSize(2f);
        int horizontalPadding = KGGiftStore.realSize(5f);
        tv_name = new TextView(ctx);
        tv_name.setPadding(horizontalPadding, verticalPadding, horizontalPadding,verticalPadding );
        tv_name.setMaxLines(2);
        tv_name.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // The name reuses the count's color list, so both texts share one color.
        tv_name.setTextColor(tv_count.getTextColors());
        // The name takes whatever width is left between icon and count; e.g. a 400 px row with a
        // 52 px icon and an 80 px count box leaves 400 - 52 - 80 = 268 px.
        RelativeLayout.LayoutParams lpName = new RelativeLayout.LayoutParams(width - iconWidth - countWidth, height);
        lpName.addRule(RelativeLayout.RIGHT_OF, v_prop_icon.getId());
        rl_item_parent.addView(tv_name, lpName);
    }

    public void bindHolder(GiftPkgItemInfo item) {
        v_prop_icon.setIconImage(item.imgQuality(), item.img(), item.imgChip(), item.defQualityImg());

        // The base text size is set again on every bind before fitting, so a recycled holder
        // starts from the same size whichever item it showed before.
        tv_name.getPaint().setTextSize(KGGiftStore.realSizeF(22f));
        // The name may wrap to two lines (setMaxLines(2)) and is fitted to the width and height
        // stored in its layout params.
        TvUtil.autoFitMoreLine(tv_name, item.name, tv_name.getLayoutParams().width, tv_name.getLayoutParams().height);

        tv_count.getPaint().setTextSize(KGGiftStore.realSizeF(22f));
        ViewGroup.LayoutParams lpCount = tv_count.getLayoutParams();
        TvUtil.autoFitText(tv_count, Util.formatPropsCount(item.nums), lpCount.width, lpCount.height);
    }
}
