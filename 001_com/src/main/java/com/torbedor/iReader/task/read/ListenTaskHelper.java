package com.torbedor.iReader.task.read;

/**
 * The listening task ring.
 */
public class ListenTaskHelper extends ReadTaskHelper {

    @Override
    protected String action() {
        // Two characters, like the other actions, which keeps getMostRewardPopText at exactly 8
        // characters.
        return "听书";
    }

    @Override
    protected String keyPrefix() {
        return "listen";
    }
}
