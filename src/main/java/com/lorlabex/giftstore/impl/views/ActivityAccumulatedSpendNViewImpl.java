/*
 * Builds a fixed 926 x 566 design-unit activity window: a title bar, a free-box corner, a
 * horizontal row of day boxes and a current-task panel. initView creates all the views once. Each
 * time the window is attached, updateData derives freeStatus, mTaskIndex and the box list from the
 * tab info, and updateUI then draws from those fields, so updateUI depends on updateData having
 * run first. Taps go to mOnActivityViewClickListener along with the current task index and an
 * action code. On detach, the set of task indices shown is passed to BiUtil.
 */
package com.lorlabex.giftstore.impl.views;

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

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.ActivityTask;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.data.FreeGroupData;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.adapter.ActivityAccumulatedBoxAdapter;
import com.lorlabex.giftstore.impl.views.component.ActivityTitleBar;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 累计消费N天: one box per task (day) and, below them, the current task: its progress, its reward
 * and one button that claims the reward or goes to recharge. A free box sits at the top right.
 */
public class ActivityAccumulatedSpendNViewImpl extends KGActivityView {

    public ImageView freeGiftBoxView;
    public PropIconView mPropIconView;
    public TextView tv_buy;
    private ImageView ivFreeBg;
    private ActivityTitleBar titleBar;
    private TextView tv_receive, tv_task_name, tv_task_desc, tv_progress;
    private View v_progress_top;
    private RelativeLayout rl_task;
    /**
     * Kept in a field because updateData feeds it and updateUI refreshes it.
     */
    private ActivityAccumulatedBoxAdapter boxAdapter;
    private BaseImgSource baseImgSrc;
    /**
     * 1 claimable, 2 claimed, 0 no free package.
     */
    private int freeStatus;
    /**
     * The task shown below the boxes: the first one not yet claimed, or the last when all are.
     */
    private int mTaskIndex;
    /**
     * Grows by mTaskIndex on every updateUI that shows a task and is never cleared here;
     * onDetached hands it to BiUtil, and findVisibleItemIndexSet returns the same set.
     */
    private Set<Integer> mVisibleItemIndexSet;

    public ActivityAccumulatedSpendNViewImpl(ActivityTabInfo tabInfo, String actionFrom, int questionMarkRightOffset) {
        super(tabInfo, actionFrom, questionMarkRightOffset);
    }

