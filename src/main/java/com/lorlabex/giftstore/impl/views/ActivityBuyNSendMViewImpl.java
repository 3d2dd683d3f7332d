/*
 * Shows a buy-n-get-m activity: the title bar, a rule text of up to two lines, and a horizontal
 * row of chain cards drawn by ActivityBuyNSendMGiftPkgAdapter, which is given the whole tab. Card
 * clicks are sorted here. The tip and back buttons set the chain's isFront flag and rebind the
 * card with a payload, and the arrows move curGiftPkgIndex. Every other click goes on to
 * mItemClickListener with the card position. onAttached pushes the tab into the adapter and then
 * redraws, and the scroll listener reports the last visible card each time scrolling settles.
 */
package com.lorlabex.giftstore.impl.views;

import static com.lorlabex.giftstore.KGGiftStore.realSize;
import static com.lorlabex.giftstore.KGGiftStore.realSizeF;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.impl.adapter.ActivityBuyNSendMGiftPkgAdapter;
import com.lorlabex.giftstore.impl.adapter.ActivityBuyNSendMGiftPkgHolder;
import com.lorlabex.giftstore.impl.views.component.ActivityTitleBar;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;

import java.util.Set;

/**
 * 买n赠m: the tab's chains as a row of cards under the activity title, the rule and the countdown.
 * The cards flip to their prop list and page through their packages here; a price tap goes to the
 * item click listener with the chain index.
 */
public class ActivityBuyNSendMViewImpl extends KGActivityView {

    private TextView tv_rule;
    private ActivityTitleBar titleBar;
    /**
     * Kept so the visible-position queries and the scroll listener read the same manager the list
     * lays out with.
     */
    private LinearLayoutManager layoutManager;
    private ActivityBuyNSendMGiftPkgAdapter adapter;

    public ActivityBuyNSendMViewImpl(ActivityTabInfo tabInfo, String actionFrom, int questionMarkRightOffset) {
        super(tabInfo, actionFrom, questionMarkRightOffset);
    }

    /**
     * A popup has no store window behind it, so the view draws the activity background itself.
     */
    public ActivityBuyNSendMViewImpl(ActivityTabInfo tabInfo, String actionFrom, int questionMarkRightOffset, boolean isPopup) {
        // The base constructor runs with the tab first, so mTabInfo is only read after it has been
        // given.
        this(tabInfo, actionFrom, questionMarkRightOffset);
        this.isPopup = isPopup;
        if (isPopup) {
            // The asset frame is used both while the key loads and when it fails, and the result
            // is drawn into this view itself.
            GiftImgLoader.load(mTabInfo.big_background())
                    .placeholder("android_asset://kg-gift-store/sdk__window_bg.png")
                    .error("android_asset://kg-gift-store/sdk__window_bg.png").asDrawable().into(this);
        }
    }

