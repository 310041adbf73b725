package cn.jy.ad.code;

/**
 * Plain holder of one app's package fields; versionCode starts at 0.
 */
public final class PackageData {
    public String packageName;
    public String appName;
    public String versionName;
    public int versionCode;
}
