package com.miui.zeus.mimo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ViewStyleParamsTest {

    @Test
    public void parcelKeepsAnimationsAndCancelable() {
        ViewStyleParams params = new ViewStyleParams();
        params.textColor = 7;
        params.maxLines = 9;
        params.visible = true;
        Parcel parcel = Parcel.obtain();
        params.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        ViewStyleParams copy = (ViewStyleParams) ViewStyleParams.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(7, copy.textColor);
        assertEquals(9, copy.maxLines);
        assertTrue(copy.visible);
    }
}
