/*
 * Feeds the debug activity's module list into its grid. The count and items come straight from the
 * activity's modules list, and each item's id equals its position.
 */
package com.ap.android.trunk.sdk.debug.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;

final class ModuleAdapter extends BaseAdapter {
    final APCoreDebugActivity activity;

    ModuleAdapter(APCoreDebugActivity reference) {
        this.activity = reference;
    }

    @Override
    public final int getCount() {
        return activity.modules.size();
    }

    @Override
    public final Object getItem(int i) {
        return activity.modules.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates a new row from ap_core_sdk_item_debug on every call, using the parent only for
        // layout params. It then sets the row's label to the module name at position i.
        View itemView = activity.getLayoutInflater().inflate(IdentifierGetter.getLayoutIdentifier(activity, "ap_core_sdk_item_debug"), viewGroup, false);
        ((TextView) itemView.findViewById(IdentifierGetter.getIDIdentifier(activity, "ap_item_appicplay_sdk_debug_moduleNameView"))).setText(getItem(i).toString());
        return itemView;
    }
}
