/*
 * Builds a popup that offers the user a coupon, laid out entirely in code with a role image, a
 * themed background, one or two coupon cards and use/decline buttons. The constructor builds the
 * fixed frame through initView and createContentView. updateData then fills it from a JSONObject:
 * it loads theme images, builds cards through getCouponContentLayout and replaces any cards a
 * previous call placed. A card from "time_limit_coupon" gets a CountDownTimer whose ticks rewrite
 * the time text inside that card only; the timer is cancelled on detach. Either button closes the
 * window and reports the choice through UseCouponCallback.
 */
package com.lorlabex.giftstore.impl.views;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.SpanUtil;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;

import kg.sdk.giftstore.R;

import org.json.JSONObject;

/**
 * Popup view holding the coupon offer; all sizes pass through KGGiftStore.realSize, so the numbers
 * below are in the scale that method takes.
 */
public class PopViewCouponView extends KGViewGroup {
    private RelativeLayout bgLayout;
    private ImageView roleImage;
    private TextView titleTextView;
    private RelativeLayout couponLayout;
    /**
     * Width of the content column, set in createContentView; a single coupon card takes all of it,
     * while two cards share it.
     */
    private int contentLayoutWidth;
    private TextView commitButton;
    private TextView noUseButton;
    /**
     * Rules text shown by the hint icon; it is only overwritten when updateData receives a
     * "theme_source" object, so otherwise it keeps the value from an earlier call.
     */
    private String themeDetail;
    /**
     * Reused buffer for the countdown text, cleared on every tick rather than reallocated.
     */
    private StringBuilder timeAndCount;
    private CountDownTimer countDownTimer;
    /**
     * Card built for the time-limited coupon; the timer looks up its time label only inside this
     * view, because every card gives its time label the same id.
     */
    private View timeLimitLayout;
    private UseCouponCallback useCouponCallback;

    /**
     * Receives true when the user taps the use button and false when they tap the decline button.
     */
    public interface UseCouponCallback{
        void useCoupon(boolean b);
    }

    /**
     * Must be called before either button can be tapped, because both click listeners call the
     * callback without a null check.
     */
    public void setUseCouponCallback(UseCouponCallback useCouponCallback) {
        this.useCouponCallback = useCouponCallback;
    }

