package com.torbedor.iReader.dict;

/**
 * A dictionary lookup's result: for an English word its phonetic symbols with the meanings by part
 * of speech, and its inflections; for a Chinese character its spellings and meanings.
 */
public class DictParaphrasisInfo {

    /** Inflections of an English word. */
    public class DictBxInfo {
        /**
         * These classes are inner, not static, so an instance is made through an enclosing object,
         * e.g. info.new DictBxInfo().
         */
        public String mPast;
        public String mIng;
        public String mDone;
        public String mThird;
        public String mPl;
        public String mEr;
        public String mEst;
    }

    /** Meanings of one part of speech. */
    public class DictCxsInfo {
        public String mCx;
        /**
         * One string per meaning.
         */
        public String[] mJxs;
    }

    /** A set of phonetic symbols (American, British, other) with the meanings. */
    public class DictYbsInfo {
        public String mKkFy;
        public String mDjFy;
        public String mCoFy;
        public DictCxsInfo[] mCxsInfo;
    }

    /** One spelling (pinyin) of a Chinese character with its meanings. */
    public class CCSpell {
        public String mSpell;
        public String mPhrase;
        public String[] mMeans;
        public String mAntonym;
        public String mSynonym;
        public String[] mWords;
        public String mSentences;
        public String mUsage;
    }

    /** A Chinese character: its radical, strokes, structure and spellings. */
    public class CCMeanInfo {
        public int mType;
        public String mRadical;
        public String mCompose;
        public String mStrokes;
        public String mWord;
        public String mWubi;
        public String mStructure;
        public CCSpell[] mSpells;
    }

    /**
     * Used for an English word; the CC fields are used for Chinese characters.
     */
    public DictYbsInfo[] mYbsInfos;
    public DictBxInfo mBxInfo;
    public CCMeanInfo mCCInfo;
    /** The Chinese character meanings, one per character. */
    public CCMeanInfo[] mCCInfos;
}
