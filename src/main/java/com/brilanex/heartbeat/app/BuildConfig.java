package com.brilanex.heartbeat.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.brilanex.zhijiwechat.app";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "zhixin";
    public static final int VERSION_CODE = 17;
    public static final String VERSION_NAME = "1.9.7.1";
}
