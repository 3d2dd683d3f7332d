/*
 * Shows purchasable cumulative gift packages in a RecyclerView, one row per GiftPkgInfo in mData.
 * getItemViewType gives a package the random layout when any of its items carries item prop infos;
 * onCreateViewHolder builds that row's view tree in code, and onBindViewHolder hands the package
 * and the shared gift name to the matching holder. Every size goes through realSizeSelf or
 * realSizeFSelf, so a whole row scales with the factor passed to the constructor. The inner
 * holders read mData, tabInfo and the check-mark bitmap from this adapter, and a tap on a prop
 * opens a details popup anchored at the right edge of the tapped view.
 */
package com.lorlabex.giftstore.impl.adapter;

import static com.lorlabex.giftstore.impl.KGGiftStoreViewImpl.SHADOW_COLOR;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader.TileMode;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.data.ItemPropInfo;
import com.lorlabex.giftstore.impl.util.AnimationUtil;
import com.lorlabex.giftstore.impl.views.KGTextView;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.SpanUtil;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class CumulativeGiftAdapter extends KGAdapter<ViewHolder> {
    /**
     * View type for rows that have a random-reward section; any other package falls back to the
     * base adapter's view type.
     */
    private static final int GIFT_RANDOM_TYPE = 0x1000;
    /**
     * Extra multiplier applied after KGGiftStore's own sizing, so every size in the rows shrinks
     * or grows together.
     */
    private final float scale;
    /**
     * The list that positions index into, for view types, binding and the fixed-prop click
     * handler; getData returns this same instance.
     */
    private List<GiftPkgInfo> mData = new ArrayList<>();
    /**
     * Text placed before the progress suffix in every row title; it is read on each bind, so a
     * change shows only when rows are bound again.
     */
    private String giftName;
    private ActivityTabInfo tabInfo;
    /**
     * Check-mark image shared by every holder; each bind wraps it in a new ImageSpan when a
     * package has no purchases left.
     */
    private Bitmap bitmap;

    public CumulativeGiftAdapter(ActivityTabInfo tabInfo, float scale) {
        this.tabInfo = tabInfo;
        this.scale = scale;
        // Decodes the asset at scaled 24×24 units and then hands it to
        // AnimationUtil.changeBitmapSize with 22×22 units; with scale 1 both sizes come from
        // KGGiftStore's realSizeF alone.
        bitmap = AnimationUtil.changeBitmapSize(ImgLoader.getDecoder().decodeFromAssets("kg-gift-store/sdk__taskcard_left_completed.png", null, realSizeFSelf(24), realSizeFSelf(24))
                , realSizeFSelf(22), realSizeFSelf(22));
    }

    @Override
    public List<GiftPkgInfo> getData() {
        // Returns the live list rather than a copy, so whatever the caller changes here is what
        // getItemViewType and onBindViewHolder read next.
        return mData;
    }

    /**
     * Only stores the name; the caller has to refresh the rows before the new title appears.
     */
    public void updateGiftName(String giftName) {
        this.giftName = giftName;
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the end of mData skips the scan and gets the base type rather than
        // throwing.
        if (mData.size() > position) {
            GiftPkgInfo giftPkgInfo = mData.get(position);
            // Looks for the first item whose item prop info list is non-empty; one such item is
            // enough for the random layout, and null or empty lists at either level count as none.
            if (giftPkgInfo.giftPkgItemInfos != null && giftPkgInfo.giftPkgItemInfos.size() > 0) {
                for (GiftPkgItemInfo giftPkgItemInfo : giftPkgInfo.giftPkgItemInfos) {
                    if (giftPkgItemInfo.getItemPropInfos() != null && giftPkgItemInfo.getItemPropInfos().size() > 0) {
                        return GIFT_RANDOM_TYPE;
                    }
                }
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both row types start from an empty RelativeLayout whose layout params are set here,
        // before the holder is built, because each holder constructor reads width and height from
        // them to size its children.
        RelativeLayout relativeLayout = new RelativeLayout(parent.getContext());
        if (viewType == GIFT_RANDOM_TYPE) {
            // Random rows are 809×273 design units, taller than the 807×159 plain rows because
            // they stack a fixed-reward strip and a random-reward strip.
            RecyclerView.LayoutParams lp_rl = new RecyclerView.LayoutParams(realSizeSelf(809), realSizeSelf(273));
            relativeLayout.setLayoutParams(lp_rl);
            return new CumulativeGiftRandomHolder(relativeLayout).setAdapter(this);
        } else {
            RecyclerView.LayoutParams lp_rl = new RecyclerView.LayoutParams(realSizeSelf(807), realSizeSelf(159));
            relativeLayout.setLayoutParams(lp_rl);
            return new CumulativeGiftHolder(relativeLayout).setAdapter(this);
        }

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        // Dispatches on the holder's class rather than the view type; a holder of any other class
        // is left unbound.
        if (holder instanceof CumulativeGiftHolder) {
            ((CumulativeGiftHolder) holder).bindHolder(mData.get(pos), giftName);
        } else if (holder instanceof CumulativeGiftRandomHolder) {
            ((CumulativeGiftRandomHolder) holder).bindHolder(mData.get(pos), giftName);
        }
    }


    /**
     * Rounds to an int through KGGiftStore.realSize first and then scales and truncates; for
     * example a realSize of 53 with scale 0.8 gives (int) 42.4 = 42.
     */
    protected int realSizeSelf(float pixel) {
        int realSize = KGGiftStore.realSize(pixel);
        return (int) (realSize * scale);
    }

    /**
     * Scales the unrounded float and truncates once, so results can differ by a pixel from
     * realSizeSelf; a realSizeF of 24.9 with scale 0.5 gives (int) 12.45 = 12.
     */
    protected int realSizeFSelf(float pixel) {
        float realSizeF = KGGiftStore.realSizeF(pixel);
        return (int) (realSizeF * scale);
    }

    /**
     * Plain package row: a title bar, one horizontal strip of all the package's items, a price
     * panel on the right, and a discount badge overlapping the top-right corner.
     */
    public class CumulativeGiftHolder extends KGHolder<CumulativeGiftHolder> implements OnClickListener {
        private final TextView giftPkgNameTv;
        private final PropsAdapter adapter;
        private final KGTextView priceTv;
        private final KGTextView goldTv;
        private final TextView limitTv;

        /**
         * Kept so bindHolder can fit the discount text into the badge's exact width and height.
         */
        private final RelativeLayout.LayoutParams lp_discount;
        private final KGTextView tv_discount;

        public CumulativeGiftHolder(View itemView) {
            super(itemView);

            // The itemView must be the RelativeLayout with layout params already set in
            // onCreateViewHolder; the cast and the width and height reads depend on it.
            RelativeLayout relativeLayout = (RelativeLayout) itemView;
            ViewGroup.LayoutParams lp_rl = relativeLayout.getLayoutParams();
            RelativeLayout.LayoutParams lp;

            RelativeLayout bgRl = new RelativeLayout(itemView.getContext());
            // The background panel is the row height minus an unscaled realSize(7) and sits at the
            // bottom, which leaves a strip at the top for the discount badge to stick out over.
            lp = new RelativeLayout.LayoutParams(lp_rl.width, lp_rl.height - KGGiftStore.realSize(7));
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeLayout.addView(bgRl, lp);
            ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_gift_bg.png").asDrawable().into(bgRl);

            // 折扣
            ImageView discount = new ImageView(itemView.getContext());
            // The badge is added to the outer row after bgRl, so it is drawn above the panel and
            // can rise into the top strip.
            discount.setId(VTools.getId());
            discount.setScaleType(ScaleType.FIT_XY);
            RelativeLayout.LayoutParams lp_discount_bg = new RelativeLayout.LayoutParams(realSizeSelf(84), realSizeSelf(53));
            lp_discount_bg.topMargin = realSizeFSelf(2);
            lp_discount_bg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp_discount_bg.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            relativeLayout.addView(discount, lp_discount_bg);
            // Loads the tab's image under the key discount_new; the bundled discount background
            // shows while it loads and replaces it if the load fails.
            GiftImgLoader.load(tabInfo.getImgSourceByKey("discount_new"))
                    .placeholder("android_asset://kg-gift-store/sdk__cumulative_discount_bg.png")
                    .error("android_asset://kg-gift-store/sdk__cumulative_discount_bg.png")
                    .into(discount);
            // Used only to shorten the discount gradient below.
            int marginTopOrBottom = realSizeSelf(10);
            tv_discount = new KGTextView(itemView.getContext());
            tv_discount.setId(VTools.getId());
            tv_discount.setGravity(Gravity.CENTER);
            tv_discount.setSingleLine();
            tv_discount.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(16));
            tv_discount.setTypeface(TypefaceManager.getCalistBFont());
            tv_discount.setTextColor(Color.rgb(255, 185, 110));
            tv_discount.setKgShadowLayer(0.5f, 0.5f, realSizeFSelf(2), SHADOW_COLOR);
            // Same size as the badge image and aligned to its left and top edges, so the
            // percentage text is centred over the badge.
            lp_discount = new RelativeLayout.LayoutParams(lp_discount_bg.width, lp_discount_bg.height);
            lp_discount.addRule(RelativeLayout.ALIGN_LEFT, discount.getId());
            lp_discount.addRule(RelativeLayout.ALIGN_TOP, discount.getId());
            relativeLayout.addView(tv_discount, lp_discount);
            int[] starArray = {Color.rgb(255, 255, 162), Color.rgb(255, 185, 110)};
            float[] posArray = {0f, 0.3f};
            // Vertical gradient from y 0 to the text box height minus the margin, with the stops
            // at 0 and 0.3; at design size that is 53 - 10 = 43 units, so the blend ends near 12.9
            // units and CLAMP fills the rest with the second colour.
            tv_discount.setKgShader(new LinearGradient(0, 0, 0, lp_discount.height - marginTopOrBottom, starArray, posArray, TileMode.CLAMP));

            // 礼包名
            RelativeLayout name = new RelativeLayout(itemView.getContext());
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, realSizeSelf(50));
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            bgRl.addView(name, lp);

            // Fixed at 620×26 units; bindHolder fits the spanned title into exactly these bounds.
            giftPkgNameTv = new TextView(itemView.getContext());
            giftPkgNameTv.setId(VTools.getId());
            giftPkgNameTv.setSingleLine();
            giftPkgNameTv.setTextColor(Color.parseColor("#F0E7C9"));
            giftPkgNameTv.setGravity(Gravity.LEFT);
            giftPkgNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(22));
            RelativeLayout.LayoutParams giftPkgNameTvLp = new RelativeLayout.LayoutParams(realSizeSelf(620), realSizeSelf(26));
            giftPkgNameTvLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            giftPkgNameTvLp.addRule(RelativeLayout.CENTER_VERTICAL);
            giftPkgNameTvLp.leftMargin = realSizeSelf(20);
            name.addView(giftPkgNameTv, giftPkgNameTvLp);

            // 道具槽
            RecyclerView propsRec = new RecyclerView(itemView.getContext());
            // A fixed-size horizontal list with no item animator and no overscroll glow, which
            // suits a strip rebuilt wholesale on each bind.
            propsRec.setId(VTools.getId());
            propsRec.setHasFixedSize(true);
            propsRec.setItemAnimator(null);
            propsRec.setOverScrollMode(View.OVER_SCROLL_NEVER);
            propsRec.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            RelativeLayout.LayoutParams recLp = new RelativeLayout.LayoutParams(realSizeSelf(595), realSizeSelf(109));
            recLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            recLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            recLp.leftMargin = realSizeSelf(15);
            bgRl.addView(propsRec, recLp);
            // Each prop cell is 61 units wide and the full 109-unit strip height.
            adapter = new PropsAdapter(realSizeSelf(61), realSizeSelf(109));
            propsRec.setAdapter(adapter);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(KGHolder holder, View view, int position) {
                    // getLayoutPosition is the outer row's position, while position is the index
                    // within the props strip; indexing giftPkgItemInfos with it works because
                    // bindHolder gives the strip that same list in the same order.
                    GiftPkgInfo giftPkgInfo = mData.get(getLayoutPosition());
                    int[] ints = new int[2];
                    // Window coordinates of the tapped cell; adding its width moves the x anchor
                    // to the cell's right edge, where the popup is placed.
                    view.getLocationInWindow(ints);
                    ints[0] += view.getWidth();
                    Activity topActivity = KGTools.getActivity();
                    ViewGroup activityContentView = KGTools.getActivityContentView(topActivity);
                    Util.showPropDetailsView(activityContentView, ints, giftPkgInfo.giftPkgItemInfos.get(position));
                }
            });

            // 价格等信息
            int width = lp_rl.width - recLp.width;
            // The price panel gets the row width left over after the props strip; at design size
            // that is 807 - 595 = 212 units, before scaling.
            RelativeLayout price = new RelativeLayout(itemView.getContext());
            lp = new RelativeLayout.LayoutParams(width, realSizeFSelf(109));
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bgRl.addView(price, lp);

            // Price button, 160×49 units and centred in the panel; its background, colour, enabled
            // state and text are all set per bind.
            priceTv = new KGTextView(itemView.getContext());
            priceTv.setTypeface(TypefaceManager.getCalistBFont());
            priceTv.setId(VTools.getId());
            priceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(22));
            priceTv.setGravity(Gravity.CENTER);
            priceTv.setSingleLine();
            priceTv.setOnClickListener(this);
            RelativeLayout.LayoutParams buyTvLp = new RelativeLayout.LayoutParams(realSizeSelf(160), realSizeSelf(49));
            buyTvLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            price.addView(priceTv, buyTvLp);

            // Buy-back gold amount, stacked directly above the price button and centred
            // horizontally.
            goldTv = new KGTextView(itemView.getContext());
            goldTv.setId(VTools.getId());
            goldTv.setGravity(Gravity.CENTER);
            goldTv.setSingleLine();
            goldTv.setTypeface(TypefaceManager.getCalistBFont());
            goldTv.setTextColor(Color.parseColor("#FBEDBB"));
            goldTv.setKgShadowLayer(0.5f, 0.5f, realSizeFSelf(2), SHADOW_COLOR);
            goldTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(18));
            RelativeLayout.LayoutParams tvLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, realSizeFSelf(31));
            tvLp.addRule(RelativeLayout.ABOVE, priceTv.getId());
            tvLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            price.addView(goldTv, tvLp);

            // Gold coin icon placed to the left of the gold text with matching bottom edges, so it
            // follows the text as its width changes.
            ImageView gold = new ImageView(itemView.getContext());
            gold.setScaleType(ScaleType.FIT_XY);
            gold.setBackground(null);
            RelativeLayout.LayoutParams goldLp = new RelativeLayout.LayoutParams(realSizeSelf(31), realSizeSelf(31));
            goldLp.addRule(RelativeLayout.LEFT_OF, goldTv.getId());
            goldLp.addRule(RelativeLayout.ALIGN_BOTTOM, goldTv.getId());
            price.addView(gold, goldLp);
            ImgLoader.load("android_asset://kg-gift-store/sdk__icon_small_gold.png").size(goldLp.width, goldLp.height).skipMemoryCache().into(gold);

            // Purchase-limit text beneath the price button, as wide as the whole price panel.
            limitTv = new TextView(itemView.getContext());
            limitTv.setId(VTools.getId());
            limitTv.setTextColor(Color.parseColor("#FFF69D33"));
            limitTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(16));
            limitTv.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams limitLp = new RelativeLayout.LayoutParams(width, realSizeSelf(31));
            limitLp.addRule(RelativeLayout.BELOW, priceTv.getId());
            price.addView(limitTv, limitLp);
        }

        /**
         * Rebinds everything from scratch, since holders are recycled: items, title, gold, price
         * state, limit text and discount.
         */
        public void bindHolder(final GiftPkgInfo giftPkgInfo, String giftName) {
            Activity currentActivity = KGTools.getActivity();

            // Hands the package's own item list to the strip, which the click handler above relies
            // on for matching indices.
            adapter.updateAllData(giftPkgInfo.giftPkgItemInfos);
            adapter.notifyDataSetChanged();

            // Builds a suffix of a full-width parenthesis, the progress label, a plus sign and the
            // score; with a score of 30 it ends in +30 and the title reads giftName followed by
            // that suffix.
            String name = "（" + UIUtil.getString(KGTools.getActivity(), "kg_gift_store__cumulative_progress") + "+" + giftPkgInfo.score + "）";
            SpannableString html_name = new SpannableString(giftName + name);
            // The suffix is passed to SpanUtil.appendSpan three times: at 0.8 of the base size and
            // a muted colour, then with green for the +score part.
            SpanUtil.appendSpan(html_name, name, new RelativeSizeSpan(0.8f));
            SpanUtil.appendSpan(html_name, name, new ForegroundColorSpan(Color.parseColor("#FFDECDA6")));
            SpanUtil.appendSpan(html_name, "+" + giftPkgInfo.score, new ForegroundColorSpan(Color.parseColor("#FF4CBF69")));
            ViewGroup.LayoutParams nameLp = giftPkgNameTv.getLayoutParams();
            // Puts the paint back at the base size before fitting, so each bind starts from 22
            // units rather than whatever an earlier fit on this recycled view left.
            giftPkgNameTv.getPaint().setTextSize(realSizeSelf(22));
            TvUtil.autoFitHtml(giftPkgNameTv, html_name, nameLp.width, nameLp.height);
            // 回购金币
            goldTv.setText(Util.formatGold(giftPkgInfo.gold, "+"));

            // Both values are filled in by whichever branch runs below.
            CharSequence html_price;
            String buyTimesStr;

            // A package with purchases left gets an enabled buy button, the package's priceSpanned
            // text and a limit line built from the remaining count.
            if (giftPkgInfo.times > 0) {
                priceTv.setTextColor(Color.parseColor("#FF653808"));
                priceTv.setEnabled(true);
                html_price = giftPkgInfo.priceSpanned();
                buyTimesStr = StrUtil.formatStr(UIUtil.getString(currentActivity, "kg_gift_store__cumulative_limit_pay"), giftPkgInfo.times);
                ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_buy_bg.png").asDrawable().into(priceTv);
            } else {
                // With times at zero or below the button is disabled and greyed, and the limit
                // line is left empty.
                priceTv.setTextColor(Color.parseColor("#FFD3CFBF"));
                priceTv.setEnabled(false);
                ImageSpan imgSpan = new ImageSpan(currentActivity, bitmap, ImageSpan.ALIGN_BASELINE);
                // The text starts with two spaces; the ImageSpan over the first one draws the
                // check mark, and the second keeps it clear of the purchased label.
                html_price = new SpannableString("  " + UIUtil.getString(currentActivity, "kg_gift_store__optional_purchased"));
                ((SpannableString) html_price).setSpan(imgSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ImgLoader.load("android_asset://kg-gift-store/sdk__btn_payed.png").asDrawable().into(priceTv);
                buyTimesStr = "";
            }
            nameLp = priceTv.getLayoutParams();
            // The base size set here overrides the 22 from the constructor; the fit width is 3
            // units narrower than the button to leave room at its edges.
            priceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(25));
            TvUtil.autoFitHtml(priceTv, html_price, nameLp.width - realSizeSelf(3), nameLp.height);

            nameLp = limitTv.getLayoutParams();
            limitTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(16));
            TvUtil.autoFitHtml(limitTv, buyTimesStr, nameLp.width, nameLp.height);

            // Again the bind size, 20, replaces the constructor's 16; a discount of 80 gives the
            // text 80%.
            tv_discount.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(20));
            TvUtil.autoFitText(tv_discount, giftPkgInfo.discount + "%", lp_discount.width, lp_discount.height);
        }

    }

    /**
     * Row for packages with a random reward: the item with item prop infos is taken out of the
     * fixed-reward strip, its prop infos fill a random-reward strip, and an info icon opens that
     * item's details.
     */
    public class CumulativeGiftRandomHolder extends KGHolder<CumulativeGiftRandomHolder> implements OnClickListener {
        private final TextView giftPkgNameTv;
        private final PropsAdapter adapter;
        private final KGTextView priceTv;
        private final KGTextView goldTv;
        private final TextView limitTv;
        /**
         * Holds the item prop infos of the item chosen in bindHolder, shown in the second strip.
         */
        private final RandomPropsAdapter randomPropsAdapter;
        private final RelativeLayout.LayoutParams lp_discount;
        private final KGTextView tv_discount;
        /**
         * The item whose prop infos fill the random strip; the info icon click reads it, and it
         * stays null until a bind finds such an item.
         */
        private GiftPkgItemInfo showGiftPkgItemInfo;

        public CumulativeGiftRandomHolder(View itemView) {
            super(itemView);

            RelativeLayout relativeLayout = (RelativeLayout) itemView;
            ViewGroup.LayoutParams lp_rl = relativeLayout.getLayoutParams();
            RelativeLayout.LayoutParams lp;

            RelativeLayout bgRl = new RelativeLayout(itemView.getContext());
            // Same layout as the plain row: the panel sits at the bottom, an unscaled realSize(7)
            // shorter than the row, leaving room for the badge.
            lp = new RelativeLayout.LayoutParams(lp_rl.width, lp_rl.height - KGGiftStore.realSize(7));
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeLayout.addView(bgRl, lp);
            ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_gift_random_bg.png").asDrawable().into(bgRl);

            // 折扣
            ImageView discount = new ImageView(itemView.getContext());
            discount.setId(VTools.getId());
            discount.setScaleType(ScaleType.FIT_XY);
            RelativeLayout.LayoutParams lp_discount_bg = new RelativeLayout.LayoutParams(realSizeSelf(84), realSizeSelf(53));
            lp_discount_bg.topMargin = realSizeFSelf(2);
            lp_discount_bg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp_discount_bg.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            relativeLayout.addView(discount, lp_discount_bg);
            GiftImgLoader.load(tabInfo.getImgSourceByKey("discount_new"))
                    .placeholder("android_asset://kg-gift-store/sdk__cumulative_discount_bg.png")
                    .error("android_asset://kg-gift-store/sdk__cumulative_discount_bg.png")
                    .into(discount);
            int marginTopOrBottom = realSizeSelf(10);
            tv_discount = new KGTextView(itemView.getContext());
            tv_discount.setId(VTools.getId());
            tv_discount.setGravity(Gravity.CENTER);
            tv_discount.setSingleLine();
            tv_discount.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(16));
            tv_discount.setTypeface(TypefaceManager.getCalistBFont());
            tv_discount.setTextColor(Color.rgb(255, 185, 110));
            tv_discount.setKgShadowLayer(0.5f, 0.5f, realSizeFSelf(2), SHADOW_COLOR);
            lp_discount = new RelativeLayout.LayoutParams(lp_discount_bg.width, lp_discount_bg.height);
            lp_discount.addRule(RelativeLayout.ALIGN_LEFT, discount.getId());
            lp_discount.addRule(RelativeLayout.ALIGN_TOP, discount.getId());
            relativeLayout.addView(tv_discount, lp_discount);
            int[] starArray = {Color.rgb(255, 255, 162), Color.rgb(255, 185, 110)};
            float[] posArray = {0f, 0.3f};
            tv_discount.setKgShader(new LinearGradient(0, 0, 0, lp_discount.height - marginTopOrBottom, starArray, posArray, TileMode.CLAMP));

            // 礼包名
            RelativeLayout name = new RelativeLayout(itemView.getContext());
            // Given an id because the fixed-reward section below is positioned beneath it.
            name.setId(VTools.getId());
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, realSizeSelf(50));
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            bgRl.addView(name, lp);

            giftPkgNameTv = new TextView(itemView.getContext());
            giftPkgNameTv.setId(VTools.getId());
            giftPkgNameTv.setSingleLine();
            giftPkgNameTv.setTextColor(Color.parseColor("#F0E7C9"));
            giftPkgNameTv.setGravity(Gravity.LEFT);
            giftPkgNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(22));
            RelativeLayout.LayoutParams giftPkgNameTvLp = new RelativeLayout.LayoutParams(realSizeSelf(620), realSizeSelf(26));
            giftPkgNameTvLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            giftPkgNameTvLp.addRule(RelativeLayout.CENTER_VERTICAL);
            giftPkgNameTvLp.leftMargin = realSizeSelf(20);
            name.addView(giftPkgNameTv, giftPkgNameTvLp);

            // 固定道具槽
            RelativeLayout recGapRl = new RelativeLayout(itemView.getContext());
            recGapRl.setId(VTools.getId());
            // The fixed-reward section goes under the title bar, 595×104 units, with its own
            // background.
            RelativeLayout.LayoutParams recGapLp = new RelativeLayout.LayoutParams(realSizeSelf(595), realSizeSelf(104));
            recGapLp.addRule(RelativeLayout.BELOW, name.getId());
            recGapLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            recGapLp.leftMargin = realSizeSelf(6);
            bgRl.addView(recGapRl, recGapLp);
            ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_gift_prop_bg.png").asDrawable().into(recGapRl);

            // Caption for the fixed rewards, 35 units tall at the top of the section; the strip
            // below is placed beneath it by id.
            TextView fixedPropsTv = new TextView(itemView.getContext());
            fixedPropsTv.setId(VTools.getId());
            fixedPropsTv.setGravity(Gravity.CENTER_VERTICAL);
            fixedPropsTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(18));
            fixedPropsTv.setText(UIUtil.getString(KGTools.getActivity(), "kg_gift_store__cumulative_purchase_fixed_rewards_string"));
            fixedPropsTv.setTextColor(Color.parseColor("#FFC4D2DF"));
            fixedPropsTv.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), SHADOW_COLOR);
            RelativeLayout.LayoutParams fixedPropsTvLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, realSizeSelf(35));
            fixedPropsTvLp.leftMargin = realSizeSelf(20);
            recGapRl.addView(fixedPropsTv, fixedPropsTvLp);

            RecyclerView recGap = new RecyclerView(itemView.getContext());
            recGap.setId(VTools.getId());
            recGap.setHasFixedSize(true);
            recGap.setItemAnimator(null);
            recGap.setOverScrollMode(View.OVER_SCROLL_NEVER);
            recGap.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            recGapLp = new RelativeLayout.LayoutParams(realSizeSelf(595), realSizeSelf(63));
            recGapLp.leftMargin = realSizeSelf(10);
            recGapLp.addRule(RelativeLayout.BELOW, fixedPropsTv.getId());
            recGapRl.addView(recGap, recGapLp);
            // Fixed-reward cells are 63 units square.
            adapter = new PropsAdapter(realSizeSelf(63), realSizeSelf(63));

            recGap.setAdapter(adapter);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(KGHolder holder, View view, int pos) {
                    // Reads the item from the adapter's own data rather than from the package,
                    // because that list is a copy with the random item removed, so its indices do
                    // not match giftPkgItemInfos.
                    KGAdapter adapter = holder.getAdapter();
                    if (adapter instanceof PropsAdapter) {

                        Object o = adapter.getData().get(pos);
                        // Only GiftPkgItemInfo entries open the popup; any other object in the
                        // list is ignored.
                        if (o instanceof GiftPkgItemInfo) {
                            final GiftPkgItemInfo giftPkgItemInfo = (GiftPkgItemInfo) o;
                            int[] ints = new int[2];
                            view.getLocationInWindow(ints);
                            ints[0] += view.getWidth();
                            Activity topActivity = KGTools.getActivity();
                            ViewGroup activityContentView = KGTools.getActivityContentView(topActivity);
                            // Uses the five-argument form of showPropDetailsView, unlike the plain
                            // row's three-argument call; the icon click below uses the same form.
                            Util.showPropDetailsView(activityContentView, ints, giftPkgItemInfo, false, true);
                        }
                    }
                }
            });

            // 随机道具槽
            RelativeLayout recRandomRl = new RelativeLayout(itemView.getContext());
            // Random-reward section, same size as the fixed one and stacked directly beneath it.
            recRandomRl.setId(VTools.getId());
            RelativeLayout.LayoutParams recRandomLp = new RelativeLayout.LayoutParams(realSizeSelf(595), realSizeSelf(104));
            recRandomLp.addRule(RelativeLayout.BELOW, recGapRl.getId());
            recRandomLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            recRandomLp.leftMargin = realSizeSelf(6);
            bgRl.addView(recRandomRl, recRandomLp);
            ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_gift_random_item_bg.png").asDrawable().into(recRandomRl);

            TextView randomPropsTv = new TextView(itemView.getContext());
            randomPropsTv.setId(VTools.getId());
            randomPropsTv.setGravity(Gravity.CENTER_VERTICAL);
            randomPropsTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(18));
            randomPropsTv.setText(UIUtil.getString(KGTools.getActivity(), "kg_gift_store__cumulative_purchase_random_rewards_string"));
            randomPropsTv.setTextColor(Color.parseColor("#FFFFF4C9"));
            randomPropsTv.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), SHADOW_COLOR);
            RelativeLayout.LayoutParams randomPropsTvLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, realSizeSelf(35));
            randomPropsTvLp.leftMargin = realSizeSelf(20);
            recRandomRl.addView(randomPropsTv, randomPropsTvLp);

            RecyclerView recRandom = new RecyclerView(itemView.getContext());
            recRandom.setId(VTools.getId());
            recRandom.setHasFixedSize(true);
            recRandom.setItemAnimator(null);
            recRandom.setOverScrollMode(View.OVER_SCROLL_NEVER);
            recRandom.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            recGapLp = new RelativeLayout.LayoutParams(realSizeSelf(595), realSizeSelf(63));
            recGapLp.addRule(RelativeLayout.BELOW, randomPropsTv.getId());
            recGapLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            recGapLp.leftMargin = realSizeSelf(10);
            recRandomRl.addView(recRandom, recGapLp);

            // Cells are 63 units square, like the fixed strip; the third argument is true.
            randomPropsAdapter = new RandomPropsAdapter(realSizeSelf(63), realSizeSelf(63), true);
            randomPropsAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(KGHolder holder, View view, int pos) {
                    KGAdapter adapter = holder.getAdapter();
                    if (adapter instanceof RandomPropsAdapter) {

                        // Entries here are ItemPropInfo rather than GiftPkgItemInfo, so a tap
                        // opens the smaller prop info tip instead of the full details view.
                        Object o = adapter.getData().get(pos);
                        if (o instanceof ItemPropInfo) {
                            final ItemPropInfo itemPropInfo = (ItemPropInfo) o;
                            int[] ints = new int[2];
                            view.getLocationInWindow(ints);
                            ints[0] += view.getWidth();
                            Activity topActivity = KGTools.getActivity();
                            ViewGroup activityContentView = KGTools.getActivityContentView(topActivity);
                            Util.showPropInfoItemTipView(activityContentView, ints, itemPropInfo);
                        }
                    }
                }
            });
            // The listener is set before the adapter is attached to the list; each tap goes
            // through the holder's adapter.
            recRandom.setAdapter(randomPropsAdapter);

            ImageView icon = new ImageView(itemView.getContext());
            icon.setId(VTools.getId());
            icon.setScaleType(ScaleType.FIT_XY);
            // A 52-unit info icon aligned to the top-right corner of the random section; the
            // negative margins push it 11 units up and 6 units right so it overhangs the corner.
            RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(realSizeSelf(52), realSizeSelf(52));
            iconLp.addRule(RelativeLayout.ALIGN_TOP, recRandomRl.getId());
            iconLp.addRule(RelativeLayout.ALIGN_RIGHT, recRandomRl.getId());
            iconLp.topMargin = -realSizeSelf(11);
            iconLp.rightMargin = -realSizeSelf(6);
            bgRl.addView(icon, iconLp);
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does nothing until a bind has picked a random item.
                    if (null != showGiftPkgItemInfo) {
                        int[] ints = new int[2];
                        v.getLocationInWindow(ints);
                        ints[0] += v.getWidth();
                        Activity topActivity = KGTools.getActivity();
                        ViewGroup activityContentView = KGTools.getActivityContentView(topActivity);
                        Util.showPropDetailsView(activityContentView, ints, showGiftPkgItemInfo, false, true);
                    }
                }
            });
            ImgLoader.load("android_asset://kg-gift-store/sdk__exclamation_square_mark.png").into(icon);

            // 价格等信息
            int width = lp_rl.width - recGapLp.width;
            // Here recGapLp has been reassigned to the random strip's params, so the panel width
            // is the row width minus 595 units; the panel is 220 units tall and bottom-aligned,
            // spanning both sections.
            RelativeLayout price = new RelativeLayout(itemView.getContext());
            lp = new RelativeLayout.LayoutParams(width, realSizeFSelf(220));
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bgRl.addView(price, lp);

            // Price button, gold text, coin icon and limit text are laid out exactly as in the
            // plain row; only the panel height differs.
            priceTv = new KGTextView(itemView.getContext());
            priceTv.setTypeface(TypefaceManager.getCalistBFont());
            priceTv.setId(VTools.getId());
            priceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(22));
            priceTv.setGravity(Gravity.CENTER);
            priceTv.setSingleLine();
            priceTv.setOnClickListener(this);
            RelativeLayout.LayoutParams buyTvLp = new RelativeLayout.LayoutParams(realSizeSelf(160), realSizeSelf(49));
            buyTvLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            price.addView(priceTv, buyTvLp);

            goldTv = new KGTextView(itemView.getContext());
            goldTv.setId(VTools.getId());
            goldTv.setGravity(Gravity.CENTER);
            goldTv.setSingleLine();
            goldTv.setTypeface(TypefaceManager.getCalistBFont());
            goldTv.setTextColor(Color.parseColor("#FBEDBB"));
            goldTv.setKgShadowLayer(0.5f, 0.5f, realSizeFSelf(2), SHADOW_COLOR);
            goldTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(18));
            RelativeLayout.LayoutParams tvLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, realSizeFSelf(31));
            tvLp.addRule(RelativeLayout.ABOVE, priceTv.getId());
            tvLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            price.addView(goldTv, tvLp);

            ImageView gold = new ImageView(itemView.getContext());
            gold.setScaleType(ScaleType.FIT_XY);
            gold.setBackground(null);
            RelativeLayout.LayoutParams goldLp = new RelativeLayout.LayoutParams(realSizeSelf(31), realSizeSelf(31));
            goldLp.addRule(RelativeLayout.LEFT_OF, goldTv.getId());
            goldLp.addRule(RelativeLayout.ALIGN_BOTTOM, goldTv.getId());
            price.addView(gold, goldLp);
            ImgLoader.load("android_asset://kg-gift-store/sdk__icon_small_gold.png").size(goldLp.width, goldLp.height).into(gold);

            limitTv = new TextView(itemView.getContext());
            limitTv.setId(VTools.getId());
            limitTv.setTextColor(Color.parseColor("#FFF69D33"));
            // Starts at 15 units, but bindHolder sets 16 before fitting, so 16 is what shows once
            // bound.
            limitTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(15));
            limitTv.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams limitLp = new RelativeLayout.LayoutParams(width, realSizeSelf(31));
            limitLp.addRule(RelativeLayout.BELOW, priceTv.getId());
            price.addView(limitTv, limitLp);
        }

        /**
         * Binds a random package: chooses the random item first, then fills the fixed strip with
         * the remaining items, then sets the same title, price, limit and discount as the plain
         * row.
         */
        public void bindHolder(final GiftPkgInfo giftPkgInfo, String giftName) {
            Activity currentActivity = KGTools.getActivity();
            // Takes only the first item with non-empty item prop infos and stops; that item's prop
            // infos fill the random strip.
            if (null != giftPkgInfo.giftPkgItemInfos && giftPkgInfo.giftPkgItemInfos.size() > 0) {
                for (GiftPkgItemInfo giftPkgItemInfo : giftPkgInfo.giftPkgItemInfos) {
                    if (giftPkgItemInfo.getItemPropInfos() != null && giftPkgItemInfo.getItemPropInfos().size() > 0) {
                        showGiftPkgItemInfo = giftPkgItemInfo;
                        randomPropsAdapter.updateAllData(giftPkgItemInfo.getItemPropInfos());
                        randomPropsAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
            List<GiftPkgItemInfo> dataList = giftPkgInfo.giftPkgItemInfos;
            // Copies the list before removing the item, so the package's own giftPkgItemInfos keep
            // it and getItemViewType still classes this package as random next time; remove drops
            // the first element equal to the chosen item.
            if (null != showGiftPkgItemInfo && dataList != null) {
                // 把安全移除 showGiftPkgItemInfo
                dataList = new ArrayList<>(giftPkgInfo.giftPkgItemInfos);
                dataList.remove(showGiftPkgItemInfo);
            }

            // Gets the filtered copy when an item was removed, otherwise the package's own list,
            // which may be null.
            adapter.updateAllData(dataList);
            adapter.notifyDataSetChanged();

            // The title suffix is built and spanned exactly as in the plain row, for example +30
            // in green for a score of 30.
            String name = "（" + UIUtil.getString(KGTools.getActivity(), "kg_gift_store__cumulative_progress") + "+" + giftPkgInfo.score + "）";
            SpannableString html_name = new SpannableString(giftName + name);
            SpanUtil.appendSpan(html_name, name, new RelativeSizeSpan(0.8f));
            SpanUtil.appendSpan(html_name, name, new ForegroundColorSpan(Color.parseColor("#FFDECDA6")));
            SpanUtil.appendSpan(html_name, "+" + giftPkgInfo.score, new ForegroundColorSpan(Color.parseColor("#FF4CBF69")));
            ViewGroup.LayoutParams nameLp = giftPkgNameTv.getLayoutParams();
            // Resets the paint to the base size before fitting, so a recycled view does not carry
            // over a smaller fitted size.
            giftPkgNameTv.getPaint().setTextSize(realSizeSelf(22));
            TvUtil.autoFitHtml(giftPkgNameTv, html_name, nameLp.width, nameLp.height);
            // 回购金币
            goldTv.setText(Util.formatGold(giftPkgInfo.gold, "+"));

            CharSequence html_price;
            String buyTimesStr;

            // The same two price states as the plain row: an enabled button with the price and
            // remaining-purchase text, or a disabled button with the check mark and no limit text.
            if (giftPkgInfo.times > 0) {
                priceTv.setTextColor(Color.parseColor("#FF653808"));
                priceTv.setEnabled(true);
                html_price = giftPkgInfo.priceSpanned();
                buyTimesStr = StrUtil.formatStr(UIUtil.getString(currentActivity, "kg_gift_store__cumulative_limit_pay"), giftPkgInfo.times);
                ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_buy_bg.png").asDrawable().into(priceTv);
            } else {
                priceTv.setTextColor(Color.parseColor("#FFD3CFBF"));
                priceTv.setEnabled(false);
                ImageSpan imgSpan = new ImageSpan(currentActivity, bitmap, ImageSpan.ALIGN_BASELINE);
                // Two leading spaces: the check mark replaces the first, the second separates it
                // from the label.
                html_price = new SpannableString("  " + UIUtil.getString(currentActivity, "kg_gift_store__optional_purchased"));
                ((SpannableString) html_price).setSpan(imgSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ImgLoader.load("android_asset://kg-gift-store/sdk__btn_payed.png").asDrawable().into(priceTv);
                buyTimesStr = "";
            }
            nameLp = priceTv.getLayoutParams();
            // Overrides the constructor's 22 with 25 before fitting into the button width less 3
            // units.
            priceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(25));
            TvUtil.autoFitHtml(priceTv, html_price, nameLp.width - realSizeSelf(3), nameLp.height);

            nameLp = limitTv.getLayoutParams();
            // Overrides the constructor's 15 with 16 before fitting into the panel-wide limit box.
            limitTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(16));
            TvUtil.autoFitHtml(limitTv, buyTimesStr, nameLp.width, nameLp.height);

            // Sets the base size to 20 and fits the percentage, for example 75%, into the badge
            // bounds kept in lp_discount.
            tv_discount.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(20));
            TvUtil.autoFitText(tv_discount, giftPkgInfo.discount + "%", lp_discount.width, lp_discount.height);
        }

    }

}
