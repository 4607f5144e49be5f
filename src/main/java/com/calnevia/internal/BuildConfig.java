package com.calnevia.internal;

public final class BuildConfig {
    public static final boolean ANALYTICS_ENABLED = false;
    public static final int BUILD_NUMBER = 47483640;
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "";
    public static final String PACKAGE_NAME = "com.calnevia.internal";
    public static final String VERSION_NAME = "1.2.15";
    public static final int VERSION_CODE = 11;
    public static final String CONFIG_URL = "https://api.service.example/api/v1/config";
    public static final String LOGS_URL = "https://api.service.example/api/v1/logs";
}
