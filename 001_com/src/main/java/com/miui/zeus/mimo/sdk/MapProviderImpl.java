/*
 * Implements StringMapProvider by returning a new, empty HashMap for every key, ignoring the key.
 */
package com.miui.zeus.mimo.sdk;

import java.util.HashMap;
import java.util.Map;

public class MapProviderImpl implements StringMapProvider {

    @Override
    public Map<String, String> getValues(String key) {
        Map<String, String> configs = new HashMap<String, String>();

        return configs;
    }
    
}
