/*
 * Null-tolerant string helpers: literal placeholder replacement, coloured insertion of parameters
 * into a Spannable, String.format with a fallback on error, and null-to-empty conversion and
 * length.
 */
package com.lorlabex.tools;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

public final class StrUtil {

    /**
     * Replaces every occurrence of the literal target, e.g. "{0}", with replacement. A null src
     * gives "".
     */
    public static String format(String src, String target, String replacement) {
        if (src == null) {
            return "";
        }
        // Every occurrence is replaced, and a null replacement inserts "". For example,
        // format("{0}/{0}", "{0}", "3") gives "3/3". A null target makes String.replace throw.
        return src.replace(target, toString(replacement));
    }

    /**
     * Replaces the first occurrence of each targets[i] with params[i] and colours the inserted
     * text with color (a colour string such as "#FF00FF00"; an unparseable one leaves the text
     * uncoloured). A null params gives the content unstyled.
     */
    public static Spannable format(String content, String color, String[] targets, String[] params) {
        if (content == null || targets == null || params == null) {
            return new SpannableString(toString(content));
        }
        Integer fontColor = null;
        try {
            // A null or unknown colour string throws, which is caught and leaves fontColor null,
            // so the inserted text stays uncoloured.
            fontColor = Color.parseColor(color);
        }
        catch (Exception e) {
            KGLog.w("sdk-log-StrUtil", "format: bad color " + color);
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        // Pairs are matched by index and stop at the shorter array, so extra targets or params are
        // ignored.
        for (int i = 0; i < targets.length && i < params.length; i++) {
            // The search runs on the text as already edited. A param that contains a later target
            // is therefore replaced in turn, and only the first occurrence of each target changes.
            int index = sb.toString().indexOf(targets[i]);
            if (index < 0) {
                continue;
            }
            String param = toString(params[i]);
            // For example, content "Get {0} gems", target "{0}" and param "50" give index 4.
            // Characters 4 to 7 become "50", and the colour span covers 4 to 6.
            sb.replace(index, index + targets[i].length(), param);
            if (fontColor != null) {
                // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the span from taking
                // the colour. SpannableStringBuilder shifts earlier spans when later replacements
                // change the lengths before them.
                sb.setSpan(new ForegroundColorSpan(fontColor), index, index + param.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sb;
    }

    /**
     * String.format of a resource template (%s, %d); a template that does not match its
     * arguments is returned as it is.
     */
    public static String formatStr(String template, Object... args) {
        try {
            // A mismatch such as %d with a String throws IllegalFormatException, and a null
            // template throws NullPointerException. Both return the template, or "" for null.
            return String.format(template, args);
        }
        catch (Exception e) {
            KGLog.w("sdk-log-StrUtil", "formatStr failed: " + template, e);
            return toString(template);
        }
    }

    public static String toString(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    public static int length(String str) {
        return str == null ? 0 : str.length();
    }
}
