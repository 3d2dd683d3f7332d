/*
 * The item view is itself a PropIconView. bindHolder sets its images and count, then adjusts the
 * left margin so the item at position 0 sits flush and every later item is spaced by the given
 * margin.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

public class HintPropHolder extends KGHolder<HintPropHolder> implements View.OnClickListener {
    public PropIconView iconView;

    public HintPropHolder(View itemView) {
        super(itemView);
        iconView = (PropIconView) itemView;
        iconView.setOnClickListener(this);
    }

    public void bindHolder(GiftPkgItemInfo info, int position, int margin) {
        iconView.setIconImage(info.imgQuality(), info.img(), info.imgChip(), info.defQualityImg());
        iconView.setCountText(Util.formatPropsCount(info.nums));
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) iconView.getLayoutParams();
        // The margin is changed only when its state is wrong, which avoids a setLayoutParams call
        // on every bind. E.g. a holder reused from position 0 at position 3 gets the margin, and
        // one reused from position 3 at position 0 loses it. A later item that already has a
        // non-zero margin keeps its current value.
        if(position == 0) {
            if(layoutParams.leftMargin > 0){
                layoutParams.leftMargin = 0;
                iconView.setLayoutParams(layoutParams);
            }
        }else {
            if(layoutParams.leftMargin == 0){
                layoutParams.leftMargin = margin;
                iconView.setLayoutParams(layoutParams);
            }
        }
    }

}
