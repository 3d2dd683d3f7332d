/*
 * Builds a modal hint dialog in code. The constructor creates only a centred background image, a
 * title and a close button. The fluent setters lazily create the message, gold-amount line,
 * horizontal prop list and one or two buttons, and store the button text. None of those lazy views
 * are attached until show() runs layoutViews, which picks one of three vertical arrangements
 * depending on whether a prop list and a gold hint exist, then passes the view to
 * KGTools.showKGView. Tapping a prop scrolls it fully into view and opens a detail popup at its
 * right edge; detaching clears the image memory cache and notifies the closed listener.
 * setMessage, setFirstBtnText and, unless setOnlyOneButton was called, setSecondBtnText must run
 * before show(), because layout reads those views directly.
 */
package com.lorlabex.giftstore.impl.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.HintPropHolder;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.OnKGViewClosedListener;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.List;

import kg.sdk.giftstore.R;

/**
 * Implements OnItemClickListener so the prop list's adapter can route item taps back to this
 * dialog's onItemClick.
 */
public class KGHintView extends KGViewGroup implements OnItemClickListener {


    /**
     * Background image whose id anchors the title, close button and two-button alignment; its
     * layout width also feeds the button inset calculation.
     */
    private final ImageView iv_window_bg;
    private final TextView  tv_title;
    private TextView        tv_message;
    private TextView        tv_gold_hint;
    private TextView        tv_first;
    /**
     * Button labels, index 0 for the first button and 1 for the second; the text is applied only
     * at layout time, when autoFitText can size it against the button's final layout params.
     */
    private String[]        btnTextArray;
    private TextView        tv_second;
    /**
     * Stays null unless setPropsData received a non-empty list; layoutViews uses its nullness to
     * choose between the no-props and with-props arrangements.
     */
    private RecyclerView    rv_prop_list;

    /**
     * Invoked from onDetached with a null argument; may be null, in which case closing notifies
     * nobody.
     */
    private OnKGViewClosedListener mClosedListener;

