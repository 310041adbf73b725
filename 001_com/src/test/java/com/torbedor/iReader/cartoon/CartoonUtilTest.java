package com.torbedor.iReader.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CartoonUtilTest {

    /** A chapter head with a tall page: the page is cut into slices of 1000 and the reader turns to line mode. */
    @Test
    public void tallPageIsCutIntoSlicesWithRunningIndexes() {
        CartoonPaintHead head = CartoonUtil.parseHeader2("{\"bookID\":\"77\",\"bookName\":\"B\",\"chapID\":4,\"chapName\":\"C\","
                + "\"pageList\":["
                + "{\"index\":1,\"type\":\"t\",\"url\":\"u1\",\"width\":800,\"height\":2500},"
                + "{\"index\":2,\"type\":\"t\",\"url\":\"u2\",\"width\":800,\"height\":900}]}");

        List<CartoonPaintHead.Page> pages = head.mPages;
        assertEquals(4, pages.size());
        int[] heights = {1000, 1000, 500, 900};
        int[] starts = {0, 1000, 2000, 0};
        for (int i = 0; i < 4; i++) {
            assertEquals(i + 1, pages.get(i).pageIndex);
            assertEquals(heights[i], pages.get(i).height);
            assertEquals(starts[i], pages.get(i).rotation);
        }
        assertEquals("u1", pages.get(2).pageTitle);
        assertEquals("u2", pages.get(3).pageTitle);
        assertTrue(head.isCartoonLine());
    }

    /** A head without its required fields is no head at all. */
    @Test
    public void headWithoutPageListIsRejected() {
        assertNull(CartoonUtil.parseHeader2("{\"bookID\":\"77\",\"bookName\":\"B\",\"chapID\":4,\"chapName\":\"C\"}"));
    }

    /** The stored read position reads back as the chapter and page it was written with; junk gives chapter 1, page 1. */
    @Test
    public void readPositionRoundTrips() {
        com.torbedor.iReader.read.Book.BookItem book = new com.torbedor.iReader.read.Book.BookItem("x");
        CartoonUtil.setReadPosition(book, 12, 5);
        int[] pos = CartoonUtil.parseReadPosition(book.mReadPosition);
        assertEquals(12, pos[0]);
        assertEquals(5, pos[1]);
        int[] junk = CartoonUtil.parseReadPosition("12-5");
        assertEquals(1, junk[0]);
        assertEquals(1, junk[1]);
    }

    /** A chapter list without a displayName takes the book name and keeps its chapters. */
    @Test
    public void chapterListWithoutDisplayNameUsesBookName() throws Exception {
        ParserPaints paints = CartoonUtil.parsePaints("{\"attr\":{\"bookId\":\"77\",\"bookName\":\"Moon\",\"totalcp\":2,"
                + "\"author\":\"A\",\"cs\":\"N\",\"version\":1},"
                + "\"chapters\":[{\"id\":1,\"chapterName\":\"One\"},{\"id\":2,\"chapterName\":\"Two\"}]}");
        assertEquals("Moon", paints.mCartoonName);
        assertEquals(2, paints.getSize());
    }
}
