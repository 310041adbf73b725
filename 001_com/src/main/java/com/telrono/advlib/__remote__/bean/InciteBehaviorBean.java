package com.telrono.advlib.__remote__.bean;

import java.io.Serializable;

/**
 * How a reward ad was shown: the experiment feature it was shown with (e.g. "882844").
 */
public class InciteBehaviorBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Never null: it is "" by default, and a null passed to the constructor becomes "".
     */
    private String featureId = "";

    public InciteBehaviorBean() {
    }

    public InciteBehaviorBean(String featureId) {
        this.featureId = featureId == null ? "" : featureId;
    }

    public String getFeatureId() {
        return featureId;
    }
}
