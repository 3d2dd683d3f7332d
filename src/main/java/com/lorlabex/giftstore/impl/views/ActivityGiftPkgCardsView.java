/*
 * Builds the shared frame of the card-style activity views and drives their cards. initView lays
 * out the title bar, a banner with the activity detail over its left part, and a horizontal list
 * whose CardAdapter holds the chains from cardChains. Each CardHolder binds one chain's current
 * package and asks the subclass hooks for images, props, button text and whether the button takes
 * a click. Paging keeps its state in each chain's curGiftPkgIndex, read through current(), so a
 * rebind shows the page the user left. onAttached loads the data and then redraws, and the scroll
 * listener reports the last visible card once scrolling stops.
 */
package com.lorlabex.giftstore.impl.views;

import static com.lorlabex.giftstore.KGGiftStore.realSize;
import static com.lorlabex.giftstore.KGGiftStore.realSizeF;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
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
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.ActivitySingleGiftPkgPropAdapter;
import com.lorlabex.giftstore.impl.views.component.ActivityTitleBar;
import com.lorlabex.giftstore.impl.views.component.DiscountView;
import com.lorlabex.giftstore.impl.views.component.PkgDetailViews;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kg.sdk.giftstore.R;

/**
 * Base of the activity views that show their chains as a row of package cards under the title,
 * the countdown and a banner with the activity detail: 首充 (first_charge), 每日必买
 * (daily_package), 周月卡 (supply_package) and 成长基金 (growth_fund). A card shows the current
 * package of its chain: picture, props, gold, times left, discount and a price or claim button. Its
 * arrows page through the chain here; its button reports onClick(this, button, card index, package
 * index), and the host buys or claims that package of cardChains(). The subclasses pick the images,
 * the chains and the button states.
 */
public abstract class ActivityGiftPkgCardsView extends KGActivityView {

    /**
     * The fallback for the banner and for every card picture, used both while loading and on
     * error.
     */
    private static final String DEF_BANNER = "android_asset://kg-gift-store/sdk__def_small_banner.png";

    // Assigned inside initView, which runs in the super constructor, so none has an initializer.
    protected BaseImgSource baseImgSrc;
    protected ImageView iv_banner;
    protected ActivityTitleBar titleBar;
    private TextView tv_detail;
    private LinearLayoutManager llm;
    /**
     * Holds the chain list that the click handler indexes, so card positions follow the order
     * cardChains gave at the last updateData.
     */
    private CardAdapter adapter;

    public ActivityGiftPkgCardsView(ActivityTabInfo tabInfo, String actionFrom, int questionMarkRightOffset) {
        super(tabInfo, actionFrom, questionMarkRightOffset);
    }

    /**
     * The chains shown as cards, indexed as the button reports them.
     */
    public List<GiftPkgChainInfo> cardChains(ActivityTabInfo tabInfo) {
        // The base version shows every chain of the tab, and a card's position is its index in
        // this list.
        return tabInfo.giftPkgChainInfos;
    }

    protected abstract String bannerKey();

    /**
     * Asked on every bind with the card's position, so cards can differ by their place in the row.
     */
    protected abstract String cardBgKey(int position);

    /**
     * Asked on every bind; the blue or yellow asset, picked by free or paid, stands in while it
     * loads or if it fails.
     */
    protected abstract String buttonBgKey(GiftPkgChainInfo chainInfo, GiftPkgInfo giftPkgInfo);

    protected String pictureKey(GiftPkgChainInfo chainInfo, GiftPkgInfo giftPkgInfo) {
        // By default every package of a chain shows the same picture.
        return chainInfo.smallBanner();
    }

    protected List<GiftPkgItemInfo> items(GiftPkgInfo giftPkgInfo) {
        // The props listed under the picture for the package on screen.
        return giftPkgInfo.giftPkgItemInfos;
    }

    /**
     * A free package can be claimed until it is; a paid one bought while times are left.
     */
    protected boolean canClick(GiftPkgChainInfo chainInfo, GiftPkgInfo giftPkgInfo) {
        // Examples: a free package already claimed gives false, and a paid one with times 0 gives
        // false. Any other times value, a negative one included, gives true.
        return giftPkgInfo.isFree() ? !giftPkgInfo.buyStatus() : giftPkgInfo.times != 0;
    }

