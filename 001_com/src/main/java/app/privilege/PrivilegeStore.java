/*
 * Thin static wrapper over SPHelper that reads and writes the membership fields under the keys in
 * PrivilegeConstants; values are kept exactly as given, and the expiry stamp arrives already
 * encrypted from LocalPrivilegeManager.
 */
package app.privilege;

import com.torbedor.iReader.DB.SPHelper;

/**
 * 保存SP数据，网络接口返回的数据，本地不做任何解密
 */
public class PrivilegeStore {

    public static String getFullScreenOrderUrl() {
        // Missing strings read as empty, which callers treat as no value and replace with defaults
        // where they have one.
        return SPHelper.getInstance().getString(PrivilegeConstants.fullScreenOrderUrlKey, "");
    }

    public static String getHalfScreenOrderUrl() {
        return SPHelper.getInstance().getString(PrivilegeConstants.halfScreenOrderUrlKey, "");
    }

    /**
     * Returns the encrypted text; LocalPrivilegeManager decrypts it and turns empty into -1.
     */
    public static String getExpireTimeStamp() {
        return SPHelper.getInstance().getString(PrivilegeConstants.expireTimeStampKey, "");
    }

    public static String getExpireTimeDate() {
        return SPHelper.getInstance().getString(PrivilegeConstants.expireTimeDateKey, "");
    }

    public static int getStatus() {
        // The default of 0 matches statusInvalid, so nothing stored means not a member.
        return SPHelper.getInstance().getInt(PrivilegeConstants.statusKey, 0);
    }



    public static void setFullScreenOrderUrl(String fullScreenOrderUrl) {
        SPHelper.getInstance().setString(PrivilegeConstants.fullScreenOrderUrlKey, fullScreenOrderUrl);
    }

    public static void setHalfScreenOrderUrl(String halfScreenOrderUrl) {
        SPHelper.getInstance().setString(PrivilegeConstants.halfScreenOrderUrlKey, halfScreenOrderUrl);
    }

    public static void setExpireTimeStamp(String vipExpireStamp) {
        SPHelper.getInstance().setString(PrivilegeConstants.expireTimeStampKey, vipExpireStamp);
    }

    public static void setExpireTimeDate(String privilegeExpireDate) {
        SPHelper.getInstance().setString(PrivilegeConstants.expireTimeDateKey, privilegeExpireDate);
    }

    public static void setStatus(int status) {
        SPHelper.getInstance().setInt(PrivilegeConstants.statusKey, status);
    }

}
