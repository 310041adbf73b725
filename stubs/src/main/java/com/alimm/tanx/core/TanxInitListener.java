// Stand-in for the Alimama Tanx ad SDK core (not served by a registry): the result of starting the SDK.
package com.alimm.tanx.core;

public interface TanxInitListener {
    void succ();

    void error(int code, String msg);
}
