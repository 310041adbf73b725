package com.ta.utdid2.device;

import android.content.Context;

/**
 * The UTDID device identifier of the bundled analytics part. No identifier is made here: the
 * answer is always empty, and callers send an empty value.
 */
public class UTDevice {

    public static String getUtdid(Context context) {
        return "";
    }
}
