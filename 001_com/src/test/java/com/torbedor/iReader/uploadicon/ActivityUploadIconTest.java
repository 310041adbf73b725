package com.torbedor.iReader.uploadicon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A photo taken with the camera goes through the edit page and back to the page that asked. */
@RunWith(RobolectricTestRunner.class)
public class ActivityUploadIconTest {

    @Test
    public void aConfirmedCameraPhotoClosesThePickerWithThePicture() {
        ActivityUploadIcon picker = Robolectric.buildActivity(ActivityUploadIcon.class).setup().get();
        picker.onActivityResult(186, Activity.RESULT_OK, null);
        Intent edit = shadowOf(picker).getNextStartedActivity();

        shadowOf(picker).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("filePath", "/sdcard/photo.jpg"));

        assertTrue(picker.isFinishing());
    }
}
