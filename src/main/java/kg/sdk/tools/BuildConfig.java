package kg.sdk.tools;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.tools";
    public static final String BUILD_TYPE = "release";
    public static final String SDK_NAME = "sdk-tools";
    public static final String SDK_VERSION = "24.6.2";
    public static final String GCID = "83f82eaf43504bed97e50f5d9d8dca151a1438f8";
    public static final String BUILD_TIME = "2024.04.22-16.24.41";
}
