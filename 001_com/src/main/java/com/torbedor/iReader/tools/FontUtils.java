/*
 * Keeps the reader's font family and its display name in the ConfigMgr read config consistent, and
 * looks up downloaded font files through FileDownloadManager. Every config change goes through
 * changeFontFamilyTo or changeFontFamilyShowNameTo with a freshly built render config.
 * Downloaded-font lookups pass type 1 to the download manager, and an empty family is treated as
 * "系统默认".
 */
package com.torbedor.iReader.tools;

import android.text.TextUtils;

import com.torbedor.iReader.app.FontStore;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.read.Config.ConfigMgr;

import java.util.ArrayList;

public class FontUtils {

    public FontUtils() {
    }

    /**
     * 应用字体名
     */
    public static void applyFontFamilyName() {
        // Matching ignores case, so a stored "方正悠黑 509r" still maps to the show name "方正悠黑_中";
        // most known families keep their own text as show name.
        String familyName = ConfigMgr.getInstance().getReadConfig().mFontFamily;
        String showName;
        boolean changeCfg = false;
        // An empty family resets both family and show name to "系统默认" and returns early, skipping
        // the shared update at the end.
        if (TextUtils.isEmpty(familyName)) {
            ConfigMgr.getInstance().getReadConfig().changeFontFamilyTo("系统默认", ConfigMgr.getInstance().getReadConfig()
                    .buildRenderConfig());
            ConfigMgr.getInstance().getReadConfig().changeFontFamilyShowNameTo("系统默认", ConfigMgr.getInstance()
                    .getReadConfig().buildRenderConfig());
            return;
        } else if (familyName.equalsIgnoreCase("汉仪乐喵体W")) {
            showName = "汉仪乐喵";
        } else if (familyName.equalsIgnoreCase("方正悠黑")) {
            showName = "方正悠黑";
        } else if (familyName.equalsIgnoreCase("方正新书宋")) {
            showName = "方正新书宋";
        } else if (familyName.equalsIgnoreCase("方正新楷体")) {
            showName = "方正新楷体";
        } else if (familyName.equalsIgnoreCase("方正喵呜")) {
            showName = "方正喵呜";
        } else if (familyName.equalsIgnoreCase("方正隶变")) {
            showName = "方正隶变";
        } else if (familyName.equalsIgnoreCase("方正准圆")) {
            showName = "方正准圆";
        } else if (familyName.equalsIgnoreCase("方正黑体")) {
            showName = "方正黑体";
        } else if (familyName.equalsIgnoreCase("方正悠黑 509R")) {
            showName = "方正悠黑_中";
        } else if (familyName.equalsIgnoreCase("方正悠黑 511M")) {
            showName = "方正悠黑_粗";
        } else if (familyName.equalsIgnoreCase("方正仿宋")) {
            showName = "方正仿宋";
        } else if (familyName.equalsIgnoreCase("方正小标宋")) {
            showName = "方正小标宋";
        } else if (familyName.equalsIgnoreCase("系统默认")) {
            //用户当前选择的是系统默认字体
            showName = "系统默认";
        } else {
            //所有内置字体都没有用户当前选择的字体，则将字体改为default
            showName = "系统默认";
            changeCfg = true;
        }
        ConfigMgr.getInstance().getReadConfig().changeFontFamilyShowNameTo(showName, ConfigMgr.getInstance().getReadConfig().buildRenderConfig());
        // For an unrecognised family the show name is written first and the family is reset
        // afterwards, so the config ends with both fields at "系统默认".
        if (changeCfg) {
            ConfigMgr.getInstance().getReadConfig().changeFontFamilyTo("系统默认", ConfigMgr.getInstance().getReadConfig()
                    .buildRenderConfig());
        }
    }

    public static void restoreFontShowName(){
        // Only fills a missing show name; nothing changes when the download manager has no current
        // type-1 font.
        if (TextUtils.isEmpty(ConfigMgr.getInstance().getReadConfig().mFontFamilyShowName)) {
            FileDownloadInfor infor = FileDownloadManager.getInstance().getCurrentFontInfo(1);
            if (infor == null) {
                return;
            }
            ConfigMgr.getInstance().getReadConfig().changeFontFamilyShowNameTo(infor.mShowName, ConfigMgr.getInstance().getReadConfig()
                    .buildRenderConfig());
        }
    }

    public static String getFontPath(String filename) {
        // Plain concatenation with no separator added, so filename is appended directly to
        // whatever getFontDir returns.
        return PATH.getFontDir() + filename;
    }


    /**
     * 获得用户当前选中的字体路径
     */
    public static String getDownloadedFontPath() {
        ArrayList<FileDownloadInfor> infors = FileDownloadManager.getInstance().getFilePropertys(1);
        if (infors == null || infors.isEmpty()) {
            return null;
        }
        String name = ConfigMgr.getInstance().getReadConfig().mFontFamily;
        if (TextUtils.isEmpty(name)) {
            // Defaulting keeps name non-empty, so an entry whose fontName stays "" (null entry or
            // missing download info) never matches, and the mDownload_INFO access at the return is
            // reached only for entries that have it.
            name = "系统默认";
        }
        for (int i = 0; i < infors.size(); i++) {
            FileDownloadInfor infor = infors.get(i);
            String fontName = "";
            if (infor != null && infor.mDownload_INFO != null) {
                // An entry without a file path is identified by its show name, otherwise by the
                // name FontStore derives from the path; a match in the first case returns that
                // empty or null path. The first matching entry in list order wins.
                fontName = TextUtils.isEmpty(infor.mDownload_INFO.filePathName) ? infor.mShowName : FontStore.getInstance()
                        .getFontNameByPath(infor.mDownload_INFO.filePathName);
            }
            if (name.equals(fontName)) { //已下载过的字体
                return infor.mDownload_INFO.filePathName;
            }
        }
        return null;
    }


    public static boolean isFontFileExist(FileDownloadInfor infor) {
        // All four checks must pass before the file system is touched; a missing show name alone
        // gives false even if the file exists.
        if (infor == null || infor.mDownload_INFO == null
                || TextUtils.isEmpty(infor.mShowName) || TextUtils.isEmpty(infor.mDownload_INFO.filePathName)) {
            return false;
        }
        return FILE.isExist(infor.mDownload_INFO.filePathName);
    }

    public static boolean isCurrentFontFileExist(int type) {
        // False when there is no current font of the given type, otherwise whatever FILE.isExist
        // reports for its path.
        FileDownloadInfor infor = FileDownloadManager.getInstance().getCurrentFontInfo(type);
        if (infor == null) {
            return false;
        }
        return FILE.isExist(infor.mDownload_INFO.filePathName);
    }
}
