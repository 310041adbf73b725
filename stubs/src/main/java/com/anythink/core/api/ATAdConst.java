// Stand-in for the AnyThink (TopOn) mediation SDK (not served by a registry): its constants.
package com.anythink.core.api;

public class ATAdConst {
    public enum CURRENCY {
        USD, RMB, RMB_CENT
    }
}
