package in.b202.card28;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "in.b202.card28.g56";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Game56";
  public static final int VERSION_CODE = 55;
  public static final String VERSION_NAME = "0.3.13-g56";
}
