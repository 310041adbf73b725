package com.torbedor.iReader.service;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The player's notification, shown while nothing plays yet. */
@RunWith(RobolectricTestRunner.class)
public class AudioNotificationServiceBaseTest {

    @Test
    public void showingTheNotificationWhilePausedPutsItInTheForeground() {
        VoiceService service = Robolectric.buildService(VoiceService.class).create().get();
        Intent show = new Intent(service.getActionShowNotification());
        show.putExtra(AudioNotificationServiceBase.KEY_PARAM_TITLE, "Chapter 1");
        service.onStartCommand(show, 0, 1);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }
}
