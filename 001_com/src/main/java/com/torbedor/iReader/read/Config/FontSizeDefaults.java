package com.torbedor.iReader.read.Config;

/** Default reading font size (fraction of the screen width) by screen size class. */
final class FontSizeDefaults {

    /**
     * Only static helpers; no instances.
     */
    private FontSizeDefaults() {
    }

    static float getDefaultSmallPhone() {
        return Config_Read.FONTSIZE_DEF_PHONE_35;
    }

    static float getDefaultFiveInch() {
        return Config_Read.FONTSIZE_DEF_PHONE_50;
    }

    /**
     * Six-inch screens share the five-inch default; both return FONTSIZE_DEF_PHONE_50.
     */
    static float getDefaultSixInch() {
        return Config_Read.FONTSIZE_DEF_PHONE_50;
    }

    static float getDefaultSevenInch() {
        return Config_Read.FONTSIZE_DEF_PAD_70;
    }

    static float getDefaultTenInch() {
        return Config_Read.FONTSIZE_DEF_PAD_100;
    }
}
