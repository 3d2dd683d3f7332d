/*
 * Draws the text as TextView normally does, then, when a stroke width is set, draws the same
 * Layout again with the paint switched to stroke style and colour, and finally restores the paint.
 */
package com.lorlabex.giftstore.impl.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The top layer of {@link MagicTextView}: draws only the outline of its text, in the stroke colour
 * and width that {@link #setStroke(int, int)} sets. With no stroke set it draws as a plain TextView.
 */
public class StrokeTextView extends TextView {
    private int mStrokeWidth;
    private int mStrokeColor;

    public StrokeTextView(Context context) {
        super(context);
    }

    public void setStroke(int strokeWidth, int strokeColor) {
        mStrokeWidth = strokeWidth;
        mStrokeColor = strokeColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Layout layout = getLayout();
        if (mStrokeWidth <= 0 || layout == null) return;
        // Draws the same layout again as an outline, placed where TextView placed the text.
        int box = getHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
        int vertical = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        int offset = vertical == Gravity.CENTER_VERTICAL ? (box - layout.getHeight()) / 2
                : vertical == Gravity.BOTTOM ? box - layout.getHeight() : 0;
        Paint paint = getPaint();
        // getPaint is the view's own paint, so it must be restored. Only the colour is saved;
        // style and width return to FILL and 0.
        int color = paint.getColor();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mStrokeWidth);
        paint.setColor(mStrokeColor);
        canvas.save();
        // The left edge uses compound padding and both axes undo the scroll, so the outline lies
        // over the filled glyphs.
        canvas.translate(getCompoundPaddingLeft() - getScrollX(), getExtendedPaddingTop() + offset - getScrollY());
        layout.draw(canvas);
        canvas.restore();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColor(color);
    }
}
