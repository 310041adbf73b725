package com.torbedor.iReader.read.ui.bean;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * What the server says about the book being read: whether it is owned (asset) or free, how it is
 * sold (fee unit and type), the reader's category, and the chapter-end configuration, which is
 * kept per book for the chapter-end book recommendation.
 */
public class ReadUiBean {

    /** The chapter-end configuration (JSON) by book key. */
    private static final Map<String, String> CHAPTER_END_CONF = new HashMap<>();

    /** Category and label of the book, for the reading page's content. */
    public static class PageContent {
        private final String category;
        private final String label;

        public PageContent(String category, String label) {
            this.category = category;
            this.label = label;
        }

        public String getCategory() {
            return category;
        }

        public String getLabel() {
            return label;
        }
    }

    public boolean isAsset;
    public boolean isFree;
    /** How the book is sold; -1 when the server did not say. */
    public int feeUnit = -1;
    public int feeType;
    public String sex;
    /**
     * true unless the server turns it off.
     */
    public boolean enabled = true;
    public int type;
    public int chapterId;
    public int chapterTotal;
    public boolean privileged;
    public PageContent pageContent;

    /** Keeps the book's chapter-end configuration. */
    public void parseChapterEndConf(String bookKey, String config) {
        if (TextUtils.isEmpty(bookKey)) {
            return;
        }
        synchronized (CHAPTER_END_CONF) {
            if (TextUtils.isEmpty(config)) {
                CHAPTER_END_CONF.remove(bookKey);
            } else {
                CHAPTER_END_CONF.put(bookKey, config);
            }
        }
    }

    /** The chapter-end book recommendation configuration of the book; "" when there is none. */
    public static String getRecBookKey(String bookKey) {
        synchronized (CHAPTER_END_CONF) {
            String config = CHAPTER_END_CONF.get(bookKey);
            return config == null ? "" : config;
        }
    }

    /**
     * Same result as getRecBookKey.
     */
    public static String buildRecBookConfig(String bookKey) {
        return getRecBookKey(bookKey);
    }

    public static void clear(String bookKey) {
        synchronized (CHAPTER_END_CONF) {
            CHAPTER_END_CONF.remove(bookKey);
        }
    }

    /** Sub-category of the chapter's book, for ad targeting. */
    public String subCategory;

    /**
     * null when pageContent was never set.
     */
    public String getCategory() {
        return pageContent == null ? null : pageContent.getCategory();
    }

    public String getSubCategory() {
        return subCategory;
    }

    public String getLabel() {
        return pageContent == null ? null : pageContent.getLabel();
    }
}
