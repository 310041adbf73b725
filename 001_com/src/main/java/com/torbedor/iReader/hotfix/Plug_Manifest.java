package com.torbedor.iReader.hotfix;

import android.text.TextUtils;

import com.torbedor.iReader.tools.LOG;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The manifest of a plugin or hotfix archive (assets/plugin.meta), a JSON object:
 * name, version, cfgName (the folder name), minVersion and maxVersion (the host versions it fits),
 * mainClass, enterClass, pages {page name: class}, packageNames, otherInfo, and fileList
 * [{fileName, md5}].
 */
public class Plug_Manifest {

    /** A file the plugin brings, with the MD5 its manifest gives. */
    public static class FileEntry {
        public String fileName;
        public String md5;
    }

    public String name = "";
    public String version = "0";
    public String cfgName = "";
    public String minVersion = "";
    public String maxVersion = "";
    public String mainClass = "";
    public String enterClass = "";
    public String otherInfo = "";
    public ArrayList<FileEntry> fileList = new ArrayList<>();
    private final List<String> packageNames = new ArrayList<>();
    private final java.util.Map<String, String> pages = new java.util.HashMap<>();

    public Plug_Manifest(String meta) {
        // With no meta, the defaults stay: version "0" and the other strings "".
        if (TextUtils.isEmpty(meta)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(meta);
            name = json.optString("name", name);
            version = json.optString("version", version);
            // cfgName falls back to name, so name must be read before this line.
            cfgName = json.optString("cfgName", name);
            minVersion = json.optString("minVersion", minVersion);
            maxVersion = json.optString("maxVersion", maxVersion);
            mainClass = json.optString("mainClass", mainClass);
            // enterClass falls back to mainClass, so mainClass must be read first.
            enterClass = json.optString("enterClass", mainClass);
            Object other = json.opt("otherInfo");
            otherInfo = other == null ? "" : other.toString();
            JSONArray files = json.optJSONArray("fileList");
            if (files != null) {
                for (int i = 0; i < files.length(); i++) {
                    JSONObject f = files.optJSONObject(i);
                    // Entries that are not JSON objects are skipped. Entries with a missing
                    // fileName or md5 are kept with "".
                    if (f == null) {
                        continue;
                    }
                    FileEntry entry = new FileEntry();
                    entry.fileName = f.optString("fileName");
                    entry.md5 = f.optString("md5");
                    fileList.add(entry);
                }
            }
            JSONObject pageMap = json.optJSONObject("pages");
            if (pageMap != null) {
                java.util.Iterator<String> it = pageMap.keys();
                while (it.hasNext()) {
                    String k = it.next();
                    pages.put(k, pageMap.optString(k));
                }
            }
            JSONArray packages = json.optJSONArray("packageNames");
            if (packages != null) {
                for (int i = 0; i < packages.length(); i++) {
                    packageNames.add(packages.optString(i));
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /** The version as a number; 0 when it is none. */
    public double getVersion() {
        try {
            // A version such as "3.2" gives 3.2. A version that is not a number, such as "1.2.3",
            // gives 0.
            return Double.parseDouble(version);
        } catch (Exception e) {
            return 0;
        }
    }

    public List<String> getPackageNames() {
        // The live list is returned, so a caller's changes reach this manifest.
        return packageNames;
    }

    /** The class a page of the plugin starts from. */
    public String getEnterClassName() {
        return enterClass;
    }

    /**
     * The class of the plugin's page: as the manifest's "pages" names it, a full class name as
     * given, else the page in the package of the plugin's enter class.
     */
    public String getEnterClassName(String pageName) {
        if (TextUtils.isEmpty(pageName)) {
            return enterClass;
        }
        // An entry in "pages" wins over both the dotted-name and same-package forms.
        String mapped = pages.get(pageName);
        if (mapped != null) {
            return mapped;
        }
        if (pageName.contains(".")) {
            return pageName;
        }
        int dot = enterClass == null ? -1 : enterClass.lastIndexOf('.');
        // With enterClass "com.a.Main" and page "Detail", this gives "com.a.Detail". An enterClass
        // without a dot gives the page name unchanged.
        return dot < 0 ? pageName : enterClass.substring(0, dot + 1) + pageName;
    }
}
