/*
 * A full-screen translucent overlay that shows a scrolling block of styled text on a nine-patch
 * background of the given size. The constructor builds the panel but does not add it.
 * setLocationInWindow measures the panel, places it and adds it, so it must be called once before
 * the text appears. Tapping outside the panel closes the window, while taps on the panel are
 * absorbed.
 */
package com.lorlabex.giftstore.views;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.KGViewGroup;

public class PropTextView extends KGViewGroup {

    private final RelativeLayout rl_view_bg;

    public PropTextView(SpannableString content, int bgWidth, int bgHeight) {
        super(KGTools.getActivity());
        Activity activity = KGTools.getActivity();
        setBackgroundColor(UIUtil.getColor(activity, "kg_tools__translucent"));
        int padding_10 = KGGiftStore.realSize(10);
        int padding_5 = KGGiftStore.realSize(5);
        //创建总布局
        rl_view_bg = new RelativeLayout(activity);
        rl_view_bg.setPadding(padding_10, padding_10, padding_10, padding_10);
        RelativeLayout.LayoutParams rl_layoutParams = new RelativeLayout.LayoutParams(bgWidth, bgHeight);
        rl_view_bg.setLayoutParams(rl_layoutParams);

        //设置背景图
        ImgLoader.load("android_asset://kg-gift-store/sdk__prop_details_bg.png")
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    @Override
                    public int[] getDivX(int i) {
                        // For an input of 100 this returns 49 and 50, a one-pixel band just before
                        // the middle, which is the only part that stretches. The vertical split
                        // below works the same way.
                        return new int[]{i / 2 - 1, i / 2};
                    }

                    @Override
                    public int[] getDivY(int i) {
                        return new int[]{i / 2 - 1, i / 2};
                    }
                }).size(rl_layoutParams.width, rl_layoutParams.height).asDrawable().into(rl_view_bg);

        //创建文字框
        TextView tv_text = new TextView(activity);
        tv_text.setGravity(Gravity.CENTER_VERTICAL);//内部文字垂直居中
        tv_text.setText(content);
        tv_text.setVerticalScrollBarEnabled(true);
        tv_text.setTextColor(Color.parseColor("#FFDFD6BA"));
        tv_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(18));
        tv_text.setPadding(padding_5, padding_5, padding_5, padding_5);//边框到里面文字间的距离
        //加入文字边框
        rl_view_bg.addView(tv_text, new RelativeLayout.LayoutParams(-1, -1));
        //给滑动的控件加
        tv_text.setMovementMethod(ScrollingMovementMethod.getInstance());

        //添加事件
        //提示文字框覆盖事件
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that reaches the overlay, meaning any tap outside the panel, closes this
                // window.
                closeCurrentWindow();
            }
        });
        //阻止提示内容框点击内容框穿透事件
        rl_view_bg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    //设置 TextView 位置
    public void setLocationInWindow(final int x, final int y) {
        // Unconstrained measure specs give the panel a measured height before it has a parent,
        // which the placement below needs.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        rl_view_bg.measure(w, h);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_view_bg.getLayoutParams();

        // A panel taller than the screen is pinned to the top. One too tall to fit below y is
        // moved up until its bottom meets the screen edge. Otherwise its top sits at y. For
        // example, with a 1000-pixel screen, a 300-pixel panel and y = 800, 300 exceeds 200, so
        // topMargin becomes 700.
        if (rl_view_bg.getMeasuredHeight() > UIUtil.scHeight()) {
            params.topMargin = 0;
        } else if (rl_view_bg.getMeasuredHeight() > (UIUtil.scHeight() - y)) {
            params.topMargin = UIUtil.scHeight() - rl_view_bg.getMeasuredHeight();
        } else {
            params.topMargin = y;
        }

        // x is applied as given, with no horizontal adjustment.
        params.leftMargin = x;
        addView(rl_view_bg, params);
    }
}
