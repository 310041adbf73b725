// Stand-in for the Volcengine TTVideoEngine (not served by a registry): facts of the device decoders. No H.265 hardware
// decoding is known here (0).
package com.ss.ttvideoengine;

public class InfoWrapper {
    public static int geth265HardwareEnable() {
        return 0;
    }
}
