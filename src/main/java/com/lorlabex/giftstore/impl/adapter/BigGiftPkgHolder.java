/*
 * Builds and binds one large gift-package card in the store's RecyclerView. The constructor lays
 * out the front-face views in code inside the item's RelativeLayout, sized from the item's own
 * width and height and from KGGiftStore.realSize. A card has two faces, chosen by
 * GiftPkgChainInfo.isFront: the front shows the package picked by curGiftPkgIndex with its price,
 * discount, gold, bonus, label, voucher, page arrows, countdown and prop list, while the back
 * shows the chain's HTML description in views that showDesc creates on first use. bindHolder(info)
 * fully binds whichever face is current; bindHolder(info, payload) either fades between faces for
 * "desc" or refreshes only the countdown text for "update_time". Remote images load by key through
 * ImgLoader, with bundled assets as fallbacks, and shared state such as the timestamp, coupon
 * icons and tab list is read from KGGiftStore's config.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.lorlabex.tools.imgloader.Request;
import com.lorlabex.tools.imgloader.interfaces.ITransformBitmap;
import com.lorlabex.tools.imgloader.transgorm.TransformBitmap;
import com.lorlabex.tools.imgloader.widget.GifImageView;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import kg.sdk.giftstore.R;

/**
 * Holder for one big package card. It is also the click listener for the question mark, price
 * button, both arrows and the description back button, so one onClick receives every tap on those
 * views.
 */
public final class BigGiftPkgHolder extends KGHolder<BigGiftPkgHolder> implements View.OnClickListener {
    /**
     * Prefix for images bundled in the app's assets. It is used for fixed decorations and as the
     * error or placeholder image when a remote key fails to load.
     */
    private static final String ASSET_PREFIX = "android_asset://kg-gift-store/";

    private final RelativeLayout item;
    private final ImageView iv_bg;
    /**
     * Null until the first showDesc call creates it, so every use outside showDesc checks for null
     * first.
     */
    private TextView tv_desc;
    /**
     * Created together with tv_desc in showDesc and null before that; bindHolder's front branches
     * check for null before hiding it.
     */
    public ImageView iv_desc_back;
    /**
     * Shows the chain's banner, possibly animated, after transformBanner has cropped it; it is
     * hidden while the description face is up.
     */
    private final GifImageView iv_banner;
    public final View v_question_mark;
    private final ImageView iv_discount;
    /**
     * Each shadow TextView is added before its foreground twin, with the same size, origin, text
     * and fitted text size, so it is drawn underneath as a drop-shadow layer.
     */
    private final TextView tv_discount_shadow;
    private final TextView tv_discount;
    private final TextView tv_bonus;
    private final TextView tv_gold_shadow;
    private final TextView tv_gold;
    private final TextView tv_gift_pkg_chain_name;
    private final TextView tv_price;

    /**
     * Lists the prop items of the currently selected package; its data is replaced on every full
     * front bind.
     */
    private final BigGiftPkgPropAdapter adapter;

    private final TextView tv_time_and_count;
    /**
     * Reusable buffer for the countdown-plus-count text; handleTimeAndCount clears it at the start
     * of every call.
     */
    private final StringBuilder timeAndCount;

    public final RelativeLayout rl_price_btn;

    public final ImageView iv_left_arrow;
    public final ImageView iv_right_arrow;

    private final VoucherView voucherView;

    private final ImageView iv_label_icon;
    private final TextView tv_label;

    /**
     * Crop applied to every banner bitmap before it reaches iv_banner.
     */
    private final ITransformBitmap transformBanner;

    /**
     * The item view must already be a RelativeLayout whose layout params carry explicit pixel
     * width and height, because both are read as sizes and used in arithmetic before any child is
     * added.
     */
    BigGiftPkgHolder(View itemView) {
        super(itemView);

        item = (RelativeLayout) itemView;
        Context context = itemView.getContext();
        int itemW = item.getLayoutParams().width;
        int itemH = item.getLayoutParams().height;

        // One typeface instance, loaded once per holder, is shared by most text views here;
        // tv_gift_pkg_chain_name and tv_time_and_count load a second asset font instead.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/CALISTB.TTF");

        // Every dimension in this class passes through KGGiftStore.realSize, so the numbers below
        // are layout units rather than final pixels.
        int bgLeft = KGGiftStore.realSize(66);
        int cutSize = KGGiftStore.realSize(30);

        iv_bg = new ImageView(context);
        iv_bg.setId(VTools.getId());
        iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        // The background is inset by bgLeft on the left and cutSize on top. The banner and badges
        // can then stick out past its left and top edges.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemW - bgLeft, itemH - cutSize);
        lp.leftMargin = bgLeft;
        lp.topMargin = cutSize;
        item.addView(iv_bg, lp);

        iv_banner = new GifImageView(context);
        // The banner has no alignment rules, so it sits at the item's top-left corner over the
        // background's left inset. It is itemH tall and 30 units narrower than that.
        int bannerSize = itemH - KGGiftStore.realSize(30);
        item.addView(iv_banner, new RelativeLayout.LayoutParams(bannerSize, itemH));

        int questionMarkSize = KGGiftStore.realSize(42);
        v_question_mark = new View(context);
        lp = new RelativeLayout.LayoutParams(questionMarkSize, questionMarkSize);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.rightMargin = KGGiftStore.realSize(10);
        // The top margin repeats the right margin below cutSize, so the question mark sits the
        // same 10 units from the background's top edge as from the item's right edge.
        lp.topMargin = cutSize + lp.rightMargin;
        item.addView(v_question_mark, lp);
        ImgLoader.load(ASSET_PREFIX + "sdk__question_mark.png").size(lp.width, lp.height)
                .asDrawable().into(v_question_mark);
        // Only a chain with a non-empty desc shows this icon (see bindHolder), and the tap is
        // handled by this holder's onClick.
        v_question_mark.setOnClickListener(this);

        ImageView iv_area_bg = new ImageView(context);
        iv_area_bg.setId(VTools.getId());
        // Framed panel on the right that holds the bonus line and the prop list. Both are
        // positioned relative to it.
        lp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(477), KGGiftStore.realSize(290));
        lp.topMargin = cutSize + KGGiftStore.realSize(145);
        lp.rightMargin = KGGiftStore.realSize(15);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        item.addView(iv_area_bg, lp);
        ImgLoader.load(ASSET_PREFIX + "sdk__item_area_bg.png").size(lp.width, lp.height)
                .into(iv_area_bg);

