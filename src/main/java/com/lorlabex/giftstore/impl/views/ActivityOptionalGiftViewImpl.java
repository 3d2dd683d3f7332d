/*
 * Builds an activity panel where the user picks one of up to four gift-package tiers from a
 * horizontal strip and sees that tier's packages in a vertical list below it. The panel also shows
 * a countdown to the activity end and a free box in the top-right corner. initView creates every
 * view once. onAttached then runs updateData, which derives the selected tier and freeStatus from
 * mTabInfo, starts the one-second countdown, and runs updateUI, which pushes that state into both
 * adapters and the free-box views. Taps on a tier change mGiftChainSelectedIndex and add it to
 * mVisibleItemIndexSet, which is reported through BiUtil on detach. Package and free-box clicks go
 * to mOnActivityViewClickListener.
 */
package com.lorlabex.giftstore.impl.views;

import static com.lorlabex.giftstore.KGGiftStore.realSize;
import static com.lorlabex.giftstore.KGGiftStore.realSizeF;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.animation.AnimationUtil;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.data.FreeGroupData;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.OptionalGiftBoxAdapter;
import com.lorlabex.giftstore.impl.adapter.OptionalGiftPkgAdapter;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 自选礼包
 */
public class ActivityOptionalGiftViewImpl extends KGActivityView {

    /**
     * Lists the packages of the selected tier only; its adapter's data is replaced in place
     * whenever the tier changes.
     */
    private RecyclerView rvGiftsPkg;
    public ImageView iv_receive_bg, iv_hourglass, ivFreeBg, ivFree, ivFreeSpe;

    //1可领取,2已领取,0无免费礼包
    private int freeStatus;
    /**
     * Kept as a field so the tip text can be refitted to these bounds after every tier change.
     */
    private RelativeLayout.LayoutParams lpOptionTip;
    private TextView optionTip, tv_receive, tv_time;
    private OptionalGiftBoxAdapter optionalGiftBoxAdapter;
    private OptionalGiftPkgAdapter optionalGiftPkgAdapter;
    /**
     * One entry per tier in fixed order; entry i describes giftPkgChainInfos entry i, so both
     * lists must stay index-aligned.
     */
    private List<OptionalGiftBoxAdapter.OptionGiftData> optionGiftData;
    private BaseImgSource baseImgSrc;
    /**
     * Tier indexes the user has had on screen, added on each tap and each updateUI; being a set, a
     * tier shown twice counts once.
     */
    private Set<Integer> mVisibleItemIndexSet;
    /**
     * Shake animation on ivFree, stored so it can be ended once the free box reads as status 2.
     */
    private ObjectAnimator objectAnimator;

    public ActivityOptionalGiftViewImpl(ActivityTabInfo tabInfo, String actionFrom, int questionMarkRightOffset) {
        super(tabInfo, actionFrom, questionMarkRightOffset);
    }


