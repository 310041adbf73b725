package com.torbedor.iReader.online.ui.booklist.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The book list detail and its reply page as the server sends them. */
@RunWith(RobolectricTestRunner.class)
public class BooklistJsonParserTest {

    @Test
    public void detailWithoutTagsIsStillParsed() throws Exception {
        BeanDetail detail = BooklistJsonParser.parseBooklistDetail(
                new JSONObject("{\"id\":\"77\",\"name\":\"Summer reads\",\"total\":2}"));

        assertNotNull(detail);
        assertEquals("Summer reads", detail.mBeanUpdate.mName);
    }

    @Test
    public void replyPageWithOnlyNewRepliesListsThem() throws Exception {
        BookListResult result = BooklistJsonParser.parseReplenishPage(new JSONObject(
                "{\"new\":{\"count\":1,\"list\":[{\"book_id\":\"9\",\"name\":\"Dune\"}]}}"));

        assertEquals(0, result.mHotCount);
        assertEquals(1, result.mNewCount);
        assertEquals(1, result.mBooks.size());
        assertEquals("Dune", result.mBooks.get(0).mBookName);
    }
}
