package app.idea;

import static org.junit.Assert.assertEquals;

import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A paragraph idea saved with its highlight keeps the book it belongs to. */
@RunWith(RobolectricTestRunner.class)
public class ParagraphIdeaDaoTest {

    @Test
    public void savedIdeaReadsBackWithItsBook() {
        ParagraphIdeaBean idea = new ParagraphIdeaBean();
        idea.notesId = 501;
        idea.bookId = 31401;
        idea.chapterId = 1;
        idea.chapterName = "第一章";
        ParagraphIdeaDao.getInstance().insert(idea);

        assertEquals(31401, ParagraphIdeaDao.getInstance().getByNoteId(501).bookId);
    }
}
