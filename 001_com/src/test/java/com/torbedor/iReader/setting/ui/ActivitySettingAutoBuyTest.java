package com.torbedor.iReader.setting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The auto-buy settings screen lists the books that buy their next chapter and turns it off for good. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySettingAutoBuyTest {

    @Test
    public void switchingABookOffPersistsAndTheNextVisitListsNoBook() {
        // Only a book with mAutoOrder 1 is listed. Its id 4711 is what isAutoOrder is asked about
        // below.
        BookItem book = new BookItem("/sdcard/books/autobuy.txt");
        book.mName = "AutoBuy";
        book.mBookID = 4711;
        book.mAutoOrder = 1;
        DBAdapter.getInstance().insertBook(book);

        ActivityController<ActivitySettingAutoBuy> first = Robolectric.buildActivity(ActivitySettingAutoBuy.class).setup();
        ListView list = first.get().findViewById(R.id.auto_buy_next_book_lv);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        // The row layout must keep the book name as child 0 and the switch as child 1.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        assertEquals("AutoBuy", ((TextView) row.getChildAt(0)).getText().toString());
        Switch toggle = (Switch) row.getChildAt(1);
        assertTrue(toggle.isChecked());

        // The click alone must store the change: nothing is saved between it and the isAutoOrder
        // check.
        toggle.performClick();
        assertFalse(SubscribeManager.isAutoOrder(4711));
        first.pause().stop().destroy();

        // With no auto-buy book left, the list is GONE rather than shown empty.
        ActivitySettingAutoBuy second = Robolectric.buildActivity(ActivitySettingAutoBuy.class).setup().get();
        assertEquals(View.GONE, ((ListView) second.findViewById(R.id.auto_buy_next_book_lv)).getVisibility());
    }
}
