package com.cyrinix.lguplusprint;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cyrinix.lguplusprint";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prd";
  public static final int VERSION_CODE = 346;
  public static final String VERSION_NAME = "4.2.1";
}
