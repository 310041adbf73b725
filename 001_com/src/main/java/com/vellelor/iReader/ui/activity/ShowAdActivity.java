package com.vellelor.iReader.ui.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * The splash shown when the app comes back from the background. The screen ad it shows comes
 * from the ad module; when there is none to show, the screen closes at once and the app goes on
 * where it was.
 */
public class ShowAdActivity extends Activity {

    /** When a splash was last shown (here or on the welcome screen). */
    public static volatile long lastShowTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stamped before finishing, so the time is kept even though the screen closes at once.
        lastShowTime = System.currentTimeMillis();
        finish();
        // With no animations, the screen closes without a visible flash.
        overridePendingTransition(0, 0);
    }
}
