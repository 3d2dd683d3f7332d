package com.lorlabex.giftstore.impl.views.homepage;

import static com.lorlabex.giftstore.KGGiftStore.realSize;
import static com.lorlabex.giftstore.KGGiftStore.realSizeF;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.ActivitySingleGiftPkgPropAdapter;
import com.lorlabex.giftstore.impl.adapter.homepage.GiftPackAdapter;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.KGCommonActivityView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

import java.util.HashSet;
import java.util.Set;

import kg.sdk.giftstore.R;

/**
 * 首页: the chains of the home tab as a list of small banners on the left, and the selected chain's
 * current package on the right. The arrows page through the chain; priceTv buys the package shown.
 */
public class KGHomePageActivityView extends KGCommonActivityView {

    public TextView priceTv;
    private ImageView iv_bg, iv_banner, iv_left_arrow, iv_right_arrow;
    private TextView tv_name, tv_desc, tv_gold;
    private GiftPackAdapter giftPackAdapter;
    private ActivitySingleGiftPkgPropAdapter propAdapter;
    /**
     * Starts at 0, like the list's highlight.
     */
    private int mSelectedIndex;
    private Set<Integer> mVisibleItemIndexSet;

    public KGHomePageActivityView(TabInfo tabInfo, String actionFrom, int questionMarkRight) {
        super(tabInfo, actionFrom, questionMarkRight);
    }

