/*
 * The constructor creates the views without attaching them; the host adds each one with its own
 * layout params. show() fills every view from a chain. The texts are fitted to their layout-param
 * sizes, so the host must add them before the first show. addArrows must also run before show,
 * because show sets the arrows' visibility. show() and the arrow taps share the chain last shown.
 * A tap changes that chain's curGiftPkgIndex in place, so a host that shows the chain again in
 * onPaged displays the new package.
 */
package com.lorlabex.giftstore.impl.views.component;

import static com.lorlabex.giftstore.KGGiftStore.realSizeF;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.ActivitySingleGiftPkgPropAdapter;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

import kg.sdk.giftstore.R;

/**
 * The views that show one chain's current package large: background, banner, name, description,
 * props, gold, price and the arrows beside the price that page through the chain. The 小组合 card
 * and the home tab lay them out each in their own way, and fit the name themselves.
 */
public class PkgDetailViews {

    public final ImageView iv_bg, iv_banner;
    public final TextView tv_name, tv_desc, tv_gold, tv_price;
    public final RecyclerView rvProps;
    /**
     * Holds the current package's props. Each tap opens the details of the prop at that position.
     */
    private final ActivitySingleGiftPkgPropAdapter propAdapter;
    /**
     * Set only by addArrows.
     */
    private ImageView iv_left_arrow, iv_right_arrow;
    /**
     * The chain last passed to show; page() moves through this chain.
     */
    private GiftPkgChainInfo mChainInfo;

    /**
     * propsLayout places the props, each propSize pixels square.
     */
    public PkgDetailViews(Context ctx, RecyclerView.LayoutManager propsLayout, int propSize) {
        iv_bg = new ImageView(ctx);
        iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);

        iv_banner = new ImageView(ctx);
        iv_banner.setId(VTools.getId());
        iv_banner.setScaleType(ImageView.ScaleType.FIT_XY);

        tv_name = shadowText(ctx, false, Color.parseColor("#F2F2E6"));

        tv_desc = new TextView(ctx);
        tv_desc.setId(VTools.getId());
        tv_desc.setGravity(Gravity.CENTER);
        tv_desc.setTextColor(Color.parseColor("#D3C9AA"));

        rvProps = new RecyclerView(ctx);
        rvProps.setId(VTools.getId());
        // No item animator, so refilling the props on every page does not animate.
        rvProps.setItemAnimator(null);
        rvProps.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rvProps.setLayoutManager(propsLayout);
        rvProps.setAdapter(propAdapter = new ActivitySingleGiftPkgPropAdapter(propSize, propSize));
        propAdapter.setOnItemClickListener((holder, view, position) ->
                Util.showPropDetailsViewNew(view, propAdapter.getData().get(position), false));

