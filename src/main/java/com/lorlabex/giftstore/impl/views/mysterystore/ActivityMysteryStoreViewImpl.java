/*
 * Adds to MysteryStoreBaseView a themed badge image with a discount text laid over it, and hands
 * the cards to a MysteryStoreGiftPkgAdapter. updateData only passes the tab to the adapter.
 * updateUI rebinds the cards, picks and loads the badge image, fits the discount, refreshes the
 * title bar and sends the read mark if needed.
 */
package com.lorlabex.giftstore.impl.views.mysterystore;

import static com.lorlabex.giftstore.KGGiftStore.realSize;
import static com.lorlabex.giftstore.KGGiftStore.realSizeF;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlabex.giftstore.KGApi;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.mysterystore.MysteryStoreGiftPkgAdapter;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.TvUtil;

/**
 * 普通盲盒商店: the tab's discount badge (picked by the activity theme), title and countdown on
 * top, one card per chain below. A card's price button buys the first package of its chain.
 */
public class ActivityMysteryStoreViewImpl extends MysteryStoreBaseView {

    // Assigned inside initView, which runs in the super constructor, so none has an initializer.
    private ImageView ivTheme;
    /**
     * Placed over ivTheme, at the same 110-unit size and alignment.
     */
    private TextView tvDiscount;
    private MysteryStoreGiftPkgAdapter adapter;

    public ActivityMysteryStoreViewImpl(ActivityTabInfo tabInfo, String actionFrom, int questionMarkRightOffset) {
        super(tabInfo, actionFrom, questionMarkRightOffset);
    }

    @Override
    protected void initView(int questionMarkRightOffset) {
        setLayoutParams(new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ivTheme = new ImageView(getContext());
        ivTheme.setScaleType(ImageView.ScaleType.FIT_XY);
        // Must come before addTitleAndCards, which lays out relative to the badge's id.
        addBadge(ivTheme, 110F);

        int padding = realSize(16F);
        tvDiscount = new TextView(getContext());
        // 16 units of padding on each side leave a 78-unit square for the discount text.
        tvDiscount.setPadding(padding, padding, padding, padding);
        tvDiscount.setGravity(Gravity.CENTER);
        tvDiscount.setTextColor(Color.WHITE);
        tvDiscount.setTypeface(TypefaceManager.getCalistBFont());
        tvDiscount.setShadowLayer(0.5f, 0.5f, realSizeF(2F), KGGiftStoreViewImpl.SHADOW_COLOR);
        LayoutParams lpDiscount = new LayoutParams(realSize(110F), realSize(110F));
        lpDiscount.addRule(ALIGN_LEFT, ivTheme.getId());
        lpDiscount.addRule(ALIGN_TOP, ivTheme.getId());
        addView(tvDiscount, lpDiscount);

        // 盲盒卡片列表: cards are 273x391.
        addTitleAndCards(ivTheme, 10F, 391F, adapter = new MysteryStoreGiftPkgAdapter());
    }

    @Override
    public void updateData(ActivityTabInfo data) {
        mTabInfo = data;
        // Must run before binding: the holders read mysteryDiscount and theme from the tab.
        adapter.updateAllData(data);
    }

    @Override
    public void updateUI() {
        // Rebinds every card from the data updateData passed in.
        adapter.notifyDataSetChanged();

        BaseImgSource imgSrc = KGGiftStore.get().getConfig().baseImgSrc;
        String key;
        // The theme picks the badge. "gold".equals also covers a null theme, which falls through
        // to the default image like any other value.
        if ("gold".equals(mTabInfo.theme)) {
            key = imgSrc.mystery_store_discount_gold();
        } else if ("silver".equals(mTabInfo.theme)) {
            key = imgSrc.mystery_store_discount_silver();
        } else if ("copper".equals(mTabInfo.theme)) {
            key = imgSrc.mystery_store_discount_copper();
        } else {
            key = imgSrc.mystery_store_discount();
        }
        GiftImgLoader.load(key)
                .placeholder("android_asset://kg-gift-store/mysterystore/package_discount.png")
                .error("android_asset://kg-gift-store/mysterystore/package_discount.png")
                .size(ivTheme.getLayoutParams().width, ivTheme.getLayoutParams().height)
                .into(ivTheme);
        // The size is reset before each fit, then the discount is fitted over as many lines as the
        // box allows.
        tvDiscount.getPaint().setTextSize(realSizeF(26F));
        TvUtil.autoFitMoreLine(tvDiscount, Util.conversionDiscount(mTabInfo.mysteryDiscount, true),
                tvDiscount.getLayoutParams().width, tvDiscount.getLayoutParams().height);

        // Shows the title and restarts the countdown from the current tab.
        titleBar.update(mTabInfo);

        // Last step; it sends a request only while the tab is unread.
        markRead(mTabInfo);
    }

    @Override
    protected void sendRead(String activityId, KGApi.LoadCallback<String> callback) {
        KGApi.readMysteryShop(activityId, callback);
    }

    @Override
    public String getActivityType() {
        // Activity type string for the mystery store.
        return "mystery_store";
    }
}
