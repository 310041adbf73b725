package com.torbedor.iReader.cartoon;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.cartoon.download.CartoonHeadResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Reading settings and hand-over state of the comic reader.
 * <p>
 * Modes are bits: 1 portrait page turning, 2 portrait scrolling, 4 landscape page turning,
 * 8 landscape scrolling. A chapter's read type is the set of modes it allows (0 for a strip that
 * only scrolls), its open type the mode it opens in.
 * <p>
 * Results that arrive while the reader is not in front (a chapter head, page downloads) are kept
 * here until the reader takes them.
 */
public final class CartoonHelper {

    /**
     * Bits can be combined: read type 3 (1|2) allows both portrait modes, and 5 (1|4) both
     * page-turning modes.
     */
    public static final int MODE_PORTRAIT_PAGER = 1;
    public static final int MODE_PORTRAIT_LIST = 2;
    public static final int MODE_LANDSCAPE_PAGER = 4;
    public static final int MODE_LANDSCAPE_LIST = 8;

    private static final String PREF_NAME = "cartoon_setting";
    private static final String KEY_MODE_PORTRAIT = "page_turn_mode_portrait";
    private static final String KEY_MODE_LANDSCAPE = "page_turn_mode_landscape";
    /**
     * The read type is appended, for example "screen_portrait_3".
     */
    private static final String KEY_SCREEN_PORTRAIT = "screen_portrait_";
    private static final String KEY_SENSOR = "sensor_enable";
    private static final String KEY_FIRST_READ = "first_read";
    private static final String KEY_DOUBLE_TAP = "double_tap_zoom";
    private static final String KEY_NET_REMIND = "net_remind";
    private static final String KEY_NET_ALERT = "net_alert";
    private static final String KEY_READ_TIP = "read_tip";
    /**
     * The comic id is appended, so the order is kept per comic.
     */
    private static final String KEY_REVERSE = "chapter_reverse_";

    /**
     * Shared across the app and guarded by the class lock.
     */
    private static CartoonHeadResult headResult;
    private static final List<CartoonDownloadResult> downloadResults = new ArrayList<>();
    /** The last opened comic was added to the shelf by opening it. */
    private static boolean newInsert;
    /**
     * These flags live only in memory and are lost when the process ends.
     */
    private static boolean openFromHistory;
    private static boolean autoScroll;
    private static boolean preloadEnabled;
    private static boolean feeTip;
    private static boolean tip;

    private CartoonHelper() {
    }

