package com.telrono.advlib.__remote__.core.common.util;

import java.util.ArrayList;
import java.util.List;

/** List values sent with requests. */
public final class ListUtils {
    private ListUtils() {
    }

    /** Ids of the A/B tests this device is in: it joins none, so the list is empty (a new one each call). */
    public static List<Integer> getAbTestHitIds() {
        return new ArrayList<>();
    }
}
