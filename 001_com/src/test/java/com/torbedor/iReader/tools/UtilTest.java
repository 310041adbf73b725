package com.torbedor.iReader.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.torbedor.iReader.app.APP;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void unZipOfACutOffBufferReturnsWhatItHolds() throws Exception {
        byte[] text = "chapter one, chapter two, chapter three".getBytes(StandardCharsets.UTF_8);
        Deflater deflater = new Deflater();
        deflater.setInput(text);
        deflater.finish();
        byte[] zipped = new byte[100];
        int length = deflater.deflate(zipped);
        // the checksum at the end is missing; a daemon thread, so a spinning call cannot hold the run
        byte[] out = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }).submit(() -> Util.unZip(zipped, length - 4)).get(10, TimeUnit.SECONDS);
        assertArrayEquals(text, Arrays.copyOf(out, text.length));
    }

    @Test
    public void openingTheSettingsToTurnOnEyeProtectionRunsTheOkAction() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        APP.setCurrActivity(screen);
        StringBuilder ran = new StringBuilder();
        Util.changeProtectEyesMIUI(true, () -> ran.append("cancel"), () -> ran.append("ok"));
        ArrayList<View> settings = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(settings, "Settings", View.FIND_VIEWS_WITH_TEXT);
        settings.get(0).performClick();
        APP.setCurrActivity(null);
        assertEquals("ok", ran.toString());
    }
}
