package com.britevel.rxt.mobileapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "cn.com.crc.rxt.mobile";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "rxt";
  public static final int VERSION_CODE = 104;
  public static final String VERSION_NAME = "1.3.8";
}
