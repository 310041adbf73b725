package com.torbedor.iReader.DB;

/**
 * Settings of listening (the book and album last played, whether it is playing), in their own
 * file.
 */
public class PrefsStore extends SPHelper {

    private static volatile PrefsStore instance;

    private PrefsStore() {
        super("com.torbedor.iReader.SP.ting");
    }

    public static PrefsStore getInstance() {
        if (instance == null) {
            synchronized (PrefsStore.class) {
                if (instance == null) {
                    instance = new PrefsStore();
                }
            }
        }
        return instance;
    }
}
