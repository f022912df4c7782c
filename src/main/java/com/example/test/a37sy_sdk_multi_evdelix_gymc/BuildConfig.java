package com.example.test.a37sy_sdk_multi_evdelix_gymc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.uborm.myjy.yaoling";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 999;
  public static final String VERSION_NAME = "99.99.99";
}
