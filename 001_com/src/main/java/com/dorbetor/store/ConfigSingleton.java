/*
 * Lazily creates one shared ConfigSingleton on the first getInstance call and returns that same
 * object afterward.
 */
package com.dorbetor.store;

public class ConfigSingleton {

    private static ConfigSingleton instance;

    public static ConfigSingleton getInstance() {
        if (instance == null) {
            synchronized (ConfigSingleton.class) {
                // Rechecked under the lock so two threads that both saw null cannot each construct
                // one.
                if (instance == null) {
                    instance = new ConfigSingleton();
                }
            }
        }
        return instance;
    }
}
