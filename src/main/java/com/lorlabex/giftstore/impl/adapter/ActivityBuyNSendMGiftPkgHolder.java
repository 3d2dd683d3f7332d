/*
 * Builds and fills one card of a horizontally laid-out list of buy-N-send-M gift package chains,
 * with the whole view tree made in code rather than inflated. The constructor adds the front face:
 * background, tip button, title, animated banner, gold and count lines, price button and page
 * arrows. The full bindHolder fills that face from tabInfo.giftPkgChainInfos at the given
 * position. A chain with no packages gets a sold-out overlay instead. The chain's isFront flag
 * chooses between the front and a lazily built back face that lists the current package's items;
 * the payload bindHolder re-applies only that choice.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.SpanUtil;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.widget.GifImageView;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.io.File;
import java.util.List;

import kg.sdk.giftstore.R;

/**
 * Each tappable front or back view (tip, price text, both arrows, back button) registers this
 * holder as its click listener, so one onClick receives all of them. The sold-out overlay's own
 * tip button does too.
 */
public class ActivityBuyNSendMGiftPkgHolder extends KGHolder<ActivityBuyNSendMGiftPkgHolder> implements View.OnClickListener {
    private final ImageView iv_bg;//背景
    /**
     * Created only the first time showReverseView runs, so it stays null on a holder whose card
     * was never flipped.
     */
    public ImageView iv_back;//副文字说明返回按钮
    private final ImageView iv_price;
    public final ImageView iv_tip;//提示按钮
    private final TextView tv_title;//宝藏名字
    private final GifImageView iv_banner;//动态宝藏箱子
    /**
     * Created together with adapter on the first showReverseView; both stay null before that.
     */
    private RecyclerView rv_props;//副文字说明列表
    private ActivityBuyNSendMGiftPkgPropAdapter adapter;
    private final RelativeLayout rl_reverse;//正反面切换
    public final TextView tv_price;//价格按钮
    private final TextView tv_count;//次数文字显示
    private final TextView goldTextView;//金币
    /**
     * Shown or hidden on every full bind by showArrowIfNeed, from the chain's page-turn flag and
     * current package index.
     */
    public ImageView iv_left_arrow, iv_right_arrow;//宝藏箱子在设置了转页的请求下，该箭头并不一定显示
    private TextView tv_title_2;
    /**
     * Null until the first sold-out bind. After that it is replaced each time a sold-out chain is
     * bound and only hidden for other chains.
     */
    private RelativeLayout rl_sold_out;
    /**
     * Zero-saturation filter that turns the price button grey. It is built once per holder on
     * first bind and reused afterwards.
     */
    private ColorMatrixColorFilter colorFilter;

    /**
     * Precondition: itemView must be a RelativeLayout whose layout params already carry a fixed
     * height, because the height is read here and used as the background height. Children are
     * added in draw order. rl_reverse comes after the banner, count and gold lines but before the
     * price button and arrows. So the back face covers the front art while price and arrows stay
     * drawn above it.
     */
    ActivityBuyNSendMGiftPkgHolder(View itemView) {
        super(itemView);
        final int holderHeight = itemView.getLayoutParams().height;
        final RelativeLayout parent = (RelativeLayout) itemView;
        final Context context = itemView.getContext();
        final BaseImgSource baseImgSrc = KGGiftStore.get().getConfig().baseImgSrc;
        // Bold face kept for the price text; the title below loads the regular face.
        final Typeface CALISTB_TYPEFACE = Typeface.createFromAsset(context.getAssets(), "fonts/CALISTB.TTF");
        iv_bg = new ImageView(context);
        iv_bg.setId(VTools.getId());
        iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        final int iv_bg_w = KGGiftStore.realSize(277);
        final int iv_bg_h = holderHeight;
        RelativeLayout.LayoutParams iv_bg_lp = new RelativeLayout.LayoutParams(iv_bg_w, iv_bg_h);
        iv_bg_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        parent.addView(iv_bg, iv_bg_lp);

        //提示按钮
        iv_tip = new ImageView(context);
        final int tip_wh = KGGiftStore.realSize(32);
        RelativeLayout.LayoutParams iv_tip_lp = new RelativeLayout.LayoutParams(tip_wh, tip_wh);
        // The tip sits at the background's top-left corner, inset by the same scaled 6 on both
        // axes.
        iv_tip_lp.topMargin = iv_tip_lp.leftMargin = KGGiftStore.realSize(6);
        iv_tip_lp.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
        parent.addView(iv_tip, iv_tip_lp);
        String giftPkgTipKey = baseImgSrc.buy_n_send_m_button();
        ImgLoader.load(ImgToUrl.keyToUrl(giftPkgTipKey)).setCustomKey(giftPkgTipKey).size(tip_wh)
                .error("android_asset://kg-gift-store/sdk__exclamation_mark.png").into(iv_tip);
        iv_tip.setOnClickListener(this);

        //显示宝藏的名字
        tv_title = new TextView(context);
        tv_title.setId(VTools.getId());
        tv_title.setMaxLines(2);
        tv_title.setGravity(Gravity.CENTER);
        Typeface CALIST_TYPEFACE = Typeface.createFromAsset(context.getAssets(), "fonts/CALIST.TTF");
        tv_title.setTypeface(CALIST_TYPEFACE);
        tv_title.setTextColor(Color.parseColor("#FF543C22"));
        tv_title.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(1), Color.parseColor("#FFCAB261"));
        // Equal padding on both sides keeps the centred title clear of the tip button. Taking 32
        // and 6 as scaled values, 32 + 6 * 2 = 44 on each side.
        int hotPadding = tip_wh + iv_tip_lp.leftMargin * 2;
        tv_title.setPadding(hotPadding, 0, hotPadding, 0);
        // Same width as the background. With no horizontal rule it starts at the item's left edge.
        RelativeLayout.LayoutParams tv_title_lp = new RelativeLayout.LayoutParams(iv_bg_lp.width, KGGiftStore.realSize(40));
        tv_title_lp.topMargin = KGGiftStore.realSize(5);
        parent.addView(tv_title, tv_title_lp);

