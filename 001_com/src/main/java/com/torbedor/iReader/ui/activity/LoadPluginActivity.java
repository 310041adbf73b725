package com.torbedor.iReader.ui.activity;

import android.os.Bundle;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.LoadPluginFragment;
import com.torbedor.iReader.ui.fragment.base.FragmentViewWrapper;

/**
 * A screen that downloads and installs a plugin (LoadPluginFragment with this activity's
 * extras: url, plugin id and version), then opens the page that needed it.
 */
public class LoadPluginActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentViewWrapper container = new FragmentViewWrapper(this);
        setContentView(container);
        Bundle extras = getIntent().getExtras();
        // The extras are copied so the fragment's arguments don't share the intent's bundle. With
        // no extras the fragment gets an empty bundle, not null.
        LoadPluginFragment fragment = LoadPluginFragment.newInstance(extras == null ? new Bundle() : new Bundle(extras));
        getCoverFragmentManager().startFragment(fragment, container);
    }

    @Override
    public boolean isSupportStartShowAd() {
        // No start-up ad is shown over this screen.
        return false;
    }
}