        iv_discount = new ImageView(context);
        iv_discount.setId(VTools.getId());
        lp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(152), KGGiftStore.realSize(151));
        lp.topMargin = cutSize + KGGiftStore.realSize(36);
        lp.rightMargin = KGGiftStore.realSize(8);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        item.addView(iv_discount, lp);

        int endInset = KGGiftStore.realSize(10);
        tv_discount_shadow = new TextView(context);
        tv_discount_shadow.setId(VTools.getId());
        tv_discount_shadow.setGravity(Gravity.CENTER);
        tv_discount_shadow.setSingleLine();
        tv_discount_shadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(35));
        tv_discount_shadow.setRotation(-20f);
        tv_discount_shadow.setTypeface(typeface);
        // The shadow is blurred by a 0.5 radius and shifted 0.5 right and 2 scaled units down, so
        // it shows under the orange text drawn on top.
        tv_discount_shadow.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2f), KGGiftStoreViewImpl.SHADOW_COLOR);

        // The layout params reuse iv_discount's width and height and align to its top-left corner,
        // so the rotated percentage is centred exactly over the badge image.
        lp = new RelativeLayout.LayoutParams(lp.width, lp.height);
        lp.addRule(RelativeLayout.ALIGN_TOP, iv_discount.getId());
        lp.addRule(RelativeLayout.ALIGN_LEFT, iv_discount.getId());
        item.addView(tv_discount_shadow, lp);

        tv_discount = new TextView(context);
        // Padding, text size, rotation and typeface are all copied from the shadow view, so the
        // two glyph layers line up pixel for pixel.
        tv_discount.setPadding(tv_discount_shadow.getPaddingLeft()
                , tv_discount_shadow.getPaddingTop()
                , tv_discount_shadow.getPaddingRight()
                , tv_discount_shadow.getPaddingBottom());
        tv_discount.setGravity(Gravity.CENTER);
        tv_discount.setSingleLine();
        tv_discount.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_discount_shadow.getTextSize());
        tv_discount.setRotation(tv_discount_shadow.getRotation());
        tv_discount.setTypeface(tv_discount_shadow.getTypeface());
        tv_discount.setTextColor(Color.rgb(0xFF, 0xB9, 0x6E));

        lp = new RelativeLayout.LayoutParams(lp.width, lp.height);
        lp.addRule(RelativeLayout.ALIGN_TOP, tv_discount_shadow.getId());
        lp.addRule(RelativeLayout.ALIGN_LEFT, tv_discount_shadow.getId());
        item.addView(tv_discount, lp);

        int[] colors = new int[]{Color.rgb(0xFF, 0xFF, 0xA2), Color.rgb(0xFF, 0xB9, 0x6E)};
        float[] pos = new float[]{0, 0.3f};
        // The gradient runs from y = 0 to the view height minus endInset. Stops at 0 and 0.3 blend
        // light yellow into orange over the top 30%, and CLAMP keeps the rest orange. If realSize
        // returned its input, that is 141 px, with the blend over the first ~42 px.
        LinearGradient gradient = new LinearGradient(0, 0, 0, lp.height - endInset, colors, pos, Shader.TileMode.CLAMP);
        // With a shader set on the paint, the text is filled by the gradient, and the solid colour
        // set above no longer decides the glyph colour.
        tv_discount.getPaint().setShader(gradient);

        int mLR = KGGiftStore.realSize(5);
        int mT = KGGiftStore.realSize(5);
        int pad = KGGiftStore.realSize(5);
        // The bonus strip spans the panel width minus 5 and starts 10 units in from the panel's
        // left edge (leftMargin mT + mLR).
        int bonusW = iv_area_bg.getLayoutParams().width - mT;
        // The height is 38 units of text room plus 5 of padding, with the text pinned to the
        // bottom-left by its gravity.
        int bonusH = KGGiftStore.realSize(38) + pad;
        tv_bonus = new TextView(context);
        tv_bonus.setId(VTools.getId());
        tv_bonus.setTypeface(typeface);
        tv_bonus.setGravity(Gravity.BOTTOM | Gravity.START);
        tv_bonus.setTextColor(Color.rgb(0xB2, 0x8F, 0x61));
        tv_bonus.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20));
        tv_bonus.setPadding(pad, mT, pad, mT);

        lp = new RelativeLayout.LayoutParams(bonusW, bonusH);
        lp.leftMargin = mT + mLR;
        lp.addRule(RelativeLayout.ALIGN_TOP, iv_area_bg.getId());
        lp.addRule(RelativeLayout.ALIGN_LEFT, iv_area_bg.getId());
        item.addView(tv_bonus, lp);

        tv_gold_shadow = new TextView(context);
        tv_gold_shadow.setId(VTools.getId());
        tv_gold_shadow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        tv_gold_shadow.setSingleLine();
        tv_gold_shadow.setTypeface(typeface);
        tv_gold_shadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(50));
        tv_gold_shadow.setTextColor(KGGiftStoreViewImpl.SHADOW_COLOR);
        // At this point lp still holds tv_bonus's params, so the gold text gets the same 10-unit
        // left indent as the bonus line; the next reassignment of lp would lose it.
        tv_gold_shadow.setPadding(lp.leftMargin, 0, 0, 0);
        // The gold line stops where the discount badge begins: panel width minus badge width minus
        // badge margin, which is 477 − 152 − 8 = 317 before scaling.
        bonusW = iv_area_bg.getLayoutParams().width - iv_discount.getLayoutParams().width - ((RelativeLayout.LayoutParams) iv_discount.getLayoutParams()).rightMargin;

        lp = new RelativeLayout.LayoutParams(bonusW, KGGiftStore.realSize(65));
        // This has no vertical alignment rule, so the gold line's top is measured from the item's
        // top: cutSize plus 70 units.
        lp.topMargin = cutSize + KGGiftStore.realSize(70);
        lp.addRule(RelativeLayout.ALIGN_LEFT, iv_area_bg.getId());
        item.addView(tv_gold_shadow, lp);

        tv_gold_shadow.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2f), KGGiftStoreViewImpl.SHADOW_COLOR);

        tv_gold = new TextView(context);
        tv_gold.setId(VTools.getId());
        tv_gold.setGravity(tv_gold_shadow.getGravity());
        tv_gold.setSingleLine();
        tv_gold.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_gold_shadow.getTextSize());
        tv_gold.setTypeface(tv_gold_shadow.getTypeface());
        tv_gold.setTextColor(Color.rgb(0xFF, 0xFF, 0xA3));
        tv_gold.setPadding(tv_gold_shadow.getPaddingLeft(), tv_gold_shadow.getPaddingTop(), tv_gold_shadow.getPaddingRight(), tv_gold_shadow.getPaddingBottom());

        lp = new RelativeLayout.LayoutParams(lp.width, lp.height);
        lp.addRule(RelativeLayout.ALIGN_TOP, tv_gold_shadow.getId());
        lp.addRule(RelativeLayout.ALIGN_LEFT, tv_gold_shadow.getId());
        item.addView(tv_gold, lp);

        tv_gift_pkg_chain_name = new TextView(context);
        tv_gift_pkg_chain_name.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        tv_gift_pkg_chain_name.setSingleLine();
        tv_gift_pkg_chain_name.setTextColor(Color.rgb(0xFF, 0xC0, 0x2A));
        tv_gift_pkg_chain_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(30));
        tv_gift_pkg_chain_name.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/CALIST.TTF"));
        tv_gift_pkg_chain_name.setShadowLayer(0.5f, 0.75f, KGGiftStore.realSizeF(2f), KGGiftStoreViewImpl.SHADOW_COLOR);
        tv_gift_pkg_chain_name.setPadding(tv_gold_shadow.getPaddingLeft(), 0, tv_gold_shadow.getPaddingRight(), 0);

        // The chain name sits directly above the gold line. Aligning both its left and right edges
        // to tv_gold stretches it to the same 317-unit width, which also equals the lp.width value
        // passed here and later used for auto-fit.
        lp = new RelativeLayout.LayoutParams(lp.width, KGGiftStore.realSize(55));
        lp.addRule(RelativeLayout.ABOVE, tv_gold.getId());
        lp.addRule(RelativeLayout.ALIGN_LEFT, tv_gold.getId());
        lp.addRule(RelativeLayout.ALIGN_RIGHT, tv_gold.getId());
        item.addView(tv_gift_pkg_chain_name, lp);

        int priceBtnW = KGGiftStore.realSize(403);
        int priceBtnH = KGGiftStore.realSize(67);

        int pageBtnW = KGGiftStore.realSize(33);
        int pageBtnH = KGGiftStore.realSize(37);
        int interval = KGGiftStore.realSize(15);

        RelativeLayout rl_btn_area = new RelativeLayout(context);
        rl_btn_area.setId(VTools.getId());
        // The button row leaves room for an arrow plus a 15-unit gap on each side of the centred
        // price button: 403 + 2 × (15 + 33) = 499 before scaling.
        lp = new RelativeLayout.LayoutParams(priceBtnW + 2 * (interval + pageBtnW), priceBtnH);
        lp.rightMargin = KGGiftStore.realSize(5);
        lp.bottomMargin = KGGiftStore.realSize(45);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        item.addView(rl_btn_area, lp);

        rl_price_btn = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(priceBtnW, priceBtnH);
        lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl_btn_area.addView(rl_price_btn, lp2);
        // The button artwork is applied as a drawable to the RelativeLayout itself, and tv_price
        // fills the whole button on top of it.
        ImgLoader.load(ASSET_PREFIX + "sdk__big_btn.png").asDrawable().size(priceBtnW, priceBtnH)
                .into(rl_price_btn);
        rl_price_btn.setOnClickListener(this);

        tv_price = new TextView(context);
        tv_price.setSingleLine();
        tv_price.setGravity(Gravity.CENTER);
        tv_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(30));
        tv_price.setTextColor(Color.rgb(0xFD, 0xF6, 0xE5));
        tv_price.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2f), KGGiftStoreViewImpl.SHADOW_COLOR);
        tv_price.setTypeface(typeface);
        lp = new RelativeLayout.LayoutParams(priceBtnW, priceBtnH);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        rl_price_btn.addView(tv_price, lp);

        int top = KGGiftStore.realSize(10);
        int right = KGGiftStore.realSize(10);

        iv_left_arrow = new ImageView(context);
        // The arrows start invisible with no image. handleLeftAndRightArrow shows them and loads
        // their pictures the first time each is needed.
        iv_left_arrow.setVisibility(View.INVISIBLE);
        iv_left_arrow.setScaleType(ImageView.ScaleType.FIT_XY);
        // With padding on top, bottom and the side facing the price button, the view is 43 × 57
        // units, but FIT_XY draws the arrow only in the inner 33 × 37 area. The touch target is
        // larger than the arrow picture.
        iv_left_arrow.setPadding(0, top, right, top);
        lp = new RelativeLayout.LayoutParams(pageBtnW + right, pageBtnH + 2 * top);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rl_btn_area.addView(iv_left_arrow, lp);
        iv_left_arrow.setOnClickListener(this);

        iv_right_arrow = new ImageView(context);
        iv_right_arrow.setVisibility(View.INVISIBLE);
        iv_right_arrow.setScaleType(ImageView.ScaleType.FIT_XY);
        // This mirrors the left arrow, with the horizontal padding on the left so the picture
        // stays at the outer edge.
        iv_right_arrow.setPadding(right, top, 0, top);
        lp = new RelativeLayout.LayoutParams(pageBtnW + right, pageBtnH + 2 * top);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl_btn_area.addView(iv_right_arrow, lp);
        iv_right_arrow.setOnClickListener(this);

        int timeH = KGGiftStore.realSize(40);

        tv_time_and_count = new TextView(context);
        tv_time_and_count.setGravity(Gravity.CENTER);
        tv_time_and_count.setSingleLine();
        tv_time_and_count.setTextColor(Color.rgb(0xF6, 0x9D, 0x33));
        tv_time_and_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(23));
        tv_time_and_count.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/CALIST.TTF"));
        tv_time_and_count.setShadowLayer(0.5f, 0.75f, KGGiftStore.realSizeF(1.5f), KGGiftStoreViewImpl.SHADOW_COLOR);

        RelativeLayout.LayoutParams btnAreaLp = (RelativeLayout.LayoutParams) rl_btn_area.getLayoutParams();
        lp = new RelativeLayout.LayoutParams(priceBtnW, timeH);
        // The right margin matches the price button's right edge: the area's margin plus the right
        // arrow's 33 units and the 15-unit gap. Because the width is also 403, the text lines up
        // under the button.
        lp.rightMargin = btnAreaLp.rightMargin + pageBtnW + interval;
        // The button area ends 45 units above the bottom and this strip is 40 tall with a 5-unit
        // bottom margin, so it fills the space directly under the button row (45 − 40 = 5 before
        // scaling).
        lp.bottomMargin = btnAreaLp.bottomMargin - timeH;
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        item.addView(tv_time_and_count, lp);

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setId(VTools.getId());
        recyclerView.setHasFixedSize(true);
        // With the item animator removed, rows change in place without animation when bindHolder
        // replaces the data and calls notifyDataSetChanged.
        recyclerView.setItemAnimator(null);

        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        int i = KGGiftStore.realSize(10);
        // The list is 10 units narrower than the panel, starts below the bonus strip, and is inset
        // by 10 units on each side.
        lp = new RelativeLayout.LayoutParams(iv_area_bg.getLayoutParams().width - i, KGGiftStore.realSize(200));

        lp.addRule(RelativeLayout.BELOW, tv_bonus.getId());
        lp.addRule(RelativeLayout.ALIGN_LEFT, iv_area_bg.getId());

        lp.rightMargin = i;
        lp.leftMargin = i;

        item.addView(recyclerView, lp);

        int rowInset = KGGiftStore.realSize(5);
        // Each row is 5 units narrower than the list on both sides.
        int rowW = lp.width - rowInset * 2;
        // Row height is the list height over 2.75, so about two and three-quarter rows fit at
        // once: 200 / 2.75 = 72.7, truncated to 72 before scaling.
        int rowH = (int) ((lp.height - 0) / 2.75f);

        adapter = new BigGiftPkgPropAdapter(rowW, rowH);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View v, int position) {
                // The chain is found by this card's own layout position in the current tab's
                // giftPkgChainInfos, so the outer list must be in the same order as that list. The
                // clicked row's position then indexes the selected package's items.
                KGConfig kgConfig = KGGiftStore.get().getConfig();
                GiftPkgChainInfo info = kgConfig.tabInfos().get(kgConfig.currentTabIndex).giftPkgChainInfos.get(getLayoutPosition());
                GiftPkgInfo pkgInfo = info.giftPkgInfos.get(info.curGiftPkgIndex);

                int[] locations = new int[2];
                v.getLocationInWindow(locations);
                // The x coordinate is moved from the row's left edge to its right edge, so the
                // details view is placed against the right side of the tapped row.
                locations[0] += v.getWidth();

                KGGiftStoreView giftStoreView = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
                Util.showPropDetailsView(giftStoreView, locations, pkgInfo.giftPkgItemInfos.get(position));
            }
        });

        // The voucher badge is hidden with GONE in bindHolder unless the chain is a coupon chain
        // and the config has an icon for the package's pay id.
        voucherView = new VoucherView(context, KGGiftStore.realSize(92), KGGiftStore.realSize(99));
        voucherView.setId(VTools.getId());

        lp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(92), KGGiftStore.realSize(99));
        lp.addRule(RelativeLayout.ALIGN_TOP, rl_btn_area.getId());
        lp.addRule(RelativeLayout.ALIGN_RIGHT, rl_btn_area.getId());

        // The negative top margin lifts the badge 60 units above the top of the button row, and it
        // is inset 40 units from the row's right edge.
        lp.topMargin = -KGGiftStore.realSize(60);
        lp.rightMargin = KGGiftStore.realSize(40);

        item.addView(voucherView, lp);

        iv_label_icon = new ImageView(context);
        iv_label_icon.setId(VTools.getId());
        iv_label_icon.setScaleType(ImageView.ScaleType.FIT_XY);

        // bannerSize is reused here as the side of the 94-unit corner label square, aligned to the
        // background's top-left corner.
        bannerSize = KGGiftStore.realSize(94);
        lp = new RelativeLayout.LayoutParams(bannerSize, bannerSize);
        lp.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
        lp.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());

        item.addView(iv_label_icon, lp);

        tv_label = new TextView(context);
        // The 40-unit bottom padding raises the text above the square's centre; after the −45°
        // rotation the text lies along the diagonal nearer the top-left corner.
        tv_label.setPadding(0, 0, 0, KGGiftStore.realSize(40));
        tv_label.setGravity(Gravity.CENTER);
        tv_label.setTextColor(Color.parseColor("#FF5A0C0C"));
        tv_label.setSingleLine();
        tv_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(22));
        tv_label.setTypeface(typeface);

        lp = new RelativeLayout.LayoutParams(bannerSize, bannerSize);
        lp.addRule(RelativeLayout.ALIGN_LEFT, iv_label_icon.getId());
        lp.addRule(RelativeLayout.ALIGN_TOP, iv_label_icon.getId());

        item.addView(tv_label, lp);

        tv_label.setRotation(-45f);

        timeAndCount = new StringBuilder();

        // crops the leftmost 30 px off the loaded banner bitmap
        transformBanner = new TransformBitmap() {
            @Override
            public Bitmap transform(Request request, Bitmap before) {
                // The source bitmap must be wider than 30 pixels, or createBitmap throws. Because
                // the crop is always narrower than the source, the result is a new bitmap and not
                // the source itself.
                Bitmap bitmap = Bitmap.createBitmap(before, 30, 0, before.getWidth() - 30, before.getHeight());
                // The source can be recycled only because the returned bitmap is a separate copy;
                // the loader receives just the cropped one.
                if (!before.isRecycled()) {
                    before.recycle();
                }
                return bitmap;
            }
        };
    }

    /**
     * Switches the card to its description face. On the first call it builds tv_desc and
     * iv_desc_back over the background, and every call sets the text and hides the corner label
     * icon. Callers then decide when the back button appears and the banner hides.
     */
    private void showDesc(String text) {
        if (tv_desc == null) {
            Context context = itemView.getContext();
            tv_desc = new TextView(context);

            int leftAndRight = KGGiftStore.realSize(25);
            int top = KGGiftStore.realSize(44);
            int bottom = KGGiftStore.realSize(30);
            tv_desc.setPadding(leftAndRight, top, leftAndRight, bottom);
            tv_desc.setTextColor(Color.rgb(0xE2, 0xD6, 0xAC));
            tv_desc.setGravity(Gravity.START);
            tv_desc.setLineSpacing(0, 1.2f);
            tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(18));
            // Long descriptions scroll inside the fixed panel instead of growing it.
            tv_desc.setMovementMethod(ScrollingMovementMethod.getInstance());

            // The description panel copies the background's size and margins, so it covers iv_bg
            // exactly.
            RelativeLayout.LayoutParams descLp = (RelativeLayout.LayoutParams) iv_bg.getLayoutParams();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(descLp.width, descLp.height);
            lp.leftMargin = descLp.leftMargin;
            lp.rightMargin = descLp.rightMargin;
            lp.topMargin = descLp.topMargin;
            lp.bottomMargin = descLp.bottomMargin;
            item.addView(tv_desc, lp);
            ImgLoader.load(ASSET_PREFIX + "sdk__big_desc_bg.png").size(lp.width, lp.height)
                    .asDrawable().into(tv_desc);

            iv_desc_back = new ImageView(context);
            iv_desc_back.setOnClickListener(this);
            iv_desc_back.setScaleType(ImageView.ScaleType.FIT_XY);
            // The back button starts invisible. It is shown when the fade-in started from
            // bindHolder with the "desc" payload ends, or at once by a full bind of that face.
            iv_desc_back.setVisibility(View.INVISIBLE);
            iv_desc_back.setBackground(null);

            int pad = KGGiftStore.realSize(10);
            iv_desc_back.setPadding(pad, pad, pad, pad);

            // pad is reused as the 54-unit size of the back button, placed 5 units up and to the
            // left of the panel's top-left corner.
            pad = KGGiftStore.realSize(54);
            lp = new RelativeLayout.LayoutParams(pad, pad);
            lp.leftMargin = descLp.leftMargin - KGGiftStore.realSize(5);
            lp.topMargin = descLp.topMargin - KGGiftStore.realSize(5);
            item.addView(iv_desc_back, lp);
            ImgLoader.load(ASSET_PREFIX + "sdk__desc_back.png").size(pad).into(iv_desc_back);
        }

        // The description is parsed as HTML, so markup in desc is rendered as styled text.
        tv_desc.setText(Html.fromHtml(text));

        if (tv_desc.getVisibility() != View.VISIBLE) {
            tv_desc.setVisibility(View.VISIBLE);
        }

        if (iv_label_icon.getVisibility() == View.VISIBLE) {
            iv_label_icon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Full bind for the chain's current face. The front branch refreshes every front view from the
     * package at curGiftPkgIndex, and the back branch shows the description at once without
     * animation.
     */
    void bindHolder(GiftPkgChainInfo info) {
        if (info.isFront) {
            if (tv_desc != null && tv_desc.getVisibility() == View.VISIBLE) {
                tv_desc.setVisibility(View.INVISIBLE);
            }

            if (iv_desc_back != null && iv_desc_back.getVisibility() == View.VISIBLE) {
                iv_desc_back.setVisibility(View.INVISIBLE);
            }

            if (iv_banner.getVisibility() != View.VISIBLE) {
                iv_banner.setVisibility(View.VISIBLE);
            }

            // The question mark is offered only when there is a description to flip to.
            if (TextUtils.isEmpty(info.desc)) {
                if (v_question_mark.getVisibility() == View.VISIBLE) {
                    v_question_mark.setVisibility(View.INVISIBLE);
                }
            } else {
                if (v_question_mark.getVisibility() != View.VISIBLE) {
                    v_question_mark.setVisibility(View.VISIBLE);
                }
            }

            // curGiftPkgIndex must be a valid index into giftPkgInfos; the arrows, price, gold and
            // prop list all come from this package.
            GiftPkgInfo pkgInfo = info.giftPkgInfos.get(info.curGiftPkgIndex);

            KGConfig kgConfig = KGGiftStore.get().getConfig();
            String voucher = kgConfig.getCouponIcon(pkgInfo.getPayId());

            // The voucher shows only when both conditions hold; otherwise it is GONE, so it takes
            // no layout space.
            if (info.isCoupon && !TextUtils.isEmpty(voucher)) {
                voucherView.setVisibility(View.VISIBLE);
                voucherView.setVoucher(voucher);
            } else {
                voucherView.setVisibility(View.GONE);
            }

            handleLeftAndRightArrow(info);
            handleTimeAndCount(pkgInfo, info.endTime);

            // The paint size is reset to the constructor's base size before every auto-fit. Each
            // fit then starts from the same size, whatever the previous bind left on this recycled
            // holder; the same reset happens before each later auto-fit.
            tv_gift_pkg_chain_name.getPaint().setTextSize(KGGiftStore.realSizeF(30));
            TvUtil.autoFitText(tv_gift_pkg_chain_name, info.name, tv_gift_pkg_chain_name.getLayoutParams().width,
                    tv_gift_pkg_chain_name.getLayoutParams().height);

            tv_price.getPaint().setTextSize(KGGiftStore.realSizeF(30));

            // Free packages show the free text, and paid ones show the formatted price; either way
            // the result is fitted as HTML into the full button size.
            TvUtil.autoFitHtml(tv_price, pkgInfo.isFree() ? pkgInfo.free() : pkgInfo.priceSpanned()
                    , tv_price.getLayoutParams().width, tv_price.getLayoutParams().height);

            // The discount is shown as a number with a percent sign, e.g. a discount of 30 becomes
            // "30%".
            String discountText = pkgInfo.discount + "%";

            tv_discount.getPaint().setTextSize(KGGiftStore.realSizeF(35));
            TvUtil.autoFitText(tv_discount, discountText
                    , tv_discount.getLayoutParams().width, tv_discount.getLayoutParams().height);
            // The shadow takes the size that auto-fit chose for the foreground, so the two layers
            // stay the same size.
            tv_discount_shadow.getPaint().setTextSize(tv_discount.getTextSize());
            tv_discount_shadow.setText(discountText);

            tv_gold.getPaint().setTextSize(KGGiftStore.realSizeF(50));
            CharSequence gold = UIUtil.getText(tv_gold.getContext(), R.string.kg_gift_store__gold);
            // The localized gold word plus " +" is passed to Util.formatGold together with the
            // package's gold amount.
            String goldText = Util.formatGold(pkgInfo.gold, gold + " +");
            TvUtil.autoFitText(tv_gold, goldText
                    , tv_gold.getLayoutParams().width, tv_gold.getLayoutParams().height);
            tv_gold_shadow.getPaint().setTextSize(tv_gold.getTextSize());
            tv_gold_shadow.setText(goldText);

            tv_bonus.getPaint().setTextSize(KGGiftStore.realSizeF(20));
            TvUtil.autoFitText(tv_bonus, pkgInfo.bonusGold()
                    , tv_bonus.getLayoutParams().width, tv_bonus.getLayoutParams().height);

            if (TextUtils.isEmpty(info.label)) {
                // Icon and text are hidden together if either is visible, because showDesc hides
                // only the icon.
                if (iv_label_icon.getVisibility() == View.VISIBLE || tv_label.getVisibility() == View.VISIBLE) {
                    iv_label_icon.setVisibility(View.INVISIBLE);
                    tv_label.setVisibility(View.INVISIBLE);
                }
            } else {
                // Both become visible only when the icon is hidden. A visible icon with a hidden
                // tv_label is left as it is.
                if (iv_label_icon.getVisibility() != View.VISIBLE) {
                    iv_label_icon.setVisibility(View.VISIBLE);
                    tv_label.setVisibility(View.VISIBLE);
                }

                // The label image is loaded while the icon has no drawable, or when this holder
                // last loaded another chain's label key.
                if (iv_label_icon.getDrawable() == null || !TextUtils.equals(info.bigLabel(), (String) iv_label_icon.getTag())) {
                    iv_label_icon.setTag(info.bigLabel());
                    ImgLoader.load(ImgToUrl.keyToUrl(info.bigLabel())).setCustomKey(info.bigLabel()).error(ASSET_PREFIX + "sdk__big_label.png")
                            .size(iv_label_icon.getLayoutParams().width, iv_label_icon.getLayoutParams().height)
                            .into(iv_label_icon);
                }

                tv_label.getPaint().setTextSize(KGGiftStore.realSizeF(22));
                // The label is fitted into a width of 65 units, narrower than its 94-unit square.
                TvUtil.autoFitText(tv_label, info.label, KGGiftStore.realSize(65)
                        , tv_label.getLayoutParams().height);
            }

            String bgKey = info.bigBg();
            ImgLoader.load(ImgToUrl.keyToUrl(bgKey)).setCustomKey(bgKey).error(ASSET_PREFIX + "sdk__big_gift_pkg_bg.png")
                    .size(iv_bg.getLayoutParams().width, iv_bg.getLayoutParams().height)
                    .into(iv_bg);

            String bannerKey = info.bigDiscountTag();
            // The bundled discount tag is both the placeholder shown while loading and the image
            // shown on error, so the badge is never blank.
            ImgLoader.load(ImgToUrl.keyToUrl(bannerKey)).setCustomKey(bannerKey).error(ASSET_PREFIX + "sdk__big_discount_bg.png").placeholder(ASSET_PREFIX + "sdk__big_discount_bg.png")
                    .size(iv_discount.getLayoutParams().width, iv_discount.getLayoutParams().height)
                    .into(iv_discount);

            bannerKey = info.bigBanner();
            // The banner loads as a GIF and passes through transformBanner, which crops its left
            // 30 pixels, before reaching iv_banner.
            ImgLoader.load(ImgToUrl.keyToUrl(bannerKey)).setCustomKey(bannerKey).asGif().error(ASSET_PREFIX + "sdk__def_big_banner.png")
                    .size(iv_banner.getLayoutParams().width, iv_banner.getLayoutParams().height)
                    .transformBitmap(transformBanner).into(iv_banner);

            // The prop list is replaced with the current package's items and fully refreshed.
            adapter.updateAllData(pkgInfo.giftPkgItemInfos);
            adapter.notifyDataSetChanged();
        } else {
            // showDesc must run first: on the first back-face bind it creates iv_desc_back, which
            // the next line uses.
            showDesc(info.desc);
            // A full bind shows the description face whole: back button shown, banner hidden.
            iv_desc_back.setVisibility(View.VISIBLE);
            if (iv_banner.getVisibility() == View.VISIBLE) {
                iv_banner.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Builds the "countdown, space, remaining count" line under the price button and hides the
     * line when there is nothing to show. It is called by both bind methods, using the config's
     * current timestamp.
     */
    private void handleTimeAndCount(final GiftPkgInfo info, final long endTime) {
        long tempSt = KGGiftStore.get().getConfig().currentTimeStamp;

        timeAndCount.setLength(0);

        // A countdown appears only for a positive end time that is still ahead of the config's
        // timestamp, so an endTime of 0 means no countdown.
        if (endTime > 0 && endTime > tempSt) {
            // The difference is divided by 1000 into whole seconds, e.g. an end time 90,061,000
            // ahead gives 90,061, which Util.conversion writes into the buffer along with the
            // value 7.
            Util.conversion(timeAndCount, (int) ((endTime - tempSt) / 1000), 7);
            // The separating space is added only if conversion wrote something, so a count alone
            // has no leading space.
            if (timeAndCount.length() > 0) {
                timeAndCount.append(' ');
            }
        }

        // A negative times value leaves the count hint out; zero or more appends it.
        if (info.times >= 0) {
            timeAndCount.append(info.timesHint());
        }

        // If neither part was written, e.g. endTime 0 and times −1, the line is hidden with
        // INVISIBLE and keeps its layout space.
        if (timeAndCount.length() > 0) {
            if (tv_time_and_count.getVisibility() != View.VISIBLE) {
                tv_time_and_count.setVisibility(View.VISIBLE);
            }

            ViewGroup.LayoutParams layoutParams = tv_time_and_count.getLayoutParams();

            tv_time_and_count.getPaint().setTextSize(KGGiftStore.realSizeF(23));
            TvUtil.autoFitText(tv_time_and_count, timeAndCount.toString(), layoutParams.width, layoutParams.height);
        } else {
            if (tv_time_and_count.getVisibility() == View.VISIBLE) {
                tv_time_and_count.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows the paging arrows for a chain with more than one package. With isPageTurn 0 both are
     * hidden; otherwise left means a previous package exists and right means a next one does.
     */
    private void handleLeftAndRightArrow(final GiftPkgChainInfo info) {
        if (info.isPageTurn == 0) {
            if (iv_left_arrow.getVisibility() == View.VISIBLE) {
                iv_left_arrow.setVisibility(View.INVISIBLE);
            }

            if (iv_right_arrow.getVisibility() == View.VISIBLE) {
                iv_right_arrow.setVisibility(View.INVISIBLE);
            }
        } else {
            // With 3 packages, index 0 shows only the right arrow, 1 shows both, and 2 shows only
            // the left. With a single package neither shows.
            if (info.curGiftPkgIndex == 0) {
                if (iv_left_arrow.getVisibility() == View.VISIBLE) {
                    iv_left_arrow.setVisibility(View.INVISIBLE);
                }
            } else if (info.curGiftPkgIndex > 0) {
                if (iv_left_arrow.getVisibility() != View.VISIBLE) {
                    iv_left_arrow.setVisibility(View.VISIBLE);

                    // The arrow picture is loaded only the first time the arrow is shown on this
                    // holder and is reused after that.
                    if (iv_left_arrow.getDrawable() == null) {
                        ImgLoader.load(ASSET_PREFIX + "sdk__left_arrow_2.png").into(iv_left_arrow);
                    }
                }
            }

            if (info.curGiftPkgIndex < info.giftPkgInfos.size() - 1) {
                if (iv_right_arrow.getVisibility() != View.VISIBLE) {
                    iv_right_arrow.setVisibility(View.VISIBLE);

                    if (iv_right_arrow.getDrawable() == null) {
                        ImgLoader.load(ASSET_PREFIX + "sdk__right_arrow_2.png").into(iv_right_arrow);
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
     * Partial rebind. The "desc" payload flips between faces with a 200 ms fade, "update_time"
     * refreshes only the countdown line, and any other payload changes nothing.
     */
    void bindHolder(final GiftPkgChainInfo info, Object payload) {
        if ("desc".equals(payload)) {
            // Returning to the front only restores what the back face hid: banner, back button and
            // label. The package data bound earlier is still in place.
            if (info.isFront) {
                if (iv_banner.getVisibility() != View.VISIBLE) {
                    iv_banner.setVisibility(View.VISIBLE);
                }

                if (iv_desc_back != null && iv_desc_back.getVisibility() == View.VISIBLE) {
                    iv_desc_back.setVisibility(View.INVISIBLE);
                }

                // Icon and text are restored together only when the chain has a label and the icon
                // was hidden by showDesc.
                if (!TextUtils.isEmpty(info.label) && iv_label_icon.getVisibility() != View.VISIBLE) {
                    iv_label_icon.setVisibility(View.VISIBLE);
                    tv_label.setVisibility(View.VISIBLE);
                }

                // The view is made invisible first and then given the fade-out. A ViewGroup keeps
                // drawing a child while an animation is attached, so the text fades from opaque to
                // clear and stays hidden afterwards, because fillAfter is false and no final alpha
                // remains.
                if (tv_desc != null && tv_desc.getVisibility() == View.VISIBLE) {
                    tv_desc.setVisibility(View.INVISIBLE);

                    AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                    alphaAnimation.setDuration(200);
                    alphaAnimation.setRepeatCount(0);
                    alphaAnimation.setFillAfter(false);
                    tv_desc.setAnimation(alphaAnimation);
                }
            } else {
                // showDesc runs before the animation is attached because it may create tv_desc,
                // and it makes the view visible for the 0 to 1 fade-in.
                showDesc(info.desc);

                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                alphaAnimation.setDuration(200);
                alphaAnimation.setRepeatCount(0);
                alphaAnimation.setFillAfter(false);

                tv_desc.setAnimation(alphaAnimation);
                // The back button and the banner change only when the fade-in ends, so during the
                // 200 ms the banner remains under the appearing text.
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        iv_desc_back.setVisibility(View.VISIBLE);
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
            // Only the countdown line is recomputed, using the current timestamp, so a ticking
            // timer can refresh without rebinding the whole card.
            GiftPkgInfo pkgInfo = info.giftPkgInfos.get(info.curGiftPkgIndex);
            handleTimeAndCount(pkgInfo, info.endTime);
        }
    }

}
