/*
 * Builds and runs a gift-store task card. The left side shows a bonus percent, a slogan with the
 * reward cap, a countdown, the package's props and gold, and a buy button. The right side shows a
 * task list on a background loaded from the tab's `task_bg` URL. `updateData` loads the props of
 * package 0 of chain 0. `onAttached` then starts a one-second countdown and calls `updateUI`,
 * which fetches tasks from the server and fills in the texts and the buy button. `updateTaskList`
 * turns each list into a bonus sum and the `isTaskOver` flag, which `startBuy` reads to decide
 * whether to show a one-time guide dialog before forwarding the buy click.
 */
package com.lorlabex.giftstore.impl.views;

import static android.util.TypedValue.COMPLEX_UNIT_PX;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.giftstore.KGApi;
import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.TaskInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.ActivityTaskGiftPkgPropAdapter;
import com.lorlabex.giftstore.impl.adapter.TaskAdapter;
import com.lorlabex.giftstore.impl.diveder.RecyclerViewDivider;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.BigDecimalUtil;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.giftstore.views.KGTextSwitcher;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.IToast;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import kg.sdk.giftstore.R;

import org.json.JSONObject;

/**
 * The root is a relative layout. The fixed-ratio task card sits at its end, and a content area
 * fills the space to the start of the card.
 */
public class ActivityTaskCardViewImpl extends KGActivityView implements View.OnClickListener {

