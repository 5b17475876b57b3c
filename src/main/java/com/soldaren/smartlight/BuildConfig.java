package com.soldaren.smartlight;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.soldaren.smartlight";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "envRelease";
  public static final int VERSION_CODE = 412;
  public static final String VERSION_NAME = "2.4.2.300";
  public static final int HOST_TYPE = 3;
}
