/*
 * Tracks the host Application and its current Activity with no setup call, and provides helpers
 * that depend on them: adding a full-screen native window, tearing down WebViews, MD5 hashing,
 * closing streams and a shared property map. The static block and every getActivity call first run
 * currentApplication, which registers lifecycle callbacks on a newly seen Application. Those
 * callbacks keep sActivity pointing at the latest created, started or resumed Activity. When that
 * reference is empty or dead, getActivity scans ActivityThread by reflection and caches what it
 * finds.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorlabex.tools.widget.KGViewGroup;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Nothing initialises the SDK: the current Activity is tracked through ActivityLifecycleCallbacks
 * on the Application found by reflection on android.app.ActivityThread, and an Activity that was
 * already running before that is found among ActivityThread's activity records.
 */
public final class KGTools {
    private static final String TAG = "sdk-log-KGTools";
    /**
     * ConcurrentHashMap rejects null keys and values, which is why setLang stores
     * StrUtil.toString(lang) rather than lang.
     */
    private static final Map<String, Object> sProperties = new ConcurrentHashMap<>();
    /**
     * Compared by identity with the Application reflection returns, to tell a new Application from
     * the one already registered. It is volatile so a registration on one thread is seen by
     * readers on others.
     */
    private static volatile Application sApp;
    /**
     * ActivityThread.currentApplication, looked up once: getActivity() asks it on every call.
     */
    private static Method sCurrentApplication;
    /**
     * Weak so a destroyed Activity can still be collected. The whole reference is replaced rather
     * than mutated, and volatile makes each replacement visible to every thread.
     */
    private static volatile WeakReference<Activity> sActivity = new WeakReference<>(null);

    /**
     * The host app's package name, filled when the Application is found.
     */
    public static String pkgName;

    static {
        // Runs when the class is first used, so every Activity created, started or resumed
        // afterwards is tracked by the callbacks.
        currentApplication();
    }

