package voice;

/**
 * The sound of a word, as read from a pronunciation file: length bytes of data.
 */
public class VoiceData {
    public final byte[] data;
    public final int length;

    public VoiceData(byte[] data) {
        // Null becomes an empty array, so data is never null and length is then 0.
        this.data = data == null ? new byte[0] : data;
        this.length = this.data.length;
    }
}
