// Stand-in for the vivo push SDK (not served by a registry): a setup error.
package com.vivo.push.util;

public class VivoPushException extends Exception {
    public VivoPushException(String message) {
        super(message);
    }
}
