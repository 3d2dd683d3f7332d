package com.lorlabex.giftstore.impl.views;

import static com.lorlabex.giftstore.KGGiftStore.realSize;
import static com.lorlabex.giftstore.KGGiftStore.realSizeF;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

import java.util.Set;

/**
 * 列表类单组礼包: the first chain of the tab as one card (the group card), paged between its packages,
 * under the activity title and countdown. The card's price area buys the package shown.
 */
public class ActivitySingleGiftPkgViewImpl extends KGActivityView {

    public View rl_price_parent;
    private GroupGiftPkgViewImpl card;
    private TextView tv_title, tv_time;
    private ImageView iv_hourglass;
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

    public ActivitySingleGiftPkgViewImpl(ActivityTabInfo tabInfo, String actionFrom, int questionMarkRightOffset) {
        super(tabInfo, actionFrom, questionMarkRightOffset);
    }

    /**
     * questionMarkRightOffset is the room a popup keeps for its close button at the top right; the
     * store passes 0.
     */
    @Override
    protected void initView(int questionMarkRightOffset) {
        // A 40-unit title row above the 546-unit card.
        setLayoutParams(new MarginLayoutParams(realSize(926F), realSize(586F)));
        GiftImgLoader.load(mTabInfo.big_background())
                .placeholder("android_asset://kg-gift-store/sdk__window_bg.png")
                .error("android_asset://kg-gift-store/sdk__window_bg.png").asDrawable().into(this);

        tv_title = new TextView(getContext());
        tv_title.setId(VTools.getId());
        tv_title.setSingleLine();
        tv_title.setGravity(Gravity.CENTER_VERTICAL);
        tv_title.setTypeface(TypefaceManager.getCalistBFont());
        tv_title.setTextColor(Color.parseColor("#F3CD8F"));
        LayoutParams lpTitle = new LayoutParams(realSize(520F), realSize(40F));
        lpTitle.leftMargin = realSize(20F);
        addView(tv_title, lpTitle);

        iv_hourglass = new ImageView(getContext());
        iv_hourglass.setId(VTools.getId());
        LayoutParams lpHourglass = new LayoutParams(realSize(20F), realSize(25F));
        lpHourglass.addRule(RIGHT_OF, tv_title.getId());
        lpHourglass.topMargin = realSize(8F);
        addView(iv_hourglass, lpHourglass);
        ImgLoader.load("android_asset://kg-gift-store/sdk__time_count_down.png").asDrawable().into(iv_hourglass);

        tv_time = new TextView(getContext());
        tv_time.setSingleLine();
        tv_time.setGravity(Gravity.CENTER_VERTICAL);
        tv_time.setTextColor(Color.parseColor("#58A51E"));
        LayoutParams lpTime = new LayoutParams(realSize(260F), realSize(40F));
        lpTime.leftMargin = realSize(6F);
        lpTime.rightMargin = questionMarkRightOffset;
        lpTime.addRule(RIGHT_OF, iv_hourglass.getId());
        addView(tv_time, lpTime);

        card = new GroupGiftPkgViewImpl(questionMarkRightOffset > 0);
        MarginLayoutParams cardSize = (MarginLayoutParams) card.getLayoutParams();
        LayoutParams lpCard = new LayoutParams(cardSize.width, cardSize.height);
        lpCard.addRule(BELOW, tv_title.getId());
        lpCard.addRule(CENTER_HORIZONTAL);
        addView(card, lpCard);
        rl_price_parent = card.rl_price_parent;
        rl_price_parent.setOnClickListener(v -> {
            // The position passed is the package shown, inside chain 0.
            if (mOnActivityViewClickListener != null) {
                mOnActivityViewClickListener.onClick(this, rl_price_parent, mTabInfo.giftPkgChainInfos.get(0).curGiftPkgIndex);
            }
        });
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
    }

    /**
     * Needs a first chain holding at least one package.
     */
    @Override
    public void updateUI() {
        tv_title.getPaint().setTextSize(realSizeF(26F));
        TvUtil.autoFitText(tv_title, mTabInfo.activityTitle, tv_title.getLayoutParams().width, tv_title.getLayoutParams().height);
        card.updateData(mTabInfo.giftPkgChainInfos.get(0));
    }

    /**
     * Only chain 0 is ever shown.
     */
    @Override
    public int findFirstVisibleItemPosition() {
        return 0;
    }

    @Override
    public int findLastVisibleItemPosition() {
        return 0;
    }

    @Override
    public Set<Integer> findVisibleItemIndexSet() {
        return null;
    }

    @Override
    public String getActivityType() {
        return "single_group_sales";
    }
}
