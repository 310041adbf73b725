package cn.jy.ad.code;

/** Request paths and response field names. Hidden like {@link AdKeys}. */
public interface AdStrings {
    /**
     * Each value is computed once through StringCipher, when the interface first loads.
     */
    String API_PATH = StringCipher.decryptString("");
    String CODE_KEY = StringCipher.decryptString("");
    String CONFIG_KEY = StringCipher.decryptString("");
    String INIT_PATH = StringCipher.decryptString("");
    String MESSAGE_KEY = StringCipher.decryptString("");
    String REPORT_PATH = StringCipher.decryptString("");
}
