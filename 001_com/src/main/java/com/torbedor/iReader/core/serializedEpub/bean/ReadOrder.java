package com.torbedor.iReader.core.serializedEpub.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * A read order: the "Data" of a download / read command. It tells which chapter to fetch
 * (DownloadInfo), how it is charged (Charging), and for locked chapters how they can be unlocked.
 * The reader keeps the orders it was sent per book and chapter, with the time they came in.
 */
public class ReadOrder implements Serializable {

    /** An order older than this is asked for again before it is acted on. */
    private static final long ORDER_EXPIRE_MILLIS = 30 * 60 * 1000L;

    /** Fee type of a chapter behind a lock (unlocked by video, gold or vip). */
    public static final int FEE_TYPE_LOCK = 4;

    /** The "Charging" part: the price and how the chapter is paid. */
    public static class ChargingInfo implements Serializable {
        @JSONField(name = "Price")
        public float price;
        @JSONField(name = "FeeType")
        public int feeType;
        @JSONField(name = "OrderUrl")
        public String orderUrl;
        /** How many chapters may be fetched ahead in the background. */
        @JSONField(name = "NextCacheMaxNum")
        public int nextCacheMaxNum;
        /** 1: the chapter may show ads (the default when the server leaves it out). */
        @JSONField(name = "showAd")
        public int showAd = 1;

        @Override
        public String toString() {
            return "ChargingInfo{price=" + price + ", feeType=" + feeType + ", orderUrl=" + orderUrl
                    + ", nextCacheMaxNum=" + nextCacheMaxNum + ", showAd=" + showAd + "}";
        }
    }

    /** The command's action (download, order, online reading, ...), set by the dispatcher. */
    public String action;
    /** Opens the book straight in listen mode. */
    public boolean isOpenTTSDirect;

    @JSONField(name = "bookCatalog")
    public BookCatalog bookCatalog;
    @JSONField(name = "Charging")
    public ChargingInfo chargingInfo;
    @JSONField(name = "DownloadInfo")
    public DownloadInfo downloadInfo;
    @JSONField(name = "Ext")
    public OrderExt ext;
    @JSONField(name = "LockInfo")
    public LockInfo lockInfo;
    @JSONField(name = "FeePreInfo")
    public FeePreInfo mFeePreInfo;

    /** For a chapter pack download: what is bought. */
    public IxbeBexFeeInfo mIxbeBexInfo;
    /** The chapter's preview text as HTML, or the load-error marker. */
    public String mPreReadValue;
    /** When the order was stored (ms); 0 while it is not. */
    public long timeStamp;

    private boolean isLockFee() {
        // All three conditions are needed. A lock fee type without LockInfo counts as no lock, and
        // lockInfo is non-null whenever this returns true.
        return chargingInfo != null && chargingInfo.feeType == FEE_TYPE_LOCK && lockInfo != null;
    }

    /** A locked chapter still to be unlocked. */
    public boolean isLockPage() {
        // A lock page needs an orderId. A given chapter is never a lock page, even when its
        // orderId is valid.
        return isLockFee() && lockInfo.isValid() && !lockInfo.isGiveStatus();
    }

    /** A locked chapter the user was given: it only asks to read on. */
    public boolean isGiftPage() {
        // Unlike isLockPage, this does not require an orderId.
        return isLockFee() && lockInfo.isGiveStatus();
    }

    /** Never stored, or stored too long ago to be trusted. */
    public boolean isExpiredOrder() {
        // The limit is 30 minutes. An order stored 1,800,000 ms ago is still fresh, and at
        // 1,800,001 ms it is expired. A zero or negative stamp counts as expired at once.
        return timeStamp <= 0 || System.currentTimeMillis() - timeStamp > ORDER_EXPIRE_MILLIS;
    }

    @Override
    public String toString() {
        // Ids print as 0 when DownloadInfo is missing, so logging never throws on a partial order.
        return "ReadOrder{action=" + action + ", chargingInfo=" + chargingInfo
                + ", bookId=" + (downloadInfo == null ? 0 : downloadInfo.bookId)
                + ", chapterId=" + (downloadInfo == null ? 0 : downloadInfo.chapterId)
                + ", timeStamp=" + timeStamp + "}";
    }
}
