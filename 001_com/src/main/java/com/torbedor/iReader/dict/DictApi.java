package com.torbedor.iReader.dict;

/**
 * The dictionary the reader looks words up in: offline lookup, and links to online dictionaries.
 */
public interface DictApi {
    /** Sets where the dictionary data is; fuzzy allows near matches. */
    void setStorageRoot(String root, boolean fuzzy);

    /**
     * A link to the iciba online dictionary for the text.
     */
    String buildIcibaUrl(String text);

    /**
     * A link to a Baike search for the text.
     */
    String generateBaikeSearchUrl(String text);

    /** Starts loading the text's definition ahead of the request. */
    void prefetch(String text);

    /**
     * The answer comes through the listener.
     */
    void translateWord(String text, TranslateWordListener listener);
}
