/*
 * Build constants marked as a release build: DEBUG is false, the flavor is empty, the version code
 * is -1 and the version name is empty.
 */
package immersion.config;

public final class AppBuildInfo {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.gyf.immersionbar.ktx";
  @Deprecated
  public static final String LIBRARY_PACKAGE_NAME = "com.gyf.immersionbar.ktx";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
