package com.torbedor.iReader.dict;

/** The answer to a word lookup. */
public interface TranslateWordListener {
    /**
     * Called with the lookup's result.
     */
    void TranslateOk(DictParaphrasisInfo info);

    /**
     * Called when the word cannot be looked up.
     */
    void TranslateError();
}
