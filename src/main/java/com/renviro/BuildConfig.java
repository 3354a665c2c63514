package com.renviro;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renviro.IASRAFST2019";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "iasrafsp";
  public static final int VERSION_CODE = 67;
  public static final String VERSION_NAME = "1.0.67 (20191021-204349)";
}
