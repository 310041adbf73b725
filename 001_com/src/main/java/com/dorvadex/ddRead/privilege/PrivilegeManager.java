/*
 * Keeps the current user's privilege state in memory, backed by PrivilegeStore, and answers
 * whether the user is a VIP. The constructor loads type, name, valid flag, user id and an
 * encrypted expire time from the store. updatePrivilege writes changed fields back to both copies
 * and sends a local broadcast when anything changed. isVip needs the valid flag to be 1 and the
 * expire time to be later than the server time, with phone time as the fallback. clear empties the
 * store and reloads from it.
 */
package com.dorvadex.ddRead.privilege;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.tools.CipherUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StrUtil;
import com.torbedor.iReader.tools.Util;

/**
 * 特权信息管理
 */
public class PrivilegeManager {

    private PrivilegeInfo privilegeInfo;
    /**
     * Derived once by getCipherKey and reused for both encrypting and decrypting the stored expire
     * time, so both directions use the same key.
     */
    private String cipherKey;

    public PrivilegeManager() {
        initPrivilege();
    }

    // 这里留了一点容错能力，如果服务器时间获取不到则使用本地时间代替
    private long getServerTime() {
        return Util.getServerTimeOrPhoneTime();
    }

    private String getCipherKey() {
        if (TextUtils.isEmpty(cipherKey)) {
            cipherKey = CipherUtil.createKey("YOUR_KEY");
        }
        return cipherKey;
    }

    private long readStoredTime() {
        String time = PrivilegeStore.getExpireTime();
        // Stays -1 when nothing is stored, when decryption yields nothing, or when decryption or
        // parsing throws; with a positive server time, -1 can never pass isValid.
        long timeDecode = -1;
        if (!StrUtil.isEmpty(time)) {
            try {
                String expireTime = CipherUtil.decrypt(time, getCipherKey());
                if (!StrUtil.isEmpty(expireTime)) {
                    timeDecode = Long.parseLong(expireTime);
                }
            } catch (Exception e) {
                CrashHandler.throwCustomCrash("PRIVILEGE_CRASH", e);
                e.printStackTrace();
            }
        }
        return timeDecode;
    }

    private void initPrivilege() {
        privilegeInfo = new PrivilegeInfo();
        privilegeInfo.setVipType(PrivilegeStore.getVipType());
        privilegeInfo.setVipName(PrivilegeStore.getVipName());
        privilegeInfo.setValid(PrivilegeStore.getValid());
        privilegeInfo.setExpireTime(readStoredTime());
        privilegeInfo.setUserId(PrivilegeStore.getUserId());
    }

    private boolean isEnabled(int valid) {
        return valid == 1;
    }

    private boolean isValid() {
        // Server time is divided by 1000 before the comparison. With a server time of 5,000,000
        // the bound is 5,000, so an expire time of 5,001 is valid and 5,000 is not. A server time
        // of 0 or less is always invalid.
        return getServerTime() > 0 && getExpireTime() > getServerTime() / 1000;
    }

    private void saveTime(long expireTime) {
        try {
            // The expire time is stored only in encrypted form. If encryption throws, the stored
            // value is left as it was and only the in-memory copy changes.
            PrivilegeStore.setExpireTime(CipherUtil.encrypt(String.valueOf(expireTime), getCipherKey()));
        } catch (Exception e) {
            CrashHandler.throwCustomCrash("PRIVILEGE_CRASH", e);
            e.printStackTrace();
        }
    }

    public boolean isVip() {
        // The store fallbacks here and in the getters below apply only if privilegeInfo is null;
        // the constructor and clear both leave it populated.
        return isEnabled(privilegeInfo != null ? privilegeInfo.getValid() : PrivilegeStore
                .getValid()) && isValid();
    }

    public void clear() {
        PrivilegeStore.setUserId("");
        PrivilegeStore.setExpireTime("");
        PrivilegeStore.setVipName("");
        PrivilegeStore.setVipType("");
        PrivilegeStore.setValid(0);
        // Reloaded from the now-emptied store so the in-memory copy matches it, with valid reset
        // to 0.
        privilegeInfo = null;
        initPrivilege();
    }

    public String getVipType() {
        String vipType = privilegeInfo != null ? privilegeInfo.getVipType() : PrivilegeStore
                .getVipType();
        // A null or empty type, whether it came from the store or the server, is replaced by the
        // default before being returned.
        if (TextUtils.isEmpty(vipType)) {
            vipType = PrivilegeDefaults.DEFAULT_VIP_TYPE;
        }
        return vipType;
    }

    public String getVipName() {
        String vipName = privilegeInfo != null ? privilegeInfo.getVipName() : PrivilegeStore
                .getVipName();
        if (TextUtils.isEmpty(vipName)) {
            vipName = PrivilegeDefaults.DEFAULT_VIP_NAME;
        }
        return vipName;
    }

    public String getUserId() {
        return privilegeInfo != null ? privilegeInfo.getUserId() : PrivilegeStore.getUserId();
    }

    public long getExpireTime() {
        return privilegeInfo != null ? privilegeInfo.getExpireTime() : readStoredTime();
    }

    public void broadcastUpdate() {
        Intent intent = new Intent();
        intent.setAction("com.torbedor.iReader.dj.privilegeBroadCast");
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
    }

    public void updatePrivilege(PrivilegeInfo info) {
        if (info == null) {
            return;
        }
        LOG.D("privilegeInfo:", info.toString());
        boolean needNotify = false;
        if (privilegeInfo != null) {
            // Each field is compared and written separately, so only changed fields touch the
            // store. Any change sets needNotify, so one broadcast covers all of them.
            if (privilegeInfo.getValid() != info.getValid()) {
                privilegeInfo.setValid(info.getValid());
                PrivilegeStore.setValid(info.getValid());
                needNotify = true;
            }
            if (!privilegeInfo.getVipType().equals(info.getVipType())) {
                privilegeInfo.setVipType(info.getVipType());
                PrivilegeStore.setVipType(info.getVipType());
                needNotify = true;
            }
            if (!privilegeInfo.getVipName().equals(info.getVipName())) {
                privilegeInfo.setVipName(info.getVipName());
                PrivilegeStore.setVipName(info.getVipName());
                needNotify = true;
            }
            if (!privilegeInfo.getUserId().equals(info.getUserId())) {
                privilegeInfo.setUserId(info.getUserId());
                PrivilegeStore.setUserId(info.getUserId());
                needNotify = true;
            }
            if (privilegeInfo.getExpireTime() != info.getExpireTime()) {
                privilegeInfo.setExpireTime(info.getExpireTime());
                saveTime(info.getExpireTime());
                needNotify = true;
            }
        } else {
            // With no in-memory copy, the incoming object is adopted as is and every field is
            // persisted, always followed by a broadcast.
            privilegeInfo = info;
            PrivilegeStore.setValid(privilegeInfo.getValid());
            PrivilegeStore.setVipType(privilegeInfo.getVipType());
            PrivilegeStore.setVipName(privilegeInfo.getVipName());
            PrivilegeStore.setUserId(privilegeInfo.getUserId());
            saveTime(privilegeInfo.getExpireTime());
            needNotify = true;
        }
        if (needNotify) {
            broadcastUpdate();
        }
    }
}
