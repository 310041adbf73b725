/*
 * Shared constants for the privilege classes: status values, the key source for the stored expiry
 * encryption, default order-page URLs and SharedPreferences keys.
 */
package app.privilege;

import com.torbedor.iReader.plugin.PluginRely;

public class PrivilegeConstants {
    /**
     * statusValid is the only status isPrivileged accepts; PrivilegeStore returns 0, equal to
     * statusInvalid, when no status is stored.
     */
    public static final int statusInvalid = 0;
    public static final int statusValid = 1;

    public static final int unlockStatusInvalid = 0;
    public static final int unlockStatusValid = 1;

    /**
     * Passed to CryptUtil.getKey by both managers, so membership and unlock stamps are read and
     * written with the same derived key.
     */
    public static final String cipherKey = "dddddddd";

    /**
     * Fallbacks that LocalPrivilegeManager returns when the stored URL is empty.
     */
    public static final String fullPageUrl = PluginRely.URL_VIP_PAGE + "?page_source=full_page&source=mine";

    public static final String halfPageUrl = PluginRely.URL_VIP_PAGE + "?page_source=half_page&source=book";

    public static final String expireTimeStampKey = "key_privilege_expire_time_stamp";

    public static final String expireTimeDateKey = "key_privilege_expire_time_date";

    public static final String fullScreenOrderUrlKey = "key_privilege_full_screen_order_url";

    public static final String halfScreenOrderUrlKey = "key_privilege_half_screen_order_url";

    public static final String statusKey="key_privilege_status";

    /**
     * Separate keys for the single-book unlock expiry used by UnlockPrivilegeManager, so it never
     * overwrites the membership stamp.
     */
    public static final String expireTimeStampUnlockKey = "key_privilege_expire_time_stamp_unlock";

    public static final String expireTimeDateUnlockKey = "key_privilege_expire_time_date_unlock";

    public static final String noAdTimeKey = "no_ad_time";
    public static final String eventSourceDetailKey = "event_source_detail";
    public static final String needAutoTtsKey = "need_auto_tts";
}
