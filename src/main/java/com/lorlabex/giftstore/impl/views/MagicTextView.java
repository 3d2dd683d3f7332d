/*
 * Renders one string as three text views stacked at the same size: a white layer that carries the
 * shadow, the main colored or gradient layer, and a top layer with a transparent fill that does
 * the stroke. Typeface, size, alignment and text are applied to all three layers so their glyphs
 * line up. Color, gradient, shadow and stroke each change only their own layer. init runs from the
 * constructor. setText must come after this view has layout params, because it fits the text to
 * their size.
 */
package com.lorlabex.giftstore.impl.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.tools.TvUtil;

public class MagicTextView extends RelativeLayout {
    private float mSize;
    private TextView mText;
    private TextView mShadow;
    private StrokeTextView mStroke;

    /**
     * Description : constructor
     */
    public MagicTextView(Context context) {
        super(context);
        init();
    }

    /**
     * Description : Initialization
     */
    public void init() {
        Context con = getContext();
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mShadow = new TextView(con);
        mShadow.setGravity(Gravity.CENTER);
        mShadow.setTextColor(Color.WHITE);
        // The order of adding sets the drawing order: the shadow layer at the bottom, then the
        // main text, then the stroke on top.
        addView(mShadow, lp);

        mText = new TextView(con);
        mText.setGravity(Gravity.CENTER);
        addView(mText, lp);

        mStroke = new StrokeTextView(con);
        // A transparent text color lets the main layer's color or gradient show through this top
        // layer.
        mStroke.setTextColor(Color.TRANSPARENT);
        mStroke.setGravity(Gravity.CENTER);
        addView(mStroke, lp);
    }

    /**
     * Description : Set font type
     */
    public void setTypeface(Typeface tf) {
        mShadow.setTypeface(tf);
        mText.setTypeface(tf);
        mStroke.setTypeface(tf);
    }

    /**
     * Description : Set font size
     */
    public void setTextSize(float size) {
        mSize = size;
        // The size is taken in pixels, not scaled sp.
        mShadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mStroke.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Description : Set the color of the main text layer
     */
    public void setTextColor(int color) {
        mText.setTextColor(color);
    }

    /**
     * Description : Set shadow
     */
    public void setShadow(float radius, int shadowColor) {
        // The shadow is always offset 2 px right and 2 px down. Only the blur radius and the color
        // can be set.
        mShadow.setShadowLayer(radius, 2, 2, shadowColor);
    }

    /**
     * Description : Set a gradient effect
     */
    public void setGradient(int gradientStart, int gradientEnd) {
        // The vertical gradient runs from y = 0 to the current text size, and CLAMP holds the end
        // color past it. With size 40 it spans 0 to 40 px. Call setTextSize first, because a later
        // size change does not rebuild the gradient.
        LinearGradient gradient = new LinearGradient(0f, 0f, 0f, mText.getPaint().getTextSize(), gradientStart, gradientEnd, Shader.TileMode.CLAMP);
        mText.getPaint().setShader(gradient);
        mText.getPaint().setStyle(Paint.Style.FILL);
    }

    /**
     * Description : Set border effects
     */
    public void setStroke(int strokeWidth, int strokeColor) {
        mStroke.setStroke(strokeWidth, strokeColor);
    }

    /**
     * Description : Set text display The left alignment
     */
    public void setAutoWidth(boolean changeWrap) {
        // Only false changes anything: all three layers switch to wrap-content width with start,
        // vertically centered gravity. True leaves the centered layout as it was.
        if (!changeWrap) {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mText.setLayoutParams(lp);
            mStroke.setLayoutParams(lp);
            mShadow.setLayoutParams(lp);
            mText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            mShadow.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            mStroke.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * Description :Set text content
     */
    public void setText(String str) {
        // getLayoutParams() is null until params are set, so calling this earlier throws. A
        // MATCH_PARENT or WRAP_CONTENT width is passed on as -1 or -2.
        int w = getLayoutParams().width;
        TvUtil.autoWidthFitTextSize(mShadow, str, w);
        TvUtil.autoWidthFitTextSize(mText, str, w);
        TvUtil.autoWidthFitTextSize(mStroke, str, w);
    }

    /**
     * Description :Set text content
     */
    public void setText(Spanned str) {
        int w = getLayoutParams().width;
        // Here both the width and the height from the layout params bound the fitted HTML text.
        int h = getLayoutParams().height;
        TvUtil.autoFitHtml(mShadow, str, w, h);
        TvUtil.autoFitHtml(mText, str, w, h);
        TvUtil.autoFitHtml(mStroke, str, w, h);
    }
}
