package com.mivovex.creativebutton;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mivovex.creativebutton";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "anzhi";
  public static final int VERSION_CODE = 112;
  public static final String VERSION_NAME = "2.3.10";
}
