package com.torbedor.iReader.bookshelf.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shelf's edit bar turns its buttons off together; sorting stays available. */
@RunWith(RobolectricTestRunner.class)
public class BottomRelativeLayoutTest {

    @Test
    public void disablingTheBarLeavesOnlySortEnabled() {
        BottomRelativeLayout bar = new BottomRelativeLayout(RuntimeEnvironment.getApplication());

        bar.setAllEnabled(false);

        assertTrue(bar.findViewById(R.id.tv_sort_book).isEnabled());
        assertFalse(bar.findViewById(R.id.tv_delete_layout).isEnabled());
        assertFalse(bar.findViewById(R.id.tv_add_to_booklist_layout).isEnabled());
        assertFalse(bar.findViewById(R.id.tv_more_layout).isEnabled());
        assertFalse(bar.isEnabled());
    }
}
