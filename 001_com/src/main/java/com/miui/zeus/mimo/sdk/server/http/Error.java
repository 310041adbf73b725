package com.miui.zeus.mimo.sdk.server.http;

/** Why a request gave no ad: its code and a short description. */
public enum Error {
    UNKNOWN(-1),
    NETWORK(-2),
    SERVER(-3),
    CALLBACK(-4);

    private final int value;

    Error(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * The constant's name, e.g. NETWORK; value() gives its code, here -2.
     */
    public String description() {
        return name();
    }
}
