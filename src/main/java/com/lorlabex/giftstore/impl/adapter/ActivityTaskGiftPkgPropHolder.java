/*
 * Holds a task reward cell: a square icon with the prop count, and below it a TextSwitcher that
 * slides in a "+N" bonus computed from the adapter's percent. The constructor builds the views
 * once. bindHolder sets the images and count, then either animates the bonus text in or clears it
 * without animation when the percent is zero or below.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.utils.BigDecimalUtil;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.math.BigDecimal;

import kg.sdk.giftstore.R;

final class ActivityTaskGiftPkgPropHolder extends KGHolder<ActivityTaskGiftPkgPropHolder> implements View.OnClickListener {
    public PropIconView v_res_icon;
    public TextSwitcher tsPropPlus;

    ActivityTaskGiftPkgPropHolder(final View itemView) {
        super(itemView);
        RelativeLayout rl_item = (RelativeLayout) itemView;

        int realWidth = KGGiftStore.realSize(78f);

        v_res_icon = new PropIconView(rl_item.getContext(), realWidth);
        // A generated id is needed so the switcher can be placed BELOW the icon.
        v_res_icon.setId(VTools.getId());
        v_res_icon.setCountViewParams(KGGiftStore.realSize(20f), KGGiftStore.realSizeF(14f));

        RelativeLayout.LayoutParams lpIcon = new RelativeLayout.LayoutParams(realWidth, realWidth);
        lpIcon.leftMargin = 0;
        lpIcon.topMargin = 0;
        rl_item.addView(v_res_icon, lpIcon);
        v_res_icon.setOnClickListener(this);

        tsPropPlus = new TextSwitcher(itemView.getContext());
        // ViewSwitcher.setFactory asks the factory for the two child views the switcher flips
        // between, so both get the same color, size and font.
        tsPropPlus.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView tvNum = new TextView(itemView.getContext());
                tvNum.setTextColor(Color.parseColor("#FF6E22"));
                tvNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(17f));
                // The font asset is loaded again for each view the factory creates.
                tvNum.setTypeface(Typeface.createFromAsset(itemView.getContext().getAssets(),"fonts/CALIST.TTF"), Typeface.BOLD);
                return tvNum;
            }
        });
        // setText plays the out animation on the old text and the in animation on the new one.
        Animation in = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.kg_sdk_giftstore__slide_in_bottom);
        Animation out = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.kg_sdk_giftstore__slide_out_top);
        tsPropPlus.setInAnimation(in);
        tsPropPlus.setOutAnimation(out);
        RelativeLayout.LayoutParams numLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Sits centered under the icon with a 6-unit gap above it, and wraps its content.
        numLp.addRule(RelativeLayout.BELOW, v_res_icon.getId());
        numLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        numLp.topMargin = KGGiftStore.realSize(6f);
        rl_item.addView(tsPropPlus, numLp);
    }

    void bindHolder(GiftPkgItemInfo item, BigDecimal percent) {
        v_res_icon.setIconImage(item.imgQuality(), item.img(), item.imgChip(), item.defQualityImg());
        v_res_icon.setCountText(Util.formatPropsCount(item.nums));
        // A bonus is shown only for a percent strictly above zero.
        if (percent.compareTo(new BigDecimal(0)) > 0) {
            // The bonus is percent times the item count; e.g. percent 0.15 and nums 10 give 1.50,
            // which toUpLongString then turns into the displayed string.
            String items = BigDecimalUtil.toUpLongString(percent.multiply(new BigDecimal(item.nums)));
            KGLog.i("[sdk-log-gift-store]", "ItemProps: " + items);
            // setText animates the change, while setCurrentText below swaps the text instantly, so
            // a recycled holder's earlier bonus disappears without sliding.
            tsPropPlus.setText("+" + Util.formatPropsCount(items));
        }else {
            tsPropPlus.setCurrentText("");
        }
    }
}
