package com.torbedor.iReader.read.Book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Opening a book picks its class by the file's extension (BaseBook.createBook, as the reader calls it). */
@RunWith(RobolectricTestRunner.class)
public class CreateBookTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** File name, the class createBook gives it, and the type its new shelf record gets. */
    private static final Object[][] FORMATS = {
            {"a.txt", TxtBook.class, 1},
            {"b.TXT", TxtBook.class, 1},
            {"c.umd", UmdBook.class, 2},
            {"d.chm", ChmBook.class, 3},
            {"e.epub", LocalFileBook.class, 5},
            {"f.opub", OpubBook.class, 5},
            {"g.ebk2", StreamingBook.class, 8},
            {"h.ebk3", Ebk3Book.class, 9},
            {"i.zyepub", SerializedEpubBook.class, 24},
            {"j.mobi", MobiBook.class, 25},
            // anything else is read as plain text
            {"k.pdf", TxtBook.class, 1},
            {"noext", TxtBook.class, 1},
    };

    @Test
    public void eachExtensionGetsItsBookClassAndUnknownOnesAreText() throws Exception {
        // The rows include an upper-case extension and a file with no extension. epub and opub
        // share type 5 but not a class.
        for (Object[] row : FORMATS) {
            // The files are created empty, so only the name decides the class here.
            String path = folder.newFile((String) row[0]).getPath();

            BaseBook book = BaseBook.createBook(path);

            // The row's file name is the assertion message, so a failure names its row.
            assertEquals((String) row[0], row[1], book.getClass());
            assertEquals((String) row[0], ((Integer) row[2]).intValue(), book.getBookItem().mType);
        }
    }

    @Test
    public void noFileOrNoPathGivesNoBook() {
        // A valid path to a file that does not exist gives null, and so does a null path, without
        // throwing.
        assertNull(BaseBook.createBook(new File(folder.getRoot(), "gone.epub").getPath()));
        assertNull(BaseBook.createBook(null));
    }
}
