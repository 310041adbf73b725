package com.torbedor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.torbedor.iReader.account.Account;
import com.vellelor.iReaderFree.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityAboutTest {

    @After
    public void logOut() {
        Account.getInstance().clearLoginState();
    }

    @Test
    public void aSignedInUserSeesTheLogoutButton() {
        Account.getInstance().updateUserDetails("1", "ken1", "", "reader1", "1", "reader", null, "");
        ActivityAbout activity = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logout).getVisibility());
    }
}
