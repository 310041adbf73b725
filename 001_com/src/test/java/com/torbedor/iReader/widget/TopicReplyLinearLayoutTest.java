package com.torbedor.iReader.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopicReplyLinearLayoutTest {

    /** Both spread icons of a note card sit at the end and bottom of their blocks. */
    @Test
    public void spreadIconsSitAtTheEndBottom() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TopicReplyLinearLayout card = new TopicReplyLinearLayout(activity);
        for (int id : new int[]{R.id.id_card_note_origin_desc_iv, R.id.id_card_note_desc_iv}) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) card.findViewById(id).getLayoutParams();
            assertEquals(Gravity.END | Gravity.BOTTOM, lp.gravity);
        }
    }
}
