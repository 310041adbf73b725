package cn.jy.ad.code;

/** Field names of the app package part of a request. Hidden like {@link AdKeys}. */
public interface PackageKeys {
    /**
     * Each value is computed once through StringCipher, when the interface first loads.
     */
    String appName = StringCipher.decryptString("");
    String packageName = StringCipher.decryptString("");
    String versionCode = StringCipher.decryptString("");
    String versionName = StringCipher.decryptString("");
}
