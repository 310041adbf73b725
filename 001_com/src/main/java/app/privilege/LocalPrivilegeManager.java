/*
 * Keeps the membership state (status, expiry stamp, display date and the two order-page URLs) in a
 * PrivilegeData held in memory and mirrored to SharedPreferences through PrivilegeStore, with the
 * expiry stamp stored encrypted. The constructor loads from storage, update merges fresh server
 * data by writing only the fields that differ and sends a local broadcast when anything changed,
 * and clear wipes storage and reloads. isPrivileged and checkPrivilege need both the valid status
 * and an expiry later than the current server or phone time; each getter reads storage when the
 * in-memory object is null.
 */
package app.privilege;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.tools.CryptUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

/**
 * 本地（Local）的会员特权状态分析，和判断，内存中没有数据则走本地存储的时间戳，这个时间戳也是网路接口的数据
 */
public class LocalPrivilegeManager {

    /**
     * In-memory copy; loadFromStorage always replaces it with a new object, so after construction
     * or clear it matches storage.
     */
    private PrivilegeData privilege;

    /**
     * Derived once from PrivilegeConstants.cipherKey by getCryptKey and then reused for every
     * encrypt and decrypt.
     */
    private String cryptKey;

    public LocalPrivilegeManager() {
        loadFromStorage();
    }

    /**
     * 获取加密因子
     */
    private String getCryptKey() {
        if (TextUtils.isEmpty(cryptKey)) {
            cryptKey = CryptUtil.getKey(PrivilegeConstants.cipherKey);
        }
        return cryptKey;
    }

    /**
     * 返回用来对比的时间
     */
    private long getServerTime() {
        return Util.getServerTimeOrPhoneTime();
    }

    /**
     * 获取本地保存的会员服务到期时间
     */
    private long loadExpireStamp() {
        // -1 means no usable stamp; it is below any positive time divided by 1000, so isStillValid
        // then returns false.
        long expiredStamp = -1;
        String binText = PrivilegeStore.getExpireTimeStamp();
        if (StringUtil.isEmptyNull(binText)) {
            return expiredStamp;
        }

        try {
            // The stored text is the encrypted decimal string written by saveExpireStamp; a
            // decrypt failure or a non-numeric result lands in the catch, is reported as a custom
            // crash and leaves -1.
            String result = CryptUtil.decrypt(binText, getCryptKey());
            if (StringUtil.isEmptyNull(result)) {
                return expiredStamp;
            } else {
                expiredStamp = Long.parseLong(result);
                return expiredStamp;
            }
        } catch (Exception e) {
            CrashHandler.throwCustomCrash("PRIVILEGE_CRASH", e);
            e.printStackTrace();
        }
        return expiredStamp;
    }

    private void loadFromStorage() {
        // Each field is read on its own, so an empty URL or date does not stop the status and
        // stamp from loading.
        privilege = new PrivilegeData();
        //如果有个域为空，不影响其他域的使用
        privilege.setFullScreenOrderUrl(PrivilegeStore.getFullScreenOrderUrl());
        privilege.setHalfScreenOrderUrl(PrivilegeStore.getHalfScreenOrderUrl());
        privilege.setStatus(PrivilegeStore.getStatus());
        privilege.setExpireTime(loadExpireStamp());
        privilege.setExpireDate(PrivilegeStore.getExpireTimeDate());
    }

    /**
     * 是否还在有效期内
     */
    private boolean isStillValid() {
        long serverTime = getServerTime();
        // Server time is divided by 1000 before the comparison, so the stamp is kept at a scale
        // 1000 times coarser than that time: for a time of 1,700,000,000,123 and a stamp of
        // 1,700,000,500 the member is still valid, and a time of 0 or below always counts as
        // expired.
        return serverTime > 0 && getExpireTime() > (serverTime / 1000);
    }

    /**
     * 是否是会员，status验证
     */
    private boolean isStatusValid(int status) {
        // Only statusValid (1) passes; 0 and any other value the server sends count as not a
        // member.
        return status == PrivilegeConstants.statusValid;
    }



    private void saveExpireStamp(long stamp) {
        try {
            // The stamp is saved as its decimal string, encrypted; if encryption throws, the old
            // stored text stays in place although update has already changed the in-memory value.
            String text = CryptUtil.encrypt(String.valueOf(stamp), getCryptKey());
            PrivilegeStore.setExpireTimeStamp(text);
        } catch (Exception e) {
            CrashHandler.throwCustomCrash("PRIVILEGE_CRASH", e);
            e.printStackTrace();
        }
    }

    public void clear() {
        // Storage is emptied first and then reloaded, so the in-memory object ends with empty URLs
        // and date, statusInvalid and an expiry of -1; no broadcast is sent.
        PrivilegeStore.setExpireTimeDate("");
        PrivilegeStore.setExpireTimeStamp("");
        PrivilegeStore.setHalfScreenOrderUrl("");
        PrivilegeStore.setFullScreenOrderUrl("");
        PrivilegeStore.setStatus(PrivilegeConstants.statusInvalid);
        privilege = null;
        loadFromStorage();
    }


