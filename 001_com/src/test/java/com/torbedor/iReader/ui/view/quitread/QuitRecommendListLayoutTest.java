package com.torbedor.iReader.ui.view.quitread;

import static org.junit.Assert.assertEquals;

import com.torbedor.iReader.read.ui.bean.RecommendBookInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The row's books are those of the list it was given last. */
@RunWith(RobolectricTestRunner.class)
public class QuitRecommendListLayoutTest {

    private static RecommendBookInfo book(String name) {
        RecommendBookInfo book = new RecommendBookInfo();
        book.setBookName(name);
        book.setPicUrl("");
        return book;
    }

    @Test
    public void aNewListReplacesTheBooksOfTheLastOne() {
        QuitRecommendListLayout row = new QuitRecommendListLayout(RuntimeEnvironment.getApplication());
        row.setBooks(new ArrayList<>(Arrays.asList(book("A"), book("B"))));

        RecommendBookInfo c = book("C");
        row.setBooks(new ArrayList<>(Arrays.asList(c)));

        assertEquals(Arrays.asList(c), row.getBooks());
    }
}
