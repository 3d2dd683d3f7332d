/*
 * Lays out a fixed 926 by 566 unit panel: a vertical chain list on the left, and on the right a
 * RelativeLayout with the PkgDetailViews stacked under the banner. The price button sits at the
 * bottom between the paging arrows. mSelectedIndex is the state they share: list clicks set it,
 * updateUI shows that chain, and the price button and visible-item queries report it. On attach,
 * the tab's chains are loaded into the list again and the detail side is redrawn.
 */
package com.lorlabex.giftstore.impl.views.homepage;

import static com.lorlabex.giftstore.KGGiftStore.realSize;
import static com.lorlabex.giftstore.KGGiftStore.realSizeF;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.adapter.homepage.GiftPackAdapter;
import com.lorlabex.giftstore.impl.views.component.PkgDetailViews;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.views.KGCommonActivityView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

import java.util.HashSet;
import java.util.Set;

/**
 * 首页: the chains of the home tab as a list of small banners on the left, and the selected chain's
 * current package on the right. The arrows page through the chain; priceTv buys the package shown.
 */
public class KGHomePageActivityView extends KGCommonActivityView {

    /**
     * The same view as detail.tv_price.
     */
    public TextView priceTv;
    private PkgDetailViews detail;
    private GiftPackAdapter giftPackAdapter;
    /**
     * Starts at 0, like the list's highlight.
     */
    private int mSelectedIndex;
    /**
     * Every chain index shown since the view was built; it is never cleared.
     */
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
        // 330 units of list plus the detail's 20-unit margin and 576 width gives 330 + 20 + 576 =
        // 926, the panel's width.
        addView(rvChains, new LayoutParams(realSize(330F), LayoutParams.MATCH_PARENT));
        rvChains.setAdapter(giftPackAdapter = new GiftPackAdapter());
        giftPackAdapter.setOnItemClickListener((holder, view, position) -> {
            // The adapter moves its own highlight after this.
            mSelectedIndex = position;
            BiUtil.get().homePageClickChain(mTabInfo, position);
            updateUI();
        });

        int itemSize = realSize(88F);
        detail = new PkgDetailViews(ctx, new LinearLayoutManager(ctx, RecyclerView.HORIZONTAL, false), itemSize);
        RelativeLayout rlDetail = new RelativeLayout(ctx);
        LayoutParams lp = new LayoutParams(realSize(576F), LayoutParams.MATCH_PARENT);
        lp.leftMargin = realSize(20F);
        lp.addRule(RIGHT_OF, rvChains.getId());
        addView(rlDetail, lp);
        rlDetail.addView(detail.iv_bg, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 20 units narrower than the 576-wide detail; the banner is centred, leaving 10 units each
        // side, and the rows below align to it.
        int colW = realSize(556F);
        int bannerId = detail.iv_banner.getId();
        lp = new LayoutParams(colW, realSize(220F));
        lp.topMargin = realSize(10F);
        lp.addRule(CENTER_HORIZONTAL);
        rlDetail.addView(detail.iv_banner, lp);

        detail.tv_name.setSingleLine();
        lp = new LayoutParams(colW, realSize(44F));
        lp.addRule(BELOW, bannerId);
        lp.addRule(ALIGN_LEFT, bannerId);
        rlDetail.addView(detail.tv_name, lp);

        lp = new LayoutParams(colW, realSize(50F));
        lp.addRule(BELOW, detail.tv_name.getId());
        lp.addRule(ALIGN_LEFT, bannerId);
        rlDetail.addView(detail.tv_desc, lp);

        // One row, as high as a single 88-unit prop.
        lp = new LayoutParams(colW, itemSize);
        lp.topMargin = realSize(10F);
        lp.addRule(BELOW, detail.tv_desc.getId());
        lp.addRule(ALIGN_LEFT, bannerId);
        rlDetail.addView(detail.rvProps, lp);

        lp = new LayoutParams(colW, realSize(40F));
        lp.topMargin = realSize(8F);
        lp.addRule(BELOW, detail.rvProps.getId());
        lp.addRule(ALIGN_LEFT, bannerId);
        rlDetail.addView(detail.tv_gold, lp);

        priceTv = detail.tv_price;
        lp = new LayoutParams(realSize(260F), realSize(70F));
        lp.bottomMargin = realSize(20F);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        rlDetail.addView(priceTv, lp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__big_btn.png").asDrawable().into(priceTv);
        priceTv.setOnClickListener(v -> {
            if (mOnActivityViewClickListener != null) {
                // Reports the selected chain's index and the package that chain currently shows.
                mOnActivityViewClickListener.onClick(this, priceTv, mSelectedIndex, mTabInfo.giftPkgChainInfos.get(mSelectedIndex).curGiftPkgIndex);
            }
        });

        // The list cell shows the new package's discount.
        detail.addArrows(rlDetail, priceTv, () -> {
            giftPackAdapter.notifyItemChanged(mSelectedIndex, GiftPackAdapter.DISCOUNT);
            updateUI();
        });
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // updateData does not notify the adapter, so the refresh is done here.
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
        // Returns when no chain exists at the selection: with no chains, 0 >= 0. The selection is
        // not reset when the list shrinks.
        if (mSelectedIndex >= mTabInfo.giftPkgChainInfos.size()) {
            return;
        }
        mVisibleItemIndexSet.add(mSelectedIndex);
        GiftPkgChainInfo chainInfo = mTabInfo.giftPkgChainInfos.get(mSelectedIndex);
        detail.show(chainInfo);
        TextView tv_name = detail.tv_name;
        // PkgDetailViews leaves the name to the host, so it is fitted here, starting from 26
        // units.
        tv_name.getPaint().setTextSize(realSizeF(26F));
        TvUtil.autoFitText(tv_name, chainInfo.name, tv_name.getLayoutParams().width, tv_name.getLayoutParams().height);
    }

    /**
     * Only the selected chain is shown in full.
     */
    @Override
    public int findFirstVisibleItemPosition() {
        // The same index is both first and last visible.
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
