package com.js.flights1;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.js.flights1full.match.games";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gp_full_ads";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "1.14";
  public static final String ADMOB_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
}
