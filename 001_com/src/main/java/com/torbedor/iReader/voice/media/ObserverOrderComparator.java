package com.torbedor.iReader.voice.media;

import java.util.Comparator;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Orders player observers by weight, lowest first. Weights 0 and 1 belong to the built-in
 * observers; observers added later get increasing weights from nextWeight, so they are told in
 * the order they were added.
 */
public class ObserverOrderComparator implements Comparator<PlayerListener> {

    /**
     * Starts at 1, so the first nextWeight is 2, above the built-in weights 0 and 1.
     */
    private static final AtomicInteger WEIGHT = new AtomicInteger(1);

    public static int nextWeight() {
        return WEIGHT.incrementAndGet();
    }

    @Override
    public int compare(PlayerListener a, PlayerListener b) {
        // Integer.compare cannot overflow the way a - b can. Equal weights compare as 0, which an
        // ordered set treats as the same observer.
        return Integer.compare(a.getWeight(), b.getWeight());
    }
}
