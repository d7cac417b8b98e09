package vn.brineza.quymonquan.r015a;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "vn.brineza.quymonquan.r015a";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 26013000;
  public static final String VERSION_NAME = "1.0.3";
}
