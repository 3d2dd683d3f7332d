/*
 * Adds a buy-fund button over the banner's top-right corner to the shared card view and drives
 * each tier card's button from that tier's rec_status. initView creates the button only after the
 * base view is built, because it is positioned against iv_banner. updateUI runs the base refresh
 * first and then shows the button with the fund's current price or hides it. Cards are built from
 * the growth fund tiers, while the banner button keeps reading the tab's first chain, so the two
 * use different lists.
 */
package com.lorlabex.giftstore.impl.views;

import static com.lorlabex.giftstore.KGGiftStore.realSize;
import static com.lorlabex.giftstore.KGGiftStore.realSizeF;

import android.widget.TextView;

import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;

import java.util.List;

import kg.sdk.giftstore.R;

/**
 * 成长基金: one card per fund tier (ActivityTabInfo.getGrowthFundInfo()). A tier's reward can be
 * claimed once the fund is bought and the tier is reached (rec_status 1); its button reports
 * onClick(this, button, tier index, package index). Until the fund is bought, the banner carries
 * the fund's price: the first package of the tab's first chain, reported as onClick(this, button,
 * package index) for chain 0.
 */
public class ActivityGrowthFundViewImpl extends ActivityGiftPkgCardsView {

    /**
     * Created in initView and read on every updateUI, so updateUI must not run before initView.
     */
    private TextView tv_buy_fund;

    public ActivityGrowthFundViewImpl(ActivityTabInfo tabInfo, String actionFrom, int questionMarkRightOffset) {
        super(tabInfo, actionFrom, questionMarkRightOffset);
    }

    @Override
    protected void initView(int questionMarkRightOffset) {
        super.initView(questionMarkRightOffset);
        tv_buy_fund = newButton();
        LayoutParams lp = new LayoutParams(realSize(240F), realSize(64F));
        lp.topMargin = realSize(18F);
        lp.rightMargin = realSize(20F);
        // Anchors to iv_banner's id, which is read right after super.initView and so must already
        // be set by then.
        lp.addRule(ALIGN_TOP, iv_banner.getId());
        lp.addRule(ALIGN_RIGHT, iv_banner.getId());
        addView(tv_buy_fund, lp);
        // The bundled yellow button is both placeholder and error image, so the button has a
        // background while the configured image loads or if it fails to load.
        GiftImgLoader.load(baseImgSrc.growth_fund_button_bg())
                .placeholder("android_asset://kg-gift-store/sdk__small_btn_yellow.png")
                .error("android_asset://kg-gift-store/sdk__small_btn_yellow.png").asDrawable().into(tv_buy_fund);
        tv_buy_fund.setOnClickListener(v -> {
            if (mOnActivityViewClickListener != null) {
                // Reports the current package index of chain 0, the same package whose price
                // updateUI puts on the button. updateUI makes the button INVISIBLE unless that
                // chain and a package exist, and an invisible view gets no taps.
                mOnActivityViewClickListener.onClick(this, v, mTabInfo.giftPkgChainInfos.get(0).curGiftPkgIndex);
            }
        });
    }

    @Override
    public List<GiftPkgChainInfo> cardChains(ActivityTabInfo tabInfo) {
        // Replaces the tab's chains as the card source, so the chain index in a card's click is a
        // tier index.
        return tabInfo.getGrowthFundInfo();
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // The fund is for sale while it is not bought and the tab carries its package.
        boolean forSale = !mTabInfo.isBuyFund && !mTabInfo.giftPkgChainInfos.isEmpty() && !mTabInfo.giftPkgChainInfos.get(0).giftPkgInfos.isEmpty();
        tv_buy_fund.setVisibility(forSale ? VISIBLE : INVISIBLE);
        if (forSale) {
            GiftPkgChainInfo fund = mTabInfo.giftPkgChainInfos.get(0);
            // The paint size is set to 28 scaled units before autoFitHtml fits the price into the
            // button's 240 by 64 box.
            tv_buy_fund.getPaint().setTextSize(realSizeF(28F));
            TvUtil.autoFitHtml(tv_buy_fund, fund.giftPkgInfos.get(fund.curGiftPkgIndex).priceSpanned(),
                    tv_buy_fund.getLayoutParams().width, tv_buy_fund.getLayoutParams().height);
        }
    }

    @Override
    protected String bannerKey() {
        return baseImgSrc.growth_fund_banner();
    }

    @Override
    protected String cardBgKey(int position) {
        return baseImgSrc.growth_fund_package_background();
    }

    @Override
    protected String buttonBgKey(GiftPkgChainInfo chainInfo, GiftPkgInfo giftPkgInfo) {
        // Only rec_status 2 gets the done image; every other value gets the receive image.
        return chainInfo.rec_status == 2 ? baseImgSrc.growth_fund_button_done() : baseImgSrc.growth_fund_button_receive();
    }

    @Override
    protected String pictureKey(GiftPkgChainInfo chainInfo, GiftPkgInfo giftPkgInfo) {
        return chainInfo.growthFundBanner();
    }

    @Override
    protected boolean canClick(GiftPkgChainInfo chainInfo, GiftPkgInfo giftPkgInfo) {
        // Both conditions are needed: an unbought fund keeps every tier disabled, and a bought
        // fund enables only tiers whose rec_status is exactly 1.
        return mTabInfo.isBuyFund && chainInfo.rec_status == 1;
    }

    @Override
    protected CharSequence buttonText(GiftPkgChainInfo chainInfo, GiftPkgInfo giftPkgInfo) {
        // The text follows rec_status alone, so a tier can read as claimable while canClick still
        // disables it, for example before the fund is bought.
        return UIUtil.getString(getContext(), chainInfo.rec_status == 2 ? R.string.kg_gift_store__optional_claimed : R.string.kg_gift_store__optional_can_claim);
    }

    @Override
    public String getActivityType() {
        return "growth_fund";
    }
}
