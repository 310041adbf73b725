package com.torbedor.iReader.bookshelf.search;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The full pinyin of names, for searching the local shelf by pinyin: Chinese characters become
 * their pinyin syllables without tones, joined without spaces, in lower case; other characters
 * stay as they are.
 */
public class SearchLocalBookUtil {

    private static Transliterator transliterator;

    private static synchronized Transliterator transliterator() {
        if (transliterator == null) {
            // Built once on first use. Han-Latin gives pinyin with tone marks, and Latin-ASCII
            // then strips the marks.
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator;
    }

    /** "" for a null or empty name. */
    public static String getPinYin(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String latin;
        try {
            latin = transliterator().transliterate(name);
        } catch (Throwable e) {
            latin = name;
        }
        // Only plain spaces are removed, e.g. "中国" gives "zhong guo" and then "zhongguo".
        return latin.replace(" ", "").toLowerCase(Locale.ROOT);
    }
}
