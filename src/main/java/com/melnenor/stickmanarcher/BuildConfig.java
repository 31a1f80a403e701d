package com.melnenor.stickmanarcher;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lily2.tallking.game";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lily2";
  public static final int VERSION_CODE = 208;
  public static final String VERSION_NAME = "1.10.38";
}
