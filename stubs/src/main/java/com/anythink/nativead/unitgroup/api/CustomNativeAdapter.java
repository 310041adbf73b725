// Stand-in for the AnyThink (TopOn) mediation SDK (not served by a registry): the base of a custom native adapter.
package com.anythink.nativead.unitgroup.api;

import com.anythink.core.api.ATBaseAdAdapter;

public abstract class CustomNativeAdapter extends ATBaseAdAdapter {
}