    /**
     * Countdown tick: refreshes the time text, then reposts itself on the main handler every 1000
     * ms until the view is detached. onAttached calls run directly, so the first refresh happens
     * synchronously.
     */
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            handleTimeAndCount();
            if (!isDetached()) {
                ThreadPools.getInstance().getMainHandler().postDelayed(this, 1000);
            }
        }
    };

    /**
     * Index into both giftPkgChainInfos and optionGiftData; it stays 0 until updateData or a tap
     * changes it.
     */
    private int mGiftChainSelectedIndex = 0;

    @Override
    protected void initView(int questionMarkRightOffset) {
        // Root panel is 926 by 566 design units, converted by realSize; every size below uses the
        // same scaling.
        LayoutParams params = new LayoutParams(realSize(926F), realSize(566F));
        params.leftMargin = realSize(30F);
        setLayoutParams(params);

        mVisibleItemIndexSet = new HashSet<>();
        baseImgSrc = KGGiftStore.get().getConfig().baseImgSrc;
        // Font used only by tv_receive.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/CALISTB.TTF");

        RelativeLayout rlCenterContent = new RelativeLayout(getContext());
        rlCenterContent.setId(VTools.getId());
        // The content area is 516 tall with a 10 bottom margin, leaving a 40-unit band at the top
        // of the root. The free-box views are added to the root rather than to this area, so they
        // can sit in that band and overlap the area's top-right corner.
        LayoutParams lpCenterContent = new LayoutParams(realSize(926F), realSize(516F));
        lpCenterContent.bottomMargin = realSize(10F);
        lpCenterContent.addRule(ALIGN_PARENT_BOTTOM);
        lpCenterContent.addRule(ALIGN_PARENT_LEFT);
        addView(rlCenterContent, lpCenterContent);

        // Background image keyed by the tab; if loading fails, the bundled asset path is used
        // instead.
        String key = mTabInfo.big_background();
        ImgLoader.load(ImgToUrl.keyToUrl(key)).setCustomKey(key).asDrawable()
                .error("android_asset://kg-gift-store/sdk__optional_package_bg.png")
                .size(lpCenterContent.width, lpCenterContent.height)
                .into(rlCenterContent);


        // 免费礼包 背景
        ivFreeBg = new ImageView(getContext());
        // Needs an id because the core, sparkle and receive-label views align against it.
        ivFreeBg.setId(VTools.getId());
        ivFreeBg.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lpFree = new RelativeLayout.LayoutParams(realSize(85F), realSize(85F));
        lpFree.rightMargin = KGGiftStore.realSize(75F);
        lpFree.addRule(ALIGN_PARENT_RIGHT);
        lpFree.addRule(ALIGN_PARENT_TOP);
        addView(ivFreeBg, lpFree);
        key = baseImgSrc.optional_package_free_box_receive_bg();
        ImgLoader.load(ImgToUrl.keyToUrl(key)).setCustomKey(key).size(lpFree.width, lpFree.height).into(ivFreeBg);

        // 免费礼包 中心的图层
        ivFree = new ImageView(getContext());
        ivFree.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lpFreeCore = new RelativeLayout.LayoutParams(realSize(67F), realSize(67F));
        lpFreeCore.rightMargin = KGGiftStore.realSize(9F);
        lpFreeCore.topMargin = KGGiftStore.realSize(9F);
        // The 9-unit top and right insets centre the 67-unit core inside the 85-unit background,
        // because (85 - 67) / 2 = 9.
        lpFreeCore.addRule(ALIGN_TOP, ivFreeBg.getId());
        lpFreeCore.addRule(ALIGN_RIGHT, ivFreeBg.getId());
        ivFree.setLayoutParams(lpFreeCore);
        addView(ivFree, lpFreeCore);

        ivFree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are forwarded only while the free box is claimable (status 1), with 0 as
                // the position argument.
                if (freeStatus == 1) {
                    mOnActivityViewClickListener.onClick(ActivityOptionalGiftViewImpl.this, v, 0);
                }
            }
        });

        //闪光效果
        ivFreeSpe = new ImageView(getContext());
        ivFreeSpe.setScaleType(ImageView.ScaleType.FIT_XY);
        // The sparkle is 95 wide against an 85-wide box and aligned to the box's right edge, so it
        // overhangs the box's left side by 10.
        RelativeLayout.LayoutParams lpSpeFree = new RelativeLayout.LayoutParams(realSize(95F), realSize(85F));
        lpSpeFree.addRule(ALIGN_TOP, ivFreeBg.getId());
        lpSpeFree.addRule(ALIGN_RIGHT, ivFreeBg.getId());
        addView(ivFreeSpe, lpSpeFree);

        // The cast requires this drawable resource to be an AnimationDrawable; any other drawable
        // type throws ClassCastException here.
        ivFreeSpe.setImageDrawable(UIUtil.getDrawable(getContext(), "kg_sdk_giftstore__comp"));
        ((AnimationDrawable) ivFreeSpe.getDrawable()).start();


        // 领取背景
        iv_receive_bg = new ImageView(getContext());
        iv_receive_bg.setId(VTools.getId());
        iv_receive_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        // Sits on the box's bottom edge. With a 55 right margin and a width of 120, it spans 55 to
        // 175 from the right while the box spans 75 to 160, so the label extends 20 past the box
        // on the right and 15 on the left.
        RelativeLayout.LayoutParams lpReceiveBg = new RelativeLayout.LayoutParams(realSize(120F), realSize(28F));
        lpReceiveBg.rightMargin = KGGiftStore.realSize(55F);
        lpReceiveBg.addRule(ALIGN_BOTTOM, ivFreeBg.getId());
        lpReceiveBg.addRule(ALIGN_PARENT_RIGHT);
        addView(iv_receive_bg, lpReceiveBg);
        key = baseImgSrc.optional_package_free_txt_receive_bg();
        ImgLoader.load(ImgToUrl.keyToUrl(key)).setCustomKey(key).size(lpReceiveBg.width, lpReceiveBg.height).into(iv_receive_bg);


        // 最终是否领取的文本
        tv_receive = new TextView(getContext());
        tv_receive.setTypeface(typeface);
        tv_receive.setIncludeFontPadding(false);
        tv_receive.setGravity(Gravity.CENTER);
        tv_receive.setTextColor(Color.parseColor("#d3c9aa"));

        // Same size as iv_receive_bg and aligned to its top and right edges, so the text lies
        // exactly over that background.
        RelativeLayout.LayoutParams lpReceive = new RelativeLayout.LayoutParams(realSize(120F), realSize(28F));
        lpReceive.addRule(ALIGN_TOP, iv_receive_bg.getId());
        lpReceive.addRule(ALIGN_RIGHT, iv_receive_bg.getId());
        tv_receive.setLayoutParams(lpReceive);
        addView(tv_receive, lpReceive);

        // 标题
        KGTextView title = new KGTextView(getContext());
        title.setId(VTools.getId());
        title.setIncludeFontPadding(false);
        title.setTextColor(Color.parseColor("#d4b788"));
        RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(realSize(520F), realSize(40F));
        // Vertical gradient from top to bottom across the 40-unit title height, clamped beyond it.
        title.setKgShader(new LinearGradient(0, 0, 0, lpTitle.height, Color.parseColor("#fffaee"), Color.parseColor("#d4b788"), Shader.TileMode.CLAMP));
        title.setKgShadowLayer(0.5f, realSizeF(2F), realSizeF(2F), KGGiftStoreViewImpl.SHADOW_COLOR);
        lpTitle.addRule(ALIGN_PARENT_TOP);
        lpTitle.addRule(ALIGN_PARENT_LEFT);
        title.setPadding(KGGiftStore.realSize(20f), KGGiftStore.realSize(10f), 0, 0);
        rlCenterContent.addView(title, lpTitle);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(26F));
        // The title is fitted into its 520 by 40 box, starting from the 26px size set just above.
        TvUtil.autoFitText(title, mTabInfo.activityTitle, lpTitle.width, lpTitle.height);

        //沙漏
        iv_hourglass = new ImageView(getContext());
        iv_hourglass.setId(VTools.getId());
        iv_hourglass.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lpHourglass = new RelativeLayout.LayoutParams(realSize(20F), realSize(25F));
        lpHourglass.leftMargin = KGGiftStore.realSize(20F);
        // The hourglass and the time text both sit directly below the title, hourglass first, then
        // time to its right.
        lpHourglass.addRule(RelativeLayout.BELOW, title.getId());
        rlCenterContent.addView(iv_hourglass, lpHourglass);
        key = baseImgSrc.optional_package_time_hourglass();
        ImgLoader.load(ImgToUrl.keyToUrl(key)).setCustomKey(key).size(lpHourglass.width, lpHourglass.height).into(iv_hourglass);

        //沙漏后的时间文字
        tv_time = new TextView(getContext());
        tv_time.setTextColor(Color.parseColor("#58a51e"));
        tv_time.setIncludeFontPadding(false);
        tv_time.setPadding(KGGiftStore.realSize(6F), 0, 0, 0);
        RelativeLayout.LayoutParams lpTime = new RelativeLayout.LayoutParams(realSize(180F), realSize(25F));
        lpTime.addRule(RelativeLayout.BELOW, title.getId());
        lpTime.addRule(RelativeLayout.RIGHT_OF, iv_hourglass.getId());
        rlCenterContent.addView(tv_time, lpTime);


        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setId(VTools.getId());
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The tier strip scrolls horizontally; the decoration adds a 30-unit gap to the right of
        // every tier box.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, 0, realSize(30F), 0);

            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(realSize(850F), realSize(160F));
        lp.leftMargin = realSize(50F);
        lp.topMargin = realSize(60F);
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(ALIGN_PARENT_TOP);
        rlCenterContent.addView(recyclerView, lp);
        optionalGiftBoxAdapter = new OptionalGiftBoxAdapter(realSize(181F), realSize(159F));
        recyclerView.setAdapter(optionalGiftBoxAdapter);

        optionalGiftBoxAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View view, int position) {
                // Selecting a tier updates the shared index, marks the tier as seen, refits the
                // tip, swaps the package list and scrolls that list back to its top, so a position
                // left over from the previous tier is not kept.
                mGiftChainSelectedIndex = position;
                mVisibleItemIndexSet.add(mGiftChainSelectedIndex);
                GiftPkgChainInfo chainInfo = mTabInfo.giftPkgChainInfos.get(mGiftChainSelectedIndex);
                // The tip depends on whether the tier's optional package is already bought: the
                // sale-out string if it is, the only-purchase string if not.
                String optional_tip_text = chainInfo.isOptionalIsBuy() ? UIUtil.getString(getContext(), "kg_gift_store__optional_sale_out"):UIUtil.getString(getContext(), "kg_gift_store__optional_only_purchase");
                // The paint size is reset to 20 before every fit, so each fit starts from the same
                // size.
                optionTip.getPaint().setTextSize(realSizeF(20F));
                TvUtil.autoFitText(optionTip,optional_tip_text,lpOptionTip.width,lpOptionTip.height);

                optionalGiftPkgAdapter.updateAllData(chainInfo.giftPkgInfos);
                optionalGiftPkgAdapter.notifyDataSetChanged();
                if (rvGiftsPkg.getLayoutManager() != null) rvGiftsPkg.getLayoutManager().scrollToPosition(0);
            }
        });


        //可选商品的文字提示
        int optionTipPadding = realSize(15F);
        optionTip = new TextView(getContext());
        optionTip.setId(VTools.getId());
        optionTip.setIncludeFontPadding(false);
        optionTip.setSingleLine();
        optionTip.setGravity(Gravity.CENTER_VERTICAL);
        optionTip.setPadding(optionTipPadding, 0, optionTipPadding, 0);
        optionTip.setTextColor(Color.parseColor("#878270"));
        // Full-width strip, 42 tall, placed below the tier strip.
        lpOptionTip = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, realSize(42F));
        lpOptionTip.addRule(BELOW, recyclerView.getId());
        rlCenterContent.addView(optionTip, lpOptionTip);

        //分割线
        View line = new View(getContext());
        line.setId(VTools.getId());
        // Divider width is the root width minus both insets: 926 - 2 × 15 = 896 design units. The
        // margins centre it.
        RelativeLayout.LayoutParams lpLine = new RelativeLayout.LayoutParams(params.width - optionTipPadding * 2, KGGiftStore.realSize(2F));
        lpLine.addRule(RelativeLayout.BELOW, optionTip.getId());
        lpLine.leftMargin = optionTipPadding;
        lpLine.rightMargin = optionTipPadding;
        key = baseImgSrc.optional_package_line();
        // The image is loaded as a drawable into a plain View rather than an ImageView.
        ImgLoader.load(ImgToUrl.keyToUrl(key)).setCustomKey(key).asDrawable().size(lpLine.width, lpLine.height).into(line);
        rlCenterContent.addView(line, lpLine);

        //下面的礼包列表
        int itemPadding = KGGiftStore.realSize(6F);
        rvGiftsPkg = new RecyclerView(getContext());
        // 15 on each side as above, plus 6 at the bottom so the last item does not touch the edge.
        rvGiftsPkg.setPadding(optionTipPadding, 0, optionTipPadding, itemPadding);
        rvGiftsPkg.setNestedScrollingEnabled(false);
        rvGiftsPkg.setItemAnimator(null);
        rvGiftsPkg.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rvGiftsPkg.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Same width as the divider, stretched from just below the divider down to the bottom of
        // the content area.
        RelativeLayout.LayoutParams lpGiftsPkg = new RelativeLayout.LayoutParams(lpLine.width, LayoutParams.WRAP_CONTENT);
        lpGiftsPkg.addRule(BELOW, line.getId());
        lpGiftsPkg.addRule(ALIGN_PARENT_BOTTOM);
        rlCenterContent.addView(rvGiftsPkg, lpGiftsPkg);


        // Package rows are 894 by 87 design units.
        optionalGiftPkgAdapter = new OptionalGiftPkgAdapter(realSize(894F), realSize(87F));
        rvGiftsPkg.setAdapter(optionalGiftPkgAdapter);

        rvGiftsPkg.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds a 6-unit gap above every row, matching the list's bottom padding.
                outRect.set(0, itemPadding, 0, 0);
            }
        });

        optionalGiftPkgAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View view, int position) {
                // Forwards both the current tier index and the tapped package position, so the
                // listener can locate the package within giftPkgChainInfos.
                mOnActivityViewClickListener.onClick(holder, view, mGiftChainSelectedIndex, position);
            }
        });
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // Order matters: updateData must run before updateUI, because updateUI reads
        // optionGiftData, mGiftChainSelectedIndex and freeStatus, all of which updateData sets.
        updateData(mTabInfo);
        timer.run();
        updateUI();
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // Reports every tier the user had on screen while the view was attached.
        BiUtil.get().beforeSeenGiftPkgChainOptianl(mTabInfo, mVisibleItemIndexSet, actionFrom);
    }

    @Override
    public void updateData(ActivityTabInfo activityTabInfo) {

        this.mTabInfo = activityTabInfo;
        //初始化数据
        baseImgSrc = KGGiftStore.get().getConfig().baseImgSrc;
        // Rebuilds the tier descriptors, which also trims them to the number of chains available.
        optionGiftData = initOptionGiftData(mTabInfo, baseImgSrc);

        // Selects the first tier whose optional package is not bought. For example, bought flags
        // [true, false, false] select index 1. If every tier is bought, the previous index is
        // kept. Only the first optionGiftData.size() tiers, at most four, are checked.
        for (int i = 0; i < optionGiftData.size(); i++) {
            GiftPkgChainInfo chainInfo = mTabInfo.giftPkgChainInfos.get(i);
            if (!chainInfo.isOptionalIsBuy()) {
                mGiftChainSelectedIndex = i;
                break;
            }
        }

        // freeStatus is 0 when there is no free group or it has no packages. Otherwise it is 2 if
        // the first free package's buyStatus is true, and 1 if it is false.
        FreeGroupData freeGroupData = this.mTabInfo.freeGroupData;
        if (freeGroupData == null || freeGroupData.giftPkgInfos == null || freeGroupData.giftPkgInfos.size() == 0) {
            freeStatus = 0;
        } else {
            if (freeGroupData.giftPkgInfos.get(0).buyStatus()) {
                freeStatus = 2;
            } else {
                freeStatus = 1;
            }
        }
    }

    @Override
    public void updateUI() {
        // The adapter receives the selected index alongside the descriptors.
        optionalGiftBoxAdapter.updateAllData(optionGiftData,mGiftChainSelectedIndex);
        optionalGiftBoxAdapter.notifyDataSetChanged();
        mVisibleItemIndexSet.add(mGiftChainSelectedIndex);
        // Fails if giftPkgChainInfos is empty, because the selected index then has no entry.
        optionalGiftPkgAdapter.updateAllData(mTabInfo.giftPkgChainInfos.get(mGiftChainSelectedIndex).giftPkgInfos);
        optionalGiftPkgAdapter.notifyDataSetChanged();


        if (freeStatus == 0) {
            // INVISIBLE rather than GONE keeps the space these views occupy in the layout.
            freeBoxVisibility(View.INVISIBLE);
        } else {
            freeBoxVisibility(View.VISIBLE);

            String key = null;
            String text;
            if (freeStatus == 2) {
                key = baseImgSrc.optional_package_free_box_received();
                text = UIUtil.getString(getContext(), "kg_gift_store__optional_claimed");
                ivFreeSpe.setVisibility(View.INVISIBLE);
                if (objectAnimator != null) {
                    objectAnimator.end();
                }
            } else {
                key = baseImgSrc.optional_package_free_box_receive();
                text = UIUtil.getString(getContext(), "kg_gift_store__optional_can_claim");
                ivFreeSpe.setVisibility(View.VISIBLE);
                // Every updateUI run with status 1 starts a new shake and replaces the stored
                // reference; only the latest animator is ended when status turns to 2.
                objectAnimator = AnimationUtil.startShakeByPropertyAnim(ivFree, 1.f, 1.f, 5f, 3000);
            }


            // The box image is loaded at ivFree's 67 by 67 layout size.
            ImgLoader.load(ImgToUrl.keyToUrl(key)).setCustomKey(key).size(ivFree.getLayoutParams().width, ivFree.getLayoutParams().height).into(ivFree);

            tv_receive.getPaint().setTextSize(realSizeF(20F));
            TvUtil.autoFitText(tv_receive, text, tv_receive.getLayoutParams().width, tv_receive.getLayoutParams().height);
        }

        // Same tip logic as in the tier tap handler, so the tip matches the current selection
        // after a data refresh.
        GiftPkgChainInfo chainInfo = mTabInfo.giftPkgChainInfos.get(mGiftChainSelectedIndex);
        String optional_tip_text = chainInfo.isOptionalIsBuy() ? UIUtil.getString(getContext(), "kg_gift_store__optional_sale_out"):UIUtil.getString(getContext(), "kg_gift_store__optional_only_purchase");
        optionTip.getPaint().setTextSize(realSizeF(20F));
        TvUtil.autoFitText(optionTip,optional_tip_text,lpOptionTip.width,lpOptionTip.height);
    }

    @Override
    public int findFirstVisibleItemPosition() {
        // Only one tier's packages are shown at a time, so the first and last visible positions
        // are both the selected tier.
        return mGiftChainSelectedIndex;
    }

    @Override
    public int findLastVisibleItemPosition() {
        return mGiftChainSelectedIndex;
    }

    @Override
    public Set<Integer> findVisibleItemIndexSet() {
        return mVisibleItemIndexSet;
    }

    /**
     * Shows or hides all five free-box views together.
     */
    private void freeBoxVisibility(int visibility) {
        ivFreeBg.setVisibility(visibility);
        ivFree.setVisibility(visibility);
        ivFreeSpe.setVisibility(visibility);
        iv_receive_bg.setVisibility(visibility);
        tv_receive.setVisibility(visibility);
    }

    /**
     * Reused on every tick; it is cleared before each rebuild.
     */
    private StringBuilder timeAndCount = new StringBuilder();

    private void handleTimeAndCount() {
        if (mTabInfo == null) {
            return;
        }
        timeAndCount.setLength(0);
        long l = KGGiftStore.get().getConfig().syncServerTime();
        // Whole seconds left until endTime by the synced server clock. For example, 90,500 ms
        // remaining gives (int) 90.5 = 90 seconds. The value is negative once the end time has
        // passed.
        int second = (int) ((mTabInfo.endTime - l) / 1000);
        Util.conversion(timeAndCount, second, Integer.MAX_VALUE);

        // The hourglass is hidden when conversion produced no text and shown when it did;
        // visibility is only set when it actually changes.
        if (timeAndCount.length() == 0 && iv_hourglass.getVisibility() == VISIBLE) {
            iv_hourglass.setVisibility(INVISIBLE);
        } else if (timeAndCount.length() > 0 && iv_hourglass.getVisibility() != VISIBLE) {
            iv_hourglass.setVisibility(VISIBLE);
        }
        int height = tv_time.getLayoutParams().height;
        // Font size is reset to 22px before each fit, so each tick starts from the same size.
        tv_time.getPaint().setTextSize(realSizeF(22F));
        TvUtil.autoFitText(tv_time, timeAndCount.toString(), tv_time.getLayoutParams().width, height);
    }

    /**
     * Builds four tier descriptors in fixed order: ordinary, veryGood, epic, legendary. Each has
     * its own box and label background and text, and they share the discount background and the
     * selection background.
     */
    private List<OptionalGiftBoxAdapter.OptionGiftData> initOptionGiftData(ActivityTabInfo tabInfo, BaseImgSource baseImgSource) {
        List<OptionalGiftBoxAdapter.OptionGiftData> data = new ArrayList<>();
        OptionalGiftBoxAdapter.OptionGiftData ordinary = new OptionalGiftBoxAdapter.OptionGiftData().setBoxBg(baseImgSource.optional_package_good_box())
                .setDiscountBg(baseImgSource.optional_package_discount_background()).setBoxSelectBg(baseImgSource.optional_package_box_selected())
                .setText(UIUtil.getString(getContext(), "kg_gift_store__optional_common")).setTextBg(baseImgSource.optional_package_goog_txt_bg());
        OptionalGiftBoxAdapter.OptionGiftData veryGood = new OptionalGiftBoxAdapter.OptionGiftData().setBoxBg(baseImgSource.optional_package_excellent_box())
                .setDiscountBg(baseImgSource.optional_package_discount_background()).setBoxSelectBg(baseImgSource.optional_package_box_selected())
                .setTextBg(baseImgSource.optional_package_excellent_txt_bg()).setText(UIUtil.getString(getContext(), "kg_gift_store__optional_rare"));
        OptionalGiftBoxAdapter.OptionGiftData epic = new OptionalGiftBoxAdapter.OptionGiftData().setBoxBg(baseImgSource.optional_package_epic_box())
                .setDiscountBg(baseImgSource.optional_package_discount_background())
                .setTextBg(baseImgSource.optional_package_epic_txt_bg())
                .setBoxSelectBg(baseImgSource.optional_package_box_selected()).setText(UIUtil.getString(getContext(), "kg_gift_store__optional_epic"));
        OptionalGiftBoxAdapter.OptionGiftData legendary = new OptionalGiftBoxAdapter.OptionGiftData().setBoxBg(baseImgSource.optional_package_legend_box())
                .setDiscountBg(baseImgSource.optional_package_discount_background())
                .setBoxSelectBg(baseImgSource.optional_package_box_selected())
                .setTextBg(baseImgSource.optional_package_legend_txt_bg())
                .setText(UIUtil.getString(getContext(), "kg_gift_store__optional_legendary"));

        data.add(ordinary);
        data.add(veryGood);
        data.add(epic);
        data.add(legendary);

        int size = data.size();
        // Trims from the end so the count becomes min(4, chain count). For example, with 2 chains
        // it removes index 3, then index 2, leaving ordinary and veryGood.
        while (tabInfo.giftPkgChainInfos.size() < size) {
            data.remove(--size);
        }

        for (int i = 0; i < size; i++) {
            List<GiftPkgInfo> giftPkgInfos = tabInfo.giftPkgChainInfos.get(i).giftPkgInfos;
            // The tier's discount label is the largest integer parsed from its packages' discount
            // strings. For example, "20", "35" and "10" give "35%". A non-integer string throws
            // NumberFormatException. A tier with no packages leaves Integer.MIN_VALUE in the
            // label.
            int discount = Integer.MIN_VALUE;
            for (GiftPkgInfo info : giftPkgInfos) {
                int pkgDiscount = Integer.parseInt(info.discount);
                discount = pkgDiscount > discount ? pkgDiscount : discount;
            }
            data.get(i).setDiscount(discount + "%");
        }
        return data;
    }

    @Override
    public String getActivityType() {
        // Type key identifying this panel as the optional-package activity.
        return "optional_package";
    }
}
