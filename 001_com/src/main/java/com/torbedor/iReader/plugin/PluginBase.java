/*
 * Base for plugins unpacked to disk and described by a manifest file stored encrypted.
 * getPluginMeta reads and decrypts plugin.meta from the plugin directory. isInstall checks that
 * each file the manifest lists exists and can also match its MD5 against the decrypted value in
 * the manifest. Versions, names and update checks all derive from that manifest, while
 * extractAssets and extractNativeLibs unpack a plugin file into the directories the check later
 * looks in.
 */
package com.torbedor.iReader.plugin;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.tools.ApkUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.RsaUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public abstract class PluginBase extends AbsPlugin {
    /**
     * Last manifest read. getPluginMeta overwrites it, install clears it, and getManifest fills it
     * only when it is null.
     */
    Plug_Manifest manifest;

    public PluginBase(String pluginName) {
        super(pluginName);
    }

    /**
     * Starts an install: the cached manifest and path info are dropped, since the install
     * replaces them. Subclasses unpack the plugin and answer whether it is installed.
     */
    @Override
    public boolean install() {
        manifest = null;
        return super.install();
    }

    /**
     * Web and hotfix plugins are stored as .apk and all others as .jar. With path info "123", a
     * regular plugin resolves to the plugin directory plus "123.jar".
     */
    public static String getPluginFilePath(String pluginName, String cfgInfo) {
        if (PluginUtil.isWebPlugin(pluginName) || PluginUtil.isHotFix(pluginName)) {
            return PluginUtil.getPlugDir(pluginName) + cfgInfo + ".apk";
        } else {
            return PluginUtil.getPlugDir(pluginName) + cfgInfo + ".jar";
        }
    }

    /**
     * False when the manifest is missing, or when a nonzero version is asked for that exceeds the
     * manifest's. So version 0 skips the version test, and asking 2.0 of a 1.5 manifest fails.
     * Then every listed file must exist, and with checkMD5 must also match. The first failure
     * returns false, and an empty or absent file list passes.
     */
    private boolean checkInstalled(Plug_Manifest manifest, double version, boolean checkMD5) {
        if (manifest == null) return false;

        if (version != 0 && version > manifest.getVersion()) return false;



        String libFileName = PluginUtil.getLibFile(PluginUtil.getCpuArchitecture());
        String path = null;
        String pluginPath = null;

        path = PATH.getInsidePluginPath() + manifest.cfgName + "/" + PluginUtil.getPathInfo(manifest.cfgName) + "/";
        pluginPath = PluginUtil.getPlugDir(manifest.cfgName);

        ArrayList<Plug_Manifest.FileEntry> fileList = manifest.fileList;

        File file = null;
        if (null != fileList) {
            for (Plug_Manifest.FileEntry item : fileList) {
                // Native libraries for the current CPU live under the internal plugin path, in the
                // path-info folder. If the listed name is missing there, the name from
                // PluginUtil.getFinalSoName is tried. An .apk entry maps to the plugin file, and
                // any other entry to the plugin directory.
                if (item.fileName.endsWith(".so")
                        && item.fileName.startsWith(libFileName)) {
                    if(FILE.isExist(path + item.fileName)){
                        file = new File(path + item.fileName);
                    }else{
                        file = new File(path + PluginUtil.getFinalSoName(item.fileName, getPathInfo()));
                    }
                } else if (item.fileName.endsWith(".apk")) {
                    file = new File(getPluginFile(pluginName)); // pluginApkFile
                } else {
                    file = new File(pluginPath + item.fileName);
                }
                if (checkMD5) {
                    if (file.exists()) {
                        // the manifest md5 is RSA-encrypted; decrypt it and compare with the file's md5
                        byte[] encryptedMd5 = MD5.getByte(item.md5);
                        byte[] expectedMd5 = null;
                        try {
                            expectedMd5 = RsaUtils.decryptByPublicKey(encryptedMd5, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC43ybfty3yUYJylo3daJTH9CCqHp0jQBCoyb81qgo2Pkuczv0xrrn74/vml6w8l1xsU5T2CMPZvuijIA84Rkfp1bD8+8vZLRprCSSwtn+cdObkx45uIBWZj5p/JpTErwXFTNZNhi7MxoxwzpNnBK51tTOyycAeCO421FQXq4C/2wIDAQAB");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A value the key cannot decrypt, or a file whose digest cannot be
                        // computed, counts as not installed.
                        if (null == expectedMd5) {
                            return false;
                        }
                        byte[] fileMd5 = MD5.md5(file);
                        if (null == fileMd5) {
                            return false;
                        }
                        // Both digests are compared as strings built by MD5.getString, so they
                        // must match exactly.
                        String localMd5 = MD5.getString(fileMd5);
                        String remoteMd5 = MD5.getString(expectedMd5);
                        if (!localMd5.equals(remoteMd5)) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    if (file.exists() == false) return false;
                }
            }
        }
        return true;
    }

    /**
     * Reads the assets folder from the .jar named by pathInfo and unpacks it directly into the
     * plugin directory.
     */
    protected boolean extractAssets(String pluginName, String pathInfo) {
        String pluginPath = PluginUtil.getPlugDir(pluginName);
        String pluginApkFile = pluginPath + pathInfo + ".jar";
        String outPutPath = pluginPath;
        String assetsRelPath = "assets";
        return ApkUtil.extractFolder(pluginApkFile, outPutPath, assetsRelPath);
    }

    /**
     * Creates the internal folder for this path info and extracts the CPU's library folder from
     * the plugin file into it.
     */
    protected boolean extractNativeLibs(String pathInfo, int cpuArchitecture) {

        String pluginPath = PATH.getInsidePluginPath() + pluginName + "/" + pathInfo + "/";
        FILE.createDir(pluginPath);
        String fromRelPath = PluginUtil.getLibFile(cpuArchitecture);
        String pluginApkFile = getPluginFile(pluginName);
        return ApkUtil.extractSoLibs(pluginApkFile, pluginPath, fromRelPath, pathInfo);
    }

    public String getPluginFile(String pluginName) {
        return getPluginFilePath(pluginName, getPathInfo());
    }

    protected String getMetaFilePath(String pluginName) {
        return PluginUtil.getPlugDir(pluginName) + "plugin.meta";
    }

    /**
     * Reads the manifest from disk only on the first call or after install has cleared it; a null
     * read is retried on the next call.
     */
    public Plug_Manifest getManifest() {
        if (manifest == null) {
            manifest = getPluginMeta();
        }
        return manifest;
    }

    @Override
    public double getCurrVersion() {
        // Zero when the plugin fails the install check or has no manifest; otherwise it is the
        // manifest version string parsed as a double.
        double version = 0;
        if (isInstall(0,false)) {
            Plug_Manifest manifest2 = getPluginMeta();
            if (manifest2 != null) {
                version = Double.valueOf(manifest2.version);
            }
        }
        return version;
    }

    @Override
    public Plug_Manifest getPluginMeta() {
        Plug_Manifest mf = null;
        String meta = readManifest(pluginName);
        if (!TextUtils.isEmpty(meta)) {
            mf = parseManifest(meta);
        }
        manifest = mf;
        return mf;
    }


    @Override
    public String getPluginName() {
        Plug_Manifest meta = getPluginMeta();
        String displayName = null;
        if (meta != null) {
            displayName = meta.name;
        }
        return displayName;
    }

    // 插件版本是否低于给定版本，低于则返回true
    public boolean isOlderThan(double versionAfterEvaluation) {
        boolean flag = false;
        Plug_Manifest mf = getManifest();
        if (mf != null) {
            double version = Double.valueOf(mf.version);
            flag = version < versionAfterEvaluation;
        }
        return flag;
    }

    @Override
    public boolean hasUpdate(double version) {
        // An uninstalled plugin never has an update, whatever version is offered.
        return isInstall(0,false) && getCurrVersion() < version;
    }

    @Override
    public boolean isInstall(double version, boolean checkMD5) {
        Plug_Manifest meta = getPluginMeta(); // 获取清单文件
        return checkInstalled(meta, version, checkMD5);
    }

    protected Plug_Manifest parseManifest(String meta) {
        return new Plug_Manifest(meta);
    }

    /**
     * Reads plugin.meta in 512-byte chunks, decodes it as UTF-8 and decrypts it with the embedded
     * public key. A missing or empty file, or any read or decryption error, gives null.
     */
    protected String readManifest(String pluginName) {
        String vmf = getMetaFilePath(pluginName);
        File file = new File(vmf);
        if (file.exists()) {
            InputStream is = null;
            ByteArrayOutputStream bos = null;
            try {
                is = new FileInputStream(file);
                bos = new ByteArrayOutputStream();
                int bytesReaded = 0;
                int CACHE_SIZE = 512;
                byte[] buf = new byte[CACHE_SIZE];
                int total = 0;
                while ((bytesReaded = is.read(buf, 0, CACHE_SIZE)) > 0) {
                    bos.write(buf, 0, bytesReaded);
                    total += bytesReaded;
                }
                String target = null;
                if (total > 0) {
                    String e1 = new String(bos.toByteArray(), "UTF-8");
                    target = RsaUtils.decryptStringByPublicKey(e1, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDNf/Rpgdfom9qA+gxTKiYyKNw6BXjUAtIs9K6sFInwUw7lz+CHpFpRIfaJk4UbhpvkrGPAdqVxw9F2IFARMhbMQAgRf4Qt0h0QuozFzSEIuT2NZ7XtAVnJSKBk+VAUnHSgdZ1RGp7x3YdhW8PF2els9vn+uJ7iFlMlpfzT7r1TXQIDAQAB");
                }
                is.close();
                bos.close();
                return target;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public boolean uninstall() {
        try {
            FILE.delete(PluginUtil.getZipPath(pluginName));
            String path = PATH.getInsidePluginPath() + pluginName + "/";
            File binDir = new File(path);
            PluginUtil.deleteDirectory(binDir);
            File dir = new File(PluginUtil.getPlugDir(pluginName));
            PluginUtil.deleteDirectory(dir);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            PlatForm.clearPluginContext(pluginName);
        }
        return false;
    }

    @Override
    public boolean isAvailable() {
        // The base has nothing to prepare and reports available.
        return true;
    }
}
