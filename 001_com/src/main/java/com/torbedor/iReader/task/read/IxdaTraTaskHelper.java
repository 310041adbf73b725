package com.torbedor.iReader.task.read;

/**
 * The short-drama watching task ring.
 */
public class IxdaTraTaskHelper extends ReadTaskHelper {

    @Override
    protected String action() {
        return "观看";
    }

    @Override
    protected String keyPrefix() {
        // Keeps this ring's preference keys apart from the reading and listening ones.
        return "ixdatra";
    }
}
