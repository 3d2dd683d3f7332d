/*
 * Builds a full-screen shaded popup with a centred panel holding a background image, a close
 * button, a gradient title and a gold reward picture above a "gold +N" row. Callers configure it
 * through chained setters that return this, then call show(), which adds the buttons to the panel
 * and hands the view to KGTools.showKGView. The button views are created by whichever setter
 * touches them first. Button text is only stored by its setter and applied in show(). When the
 * view is detached it clears the image memory cache and notifies the closed listener.
 */
package com.lorlabex.giftstore.impl.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.util.AnimationUtil;
import com.lorlabex.giftstore.utils.ScaleHelper;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.OnKGViewClosedListener;

/**
 * Before show() the first button must exist, created by one of its setters. In two-button mode the
 * second must exist too, because show() adds them to mMainLayout and reads their ids.
 */
public class PopGoldHintView extends KGViewGroup {

    /**
     * May stay null; onDetached checks it and passes null to onClosed.
     */
    private OnKGViewClosedListener mClosedListener;

    private final TextView    tv_title;
    private final MagicTextView tv_gold;
    /**
     * Both button fields stay null until a text, background or click setter for that button runs
     * createBtnView.
     */
    private TextView    tv_first_btn;
    private TextView    tv_two_btn;
    private final RelativeLayout mMainLayout;

    /**
     * False unless setOnlyOneButton is called, so show() picks the two-button layout by default;
     * nothing sets it back.
     */
    private boolean isOnlyOneButton;

    /**
     * Index 0 is the first button's text and index 1 the second's; an entry stays null if its
     * setter never ran.
     */
    private String[] btnText = new String[2];

