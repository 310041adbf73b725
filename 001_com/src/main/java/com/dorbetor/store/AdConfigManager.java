/*
 * Lazily builds one shared manager; the class lock and second null check stop concurrent first
 * callers creating two.
 */
package com.dorbetor.store;

public class AdConfigManager {
    private static AdConfigManager instance;

    public static AdConfigManager getInstance() {
        if (instance == null) {
            synchronized (AdConfigManager.class) {
                if (instance == null) {
                    instance = new AdConfigManager();
                }
            }
        }
        return instance;
    }

}
