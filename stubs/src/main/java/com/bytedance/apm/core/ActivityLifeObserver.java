// Stand-in for the bytedance APM SDK (not served by a registry): the top-activity observer. It is never registered
// with the application here, so no activity is known as on top.
package com.bytedance.apm.core;

public class ActivityLifeObserver {
    private static final ActivityLifeObserver INSTANCE = new ActivityLifeObserver();
    private String topActivityClassName;

    public static ActivityLifeObserver getInstance() {
        return INSTANCE;
    }

    public String getTopActivityClassName() {
        return topActivityClassName;
    }
}
