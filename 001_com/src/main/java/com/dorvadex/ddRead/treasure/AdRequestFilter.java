/*
 * Declares one check that decides whether an ad request with the given parameters should be made.
 */
package com.dorvadex.ddRead.treasure;

import com.dorvadex.ddRead.task.AdRequestResult;
import com.telrono.advlib.core.AdRequestParam;

public interface AdRequestFilter {
    boolean shouldRequest(AdRequestParam param, AdRequestResult.Callback callback);
}
