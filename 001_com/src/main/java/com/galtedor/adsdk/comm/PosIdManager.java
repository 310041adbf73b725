package com.galtedor.adsdk.comm;

/** The position id of the last ad the SDK reported on, for crash reports. */
public final class PosIdManager {
    private static final PosIdManager INSTANCE = new PosIdManager();
    /**
     * Volatile, so an id set on one thread is seen by a crash report written on another.
     */
    private volatile String posId = "";

    private PosIdManager() {
    }

    public static PosIdManager getInstance() {
        return INSTANCE;
    }

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        // Null is stored as "", so getPosId never returns null.
        this.posId = posId == null ? "" : posId;
    }
}
