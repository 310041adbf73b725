/*
 * Plain data holder pairing a string label with an int type.
 */
package com.torbedor.iReader.online.data;

public class ResourceItem {

    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;
    public static final int KIND_THREE = 3;

    public String label;
    public int type;

}