    /**
     * questionMarkRightOffset keeps the countdown clear of a popup's close button.
     */
    @Override
    protected void initView(int questionMarkRightOffset) {
        // A fixed 926 by 566 box, scaled through realSize like every size in this view.
        setLayoutParams(new MarginLayoutParams(realSize(926F), realSize(566F)));

        titleBar = new ActivityTitleBar(getContext(), 1f, 520F, 260F, 50F, false);
        LayoutParams lpTitle = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpTitle.leftMargin = realSize(20F);
        lpTitle.rightMargin = questionMarkRightOffset;
        addView(titleBar, lpTitle);

        tv_rule = new TextView(getContext());
        tv_rule.setId(VTools.getId());
        tv_rule.setMaxLines(2);
        tv_rule.setTextColor(Color.parseColor("#D3C9AA"));
        // The rule gets a box 886 wide and 56 high, and updateUI fits the text into exactly that
        // box.
        LayoutParams lpRule = new LayoutParams(realSize(886F), realSize(56F));
        lpRule.addRule(BELOW, titleBar.getId());
        lpRule.addRule(ALIGN_LEFT, titleBar.getId());
        addView(tv_rule, lpRule);

        RecyclerView recyclerView = new RecyclerView(getContext());
        // With no item animator, the flips and page changes redraw in place without a change fade.
        recyclerView.setItemAnimator(null);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        LayoutParams lpList = new LayoutParams(LayoutParams.MATCH_PARENT, realSize(357F));
        lpList.leftMargin = lpList.rightMargin = realSize(20F);
        lpList.addRule(BELOW, tv_rule.getId());
        lpList.topMargin = realSize(20F);
        addView(recyclerView, lpList);
        recyclerView.setAdapter(adapter = new ActivityBuyNSendMGiftPkgAdapter());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Reporting only on SCROLL_STATE_IDLE sends one position per settled scroll
                // instead of one per frame, and the listener may be absent.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mMaxItemPositionChangedListener != null) {
                    mMaxItemPositionChangedListener.onMaxItemPositionChanged(layoutManager.findLastVisibleItemPosition());
                }
            }
        });
        adapter.setOnItemClickListener((holder, view, position) -> {
            ActivityBuyNSendMGiftPkgHolder pkgHolder = (ActivityBuyNSendMGiftPkgHolder) holder;
            // Adapter positions are used as indexes into mTabInfo.giftPkgChainInfos, so the
            // adapter must list the chains in that same order.
            GiftPkgChainInfo chainInfo = mTabInfo.giftPkgChainInfos.get(position);
            if (view == pkgHolder.iv_tip || view == pkgHolder.iv_back) {
                // The tip turns the card to its prop list and the back button turns it back.
                chainInfo.isFront = view == pkgHolder.iv_back;
                // PAYLOAD_REVERSE lets the holder's payload bind tell a flip apart from a full
                // rebind.
                adapter.notifyItemChanged(position, KGGiftStoreView.PAYLOAD_REVERSE);
                // Only a turn to the prop side is logged; turning back to the front is not.
                if (!chainInfo.isFront) {
                    BiUtil.get().clickLookProps(mTabInfo, position, actionFrom);
                }
            } else if (view == pkgHolder.iv_left_arrow || view == pkgHolder.iv_right_arrow) {
                // The arrows stop at either end of the chain and never wrap.
                int index = chainInfo.curGiftPkgIndex + (view == pkgHolder.iv_left_arrow ? -1 : 1);
                // Example: with three packages at index 2, a right tap gives 3, which fails the
                // bound, so nothing is stored and nothing is rebound.
                if (index >= 0 && index < chainInfo.giftPkgInfos.size()) {
                    chainInfo.curGiftPkgIndex = index;
                    adapter.notifyItemChanged(position);
                }
            } else if (mItemClickListener != null) {
                // The price and any other card click go out unchanged, with the chain position as
                // the index.
                mItemClickListener.onItemClick(holder, view, position);
            }
        });
    }

    /**
     * In the store the activity background is the window's own.
     */
    @Override
    public String getBgImagePath() {
        // Returns the URL form of the same big_background key that the popup constructor loads
        // directly.
        return ImgToUrl.keyToUrl(mTabInfo.big_background());
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // Data comes before UI, so the notifyDataSetChanged in updateUI sees the tab already given
        // to the adapter.
        updateData(mTabInfo);
        updateUI();
    }

    @Override
    public void updateData(ActivityTabInfo tabInfo) {
        mTabInfo = tabInfo;
        adapter.updateData(tabInfo);
    }

    @Override
    public void updateUI() {
        titleBar.update(mTabInfo);
        // The first rule line is the activity's own text; the cards read the second.
        tv_rule.getPaint().setTextSize(realSizeF(20F));
        // A null rule array shows an empty rule, and the 20 set just before is the size the fit
        // starts from.
        TvUtil.autoFitMoreLine(tv_rule, mTabInfo.activityRule == null ? "" : mTabInfo.activityRule[0],
                tv_rule.getLayoutParams().width, tv_rule.getLayoutParams().height);
        adapter.notifyDataSetChanged();
    }

    @Override
    public int findFirstVisibleItemPosition() {
        // Returns RecyclerView.NO_POSITION when no card is laid out.
        return layoutManager.findFirstVisibleItemPosition();
    }

    @Override
    public int findLastVisibleItemPosition() {
        return layoutManager.findLastVisibleItemPosition();
    }

    @Override
    public Set<Integer> findVisibleItemIndexSet() {
        return null;
    }

    @Override
    public String getActivityType() {
        return "buy_n_send_m";
    }
}
