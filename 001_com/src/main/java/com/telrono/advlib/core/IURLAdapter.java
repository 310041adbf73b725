package com.telrono.advlib.core;

/**
 * Settings the media app starts the SDK with; {@link QMConfig} is the kind the SDK reads.
 */
public interface IURLAdapter {
}
