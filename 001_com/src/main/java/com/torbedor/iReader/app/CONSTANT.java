package com.torbedor.iReader.app;

/**
 * Keys of settings and bundle extras, and a few fixed values, shared across screens.
 */
public class CONSTANT {

    /** Bundle extra: when the book was last read, for the listening screen. */
    public static final String TTS_OPEN_TIME_STAMP = "tts_open_time_stamp";
    /** Setting: whether listening has been opened before. */
    public static final String TTS_OPEN_IS_FIRST = "tts_open_is_first";
    /** Setting: whether the listening position must be sent to the server. */
    public static final String TTS_NEED_SYNCHRO_SERVER_READPOS = "tts_need_synchro_server_readpos";
    /** Bundle extra: the bundle that fixes the voice. */
    public static final String TTS_VOICE_FIX_KEY = "tts_voice_fix_key";
    /** The prefix of the ids of the online voices of one provider. */
    public static final String TTS_ONLINE_GUAGUA = "guagua";
    /** Days after which an unused online voice counts as expired. */
    public static final int TTS_MAX_DURATION_INTERVAL = 30;

    /**
     * Setting keys: stored values are found by this text, so changing it drops what earlier runs
     * kept.
     */
    public static final String SP_KEY_TMP_INSERT_RECORD_BOOK_ID = "sp_key_tmp_insert_record_book_id";
    public static final String SP_KEY_TMP_INSERT_BOOK_PATH = "sp_key_tmp_insert_book_path";
    public static final String SP_KEY_TMP_INSERT_BOOK_ID = "sp_key_tmp_insert_book_id";
    public static final String SP_KEY_FIRST_OPEN_BOOK_SHOW_MENU_TIME = "sp_key_first_open_book_show_menu_time";
    public static final String SP_NEED_UPLOAD_PRIVACY_EVENT = "sp_need_upload_privacy_event";

    /**
     * Keys read and written under this same text elsewhere; both sides must use these constants.
     */
    public static final String DATA_FIRST_PLAY = "data_first_play";
    public static final String DATA_IS_SHOW_UN_LOCK_DIALOG = "data_is_show_un_lock_dialog";
    /** Set by the book choice screen: the main tabs open the welfare tab once it is done. */
    public static boolean IS_JUMP_TO_WELFARE;
    /** Setting: how many times the app has been started. */
    public static final String IREADER_RUN_TIMES = "ireader_run_times";

    /** showUserType of an item shown only to users without VIP. */
    public static final String VALUE_NOVIP = "novip";
}
