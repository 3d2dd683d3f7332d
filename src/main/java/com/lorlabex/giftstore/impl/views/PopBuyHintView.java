/*
 * Builds a modal reward popup: a translucent backdrop holding a centered panel. The constructor
 * makes the panel, the title row and the close button. Setters keep their values in fields, except
 * setTitleText, which fits the title at once, setPropsData, which builds the list and its adapter,
 * and the button setters, which create their button on first use. show() adds the body row, text
 * column, gold line, item list and buttons to the panel and hands the view to KGTools.showKGView.
 * Item row taps come back through onItemClick.
 */
package com.lorlabex.giftstore.impl.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.adapter.PayPropAdapter;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.List;

import kg.sdk.giftstore.R;

/**
 * Purchase reward popup built by chained setters that each return this, like PopGoldHintView. The
 * setters only store what they get; show() lays it out and must be called last: title, then the
 * package banner on the left (when given) beside the message, the gold received and the item rows
 * (counts scaled by the amount multiple), then one or two buttons.
 */
public class PopBuyHintView extends KGViewGroup implements OnItemClickListener {

    /**
     * The visible panel; show() widens it when a banner is set, and every other child is added
     * inside it.
     */
    private final RelativeLayout mMainLayout;
    private final TextView tv_title;
    private TextView tv_first_btn;
    private TextView tv_second_btn;
    /**
     * Index 0 holds the first button's text, index 1 the second's; they are only fitted into the
     * buttons in show().
     */
    private final String[] btnText = new String[2];
    private String message;
    private String goldCount;
    private String bigBanner;
    private boolean isOnlyOneButton;
    /**
     * Defaults to 1, so item counts are shown as given unless a multiple is set.
     */
    private double amountMultiple = 1;
    /**
     * Stays null unless setPropsData got a non-empty list; show() adds the item rows only when it
     * is set.
     */
    private RecyclerView rv_prop_list;
    private PayPropAdapter payPropAdapter;

    public PopBuyHintView() {
        super(KGTools.getActivity());
        Activity activity = KGTools.getActivity();
        // A translucent backdrop color fills this whole view, behind the centered panel.
        setBackgroundColor(UIUtil.getColor(activity, "kg_tools__transparent_150"));

        // The height follows the content; the background stretches over it.
        mMainLayout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(596), RelativeLayout.LayoutParams.WRAP_CONTENT);
        mainParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mMainLayout, mainParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_hint_bg.png").asDrawable().into(mMainLayout);

