/*
 * Android resource and display helpers. Name lookups go through findId, which returns 0 when the
 * name is missing from both packages, and each getter turns 0 into "", 0 or null instead of
 * throwing. Screen size comes from the current Activity found through KGTools, and calculateScale
 * turns it into the design-to-screen factor.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

/**
 * Resources by id and by name, screen size, scale and orientation. Names are looked up in the
 * context's package, then in the SDK's own resource package, since the app that merges the SDK's
 * resources may have another package name.
 */
public final class UIUtil {
    private static final String RES_PACKAGE = "kg.sdk.giftstore";

    private static int findId(Context context, String name, String type) {
        // getIdentifier searches by name at runtime and returns 0 when nothing matches; 0 is never
        // a valid resource id, so it doubles as the not-found value.
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier(name, type, RES_PACKAGE);
        }
        if (id == 0) {
            KGLog.w("sdk-log-UIUtil", "resource not found: " + type + "/" + name);
        }
        return id;
    }

    public static String getString(Context context, int resId) {
        try {
            // An unknown id throws Resources.NotFoundException, which is caught and logged, and ""
            // is returned.
            return context.getString(resId);
        }
        catch (Exception e) {
            KGLog.w("sdk-log-UIUtil", "getString failed: " + resId, e);
            return "";
        }
    }

    /**
     * The string named resName; "" when there is none.
     */
    public static String getString(Context context, String resName) {
        int id = findId(context, resName, "string");
        return id == 0 ? "" : getString(context, id);
    }

    public static CharSequence getText(Context context, int resId) {
        // Unlike getString(int), an unknown id throws here. The CharSequence keeps any styling in
        // the string resource.
        return context.getText(resId);
    }

    /**
     * The colour value named resName; 0 (transparent) when there is none.
     */
    public static int getColor(Context context, String resName) {
        int id = findId(context, resName, "color");
        // Returns a packed ARGB int from the theme-less Resources.getColor(int).
        return id == 0 ? 0 : context.getResources().getColor(id);
    }

    public static int getDrawableId(Context context, String resName) {
        return findId(context, resName, "drawable");
    }

    public static Drawable getDrawable(Context context, String resName) {
        int id = getDrawableId(context, resName);
        // Null when the name is missing, so callers must check before using the result.
        return id == 0 ? null : context.getResources().getDrawable(id);
    }

    /**
     * The id of the colour resource, 0 if not found.
     */
    public static int findColorId(Context context, String resName) {
        return findId(context, resName, "color");
    }

    /**
     * The id of the integer resource, 0 if not found.
     */
    public static int findIntId(Context context, String resName) {
        return findId(context, resName, "integer");
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncation rounds positive values to the nearest pixel. For example,
        // 10 dp at density 2.625 is 26.25 + 0.5, which gives 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int scWidth() {
        return metrics().widthPixels;
    }

    public static int scHeight() {
        return metrics().heightPixels;
    }

    /**
     * The full screen size of the current Activity's display, else the app's display metrics.
     */
    private static DisplayMetrics metrics() {
        // With no running Activity, the app's display metrics are used; unlike getRealMetrics
        // below, they may not cover the full physical display.
        Activity activity = KGTools.getActivity();
        if (activity == null) {
            return KGTools.getAppContext().getResources().getDisplayMetrics();
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    public static boolean isVerScreen(Activity activity) {
        // An undefined or square orientation makes both isVerScreen and isHorScreen return false.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isHorScreen(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void forceLandscapeScreen(Activity activity) {
        // SENSOR_LANDSCAPE allows either landscape direction and follows the sensor between them.
        forceScreenOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public static void forcePortraitScreen(Activity activity) {
        forceScreenOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public static void forceScreenOrientation(Activity activity, int orientation) {
        // Skipped when the orientation is already requested, since setRequestedOrientation can
        // trigger a configuration change and recreate the Activity.
        if (activity != null && activity.getRequestedOrientation() != orientation) {
            activity.setRequestedOrientation(orientation);
        }
    }

    /**
     * Design-to-screen factor: the smaller of width and height ratios of the current content view
     * (the screen while it is not laid out yet) to designSize {width, height}.
     */
    public static float calculateScale(int[] designSize) {
        ViewGroup content = KGTools.getActivityContentView(KGTools.getActivity());
        int w = content == null ? 0 : content.getWidth();
        int h = content == null ? 0 : content.getHeight();
        // A width or height of 0 means the content view has not been laid out yet, so the real
        // screen size is used instead.
        if (w <= 0 || h <= 0) {
            w = scWidth();
            h = scHeight();
        }
        // designSize must hold width then height. For example, content 2400x1080 with design
        // {1920, 1080} gives ratios 1.25 and 1.0, so 1.0 keeps the scaled design inside both
        // sides.
        return Math.min(w * 1f / designSize[0], h * 1f / designSize[1]);
    }
}
