package com.dorbetor.store;

/** What a {@link MaterialProcessor} fetches: the start-up config, or ad material data. */
public enum ProcessType {
    INIT,
    REQUESTAD
}
