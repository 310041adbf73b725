/*
 * Wraps a private SharedPreferences file whose values are read through a hashed key and decrypted.
 * getStorage hands out a writer over those prefs, or the EmptyStorage fallback when the prefs
 * could not be opened.
 */
package cn.jy.ad.code;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SdkPrefs {

    public SharedPreferences prefs;

    // prefs 不可用时使用的存储实现
    public StorageInterface storage = new EmptyStorage(this);

    public SdkPrefs(Context context) {
        try {
            this.prefs = context.getSharedPreferences("_jy_sdk_acf", 0);
        } catch (Throwable ignore) {
        }
    // Writes the app number under "vr" only when the stored value is missing or differs, so later
    // constructions skip the write.
    try{
            String key = "vr";
            String value = String.valueOf(20015);
            String cachedValue = getString(key);
            if (!TextUtils.isEmpty(cachedValue) && TextUtils.equals(value, cachedValue)) {
                return;
            }
            getStorage().edit().putString(key, value).apply();
        } catch(Throwable ignore) {
        }
    }

    public String getString(String key) {
        String result = null;
        try {
            if (prefs != null) {
                // Any Throwable from hashing or decrypting leaves the result null.
                String keyHash = AdHashUtil.hashKey(key);
                if (!TextUtils.isEmpty(keyHash)) {
                    String cipherText = prefs.getString(keyHash, null);
                    result = AppUtil.decrypt("aiXP9pKN/9Cz0P5Z", cipherText);
                }
            }
        } catch (Throwable ignore) {
        }
        return result;
    }

    public StorageInterface getStorage() {
        try {
            if (prefs != null) {
                return new SharedPrefsStorage(prefs);
            }
        } catch (Throwable ignore) {
        }
        return storage;
    }
}
