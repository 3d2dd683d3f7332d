/*
 * Logs this module's SDK name, version and commit id at debug level, swallowing any Throwable so
 * calling it never throws.
 */
package kg.sdk.giftstore;

import android.util.Log;

public final class Version {
    public static void print() {
        try {
            Log.d("sdk-log-version", String.format("module: %s; sdkVersion: %s; gcid: %s",
                BuildConfig.SDK_NAME,
                BuildConfig.SDK_VERSION,
                BuildConfig.GCID
            ));
        } catch (Throwable ignore) {
        }
    }
}
