package com.PelmeRa.UCat;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.PelmeRa.UCat";
    public static final String BUILD_TYPE = "release";
    public static final String URL_TimeCheck = "https://www.time-host.example/mobile/server_time.asp";
    public static final int VERSION_CODE = 61;
    public static final String VERSION_NAME = "2.16";
}
