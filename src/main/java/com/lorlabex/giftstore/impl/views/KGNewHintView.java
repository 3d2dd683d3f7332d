/*
 * Builds a modal hint box: a tinted overlay with a fixed-size panel centered in it, holding a
 * title row, a close button and a scrollable message. The constructor lays out every view once,
 * and callers then fill in the text through the chaining setters setTitle and setMessage. The
 * close button's click handler calls closeCurrentWindow from the base group.
 */
package com.lorlabex.giftstore.impl.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;

@SuppressLint({"ViewConstructor", "RtlHardcoded"})
public class KGNewHintView extends KGViewGroup {
    private TextView titleTv;
    private final TextView messageTv;

    public KGNewHintView(Activity activity) {
        super(activity);
        setWindowGroup(KGGiftStore.class.getName());
        // The panel is 550 by 330 design units, each converted by KGGiftStore.realSize; the rows,
        // margins and text sizes below use the same conversion.
        int mW = KGGiftStore.realSize(550);
        int mH = KGGiftStore.realSize(330);
        setBackgroundColor(UIUtil.getColor(activity, "kg_tools__transparent_150"));

        RelativeLayout mContainer = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mW, mH);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mContainer, lp);

        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_hint_bg.png").asDrawable().into(mContainer);

        titleTv = new TextView(getContext());
        // A generated id is required because the message view is placed with RelativeLayout.BELOW
        // against this id.
        titleTv.setId(VTools.getId());
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setTextColor(Color.parseColor("#E2CDA0"));
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(23));
        // The title spans the box width in a 55-unit row.
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, KGGiftStore.realSize(55));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mContainer.addView(titleTv, lp);

        TextView closeIv = new TextView(getContext());
        closeIv.setId(VTools.getId());
        // The close button is a 37-unit square pinned to the panel's top-right corner, 9 units
        // from the top and 17 from the right, so it sits inside the 55-unit title row (9 + 37 =
        // 46).
        lp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(37), KGGiftStore.realSize(37));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.topMargin = KGGiftStore.realSize(9);
        lp.rightMargin = KGGiftStore.realSize(17);
        mContainer.addView(closeIv, lp);

        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png").asDrawable().into(closeIv);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });

        int padding = KGGiftStore.realSize(20);
        messageTv = new TextView(getContext());
        messageTv.setId(VTools.getId());
        messageTv.setGravity(Gravity.START);
        messageTv.setTextColor(Color.parseColor("#8692A4"));
        messageTv.setPadding(padding, padding, padding, padding);
        messageTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(17));
        // ScrollingMovementMethod lets a long message scroll inside its fixed area instead of
        // being cut off.
        messageTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Filling the parent below the title leaves the message 330 - 55 = 275 units tall; the
        // 20-unit padding on each side leaves 235 units of height and 510 of width for text.
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, titleTv.getId());
        mContainer.addView(messageTv, lp);
    }

    public KGNewHintView setTitle(String title) {
        titleTv.setText(title);
        return this;
    }

    // It takes a CharSequence, so styled spans in the message are kept.
    public KGNewHintView setMessage(CharSequence message) {
        messageTv.setText(message);
        return this;
    }
}
