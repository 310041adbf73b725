// Stand-in for the AnyThink (TopOn) mediation SDK (not served by a registry): the result of starting a network SDK.
package com.anythink.core.api;

public interface MediationInitCallback {
    void onSuccess();

    void onFail(String message);
}
