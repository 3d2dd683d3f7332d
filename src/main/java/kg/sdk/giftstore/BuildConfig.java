package kg.sdk.giftstore;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.giftstore";
    public static final String BUILD_TYPE = "release";
    public static final String SDK_NAME = "sdk-gift-store-koa";
    public static final String SDK_VERSION = "3.0.2";
    public static final String GCID = "3a149474eab1a050557585dceb94e2b86b89b037";
    public static final String BUILD_TIME = "2024.05.14-19.39.46";
}
