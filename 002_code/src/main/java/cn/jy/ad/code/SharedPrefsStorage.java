package cn.jy.ad.code;

import android.content.SharedPreferences;

/** Writes hashed keys and encrypted values, as {@link SdkPrefs#getString} reads them. */
public final class SharedPrefsStorage implements StorageInterface {
    private final SharedPreferences prefs;

    public SharedPrefsStorage(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public Editor edit() {
        final SharedPreferences.Editor editor = prefs.edit();
        return new Editor() {
            @Override
            public Editor putString(String key, String value) {
                // The key and value are both transformed. A reader must hash the key the same way
                // and decrypt with the same key string, or the entry is not found.
                editor.putString(AdHashUtil.hashKey(key), AppUtil.encrypt("aiXP9pKN/9Cz0P5Z", value));
                return this;
            }

            @Override
            public void apply() {
                // Nothing is stored until apply, which writes asynchronously.
                editor.apply();
            }
        };
    }
}
