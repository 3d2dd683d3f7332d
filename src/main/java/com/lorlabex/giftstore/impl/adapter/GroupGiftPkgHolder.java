/*
 * Places one GroupGiftPkgViewImpl inside the RelativeLayout item, aligned to the right edge. It
 * forwards each GiftPkgChainInfo to the view's updateData, and clicks on the view's price area go
 * to this holder.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.impl.views.GroupGiftPkgViewImpl;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

public class GroupGiftPkgHolder extends KGHolder<GroupGiftPkgHolder> implements View.OnClickListener {

    private final RelativeLayout item;

    public final GroupGiftPkgViewImpl groupGiftPkgView;

    GroupGiftPkgHolder(View itemView) {
        super(itemView);
        item = (RelativeLayout) itemView;

        groupGiftPkgView = new GroupGiftPkgViewImpl(false);
        groupGiftPkgView.rl_price_parent.setOnClickListener(this);

        // The cast requires the view to already have margin layout params. Only their width and
        // height are copied into new RelativeLayout params, because ALIGN_PARENT_RIGHT needs
        // RelativeLayout.LayoutParams; any margins are not carried over.
        ViewGroup.MarginLayoutParams vglp = (ViewGroup.MarginLayoutParams) groupGiftPkgView.getLayoutParams();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(vglp.width, vglp.height);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        groupGiftPkgView.setLayoutParams(lp);
        item.addView(groupGiftPkgView);
    }

    public void bindHolder(GiftPkgChainInfo info) {
        groupGiftPkgView.updateData(info);
    }

    public void bindHolder(GiftPkgChainInfo info, Object payloads) {}
}
