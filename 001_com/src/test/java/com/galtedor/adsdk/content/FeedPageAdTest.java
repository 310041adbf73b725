package com.galtedor.adsdk.content;

import static org.junit.Assert.assertEquals;

import com.galtedor.adsdk.comm.AdRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FeedPageAdTest {

    @Test
    public void loadWithEmptySlotIdReportsAnError() {
        final List<Integer> errors = new ArrayList<>();
        FeedPageAd ad = new FeedPageAd(null, "media-1", "", new FeedPageAd.FeedPageAdListener() {
            @Override
            public void onPageLoaded(FeedPageAdData data) {
            }

            @Override
            public void onADError(int errorCode) {
                errors.add(errorCode);
            }
        });

        ad.loadAd();

        assertEquals(1, errors.size());
        assertEquals(AdRequest.ERROR_NO_AD, (int) errors.get(0));
    }
}
