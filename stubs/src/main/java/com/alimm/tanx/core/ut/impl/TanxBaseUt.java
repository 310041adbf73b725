// Stand-in for the Alimama Tanx ad SDK core (not served by a registry): its usage tracking. Nothing is sent.
package com.alimm.tanx.core.ut.impl;

public class TanxBaseUt {
    public static void utError(int code, String tag, String message, String extra) {
    }
}
