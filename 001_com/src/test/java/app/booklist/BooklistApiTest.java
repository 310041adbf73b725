package app.booklist;

import static org.junit.Assert.assertEquals;

import com.torbedor.iReader.online.ui.booklist.BookListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "my book lists" page answer, as BookListRepository.fetchMyBookList reads it. */
@RunWith(RobolectricTestRunner.class)
public class BooklistApiTest {

    @Test
    public void aSuccessfulPageWithoutBookListsReadsAsAnEmptyPage() {
        PageResult<BookListItem[]> page = new BooklistApi().parseBooklistPage(
                "{\"code\":0,\"msg\":\"ok\",\"body\":{\"total\":0}}", "");

        assertEquals(0, page.code);
        assertEquals(0, page.data.length);
    }
}
