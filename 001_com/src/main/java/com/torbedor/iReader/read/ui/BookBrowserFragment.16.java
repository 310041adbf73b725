package com.torbedor.iReader.read.ui;
import android.graphics.Rect;
import android.text.TextUtils;
import androidx.collection.ArrayMap;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.reflect.JNIPaintInfobar;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.TtsNew.ui.view.TTSReturnToTTSView;
import com.torbedor.iReader.read.task.ExitReadPopupData;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import java.util.Map;

import app.ixbebex.FeeDispatcher;
import app.task2.Observable2;
import app.task2.Observer2;
import app.privilege.TtsFreeDurationManager;
import app.openbook.OpenBookSilentUploader;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements
        GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookBrowserCallback {
    /**
     * 阅读时长
     */
    private ReadDurationTracker readTimer;

    private boolean activeFlag;

    /**
     * 排版绘制管理类
     */
    public LayoutCore layoutCore;
    private boolean isAutoReading;
    private TTSReturnToTTSView ttsReturnView;

    /**
     * 书籍
     */
    public BaseBook book;

    private String bookName;
    private Rect pageRect;

    boolean isBookOpened;
    String errorDetail;

    private void updateTtsTip(boolean isShow) {
        // Without the return view there is no tip to sync and no infobar refresh.
        if (ttsReturnView == null) {
            return;
        }

        if (!isShow) {
            // Remove the tip only if one is set, so an absent entry is never removed.
            boolean removed = !TextUtils.isEmpty(JNIPaintInfobar.getReplaceText(JNIPaintInfobar.KEY_SHOWING_TTS_TIP));
            if (removed) {
                JNIPaintInfobar.removeReplaceText(JNIPaintInfobar.KEY_SHOWING_TTS_TIP);
            }
        } else {
            // Add the tip only when none is set yet, leaving an existing text untouched.
            boolean added = TextUtils.isEmpty(JNIPaintInfobar.getReplaceText(JNIPaintInfobar.KEY_SHOWING_TTS_TIP));
            if (added) {
                JNIPaintInfobar.updateReplaceText(JNIPaintInfobar.KEY_SHOWING_TTS_TIP,
                        JNIPaintInfobar.TTS_TIP_IS_SHOW);
            }
        }
        // The infobar is redrawn on both paths, even when the tip text did not change.
        layoutCore.onRefreshInfobar();
    }

    private boolean resumeReadTask() {
        ExitReadPopupData data = ReadTaskManager.getInstance().getAddBookshelfPopup(
                readTimer.getSessionTodayDuration(), isInBookshelf());
        // True means the exit popup was shown.
        if (data != null) {
            showExitReadDialog(data);
            return true;
        }
        return false;
    }

    boolean isSingleButtonDialog;

    private void handleDrmError(DrmResultInfo info) {
        APP.hideProgressDialog();
        // Serialized books with auto-order on skip the dialog and request the chapter fee in the
        // background, returning early; the observer below handles the result.
        if (isSerializedBook() && SubscribeManager.isAutoOrder(info.bookId)) {
            Observer2 observer = new Observer2() {
                @Override
                public void update(Observable2 observable, boolean arg, Object item) {
                    APP.hideProgressDialog();
                    if (arg) {
                        // 自动订阅成功重新打开章节或重新获取数据即可
                        if (!isBookOpened) {
                            resetFlip();
                        } else {
                            if (book == null || book.getBookItem() == null) {
                                errorDetail = "MSG_BOOKOPEN_DRM_ERROR_NEED_BUY.isAutoOrder";
                                onChapDownloadFinished(info.bookId, info.chapterId, false);
                                refreshFeeHtml(info.chapterId);
                            } else {
                                openBook2(book.getBookItem().mBookID, info.chapterId, true);
                            }
                        }
                    } else {
                        // Failure stops auto-scroll and tells the layout core the chapter download
                        // did not finish.
                        layoutCore.onStopAutoScroll();
                        layoutCore.notifyDownLoadChapFinish(false);
                    }
                }
            };

            OpenBookSilentUploader.getInstance().appendLog(
                    "chapFee,handleDrmErrorNeedBuy,isAutoOrder" + ",bookId=" + info.bookId + ",chapter="
                            + info.chapterId);
            boolean checkChildProtect = handleBookItem(info.chapterId, getCurrentBookItem(), false);
            FeeDispatcher.getInstance().requestChapFeeFull(info.bookId, info.chapterId, observer,
                    isPrivilegedByDefault(), checkChildProtect);
            return;
        }
        String msg;
        // Fall back to the generic invalid-user text when the result carries no message.
        if (StringUtil.isEmpty(info.msg)) {
            msg = getString(R.string.tip_openbook_fail_drm_usr_invalid);
        } else {
            msg = info.msg;
        }
        ActivityBase activity = (ActivityBase) getActivity();
        activity.getAlertDialogController().setListenerResult(new DrmErrorListener(BookBrowserFragment.this, info));
        String cancle = getString(R.string.btn_cancel);
        String explainString = "";
        String ok = getString(R.string.drm_error_dialog_positive);

        // 只有一个按钮的弹窗
        isSingleButtonDialog = false;
        // Status 1 adds the neutral explanation button next to cancel and confirm.
        if (1 == info.mStatus) {
            explainString = getString(R.string.drm_error_dialog_neutral);
        } else if (3 == info.mStatus) {
            ok = getString(R.string.drm_error_dialog_single_btn);
            isSingleButtonDialog = true;
            cancle = "";
            explainString = "";
        } else if (!isBookOpened) {
            if (book.getBookItem().isMagazine())
                explainString = "";
        }

        Map<String, String> args = new ArrayMap<>();
        args.put("page_type", "reading");
        args.put("page_key", getBookIdString());
        args.put("page_name", getBookName());
        args.put("cli_res_type", "expose");
        args.put("cli_res_id", String.valueOf(info.msgType));
        args.put("cli_res_name", "drm弹窗");
        // The exposure event is logged before the dialog opens, with msgType as the resource id.
        BEvent.showEvent(args, true, null);

        activity.getAlertDialogController()
                .showDialog(activity, msg, getString(R.string.ask_tital), cancle, explainString, ok, true, false);
        GlobalFieldRely.isShowingGlobalDialog = true;
    }

    final boolean shouldBlockReading(boolean isTipNeeded) {
        boolean fee = TtsFreeDurationManager.getInstance().isVipOrPrivileged(isTipNeeded);
        boolean isBookFinished2 = isBookFinished2();
        // Both checks always run, so any tip from the first one can appear even when the book is
        // finished.
        return fee || isBookFinished2;
    }
}
