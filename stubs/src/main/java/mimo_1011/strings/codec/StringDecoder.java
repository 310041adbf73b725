// Stand-in for the string decoder of the bundled Xiaomi SDK parts (hidden strings; no library serves it). It
// decodes nothing: each call returns the string it is given. The other StringDecoder imports of those parts are
// meant to point here.
package mimo_1011.strings.codec;

public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(byte[] encoded, String value) {
        return value;
    }

    public static String d(byte[] encoded, String value) {
        return value;
    }

    public static String decrypt(byte[] encoded, String value) {
        return value;
    }
}
