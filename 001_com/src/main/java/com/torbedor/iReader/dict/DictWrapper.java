package com.torbedor.iReader.dict;

/**
 * The app's one dictionary, set up from the dictionary plugin's folder.
 */
public class DictWrapper {

    /**
     * One DictSearcher shared by every caller; initDict sets where its data is.
     */
    private static final DictApi DICT = new DictSearcher();

    private DictWrapper() {
    }

    public static void initDict(String dictDir, boolean fuzzy) {
        DICT.setStorageRoot(dictDir, fuzzy);
    }

    public static void translateWord(String word, TranslateWordListener listener) {
        DICT.translateWord(word, listener);
    }

    public static String generateBaikeSearchUrl(String text) {
        return DICT.generateBaikeSearchUrl(text);
    }

    public static String generateIcibaSearchUrl(String text) {
        return DICT.buildIcibaUrl(text);
    }
}
