package com.miui.zeus.mimo.sdk;

/** Told, through WeakListenerRegistry, that the ad with this id has finished. */
public interface MessageListener {
    void onAdFinished(String id);
}
