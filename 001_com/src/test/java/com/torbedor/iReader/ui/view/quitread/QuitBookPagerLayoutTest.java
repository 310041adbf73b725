package com.torbedor.iReader.ui.view.quitread;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.torbedor.iReader.read.task.QuitPageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pager's card shows the book of the list it was given last. */
@RunWith(RobolectricTestRunner.class)
public class QuitBookPagerLayoutTest {

    private static QuitPageData data(QuitPageData.QuitBookItem... books) {
        QuitPageData data = new QuitPageData();
        for (QuitPageData.QuitBookItem book : books) {
            data.books.add(book);
        }
        return data;
    }

    private static QuitPageData.QuitBookItem book(String name) {
        QuitPageData.QuitBookItem book = new QuitPageData.QuitBookItem();
        book.name = name;
        return book;
    }

    @Test
    public void aNewListIsShownOnTheCardsAlreadyMade() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QuitBookPagerLayout layout = new QuitBookPagerLayout(activity);
        activity.setContentView(layout);
        layout.setData(data(book("A"), book("B")));
        shadowOf(Looper.getMainLooper()).idle();

        QuitPageData.QuitBookItem c = book("C");
        layout.setData(data(c, book("D")));
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) layout.getChildAt(0);
        assertEquals(c, ((QuitHorizontalPageItemLayout) pager.getChildAt(0)).getItem());
    }
}
