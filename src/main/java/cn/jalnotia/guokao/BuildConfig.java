package cn.jalnotia.guokao;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.jalnotia.primaryschool";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "primaryschool";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "V1.0";

  public static final int APPID = 101;
  public static final int CATEGORYID = 26200;
}
