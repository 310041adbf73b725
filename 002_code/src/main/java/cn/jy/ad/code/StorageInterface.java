package cn.jy.ad.code;

/** Where {@link SdkPrefs} writes. */
public interface StorageInterface {
    Editor edit();

    interface Editor {
        /**
         * Returns the editor, so puts can be chained before apply.
         */
        Editor putString(String key, String value);

        void apply();
    }
}