    @Override
    protected void onDetached() {
        // Stops the ticks once the view is detached, so handleTimeAndCount is no longer driven for
        // a view that is off screen.
        if (countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDetached();
    }

    public PopViewCouponView(Activity activity) {
        super(activity);
        // Identifier and group are both the class name, so every instance of this popup shares one
        // window identity.
        setWindowIdentifier(PopViewCouponView.class.getName());
        setWindowGroup(PopViewCouponView.class.getName());
        setBackgroundColor(UIUtil.getColor(getContext(),"kg_tools__translucent"));
        initView();
    }

    /**
     * 初始化UI
     */
    private void initView(){
        // Invisible one-pixel-wide column centred horizontally; it is an anchor that lets the
        // background be placed relative to the screen centre.
        View view = new View(getContext());
        view.setId(VTools.getId());

        RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(1,RelativeLayout.LayoutParams.MATCH_PARENT);
        pl.addRule(CENTER_HORIZONTAL);
        addView(view,pl);


        bgLayout = new RelativeLayout(getContext());
        bgLayout.setId(VTools.getId());

        // The background starts right of the centre anchor, and the negative left margin pulls it
        // back. With width 867 and margin 299, it spans from 299 left of centre to 568 right of
        // centre.
        pl = new RelativeLayout.LayoutParams(KGGiftStore.realSize(867),KGGiftStore.realSize(476));
        pl.leftMargin = -KGGiftStore.realSize(299);
        pl.addRule(RIGHT_OF,view.getId());
        pl.addRule(CENTER_VERTICAL);
        addView(bgLayout,pl);

        roleImage = new ImageView(getContext());
        roleImage.setId(VTools.getId());
        roleImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // The role image aligns with the background's left edge and then moves 176 further left.
        // It shares the background's bottom and is taller (566 against 476), so it sticks out 90
        // above the background.
        pl = new RelativeLayout.LayoutParams(KGGiftStore.realSize(606),KGGiftStore.realSize(566));
        pl.leftMargin = -KGGiftStore.realSize(176);
        pl.addRule(ALIGN_LEFT,bgLayout.getId());
        pl.addRule(ALIGN_BOTTOM,bgLayout.getId());
        addView(roleImage,pl);

        ImageView closeImage = new ImageView(getContext());
        closeImage.setId(VTools.getId());
        closeImage.setScaleType(ImageView.ScaleType.FIT_XY);

        int closeSize = KGGiftStore.realSize(40);

        pl = new RelativeLayout.LayoutParams(closeSize,closeSize);
        pl.topMargin = KGGiftStore.realSize(17);
        pl.rightMargin = KGGiftStore.realSize(77);
        pl.addRule(ALIGN_PARENT_TOP);
        pl.addRule(ALIGN_PARENT_RIGHT);
        bgLayout.addView(closeImage,pl);

        ImageView hintImage = new ImageView(getContext());
        hintImage.setId(VTools.getId());
        hintImage.setScaleType(ImageView.ScaleType.FIT_XY);
        pl = new RelativeLayout.LayoutParams(KGGiftStore.realSize(31),KGGiftStore.realSize(31));
        pl.topMargin = KGGiftStore.realSize(55);
        pl.rightMargin = KGGiftStore.realSize(135);
        pl.addRule(ALIGN_PARENT_TOP);
        pl.addRule(ALIGN_PARENT_RIGHT);
        bgLayout.addView(hintImage,pl);

        // The small icon near the top right opens the rules dialog built from themeDetail.
        hintImage.setOnClickListener(v->{
            showRules();
        });

        createContentView(bgLayout);

        // Both icons come from bundled assets; only the close icon is loaded at an explicit size.
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png").size(closeSize).into(closeImage);
        ImgLoader.load("android_asset://kg-gift-store/sdk__exclamation_mark.png").into(hintImage);

        closeImage.setOnClickListener(v->{
            closeCurrentWindow();
        });
        // Created here so the buffer exists before any countdown tick can reach
        // handleTimeAndCount.
        timeAndCount = new StringBuilder();
    }

    /**
     * Builds the right-hand column inside the background: a title row, the coupon area that
     * updateData fills, a tip box and two buttons side by side. The views are stacked with BELOW
     * rules, so their order of insertion and their ids matter.
     */
    private void createContentView(RelativeLayout parent){
        contentLayoutWidth = KGGiftStore.realSize(411);
        RelativeLayout contentLayout = new RelativeLayout(getContext());
        contentLayout.setId(VTools.getId());

        RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(contentLayoutWidth,KGGiftStore.realSize(405));
        pl.rightMargin = KGGiftStore.realSize(159);
        pl.topMargin = KGGiftStore.realSize(40);
        pl.addRule(ALIGN_PARENT_TOP);
        pl.addRule(ALIGN_PARENT_RIGHT);
        parent.addView(contentLayout,pl);




        titleTextView = new TextView(getContext());
        titleTextView.setId(VTools.getId());
        titleTextView.setMaxLines(1);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setIncludeFontPadding(false);
        titleTextView.setTypeface(TypefaceManager.getCalistBFont());
        titleTextView.setTextColor(Color.parseColor("#FFCAB261"));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,KGGiftStore.realSizeF(28));
        titleTextView.setShadowLayer(0.5f,0.5f,KGGiftStore.realSizeF(1),Color.parseColor("#FF543C22"));

        pl = new RelativeLayout.LayoutParams(contentLayoutWidth,KGGiftStore.realSize(38));
        contentLayout.addView(titleTextView, pl);

        // Empty container that updateData clears and refills on each call; its height of 265
        // bounds the coupon cards.
        couponLayout = new RelativeLayout(getContext());
        couponLayout.setId(VTools.getId());

        pl = new RelativeLayout.LayoutParams(contentLayoutWidth,KGGiftStore.realSize(265));
        pl.topMargin = KGGiftStore.realSize(2);
        pl.addRule(BELOW,titleTextView.getId());
        contentLayout.addView(couponLayout,pl);


        TextView tipText = new TextView(getContext());
        tipText.setId(VTools.getId());
        tipText.setTextColor(Color.parseColor("#FFF29D49"));
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX,KGGiftStore.realSizeF(15));
        tipText.setPadding(KGGiftStore.realSize(8),KGGiftStore.realSize(4),KGGiftStore.realSize(8),KGGiftStore.realSize(4));
        // For an Arabic UI language the tip text aligns right; otherwise it aligns left.
        if (isArLang()){
            tipText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        }else {
            tipText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        }


