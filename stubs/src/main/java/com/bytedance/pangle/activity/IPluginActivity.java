// Stand-in for the Pangle plugin framework "Zeus" (not served by a registry): an activity that runs inside a plugin.
package com.bytedance.pangle.activity;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.pangle.plugin.Plugin;

public interface IPluginActivity {
    void attachBaseContext(Context base);

    void setPluginProxyActivity(b proxyActivity, Plugin plugin);

    void setProxyTheme2Plugin(int theme);

    void onCreate(Bundle savedInstanceState);
}
