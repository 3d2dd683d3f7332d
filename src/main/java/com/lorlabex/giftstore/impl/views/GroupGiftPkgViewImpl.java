package com.lorlabex.giftstore.impl.views;

import static com.lorlabex.giftstore.KGGiftStore.realSize;
import static com.lorlabex.giftstore.KGGiftStore.realSizeF;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.ActivitySingleGiftPkgPropAdapter;
import com.lorlabex.giftstore.impl.views.component.DiscountView;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;

import kg.sdk.giftstore.R;

/**
 * 小组合: one package chain shown as a single card: banner on the left; name, description, the
 * current package's props, its gold and its price on the right. Only rl_price_parent is left to the
 * host; the arrows page through the chain here. Its size is set in the constructor.
 */
public class GroupGiftPkgViewImpl extends KGViewGroup {

    public final RelativeLayout rl_price_parent;
    private final ImageView iv_bg, iv_banner, iv_left_arrow, iv_right_arrow;
    private final TextView tv_name, tv_desc, tv_gold, tv_times, tv_price;
    private final DiscountView discountView;
    private final ActivitySingleGiftPkgPropAdapter propAdapter;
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

        iv_bg = new ImageView(ctx);
        iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(iv_bg, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        iv_banner = new ImageView(ctx);
        iv_banner.setId(VTools.getId());
        iv_banner.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams lp = new LayoutParams(realSize(400F), realSize(526F));
        lp.leftMargin = lp.topMargin = realSize(10F);
        addView(iv_banner, lp);

        // The right column is 446 wide: the card's 886 less the banner and its margins.
        int colW = realSize(446F);
        tv_name = new TextView(ctx);
        tv_name.setId(VTools.getId());
        tv_name.setGravity(Gravity.CENTER);
        tv_name.setMaxLines(2);
        tv_name.setTypeface(TypefaceManager.getCalistFont());
        tv_name.setTextColor(Color.parseColor("#F2F2E6"));
        tv_name.setShadowLayer(0.5f, 0.5f, realSizeF(2F), KGGiftStoreViewImpl.SHADOW_COLOR);
        // Narrower than the column, so the name stays clear of the discount badge at the top right.
        lp = new LayoutParams(colW - realSize(isPopup ? 150F : 80F), realSize(56F));
        lp.topMargin = realSize(20F);
        lp.addRule(RIGHT_OF, iv_banner.getId());
        addView(tv_name, lp);

        tv_desc = new TextView(ctx);
        tv_desc.setId(VTools.getId());
        tv_desc.setGravity(Gravity.CENTER);
        tv_desc.setTextColor(Color.parseColor("#D3C9AA"));
        lp = new LayoutParams(colW, realSize(56F));
        lp.addRule(BELOW, tv_name.getId());
        lp.addRule(ALIGN_LEFT, tv_name.getId());
        addView(tv_desc, lp);

        int itemSize = realSize(88F);
        RecyclerView rvProps = new RecyclerView(ctx);
        rvProps.setId(VTools.getId());
        rvProps.setItemAnimator(null);
        rvProps.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rvProps.setLayoutManager(new GridLayoutManager(ctx, 5));
        lp = new LayoutParams(itemSize * 5, itemSize * 2);
        lp.topMargin = realSize(10F);
        lp.addRule(BELOW, tv_desc.getId());
        lp.addRule(ALIGN_LEFT, tv_name.getId());
        lp.leftMargin = (colW - lp.width) / 2;
        addView(rvProps, lp);
        rvProps.setAdapter(propAdapter = new ActivitySingleGiftPkgPropAdapter(itemSize, itemSize));
        propAdapter.setOnItemClickListener((holder, view, position) ->
                Util.showPropDetailsViewNew(view, propAdapter.getData().get(position), false));

        tv_gold = new TextView(ctx);
        tv_gold.setId(VTools.getId());
        tv_gold.setGravity(Gravity.CENTER);
        tv_gold.setSingleLine();
        tv_gold.setTypeface(TypefaceManager.getCalistBFont());
        tv_gold.setTextColor(Color.parseColor("#FFFFCF"));
        tv_gold.setShadowLayer(0.5f, 0.5f, realSizeF(2F), KGGiftStoreViewImpl.SHADOW_COLOR);
        lp = new LayoutParams(colW, realSize(44F));
        lp.topMargin = realSize(8F);
        lp.addRule(BELOW, rvProps.getId());
        lp.addRule(ALIGN_LEFT, tv_name.getId());
        addView(tv_gold, lp);

        tv_times = new TextView(ctx);
        tv_times.setId(VTools.getId());
        tv_times.setGravity(Gravity.CENTER);
        tv_times.setTextColor(Color.parseColor("#FF9D33"));
        lp = new LayoutParams(colW, realSize(30F));
        lp.addRule(BELOW, tv_gold.getId());
        lp.addRule(ALIGN_LEFT, tv_name.getId());
        addView(tv_times, lp);

        rl_price_parent = new RelativeLayout(ctx);
        rl_price_parent.setId(VTools.getId());
        lp = new LayoutParams(realSize(280F), realSize(72F));
        lp.bottomMargin = realSize(24F);
        lp.leftMargin = (colW - lp.width) / 2;
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(ALIGN_LEFT, tv_name.getId());
        addView(rl_price_parent, lp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__big_btn.png").asDrawable().into(rl_price_parent);
        tv_price = new TextView(ctx);
        tv_price.setGravity(Gravity.CENTER);
        tv_price.setSingleLine();
        tv_price.setTypeface(TypefaceManager.getCalistBFont());
        tv_price.setTextColor(Color.WHITE);
        tv_price.setShadowLayer(0.5f, 0.5f, realSizeF(2F), KGGiftStoreViewImpl.SHADOW_COLOR);
        rl_price_parent.addView(tv_price, new LayoutParams(lp.width, lp.height));

        // Each arrow is as tall as the price button and sits just outside it.
        iv_left_arrow = arrow("android_asset://kg-gift-store/sdk__left_arrow_2.png", LEFT_OF, -1);
        iv_right_arrow = arrow("android_asset://kg-gift-store/sdk__right_arrow_2.png", RIGHT_OF, 1);

        discountView = new DiscountView(ctx);
        discountView.setBackground("");
        lp = new LayoutParams(realSize(100F), realSize(100F));
        lp.topMargin = realSize(10F);
        lp.rightMargin = isPopup ? realSize(75F) : realSize(10F);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(discountView, lp);
    }

    private ImageView arrow(String asset, int rule, int step) {
        ImageView iv = new ImageView(getContext());
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int size = ((LayoutParams) rl_price_parent.getLayoutParams()).height;
        LayoutParams lp = new LayoutParams(size, size);
        lp.addRule(rule, rl_price_parent.getId());
        lp.addRule(ALIGN_TOP, rl_price_parent.getId());
        addView(iv, lp);
        ImgLoader.load(asset).size(size).into(iv);
        iv.setOnClickListener(v -> {
            // Clamped to the chain's packages; the host buys whatever package is current.
            int index = mChainInfo.curGiftPkgIndex + step;
            if (index >= 0 && index < mChainInfo.giftPkgInfos.size()) {
                mChainInfo.curGiftPkgIndex = index;
                updateData(mChainInfo);
            }
        });
        return iv;
    }

    /**
     * Shows the chain's current package. The chain must hold at least one package.
     */
    public void updateData(GiftPkgChainInfo chainInfo) {
        mChainInfo = chainInfo;
        GiftPkgInfo pkg = chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex);
        GiftImgLoader.load(chainInfo.bigBg())
                .placeholder("android_asset://kg-gift-store/sdk__big_gift_pkg_bg.png")
                .error("android_asset://kg-gift-store/sdk__big_gift_pkg_bg.png").into(iv_bg);
        GiftImgLoader.load(chainInfo.bigBanner())
                .placeholder("android_asset://kg-gift-store/sdk__def_big_banner.png")
                .error("android_asset://kg-gift-store/sdk__def_big_banner.png").into(iv_banner);

        tv_name.getPaint().setTextSize(realSizeF(26F));
        TvUtil.autoFitMoreLine(tv_name, chainInfo.name, tv_name.getLayoutParams().width, tv_name.getLayoutParams().height);
        tv_desc.getPaint().setTextSize(realSizeF(18F));
        TvUtil.autoFitMoreLine(tv_desc, chainInfo.desc, tv_desc.getLayoutParams().width, tv_desc.getLayoutParams().height);
        tv_gold.getPaint().setTextSize(realSizeF(28F));
        TvUtil.autoFitText(tv_gold, Util.formatGold(pkg.gold, UIUtil.getString(getContext(), R.string.kg_gift_store__gold) + " +"),
                tv_gold.getLayoutParams().width, tv_gold.getLayoutParams().height);
        tv_times.getPaint().setTextSize(realSizeF(18F));
        TvUtil.autoFitText(tv_times, pkg.timesHint(), tv_times.getLayoutParams().width, tv_times.getLayoutParams().height);
        tv_price.getPaint().setTextSize(realSizeF(30F));
        TvUtil.autoFitHtml(tv_price, pkg.priceSpanned(), tv_price.getLayoutParams().width, tv_price.getLayoutParams().height);
        discountView.setDiscount(pkg.discount + "%", realSize(26F));

        propAdapter.updateAllData(pkg.giftPkgItemInfos);
        propAdapter.notifyDataSetChanged();

        // A chain with one package shows neither arrow.
        iv_left_arrow.setVisibility(chainInfo.curGiftPkgIndex > 0 ? VISIBLE : INVISIBLE);
        iv_right_arrow.setVisibility(chainInfo.curGiftPkgIndex < chainInfo.giftPkgInfos.size() - 1 ? VISIBLE : INVISIBLE);
    }
}