    /**
     * Takes its context from KGTools.getActivity, so an activity must be current when the dialog
     * is built.
     */
    public KGHintView() {
        super(KGTools.getActivity());
        Activity activity = KGTools.getActivity();
        setBackgroundColor(UIUtil.getColor(activity, "kg_tools__transparent_150"));

        this.btnTextArray = new String[2];

        // Window size comes from the 596 by 349 design size scaled through KGGiftStore.realSize;
        // these scaled values are reused for the image request so it loads at the displayed size.
        int windowWidth = KGGiftStore.realSize(596);
        int windowHeight = KGGiftStore.realSize(349);
        iv_window_bg = new ImageView(activity);
        iv_window_bg.setId(VTools.getId());
        iv_window_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(windowWidth, windowHeight);
        bgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(iv_window_bg, bgParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_hint_bg.png").size(windowWidth, windowHeight).into(iv_window_bg);


        int buttonSize = KGGiftStore.realSize(60);
        tv_title = new TextView(activity);
        tv_title.setId(VTools.getId());
        int pTop = KGGiftStore.realSize(10);
        int pBottom = KGGiftStore.realSize(10);
        int hSize = KGGiftStore.realSize(15);
        tv_title.setPadding(hSize, pTop, hSize, pBottom);
        tv_title.setSingleLine();
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(25));
        tv_title.setTextColor(Color.parseColor("#FFFFFFE3"));
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setIncludeFontPadding(false);
        tv_title.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/CALIST.TTF"));
        tv_title.setShadowLayer(0.5F, 0.5F, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        // The title is narrowed by one button-sized square on each side, for example 596 minus 2
        // times 60 gives 476 design units, so centred text never runs under the close button at
        // the top-right corner.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(bgParams.width - buttonSize * 2, buttonSize);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.addRule(RelativeLayout.ALIGN_TOP, iv_window_bg.getId());
        this.addView(tv_title, titleParams);

        ImageView closeButton = new ImageView(activity);
        closeButton.setId(VTools.getId());
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeButton.setBackground(null);
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        // Negative top and right margins nudge the close button slightly past the background's
        // top-right corner.
        closeButtonParams.topMargin = -KGGiftStore.realSize(2.5F);
        closeButtonParams.rightMargin = -KGGiftStore.realSize(1.5F);
        closeButtonParams.addRule(RelativeLayout.ALIGN_TOP, iv_window_bg.getId());
        closeButtonParams.addRule(RelativeLayout.ALIGN_RIGHT, iv_window_bg.getId());
        this.addView(closeButton, closeButtonParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png").size(buttonSize).into(closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing through this button leads to onDetached, which clears the image cache
                // and fires the closed listener.
                closeCurrentWindow();
            }
        });
    }

    /**
     * Uses the title's layout params fixed in the constructor, so it can be called at any time
     * before or after show.
     */
    public KGHintView setTitleText(String text) {
        ViewGroup.LayoutParams params = tv_title.getLayoutParams();
        TvUtil.autoFitText(tv_title, text, params.width, params.height);
        return this;
    }

    /**
     * Creates the message view on first use; its text is later read back by the layout methods to
     * auto-fit it.
     */
    public KGHintView setMessage(String message) {
        this.createMessageView();
        this.tv_message.setText(message);
        return this;
    }

    /**
     * An empty count or the literal "0" leaves tv_gold_hint null, so layoutHasPropsViews takes the
     * branch without the gold line; the raw count is stored as text and reformatted later by
     * setGoldHintText.
     */
    public KGHintView setGoldCount(String goldCount) {
        if (!TextUtils.isEmpty(goldCount) && !"0".equals(goldCount)) {
            this.createGoldHintView();
            this.tv_gold_hint.setText(goldCount);
        }
        return this;
    }

    /**
     * Creates the button if needed but only stores the label, since fitting happens in the layout
     * methods.
     */
    public KGHintView setFirstBtnText(String text) {
        if (tv_first == null)
            tv_first = this.createBtnView();
        this.btnTextArray[0] = text;
        return this;
    }

    /**
     * The background image is loaded as a drawable into the button view itself.
     */
    public KGHintView setFirstBtnBackground(String url) {
        if (tv_first == null)
            tv_first = this.createBtnView();
        ImgLoader.load(url).asDrawable().into(tv_first);
        return this;
    }

    /**
     * The listener receives this dialog along with the tapped view, so it can act on the dialog,
     * for example close it.
     */
    public KGHintView setOnFirstBtnClickListener(final OnKGClickListener<KGHintView> l) {
        if (tv_first == null)
            tv_first = this.createBtnView();
        tv_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onClick(KGHintView.this, v);
            }
        });
        return this;
    }

    public KGHintView setSecondBtnText(String text) {
        if (tv_second == null)
            tv_second = this.createBtnView();
        this.btnTextArray[1] = text;
        return this;
    }

    public KGHintView setSecondBtnBackground(String url) {
        if (tv_second == null)
            tv_second = this.createBtnView();
        ImgLoader.load(url).asDrawable().into(tv_second);
        return this;
    }

    public KGHintView setOnSecondBtnClickListener(final OnKGClickListener<KGHintView> l) {
        if (tv_second == null)
            tv_second = this.createBtnView();
        tv_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onClick(KGHintView.this, v);
            }
        });
        return this;
    }

    /**
     * When true, only tv_first is laid out and centred; tv_second is never added even if it was
     * configured.
     */
    private boolean isOnlyOneButton = false;

    public KGHintView setOnlyOneButton() {
        this.isOnlyOneButton = true;
        return this;
    }

    /**
     * Builds the horizontal prop list; a null or empty list only logs a warning and leaves
     * rv_prop_list null, which makes show use the no-props layout.
     */
    public KGHintView setPropsData(final List<GiftPkgItemInfo> list) {
        if (list == null || list.isEmpty()) {
            KGLog.w("[sdk-log-gift-store]", "[KGHintView|setPropsData]==> props is empty");
            return this;
        }

        final Activity activity = KGTools.getActivity();
        final int item_size = KGGiftStore.realSize(85);
        final int leftMargin = KGGiftStore.realSize(10);

        rv_prop_list = new RecyclerView(activity);
        rv_prop_list.setId(VTools.getId());
        // Padding is not clipped, and with no item animator and no over-scroll effect the strip
        // scrolls flat.
        rv_prop_list.setClipToPadding(false);
        rv_prop_list.setHasFixedSize(true);
        rv_prop_list.setItemAnimator(null);
        rv_prop_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv_prop_list.setBackgroundColor(Color.parseColor("#4B000000"));
        rv_prop_list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));


        // With fewer than five items the list is exactly as wide as its items plus the gaps
        // between them, for example 3 items give 85 times 3 plus 2 times 10, 275 design units;
        // from five items on it shows four and a half items, 85 times 4.5 plus 40 or 422 after
        // truncation, so the cut-off item hints that the list scrolls.
        int listWidth;
        if (list.size() < 5)
            listWidth = item_size * list.size() + (list.size() - 1) * leftMargin;
        else
            listWidth = (int) (item_size * 4.5F + leftMargin * 4);
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(listWidth, item_size);
        rv_prop_list.setLayoutParams(listParams);

        // The anonymous adapter serves the caller's list directly, both through getData, which
        // onItemClick reads, and in onBindViewHolder.
        KGAdapter<HintPropHolder> adapter = new KGAdapter<HintPropHolder>() {
            @Override
            public List<GiftPkgItemInfo> getData() {
                return list;
            }

            @NonNull
            @Override
            public HintPropHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
                // Each cell is a square PropIconView of item_size with a smaller count label;
                // every cell gets the same left margin as its gap.
                PropIconView propIconView = new PropIconView(activity, item_size);
                propIconView.setCountViewParams(KGGiftStore.realSize(20), KGGiftStore.realSizeF(14));
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(item_size, item_size);
                layoutParams.leftMargin = leftMargin;
                propIconView.setLayoutParams(layoutParams);
                return new HintPropHolder(propIconView).setAdapter(this);
            }

            @Override
            public void onBindViewHolder(@NonNull HintPropHolder hintPropHolder, int i) {
                // The holder receives the margin along with the item and position when it binds.
                hintPropHolder.bindHolder(list.get(i), i, leftMargin);
            }
        };
        rv_prop_list.setAdapter(adapter);
        // Routes item taps to this dialog's onItemClick.
        adapter.setOnItemClickListener(this);
        return this;
    }

    /**
     * Creates a 176 by 54 design-unit button that is not yet attached; the layout methods add it
     * and set its position rules.
     */
    private TextView createBtnView() {
        TextView textView = new TextView(KGTools.getActivity());
        textView.setId(VTools.getId());
        textView.setSingleLine();
        textView.setTextColor(Color.rgb(244, 236, 213));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(22));
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/CALIST.TTF"));
        int margin = KGGiftStore.realSize(10);
        textView.setPadding(margin, margin, margin, margin);
        textView.setLayoutParams(new RelativeLayout.LayoutParams(KGGiftStore.realSize(176), KGGiftStore.realSize(54)));
        return textView;
    }

    /**
     * Idempotent: repeated setGoldCount calls reuse the same view. The 0 by 0 params are
     * placeholders that layoutHasPropsViews replaces with the message width and default height.
     */
    private void createGoldHintView() {
        if (tv_gold_hint != null)
            return;

        this.tv_gold_hint = new TextView(KGTools.getActivity());
        tv_gold_hint.setId(VTools.getId());
        tv_gold_hint.setSingleLine();
        tv_gold_hint.setTextColor(Color.rgb(251, 215, 155));
        tv_gold_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(30));
        tv_gold_hint.setGravity(Gravity.CENTER);
        tv_gold_hint.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }

    /**
     * Idempotent like createGoldHintView; the width is fixed at 500 design units, while the zero
     * height is replaced during layout by 165, 80 or 37 units depending on the branch taken.
     */
    private void createMessageView() {
        if (this.tv_message != null)
            return;
        tv_message = new TextView(KGTools.getActivity());
        tv_message.setId(VTools.getId());
        tv_message.setTextColor(Color.rgb(165, 159, 143));
        tv_message.setGravity(Gravity.CENTER);
        tv_message.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(21));
        RelativeLayout.LayoutParams messageViewParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(500), 0);
        tv_message.setLayoutParams(messageViewParams);
    }

    public KGHintView setOnClosedListener(@Nullable final OnKGViewClosedListener l) {
        mClosedListener = l;
        return this;
    }

    /**
     * layoutViews attaches the lazily created children, so it must run before the dialog is handed
     * to KGTools for display.
     */
    public void show() {
        this.layoutViews();
        KGTools.showKGView(this);
    }

    @Override
    protected void onDetached() {
        // Clears the whole ImgLoader memory cache, not only this dialog's images, and then
        // notifies the closed listener.
        ImgLoader.getCache().clearAllMemoryCache();
        if (mClosedListener != null)
            mClosedListener.onClosed(null);
    }

    /**
     * Computes where to anchor the detail popup for the tapped prop and scrolls a partly hidden
     * item fully into view first.
     */
    @Override
    public void onItemClick(@NonNull KGHolder holder, @NonNull View view, int position) {
        KGAdapter adapter = (KGAdapter) rv_prop_list.getAdapter();
        GiftPkgItemInfo entity = (GiftPkgItemInfo) adapter.getData().get(position);
        int[] point = new int[2];
        view.getLocationInWindow(point);
        int scrollToOffSet = 0;
        // If the item sticks out on the left, for example its left edge is at minus 30, the list
        // scrolls by minus 30; if its right edge passes the list width by 20, it scrolls by 20.
        if (holder.itemView.getLeft() < 0) {
            scrollToOffSet = holder.itemView.getLeft();
            rv_prop_list.smoothScrollBy(scrollToOffSet, 0);
        } else if (holder.itemView.getRight() > rv_prop_list.getWidth()) {
            scrollToOffSet = holder.itemView.getRight() - rv_prop_list.getWidth();
            rv_prop_list.smoothScrollBy(scrollToOffSet, 0);
        }
        // The window position was read before the scroll, so subtracting the scroll offset moves
        // the anchor to where the item's right edge ends up once scrolling settles; for minus 30
        // the anchor moves 30 to the right.
        point[0] = point[0] + view.getWidth() - scrollToOffSet;
        Util.showPropDetailsView(this, point, entity);
    }

    /**
     * Chooses the arrangement by whether setPropsData produced a list.
     */
    private void layoutViews() {
        if (rv_prop_list == null)
            layoutNoPropsViews();
        else
            layoutHasPropsViews();
    }

    /**
     * Stacks the title, a message up to three lines in a 165-unit block, then the buttons; any
     * gold hint is not shown in this arrangement.
     */
    private void layoutNoPropsViews() {
        RelativeLayout.LayoutParams messageLayoutParams = (RelativeLayout.LayoutParams) tv_message.getLayoutParams();
        messageLayoutParams.height = KGGiftStore.realSize(165);
        messageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        messageLayoutParams.addRule(RelativeLayout.BELOW, tv_title.getId());
        tv_message.setMaxLines(3);
        int padding = KGGiftStore.realSize(10);
        tv_message.setPadding(padding, padding, padding, padding);
        this.addView(tv_message, messageLayoutParams);
        // Fitting runs after the final width and height are in the params, so the text is sized
        // for the real box.
        TvUtil.autoFitMoreLine(tv_message, tv_message.getText().toString(), messageLayoutParams.width, messageLayoutParams.height);

        int buttonTopMargin = KGGiftStore.realSize(25);
        // The inset centres two 410-unit-wide button areas in the window, for example (596 minus
        // 410) divided by 2 gives 93 units per side; with two 176-unit buttons this leaves a gap
        // of 58 units between them.
        int buttonInset = (iv_window_bg.getLayoutParams().width - KGGiftStore.realSize(410)) / 2;
        if (isOnlyOneButton) {
            RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
            buttonLayoutParams.addRule(RelativeLayout.BELOW, tv_message.getId());
            buttonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            buttonLayoutParams.topMargin = buttonTopMargin;
            this.addView(tv_first, buttonLayoutParams);
            TvUtil.autoFitText(tv_first, btnTextArray[0], buttonLayoutParams.width, buttonLayoutParams.height);
        } else {
            RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
            buttonLayoutParams.addRule(RelativeLayout.BELOW, tv_message.getId());
            buttonLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, iv_window_bg.getId());
            buttonLayoutParams.topMargin = buttonTopMargin;
            buttonLayoutParams.leftMargin = buttonInset;
            this.addView(tv_first, buttonLayoutParams);
            TvUtil.autoFitText(tv_first, btnTextArray[0], buttonLayoutParams.width, buttonLayoutParams.height);

            buttonLayoutParams = (RelativeLayout.LayoutParams) tv_second.getLayoutParams();
            buttonLayoutParams.addRule(RelativeLayout.BELOW, tv_message.getId());
            buttonLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, iv_window_bg.getId());
            buttonLayoutParams.topMargin = buttonTopMargin;
            buttonLayoutParams.rightMargin = buttonInset;
            this.addView(tv_second, buttonLayoutParams);
            TvUtil.autoFitText(tv_second, btnTextArray[1], buttonLayoutParams.width, buttonLayoutParams.height);
        }
    }

    /**
     * Lays out views when a prop list exists, in one of two vertical orders depending on whether a
     * gold hint was created.
     */
    private void layoutHasPropsViews() {
        int messageDefaultHeight = KGGiftStore.realSize(80);
        int buttonTopMargin = KGGiftStore.realSize(25);
        // Without a gold line the order is title, message in an 80-unit block, prop list, then
        // buttons.
        if (tv_gold_hint == null) {
            RelativeLayout.LayoutParams messageLayoutParams = (RelativeLayout.LayoutParams) tv_message.getLayoutParams();
            messageLayoutParams.height = messageDefaultHeight;
            messageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            messageLayoutParams.addRule(RelativeLayout.BELOW, tv_title.getId());
            tv_message.setLayoutParams(messageLayoutParams);
            tv_message.setMaxLines(3);
            this.addView(tv_message, messageLayoutParams);
            TvUtil.autoFitMoreLine(tv_message, tv_message.getText().toString(), messageLayoutParams.width, messageLayoutParams.height);

            RelativeLayout.LayoutParams propListLayoutParams = (RelativeLayout.LayoutParams) rv_prop_list.getLayoutParams();
            propListLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            propListLayoutParams.addRule(RelativeLayout.BELOW, tv_message.getId());
            this.addView(rv_prop_list, propListLayoutParams);

            if (isOnlyOneButton) {
                RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
                buttonLayoutParams.addRule(RelativeLayout.BELOW, rv_prop_list.getId());
                buttonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                buttonLayoutParams.topMargin = buttonTopMargin;
                this.addView(tv_first, buttonLayoutParams);
                TvUtil.autoFitText(tv_first, btnTextArray[0], buttonLayoutParams.width, buttonLayoutParams.height);
            } else {
                int buttonInset = (iv_window_bg.getLayoutParams().width - KGGiftStore.realSize(410)) / 2;
                RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
                buttonLayoutParams.addRule(RelativeLayout.BELOW, rv_prop_list.getId());
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, iv_window_bg.getId());
                buttonLayoutParams.topMargin = buttonTopMargin;
                buttonLayoutParams.leftMargin = buttonInset;
                this.addView(tv_first, buttonLayoutParams);
                TvUtil.autoFitText(tv_first, btnTextArray[0], buttonLayoutParams.width, buttonLayoutParams.height);

                buttonLayoutParams = (RelativeLayout.LayoutParams) tv_second.getLayoutParams();
                buttonLayoutParams.addRule(RelativeLayout.BELOW, rv_prop_list.getId());
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, iv_window_bg.getId());
                buttonLayoutParams.topMargin = buttonTopMargin;
                buttonLayoutParams.rightMargin = buttonInset;
                this.addView(tv_second, buttonLayoutParams);
                TvUtil.autoFitText(tv_second, btnTextArray[1], buttonLayoutParams.width, buttonLayoutParams.height);
            }

        } else {
            // With a gold line the order is title, gold hint taking the message width and an
            // 80-unit height, prop list, buttons, and finally the message as one line below the
            // first button.
            RelativeLayout.LayoutParams messageLayoutParams = (RelativeLayout.LayoutParams) tv_gold_hint.getLayoutParams();
            messageLayoutParams.width = tv_message.getLayoutParams().width;
            messageLayoutParams.height = messageDefaultHeight;
            messageLayoutParams.addRule(RelativeLayout.BELOW, tv_title.getId());
            messageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            this.addView(tv_gold_hint, messageLayoutParams);
            // Called after the gold hint's params hold their final size, because setGoldHintText
            // fits the text to them.
            this.setGoldHintText();

            RelativeLayout.LayoutParams propListLayoutParams = (RelativeLayout.LayoutParams) rv_prop_list.getLayoutParams();
            propListLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            propListLayoutParams.addRule(RelativeLayout.BELOW, tv_gold_hint.getId());
            this.addView(rv_prop_list, propListLayoutParams);

            if (isOnlyOneButton) {
                RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
                buttonLayoutParams.addRule(RelativeLayout.BELOW, rv_prop_list.getId());
                buttonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                buttonLayoutParams.topMargin = buttonTopMargin;
                this.addView(tv_first, buttonLayoutParams);
                TvUtil.autoFitText(tv_first, btnTextArray[0], buttonLayoutParams.width, buttonLayoutParams.height);
            } else {
                int buttonInset = (iv_window_bg.getLayoutParams().width - KGGiftStore.realSize(410)) / 2;
                RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
                buttonLayoutParams.addRule(RelativeLayout.BELOW, rv_prop_list.getId());
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, iv_window_bg.getId());
                buttonLayoutParams.topMargin = buttonTopMargin;
                buttonLayoutParams.leftMargin = buttonInset;
                this.addView(tv_first, buttonLayoutParams);
                TvUtil.autoFitText(tv_first, btnTextArray[0], buttonLayoutParams.width, buttonLayoutParams.height);

                buttonLayoutParams = (RelativeLayout.LayoutParams) tv_second.getLayoutParams();
                buttonLayoutParams.addRule(RelativeLayout.BELOW, rv_prop_list.getId());
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, iv_window_bg.getId());
                buttonLayoutParams.topMargin = buttonTopMargin;
                buttonLayoutParams.rightMargin = buttonInset;
                this.addView(tv_second, buttonLayoutParams);
                TvUtil.autoFitText(tv_second, btnTextArray[1], buttonLayoutParams.width, buttonLayoutParams.height);
            }
            // The message sits below tv_first, which shares its row with any second button, so it
            // appears under the buttons in both one-button and two-button modes.
            messageLayoutParams = (RelativeLayout.LayoutParams) tv_message.getLayoutParams();
            messageLayoutParams.height = KGGiftStore.realSize(37);
            messageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            messageLayoutParams.addRule(RelativeLayout.BELOW, tv_first.getId());
            tv_message.setLayoutParams(messageLayoutParams);
            tv_message.setSingleLine();
            this.addView(tv_message, messageLayoutParams);
            TvUtil.autoFitText(tv_message, tv_message.getText().toString(), messageLayoutParams.width, messageLayoutParams.height);
        }

    }

    /**
     * Rebuilds the gold line by formatting the raw count stored in tv_gold_hint and splicing it
     * into the claimed-gold template string, coloring the parts separately.
     */
    private void setGoldHintText() {
        String text = Util.formatGold(tv_gold_hint.getText().toString(), "");
        final Activity activity = KGTools.getActivity();
        String str = UIUtil.getString(activity, R.string.kg_gift_store__claimed_gold);

        // the "{...}" placeholder in the template is replaced by the formatted gold amount
        int index = str.indexOf("+");
        int start = str.indexOf("{");
        int end = str.indexOf("}");

        SpannableStringBuilder spanNext = new SpannableStringBuilder();
        // Copies the template up to the opening brace and gives the text before the plus sign the
        // lighter color; for a template such as "Got +{n} gold", index is 4, start 5 and end 7, so
        // "Got " is lightly colored.
        spanNext.append(str, 0, start);
        spanNext.setSpan(new ForegroundColorSpan(Color.rgb(251, 215, 155)), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanNext.append(text);
        // The brighter color runs from the plus sign to the end of the inserted amount; with the
        // amount "100" in that example, it covers "+100", positions 4 to 8.
        spanNext.setSpan(new ForegroundColorSpan(Color.rgb(255, 192, 42)), index, spanNext.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The text after the closing brace is appended only if there is some; in the example the
        // remaining " gold" from position 8 is added in the lighter color.
        if (str.length() > (end + 1)) {
            int now = spanNext.length();
            spanNext.append(str, end + 1, str.length());
            spanNext.setSpan(new ForegroundColorSpan(Color.rgb(251, 215, 155)), now, spanNext.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Fits the styled text to the size set in layoutHasPropsViews: the message width and the
        // 80-unit default height.
        TvUtil.autoFitHtml(tv_gold_hint, spanNext, tv_gold_hint.getLayoutParams().width, tv_gold_hint.getLayoutParams().height);
    }

}
