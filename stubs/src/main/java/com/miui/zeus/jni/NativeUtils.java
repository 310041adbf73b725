// Stand-in for the Xiaomi ad SDK native string helper (not served by a registry). It is a hidden-string decoder:
// like the other such stand-ins it returns what it is given, undecoded.
package com.miui.zeus.jni;

public class NativeUtils {
    public static String a(String value, boolean flag) {
        return value;
    }
}
