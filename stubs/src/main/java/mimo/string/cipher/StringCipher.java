// Stand-in for a string cipher of the bundled Xiaomi SDK parts (hidden strings; no library serves it). It decrypts
// nothing: it returns the string it is given.
package mimo.string.cipher;

public final class StringCipher {
    private StringCipher() {
    }

    public static String decrypt(byte[] encoded, String value) {
        return value;
    }
}
