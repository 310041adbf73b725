package cn.jy.ad.code;

/**
 * The byte step behind {@link StringCipher}. The SDK's strings stay hidden: the data is given
 * back as it is, undecoded.
 */
public final class ByteCipher {
    private ByteCipher() {
    }

    /**
     * The key is ignored; null data gives an empty array, not null.
     */
    public static byte[] apply(byte[] key, byte[] data) {
        return data == null ? new byte[0] : data;
    }
}
