package com.torbedor.iReader.office;

/** The office app that opens office documents (WpsOpener starts it by this package). */
public final class OfficeHelper {

    /**
     * Returned as it is by getPackageName; the opener starts the app by this package.
     */
    private static final String OFFICE_PACKAGE = "cn.wps.moffice_eng";

    private OfficeHelper() {
    }

    public static String getPackageName() {
        return OFFICE_PACKAGE;
    }
}
