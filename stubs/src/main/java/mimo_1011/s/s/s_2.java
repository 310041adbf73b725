// Stand-in for a string decoder of the bundled Xiaomi ad SDK (hidden strings; no library serves it). It decodes
// nothing: it returns the string it is given.
package mimo_1011.s.s;

public final class s_2 {
    private s_2() {
    }

    public static String d(byte[] encoded, String value) {
        return value;
    }
}
