/*
 * Records in shared preferences, and through AppPreferenceHelper, that the select guide has been
 * shown, together with Device.APP_UPDATE_VERSION.
 */
package com.vellelor.iReader.ui.activity;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.AppPreferenceHelper;

public class SelectGuideHelper {

    /**
     * 标记已展示选择引导页，并记录当前版本。
     */
    public static void markSelectGuideShown() {
        SPHelper.getInstance().setBoolean("has_show_select_guide", true);
        SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
        AppPreferenceHelper.recordVersion(2, Device.APP_UPDATE_VERSION);
    }
}
