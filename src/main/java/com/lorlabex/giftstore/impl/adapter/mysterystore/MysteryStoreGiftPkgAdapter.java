/*
 * Shows one mystery-store tab as a list of cards, one per gift-pack chain, each built from the
 * chain's first GiftPkgInfo. updateAllData(ActivityTabInfo) must be called before binding, because
 * bindHolder reads mTabInfo's mysteryDiscount and theme. Each holder lays out its views once in
 * its constructor: a background, a banner, the name, gold, a discount label over an icon, a nested
 * props list, a price button and a times hint. bindHolder fills these from the pack, and it loads
 * the images from the store config's base image source with bundled assets as fallbacks. It also
 * wires taps on props to a details popup anchored beside the tapped prop.
 */
package com.lorlabex.giftstore.impl.adapter.mysterystore;

import static com.lorlabex.giftstore.KGGiftStore.realSize;
import static com.lorlabex.giftstore.KGGiftStore.realSizeF;
import static com.lorlabex.giftstore.impl.KGGiftStoreViewImpl.SHADOW_COLOR;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.SpanUtil;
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

public class MysteryStoreGiftPkgAdapter extends KGAdapter<MysteryStoreGiftPkgAdapter.MysteryStoreGiftPkgHolder> {

    /**
     * The tab whose discount and theme are read while binding. It is null until
     * updateAllData(ActivityTabInfo) runs.
     */
    private ActivityTabInfo mTabInfo;
    private List<GiftPkgChainInfo> mData = new ArrayList<>();

    @Override
    public List<GiftPkgChainInfo> getData() {
        return mData;
    }

    /**
     * Stores the tab first, then hands its chain list to the inherited list overload, so mTabInfo
     * is set before any rebind happens.
     */
    public void updateAllData(ActivityTabInfo tabInfo) {
        this.mTabInfo = tabInfo;
        updateAllData(tabInfo.giftPkgChainInfos);
    }

    @Override
    public MysteryStoreGiftPkgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item root is created with KGTools' current activity as its context, not with the
        // parent's context.
        return new MysteryStoreGiftPkgHolder(new RelativeLayout(KGTools.getActivity())).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(MysteryStoreGiftPkgHolder holder, int position) {
        holder.bindHolder(mData.get(position));
    }

    /**
     * This is an inner, not static, class so that bindHolder can read the adapter's mTabInfo.
     */
    public class MysteryStoreGiftPkgHolder extends KGHolder<MysteryStoreGiftPkgHolder> implements View.OnClickListener {

        private final RelativeLayout item;

        private final ImageView iv_banner; // 礼包的背景图片
        private final ImageView iv_bg;
        private final TextView tv_gift_pkg_name; // 礼包名称
        private final TextView tv_label; // 礼包标签
        private final ImageView iv_label_icon; // 标签图标

        private final MysteryStorePropsAdapter propsAdapter;
        private final TextView goldTv; // 金币

        public final TextView tv_price; // 商品的价格

        private final TextView tv_time_and_count; // 商品的限时/限购次数

        MysteryStoreGiftPkgHolder(View itemView) {
            super(itemView);
            // The background is aligned bottom-right and shrunk by this inset on both axes. That
            // leaves a strip along the top and left where the label icon, pinned to the item's
            // top-left corner, extends past the background's corner.
            int bgInset = realSize(16);
            int itemHeight = realSize(391);
            int itemWidth = realSize(273);

            item = (RelativeLayout) itemView;
            item.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));

            Context context = itemView.getContext();
            Typeface bFont = TypefaceManager.getCalistBFont();
            // This is realSize(273) minus realSize(16). The banner, the props list and the props
            // adapter width all derive from it.
            int bgWidth = itemWidth - bgInset;
            int bgHeight = itemHeight - bgInset;

            iv_bg = new ImageView(context);
            iv_bg.setId(VTools.getId());
            iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
            LayoutParams itemBgLp = new LayoutParams(bgWidth, bgHeight);
            itemBgLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            itemBgLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            item.addView(iv_bg, itemBgLp);

