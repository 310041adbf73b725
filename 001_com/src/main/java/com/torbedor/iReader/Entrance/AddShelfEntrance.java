package com.torbedor.iReader.Entrance;

/**
 * Where the book being added to the shelf was added from (0: no particular page), for the
 * shelf's reports.
 */
public class AddShelfEntrance {
    public static volatile int source;
}
