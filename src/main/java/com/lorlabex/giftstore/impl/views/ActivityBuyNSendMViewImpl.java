package com.lorlabex.giftstore.impl.views;

import static com.lorlabex.giftstore.KGGiftStore.realSize;
import static com.lorlabex.giftstore.KGGiftStore.realSizeF;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.impl.adapter.ActivityBuyNSendMGiftPkgAdapter;
import com.lorlabex.giftstore.impl.adapter.ActivityBuyNSendMGiftPkgHolder;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

import java.util.Set;

/**
 * 买n赠m: the tab's chains as a row of cards under the activity title, the rule and the countdown.
 * The cards flip to their prop list and page through their packages here; a price tap goes to the
 * item click listener with the chain index.
 */
public class ActivityBuyNSendMViewImpl extends KGActivityView {

    private TextView tv_title, tv_rule, tv_time;
    private ImageView iv_hourglass;
    private LinearLayoutManager layoutManager;
    private ActivityBuyNSendMGiftPkgAdapter adapter;
    private final StringBuilder timeAndCount = new StringBuilder();

    /**
     * Runs once from onAttached, then every second on the main thread until the view is detached.
     */
    private final Runnable timer = new Runnable() {
        @Override
        public void run() {
            timeAndCount.setLength(0);
            Util.conversion(timeAndCount, (int) ((mTabInfo.endTime - KGGiftStore.get().getConfig().syncServerTime()) / 1000), Integer.MAX_VALUE);
            iv_hourglass.setVisibility(timeAndCount.length() == 0 ? INVISIBLE : VISIBLE);
            tv_time.getPaint().setTextSize(realSizeF(22F));
            TvUtil.autoFitText(tv_time, timeAndCount.toString(), tv_time.getLayoutParams().width, tv_time.getLayoutParams().height);
            if (!isDetached()) {
                ThreadPools.getInstance().getMainHandler().postDelayed(this, 1000);
            }
        }
    };

    public ActivityBuyNSendMViewImpl(ActivityTabInfo tabInfo, String actionFrom, int questionMarkRightOffset) {
        super(tabInfo, actionFrom, questionMarkRightOffset);
    }

    /**
     * A popup has no store window behind it, so the view draws the activity background itself.
     */
    public ActivityBuyNSendMViewImpl(ActivityTabInfo tabInfo, String actionFrom, int questionMarkRightOffset, boolean isPopup) {
        this(tabInfo, actionFrom, questionMarkRightOffset);
        this.isPopup = isPopup;
        if (isPopup) {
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
        setLayoutParams(new MarginLayoutParams(realSize(926F), realSize(566F)));

        tv_title = new TextView(getContext());
        tv_title.setId(VTools.getId());
        tv_title.setSingleLine();
        tv_title.setGravity(Gravity.CENTER_VERTICAL);
        tv_title.setTypeface(TypefaceManager.getCalistBFont());
        tv_title.setTextColor(Color.parseColor("#F3CD8F"));
        LayoutParams lpTitle = new LayoutParams(realSize(520F), realSize(50F));
        lpTitle.leftMargin = realSize(20F);
        addView(tv_title, lpTitle);

        iv_hourglass = new ImageView(getContext());
        iv_hourglass.setId(VTools.getId());
        LayoutParams lpHourglass = new LayoutParams(realSize(20F), realSize(25F));
        lpHourglass.addRule(RIGHT_OF, tv_title.getId());
        lpHourglass.topMargin = realSize(12F);
        addView(iv_hourglass, lpHourglass);
        ImgLoader.load("android_asset://kg-gift-store/sdk__time_count_down.png").asDrawable().into(iv_hourglass);

        tv_time = new TextView(getContext());
        tv_time.setSingleLine();
        tv_time.setGravity(Gravity.CENTER_VERTICAL);
        tv_time.setTextColor(Color.parseColor("#58A51E"));
        LayoutParams lpTime = new LayoutParams(realSize(260F), realSize(50F));
        lpTime.leftMargin = realSize(6F);
        lpTime.rightMargin = questionMarkRightOffset;
        lpTime.addRule(RIGHT_OF, iv_hourglass.getId());
        addView(tv_time, lpTime);

        tv_rule = new TextView(getContext());
        tv_rule.setId(VTools.getId());
        tv_rule.setMaxLines(2);
        tv_rule.setTextColor(Color.parseColor("#D3C9AA"));
        LayoutParams lpRule = new LayoutParams(realSize(886F), realSize(56F));
        lpRule.addRule(BELOW, tv_title.getId());
        lpRule.addRule(ALIGN_LEFT, tv_title.getId());
        addView(tv_rule, lpRule);

        RecyclerView recyclerView = new RecyclerView(getContext());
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
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mMaxItemPositionChangedListener != null) {
                    mMaxItemPositionChangedListener.onMaxItemPositionChanged(layoutManager.findLastVisibleItemPosition());
                }
            }
        });
        adapter.setOnItemClickListener((holder, view, position) -> {
            ActivityBuyNSendMGiftPkgHolder pkgHolder = (ActivityBuyNSendMGiftPkgHolder) holder;
            GiftPkgChainInfo chainInfo = mTabInfo.giftPkgChainInfos.get(position);
            if (view == pkgHolder.iv_tip || view == pkgHolder.iv_back) {
                // The tip turns the card to its prop list and the back button turns it back.
                chainInfo.isFront = view == pkgHolder.iv_back;
                adapter.notifyItemChanged(position, KGGiftStoreView.PAYLOAD_REVERSE);
                if (!chainInfo.isFront) {
                    BiUtil.get().clickLookProps(mTabInfo, position, actionFrom);
                }
            } else if (view == pkgHolder.iv_left_arrow || view == pkgHolder.iv_right_arrow) {
                // The arrows stop at either end of the chain and never wrap.
                int index = chainInfo.curGiftPkgIndex + (view == pkgHolder.iv_left_arrow ? -1 : 1);
                if (index >= 0 && index < chainInfo.giftPkgInfos.size()) {
                    chainInfo.curGiftPkgIndex = index;
                    adapter.notifyItemChanged(position);
                }
            } else if (mItemClickListener != null) {
                mItemClickListener.onItemClick(holder, view, position);
            }
        });
    }

    /**
     * In the store the activity background is the window's own.
     */
    @Override
    public String getBgImagePath() {
        return ImgToUrl.keyToUrl(mTabInfo.big_background());
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        updateData(mTabInfo);
        timer.run();
        updateUI();
    }

    @Override
    public void updateData(ActivityTabInfo tabInfo) {
        mTabInfo = tabInfo;
        adapter.updateData(tabInfo);
    }

    @Override
    public void updateUI() {
        tv_title.getPaint().setTextSize(realSizeF(26F));
        TvUtil.autoFitText(tv_title, mTabInfo.activityTitle, tv_title.getLayoutParams().width, tv_title.getLayoutParams().height);
        // The first rule line is the activity's own text; the cards read the second.
        tv_rule.getPaint().setTextSize(realSizeF(20F));
        TvUtil.autoFitMoreLine(tv_rule, mTabInfo.activityRule == null ? "" : mTabInfo.activityRule[0],
                tv_rule.getLayoutParams().width, tv_rule.getLayoutParams().height);
        adapter.notifyDataSetChanged();
    }

    @Override
    public int findFirstVisibleItemPosition() {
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