    protected CharSequence buttonText(GiftPkgChainInfo chainInfo, GiftPkgInfo giftPkgInfo) {
        if (giftPkgInfo.isFree()) {
            return UIUtil.getString(getContext(), giftPkgInfo.buyStatus() ? R.string.kg_gift_store__optional_claimed : R.string.kg_gift_store__optional_can_claim);
        }
        // A paid package at 0 times reads purchased; otherwise it shows its spanned price, which
        // bindHolder fits as HTML.
        return giftPkgInfo.times == 0 ? UIUtil.getString(getContext(), R.string.kg_gift_store__optional_purchased) : giftPkgInfo.priceSpanned();
    }

    /**
     * A tap on a card's picture does nothing unless a subclass shows something for it.
     */
    protected void onPictureClick(View picture, GiftPkgInfo giftPkgInfo) {
    }

    /**
     * A button text over its image: white, bold and single-line.
     */
    protected TextView newButton() {
        TextView tv = PkgDetailViews.shadowText(getContext(), true, Color.WHITE);
        tv.setSingleLine();
        return tv;
    }

    /**
     * Chains built from growth fund tiers keep curGiftPkgIndex at -1; they show their first package.
     */
    private static int current(GiftPkgChainInfo chainInfo) {
        // Example: -1 gives 0, and 2 stays 2.
        return Math.max(chainInfo.curGiftPkgIndex, 0);
    }

