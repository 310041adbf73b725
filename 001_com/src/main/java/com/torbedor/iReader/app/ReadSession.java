package com.torbedor.iReader.app;

/**
 * Values of the current reading session that reports carry along.
 */
public class ReadSession {

    /** The txt reader's A/B test group; empty while no group is assigned, and reports then leave it out. */
    public static String txtAbGroup = "";
}
