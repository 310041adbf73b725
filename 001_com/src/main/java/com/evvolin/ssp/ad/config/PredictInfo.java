package com.evvolin.ssp.ad.config;

/** One row of the predict table (t_ubixad_dp_admeta_predict), keyed by tag id. */
public class PredictInfo {
    public String tagId;
    public int isAllowed;
    public int isPopup;
    public int isLaunched;
    public int isReturned;
    public long duration;
    public String predictValue;
    public String extra;
    public long updateTime;
}
