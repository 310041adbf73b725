// Stand-in for the Pangle plugin framework "Zeus" (not served by a registry): the map from stub activities to plugin activities,
// empty since no plugin is installed.
package com.bytedance.pangle;

import java.util.HashMap;
import java.util.List;

public class ComponentManager {
    public static final HashMap<String, List<String>> stubActivity2TargetActivities = new HashMap<>();
}
