/*
 * The public methods only choose single- or multi-line fitting and whether padding counts, then
 * call fit. fit builds StaticLayouts at decreasing sizes until the text fits. The TextView is
 * changed in place: the text is set, the padding may be cleared, and the final size is applied in
 * pixels.
 */
package com.lorlabex.tools;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Sets the text and shrinks the text size, starting from the TextView's current size, until the
 * text fits the box w x h (px, padding included). Text that already fits keeps its size; the
 * fitted size is left on the view. A box side of 0 or less (WRAP_CONTENT) is not a bound.
 */
public final class TvUtil {
    /**
     * Floor in pixels. Fitting stops at this size even if the text still overflows.
     */
    private static final float MIN_SIZE = 4f;

    public static void autoFitText(TextView tv, String text, int w, int h) {
        fit(tv, text, w, h, false, true);
    }

    public static void autoFitTextWithNoPadding(TextView tv, String text, int w, int h) {
        fit(tv, text, w, h, false, false);
    }

    /**
     * Multi-line fit; returns the resulting line count.
     */
    public static int autoFitMoreLine(TextView tv, String text, int w, int h) {
        return fit(tv, text, w, h, true, true);
    }

    public static void autoFitMoreLineWithNoPadding(TextView tv, String text, int w, int h) {
        fit(tv, text, w, h, true, false);
    }

    /**
     * Single-line fit that keeps the spans of styled text.
     */
    public static void autoFitHtml(TextView tv, CharSequence text, int w, int h) {
        fit(tv, text, w, h, false, true);
    }

    public static void autoFitMoreLineHtml(TextView tv, CharSequence text, int w, int h) {
        fit(tv, text, w, h, true, true);
    }

    /**
     * Single-line fit by width only.
     */
    public static void autoWidthFitTextSize(TextView tv, String text, int w) {
        fit(tv, text, w, 0, false, true);
    }

    /**
     * Without padding, the view's padding and font padding are turned off and the whole box is
     * used. A single-line fit shrinks until the text's one-line width fits; a multi-line fit until
     * its wrapped height (and the view's maxLines) fit. Returns the line count.
     */
    private static int fit(TextView tv, CharSequence text, int w, int h, boolean multiLine, boolean withPadding) {
        // Null text is treated as empty, which fits at the current size.
        if (text == null) {
            text = "";
        }
        if (!withPadding) {
            // Padding is cleared before it is read back below, so availW and availH then equal w
            // and h.
            tv.setPadding(0, 0, 0, 0);
            tv.setIncludeFontPadding(false);
        }
        // The text is set before the early return, so even an unbounded box gets the new text.
        tv.setText(text);
        int availW = w - tv.getPaddingLeft() - tv.getPaddingRight();
        int availH = h - tv.getPaddingTop() - tv.getPaddingBottom();
        // For example, w 100 with 60 px of padding on each side leaves -20. Fitting is then
        // skipped, the text keeps its current size, and 1 is returned.
        if (w <= 0 || availW <= 0) {
            return 1;
        }
        // Sizes are tried on a copy of the view's paint, so the view's size changes only at the
        // final setTextSize.
        TextPaint paint = new TextPaint(tv.getPaint());
        // getTextSize is in pixels, which is why the result is set with COMPLEX_UNIT_PX.
        float size = tv.getTextSize();
        Layout layout;
        while (true) {
            paint.setTextSize(size);
            float desired = Layout.getDesiredWidth(text, paint);
            // A single-line layout is made at least as wide as the text, so it never wraps and its
            // height is one line. A multi-line layout wraps at availW.
            int layoutWidth = multiLine ? availW : Math.max(availW, (int) Math.ceil(desired));
            layout = new StaticLayout(text, paint, layoutWidth, Layout.Alignment.ALIGN_NORMAL,
                    tv.getLineSpacingMultiplier(), tv.getLineSpacingExtra(), tv.getIncludeFontPadding());
            // Single line: the one-line width must fit, and the height too if h is positive.
            // Multi-line: the wrapped height must fit, and the line count must not exceed a
            // positive maxLines. For example, text 150 px wide at 30 px in a 100 px box fails and
            // shrinks until its measured width is 100 or less.
            boolean fits = (multiLine || desired <= availW)
                    && (h <= 0 || layout.getHeight() <= availH)
                    && (!multiLine || tv.getMaxLines() <= 0 || layout.getLineCount() <= tv.getMaxLines());
            if (fits || size <= MIN_SIZE) {
                break;
            }
            // Steps down by 1 px, clamped so the last try is exactly MIN_SIZE. For example, 4.5
            // becomes 4, is tried once, and the loop ends.
            size = Math.max(MIN_SIZE, size - 1f);
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        // Line count of the last layout tried, which matches the size now set.
        return layout.getLineCount();
    }
}
