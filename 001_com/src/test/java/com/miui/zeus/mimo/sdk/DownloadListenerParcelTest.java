package com.miui.zeus.mimo.sdk;

import static org.junit.Assert.assertFalse;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadListenerParcelTest {

    @Test
    public void missingOrUnreadableSwitchesStillWriteAndBuildStatus() {
        Parcel parcel = Parcel.obtain();
        new DownloadListenerParcel(null, null, false, "s", 0, false, false, null, null, 0, 0).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertFalse(new DownloadListenerParcel(parcel).toDownloadStatus().cancelled);

        parcel = Parcel.obtain();
        parcel.writeInt(3);
        parcel.writeString("ad");
        parcel.writeString("pkg");
        parcel.writeString("");
        parcel.writeInt(0);
        parcel.writeStrongBinder(null);
        parcel.writeString("s");
        parcel.writeInt(0);
        parcel.writeInt(0);
        parcel.writeInt(0);
        parcel.writeString("not json");
        parcel.writeString("{}");
        parcel.setDataPosition(0);
        assertFalse(new DownloadListenerParcel(parcel).toDownloadStatus().cancelled);
    }
}