    /**
     * The current (resumed, else last started) Activity of the host, or null when none runs.
     */
    public static Activity getActivity() {
        // Called first so a newly seen Application registers its callbacks and clears sActivity
        // before the reference is read.
        currentApplication();
        Activity activity = sActivity.get();
        // A finishing or destroyed Activity counts as a cleared reference. The scan result,
        // possibly null, is cached, so later calls scan again only while it stays null or dead.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            activity = findActivityRecord();
            sActivity = new WeakReference<>(activity);
        }
        return activity;
    }

    public static Context getAppContext() {
        // The Application is preferred; the Activity route is a fallback used only when reflection
        // returned none and none was registered before.
        Application app = currentApplication();
        if (app != null) {
            return app;
        }
        Activity activity = getActivity();
        return activity == null ? null : activity.getApplicationContext();
    }

    public static ViewGroup getActivityContentView(Activity activity) {
        // android.R.id.content is the frame that holds the layout passed to setContentView.
        return activity == null ? null : (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /**
     * Adds the window full-screen on top of the current Activity's content view; it registers
     * itself with KGWindowManager once attached. A null view is ignored.
     */
    public static void showKGView(KGViewGroup view) {
        // Looked up at call time, so the view goes onto whichever Activity is current now.
        ViewGroup content = getActivityContentView(getActivity());
        if (view == null || content == null) {
            KGLog.w(TAG, "showKGView: no view or no content view");
            return;
        }
        // MATCH_PARENT on both sides makes the window cover the whole content frame, above views
        // added earlier.
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Removes the WebView from parent, stops and destroys it, and returns null for the caller's
     * field.
     */
    public static <T extends WebView> T destroyWebView(ViewGroup parent, T webView) {
        // Null in gives null out, so a caller can write field = destroyWebView(parent, field)
        // unconditionally.
        if (webView == null) {
            return null;
        }
        // Any Throwable during teardown is logged and swallowed, and the caller still gets null.
        try {
            if (parent != null) {
                // Removed from the parent first, so the view tree no longer holds the WebView when
                // it is destroyed.
                parent.removeView(webView);
            }
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
        catch (Throwable e) {
            KGLog.w(TAG, "destroyWebView failed", e);
        }
        return null;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 string; the image disk cache names its files by it.
     */
    public static String md5(String str) {
        // A null string hashes like "". MD5 yields 16 bytes, so a successful result is always 32
        // hex characters; any failure gives "".
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return hex(digest.digest(StrUtil.toString(str).getBytes(StandardCharsets.UTF_8)));
        }
        catch (Exception e) {
            KGLog.w(TAG, "md5 failed", e);
            return "";
        }
    }

    /**
     * Lower-case hex MD5 of the file contents; "" when the file cannot be read.
     */
    public static String md5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Streams the file in 8 KiB chunks, so large files are never loaded whole. Only the
            // first read bytes of each chunk go into the digest.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return hex(digest.digest());
        }
        catch (Exception e) {
            KGLog.w(TAG, "md5 failed: " + file, e);
            return "";
        }
        finally {
            // Runs on success and on failure alike. closeIO skips the null left when opening the
            // file failed.
            closeIO(in);
        }
    }

    /**
     * Closes each non-null argument and ignores every Throwable, so one failed close never stops
     * the rest.
     */
    public static void closeIO(Closeable... closeables) {
        for (Closeable c : closeables) {
            try {
                if (c != null) {
                    c.close();
                }
            }
            catch (Throwable ignored) {
            }
        }
    }

    /**
     * ConcurrentHashMap.get throws NullPointerException for a null key; a key never set gives
     * null.
     */
    public static Object getProperties(String key) {
        return sProperties.get(key);
    }

    /**
     * Stores the SDK language (e.g. "zh-cn"), read back by getProperties("lang").
     */
    public static void setLang(String lang) {
        sProperties.put("lang", StrUtil.toString(lang));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte gives two digits, high nibble first. Masking with 0xf drops the sign
            // extension of negative bytes, so (byte) 0xA3 gives "a3".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * ActivityThread.currentApplication(). When it is a new Application (the first call, or a new
     * one in the same process, as between test runs), the callbacks are registered on it and the
     * tracked Activity is dropped.
     */
    private static Application currentApplication() {
        Application app = null;
        try {
            // Reflection does the lookup only while the cached Method is null.
            if (sCurrentApplication == null) {
                sCurrentApplication = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            }
            // currentApplication is static, so invoke takes null as its receiver. Any failure
            // leaves app null.
            app = (Application) sCurrentApplication.invoke(null);
        }
        catch (Throwable e) {
            KGLog.w(TAG, "currentApplication failed", e);
        }
        // When nothing is new, it returns the reflected Application, or the last registered one if
        // reflection failed, without touching the callbacks.
        if (app == null || app == sApp) {
            return app == null ? sApp : app;
        }
        // register is synchronized and checks again, so two threads that see the same new
        // Application register it only once.
        register(app);
        return app;
    }

    /**
     * Sets pkgName and drops the tracked Activity before adding callbacks, so no Activity of an
     * earlier Application is returned afterwards.
     */
    private static synchronized void register(Application app) {
        if (app == sApp) {
            return;
        }
        sApp = app;
        pkgName = app.getPackageName();
        sActivity = new WeakReference<>(null);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Created, started and resumed each make their Activity current, so the latest of
            // these events wins. Paused and stopped change nothing, so a backgrounded Activity
            // stays tracked until it is destroyed.
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sActivity = new WeakReference<>(activity);
            }

            @Override public void onActivityStarted(Activity activity) {
                sActivity = new WeakReference<>(activity);
            }

            @Override public void onActivityResumed(Activity activity) {
                sActivity = new WeakReference<>(activity);
            }

            @Override public void onActivityPaused(Activity activity) {
            }

            @Override public void onActivityStopped(Activity activity) {
            }

            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override public void onActivityDestroyed(Activity activity) {
                // Clears the reference only when the destroyed Activity is the tracked one, so
                // destroying an older Activity leaves the current one in place.
                if (sActivity.get() == activity) {
                    sActivity = new WeakReference<>(null);
                }
            }
        });
    }

    /**
     * Scans ActivityThread.mActivities for a live Activity: the resumed one, else the last live
     * one found.
     */
    private static Activity findActivityRecord() {
        Activity found = null;
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            // currentActivityThread is a static method that returns the process's ActivityThread
            // instance.
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            // The fields are private, so setAccessible is needed. A missing field throws, and the
            // catch returns whatever was found so far, or null.
            Field activitiesField = threadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<?, ?> records = (Map<?, ?>) activitiesField.get(thread);
            Field resumedField = Activity.class.getDeclaredField("mResumed");
            resumedField.setAccessible(true);
            // toArray takes a snapshot, so the loop does not walk the live map while the main
            // thread may change it.
            for (Object record : records.values().toArray()) {
                // The field is looked up on each record's own class.
                Field activityField = record.getClass().getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity activity = (Activity) activityField.get(record);
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    continue;
                }
                found = activity;
                // Each live Activity overwrites found, so with no resumed one the last live record
                // in map order wins. A resumed one ends the scan at once.
                if (resumedField.getBoolean(activity)) {
                    break;
                }
            }
        }
        catch (Throwable e) {
            KGLog.w(TAG, "findActivityRecord failed", e);
        }
        return found;
    }
}
