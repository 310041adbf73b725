package com.torbedor.iReader.read.TtsNew.bean;

import com.torbedor.iReader.read.TtsNew.listener.OnPlayControlClickedListener;
import com.torbedor.iReader.read.TtsNew.listener.OnStopTrackingThumbListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the TTS player page: the header with the book (VoicePlay), the play controls
 * (ControlBean), a feed ad, the similar-books recommendation, and other page information.
 */
public class TTSPlayPage {

    /** The header: the book, the chapter, and the free listening time left. */
    public static class VoicePlay extends HolderBean {
        public int bookId;
        public String bookName;
        public String bookCoverUrl;
        public String chapterName;
        /** Free listening time left, in ms. */
        public long remainFreeTime;
        public boolean isShowTimer;
        public boolean isInBookShelf;
        public boolean canUnlock;
        public boolean isForbidTTS;

        /**
         * This fixed type makes the adapter show the bean with the header holder.
         */
        @Override
        public String getHolderType() {
            return TYPE_HEADER;
        }
    }

    /** The play controls: progress, speed, voice, chapter buttons and download. */
    public static class ControlBean extends HolderBean {
        public boolean isInBookShelf;
        /** Duration of the chapter and position in it, in ms. */
        public int totalDuration;
        public int progress;
        public int playStatus;
        public String speed;
        public String voiceName;
        public String alarmText;
        public String menuCount;
        public boolean isSeekEnable;
        public boolean isHasPreChap;
        public boolean isHasNextChap;
        public boolean isHasDownload;
        /** A View visibility; the download entry is hidden until shown. */
        public int downloadVisible = android.view.View.GONE;
        public String downloadText;
        public OnPlayControlClickedListener onPlayControlClickedListener;
        public OnStopTrackingThumbListener onStopTrackingThumbListener;

        @Override
        public String getHolderType() {
            return TYPE_CONTROL;
        }
    }

    /** A feed ad row. */
    public static class FeedAdBean extends HolderBean {
        public int position;
        public boolean exposed;
        public boolean isFree;

        @Override
        public String getHolderType() {
            return TYPE_FEED_AD;
        }
    }

    /** A book of the similar-books row. */
    public static class RecommendItemBean {
        public String id;
        public String name;
        public String author;
        public String picUrl;
        public String url;
        public int bookType;
        public boolean isExposed;

        public int getIdInt() {
            // A null or non-numeric id gives 0, because parseInt throws NumberFormatException for
            // both.
            try {
                return Integer.parseInt(id);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** The similar-books row. */
    public static class RecommendBean extends HolderBean {
        public String title;
        public boolean isFree;
        /**
         * Starts empty, not null, so callers can add to it and iterate it directly.
         */
        public List<RecommendItemBean> books = new ArrayList<>();

        @Override
        public String getHolderType() {
            return TYPE_RECOMMEND;
        }
    }

    /** Other information of the page. */
    public static class OtherInfo {
        public boolean isFree;
    }
}
