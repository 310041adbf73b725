package com.torbedor.iReader.bookshelf.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.ui.fragment.MainTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shelf tab of the home screen lists the books the database holds. */
@RunWith(RobolectricTestRunner.class)
public class BKShelfContainerFragmentTest {

    private static TextView findText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void shelfTabShowsTheBooksInTheDatabase() {
        String name = "tshelf-" + System.nanoTime();
        BookItem book = new BookItem("/sdcard/Books/" + name + ".txt");
        book.mName = name;
        book.mType = 1;
        assertTrue(DBAdapter.getInstance().insertBook(book) > 0);

        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityBookShelf.class).putExtra("navPosition", 0);
        ActivityBookShelf home = Robolectric.buildActivity(ActivityBookShelf.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        MainTabFragment tabs = (MainTabFragment) home.getCoverFragmentManager().getTopFragment();
        BKShelfContainerFragment shelf = (BKShelfContainerFragment) tabs.getCurrentFragment();
        assertTrue(shelf.getCurrentFragment() instanceof BookShelfFragment);
        assertNotNull("book not on the shelf: " + name, findText(shelf.getCurrentFragment().getView(), name));
    }
}