        // 60 units serves as both the title row's height and the close button's side, so both
        // share the top row.
        int buttonSize = KGGiftStore.realSize(60);
        tv_title = new TextView(activity);
        tv_title.setId(VTools.getId());
        tv_title.setSingleLine();
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(25));
        tv_title.setTextColor(Color.parseColor("#FFFFFFE3"));
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setIncludeFontPadding(false);
        tv_title.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/CALIST.TTF"));
        // The title is 476 units wide and centered, leaving (596 - 476) / 2 = 60 units on each
        // side, exactly the close button's width at the right.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(476), buttonSize);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mMainLayout.addView(tv_title, titleParams);

        ImageView closeButton = new ImageView(activity);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mMainLayout.addView(closeButton, closeParams);
        // The close image is loaded at the button's own 60-unit size.
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png").size(buttonSize).into(closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });
    }

    /**
     * Applied in show(), before the rows are bound, so it may come before or after setPropsData.
     */
    public PopBuyHintView setAmountMultiple(double amountMultiple) {
        this.amountMultiple = amountMultiple;
        return this;
    }

    public PopBuyHintView setTitleText(String text) {
        // Unlike most setters this fits the text right away, into the title's 476 by 60-unit box.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_title.getLayoutParams();
        TvUtil.autoFitText(tv_title, text, params.width, params.height);
        return this;
    }

    public PopBuyHintView setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Empty, "0" or "null" shows no gold line.
     */
    public PopBuyHintView setGoldCount(String goldCount) {
        // Stored as text and only formatted in show() through Util.formatGold.
        this.goldCount = goldCount;
        return this;
    }

    /**
     * The server image key of the bought chain's big banner. Empty shows no banner.
     */
    public PopBuyHintView setBigBanner(String bigBanner) {
        // Turned into a URL with ImgToUrl.keyToUrl in show(), where it is also used as the image
        // cache key.
        this.bigBanner = bigBanner;
        return this;
    }

    /**
     * A null or empty list shows no item rows.
     */
    public PopBuyHintView setPropsData(List<GiftPkgItemInfo> list) {
        // Returns before building anything, leaving rv_prop_list null.
        if (list == null || list.isEmpty()) {
            return this;
        }
        // Rows are 460 by 66 units, the same width and row height show() uses for the list's box.
        payPropAdapter = new PayPropAdapter(KGGiftStore.realSize(460), KGGiftStore.realSize(66));
        payPropAdapter.updateAllData(list);
        // Item taps come back to this popup's onItemClick.
        payPropAdapter.setOnItemClickListener(this);
        rv_prop_list = new RecyclerView(KGTools.getActivity());
        rv_prop_list.setHasFixedSize(true);
        rv_prop_list.setItemAnimator(null);
        rv_prop_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // A vertical list; it scrolls once more rows exist than show() gives height for.
        rv_prop_list.setLayoutManager(new LinearLayoutManager(KGTools.getActivity(), LinearLayoutManager.VERTICAL, false));
        return this;
    }

    public PopBuyHintView setOnlyOneButton() {
        isOnlyOneButton = true;
        return this;
    }

    public PopBuyHintView setFirstBtnText(String text) {
        // Each first-button setter creates the view if needed, so they may be called in any order.
        if (tv_first_btn == null)
            tv_first_btn = createBtnView();
        btnText[0] = text;
        return this;
    }

    public PopBuyHintView setFirstBtnBackground(String url) {
        if (tv_first_btn == null)
            tv_first_btn = createBtnView();
        ImgLoader.load(url).asDrawable().into(tv_first_btn);
        return this;
    }

    public PopBuyHintView setOnFirstBtnClickListener(final OnKGClickListener<PopBuyHintView> l) {
        if (tv_first_btn == null)
            tv_first_btn = createBtnView();
        tv_first_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback receives this popup along with the tapped view.
                l.onClick(PopBuyHintView.this, v);
            }
        });
        return this;
    }

    public PopBuyHintView setSecondBtnText(String text) {
        if (tv_second_btn == null)
            tv_second_btn = createBtnView();
        btnText[1] = text;
        return this;
    }

    public PopBuyHintView setSecondBtnBackground(String url) {
        if (tv_second_btn == null)
            tv_second_btn = createBtnView();
        ImgLoader.load(url).asDrawable().into(tv_second_btn);
        return this;
    }

    public PopBuyHintView setOnSecondBtnClickListener(final OnKGClickListener<PopBuyHintView> l) {
        if (tv_second_btn == null)
            tv_second_btn = createBtnView();
        tv_second_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onClick(PopBuyHintView.this, v);
            }
        });
        return this;
    }

    private TextView createBtnView() {
        TextView textView = new TextView(KGTools.getActivity());
        textView.setSingleLine();
        textView.setTextColor(Color.rgb(244, 236, 213));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(22));
        textView.setGravity(Gravity.CENTER);
        // The button font is loaded from the assets each time a button is created.
        textView.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/CALIST.TTF"));
        int padding = KGGiftStore.realSize(10);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private TextView createLineView(int color, float textSize) {
        TextView textView = new TextView(KGTools.getActivity());
        textView.setTextColor(color);
        textView.setGravity(Gravity.CENTER);
        // textSize is in design units, scaled to pixels by realSizeF.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(textSize));
        return textView;
    }

    /**
     * A tapped item row icon opens the item details beside it.
     */
    @Override
    public void onItemClick(KGHolder holder, View view, int position) {
        // position indexes the adapter's data, which is the list given to setPropsData.
        GiftPkgItemInfo entity = (GiftPkgItemInfo) payPropAdapter.getData().get(position);
        int[] point = new int[2];
        view.getLocationInWindow(point);
        // x becomes the view's right edge while y stays its top; e.g. a view at x 100 and 66 wide
        // anchors at 166.
        point[0] = point[0] + view.getWidth();
        Util.showPropDetailsView(this, point, entity);
    }

    /**
     * Precondition: a first-button setter has run, and without setOnlyOneButton a second-button
     * setter too. Call it once.
     */
    public void show() {
        Activity activity = KGTools.getActivity();
        // The text column is 500 units wide; the message, gold line and button row all use this
        // width.
        int columnWidth = KGGiftStore.realSize(500);
        int padding = KGGiftStore.realSize(25);

        LinearLayout ll_body = new LinearLayout(activity);
        ll_body.setOrientation(LinearLayout.HORIZONTAL);
        ll_body.setGravity(Gravity.CENTER_VERTICAL);
        // Padding on left, right and bottom only: the body sits right under the title row, which
        // already spaces the top.
        ll_body.setPadding(padding, 0, padding, padding);
        RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bodyParams.addRule(RelativeLayout.BELOW, tv_title.getId());
        bodyParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mMainLayout.addView(ll_body, bodyParams);

        // The banner widens the window by its own width.
        if (!TextUtils.isEmpty(bigBanner)) {
            int bannerWidth = KGGiftStore.realSize(260);
            // Example: 596 + 260 + 25 = 881 units, room for 25 padding, the 260 banner, its 25
            // margin, the 500 column and 25 padding, 835 in all.
            mMainLayout.getLayoutParams().width += bannerWidth + padding;
            ImageView iv_banner = new ImageView(activity);
            iv_banner.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(bannerWidth, KGGiftStore.realSize(275));
            bannerParams.rightMargin = padding;
            ll_body.addView(iv_banner, bannerParams);
            // The key also serves as the cache key, and the bundled default banner shows if
            // loading fails.
            ImgLoader.load(ImgToUrl.keyToUrl(bigBanner)).setCustomKey(bigBanner)
                    .error("android_asset://kg-gift-store/sdk__def_big_banner.png")
                    .size(bannerParams.width, bannerParams.height)
                    .into(iv_banner);
        }

        LinearLayout ll_column = new LinearLayout(activity);
        ll_column.setOrientation(LinearLayout.VERTICAL);
        ll_column.setGravity(Gravity.CENTER_HORIZONTAL);
        ll_body.addView(ll_column, new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

        int lineHeight = KGGiftStore.realSize(37);
        TextView tv_message = createLineView(Color.rgb(165, 159, 143), 21);
        tv_message.setSingleLine();
        ll_column.addView(tv_message, new LinearLayout.LayoutParams(columnWidth, lineHeight));
        // A null message becomes an empty line, so the message row always keeps its 37-unit
        // height.
        TvUtil.autoFitText(tv_message, message == null ? "" : message, columnWidth, lineHeight);

        if (!TextUtils.isEmpty(goldCount) && !"0".equals(goldCount) && !"null".equals(goldCount)) {
            // The "{...}" placeholder of the template is replaced by the formatted gold amount.
            String template = UIUtil.getString(activity, R.string.kg_gift_store__claimed_gold);
            // The template must contain both "{" and "}"; with no "{" indexOf gives -1 and
            // substring throws.
            String gold = template.substring(0, template.indexOf("{")) + Util.formatGold(goldCount, "") + template.substring(template.indexOf("}") + 1);
            TextView tv_gold = createLineView(Color.rgb(255, 192, 42), 28);
            tv_gold.setSingleLine();
            ll_column.addView(tv_gold, new LinearLayout.LayoutParams(columnWidth, lineHeight));
            TvUtil.autoFitText(tv_gold, gold, columnWidth, lineHeight);
        }

        if (rv_prop_list != null) {
            // At most three and a half rows show; a half-cut row signals that the list scrolls.
            int rowHeight = KGGiftStore.realSize(66);
            int count = payPropAdapter.getData().size();
            // Example: two items give 132 units; five give 66 × 3.5 = 231 units, three full rows
            // and half of the fourth.
            int listHeight = count <= 3 ? rowHeight * count : (int) (rowHeight * 3.5f);
            LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(KGGiftStore.realSize(460), listHeight);
            listParams.topMargin = KGGiftStore.realSize(10);
            ll_column.addView(rv_prop_list, listParams);
            // The multiple is set on the adapter just before it is attached, so the rows are bound
            // with the final value.
            payPropAdapter.setAmountMultiple(amountMultiple);
            rv_prop_list.setAdapter(payPropAdapter);
        }

        int buttonWidth = KGGiftStore.realSize(176);
        int buttonHeight = KGGiftStore.realSize(54);
        LinearLayout ll_buttons = new LinearLayout(activity);
        ll_buttons.setOrientation(LinearLayout.HORIZONTAL);
        ll_buttons.setGravity(Gravity.CENTER);
        // Two 176-unit buttons with the 58-unit gap take 410 of the column's 500 units, centered
        // by the row's gravity; a single button sits alone in the middle.
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(columnWidth, buttonHeight);
        buttonsParams.topMargin = padding;
        ll_column.addView(ll_buttons, buttonsParams);
        ll_buttons.addView(tv_first_btn, new LinearLayout.LayoutParams(buttonWidth, buttonHeight));
        TvUtil.autoFitText(tv_first_btn, btnText[0], buttonWidth, buttonHeight);
        // In one-button mode the second button is never added, even if it was created.
        if (!isOnlyOneButton) {
            LinearLayout.LayoutParams secondParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
            secondParams.leftMargin = KGGiftStore.realSize(58);
            ll_buttons.addView(tv_second_btn, secondParams);
            TvUtil.autoFitText(tv_second_btn, btnText[1], buttonWidth, buttonHeight);
        }

        // Adds the popup to the screen only after every child is in place.
        KGTools.showKGView(this);
    }

    /**
     * Clears the whole image memory cache when the popup goes away, as the other hint popups do.
     */
    @Override
    protected void onDetached() {
        ImgLoader.getCache().clearAllMemoryCache();
    }
}
