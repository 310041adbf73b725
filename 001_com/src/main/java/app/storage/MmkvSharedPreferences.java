/*
 * Implements both SharedPreferences and its Editor over one MMKV instance opened in multi-process
 * mode, so edit() returns the same object and each put or remove goes straight to MMKV. Each
 * logical key is stored with its type code appended; for example, putInt("count", 5) stores under
 * "count@2". Typed getters rebuild that key, while contains and remove try each of the seven
 * listed suffixes. getAll and exportTo parse the suffix back off, and importFromSharedPreferences
 * copies a platform preferences file in by value type. Registering a change listener does nothing.
 */
package app.storage;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 基于MMKV实现的SharedPreferences。
 * 在MMKV中做了key区分：实际存储的key为 "key@类型"，通过类型来区分Key。
 */
public class MmkvSharedPreferences implements SharedPreferences, SharedPreferences.Editor {
    private MMKV mmkv;

    private static final String KEY_SEPARATOR = "@";

    private static final int TYPE_BOOLEAN = 1;
    private static final int TYPE_INT = 2;
    private static final int TYPE_LONG = 3;
    private static final int TYPE_FLOAT = 4;
    private static final int TYPE_DOUBLE = 5;
    private static final int TYPE_STRING = 6;
    private static final int TYPE_STRING_SET = 7;

    private static final int TYPE_OTHER = 8;

    private static final String DEFAULT_MMKV_ID = "mmkv_default";

    private static int[] TYPES_ORDER = {
            TYPE_STRING, TYPE_INT, TYPE_BOOLEAN, TYPE_LONG, TYPE_FLOAT, TYPE_DOUBLE, TYPE_STRING_SET
    };

    public MmkvSharedPreferences() {
        // Uses a fixed MMKV ID, so every instance made with this constructor shares one store.
        this("dejian");
    }

    public MmkvSharedPreferences(String mmkvID) {
        // A null or empty ID falls back to DEFAULT_MMKV_ID. MULTI_PROCESS_MODE lets other
        // processes of the app open the same store.
        mmkv = MMKV.mmkvWithID(TextUtils.isEmpty(mmkvID) ? DEFAULT_MMKV_ID : mmkvID, MMKV.MULTI_PROCESS_MODE);
    }

    /**
     * Checks boxed types in order and maps anything else to TYPE_OTHER, including null, Byte and
     * Short.
     */
    int typeOf(Object object) {
        //不考虑字节类型，不考虑短整型
        if (object instanceof Boolean) {
            return TYPE_BOOLEAN;
        }
        if (object instanceof Integer) {
            return TYPE_INT;
        }
        if (object instanceof Long) {
            return TYPE_LONG;
        }
        if (object instanceof Float) {
            return TYPE_FLOAT;
        }
        if (object instanceof Double) {
            return TYPE_DOUBLE;
        }
        if (object instanceof String) {
            return TYPE_STRING;
        }
        if (object instanceof Set) {
            return TYPE_STRING_SET;
        }
        return TYPE_OTHER;
    }

    @Override
    public void apply() {
        mmkv.apply();
    }

    String makeKey(String key, int type) {
        return key + KEY_SEPARATOR +type;
    }

    String makeKeyForValue(String key, Object value) {
        // Primitive arguments are boxed on the way in, so putBoolean gets TYPE_BOOLEAN and writes
        // the same key that getBoolean builds with makeKey.
        return makeKey(key, typeOf(value));
    }

    @Override
    public Editor clear() {
        // Wipes the whole MMKV store, including keys of every type and keys not written through
        // this class.
        mmkv.clearAll();
        return this;
    }

    @Override
    public boolean commit() {
        return mmkv.commit();
    }

    /**
     * 检查key在任一类型下是否存在
     */
    @Override
    public boolean contains(String key) {
        // Returns on the first suffix found, so "n" counts as present whether it was stored as an
        // int, a string or any other listed type.
        for (int type : TYPES_ORDER) {
            if (mmkv.contains(key + KEY_SEPARATOR +type)) {
                return true;
            }
        }
        return false;
    }

    String stripType(String key) {
        // Splits at the last '@', so a name that itself contains '@' keeps it: "a@b@6" gives
        // "a@b".
        int separatorIndex = key.lastIndexOf(KEY_SEPARATOR);
        return key.substring(0, separatorIndex);
    }

    int parseType(String key) {
        int separatorIndex = key.lastIndexOf(KEY_SEPARATOR);
        // Parses the text after the last '@'; every stored key must carry a numeric suffix there,
        // e.g. "a@b@6" gives 6.
        return Integer.parseInt(key.substring(separatorIndex + 1, key.length()));
    }

