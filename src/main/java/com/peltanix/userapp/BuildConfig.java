package com.peltanix.userapp;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.peltanix.userapp";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 53;
    public static final String VERSION_NAME = "5.5.3";
}
