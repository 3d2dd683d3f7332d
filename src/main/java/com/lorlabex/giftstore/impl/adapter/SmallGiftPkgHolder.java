/*
 * Builds and binds one card of a gift package list: the constructor assembles every child view in
 * code inside the item's RelativeLayout, sized through realSize, and bindHolder fills those views
 * from a GiftPkgChainInfo. A chain holds several packages, and curGiftPkgIndex picks the one
 * shown. That package's items feed the nested SmallGiftPkgPropsAdapter, and its price, gold,
 * discount and countdown fill the text views. Each card has a front and a back: when isFront is
 * false, showReverse lazily builds a scrolling HTML description panel over the card and hides the
 * banner. The payload overload fades that panel for a "desc" flip and refreshes only the countdown
 * for "update_time".
 */
package com.lorlabex.giftstore.impl.adapter;

import static com.lorlabex.giftstore.KGGiftStore.realSize;
import static com.lorlabex.giftstore.KGGiftStore.realSizeF;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.views.component.VoucherView;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.widget.GifImageView;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import kg.sdk.giftstore.R;

/**
 * Registers itself as the click listener of the question mark, price button, both arrows and the
 * description back button, so taps on all of them reach the one onClick of this holder.
 */
public final class SmallGiftPkgHolder extends KGHolder<SmallGiftPkgHolder> implements View.OnClickListener {
    /**
     * Stays null until the first showReverse call creates it, so code that reads it before the
     * card has been flipped must null-check it, as bindHolder does.
     */
    public ImageView iv_reverse_back;
    /**
     * Lazily created with iv_reverse_back in showReverse; covers the card from the background's
     * top margin down to the item's bottom edge.
     */
    private TextView tv_reverse;

    private final    RelativeLayout              item;
    private final    ImageView                   iv_bg;
    private final    GifImageView                iv_banner;
    public final     View                        v_question_mark;
    private final    TextView                    tv_gift_pkg_name;
    private final    ImageView                   iv_label_icon;
    private final    TextView                    tv_label;
    private final    ImageView                   iv_gold_bg;
    private final    ImageView                   iv_discount_bg;
    private final    TextView                    tv_discount_shadow;
    private final    TextView                    tv_discount;
    private final    TextView                    tv_gold_shadow;
    private final    TextView                    tv_gold;
    /**
     * Lists the items of the chain's current package; refilled and fully redrawn on every
     * front-side bind.
     */
    private final    SmallGiftPkgPropsAdapter    propsAdapter;
    public final     TextView                    tv_price;
    public final     ImageView                   iv_left_arrow;
    public final     ImageView                   iv_right_arrow;
    private          VoucherView                 voucherView;
    private final    TextView                    tv_time_and_count;
    /**
     * Reused buffer for the countdown and purchase-count line, cleared at the start of each
     * handleTimeAndCount call so that no new builder is needed per timer tick.
     */
    private final    StringBuilder               timeAndCount;