    /**
     * Public buy button. Its text, background and listener are set in `updateUI` from the
     * remaining purchase count of package 0.
     */
    public MagicTextView tvBuy;
    private ImageView ivPlus, mIvHourglass;
    private TextView tvGoldBase, tvSlogan, tvTotalPercent, tvTime, tvTitle;
    private KGTextSwitcher tsGoldPlus, tsPercent;
    private ActivityTaskGiftPkgPropAdapter mPropsAdapter;
    private TaskAdapter mTaskAdapter;
    /**
     * 最后一次完成的任务
     */
    private TaskInfo mTaskInfo;
    /**
     * 每次任务完成后、左上侧概率加成的数据展示
     */
    private BigDecimal mPercent;
    /**
     * Self-rescheduling tick. Each run refreshes the countdown text and posts itself again one
     * second later on the main handler. Once `isDetached()` is true it stops posting, which ends
     * the loop.
     */
    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            handleTimeAndCount();
            if (!isDetached()) {
                ThreadPools.getInstance().getMainHandler().postDelayed(this, 1000L);
            }
        }
    };

    /**
     * True once the last fetched task list has every task at status 1, and also for an empty list.
     * While true, `startBuy` skips the guide dialog.
     */
    private boolean isTaskOver = false;
    /**
     * Reused countdown buffer. Each tick clears it with `setLength(0)` and refills it, so it holds
     * only the latest text.
     */
    private final StringBuilder timeAndCount;

    public ActivityTaskCardViewImpl(ActivityTabInfo tabInfo, String actionFrom, int questionMarkRightOffset) {
        super(tabInfo, actionFrom, questionMarkRightOffset);
        setId(VTools.getId());
        timeAndCount = new StringBuilder();
    }

    @Override
    protected void initView(int questionMarkRightOffset) {

        setLayoutParams(new MarginLayoutParams(MATCH_PARENT, MATCH_PARENT));

        Context ctx = getContext();
        // Loaded once per `initView`. The factory lambdas capture it, so it is shared by the base
        // gold text and by every view the bonus-gold switcher creates.
        Typeface typeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/CALISTB.TTF");

        Animation slideInBottom = AnimationUtils.loadAnimation(ctx, R.anim.kg_sdk_giftstore__slide_in_bottom);
        Animation slideOutTop = AnimationUtils.loadAnimation(ctx, R.anim.kg_sdk_giftstore__slide_out_top);

        int mar = KGGiftStore.realSize(26f);
        // The card is as tall as the activity content view, minus a 27-unit offset and a 26-unit
        // margin above and below. For example, a 800 px content view with sizes taken as-is gives
        // 800 − 27 − 52 = 721.
        float cardHeight = KGTools.getActivityContentView(KGTools.getActivity()).getHeight() - KGGiftStore.realSize(27f) - mar * 2;

        // Caps the height at 1058 units so the card stops growing on tall screens.
        if (cardHeight > KGGiftStore.realSize(1058f))
            cardHeight = KGGiftStore.realSize(1058f);

        // Width follows height at a 1 : 1.05 ratio. For example, a height of 721 gives a width of
        // about 686.7, truncated to 686 by the int casts below.
        float cardWidth = cardHeight / 1.05f;

        LinearLayout layoutCard = new LinearLayout(ctx);
        layoutCard.setId(VTools.getId());
        layoutCard.setOrientation(LinearLayout.VERTICAL);

        // The casts drop the fractional pixels of the computed card size.
        RelativeLayout.LayoutParams rpLayoutCard = new RelativeLayout.LayoutParams((int) cardWidth, (int) cardHeight);
        rpLayoutCard.addRule(RelativeLayout.ALIGN_PARENT_END);
        rpLayoutCard.addRule(RelativeLayout.RIGHT_OF);
        rpLayoutCard.setMargins(0, KGGiftStore.realSize(13f), KGGiftStore.realSize(10f), KGGiftStore.realSize(13f));

        addView(layoutCard, rpLayoutCard);

        // The tab's background image is loaded into the card. The bundled list background is used
        // both while loading and if the load fails.
        GiftImgLoader.load(mTabInfo.task_bg())
                .placeholder("android_asset://kg-gift-store/sdk__critical_product_list_bg.png")
                .error("android_asset://kg-gift-store/sdk__critical_product_list_bg.png").asDrawable().into(layoutCard);

        RelativeLayout layoutContent = new RelativeLayout(ctx);
        layoutContent.setId(VTools.getId());

        RelativeLayout.LayoutParams rpLayoutContent = new RelativeLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT);
        rpLayoutContent.addRule(RelativeLayout.ALIGN_PARENT_START);
        // Placing the content area to the start of the card limits its width to whatever the card
        // leaves free.
        rpLayoutContent.addRule(RelativeLayout.START_OF, layoutCard.getId());
        rpLayoutContent.addRule(RelativeLayout.CENTER_VERTICAL);
        rpLayoutContent.setMarginStart(KGGiftStore.realSize(30f));

        addView(layoutContent, rpLayoutContent);

        int mHeight = KGGiftStore.realSize(38f);
        int mStart = Color.parseColor("#FFFED2");
        int mEnd = Color.parseColor("#F1C483");
        int[] gradientColors = { mStart, mEnd };
        // Gradient stops: the light colour at the top blends into the gold by 65% of `mHeight`.
        // `CLAMP` holds the gold colour for any text drawn below `mHeight`.
        float[] position = { 0.00f, 0.65f };
        tsPercent = new KGTextSwitcher(ctx);
        tsPercent.setId(VTools.getId());
        // Each view the switcher creates gets its own gradient shader with the same colours and
        // height as the title.
        tsPercent.setFactory(() -> {
            TextView tv = new TextView(KGTools.getActivity());
            tv.setTextColor(Color.parseColor("#F3CD8F"));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(28f));
            Shader shader = new LinearGradient(0f, 0f, 0f, mHeight, gradientColors, position, Shader.TileMode.CLAMP);
            tv.getPaint().setShader(shader);
            return tv;
        });
        tsPercent.setInAnimation(slideInBottom);
        tsPercent.setOutAnimation(slideOutTop);

        // Pinned to the end of the content area with the same 57-unit top margin as the title, so
        // the percent shares the title's row at its far end.
        RelativeLayout.LayoutParams rpTsPercent = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        rpTsPercent.addRule(RelativeLayout.ALIGN_PARENT_END);
        rpTsPercent.topMargin = KGGiftStore.realSize(57f);
        rpTsPercent.setMarginStart(KGGiftStore.realSize(5f));

        layoutContent.addView(tsPercent, rpTsPercent);

        tvTitle = new TextView(ctx);
        tvTitle.setId(VTools.getId());
        tvTitle.setTextColor(Color.parseColor("#F3CD8F"));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(22f));
        tvTitle.setGravity(Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams rpTvTitle = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        rpTvTitle.addRule(RelativeLayout.ALIGN_PARENT_START);
        // The title ends where the percent switcher starts, so a long title cannot overlap the
        // percent.
        rpTvTitle.addRule(RelativeLayout.START_OF, tsPercent.getId());
        rpTvTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rpTvTitle.topMargin = KGGiftStore.realSize(57f);

        layoutContent.addView(tvTitle, rpTvTitle);

        Shader shaderTitle = new LinearGradient(0f, 0f, 0f, mHeight, gradientColors, position, Shader.TileMode.CLAMP);
        tvTitle.getPaint().setShader(shaderTitle);

        KGTextSwitcher tsPercentUP = new KGTextSwitcher(ctx);
        tsPercentUP.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView tv = new TextView(KGTools.getActivity());
                tv.setTextColor(Color.parseColor("#FF6E22"));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(15f));
                return tv;
            }
        });
        tsPercentUP.setInAnimation(slideInBottom);
        tsPercentUP.setOutAnimation(slideOutTop);

        // Placed right after the percent switcher. The negative top margin lifts it 8 units above
        // the switcher's top edge.
        RelativeLayout.LayoutParams rpTsPercentUP = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        rpTsPercentUP.addRule(RelativeLayout.END_OF, tsPercent.getId());
        rpTsPercentUP.addRule(RelativeLayout.ALIGN_TOP, tsPercent.getId());
        rpTsPercentUP.topMargin = -KGGiftStore.realSize(8f);

        layoutContent.addView(tsPercentUP, rpTsPercentUP);

        tvSlogan = new TextView(ctx);
        tvSlogan.setId(VTools.getId());
        tvSlogan.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(16f));
        tvSlogan.setTextColor(Color.parseColor("#F3CD8F"));

        RelativeLayout.LayoutParams rpTvSlogan = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        rpTvSlogan.addRule(RelativeLayout.BELOW, tvTitle.getId());
        rpTvSlogan.addRule(RelativeLayout.ALIGN_START, tvTitle.getId());
        rpTvSlogan.topMargin = KGGiftStore.realSize(10f);

        layoutContent.addView(tvSlogan, rpTvSlogan);

        tvTotalPercent = new TextView(ctx);
        tvTotalPercent.setTextColor(Color.parseColor("#F3CD8F"));
        tvTotalPercent.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(20f));

        RelativeLayout.LayoutParams rpTvTotalPercent = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        rpTvTotalPercent.addRule(RelativeLayout.END_OF, tvSlogan.getId());
        rpTvTotalPercent.addRule(RelativeLayout.ALIGN_BOTTOM, tvSlogan.getId());
        rpTvTotalPercent.setMarginStart(KGGiftStore.realSize(3f));
        // The negative bottom margin moves this text 2 units below the slogan's bottom line.
        rpTvTotalPercent.bottomMargin = -KGGiftStore.realSize(2f);
        layoutContent.addView(tvTotalPercent, rpTvTotalPercent);

        mIvHourglass = new ImageView(ctx);
        mIvHourglass.setId(VTools.getId());

        // `handleTimeAndCount` shows or hides the hourglass depending on whether the countdown
        // text is empty.
        RelativeLayout.LayoutParams rpIvHourglass = new RelativeLayout.LayoutParams(KGGiftStore.realSize(22f), KGGiftStore.realSize(28f));
        rpIvHourglass.addRule(RelativeLayout.BELOW, tvSlogan.getId());
        rpIvHourglass.addRule(RelativeLayout.ALIGN_START, tvSlogan.getId());
        rpIvHourglass.topMargin = KGGiftStore.realSize(14f);

        layoutContent.addView(mIvHourglass, rpIvHourglass);

        ImgLoader.load("android_asset://kg-gift-store/sdk__time_count_down.png").asDrawable().into(mIvHourglass);

        tvTime = new TextView(ctx);
        tvTime.setTextColor(Color.parseColor("#00EE38"));
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(18f));
        tvTime.setGravity(Gravity.CENTER_VERTICAL);

        // The fixed 28-unit height matches the hourglass. `handleTimeAndCount` reads this height
        // as the limit for auto-fitting the countdown text.
        RelativeLayout.LayoutParams rpTvTime = new RelativeLayout.LayoutParams(WRAP_CONTENT, KGGiftStore.realSize(28f));
        rpTvTime.addRule(RelativeLayout.END_OF, mIvHourglass.getId());
        rpTvTime.addRule(RelativeLayout.ALIGN_TOP, mIvHourglass.getId());
        rpTvTime.setMarginStart(KGGiftStore.realSize(10f));

        layoutContent.addView(tvTime, rpTvTime);

        LinearLayout layoutProps = new LinearLayout(ctx);
        layoutProps.setId(VTools.getId());
        layoutProps.setOrientation(LinearLayout.VERTICAL);
        layoutProps.setGravity(Gravity.CENTER_VERTICAL);

        // Fixed 920 × 274 panel holding, top to bottom: the claim hint, the gold row, and the
        // props list.
        RelativeLayout.LayoutParams rpLayoutProps = new RelativeLayout.LayoutParams(KGGiftStore.realSize(920f), KGGiftStore.realSize(274f));
        rpLayoutProps.addRule(RelativeLayout.BELOW, mIvHourglass.getId());
        rpLayoutProps.addRule(RelativeLayout.ALIGN_PARENT_START);
        rpLayoutProps.topMargin = KGGiftStore.realSize(20f);

        layoutContent.addView(layoutProps, rpLayoutProps);

        ImgLoader.load("android_asset://kg-gift-store/sdk__props_bg.png").asDrawable().into(layoutProps);

        TextView clickToFill = new TextView(ctx);
        clickToFill.setId(VTools.getId());
        clickToFill.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(16f));
        clickToFill.setTextColor(Color.parseColor("#E3C188"));
        clickToFill.setText(UIUtil.getString(getContext(), "kg_gift_store__taskcard_claim_now"));

        RelativeLayout.LayoutParams rpClickToFill = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);

        layoutProps.addView(clickToFill, rpClickToFill);

        LinearLayout layoutGold = new LinearLayout(ctx);
        layoutGold.setId(VTools.getId());
        layoutGold.setOrientation(LinearLayout.HORIZONTAL);
        layoutGold.setGravity(Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams layoutGoldParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, KGGiftStore.realSize(60f));
        layoutGoldParams.topMargin = KGGiftStore.realSize(9f);
        layoutProps.addView(layoutGold, layoutGoldParams);

        ImageView ivGold = new ImageView(ctx);
        ivGold.setId(VTools.getId());
        layoutGold.addView(ivGold, new RelativeLayout.LayoutParams(KGGiftStore.realSize(60f), KGGiftStore.realSize(60f)));
        ImgLoader.load("android_asset://kg-gift-store/sdk__icon_big_gold.png").asDrawable().into(ivGold);

        int dp_5 = KGGiftStore.realSize(5f);

        tvGoldBase = new TextView(ctx);
        tvGoldBase.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tvGoldBase.setSingleLine();
        tvGoldBase.setTypeface(typeface);
        tvGoldBase.setTextColor(Color.rgb(0xFF, 0xCD, 0x40));
        // The text size is given in pixels, taken from `realSizeF`.
        tvGoldBase.setTextSize(COMPLEX_UNIT_PX, KGGiftStore.realSizeF(28f));
        tvGoldBase.setShadowLayer(0, 0, KGGiftStore.realSizeF(2f), KGGiftStoreViewImpl.SHADOW_COLOR);

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(WRAP_CONTENT, KGGiftStore.realSize(40f));
        layoutParams2.setMarginStart(KGGiftStore.realSize(9f));
        layoutGold.addView(tvGoldBase, layoutParams2);

        int[] colors = { Color.rgb(255, 255, 177), Color.rgb(255, 205, 64) };
        float[] positions = { 0.00f, 0.65f };
        // Vertical gradient over the text box height minus 5 units. This shader object is also set
        // on every bonus-gold view, so base and bonus amounts are coloured alike.
        Shader shader = new LinearGradient(0, 0, 0, layoutParams2.height - dp_5, colors, positions, Shader.TileMode.CLAMP);
        tvGoldBase.getPaint().setShader(shader);

        // Plus icon between the base and bonus gold. `updateTaskList` shows it only for gold
        // rewards with a positive bonus.
        ivPlus = new ImageView(ctx);

        RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(35f), KGGiftStore.realSize(37f));
        ivParams.setMargins(KGGiftStore.realSize(9f), KGGiftStore.realSize(5f), 0, 0);

        layoutGold.addView(ivPlus, ivParams);

        ImgLoader.load("android_asset://kg-gift-store/sdk__gold_plus.png").asDrawable().into(ivPlus);

        tsGoldPlus = new KGTextSwitcher(ctx);
        tsGoldPlus.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView tv = new TextView(KGTools.getActivity());
                tv.setTypeface(typeface);
                tv.setTextColor(Color.rgb(0xFF, 0xCD, 0x40));
                tv.setTextSize(COMPLEX_UNIT_PX, KGGiftStore.realSizeF(28f));
                tv.setShadowLayer(0, 0, KGGiftStore.realSizeF(2f), KGGiftStoreViewImpl.SHADOW_COLOR);
                tv.getPaint().setShader(shader);
                return tv;
            }
        });
        tsGoldPlus.setInAnimation(slideInBottom);
        tsGoldPlus.setOutAnimation(slideOutTop);

        LinearLayout.LayoutParams tvPlusParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        tvPlusParams.setMarginStart(KGGiftStore.realSize(9f));
        layoutGold.addView(tsGoldPlus, tvPlusParams);

        int dp_78 = KGGiftStore.realSize(78f);
        int dp_12 = KGGiftStore.realSize(12f);
        int dp_10 = KGGiftStore.realSize(10f);
        int dp_30 = KGGiftStore.realSize(30f);

        // List height is 10 + 78 + 30 + 10 = 128 units: top padding, a 108-unit item and bottom
        // padding.
        int propsHeight = dp_10 * 2 + dp_78 + dp_30;

        RecyclerView rvProps = new RecyclerView(getContext());
        rvProps.setId(VTools.getId());
        rvProps.setHasFixedSize(true);
        rvProps.setItemAnimator(null);
        rvProps.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        rvProps.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        rvProps.setPadding(0, dp_10, 0, dp_10);

        layoutProps.addView(rvProps, new RelativeLayout.LayoutParams(MATCH_PARENT, propsHeight));

        rvProps.addItemDecoration(new RecyclerViewDivider(dp_12));
        // The adapter receives 78 and 108 units, the two item dimensions the list height above was
        // sized for.
        rvProps.setAdapter(mPropsAdapter = new ActivityTaskGiftPkgPropAdapter(dp_78, dp_78 + dp_30));
        mPropsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View view, int position) {
                ViewGroup rootView = KGTools.getActivityContentView(KGTools.getActivity());
                int[] givenLocation = new int[2];
                view.getLocationInWindow(givenLocation);
                // The anchor point is the clicked item's top-right corner in window coordinates,
                // so the details view is placed from the item's right edge.
                givenLocation[0] += view.getWidth();
                GiftPkgChainInfo chainInfo = mTabInfo.giftPkgChainInfos.get(0);
                // The item position indexes the items of package 0, the package this card shows
                // (see updateData) and buys, whatever curGiftPkgIndex says.
                GiftPkgInfo pkgInfo = chainInfo.giftPkgInfos.get(0);
                Util.showPropDetailsView(rootView, givenLocation, pkgInfo.giftPkgItemInfos.get(position));
            }
        });

        /* 下方购买按钮 */
        tvBuy = new MagicTextView(ctx);
        tvBuy.setId(VTools.getId());
        // The size is passed to `MagicTextView`'s own `setTextSize`, without the pixel unit used
        // for the other text views.
        tvBuy.setTextSize(KGGiftStore.realSize(26f));
        tvBuy.setTextColor(Color.WHITE);
        tvBuy.setTypeface(TypefaceManager.getCalistBFont());
        tvBuy.setShadow(KGGiftStore.realSize(1f), KGGiftStoreViewImpl.SHADOW_COLOR);

        // Fixed 310 × 60 button, centred horizontally and kept 20 units above the bottom of the
        // content area.
        RelativeLayout.LayoutParams tvBuyParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(310f), KGGiftStore.realSize(60f));
        tvBuyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tvBuyParams.bottomMargin = KGGiftStore.realSize(20f);
        tvBuyParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        layoutContent.addView(tvBuy, tvBuyParams);

        TextView taskTitle = new TextView(ctx);
        taskTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(18f));
        taskTitle.setTextColor(Color.parseColor("#976C38"));
        taskTitle.setTypeface(null, Typeface.BOLD);
        taskTitle.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams layoutParamsTitle = new LinearLayout.LayoutParams(KGGiftStore.realSize(415f), KGGiftStore.realSize(46f));
        layoutParamsTitle.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParamsTitle.topMargin = KGGiftStore.realSize(40f);

        layoutCard.addView(taskTitle, layoutParamsTitle);
        taskTitle.setText(UIUtil.getString(getContext(), "kg_gift_store__taskcard_right_title"));

        ImgLoader.load("android_asset://kg-gift-store/sdk__task_list_title_bg.png").asDrawable().into(taskTitle);

        RecyclerView taskList = new RecyclerView(getContext());
        taskList.setId(VTools.getId());
        taskList.setHasFixedSize(true);
        taskList.setItemAnimator(null);
        taskList.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        taskList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayout.VERTICAL, false));

        // Fills the card's remaining height below the title, keeping 40 units clear at the bottom.
        LinearLayout.LayoutParams layoutParamsTask = new LinearLayout.LayoutParams(KGGiftStore.realSize(415f), MATCH_PARENT);
        layoutParamsTask.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParamsTask.bottomMargin = KGGiftStore.realSize(40f);

        layoutCard.addView(taskList, layoutParamsTask);

        taskList.addItemDecoration(new RecyclerViewDivider(dp_12));
        taskList.setAdapter(mTaskAdapter = new TaskAdapter());
        // Task rows report two actions: the critical button completes the task on the server, and
        // the go button hands the task id to the host app.
        mTaskAdapter.setTaskClickListener(new TaskAdapter.TaskClickListener() {
            @Override
            public void onCriticalClick(TaskInfo taskInfo) {
                taskDone(taskInfo);
            }

            @Override
            public void onGotoClick(String taskId) {
                gotoGame(taskId);
            }
        });

    }

    @Override
    protected void onAttached() {
        // Order matters. `updateData` stores the tab and loads the props, the countdown paints the
        // time at once and schedules the next tick, then `updateUI` reads `mTabInfo` for the texts
        // and the task request.
        updateData(mTabInfo);
        countdown.run();
        updateUI();
    }

    @Override
    public void updateData(ActivityTabInfo tabInfo) {

        // The tab is stored before extracting the package. Even if extraction fails, later calls
        // still read this tab.
        mTabInfo = tabInfo;
        /* 从giftPkgChainInfo中取出单个giftPkg */
        try {
            GiftPkgChainInfo chainInfo = tabInfo.giftPkgChainInfos.get(0);
            GiftPkgInfo giftPkgInfo = chainInfo.giftPkgInfos.get(0);
            mPropsAdapter.updateAllData(giftPkgInfo.giftPkgItemInfos);
            mPropsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            KGLog.e("[sdk-log-gift-store]", "ActivityTaskCardViewImpl data error!");
        }
    }

    @Override
    public void updateUI() {

        handleTimeAndCount();

        // Starts an asynchronous fetch. The task list and bonus figures update later in the
        // callback, after the texts below are already set.
        refreshTaskList(false);

        tvTitle.setText(UIUtil.getString(getContext(), "kg_gift_store__taskcard_left_title"));

        String hintTemplate = UIUtil.getString(getContext(), "kg_gift_store__taskcard_left_subtitle");

        // The reward cap is a fraction shown as a percent. For example, 0.3 × 100 gives 30,
        // rendered through `toUpLongString` as "  30%". The two leading spaces are part of the
        // string that gets enlarged.
        BigDecimal limitPercent = new BigDecimal(mTabInfo.rewardLimit).multiply(new BigDecimal(100));
        String taskLimit = "  " + BigDecimalUtil.toUpLongString(limitPercent) + "%";

        String hintFormat = StrUtil.formatStr(hintTemplate, taskLimit);
        // The last occurrence of the formatted cap is located so only that part is enlarged to 20
        // units. The template must contain the placeholder; otherwise the index is −1 and
        // `setSpan` throws.
        int index = hintFormat.lastIndexOf(taskLimit);
        SpannableString hint = new SpannableString(hintFormat);
        hint.setSpan(new AbsoluteSizeSpan(KGGiftStore.realSize(20f)), index, index + taskLimit.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvSlogan.setText(hint);

        /* 取出giftPkgChainInfos中的giftPkg */
        GiftPkgChainInfo chainInfo = mTabInfo.giftPkgChainInfos.get(0);
        GiftPkgInfo giftPkgInfo = chainInfo.giftPkgInfos.get(0);
        Spannable priceSpanned = giftPkgInfo.priceSpanned();

        // `times` is the remaining purchase count. At 1 or more the button shows the price and
        // starts the buy flow; at 0 or below it is disabled and shows the purchased text and paid
        // background.
        tvBuy.setEnabled(giftPkgInfo.times >= 1);
        if (giftPkgInfo.times >= 1) {
            tvBuy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startBuy();
                }
            });
            tvBuy.setText(priceSpanned);
            ImgLoader.load("android_asset://kg-gift-store/sdk__btn_buy.png").asDrawable().into(tvBuy);
        } else {
            tvBuy.setText(UIUtil.getString(getContext(), "kg_gift_store__optional_purchased"));
            ImgLoader.load("android_asset://kg-gift-store/sdk__btn_payed.png").asDrawable().into(tvBuy);
        }

        // Base gold comes straight from the package. `updateTaskList` later parses the same string
        // as a number to compute the bonus.
        tvGoldBase.setText(giftPkgInfo.gold);
    }

    private void refreshTaskList(final boolean trigger) {
        // Asynchronous fetch for this window and activity. `trigger` is true only after a task was
        // just completed, so the report below goes out only then.
        KGApi.getTaskList(mTabInfo.windowId, mTabInfo.activityId, false,
                new KGApi.ActivityEventCallback<List<TaskInfo>>() {
                    @Override
                    public void onSucceed(boolean dot, List<TaskInfo> taskInfos) {
                        // Once detached, the view is not updated, but the report below still runs.
                        if (!isDetached()) {
                            updateTaskList(taskInfos);
                        }
                        // The report combines the last completed task with the freshly fetched
                        // list, so it reflects the state after completion. It is skipped when no
                        // task has completed yet.
                        if (trigger) {
                            if (mTaskInfo != null) {
                                BiUtil.get().taskCardCrit(mTabInfo, mTaskInfo, taskInfos);
                            }
                        }
                    }

                    @Override
                    public void onError(String msg) {
                    }
                });
    }

    private void taskDone(final TaskInfo taskInfo) {
        final KGApi api = new KGApi();
        // The activity id is sent as a string. The task id is passed as it stands.
        api.taskDone(mTabInfo.windowId, String.valueOf(taskInfo.activity_id),
                taskInfo.activity_task_id, new KGApi.LoadCallback<Long>() {
                    @Override
                    public void onSucceed(Long aLong) {
                        // Recorded only after the server accepts the completion, so the report in
                        // `refreshTaskList` names a task the server has marked done.
                        mTaskInfo = taskInfo;
                        refreshTaskList(true);
                    }

                    @Override
                    public void onError(String msg) {
                        // The task is not done on the server: the user is told and the list
                        // reloaded to the server's state.
                        IToast.show(getContext(), UIUtil.getString(getContext(), R.string.kg_gift_store__conn_failed_please_try_again),
                                UIUtil.getDrawableId(getContext(), "sdk__toast_bg"));
                        refreshTaskList(false);
                    }
                });
    }

    private void gotoGame(String taskId) {
        KGGiftStore store = KGGiftStore.get();
        OnGiftStoreCallback callback = store.getCallback();
        if (callback != null) {
            // The host receives
            // `{"code":0,"message":"ok","data":{"type":"openGameTask","task_id":<taskId>}}`. With
            // no callback registered, the go click does nothing.
            JSONObject json = new JSONObject();
            JsonUtil.put(json, "code", 0);
            JsonUtil.put(json, "message", "ok");
            JSONObject data = JsonUtil.put("type", "openGameTask");
            JsonUtil.put(data, "task_id", taskId);
            JsonUtil.put(json, "data", data);
            callback.onGiftStoreCallback(json);
        }
    }

    private void startBuy() {
        KGConfig config = KGGiftStore.get().getConfig();
        boolean showGuide = config.isShowGuideByType("buy_task_package");
        // The guide appears only while tasks remain unfinished and the "buy_task_package" guide
        // flag is still set.
        if (!isTaskOver && showGuide) {
            // The flag is cleared before the dialog shows, so the guide appears once whichever
            // button closes it.
            config.setNoShowGuideByType("buy_task_package");
            KGHintView.create()
                    .setWindowGroupId(KGGiftStore.GROUP_VIEW_ID)
                    .setWindowId(KGHintView.class.getName())
                    .setTitleText(UIUtil.getString(getContext(), "kg_gift_store__note"))
                    .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                    .setFirstBtnText(UIUtil.getString(getContext(), "kg_gift_store__taskcard_cancel"))
                    .setMessage(UIUtil.getString(getContext(), "kg_gift_store__taskcard_buy_tips"))
                    .setMessageGravity(Gravity.CENTER)
                    .setFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                        @Override
                        public void onClick(KGHintView window, View view) {
                            window.closeCurrentWindow();
                        }
                    })
                    .setSecondBtnBackground("android_asset://kg-gift-store/sdk__small_btn_yellow.png")
                    .setSecondBtnText(UIUtil.getString(getContext(), "kg_gift_store__taskcard_buy_more"))
                    .setSecondBtnClickListener(new OnKGClickListener<KGHintView>() {
                        @Override
                        public void onClick(KGHintView window, View view) {
                            window.closeCurrentWindow();
                            // Buy more forwards the same click, with position 0, as the direct
                            // path below. Cancel and close only dismiss the dialog.
                            mOnActivityViewClickListener.onClick(ActivityTaskCardViewImpl.this, tvBuy, 0);
                        }
                    })
                    .setCloseBtnClickListener(new OnKGClickListener<KGHintView>() {
                        @Override
                        public void onClick(KGHintView window, View view) {
                            window.closeCurrentWindow();
                        }
                    })
                    .show();
        } else {
            // No guide needed: the buy click goes straight to the activity view listener with
            // position 0.
            super.mOnActivityViewClickListener.onClick(this, tvBuy, 0);
        }
    }

    @Override
    public String getActivityType() {
        // Type key this card reports for itself.
        return "task_card";
    }

    @Override
    public int findFirstVisibleItemPosition() {
        // The card has no scrolling item list of its own. It reports position 0 for both the first
        // and last visible item.
        return 0;
    }

    @Override
    public int findLastVisibleItemPosition() {
        return 0;
    }

    @Override
    public Set<Integer> findVisibleItemIndexSet() {
        // Returns null instead of a set of visible indices.
        return null;
    }

    /**
     * Puts the fetched tasks into the task adapter, then recomputes the bonus sum, the finished
     * flag and the bonus display from them.
     */
    public void updateTaskList(List<TaskInfo> taskInfos) {
        GiftPkgChainInfo chainInfo = mTabInfo.giftPkgChainInfos.get(0);
        GiftPkgInfo giftPkgInfo = chainInfo.giftPkgInfos.get(0);
        // When the package has no purchases left, the task adapter is switched to its paid state.
        // Nothing in this class sets it back to false.
        if (giftPkgInfo.times < 1) {
            mTaskAdapter.setPayStatus(true);
        }
        mTaskAdapter.updateAllData(taskInfos);
        mTaskAdapter.notifyDataSetChanged();

        // The sum starts at 1 (the base rate), and each status-2 task adds its `probability_val`.
        // For example, tasks at 0.10 and 0.25 give 1.35; with none, the sum stays 1.
        BigDecimal mLevelSum = new BigDecimal(1);
        boolean finish = true;
        for (TaskInfo taskInfo : taskInfos) {
            if (taskInfo.status == 2) {
                mLevelSum = mLevelSum.add(taskInfo.probability_val);
            }
            // Any task not at status 1 keeps `finish` false. An empty list leaves it true.
            if (taskInfo.status != 1) {
                finish = false;
            }
        }
        isTaskOver = finish;

        // The total rate is shown as a percent. For example, 1.35 × 100 gives "+135%", and no
        // status-2 tasks gives "+100%".
        BigDecimal mul100 = mLevelSum.multiply(new BigDecimal(100));

        tsPercent.setText("+" + BigDecimalUtil.toUpLongString(mul100) + "%");

        // The bonus part alone: 1.35 − 1 = 0.35. It is 0 when no status-2 task exists.
        mPercent = mLevelSum.subtract(new BigDecimal(1));
        if ("gold".equals(mTabInfo.rewardType)) {
            if (mPercent.compareTo(new BigDecimal(0)) > 0) {
                ivPlus.setVisibility(View.VISIBLE);
                // Bonus gold is the bonus rate times the package gold. For example, 0.35 × 1000
                // gives 350. `gold` must parse as a decimal number, or `new BigDecimal` throws
                // `NumberFormatException`.
                BigDecimal mulGold = mPercent.multiply(new BigDecimal(giftPkgInfo.gold));
                String strGold = BigDecimalUtil.toUpLongString(mulGold);
                tsGoldPlus.setText(strGold, KGGiftStore.realSize(28f));
            } else {
                ivPlus.setVisibility(View.INVISIBLE);
                tsGoldPlus.setText("");
            }
        } else {
            // For non-gold rewards, the bonus rate goes to the props adapter instead, and every
            // item is rebound so each shows the new rate.
            ivPlus.setVisibility(View.INVISIBLE);
            mPropsAdapter.setPercent(mPercent);
            for (int i = 0; i < mPropsAdapter.getItemCount(); i++) {
                mPropsAdapter.notifyItemChanged(i);
            }
        }
    }

    private void handleTimeAndCount() {
        // Reads the shared tab once. The null check covers any tick that runs before a tab is set.
        ActivityTabInfo tabInfo = mTabInfo;
        if (tabInfo != null) {
            timeAndCount.setLength(0);
            long timeInMS = KGGiftStore.get().getConfig().syncServerTime();
            // Remaining whole seconds until the tab's end, based on synced server time. For
            // example, 90,500 ms left gives 90; the division truncates, and the value goes
            // negative after the end.
            int second = (int) ((tabInfo.endTime - timeInMS) / 1000L);
            Util.conversion(timeAndCount, second, Integer.MAX_VALUE);
            // Visibility is changed only when it differs from the needed state. An empty
            // conversion hides the hourglass, and any text shows it.
            if (timeAndCount.length() == 0 && mIvHourglass.getVisibility() == View.VISIBLE) {
                mIvHourglass.setVisibility(INVISIBLE);
            } else if (timeAndCount.length() > 0 && mIvHourglass.getVisibility() != View.VISIBLE) {
                mIvHourglass.setVisibility(View.VISIBLE);
            }
            if (!tabInfo.giftPkgChainInfos.isEmpty()) {
                GiftPkgChainInfo chainInfo = tabInfo.giftPkgChainInfos.get(0);
                // Package 0 is the one this card shows and buys.
                GiftPkgInfo pkgInfo = chainInfo.giftPkgInfos.get(0);
                // The purchase-count hint follows the time, separated by two spaces only when time
                // text is present. With no time, the hint stands alone.
                if (!TextUtils.isEmpty(pkgInfo.timesHint())) {
                    if (timeAndCount.length() > 0) {
                        timeAndCount.append("  ");
                    }
                    timeAndCount.append(pkgInfo.timesHint());
                }
            }
            int height = tvTime.getLayoutParams().height;
            // The paint size is reset to 22 units before each fit, so fitting always starts from
            // the same size rather than from the previous tick's result.
            tvTime.getPaint().setTextSize(KGGiftStore.realSizeF(22f));
            // The combined text is fitted into a 260-unit width and the fixed 28-unit height read
            // above.
            TvUtil.autoFitText(tvTime, timeAndCount.toString(), KGGiftStore.realSize(260f), height);
        }
    }

    @Override
    public void onClick(View view) {
        // The first chain is read before the listener check, so an empty chain list throws even
        // when no listener is set. The click forwards package index 0, the package this card
        // shows and buys.
        GiftPkgChainInfo chainInfo = mTabInfo.giftPkgChainInfos.get(0);
        // Clicks are forwarded only when a listener is set.
        if (mOnActivityViewClickListener != null) {
            mOnActivityViewClickListener.onClick(this, view, 0);
        }
    }
}
