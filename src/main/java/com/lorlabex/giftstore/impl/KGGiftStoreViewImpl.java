/*
 * Builds and drives a full-window gift store. It has a title bar (title, close button, gold and
 * diamond balances, a currency switch and a coupon badge), a left tab list, and a right pane whose
 * content is chosen by the selected tab's windowType. Shared state lives in the KGGiftStore
 * config, chiefly tabInfos() and currentTabIndex, which the layout, tab-switch and click handlers
 * all read and write; mLastWindowId carries the chosen tab across data reloads.
 * createContentAreaParent must run before initMainView and the right-pane builders, because it
 * stores leftTabHeight and they size from it. Data arrives through layoutViewAndUpdateData and
 * notifyUIDataChanged, while clicks from tabs, gift-chain rows and activity views are debounced,
 * turned into PayParams and passed to startBuy.
 */
package com.lorlabex.giftstore.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.common.view.KGLoadingView;
import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.ActivityTask;
import com.lorlabex.giftstore.data.FreeGroupData;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GoldPkgTabInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.adapter.ActivityBuyNSendMGiftPkgHolder;
import com.lorlabex.giftstore.impl.adapter.BigGiftPkgHolder;
import com.lorlabex.giftstore.impl.adapter.GroupGiftPkgHolder;
import com.lorlabex.giftstore.impl.adapter.LeftTabAdapter;
import com.lorlabex.giftstore.impl.adapter.LeftTabHolder;
import com.lorlabex.giftstore.impl.adapter.OptionalGiftPkgAdapter;
import com.lorlabex.giftstore.impl.adapter.RightGiftPkgAdapter;
import com.lorlabex.giftstore.impl.adapter.SmallGiftPkgHolder;
import com.lorlabex.giftstore.impl.views.ActivityAccumulatedSpendNViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityCumulativePurchaseViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityGiftPkgCardsView;
import com.lorlabex.giftstore.impl.views.ActivityGrowthFundViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityOptionalGiftViewImpl;
import com.lorlabex.giftstore.impl.views.ActivitySingleGiftPkgViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityTaskCardViewImpl;
import com.lorlabex.giftstore.impl.views.blackmysterystore.ActivityBlackMysteryStoreViewImpl;
import com.lorlabex.giftstore.impl.views.component.CouponAcqView;
import com.lorlabex.giftstore.impl.views.component.CumulativeBoxView;
import com.lorlabex.giftstore.impl.views.homepage.KGHomePageActivityView;
import com.lorlabex.giftstore.impl.views.mysterystore.ActivityMysteryStoreViewImpl;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.KGHelper;
import com.lorlabex.giftstore.utils.SpanUtil;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.giftstore.views.KGCommonActivityView;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.giftstore.views.KGGoldGiftView;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.IToast;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import kg.sdk.giftstore.R;

import org.json.JSONObject;

public final class KGGiftStoreViewImpl extends KGGiftStoreView implements OnItemClickListener, KGActivityView.OnMaxItemPositionChangedListener, KGActivityView.OnActivityViewClickListener {

    /**
     * Black at alpha 0x7f, which is 127 of the 255 maximum, so about half opaque.
     */
    public static int SHADOW_COLOR = Color.argb(0x7f, 0, 0, 0);
    private LinearLayout ll_content;
    private RelativeLayout rl_left_parent;
    private RelativeLayout rl_right_parent;
    private LeftTabAdapter leftAdapter;
    private RightGiftPkgAdapter rightGiftPkgAdapter;
    private int leftTabHeight;//左侧tab的高度
    private TextView tv_title;
    /**
     * Window id of the tab that the next findCurrentTabIndex looks for. Two constructors set it,
     * and setLastWindowId rewrites it after each layout or switch, so a reload of tabInfos() lands
     * on the same tab even if its index moved. Null or empty means no tab is remembered.
     */
    private String mLastWindowId;
    private RelativeLayout switchStoreRl;
    private RelativeLayout rl_empty;
    private TextView tv_empty_hint;//空白提示
    /**
     * Two entries: the windowId of a tab and the groupId of one of its chains. Together they name
     * the single chain whose description side is showing, and the field is null when none is. Only
     * one can be open, because opening a new one first runs cancelShowGiftPkgChainDesc.
     */
    private String[] showGiftPkgChainDescInfo;
    private RelativeLayout rl_error;
    private TextView tv_error_text;

    private Runnable delayUpdateTask = new Runnable() {//每秒更新1次

        @Override
        public void run() {
            KGGiftStore.get().getConfig().syncServerTime();
            // A negative currentTabIndex is treated as no selection, as in setLastWindowId, so the
            // row refresh is skipped. The "update_time" payload reaches the holders' bind call as
            // a partial update instead of a full rebind. The whole item range is notified each
            // tick.
            if (rightGiftPkgAdapter != null && KGGiftStore.get().getConfig().currentTabIndex >= 0) {
                rightGiftPkgAdapter.notifyItemRangeChanged(0, rightGiftPkgAdapter.getItemCount(), "update_time");
            }

            updateCouponTime();

            // The task reposts itself once a second only while attached. onDetached also removes
            // the pending post, and onAttached restarts the loop by calling run directly.
            if (!isDetached()) {
                postDelayed(this, 1000L);
            }
        }
    };
    private TextView tv_diamond_count;
    private TextView tv_gold_count;
    /**
     * elapsedRealtime in milliseconds of the last accepted click. All three click entry points
     * share it, so any two clicks less than 400 ms apart are dropped even when they come from
     * different views. elapsedRealtime does not jump when the wall clock is changed.
     */
    private long lastClickTime;
    private RelativeLayout diamondRl;
    /**
     * Full-window background drawn under all other children. It is shown only for pay_progress,
     * task_card and mystery_store activity tabs, and hidden again at the start of every tab
     * switch.
     */
    private ImageView ivCriticalBg;

    private TextView switchTextView;
    private ImageView switchIconView;
    private KGLoadingView kg_loading;
    private ImageView iv_icon_gold;
    private LinearLayoutManager llm_gift_pkg_chain;
    /**
     * Horizontal gift-chain list for windowType 1 tabs. createGiftPkgChainRecyclerViewAndShow
     * builds it on first need and it is then reused across tab switches. rightGiftPkgAdapter and
     * llm_gift_pkg_chain are created together with it and are null before then.
     */
    public RecyclerView rv_gift_pkg_chain;
    private TextView giftTipTv;
    private RecyclerView rv_tabs;
    /**
     * Coupon badge in the title bar. Its visibility and text follow the coupon status in
     * updateCouponTime, and a click on it acts only at status 3.
     */
    private CouponAcqView couponAcqView;


    public KGGiftStoreViewImpl(float safeWidthRate) {
        super(safeWidthRate);
    }

    /**
     * findCurrentTabIndex looks for this windowId on the first layout. If no tab carries it, the
     * default tab opens and a toast is shown.
     */
    public KGGiftStoreViewImpl(float safeWidthRate, String windowId) {
        super(safeWidthRate);
        mLastWindowId = windowId;
    }

    public KGGiftStoreViewImpl(float safeWidthRate, String gotoType, String windowKey) {
        super(safeWidthRate);
        // The tab with this window key opens, as a window id would; an unknown key keeps the default tab.
        for (TabInfo tabInfo : KGGiftStore.get().getConfig().tabInfos()) {
            // There is no break, so when several tabs share the key the last one wins. An empty
            // key matches nothing and leaves mLastWindowId null.
            if (!TextUtils.isEmpty(windowKey) && windowKey.equals(tabInfo.windowKey)) mLastWindowId = tabInfo.windowId;
        }
    }