    /**
     * Reads itemView.getLayoutParams().height, so the item view must already carry layout params
     * with a fixed height when the holder is created, or the background height below is wrong or
     * the call fails.
     */
    SmallGiftPkgHolder(View itemView) {
        super(itemView);

        item = ((RelativeLayout) itemView);
        // Height of a top band left above the background image; the banner starts inside this band
        // and so overhangs the background's top edge.
        final int headH = realSize(30);
        final int h = itemView.getLayoutParams().height;

        final Context context = itemView.getContext();
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/CALISTB.TTF");

        final int adjusImageViewW = realSize(326);
        int adjusH = realSize(60);

        iv_bg = new ImageView(context);
        iv_bg.setId(VTools.getId());
        iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        // Background height is the item height minus the head band. With identity scaling and an
        // item 600 high, it would be 570 high with a top margin of 30.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(adjusImageViewW, h - headH);
        lp.topMargin = headH;
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        item.addView(iv_bg, lp);

        iv_banner = new GifImageView(context);
        iv_banner.setId(VTools.getId());
        iv_banner.setScaleType(ImageView.ScaleType.FIT_XY);
        lp = new RelativeLayout.LayoutParams(realSize(320), realSize(187));
        lp.topMargin = realSize(2.5f);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        item.addView(iv_banner, lp);

        // Tapping this square is routed to onClick; bindHolder shows it only when the chain has a
        // non-empty description.
        final int questionSize = realSize(38);
        v_question_mark = new View(context);
        lp = new RelativeLayout.LayoutParams(questionSize, questionSize);
        lp.topMargin = lp.rightMargin = realSize(5);
        // Pinned to the background's top-right corner, not the item's, so it sits below the head
        // band and inside the card art.
        lp.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
        lp.addRule(RelativeLayout.ALIGN_RIGHT, iv_bg.getId());
        item.addView(v_question_mark, lp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__question_mark.png").size(questionSize)
                .asDrawable()
                .into(v_question_mark);
        v_question_mark.setOnClickListener(this);


        // The left padding of the name reserves room for the label icon, which is adjusH wide and
        // pinned to the same top-left corner; the right padding reserves room for the question
        // mark.
        final int bgLeft = adjusH;
        final int bgRight = questionSize;
        int padding = realSize(3);

        final int promotionNameW = adjusImageViewW - realSize(4);
        int promotionNameH = realSize(41);

        tv_gift_pkg_name = new TextView(context);
        // Left padding is adjusH minus a third of the name height. With identity scaling that is
        // 60 - 41 / 3 = 60 - 13 = 47, so the name starts just right of most of the corner label.
        tv_gift_pkg_name.setPadding(bgLeft - promotionNameH / 3, padding, bgRight, padding);
        tv_gift_pkg_name.setMaxLines(2);
        tv_gift_pkg_name.setGravity(Gravity.CENTER_VERTICAL);
        tv_gift_pkg_name.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/CALIST.TTF"));
        tv_gift_pkg_name.setTextColor(Color.parseColor("#F2F2E6"));
        tv_gift_pkg_name.setShadowLayer(0.5f, 0.5f, realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        lp = new RelativeLayout.LayoutParams(promotionNameW, promotionNameH);
        lp.leftMargin = lp.rightMargin = realSize(2);
        lp.topMargin = headH + realSize(2);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        item.addView(tv_gift_pkg_name, lp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__small_gift_pkg_name_bg.png")
                .size(promotionNameW, promotionNameH).asDrawable()
                .into(tv_gift_pkg_name);


        iv_label_icon = new ImageView(context);
        iv_label_icon.setId(VTools.getId());
        iv_label_icon.setScaleType(ImageView.ScaleType.FIT_XY);
        // Square label badge in the top-left corner of the background; it starts without a
        // drawable and bindHolder loads its image only when the chain has a label.
        lp = new RelativeLayout.LayoutParams(adjusH, adjusH);
        lp.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
        lp.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
        item.addView(iv_label_icon, lp);

        tv_label = new TextView(context);
        // The bottom padding pushes the text toward the top of the square, and the -50 degree
        // rotation set below tilts it along the corner badge's diagonal.
        tv_label.setPadding(0, 0, 0, realSize(27));
        tv_label.setGravity(Gravity.CENTER);
        tv_label.setTextColor(Color.parseColor("#FF5A0C0C"));
        tv_label.setSingleLine();
        tv_label.setTypeface(typeface);
        lp = new RelativeLayout.LayoutParams(adjusH, adjusH);
        lp.addRule(RelativeLayout.ALIGN_LEFT, iv_label_icon.getId());
        lp.addRule(RelativeLayout.ALIGN_TOP, iv_label_icon.getId());
        item.addView(tv_label, lp);
        tv_label.setRotation(-50f);


        // Horizontal strip under the banner holding the gold icon and gold amount; the negative
        // top margin pulls it up to overlap the banner's bottom edge.
        RelativeLayout guangGao = new RelativeLayout(context);
        guangGao.setId(VTools.getId());
        lp = new RelativeLayout.LayoutParams(realSize(337), realSize(69));
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.BELOW, iv_banner.getId());
        lp.topMargin = -realSize(3);
        item.addView(guangGao, lp);

        iv_gold_bg = new ImageView(context);
        iv_gold_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        // The strip background reuses the strip's own width and height from lp, before lp is
        // replaced below.
        guangGao.addView(iv_gold_bg, new RelativeLayout.LayoutParams(lp.width, lp.height));

        iv_discount_bg = new ImageView(context);
        lp = new RelativeLayout.LayoutParams(realSize(100), realSize(100));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.BELOW, iv_banner.getId());
        // Centres the 100-unit badge vertically on the strip's top edge: with identity scaling the
        // margin is -100 / 2 + (-3) = -53, so the badge overhangs the banner bottom by half its
        // height plus the strip's own overlap.
        lp.topMargin = -lp.height / 2 + ((RelativeLayout.LayoutParams) guangGao.getLayoutParams()).topMargin;
        item.addView(iv_discount_bg, lp);


        // The discount is drawn twice in the same box: this view draws the shadow layer, and
        // tv_discount, added after it and so drawn on top, draws the gradient-filled text.
        padding = realSize(4);
        tv_discount_shadow = new TextView(context);
        tv_discount_shadow.setId(VTools.getId());
        tv_discount_shadow.setPadding(padding, 0, padding, 0);
        tv_discount_shadow.setGravity(Gravity.CENTER);
        tv_discount_shadow.setSingleLine();
        tv_discount_shadow.setRotation(-20);
        tv_discount_shadow.setTypeface(typeface);
        tv_discount_shadow.setShadowLayer(0.5f, 0.5f, realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);

        // Uses the badge's size and vertical offset so the rotated discount text sits centred over
        // the badge image.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(lp.width, lp.height);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp2.addRule(RelativeLayout.BELOW, iv_banner.getId());
        lp2.topMargin = lp.topMargin;
        item.addView(tv_discount_shadow, lp2);

        tv_discount = new TextView(context);
        // Copies padding, rotation and typeface from the shadow view; if they differed, the two
        // layers would not line up and the shadow would show as a separate copy.
        tv_discount.setPadding(tv_discount_shadow.getPaddingLeft(), tv_discount_shadow.getPaddingTop(), tv_discount_shadow.getPaddingRight(), tv_discount_shadow.getPaddingBottom());
        tv_discount.setGravity(Gravity.CENTER);
        tv_discount.setSingleLine();
        tv_discount.setRotation(tv_discount_shadow.getRotation());
        tv_discount.setTypeface(tv_discount_shadow.getTypeface());
        tv_discount.setTextColor(Color.rgb(255, 185, 110));
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(lp2.width, lp2.height);
        lp3.addRule(RelativeLayout.ALIGN_TOP, tv_discount_shadow.getId());
        lp3.addRule(RelativeLayout.ALIGN_LEFT, tv_discount_shadow.getId());
        item.addView(tv_discount, lp3);
        // Vertical gradient over the view height: the first colour at the top blends into the
        // second by 30 percent of the height, and CLAMP keeps the second colour for the rest of
        // the glyphs.
        Shader mShader = new LinearGradient(0, 0, 0, lp3.height,
                new int[]{Color.rgb(255, 255, 162), Color.rgb(255, 185, 110)},
                new float[]{0, 0.3f}, Shader.TileMode.CLAMP);
        tv_discount.getPaint().setShader(mShader);


        View gold_icon = new View(context);
        final int goldIconSize = realSize(54);
        lp2 = new RelativeLayout.LayoutParams(goldIconSize, goldIconSize);
        lp2.leftMargin = realSize(15);
        lp2.addRule(RelativeLayout.CENTER_VERTICAL);
        guangGao.addView(gold_icon, lp2);
        ImgLoader.load("android_asset://kg-gift-store/sdk__icon_big_gold.png").asDrawable()
                .size(goldIconSize)
                .into(gold_icon);

        // Gold amount, again drawn as a shadow layer plus a plain top layer that share one box.
        padding = realSize(5);
        tv_gold_shadow = new TextView(context);
        tv_gold_shadow.setId(VTools.getId());
        tv_gold_shadow.setPadding(padding, padding, 0, padding);
        tv_gold_shadow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tv_gold_shadow.setSingleLine();
        tv_gold_shadow.setTypeface(typeface);
        tv_gold_shadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(29));
        tv_gold_shadow.setShadowLayer(0.5f, 0.5f, realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);

        lp2 = new RelativeLayout.LayoutParams(realSize(200), goldIconSize);
        lp2.addRule(RelativeLayout.CENTER_VERTICAL);
        // Starts the text right after the icon: icon width plus the icon's left margin, 54 + 15 =
        // 69 units with identity scaling.
        lp2.leftMargin = goldIconSize + ((RelativeLayout.LayoutParams) gold_icon.getLayoutParams()).leftMargin;
        guangGao.addView(tv_gold_shadow, lp2);

        // Sizes the text once against a sample string, then clears it; tv_gold copies the
        // resulting text size below, so this call must run before tv_gold is configured.
        String text = Util.formatGold("xxxxx", UIUtil.getString(context, R.string.kg_gift_store__gold) + " +");
        TvUtil.autoFitText(tv_gold_shadow, text, lp2.width, lp2.height);
        tv_gold_shadow.setText(null);

        tv_gold = new TextView(context);
        tv_gold.setPadding(padding, padding, 0, padding);
        tv_gold.setGravity(tv_gold_shadow.getGravity());
        tv_gold.setSingleLine();
        tv_gold.setTypeface(tv_gold_shadow.getTypeface());
        tv_gold.setTextColor(Color.parseColor("#FFFFFFCF"));
        tv_gold.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_gold_shadow.getTextSize());
        lp2 = new RelativeLayout.LayoutParams(lp2.width, lp2.height);
        lp2.addRule(RelativeLayout.ALIGN_TOP, tv_gold_shadow.getId());
        lp2.addRule(RelativeLayout.ALIGN_LEFT, tv_gold_shadow.getId());
        guangGao.addView(tv_gold, lp2);

