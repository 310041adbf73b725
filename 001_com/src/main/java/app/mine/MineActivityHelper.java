/*
 * Tracks an activity entry for the mine screen in SPHelperTemp, under version, URL and description
 * keys. parseActivities writes these from discover JSON, getActivityBundle reads them back, and
 * resetActivity clears the description. resetActivity and parseActivities send message 910031
 * through APP when the entry may have changed. A non-empty stored description is what marks the
 * entry as new.
 */
package app.mine;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.discover.DiscoverData;
import com.torbedor.iReader.discover.DiscoverUrls;
import com.torbedor.iReader.discover.LineItemData;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.plugin.PluginRely;

public class MineActivityHelper {
    private static final String VERSION_KEY = "mineActVersion";
    private static final String URL_KEY = "mineActUrl";
    private static final String DESC_KEY = "mineActDesc";
    private static final String RED_POINT_CONFIG_KEY = "sp_key_act_menu_red_point_config";
    private static boolean redPointVisible;

    private static void clearActDesc() {
        SPHelperTemp.getInstance().setString(DESC_KEY, "");
    }

    /**
     * Emptying the description makes getActivityBundle report hasNew false. The not-newer branch
     * of parseActivities then keeps it empty until a newer version arrives.
     */
    public static void resetActivity() {
        clearActDesc();
        APP.sendMessage(910031, null);
    }

    public static Bundle getActivityBundle() {
        int version = SPHelperTemp.getInstance().getInt(VERSION_KEY, -1);
        String desc = SPHelperTemp.getInstance().getString(DESC_KEY, "");
        String url = SPHelperTemp.getInstance().getString(URL_KEY, "");
        // No stored version (-1) means no activity, so callers get null. For example, version 3
        // with an empty description gives a bundle with hasNew false.
        if (version == -1) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("desc", desc);
        bundle.putBoolean("hasNew", !TextUtils.isEmpty(desc));
        return bundle;
    }

    private static String buildActivityUrl() {
        return URL.appendURLParamNoSign(DiscoverUrls.DISCOVER_URL + "&type=2");
    }

    /**
     * Reads a separate boolean key, unrelated to the description-based hasNew flag, and defaults
     * to false.
     */
    public static boolean hasRedPoint() {
        return SPHelperTemp.getInstance().getBoolean(RED_POINT_CONFIG_KEY, false);
    }

    private static boolean isNewerActivity(LineItemData data) {
        int storedVersion = SPHelperTemp.getInstance().getInt(VERSION_KEY, -1);
        int newVersion = data.focus.version;
        // Example: stored 5 with new 5 is not newer, but new 6 is. A new version of 0, or no
        // stored version, always counts as newer.
        return newVersion == 0 || storedVersion == -1 || newVersion > storedVersion;
    }

    private static void notifyActivityChanged() {
        APP.sendMessage(910031, null);
    }

    private static boolean parseActivities(String json, boolean parsingCache) {
        try {
            DiscoverData data = new DiscoverData(json);
            // An empty item list wipes all three keys, so getActivityBundle then returns null.
            if (data.items.size() == 0) {
                SPHelperTemp.getInstance().setInt(VERSION_KEY, -1);
                SPHelperTemp.getInstance().setString(URL_KEY, "");
                SPHelperTemp.getInstance().setString(DESC_KEY, "");
                notifyActivityChanged();
                return true;
            }

            for (int i = 0; i < data.items.size(); i++) {
                LineItemData itemData = data.items.get(i);
                // Only items titled 活动 with a focus are used. If several match, later ones
                // overwrite the version stored by earlier ones.
                if (itemData != null
                        && !TextUtils.isEmpty(itemData.title)
                        && itemData.title.equals("活动") && itemData.focus != null) {
                    if (isNewerActivity(itemData)) {
                        // 保存更新活动data
                        if (!TextUtils.isEmpty(itemData.focus.desc)) {
                            // 显示红点
                            SPHelperTemp.getInstance().setString(DESC_KEY, itemData.focus.desc);
                        } else {
                            // 隐藏红点
                            SPHelperTemp.getInstance().setString(DESC_KEY, "");
                        }

                        notifyActivityChanged();
                    } else {
                        // With the same version, the description is refreshed only while one is
                        // still stored, so a cleared description is not brought back.
                        if (!TextUtils.isEmpty(SPHelperTemp.getInstance().getString(DESC_KEY, ""))
                                && !TextUtils.isEmpty(itemData.focus.desc)) {
                            // 显示红点
                            SPHelperTemp.getInstance().setString(DESC_KEY, itemData.focus.desc);
                        }
                    }

                    // The version is stored even when unchanged, while an empty url leaves the
                    // previously stored one in place.
                    SPHelperTemp.getInstance().setInt(VERSION_KEY, itemData.focus.version);
                    if (!TextUtils.isEmpty(itemData.url)) {
                        SPHelperTemp.getInstance().setString(URL_KEY, itemData.url);
                    }
                }
            }
            return true;
        } catch (JSONCodeException e) {
            e.printStackTrace();
            // JSON code errors show a toast only for fresh data, not when reparsing cache, then
            // fall through to return false.
            if (!parsingCache) {
                APP.showToast(e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    public static void noOpHttpCallback(PluginRely.IPluginHttpListener listener, Object... os) {
    }

}
