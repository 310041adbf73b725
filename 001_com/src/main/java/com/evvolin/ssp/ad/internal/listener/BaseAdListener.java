package com.evvolin.ssp.ad.internal.listener;

/** Marks the SDK-internal listeners an ad view reports to. */
public interface BaseAdListener {
}