        // Vertical list of the current package's items, placed under the gold strip; the price
        // button is placed below it by id.
        RecyclerView rv = new RecyclerView(context);
        rv.setId(VTools.getId());
        padding = realSize(5);
        rv.setPadding(padding, 0, padding, padding);
        rv.setId(VTools.getId());
        rv.setItemAnimator(null);
        rv.setHasFixedSize(true);
        rv.setClipToPadding(false);
        rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        lp = new RelativeLayout.LayoutParams(adjusImageViewW, realSize(190));
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.BELOW, guangGao.getId());
        item.addView(rv, lp);

        int gridH = realSize(49);

        // Grid cell width is the list width minus the five-unit padding applied on each side, so
        // cells fill exactly the padded area.
        propsAdapter = new SmallGiftPkgPropsAdapter(adjusImageViewW - padding * 2, gridH);
        rv.setAdapter(propsAdapter);
        propsAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(KGHolder holder, View view, int i) {
                KGGiftStoreView w = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
                if (w == null) {
                    return;
                }

                KGGiftStoreViewImpl v = (KGGiftStoreViewImpl) w;
                KGConfig config = KGGiftStore.get().getConfig();
                // Assumes this holder's layout position equals the chain's index in the current
                // tab's chain list, and takes that chain's currently shown package.
                GiftPkgChainInfo chain = config.tabInfos().get(config.currentTabIndex).giftPkgChainInfos.get(getLayoutPosition());
                GiftPkgInfo pkg = chain.giftPkgInfos.get(chain.curGiftPkgIndex);
                int[] loc = new int[2];
                view.getLocationInWindow(loc);
                int right = v.rv_gift_pkg_chain.getWidth();
                int dis = 0;
                // If the card is partly outside the outer list, the list scrolls by the overflow
                // first. For example, a list 1000 wide and a card right edge of 1100 give dis =
                // 100; a card left edge of -40 gives dis = -40, scrolling back by 40.
                if (item.getRight() > right) {
                    dis = item.getRight() - right;
                    v.rv_gift_pkg_chain.smoothScrollBy(dis, 0);
                } else if (item.getLeft() < 0) {
                    dis = item.getLeft();
                    v.rv_gift_pkg_chain.smoothScrollBy(dis, 0);
                }
                // The popup anchor is the cell's right edge, shifted by dis because the smooth
                // scroll will move the cell by that amount; with dis = 100 the anchor moves 100
                // pixels left.
                loc[0] = loc[0] + view.getWidth() - dis; //屏幕坐标x
                Util.showPropDetailsView(v, loc, pkg.giftPkgItemInfos.get(i));
            }
        });


        // Price button that also takes clicks; its background asset is loaded at the button's
        // exact size.
        int priceH = realSize(46);

        tv_price = new TextView(context);
        tv_price.setId(VTools.getId());
        tv_price.setSingleLine();
        tv_price.setGravity(Gravity.CENTER);
        tv_price.setTextColor(Color.parseColor("#FF653808"));
        tv_price.setTypeface(typeface);
        int paddingComWidth = realSize(10);
        tv_price.setPadding(paddingComWidth, 0, paddingComWidth, 0);
        lp = new RelativeLayout.LayoutParams(realSize(218), priceH);
        lp.topMargin = realSize(10);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.BELOW, rv.getId());
        item.addView(tv_price, lp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__small_btn.png")
                .size(lp.width, lp.height)
                .asDrawable()
                .into(tv_price);
        tv_price.setOnClickListener(this);

        final int arrowW = realSize(28);
        final int arrowH = realSize(32);
        final int arrowRight = realSize(19);
        final int arrowTop = realSize(7);


        // Arrows start invisible and have no drawable; handleLeftAndRightArrow loads each image
        // only the first time it is shown.
        iv_left_arrow = new ImageView(context);
        iv_left_arrow.setVisibility(View.INVISIBLE);
        iv_left_arrow.setScaleType(ImageView.ScaleType.FIT_XY);
        lp = new RelativeLayout.LayoutParams(arrowW, arrowH);
        lp.topMargin = arrowTop;
        lp.rightMargin = arrowRight;
        // Sits to the left of the price button with its top aligned to it; the right margin keeps
        // a gap between arrow and button.
        lp.addRule(RelativeLayout.LEFT_OF, tv_price.getId());
        lp.addRule(RelativeLayout.ALIGN_TOP, tv_price.getId());
        item.addView(iv_left_arrow, lp);
        iv_left_arrow.setOnClickListener(this);


        iv_right_arrow = new ImageView(context);
        iv_right_arrow.setVisibility(View.INVISIBLE);
        iv_right_arrow.setScaleType(ImageView.ScaleType.FIT_XY);
        lp = new RelativeLayout.LayoutParams(arrowW, arrowH);
        lp.topMargin = arrowTop;
        lp.leftMargin = arrowRight;
        lp.addRule(RelativeLayout.RIGHT_OF, tv_price.getId());
        lp.addRule(RelativeLayout.ALIGN_TOP, tv_price.getId());
        item.addView(iv_right_arrow, lp);
        iv_right_arrow.setOnClickListener(this);

        // Coupon badge hanging off the price button's top-right corner; the negative margins push
        // it up by 75 and out to the right by 20 units.
        voucherView = new VoucherView(context, realSize(92), realSize(99));
        voucherView.setId(VTools.getId());
        lp = new RelativeLayout.LayoutParams(realSize(92), realSize(99));
        lp.addRule(RelativeLayout.ALIGN_TOP, tv_price.getId());
        lp.addRule(RelativeLayout.ALIGN_RIGHT, tv_price.getId());
        lp.topMargin = -realSize(75);
        lp.rightMargin = -realSize(20);
        item.addView(voucherView, lp);

        // Countdown and purchase-count line under the price button, filled by handleTimeAndCount.
        int timeOrCountH = realSize(30);
        int timeOrCountW = realSize(215);
        tv_time_and_count = new TextView(context);
        tv_time_and_count.setId(VTools.getId());
        padding = realSize(3);
        tv_time_and_count.setPadding(padding, padding, padding, padding);
        tv_time_and_count.setSingleLine();
        tv_time_and_count.setGravity(Gravity.CENTER);
        tv_time_and_count.setTextColor(Color.parseColor("#FFDABC6A"));
        tv_time_and_count.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/CALIST.TTF"));
        lp = new RelativeLayout.LayoutParams(timeOrCountW, timeOrCountH);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.BELOW, tv_price.getId());
        lp.topMargin = realSize(5);
        item.addView(tv_time_and_count, lp);
        timeAndCount = new StringBuilder();

    }


    /**
     * Shows the back of the card. The first call builds the description panel and its back button;
     * later calls only replace the text and toggle visibility.
     */
    private void showReverse(String desc) {
        if (tv_reverse == null) {
            RelativeLayout.LayoutParams bgLp = ((RelativeLayout.LayoutParams) iv_bg.getLayoutParams());
            // Casts the item's params to RecyclerView.LayoutParams, so this only works while the
            // item view carries params of that type.
            RecyclerView.LayoutParams itemLp = (RecyclerView.LayoutParams) item.getLayoutParams();
            Context context = itemView.getContext();
            tv_reverse = new TextView(context);
            tv_reverse.setId(VTools.getId());

            int padding = realSize(25);
            int top = realSize(50);
            int bottom = realSize(30);
            tv_reverse.setPadding(padding, top, padding, bottom);
            tv_reverse.setTextColor(Color.rgb(226, 214, 172));
            tv_reverse.setGravity(Gravity.START);
            tv_reverse.setLineSpacing(0, 1.2f);
            tv_reverse.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(18));
            // Lets a description longer than the panel scroll inside the TextView.
            tv_reverse.setMovementMethod(ScrollingMovementMethod.getInstance());
            // Panel height is the item height minus the background's top margin, so it covers
            // exactly the background area and leaves the head band free.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemLp.width, itemLp.height - bgLp.topMargin);
            lp.topMargin = bgLp.topMargin;
            item.addView(tv_reverse, lp);
            ImgLoader.load("android_asset://kg-gift-store/sdk__small_desc_bg.png")
                    .size(lp.width, lp.height).asDrawable()
                    .into(tv_reverse);


            iv_reverse_back = new ImageView(context);
            iv_reverse_back.setOnClickListener(this);
            iv_reverse_back.setScaleType(ImageView.ScaleType.FIT_XY);
            // Created invisible; the visibility checks below show it on this same call.
            iv_reverse_back.setVisibility(View.INVISIBLE);
            padding = realSize(10);
            iv_reverse_back.setPadding(padding, padding, padding, padding);
            int d = realSize(54);
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(d, d);
            lp2.addRule(RelativeLayout.ALIGN_TOP, tv_reverse.getId());
            lp2.addRule(RelativeLayout.ALIGN_LEFT, tv_reverse.getId());
            lp2.leftMargin = realSize(5);
            lp2.topMargin = realSize(5);
            item.addView(iv_reverse_back, lp2);
            ImgLoader.load("android_asset://kg-gift-store/sdk__desc_back.png")
                    .size(d)
                    .into(iv_reverse_back);

        }

        // The description is parsed as HTML, so tags in chain.desc turn into styled text.
        tv_reverse.setText(Html.fromHtml(desc));


        if (tv_reverse.getVisibility() != View.VISIBLE) {
            tv_reverse.setVisibility(View.VISIBLE);
        }

        if (iv_reverse_back.getVisibility() != View.VISIBLE) {
            iv_reverse_back.setVisibility(View.VISIBLE);
        }

        // The banner and label badge are hidden while the back is shown; tv_label itself is left
        // as it is.
        if (iv_banner.getVisibility() != View.INVISIBLE) {
            iv_banner.setVisibility(View.INVISIBLE);
        }
        if (iv_label_icon.getVisibility() == View.VISIBLE) {
            iv_label_icon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Full bind. The front path refreshes every view from the current package, and the back path
     * only shows the description. Visibility is set only when it differs, which avoids redundant
     * view updates on each rebind.
     */
    void bindHolder(GiftPkgChainInfo chain) {
        if (chain.isFront) {
            if (tv_reverse != null && tv_reverse.getVisibility() == View.VISIBLE) {
                tv_reverse.setVisibility(View.INVISIBLE);
            }

            if (iv_reverse_back != null && iv_reverse_back.getVisibility() == View.VISIBLE) {
                iv_reverse_back.setVisibility(View.INVISIBLE);
            }
            if (iv_banner.getVisibility() != View.VISIBLE) {
                iv_banner.setVisibility(View.VISIBLE);
            }
            // Without a description there is no back side, so the question mark that flips the
            // card is hidden.
            if (TextUtils.isEmpty(chain.desc)) {
                if (v_question_mark.getVisibility() == View.VISIBLE) {
                    v_question_mark.setVisibility(View.INVISIBLE);
                }
            } else if (v_question_mark.getVisibility() != View.VISIBLE) {
                v_question_mark.setVisibility(View.VISIBLE);
            }

            // The shown package is always the one at curGiftPkgIndex; that index must be valid for
            // giftPkgInfos.
            GiftPkgInfo pkg = chain.giftPkgInfos.get(chain.curGiftPkgIndex);
            propsAdapter.updateAllData(pkg.giftPkgItemInfos);
            propsAdapter.notifyDataSetChanged();

            // The coupon icon is looked up by the package's pay id; the badge shows only when the
            // chain is a coupon chain and that lookup gives a non-empty value.
            final String voucher = KGGiftStore.get().getConfig().getCouponIcon(pkg.getPayId());

            if (chain.isCoupon && !TextUtils.isEmpty(voucher)) {
                voucherView.setVisibility(View.VISIBLE);
                voucherView.setVoucher(voucher);
            } else {
                voucherView.setVisibility(View.GONE);
            }

            // Each auto-fit call first resets the paint size to its base value, so a size shrunk
            // for a long earlier text does not carry over to the next chain bound to this recycled
            // holder.
            tv_label.getPaint().setTextSize(realSizeF(14));
            // Fits the label into 55 units of width, slightly narrower than the 60-unit square, so
            // the rotated text stays inside the badge.
            TvUtil.autoFitText(tv_label, chain.label, realSize(55), tv_label.getLayoutParams().height);

            tv_gift_pkg_name.getPaint().setTextSize(realSizeF(20));
            final ViewGroup.LayoutParams promotionNameLp = tv_gift_pkg_name.getLayoutParams();

            // The returned line count decides alignment: two lines are centred, and one line stays
            // left-aligned, vertically centred next to the corner label.
            int line = TvUtil.autoFitMoreLine(tv_gift_pkg_name, chain.name, promotionNameLp.width, promotionNameLp.height);

            if (line > 1) {
                tv_gift_pkg_name.setGravity(Gravity.CENTER);
            } else {
                tv_gift_pkg_name.setGravity(Gravity.CENTER_VERTICAL);
            }

            tv_price.getPaint().setTextSize(realSizeF(25));
            // Free packages show the free text instead of the formatted price.
            TvUtil.autoFitHtml(tv_price, pkg.isFree() ? pkg.free() : pkg.priceSpanned(), tv_price.getLayoutParams().width, tv_price.getLayoutParams().height);

            String text = pkg.discount + "%";

            // Fits the discount text once on the top layer, then gives the shadow layer the same
            // size so both layers match glyph for glyph.
            tv_discount.getPaint().setTextSize(realSizeF(25));
            TvUtil.autoFitText(tv_discount, text, tv_discount.getLayoutParams().width, tv_discount.getLayoutParams().height);
            tv_discount_shadow.getPaint().setTextSize(tv_discount.getTextSize());
            tv_discount_shadow.setText(text);


            String gold = UIUtil.getString(item.getContext(), R.string.kg_gift_store__gold) + " +";

            // Both gold layers get the same formatted string built from the package's gold value.
            text = Util.formatGold(pkg.gold, gold);
            tv_gold_shadow.setText(text);
            tv_gold.setText(text);


            // Each remote image is loaded from the URL that ImgToUrl builds from the chain's key,
            // cached under that key, and falls back to a bundled asset while loading or on error.
            String key = chain.smallBg();

            ImgLoader.load(ImgToUrl.keyToUrl(key))
                    .setCustomKey(key)
                    .placeholder("android_asset://kg-gift-store/sdk__small_gift_pkg_bg.png")
                    .error("android_asset://kg-gift-store/sdk__small_gift_pkg_bg.png")
                    .size(iv_bg.getLayoutParams().width, iv_bg.getLayoutParams().height)
                    .into(iv_bg);


            key = chain.smallBanner();
            ImgLoader.load(ImgToUrl.keyToUrl(key)).setCustomKey(key).asGif()
                    .placeholder("android_asset://kg-gift-store/sdk__def_small_banner.png")
                    .error("android_asset://kg-gift-store/sdk__def_small_banner.png")
                    .size(iv_banner.getLayoutParams().width, iv_banner.getLayoutParams().height)
                    .into(iv_banner);

            key = chain.smallBgMid();
            ImgLoader.load(ImgToUrl.keyToUrl(key)).setCustomKey(key)
                    .placeholder("android_asset://kg-gift-store/sdk__small_gift_pkg_gold_bg.png")
                    .error("android_asset://kg-gift-store/sdk__small_gift_pkg_gold_bg.png")
                    .size(iv_gold_bg.getLayoutParams().width, iv_gold_bg.getLayoutParams().height)
                    .into(iv_gold_bg);


            key = chain.smallDiscountTag();
            ImgLoader.load(ImgToUrl.keyToUrl(key)).setCustomKey(key)
                    .placeholder("android_asset://kg-gift-store/sdk__small_discount_bg.png")
                    .error("android_asset://kg-gift-store/sdk__small_discount_bg.png")
                    .size(iv_discount_bg.getLayoutParams().width, iv_discount_bg.getLayoutParams().height)
                    .into(iv_discount_bg);

            // Arrow and countdown state depend on the chain as a whole; the label badge follows,
            // loading its image only as the existing comment describes.
            handleLeftAndRightArrow(chain);
            handleTimeAndCount(pkg, chain.endTime);
            if (TextUtils.isEmpty(chain.label)) {
                if (iv_label_icon.getVisibility() == View.VISIBLE) {
                    iv_label_icon.setVisibility(View.INVISIBLE);
                    tv_label.setVisibility(View.INVISIBLE);
                }

            } else {
                if (iv_label_icon.getVisibility() != View.VISIBLE) {
                    iv_label_icon.setVisibility(View.VISIBLE);
                    tv_label.setVisibility(View.VISIBLE);
                }
                // The label image is loaded while the icon has no drawable, or when this holder
                // last loaded another chain's label key.
                if (iv_label_icon.getDrawable() == null || !TextUtils.equals(chain.smallLabel(), (String) iv_label_icon.getTag())) {
                    iv_label_icon.setTag(chain.smallLabel());
                    String labelUrl = ImgToUrl.keyToUrl(chain.smallLabel());
                    ImgLoader.load(labelUrl).setCustomKey(chain.smallLabel())
                            .placeholder("android_asset://kg-gift-store/sdk__small_label.png")
                            .error("android_asset://kg-gift-store/sdk__small_label.png")
                            .size(iv_label_icon.getLayoutParams().width, iv_label_icon.getLayoutParams().height)
                            .into(iv_label_icon);
                }
            }
        } else {
            // Back side: the front views are not refreshed, only hidden by showReverse.
            showReverse(chain.desc);
        }
    }

    /**
     * Builds the countdown and count text, then shows or hides the line. Only a positive endTs
     * adds a countdown of (endTs - now) / 1000 truncated to int; for example, a difference of
     * 90500 gives 90.
     */
    private void handleTimeAndCount(GiftPkgInfo pkg, long endTs) {
        long now = KGGiftStore.get().getConfig().currentTimeStamp;
        final StringBuilder sb = timeAndCount;
        sb.setLength(0);
        if (endTs > 0) {
            Util.conversion(sb, (int) ((endTs - now) / 1000), 7);
            if (sb.length() > 0) {
                // The space only separates the countdown from a following count hint, and is added
                // only when the conversion wrote something.
                sb.append(' ');
            }
        }
        // A negative times value adds no count hint; with no deadline and times below zero the
        // buffer stays empty and the line is hidden.
        if (pkg.times >= 0) {
            sb.append(pkg.timesHint());
        }
        if (sb.length() > 0) {
            if (tv_time_and_count.getVisibility() != View.VISIBLE) {
                tv_time_and_count.setVisibility(View.VISIBLE);
            }
            ViewGroup.LayoutParams lp = tv_time_and_count.getLayoutParams();
            // Resets the base size before fitting, since the text length changes as the countdown
            // runs.
            tv_time_and_count.getPaint().setTextSize(realSizeF(22));
            TvUtil.autoFitText(tv_time_and_count, sb.toString(), lp.width, lp.height);
        } else if (tv_time_and_count.getVisibility() == View.VISIBLE) {
            tv_time_and_count.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Page-turn arrows. With isPageTurn equal to 0 both are hidden. Otherwise, for 3 packages,
     * index 0 shows only the right arrow, 1 shows both and 2 shows only the left. A negative index
     * leaves the left arrow unchanged.
     */
    private void handleLeftAndRightArrow(GiftPkgChainInfo chain) {
        if (chain.isPageTurn == 0) {
            if (iv_left_arrow.getVisibility() == View.VISIBLE) {
                iv_left_arrow.setVisibility(View.INVISIBLE);
            }
            if (iv_right_arrow.getVisibility() == View.VISIBLE) {
                iv_right_arrow.setVisibility(View.INVISIBLE);
            }
        } else {
            if (chain.curGiftPkgIndex == 0) {
                if (iv_left_arrow.getVisibility() == View.VISIBLE) {
                    iv_left_arrow.setVisibility(View.INVISIBLE);
                }
            } else if (chain.curGiftPkgIndex > 0) {
                if (iv_left_arrow.getVisibility() != View.VISIBLE) {
                    iv_left_arrow.setVisibility(View.VISIBLE);
                    if (iv_left_arrow.getDrawable() == null) {
                        ImgLoader.load("android_asset://kg-gift-store/sdk__left_arrow_2.png").into(iv_left_arrow);
                    }
                }
            }
            if (chain.curGiftPkgIndex < chain.giftPkgInfos.size() - 1) {
                if (iv_right_arrow.getVisibility() != View.VISIBLE) {
                    iv_right_arrow.setVisibility(View.VISIBLE);
                    if (iv_right_arrow.getDrawable() == null) {
                        ImgLoader.load("android_asset://kg-gift-store/sdk__right_arrow_2.png").into(iv_right_arrow);
                    }
                }
            } else {
                if (iv_right_arrow.getVisibility() == View.VISIBLE) {
                    iv_right_arrow.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Partial bind for notifyItemChanged payloads: "desc" flips the card with a 200 ms fade and
     * "update_time" only refreshes the countdown; any other payload changes nothing.
     */
    void bindHolder(GiftPkgChainInfo chain, Object payload) {
        if ("desc".equals(payload)) {
            if (chain.isFront) {
                if (iv_banner.getVisibility() != View.VISIBLE) {
                    iv_banner.setVisibility(View.VISIBLE);
                }

                if (iv_reverse_back != null && iv_reverse_back.getVisibility() == View.VISIBLE) {
                    iv_reverse_back.setVisibility(View.INVISIBLE);
                }

                if (tv_reverse != null && tv_reverse.getVisibility() == View.VISIBLE) {
                    tv_reverse.setVisibility(View.INVISIBLE);
                }
                if (iv_banner.getVisibility() != View.VISIBLE) {
                    iv_banner.setVisibility(View.VISIBLE);
                }
                // The flip back restores the label badge and its text if the chain has a label,
                // since showReverse hid the badge.
                if (!TextUtils.isEmpty(chain.label) && iv_label_icon.getVisibility() != View.VISIBLE) {
                    iv_label_icon.setVisibility(View.VISIBLE);
                    tv_label.setVisibility(View.VISIBLE);
                }
                // Fades the description panel from opaque to transparent over 200 ms; with
                // fillAfter false the view is not held at the final alpha once the animation ends.
                Animation animation = new AlphaAnimation(1, 0);
                animation.setDuration(200);
                animation.setRepeatCount(0);
                animation.setFillAfter(false);
                tv_reverse.setAnimation(animation);
            } else {
                // showReverse already makes the panel visible before the fade-in starts from fully
                // transparent.
                showReverse(chain.desc);
                Animation animation = new AlphaAnimation(0, 1);
                animation.setDuration(200);
                animation.setRepeatCount(0);
                animation.setFillAfter(false);
                tv_reverse.setAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // When the fade-in ends, the back button is shown and the banner is hidden
                        // again, so the back side is complete even if something changed them while
                        // the fade ran.
                        iv_reverse_back.setVisibility(View.VISIBLE);
                        if (iv_banner.getVisibility() == View.VISIBLE) {
                            iv_banner.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        } else if ("update_time".equals(payload)) {
            // Only the countdown line of the current package is rebuilt; the other views keep
            // their last bound values.
            handleTimeAndCount(chain.giftPkgInfos.get(chain.curGiftPkgIndex), chain.endTime);
        }
    }
}
