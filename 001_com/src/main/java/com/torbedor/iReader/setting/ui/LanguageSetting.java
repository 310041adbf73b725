package com.torbedor.iReader.setting.ui;

import java.util.Locale;

/**
 * The reading language setting: true shows text in traditional Chinese, false in simplified.
 * Before the user chooses, it follows the device language.
 */
public class LanguageSetting {

    /** Whether the device language is traditional Chinese (Taiwan, Hong Kong, Macau, or the Hant script). */
    public static boolean getDefaultLanguage() {
        Locale locale = Locale.getDefault();
        if (!"zh".equals(locale.getLanguage())) {
            return false;
        }
        // An explicit script wins over the country, so zh-Hant-CN counts as traditional.
        if ("Hant".equals(locale.getScript())) {
            return true;
        }
        String country = locale.getCountry();
        // With no script set only the region decides: zh_CN or plain zh gives false.
        return "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
    }
}
