package com.torbedor.iReader.read.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import com.vellelor.iReaderFree.R;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.vo.BookNoteData;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubHelper;
import com.torbedor.iReader.core.serializedEpub.bean.IxbeBexFeeInfo;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.SerializedEpubBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.ui.view.BottomDialogContentView;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.CheckDialogListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.WindowReadSearch;

import app.ixbebex.FeeDispatcher;
import app.ixbebex.ReadOrderTaskManager;
import app.eyecare.PermissionUtils;
import app.voice.AudioPlayEntryUtils;

import org.json.JSONObject;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
		JNIEventCallback, JNITokenLoader, BookBrowserContract {
	private BookNoteData cloudProgress;
	private String bookKey;
	boolean isAutoReading;
	private boolean isPaused2;
	public LayoutCore layoutCore;
	private Searcher searcher;
	private long lastPromptTime; // 上次显示时间
	private boolean flagN;
	private boolean isActive;
	private boolean allowAlert;
	private boolean cloudDirty; // 处理云同步时，为防止两个云同步请求同时返回触发两个提示框，加一标记位限制一下
	private boolean isBuyPending;
	private int pendingChapId;
	Activity_BookBrowser_TXT activity;
	private FrameLayout rootLayout;
	private boolean needReload;
	public BaseBook book;
	private int lastPageIndex = -1;
	private MotionEvent downEvent = null;
	// 是否自动开始听书
	private boolean autoStartListenRead;
	private PermissionUtils.PermissionCallback collectionCallback;

	private void showLastReadPositionDialog() {

		if (layoutCore == null || cloudProgress == null) {
			return;
		}

		if (cloudDirty) { // 目的是只会触发一次
			return;
		}

		// 进入播放，不弹上次阅读进度弹窗
		if (autoStartListenRead) {
			return;
		}

		// Serialized books show the prompt only when allowAlert is set.
		if (isSerializedBook()) {
			if (!allowAlert)
				return;
		}

		if (ChapterRecBookManager.getInstance().isBookIdByOpen(getBookKey())) {
			return;
		}

		// Set before the remaining checks, so any later early return still uses up the single
		// chance to show this dialog for this flag's lifetime.
		cloudDirty = true;

		String readpostion;
		if (layoutCore.isTempChapterPosition(cloudProgress.readPosition)) {
			return;
		}
		readpostion = cloudProgress.readPosition;

		if (StringUtil.isEmpty(readpostion) || StringUtil.isEmpty(layoutCore.getPosition())) {
			return;
		}
		if (layoutCore.isPositionInCurPage(readpostion)) {
			return;
		}
		// The dialog is offered only when this comparison is negative; zero or positive returns
		// without showing anything.
		int compareResult = core.comparePosition(layoutCore.getPosition(), readpostion);
		if (compareResult >= 0) {
			return;
		}

		if (GlobalFieldRely.isShowingGlobalDialog) {
			return;
		}
		Context context = getView().getContext();

		final BottomDialogContentView view = new BottomDialogContentView(context);
		String chapterName;
		chapterName = layoutCore.getChapterNameByPosition(readpostion);
		if (PluginRely.isDebuggable()) {
			LOG.D("handleAlertCloudSys", "handleAlertCloudSys: rsp.mReadpostion:" + readpostion + " chapName:" + chapterName);
		}
		if (StringUtil.isEmpty(chapterName)) {
			chapterName = APP.getString(R.string.chap_name_none);
		}
		String desc = String.format(APP.getString(R.string.read_percent_synchro_desc), chapterName);
		// When the saved position is in the current chapter, the chapter-name text is replaced by
		// a same-chapter message.
		if (chapterName.equals(getChapterName())) {
			desc = "检测到你上次阅读进度为本章节其他位置，可选择阅读或听书跳转至该进度";
		}
		view.updateDescText(desc, "开始听书", "开始阅读");
		view.updateTitle("上次进度提醒");
		// Gravity 80 is Gravity.BOTTOM, width -1 is MATCH_PARENT and format -3 is
		// PixelFormat.TRANSLUCENT, giving a full-width bottom sheet.
		final Dialog alertDialog = ZYDialog.newDialog(context).setTheme(R.style.tts_bottom_Dialog).setWindowFormat(-3).setAnimationId(R.style.animation_default_dialog_buttom).setGravity(80).setTransparent(true).setDimAmount(0.45f).setWindowWidth(-1).create();
		view.setListener(new CheckDialogListener() {
			@Override
			public void onClickClose(View iconView) {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				SensorsDataHelper.trackClickWindow("阅读页进度弹框", "阅读页进度弹框", "关闭");
			}

			@Override
			public void onClickLeftBtn(View iconView) {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				if (cloudProgress != null) {
					if (layoutCore != null) {
						// The patch page is removed before jumping so the jump starts from a
						// regular page.
						if (layoutCore.isPatchPageCur())
							layoutCore.removeCurtPatchPage();
						layoutCore.onGotoPosition(cloudProgress.readPosition);
					}
					// 进度提示 选左边是 '开始听书'
					if (getHandler() != null) {
						// Captured now because the runnable runs 700 ms later and reads this copy,
						// not whatever cloudProgress holds by then.
						final String chapterPos = cloudProgress.readPosition;
						getHandler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// 检测当前正在播放的书与正在阅读的一致
								if (TTSEntryUtils.isCurrentBookIsInTTS(getBookFilePath(), getBookId2())) {
									if (!TextUtils.isEmpty(chapterPos)) {
										// 从该位置所在句首开始读
										TTSEntryUtils.goToPositionFromSentenceStart(chapterPos);
									}
									AudioPlayEntryUtils.onEntryClick(false, getBookId2());
								}
								else {
									checkTtsAllowed();
								}
							}
						}, 700);
					}
					clearHighLight();
					if (mControl != null) {
						mControl.dissmiss(900000003);
					}
				}

				SensorsDataHelper.trackClickWindow("阅读页进度弹框", "阅读页进度弹框", "开始听书");
			}

			@Override
			public void onClickRightBtn(View iconView) {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				if (cloudProgress != null) {
					if (layoutCore != null) {
						if (layoutCore.isPatchPageCur())
							layoutCore.removeCurtPatchPage();
						layoutCore.onGotoPosition(cloudProgress.readPosition);
					}
					clearHighLight();
					if (mControl != null) {
						mControl.dissmiss(900000003);
					}
				}

				SensorsDataHelper.trackClickWindow("阅读页进度弹框", "阅读页进度弹框", "开始阅读");
			}
		});
		alertDialog.setOnDismissListener((DialogInterface dialog) -> onDialogDismiss(dialog));
		alertDialog.setContentView(view);

		// Keep this order: the first call runs before show() and the clearing call after it, with
		// the navigation bar hidden in between.
		final Window dialogWindow = alertDialog.getWindow();
		SystemBarUtil.dialogWindowFocusNotAle(dialogWindow);
		alertDialog.show();
		SystemBarUtil.dialogWindowHideNavigationBar(dialogWindow);
		SystemBarUtil.dialogWindowClearFocusNotAle(dialogWindow);

		SensorsDataHelper.trackPopupWindow("阅读页进度弹框", "阅读页进度弹框");
		// Raised only after show() succeeds; the check above makes other progress prompts skip
		// while it is set.
		GlobalFieldRely.isShowingGlobalDialog = true;
	}

	private void setSearchListener() {
		searcher.setListener(new Searcher.OnSearchListener() {

			@Override
			public void onSearchChange() {
				WindowReadSearch windowSearch = getSearchWindow();
				if (windowSearch != null)
					windowSearch.onSearchChange();
			}

			private WindowReadSearch getSearchWindow() {
				AbsWindow window = mControl.getWindow(800000000);
				// Both a missing window and a window of another type yield null, so callers only
				// need a null check.
				if (window instanceof WindowReadSearch) {
					return (WindowReadSearch) window;
				} else {
					return null;
				}
			}

			@Override
			public void onSearchStart() {
				WindowReadSearch windowSearch = getSearchWindow();
				if (windowSearch != null)
					windowSearch.onSearchStart();
			}

			@Override
			public void onSearchComplete(boolean mIsSearchOK, boolean isCanRecycle) {
				WindowReadSearch windowSearch = getSearchWindow();
				if (windowSearch != null) {
					if (mIsSearchOK)
						windowSearch.onSearchEnd(isCanRecycle);
					else
						windowSearch.onSearchOK();
				}
			}
		});
	}

	/**
	 * 十分钟防抖
	 */
	private boolean isTenMinutePassed(){
		long currentTime = System.currentTimeMillis();
		long tenMinutes = 10 * 60 * 1000;
		// Calling this also restarts the window when it returns true. With lastPromptTime at 0 the
		// first call always passes; 10 * 60 * 1000 = 600000 ms.
		if (currentTime - lastPromptTime >= tenMinutes) {
			lastPromptTime = currentTime;
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 退出阅读器
	 */
	private final void exitReader(boolean isFromAd) {
		// Result code 4 marks an exit from an ad, 1 any other exit; the code is set before
		// finish().
		finishWithCode(isFromAd ? 4 : 1);
		finish();
	}

	private Boolean getFalseFlag() {
		return false;
	}

	/**
	 * 发送阅读状态广播
	 */
	private void sendReadStatusBroadcast(int bookid, int param_read_book_status, boolean isListenTime) {
		Intent intent = new Intent();
		intent.setAction("action_read_update_status");
		intent.putExtra("param_read_status", param_read_book_status);
		intent.putExtra("param_read_book_id", bookid);
		intent.putExtra("param_read_book_destroy", isListenTime);
		// Sent as a local broadcast; the destroy extra carries isListenTime.
		PluginRely.sendLocalBroadcast(intent);
	}

	private void showReadGoldDialog(ReadGoldTask model) {
		Activity activity = getActivity();
		// Nothing is shown once the activity is gone or finishing, or while another global dialog
		// is up.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (isGlobalDialogShowing()) {
			return;
		}
		new ReadGoldDialog(activity, getBookIdString(), model).show();
	}

	private void refreshState() {
		removeRestReminder();
	}

	private void requestPhoneStatePermission() {
		final String[] permissions = {Manifest.permission.READ_PHONE_STATE};
		boolean needRequestPhonePermission = !PermissionUtils.isPermissionGranted(Manifest.permission.READ_PHONE_STATE);
		// Prompts only when the permission is missing, the last prompt has expired, privacy was
		// agreed and the SDK is 28 or lower.
		if (needRequestPhonePermission && PermissionUtils.isPermissionPromptExpired("disagree_phone_state_time") && PrivacyDialogHelper.isPrivacyAgreed() && Build.VERSION.SDK_INT <= 28) {
			BehaviorTracker.trackPhoneStateRequest();
			// The prompt time is saved before the dialog appears, so the expiry interval starts
			// even if the user never answers.
			PermissionUtils.saveDisagreeTime("disagree_phone_state_time");
			PermissionUtils.showAnnounceViewIn(rootLayout, getString(R.string.request_phone_state_tip));
			PermissionUtils.showPermissionRationaleDialog(permissions, new Runnable() {
				@Override
				public void run() {
					PermissionUtils.requestPermissions(permissions, 0, collectionCallback);
				}
			});
		} else {
			// The result is reported only when an announce view was still attached; a false
			// needRequestPhonePermission means the permission is granted.
			if (PermissionUtils.parentAnnounceView != null) {
				PermissionUtils.removeParentAnnounceView();
				BehaviorTracker.trackPhoneStateResult(!needRequestPhonePermission);
			}
		}
	}

	/**
	 * 获取当前的书籍
	 */
	final BookItem getCurrentBookItem() {
		if (book == null) {
			return null;
		}
		return book.getBookItem();
	}

	private void checkIxbeBexFeeInfo() {
		if (!isSerializedBook()) {
			return;
		}
		if (!isBuyPending || book == null) {
			return;
		}
		String key1 = SerializedEpubHelper.ixbeBexTaskKey1(getBookIdString());
		String key2;
		// A pack order is dispatched only when neither task key is registered, so an existing task
		// under either key suppresses a new request.
		if (ReadOrderTaskManager.getInstance().getTask(key1) == null) {
			key2 = SerializedEpubHelper.ixbeBexTaskKey2(getBookIdString());
			if (ReadOrderTaskManager.getInstance().getTask(key2) == null) {
				// 从当前章节向后找到第一个满足条件的章节，从它的下一章开始
				int chapStart = book.getCurrentChapIndex();
				// Stops at the first ready chapter at or after the current one, or at
				// getChapterCount() if none is ready; the cast relies on the isSerializedBook()
				// check above.
				for (; chapStart < book.getChapterCount() && !((SerializedEpubBook) book).isChapterReady(chapStart); chapStart++) {
				}
				// Example: current index 5, chapter 5 not ready, chapter 6 ready, so the loop
				// stops at 6 and startIndex becomes 7. With no ready chapter and 10 chapters,
				// startIndex becomes 11.
				chapStart++;
				IxbeBexFeeInfo ixbeBexFeeInfo = new IxbeBexFeeInfo();
				ixbeBexFeeInfo.bookId = getBookId2();
				ixbeBexFeeInfo.bookName = getBookName();
				ixbeBexFeeInfo.startIndex = chapStart;
				ixbeBexFeeInfo.hasToken = layoutCore.getBookProperty().bookHasToken();
				String url = URL.URL_EBK3_KEY_DOWNLOAD + getBookIdString();
				FeeDispatcher.getInstance().dispatchIxbeBexByUrl(1, URL.appendURLParam(url), ixbeBexFeeInfo, getChapterPageState(), getChapterPage());
			}
		}
	}

	private boolean isScrollEffectDisabled() {
		// Scroll effects are off while auto-scrolling, when the book is unlocked and the screen
		// direction is non-zero, or in effect mode 3.
		if ((layoutCore != null && layoutCore.mIsAutoScrolling)) {
			return true;
		}
		if (!isCurrentBookLocked() && ConfigMgr.getInstance().getReadConfig().mScreenDirection != 0) {
			return true;
		}
		return ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3;
	}

	private final void refreshTxtActivity() {
		activity.refreshView();
	}

	private void reportReadNovelEvent() {
		// Any failure while building or sending drops the event without affecting reading.
		try {
			JSONObject parameter = new JSONObject();
			parameter.put("item_id", getBookKey());
			parameter.put("item_type", "book");
			parameter.put("chapters_id", getCurrentChapterIndex());
			// Sent as the inverse of isIdeaEnabled().
			parameter.put("is_hide_think", !isIdeaEnabled());
			parameter.put("page_display_form", getPositionLabel());
			parameter.put("read_progress", getReadProgressPercent());
			parameter.put("added_to_bookstore", isAddedToBookstore());

			SensorsDataHelper.trackWithPageCheck("read_novel", parameter);
		} catch (Exception e) {
			// Catch exceptions to prevent crashes
		}
	}


}