    private static SharedPreferences prefs() {
        // Opened on every call, so each setting reads the current stored value.
        return IreaderApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** The reader's reading tips (set from the tip dialog of the reader). */
    public static boolean isReadTipEnabled() {
        return prefs().getBoolean(KEY_READ_TIP, true);
    }

    public static void setReadTipEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_READ_TIP, enabled).apply();
    }

    // ---- modes ----

    /** True when the read type allows the mode; a strip (0) allows only scrolling. */
    public static boolean supportsMode(int readType, int mode) {
        // Read type 0 allows only modes 2 and 8.
        if (readType == 0) {
            return mode == MODE_PORTRAIT_LIST || mode == MODE_LANDSCAPE_LIST;
        }
        // Any shared bit counts, so a mode is meant to be a single bit; supportsMode(5, 2) is
        // false.
        return (readType & mode) != 0;
    }

    public static boolean canSwitchPageTurn(int readType, int mode) {
        return supportsMode(readType, mode);
    }

    /** A read type that can be shown upright. */
    public static boolean isPortraitType(int readType) {
        // Read type 12 (4|8) is landscape only and gives false.
        return readType == 0 || (readType & (MODE_PORTRAIT_PAGER | MODE_PORTRAIT_LIST)) != 0;
    }

    /** A mode of the upright screen. */
    public static boolean isPortraitMode(int mode) {
        // Mode 0 gives false.
        return (mode & (MODE_PORTRAIT_PAGER | MODE_PORTRAIT_LIST)) != 0;
    }

    /**
     * The mode to show: the current one if it belongs to the orientation and the chapter allows
     * it, else the mode saved for the orientation, else page turning if allowed, else scrolling.
     */
    public static int getViewMode(int readType, int currentType, boolean portrait) {
        int pager = portrait ? MODE_PORTRAIT_PAGER : MODE_LANDSCAPE_PAGER;
        int list = portrait ? MODE_PORTRAIT_LIST : MODE_LANDSCAPE_LIST;
        // A current mode of the other orientation is ignored here.
        if ((currentType == pager || currentType == list) && supportsMode(readType, currentType)) {
            return currentType;
        }
        // Without a saved value this is 0, which never matches.
        int saved = prefs().getInt(portrait ? KEY_MODE_PORTRAIT : KEY_MODE_LANDSCAPE, 0);
        if ((saved == pager || saved == list) && supportsMode(readType, saved)) {
            return saved;
        }
        // Scrolling is the last choice and is not checked against the read type; for example read
        // type 4 in portrait gives 2.
        return supportsMode(readType, pager) ? pager : list;
    }

    /**
     * Same result as getViewMode.
     */
    public static int getPaintType(int readType, int currentType, boolean portrait) {
        return getViewMode(readType, currentType, portrait);
    }

    /** True when the chapter is shown page by page (in a pager). */
    public static boolean isPagerMode(int currentType, int readType, boolean portrait) {
        int mode = getViewMode(readType, currentType, portrait);
        return mode == MODE_PORTRAIT_PAGER || mode == MODE_LANDSCAPE_PAGER;
    }

    /**
     * Same as isPagerMode.
     */
    public static boolean isPagedLayout(int currentType, int readType, boolean portrait) {
        return isPagerMode(currentType, readType, portrait);
    }

    /**
     * Same as isPagerMode.
     */
    public static boolean isHorizontalTurn(int currentType, int readType, boolean portrait) {
        return isPagerMode(currentType, readType, portrait);
    }

    /**
     * Same as isPagerMode.
     */
    public static boolean isReadByPage(int currentType, int readType, boolean portrait) {
        return isPagerMode(currentType, readType, portrait);
    }

    /** Remembers the mode the user chose for the orientation. */
    public static void savePageTurnMode(boolean portrait, int readType, int mode) {
        // One saved mode per orientation, shared by all comics.
        prefs().edit().putInt(portrait ? KEY_MODE_PORTRAIT : KEY_MODE_LANDSCAPE, mode).apply();
    }

    /** Remembers the orientation last used for comics of this read type. */
    public static void saveScreenPortrait(int readType, boolean portrait) {
        prefs().edit().putBoolean(KEY_SCREEN_PORTRAIT + readType, portrait).apply();
    }

    public static boolean isSensorEnable() {
        return prefs().getBoolean(KEY_SENSOR, false);
    }

    /** True the first time the reader opens; the guide is shown then. */
    public static boolean isFirstRead() {
        // Reading clears the flag, so only the first call ever returns true.
        boolean first = prefs().getBoolean(KEY_FIRST_READ, true);
        if (first) {
            prefs().edit().putBoolean(KEY_FIRST_READ, false).apply();
        }
        return first;
    }

    public static boolean isDoubleTapZoomEnabled() {
        return prefs().getBoolean(KEY_DOUBLE_TAP, true);
    }

    public static boolean isReverseOrder(String cartoonId) {
        return prefs().getBoolean(KEY_REVERSE + cartoonId, false);
    }

    public static void setReverseOrder(String cartoonId, boolean reverse) {
        prefs().edit().putBoolean(KEY_REVERSE + cartoonId, reverse).apply();
    }

    // ---- network prompts ----

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        // A network that is present but not connected counts as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isMobileNetwork() {
        NetworkInfo info = activeNetwork();
        // Only TYPE_MOBILE counts; every other connected type is not mobile.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) IreaderApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network info is null when there is no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** Remind before downloading over mobile data. */
    public static boolean isNetRemindEnabled() {
        return prefs().getBoolean(KEY_NET_REMIND, true);
    }

    public static void setNetRemindEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_NET_REMIND, enabled).apply();
    }

    /** The reader's own mobile-data alert was turned off. */
    public static boolean isNetAlertDisabled() {
        // The key holds "enabled" and defaults to true, so by default this returns false.
        return !prefs().getBoolean(KEY_NET_ALERT, true);
    }

    public static void setNetAlertEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_NET_ALERT, enabled).apply();
    }

    /** A download over mobile data needs the user's consent first. */
    public static boolean needNetworkPrompt() {
        // No prompt is needed off mobile data or with the reminder turned off.
        return isMobileNetwork() && isNetRemindEnabled();
    }

    // ---- state handed to the reader ----

    public static void setIsNewInsert(boolean inserted) {
        newInsert = inserted;
    }

    /**
     * Writes the same flag as setIsNewInsert.
     */
    public static void setSyncFlag(boolean inserted) {
        newInsert = inserted;
    }

    /** The comic being read was put on the shelf by opening it. */
    public static boolean isTempInsertBook() {
        return newInsert;
    }

    /** Books inserted by opening a comic are recorded, so they can be taken off again. */
    public static boolean isTmpInsertEnabled() {
        // Always true.
        return true;
    }

    public static boolean isRecordingTmpInsert() {
        return isTmpInsertEnabled();
    }

    public static void setOpenFromHistory(boolean fromHistory) {
        openFromHistory = fromHistory;
    }

    public static void setAutoScroll(boolean enabled) {
        autoScroll = enabled;
    }

    public static void setPreloadEnabled(boolean enabled) {
        preloadEnabled = enabled;
    }

    /** The next chapter opened is a paid one: the reader shows the fee tip. */
    public static void showFeeTip(boolean show) {
        feeTip = show;
    }

    /** The comic was opened without being added: the reader shows the add tip. */
    public static void showTip(boolean show) {
        tip = show;
    }

    /**
     * Synchronized with getHeadResult so the reader sees whole results set from another thread.
     */
    public static synchronized void setHeadResult(CartoonHeadResult result) {
        headResult = result;
    }

    public static synchronized CartoonHeadResult getHeadResult() {
        return headResult;
    }

    /** A chapter head arrived for the reader. */
    public static void handleHeadResult(CartoonHeadResult result) {
        setHeadResult(result);
    }

    /** Loading a chapter head failed: nothing is waiting for the reader. */
    public static void onHeadResultFail(CartoonHeadResult result) {
        // The argument is ignored; any result stored before is dropped too.
        setHeadResult(null);
    }

    public static synchronized void onDownloadResult(CartoonDownloadResult result) {
        // Null results are dropped.
        if (result != null) {
            downloadResults.add(result);
        }
    }

    public static synchronized List<CartoonDownloadResult> getDownloadResults() {
        // A copy, so the caller can go through it without the lock while new results arrive.
        return new ArrayList<>(downloadResults);
    }

    public static synchronized void clearDownloadResults() {
        downloadResults.clear();
    }

    // ---- books ----

    /** Comics are stored with the complete state in their download size field. */
    public static boolean isCartoon(int state) {
        // Delegates to CartoonUtil.isCompleteState.
        return CartoonUtil.isCompleteState(state);
    }

    public static int getChapterCount(String cartoonId) {
        return CartoonUtil.getPaintCount(cartoonId);
    }

    /** Pictures of the comic kept outside its folder (the share picture). */
    public static ArrayList<String> getPictureFilePaths(int bookId) {
        ArrayList<String> paths = new ArrayList<>();
        // Always one entry: the share picture path.
        paths.add(CartoonUtil.getShareCartoonPicPath(String.valueOf(bookId)));
        return paths;
    }

    /** Thumbnails of the comic kept outside its folder (the cover). */
    public static ArrayList<String> getThumbnailPaths(int bookId) {
        ArrayList<String> paths = new ArrayList<>();
        // Always one entry: the cover path.
        paths.add(com.torbedor.iReader.app.PATH.getBookCoverPath(String.valueOf(bookId)));
        return paths;
    }
}
