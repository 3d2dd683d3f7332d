/*
 * Thin wrapper over android.util.Log with two message styles: varargs joined without separators,
 * and MessageFormat patterns with a fallback when the pattern is malformed.
 */
package com.lorlabex.tools;

import android.util.Log;

import java.text.MessageFormat;

/**
 * Logging of the SDK. d and i append every further argument to the message; the *_F forms fill
 * MessageFormat placeholders such as {0} and {1}.
 */
public final class KGLog {

    public static void d(String tag, Object... msg) {
        Log.d(tag, join(msg));
    }

    public static void i(String tag, Object... msg) {
        Log.i(tag, join(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    /**
     * MessageFormat treats a single quote as a quoting character, so a literal apostrophe in the
     * pattern must be doubled.
     */
    public static void d_F(String tag, String pattern, Object... args) {
        Log.d(tag, format(pattern, args));
    }

    public static void w_F(String tag, String pattern, Object... args) {
        Log.w(tag, format(pattern, args));
    }

    /**
     * StringBuilder.append writes null as "null" and adds no separator, so d(tag, "a", 1, null)
     * logs "a1null".
     */
    private static String join(Object... msg) {
        StringBuilder sb = new StringBuilder();
        for (Object o : msg) {
            sb.append(o);
        }
        return sb.toString();
    }

    private static String format(String pattern, Object... args) {
        // A malformed pattern, such as an unclosed brace, makes MessageFormat throw
        // IllegalArgumentException. The raw pattern is then logged with the joined arguments after
        // a space.
        try {
            return MessageFormat.format(pattern, args);
        }
        catch (IllegalArgumentException e) {
            return pattern + " " + join(args);
        }
    }
}
