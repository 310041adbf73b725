package com.torbedor.iReader.Slide;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Which kinds (sub types) of pushed messages arrived for the side menu since it was last shown.
 * After a push adds its kind, {@link #refresh()} has the side menu's account data fetched again,
 * so its message marks follow.
 */
public class SlideMsgManager {

    private static final SlideMsgManager INSTANCE = new SlideMsgManager();

    /**
     * Insertion-ordered and free of duplicates, so a kind pushed twice is kept once.
     */
    private final Set<String> mSubTypes = new LinkedHashSet<>();

    private SlideMsgManager() {
    }

    public static SlideMsgManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds are guarded by this manager's lock.
     */
    public synchronized void addSubType(String subType) {
        mSubTypes.add(subType);
    }

    public void refresh() {
        SlideManager.getInstance().notifyStatusChanged();
    }
}
