package com.dorbetor.store;

import com.ubixnow.adtype.paster.custom.UMNCustomPasterAd;

import java.util.ArrayList;
import java.util.List;

/**
 * The paster ads one source delivered for a request.
 */
public class PasterAdGroup extends AdData<Object> {
    /**
     * Starts as an empty list, so readers can iterate it before any ad is added.
     */
    public List<UMNCustomPasterAd> ads = new ArrayList<>();
}
