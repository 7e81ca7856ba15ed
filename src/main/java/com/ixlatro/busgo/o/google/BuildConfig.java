package com.ixlatro.busgo.o.google;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixlatro.busgo.o.google";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.1.1121";
  public static final int VERSION_CODE = 1121;
}
