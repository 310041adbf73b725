package app.mine.model;

/**
 * The user block of the "mine" tab data (see {@link UserAccountInfo}). rack holds the server's
 * "rank" (the level text).
 */
public class UserInfo {
    /**
     * Fields left unset keep Java defaults: null strings, false and zero.
     */
    public String nick;
    public String avatar;
    public boolean isVip;
    /** Level text, from the JSON key "rank". */
    public String rack;
    /** Books read. */
    public int read_count;
    /** Today's reading time in minutes (from the device). */
    public int read_today_minute;
    /** Total reading time in whole hours (server plus device). */
    public int total_read_hour;
    /**
     * A plain flag with no default beyond false.
     */
    public boolean isVerified;
}