        //动态/静态的宝藏箱子
        iv_banner = new GifImageView(context);
        iv_banner.setId(VTools.getId());
        iv_banner.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final int banner_w = KGGiftStore.realSize(269);
        final int banner_h = KGGiftStore.realSize(307);
        RelativeLayout.LayoutParams iv_banner_lp = new RelativeLayout.LayoutParams(banner_w, banner_h);
        iv_banner_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The banner hangs below the title, so a taller title pushes the banner down.
        iv_banner_lp.addRule(RelativeLayout.BELOW, tv_title.getId());
        iv_banner_lp.topMargin = KGGiftStore.realSize(6);
        parent.addView(iv_banner, iv_banner_lp);

        //宝藏购买的次数
        final int btn_h = KGGiftStore.realSize(51);
        final int btn_offset = KGGiftStore.realSize(4);
        tv_count = new TextView(context);
        tv_count.setId(VTools.getId());
        tv_count.setSingleLine();
        tv_count.setGravity(Gravity.CENTER);
        final int count_padding = KGGiftStore.realSize(15);
        tv_count.setPadding(count_padding, 0, count_padding, 0);
        tv_count.setTextColor(Color.parseColor("#FFBAAD82"));
        tv_count.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(1), Color.parseColor("#FF846C56"));
        RelativeLayout.LayoutParams tv_count_lp = new RelativeLayout.LayoutParams(iv_banner_lp.width, KGGiftStore.realSize(21));
        // The count line ends btn_h + btn_offset above the background's bottom, so it sits just
        // above the price button. With 51 and 4 as scaled values, that is 55 up.
        tv_count_lp.bottomMargin = btn_h + btn_offset;
        tv_count_lp.addRule(RelativeLayout.ALIGN_BOTTOM, iv_bg.getId());
        tv_count_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        parent.addView(tv_count, tv_count_lp);

        //返回的金币数量
        goldTextView = new TextView(context);
        goldTextView.setId(VTools.getId());
        goldTextView.setSingleLine();
        goldTextView.setGravity(Gravity.CENTER);
        goldTextView.setTextColor(Color.parseColor("#FFFFF17A"));
        RelativeLayout.LayoutParams goldLayoutParams = new RelativeLayout.LayoutParams(iv_banner_lp.width, KGGiftStore.realSize(32));
        // The gold line stacks directly above the count line, centred on the same width.
        goldLayoutParams.addRule(RelativeLayout.ABOVE, tv_count.getId());
        goldLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        parent.addView(goldTextView, goldLayoutParams);

        //正反面切换mask
        rl_reverse = new RelativeLayout(context);
        // The back-face container matches the background's size, so the flipped side covers the
        // same box.
        RelativeLayout.LayoutParams rl_reverse_lp = new RelativeLayout.LayoutParams(iv_bg_lp.width, iv_bg_lp.height);
        rl_reverse_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        parent.addView(rl_reverse, rl_reverse_lp);

        //宝藏价格按钮
        iv_price = new ImageView(context);
        iv_price.setId(VTools.getId());
        iv_price.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams iv_price_lp = new RelativeLayout.LayoutParams(iv_bg_lp.width, btn_h);
        iv_price_lp.addRule(RelativeLayout.ALIGN_BOTTOM, iv_bg.getId());
        // Inset 11 on each side from the left edge. Its bottom is aligned with the background's
        // bottom.
        iv_price_lp.leftMargin = iv_price_lp.rightMargin = KGGiftStore.realSize(11);
        parent.addView(iv_price, iv_price_lp);
        String priceButtonKey = baseImgSrc.buy_n_send_m_button_bg();
        // The button image is requested at the button's exact layout size, since FIT_XY stretches
        // it to that box anyway.
        ImgLoader.load(ImgToUrl.keyToUrl(priceButtonKey)).setCustomKey(priceButtonKey).size(iv_price_lp.width, iv_price_lp.height)
                .error("android_asset://kg-gift-store/sdk__small_btn_yellow.png").into(iv_price);
        tv_price = new TextView(context);
        tv_price.setId(VTools.getId());
        tv_price.setSingleLine();
        tv_price.setGravity(Gravity.CENTER);
        tv_price.setTextColor(Color.parseColor("#FF653808"));
        tv_price.setTypeface(CALISTB_TYPEFACE);
        int tv_price_hot_padding = KGGiftStore.realSize(15);
        int tv_price_vert_padding = KGGiftStore.realSize(8);
        tv_price.setPadding(tv_price_hot_padding, tv_price_vert_padding, tv_price_hot_padding, tv_price_vert_padding);
        // The price text covers the price image with the same width, height and top-left corner.
        // The text takes the taps, while the image underneath carries the grey tint set in
        // bindHolder.
        RelativeLayout.LayoutParams tv_price_lp = new RelativeLayout.LayoutParams(iv_price_lp.width, iv_price_lp.height);
        tv_price_lp.addRule(RelativeLayout.ALIGN_TOP, iv_price.getId());
        tv_price_lp.addRule(RelativeLayout.ALIGN_LEFT, iv_price.getId());
        parent.addView(tv_price, tv_price_lp);
        tv_price.setOnClickListener(this);

        //左右箭头
        int arrowTopMargin = KGGiftStore.realSize(120);
        iv_left_arrow = new ImageView(context);
        iv_left_arrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int left_padding_right = KGGiftStore.realSize(15);
        int left_padding_left = KGGiftStore.realSize(5);
        // More padding on the inner side pushes the arrow icon outward and widens the tappable
        // area toward the banner. The right arrow mirrors this.
        iv_left_arrow.setPadding(left_padding_left, 0, left_padding_right, 0);
        // Both arrows are squares whose side equals the price button height.
        RelativeLayout.LayoutParams iv_left_arrow_lp = new RelativeLayout.LayoutParams(tv_price_lp.height, tv_price_lp.height);
        // The two arrows share one top offset and are pinned to the banner's left and right edges.
        iv_left_arrow_lp.topMargin = arrowTopMargin;
        iv_left_arrow_lp.addRule(RelativeLayout.ALIGN_LEFT, iv_banner.getId());
        parent.addView(iv_left_arrow, iv_left_arrow_lp);
        iv_left_arrow.setOnClickListener(this);
        iv_right_arrow = new ImageView(context);
        iv_right_arrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int right_padding_right = KGGiftStore.realSize(5);
        int right_padding_left = KGGiftStore.realSize(15);
        iv_right_arrow.setPadding(right_padding_left, 0, right_padding_right, 0);
        RelativeLayout.LayoutParams iv_right_arrow_lp = new RelativeLayout.LayoutParams(tv_price_lp.height, tv_price_lp.height);
        iv_right_arrow_lp.topMargin = arrowTopMargin;
        iv_right_arrow_lp.addRule(RelativeLayout.ALIGN_RIGHT, iv_banner.getId());
        parent.addView(iv_right_arrow, iv_right_arrow_lp);
        iv_right_arrow.setOnClickListener(this);
    }

    /**
     * Full bind, called with the card's index in tabInfo.giftPkgChainInfos. It either shows the
     * sold-out overlay and returns early, or fills the front face from the chain's current package
     * and then applies the front/back state.
     */
    void bindHolder(ActivityTabInfo tabInfo, int position, int firstLeftMargin, int otherLeftMargin) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        // The first item takes firstLeftMargin as its left margin and every other item takes
        // otherLeftMargin. The margin is set on every bind because a recycled holder may carry the
        // other value.
        if (position == 0) {
            lp.leftMargin = firstLeftMargin;
        } else {
            lp.leftMargin = otherLeftMargin;
        }
        itemView.setLayoutParams(lp);
        BaseImgSource baseImgSrc = KGGiftStore.get().getConfig().baseImgSrc;
        // position must be a valid index into giftPkgChainInfos. A chain with a null or empty
        // package list counts as sold out.
        GiftPkgChainInfo giftPkgChainInfo = tabInfo.giftPkgChainInfos.get(position);
        if (giftPkgChainInfo.giftPkgInfos == null || giftPkgChainInfo.giftPkgInfos.isEmpty()) {
            showSoldOutView(tabInfo, position);
            return;
        }
        // A recycled holder may still show the overlay from an earlier sold-out card. It is hidden
        // here rather than removed.
        if (rl_sold_out != null)
            rl_sold_out.setVisibility(View.INVISIBLE);
        // curGiftPkgIndex picks the package shown and must lie inside giftPkgInfos.
        int curGiftPkgIndex = giftPkgChainInfo.curGiftPkgIndex;
        final GiftPkgInfo giftPkgInfo = giftPkgChainInfo.giftPkgInfos.get(curGiftPkgIndex);
        //背景
        String bgKey = baseImgSrc.giftBackgroundAtBuyNSendM(position);
        ImgLoader.load(ImgToUrl.keyToUrl(bgKey)).setCustomKey(bgKey)
                .size(iv_bg.getLayoutParams().width, iv_bg.getLayoutParams().height)
                .error("android_asset://kg-gift-store/sdk__def_buy_n_send_m_item_bg.png")
                .placeholder("android_asset://kg-gift-store/sdk__def_buy_n_send_m_item_bg.png")
                .into(iv_bg);
        //title
        ViewGroup.LayoutParams tvTitleLp = tv_title.getLayoutParams();
        // The paint size is set before each fit call, so every bind starts fitting from the same
        // base size. The same pattern repeats for price, count and the back title.
        tv_title.getPaint().setTextSize(KGGiftStore.realSizeF(20));
        TvUtil.autoFitMoreLine(tv_title, giftPkgChainInfo.name, tvTitleLp.width, tvTitleLp.height);
        //gif bg
        ViewGroup.LayoutParams gifLp = iv_banner.getLayoutParams();
        // A locally cached file for the shared package background serves as both placeholder and
        // error image while the chain's own animated art loads.
        File preDrawable = Util.getCacheFileByKey(baseImgSrc.buy_n_send_m_package_background());
        String buy_n_send_m_gift_pkg_bg = giftPkgChainInfo.buy_n_send_m_gift_pkg_bg();
        ImgLoader.load(ImgToUrl.keyToUrl(buy_n_send_m_gift_pkg_bg)).setCustomKey(buy_n_send_m_gift_pkg_bg)
                .asGif().size(gifLp.width, gifLp.height)
                .placeholder(preDrawable).error(preDrawable)
                .into(iv_banner);
        //price
        ViewGroup.LayoutParams btnLp = tv_price.getLayoutParams();
        tv_price.getPaint().setTextSize(KGGiftStore.realSizeF(30));
        TvUtil.autoFitHtml(tv_price, giftPkgInfo.priceSpanned(), btnLp.width, btnLp.height);
        //count
        ViewGroup.LayoutParams counLp = tv_count.getLayoutParams();
        tv_count.getPaint().setTextSize(KGGiftStore.realSizeF(18));
        Context ctx = tv_count.getContext();
        String text = null;
        // Any positive times, or exactly -1, takes the purchasable branch. For example, times 3
        // shows the buy-more text with needTimes as {0} and activityRule[1] as {1}, and the price
        // button keeps its colour. Times 0 shows a remaining count of "0" with a grey button.
        if (giftPkgInfo.times > 0 || giftPkgInfo.times == -1) {
            // activityRule must hold at least two entries, because index 1 fills the second
            // placeholder.
            text = SpanUtil.format(UIUtil.getString(ctx, R.string.kg_gift_store__buy_m_more_get_n_extra),
                    new String[]{"{0}", "{1}"}, giftPkgInfo.needTimes, tabInfo.activityRule[1]);
            // The filter is built in whichever branch runs first, so it exists after the first
            // bind and later binds only apply or clear it.
            if (colorFilter == null) {
                ColorMatrix colorMatrix = new ColorMatrix();
                colorMatrix.setSaturation(0);
                colorMatrix.setSaturation(0);
                colorFilter = new ColorMatrixColorFilter(colorMatrix);
            }
            // Cleared explicitly because a recycled holder may still carry the grey tint from a
            // card whose count had run out.
            iv_price.clearColorFilter();
        } else {
            text = StrUtil.format(UIUtil.getString(ctx, R.string.kg_gift_store__remaining_count), "{0}", "0");
            if (colorFilter == null) {
                ColorMatrix colorMatrix = new ColorMatrix();
                colorMatrix.setSaturation(0);
                colorMatrix.setSaturation(0);
                colorFilter = new ColorMatrixColorFilter(colorMatrix);
            }
            iv_price.setColorFilter(colorFilter);
        }
        TvUtil.autoFitText(tv_count, text, counLp.width, counLp.height);
        // gold
        String giftText = UIUtil.getString(goldTextView.getContext(), R.string.kg_gift_store__gold);
        // The localized gold label with a trailing "+" is passed to formatGold together with the
        // package's gold amount.
        text = Util.formatGold(giftPkgInfo.gold, giftText + "+");
        ViewGroup.LayoutParams goldLayoutParams = goldTextView.getLayoutParams();
        TvUtil.autoFitText(goldTextView, text, goldLayoutParams.width, goldLayoutParams.height);

        //左右箭头的处理
        showArrowIfNeed(giftPkgChainInfo);
        //显示背面信息
        if (giftPkgChainInfo.isFront) {
            rl_reverse.setVisibility(View.GONE);
        } else {
            showReverseView(tabInfo, position);
        }
    }

    /**
     * Partial bind for change payloads. Only the "reverse" payload does anything: it re-applies
     * the front/back state without reloading the front images or texts. Any other payload leaves
     * the card untouched.
     */
    void bindHolder(ActivityTabInfo tabInfo, int position, Object payload) {
        if ("reverse".equals(payload)) {
            GiftPkgChainInfo giftPkgChainInfo = tabInfo.giftPkgChainInfos.get(position);
            if (giftPkgChainInfo.isFront) {
                rl_reverse.setVisibility(View.GONE);
            } else {
                showReverseView(tabInfo, position);
            }
        }
    }

    /**
     * With isPageTurn 0 both arrows are hidden. Otherwise the left arrow shows unless the current
     * index is 0, and the right one shows unless the index is the last. For a chain of three
     * packages at index 1 both show. For a one-package chain index 0 is also the last, so neither
     * shows.
     */
    private void showArrowIfNeed(GiftPkgChainInfo giftPkgChainInfo) {
        if (giftPkgChainInfo.isPageTurn == 0) {
            // The visibility check only avoids redundant calls. Either way both arrows end up
            // GONE.
            if (iv_left_arrow.getVisibility() == View.VISIBLE || iv_right_arrow.getVisibility() == View.VISIBLE) {
                iv_left_arrow.setVisibility(View.GONE);
                iv_right_arrow.setVisibility(View.GONE);
            }
        } else {
            if (giftPkgChainInfo.curGiftPkgIndex == 0) {
                iv_left_arrow.setVisibility(View.GONE);
            } else {
                iv_left_arrow.setVisibility(View.VISIBLE);
                // The arrow image is loaded only when the view has no drawable yet, so a holder
                // loads each arrow once and reuses it across binds.
                if (iv_left_arrow.getDrawable() == null) {
                    ImgLoader.load("android_asset://kg-gift-store/sdk__left_arrow_2.png")
                            .size(iv_left_arrow.getLayoutParams().width, iv_left_arrow.getLayoutParams().height)
                            .into(iv_left_arrow);
                }
            }
            // Relies on giftPkgInfos being non-empty, which holds because bindHolder has already
            // returned for empty chains.
            if (giftPkgChainInfo.curGiftPkgIndex == giftPkgChainInfo.giftPkgInfos.size() - 1) {
                iv_right_arrow.setVisibility(View.GONE);
            } else {
                iv_right_arrow.setVisibility(View.VISIBLE);
                if (iv_right_arrow.getDrawable() == null) {
                    ImgLoader.load("android_asset://kg-gift-store/sdk__right_arrow_2.png")
                            .size(iv_right_arrow.getLayoutParams().width, iv_right_arrow.getLayoutParams().height)
                            .into(iv_right_arrow);
                }
            }
        }
    }

    /**
     * Shows the back face with the chain's title and the item list of its current package. The
     * child views are built on the first call only, detected by an empty container. Every call
     * then refreshes the title and list for the given chain.
     */
    private void showReverseView(final ActivityTabInfo tabInfo, final int position) {
        if (rl_reverse.getChildCount() == 0) {
            final Context context = itemView.getContext();
            BaseImgSource baseImgSrc = KGGiftStore.get().getConfig().baseImgSrc;
            iv_back = new ImageView(context);
            int reverse_btn_wh = KGGiftStore.realSize(34);
            RelativeLayout.LayoutParams iv_back_lp = new RelativeLayout.LayoutParams(reverse_btn_wh, reverse_btn_wh);
            iv_back_lp.topMargin = iv_back_lp.leftMargin = KGGiftStore.realSize(5);
            rl_reverse.addView(iv_back, iv_back_lp);
            String backButton = baseImgSrc.buy_n_send_m_back_button();
            ImgLoader.load(ImgToUrl.keyToUrl(backButton)).setCustomKey(backButton).size(reverse_btn_wh)
                    .error("android_asset://kg-gift-store/sdk__desc_back.png").into(iv_back);
            iv_back.setOnClickListener(this);

            ViewGroup.LayoutParams parentLp = rl_reverse.getLayoutParams();

            //副文字说明
            tv_title_2 = new TextView(context);
            tv_title_2.setId(VTools.getId());
            tv_title_2.setSingleLine();
            tv_title_2.setGravity(Gravity.CENTER);
            Typeface CALIST_TYPEFACE = Typeface.createFromAsset(context.getAssets(), "fonts/CALIST.TTF");
            tv_title_2.setTypeface(CALIST_TYPEFACE);
            tv_title_2.setTextColor(Color.rgb(255, 200, 18));
            tv_title_2.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
            // Same side-padding rule as the front title: button size plus twice its margin keeps
            // the centred text clear of the back button.
            int hotPadding = reverse_btn_wh + iv_back_lp.leftMargin * 2;
            tv_title_2.setPadding(hotPadding, 0, hotPadding, 0);
            RelativeLayout.LayoutParams tv_title_2_lp = new RelativeLayout.LayoutParams(parentLp.width, KGGiftStore.realSize(36.5f));
            tv_title_2_lp.topMargin = KGGiftStore.realSize(5);
            rl_reverse.addView(tv_title_2, tv_title_2_lp);

            //副文字说明列表
            rv_props = new RecyclerView(context);
            rv_props.setClipToPadding(false);
            rv_props.setHasFixedSize(true);
            rv_props.setItemAnimator(null);
            rv_props.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
            rv_props.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            // The list height is 3.7 times a scaled 60, truncated to int. If realSize(60f) gave
            // 60, the list would be 222 tall.
            int rvRealHeight = (int) (KGGiftStore.realSize(60f) * 3.7f);
            RelativeLayout.LayoutParams rv_props_lp = new RelativeLayout.LayoutParams(parentLp.width, rvRealHeight);
            rv_props_lp.addRule(RelativeLayout.BELOW, tv_title_2.getId());
            rv_props_lp.topMargin = KGGiftStore.realSize(12);
            rl_reverse.addView(rv_props, rv_props_lp);
            // The adapter is given the list's width at construction.
            adapter = new ActivityBuyNSendMGiftPkgPropAdapter(rv_props_lp.width);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(KGHolder holder, View v, int pos) {
                    final ViewGroup content = KGTools.getActivityContentView(KGTools.getActivity());
                    int[] location = new int[2];
                    v.getLocationInWindow(location);
                    // The anchor passed on is the tapped row's right edge at its top, in window
                    // coordinates.
                    location[0] += v.getWidth();
                    // pos indexes the list the adapter shows now. The holder may have been
                    // recycled to another card since this listener was made, so the position and
                    // tab info of the first flip would point at another card's items.
                    final GiftPkgItemInfo giftPkgItemInfo = adapter.getData().get(pos);
                    Util.showPropDetailsView(content, location, giftPkgItemInfo);
                }
            });
            rv_props.setAdapter(adapter);
            //背景mask
            String desc_bg = baseImgSrc.buy_n_send_m_small_mask_layer();
            // The mask image is loaded as a drawable into the container itself, so it backs every
            // back-face child.
            ImgLoader.load(ImgToUrl.keyToUrl(desc_bg)).setCustomKey(desc_bg).asDrawable()
                    .size(parentLp.width, parentLp.height)
                    .error("android_asset://kg-gift-store/sdk__small_desc_bg.png").into(rl_reverse);
        }
        // Reached on every call, whether or not the views were just built, so a reused holder gets
        // fresh data for its current chain.
        rl_reverse.setVisibility(View.VISIBLE);
        GiftPkgChainInfo giftPkgChainInfo = tabInfo.giftPkgChainInfos.get(position);
        // Uses the chain's current package, so paging to another package and flipping shows that
        // package's items.
        GiftPkgInfo giftPkgInfo = giftPkgChainInfo.giftPkgInfos.get(giftPkgChainInfo.curGiftPkgIndex);
        List<GiftPkgItemInfo> giftPkgItemInfos = giftPkgInfo.giftPkgItemInfos;
        ViewGroup.LayoutParams tvTitleLp = tv_title_2.getLayoutParams();
        tv_title_2.getPaint().setTextSize(KGGiftStore.realSizeF(20));
        TvUtil.autoFitMoreLine(tv_title_2, giftPkgChainInfo.name, tvTitleLp.width, tvTitleLp.height);
        adapter.updateAllData(giftPkgItemInfos);
        // The full data change is announced, then the list jumps back to its first row, so a new
        // card never opens mid-scroll from the previous one.
        adapter.notifyDataSetChanged();
        rv_props.scrollToPosition(0);
    }

    private void showSoldOutView(final ActivityTabInfo tabInfo, final int position) {
        // The overlay is filled only while building, with this chain's background, title and
        // banner. A recycled holder may carry the overlay of another sold-out chain, so that one
        // is dropped and the overlay built again for this chain.
        if (rl_sold_out != null) {
            ((ViewGroup) itemView).removeView(rl_sold_out);
            rl_sold_out = null;
        }
        // Whenever the removal above ran, rl_sold_out is null here, so a fresh overlay is built on
        // each sold-out bind.
        if (rl_sold_out == null || rl_sold_out.getChildCount() == 0) {
            final int holderHeight = itemView.getLayoutParams().height;
            final RelativeLayout parent = (RelativeLayout) itemView;
            final Context context = itemView.getContext();
            rl_sold_out = new RelativeLayout(context);
            // Added to the item last, so it covers every view built in the constructor, including
            // the price button and arrows.
            parent.addView(rl_sold_out, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Chain data is read once while building. The overlay holds no reference to tabInfo
            // afterwards.
            final GiftPkgChainInfo giftPkgChainInfo = tabInfo.giftPkgChainInfos.get(position);
            final BaseImgSource baseImgSrc = KGGiftStore.get().getConfig().baseImgSrc;
            // These local views shadow the holder's fields of the same names. They belong only to
            // the overlay and leave the front-face fields untouched.
            final ImageView iv_bg = new ImageView(context);
            iv_bg.setId(VTools.getId());
            iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
            final int iv_bg_w = KGGiftStore.realSize(277);
            final int iv_bg_h = holderHeight;
            RelativeLayout.LayoutParams iv_bg_lp = new RelativeLayout.LayoutParams(iv_bg_w, iv_bg_h);
            iv_bg_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl_sold_out.addView(iv_bg, iv_bg_lp);

            //提示按钮
            final ImageView iv_tip = new ImageView(context);
            final int tip_wh = KGGiftStore.realSize(32);
            RelativeLayout.LayoutParams iv_tip_lp = new RelativeLayout.LayoutParams(tip_wh, tip_wh);
            iv_tip_lp.topMargin = iv_tip_lp.leftMargin = KGGiftStore.realSize(6);
            iv_tip_lp.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
            rl_sold_out.addView(iv_tip, iv_tip_lp);
            String giftPkgTipKey = baseImgSrc.buy_n_send_m_button();
            ImgLoader.load(ImgToUrl.keyToUrl(giftPkgTipKey)).setCustomKey(giftPkgTipKey).size(tip_wh)
                    .error("android_asset://kg-gift-store/sdk__exclamation_mark.png").into(iv_tip);
            iv_tip.setOnClickListener(this);

            //显示宝藏的名字
            final TextView tv_title = new TextView(context);
            tv_title.setId(VTools.getId());
            tv_title.setMaxLines(2);
            tv_title.setGravity(Gravity.CENTER);
            Typeface CALIST_TYPEFACE = Typeface.createFromAsset(context.getAssets(), "fonts/CALIST.TTF");
            tv_title.setTypeface(CALIST_TYPEFACE);
            // The overlay title uses the back face's colour and shadow rather than the front
            // title's dark text.
            tv_title.setTextColor(Color.rgb(255, 200, 18));
            tv_title.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
            int hotPadding = tip_wh + iv_tip_lp.leftMargin * 2;
            tv_title.setPadding(hotPadding, 0, hotPadding, 0);
            RelativeLayout.LayoutParams tv_title_lp = new RelativeLayout.LayoutParams(iv_bg_lp.width, KGGiftStore.realSize(36.5f));
            tv_title_lp.topMargin = KGGiftStore.realSize(5);
            rl_sold_out.addView(tv_title, tv_title_lp);

            //动态/静态的宝藏箱子
            final GifImageView iv_banner = new GifImageView(context);
            iv_banner.setId(VTools.getId());
            iv_banner.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final int banner_w = KGGiftStore.realSize(269);
            final int banner_h = KGGiftStore.realSize(307);
            RelativeLayout.LayoutParams iv_banner_lp = new RelativeLayout.LayoutParams(banner_w, banner_h);
            iv_banner_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            iv_banner_lp.addRule(RelativeLayout.BELOW, tv_title.getId());
            iv_banner_lp.topMargin = KGGiftStore.realSize(6);
            rl_sold_out.addView(iv_banner, iv_banner_lp);

            //背景
            String bgKey = baseImgSrc.giftBackgroundAtBuyNSendM(position);
            ImgLoader.load(ImgToUrl.keyToUrl(bgKey)).setCustomKey(bgKey)
                    .size(iv_bg.getLayoutParams().width, iv_bg.getLayoutParams().height)
                    .error("android_asset://kg-gift-store/sdk__def_buy_n_send_m_item_bg.png")
                    .placeholder("android_asset://kg-gift-store/sdk__def_buy_n_send_m_item_bg.png")
                    .into(iv_bg);
            //title
            tv_title.getPaint().setTextSize(KGGiftStore.realSizeF(20));
            TvUtil.autoFitMoreLine(tv_title, giftPkgChainInfo.name, tv_title_lp.width, tv_title_lp.height);
            //gif bg
            File preDrawable = Util.getCacheFileByKey(baseImgSrc.buy_n_send_m_package_background());
            String buy_n_send_m_gift_pkg_bg = giftPkgChainInfo.buy_n_send_m_gift_pkg_bg();
            // Same loading path as the front banner: the cached shared background stands in while
            // the chain's animated art loads or if it fails.
            ImgLoader.load(ImgToUrl.keyToUrl(buy_n_send_m_gift_pkg_bg)).setCustomKey(buy_n_send_m_gift_pkg_bg)
                    .asGif().size(iv_banner_lp.width, iv_banner_lp.height)
                    .placeholder(preDrawable).error(preDrawable)
                    .into(iv_banner);

            //已被售完文本遮罩
            final int sold_h = KGGiftStore.realSize(60);
            final int sold_w = KGGiftStore.realSize(116);
            final int sold_bm = KGGiftStore.realSize(22);
            RelativeLayout.LayoutParams iv_sold_layer_lp = new RelativeLayout.LayoutParams(sold_w, sold_h);
            iv_sold_layer_lp.bottomMargin = sold_bm;
            // The badge is pinned to the overlay's bottom centre, lifted by sold_bm.
            iv_sold_layer_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            iv_sold_layer_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            final ImageView iv_sold_layer = new ImageView(context);
            iv_sold_layer.setId(VTools.getId());
            rl_sold_out.addView(iv_sold_layer, iv_sold_layer_lp);
            ImgLoader.load("android_asset://kg-gift-store/sdk__sold_out_bg.png").size(iv_sold_layer_lp.width, iv_sold_layer_lp.height).into(iv_sold_layer);
            //“已被售完” 样式
            TextView tv_sold_layer = new TextView(context);
            tv_sold_layer.setId(VTools.getId());
            tv_sold_layer.setSingleLine();
            tv_sold_layer.setGravity(Gravity.CENTER);
            //左斜的样式
            tv_sold_layer.setRotation(-10f);
            tv_sold_layer.setTypeface(TypefaceManager.getCalistBFont());
            tv_sold_layer.setTextColor(Color.parseColor("#e3ce67"));
            // The label reuses the badge's layout params, so it occupies exactly the badge's box
            // and is centred over it.
            rl_sold_out.addView(tv_sold_layer, iv_sold_layer_lp);
            tv_sold_layer.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(18));
            TvUtil.autoFitText(tv_sold_layer, UIUtil.getString(context, "kg_gift_store__sold_out_new"),
                    iv_sold_layer_lp.width, iv_sold_layer_lp.height);
            //半透明遮罩，覆盖整个售罄卡片
            ImageView iv_cover = new ImageView(context);
            // A full-size black layer at 0x66 alpha, about 40 percent, dims everything added
            // before it in the overlay, including the badge and label.
            iv_cover.setBackgroundColor(Color.parseColor("#66000000"));
            rl_sold_out.addView(iv_cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            //拦截点击
            rl_sold_out.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        // Shown explicitly because bindHolder hides the overlay with INVISIBLE for chains that
        // still have packages.
        rl_sold_out.setVisibility(View.VISIBLE);
    }

}
