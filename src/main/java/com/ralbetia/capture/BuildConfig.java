package com.ralbetia.capture;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralbetia.capture";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 242;
  public static final String VERSION_NAME = "2.1.18";
  public static final String BASE_URL = "https://jsonplaceholder.typicode.com/";
}