    /**
     * questionMarkRightOffset keeps the countdown clear of a popup's close button.
     */
    @Override
    protected void initView(int questionMarkRightOffset) {
        // A fixed 926 by 566 box, with every size scaled through realSize.
        setLayoutParams(new MarginLayoutParams(realSize(926F), realSize(566F)));
        Context ctx = getContext();
        // Taken from the store config here, before any card exists.
        baseImgSrc = KGGiftStore.get().getConfig().baseImgSrc;
        // This view always draws its own background, with the window asset as the loading and
        // error image.
        GiftImgLoader.load(mTabInfo.big_background())
                .placeholder("android_asset://kg-gift-store/sdk__window_bg.png")
                .error("android_asset://kg-gift-store/sdk__window_bg.png").asDrawable().into(this);

        titleBar = new ActivityTitleBar(ctx, 1f, 520F, 260F, 50F, false);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = realSize(20F);
        lp.rightMargin = questionMarkRightOffset;
        addView(titleBar, lp);

        iv_banner = new ImageView(ctx);
        iv_banner.setId(VTools.getId());
        iv_banner.setScaleType(ImageView.ScaleType.FIT_XY);
        lp = new LayoutParams(realSize(886F), realSize(100F));
        lp.addRule(BELOW, titleBar.getId());
        lp.addRule(CENTER_HORIZONTAL);
        addView(iv_banner, lp);
        // The banner is loaded only here and updateUI never reloads it, so bannerKey is read once
        // per view.
        GiftImgLoader.load(bannerKey()).placeholder(DEF_BANNER).error(DEF_BANNER).into(iv_banner);

        tv_detail = new TextView(ctx);
        tv_detail.setGravity(Gravity.CENTER_VERTICAL);
        tv_detail.setTextColor(Color.parseColor("#FFF8DF"));
        tv_detail.setShadowLayer(0.5f, 0.5f, realSizeF(2F), KGGiftStoreViewImpl.SHADOW_COLOR);
        tv_detail.setPadding(realSize(20F), 0, realSize(20F), 0);
        // Reuses the banner's height, still held in lp, and takes 560 of its 886 width, pinned to
        // its top-left so the detail sits over the banner's left part.
        lp = new LayoutParams(realSize(560F), lp.height);
        lp.addRule(ALIGN_TOP, iv_banner.getId());
        lp.addRule(ALIGN_LEFT, iv_banner.getId());
        addView(tv_detail, lp);

        RecyclerView rvCards = new RecyclerView(ctx);
        rvCards.setItemAnimator(null);
        rvCards.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rvCards.setLayoutManager(llm = new LinearLayoutManager(ctx, RecyclerView.HORIZONTAL, false));
        // This gives 5 on each side of every card: 10 between neighbours and 5 at the ends of the
        // row.
        int gap = realSize(5F);
        rvCards.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.set(gap, 0, gap, 0);
            }
        });
        // The list wraps its cards and is centered, and it is as tall as a card. Three 276-wide
        // cards with their gaps take 858, so a short row sits in the middle.
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, realSize(370F));
        lp.leftMargin = lp.rightMargin = lp.topMargin = realSize(10F);
        lp.addRule(BELOW, iv_banner.getId());
        lp.addRule(CENTER_HORIZONTAL);
        addView(rvCards, lp);
        rvCards.setAdapter(adapter = new CardAdapter());
        rvCards.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                // Reports only when scrolling settles, and only if a listener is set.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mMaxItemPositionChangedListener != null) {
                    mMaxItemPositionChangedListener.onMaxItemPositionChanged(llm.findLastVisibleItemPosition());
                }
            }
        });
        adapter.setOnItemClickListener((holder, view, position) -> {
            CardHolder card = (CardHolder) holder;
            // Reads the adapter's own list, so the position indexes the same chains the card was
            // bound from.
            GiftPkgChainInfo chainInfo = adapter.getData().get(position);
            // The index of the package on screen; a chain still at -1 counts as 0.
            int index = current(chainInfo);
            if (view == card.iv_left_arrow || view == card.iv_right_arrow) {
                // The arrows stop at either end of the chain and never wrap.
                int next = index + (view == card.iv_left_arrow ? -1 : 1);
                // Example: a chain at -1 with two packages shows package 0. A right tap gives 1,
                // which is stored, and a left tap gives -1, which is dropped.
                if (next >= 0 && next < chainInfo.giftPkgInfos.size()) {
                    chainInfo.curGiftPkgIndex = next;
                    adapter.notifyItemChanged(position);
                }
            } else if (view == card.iv_picture) {
                // A picture tap is handed the package on screen.
                onPictureClick(view, chainInfo.giftPkgInfos.get(index));
            } else if (mOnActivityViewClickListener != null && canClick(chainInfo, chainInfo.giftPkgInfos.get(index))) {
                mOnActivityViewClickListener.onClick(this, view, position, index);
            }
        });
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // Data comes before UI, so notifyDataSetChanged in updateUI sees the chains just loaded.
        updateData(mTabInfo);
        updateUI();
    }

    @Override
    public void updateData(ActivityTabInfo tabInfo) {
        mTabInfo = tabInfo;
        // The adapter takes whatever chains cardChains picks, which can be fewer than all the
        // chains of the tab.
        adapter.updateAllData(cardChains(tabInfo));
    }

    @Override
    public void updateUI() {
        titleBar.update(mTabInfo);
        tv_detail.getPaint().setTextSize(realSizeF(20F));
        // The detail text starts at 20 and is fitted into the 560 by 100 box set in initView.
        TvUtil.autoFitMoreLine(tv_detail, mTabInfo.activityDetail, tv_detail.getLayoutParams().width, tv_detail.getLayoutParams().height);
        adapter.notifyDataSetChanged();
    }

    @Override
    public int findFirstVisibleItemPosition() {
        return llm.findFirstVisibleItemPosition();
    }

    @Override
    public int findLastVisibleItemPosition() {
        return llm.findLastVisibleItemPosition();
    }

    @Override
    public Set<Integer> findVisibleItemIndexSet() {
        return null;
    }

    private class CardAdapter extends KGAdapter<CardHolder> {

        /**
         * Filled by updateAllData, and getData hands out this same list to the click handler.
         */
        private final List<GiftPkgChainInfo> mData = new ArrayList<>();

        @Override
        public List<GiftPkgChainInfo> getData() {
            return mData;
        }

        @NonNull
        @Override
        public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RelativeLayout item = new RelativeLayout(parent.getContext());
            // Every card is a fixed 276 by 370, the same height as the list.
            item.setLayoutParams(new RecyclerView.LayoutParams(realSize(276F), realSize(370F)));
            // setAdapter returns the holder, so it can be returned in the same expression.
            return new CardHolder(item).setAdapter(this);
        }

        @Override
        public void onBindViewHolder(@NonNull CardHolder holder, int position) {
            holder.bindHolder(mData.get(position), position);
        }
    }

    /**
     * One card, 276 by 370: name, picture between the arrows, props, gold, times left and the
     * button at the bottom, with the discount at the top right.
     */
    private class CardHolder extends KGHolder<CardHolder> {

        private final ImageView iv_bg, iv_picture, iv_left_arrow, iv_right_arrow;
        private final TextView tv_name, tv_gold, tv_times, tv_price;
        private final DiscountView discountView;
        private final ActivitySingleGiftPkgPropAdapter propAdapter;

        CardHolder(View itemView) {
            super(itemView);
            RelativeLayout item = (RelativeLayout) itemView;
            Context ctx = item.getContext();
            // Rows are 240 wide and centered in the 276 card, which leaves 18 on each side.
            int colW = realSize(240F);

            iv_bg = new ImageView(ctx);
            iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
            // Added first, so the background sits behind every other view of the card.
            item.addView(iv_bg, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            tv_name = PkgDetailViews.shadowText(ctx, false, Color.parseColor("#F2F2E6"));
            tv_name.setMaxLines(2);
            LayoutParams lp = new LayoutParams(colW, realSize(40F));
            lp.topMargin = realSize(8F);
            lp.addRule(CENTER_HORIZONTAL);
            item.addView(tv_name, lp);

            iv_picture = new ImageView(ctx);
            iv_picture.setId(VTools.getId());
            iv_picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
            lp = new LayoutParams(realSize(180F), realSize(120F));
            lp.addRule(BELOW, tv_name.getId());
            lp.addRule(CENTER_HORIZONTAL);
            item.addView(iv_picture, lp);
            // The holder listens to the picture, both arrows and the button, and the checks in
            // initView's click handler tell them apart.
            iv_picture.setOnClickListener(this);
            iv_left_arrow = PkgDetailViews.arrow(item, iv_picture, realSize(40F), realSize(40F), LEFT_OF, this);
            iv_right_arrow = PkgDetailViews.arrow(item, iv_picture, realSize(40F), realSize(40F), RIGHT_OF, this);

            // Props are 78 square in a row 240 wide: three show whole (234), and a fourth scrolls
            // in.
            int propSize = realSize(78F);
            RecyclerView rvProps = new RecyclerView(ctx);
            rvProps.setId(VTools.getId());
            rvProps.setItemAnimator(null);
            rvProps.setOverScrollMode(View.OVER_SCROLL_NEVER);
            rvProps.setLayoutManager(new LinearLayoutManager(ctx, RecyclerView.HORIZONTAL, false));
            lp = new LayoutParams(colW, propSize);
            lp.topMargin = realSize(6F);
            lp.addRule(BELOW, iv_picture.getId());
            lp.addRule(CENTER_HORIZONTAL);
            item.addView(rvProps, lp);
            rvProps.setAdapter(propAdapter = new ActivitySingleGiftPkgPropAdapter(propSize, propSize));
            // A prop tap shows that prop's details at the tapped view.
            propAdapter.setOnItemClickListener((holder, view, position) ->
                    Util.showPropDetailsViewNew(view, propAdapter.getData().get(position), false));

            // Gold sits under the props and the times under the gold; each row gets its own id
            // from text() so the next can go BELOW it.
            tv_gold = text(item, rvProps.getId(), 30F, "#FFFFCF");
            tv_gold.setTypeface(TypefaceManager.getCalistBFont());
            tv_times = text(item, tv_gold.getId(), 24F, "#FF9D33");

            tv_price = newButton();
            lp = new LayoutParams(colW, realSize(56F));
            lp.bottomMargin = realSize(10F);
            lp.addRule(ALIGN_PARENT_BOTTOM);
            lp.addRule(CENTER_HORIZONTAL);
            // Pinned to the bottom with a margin of 10, so the button stays in place whatever the
            // rows above hold.
            item.addView(tv_price, lp);
            tv_price.setOnClickListener(this);

            discountView = new DiscountView(ctx);
            discountView.setBackground("");
            lp = new LayoutParams(realSize(70F), realSize(70F));
            lp.addRule(ALIGN_PARENT_RIGHT);
            // Added last, so the badge draws over the top-right corner of the card.
            item.addView(discountView, lp);
        }

        private TextView text(RelativeLayout item, int belowId, float height, String color) {
            TextView tv = new TextView(getContext());
            // Gets an id so that a following row can be placed BELOW this one.
            tv.setId(VTools.getId());
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine();
            tv.setTextColor(Color.parseColor(color));
            LayoutParams lp = new LayoutParams(realSize(240F), realSize(height));
            lp.addRule(BELOW, belowId);
            lp.addRule(CENTER_HORIZONTAL);
            item.addView(tv, lp);
            return tv;
        }

        void bindHolder(GiftPkgChainInfo chainInfo, int position) {
            // Reloaded on every bind, because a recycled holder can land at a new position.
            GiftImgLoader.load(cardBgKey(position))
                    .placeholder("android_asset://kg-gift-store/sdk__small_gift_pkg_bg.png")
                    .error("android_asset://kg-gift-store/sdk__small_gift_pkg_bg.png").into(iv_bg);
            tv_name.getPaint().setTextSize(realSizeF(24F));
            // The name starts at 24 and is fitted into 240 by 40, at most two lines.
            TvUtil.autoFitMoreLine(tv_name, chainInfo.name, tv_name.getLayoutParams().width, tv_name.getLayoutParams().height);
            // A chain without packages shows only its name.
            int count = chainInfo.giftPkgInfos == null ? 0 : chainInfo.giftPkgInfos.size();
            int index = current(chainInfo);
            tv_price.setVisibility(count == 0 ? INVISIBLE : VISIBLE);
            // Example: at package 0 of 3 only the right arrow shows, and at 2 of 3 only the left.
            // With no packages both hide, since 0 < -1 is false.
            iv_left_arrow.setVisibility(index > 0 ? VISIBLE : INVISIBLE);
            iv_right_arrow.setVisibility(index < count - 1 ? VISIBLE : INVISIBLE);
            if (count == 0) {
                return;
            }
            GiftPkgInfo pkg = chainInfo.giftPkgInfos.get(index);
            GiftImgLoader.load(pictureKey(chainInfo, pkg)).placeholder(DEF_BANNER).error(DEF_BANNER).into(iv_picture);
            // The props of the package on screen, with the list refreshed at once.
            propAdapter.updateAllData(items(pkg));
            propAdapter.notifyDataSetChanged();

            tv_gold.getPaint().setTextSize(realSizeF(26F));
            // The gold amount is formatted behind the localized gold label and " +".
            TvUtil.autoFitText(tv_gold, Util.formatGold(pkg.gold, UIUtil.getString(getContext(), R.string.kg_gift_store__gold) + " +"),
                    tv_gold.getLayoutParams().width, tv_gold.getLayoutParams().height);
            tv_times.getPaint().setTextSize(realSizeF(18F));
            // The times hint starts at 18 and is fitted on one line.
            TvUtil.autoFitText(tv_times, pkg.timesHint(), tv_times.getLayoutParams().width, tv_times.getLayoutParams().height);
            // No discount badge for a package sold at its worth.
            boolean hasDiscount = pkg.discount != null && !pkg.discount.isEmpty() && !"0".equals(pkg.discount);
            // INVISIBLE keeps the badge's space, so the card layout does not shift between
            // packages.
            discountView.setVisibility(hasDiscount ? VISIBLE : INVISIBLE);
            discountView.setDiscount(pkg.discount + "%", realSize(22F));

            // A free package gets the blue button and a paid one the yellow; one that takes no
            // click is dimmed.
            String button = pkg.isFree() ? "android_asset://kg-gift-store/sdk__small_btn_blue.png" : "android_asset://kg-gift-store/sdk__small_btn_yellow.png";
            // The subclass key becomes the button's drawable, with the free or paid asset as its
            // fallback.
            GiftImgLoader.load(buttonBgKey(chainInfo, pkg)).placeholder(button).error(button).asDrawable().into(tv_price);
            tv_price.setAlpha(canClick(chainInfo, pkg) ? 1f : 0.5f);
            tv_price.getPaint().setTextSize(realSizeF(28F));
            // Fitted as HTML because the price text can be spanned.
            TvUtil.autoFitHtml(tv_price, buttonText(chainInfo, pkg), tv_price.getLayoutParams().width, tv_price.getLayoutParams().height);
        }
    }
}
