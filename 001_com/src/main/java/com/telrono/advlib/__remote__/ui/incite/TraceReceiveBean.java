package com.telrono.advlib.__remote__.ui.incite;

import java.io.Serializable;

/**
 * What the trace reports of an ad (e.g. its win and loss notices) name it by: the search id of the
 * request and the ad's idea id.
 */
public class TraceReceiveBean implements Serializable {
    /**
     * Fixed so serialized beans stay readable as long as the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    public final String searchId;
    public final int ideaId;

    public TraceReceiveBean(String searchId, int ideaId) {
        // A null search id becomes empty, so searchId is never null.
        this.searchId = searchId == null ? "" : searchId;
        this.ideaId = ideaId;
    }
}
