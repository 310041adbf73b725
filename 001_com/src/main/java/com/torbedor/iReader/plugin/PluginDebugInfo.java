/*
 * Builds plain strings for debug output from the current activity, its top cover fragment and a
 * map of plugin versions. Each method reads the current activity from APP at call time and falls
 * back to a placeholder text when the expected activity or fragment is absent.
 */
package com.torbedor.iReader.plugin;

import android.app.Activity;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;

import java.util.Map;

public class PluginDebugInfo {
    /**
     * Empty unless the current activity is the text book browser and has a fragment; then it gives
     * the book id and name.
     */
    public static String getCurrentBookInfo() {
        String bookInfo = "";
        Activity act = APP.getCurrActivity();
        if (act instanceof Activity_BookBrowser_TXT) {
            Activity_BookBrowser_TXT activity = (Activity_BookBrowser_TXT) act;
            BookBrowserFragment bookBrowserFragment = activity.getBookBrowserFragment();
            if (bookBrowserFragment != null) {
                bookInfo = "bookId=" + bookBrowserFragment.getBookId2() + ", bookName=" + bookBrowserFragment.getBookName();
            }
        }
        return bookInfo;
    }

    /**
     * Prefers the top fragment's class name. With no fragment it names the activity, or reports
     * that no activity is current.
     */
    public static String getTopFragmentDescription() {
        String strInPlace = null;
        Activity act = APP.getCurrActivity();
        if (act instanceof ActivityBase) {
            ActivityBase activityBase = (ActivityBase) act;
            CoverFragmentManager coverFM = activityBase.getCoverFragmentManager();
            if (coverFM != null) {
                BaseFragment topFragment = coverFM.getTopFragment();
                if (topFragment != null) {
                    strInPlace = "topFragment is " + topFragment.getClass().getName();
                }
            }
        }
        if (strInPlace == null) {
            if (act == null) {
                strInPlace = "activity is null";
            } else {
                strInPlace = "activity is " + act.getClass().getName();
            }
        }
        return strInPlace;
    }

    /**
     * Same lookup as getTopFragmentDescription but returns bare class names without the
     * descriptive prefix; the null-activity text is the same.
     */
    public static String getTopFragmentName() {
        String strInPlace = null;
        Activity act = APP.getCurrActivity();
        if (act instanceof ActivityBase) {
            ActivityBase activityBase = (ActivityBase) act;
            CoverFragmentManager coverFM = activityBase.getCoverFragmentManager();
            if (coverFM != null) {
                BaseFragment topFragment = coverFM.getTopFragment();
                if (topFragment != null) {
                    strInPlace = topFragment.getClass().getName();
                }
            }
        }
        if (strInPlace == null) {
            if (act == null) {
                strInPlace = "activity is null";
            } else {
                strInPlace = act.getClass().getName();
            }
        }
        return strInPlace;
    }

    /**
     * Returns an empty string for a null or empty map, otherwise a list that ends with a newline.
     */
    public static String formatPluginInfo(Map<String, ? extends Object> versions) {
        if (versions != null && !versions.isEmpty()) {
            StringBuilder debugInfo = new StringBuilder();
            for (Map.Entry<String, ? extends Object> item: versions.entrySet()) {
                if (item != null && item.getValue() != null) {
                    // Double values print on a new line as "key : value", so {"a": 1.0} gives "\na
                    // : 1.0\n". Manifests print on a new line as their cfgName and version and
                    // ignore the key. Other values are appended on the same line with a trailing
                    // space, and null entries and null values are skipped.
                    if (item.getValue() instanceof Double) {
                        debugInfo.append("\n" + item.getKey() + " : " + (Double)item.getValue());
                    } else if (item.getValue() instanceof Plug_Manifest) {
                        Plug_Manifest manifest = (Plug_Manifest)item.getValue();
                        debugInfo.append("\n" + manifest.cfgName + ", " + manifest.getVersion());
                    } else {
                        debugInfo.append(item.getKey() + " : " + item.getValue() + " ");
                    }
                }
            }
            debugInfo.append("\n");
            return debugInfo.toString();
        }
        return "";
    }

}
