package com.solrivik.bida;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.solrivik.bida";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "WanDouJia";

  public static final int VERSION_CODE = 9;

  public static final String VERSION_NAME = "3.1";

  /**
   * Current type of Application.
   */
  public final static int APP_TYPE_ID = 1;

  public static final int APP_VER_CODE = VERSION_CODE;
  public static final int APP_CHANNEL_ID = 17;
  public static final int OS_PLATFORM = 2;

  /**
   * 网络请求的根地址
   */
  public static final String HOST = "http://app.example";
  public static final String SESSION_COOKIE = "TOU360SSID";

  public static final boolean DBGV = false;
  public static final boolean DBG = false;
  public static final boolean DBGI = false;
  public static final boolean DBGE = false;
  public static final boolean RELEASEV = true;
  public static final String TAG = "JinXiang";
}
