package com.torbedor.iReader.read.TtsNew.listener;

import android.content.Context;
import android.view.View;

import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;

/** One book of the listening page's similar-books row (PlayerRecommendLayout). */
public interface ITTSHorizontalRecommend {
    /** Builds the item for the given width in pixels. */
    void init(Context context, int itemWidth);

    /**
     * Fills the item with one recommended book.
     */
    void setBean(TTSPlayPage.RecommendItemBean bean);

    /** The item's own play button, or null when it has none. */
    View getPlayButton();

    /**
     * The listener is told when this item comes into view.
     */
    void setExposeListener(ListenRecommendExposeListener listener);
}
