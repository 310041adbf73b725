/*
 * Compile-time flags for the splash module: debug off, its package name and the release build
 * type.
 */
package com.dorbetor.store;

public final class SplashConstants {
    public static final boolean debug = false;
    public static final String packageName = "com.ubixnow.adtype.splash";
    public static final String buildType = "release";
}
