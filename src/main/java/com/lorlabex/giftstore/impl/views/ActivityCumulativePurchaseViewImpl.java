/*
 * Shows a cumulative-purchase activity: a row of reward boxes for the first activity task with its
 * total score, and under them a vertical list of the first chain's packages. Every size goes
 * through realSizeSelf, and the same scale is handed to the title bar, the package adapter and
 * each box so they are sized together. onAttached loads the tab into the adapter, and then
 * updateUI redraws the title and the list and rebuilds the boxes from the task. A package click
 * and a claimable box click both reach mOnActivityViewClickListener with chain index 0 and the
 * package or tier index.
 */
package com.lorlabex.giftstore.impl.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.ActivityTask;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.impl.adapter.CumulativeGiftAdapter;
import com.lorlabex.giftstore.impl.views.component.ActivityTitleBar;
import com.lorlabex.giftstore.impl.views.component.CumulativeBoxView;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;

import java.util.List;
import java.util.Set;

/**
 * 累充 (pay_progress): the reward boxes of the first task with the score reached so far, and under
 * them the packages of the first chain, each buy adding to the score. A claimable box and a price
 * both go to the activity click listener, with the box view or the list as the clicked view.
 */
public class ActivityCumulativePurchaseViewImpl extends KGActivityView {

    private TextView tv_score;
    private ActivityTitleBar titleBar;
    private LinearLayout ll_boxes;
    private CumulativeGiftAdapter giftAdapter;

    public ActivityCumulativePurchaseViewImpl(ActivityTabInfo tabInfo, String actionFrom, int questionMarkRightOffset) {
        super(tabInfo, actionFrom, questionMarkRightOffset);
    }

    /**
     * questionMarkRightOffset keeps the score clear of a popup's close button.
     */
    @Override
    protected void initView(int questionMarkRightOffset) {
        setLayoutParams(new MarginLayoutParams(realSizeSelf(926F), realSizeSelf(566F)));
        Context ctx = getContext();
        // This view always draws its own background, popup or not, with the package frame as the
        // loading and error image.
        GiftImgLoader.load(mTabInfo.big_background())
                .placeholder("android_asset://kg-gift-store/sdk__critical_package_bg.png")
                .error("android_asset://kg-gift-store/sdk__critical_package_bg.png").asDrawable().into(this);

        titleBar = new ActivityTitleBar(ctx, scale, 420F, 160F, 50F, false);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = realSizeSelf(20F);
        addView(titleBar, lp);

        tv_score = new TextView(ctx);
        tv_score.setSingleLine();
        tv_score.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        tv_score.setTypeface(TypefaceManager.getCalistBFont());
        tv_score.setTextColor(Color.parseColor("#FFDB6D"));
        lp = new LayoutParams(realSizeSelf(220F), realSizeSelf(50F));
        // Example: an offset of 40 puts the score's right edge 40 plus realSizeSelf(20) in from
        // the parent's right side.
        lp.rightMargin = questionMarkRightOffset + realSizeSelf(20F);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(tv_score, lp);

        ll_boxes = new LinearLayout(ctx);
        ll_boxes.setId(VTools.getId());
        ll_boxes.setOrientation(LinearLayout.HORIZONTAL);
        // Boxes are 160 wide each in a row 809 wide, so five of them take up 800 of it.
        lp = new LayoutParams(realSizeSelf(809F), realSizeSelf(140F));
        lp.addRule(BELOW, titleBar.getId());
        lp.addRule(CENTER_HORIZONTAL);
        addView(ll_boxes, lp);

        RecyclerView rvGifts = new RecyclerView(ctx);
        rvGifts.setItemAnimator(null);
        rvGifts.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rvGifts.setLayoutManager(new LinearLayoutManager(ctx, RecyclerView.VERTICAL, false));
        // MATCH_PARENT height placed below the boxes, so the list takes what is left of the view
        // after its 10 top and bottom margins.
        lp = new LayoutParams(realSizeSelf(809F), LayoutParams.MATCH_PARENT);
        lp.topMargin = lp.bottomMargin = realSizeSelf(10F);
        lp.addRule(BELOW, ll_boxes.getId());
        lp.addRule(CENTER_HORIZONTAL);
        addView(rvGifts, lp);
        rvGifts.setAdapter(giftAdapter = new CumulativeGiftAdapter(mTabInfo, scale));
        giftAdapter.setOnItemClickListener((holder, view, position) -> {
            // Only the first chain is listed, so its index is 0.
            if (mOnActivityViewClickListener != null) {
                mOnActivityViewClickListener.onClick(this, rvGifts, 0, position);
            }
        });
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // Data comes before UI, so notifyDataSetChanged in updateUI sees the packages just handed
        // to the adapter.
        updateData(mTabInfo);
        updateUI();
    }

    @Override
    public void updateData(ActivityTabInfo tabInfo) {
        mTabInfo = tabInfo;
        List<GiftPkgChainInfo> chains = tabInfo.giftPkgChainInfos;
        // An empty chain list gives the adapter null and an empty name; otherwise it gets the
        // first chain's packages and name, and later chains are never shown.
        giftAdapter.updateAllData(chains.isEmpty() ? null : chains.get(0).giftPkgInfos);
        giftAdapter.updateGiftName(chains.isEmpty() ? "" : chains.get(0).name);
    }

    @Override
    public void updateUI() {
        titleBar.update(mTabInfo);
        giftAdapter.notifyDataSetChanged();

        // The boxes are rebuilt, since each one takes its state when it is made.
        ll_boxes.removeAllViews();
        // This check runs after the boxes are cleared, so a tab whose tasks have gone empty shows
        // neither stale boxes nor a stale score.
        if (mTabInfo.activityTasks.isEmpty()) {
            tv_score.setText(null);
            return;
        }
        ActivityTask task = mTabInfo.activityTasks.get(0);
        // The fit starts from 22; the text is the localized progress label, a colon, a space and
        // task.total_score, so a score of 300 ends the line with 300.
        tv_score.getPaint().setTextSize(realSizeFSelf(22F));
        TvUtil.autoFitText(tv_score, UIUtil.getString(getContext(), "kg_gift_store__cumulative_progress") + ": " + task.total_score,
                tv_score.getLayoutParams().width, tv_score.getLayoutParams().height);
        List<GiftPkgInfo> tiers = task.getGiftPkgInfos();
        for (int i = 0; i < tiers.size(); i++) {
            // The box number is one-based while the reported tier is zero-based: the third box
            // shows 3 and reports tier 2.
            CumulativeBoxView boxView = new CumulativeBoxView(getContext(), i + 1, tiers.get(i), task, scale);
            // Copied into a local because the lambda needs an effectively final value.
            int tier = i;
            // Called only for a claimable box; the others open their contents themselves.
            boxView.setOnClicker(v -> {
                if (mOnActivityViewClickListener != null) {
                    mOnActivityViewClickListener.onClick(this, boxView, 0, tier);
                }
            });
            // Each box is 160 wide and as tall as the 140-high row.
            ll_boxes.addView(boxView, new LinearLayout.LayoutParams(realSizeSelf(160F), LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Only the first chain is shown.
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
        return "pay_progress";
    }
}
