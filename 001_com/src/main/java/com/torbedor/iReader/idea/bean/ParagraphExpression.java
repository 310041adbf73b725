package com.torbedor.iReader.idea.bean;

import android.util.SparseArray;

/**
 * The emoji reactions to one paragraph: for each emoji how many readers clicked it (clickNum) and
 * whether the user did (userNum), and the emoji shown on the paragraph (the active one).
 */
public class ParagraphExpression {

    /** Counts of one emoji. */
    public static class EmojiNum {
        public final int emojiId;
        /** The emoji itself; null when the emoji config does not know the id. */
        public final ParagraphEmoji mEmoji;
        public int clickNum;
        public int userNum;

        public EmojiNum(int emojiId) {
            this.emojiId = emojiId;
            this.mEmoji = ParagraphEmoji.getEmoji(emojiId);
        }
    }

    public int mBookId;
    public int mChapId;
    public int mParagraphId;
    /** The emoji shown on the paragraph; 0 for none. */
    public int mActiveEmojiId;

    private final SparseArray<EmojiNum> mEmojiNums = new SparseArray<>();

    /** The counts of the emoji, created empty when there are none yet. */
    public synchronized EmojiNum getEmojiNum(int emojiId) {
        // The new entry is stored, so later calls return the same object and its counts persist.
        EmojiNum num = mEmojiNums.get(emojiId);
        if (num == null) {
            num = new EmojiNum(emojiId);
            mEmojiNums.put(emojiId, num);
        }
        return num;
    }

    /** The counts of the active emoji; null when none is active. */
    public synchronized EmojiNum getActiveEmojiNum() {
        // Also null when the active emoji has no entry yet; this does not create one.
        return mActiveEmojiId == 0 ? null : mEmojiNums.get(mActiveEmojiId);
    }
}
