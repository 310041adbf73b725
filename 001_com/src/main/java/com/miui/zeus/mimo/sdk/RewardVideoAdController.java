package com.miui.zeus.mimo.sdk;

/** A reward video view, told when its ad has finished elsewhere (so it can grant and close). */
public interface RewardVideoAdController extends MessageListener {
}
