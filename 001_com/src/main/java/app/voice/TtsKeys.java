package app.voice;

/**
 * Groups shared string constants: key names such as album, audio, percent, play state and request
 * type, and three suffixes.
 */
public class TtsKeys {
    public static final String KEY_ALBUM_ID = "albumId";
    public static final String KEY_AUDIO_ID = "audioId";
    public static final String KEY_PERCENT = "percent";
    public static final String KEY_IS_PLAY = "isPlay";
    public static final String KEY_DOWNLOAD_ID_LIST = "downloadIdList";
    public static final String KEY_REQ_TYPE = "reqType";
    /**
     * Each suffix includes its leading dot.
     */
    public static final String ABK_SUFFIX = ".abk";
    public static final String TOKEN_SUFFIX = ".token";
    public static final String ONLINE_SUFFIX = ".online";
    public static final String PLAY_NET_FAST = "play_net_fast";


    private static String cachedString;
    private static long cachedTimestamp;

    /**
     * Synchronized on the TtsKeys class; as shown it returns 0L for every input, null included,
     * without reading raw.
     */
    public static synchronized long toLongValue( String raw) {

        return 0L;
    }
}
