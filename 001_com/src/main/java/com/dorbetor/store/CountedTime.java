/*
 * Mutable holder pairing a long time value with an int count.
 */
package com.dorbetor.store;

public class CountedTime {
    public long time;
    public int count;
}
