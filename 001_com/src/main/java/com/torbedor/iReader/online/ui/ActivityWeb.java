/*
 * Shows an online web page and keeps a weak static reference to the running instance so other code
 * can close it. When the "needStartBookShelf" extra is true, the screen is made opaque if no
 * bookshelf is alive, swipe gestures and applyState are turned off, and finishing opens the
 * bookshelf. Otherwise finishing sets result code 24576. The "haveDownloadManager" extra adds a
 * toolbar menu that opens downloads.
 */
package com.torbedor.iReader.online.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.View.box.NightShadowRelativeLayout;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.fileDownload.DownloadReceiver;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.WebFragment;

import java.lang.ref.WeakReference;

public class ActivityWeb extends ActivityOnline {

    private boolean finishToBookShelf = false;
    /**
     * Weakly held so this static does not keep a closed activity alive; it is cleared in onDestroy
     * and finish.
     */
    public static WeakReference<ActivityWeb> instance;

    public static void closeInstance() {
        if (instance != null && instance != null) {
            ActivityWeb ac = instance.get();
            ac.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWeb", "onCreate", true);
        super.onCreate(savedInstanceState);
        instance = new WeakReference<>(this);
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        if (b != null) {
            // Remembered for the whole life of the activity; isEnableGuesture, applyState and
            // finish all branch on it.
            finishToBookShelf = b.getBoolean("needStartBookShelf", false);
            if (finishToBookShelf) {
                if (!ActivityBookShelf.isBookShelfAlive) {
                    // With no bookshelf behind this screen, a translucent window would show what
                    // lies beneath it, so it is made opaque.
                    Util.convertActivityFromTranslucent(this);
                }
                setGuestureEnable(false);
            }
        }
        if (intent != null && intent.getBooleanExtra("haveDownloadManager", false)) {
            addDownloadMenu();
        }
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWeb", "onCreate", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }


    /**
     * Adds the menu only when the top fragment is a web fragment; otherwise the extra has no
     * effect.
     */
    private void addDownloadMenu() {
        if (getCoverFragmentManager().getTopFragment() instanceof WebFragment) {
            WebFragment webFragment = (WebFragment) getCoverFragmentManager().getTopFragment();
            Toolbar toolbar = webFragment.getToolbar();
            toolbar.inflateMenu(R.menu.menu_web);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public boolean onMenuItemClick(MenuItem item) {
                    BEvent.event("manage_games");
                    Plugin.startDownload(ActivityWeb.this,null);
                    SensorsDataAutoTrackHelper.trackMenuItem(item);
                    // Returning false reports the click as not consumed after the download screen
                    // has been started.
                    return false;
                }
            });
        }
    }

    @Override
    protected boolean isEnableGuesture() {
        // Gestures are allowed only on the normal path, and only when the parent also allows them.
        return !finishToBookShelf && super.isEnableGuesture();
    }

    @Override
    public void applyState(boolean state) {
        // Skips the parent's state handling entirely on the bookshelf-return path.
        if (!finishToBookShelf) {
            super.applyState(state);
        }
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.online);
        NightShadowRelativeLayout viewTitle = (NightShadowRelativeLayout) findViewById(R.id.online_title);
        viewTitle.setSwitch(false);
        NightShadowFrameLayout container = (NightShadowFrameLayout) findViewById(R.id.online_layout);
        container.setSwitch(false);
        // Night shading is switched off on both the title bar and the content frame, and the frame
        // is used as the content layout.
        contentLayout = container;
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWeb", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWeb", "onStart", false);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWeb", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWeb", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWeb", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWeb", "onResume", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.ActivityWeb", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void finish() {
        // Detaches the web view from the download receiver before closing.
        DownloadReceiver.getInstance().setWebView(null);
        if (finishToBookShelf) {
            Intent intent = new Intent(this, ActivityBookShelf.class);
            intent.putExtra("fromActivityWeb", true);
            // The bookshelf is started before super.finish so it is already in place when this
            // screen closes.
            startActivity(intent);
        } else {
            setResult(24576);
        }
        super.finish();
        // The slide animation must be set after super.finish for it to apply to this close.
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
        instance = null;
    }

}
