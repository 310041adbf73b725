package com.torbedor.iReader.app;

import com.vellelor.iReaderFree.R;

/**
 * Texts of the buying, downloading and backup flows, read from the string resources when the
 * class is first used.
 */
public class AppStrings {

    /**
     * Catches everything so that a failed lookup yields "" rather than an error while the class is
     * being initialised.
     */
    private static String s(int id) {
        try {
            return APP.getString(id);
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * All fields are read once, when the class is first used. They keep the language of that
     * moment and do not follow a later change. Several names share one resource, so callers can
     * use any of them.
     */
    public static final String loadingText = s(R.string.loading);
    public static final String loadingTip = s(R.string.loading);
    public static final String LOADING_MESSAGE = s(R.string.loading);
    public static final String packInfoLoadingText = s(R.string.loading_order);
    public static final String PROGRESS_TIP = s(R.string.progressing);
    public static final String PROGRESS_TEXT = s(R.string.progressing);
    public static final String waitingTip = s(R.string.dealing_tip);
    public static final String downloadingTip = s(R.string.download_text_downloading);
    public static final String packDownloadTip = s(R.string.fee_download_tip);
    public static final String ixbeBexFeeTip = s(R.string.fee_download_tip);
    public static final String loginSuccess = s(R.string.authorize_sucess);
    public static final String REQUEST_AUTH_ERROR = s(R.string.authorize_failure);

    /**
     * Chapter caching feedback reuses the download texts, so changing those resources changes
     * these too.
     */
    public static final String CHAP_CACHE_ALRADY_LOADDING_FEEDBACK = s(R.string.download_text_downloading);
    public static final String CHAP_CACHE_CANCEL_FEEDBACK = s(R.string.chap_download_cache_tip);
    public static final String CHAP_CACHE_NETWORK_ERROR_FEEDBACK = s(R.string.download_net_error_tips);
    public static final String CHAP_CACHE_FAILED_FEEDBACK = s(R.string.download_fail);

    public static final String BACKUP_PROGRESS_MESSAGE = s(R.string.progressing);
    public static final String BACKUP_IN_PROGRESS = s(R.string.progressing);
    public static final String BACKUP_SUCCESS = s(R.string.set_success);
    public static final String BACKUP_FAILED = s(R.string.export_fail);
    public static final String BACKUP_ERROR = s(R.string.export_fail);
    public static final String RESTORE_PROGRESS_MESSAGE = s(R.string.progressing);
    public static final String RESTORE_IN_PROGRESS = s(R.string.progressing);
    public static final String RESTORE_SUCCESS = s(R.string.bookshelf_sync_restore_success);
    public static final String RESTORE_FAILED = s(R.string.bookshelf_sync_restore_fail);
}
