package com.torbedor.iReader.bookshelf.coldread;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.floatView.FloatWindowHelper;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.vellelor.iReaderFree.R;

/**
 * The state of "continue reading" after a cold start: the continue-read prompt on the shelf, the
 * floating continue-read / listen view (long style first, then short), and opening the last read
 * book from it or from an entrance.
 */
public final class ContinueReadHelper {

    /** The floating view's long style is laid out and may show. */
    public static volatile boolean isLayoutReady;

    /** The floating view starts in the long style (with the last read book) before it shrinks. */
    private static volatile boolean sShortStyleFlag;
    /** The welfare part of the floating view may show. */
    private static volatile boolean sWelfareStatusFlag;
    /** Something was really read or listened to since the start. */
    private static volatile boolean sRealRead;
    /** The reader page was entered since the start. */
    private static volatile boolean sInReadPage;
    /** A continue-read prompt waits to be shown. */
    private static volatile boolean sPending;

    /**
     * Static state only. Each volatile flag makes a single read or write visible across threads,
     * but no two flags are ever changed together atomically.
     */
    private ContinueReadHelper() {
    }

    /** The continue-read prompt may show: nothing was read yet and the reader was not entered. */
    public static boolean canShow() {
        return !sRealRead && !sInReadPage;
    }

    public static void onRealReadStateChanged(boolean realRead) {
        sRealRead = realRead;
        // A real read drops a waiting prompt; setting it back to false does not restore the
        // prompt.
        if (realRead) {
            sPending = false;
        }
    }

    public static void setInReadPage(boolean inReadPage) {
        sInReadPage = inReadPage;
    }

    public static void setPending(boolean pending) {
        sPending = pending;
    }

    public static void setShortStyleFlag(boolean flag) {
        sShortStyleFlag = flag;
    }

    public static boolean isShortStyleEnabled() {
        return sShortStyleFlag;
    }

    public static void setWelfareStatusFlag(boolean flag) {
        sWelfareStatusFlag = flag;
    }

    public static boolean getWelfareStatusFlag() {
        return sWelfareStatusFlag;
    }

    /** Once the floating view has shrunk to the short style, the long style is over. */
    public static void resetState() {
        // Clears both flags together, so isLayoutReady must be set again before the long style can
        // show.
        sShortStyleFlag = false;
        isLayoutReady = false;
    }

    /** The signed-in user's last read or listened book, or null. */
    public static ReadHistoryModel getLastReadHistory() {
        return PluginRely.queryReadHistoryLastReadBook();
    }

    /** Leaving the reader: the floating view offers the book just read. */
    public static void updateFloatInfo(BookItem bookItem) {
        if (bookItem != null) {
            FloatWindowHelper.getInstance().updateContinueFloatInfoWhenExitRead(bookItem);
        }
    }

    /** Opens the history's book (reader, player or comic, by its type). */
    public static void openHistoryBook(ReadHistoryModel model, Activity activity) {
        // The activity is only checked here; the book is opened from the model alone.
        if (model == null || activity == null || activity.isFinishing()) {
            return;
        }
        PluginRely.openBook(model);
    }

    /** Opens a read history item: listening to it by TTS when asked, else reading it. */
    public static void openReadHistory(ReadHistoryModel item, boolean listen) {
        if (item == null) {
            return;
        }
        if (listen) {
            // Listening uses the history's int book id.
            openTtsByBookId(item, item.getBookIdInt());
        } else {
            openReadHistoryItem(item, null);
        }
    }

    /**
     * openReadHistory passes a null bundle.
     */
    public static void openReadHistoryItem(ReadHistoryModel item, Bundle bundle) {
        PluginRely.openBook(item, bundle);
    }

    /** Opens the book online for the entrance; an online book needs the network. */
    public static void openEntranceWithNetCheck(int entranceType, int bookId, Bundle bundle) {
        // A net type of -1 shows the network error toast and opens nothing.
        if (Device.getNetType() == -1) {
            APP.showToast(APP.getString(R.string.online_net_error_tip));
            return;
        }
        BookOpener.openOnlineBook(bookId, bundle);
    }

    /** Goes on listening to the history's book by TTS. */
    public static void openTtsByBookId(ReadHistoryModel item, int bookId) {
        if (item == null) {
            return;
        }
        // The book id is passed both as text and as an int.
        TTSEntryUtils.gotoTTSPage(item, String.valueOf(bookId), bookId);
    }
}
