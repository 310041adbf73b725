/*
 * Holds one set of privilege values, either membership or single-book unlock, as parsed from a
 * server JSON object or loaded from storage. fromJson maps the server field names onto the fields.
 * The two URL getters add a page_source query parameter on first read and keep the result. vipType
 * records which server block the object came from.
 */
package app.privilege;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 用户特权信息，有效期和状态
 */
public class PrivilegeData {

    /**
     * 会员状态，0=会员无效，1=会员有效
     */
    private int mStatus;

    /**
     * 半屏页订单地址，半屏下单页的 URL
     */
    private String mHalfScreenOrderUrl;

    /**
     * 全屏页订单地址，全屏下单页的 URL
     */
    private String mFullScreenOrderUrl;

    /**
     * privilegeExpireTime，会员服务到期时间，用于验证到期时间使用；
     * 返回时间戳
     */
    private long mPrivilegeExpireTime;

    /**
     * vipExpireDate，会员到期时间
     * 返回时间字符串，用于页面展示
     */
    private String mPrivilegeExpireDate;

    /**
     * vipType字段
     * type为 vip_type_server_default（会员特权）和vip_type_server_unlock（单本解锁vip特权）
     */
    private String vipType;

    /**
     * Returns null only for a null object; missing keys give status 0, expiry 0 and empty strings
     * through the opt methods, so an empty object yields an invalid member with expiry 0. The
     * status is read from the key vipType, while the vipType field is left unset for the caller to
     * fill.
     */
    public static PrivilegeData fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        PrivilegeData privilegeData = new PrivilegeData();
        privilegeData.setStatus(jsonObject.optInt("vipType"));
        privilegeData.setExpireTime(jsonObject.optLong("vipExpire"));
        privilegeData.setExpireDate(jsonObject.optString("expireDate"));
        String fullScreen = "";
        // url is preferred over fullScreen, and halfScreenUrl over halfScreen; when an object
        // carries both names only the first is read, and with neither the URL is empty.
        if (jsonObject.has("url")) {
            fullScreen = jsonObject.optString("url");
        } else if (jsonObject.has("fullScreen")) {
            fullScreen = jsonObject.optString("fullScreen");
        }
        privilegeData.setFullScreenOrderUrl(fullScreen);

        String halfScreen = "";
        if (jsonObject.has("halfScreenUrl")) {
            halfScreen = jsonObject.optString("halfScreenUrl");
        } else if (jsonObject.has("halfScreen")) {
            halfScreen = jsonObject.optString("halfScreen");
        }
        privilegeData.setHalfScreenOrderUrl(halfScreen);
        return privilegeData;
    }

    public PrivilegeData() {

    }

    /**
     * vipType is not among the arguments and stays null.
     */
    public PrivilegeData(int status, String halfScreenOrderUrl, String fullScreenOrderUrl, long privilegeExpireTime, String privilegeExpireDate) {
        mStatus = status;
        this.mHalfScreenOrderUrl = halfScreenOrderUrl;
        this.mFullScreenOrderUrl = fullScreenOrderUrl;
        this.mPrivilegeExpireTime = privilegeExpireTime;
        this.mPrivilegeExpireDate = privilegeExpireDate;
    }

    public String getFullScreenOrderUrl() {
        // The getter rewrites the field: a value pay becomes pay?page_source=full_page and pay?a=1
        // becomes pay?a=1&page_source=full_page; the result then contains page_source, so later
        // calls return it unchanged, and a null or empty URL is returned as is.
        if (!TextUtils.isEmpty(mFullScreenOrderUrl) && !mFullScreenOrderUrl.contains("page_source")) {
            if (mFullScreenOrderUrl.contains("?")) {
                mFullScreenOrderUrl = mFullScreenOrderUrl + "&page_source=full_page";
            } else {
                mFullScreenOrderUrl = mFullScreenOrderUrl + "?page_source=full_page";
            }
        }
        return mFullScreenOrderUrl;
    }

    public String getHalfScreenOrderUrl() {
        // Same rule with half_page; a value that already mentions page_source anywhere, even with
        // another page name, is left alone.
        if (!TextUtils.isEmpty(mHalfScreenOrderUrl) && !mHalfScreenOrderUrl.contains("page_source")) {
            if (mHalfScreenOrderUrl.contains("?")) {
                mHalfScreenOrderUrl = mHalfScreenOrderUrl + "&page_source=half_page";
            } else {
                mHalfScreenOrderUrl = mHalfScreenOrderUrl + "?page_source=half_page";
            }
        }
        return mHalfScreenOrderUrl;
    }

    public String getExpireDate() {
        return mPrivilegeExpireDate;
    }

    public long getExpireTime() {
        return mPrivilegeExpireTime;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getVipType() {
        return vipType;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }

    public void setFullScreenOrderUrl(String fullScreenOrderUrl) {
        mFullScreenOrderUrl = fullScreenOrderUrl;
    }

    public void setHalfScreenOrderUrl(String halfScreenOrderUrl) {
        mHalfScreenOrderUrl = halfScreenOrderUrl;
    }

    public void setExpireDate(String expireDate) {
        mPrivilegeExpireDate = expireDate;
    }

    /**
     * The managers compare this against server time divided by 1000, and they load -1 here when no
     * stamp is stored.
     */
    public void setExpireTime(long expireTime) {
        mPrivilegeExpireTime = expireTime;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    @Override
    public String toString() {
        // Prints the raw URL fields, which show page_source only if a getter has already run.
        return "PrivilegeData{" +
                "mStatus=" + mStatus +
                ", mHalfScreenOrderUrl='" + mHalfScreenOrderUrl + '\'' +
                ", mFullScreenOrderUrl='" + mFullScreenOrderUrl + '\'' +
                ", mPrivilegeExpireTime=" + mPrivilegeExpireTime +
                ", mPrivilegeExpireDate='" + mPrivilegeExpireDate + '\'' +
                ", vipType='" + vipType + '\'' +
                '}';
    }


}
