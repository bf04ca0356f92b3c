package com.taldavik.smartpos;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.taldavik.smartpos";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 216198;
  public static final String VERSION_NAME = "21.6.1.98";
}
