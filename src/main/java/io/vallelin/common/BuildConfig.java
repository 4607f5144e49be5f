package io.vallelin.common;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "io.vallelin.common";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 5701;
  public static final String VERSION_NAME = "0.5.7";
  public static final String bcnClassPath = "io.vallelin.beacons";
  public static final String psClassPath = "io.vallelin.ps";
  public static final String androidXdkBcnClassPath = "io.vallelin.xbcn";
  public static final String plClassPath = "io.vallelin.pl";
  public static final String sdkClassPath = "io.vallelin.locs";
  public static final String sdkVersionSharedPrefsKey = "sdkVersionSharedPrefsKey";
  public static final String installIdKey = "xm.installId";
  public static final String crashPackage = "io.vallelin";
  public static final String metaDataKey = "io.xmode.ApiKey";
}