            iv_banner = new ImageView(context);
            iv_banner.setId(VTools.getId());
            iv_banner.setPadding(realSize(1), realSize(1), realSize(1), 0);
            iv_banner.setScaleType(ImageView.ScaleType.FIT_XY);
            LayoutParams mainIvLp = new LayoutParams(bgWidth, realSize(83));
            // Pinned to the background's top-right corner at the background's full width, the
            // banner spans the background's top edge.
            mainIvLp.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
            mainIvLp.addRule(RelativeLayout.ALIGN_RIGHT, iv_bg.getId());
            item.addView(iv_banner, mainIvLp);

            tv_gift_pkg_name = new TextView(context);
            tv_gift_pkg_name.setId(VTools.getId());
            tv_gift_pkg_name.setIncludeFontPadding(false);
            tv_gift_pkg_name.setGravity(Gravity.CENTER_VERTICAL);
            tv_gift_pkg_name.setPadding(realSize(8), 0, 0, 0);
            tv_gift_pkg_name.setTextColor(Color.parseColor("#FFF8DF"));
            tv_gift_pkg_name.setShadowLayer(realSizeF(.5f), realSizeF(.5f), realSizeF(1f), SHADOW_COLOR);
            LayoutParams tvNameLp = new LayoutParams(realSize(187), realSize(27));
            tvNameLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tvNameLp.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
            // Horizontally the name is offset from the item's left edge, and vertically it follows
            // the background's top.
            tvNameLp.leftMargin = realSize(70);
            tvNameLp.topMargin = realSize(10);
            item.addView(tv_gift_pkg_name, tvNameLp);

