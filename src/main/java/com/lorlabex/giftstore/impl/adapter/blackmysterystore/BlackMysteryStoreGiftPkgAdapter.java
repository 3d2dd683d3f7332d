/*
 * Shows a row of gift package chain cards. Each card's holder builds its views in code and fills
 * them from the first package of its chain. updateAllData pads a tab's chains with blank chains so
 * at least three entries are passed on. bindHolder shows a sold-out overlay instead of content for
 * any chain without packages. Each card hosts its own BlackMysteryStorePropsAdapter listing that
 * package's items, and tapping an item opens a detail popup beside it. All sizes go through
 * KGGiftStore.realSize, and every text fit reads the fixed pixel sizes stored in the views' layout
 * params.
 */
package com.lorlabex.giftstore.impl.adapter.blackmysterystore;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.views.component.DiscountView;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

import kg.sdk.giftstore.R;

public class BlackMysteryStoreGiftPkgAdapter extends KGAdapter<BlackMysteryStoreGiftPkgAdapter.MysteryStoreGiftPkgHolder> {

    /**
     * Chains the cards bind to; onBindViewHolder reads it by position, and getData hands out this
     * same list object.
     */
    private List<GiftPkgChainInfo> mData = new ArrayList<>();
    private ActivityTabInfo mTabInfo;

    @Override
    public List<GiftPkgChainInfo> getData() {
        return mData;
    }

    /**
     * Keeps the tab, then passes its chains to the list overload, padded so that list has at least
     * three entries. For example, one real chain gives [chain, blank, blank] and an empty list
     * gives three blanks, while three or more chains pass through unchanged. A null tab or a null
     * chain list throws NullPointerException here.
     */
    public void updateAllData(ActivityTabInfo tabInfo) {
        this.mTabInfo = tabInfo;
        // 填充对应的占位数据
        if(tabInfo.giftPkgChainInfos.size() < 3) {
            List<GiftPkgChainInfo> chainInfos = new ArrayList<>();
            for(int i = 0; i < 3; i ++) {
                if(i < tabInfo.giftPkgChainInfos.size()) {
                    chainInfos.add(tabInfo.giftPkgChainInfos.get(i));
                } else {
                    // A default-constructed chain fills a missing slot; bindHolder shows it as
                    // sold out when its package list is null or empty.
                    chainInfos.add(new GiftPkgChainInfo());
                }
            }
            updateAllData(chainInfos);
        } else {
            updateAllData(tabInfo.giftPkgChainInfos);
        }


    }

    @Override
    public MysteryStoreGiftPkgHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The card root is created with the activity from KGTools.getActivity rather than the
        // parent's context, and the holder constructor sizes it itself.
        return new MysteryStoreGiftPkgHolder(new RelativeLayout(KGTools.getActivity())).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(@NonNull MysteryStoreGiftPkgHolder holder, int position) {
        holder.bindHolder(mData.get(position), position);
    }

    public class MysteryStoreGiftPkgHolder extends KGHolder<MysteryStoreGiftPkgHolder> implements View.OnClickListener {

        private final RelativeLayout saleOutRl;
        private final RelativeLayout item;
        private final RelativeLayout iv_bg;
        public final TextView tv_price;
        private final TextView tv_time_and_count;
        private final TextView tv_gift_pkg_name;
        private final ImageView iv_banner;
        private final TextView goldTv;
        private final DiscountView tv_discount;
        private final BlackMysteryStorePropsAdapter propsAdapter;

        MysteryStoreGiftPkgHolder(View itemView) {
            super(itemView);
            // One scaled 10-unit spacing serves as the left and top margin for several children,
            // so changing it moves all of them at once.
            int bg_marin_left = KGGiftStore.realSize(10f);
            int bg_width = KGGiftStore.realSize(274f);
            int bg_height = KGGiftStore.realSize(369f);
            item = (RelativeLayout) itemView;
            // The root is 30 scaled units wider and taller than the card. The card is pinned
            // bottom-left, so the spare strip along the top and right gives the discount badge
            // room to overhang it.
            item.setLayoutParams(
                    new RelativeLayout.LayoutParams(
                            (bg_width + KGGiftStore.realSize(30f)),
                            (bg_height + KGGiftStore.realSize(30f))));

            final Context context = itemView.getContext();
            RelativeLayout.LayoutParams lp;
            Typeface CALISTB = TypefaceManager.getCalistBFont();

            // iv_bg is a layout, not an image. The card background is drawn into it on bind, and
            // banner, name, gold, item list, price and hint are all its children.
            iv_bg = new RelativeLayout(context);
            iv_bg.setId(VTools.getId());
            lp = new RelativeLayout.LayoutParams(bg_width, bg_height);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            item.addView(iv_bg, lp);
            // banner图片
            iv_banner = new ImageView(context);
            iv_banner.setId(VTools.getId());
            iv_banner.setScaleType(ImageView.ScaleType.FIT_XY);
            lp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(254f), KGGiftStore.realSize(81f));
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.topMargin = bg_marin_left;
            iv_bg.addView(iv_banner, lp);

