package com.dorbetor.store;

/**
 * The disk cache's limit on what it keeps (by size or by count), handed to it when it is made.
 */
public interface SizeCounter {
}