        int tipBgColor = Color.parseColor("#5F141E24");
        int radius = KGGiftStore.realSize(10);
        tipText.setBackground(SpanUtil.createRectangleDrawable(tipBgColor,tipBgColor,0,new float[]{radius,radius,radius,radius}));

        pl = new RelativeLayout.LayoutParams(contentLayoutWidth,KGGiftStore.realSize(54));
        pl.addRule(BELOW,couponLayout.getId());
        contentLayout.addView(tipText, pl);
        // The tip text is fitted to the box's 411 by 54 size, so it can shrink or wrap rather than
        // overflow.
        TvUtil.autoFitMoreLineWithNoPadding(tipText, UIUtil.getString(getContext(), "kg_gift_store__coupon_tips"),pl.width,pl.height);



        commitButton = new TextView(getContext());
        commitButton.setId(VTools.getId());
        commitButton.setIncludeFontPadding(false);
        commitButton.setSingleLine();
        commitButton.setPadding(KGGiftStore.realSize(6),0,KGGiftStore.realSize(6),0);

        commitButton.setGravity(Gravity.CENTER);
        commitButton.setTextColor(Color.parseColor("#FFFFFCF8"));
        commitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(24));
        commitButton.setTypeface(TypefaceManager.getCalistBFont());

        pl = new RelativeLayout.LayoutParams(KGGiftStore.realSize(180), KGGiftStore.realSize(69));
        pl.topMargin = KGGiftStore.realSize(2);
        pl.leftMargin = KGGiftStore.realSize(13);
        pl.addRule(BELOW,tipText.getId());
        pl.addRule(ALIGN_PARENT_LEFT);
        contentLayout.addView(commitButton,pl);
        // The button artwork is set as a drawable background, and the label text is fitted later
        // in updateData.
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_coupon_button_ok.png").asDrawable().into(commitButton);


        // Closes the popup before reporting acceptance; both buttons dismiss the window, differing
        // only in the boolean passed.
        commitButton.setOnClickListener(v->{
            closeCurrentWindow();
            useCouponCallback.useCoupon(true);
        });

        noUseButton = new TextView(getContext());
        noUseButton.setId(VTools.getId());
        noUseButton.setIncludeFontPadding(false);
        noUseButton.setGravity(Gravity.CENTER);
        noUseButton.setSingleLine();
        noUseButton.setPadding(KGGiftStore.realSize(6),0,KGGiftStore.realSize(6),0);

        noUseButton.setTextColor(Color.parseColor("#FFFFFCF8"));
        noUseButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(24));
        noUseButton.setTypeface(TypefaceManager.getCalistBFont());

        pl = new RelativeLayout.LayoutParams(KGGiftStore.realSize(180), KGGiftStore.realSize(69));
        // Placed right of the use button with a 20 gap. The use button sits 13 from the left, and
        // both buttons are 180 wide, so the pair ends at 393 of the 411-wide column.
        pl.addRule(RIGHT_OF,commitButton.getId());
        pl.addRule(BELOW,tipText.getId());
        pl.topMargin = KGGiftStore.realSize(2);
        pl.leftMargin = KGGiftStore.realSize(20);
        contentLayout.addView(noUseButton,pl);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_coupon_button_no.png").asDrawable().into(noUseButton);


        noUseButton.setOnClickListener(v->{
            closeCurrentWindow();
            useCouponCallback.useCoupon(false);
        });


    }

    /**
     * Fills the popup from server data. Missing objects are tolerated because each section is read
     * with optJSONObject and checked for null. Calling it again replaces the coupon cards, resets
     * the tracked time-limited card and restarts the countdown if a time-limited coupon is
     * present.
     */
    public void updateData(JSONObject data){
        ViewGroup.LayoutParams layoutParams = noUseButton.getLayoutParams();
        // Button labels are fitted here rather than in createContentView; they are re-fitted on
        // every call.
        TvUtil.autoFitTextWithNoPadding(noUseButton,UIUtil.getString(getContext(), "kg_gift_store__no_use"),layoutParams.width,layoutParams.height);

        layoutParams = commitButton.getLayoutParams();
        TvUtil.autoFitTextWithNoPadding(commitButton,UIUtil.getString(getContext(), "kg_gift_store__coupon_use"),layoutParams.width,layoutParams.height);
        String bg = null;
        String icon = null;
        String title = null;
        String deerLeft = null;
        String deerRight = null;
        String txtBg = null;
        String itemBg = null;

        // The theme keys are read with optString, so a missing key gives an empty string; without
        // "theme_source", all of them stay null and are still passed on to the card builder.
        JSONObject themeObject = data.optJSONObject("theme_source");
        if (themeObject != null){
            bg = themeObject.optString("background");
            icon = themeObject.optString("npc_pic");
            title = themeObject.optString("activity_title");
            themeDetail = themeObject.optString("activity_detail");
            deerLeft = themeObject.optString("deer_left");
            deerRight = themeObject.optString("deer_right");
            txtBg = themeObject.optString("txt_background");
            itemBg = themeObject.optString("item_background");

            ImgLoader.load(ImgToUrl.keyToUrl(bg)).asDrawable().setCustomKey(bg).size(bgLayout.getLayoutParams().width,bgLayout.getLayoutParams().height).error("android_asset://kg-gift-store/sdk__pop_coupon_default_icon.png").into(bgLayout);
            ImgLoader.load(ImgToUrl.keyToUrl(icon)).setCustomKey(icon).size(roleImage.getLayoutParams().width,roleImage.getLayoutParams().height).error("android_asset://kg-gift-store/sdk__pop_coupon_default_icon.png").into(roleImage);

            layoutParams = titleTextView.getLayoutParams();
            TvUtil.autoFitTextWithNoPadding(titleTextView,title,layoutParams.width,layoutParams.height);
        }

        // Cleared first so that, if this call has no time-limited coupon, a still-running timer
        // from an earlier call finds no card to update.
        timeLimitLayout = null;
        JSONObject pcObject = data.optJSONObject("time_limit_coupon");
        JSONObject ucObject  = data.optJSONObject("universal_coupon");

        View pcView = null;
        View ucView = null;
        int couponLayoutWidth = contentLayoutWidth;
        // With both coupons present, each card is 205 wide, placed at the left and right edges of
        // the 411 column; a single card keeps the full 411.
        if (pcObject != null && ucObject != null){
            couponLayoutWidth = KGGiftStore.realSize(205);
        }

        if (pcObject != null){
            String productId = pcObject.optString("product_id");
            String pcName = pcObject.optString("name");
            String pcIcon = pcObject.optString("icon");
            int pcNum = pcObject.optInt("nums");
            // The end time is multiplied by 1000 before the server time is subtracted, so
            // "end_time" is read as seconds and the difference goes to CountDownTimer as
            // milliseconds. For example, end_time 1000 and a server time of 995000 give 5000 ms,
            // which means about five ticks.
            long server_time = KGGiftStore.get().getConfig().syncServerTime();
            long endTime = pcObject.optLong("end_time");
            // The time-limited card starts with an empty time value that the first tick fills in,
            // and shows the product price line from price().
            pcView = getCouponContentLayout(couponLayoutWidth,pcIcon,pcName,String.valueOf(pcNum),"",price(productId),itemBg,txtBg);
            timeLimitLayout = pcView;
            // Cancels the previous timer before startTime replaces the field, so two timers never
            // drive the same label.
            if (countDownTimer != null){
                countDownTimer.cancel();
            }
            // startTime only creates the timer; start must follow. If the end time has passed, the
            // duration is zero or negative and CountDownTimer calls onFinish at once, so the label
            // shows the expired text.
            startTime(endTime  * 1000 - server_time);
            countDownTimer.start();
        }


        if (ucObject != null){
            String ucName = ucObject.optString("name");
            String ucIcon = ucObject.optString("icon");
            int ucNum = ucObject.optInt("nums");
            // The universal coupon gets a fixed placeholder time and no price, so its price line
            // stays invisible.
            ucView = getCouponContentLayout(couponLayoutWidth,ucIcon,ucName,String.valueOf(ucNum),"--:--:--",null,itemBg,txtBg);
        }

        // A later call replaces the coupons and decorations of the one before.
        couponLayout.removeAllViews();
        if (pcView != null && ucView != null){
            RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(couponLayoutWidth,RelativeLayout.LayoutParams.MATCH_PARENT);
            pl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            couponLayout.addView(pcView,pl);

            pl = new RelativeLayout.LayoutParams(couponLayoutWidth,RelativeLayout.LayoutParams.MATCH_PARENT);
            pl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            couponLayout.addView(ucView,pl);
        }else {
            // With only one coupon, whichever it is, that card fills the whole area and is flanked
            // by the two side images.
            if (pcView != null){
                ucView = pcView;
            }
            if (ucView != null){
                ImageView deerLeftView = new ImageView(getContext());
                deerLeftView.setId(VTools.getId());
                deerLeftView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The side images are 86 by 126, placed 52 from the top at the left and right
                // edges, beneath the card that is added after them.
                RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(KGGiftStore.realSize(86),KGGiftStore.realSize(126));
                pl.topMargin = KGGiftStore.realSize(52);
                pl.addRule(ALIGN_LEFT);
                couponLayout.addView(deerLeftView,pl);

                ImageView deerRightView = new ImageView(getContext());
                deerRightView.setId(VTools.getId());
                deerRightView.setScaleType(ImageView.ScaleType.FIT_XY);
                pl = new RelativeLayout.LayoutParams(KGGiftStore.realSize(86),KGGiftStore.realSize(126));
                pl.topMargin = KGGiftStore.realSize(52);
                pl.addRule(ALIGN_PARENT_RIGHT);
                couponLayout.addView(deerRightView,pl);

                pl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
                couponLayout.addView(ucView,pl);

                // Side images load only when exactly one coupon is shown, falling back to the
                // bundled default icon on error.
                ImgLoader.load(ImgToUrl.keyToUrl(deerLeft)).setCustomKey(deerLeft).size(deerLeftView.getLayoutParams().width,deerLeftView.getLayoutParams().height).error("android_asset://kg-gift-store/sdk__pop_coupon_default_icon.png").into(deerLeftView);
                ImgLoader.load(ImgToUrl.keyToUrl(deerRight)).setCustomKey(deerRight).size(deerRightView.getLayoutParams().width,deerRightView.getLayoutParams().height).error("android_asset://kg-gift-store/sdk__pop_coupon_default_icon.png").into(deerRightView);


            }
        }
    }

    /**
     * Builds one card as a vertical stack: the name, a frame with the coupon image over its top,
     * the count, an optional price line and the time label. The time label always gets the same
     * fixed id, which handleTimeAndCount relies on. The image loads are started only after all
     * sizes are set, because each load reads its target's layout params.
     */
    private View getCouponContentLayout(int couponLayoutWidth,String coupon_box,String name,String num,String effectiveTime,String currentEffectiveText,String itemBg,String txtBg){
        RelativeLayout couponContentLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams pl;

        TextView couponNameView = new TextView(getContext());
        couponNameView.setId(VTools.getId());
        couponNameView.setMaxLines(2);
        couponNameView.setGravity(Gravity.CENTER);
        couponNameView.setTextColor(Color.parseColor("#FFDECDA6"));
        couponNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(17));
        pl = new RelativeLayout.LayoutParams(couponLayoutWidth, KGGiftStore.realSize(40));
        couponContentLayout.addView(couponNameView,pl);
        // The name gets up to two lines, fitted to the card width and a height of 40.
        TvUtil.autoFitMoreLine(couponNameView,name,pl.width,pl.height);

        ImageView frameImage = new ImageView(getContext());
        frameImage.setId(VTools.getId());
        frameImage.setScaleType(ImageView.ScaleType.FIT_XY);

        pl = new RelativeLayout.LayoutParams(KGGiftStore.realSize(144), KGGiftStore.realSize(174));
        pl.topMargin = KGGiftStore.realSize(5);
        pl.addRule(CENTER_HORIZONTAL);
        pl.addRule(BELOW,couponNameView.getId());
        couponContentLayout.addView(frameImage,pl);

        ImageView boxImage = new ImageView(getContext());
        boxImage.setId(VTools.getId());
        boxImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // The box image aligns with the frame's top, 8 down. Its bottom lands at 137 inside the
        // 174-tall frame, so the 24-tall count label below it ends at 161 and still overlaps the
        // frame.
        pl = new RelativeLayout.LayoutParams(KGGiftStore.realSize(131), KGGiftStore.realSize(129));
        pl.topMargin = KGGiftStore.realSize(8);
        pl.addRule(CENTER_HORIZONTAL);
        pl.addRule(ALIGN_TOP,frameImage.getId());
        couponContentLayout.addView(boxImage,pl);

        TextView couponNumView = new TextView(getContext());
        couponNumView.setId(VTools.getId());
        couponNumView.setGravity(Gravity.CENTER);
        couponNumView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(17));
        pl = new RelativeLayout.LayoutParams(KGGiftStore.realSize(111), KGGiftStore.realSize(24));
        pl.addRule(CENTER_HORIZONTAL);
        pl.addRule(BELOW,boxImage.getId());
        couponContentLayout.addView(couponNumView,pl);
        // The count is shown as the localized label followed by the number, in two colours, via
        // getColorString.
        TvUtil.autoFitHtml(couponNumView,getColorString(UIUtil.getString(getContext(), "kg_gift_store__coupon_number"),num),pl.width,pl.height);

        TextView gearView = new TextView(getContext());
        gearView.setId(VTools.getId());
        gearView.setMaxLines(2);
        gearView.setGravity(Gravity.CENTER);
        gearView.setTextColor(Color.parseColor("#FFDECDA6"));
        gearView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(15));

        pl = new RelativeLayout.LayoutParams(couponLayoutWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);

        pl.topMargin = KGGiftStore.realSize(5);
        pl.addRule(BELOW,couponNumView.getId());
        couponContentLayout.addView(gearView,pl);

        // Without price text the line is made INVISIBLE rather than GONE, so it still takes part
        // in the layout and the time label stays below it.
        if (TextUtils.isEmpty(currentEffectiveText)){
            gearView.setVisibility(View.INVISIBLE);
        }else {
            gearView.setVisibility(View.VISIBLE);
            String gearString = UIUtil.getString(getContext(), "kg_gift_store__coupon_gear");
            // The "{0}" placeholder in the localized string is replaced by the price in a
            // highlight colour; when spanFormat gives null, the raw string is shown instead.
            Spannable span = SpanUtil.spanFormat(gearString, Color.parseColor("#FFDB6E"),"{0}",currentEffectiveText);
            if (span == null){
                TvUtil.autoFitMoreLine(gearView,gearString,pl.width,KGGiftStore.realSize(50));
            }else {
                TvUtil.autoFitMoreLineHtml(gearView,span,pl.width,KGGiftStore.realSize(50));
            }

        }

        TextView timeView = new TextView(getContext());
        // This fixed resource id is the key handleTimeAndCount uses to find the label inside
        // timeLimitLayout.
        timeView.setId(R.id.kg_gift_store__pop_view_coupon_time_id);
        timeView.setMaxLines(1);
        timeView.setGravity(Gravity.CENTER);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,KGGiftStore.realSizeF(15));
        pl = new RelativeLayout.LayoutParams(couponLayoutWidth,KGGiftStore.realSize(35));
        pl.addRule(BELOW,gearView.getId());
        couponContentLayout.addView(timeView,pl);
        timeView.setText(getColorString(UIUtil.getString(getContext(), "kg_gift_store__coupon_countdown"),effectiveTime));

        ImgLoader.load(ImgToUrl.keyToUrl(txtBg)).setCustomKey(txtBg).size(couponNumView.getLayoutParams().width,couponNumView.getLayoutParams().height).error("android_asset://kg-gift-store/sdk__pop_coupon_default_icon.png").asDrawable().into(couponNumView);
        ImgLoader.load(ImgToUrl.keyToUrl(itemBg)).setCustomKey(itemBg).size(frameImage.getLayoutParams().width,frameImage.getLayoutParams().height).error("android_asset://kg-gift-store/sdk__pop_coupon_default_icon.png").into(frameImage);
        ImgLoader.load(ImgToUrl.keyToUrl(coupon_box)).setCustomKey(coupon_box).size(boxImage.getLayoutParams().width,boxImage.getLayoutParams().height).error("android_asset://kg-gift-store/sdk__pop_coupon_default_icon.png").placeholder("android_asset://kg-gift-store/sdk__pop_coupon_default_icon.png").into(boxImage);
        return couponContentLayout;
    }

    /**
     * Opens a separate hint view with the rules title and themeDetail, turning a null or empty
     * detail into an empty message.
     */
    private void showRules(){

        KGTools.showKGView(new KGNewHintView(KGTools.getActivity())
                .setTitle(UIUtil.getString(KGTools.getActivity(), "kg_gift_store__cumulative_rules"))
                .setMessage(getHtml(TextUtils.isEmpty(themeDetail)?"":themeDetail)));
    }

    /**
     * Converts newlines to <br> before parsing, since HTML parsing would otherwise merge line
     * breaks into spaces. A null or empty message is returned unchanged.
     */
    public static CharSequence getHtml(String message){
        if (!TextUtils.isEmpty(message)){
            String msg = message.replace("\n", "<br>");
            return HtmlCompat.fromHtml(msg, HtmlCompat.FROM_HTML_MODE_COMPACT);
        }
        return message;
    }



    /**
     * Looks up the product's price entry in the config, using index 4 when diamonds are in use and
     * index 0 otherwise. An unknown product or a null entry gives an empty string, which the card
     * builder treats as "no price line".
     */
    public String price(String productId){
        KGConfig config = KGGiftStore.get().getConfig();
        String[] priceInfo = config.findPriceInfoByProductId(productId);
        String price = null;
        if (priceInfo != null){
            if (config.isUseDiamond()){
                price = priceInfo[4];
            }else {
                price = priceInfo[0];
            }
        }

        return price == null?"":price;
    }

    /**
     * Builds "tip value" as HTML with the tip and the value in two different font colours. The
     * flags overload is used from API 24 on, and the older one-argument overload before that.
     */
    private Spanned getColorString(String tip, String effectiveTime){
        String html = "<font color='#DECDA6'>" + tip + " " + "</font>" + "<font color='#FFDB6E'>" + effectiveTime + "</font>";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return Html.fromHtml(html, 0);
        }else {
            return Html.fromHtml(html);
        }
    }

    private void handleTimeAndCount(long interval){
        // Updates only the time-limited card; if updateData found no such coupon, the call does
        // nothing.
        if (timeLimitLayout != null){
            TextView couponTimeView = timeLimitLayout.findViewById(R.id.kg_gift_store__pop_view_coupon_time_id);
            if (couponTimeView != null){
                timeAndCount.setLength(0);
                Spanned sp;
                // A negative interval is the signal sent by onFinish and shows the expired text
                // instead of a time.
                if (interval < 0){
                    sp = getColorString(UIUtil.getString(getContext(), "kg_gift_store__coupon_countdown"),UIUtil.getString(getContext(), "kg_gift_store__coupon_expired"));
                }else {
                    // Milliseconds are cut down to whole seconds before formatting; for example,
                    // 3599500 ms becomes 3599.
                    int time = (int) (interval / 1000);
                    Util.conversion(timeAndCount, time, Integer.MAX_VALUE);
                    sp = getColorString(UIUtil.getString(getContext(), "kg_gift_store__coupon_countdown"),timeAndCount.toString());
                }
                ViewGroup.LayoutParams layoutParams = couponTimeView.getLayoutParams();
                TvUtil.autoFitHtml(couponTimeView,sp,layoutParams.width,layoutParams.height);

            }
        }
    }

    /**
     * Creates a timer for the given milliseconds with one tick per second but does not start it;
     * the caller must call start on countDownTimer.
     */
    private void startTime(long time){
        countDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                handleTimeAndCount(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Passes -1 so handleTimeAndCount takes its expired branch.
                handleTimeAndCount(-1);
            }
        };
    }

    /**
     * True only when the "lang" property is a String starting with "ar", "AR" or "Ar"; any other
     * value, including a missing one, gives false.
     */
    public boolean isArLang(){
        Object lang = KGTools.getProperties("lang");
        return lang instanceof String && (((String) lang).startsWith("ar") || ((String) lang).startsWith("AR") || ((String) lang).startsWith("Ar"));
    }


}
