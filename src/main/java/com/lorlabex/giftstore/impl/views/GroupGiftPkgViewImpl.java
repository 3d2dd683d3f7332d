/*
 * Builds a fixed-size card from the views of one PkgDetailViews and positions them with relative
 * rules, most of the right column aligned on the name's left edge. updateData stores the chain,
 * lets detail.show pick and fill the package to display, then fits the name, the times hint and
 * the discount badge to their boxes. The arrows around the price button call updateData again with
 * the stored chain, so paging redraws everything from mChainInfo. updateData must therefore run
 * before the arrows are used.
 */
package com.lorlabex.giftstore.impl.views;

import static com.lorlabex.giftstore.KGGiftStore.realSize;
import static com.lorlabex.giftstore.KGGiftStore.realSizeF;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.impl.views.component.DiscountView;
import com.lorlabex.giftstore.impl.views.component.PkgDetailViews;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;

/**
 * 小组合: one package chain shown as a single card: banner on the left; name, description, the
 * current package's props, its gold and its price on the right. Only rl_price_parent is left to the
 * host; the arrows page through the chain here. Its size is set in the constructor.
 */
public class GroupGiftPkgViewImpl extends KGViewGroup {

    /**
     * Public so the host can attach the buy listener; it holds the price text.
     */
    public final RelativeLayout rl_price_parent;
    private final PkgDetailViews detail;
    private final TextView tv_times;
    private final DiscountView discountView;
    private GiftPkgChainInfo mChainInfo;

    /**
     * In a popup the close button sits on the card's top-right corner, so the discount badge moves
     * left of it.
     */
    public GroupGiftPkgViewImpl(boolean isPopup) {
        super(KGTools.getActivity());
        setIsAddToWindowManager(false);
        Context ctx = getContext();
        setLayoutParams(new MarginLayoutParams(realSize(886F), realSize(546F)));
        int itemSize = realSize(88F);
        // Props grid of five columns, each cell 88 units.
        detail = new PkgDetailViews(ctx, new GridLayoutManager(ctx, 5), itemSize);

        // Added first, so the background draws beneath every other child.
        addView(detail.iv_bg, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LayoutParams lp = new LayoutParams(realSize(400F), realSize(526F));
        lp.leftMargin = lp.topMargin = realSize(10F);
        addView(detail.iv_banner, lp);

        // The right column is 446 wide: the card's 886 less the banner and its margins.
        int colW = realSize(446F);
        TextView tv_name = detail.tv_name;
        tv_name.setMaxLines(2);
        // Narrower than the column, so the name stays clear of the discount badge at the top right.
        lp = new LayoutParams(colW - realSize(isPopup ? 150F : 80F), realSize(56F));
        lp.topMargin = realSize(20F);
        lp.addRule(RIGHT_OF, detail.iv_banner.getId());
        addView(tv_name, lp);

        lp = new LayoutParams(colW, realSize(56F));
        lp.addRule(BELOW, tv_name.getId());
        lp.addRule(ALIGN_LEFT, tv_name.getId());
        addView(detail.tv_desc, lp);

        // Two rows of five 88-unit cells, 440 by 176 units.
        lp = new LayoutParams(itemSize * 5, itemSize * 2);
        lp.topMargin = realSize(10F);
        lp.addRule(BELOW, detail.tv_desc.getId());
        lp.addRule(ALIGN_LEFT, tv_name.getId());
        // (446 - 440) / 2 = 3 units, centering the grid in the column.
        lp.leftMargin = (colW - lp.width) / 2;
        addView(detail.rvProps, lp);

        lp = new LayoutParams(colW, realSize(44F));
        lp.topMargin = realSize(8F);
        lp.addRule(BELOW, detail.rvProps.getId());
        lp.addRule(ALIGN_LEFT, tv_name.getId());
        addView(detail.tv_gold, lp);

        tv_times = new TextView(ctx);
        tv_times.setId(VTools.getId());
        tv_times.setGravity(Gravity.CENTER);
        tv_times.setTextColor(Color.parseColor("#FF9D33"));
        lp = new LayoutParams(colW, realSize(30F));
        lp.addRule(BELOW, detail.tv_gold.getId());
        lp.addRule(ALIGN_LEFT, tv_name.getId());
        addView(tv_times, lp);

        rl_price_parent = new RelativeLayout(ctx);
        rl_price_parent.setId(VTools.getId());
        lp = new LayoutParams(realSize(280F), realSize(72F));
        lp.bottomMargin = realSize(24F);
        // (446 - 280) / 2 = 83 units, centering the 280-unit price button in the column; it is
        // pinned to the card's bottom, not stacked under the rows above.
        lp.leftMargin = (colW - lp.width) / 2;
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(ALIGN_LEFT, tv_name.getId());
        addView(rl_price_parent, lp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__big_btn.png").asDrawable().into(rl_price_parent);
        rl_price_parent.addView(detail.tv_price, new LayoutParams(lp.width, lp.height));

        // Each arrow is as tall as the price button and sits just outside it; the host buys
        // whatever package is current.
        detail.addArrows(this, rl_price_parent, () -> updateData(mChainInfo));

        discountView = new DiscountView(ctx);
        discountView.setBackground("");
        lp = new LayoutParams(realSize(100F), realSize(100F));
        lp.topMargin = realSize(10F);
        lp.rightMargin = isPopup ? realSize(75F) : realSize(10F);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(discountView, lp);
    }

    /**
     * Shows the chain's current package. The chain must hold at least one package.
     */
    public void updateData(GiftPkgChainInfo chainInfo) {
        mChainInfo = chainInfo;
        // detail.show fills the shared views and returns the package it displayed, which supplies
        // the times hint and discount below.
        GiftPkgInfo pkg = detail.show(chainInfo);
        TextView tv_name = detail.tv_name;
        // The paint size is set back to 26 units before each fit, so the fit always begins from
        // the same size whichever package was shown before.
        tv_name.getPaint().setTextSize(realSizeF(26F));
        TvUtil.autoFitMoreLine(tv_name, chainInfo.name, tv_name.getLayoutParams().width, tv_name.getLayoutParams().height);
        tv_times.getPaint().setTextSize(realSizeF(18F));
        TvUtil.autoFitText(tv_times, pkg.timesHint(), tv_times.getLayoutParams().width, tv_times.getLayoutParams().height);
        // The discount is shown as a percentage, e.g. 30 becomes "30%", drawn at 26 units.
        discountView.setDiscount(pkg.discount + "%", realSize(26F));
    }
}
