/*
 * Mutable pair of two ints, both set by the constructor.
 */
package com.galtedor.adsdk.base;

public class IntPair {

    public int first;

    public int second;

    public IntPair(int f, int s) {
        first = f;
        second = s;
    }
}
