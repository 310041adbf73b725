package com.torbedor.iReader.read.util;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reading engine may call the chapter-end provider after the reader released it. */
@RunWith(RobolectricTestRunner.class)
public class ChapterEndAdProviderTest {

    @Test
    public void aReleasedProviderAnswersPageChangesAndFooterRequestsWithNothing() {
        ChapterEndAdProvider provider = new ChapterEndAdProvider();
        provider.cancel();
        provider.onPageChanged();
        assertNull(provider.loadChapterFooterAdItem(0));
    }
}
