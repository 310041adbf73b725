package com.torbedor.iReader.fileDownload;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MD5;

/**
 * Where downloaded files and their icons are stored. A download is named by a plain name (a
 * plugin id such as "plugin_tts", or a file name), or by its URL; a URL or path is turned into
 * the MD5 of the whole string plus its extension, so that it makes one flat file name.
 */
public class FileDownloadConfig {

    private static String toFileName(String name) {
        // A null or empty name gives "", which is the folder itself.
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // A name without '/', '\' or ':' is used unchanged, e.g. "plugin_tts" stays "plugin_tts".
        if (name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf(':') < 0) {
            return name;
        }
        String ext = FILE.getExt(name.split("[?#]")[0]);
        return MD5.getMD5(name) + (TextUtils.isEmpty(ext) ? "" : "." + ext);
    }

    /** The download file of a plugin id, a file name or a URL. */
    public static String getDownloadFullPath(String name) {
        return PATH.getDownloadAtt() + toFileName(name);
    }

    /** The download file under a name that is already a plain file name, taken as it is. */
    public static String getDownloadFullPathFix(String fileName) {
        // No hashing is done here, so a name containing '/' makes a sub-path.
        return PATH.getDownloadAtt() + fileName;
    }

    /** The icon or cover of a download, by its name or URL. */
    public static String getDownloadFullIconPath(String name) {
        return PATH.getCoverDir() + toFileName(name);
    }

    /** The icon or cover cached for a URL, named by the URL's hash code. */
    public static String getDownloadFullIconPathHashCode(String url) {
        // A null URL gives the name "0"; hashCode may be negative, which gives a leading '-'.
        return PATH.getCoverDir() + (url == null ? 0 : url.hashCode());
    }

    /** The icon cached for a URL, named by the URL's MD5. */
    public static String getDownloadFullIconByUrlPath(String url) {
        // String.valueOf turns null into "null", so a null URL still gets a name.
        return PATH.getCoverDir() + MD5.getMD5(String.valueOf(url));
    }

    /** The folder a downloaded skin is unpacked into, by the skin's shown name. */
    public static String getSkinUnzipDstPath(String showName) {
        return PATH.getSkinDir() + showName;
    }
}
