/*
 * Takes the first or last frame of a video as a Bitmap using MediaMetadataRetriever. The outcome
 * is wrapped in a Result2 that carries the bitmap or the error, the source type and the start
 * time. Callers chain newInstance, setSourceType and setDataSource, then call extractFrame. The
 * retriever is created in the constructor and released at the end of extractFrame, so one instance
 * serves one extraction.
 */
package com.miui.zeus.mimo.sdk;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

import mimo_1011.strings.codec.StringDecoder;

/**
 * 视频帧提取工具
 */
public class VideoFrameExtractor {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Marker annotations with source retention: the compiler drops them, so they only document
     * which int constants a parameter takes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceType {
    }

    public static final int SOURCE_FILE = 1;
    public static final int SOURCE_URL = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface FrameMode {
    }

    public static final int FRAME_FIRST = 1;
    public static final int FRAME_LAST = 3;

    /**
     * Starts at 0, which matches neither source constant; unless setSourceType is called first,
     * extractFrame sets no data source.
     */
    private int sourceType;

    private String dataSource;
    private MediaMetadataRetriever retriever;

    private VideoFrameExtractor() {
        this.retriever = new MediaMetadataRetriever();
    }

    public static VideoFrameExtractor newInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1922, new Class[0], VideoFrameExtractor.class);
        if (result.isSupported) {
            return (VideoFrameExtractor) result.result;
        }
        return new VideoFrameExtractor();
    }

    public VideoFrameExtractor setSourceType(@SourceType int sourceType) {
        this.sourceType = sourceType;
        return this;
    }


    public VideoFrameExtractor setDataSource(String dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    /**
     * 提取视频指定帧
     *
     * @param index 帧类型
     * @return Result2
     */
    public Result2<Bitmap> extractFrame(@FrameMode int index) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{Integer.valueOf(index)}, this, changeQuickRedirect, false, 1923, new Class[]{Integer.TYPE}, Result2.class);
        if (result.isSupported) {
            return (Result2) result.result;
        }
        // This is the start time stored in the result, not an elapsed duration.
        long sTimeMills = System.currentTimeMillis();
        // An empty or null source returns a failure before the try, so the finally block does not
        // run and the retriever is not released on this path.
        if (TextUtils.isEmpty(dataSource)) {
            NullPointerException error = new NullPointerException(StringDecoder.decrypt(new byte[]{}, ""));
            return Result2.failure(error, sourceType, sTimeMills);
        }

        try {
            switch (sourceType) {
                case SOURCE_FILE:
                    // A file path source is set directly, and a url source is set with an empty
                    // header map; any other source type leaves the retriever without a source.
                    retriever.setDataSource(dataSource);
                    break;
                case SOURCE_URL:
                    retriever.setDataSource(dataSource, new HashMap<String, String>());
                    break;
            }

            Bitmap bitmap = null;
            // A frame mode other than 1 or 3 leaves bitmap null, which is still wrapped by
            // success; that result's isSuccess then reports false.
            switch (index) {
                case FRAME_FIRST:
                    bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);
                    break;
                case FRAME_LAST:
                    // Duration metadata is in milliseconds and getFrameAtTime takes microseconds,
                    // hence the factor 1000: a duration of 15000 becomes 15000000 us. A missing or
                    // unparsable duration stays 0 and yields the frame at time 0.
                    String sDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    long value = 0;
                    try {
                        value = Long.parseLong(sDuration);
                    } catch (Exception e) {
                    }

                    bitmap = retriever.getFrameAtTime(value * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                    break;
            }

            return Result2.success(bitmap, sourceType, sTimeMills);
        } catch (Exception e) {
            return Result2.failure(e, sourceType, sTimeMills);
        } finally {
            // Releases and nulls the retriever after any attempt that entered the try, so later
            // calls on the same instance have no retriever to use.
            try {
                if (null != retriever) {
                    retriever.release();
                    retriever = null;
                }
            } catch (Exception e) {

            }
        }
    }


    /**
     * Outcome holder built only through success or failure: one sets the value, the other the
     * error. Both keep the source type and the start timestamp.
     */
    public static class Result2<T> {
        public static ChangeQuickRedirect changeQuickRedirect;

        private final long timestamp;
        private T value;
        private int type;
        private Exception error;

        private Result2(T value, @SourceType int type, long timestamp) {
            this.value = value;
            this.type = type;

            this.timestamp = timestamp;
        }

        private Result2(Exception error, @SourceType int type, long timestamp) {
            this.error = error;
            this.type = type;

            this.timestamp = timestamp;
        }

        public static <T> Result2<T> success(T value, @SourceType int type, long timestamp) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{value, Integer.valueOf(type), Long.valueOf(timestamp)}, null, changeQuickRedirect, true, 1924, new Class[]{Object.class, Integer.TYPE, Long.TYPE}, Result2.class);
            if (result.isSupported) {
                return (Result2) result.result;
            }
            return new Result2<T>(value, type, timestamp);
        }

        public T getValue() {
            return value;
        }

        public String getErrorMessage() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1926, new Class[0], String.class);
            if (result.isSupported) {
                return (String) result.result;
            }
            // Returns null for success results and for errors that carry no message.
            if (null != error) {
                return error.getMessage();
            }

            return null;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public int getType() {
            return type;
        }

        /**
         * Success needs a non-null value and no error, so a success built with a null bitmap
         * reports false.
         */
        public boolean isSuccess() {
            return null != value && error == null;
        }

        public static <T> Result2<T> failure(Exception error, @SourceType int type, long timestamp) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{error, Integer.valueOf(type), Long.valueOf(timestamp)}, null, changeQuickRedirect, true, 1925, new Class[]{Exception.class, Integer.TYPE, Long.TYPE}, Result2.class);
            if (result.isSupported) {
                return (Result2) result.result;
            }
            return new Result2<T>(error, type, timestamp);
        }
    }

}