    @Override
    protected void initView(int questionMarkRight) {
        setLayoutParams(new MarginLayoutParams(realSize(926F), realSize(566F)));
        Context ctx = getContext();
        mVisibleItemIndexSet = new HashSet<>();

        RecyclerView rvChains = new RecyclerView(ctx);
        rvChains.setId(VTools.getId());
        rvChains.setItemAnimator(null);
        rvChains.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rvChains.setLayoutManager(new LinearLayoutManager(ctx, RecyclerView.VERTICAL, false));
        addView(rvChains, new LayoutParams(realSize(330F), LayoutParams.MATCH_PARENT));
        rvChains.setAdapter(giftPackAdapter = new GiftPackAdapter());
        giftPackAdapter.setOnItemClickListener((holder, view, position) -> {
            // The adapter moves its own highlight after this.
            mSelectedIndex = position;
            BiUtil.get().homePageClickChain(mTabInfo, position);
            updateUI();
        });

        RelativeLayout rlDetail = new RelativeLayout(ctx);
        LayoutParams lp = new LayoutParams(realSize(576F), LayoutParams.MATCH_PARENT);
        lp.leftMargin = realSize(20F);
        lp.addRule(RIGHT_OF, rvChains.getId());
        addView(rlDetail, lp);
        iv_bg = new ImageView(ctx);
        iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        rlDetail.addView(iv_bg, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int colW = realSize(556F);
        iv_banner = new ImageView(ctx);
        iv_banner.setId(VTools.getId());
        iv_banner.setScaleType(ImageView.ScaleType.FIT_XY);
        lp = new LayoutParams(colW, realSize(220F));
        lp.topMargin = realSize(10F);
        lp.addRule(CENTER_HORIZONTAL);
        rlDetail.addView(iv_banner, lp);

        tv_name = new TextView(ctx);
        tv_name.setId(VTools.getId());
        tv_name.setGravity(Gravity.CENTER);
        tv_name.setSingleLine();
        tv_name.setTypeface(TypefaceManager.getCalistFont());
        tv_name.setTextColor(Color.parseColor("#F2F2E6"));
        tv_name.setShadowLayer(0.5f, 0.5f, realSizeF(2F), KGGiftStoreViewImpl.SHADOW_COLOR);
        lp = new LayoutParams(colW, realSize(44F));
        lp.addRule(BELOW, iv_banner.getId());
        lp.addRule(ALIGN_LEFT, iv_banner.getId());
        rlDetail.addView(tv_name, lp);

        tv_desc = new TextView(ctx);
        tv_desc.setId(VTools.getId());
        tv_desc.setGravity(Gravity.CENTER);
        tv_desc.setTextColor(Color.parseColor("#D3C9AA"));
        lp = new LayoutParams(colW, realSize(50F));
        lp.addRule(BELOW, tv_name.getId());
        lp.addRule(ALIGN_LEFT, iv_banner.getId());
        rlDetail.addView(tv_desc, lp);

        int itemSize = realSize(88F);
        RecyclerView rvProps = new RecyclerView(ctx);
        rvProps.setId(VTools.getId());
        rvProps.setItemAnimator(null);
        rvProps.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rvProps.setLayoutManager(new LinearLayoutManager(ctx, RecyclerView.HORIZONTAL, false));
        lp = new LayoutParams(colW, itemSize);
        lp.topMargin = realSize(10F);
        lp.addRule(BELOW, tv_desc.getId());
        lp.addRule(ALIGN_LEFT, iv_banner.getId());
        rlDetail.addView(rvProps, lp);
        rvProps.setAdapter(propAdapter = new ActivitySingleGiftPkgPropAdapter(itemSize, itemSize));
        propAdapter.setOnItemClickListener((holder, view, position) ->
                Util.showPropDetailsViewNew(view, propAdapter.getData().get(position), false));

        tv_gold = new TextView(ctx);
        tv_gold.setGravity(Gravity.CENTER);
        tv_gold.setSingleLine();
        tv_gold.setTypeface(TypefaceManager.getCalistBFont());
        tv_gold.setTextColor(Color.parseColor("#FFFFCF"));
        tv_gold.setShadowLayer(0.5f, 0.5f, realSizeF(2F), KGGiftStoreViewImpl.SHADOW_COLOR);
        lp = new LayoutParams(colW, realSize(40F));
        lp.topMargin = realSize(8F);
        lp.addRule(BELOW, rvProps.getId());
        lp.addRule(ALIGN_LEFT, iv_banner.getId());
        rlDetail.addView(tv_gold, lp);

        priceTv = new TextView(ctx);
        priceTv.setId(VTools.getId());
        priceTv.setGravity(Gravity.CENTER);
        priceTv.setSingleLine();
        priceTv.setTypeface(TypefaceManager.getCalistBFont());
        priceTv.setTextColor(Color.WHITE);
        priceTv.setShadowLayer(0.5f, 0.5f, realSizeF(2F), KGGiftStoreViewImpl.SHADOW_COLOR);
        lp = new LayoutParams(realSize(260F), realSize(70F));
        lp.bottomMargin = realSize(20F);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        rlDetail.addView(priceTv, lp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__big_btn.png").asDrawable().into(priceTv);
        priceTv.setOnClickListener(v -> {
            if (mOnActivityViewClickListener != null) {
                mOnActivityViewClickListener.onClick(this, priceTv, mSelectedIndex, mTabInfo.giftPkgChainInfos.get(mSelectedIndex).curGiftPkgIndex);
            }
        });

        iv_left_arrow = arrow(rlDetail, "android_asset://kg-gift-store/sdk__left_arrow_2.png", LEFT_OF, -1);
        iv_right_arrow = arrow(rlDetail, "android_asset://kg-gift-store/sdk__right_arrow_2.png", RIGHT_OF, 1);
    }

    private ImageView arrow(RelativeLayout parent, String asset, int rule, int step) {
        ImageView iv = new ImageView(getContext());
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int size = priceTv.getLayoutParams().height;
        LayoutParams lp = new LayoutParams(size, size);
        lp.addRule(rule, priceTv.getId());
        lp.addRule(ALIGN_TOP, priceTv.getId());
        parent.addView(iv, lp);
        ImgLoader.load(asset).size(size).into(iv);
        iv.setOnClickListener(v -> {
            // Clamped to the chain's packages. The list cell shows the new package's discount.
            GiftPkgChainInfo chainInfo = mTabInfo.giftPkgChainInfos.get(mSelectedIndex);
            int index = chainInfo.curGiftPkgIndex + step;
            if (index >= 0 && index < chainInfo.giftPkgInfos.size()) {
                chainInfo.curGiftPkgIndex = index;
                giftPackAdapter.notifyItemChanged(mSelectedIndex, GiftPackAdapter.DISCOUNT);
                updateUI();
            }
        });
        return iv;
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        updateData(mTabInfo);
        giftPackAdapter.notifyDataSetChanged();
        updateUI();
    }

    @Override
    public void updateData(TabInfo data) {
        mTabInfo = data;
        giftPackAdapter.updateAllData(data.giftPkgChainInfos);
    }

    /**
     * Shows the selected chain's current package; with no chains the detail side stays empty.
     */
    @Override
    public void updateUI() {
        if (mSelectedIndex >= mTabInfo.giftPkgChainInfos.size()) {
            return;
        }
        mVisibleItemIndexSet.add(mSelectedIndex);
        GiftPkgChainInfo chainInfo = mTabInfo.giftPkgChainInfos.get(mSelectedIndex);
        GiftPkgInfo pkg = chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex);
        GiftImgLoader.load(chainInfo.bigBg())
                .placeholder("android_asset://kg-gift-store/sdk__big_gift_pkg_bg.png")
                .error("android_asset://kg-gift-store/sdk__big_gift_pkg_bg.png").into(iv_bg);
        GiftImgLoader.load(chainInfo.bigBanner())
                .placeholder("android_asset://kg-gift-store/sdk__def_big_banner.png")
                .error("android_asset://kg-gift-store/sdk__def_big_banner.png").into(iv_banner);
        tv_name.getPaint().setTextSize(realSizeF(26F));
        TvUtil.autoFitText(tv_name, chainInfo.name, tv_name.getLayoutParams().width, tv_name.getLayoutParams().height);
        tv_desc.getPaint().setTextSize(realSizeF(18F));
        TvUtil.autoFitMoreLine(tv_desc, chainInfo.desc, tv_desc.getLayoutParams().width, tv_desc.getLayoutParams().height);
        tv_gold.getPaint().setTextSize(realSizeF(28F));
        TvUtil.autoFitText(tv_gold, Util.formatGold(pkg.gold, UIUtil.getString(getContext(), R.string.kg_gift_store__gold) + " +"),
                tv_gold.getLayoutParams().width, tv_gold.getLayoutParams().height);
        priceTv.getPaint().setTextSize(realSizeF(30F));
        TvUtil.autoFitHtml(priceTv, pkg.priceSpanned(), priceTv.getLayoutParams().width, priceTv.getLayoutParams().height);
        propAdapter.updateAllData(pkg.giftPkgItemInfos);
        propAdapter.notifyDataSetChanged();
        iv_left_arrow.setVisibility(chainInfo.curGiftPkgIndex > 0 ? VISIBLE : INVISIBLE);
        iv_right_arrow.setVisibility(chainInfo.curGiftPkgIndex < chainInfo.giftPkgInfos.size() - 1 ? VISIBLE : INVISIBLE);
    }

    /**
     * Only the selected chain is shown in full.
     */
    @Override
    public int findFirstVisibleItemPosition() {
        return mSelectedIndex;
    }

    @Override
    public int findLastVisibleItemPosition() {
        return mSelectedIndex;
    }

    @Override
    public Set<Integer> findVisibleItemIndexSet() {
        return mVisibleItemIndexSet;
    }
}
