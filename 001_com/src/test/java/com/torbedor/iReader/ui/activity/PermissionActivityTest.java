package com.torbedor.iReader.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.eyecare.PermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    @Test
    public void aResultAfterRotatingReachesTheCaller() {
        final boolean[] granted = {false};
        String[] camera = {Manifest.permission.CAMERA};
        PermissionUtils.requestPermissions(camera, 0, result -> granted[0] = result);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class, intent).setup();
        int code = intent.getIntExtra("request_code", -1);

        controller.recreate(); // the device turns while the system dialog shows
        controller.get().onRequestPermissionsResult(code, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(granted[0]);
    }
}
