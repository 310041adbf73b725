/*
 * Supplies a map of string pairs for a given source string.
 */
package com.miui.zeus.mimo.sdk;

import java.util.Map;

public interface StringMapProvider {
    Map<String, String> getValues(String source);
}
