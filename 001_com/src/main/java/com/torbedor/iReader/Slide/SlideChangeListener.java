package com.torbedor.iReader.Slide;

import java.util.ArrayList;

/**
 * Told when the server sends new slide config or a new experience-member ranking.
 */
public interface SlideChangeListener {
    /**
     * The slides arrive grouped, in config order.
     */
    void onSlidesUpdate(ArrayList<SlideGroup> slides);

    void onRankingUpdate(String ranking);
}
