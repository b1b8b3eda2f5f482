package cn.solbedor.bee;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.solbedor.bee";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "website";
  public static final int VERSION_CODE = 181;
  public static final String VERSION_NAME = "1.8.1";
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
}
