package com.torbedor.iReader.user;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.torbedor.iReader.tools.JsonUtil;
import com.torbedor.iReader.user.model.WelfareTaskInfoBean;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The new-user gift dialog after a rotation. */
@RunWith(RobolectricTestRunner.class)
public class NewUserDialogKtTest {

    @Test
    public void aRotatedScreenKeepsTheGiftDialogWithItsTask() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        WelfareTaskInfoBean task = JsonUtil.gson().fromJson("{\"name\":\"gift\",\"condition\":{\"condition_total\":3,"
                + "\"condition_done\":1},\"new_gift_pop_window\":{\"pop_amount\":1.5}}", WelfareTaskInfoBean.class);
        new NewUserDialogKt(task).show(controller.get().getSupportFragmentManager(), "gift");
        controller.get().getSupportFragmentManager().executePendingTransactions();

        controller.recreate();

        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("gift");
        assertEquals("看2个红包到账", ((TextView) dialog.requireView().findViewById(R.id.tv_go_ad)).getText().toString());
    }
}
