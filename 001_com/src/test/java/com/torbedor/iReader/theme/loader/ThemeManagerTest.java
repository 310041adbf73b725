package com.torbedor.iReader.theme.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.theme.listener.ThemeChangeCallback;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aSkinThatFailsToLoadKeepsTheCurrentMode() throws Exception {
        ThemeManager manager = ThemeManager.getInstance();
        int mode = manager.getThemeMode();
        final boolean[] failed = {false};
        manager.setThemeMode(ThemeManager.THEME_SKIN, new File(folder.getRoot(), "missing.skin").getPath(),
                new ThemeChangeCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailed() {
                        failed[0] = true;
                    }
                });
        for (int i = 0; i < 100 && !failed[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(failed[0]);
        assertEquals(mode, manager.getThemeMode());
    }
}