    @Override
    protected void initView(int questionMarkRightOffset) {
        // All sizes in this class go through KGGiftStore.realSize, so 926 x 566 are design units,
        // not pixels.
        setLayoutParams(new MarginLayoutParams(realSize(926F), realSize(566F)));
        Context ctx = getContext();
        mVisibleItemIndexSet = new HashSet<>();
        baseImgSrc = KGGiftStore.get().getConfig().baseImgSrc;
        GiftImgLoader.load(mTabInfo.big_background())
                .placeholder("android_asset://kg-gift-store/sdk__window_bg.png")
                .error("android_asset://kg-gift-store/sdk__window_bg.png").asDrawable().into(this);

        titleBar = new ActivityTitleBar(ctx, 1f, 520F, 180F, 50F, false)
                .setHourglass(baseImgSrc.accumulated_spend_n_time_hourglass());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = realSize(20F);
        addView(titleBar, lp);

        // 免费宝箱: kept 75 units from the right edge, clear of a popup's close button.
        ivFreeBg = new ImageView(ctx);
        ivFreeBg.setId(VTools.getId());
        ivFreeBg.setScaleType(ImageView.ScaleType.FIT_XY);
        lp = new LayoutParams(realSize(85F), realSize(85F));
        lp.rightMargin = realSize(75F);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(ivFreeBg, lp);
        GiftImgLoader.load(baseImgSrc.accumulated_spend_n_free_box_receive_bg()).into(ivFreeBg);

        freeGiftBoxView = new ImageView(ctx);
        freeGiftBoxView.setScaleType(ImageView.ScaleType.FIT_XY);
        lp = new LayoutParams(realSize(67F), realSize(67F));
        // 9 + 67 + 9 = 85, so the box sits centred inside its 85-unit background, aligned to that
        // background's top and right edges.
        lp.topMargin = lp.rightMargin = realSize(9F);
        lp.addRule(ALIGN_TOP, ivFreeBg.getId());
        lp.addRule(ALIGN_RIGHT, ivFreeBg.getId());
        addView(freeGiftBoxView, lp);
        freeGiftBoxView.setOnClickListener(v -> {
            // Only a claimable free box reacts; it reports index 0.
            if (freeStatus == 1 && mOnActivityViewClickListener != null) {
                mOnActivityViewClickListener.onClick(this, freeGiftBoxView, 0);
            }
        });

        tv_receive = new TextView(ctx);
        tv_receive.setGravity(Gravity.CENTER);
        tv_receive.setSingleLine();
        tv_receive.setTextColor(Color.parseColor("#D3C9AA"));
        // The label spans 55 to 175 units from the right edge, around the background's 75 to 160,
        // so it overhangs the box on both sides.
        lp = new LayoutParams(realSize(120F), realSize(28F));
        lp.rightMargin = realSize(55F);
        // Aligning to the background's bottom lays the label across the foot of the box.
        lp.addRule(ALIGN_BOTTOM, ivFreeBg.getId());
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(tv_receive, lp);
        GiftImgLoader.load(baseImgSrc.accumulated_spend_n_free_txt_receive_bg())
                .error("android_asset://kg-gift-store/sdk__text_bg.png").asDrawable().into(tv_receive);

        RecyclerView rvBoxes = new RecyclerView(ctx);
        rvBoxes.setId(VTools.getId());
        // With no item animator, the full refresh in updateUI redraws boxes without change
        // animations.
        rvBoxes.setItemAnimator(null);
        rvBoxes.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rvBoxes.setLayoutManager(new LinearLayoutManager(ctx, RecyclerView.HORIZONTAL, false));
        lp = new LayoutParams(realSize(850F), realSize(162F));
        lp.leftMargin = realSize(38F);
        lp.topMargin = realSize(100F);
        addView(rvBoxes, lp);
        rvBoxes.setAdapter(boxAdapter = new ActivityAccumulatedBoxAdapter(realSize(142F)));

        // 当前任务
        rl_task = new RelativeLayout(ctx);
        // 886 = 926 - 2 * 20, so the panel keeps a 20-unit inset on both sides.
        lp = new LayoutParams(realSize(886F), realSize(270F));
        lp.leftMargin = realSize(20F);
        lp.topMargin = realSize(10F);
        lp.addRule(BELOW, rvBoxes.getId());
        addView(rl_task, lp);
        GiftImgLoader.load(baseImgSrc.accumulated_spend_n_bottom_bg())
                .placeholder("android_asset://kg-gift-store/sdk__props_bg.png")
                .error("android_asset://kg-gift-store/sdk__props_bg.png").asDrawable().into(rl_task);

        tv_task_name = new TextView(ctx);
        tv_task_name.setId(VTools.getId());
        tv_task_name.setSingleLine();
        tv_task_name.setTextColor(Color.parseColor("#F2F2E6"));
        lp = new LayoutParams(realSize(560F), realSize(40F));
        lp.leftMargin = lp.topMargin = realSize(24F);
        rl_task.addView(tv_task_name, lp);

        tv_task_desc = new TextView(ctx);
        tv_task_desc.setId(VTools.getId());
        tv_task_desc.setTextColor(Color.parseColor("#D3C9AA"));
        lp = new LayoutParams(realSize(560F), realSize(60F));
        lp.addRule(BELOW, tv_task_name.getId());
        lp.addRule(ALIGN_LEFT, tv_task_name.getId());
        rl_task.addView(tv_task_desc, lp);

        View progressBg = new View(ctx);
        progressBg.setId(VTools.getId());
        lp = new LayoutParams(realSize(560F), realSize(28F));
        lp.topMargin = realSize(20F);
        lp.addRule(BELOW, tv_task_desc.getId());
        lp.addRule(ALIGN_LEFT, tv_task_name.getId());
        rl_task.addView(progressBg, lp);
        GiftImgLoader.load(baseImgSrc.accumulated_spend_n_progress_bar_bg())
                .error("android_asset://kg-gift-store/sdk__item_area_bg.png").asDrawable().into(progressBg);

        v_progress_top = new View(ctx);
        // Starts with zero width; updateUI sets the width from the task's progress.
        lp = new LayoutParams(0, realSize(28F));
        lp.addRule(ALIGN_TOP, progressBg.getId());
        lp.addRule(ALIGN_LEFT, progressBg.getId());
        rl_task.addView(v_progress_top, lp);
        GiftImgLoader.load(baseImgSrc.accumulated_spend_n_progress_bar_top())
                .error("android_asset://kg-gift-store/sdk__small_btn_yellow.png").asDrawable().into(v_progress_top);

        // Added after the bar and in the same box as progressBg, so the count text is drawn over
        // both.
        tv_progress = new TextView(ctx);
        tv_progress.setGravity(Gravity.CENTER);
        tv_progress.setSingleLine();
        tv_progress.setTextColor(Color.WHITE);
        tv_progress.setShadowLayer(0.5f, 0.5f, realSizeF(2F), Color.BLACK);
        lp = new LayoutParams(realSize(560F), realSize(28F));
        lp.addRule(ALIGN_TOP, progressBg.getId());
        lp.addRule(ALIGN_LEFT, progressBg.getId());
        rl_task.addView(tv_progress, lp);

        int iconSize = realSize(100F);
        mPropIconView = new PropIconView(ctx, iconSize);
        mPropIconView.setCountViewParams(realSize(24F), realSizeF(16F));
        lp = new LayoutParams(iconSize, iconSize);
        lp.topMargin = realSize(24F);
        lp.rightMargin = realSize(90F);
        lp.addRule(ALIGN_PARENT_RIGHT);
        rl_task.addView(mPropIconView, lp);
        mPropIconView.setOnClickListener(v -> {
            // A claimable reward is claimed from its icon; otherwise the icon shows the contents
            // above it.
            ActivityTask task = mTabInfo.activityTasks.get(mTaskIndex);
            if (task.getRec_status() != 1) {
                // Unclaimable and already claimed rewards both open the details of the task's
                // first package instead of calling the listener.
                Util.showPropDetailsViewAtTop(v, task.getGiftPkgInfos().get(0));
            } else if (mOnActivityViewClickListener != null) {
                mOnActivityViewClickListener.onClick(this, mPropIconView, mTaskIndex, 0);
            }
        });

        tv_buy = new TextView(ctx);
        tv_buy.setGravity(Gravity.CENTER);
        tv_buy.setSingleLine();
        tv_buy.setTypeface(TypefaceManager.getCalistBFont());
        tv_buy.setTextColor(Color.WHITE);
        tv_buy.setShadowLayer(0.5f, 0.5f, realSizeF(2F), Color.BLACK);
        lp = new LayoutParams(realSize(220F), realSize(64F));
        lp.rightMargin = realSize(30F);
        lp.bottomMargin = realSize(30F);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        rl_task.addView(tv_buy, lp);
        tv_buy.setOnClickListener(v -> {
            // 1 claims the current task's reward, 0 goes to recharge. A claimed task disables the
            // button.
            if (mOnActivityViewClickListener != null) {
                int recStatus = mTabInfo.activityTasks.get(mTaskIndex).getRec_status();
                mOnActivityViewClickListener.onClick(this, tv_buy, mTaskIndex, recStatus == 1 ? 1 : 0);
            }
        });
    }