    public void exportTo(SharedPreferences sPref) {
        // Works from getAll, so keys arrive with their suffixes already stripped. Each entry is
        // written through its own editor and committed one at a time. A string set that the target
        // rejects is skipped by the empty catch.
        for (Map.Entry<String, ?> entry : getAll().entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            SharedPreferences.Editor editor = sPref.edit();
            if (key != null && value != null) {
                //不考虑字节类型，不考虑短整型
                if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                } else if (value instanceof Float) {
                    editor.putFloat(key, (Float) value);
                } else if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else if (value instanceof Set) {
                    try {
                        editor.putStringSet(key, (Set) value);
                    } catch (Exception ignored) {
                    }
                }
            }
            editor.commit();
        }
    }

    @Override
    public Map<String, ?> getAll() {
        // Builds a new map from a snapshot of MMKV's keys. If one name was stored under two types,
        // both strip to the same map key, and the one later in allKeys wins.
        Map<String, Object> allMap = new HashMap<>();

        String[] allKeys = mmkv.allKeys();
        // A null key list is treated as an empty store and yields an empty map.
        if(allKeys == null){
            return allMap;
        }
        for (String key : allKeys) {
            int type = parseType(key);
            if (type == TYPE_BOOLEAN) {
                allMap.put(stripType(key), mmkv.getBoolean(key, false));
            } else if (type == TYPE_INT) {
                allMap.put(stripType(key), mmkv.getInt(key, 0));
            } else if (type == TYPE_LONG) {
                allMap.put(stripType(key), mmkv.getLong(key, 0));
            } else if (type == TYPE_FLOAT) {
                allMap.put(stripType(key), mmkv.getFloat(key, 0.0f));
            } else if (type == TYPE_DOUBLE) {
                // Doubles are read with decodeDouble because the SharedPreferences interface has
                // no double getter; they appear in the map as Double.
                allMap.put(stripType(key), mmkv.decodeDouble(key));
            } else if (type == TYPE_STRING) {
                allMap.put(stripType(key), mmkv.getString(key, ""));
            } else if (type == TYPE_STRING_SET) {
                allMap.put(stripType(key), mmkv.decodeStringSet(key));
            } else if (type == TYPE_OTHER) {
                // Keys carrying the TYPE_OTHER suffix are listed with a null value.
                allMap.put(stripType(key), null);
            }
        }
        return allMap;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        // Reads only the boolean-typed slot, so a value saved with putInt under the same name is
        // not seen and defValue is returned.
        return mmkv.getBoolean(makeKey(key, TYPE_BOOLEAN), defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return mmkv.getFloat(makeKey(key, TYPE_FLOAT), defValue);
    }

    @Override
    public int getInt(String key, int defValue) {
        return mmkv.getInt(makeKey(key, TYPE_INT), defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return mmkv.getLong(makeKey(key, TYPE_LONG), defValue);
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        return mmkv.getString(makeKey(key, TYPE_STRING), defValue);
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        return mmkv.getStringSet(makeKey(key, TYPE_STRING_SET), defValues);
    }

    /**
     * SharedPreferences -> MMKV
     */
    public int importFromSharedPreferences(SharedPreferences sPref) {

        // Returns 0 for a missing or empty source; otherwise it returns the source's entry count,
        // which also counts entries skipped for a null key or value.
        Map<String, ?> allMap = sPref.getAll();
        if(allMap == null || allMap.size() <= 0){
            return 0;
        }

        for (Map.Entry<String, ?> entry : allMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Each value lands under its own type suffix, so an Integer "size" becomes "size@2"
            // and overwrites any earlier "size@2".
            if (key != null && value != null) {
                //不考虑字节类型，不考虑短整型
                if (value instanceof Boolean) {
                    mmkv.putBoolean(makeKeyForValue(key, value), (Boolean) value);
                } else if (value instanceof Integer) {
                    mmkv.putInt(makeKeyForValue(key, value), (Integer) value);
                } else if (value instanceof Long) {
                    mmkv.putLong(makeKeyForValue(key, value), (Long) value);
                } else if (value instanceof Float) {
                    mmkv.putFloat(makeKeyForValue(key, value), (Float) value);
                } else if (value instanceof Double) {
                    // The Editor interface has no double put, so MMKV's encode overload stores the
                    // Double directly.
                    mmkv.encode(makeKeyForValue(key, value), (Double) value);
                } else if (value instanceof String) {
                    mmkv.putString(makeKeyForValue(key, value), (String) value);
                } else if (value instanceof Set) {
                    mmkv.encode(makeKeyForValue(key, value), (Set) value);
                }
            }
        }

        return allMap.size();
    }

    @Override
    public Editor putBoolean(String key, boolean value) {
        mmkv.putBoolean(makeKeyForValue(key, value), value);
        return this;
    }

    @Override
    public Editor putFloat(String key, float value) {
        mmkv.putFloat(makeKeyForValue(key, value), value);
        return this;
    }

    @Override
    public Editor putInt(String key, int value) {
        mmkv.putInt(makeKeyForValue(key, value), value);
        return this;
    }

    @Override
    public Editor putLong(String key, long value) {
        mmkv.putLong(makeKeyForValue(key, value), value);
        return this;
    }

    @Override
    public Editor putString(String key, @Nullable String value) {
        if(value == null){
            mmkv.putString(makeKeyForValue(key, ""), value);
        }
        mmkv.putString(makeKeyForValue(key, value), value);
        return this;
    }

    @Override
    public Editor putStringSet(String key, @Nullable Set<String> values) {
        mmkv.putStringSet(makeKeyForValue(key, values), values);
        return this;
    }

    @Override
    public Editor remove(String key) {
        // Deletes every listed typed form of the name, so remove("n") clears "n@1" through "n@7"
        // alike.
        for (int type : TYPES_ORDER) {
            String typeKey = key + KEY_SEPARATOR +type;
            if (mmkv.containsKey(typeKey)) {
                mmkv.remove(typeKey);
            }
        }
        return this;
    }

    @Override
    public SharedPreferences.Editor edit() {
        // Editor and preferences are the same object, and writes reach MMKV immediately; commit
        // and apply only forward to it.
        return this;
    }

    /**
     * Registration is a no-op, so no listener is ever called on changes.
     */
    @Deprecated
    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {

    }

    @Deprecated
    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {

    }

}