            goldTv = new TextView(context);
            goldTv.setId(VTools.getId());
            goldTv.setTypeface(TypefaceManager.getCalistBFont());
            goldTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(20));
            goldTv.setTextColor(Color.parseColor("#FFF284"));
            goldTv.setShadowLayer(realSizeF(.5f), realSizeF(.5f), realSizeF(1f), SHADOW_COLOR);
            LayoutParams goldTvLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The gold text sits inside the banner's bottom-right corner.
            goldTvLp.addRule(RelativeLayout.ALIGN_BOTTOM, iv_banner.getId());
            goldTvLp.addRule(RelativeLayout.ALIGN_RIGHT, iv_banner.getId());
            goldTvLp.rightMargin = realSize(10);
            goldTvLp.bottomMargin = realSize(2);
            item.addView(goldTv, goldTvLp);

            int labelWH = realSize(70);
            iv_label_icon = new ImageView(context);
            iv_label_icon.setId(VTools.getId());
            iv_label_icon.setScaleType(ImageView.ScaleType.FIT_XY);
            LayoutParams labelIvLp = new LayoutParams(labelWH, labelWH);
            labelIvLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            labelIvLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            item.addView(iv_label_icon, labelIvLp);

            int labelPadding = realSize(14);
            tv_label = new TextView(context);
            tv_label.setPadding(labelPadding, labelPadding, labelPadding, labelPadding);
            tv_label.setGravity(Gravity.CENTER);
            tv_label.setTextColor(Color.parseColor("#FFFFFF"));
            tv_label.setTypeface(bFont);
            tv_label.setShadowLayer(0.5f, 0.5f, realSizeF(2), SHADOW_COLOR);
            // A negative extra spacing pulls the lines of a multi-line label closer together.
            tv_label.setLineSpacing(-realSize(5), 1f);
            LayoutParams labelTvLp = new LayoutParams(labelWH, labelWH);
            // The label text is the same size as the icon and is aligned to it, so it overlays the
            // icon exactly.
            labelTvLp.addRule(RelativeLayout.ALIGN_LEFT, iv_label_icon.getId());
            labelTvLp.addRule(RelativeLayout.ALIGN_TOP, iv_label_icon.getId());
            item.addView(tv_label, labelTvLp);

            // 道具列表
            RecyclerView recyclerView = new RecyclerView(context);
            recyclerView.setId(VTools.getId());
            int recyclerPadding = realSize(5);
            recyclerView.setPadding(recyclerPadding, 0, recyclerPadding, recyclerPadding);
            recyclerView.setId(VTools.getId());
            recyclerView.setItemAnimator(null);
            recyclerView.setHasFixedSize(true);
            recyclerView.setClipToPadding(false);
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            LayoutParams propLp = new LayoutParams(bgWidth, realSize(166));
            propLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            propLp.addRule(RelativeLayout.BELOW, iv_banner.getId());
            item.addView(recyclerView, propLp);

            int propsWH = realSize(49);
            // The row width is the background width minus the list's left and right padding, and
            // each row is propsWH high.
            propsAdapter = new MysteryStorePropsAdapter(bgWidth - recyclerPadding * 2, propsWH);
            recyclerView.setAdapter(propsAdapter);

            /* 按钮 */
            int btnH = realSize(62);
            tv_price = new TextView(context);
            tv_price.setId(VTools.getId());
            tv_price.setSingleLine();
            tv_price.setGravity(Gravity.CENTER);
            tv_price.setTextColor(Color.parseColor("#FF653808"));
            tv_price.setTypeface(bFont);

            int pricePadding = realSize(10);
            tv_price.setPadding(pricePadding, 0, pricePadding, 0);
            RelativeLayout.LayoutParams tv_action_LP = new RelativeLayout.LayoutParams(realSize(245), btnH);
            tv_action_LP.topMargin = realSize(20);
            tv_action_LP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // The button is placed below the props list, so the list's id must be set before this
            // rule is added.
            tv_action_LP.addRule(RelativeLayout.BELOW, recyclerView.getId());
            tv_action_LP.rightMargin = realSize(6);
            item.addView(tv_price, tv_action_LP);

            tv_price.setOnClickListener(this);

            /* 限购次数 */
            int limitTimeH = realSize(20);
            tv_time_and_count = new TextView(context);
            tv_time_and_count.setId(VTools.getId());
            tv_time_and_count.setSingleLine();
            tv_time_and_count.setGravity(Gravity.CENTER);
            tv_time_and_count.setTextColor(Color.parseColor("#FFF3E6"));
            tv_time_and_count.setTypeface(TypefaceManager.getCalistFont());
            // This reuses the button's width and right margin, so the hint lines up under the
            // button.
            LayoutParams tv_time_and_count_LP = new LayoutParams(tv_action_LP.width, limitTimeH);
            tv_time_and_count_LP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tv_time_and_count_LP.addRule(RelativeLayout.BELOW, tv_price.getId());
            tv_time_and_count_LP.topMargin = realSize(10);
            tv_time_and_count_LP.rightMargin = tv_action_LP.rightMargin;
            item.addView(tv_time_and_count, tv_time_and_count_LP);
        }

        void bindHolder(final GiftPkgChainInfo chainInfo) {
            // Only the first pack of the chain is shown, so giftPkgInfos must not be empty.
            GiftPkgInfo giftPkgInfo = chainInfo.giftPkgInfos.get(0);

            propsAdapter.updateAllData(giftPkgInfo.giftPkgItemInfos);
            // The props list is replaced wholesale, so the whole nested list is refreshed.
            propsAdapter.notifyDataSetChanged();

            BaseImgSource imgSrc = KGGiftStore.get().getConfig().baseImgSrc;
            tv_label.getPaint().setTextSize(realSizeF(20));
            ViewGroup.LayoutParams tv_label_LP = tv_label.getLayoutParams();
            // The label is the converted tab discount with "off" appended at 0.9 size. It is
            // fitted into the label's box, starting from a text size of realSizeF(20).
            SpannableString discount = new SpannableString(Util.conversionDiscount(mTabInfo.mysteryDiscount, true));
            SpanUtil.appendSpan(discount, "off", new RelativeSizeSpan(.9f));
            TvUtil.autoFitMoreLineHtml(tv_label, discount, tv_label_LP.width, tv_label_LP.height);

            CharSequence goldTips = UIUtil.getText(KGTools.getActivity(), R.string.kg_gift_store__gold);
            // The localized gold word plus " +" is passed to formatGold as the prefix for the
            // pack's gold amount.
            String goldStr = Util.formatGold(giftPkgInfo.gold, goldTips + " +");
            goldTv.setText(goldStr);

            // The label image is looked up by "mystery_store_" plus the tab's theme. The bundled
            // discount image is used as placeholder and on error.
            GiftImgLoader.load(imgSrc.getImgSource().get("mystery_store_" + mTabInfo.theme))
                    .placeholder("android_asset://kg-gift-store/mysterystore/package_discount.png")
                    .error("android_asset://kg-gift-store/mysterystore/package_discount.png")
                    .size(iv_label_icon.getLayoutParams().width, iv_label_icon.getLayoutParams().height)
                    .into(iv_label_icon);

            tv_gift_pkg_name.getPaint().setTextSize(realSizeF(20));
            ViewGroup.LayoutParams tv_title_LP = tv_gift_pkg_name.getLayoutParams();
            // The name starts at realSizeF(20) and is fitted into the name view's width and
            // height.
            TvUtil.autoFitTextWithNoPadding(tv_gift_pkg_name, chainInfo.name, tv_title_LP.width, tv_title_LP.height);

            GiftImgLoader.load(imgSrc.mystery_store_title_bg())
                    .placeholder("android_asset://kg-gift-store/mysterystore/package_cell_title_bg.png")
                    .error("android_asset://kg-gift-store/mysterystore/package_cell_title_bg.png")
                    .asDrawable().into(tv_gift_pkg_name);

            tv_price.getPaint().setTextSize(realSizeF(25));
            // The pack's spanned price is copied into a builder before it is fitted inside the
            // button's box.
            SpannableStringBuilder price = new SpannableStringBuilder(giftPkgInfo.priceSpanned());
            TvUtil.autoFitHtml(tv_price, price, tv_price.getLayoutParams().width, tv_price.getLayoutParams().height);
            GiftImgLoader.load(imgSrc.mystery_store_button_bg())
                    .placeholder("android_asset://kg-gift-store/sdk__small_btn.png")
                    .error("android_asset://kg-gift-store/sdk__small_btn.png")
                    .asDrawable().into(tv_price);

            tv_time_and_count.getPaint().setTextSize(realSize(16));
            // The times hint is fitted the same way as the other texts, starting at realSize(16).
            TvUtil.autoFitText(tv_time_and_count, giftPkgInfo.timesHint(), tv_time_and_count.getLayoutParams().width, tv_time_and_count.getLayoutParams().height);

            GiftImgLoader.load(imgSrc.mystery_store_package_bg())
                    .placeholder("android_asset://kg-gift-store/mysterystore/package_cell_bg.png")
                    .error("android_asset://kg-gift-store/mysterystore/package_cell_bg.png").into(iv_bg);

            String bannerId = chainInfo.bannerId();
            // The banner id both builds the image URL and is set as the loader's custom key.
            ImgLoader.load(ImgToUrl.keyToUrl(bannerId)).setCustomKey(bannerId).into(iv_banner);

            // The listener is replaced on every bind and captures this chainInfo, so a recycled
            // holder never opens details for its previous chain. The pack is re-read when the tap
            // happens.
            propsAdapter.setOnItemClickListener((holder, view, position) -> {
                GiftPkgInfo gpi = chainInfo.giftPkgInfos.get(0);
                final int[] xyArr = new int[2];
                view.getLocationInWindow(xyArr);
                // The popup is anchored at the tapped prop's right edge and top, in window
                // coordinates. For example, a view at x 100 that is 49 wide gives an anchor x of
                // 149.
                xyArr[0] += view.getWidth();

                Util.showPropDetailsView(
                        KGTools.getActivityContentView(KGTools.getActivity()),
                        xyArr, gpi.giftPkgItemInfos.get(position));
            });
        }
    }
}
