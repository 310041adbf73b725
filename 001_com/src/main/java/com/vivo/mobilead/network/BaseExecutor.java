package com.vivo.mobilead.network;

/**
 * Common base of the network requests and their executors.
 */
public abstract class BaseExecutor {
}
