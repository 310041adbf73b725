package cn.jy.ad.code;

/** Used when the preferences could not be opened: writes go nowhere. */
public final class EmptyStorage implements StorageInterface {
    public final SdkPrefs owner;

    public EmptyStorage(SdkPrefs owner) {
        this.owner = owner;
    }

    @Override
    public Editor edit() {
        // Every put is dropped and apply does nothing, so nothing is ever kept.
        return new Editor() {
            @Override
            public Editor putString(String key, String value) {
                return this;
            }

            @Override
            public void apply() {
            }
        };
    }
}
