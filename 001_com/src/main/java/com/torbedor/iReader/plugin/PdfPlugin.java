/*
 * Installs the PDF library plugin by unzipping the download into the PDF base directory, then
 * copying the extracted library and its JSON config to the inside paths from PATH. The copied
 * config's "version" field drives getCurrVersion, hasUpdate and the version check in isInstall.
 * uninstall removes the zip and the inside library, and then the outside library and data
 * directory.
 */
package com.torbedor.iReader.plugin;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.ApkUtil;
import com.torbedor.iReader.tools.FILE;

import app.bookfile.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class PdfPlugin extends AbsPlugin {
    public PdfPlugin(String pluginName) {
        super(pluginName);
    }

    @Override
    public boolean isAvailable() {

        // The unzip result is ignored; whether installation goes on depends only on the outside
        // library existing, which a previous extraction may have left.
        if (FILE.isExist(PluginUtil.getZipPath(pluginName))) {
            extractToPdfDir(PluginUtil.getZipPath(pluginName));
        }
        if (!FILE.isExist(PATH.getPdfLibOutsidePath())) {
            return false;
        }
        String pdfLibTargetPath = PATH.getInsidePdfLibPath();
        if (FILE.isExist(pdfLibTargetPath)) {
            FILE.delete(pdfLibTargetPath);
        }
        FILE.createDir(PATH.getInsidePdfModulePath());
        // A negative count from FILE.copy is taken as failure, and zero passes; the module
        // directory is created first so the copy has a parent.
        long bytes = FILE.copy(PATH.getPdfLibOutsidePath(), pdfLibTargetPath);
        if (bytes < 0) {
            return false;
        }
        if (FILE.isExist(PATH.getInsidePdfPluginConfigPath())) {
            FILE.delete(PATH.getInsidePdfPluginConfigPath());
        }
        long bytesConfig = FILE.copy(PATH.getPdfPluginConfigPath(), PATH.getInsidePdfPluginConfigPath());
        if (bytesConfig < 0) {
            return false;
        }
        // The source config is deleted only after both copies succeed; an earlier false return
        // leaves it in place.
        FILE.delete(PATH.getPdfPluginConfigPath());
        return true;
    }

    @Override
    public String getPluginName() {
        return null;
    }

    @Override
    public double getCurrVersion() {
        // A missing or empty config gives 0, a config without "version" gives 3.1, and bad JSON or
        // a non-numeric value gives 0; {"version":"3.2"} yields 3.2.
        String content = readConfigFile();
        if (TextUtils.isEmpty(content)) {
            return 0;
        }
        try {
            JSONObject object = new JSONObject(content);
            String version = object.optString("version", "3.1");
            return Double.parseDouble(version);
        } catch (Exception e) {

        }
        return 0;
    }

    @Override
    public boolean hasUpdate(double pluginNewestVersion) {
        boolean hasUpdate = false;
        // True only when the library exists and its config version is strictly lower, so 3.1
        // against 3.2 gives true; parse failures leave false.
        if (isInstall(0d, false)) {
            String content = readConfigFile();
            try {
                JSONObject object = new JSONObject(content);
                String version = object.optString("version", "3.1");
                double currentVersion = Double.parseDouble(version);
                if (currentVersion < pluginNewestVersion) {
                    hasUpdate = true;
                }
            } catch (Exception e) {

            }
        }
        return hasUpdate;
    }

    @Override
    public boolean isInstall(double pluginNewestVersion, boolean isUpdate) {

        String dir = PATH.getInsidePdfLibPath();
        File dst = new File(dir);
        // A newest version of 0 checks only that the library file exists; otherwise the config
        // version must equal it exactly. isUpdate is not read.
        if (pluginNewestVersion == 0) {
            return dst.exists() && dst.isFile();
        }
        if (dst.exists() && dst.isFile() && isVersionMatch(pluginNewestVersion)) {
            return true;
        }
        return false;
    }

    private boolean isVersionMatch(double version) {
        double v = getCurrVersion();
        // Exact double equality; 0 never matches because it means no readable config.
        return v != 0 && v == version;
    }

    @Override
    public boolean uninstall() {
        String zipPath = PluginUtil.getZipPath(pluginName);
        File f = new File(zipPath);
        if (f.exists() && f.isFile()) {
            FILE.delete(zipPath);
        }
        String pdfLibTargetPath = PATH.getInsidePdfLibPath();
        File dst = new File(pdfLibTargetPath);
        // True only if the inside library existed; only then are the outside library and data
        // directory removed, and a failed directory delete is just logged.
        if (dst.exists() && dst.isFile()) {

            FILE.delete(pdfLibTargetPath);
            String pdfLibOutsidePath = PATH.getPdfLibOutsidePath();
            if (FILE.isExist(pdfLibOutsidePath)) {
                FILE.delete(pdfLibOutsidePath);
                File dir = new File(PATH.getPdfDataFilesDir());
                if (dir.exists()) {
                    try {
                        FileUtils.deleteDirectory(dir);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }
        return false;
    }

    private String readConfigFile() {
        String fileName = PATH.getInsidePdfPluginConfigPath();
        File file = new File(fileName);
        if (!file.exists()) {
            return null;
        }
        InputStream input = null;
        ByteArrayOutputStream output = null;
        try {
            input = new FileInputStream(file);
            // 设置缓冲读取数据
            byte[] bytBuff = new byte[512];
            int readSize = 0;
            // 声明一个 ByteArrayOutputStream 的对象
            output = new ByteArrayOutputStream();

            while ((readSize = input.read(bytBuff, 0, bytBuff.length)) > 0) {
                output.write(bytBuff, 0, readSize);
            }

            // Empty files and read errors both yield null, which getCurrVersion turns into 0 and
            // hasUpdate into false.
            if (output.size() <= 0) {
                return null;
            }
            String content = new String(output.toByteArray(), "UTF-8");
            return content;

        } catch (Exception e) {
        } finally {
            // Each stream is closed in its own try so one failed close doesn't skip the other.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private boolean extractToPdfDir(String zipPath) {
        ApkUtil util = new ApkUtil();
        return util.unzip(zipPath, PATH.getPdfBaseDir(), true);
    }


}
