// Stand-in for the Alimama Tanx ad SDK core (not served by a registry): the error codes of its usage tracking.
package com.alimm.tanx.core.ut;

public enum UtErrorCode {
    CRASH_ERROR(-10000);

    private final int intCode;

    UtErrorCode(int intCode) {
        this.intCode = intCode;
    }

    public int getIntCode() {
        return intCode;
    }
}