    /**
     * Builds the title bar right to left. Each widget is placed LEFT_OF the one before it: close
     * button, gold count and icon, currency switch, diamond box, coupon badge. Removing or
     * reordering one therefore shifts every widget to its left. ivCriticalBg is added first so it
     * is drawn under everything added later.
     */
    @Override
    protected void createTitleBarFirst(int w, int h) {
        Activity activity = KGTools.getActivity();

        int iconW = KGGiftStore.realSize(52f);

        int width;

        // Half the icon width serves twice: as the gold count's left text padding and as extra
        // width on the count box. This lets the icon overlap the left end of the box without
        // covering its text.
        int goldTextPadding = iconW / 2;
        int goldCountWidth = KGGiftStore.realSize(150f) + iconW / 2;

        int diamondHeight = KGGiftStore.realSize(33f);

        int height = KGGiftStore.realSize(37f);

        int marginTop = KGGiftStore.realSize(10f);

        ivCriticalBg = new ImageView(KGTools.getActivity());
        ivCriticalBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams criticalBgLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(ivCriticalBg, criticalBgLP);
        ivCriticalBg.setVisibility(View.GONE);

        KGConfig config = KGGiftStore.get().getConfig();
        StringBuilder couponRemindStr = new StringBuilder();
        // Statuses 0 and 1 hide the coupon badge in updateCouponTime, so the title gets the wide
        // background and 478 units of width. Any other status leaves room for the badge, with the
        // short background and 323 units. The choice is made once, when the bar is built.
        int status = config.gameCouponManage.getCouponText(couponRemindStr);

        String titleBgUrl;
        if (status == 0 || status == 1) {
            width = KGGiftStore.realSize(478f);
            titleBgUrl = "android_asset://kg-gift-store/sdk__window_title_bg.png";
        } else {
            width = KGGiftStore.realSize(323f);
            titleBgUrl = "android_asset://kg-gift-store/sdk__window_title_bg_short.png";
        }

        // 标题
        tv_title = new TextView(activity);
        tv_title.setId(VTools.getId());
        tv_title.setTextColor(Color.parseColor("#FFCAD7E3"));
        tv_title.setIncludeFontPadding(false);
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/CALIST.TTF"));
        // Text sits between 110 units of left padding and 36 of right. For the short title that
        // leaves 323 - 146 = 177 units for text, before scaling.
        tv_title.setPadding(KGGiftStore.realSize(110f), KGGiftStore.realSize(6f), KGGiftStore.realSize(36f), 0);
        RelativeLayout.LayoutParams titleP = new RelativeLayout.LayoutParams(width, KGGiftStore.realSize(51f));
        // The view must be added with titleP before setWindowTitle runs, because that method reads
        // tv_title.getLayoutParams() for its fit box.
        addView(tv_title, titleP);
        setWindowTitle();
        ImgLoader.load(titleBgUrl).skipMemoryCache().asDrawable().into(tv_title);


        // 关闭按钮
        ImageView imageView = new ImageView(activity);
        imageView.setId(VTools.getId());
        imageView.setBackground(null);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // When mCutout is larger than realSize(12), the close button grows by the excess. For
        // example, with realSize(12) = 12 and mCutout = 40, the width becomes realSize(88) + 28.
        // The image is then divided at the bitmap's last column horizontally and across its full
        // height. Otherwise the button keeps a fixed 142 by 66 size and loads without the
        // transform.
        int minCutout = KGGiftStore.realSize(12f);
        int iconWidth;

        if (mCutout > minCutout) {
            iconWidth = KGGiftStore.realSize(88f) + mCutout - minCutout;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iconWidth, KGGiftStore.realSize(66f));
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            addView(imageView, lp);
            ImgLoader.load("android_asset://kg-gift-store/sdk__close.png")
                    .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                        @Override
                        public int[] getDivX(int bmpWidth) {
                            return new int[]{bmpWidth - 1, bmpWidth};
                        }

                        @Override
                        public int[] getDivY(int bmpHeight) {
                            return new int[]{0, bmpHeight};
                        }
                    })
                    .skipMemoryCache().asDrawable().into(imageView);
        } else {
            iconWidth = KGGiftStore.realSize(142f);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(142f), KGGiftStore.realSize(66f));
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            addView(imageView, lp);
            ImgLoader.load("android_asset://kg-gift-store/sdk__close.png")
                    .skipMemoryCache().into(imageView);
        }

        // The close button hands off to closeCurrentWindow from the base class.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });

        // 金币
        tv_gold_count = new TextView(activity);
        tv_gold_count.setId(VTools.getId());
        tv_gold_count.setTextColor(Color.rgb(224, 214, 181));
        tv_gold_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(22f));
        tv_gold_count.setGravity(Gravity.CENTER);
        tv_gold_count.setSingleLine();
        tv_gold_count.setPadding(goldTextPadding, 0, KGGiftStore.realSize(5f), 0);
        tv_gold_count.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/CALIST.TTF"));
        RelativeLayout.LayoutParams goldCountLP = new RelativeLayout.LayoutParams(goldCountWidth, height);
        goldCountLP.rightMargin = KGGiftStore.realSize(5f);
        goldCountLP.addRule(RelativeLayout.LEFT_OF, imageView.getId());
        goldCountLP.topMargin = KGGiftStore.realSize(7f);
        addView(tv_gold_count, goldCountLP);
        ImgLoader.load("android_asset://kg-gift-store/sdk__gold_count_bg.png")
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    @Override
                    public int[] getDivX(int bmpWidth) {
                        // Both divisions sit on the single middle pixel of the bitmap in each
                        // direction; for a 200-pixel width that is columns 100 and 101.
                        return new int[]{bmpWidth / 2, bmpWidth / 2 + 1};
                    }

                    @Override
                    public int[] getDivY(int bmpHeight) {
                        return new int[]{bmpHeight / 2, bmpHeight / 2 + 1};
                    }
                })
                .asDrawable().skipMemoryCache().into(tv_gold_count);
        // 金币图标
        iv_icon_gold = new ImageView(activity);
        iv_icon_gold.setId(VTools.getId());
        iv_icon_gold.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_icon_gold.setBackground(null);
        RelativeLayout.LayoutParams iconGoldLP = new RelativeLayout.LayoutParams(iconW, iconW);
        // Both the icon and the count box hang LEFT_OF the close button. Take realSize as the
        // identity and the close button's left edge as 0: the count box spans -181 to -5, with
        // text starting at -155. This margin puts the icon at -202 to -150, so it overlaps the
        // box's left 31 units but stays clear of the text.
        iconGoldLP.rightMargin = goldCountWidth - goldTextPadding;
        iconGoldLP.addRule(RelativeLayout.LEFT_OF, imageView.getId());
        addView(iv_icon_gold, iconGoldLP);
        ImgLoader.load("android_asset://kg-gift-store/sdk__icon_small_gold.png").size(iconW).skipMemoryCache().into(iv_icon_gold);

        //切换货币类型按钮 /** 切换商店类型 **/
        switchStoreRl = new RelativeLayout(activity);
        switchStoreRl.setId(VTools.getId());
        RelativeLayout.LayoutParams switchStoreRl_lp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(120), KGGiftStore.realSize(30));
        switchStoreRl_lp.rightMargin = KGGiftStore.realSize(11);
        switchStoreRl_lp.addRule(RelativeLayout.LEFT_OF, iv_icon_gold.getId());
        switchStoreRl_lp.topMargin = marginTop;
        addView(switchStoreRl, switchStoreRl_lp);
        // INVISIBLE rather than GONE keeps its space. diamondRl, anchored LEFT_OF it, therefore
        // keeps its position until updataTitleUiStatus sets the real visibility and anchor.
        switchStoreRl.setVisibility(View.INVISIBLE);

        diamondRl = new RelativeLayout(activity);
        diamondRl.setId(VTools.getId());
        RelativeLayout.LayoutParams diamondRlParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(162f), diamondHeight);
        diamondRlParams.addRule(RelativeLayout.LEFT_OF, switchStoreRl.getId());
        diamondRlParams.rightMargin = KGGiftStore.realSize(11f);
        diamondRlParams.topMargin = KGGiftStore.realSize(7f);
        addView(diamondRl, diamondRlParams);
        // Hidden until updataTitleUiStatus decides, from the currency mode and isPCDiamond,
        // whether it shows.
        diamondRl.setVisibility(View.GONE);

        //Diamond
        tv_diamond_count = new TextView(activity);
        tv_diamond_count.setId(VTools.getId());
        tv_diamond_count.setTextColor(Color.rgb(224, 214, 181));
        tv_diamond_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20f));
        tv_diamond_count.setGravity(Gravity.CENTER);
        tv_diamond_count.setSingleLine();
        tv_diamond_count.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/CALIST.TTF"));
        RelativeLayout.LayoutParams diamondCountParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(130), KGGiftStore.realSize(28f));
        diamondCountParams.bottomMargin = KGGiftStore.realSize(2);
        diamondCountParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        diamondCountParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        diamondRl.addView(tv_diamond_count, diamondCountParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__gold_count_bg.png")
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    @Override
                    public int[] getDivX(int bmpWidth) {
                        return new int[]{bmpWidth / 2, bmpWidth / 2 + 1};
                    }

                    @Override
                    public int[] getDivY(int bmpHeight) {
                        return new int[]{bmpHeight / 2, bmpHeight / 2 + 1};
                    }
                }).asDrawable().into(tv_diamond_count);


        ImageView diamondImg = new ImageView(activity);
        diamondImg.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams diamondImgParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(33), KGGiftStore.realSize(33));
        diamondImgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        diamondRl.addView(diamondImg, diamondImgParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__gift_diamond.png").into(diamondImg);

        ImageView diamondAddImg = new ImageView(activity);
        diamondAddImg.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams diamondAddParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(30), KGGiftStore.realSize(30));
        diamondAddParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        diamondAddParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        diamondRl.addView(diamondAddImg, diamondAddParams);
        ImgLoader.load("android_asset://kg-gift-store/kg_gift_store__add_icon.png").into(diamondAddImg);


        ImgLoader.load("android_asset://kg-gift-store/kg_gift_store__switch_store_type_bg.png").asDrawable().into(switchStoreRl);

        switchIconView = new ImageView(activity);
        switchIconView.setId(VTools.getId());
        switchIconView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams switchIconParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(30), KGGiftStore.realSize(30));
        switchIconParams.leftMargin = KGGiftStore.realSize(2f);
        switchIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        switchStoreRl.addView(switchIconView, switchIconParams);


        switchTextView = new TextView(activity);
        switchTextView.setTextColor(Color.parseColor("#FFFFFFCF"));
        switchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20f));
        switchTextView.setSingleLine();
        switchTextView.setGravity(Gravity.CENTER);
        switchTextView.setPadding(0, 0, KGGiftStore.realSize(4f), 0);
        // The label fills what the 30-unit icon and its 2-unit margin leave of the 120-unit
        // button: 88 units wide and the full 30 high, before scaling.
        RelativeLayout.LayoutParams switchTextParams = new RelativeLayout.LayoutParams(switchStoreRl_lp.width - switchIconParams.width - KGGiftStore.realSize(2f), switchStoreRl_lp.height);
        switchTextParams.addRule(RelativeLayout.RIGHT_OF, switchIconView.getId());
        switchStoreRl.addView(switchTextView, switchTextParams);

        //切换币种
        switchStoreRl.setOnClickListener(v -> {
            int useDiamond = config.getIsUseDiamond();
            useDiamond = useDiamond == 1 ? 0 : 1;
            config.setIsUseDiamond(useDiamond);

            KGGiftStoreView giftStoreView = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
            if (giftStoreView != null) {
                giftStoreView.showLoading();
                KGGiftStore.get().requestInit(false, "web");
            }

            OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
            if (callback != null) {
                JSONObject json = new JSONObject();
                JsonUtil.put(json, "code", 0);
                JsonUtil.put(json, "message", "ok");

                JSONObject data = new JSONObject();
                JsonUtil.put(data, "type", "changeMallType");
                JsonUtil.put(data, "mall_type", config.getIsUseDiamond());

                JsonUtil.put(json, "data", data);
                callback.onGiftStoreCallback(json);

            }

        });

        // The plus icon only notifies the host, with code 0 and a data type asking it to open
        // payment. Nothing changes in this view.
        diamondAddImg.setOnClickListener(v -> {
            OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
            if (callback != null) {
                JSONObject json = new JSONObject();
                JsonUtil.put(json, "code", 0);
                JsonUtil.put(json, "message", "ok");

                JSONObject data = new JSONObject();
                JsonUtil.put(data, "type", "openFunplusPay");
                JsonUtil.put(json, "data", data);
                callback.onGiftStoreCallback(json);

            }
        });


        // 优惠券
        int couponWidth = KGGiftStore.realSize(161);
        int couponHeight = KGGiftStore.realSize(47);
        couponAcqView = new CouponAcqView(activity, couponWidth, couponHeight);
        couponAcqView.setId(VTools.getId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(couponWidth, couponHeight);
        params.addRule(RelativeLayout.LEFT_OF, diamondRl.getId());
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.rightMargin = KGGiftStore.realSize(4);
        params.topMargin = KGGiftStore.realSize(2f);

        addView(couponAcqView, params);

        // Re-reads the status at click time rather than using the one from construction. Only
        // status 3 reacts: the host is told to hand out the coupon, then every window grouped
        // under the KGGiftStore class name is closed. With no callback set, the click does
        // nothing.
        couponAcqView.setOnClickListener(v -> {
            int status1 = config.gameCouponManage.getCouponText(new StringBuilder());
            if (status1 == 3) {

                OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
                if (callback != null) {
                    JSONObject json = new JSONObject();
                    JsonUtil.put(json, "code", 0);
                    JsonUtil.put(json, "message", "ok");

                    JSONObject data = new JSONObject();
                    JsonUtil.put(data, "type", "recieve_coupon");
                    JsonUtil.put(json, "data", data);
                    callback.onGiftStoreCallback(json);
                    KGWindowManager.closeWindowsByGroup(KGGiftStore.class.getName());
                }
            }
        });
        // First fill of the badge and the balances; afterwards delayUpdateTask repeats the badge
        // update every second.
        updateCouponTime();
        updateGoldCount();
    }

    /**
     * Status 0 and 1 hide the badge, 2 shows its text in green (160, 236, 116), and 3, 4 and 5
     * show it in white. Any other value leaves the badge as the previous call set it. Both the
     * title-bar build and every tick of delayUpdateTask call this, so couponAcqView must exist
     * before the ticker first runs.
     */
    private void updateCouponTime(){
        KGConfig config = KGGiftStore.get().getConfig();

        StringBuilder couponRemindStr = new StringBuilder();
        int status = config.gameCouponManage.getCouponText(couponRemindStr);
        if (status == 0) {
            couponAcqView.setVisibility(View.GONE);
        } else if (status == 1) {
            couponAcqView.setVisibility(View.GONE);
        } else if (status == 2) {
            couponAcqView.setVisibility(View.VISIBLE);
            couponAcqView.setText(couponRemindStr.toString(), Color.rgb(160, 236, 116));
        } else if (status == 3 || status == 4) {
            couponAcqView.setVisibility(View.VISIBLE);
            couponAcqView.setText(couponRemindStr.toString(), Color.WHITE);
        } else if (status == 5) {
            couponAcqView.setVisibility(View.VISIBLE);
            couponAcqView.setText(couponRemindStr.toString(), Color.WHITE);
        }
    }


    /**
     * Any Throwable thrown while building the compliance tip is swallowed, so the window still
     * opens, only without the tip.
     */
    @Override
    protected void createTitleBarLast(int w, int h) {
        try {
            addGiftTip();
        } catch (Throwable ignore) {
        }
    }

    /**
     * Starts the one-second ticker synchronously, so the first refresh happens now rather than a
     * second later. It also resets the scroll high-water mark for this showing. When the config
     * flags changed data, or a sale deadline has passed, a reload with source "event" is requested
     * behind the loading view.
     */
    @Override
    protected void onAttached() {
        delayUpdateTask.run();
        maxVisibleItemPosition = 0;
        super.onAttached();
        if (checkIsNeedRequestInit()) {
            showLoading();
            KGGiftStore.get().requestInit(false, "event");
        }
    }

    /**
     * Before tearing down, reports how far the user scrolled and which chains are visible on the
     * current tab. The size check keeps tabInfos().get from running on an empty list. The ticker
     * is then stopped, and any open chain description is flipped back in the data only, since its
     * row is no longer shown.
     */
    @Override
    protected void onDetached() {

        List<TabInfo> tabInfos = KGGiftStore.get().getConfig().tabInfos();
        if (tabInfos.size() > 0) {
            TabInfo tabInfo = tabInfos.get(KGGiftStore.get().getConfig().currentTabIndex);
            BiUtil.get().beforeSeenGiftPkgChainNoOptional(tabInfo, maxVisibleItemPosition, actionFrom);
            biCurrentShowGiftPkgChain(tabInfo);
        }

        removeCallbacks(delayUpdateTask);
        super.onDetached();
        cancelShowGiftPkgChainDesc(false);
    }

    /**
     * Both overlays fill the window and start with no children. showErrorView and
     * showEmptyViewIfNeed fill them on first need and toggle them against ll_content.
     */
    @Override
    protected void createEmptyAndErrorViewParent(int w, int h) {
        rl_empty = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(rl_empty, lp0);

        rl_error = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(rl_error, rlp1);
    }

    /**
     * The content row starts 51 units below the top, under the title, and spans the screen width
     * minus mCutout rather than w. Its height is kept in leftTabHeight, which initMainView,
     * createLeftTabs and createGiftPkgChainRecyclerViewAndShow size from, so this must run before
     * them.
     */
    @Override
    protected void createContentAreaParent(int w, int h) {
        ll_content = new LinearLayout(KGTools.getActivity());
        ll_content.setOrientation(LinearLayout.HORIZONTAL);
        ll_content.setGravity(Gravity.CENTER);


        int contentTop = KGGiftStore.realSize(51f);
        int width = UIUtil.scWidth();
        RelativeLayout.LayoutParams contentLP = new RelativeLayout.LayoutParams(width - mCutout, h - contentTop);
        contentLP.topMargin = contentTop;
        addView(ll_content, contentLP);
        leftTabHeight = contentLP.height;
    }

    /**
     * Wraps its content, so its width comes from the mCutout-wide spacer and the tab list that
     * initMainView adds.
     */
    @Override
    protected void createLeftTabViewParent(int w, int h) {
        rl_left_parent = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ll_content.addView(rl_left_parent, lp);
    }

    @Override
    protected void createRightContentParent(int w, int h) {
        rl_right_parent = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ll_content.addView(rl_right_parent, l);
    }

    /**
     * Six and a half tab rows fit in the padded height. With leftTabHeight 600 and realSize(30) =
     * 30, itemH = (600 - 60) / 6.5 = 83.07, truncated to 83. Both the list width and the row width
     * include mCutout, and the adapter receives mCutout as well.
     */
    @Override
    protected void initMainView(int w, int h) {
        // A spacer mCutout wide and as tall as the content area, added to the left parent before
        // the tab list.
        Space sp = new Space(getContext());
        RelativeLayout.LayoutParams pL = new RelativeLayout.LayoutParams(mCutout, leftTabHeight);
        rl_left_parent.addView(sp, pL);
        Activity activity = KGTools.getActivity();
        int tabsWidth = KGGiftStore.realSize(162f) + mCutout;
        int padding = KGGiftStore.realSize(30f);
        int itemW = KGGiftStore.realSize(155f) + mCutout;
        int itemH = (int) ((leftTabHeight - padding * 2) / 6.5f);


        rv_tabs = new RecyclerView(activity);
        rv_tabs.setHasFixedSize(true);
        rv_tabs.setItemAnimator(null);
        rv_tabs.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayoutManager ll = new LinearLayoutManager(activity);
        rv_tabs.setLayoutManager(ll);
        // tabsWidth and itemW both include mCutout, so this right padding is always realSize(162) -
        // realSize(155), whatever the cutout width.
        rv_tabs.setPadding(0, padding, tabsWidth - itemW, padding);
        RelativeLayout.LayoutParams rvl = new RelativeLayout.LayoutParams(tabsWidth, leftTabHeight);
        rl_left_parent.addView(rv_tabs, rvl);

        ImgLoader.load("android_asset://kg-gift-store/sdk__left_tabs_bg.png")
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    @Override
                    public int[] getDivX(int bmpWidth) {
                        // The X divisions are fixed bitmap columns 0 and 70, whatever the bitmap's
                        // width, while Y covers the full height.
                        return new int[]{0, 70};
                    }

                    @Override
                    public int[] getDivY(int bmpHeight) {
                        return new int[]{0, bmpHeight};
                    }
                }).asDrawable().into(rv_tabs);


        // Tab rows report clicks to onItemClick, which routes LeftTabHolder clicks to
        // handleLeftTabItemClickEvent.
        leftAdapter = new LeftTabAdapter(itemW, itemH, mCutout);
        leftAdapter.setOnItemClickListener(this);
        rv_tabs.setAdapter(leftAdapter);
    }

    /**
     * The loading view is an ordinary child of this window, not added to the window manager, and
     * covers it with a transparent background; showLoading and hideLoading only toggle its
     * visibility.
     */
    @Override
    protected void initLoading() {
        kg_loading = KGLoadingView.create(KGGiftStore.SCALE);
        kg_loading.setIsAddToWindowManager(false);
        kg_loading.setBackgroundColor(Color.TRANSPARENT);

        int wh = RelativeLayout.LayoutParams.MATCH_PARENT;
        RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(wh, wh);
        addView(kg_loading, lp0);
    }

    @Override
    public void showLoading() {
        kg_loading.setVisibility(VISIBLE);
    }

    @Override
    public void hideLoading() {
        kg_loading.setVisibility(GONE);
    }


    /**
     * Runs on a later message-loop pass via post. Each fit first sets the paint size to 20 units,
     * so every call begins from the same size whatever the previous fit left. The gold text was
     * created at 22 but is fitted from 20 here. The diamond count is written from config.diamond
     * even while its box is hidden.
     */
    @Override
    public void updateGoldCount() {
        post(new Runnable() {
            @Override
            public void run() {
                KGConfig config = KGGiftStore.get().getConfig();
                ViewGroup.LayoutParams layoutParams = tv_gold_count.getLayoutParams();
                tv_gold_count.getPaint().setTextSize(KGGiftStore.realSizeF(20));
                TvUtil.autoFitText(tv_gold_count, config.gold(), layoutParams.width, layoutParams.height);

                ViewGroup.LayoutParams layoutParams1 = tv_diamond_count.getLayoutParams();
                tv_diamond_count.getPaint().setTextSize(KGGiftStore.realSizeF(20f));
                TvUtil.autoFitText(tv_diamond_count, String.valueOf(config.diamond), layoutParams1.width, layoutParams1.height);
            }
        });
    }

    /**
     * Does nothing before initMainView creates the adapter, or after detaching.
     */
    @Override
    public void notifyLeftTabUI() {
        if (leftAdapter != null && !isDetached()) {
            leftAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Zero tabs hide both panes; one tab hides the tab list but still fills the right pane; two or
     * more show the list with fresh data. In the non-empty cases the current index is resolved
     * first, its tab is marked current, and only then is its windowId stored, so mLastWindowId
     * names the tab actually shown. On the first data load the list scrolls to the config's
     * default index, not to currentTabIndex, and the open-window event is reported. The currency
     * widgets in the title bar are refreshed last, on every call.
     */
    @Override
    public void layoutViewAndUpdateData(boolean isInitData, String source) {
        setWindowTitle();
        showErrorView(false);
        showEmptyViewIfNeed();

        List<TabInfo> tabInfo = KGGiftStore.get().getConfig().tabInfos();
        int size = tabInfo.size();
        if (size == 0) {
            setLastWindowId();
            rl_left_parent.setVisibility(GONE);
            rl_right_parent.setVisibility(GONE);
        } else if (size == 1) {
            findCurrentTabIndex();
            setCurrentTabSelected();
            setLastWindowId();
            rv_tabs.setVisibility(GONE);
            rl_left_parent.setVisibility(VISIBLE);
            rl_right_parent.setVisibility(VISIBLE);
            handleSwitchLayout(true);
        } else {
            findCurrentTabIndex();
            setCurrentTabSelected();
            setLastWindowId();

            // Returns at once when initMainView has already built rv_tabs, only making it visible.
            createLeftTabs();
            rv_tabs.setVisibility(VISIBLE);
            leftAdapter.updateAllData(tabInfo);
            leftAdapter.notifyDataSetChanged();
            rl_left_parent.setVisibility(VISIBLE);
            rl_right_parent.setVisibility(VISIBLE);
            handleSwitchLayout(false);
        }

        if (isInitData) {
            KGConfig config = KGGiftStore.get().getConfig();
            scrollTabPosition(rv_tabs.getLayoutManager(), config.getDefTabIndex());
            initOpenTabWindowBI();
        }

        updataTitleUiStatus();
    }

    /**
     * With switching enabled, the switch shows the icon and label of the other currency, and the
     * diamond box hangs LEFT_OF the switch. With switching disabled the switch is GONE and the box
     * re-anchors LEFT_OF the gold icon instead of a gone view. Either way the box shows when
     * diamond mode is on or isPCDiamond is set. Example: switching off, cash mode and isPCDiamond
     * true give no switch and a visible diamond box beside the gold icon.
     */
    private void updataTitleUiStatus() {
        KGConfig kgConfig = KGGiftStore.get().getConfig();
        boolean isUseDiamond = kgConfig.isUseDiamond();
        if (KGGiftStore.get().getConfig().mallTypeSwitchOpen) {//支持币种切换

            String switchIconUrl = isUseDiamond ? "android_asset://kg-gift-store/kg_gift_store__switch_store_cash_icon.png" : "android_asset://kg-gift-store/kg_gift_store__switch_store_diamond_icon.png";
            ImgLoader.load(switchIconUrl).asDrawable().into(switchIconView);
            switchStoreRl.setVisibility(VISIBLE);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) switchTextView.getLayoutParams();
            switchTextView.getPaint().setTextSize(KGGiftStore.realSizeF(18f));
            String switchStr = isUseDiamond ? "kg_gift_store__iap_store_switch_cash_button" : "kg_gift_store__iap_store_switch_diamond_button";
            TvUtil.autoFitTextWithNoPadding(switchTextView, UIUtil.getString(getContext(), switchStr), lp.width, lp.height);

            if (isUseDiamond || KGGiftStore.get().getConfig().isPCDiamond){//原钻石
                RelativeLayout.LayoutParams diamondRlParams = (RelativeLayout.LayoutParams) diamondRl.getLayoutParams();
                diamondRlParams.addRule(RelativeLayout.LEFT_OF, switchStoreRl.getId());
                diamondRl.setLayoutParams(diamondRlParams);
                diamondRl.setVisibility(VISIBLE);
            }else {
                diamondRl.setVisibility(GONE);
            }

        } else {
            switchStoreRl.setVisibility(GONE);
            if (isUseDiamond || KGGiftStore.get().getConfig().isPCDiamond){//原钻石
                RelativeLayout.LayoutParams diamondRlParams = (RelativeLayout.LayoutParams) diamondRl.getLayoutParams();
                diamondRlParams.addRule(RelativeLayout.LEFT_OF, iv_icon_gold.getId());
                diamondRl.setLayoutParams(diamondRlParams);
                diamondRl.setVisibility(VISIBLE);
            }else {
                diamondRl.setVisibility(GONE);
            }
        }
    }

    /**
     * An offset of 0 puts the tab at the top of the list. The cast sits inside the try, so a null
     * or non-linear layout manager is only logged.
     */
    private void scrollTabPosition(RecyclerView.LayoutManager layoutManager, int position) {
        try {
            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
            llm.scrollToPositionWithOffset(position, 0);
        } catch (Exception e) {
            KGLog.e("[sdk-log-gift-store]", "[scrollTabPosition]", e);
        }
    }

    /**
     * 查找当前选中的tab下标
     */
    private void findCurrentTabIndex() {
        KGConfig config = KGGiftStore.get().getConfig();
        List<TabInfo> tabInfos = config.tabInfos();

        // An empty id means a first open without a window id, so the config picks the default tab. Otherwise the
        // asked-for or previously shown windowId is looked up, so a reload keeps the user on the same tab
        // even if its position moved.
        if (TextUtils.isEmpty(mLastWindowId)) { // 第一次进入
            config.initDefaultTabIndex();
        } else {
            TabInfo tabInfo = null;
            // Searches from the end and stops at the first hit, so if two tabs shared a windowId
            // the one with the higher index would be chosen.
            for (int i = tabInfos.size() - 1; i >= 0; i--) {
                tabInfo = tabInfos.get(i);
                if (tabInfo.windowId.equals(mLastWindowId)) {
                    config.currentTabIndex = i;
                    break;
                }
                // Cleared on each miss so that tabInfo is null after the loop exactly when nothing
                // matched. Without this, the tab at index 0 would be left in tabInfo and the miss
                // would go unnoticed.
                tabInfo = null;
            }

            // The remembered tab is gone, so the default tab opens and the user is told through
            // the toast.
            if (tabInfo == null) {
                config.initDefaultTabIndex();
                showToastIfCurrentWindowChanged();
            }
        }
    }

    /**
     * Only sets the flag on the current tab; the switch handlers clear the previous one.
     * currentTabIndex must be in range.
     */
    private void setCurrentTabSelected() {
        KGConfig config = KGGiftStore.get().getConfig();
        TabInfo current = config.tabInfos().get(config.currentTabIndex);
        current.isCurrent = true;
    }

    /**
     * Marks the current tab's chains read through the base class, then builds the right pane for
     * it. For the chain list, the post reads the last visible row once the fill is laid out and
     * seeds maxVisibleItemPosition; otherwise that value would update only when a scroll ends. The
     * background is the first chain's big_bg key turned into a URL.
     */
    private void handleSwitchLayout(boolean isOnlyOneTab) {
        KGConfig config = KGGiftStore.get().getConfig();
        TabInfo tabInfo = config.tabInfos().get(config.currentTabIndex);
        super.requestSetGiftPkgChainRead(tabInfo);
        // -1 is a common view, 1 is the gift-chain list, 2 is an activity view and 3 is the gold
        // view. Any other windowType leaves the right pane as it was.
        switch (tabInfo.windowType) {
            case -1:
                createCommonViewAndShow(tabInfo);
                break;
            case 3:
                createGoldGiftViewAndShow((GoldPkgTabInfo) tabInfo);
                break;
            case 1:
                createGiftPkgChainRecyclerViewAndShow();
                rightGiftPkgAdapter.updateAllData(tabInfo.giftPkgChainInfos);
                rightGiftPkgAdapter.notifyDataSetChanged();
                rv_gift_pkg_chain.post(() -> {
                    int position = llm_gift_pkg_chain.findLastVisibleItemPosition();
                    if (position > maxVisibleItemPosition) {
                        maxVisibleItemPosition = position;
                    }

                });
                updateBg(ImgToUrl.keyToUrl(big_background(tabInfo.giftPkgChainInfos)));
                break;
            case 2:
                createActivityTypeViewAndShow((ActivityTabInfo) tabInfo);
                break;
        }
    }


    /**
     * Reports the tab opened at the first data load, passing false where tab clicks and
     * switchTabInfo pass true.
     */
    private void initOpenTabWindowBI() {
        List<TabInfo> tabInfos = KGGiftStore.get().getConfig().tabInfos();
        if (!tabInfos.isEmpty()) {
            KGConfig config = KGGiftStore.get().getConfig();
            TabInfo openWindowTabInfo = tabInfos.get(config.currentTabIndex);
            BiUtil.get().switchTabWindow(openWindowTabInfo, false);
        }
    }

    @Override
    public void loadErrorView() {
        showErrorView(true);
    }


    /**
     * Re-resolves the current tab from mLastWindowId, so refreshed data keeps the user on the same
     * tab when it still exists. Chain-list tabs just rebind and activity tabs update the shown
     * KGActivityView in place, while common and gold tabs are left as they are. An index at or
     * past the end of the list closes the window instead, for example currentTabIndex 2 with only
     * two tabs.
     */
    @Override
    public void notifyUIDataChanged() {
        List<TabInfo> tabInfos = KGGiftStore.get().getConfig().tabInfos();
        findCurrentTabIndex();

        if (KGGiftStore.get().getConfig().currentTabIndex < tabInfos.size()) {
            TabInfo tabInfo = tabInfos.get(KGGiftStore.get().getConfig().currentTabIndex);

            switch (tabInfo.windowType) {
                case 1:
                    rightGiftPkgAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    View childAt = rl_right_parent.getChildAt(0);
                    if (childAt instanceof KGActivityView) {
                        KGActivityView activityView = (KGActivityView) childAt;
                        activityView.updateData((ActivityTabInfo) tabInfo);
                        activityView.updateUI();
                    }
                    break;
            }
        } else {
            closeCurrentWindow();
        }
    }

    /**
     * Clicks from activity views that report only a position. The 400 ms debounce comes first and
     * uses the shared lastClickTime, so a dropped click reaches no handler. The first matching
     * view type wins. A cards view on this path buys from the tab's own chain 0.
     */
    @Override
    public void onClick(View parent, View currentClickView, int position) {

        long curClickTime = SystemClock.elapsedRealtime();
        if (curClickTime - lastClickTime < 400) {
            return;
        }
        lastClickTime = curClickTime;

        if (parent instanceof ActivitySingleGiftPkgViewImpl) {
            handleSingleGiftPkgActivity((ActivitySingleGiftPkgViewImpl) parent, currentClickView, position);
        } else if (parent instanceof ActivityOptionalGiftViewImpl) {
            handleOptionalGiftFreePkgEvent((ActivityOptionalGiftViewImpl) parent, currentClickView, position);
        } else if (parent instanceof ActivityAccumulatedSpendNViewImpl) {
            handleAccumulatedGiftFreePkgEvent((ActivityAccumulatedSpendNViewImpl) parent, currentClickView, position);
        } else if (parent instanceof ActivityTaskCardViewImpl) {
            handleTaskCardPkgActivity((ActivityTaskCardViewImpl) parent, currentClickView, position);
        } else if (parent instanceof ActivityMysteryStoreViewImpl) {
            handleMysteryStoreViewImpl((ActivityMysteryStoreViewImpl) parent, currentClickView, position);
        } else if (parent instanceof ActivityBlackMysteryStoreViewImpl) {
            handleBlackMysteryStoreViewImpl((ActivityBlackMysteryStoreViewImpl) parent, currentClickView, position);
        } else if (parent instanceof ActivityGiftPkgCardsView) {
            handleGiftPkgCardsView((ActivityGiftPkgCardsView) parent, false, 0, position);
        }

    }

    /**
     * position picks the tab's chain, and the first package of that chain is the one bought.
     */
    private void handleMysteryStoreViewImpl(ActivityMysteryStoreViewImpl parent, View currentClickView, int position){
        KGConfig config = KGGiftStore.get().getConfig();
        ActivityTabInfo tabInfo = (ActivityTabInfo) config.tabInfos().get(config.currentTabIndex);

        GiftPkgChainInfo chainInfo = tabInfo.giftPkgChainInfos.get(position);
        PayParams payParams = new PayParams();
        payParams.windowInfo(tabInfo).chainInfo(chainInfo).chainIndex(position).giftPkgInfo(chainInfo.giftPkgInfos.get(0)).giftPkgIndex(0).actionFrom(actionFrom);
        super.startBuy(payParams);
    }

    /**
     * Same purchase path as the mystery store: the chain at position, package 0.
     */
    private void handleBlackMysteryStoreViewImpl(ActivityBlackMysteryStoreViewImpl parent, View currentClickView, int position){
        KGConfig config = KGGiftStore.get().getConfig();
        ActivityTabInfo tabInfo = (ActivityTabInfo) config.tabInfos().get(config.currentTabIndex);

        GiftPkgChainInfo chainInfo = tabInfo.giftPkgChainInfos.get(position);
        PayParams payParams = new PayParams();
        payParams.windowInfo(tabInfo).chainInfo(chainInfo).chainIndex(position).giftPkgInfo(chainInfo.giftPkgInfos.get(0)).giftPkgIndex(0).actionFrom(actionFrom);
        super.startBuy(payParams);
    }

    /**
     * Clicks that carry both a chain index and a package position. Unlike the other entry point,
     * the type checks are separate ifs, so a parent matching several types would run each matching
     * handler after a single debounce.
     */
    @Override
    public void onClick(Object parent, View currentClickView, int giftChanIndex, int position) {

        long curClickTime = SystemClock.elapsedRealtime();
        if (curClickTime - lastClickTime < 400) {
            return;
        }
        lastClickTime = curClickTime;

        if (parent instanceof OptionalGiftPkgAdapter.OptionalGiftPkgHolder) {
            handleOptionalGiftItemEvent((OptionalGiftPkgAdapter.OptionalGiftPkgHolder) parent, currentClickView, giftChanIndex, position);
        }

        if (parent instanceof ActivityAccumulatedSpendNViewImpl) {
            handleAccumulatedGiftPkgEvent((ActivityAccumulatedSpendNViewImpl) parent, currentClickView, giftChanIndex, position);
        }

        if (parent instanceof ActivityCumulativePurchaseViewImpl) {
            handleCumulativePurchaseViewImpl((ActivityCumulativePurchaseViewImpl) parent, currentClickView, giftChanIndex, position);
        }

        if (parent instanceof KGHomePageActivityView) {
            handleHomePageViewImpl((KGHomePageActivityView) parent, currentClickView, giftChanIndex, position);
        }

        if (parent instanceof ActivityGiftPkgCardsView) {
            handleGiftPkgCardsView((ActivityGiftPkgCardsView) parent, true, giftChanIndex, position);
        }
    }

    //首充、每日必买、周月卡、成长基金: a card's button buys or claims package position of the card chain
    // at chainIndex; the 3-argument click buys package position of the tab's chain 0.
    private void handleGiftPkgCardsView(ActivityGiftPkgCardsView parent, boolean isCard, int chainIndex, int position) {
        KGConfig config = KGGiftStore.get().getConfig();
        ActivityTabInfo tabInfo = (ActivityTabInfo) config.tabInfos().get(config.currentTabIndex);
        GiftPkgChainInfo chainInfo = (isCard ? parent.cardChains(tabInfo) : tabInfo.giftPkgChainInfos).get(chainIndex);
        PayParams payParams = new PayParams();
        // A growth fund tier carries the fund list, whose entry at chainIndex names the claimed task.
        payParams.windowInfo(tabInfo).chainInfo(chainInfo).chainIndex(chainIndex).giftPkgInfo(chainInfo.giftPkgInfos.get(position)).giftPkgIndex(position)
                .growthFund(isCard && parent instanceof ActivityGrowthFundViewImpl ? tabInfo.growthFunds : null).actionFrom(actionFrom);
        super.startBuy(payParams);
    }


    /**
     * Only the price view starts a purchase; clicks on any other part of the home page view are
     * ignored. The tab is used as a plain TabInfo, without a cast.
     */
    private void handleHomePageViewImpl(KGHomePageActivityView parent, View currentClickView, int giftChanIndex, int position) {
        KGConfig config = KGGiftStore.get().getConfig();
        TabInfo tabInfo = config.tabInfos().get(config.currentTabIndex);
        GiftPkgChainInfo chainInfo = tabInfo.giftPkgChainInfos.get(giftChanIndex);
        if (currentClickView == parent.priceTv) {
            PayParams payParams = new PayParams();
            payParams.windowInfo(tabInfo).chainInfo(chainInfo).chainIndex(giftChanIndex).giftPkgInfo(chainInfo.giftPkgInfos.get(position)).giftPkgIndex(position).actionFrom(actionFrom);
            super.startBuy(payParams);
        }
    }

    /**
     * A CumulativeBoxView click claims a task: the task at giftChanIndex becomes a chain, and the
     * full task list plus that index travel in PayParams. A click reported from the RecyclerView
     * buys from the tab's regular chains instead. Any other view does nothing.
     */
    private void handleCumulativePurchaseViewImpl(ActivityCumulativePurchaseViewImpl parent, View currentClickView, int giftChanIndex, int position) {
        KGConfig config = KGGiftStore.get().getConfig();
        ActivityTabInfo tabInfo = (ActivityTabInfo) config.tabInfos().get(config.currentTabIndex);

        List<ActivityTask> activityTasks = tabInfo.activityTasks;
        if (currentClickView instanceof CumulativeBoxView) {
            GiftPkgChainInfo chainInfo = activityTasks.get(giftChanIndex).toGiftPkgChainInfo();
            PayParams payParams = new PayParams();
            payParams.windowInfo(tabInfo)
                    .chainInfo(chainInfo).
                    chainIndex(giftChanIndex).
                    giftPkgInfo(chainInfo.giftPkgInfos.get(position)).
                    giftPkgIndex(position).
                    activityTask(activityTasks).
                    activityTaskIndex(giftChanIndex).
                    actionFrom(actionFrom);
            super.startBuy(payParams);
        } else if (currentClickView instanceof RecyclerView) {
            GiftPkgChainInfo chainInfo = tabInfo.giftPkgChainInfos.get(giftChanIndex);
            PayParams payParams = new PayParams();
            payParams.windowInfo(tabInfo)
                    .chainInfo(chainInfo).
                    chainIndex(giftChanIndex).
                    giftPkgInfo(chainInfo.giftPkgInfos.get(position)).
                    giftPkgIndex(position).
                    actionFrom(actionFrom);
            super.startBuy(payParams);
        }

    }

    /**
     * Clicks from RecyclerView holders go through the same 400 ms debounce. These are tab rows,
     * big and small gift-chain rows, buy-N-send-M rows and group rows.
     */
    @Override
    public void onItemClick(KGHolder holder, View currentClickView, int position) {

        long curClickTime = SystemClock.elapsedRealtime();
        if (curClickTime - lastClickTime < 400) {
            return;
        }
        lastClickTime = curClickTime;

        if (holder instanceof LeftTabHolder) {
            handleLeftTabItemClickEvent((LeftTabHolder) holder, currentClickView, position);
        } else if (holder instanceof BigGiftPkgHolder) {
            handleBigGiftPkgItemClickEvent((BigGiftPkgHolder) holder, currentClickView, position);
        } else if (holder instanceof SmallGiftPkgHolder) {
            handleSmallGiftPkgItemClickEvent((SmallGiftPkgHolder) holder, currentClickView, position);
        } else if (holder instanceof ActivityBuyNSendMGiftPkgHolder) {
            handleActivityGiftPkgItemEvent((ActivityBuyNSendMGiftPkgHolder) holder, currentClickView, position);
        } else if (holder instanceof GroupGiftPkgHolder) {
            handleGroupGiftPkgItemEvent((GroupGiftPkgHolder) holder, currentClickView, position);
        }
    }

    /**
     * Highest row index seen on the current tab, and it only rises. The chain list's scroll
     * listener and post, and activity views through onMaxItemPositionChanged, can raise it; seeing
     * rows 5 then 2 leaves 5. It is reported and reset to 0 on each tab switch, and reset again on
     * attach.
     */
    private int maxVisibleItemPosition = 0;

    @Override
    public void onMaxItemPositionChanged(int position) {
        if (position > maxVisibleItemPosition) {
            maxVisibleItemPosition = position;
        }
    }

    /**
     * Resets the size to 24 before fitting pageTitle into the title's full layout width and
     * height, so each call starts from the same size.
     */
    private void setWindowTitle() {
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(24f));
        String pageTitle = KGGiftStore.get().getConfig().pageTitle;
        TvUtil.autoFitText(tv_title, pageTitle, tv_title.getLayoutParams().width, tv_title.getLayoutParams().height);
    }

    /**
     * A negative index clears the remembered id, so the next findCurrentTabIndex falls back to the
     * default tab.
     */
    private void setLastWindowId() {
        KGConfig config = KGGiftStore.get().getConfig();
        if (config.currentTabIndex < 0) {
            mLastWindowId = null;
        } else {
            TabInfo tabInfo = config.tabInfos().get(config.currentTabIndex);
            mLastWindowId = tabInfo.windowId;

            KGLog.i("[sdk-log]", "[KGGiftStoreViewImpl|setLastWindowId]==> currentTabIndex: ", config.currentTabIndex);
        }
    }

    /**
     * 检测是否有礼包销售已到截止时间
     */
    private boolean checkIsNeedRequestInit() {

        // The changed-data flag is consumed here, so each time it is set it triggers one reload.
        if (KGGiftStore.get().getConfig().hasDataChanged){
            KGGiftStore.get().getConfig().hasDataChanged = false;
            return true;
        }

        // Only windowType 1 chain deadlines and windowType 2 tab deadlines are checked, and an
        // endTime of 0 or less means no deadline. With now = 1000, a chain ending at 999 or 1000
        // returns true at once, while one ending at 0 or 1001 does not.
        long now = KGGiftStore.get().getConfig().syncServerTime();
        List<TabInfo> tabInfos = KGGiftStore.get().getConfig().tabInfos();

        for (int i = 0; i < tabInfos.size(); i++) {
            TabInfo tabInfo = tabInfos.get(i);

            switch (tabInfo.windowType) {
                case 1:
                    List<GiftPkgChainInfo> giftPkgChainInfos = tabInfo.giftPkgChainInfos;
                    for (int j = 0; j < giftPkgChainInfos.size(); j++) { // 处理大礼包和每日礼包
                        GiftPkgChainInfo chainInfo = giftPkgChainInfos.get(j);
                        if (chainInfo.endTime > 0 && chainInfo.endTime <= now) {
                            return true;// 到达截止时间
                        }
                    }
                    break;
                case 2:
                    ActivityTabInfo activityTabInfo = (ActivityTabInfo) tabInfo;
                    if (activityTabInfo.endTime > 0 && activityTabInfo.endTime <= now) {
                        return true;// 到达截止时间
                    }
                    break;
            }
        }

        return false;
    }

    //左侧Tab点击事件
    private void handleLeftTabItemClickEvent(LeftTabHolder holder, View currentClickView, int position) {
        KGConfig config = KGGiftStore.get().getConfig();
        int lastPickPosition = config.currentTabIndex;
        config.currentTabIndex = position;
        if (lastPickPosition == position) {
            return;
        }

        ivCriticalBg.setVisibility(View.GONE);
        List<TabInfo> tabInfos = config.tabInfos();
        //上次选中的Tab
        TabInfo lastTab = tabInfos.get(lastPickPosition);
        lastTab.isCurrent = false;
        //左侧Tab选中
        TabInfo tabInfo = tabInfos.get(position);
        tabInfo.isCurrent = true;
        super.requestSetGiftPkgChainRead(tabInfo);
        holder.getAdapter().notifyItemChanged(lastPickPosition);
        holder.getAdapter().notifyItemChanged(position);

        // 右边的礼包链切换要停止查看详情
        cancelShowGiftPkgChainDesc(false);
        //上次显示的礼包类别细节
        BiUtil.get().beforeSeenGiftPkgChainNoOptional(tabInfos.get(lastPickPosition), maxVisibleItemPosition, actionFrom);
        maxVisibleItemPosition = 0;
        BiUtil.get().switchTabWindow(tabInfo, true);

        switch (tabInfo.windowType) {
            case -1:
                rl_right_parent.removeAllViews();
                createCommonViewAndShow(tabInfo);
                break;
            case 3:
                createGoldGiftViewAndShow((GoldPkgTabInfo) tabInfo);
                break;
            case 1:
                createGiftPkgChainRecyclerViewAndShow();
                // Only the chain-list case scrolls the tab list to the chosen tab.
                rv_tabs.smoothScrollToPosition(config.currentTabIndex);
                rightGiftPkgAdapter.updateAllData(tabInfo.giftPkgChainInfos);
                rightGiftPkgAdapter.notifyDataSetChanged();
                // getData() now holds the new tab's chains, so the clearing pass runs only when
                // that tab has chains. With none, the post simply sets the same empty list again.
                if (rightGiftPkgAdapter.getData().size() > 0) { // 更新右侧UI 数据用null先清空旧数据
                    rightGiftPkgAdapter.updateAllData(null);
                    rightGiftPkgAdapter.notifyDataSetChanged();
                }
                rv_gift_pkg_chain.post(new Runnable() { // 等待清空完成，再渲染数据
                    @Override
                    public void run() {
                        // The animation is started before the data is set back, so the refilled
                        // rows enter with the slide and fade from setLayoutAnimation.
                        rv_gift_pkg_chain.startLayoutAnimation();
                        rightGiftPkgAdapter.updateAllData(tabInfo.giftPkgChainInfos);
                        rightGiftPkgAdapter.notifyDataSetChanged();
                    }
                });
                //更新背景
                updateBg(ImgToUrl.keyToUrl(big_background(tabInfo.giftPkgChainInfos)));
                break;
            case 2: // 显示活动类型
                rl_right_parent.removeAllViews();
                createActivityTypeViewAndShow((ActivityTabInfo) tabInfo);
                break;
        }
        // Recorded after the pane is built so that a later reload returns to this tab.
        // showEmptyViewIfNeed then hides the content if the index is past the end of the list.
        setLastWindowId();

        showEmptyViewIfNeed();

    }

    /**
     * Returns the big_bg key from the first chain's imgSrc map. It returns null when the list is
     * null or empty, or when that chain has no map. Callers turn the key into a URL with
     * ImgToUrl.keyToUrl.
     */
    public String big_background(List<GiftPkgChainInfo> giftPkgChainInfos) {
        String src = null;
        if (giftPkgChainInfos != null && giftPkgChainInfos.size() > 0) {
            GiftPkgChainInfo chainInfo = giftPkgChainInfos.get(0);
            if (chainInfo.imgSrc != null) {
                src = chainInfo.imgSrc.get("big_bg");
            }
        }
        return src;
    }

    //大礼包Item滑动+按钮
    private void handleBigGiftPkgItemClickEvent(BigGiftPkgHolder holder, View currentClickView, int position) {
        KGConfig config = KGGiftStore.get().getConfig();
        TabInfo tabInfo = config.tabInfos().get(config.currentTabIndex);
        GiftPkgChainInfo chainInfo = tabInfo.giftPkgChainInfos.get(position);

        if (currentClickView == holder.iv_desc_back) {
            showGiftPkgChainDescInfo = null;
            chainInfo.isFront = true;
            holder.getAdapter().notifyItemChanged(position, "desc");

        } else if (currentClickView == holder.v_question_mark) { // 显示礼包链说明

            cancelShowGiftPkgChainDesc(true);
            showGiftPkgChainDescInfo = new String[]{tabInfo.windowId, chainInfo.groupId};
            chainInfo.isFront = false;

            int left = holder.itemView.getLeft();

            holder.getAdapter().notifyItemChanged(position, "desc");

            // 滑动到前面
            if (left < 0) { // 如果不在屏幕上
                rv_gift_pkg_chain.smoothScrollToPosition(position);
            }

        } else if (currentClickView == holder.iv_left_arrow) {
            int index = chainInfo.curGiftPkgIndex - 1;
            if (index >= 0) {
                chainInfo.curGiftPkgIndex = index;
                holder.getAdapter().notifyItemChanged(position);
            }

        } else if (currentClickView == holder.iv_right_arrow) {
            int index = chainInfo.curGiftPkgIndex + 1;
            if (index < chainInfo.giftPkgInfos.size()) {
                chainInfo.curGiftPkgIndex = index;
                holder.getAdapter().notifyItemChanged(position);
            }

        } else if (currentClickView == holder.rl_price_btn) { // 发起支付

            PayParams payParams = new PayParams();
            payParams.windowInfo(tabInfo).chainInfo(chainInfo).chainIndex(position).giftPkgInfo(chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex)).giftPkgIndex(chainInfo.curGiftPkgIndex).actionFrom(actionFrom);
            super.startBuy(payParams);
        }

    }

    //小礼包Item+按钮
    private void handleSmallGiftPkgItemClickEvent(SmallGiftPkgHolder holder, View currentClickView, int position) {
        KGConfig config = KGGiftStore.get().getConfig();
        TabInfo tabInfo = config.tabInfos().get(config.currentTabIndex);
        GiftPkgChainInfo chainInfo = tabInfo.giftPkgChainInfos.get(position);

        if (currentClickView == holder.v_question_mark) {
            cancelShowGiftPkgChainDesc(true);
            showGiftPkgChainDescInfo = new String[]{tabInfo.windowId, chainInfo.groupId};
            chainInfo.isFront = false;
            int left = holder.itemView.getLeft();

            holder.getAdapter().notifyItemChanged(position, "desc");

            if (left < 0) {
                rv_gift_pkg_chain.smoothScrollToPosition(position);
            }

        } else if (currentClickView == holder.iv_reverse_back) {
            showGiftPkgChainDescInfo = null;
            chainInfo.isFront = true;
            holder.getAdapter().notifyItemChanged(position, "desc");

        } else if (currentClickView == holder.iv_left_arrow) {
            int index = chainInfo.curGiftPkgIndex - 1;
            if (index >= 0) {
                chainInfo.curGiftPkgIndex = index;
                holder.getAdapter().notifyItemChanged(position);
            }

        } else if (currentClickView == holder.iv_right_arrow) {
            int index = chainInfo.curGiftPkgIndex + 1;
            if (index < chainInfo.giftPkgInfos.size()) {
                chainInfo.curGiftPkgIndex = index;
                holder.getAdapter().notifyItemChanged(position);
            }

        } else if (currentClickView == holder.tv_price) { // 发起支付

            PayParams payParams = new PayParams();
            payParams.windowInfo(tabInfo).chainInfo(chainInfo).chainIndex(position).giftPkgInfo(chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex)).giftPkgIndex(chainInfo.curGiftPkgIndex).actionFrom(actionFrom);
            super.startBuy(payParams);
        }
    }

    //活动礼包Item+按钮
    private void handleActivityGiftPkgItemEvent(ActivityBuyNSendMGiftPkgHolder holder, View currentClickView, int position) {
        if (currentClickView == holder.tv_price) {
            KGConfig config = KGGiftStore.get().getConfig();
            ActivityTabInfo tabInfo = (ActivityTabInfo) config.tabInfos().get(config.currentTabIndex);
            GiftPkgChainInfo chainInfo = tabInfo.giftPkgChainInfos.get(position);

            PayParams payParams = new PayParams();
            payParams.windowInfo(tabInfo).chainInfo(chainInfo).chainIndex(position).giftPkgInfo(chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex)).giftPkgIndex(chainInfo.curGiftPkgIndex).actionFrom(actionFrom);
            super.startBuy(payParams);
        }
    }

    //只有一个礼包的活动类型按钮
    private void handleSingleGiftPkgActivity(ActivitySingleGiftPkgViewImpl parent, View currentClickView, int position) {
        KGConfig config = KGGiftStore.get().getConfig();
        ActivityTabInfo tabInfo = (ActivityTabInfo) config.tabInfos().get(config.currentTabIndex);
        GiftPkgChainInfo chainInfo = tabInfo.giftPkgChainInfos.get(0);

        if (currentClickView == parent.rl_price_parent) {
            GiftPkgInfo giftPkgInfo = chainInfo.giftPkgInfos.get(position);

            PayParams payParams = new PayParams();
            payParams.windowInfo(tabInfo).chainInfo(chainInfo).chainIndex(0).giftPkgInfo(giftPkgInfo).giftPkgIndex(position).actionFrom(actionFrom);
            super.startBuy(payParams);
        }
    }

    //自选礼包
    private void handleOptionalGiftItemEvent(OptionalGiftPkgAdapter.OptionalGiftPkgHolder holder, View currentClickView, int giftChainIndex, int position) {
        KGConfig config = KGGiftStore.get().getConfig();
        ActivityTabInfo tabInfo = (ActivityTabInfo) config.tabInfos().get(config.currentTabIndex);
        GiftPkgChainInfo chainInfo = tabInfo.giftPkgChainInfos.get(giftChainIndex);

        if (currentClickView == holder.tv_price) {
            GiftPkgInfo giftPkgInfo = chainInfo.giftPkgInfos.get(position);
            PayParams payParams = new PayParams();
            payParams.windowInfo(tabInfo).chainInfo(chainInfo).chainIndex(giftChainIndex).giftPkgInfo(giftPkgInfo).giftPkgIndex(position).actionFrom(actionFrom);
            super.startBuy(payParams);
        }
    }

    //自选礼包免费
    private void handleOptionalGiftFreePkgEvent(ActivityOptionalGiftViewImpl parent, View currentClickView, int position) {
        KGConfig config = KGGiftStore.get().getConfig();
        ActivityTabInfo tabInfo = (ActivityTabInfo) config.tabInfos().get(config.currentTabIndex);

        if (currentClickView == parent.ivFree) {
            FreeGroupData groupData = tabInfo.freeGroupData;
            if (groupData == null) {
                KGLog.e("[sdk-log-gift-store]", "[handleOptionalGiftFreePkgEvent]==> free_group_data为空");
                return;
            }

            GiftPkgInfo giftPkgInfo = groupData.giftPkgInfos.get(0);
            GiftPkgChainInfo chainInfo = new GiftPkgChainInfo();
            chainInfo.groupId = groupData.getGroupId();
            chainInfo.name = groupData.getName();
            chainInfo.desc = groupData.getDesc();
            chainInfo.giftPkgInfos = new ArrayList<>();
            chainInfo.giftPkgInfos.add(giftPkgInfo);

            PayParams payParams = new PayParams();
            payParams.windowInfo(tabInfo).chainInfo(chainInfo).chainIndex(0).giftPkgInfo(giftPkgInfo).giftPkgIndex(0).actionFrom(actionFrom);
            super.startBuy(payParams);

        }
    }

    //免费累积礼包
    private void handleAccumulatedGiftFreePkgEvent(ActivityAccumulatedSpendNViewImpl parent, View currentClickView, int position) {
        KGConfig config = KGGiftStore.get().getConfig();
        ActivityTabInfo tabInfo = (ActivityTabInfo) config.tabInfos().get(config.currentTabIndex);

        if (currentClickView == parent.freeGiftBoxView) {
            FreeGroupData groupData = tabInfo.freeGroupData;
            if (groupData == null) {
                KGLog.e("[sdk-log-gift-store]", "[handleOptionalGiftFreePkgEvent]==> free_group_data为空");
                return;
            }

            GiftPkgInfo giftPkgInfo = groupData.giftPkgInfos.get(0);
            GiftPkgChainInfo chainInfo = new GiftPkgChainInfo();
            chainInfo.groupId = groupData.getGroupId();
            chainInfo.name = groupData.getName();
            chainInfo.desc = groupData.getDesc();
            chainInfo.giftPkgInfos = new ArrayList<>();
            chainInfo.giftPkgInfos.add(giftPkgInfo);
            PayParams payParams = new PayParams();
            payParams.windowInfo(tabInfo).chainInfo(chainInfo).chainIndex(0).giftPkgInfo(giftPkgInfo).giftPkgIndex(0).actionFrom(actionFrom);
            super.startBuy(payParams);
        }
    }

    //任务卡礼包
    private void handleTaskCardPkgActivity(ActivityTaskCardViewImpl parent, View currentClickView, int position) {
        KGConfig config = KGGiftStore.get().getConfig();
        ActivityTabInfo tabInfo = (ActivityTabInfo) config.tabInfos().get(config.currentTabIndex);

        if (currentClickView == parent.tvBuy) {
            GiftPkgChainInfo chainInfo = tabInfo.giftPkgChainInfos.get(0);
            PayParams payParams = new PayParams();
            payParams.windowInfo(tabInfo).chainInfo(chainInfo).chainIndex(0).giftPkgInfo(chainInfo.giftPkgInfos.get(position)).giftPkgIndex(position).actionFrom(actionFrom);
            super.startBuy(payParams);
        }
    }

    //参与免费累积礼包和进度礼包
    private void handleAccumulatedGiftPkgEvent(ActivityAccumulatedSpendNViewImpl parent, View currentClickView, int chainIndex, int position) {
        KGConfig config = KGGiftStore.get().getConfig();
        ActivityTabInfo tabInfo = (ActivityTabInfo) config.tabInfos().get(config.currentTabIndex);

        List<ActivityTask> activityTasks = tabInfo.activityTasks;
        if (activityTasks == null) {
            KGLog.e("[sdk-log-gift-store]", "[handleOptionalGiftFreePkgEvent]==> free_group_data为空");
            return;
        }

        if (parent.mPropIconView == currentClickView || (parent.tv_buy == currentClickView && position == 1)) {//领取
            GiftPkgChainInfo chainInfo = activityTasks.get(chainIndex).toGiftPkgChainInfo();

            PayParams payParams = new PayParams();
            payParams.windowInfo(tabInfo).chainInfo(chainInfo)
                    .chainIndex(chainIndex)
                    .giftPkgInfo(chainInfo.giftPkgInfos.get(0))
                    .giftPkgIndex(0)
                    .activityTaskIndex(chainIndex)
                    .activityTask(activityTasks)
                    .actionFrom(actionFrom);
            super.startBuy(payParams);

        } else if ((parent.tv_buy == currentClickView && position == 0)) {//去充值
            BiUtil.get().gotoToPay(tabInfo, actionFrom);
            new KGHelper().gotoPay();
        }
    }

    //小组合
    private void handleGroupGiftPkgItemEvent(GroupGiftPkgHolder holder, View currentClickView, int position) {
        KGConfig config = KGGiftStore.get().getConfig();
        TabInfo tabInfo = config.tabInfos().get(config.currentTabIndex);
        GiftPkgChainInfo chainInfo = tabInfo.giftPkgChainInfos.get(position);

        if (currentClickView == holder.groupGiftPkgView.rl_price_parent) { // 发起支付
            PayParams payParams = new PayParams();
            payParams.windowInfo(tabInfo).chainInfo(chainInfo).chainIndex(position).giftPkgInfo(chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex)).giftPkgIndex(chainInfo.curGiftPkgIndex).actionFrom(actionFrom);
            super.startBuy(payParams);
        }

    }

    /**
     * When rv_tabs already exists, from initMainView or an earlier call, it is only made visible.
     * Otherwise it is built with the same sizes as in initMainView, but inserted at index 0 of
     * ll_content instead of into rl_left_parent.
     */
    private void createLeftTabs() {
        if (rv_tabs != null) {
            rv_tabs.setVisibility(View.VISIBLE);
            return;
        }

        Activity activity = KGTools.getActivity();
        int w = KGGiftStore.realSize(162f) + mCutout;
        int padding = KGGiftStore.realSize(30f);
        int itemW = KGGiftStore.realSize(155f) + mCutout;
        int itemH = (int) ((leftTabHeight - padding * 2) / 6.5f);


        rv_tabs = new RecyclerView(activity);
        rv_tabs.setHasFixedSize(true);
        rv_tabs.setItemAnimator(null);
        rv_tabs.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayoutManager ll = new LinearLayoutManager(activity);
        rv_tabs.setLayoutManager(ll);
        rv_tabs.setPadding(0, padding, w - itemW, padding);
        ll_content.addView(rv_tabs, 0, new LinearLayout.LayoutParams(w, leftTabHeight));

        ImgLoader.load("android_asset://kg-gift-store/sdk__left_tabs_bg.png")
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    @Override
                    public int[] getDivX(int bmpWidth) {
                        return new int[]{0, 70};
                    }

                    @Override
                    public int[] getDivY(int bmpHeight) {
                        return new int[]{0, bmpHeight};
                    }
                }).asDrawable().into(rv_tabs);


        leftAdapter = new LeftTabAdapter(itemW, itemH, mCutout);
        leftAdapter.setOnItemClickListener(this);
        rv_tabs.setAdapter(leftAdapter);
    }

    /**
     * The list, its layout manager and its adapter are built once and then reused. Right padding
     * of 10 units plus mCutout, with clipToPadding off, lets rows draw into the padding while the
     * last row can scroll past it. Rows get leftTabHeight minus 30 units of height. The list then
     * becomes the only child of the right pane: added when the pane is empty, swapped in when
     * another view is first, and left alone when already there.
     */
    private void createGiftPkgChainRecyclerViewAndShow() {
        if (rv_gift_pkg_chain == null) {
            Activity activity = KGTools.getActivity();
            rv_gift_pkg_chain = new RecyclerView(activity);
            rv_gift_pkg_chain.setClipToPadding(false);
            rv_gift_pkg_chain.setHasFixedSize(true);
            rv_gift_pkg_chain.setItemAnimator(null);
            rv_gift_pkg_chain.setOverScrollMode(View.OVER_SCROLL_NEVER);

            rv_gift_pkg_chain.setPadding(0, 0, KGGiftStore.realSize(10f) + mCutout, 0);
            llm_gift_pkg_chain = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
            rv_gift_pkg_chain.setLayoutManager(llm_gift_pkg_chain);

            int height = leftTabHeight - KGGiftStore.realSize(30f);
            rightGiftPkgAdapter = new RightGiftPkgAdapter(height);
            rightGiftPkgAdapter.setOnItemClickListener(this);
            rv_gift_pkg_chain.setAdapter(rightGiftPkgAdapter);

            // LayoutAnimation
            setLayoutAnimation(rv_gift_pkg_chain);


            rv_gift_pkg_chain.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Only the idle state updates the high-water mark, so a fling counts once,
                    // where it stops.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int position = llm_gift_pkg_chain.findLastVisibleItemPosition();
                        if (position > maxVisibleItemPosition) {
                            maxVisibleItemPosition = position;
                        }
                    }
                }
            });

        }

        rl_right_parent.setVisibility(View.VISIBLE);

        if (rl_right_parent.getChildCount() == 0) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, leftTabHeight);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            rl_right_parent.addView(rv_gift_pkg_chain, lp);

        } else {
            if (rl_right_parent.getChildAt(0) != rv_gift_pkg_chain) {
                rl_right_parent.removeAllViews();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, leftTabHeight);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                rl_right_parent.addView(rv_gift_pkg_chain, lp);
            }
        }
    }

    /**
     * Without a privacy URL the tip is plain text. With one, a space and the refund-policy label
     * are appended, and that label gets a clickable span, drawn underlined in the gold color, that
     * opens the URL. It also gets a foreground span of the same color. The LinkMovementMethod set
     * above is what lets the clickable span receive taps.
     */
    private void addGiftTip() {
        giftTipTv = new TextView(getContext());
        giftTipTv.setGravity(Gravity.CENTER);
        giftTipTv.setMovementMethod(LinkMovementMethod.getInstance());
        giftTipTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(14f));
        giftTipTv.setTextColor(Color.parseColor("#FFFFFF"));

        String tip = UIUtil.getString(getContext(), "kg_gift_store__compliance_tips");

        SpannableString spannableString;

        String refundPolicy = KGGiftStore.get().getConfig().getMallPrivacyUrl();
        if (!TextUtils.isEmpty(refundPolicy)) {
            String tip2 = UIUtil.getString(getContext(), "kg_gift_store__refund_policy");

            spannableString = new SpannableString(tip + " " + tip2);

            // 显示可点击下划线
            SpanUtil.appendSpan(spannableString, tip2, new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Util.openUrl(KGTools.getActivity(), refundPolicy);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#BAAD82"));//设置文件颜色
                    ds.setUnderlineText(true);      //设置下划线
                }
            });

            // 设置颜色
            SpanUtil.appendSpan(spannableString, tip2, new ForegroundColorSpan(Color.parseColor("#BAAD82")));
        } else {
            spannableString = new SpannableString(tip);
        }

        giftTipTv.setText(spannableString);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, KGGiftStore.realSize(20f));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin = KGGiftStore.realSize(1f);
        addView(giftTipTv, layoutParams);
    }


    /**
     * Three activity types also show the full-window background, using the bundled image while it
     * loads or if it fails. An existing KGActivityView is updated in place only when both its
     * activityType and windowId match the tab; otherwise it is replaced by a new view. The switch
     * handlers empty the pane before calling here, so in-place reuse only happens through
     * handleSwitchLayout during a data layout.
     */
    private void createActivityTypeViewAndShow(ActivityTabInfo tabInfo) {

        if (tabInfo.activityType.equals("pay_progress") || tabInfo.activityType.equals("task_card") || tabInfo.activityType.equals("mystery_store")) {
            ivCriticalBg.setVisibility(View.VISIBLE);
            GiftImgLoader.load(tabInfo.big_background())
                    .placeholder("android_asset://kg-gift-store/sdk__critical_package_bg.png")
                    .error("android_asset://kg-gift-store/sdk__critical_package_bg.png")
                    .into(ivCriticalBg);
        }

        rl_right_parent.setVisibility(VISIBLE);
        if (rl_right_parent.getChildCount() == 0) { // 先创建KGActivityView放到右侧布局去
            KGActivityView activityView = createActivityView(tabInfo);
            // The window background comes from the new view itself.
            updateBg(activityView.getBgImagePath());
            rl_right_parent.addView(activityView);
            setLayoutAnimation(rl_right_parent);

        } else {
            View childAt = rl_right_parent.getChildAt(0);
            if (childAt instanceof KGActivityView) {
                KGActivityView activityView = (KGActivityView) childAt;
                if (activityView.getActivityType().equals(tabInfo.activityType) && activityView.getTabWindowId().equals(tabInfo.windowId)) {
                    activityView.updateData(tabInfo);
                    activityView.updateUI();
                }else {
                    rl_right_parent.removeAllViews();
                    KGActivityView giftViewImp = createActivityView(tabInfo);
                    updateBg(giftViewImp.getBgImagePath());
                    rl_right_parent.addView(giftViewImp);
                    setLayoutAnimation(rl_right_parent);
                }
            } else {
                rl_right_parent.removeAllViews();
                KGActivityView giftViewImp = createActivityView(tabInfo);
                updateBg(giftViewImp.getBgImagePath());
                rl_right_parent.addView(giftViewImp);
                setLayoutAnimation(rl_right_parent);
            }
        }
    }

    /**
     * Routes item clicks, scroll depth and view clicks back to this class. Only the width and
     * height of the factory's layout params are kept, centered in the pane; its margins are not
     * copied, unlike in createCommonView.
     */
    private KGActivityView createActivityView(ActivityTabInfo tabInfo) {
        KGActivityView activityView = KGActivityView.create(tabInfo, this.actionFrom, 0);

        activityView.setOnItemClickListener(this);
        activityView.setOnMaxItemPositionChangedListener(this);
        activityView.setOnActivityViewClickListener(this);

        ViewGroup.MarginLayoutParams src = (ViewGroup.MarginLayoutParams) activityView.getLayoutParams();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(src.width, src.height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        activityView.setLayoutParams(params);
        return activityView;
    }

    /**
     * clipChildren off lets the common view draw outside the pane's bounds. The view is rebuilt on
     * every call and never reused.
     */
    private void createCommonViewAndShow(TabInfo tabInfo) {
        rl_right_parent.setClipChildren(false);
        rl_right_parent.setVisibility(VISIBLE);
        if (rl_right_parent.getChildCount() != 0) {
            rl_right_parent.removeAllViews();
        }
        KGCommonActivityView activityView = createCommonView(tabInfo);
        updateBg(activityView.getBgImagePath());
        rl_right_parent.addView(activityView);
        setLayoutAnimation(rl_right_parent);
    }

    // Like the common view, the gold view is rebuilt on every switch to its tab.
    private void createGoldGiftViewAndShow(GoldPkgTabInfo tabInfo) {
        rl_right_parent.setVisibility(VISIBLE);
        rl_right_parent.removeAllViews();
        KGGoldGiftView goldGiftView = KGGoldGiftView.create(tabInfo, this.actionFrom, 0);
        goldGiftView.setOnItemClickListener(this);
        // The background comes from the gold tab's own window_bg_img key, not from a chain.
        updateBg(ImgToUrl.keyToUrl(tabInfo.window_bg_img));
        rl_right_parent.addView(goldGiftView);
        setLayoutAnimation(rl_right_parent);
    }


    /**
     * Keeps the factory's width, height and all four margins, centered in the pane.
     */
    private KGCommonActivityView createCommonView(TabInfo tabInfo) {
        KGCommonActivityView activityView = KGCommonActivityView.create(tabInfo, this.actionFrom, 0);

        activityView.setOnItemClickListener(this);
        activityView.setOnMaxItemPositionChangedListener(this);
        activityView.setOnActivityViewClickListener(this);

        ViewGroup.MarginLayoutParams src = (ViewGroup.MarginLayoutParams) activityView.getLayoutParams();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(src.width, src.height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.leftMargin = src.leftMargin;
        params.topMargin = src.topMargin;
        params.rightMargin = src.rightMargin;
        params.bottomMargin = src.bottomMargin;
        activityView.setLayoutParams(params);
        return activityView;
    }

    /**
     * Each child slides in from 15% of its own width to the right while fading from 0 to 1 over
     * 200 ms. With a delay of 0.2, each child starts 40 ms after the one before it, in child
     * order. The controller runs on the parent's next layout or on startLayoutAnimation.
     */
    private void setLayoutAnimation(ViewGroup parentView) {
        float fromXValue = 0.15f;
        float toXValue = 0.0f;
        TranslateAnimation tranAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXValue, Animation.RELATIVE_TO_SELF, toXValue,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(tranAnim);
        set.addAnimation(aa);
        set.setDuration(200);

        LayoutAnimationController controller = new LayoutAnimationController(set);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        controller.setDelay(.2f);
        parentView.setLayoutAnimation(controller);
    }

    // 停止显示礼包链详情
    private void cancelShowGiftPkgChainDesc(boolean isRefreshUI) {
        if (showGiftPkgChainDescInfo == null) {
            return;
        }

        List<TabInfo> tabInfos = KGGiftStore.get().getConfig().tabInfos();
        for (int i = tabInfos.size() - 1; i >= 0; i--) {
            TabInfo tabInfo = tabInfos.get(i);
            if (tabInfo.windowId.equals(showGiftPkgChainDescInfo[0])) {
                List<GiftPkgChainInfo> giftPkgChainInfos = tabInfo.giftPkgChainInfos;
                for (int j = 0; j < giftPkgChainInfos.size(); j++) {
                    GiftPkgChainInfo chainInfo = giftPkgChainInfos.get(j);
                    if (chainInfo.groupId.equals(showGiftPkgChainDescInfo[1])) {
                        chainInfo.isFront = true;
                        if (isRefreshUI && rightGiftPkgAdapter != null) {
                            rightGiftPkgAdapter.notifyItemChanged(j, "desc");
                        }
                        showGiftPkgChainDescInfo = null;
                        return;
                    }
                }
            }
        }

        showGiftPkgChainDescInfo = null;
    }

    /**
     * The error widgets are built once, on the first error: a message, an icon above it and a
     * retry button below it. Retry shows the loading view and requests a reload with source
     * "retry". Showing the error hides ll_content, and hiding the error shows it again.
     */
    private void showErrorView(boolean show) {
        hideLoading(); // showErrorView 服务器离线处理,这可能在showLoading之后
        if (show) {

            if (tv_error_text == null) {
                Activity activity = KGTools.getActivity();

                int width, height;
                Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/CALISTB.TTF");
                {// 连接失败文本
                    tv_error_text = new TextView(activity);
                    tv_error_text.setId(VTools.getId());
                    tv_error_text.setIncludeFontPadding(false);
                    tv_error_text.setTextColor(Color.rgb(212, 42, 42));
                    // The one-argument setTextSize takes scaled pixels (sp), unlike the pixel
                    // sizes used in the title bar.
                    tv_error_text.setTextSize(KGGiftStore.realSize(11f));
                    tv_error_text.setSingleLine();
                    tv_error_text.setGravity(Gravity.CENTER);
                    tv_error_text.setTypeface(typeface);
                    width = KGGiftStore.realSize(480f);
                    height = KGGiftStore.realSize(60f);
                    RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(width, height);
                    lp0.addRule(RelativeLayout.CENTER_IN_PARENT);
                    rl_error.addView(tv_error_text, lp0);
                    String text = UIUtil.getString(activity, R.string.kg_gift_store__conn_failed_please_try_again);
                    TvUtil.autoFitText(tv_error_text, text, width, height);
                }

                {// 图标
                    ImageView imageView = new ImageView(activity);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    width = KGGiftStore.realSize(101f);
                    height = KGGiftStore.realSize(84f);
                    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(width, height);
                    lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    lp1.addRule(RelativeLayout.ABOVE, tv_error_text.getId());
                    rl_error.addView(imageView, lp1);
                    ImgLoader.load("android_asset://kg-gift-store/sdk__wifi_error.png")
                            .skipMemoryCache()
                            .asDrawable().into(imageView);
                }

                {// 重试按钮
                    TextView textView = new TextView(activity);
                    textView.setSingleLine();
                    textView.setIncludeFontPadding(false);
                    textView.setTextColor(Color.rgb(244, 236, 213));
                    textView.setTextSize(KGGiftStore.realSize(10f));
                    textView.setGravity(Gravity.CENTER);
                    textView.setTypeface(typeface);
                    int padding = KGGiftStore.realSize(10f);
                    textView.setPadding(padding, padding, padding, padding);
                    width = KGGiftStore.realSize(176f);
                    height = KGGiftStore.realSize(54f);
                    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(width, height);
                    lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    lp2.addRule(RelativeLayout.BELOW, tv_error_text.getId());
                    lp2.topMargin = KGGiftStore.realSize(50f);
                    rl_error.addView(textView, lp2);
                    String text = UIUtil.getString(activity, R.string.kg_gift_store__retry);
                    TvUtil.autoFitText(textView, text, width, height);
                    ImgLoader.load("android_asset://kg-gift-store/sdk__small_btn_red.png")
                            .skipMemoryCache()
                            .asDrawable().into(textView);


                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoading();
                            KGGiftStore.get().requestInit(false, "retry");
                        }
                    });
                }
            }

            rl_error.setVisibility(View.VISIBLE);
            ll_content.setVisibility(View.GONE);

        } else {
            rl_error.setVisibility(View.GONE);
            ll_content.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The content is replaced by the sold-out hint when there are no tabs or when currentTabIndex
     * is at or past the end, for example index 3 with three tabs. The hint is built on first need
     * and kept. Otherwise the overlay hides and ll_content shows.
     */
    public void showEmptyViewIfNeed() {
        KGConfig config = KGGiftStore.get().getConfig();
        List<TabInfo> tabInfo = config.tabInfos();

        if (tabInfo.isEmpty() || (tabInfo.size() <= config.currentTabIndex)) {// 空白提示
            if (tv_empty_hint == null) {
                Activity activity = KGTools.getActivity();
                tv_empty_hint = new TextView(activity);
                tv_empty_hint.setSingleLine();
                tv_empty_hint.setIncludeFontPadding(false);
                tv_empty_hint.setTextSize(KGGiftStore.realSize(8.5f));
                tv_empty_hint.setGravity(Gravity.CENTER);
                tv_empty_hint.setTextColor(Color.rgb(135, 130, 112));
                int w = KGGiftStore.realSize(343f);
                int h = KGGiftStore.realSize(176.75f);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                rl_empty.addView(tv_empty_hint, lp);
                ImgLoader.load("android_asset://kg-gift-store/sdk__empty.png")
                        .skipMemoryCache()
                        .asDrawable().into(tv_empty_hint);
                String empty = UIUtil.getString(activity, R.string.kg_gift_store__sold_out);
                TvUtil.autoFitText(tv_empty_hint, empty, w, h);
            }

            rl_empty.setVisibility(View.VISIBLE);
            ll_content.setVisibility(View.GONE);

        } else {
            rl_empty.setVisibility(View.GONE);
            ll_content.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Reports the visible chain range of the current tab. For windowType 1 it reads the chain
     * list, for windowType 2 the shown KGActivityView, and otherwise it sends -1 and -1. A tab
     * with no chains reports nothing. The chain list's layout manager is read directly, so it must
     * exist whenever the current tab is a chain-list tab.
     */
    private void biCurrentShowGiftPkgChain(TabInfo tabInfo) {
        if (tabInfo.giftPkgChainInfos.isEmpty()) {
            return;
        }

        int first = -1;
        int last = -1;

        switch (tabInfo.windowType) {
            case 1:
                first = llm_gift_pkg_chain.findFirstVisibleItemPosition();
                last = llm_gift_pkg_chain.findLastVisibleItemPosition();
                break;
            case 2: {
                View childAt = rl_right_parent.getChildAt(0);
                if (childAt instanceof KGActivityView) {
                    KGActivityView activityView = (KGActivityView) childAt;
                    first = activityView.findFirstVisibleItemPosition();
                    last = activityView.findLastVisibleItemPosition();
                }
                break;
            }
        }

        BiUtil.get().currentShowGiftPkgChain(tabInfo, first, last, this.actionFrom);
    }

    /**
     * Toast with the bundled background, shown when the remembered tab is no longer in the data.
     */
    private void showToastIfCurrentWindowChanged() {
        Context context = getContext();
        int resId = UIUtil.getDrawableId(context, "sdk__toast_bg");
        CharSequence text = UIUtil.getString(context, R.string.kg_gift_store__optional_refresh_data);
        IToast.show(context, text, resId);
    }

    /**
     * Switches tabs on request from outside the list, with the same steps as a tab click but with
     * no debounce, repainting rows through leftAdapter. It does nothing before initMainView
     * creates the adapter. As in the click path, currentTabIndex is written before the return on
     * the same tab.
     */
    @Override
    public void switchTabInfo(int position) {
        if (null == leftAdapter){
            return;
        }
        KGConfig config = KGGiftStore.get().getConfig();
        int lastPickPosition = config.currentTabIndex;
        config.currentTabIndex = position;
        if (lastPickPosition == position) {
            return;
        }
        ivCriticalBg.setVisibility(View.GONE);
        List<TabInfo> tabInfos = config.tabInfos();

        TabInfo lastTab = tabInfos.get(lastPickPosition);
        lastTab.isCurrent = false;
        leftAdapter.notifyItemChanged(lastPickPosition);


        //左侧Tab选中
        TabInfo tabInfo = tabInfos.get(position);
        tabInfo.isCurrent = true;
        super.requestSetGiftPkgChainRead(tabInfo);
        leftAdapter.notifyItemChanged(position);

        cancelShowGiftPkgChainDesc(false);
        // Reported with the old tab and its depth before the reset below, as in the click path.
        BiUtil.get().beforeSeenGiftPkgChainNoOptional(tabInfos.get(lastPickPosition), maxVisibleItemPosition, actionFrom);
        maxVisibleItemPosition = 0;
        BiUtil.get().switchTabWindow(tabInfo, true);

        switch (tabInfo.windowType) {
            case -1:
                rl_right_parent.removeAllViews();
                createCommonViewAndShow(tabInfo);
                break;
            case 3:
                createGoldGiftViewAndShow((GoldPkgTabInfo) tabInfo);
                break;
            case 1:
                createGiftPkgChainRecyclerViewAndShow();
                rv_tabs.smoothScrollToPosition(config.currentTabIndex);
                rightGiftPkgAdapter.updateAllData(tabInfo.giftPkgChainInfos);
                rightGiftPkgAdapter.notifyDataSetChanged();
                if (rightGiftPkgAdapter.getData().size() > 0) { // 更新右侧UI 数据用null先清空旧数据
                    rightGiftPkgAdapter.updateAllData(null);
                    rightGiftPkgAdapter.notifyDataSetChanged();
                }
                rv_gift_pkg_chain.post(new Runnable() { // 等待清空完成，再渲染数据
                    @Override
                    public void run() {
                        rv_gift_pkg_chain.startLayoutAnimation();
                        rightGiftPkgAdapter.updateAllData(tabInfo.giftPkgChainInfos);
                        rightGiftPkgAdapter.notifyDataSetChanged();
                    }
                });
                //更新背景
                updateBg(ImgToUrl.keyToUrl(big_background(tabInfo.giftPkgChainInfos)));
                break;
            case 2: // 显示活动类型
                rl_right_parent.removeAllViews();
                createActivityTypeViewAndShow((ActivityTabInfo) tabInfo);
                break;
        }
        setLastWindowId();

        showEmptyViewIfNeed();
    }

}
