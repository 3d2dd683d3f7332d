package com.lorlabex.giftstore.impl.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.impl.views.GroupGiftPkgViewImpl;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

/**
 * Holds one GroupGiftPkgViewImpl aligned to the row's right edge. Only the price area responds to
 * clicks.
 */
public class GroupGiftPkgHolder extends KGHolder<GroupGiftPkgHolder> implements View.OnClickListener {

    private final RelativeLayout item;

    public final GroupGiftPkgViewImpl activitySingleGiftPkgView;

    GroupGiftPkgHolder(View itemView) {
        super(itemView);
        item = (RelativeLayout) itemView;

        activitySingleGiftPkgView = new GroupGiftPkgViewImpl(false);
        activitySingleGiftPkgView.rl_price_parent.setOnClickListener(this);

        // The view's own params only carry a size. They are copied into RelativeLayout params so
        // the alignment rule can apply. Margins are not copied.
        ViewGroup.MarginLayoutParams vglp = (ViewGroup.MarginLayoutParams) activitySingleGiftPkgView.getLayoutParams();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(vglp.width, vglp.height);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        activitySingleGiftPkgView.setLayoutParams(lp);
        item.addView(activitySingleGiftPkgView);
    }

    public void bindHolder(GiftPkgChainInfo info) {
        activitySingleGiftPkgView.updateData(info);
    }

    public void bindHolder(GiftPkgChainInfo info, Object payloads) {}
}
