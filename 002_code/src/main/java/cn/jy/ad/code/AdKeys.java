package cn.jy.ad.code;

public interface AdKeys {
    String keyA = StringCipher.decryptString("");
    String keyB = StringCipher.decryptString("");
    String keyC = loadKeyC();

    // Only the last decoded value is kept.
    static String loadKeyC() {
        StringCipher.decryptString("");
        return StringCipher.decryptString("");
    }

    String keyOaid = StringCipher.decryptString("");
    String keyCustomUid = StringCipher.decryptString("");
    String keyChannelId = StringCipher.decryptString("");
    String keySdkVersion = StringCipher.decryptString("");
    String keySdkBuild = StringCipher.decryptString("");
    String keyAccountId = StringCipher.decryptString("");
    String keyJ = StringCipher.decryptString("");
    String keyK = StringCipher.decryptString("");
    String keyL = StringCipher.decryptString("");
    String keyM = StringCipher.decryptString("");
    String keyN = StringCipher.decryptString("");
    String keyO = StringCipher.decryptString("");
    String keyP = StringCipher.decryptString("");
    String keyQ = StringCipher.decryptString("");
    String keyR = StringCipher.decryptString("");
    String keyS = StringCipher.decryptString("");
    String keyT = StringCipher.decryptString("");
    String keyU = StringCipher.decryptString("");
    String keyV = StringCipher.decryptString("");
    String keyW = StringCipher.decryptString("");
    String keyX = StringCipher.decryptString("");
    String keyY = StringCipher.decryptString("");
    String keyZ = StringCipher.decryptString("");
    String keyUA = StringCipher.decryptString("");
    String keyUB = StringCipher.decryptString("");
    String keyUC = StringCipher.decryptString("");
    String keyUD = StringCipher.decryptString("");
    String keyUE = StringCipher.decryptString("");
    String keyUF = StringCipher.decryptString("");
    String keyUG = StringCipher.decryptString("");
    String keyUH = StringCipher.decryptString("");
    String keyUI = StringCipher.decryptString("");
    String keyUJ = StringCipher.decryptString("");
    String keyUK = StringCipher.decryptString("");
    String keyUL = StringCipher.decryptString("");
    String keyUM = StringCipher.decryptString("");
    String keyUN = StringCipher.decryptString("");
    String keyUO = StringCipher.decryptString("");
    String keyUP = StringCipher.decryptString("");
    String keyUQ = StringCipher.decryptString("");
    String keyUR = StringCipher.decryptString("");
    String keyUS = StringCipher.decryptString("");
    String keyUT = StringCipher.decryptString("");
    String keyUU = StringCipher.decryptString("");
    String keyUV = StringCipher.decryptString("");
    String keyUW = StringCipher.decryptString("");
    String keyUX = StringCipher.decryptString("");
    String keyUY = StringCipher.decryptString("");
    String keyCurrentSession = StringCipher.decryptString("");
    String keyA0 = StringCipher.decryptString("");
    String keyB0 = StringCipher.decryptString("");
    String keyC0 = StringCipher.decryptString("");
    String keyD0 = loadKeyD0();

    // Only the last decoded value is kept.
    static String loadKeyD0() {
        StringCipher.decryptString("");
        return StringCipher.decryptString("");
    }

    String keyE0 = StringCipher.decryptString("");
    String keyF0 = StringCipher.decryptString("");
    String keyG0 = StringCipher.decryptString("");
    String keyH0 = StringCipher.decryptString("");
    String keyI0 = StringCipher.decryptString("");
    String keyJ0 = StringCipher.decryptString("");
    String keyK0 = StringCipher.decryptString("");
    String keyL0 = StringCipher.decryptString("");
    String keyM0 = StringCipher.decryptString("");
    String keyN0 = StringCipher.decryptString("");
    String keyO0 = StringCipher.decryptString("");
    String keyP0 = StringCipher.decryptString("");
    String keyQ0 = StringCipher.decryptString("");
    String keyR0 = loadKeyR0();

    // Only the last decoded value is kept.
    static String loadKeyR0() {
        StringCipher.decryptString("");
        StringCipher.decryptString("");
        return StringCipher.decryptString("");
    }

    String keyS0 = StringCipher.decryptString("");
    String keyT0 = StringCipher.decryptString("");
    String keyU0 = loadKeyU0();

    // Only the last decoded value is kept.
    static String loadKeyU0() {
        StringCipher.decryptString("");
        StringCipher.decryptString("");
        return StringCipher.decryptString("");
    }

    String keyV0 = StringCipher.decryptString("");

    // Field names of the ad request and response.
    String AD_LIST_KEY = StringCipher.decryptString("");
    String ASYNC_KEY = StringCipher.decryptString("");
    String ENCRYPTED_KEY = StringCipher.decryptString("");
    String HEIGHT_KEY = StringCipher.decryptString("");
    String INSTALL_TYPE_KEY = StringCipher.decryptString("");
    String PACKAGE_KEY = StringCipher.decryptString("");
    String WIDTH_KEY = StringCipher.decryptString("");
}
