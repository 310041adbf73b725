package com.torbedor.iReader.voice.entity;

/**
 * The fee server's answer for an audio chapter: status (3 means it must be bought), the download
 * rights when it may be played, the order to open when it must be bought, and the preview clip.
 */
public class ClubFeeBean {

    /**
     * Only status 3 has a meaning here; other values are kept as sent.
     */
    public int mStatus;
    public DownloadInfo mDownloadInfo;
    public OrderInfo mOrderInfo;
    /** "Y" when only a preview may be played. */
    public String isPreview;
    public String preAudioUrl;
    public int preAudioDuration;
    /**
     * preAudioDuration belongs to the preview clip at preAudioUrl, and audioDuration to the whole
     * chapter.
     */
    public int audioDuration;

    /** Where and with which token the chapter may be fetched. */
    public static class DownloadInfo {
        public String mDownloadUrl;
        public String mToken;
        /** Token type. */
        public String mType;
        public int isHighQuality;
        public String mVipCode;
        public int mDrmStatus;
    }

    /** The page that sells the chapter. */
    public static class OrderInfo {
        public String mUrl;
    }
}
