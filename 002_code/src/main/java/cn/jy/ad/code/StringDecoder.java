package cn.jy.ad.code;

/** Hidden state strings of an ad response; returned as given, undecoded. */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String text) {
        // Identity: the text comes back unchanged, and null stays null.
        return text;
    }
}