    public String getFullPageUrl() {
        String url = privilege != null ? privilege.getFullScreenOrderUrl() : PrivilegeStore.getFullScreenOrderUrl();
        // An empty stored or server URL falls back to the default full-page URL from
        // PrivilegeConstants.
        if (TextUtils.isEmpty(url)) {
            url = PrivilegeConstants.fullPageUrl;
        }
        return url;
    }

    public String getHalfPageUrl() {
        String url = privilege != null ? privilege.getHalfScreenOrderUrl() : PrivilegeStore.getHalfScreenOrderUrl();
        if (TextUtils.isEmpty(url)) {
            url = PrivilegeConstants.halfPageUrl;
        }
        return url;
    }

    public String getExpireDate() {
        return privilege != null ? privilege.getExpireDate() : PrivilegeStore.getExpireTimeDate();
    }

    public long getExpireTime() {
        return privilege != null ? privilege.getExpireTime() : loadExpireStamp();
    }

    public boolean isPrivileged() {
        // Both checks must pass: a valid status with an expired stamp, or a future stamp with
        // status 0, gives false.
        return isStatusValid(privilege != null ? privilege.getStatus() : PrivilegeStore.getStatus()) && isStillValid();
    }


    /**
     * 是否有权限
     */
    public boolean checkPrivilege(StringBuilder result) {
        // result gets 1 when the answer came from the in-memory object and 0 when it came from
        // storage, and it is appended to only when privileged, so a null builder throws only in
        // that case.
        boolean x = isStatusValid(privilege != null ? privilege.getStatus() : PrivilegeStore.getStatus());
        boolean expire = isStillValid();
        if(x && expire){
            if(privilege != null) {
                result.append("1"); // 接口的
            }else{
                result.append("0"); // 本地的
            }
            LOG.APM_I("APM", "privilege data check from： " + (privilege != null ? "接口" : "本地"));
            LOG.APM_I("APM", "privilegeStamp：  " + DATE.getDateYMDHM(getExpireTime()));
        }
        return x && expire;

    }

    public void sendPrivilegeBroadcast() {
        Intent intent = new Intent();
        // Only receivers registered with LocalBroadcastManager for this action inside the app
        // process get this broadcast.
        intent.setAction("com.torbedor.iReader.dj.privilegeBroadCast");
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
    }

    public void update(PrivilegeData newData) {
        if (newData == null) {
            return;
        }
        LOG.D("privilegeInfo:", newData.toString());

        /** 会员信息是否发生变化*/
        boolean isPrivilegeInfoChange = false;
        boolean isModified = false;
        // When an in-memory object exists, each field is compared and only differing fields are
        // written; the URL getters on both sides add page_source before the comparison, so URLs
        // are compared and stored in that normalised form.
        if (this.privilege != null) {
            if (this.privilege.getStatus() != newData.getStatus()) {
                this.privilege.setStatus(newData.getStatus());
                PrivilegeStore.setStatus(newData.getStatus());
                isPrivilegeInfoChange = true;
            }

            if (!this.privilege.getFullScreenOrderUrl().equals(newData.getFullScreenOrderUrl())) {
                this.privilege.setFullScreenOrderUrl(newData.getFullScreenOrderUrl());
                PrivilegeStore.setFullScreenOrderUrl(newData.getFullScreenOrderUrl());
                isPrivilegeInfoChange = true;
            }

            if (!this.privilege.getHalfScreenOrderUrl().equals(newData.getHalfScreenOrderUrl())) {
                this.privilege.setHalfScreenOrderUrl(newData.getHalfScreenOrderUrl());
                PrivilegeStore.setHalfScreenOrderUrl(newData.getHalfScreenOrderUrl());
                isPrivilegeInfoChange = true;
            }

            if (!this.privilege.getExpireDate().equals(newData.getExpireDate())) {
                this.privilege.setExpireDate(newData.getExpireDate());
                PrivilegeStore.setExpireTimeDate(newData.getExpireDate());
                isPrivilegeInfoChange = true;
            }

            // An expiry change is persisted encrypted and sets isModified directly, while the
            // other fields set isPrivilegeInfoChange; the two are merged below, so any single
            // difference triggers the broadcast.
            if (this.privilege.getExpireTime() != newData.getExpireTime()) {
                this.privilege.setExpireTime(newData.getExpireTime());
                saveExpireStamp(this.privilege.getExpireTime());
                isModified = true;
            }
            isModified = isPrivilegeInfoChange || isModified;
        } else {
            // With no in-memory object, newData itself is kept and every field is written to
            // storage unconditionally.
            this.privilege = newData;
            //保存数据时可以一起保存
            PrivilegeStore.setStatus(newData.getStatus());
            PrivilegeStore.setFullScreenOrderUrl(newData.getFullScreenOrderUrl());
            PrivilegeStore.setHalfScreenOrderUrl(newData.getHalfScreenOrderUrl());
            PrivilegeStore.setExpireTimeDate(newData.getExpireDate());
            saveExpireStamp(this.privilege.getExpireTime());
            isModified = true;
        }

        // The broadcast follows the storage writes, and nothing is sent when every field already
        // matched.
        if (isModified) {
            /** 持久化保存后发送消息*/
            sendPrivilegeBroadcast();
        }


    }


}