    public PopGoldHintView() {
        super(KGTools.getActivity());
        AnimationUtil.setBelowAnimation(this);
        // Clipping is turned off here and on mMainLayout, so children may draw past their parents'
        // bounds.
        this.setClipChildren(false);
        Activity activity = KGTools.getActivity();

        this.setBackgroundColor(KGGiftStoreViewImpl.SHADOW_COLOR);

        // Sizes are given in design units and scaled to real pixels by ScaleHelper.realSize; the
        // panel is 1265 by 812 units.
        int panelWidth = ScaleHelper.realSize(1265);
        int panelHeight = ScaleHelper.realSize(812);

        mMainLayout = new RelativeLayout(activity);
        mMainLayout.setClipChildren(false);
        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(panelWidth, panelHeight);
        mainLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(mMainLayout, mainLayoutParams);

        ImageView mBgView = new ImageView(activity);
        // The background is exactly the panel size, so the right and top alignment rules place it
        // flush with the panel.
        RelativeLayout.LayoutParams bgViewParams = new RelativeLayout.LayoutParams(panelWidth, panelHeight);
        bgViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bgViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mMainLayout.addView(mBgView, bgViewParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_hint_bg.png")
                .size(panelWidth, panelHeight)
                .into(mBgView);

        int closeBtnSize = ScaleHelper.realSize(70);
        ImageView close_btn = new ImageView(activity);
        // The id is needed because the title's ALIGN_RIGHT rule anchors to this button.
        close_btn.setId(VTools.getId());
        close_btn.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams clsLayParams = new RelativeLayout.LayoutParams(closeBtnSize, closeBtnSize);
        clsLayParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        clsLayParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        clsLayParams.topMargin = ScaleHelper.realSize(40);
        clsLayParams.rightMargin = ScaleHelper.realSize(30);
        mMainLayout.addView(close_btn, clsLayParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png")
                .size(clsLayParams.width, clsLayParams.height)
                .into(close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopGoldHintView.this.closeCurrentWindow();
            }
        });

        int titleHeight = ScaleHelper.realSize(70);
        // The title gradient runs top to bottom, from pale yellow at y=0 to the darker gold at 65%
        // of the title height. CLAMP keeps the darker gold for the lower 35%; with a 70-unit title
        // the colour is reached about 45.5 units down.
        int[] colors = new int[]{Color.rgb(255, 240, 136), Color.rgb(194, 166, 81)};
        float[] positions = {0, 0.65f};
        Shader mShader = new LinearGradient(0, 0, 0, titleHeight, colors, positions, Shader.TileMode.CLAMP);
        tv_title = new TextView(activity);
        tv_title.setId(VTools.getId());
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setSingleLine();
        // This colour only seeds the paint; the shader set on the next line decides the colour the
        // glyphs are drawn with.
        tv_title.setTextColor(Color.rgb(255, 240, 136));
        tv_title.getPaint().setShader(mShader);
        // The title is 1265 - 70 = 1195 units wide. Its right edge lines up with the close
        // button's right edge, which sits 30 units in from the panel's right side.
        RelativeLayout.LayoutParams tvLayParams = new RelativeLayout.LayoutParams(panelWidth - titleHeight, titleHeight);
        tvLayParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tvLayParams.addRule(RelativeLayout.ALIGN_RIGHT, close_btn.getId());
        tvLayParams.topMargin = ScaleHelper.realSize(38);
        mMainLayout.addView(tv_title, tvLayParams);

        RelativeLayout mGoldBgLayout = new RelativeLayout(activity);
        // The gold area is 1076 by 378 units, 162 units below the panel top. The 278-unit
        // background strip is centred vertically in it, leaving 50 units above and below. The 434
        // by 378 gold image fills the full height at the centre.
        RelativeLayout.LayoutParams mGoldBgLayoutParams = new RelativeLayout.LayoutParams(ScaleHelper.realSize(1076), ScaleHelper.realSize(378));
        mGoldBgLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mGoldBgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mGoldBgLayoutParams.topMargin = ScaleHelper.realSize(162);
        mMainLayout.addView(mGoldBgLayout, mGoldBgLayoutParams);

        ImageView mGetGoldBgView = new ImageView(activity);
        mGetGoldBgView.setId(VTools.getId());
        RelativeLayout.LayoutParams getGoldBgViewParams = new RelativeLayout.LayoutParams(ScaleHelper.realSize(1076), ScaleHelper.realSize(278));
        getGoldBgViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mGoldBgLayout.addView(mGetGoldBgView, getGoldBgViewParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__get_gold_bg.png")
                .asDrawable()
                .into(mGetGoldBgView);

        ImageView getGoldView = new ImageView(activity);
        RelativeLayout.LayoutParams getGoldViewParams = new RelativeLayout.LayoutParams(ScaleHelper.realSize(434), ScaleHelper.realSize(378));
        getGoldViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mGoldBgLayout.addView(getGoldView, getGoldViewParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__get_gold.png")
                .asDrawable()
                .into(getGoldView);

        LinearLayout mGoldLayout = new LinearLayout(activity);
        mGoldLayout.setId(VTools.getId());
        mGoldLayout.setOrientation(LinearLayout.HORIZONTAL);
        mGoldLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams mGoldLayoutParams = new RelativeLayout.LayoutParams(ScaleHelper.realSize(446), ScaleHelper.realSize(90));
        mGoldLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The negative margin moves the 446 by 90 row 14 units below the gold area's bottom edge,
        // so it overlaps the lower rim.
        mGoldLayoutParams.bottomMargin = -ScaleHelper.realSize(14);
        mGoldLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mGoldBgLayout.addView(mGoldLayout, mGoldLayoutParams);

        ImageView icon_g = new ImageView(activity);
        icon_g.setId(VTools.getId());
        icon_g.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams g_LayParams = new RelativeLayout.LayoutParams(ScaleHelper.realSize(72), ScaleHelper.realSize(56));
        g_LayParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        g_LayParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mGoldLayout.addView(icon_g, g_LayParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__icon_small_gold.png")
                .size(g_LayParams.width, g_LayParams.height)
                .into(icon_g);

        MagicTextView txtGold = new MagicTextView(activity);
        txtGold.setTextSize(ScaleHelper.realSizeF(36));
        txtGold.setTextColor(Color.parseColor("#A78349"));
        txtGold.setShadow(ScaleHelper.realSizeF(1), KGGiftStoreViewImpl.SHADOW_COLOR);
        txtGold.setGradient(Color.parseColor("#A78349"), Color.parseColor("#FFF29E"));
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ScaleHelper.realSize(100), RelativeLayout.LayoutParams.MATCH_PARENT);
        textParams.setMarginStart(ScaleHelper.realSize(20));
        mGoldLayout.addView(txtGold, textParams);
        // This is the fixed label taken from the string resource; the amount goes into tv_gold
        // beside it.
        txtGold.setText(UIUtil.getString(activity, "kg_gift_store__gold"));

        // tv_gold shows the amount written by setGoldCount, using the same size, shadow and
        // gradient as the label.
        tv_gold = new MagicTextView(activity);
        tv_gold.setId(VTools.getId());
        RelativeLayout.LayoutParams gold_pram = new RelativeLayout.LayoutParams(ScaleHelper.realSize(120), RelativeLayout.LayoutParams.MATCH_PARENT);
        tv_gold.setTextColor(Color.parseColor("#A78349"));
        tv_gold.setTextSize(ScaleHelper.realSizeF(36));
        tv_gold.setShadow(ScaleHelper.realSizeF(1), KGGiftStoreViewImpl.SHADOW_COLOR);
        tv_gold.setGradient(Color.parseColor("#A78349"), Color.parseColor("#FFF29E"));
        mGoldLayout.addView(tv_gold, gold_pram);
    }

    public PopGoldHintView setTitleText(String title) {
        ViewGroup.LayoutParams layoutParams = tv_title.getLayoutParams();
        // The size is reset to 44 units before each fit, so every call starts autoFitText from the
        // same size. It fits into the title's 1195 by 70 unit box.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleHelper.realSizeF(44));
        TvUtil.autoFitText(tv_title, title, layoutParams.width, layoutParams.height);
        return this;
    }

    public PopGoldHintView setGoldCount(String num) {
        // An empty string, null, "0" and the literal text "null" all display as 0. For example,
        // "250" becomes " +250" and null becomes " +0". The leading space separates the amount
        // from the label.
        if (TextUtils.isEmpty(num) || "0".equals(num) || "null".equals(num)) {
            num = "0";
        }
        tv_gold.setText(" +" + num);
        return this;
    }

    public PopGoldHintView setFirstBtnText(String text) {
        if (tv_first_btn == null) {
            tv_first_btn = createBtnView();
        }
        // Only stored; show() fits this text to the button's size.
        btnText[0] = text;
        return this;
    }


    public PopGoldHintView setFirstBtnBackground(String path) {
        if (tv_first_btn == null) {
            tv_first_btn = createBtnView();
        }
        // The image is turned into a stretchable drawable scaled by ScaleHelper.getScale(). The X
        // divisions mark a one-pixel column at the middle, so a 200-pixel-wide image stretches
        // only between 99 and 100. The Y divisions span the whole height, so vertical stretching
        // uses all rows.
        ImgLoader.load(path)
                .asDrawable()
                .transformDrawable(new TransformTo9Patch(ScaleHelper.getScale()) {
                    @Override
                    public int[] getDivX(int bmpWidth) {
                        return new int[]{bmpWidth / 2 - 1, bmpWidth / 2};
                    }

                    @Override
                    public int[] getDivY(int bmpHeight) {
                        return new int[]{0, bmpHeight};
                    }
                }).into(tv_first_btn);

        return this;
    }

    public PopGoldHintView setOnFirstBtnClickListener(final OnKGClickListener<PopGoldHintView> listener) {
        if (tv_first_btn == null) {
            tv_first_btn = createBtnView();

        }
        // The listener receives this popup and the clicked view.
        tv_first_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(PopGoldHintView.this, v);
            }
        });
        return this;
    }


    public PopGoldHintView setSecondBtnText(String text) {
        if (tv_two_btn == null) {
            tv_two_btn = createBtnView();
        }
        btnText[1] = text;
        return this;
    }


    public PopGoldHintView setSecondBtnBackground(String path) {
        if (tv_two_btn == null) {
            tv_two_btn = createBtnView();
        }
        // Same stretch rule as the first button: only the middle pixel column stretches
        // horizontally.
        ImgLoader.load(path)
                .asDrawable()
                .transformDrawable(new TransformTo9Patch(ScaleHelper.getScale()) {
                    @Override
                    public int[] getDivX(int bmpWidth) {
                        return new int[]{bmpWidth / 2 - 1, bmpWidth / 2};
                    }

                    @Override
                    public int[] getDivY(int bmpHeight) {
                        return new int[]{0, bmpHeight};
                    }
                }).into(tv_two_btn);

        return this;
    }

    public PopGoldHintView setOnSecondBtnClickListener(final OnKGClickListener<PopGoldHintView> listener) {
        if (tv_two_btn == null) {
            tv_two_btn = createBtnView();

        }
        tv_two_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(PopGoldHintView.this, v);
            }
        });
        return this;
    }


    /**
     * A one-way switch; afterwards show() places only the first button, even if a second was
     * configured.
     */
    public PopGoldHintView setOnlyOneButton() {
        isOnlyOneButton = true;
        return this;
    }


    public PopGoldHintView setOnClosedListener(OnKGViewClosedListener l) {
        mClosedListener = l;
        return this;
    }


    @Override
    protected void onDetached() {
        // This clears the whole ImgLoader memory cache, not only this popup's images, before the
        // closed listener runs.
        ImgLoader.getCache().clearAllMemoryCache();
        if (mClosedListener != null) {
            mClosedListener.onClosed(null);
        }
    }


    /**
     * The text size set here is replaced by the 38-unit size in show(). The 10-unit side padding
     * keeps text off the stretched edges.
     */
    private TextView createBtnView() {
        TextView view = new TextView(KGTools.getActivity());
        view.setId(VTools.getId());
        view.setSingleLine();
        view.setTextColor(Color.parseColor("#FFFDCC"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(22));
        view.setShadowLayer(1, 0, 0, Color.parseColor("#2B1D17"));
        view.setGravity(Gravity.CENTER);
        int p = KGGiftStore.realSize(10);
        view.setPadding(p, 0, p, 0);
        return view;
    }

    public void show() {
        // Both buttons are 355 by 65 units and sit 56 units above the panel bottom.
        int firstBtnWidth = ScaleHelper.realSize(355);
        int firstBtnHeight = ScaleHelper.realSize(65);
        int bottomMargin = ScaleHelper.realSize(56);
        if (isOnlyOneButton) {
            // In one-button mode the first button is centred horizontally; a second button is
            // never added to the layout.
            RelativeLayout.LayoutParams btnLayoutParams = new RelativeLayout.LayoutParams(firstBtnWidth, firstBtnHeight);
            btnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            btnLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            btnLayoutParams.bottomMargin = bottomMargin;
            mMainLayout.addView(tv_first_btn, btnLayoutParams);
            tv_first_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleHelper.realSizeF(38));
            TvUtil.autoFitText(tv_first_btn, btnText[0], btnLayoutParams.width, btnLayoutParams.height);
        } else {
            // In two-button mode the second button's right edge is 1265 - 188 = 1077 units, so it
            // spans 722 to 1077. The first button ends 180 units left of it at 542, so it spans
            // 187 to 542. This leaves 187 and 188 units of margin on either side.
            RelativeLayout.LayoutParams btnLayoutParams = new RelativeLayout.LayoutParams(firstBtnWidth, firstBtnHeight);
            btnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            btnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            btnLayoutParams.bottomMargin = bottomMargin;
            btnLayoutParams.rightMargin = ScaleHelper.realSize(188);
            mMainLayout.addView(tv_two_btn, btnLayoutParams);

            RelativeLayout.LayoutParams leftLayoutParams = new RelativeLayout.LayoutParams(firstBtnWidth, firstBtnHeight);
            leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            leftLayoutParams.addRule(RelativeLayout.LEFT_OF, tv_two_btn.getId());
            leftLayoutParams.bottomMargin = bottomMargin;
            leftLayoutParams.rightMargin = ScaleHelper.realSize(180);
            mMainLayout.addView(tv_first_btn, leftLayoutParams);
            // Each button's size is reset to 38 units before fitting, so autoFitText shrinks from
            // the same start no matter how many times show() runs.
            tv_first_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleHelper.realSizeF(38));
            TvUtil.autoFitText(tv_first_btn, btnText[0], leftLayoutParams.width, leftLayoutParams.height);
            tv_two_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleHelper.realSizeF(38));
            TvUtil.autoFitText(tv_two_btn, btnText[1], btnLayoutParams.width, btnLayoutParams.height);
        }
        // The panel and buttons are fully laid out before the view is handed over for display.
        KGTools.showKGView(this);
    }

}
