package com.tk.pu.game;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.tk.pu.game";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "18.0.304";
    public static final int VERSION_CODE = 5440;
}
