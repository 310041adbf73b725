package com.miui.zeus.mimo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadTaskTest {

    @Test
    public void fileAlreadyDownloadedIsInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://example.com/app.apk";
        File apk = new File(DirectoryUtils.getExternalDirectory(app) + DigestUtils.stringDigestHex(url));
        apk.createNewFile();
        DownloadTask task = new DownloadTask(app);

        task.download(url, "app");
        task.install();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
    }
}
