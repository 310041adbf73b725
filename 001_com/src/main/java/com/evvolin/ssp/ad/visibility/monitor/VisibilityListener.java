/*
 * Callbacks for a tracked view, keyed by its integer index: viewable or timed out.
 */
package com.evvolin.ssp.ad.visibility.monitor;

public interface VisibilityListener {
    void onViewAbility(int adHash);

    void onTimeout(int adHash);
}
