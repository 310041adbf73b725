package com.torbedor.iReader.read.TtsNew.bean;

/**
 * A row of the TTS player's list; its holder type picks the row's view (header, control, feed ad,
 * recommendation).
 */
public abstract class HolderBean {
    public static final String TYPE_HEADER = "type_player_header";
    public static final String TYPE_CONTROL = "type_player_control";
    public static final String TYPE_FEED_AD = "type_player_feed_ad";
    public static final String TYPE_RECOMMEND = "type_player_recommend";

    /**
     * Must return one of the TYPE_ constants. Any other value, or null, is shown as an empty row.
     */
    public abstract String getHolderType();
}
