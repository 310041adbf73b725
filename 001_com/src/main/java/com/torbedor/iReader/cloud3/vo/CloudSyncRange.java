/*
 * Holds the start and end times of a sync range and a count.
 */
package com.torbedor.iReader.cloud3.vo;

/**
 * 云同步用到的实体类
 * 
 */
public class CloudSyncRange
{

    // 同步起始时间
    public long startTime;

    // 同步结束时间
    public long endTime;

    public int count;

}
