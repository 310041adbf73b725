// Stand-in for the Pangle plugin framework "Zeus" (not served by a registry): the host-side proxy activity of a plugin activity.
package com.bytedance.pangle.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.pangle.plugin.Plugin;

public interface b {
    void zeusSuperOnCreate(Bundle savedInstanceState);

    void zeusSuperSetTheme(int theme);

    void finish();

    Intent getIntent();

    Application getApplication();

    Context getBaseContext();

    String getPluginPkgName();

    Plugin getPlugin();

    void setTargetActivity(IPluginActivity activity);
}
