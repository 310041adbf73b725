package com.torbedor.iReader.idea.bean;

import static org.junit.Assert.assertEquals;

import com.torbedor.iReader.read.Book.BookItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Idea counts of a range of a chapter, both ends included. */
@RunWith(RobolectricTestRunner.class)
public class IdeaCountSourceTest {

    @Test
    public void ideaAtTheStartOfTheRangeIsCounted() {
        IdeaCountSource counts = new IdeaCountSource(new BookItem());
        PercentIdeaBean idea = new PercentIdeaBean();
        idea.chapterId = 3;
        idea.percent = 0.1;
        counts.add(idea);

        assertEquals(1, counts.countInRange(3, 0.5, 0.1, false));
    }
}
