package com.torbedor.iReader.plugin;

import android.text.TextUtils;

import com.torbedor.iReader.hotfix.Plug_Manifest;

/**
 * Base for named plugins; getType maps known names to 1 PDF, 2 TTS, 3 dictionary, 4 Office, 5 web,
 * else -1.
 */
public abstract class AbsPlugin {

	public static final double NO_CHECK_VERSION = 0;

	protected String pluginName;

	/** The plugin's id: its name. */
	public String pluginId;

	protected String cachedPathInfo = "";

	public AbsPlugin(String pluginName) {
		this.pluginName = pluginName;
		this.pluginId = pluginName;
	}

	
	public abstract String getPluginName();

	public String getPathInfo() {
		// An empty result is never cached, so a lookup that returns "" is retried on every call.
		if (!TextUtils.isEmpty(cachedPathInfo)) {
			return cachedPathInfo;
		}
		cachedPathInfo = PluginUtil.getPathInfo(pluginName);
		return cachedPathInfo;
	}
	
	public abstract double getCurrVersion();

	public Plug_Manifest getPluginMeta() {
		return null;
	}
	
	public abstract boolean hasUpdate(double newVersion);

	public abstract boolean isInstall(double newVer, boolean checkCrc);
	
	public abstract boolean uninstall();

	/**
	 * Installs the downloaded plugin. Here only the cached path info is dropped, since an
	 * install replaces it; plugins that install from a download answer whether it worked.
	 */
	public boolean install() {
		cachedPathInfo = "";
		return false;
	}
	
	// 1:PDF 2:TTS 3:词典 4:Office 5:Web插件 -1:未知
	public int getType() {
		if ("pluginwebdiff_pdf".equals(pluginName))
			return 1;
		if ("plugin_tts".equals(pluginName))
			return 2;
		if ("plugin_dict2".equals(pluginName))
			return 3;
		if ("plugin_office".equals(pluginName))
			return 4;
		// Checked after the exact names, so "pluginwebdiff_pdf" gives 1 even though it also starts
		// with "pluginweb".
		if (!TextUtils.isEmpty(pluginName) && pluginName.startsWith("pluginweb"))
			return 5;
		return -1;
	}

	protected abstract boolean isAvailable();
}