            // 礼包名称
            tv_gift_pkg_name = new TextView(context);
            tv_gift_pkg_name.setId(VTools.getId());
            tv_gift_pkg_name.setIncludeFontPadding(false);
            tv_gift_pkg_name.setGravity(Gravity.CENTER_VERTICAL);
            tv_gift_pkg_name.setPadding(KGGiftStore.realSize(4f), 0, KGGiftStore.realSize(4f), 0);
            tv_gift_pkg_name.setTextColor(Color.parseColor("#FFF8DF"));
            tv_gift_pkg_name.setShadowLayer(KGGiftStore.realSizeF(0.5f), KGGiftStore.realSizeF(0.5f), KGGiftStore.realSizeF(1f), KGGiftStoreViewImpl.SHADOW_COLOR);
            // The name box is a fixed 169 by 27 units. bindHolder passes these exact params as the
            // fitting box, so they must stay pixel sizes; WRAP_CONTENT would hand the fit a
            // negative size.
            lp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(170f - 1f), KGGiftStore.realSize(27f));
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.leftMargin = bg_marin_left;
            lp.topMargin = bg_marin_left;
            iv_bg.addView(tv_gift_pkg_name, lp);

            // 可以赠送的点数
            goldTv = new TextView(context);
            goldTv.setId(VTools.getId());
            goldTv.setTypeface(TypefaceManager.getCalistBFont());
            goldTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20f));
            goldTv.setTextColor(Color.parseColor("#FFF284"));
            goldTv.setShadowLayer(KGGiftStore.realSizeF(0.5f), KGGiftStore.realSizeF(0.5f), KGGiftStore.realSizeF(1f), KGGiftStoreViewImpl.SHADOW_COLOR);
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Anchored to the banner's bottom-left corner, so the amount sits inside the banner
            // image rather than below it.
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, iv_banner.getId());
            lp.addRule(RelativeLayout.ALIGN_LEFT, iv_banner.getId());
            lp.leftMargin = KGGiftStore.realSize(10);
            lp.bottomMargin = KGGiftStore.realSize(2);
            iv_bg.addView(goldTv, lp);

            // 折扣
            tv_discount = new DiscountView(context);
            tv_discount.setId(VTools.getId());
            lp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(107f), KGGiftStore.realSize(107f));
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Added to the root, not to the card, so the 107-unit badge sits in the root's
            // top-right corner and can extend past the card's edge.
            item.addView(tv_discount, lp);

            // 物品信息
            RecyclerView rv_props;
            rv_props = new RecyclerView(context);
            rv_props.setId(VTools.getId());
            int rv_marin = KGGiftStore.realSize(5f);
            rv_props.setPadding(rv_marin, 0, rv_marin, 0);
            rv_props.setId(VTools.getId());
            // With no item animator, rows just redraw in place when bindHolder notifies the nested
            // adapter. With unclipped padding, rows can draw into the 5-unit side padding.
            rv_props.setItemAnimator(null);
            rv_props.setHasFixedSize(true);
            rv_props.setClipToPadding(false);
            rv_props.setOverScrollMode(View.OVER_SCROLL_NEVER);
            rv_props.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            lp = new RelativeLayout.LayoutParams(
                    bg_width - bg_marin_left * 2,
                    KGGiftStore.realSize(146f));
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.BELOW, iv_banner.getId());
            iv_bg.addView(rv_props, lp);
            // Row width is the list width minus its padding on both sides, so rows fill the padded
            // area exactly: bg_width minus 2 × 10 units for the list, then minus 2 × 5 units of
            // padding.
            propsAdapter = new BlackMysteryStorePropsAdapter(
                    (bg_width - rv_marin - rv_marin - bg_marin_left * 2),
                    KGGiftStore.realSize(49f));
            rv_props.setAdapter(propsAdapter);

            // 购买按钮
            int purchase_btn_width = KGGiftStore.realSize(245f), purchase_btn_height = KGGiftStore.realSize(62f);
            tv_price = new TextView(context);
            tv_price.setId(VTools.getId());
            tv_price.setSingleLine();
            tv_price.setGravity(Gravity.CENTER);
            tv_price.setTextColor(Color.parseColor("#FF653808"));
            tv_price.setTypeface(CALISTB);
            int tv_price_marin = KGGiftStore.realSize(10f);
            tv_price.setPadding(tv_price_marin, 0, tv_price_marin, 0);
            lp = new RelativeLayout.LayoutParams(purchase_btn_width, purchase_btn_height);
            lp.topMargin = KGGiftStore.realSize(36);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Stacked under the item list with a 36-unit gap, and inset 16 units from the card's
            // right edge.
            lp.addRule(RelativeLayout.BELOW, rv_props.getId());
            lp.rightMargin = bg_marin_left + KGGiftStore.realSize(6f);
            iv_bg.addView(tv_price, lp);
            // Taps on the price button go to this holder's OnClickListener implementation.
            tv_price.setOnClickListener(this);

            // 次数、时间期限
            int purchase_hint_height = KGGiftStore.realSize(20f);
            tv_time_and_count = new TextView(context);
            tv_time_and_count.setId(VTools.getId());
            tv_time_and_count.setSingleLine();
            tv_time_and_count.setGravity(Gravity.CENTER);
            tv_time_and_count.setTextColor(Color.parseColor("#FFF3E6"));
            // Reads lp while it still holds the price button's params, so the hint copies the
            // button's width and right inset; reassigning lp before this line would silently
            // change both.
            RelativeLayout.LayoutParams time_lp = new RelativeLayout.LayoutParams(lp.width, purchase_hint_height);
            time_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            time_lp.addRule(RelativeLayout.BELOW, tv_price.getId());
            time_lp.rightMargin = lp.rightMargin;
            iv_bg.addView(tv_time_and_count, time_lp);

            saleOutRl = new RelativeLayout(context);
            saleOutRl.setId(VTools.getId());
            // The overlay takes the taps, so a card it covers cannot be bought or opened, even
            // while it still holds a previous binding's views.
            saleOutRl.setClickable(true);

            // The overlay's look comes from a bundled asset loaded once per holder, not on each
            // bind.
            ImgLoader.load("android_asset://kg-gift-store/blackmysterystore/sale_out_bg.png")
                    .asDrawable()
                    .into(saleOutRl);
            TextView soldoutTv = new TextView(context);
            soldoutTv.setId(VTools.getId());
            soldoutTv.setGravity(Gravity.CENTER);
            soldoutTv.setTextColor(Color.parseColor("#17130B"));
            soldoutTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(28f));
            soldoutTv.setTypeface(TypefaceManager.getCalistBFont());
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
            saleOutRl.addView(soldoutTv, lp2);

            soldoutTv.setText(UIUtil.getString(context,"kg_gift_store__sold_out_new"));
            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(bg_width, bg_height);
            lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // The overlay has the same size and bottom-left anchoring as the card, so it covers
            // the card exactly. Being added last, it also covers the part of the discount badge
            // that overlaps the card.
            item.addView(saleOutRl, lp3);
        }

        void bindHolder(GiftPkgChainInfo gp, int pos) {

            // A chain with no packages, including the blank padding chains, shows only the overlay
            // and returns before any other view is updated.
            if(gp.giftPkgInfos == null || gp.giftPkgInfos.isEmpty()) {
                saleOutRl.setVisibility(View.VISIBLE);
                return;
            }
            saleOutRl.setVisibility(View.GONE);
            // Only the first package of a chain is shown; any later packages are not read here.
            GiftPkgInfo giftPkgInfo = gp.giftPkgInfos.get(0);
            // 数据设置到适配器
            propsAdapter.updateAllData(giftPkgInfo.giftPkgItemInfos);
            // Reloads the nested list with this package's items, so rows left over from a previous
            // binding rebind to the new ones.
            propsAdapter.notifyDataSetChanged();

            // Background images for card, name and button come from the store config. Each load
            // falls back to a bundled asset while pending or on error; the banner load has no
            // fallback.
            BaseImgSource baseImgSrc = KGGiftStore.get().getConfig().baseImgSrc;
            // The label is the localized gold text followed by " +", passed to Util.formatGold
            // together with the amount.
            String tips = UIUtil.getText(KGTools.getActivity(), R.string.kg_gift_store__gold) + " +";
            String gold = Util.formatGold(giftPkgInfo.gold, tips);
            goldTv.setText(gold);
            // 处理背景
            ImgLoader.load("android_asset://kg-gift-store/blackmysterystore/discount_bg.png")
                    .asDrawable()
                    .into(tv_discount);
            tv_discount.setBackground("android_asset://kg-gift-store/blackmysterystore/discount_bg.png");
            // The discount is shown as a percentage string; a discount of 30 becomes "30%".
            tv_discount.setDiscount(giftPkgInfo.discount + "%", KGGiftStore.realSize(20), 20);

            // Each fitted label first gets its paint reset to a fixed starting size (20 units
            // here), so a recycled holder starts every fit from the same size. Its fit box is the
            // label's own fixed layout params.
            tv_gift_pkg_name.getPaint().setTextSize(KGGiftStore.realSizeF(20));
            ViewGroup.LayoutParams name_lp = tv_gift_pkg_name.getLayoutParams();
            TvUtil.autoFitTextWithNoPadding(tv_gift_pkg_name, gp.name, name_lp.width, name_lp.height);
            GiftImgLoader.load(baseImgSrc.black_mystery_store_title_bg())
                    .placeholder("android_asset://kg-gift-store/mysterystore/package_cell_title_bg.png")
                    .error("android_asset://kg-gift-store/mysterystore/package_cell_title_bg.png").asDrawable()
                    .into(tv_gift_pkg_name);

            tv_price.getPaint().setTextSize(KGGiftStore.realSizeF(25));
            // The package's spanned price is copied into a builder and fitted into the 245 by 62
            // button, starting from 25 units.
            SpannableStringBuilder priceText = new SpannableStringBuilder(giftPkgInfo.priceSpanned());

            ViewGroup.LayoutParams price_lp = tv_price.getLayoutParams();
            TvUtil.autoFitHtml(tv_price, priceText, price_lp.width, price_lp.height);
            GiftImgLoader.load(baseImgSrc.black_mystery_store_button_bg())
                    .placeholder("android_asset://kg-gift-store/sdk__small_btn.png")
                    .error("android_asset://kg-gift-store/sdk__small_btn.png")
                    .asDrawable()
                    .into(tv_price);

            tv_time_and_count.getPaint().setTextSize(KGGiftStore.realSize(16));
            ViewGroup.LayoutParams hint_lp = tv_time_and_count.getLayoutParams();
            // The times/period hint is fitted into its 20-unit-high row, starting from 16 units.
            TvUtil.autoFitText(tv_time_and_count, giftPkgInfo.timesHint(), hint_lp.width, hint_lp.height);

            GiftImgLoader.load(baseImgSrc.black_mystery_store_package_bg())
                    .asDrawable()
                    .placeholder("android_asset://kg-gift-store/blackmysterystore/package_cell_bg.png")
                    .error("android_asset://kg-gift-store/blackmysterystore/package_cell_bg.png")
                    .into(iv_bg);
            GiftImgLoader.load(gp.bannerId()).into(iv_banner);
            // 设置点击事件
            propsAdapter.setOnItemClickListener((holder, view, position) -> {
                GiftPkgInfo pkg = gp.giftPkgInfos.get(0);
                int[] location = new int[2];
                view.getLocationInWindow(location);
                // Shifts the anchor to the tapped row's right edge with its top unchanged; a row
                // at window x 40 that is 200 wide anchors the popup at x 240.
                location[0] += view.getWidth();
                Util.showPropDetailsView(
                        KGTools.getActivityContentView(KGTools.getActivity()),
                        location, pkg.giftPkgItemInfos.get(position));
            });
        }
    }

}
