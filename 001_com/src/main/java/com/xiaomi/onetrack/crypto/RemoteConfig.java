/*
 * Supplies a key string and a value string obtained from a server, caching them in memory and in
 * encrypted preferences. getKeyValues asks getConfig, which uses the in-memory JSON first, then
 * the stored copy decrypted through KeyStoreCipher, and finally fetchConfig. fetchConfig sends a
 * fresh AesUtil key encrypted by RsaCipher, decrypts the returned key field with it, and saves the
 * result to mConfig and, encrypted with a timestamp, to preferences. The single instance is
 * created lazily through the holder class.
 */
package com.xiaomi.onetrack.crypto;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.onetrack.context.AppContext;
import com.xiaomi.onetrack.network.HttpUtil;
import com.xiaomi.onetrack.util.ConfigCenter;
import com.xiaomi.onetrack.util.OneTrackLogger;
import com.xiaomi.onetrack.util.PrefsUtil;
import com.xiaomi.onetrack.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import mimo_1011.strings.codec.StringDecoder;

import org.json.JSONObject;

public class RemoteConfig {
    private static final String logTag = StringDecoder.decode(new byte[]{},
            "");
    private static final String paramKey = StringDecoder.decode(new byte[]{}, "");
    private static final String valueName = StringDecoder.decode(new byte[]{}, "");
    private static final String keyName = StringDecoder.decode(new byte[]{}, "");

    public final static JSONObject emptyConfig = new JSONObject();

    private JSONObject mConfig = null;
    /**
     * Slot 0 holds the key field and slot 1 the value field; getKeyValues overwrites and returns
     * this same array, so every caller shares it.
     */
    private String[] mAAKeyValues = new String[2];
    private Context mContext = null;

    private RemoteConfig() {
        mContext = AppContext.getContext();
    }


    /**
     * Instance is created when the holder class is first initialized, which class-loading rules
     * make lazy and thread-safe.
     */
    public static final class InstanceHolder {
        private final static RemoteConfig Instance = new RemoteConfig();

        private InstanceHolder() {
        }

        public static RemoteConfig getInstance() {
            return Instance;
        }
    }

    public static RemoteConfig getInstance() {
        return InstanceHolder.getInstance();
    }

    private void logCacheStatus() {
        if (OneTrackLogger.debugEnabled) {
            if (TextUtils.isEmpty(mAAKeyValues[0]) || TextUtils.isEmpty(mAAKeyValues[1])) {
                OneTrackLogger.debug(logTag, StringDecoder.decode(new byte[]{}, ""));
            } else {
                OneTrackLogger.debug(logTag, StringDecoder.decode(new byte[]{}, ""));
            }
        }
    }

    private JSONObject getConfig() {

        JSONObject config = mConfig;

        if (config == null) {
            config = loadFromStorage();
            if (config != null) {
                // Only a successful storage load is cached here; fetchConfig assigns mConfig
                // itself.
                mConfig = config;
            }
        }

        // When storage yields nothing, fetchConfig can still return null if the request fails and
        // mConfig was never set.
        if (config == null) {
            config = fetchConfig();
        }

        return config;
    }

    private JSONObject loadFromStorage() {

        try {
            String string = PrefsUtil.getEncryptedConfig();
            // Missing stored text skips decryption; a decryption or JSON error is printed and
            // treated as absent, which makes getConfig fall back to the network.
            if (TextUtils.isEmpty(string)) {
                return null;
            }

            String dec = KeyStoreCipher.decrypt(mContext, string);
            return new JSONObject(dec);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Synchronized so that two threads do not interleave writes to the shared array.
     */
    public synchronized String[] getKeyValues() {

        JSONObject config = getConfig();

        // optString returns "" for a missing field, so each slot holds "" rather than null,
        // including when config is null.
        mAAKeyValues[0] = config != null ? config.optString(keyName) : "";
        mAAKeyValues[1] = config != null ? config.optString(valueName) : "";

        logCacheStatus();
        return mAAKeyValues;
    }

    /**
     * get from server
     *
     * @return key and value json object
     */
    public JSONObject fetchConfig() {
        try {

            // The shared empty JSONObject is returned without touching mConfig, so getKeyValues
            // yields two empty strings and the next call checks again.
            if (StringUtils.shouldSkip(logTag)) {
                return emptyConfig;
            }

            // The same key is kept locally to decrypt the server's reply.
            byte[] aesKey = AesUtil.generateKey();

            // the key is sent encrypted with the public key
            byte[] enc = RsaCipher.encryptWithPublicKey(aesKey);
            String encodedKey = Codec.encode(enc);

            // prepare http params
            Map<String, String> params = new HashMap<>();
            params.put(paramKey, encodedKey);

            String url = ConfigCenter.getInstance().getConfigUrl();
            String responseText = HttpUtil.postForm(url, params, true);

            if (!TextUtils.isEmpty(responseText)) {
                JSONObject response = new JSONObject(responseText);
                int errCode = response.optInt(StringDecoder.decode(new byte[]{}, ""));
                JSONObject data = response.optJSONObject(StringDecoder.decode(new byte[]{}, ""));
                // Only errCode 0 together with a data object is accepted; any other reply leaves
                // mConfig as it was.
                if (errCode == 0 && data != null) {

                    String keyEncrypted = data.optString(keyName);
                    String dataValue = data.optString(valueName);
                    if (!TextUtils.isEmpty(keyEncrypted) && !TextUtils.isEmpty(dataValue)) {
                        // The key field is Codec-decoded, decrypted with the request key and
                        // re-encoded with Codec, while the value field is stored as received.
                        byte[] encrypted = Codec.decode(keyEncrypted);
                        byte[] decryptedValue = AesUtil.decryptBytes(encrypted, aesKey);

                        String decryptedVluae = Codec.encode(decryptedValue);

                        // prepare config json and save to storage
                        JSONObject config = new JSONObject();
                        config.put(keyName, decryptedVluae);
                        config.put(valueName, dataValue);

                        // Assigned before encryption, so a failure in KeyStoreCipher.encrypt or
                        // PrefsUtil still leaves the new values in memory.
                        mConfig = config;

                        // save configuration to storage
                        String enStr = KeyStoreCipher.encrypt(mContext, config.toString());
                        PrefsUtil.saveEncryptedConfig(enStr);
                        PrefsUtil.saveConfigTime(System.currentTimeMillis());
                    }
                }
            }
        } catch (Exception e) {
            OneTrackLogger.error(logTag, StringDecoder.decode(new byte[]{},
                    "") + e.toString());
        }

        // Returns the new values, or the previous mConfig or null when this fetch did not store
        // anything.
        return mConfig;
    }
}
