package cn.jy.ad.code;

public interface ConfigKeys {
    String configKeyA = StringCipher.decryptString("");
    String configKeyB = StringCipher.decryptString("");
    String configKeyC = StringCipher.decryptString("");
    String configKeyD = StringCipher.decryptString("");
    String configKeyE = StringCipher.decryptString("");
    String configKeyF = StringCipher.decryptString("");
    String configKeyG = StringCipher.decryptString("");
    String configKeyH = StringCipher.decryptString("");
    String configKeyI = StringCipher.decryptString("");
    String configKeyJ = StringCipher.decryptString("");
    String configKeyK = StringCipher.decryptString("");
    String configKeyL = StringCipher.decryptString("");
    String configKeyM = StringCipher.decryptString("");

    boolean initialized = initConfigKeys();

    static boolean initConfigKeys() {
        StringCipher.decryptString("");
        StringCipher.decryptString("");
        StringCipher.decryptString("");
        StringCipher.decryptString("");
        StringCipher.decryptString("");
        StringCipher.decryptString("");
        StringCipher.decryptString("");
        StringCipher.decryptString("");
        StringCipher.decryptString("");
        StringCipher.decryptString("");
        StringCipher.decryptString("");
        StringCipher.decryptString("");
        StringCipher.decryptString("");
        return true;
    }
}
