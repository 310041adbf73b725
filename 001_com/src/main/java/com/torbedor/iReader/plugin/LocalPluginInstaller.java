/*
 * Reinstalls a local plugin from its downloaded zip. After the base install step it deletes any
 * earlier copy in the inside plugin path and in the plugin directory, clears the plugin context,
 * and recreates the directory. It then unzips the plugin and unpacks its libraries and assets
 * under one new time stamp, writes the path info and checks the result. Any failing step returns
 * false. On success it loads the dictionary from the "plugin_dict" directory.
 */
package com.torbedor.iReader.plugin;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.tools.FILE;

import java.io.File;

public class LocalPluginInstaller extends LocalPlugin {
	public LocalPluginInstaller(String pluginId) {
		super(pluginId);
	}

	@Override
	public boolean install() {
		super.install();
		try {
			String insidePath = PATH.getInsidePluginPath();
			// The old copy sits at the inside plugin path plus the id and "/"; if that is not a
			// directory it is deleted as a single file.
			String pathOld = insidePath + pluginId + "/";
			File file = new File(pathOld);
			if (!file.isDirectory()) {
				PluginUtil.deleteFile(file);
			} else {
				PluginUtil.deleteDirectory(file);
			}

			File tmpFile = null;
			String tmpDestDir = PluginUtil.getPlugDir(pluginId);
			tmpFile = new File(tmpDestDir);
			if (!tmpFile.isDirectory()) {
				PluginUtil.deleteFile(tmpFile);
			} else {
				PluginUtil.deleteDirectory(tmpFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This runs even when a deletion throws, and the install then carries on, since the
			// exception is only printed.
			PlatForm.clearPluginContext(pluginId);
		}
		PluginUtil.createDir(PluginUtil.getPlugDir(pluginId));
		// Millisecond time used as the stamp; the same value goes to unzip, unpackLibs,
		// unpackAssets and writePathInfo so they all point at one layout.
		installStamp = String.valueOf(System.currentTimeMillis());
		if (FILE.isExist(PluginUtil.getZipPath(pluginId))) {
			if (!PluginUtil.unZipPlugin(pluginId,installStamp)) {
				return false;
			}
		}else{
			return false;
		}
		if (!unpackLibs(installStamp, PluginUtil.getCpuArchitecture())) {
			return false;
		}
		if (!unpackAssets(pluginId, installStamp)) {
			return false;
		}
		PluginUtil.writePathInfo(pluginId, installStamp);
		// The check runs after writePathInfo, so it sees the newly written paths.
		if (!isInstall(0, false)) {
			return false;
		}
		FILE.delete(getTempPath(pluginId));

		// This runs on every successful install, whatever pluginId is.
		DictWrapper.initDict(PluginUtil.getPlugDir("plugin_dict"), true);
		core.setDictPath(PluginUtil.getPlugDir("plugin_dict") + "dict.utf8.xdb");
		return true;
	}

}
