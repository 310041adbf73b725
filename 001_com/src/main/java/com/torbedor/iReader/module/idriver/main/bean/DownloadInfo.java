package com.torbedor.iReader.module.idriver.main.bean;

/**
 * A download's state as the host reports it to a module: status, sizes and progress (0..1).
 */
public class DownloadInfo {

    public int mStatus;
    public long mCurrSize;
    public long mTotalSize;
    /**
     * A fraction done, 0..1 (0.5 is half), not a percent.
     */
    public double mPercentage;
}
