/*
 * Compile-time flags for the reward module: debug off, its package name and the release build
 * type.
 */
package com.dorbetor.store;

public final class RewardConstants {
    public static final boolean debug = false;
    public static final String packageName = "com.ubixnow.adtype.reward";
    public static final String buildType = "release";
}
