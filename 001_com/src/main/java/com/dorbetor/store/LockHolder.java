package com.dorbetor.store;

/**
 * The lock the messages take while they create their shared empty arrays.
 */
final class LockHolder {
    /**
     * A single object shared by every message, not one lock per message class.
     */
    static final Object LAZY_INIT_LOCK = new Object();

    private LockHolder() {
    }
}
