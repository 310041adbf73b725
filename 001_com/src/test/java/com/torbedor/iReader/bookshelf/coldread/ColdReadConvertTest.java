package com.torbedor.iReader.bookshelf.coldread;

import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.bookshelf.item.BookshelfItem;

import app.ixdatra.IxdaTraDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A short play put on the shelf is stamped with the time it was put there. */
@RunWith(RobolectricTestRunner.class)
public class ColdReadConvertTest {

    @Test
    public void theShelfEntryOfAnEpisodeCarriesTheWallClockTime() {
        long before = System.currentTimeMillis();

        BookshelfItem item = ColdReadConvertKt.toBookshelfItem(new IxdaTraDetail.EpisodeItem());

        assertTrue(item.getUpdateTime() >= before);
        assertTrue(item.getUpdateTime() <= System.currentTimeMillis());
    }
}
