package com.dorterel.otto;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dorterel.dorterel";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mainerideshare";
  public static final int VERSION_CODE = 1464;
  public static final String VERSION_NAME = "1.4.63";
}
