/*
 * Small helpers for building styled text and shapes: placing a span over the first match of a
 * string, swapping placeholders for values, coloring only the inserted text, and making a
 * rectangle drawable with per-corner radii.
 */
package com.lorlabex.giftstore.utils;

import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.lorlabex.tools.StrUtil;

public class SpanUtil {

    /**
     * Only the first match gets the span. For "Get 100 gold" and "100" the span covers 4 to 7;
     * INCLUSIVE_EXCLUSIVE extends it to text inserted at its start but not at its end.
     */
    public static void appendSpan(Spannable spannable, String str, Object span) {
        if(spannable == null || TextUtils.isEmpty(str)) return;
        String  content = spannable.toString();
        int pos = content.indexOf(str);
        if(pos > -1) {
            spannable.setSpan(span, pos, pos + str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * args and newArgs pair up by index, and a length mismatch or no newArgs returns the content
     * from StrUtil.toString without changes.
     */
    public static String format(String content, String[] args, String... newArgs) {
        if(TextUtils.isEmpty(content) || newArgs.length == 0 || args.length != newArgs.length) {
            return StrUtil.toString(content);
        }

        StringBuilder sb = new StringBuilder(content);
        for(int i = 0; i < args.length; i++) {
            String arg = args[i];
            // Only the first match of each placeholder is replaced, in order, in the
            // already-changed text: "{a} of {b}" with ["{a}","{b}"] and ["1","5"] gives "1 of 5".
            int index = sb.indexOf(arg);
            if(index >= 0) {
                int end = index + arg.length();
                try {
                    sb.replace(index, end, newArgs[i]);
                } catch(StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * radius must hold exactly 4 values or the corners stay square; any exception gives a plain
     * empty drawable.
     */
    public static GradientDrawable createRectangleDrawable(int bgColor, int strokeColor, int strokeWidth, float[] radius) {
        try {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(bgColor);
            drawable.setStroke(strokeWidth, strokeColor);
            if(radius != null && radius.length == 4) {
                // setCornerRadii takes x,y pairs for top-left, top-right, bottom-right and
                // bottom-left, so each radius value is used for both axes of its corner.
                drawable.setCornerRadii(new float[]{
                        radius[0], radius[0],
                        radius[1], radius[1],

                        radius[2], radius[2],
                        radius[3], radius[3]});

            }
            return drawable;
        } catch(Exception e) {
            return new GradientDrawable();
        }
    }

    /**
     * Returns null when the text, the placeholder or its value is missing, or when the placeholder
     * is not found.
     */
    public static Spannable spanFormat(String content, int fontColor, String replace, String with) {
        if(TextUtils.isEmpty(content) || TextUtils.isEmpty(replace) || with == null) {
            return null;
        }

        StringBuilder sb    = new StringBuilder(content);
        int           index = sb.indexOf(replace);
        if(index < 0) return null;
        int end = index + replace.length();
        try {
            sb.replace(index, end, with);
        } catch(StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }

        SpannableString spannable = new SpannableString(sb);
        // Only the inserted value is colored: "Pay {p} now" with "{p}" to "$5" colors 4 to 6.
        spannable.setSpan(new ForegroundColorSpan(fontColor), index, index + with.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }

}
