package cn.jy.ad.code;

/** Field names of the ad request and response. Hidden like {@link AdKeys}. */
public interface AdKeys2 {
    /**
     * Each value comes from StringCipher once, when the interface is first loaded.
     */
    String AD_LIST_KEY = StringCipher.decryptString("");
    String ASYNC_KEY = StringCipher.decryptString("");
    String ENCRYPTED_KEY = StringCipher.decryptString("");
    String HEIGHT_KEY = StringCipher.decryptString("");
    String INSTALL_TYPE_KEY = StringCipher.decryptString("");
    String PACKAGE_KEY = StringCipher.decryptString("");
    String WIDTH_KEY = StringCipher.decryptString("");
}
