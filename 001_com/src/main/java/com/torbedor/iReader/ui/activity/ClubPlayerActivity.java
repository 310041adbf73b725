package com.torbedor.iReader.ui.activity;

import android.os.Bundle;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.FragmentViewWrapper;

/**
 * The audio-book ("club") player screen: it shows the book store plugin's ClubPlayerFragment with
 * this activity's extras (reqType, albumId, isPlay, firstCanPlay ...). Without that plugin the
 * screen closes at once.
 */
public class ClubPlayerActivity extends ActivityBase {

    public static final String PLAYER_URL = "pluginwebdiff_djbookstore";
    private static final String PLAYER_FRAGMENT = "/ClubPlayerFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentViewWrapper container = new FragmentViewWrapper(this);
        // The container must be the content before the fragment is started in it.
        setContentView(container);
        Bundle extras = getIntent().getExtras();
        BaseFragment fragment = PageRouter.createFragment(PageRouter.buildPluginUrl(PLAYER_URL) + PLAYER_FRAGMENT,
                extras == null ? new Bundle() : new Bundle(extras));
        if (fragment == null) {
            // Without the plugin's fragment the screen closes; the return keeps startFragment from
            // running.
            finish();
            return;
        }
        getCoverFragmentManager().startFragment(fragment, container);
    }

    @Override
    public boolean isSupportStartShowAd() {
        // No start ad is shown over the player.
        return false;
    }
}
