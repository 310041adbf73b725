package com.telrono.advlib.__remote__.core.proto.response;

import com.telrono.advlib.__remote__.utils.JSONBeanFrm;

import java.util.ArrayList;
import java.util.List;

/**
 * Monitor urls sent at one second of an ad's show or video (e.g. the urls of second 5).
 */
public class StepImp extends JSONBeanFrm {
    private static final long serialVersionUID = 1L;

    /** The second the urls are sent at. */
    public int time;
    public List<String> imp_url = new ArrayList<>();

    /**
     * Leaves time at 0 with an empty list that can be added to.
     */
    public StepImp() {
    }

    public StepImp(int time, List<String> imp_url) {
        this.time = time;
        // The list is kept as given; a null list here replaces the empty default.
        this.imp_url = imp_url;
    }
}
