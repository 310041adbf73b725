/*
 * Handles button clicks in the DRM error dialog of the reading screen, logging a click event for
 * each choice and then acting on the BookBrowserFragment it was built with. Type 13 either reopens
 * the blocked chapter or sends the reader to the VIP page, depending on the result status. Type 11
 * starts a purchase unless the dialog has a single button, and any other type counts as cancel.
 * Serial EPUB purchases go through FeeDispatcher, and LoadingCancelListener and OrderCallback
 * finish that flow by reading this object's browser and info fields.
 */
package com.torbedor.iReader.read.ui;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import app.ixbebex.FeeDispatcher;
import app.mine.MineUrls;
import app.openbook.OpenBookSilentUploader;

import java.util.Map;

class DrmErrorListener implements IDefaultFooterListener {

    /**
     * Result of the failed DRM check: its status picks the type 13 branch, and its book and
     * chapter ids drive reopening and ordering.
     */
    final DrmResultInfo info;
    final BookBrowserFragment browser;

    DrmErrorListener(BookBrowserFragment browser, DrmResultInfo info) {
        this.browser = browser;
        this.info = info;
    }

    @Override
    public void onEvent(int type, Object extra) {
        // Statuses other than 1 and 3 lead to reopening at info.chapterId; statuses 1 and 3 fall
        // to the VIP branch below.
        if (type == 13
                && 1 != info.mStatus && 3 != info.mStatus) {
            Map<String, String> para = new ArrayMap<>();
            para.put("page_type", "reading");
            para.put("page_key", browser.getPageKey());
            para.put("page_name", browser.getPageName());
            para.put("cli_res_type", "read");
            para.put("cli_res_id", String.valueOf(info.msgType));
            para.put("cli_res_name", "drm弹窗");
            BEvent.clickEvent(para, true, null);
            if (browser.isSerialEpub()) {
                // For serial EPUBs, the read position is replaced by the one from
                // core.createPosition when that is non-null, and the book is then reopened at the
                // DRM result's chapter. Books of type 5 are reopened by their item id, and other
                // types are only logged.
                String pos = core.createPosition(0, 0, false);
                if (pos != null) {
                    browser.book.setReadPosition(pos);
                }
                browser.openBook2(browser.getBookId2(), info.chapterId, true);
            } else if (browser.book.getBookType() == 5) {
                browser.openBook2(browser.book.getBookItem().mBookID, info.chapterId, true);
            }
        } else if (type == 13) {
            Map<String, String> para = new ArrayMap<>();
            para.put("page_type", "reading");
            para.put("page_key", browser.getPageKey());
            para.put("page_name", browser.getPageName());
            para.put("cli_res_type", "buy_vip");
            para.put("cli_res_id", String.valueOf(info.msgType));
            para.put("cli_res_name", "drm弹窗");
            BEvent.clickEvent(para, true, null);
            // The fragment is flagged through mToVipPage and, for serial EPUBs, given the blocked
            // chapter in chapterIndex4 before the VIP page opens; unlike the other buttons, this
            // branch never finishes the reader.
            browser.mToVipPage = true;
            if (browser.isSerialEpub()) {
                browser.chapterIndex4 = info.chapterId;
            }
            String url = URL.appendURLParamNoSign(MineUrls.VIP_URL);
            url = Util.pinUrlParam(url, "pk=CLI_my_vip&pca=reading");
            EntranceHelper.startUrl(browser.getActivity(), url, false, false);
        } else {
            final boolean isLogin = type == 11;
            if (isLogin && !browser.isSingleButtonDialog) {
                Map<String, String> para = new ArrayMap<>();
                para.put("page_type", "reading");
                para.put("page_key", browser.getPageKey());
                para.put("page_name", browser.getPageName());
                para.put("cli_res_type", "buy");
                para.put("cli_res_id", String.valueOf(info.msgType));
                para.put("cli_res_name", "drm弹窗");
                BEvent.clickEvent(para, true, null);
                // no network
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.open_book_drm_no_net);
                    if (!(browser.isSerialEpub() && browser.isBookOpened))
                        browser.finish();
                    return;
                }
                browser.isBuyPending = true;
                // Non-serial books are bought by reopening them through bookLoader with the book
                // id in the URL; the shared steps after this branch still run, so the fragment is
                // then finished.
                if (!browser.isSerialEpub()) {
                    browser.mToBuyBook = true;
                    if (browser.book != null
                            && browser.book.getBookItem() != null) {
                        String url = "iReaderEpub://book?bookid=" + browser.book.getBookItem().mBookID;
                        browser.bookLoader.openBook(browser.getActivity(), browser.book, url);
                    }
                } else {
                    browser.chapterIndex4 = info.chapterId;
                    // The progress dialog goes up before the fee request because OrderCallback
                    // hides it on completion, and LoadingCancelListener closes an unopened reader
                    // if the user cancels it.
                    APP.showProgressDialog(APP.getString(R.string.loading_order),
                            new LoadingCancelListener(this), null);
                    OpenBookSilentUploader.getInstance().appendLog("chapFee,handleDrmErrorNeedBuy,showDialog,bookId=" + info.bookId + ",chapter=" + info.chapterId);
                    // The result of handleBookItem tells the fee request whether to treat this as
                    // a batch order.
                    boolean isBatchFee = browser.handleBookItem(info.chapterId, browser.getCurrentBookItem(), false);
                    FeeDispatcher.getInstance().requestChapFeeFull(info.bookId, info.chapterId, new OrderCallback(this), browser.isPrivilegedByDefault(), isBatchFee);
                }
            } else if (isLogin && browser.isSingleButtonDialog) {
                Map<String, String> para = new ArrayMap<>();
                para.put("page_type", "reading");
                para.put("page_key", browser.getPageKey());
                para.put("page_name", browser.getPageName());
                para.put("cli_res_type", "know");
                para.put("cli_res_id", String.valueOf(info.msgType));
                para.put("cli_res_name", "drm弹窗");
                BEvent.clickEvent(para, true, null);
            } else {
                Map<String, String> para = new ArrayMap<>();
                para.put("page_type", "reading");
                para.put("page_key", browser.getPageKey());
                para.put("page_name", browser.getPageName());
                para.put("cli_res_type", "cancel");
                para.put("cli_res_id", String.valueOf(info.msgType));
                para.put("cli_res_name", "drm弹窗");
                BEvent.clickEvent(para, true, null);
            }
            // Runs for every type other than 13: the reader closes unless a serial EPUB is already
            // showing, TTS is stopped with the fee reason, and a visible menu bar refreshes its
            // chapter UI.
            if (!(browser.isSerialEpub() && browser.isBookOpened))
                browser.finish();
            TTSEntryUtils.stopTTS(BID.TTSStopBy.fee);
            if (browser.readMenuBar != null && browser.readMenuBar.isShown()) {
                browser.readMenuBar.refreshChapUI();
            }
        }
    }
}