    @Override
    protected void onAttached() {
        // Runs the parent's attach work before the data is refreshed.
        super.onAttached();
        // Refreshes on every attach, so a reopened window shows the tab's current state instead of
        // the state from when it was built.
        updateData(mTabInfo);
        updateUI();
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // Sends all indices collected in mVisibleItemIndexSet, with actionFrom, once the window
        // leaves the screen.
        BiUtil.get().beforeSeenActivityTasks(mTabInfo, mVisibleItemIndexSet, actionFrom);
    }

    @Override
    public void updateData(ActivityTabInfo tabInfo) {
        mTabInfo = tabInfo;
        FreeGroupData freeGroupData = tabInfo.freeGroupData;
        // Any missing link (no group, no list, or an empty list) means there is no free package,
        // and updateUI hides the corner.
        if (freeGroupData == null || freeGroupData.giftPkgInfos == null || freeGroupData.giftPkgInfos.isEmpty()) {
            freeStatus = 0;
        } else {
            // Only the first free package decides: a set buyStatus means it is already claimed
            // (2); otherwise it is claimable (1).
            freeStatus = freeGroupData.giftPkgInfos.get(0).buyStatus() ? 2 : 1;
        }
        List<ActivityTask> tasks = tabInfo.activityTasks;
        // The default is the last index, or 0 for an empty list; the loop then picks the first
        // task with a rec_status other than 2. Examples: [2, 2, 0, 1] gives 2, [2, 2, 2] gives 2
        // (the last one), and [] gives 0.
        mTaskIndex = Math.max(tasks.size() - 1, 0);
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).getRec_status() != 2) {
                mTaskIndex = i;
                break;
            }
        }
        // A claimed day shows an open box; the current day is lit on its highlight.
        List<ActivityAccumulatedBoxAdapter.AccumulatedBoxData> boxes = new ArrayList<>();
        for (int i = 0; i < tasks.size(); i++) {
            // Example: with statuses [2, 2, 0, 1] and mTaskIndex 2, the box statuses are [2, 2, 1,
            // 0], and only box 2 shows the highlight.
            int status = tasks.get(i).getRec_status() == 2 ? 2 : (i == mTaskIndex ? 1 : 0);
            boxes.add(new ActivityAccumulatedBoxAdapter.AccumulatedBoxData().setBoxStatus(status).setShowBg(i == mTaskIndex));
        }
        // A fresh list replaces the old one on every call; updateUI then runs
        // notifyDataSetChanged.
        boxAdapter.updateAllData(boxes);
    }

    @Override
    public void updateUI() {
        titleBar.update(mTabInfo);
        boxAdapter.notifyDataSetChanged();

        // INVISIBLE keeps the corner's space in the layout, so nothing else moves when there is no
        // free box.
        int freeVisibility = freeStatus == 0 ? INVISIBLE : VISIBLE;
        ivFreeBg.setVisibility(freeVisibility);
        freeGiftBoxView.setVisibility(freeVisibility);
        tv_receive.setVisibility(freeVisibility);
        if (freeStatus != 0) {
            // The image key depends on whether the free box is claimed, with a local default box
            // as the placeholder and the fallback on error.
            String key = freeStatus == 2 ? baseImgSrc.accumulated_spend_n_free_box_received() : baseImgSrc.accumulated_spend_n_free_box_receive();
            GiftImgLoader.load(key).placeholder("android_asset://kg-gift-store/sdk__def_box.png")
                    .error("android_asset://kg-gift-store/sdk__def_box.png").into(freeGiftBoxView);
            // Each fitted view gets its base text size on its paint first, and TvUtil then fits
            // the text into the view's fixed layout-param box.
            tv_receive.getPaint().setTextSize(realSizeF(20F));
            TvUtil.autoFitText(tv_receive, UIUtil.getString(getContext(), freeStatus == 2 ? "kg_gift_store__optional_claimed" : "kg_gift_store__optional_can_claim"),
                    tv_receive.getLayoutParams().width, tv_receive.getLayoutParams().height);
        }

        // With no tasks the panel is hidden, and the early return keeps the
        // activityTasks.get(mTaskIndex) calls below from running on an empty list.
        if (mTabInfo.activityTasks.isEmpty()) {
            rl_task.setVisibility(INVISIBLE);
            return;
        }
        rl_task.setVisibility(VISIBLE);
        // Records that this task index was shown; the set is reported on detach.
        mVisibleItemIndexSet.add(mTaskIndex);
        ActivityTask task = mTabInfo.activityTasks.get(mTaskIndex);
        tv_task_name.getPaint().setTextSize(realSizeF(24F));
        TvUtil.autoFitText(tv_task_name, task.getName(), tv_task_name.getLayoutParams().width, tv_task_name.getLayoutParams().height);
        tv_task_desc.getPaint().setTextSize(realSizeF(18F));
        TvUtil.autoFitMoreLine(tv_task_desc, task.getDesc(), tv_task_desc.getLayoutParams().width, tv_task_desc.getLayoutParams().height);

        // The bar fills by task_process over task_need, capped at full; no need means empty.
        int need = task.getTask_need();
        // Examples: progress 3 with need 5 gives 0.6; progress 7 with need 5 is capped at 1; need
        // 0 gives 0, which avoids dividing by zero.
        float rate = need > 0 ? Math.min(1f, task.getTask_process() * 1f / need) : 0f;
        // The width is scaled from tv_progress, which has the same 560-unit box as progressBg, so
        // a full bar covers the whole background.
        v_progress_top.getLayoutParams().width = (int) (tv_progress.getLayoutParams().width * rate);
        // The params were changed in place, so a new layout pass has to be requested for the new
        // width to show.
        v_progress_top.requestLayout();
        tv_progress.getPaint().setTextSize(realSizeF(18F));
        TvUtil.autoFitText(tv_progress, task.getTask_process() + "/" + need, tv_progress.getLayoutParams().width, tv_progress.getLayoutParams().height);

        // Only the task's first package, and below it only that package's first item, is
        // displayed.
        GiftPkgInfo pkg = task.getGiftPkgInfos().get(0);
        // A package with no items hides the icon but keeps its space.
        mPropIconView.setVisibility(pkg.giftPkgItemInfos.isEmpty() ? INVISIBLE : VISIBLE);
        if (!pkg.giftPkgItemInfos.isEmpty()) {
            GiftPkgItemInfo item = pkg.giftPkgItemInfos.get(0);
            mPropIconView.setIconImage(item.imgQuality(), item.img(), item.imgChip(), item.defQualityImg());
            mPropIconView.setCountText(Util.formatPropsCount(item.nums));
        }

        // Claimed: the paid button; claimable: yellow; still to recharge: blue.
        String text;
        if (task.getRec_status() == 2) {
            text = "kg_gift_store__optional_claimed";
            // A claimed task always uses the local paid image, never the configured button
            // background.
            ImgLoader.load("android_asset://kg-gift-store/sdk__btn_payed.png").asDrawable().into(tv_buy);
        } else {
            text = task.getRec_status() == 1 ? "kg_gift_store__optional_can_claim" : "kg_gift_store__taskcard_go";
            String button = "android_asset://kg-gift-store/" + (task.getRec_status() == 1 ? "sdk__small_btn_yellow.png" : "sdk__small_btn_blue.png");
            // The configured background is tried first; the local yellow or blue button is both
            // the placeholder and the fallback on error, matching the task's state.
            GiftImgLoader.load(baseImgSrc.accumulated_spend_n_button_bg()).placeholder(button).error(button).asDrawable().into(tv_buy);
        }
        // Disabling the button for a claimed task stops its tap from reaching the listener.
        tv_buy.setEnabled(task.getRec_status() != 2);
        tv_buy.getPaint().setTextSize(realSizeF(26F));
        TvUtil.autoFitText(tv_buy, UIUtil.getString(getContext(), text), tv_buy.getLayoutParams().width, tv_buy.getLayoutParams().height);
    }

    /**
     * Only the current task is on screen.
     */
    @Override
    public int findFirstVisibleItemPosition() {
        return mTaskIndex;
    }

    @Override
    public int findLastVisibleItemPosition() {
        return mTaskIndex;
    }

    @Override
    public Set<Integer> findVisibleItemIndexSet() {
        return mVisibleItemIndexSet;
    }

    @Override
    public String getActivityType() {
        // The type key that identifies this activity layout.
        return "accumulated_spend_n";
    }
}
