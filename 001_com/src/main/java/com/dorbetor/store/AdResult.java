/*
 * Extends AdData with a single public rewardVerified flag that callers can set on a result.
 */
package com.dorbetor.store;

public class AdResult<T> extends AdData<T> {
    public boolean rewardVerified;
}
