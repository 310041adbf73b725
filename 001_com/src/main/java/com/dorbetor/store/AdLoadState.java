/*
 * Mutable holder for one ad load: validity flag, request and show counters, and start time.
 */
package com.dorbetor.store;

public class AdLoadState {

    public boolean valid = false;

    public CountedTime requestState = new CountedTime();

    public CountedTime showState = new CountedTime();

    public long startTime;

}
