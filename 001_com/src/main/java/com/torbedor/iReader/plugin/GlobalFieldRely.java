/*
 * Tracks in static flags which overlays are up, so the bookshelf can tell whether something
 * already covers it. isShowingDialogOnBookshelf combines these flags with the live showing state
 * of the global dialog manager and the phone-time tip dialog.
 */
package com.torbedor.iReader.plugin;

import com.torbedor.iReader.globalDialog.PhoneTimeTipDialog;
import com.torbedor.iReader.reject.VersionCode;

import dialog.GlobalDialogManager;

@VersionCode(750)
public class GlobalFieldRely {
    @VersionCode(750)
    public static boolean isShowingGlobalDialog;

    @VersionCode(760)
    public static boolean isShowShelfSync;

    @VersionCode(710000)
    public static boolean isShowingFolderGuide;

    @VersionCode(17118056)
    public static boolean isShowNewUserLoginPrizeDialog;

    @VersionCode(17118056)
    public static boolean isShowShelfGuide;

    @VersionCode(760)
    public static boolean isShowingDialogOnBookshelf() {
        // Any single true flag or showing dialog is enough to report the shelf as covered.
        return isShowShelfGuide || isShowingGlobalDialog
                || GlobalDialogManager.getInstance().isShowing()
                || PhoneTimeTipDialog.isShowing
                || isShowShelfSync || isShowingFolderGuide;
    }

}
