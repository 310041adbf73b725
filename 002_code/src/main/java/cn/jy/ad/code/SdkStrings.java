package cn.jy.ad.code;

public interface SdkStrings {
    String valueA = StringCipher.decryptString("");
    String valueB = StringCipher.decryptString("");
    String valueC = StringCipher.decryptString("");
    String valueD = StringCipher.decryptString("");
    String valueE = StringCipher.decryptString("");
    String valueF = StringCipher.decryptString("");
    String valueG = StringCipher.decryptString("");
    String valueH = StringCipher.decryptString("");
    String valueI = StringCipher.decryptString("");
    String valueJ = StringCipher.decryptString("");
    String valueK = StringCipher.decryptString("");
    String valueL = loadValueL();

    // Only the last decoded value is kept.
    static String loadValueL() {
        StringCipher.decryptString("");
        return StringCipher.decryptString("");
    }

    String valueM = loadValueM();

    // Only the last decoded value is kept.
    static String loadValueM() {
        StringCipher.decryptString("");
        StringCipher.decryptString("");
        StringCipher.decryptString("");
        return StringCipher.decryptString("");
    }

    String valueN = StringCipher.decryptString("");
}