        tv_gold = shadowText(ctx, true, Color.parseColor("#FFFFCF"));
        tv_gold.setSingleLine();
        tv_price = shadowText(ctx, true, Color.WHITE);
        tv_price.setSingleLine();
    }

    /**
     * Centred text in color over the store's text shadow, in the bold or the regular font.
     */
    public static TextView shadowText(Context ctx, boolean bold, int color) {
        TextView tv = new TextView(ctx);
        tv.setId(VTools.getId());
        tv.setGravity(Gravity.CENTER);
        tv.setTypeface(bold ? TypefaceManager.getCalistBFont() : TypefaceManager.getCalistFont());
        tv.setTextColor(color);
        // Shadow offset 0.5, 0.5 and radius realSizeF(2) in the store's shared shadow colour.
        tv.setShadowLayer(0.5f, 0.5f, realSizeF(2F), KGGiftStoreViewImpl.SHADOW_COLOR);
        return tv;
    }

    /**
     * A size-square arrow added to parent beside anchor (rule LEFT_OF or RIGHT_OF), topMargin
     * below the anchor's top.
     */
    public static ImageView arrow(RelativeLayout parent, View anchor, int size, int topMargin, int rule, View.OnClickListener l) {
        ImageView iv = new ImageView(parent.getContext());
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.topMargin = topMargin;
        lp.addRule(rule, anchor.getId());
        // Aligned to the anchor's top, so topMargin is measured from there.
        lp.addRule(RelativeLayout.ALIGN_TOP, anchor.getId());
        parent.addView(iv, lp);
        // LEFT_OF picks the left-arrow image; any other rule picks the right one.
        String side = rule == RelativeLayout.LEFT_OF ? "left" : "right";
        ImgLoader.load("android_asset://kg-gift-store/sdk__" + side + "_arrow_2.png").size(size).into(iv);
        iv.setOnClickListener(l);
        return iv;
    }

    /**
     * Adds the arrows either side of anchor, as tall as it. A tap moves the chain shown to its
     * previous or next package, stopping at either end, and then runs onPaged.
     */
    public void addArrows(RelativeLayout parent, View anchor, Runnable onPaged) {
        // Read from the anchor's layout params, so the anchor must already be added with a pixel
        // height.
        int size = anchor.getLayoutParams().height;
        iv_left_arrow = arrow(parent, anchor, size, 0, RelativeLayout.LEFT_OF, v -> page(-1, onPaged));
        iv_right_arrow = arrow(parent, anchor, size, 0, RelativeLayout.RIGHT_OF, v -> page(1, onPaged));
    }

    private void page(int step, Runnable onPaged) {
        // Out-of-range steps are ignored. With 3 packages, index 0 plus -1 gives -1 and index 2
        // plus 1 gives 3; both leave the chain and the view as they are.
        int index = mChainInfo.curGiftPkgIndex + step;
        if (index >= 0 && index < mChainInfo.giftPkgInfos.size()) {
            // Written into the shared chain object, so the chosen package stays selected when the
            // chain is shown again.
            mChainInfo.curGiftPkgIndex = index;
            onPaged.run();
        }
    }

    /**
     * Shows the chain's current package, which it returns; the host fits the name. The chain must
     * hold at least one package. A chain with one package shows neither arrow.
     */
    public GiftPkgInfo show(GiftPkgChainInfo chainInfo) {
        mChainInfo = chainInfo;
        // Throws if curGiftPkgIndex is outside giftPkgInfos, hence the need for at least one
        // package.
        GiftPkgInfo pkg = chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex);
        GiftImgLoader.load(chainInfo.bigBg())
                .placeholder("android_asset://kg-gift-store/sdk__big_gift_pkg_bg.png")
                .error("android_asset://kg-gift-store/sdk__big_gift_pkg_bg.png").into(iv_bg);
        GiftImgLoader.load(chainInfo.bigBanner())
                .placeholder("android_asset://kg-gift-store/sdk__def_big_banner.png")
                .error("android_asset://kg-gift-store/sdk__def_big_banner.png").into(iv_banner);

        // Each text's size is reset before fitting, so the result does not depend on the previous
        // package.
        tv_desc.getPaint().setTextSize(realSizeF(18F));
        TvUtil.autoFitMoreLine(tv_desc, chainInfo.desc, tv_desc.getLayoutParams().width, tv_desc.getLayoutParams().height);
        tv_gold.getPaint().setTextSize(realSizeF(28F));
        // The localised gold label followed by " +" is passed to formatGold together with the
        // amount.
        TvUtil.autoFitText(tv_gold, Util.formatGold(pkg.gold, UIUtil.getString(tv_gold.getContext(), R.string.kg_gift_store__gold) + " +"),
                tv_gold.getLayoutParams().width, tv_gold.getLayoutParams().height);
        tv_price.getPaint().setTextSize(realSizeF(30F));
        // A free package shows free(), any other shows priceSpanned(); both are fitted as HTML.
        TvUtil.autoFitHtml(tv_price, pkg.isFree() ? pkg.free() : pkg.priceSpanned(), tv_price.getLayoutParams().width, tv_price.getLayoutParams().height);

        propAdapter.updateAllData(pkg.giftPkgItemInfos);
        propAdapter.notifyDataSetChanged();

        // INVISIBLE keeps the arrows' space. With 3 packages, index 0 shows only the right arrow,
        // index 2 only the left, and index 1 both.
        iv_left_arrow.setVisibility(chainInfo.curGiftPkgIndex > 0 ? View.VISIBLE : View.INVISIBLE);
        iv_right_arrow.setVisibility(chainInfo.curGiftPkgIndex < chainInfo.giftPkgInfos.size() - 1 ? View.VISIBLE : View.INVISIBLE);
        return pkg;
    }
}
