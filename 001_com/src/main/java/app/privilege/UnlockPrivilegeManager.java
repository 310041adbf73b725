/*
 * Tracks the single-book unlock period the way LocalPrivilegeManager tracks membership, but keeps
 * only the expiry stamp and display date, under its own SharedPreferences keys written directly
 * through SPHelper. The constructor loads both fields, update writes those that differ and sends
 * its own local broadcast when anything changed, and isUnlocked compares the stamp with the
 * current server or phone time. The stamp is stored encrypted with the same derived key as the
 * membership stamp.
 */
package app.privilege;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.tools.CryptUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

/**
 * 本地（Local）的单本解锁VIP特权状态分析，和判断，内存中没有数据则走本地存储的时间戳，这个时间戳也是网路接口的数据
 */
public class UnlockPrivilegeManager {

    /**
     * After loadFromStorage only expiry time and date are filled; status and URLs stay null until
     * update stores a server object here.
     */
    private PrivilegeData privilege;

    private String cryptKey;

    public UnlockPrivilegeManager() {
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
        // Empty storage, an empty decrypt result or a failed parse all give -1, which isUnlocked
        // treats as expired.
        long expiredStamp = -1;
        String binText = readUnlockExpireStamp();
        if (StringUtil.isEmptyNull(binText)) {
            return expiredStamp;
        }

        try {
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

    /**
     * 读取SP中的解锁期
     */
    private String readUnlockExpireStamp() {
        return SPHelper.getInstance().getString(PrivilegeConstants.expireTimeStampUnlockKey, "");
    }


    /**
     * 读取SP中的解锁期的text类型
     */
    private String readUnlockExpireDate() {
        return SPHelper.getInstance().getString(PrivilegeConstants.expireTimeDateUnlockKey, "");
    }

    /**
     * 类初始化，从SP中读取数据
     */
    private void loadFromStorage() {
        // The object is rebuilt on each load, so clear drops any values set by an earlier update.
        privilege = new PrivilegeData();
        //如果有个域为空，不影响其他域的使用
        privilege.setExpireTime(loadExpireStamp());
        privilege.setExpireDate(readUnlockExpireDate());
    }

    final private void saveUnlockExpireStamp(String unlockExpireStamp) {
        SPHelper.getInstance().setString(PrivilegeConstants.expireTimeStampUnlockKey, unlockExpireStamp);
    }

    final private void saveUnlockExpireDate(String unlockExpireDate) {
        SPHelper.getInstance().setString(PrivilegeConstants.expireTimeDateUnlockKey, unlockExpireDate);
    }

    /**
     * Encrypts the decimal string of the stamp and stores that text; if encryption throws, the
     * stored stamp is left as it was.
     */
    private void saveUnlockExpireTime(long stamp) {
        try {
            String text = CryptUtil.encrypt(String.valueOf(stamp), getCryptKey());
            saveUnlockExpireStamp(text);
        } catch (Exception e) {
            CrashHandler.throwCustomCrash("PRIVILEGE_CRASH", e);
            e.printStackTrace();
        }
    }

    public void clear() {
        // Only the two unlock keys are emptied; membership data is untouched and no broadcast
        // follows.
        saveUnlockExpireDate("");
        saveUnlockExpireStamp("");
        privilege = null;
        loadFromStorage();
    }


    public String getExpireDate() {
        return privilege != null ? privilege.getExpireDate() : readUnlockExpireDate();
    }

    public long getExpireTime() {
        return privilege != null ? privilege.getExpireTime() : loadExpireStamp();
    }

    /**
     * 是否在解锁期
     */
    public boolean isUnlocked() {
        long serverTime = getServerTime();
        // Unlike membership there is no status check: a stamp later than server time divided by
        // 1000 is enough, so stamp 1,700,000,500 against time 1,700,000,000,123 is unlocked, and a
        // time of 0 or less never is.
        return serverTime > 0 && getExpireTime() > (serverTime / 1000);
    }

    public void sendUnlockBroadcast() {
        Intent intent = new Intent();
        // A different action from the membership broadcast, so receivers can listen for either
        // one.
        intent.setAction("com.torbedor.iReader.dj.unlockprivilegeBroadCast");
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
        // Only the date and stamp are compared; status, URLs and vipType in newData are ignored on
        // this branch.
        if (this.privilege != null) {

            if (!this.privilege.getExpireDate().equals(newData.getExpireDate())) {
                this.privilege.setExpireDate(newData.getExpireDate());
                saveUnlockExpireDate(newData.getExpireDate());
                isPrivilegeInfoChange = true;
            }

            if (this.privilege.getExpireTime() != newData.getExpireTime()) {
                this.privilege.setExpireTime(newData.getExpireTime());
                saveUnlockExpireTime(this.privilege.getExpireTime());
                isModified = true;
            }
            isModified = isPrivilegeInfoChange || isModified;
        } else {
            // Here newData is kept as given, including its status and URLs, though only the date
            // and stamp are written to storage.
            this.privilege = newData;
            //保存数据时可以一起保存
            saveUnlockExpireDate(newData.getExpireDate());
            saveUnlockExpireTime(this.privilege.getExpireTime());
            isModified = true;
        }

        // A broadcast goes out when the date or stamp changed, or when no object was held before.
        if (isModified) {
            /** 持久化保存后发送消息*/
            sendUnlockBroadcast();
        }


    }


}
