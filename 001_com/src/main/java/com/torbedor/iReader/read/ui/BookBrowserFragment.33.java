package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import androidx.appcompat.app.AlertDialog;
import app.ixbebex.DrmTokenTask;
import app.ixbebex.FeeDispatcher;
import ixbebex.page.ChapterPage;
import chapter.ChapterData;
import bookcheck.BookStateChecker;
import events.EventCenter;
import goldtask.GoldStage;
import goldtask.ReadTaskConfigLoader;
import app.privilege.TtsFreeDurationManager;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.guide.GuideRecord;
import com.torbedor.iReader.guide.GuideWindow;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.SerialBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.TTSPlayerPresenter;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.read.ui.bean.ReadUiBean;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.task.read.ReadTaskProgressManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.AnimationStateListener;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityManager;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WebStateListener;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowChangeListener;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowEventListener;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.view.widget.guideListenAndRead.GuideListenAndReadView;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ui.window.WindowReadFont;
import ad.ChapterEndTaskView;
import ad.ThirtyTaskChapterEndView;
import java.util.List;
import com.torbedor.iReader.widget.LoginGuideController;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
		implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookBrowserCallback {

	/**
	 * Static, so it is shared by all instances. Config-changing results set it to true.
	 */
	public static boolean configChanged;
	private BookHighLight highLight;
	private GuideWindow ideaMenuGuide;
	private long timestamp;
	private ReadDurationTracker readDurationTracker;
	private boolean hasUrl;
	private String bookPath;
	String bookId;
	boolean needReload;
	private boolean isVertical;
	private boolean isPaused;
	private IAdView adView;
	private ReadTaskProgressManager readTaskProgressManager;
	ReadMenu_Bar readMenuBar;
	public LayoutCore layoutCore;
	private ChapterEndTaskView chapterEndTaskView;
	private ThirtyTaskChapterEndView thirtyTaskView;
	IdeaDialog ideaDialog;
	private AlertDialog alertDialog;
	private ReadUiBean chapterInfo;
	private boolean fallbackFlag;
	GuideListenAndReadView guideListenAndReadView;
	boolean isBookOpened;
	public BookView bookView;
	private AnnotationMenu annotationMenu;
	private AutoScrollHelper autoScrollHelper;
	String errorDetail;
	private NightShadowBookBrowserFrameLayout rootLayout;
	private ChapterController chapterController;
	private boolean isInitialized;
	private String bookKey;
	private String bookName;
	private String bookAuthor;
	public LoginGuideController bottomPopup;
	private CommonWindow commonWindow;
	private String chapterTitle;
	private WindowWebView webWindow;
	private String bookFormat;
	private int readMode;
	Activity_BookBrowser_TXT activity;
	private WindowCustomBackgroundTheme backgroundThemeWindow;
	private boolean isStarted;
	boolean hasAddedToShelf;
	private Rect pageRect;
	public BaseBook book;
	/**
	 * -1 means no page index yet.
	 */
	private int lastPageIndex = -1;
	private MotionEvent downEvent = null;
	private MotionEvent lastMotionEvent = null;
	private boolean canSend = true;
	boolean isPendingLogin = false;
	/**
	 * -1 means no chapter is waiting on a login.
	 */
	int pendingChapterIndex = -1;
	private boolean shouldStartTts;
	private final EventCenter.Observer observer;
	boolean isCountdownActive;
	private AnimationStateListener animationStateListener;
	private WindowChangeListener windowChangeListener;
	private WebStateListener webStateListener;

	public boolean isServerBook() {
		BaseBook currentBook = book;
		// A server book needs a positive book id and one of the types 5, 24, 9 or 10. Anything
		// else, including no book or no item, gives false.
		if (currentBook != null && currentBook.getBookItem() != null && book.getBookItem().mBookID > 0) {
			int type = book.getBookItem().mType;
			return type == 5 || type == 24 || type == 9 || type == 10;
		}
		return false;
	}

	public void initReadTaskLayout() {
		readTaskProgressManager = new ReadTaskProgressManager(getContext(), bookKey);
		readTaskProgressManager.setReadTaskReadDuration(readDurationTracker);
		readTaskProgressManager.setTaskType("reading_task");
		readTaskProgressManager.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View view) {
				// A rapid repeat click is still tracked but does nothing else.
				if (Util.inQuickClick()) {
					SensorsDataAutoTrackHelper.trackViewOnClick(view);
					return;
				}
				readTaskProgressManager.jumpGoldH5(getActivity(), false);
				readTaskProgressManager.hidePop();
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});
	}

	public ChapterPage getChapterPage() {
		// With no chapter controller a default page is returned. getChapterData returns null
		// instead.
		ChapterController controller = chapterController;
		if (controller != null) {
			return controller.getChapterPage();
		}
		return getDefaultChapterPage();
	}

	public boolean isBookAvailable(int type, BookItem item, boolean check) {
		return BookStateChecker.getInstance().isAvailable(type, item, check);
	}

	public final void setChapterPosition(int position) {
		BaseBook currentBook = book;
		if (currentBook != null) {
			currentBook.setChapterPosition(position);
		}
	}

	public void openMenuFromCenter() {
		openMenu("\u9605\u8bfb\u5668\u4e2d\u95f4\u5524\u8d77", false);
	}

	public ChapterData getChapterData() {
		ChapterController controller = chapterController;
		if (controller != null) {
			return controller.getChapterData();
		}
		return null;
	}

	public boolean isReadUiEnabled() {
		ReadUiBean info = chapterInfo;
		if (info == null) {
			// Without chapter info the fallback flag decides.
			return fallbackFlag;
		}
		return info.enabled;
	}

	public void openMenu(String where, boolean isShowToc) {
		if (isMenuDisabled()) {
			return;
		}
		if (layoutCore != null && layoutCore.isBookOpened()) {
			GuideWindow guide = ideaMenuGuide;
			// No menu while the idea-menu guide is on screen.
			if (guide != null && guide.isShowing()) {
				return;
			}
			// 延迟检查是否展示想法菜单引导
			rootLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					BaseBook currentBook = book;
					if (currentBook != null && currentBook.getBookItem() != null && book.getBookItem().mBookID != 0) {
						if (!layoutCore.isCurtPageSupportWriteIdea()) {
							return;
						}
						if (!GuideRecord.canShow("guide_idea_menu_bottom", 1001)) {
							return;
						}
						if (ideaMenuGuide == null) {
							ideaMenuGuide = new GuideWindow();
						}
						ideaMenuGuide.show(getActivity(), rootLayout, "guide_idea_menu_bottom");
					}
				}
			}, 200L);
			hideReadTips();
			// Opening while the menu can be closed acts as a toggle: the menu closes and nothing
			// opens.
			if (mControl.canCloseMenu()) {
				mControl.dissmiss(900000000);
				return;
			}
			// When the menu cannot open, it still opens if window 900000004 is showing, after that
			// window is dismissed first.
			if (!mControl.canOpenMenu()) {
				if (!mControl.isShowing(900000004)) {
					return;
				}
				mControl.dissmiss(900000004);
			}
			boolean inImmersiveMode = isInImmersiveMode();
			// In immersive mode the menu is shown after 100 ms instead of at once.
			getHandler().postDelayed(new ShowMenuTask(this, isShowToc, inImmersiveMode, where), inImmersiveMode ? 100L : 0L);
		}
	}

	public void hideNavigationBarIfIdle() {
		// The navigation bar is closed only when none of these four windows is showing.
		if (!mControl.isShowing(900000001) && !mControl.isShowing(900000000) && !mControl.isShowing(800000000)
				&& !mControl.isShowing(900000004)) {
			SystemBarUtil.closeNavigationBar(getActivity());
		}
	}

	public int getChapterCount() {
		BaseBook currentBook = book;
		if (currentBook != null) {
			return currentBook.getChapterCount();
		}
		return 0;
	}

	public void hideBottomPopup() {
		LoginGuideController popup = bottomPopup;
		// Showing is checked on the calling thread, while dismiss is posted to the UI thread.
		if (popup != null && popup.isShowing()) {
			PluginRely.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bottomPopup.dismiss();
				}
			});
		}
	}

	@Override
	public byte[] loadToken(int fileId, int chapterId) {
		StringBuilder detail = new StringBuilder();
		byte[] token = DrmTokenTask.requestToken(fileId, chapterId, detail);
		// errorDetail is written on the UI thread. The token is returned from the calling thread
		// without waiting for that write.
		IreaderApplication.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				errorDetail = detail.toString();
			}
		});
		// A missing token is still tracked, with length 0, so failed loads are recorded too. The
		// caller receives null in that case.
		if (token != null) {
			SensorsDataHelper.trackTokenLoad(fileId, chapterId, token.length, detail.toString());
		} else {
			SensorsDataHelper.trackTokenLoad(fileId, chapterId, 0, detail.toString());
		}
		return token;
	}

	public String getValidBookId() {
		String id = getBookIdString();
		// The id "0" counts as absent and falls back to the bookId field.
		return "0".equals(id) ? bookId : id;
	}

	public void requestBookViewLayout() {
		bookView.requestLayout();
	}

	public void hideAd() {
		AdUtil.hideReadPageAd(adView, null);
	}

	public void reloadChapterPatch() {
		// The current chapter position is written back first. The reload itself is posted to the
		// main thread and skipped once the fragment has no activity.
		setChapterPosition(book.getChapterPosition());
		IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					try {
						// This prepares the reload before the patch item is reloaded and the view
						// is laid out again.
						prepareChapterReload();
						layoutCore.reloadChapterPatchItem(false);
						requestBookViewLayout();
					} catch (Exception e) {
					}
				}
			}
		});
	}

	public void showCommonWindow(String url) {
		// Each call builds a new window. It is added hidden (GONE), filling the parent, and
		// registered under key 4. It unregisters itself on dismiss.
		commonWindow = new CommonWindow(getActivity());
		commonWindow.setWindowType(3);
		commonWindow.setAnimationStateListener(animationStateListener);
		commonWindow.setWindowEventListener(new WindowEventListener() {
			@Override
			public void onDismiss() {
				BookCityManager.getInstance().removeWindow(4, commonWindow);
			}
		});
		webWindow = commonWindow.getWebView();
		webWindow.setWebStateListener(webStateListener);
		WindowWebView webView = webWindow;
		webView.loadUrl(url);
		SensorsDataAutoTrackHelper.loadUrl2(webView, url);
		BookCityManager.getInstance().setWindowChangeListener(windowChangeListener);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
		commonWindow.setVisibility(8);
		getActivity().addContentView(commonWindow, params);
		BookCityManager.getInstance().addWindow(4, commonWindow);
	}

	public int getCurChapterId() {
		if (layoutCore == null) {
			return -1;
		}
		Object catalogItemCur = layoutCore.getCatalogItemCur();
		// Catalog ids start at 0 and the result is shifted by one, so item id 0 gives 1. The
		// result is -1 when there is no core or the current catalog item is not a ChapterItem.
		return catalogItemCur instanceof ChapterItem ? ((ChapterItem) catalogItemCur).getId() + 1 : -1;
	}

	public void refreshTtsChapter() {
		try {
			// parseInt throws on a null or non-numeric bookId. The catch below logs it and skips
			// the refresh.
			if (TTSEntryUtils.getInstance() != null && TTSEntryUtils.getInstance().isNeedRefresh(Integer.parseInt(bookId))) {
				if (layoutCore != null) {
					// The refresh data is cleared only after both reloads, and only when a core
					// exists, so it stays pending otherwise.
					layoutCore.reloadChapterByCatalogIndex(TTSEntryUtils.getInstance().mNeedRefreshChapId);
					layoutCore.reloadChapter();
					if (PluginRely.isDebuggable()) {
						String message = "\u5237\u65b0\u4e86\u9605\u8bfb\u9875\uff1a"
								+ TTSEntryUtils.getInstance().mNeedRefreshChapId;
					}
					TTSEntryUtils.getInstance().clearRefreshData();
				}
			}
		} catch (Exception e) {
			LOG.e(e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every case falls through to updateSystemBar below, except the early returns in the
		// pending-login paths of 4096 and 8451, which skip it.
		switch (requestCode) {
			case 9: {
				applyConfigToCore(layoutCore);
				setupTouchListeners();
				configChanged = true;
				bookView.requestRender();
				// The theme is synced into the font window only when that window exists, then the
				// read state is saved.
				if (backgroundThemeWindow != null) {
					backgroundThemeWindow.resetCurrentTheme();
					WindowReadFont windowReadFont = (WindowReadFont) mControl.getWindow(900000001);
					if (windowReadFont != null) {
						windowReadFont.changeThemeSelected(backgroundThemeWindow.getCustomSummary());
					}
				}
				saveReadState();
			}
			break;
			case 4096: {
				// 0 is RESULT_CANCELED and -1 below is RESULT_OK. Message 627 is sent at most once
				// per pending URL.
				if (resultCode == 0) {
					layoutCore.onStopAutoScroll();
					if (hasUrl && canSend) {
						getHandler().sendEmptyMessage(627);
						hasUrl = false;
					}
					if (mControl.isShowing(900000004)) {
						mControl.dissmiss(900000004);
					}
					// Cancelled with a login pending: clear the pending state and close the
					// reader, unless a serialized book is already open. This returns early, so
					// canSend at the end of the case is not reset.
					if (isPendingLogin) {
						isPendingLogin = false;
						pendingChapterIndex = -1;
						if (!isSerializedBook() || !isBookOpened) {
							finish();
						}
						return;
					}
					if (!isBookOpened) {
						finish();
					}
				} else if (resultCode == -1) {
					// The whole-book fee check runs only when the result asks for it.
					if (null != data && data.getBooleanExtra("downloadWholeBook", false)) {
						checkIxbeBexFeeInfo();
					}
					if (isPendingLogin && !isSerializedBook()) {
						PluginRely.mRefreshBookDetail = true;
					}
					tryStartSerializedEpubOrderTask(isPendingLogin, pendingChapterIndex);
					if (data != null && data.getBooleanExtra("from_login", false)) {
						onPackOrder(0);
					}
					if (chapterController != null) {
						FeeDispatcher.getInstance().bindCallbackForUrl(getBookIdString(), getChapterPage());
					}
				}
				// Pending login state and canSend are reset after both result branches.
				// tryStartSerializedEpubOrderTask above must read isPendingLogin and
				// pendingChapterIndex before this reset.
				isPendingLogin = false;
				pendingChapterIndex = -1;
				canSend = true;
			}
			break;
			case 8451: {
				layoutCore.onStopAutoScroll();
				AdUtil.transactLoginResult(adView, -1 == resultCode);
				// On success the pending state is kept and message 413 is sent. It is cleared only
				// when login did not succeed.
				if (isPendingLogin) {
					if (-1 == resultCode) {
						getHandler().sendEmptyMessage(413);
					} else {
						isPendingLogin = false;
						pendingChapterIndex = -1;
						if (!isSerializedBook() || !isBookOpened) {
							finish();
						}
					}
					return;
				}
			}
			break;
			case 8455:
				resetPageAdCount();
				reloadCurrentPage();
				break;
			case 8465:
				// The countdown is cleared before finish so nothing treats it as still running.
				isCountdownActive = false;
				finish();
				break;
			case 8468:
				// This acts only while the fragment is live and a book is loaded.
				if (!isFinishing() && getActivity() != null && book != null) {
					if (TtsFreeDurationManager.getInstance().isUnlockAvailable(false)) {
						if (shouldStartTts) {
							startTts();
						} else {
							pauseListenMode();
						}
					} else {
						// No unlock available: TTS is torn down and the unlock tactics are
						// reloaded.
						TTSEntryUtils.exitInstance();
						TtsFreeDurationManager.getInstance().loadUnlockTactics();
					}
				}
				break;
			case 12296: {
				ReadTaskProgressManager manager = readTaskProgressManager;
				if (manager != null) {
					manager.getGoldStatus();
				}
				if (thirtyTaskView != null) {
					ReadTaskManager.getInstance().refreshThirtyTask(false, new Runnable() {
						@Override
						public void run() {
							// This callback can run after the view is detached, so it updates only
							// while the presenter is still attached.
							if (mPresenter != null && ((BookBrowserPresenter) mPresenter).isViewAttached()) {
								ThirtyTaskData taskData = ReadTaskManager.getInstance().getThirtyTaskData();
								if (thirtyTaskView != null && taskData != null && thirtyTaskView.shouldUpdate(taskData)) {
									thirtyTaskView.setData(taskData.amount, taskData.monthAmount, taskData.url,
											taskData.getStatus(), taskData.getProgress());
									thirtyTaskView.refresh();
									thirtyTaskView.updateChapter(getChapterIndex(), getCurChapterId());
								}
							}
						}
					});
				}
				if (chapterEndTaskView != null) {
					ReadGoldTask task = ReadTaskManager.getInstance().getGoldTask("reading_task");
					if (task != null) {
						new ReadTaskConfigLoader().load(task.getInCrId(), new ReadTaskConfigLoader.Callback() {
							@Override
							public void onSuccess(List<ConfigItem> list) {
								ReadGoldTask goldTask = ReadTaskManager.getInstance().getGoldTask("reading_task");
								if (goldTask != null) {
									goldTask.setConfigs(list);
								}
								long readDuration = getReadDuration();
								BaseBook currentBook = book;
								if (currentBook instanceof SerialBook
										&& ((SerialBook) currentBook).getGoldStageList() != null) {
									GoldStage stage = ((SerialBook) book).getGoldStageList().findStage(readDuration, true);
									if (chapterEndTaskView != null) {
										GoldStage shownStage = chapterEndTaskView.getCurrentStage();
										if (shownStage != null) {
											// No stage matches the read duration, so the stage
											// already shown is redrawn with true as its second
											// argument.
											if (stage == null) {
												chapterEndTaskView.setStage(shownStage, true);
												chapterEndTaskView.refresh();
											} else {
												// The change is measured against the stage shown
												// before setStage replaces it, so onGoldStageChanged
												// fires only on a real change.
												boolean changed = shownStage.differsFrom(stage);
												if (ABTestUtil.isNewGoldStyle()) {
													chapterEndTaskView.setStage(stage, false);
													chapterEndTaskView.refresh();
												} else if (shownStage.matches(stage)) {
													chapterEndTaskView.setStage(stage, false);
													chapterEndTaskView.refresh();
												} else {
													// Old style with a different stage: keep whatever
													// expansion state the view already has.
													chapterEndTaskView.setStage(stage, chapterEndTaskView.isExpanded());
													chapterEndTaskView.refresh();
												}
												if (changed) {
													onGoldStageChanged();
												}
											}
										}
									}
								}
							}

							@Override
							public void onFail(int code, String msg) {
							}
						});
					}
				}
			}
			break;
			case 28672:
				setTtsPageTurn(true);
				// TTS page turning is restored regardless of the result. The idea is submitted
				// only on RESULT_OK while its dialog is still showing and marked submitted.
				if (resultCode == -1 && ideaDialog != null
						&& ideaDialog.isShowing() && ideaDialog.submitted) {
					ideaDialog.onSubmit();
				}
				break;
			case 36866:
				if (-1 == resultCode) {
					toggleUpdateNotify();
				}
				break;
			case 17:
			case 18: {
				applyConfigToCore(layoutCore);
				BaseBook currentBook = book;
				// The language is set only for switchable books (1 when the config flag is on,
				// else 0), before applyConfigChange applies the whole config.
				if (currentBook != null && currentBook.isLanguageSwitchable()) {
					layoutCore.setConfigLanguage(ConfigMgr.getInstance().getReadConfig().mLanguage ? 1 : 0);
				}
				layoutCore.applyConfigChange();
				hideNavigationBarIfIdle();
				setupTouchListeners();
				configChanged = true;
				bookView.requestRender();
				bookView.requestLayout();
				saveReadState();
			}
			break;
			case 12293: {
				if (data != null && data.getStringExtra(TTSPlayerPresenter.TTS_CLOSE_POSITION) != null) {
					layoutCore.onGotoPosition(data.getStringExtra(TTSPlayerPresenter.TTS_CLOSE_POSITION));
				}
				if (data != null && data.getBooleanExtra(Activity_BookBrowser_TXT.KEY_LISTEN_AND_READ, false)) {
					startTts();
					if (null != mControl && null != readMenuBar && mControl.isShowing(900000000) && isInListenAndRead()) {
						readMenuBar.setIsInListenAndReadMode(true);
						readMenuBar.showListenAndReadTips();
					}
				}
				if (isCurrentBookInBookshelf()) {
					if (mControl != null && readMenuBar != null && mControl.isShowing(900000000)) {
						readMenuBar.updateAddShelfStatus(true);
					}
					hasAddedToShelf = true;
				}
			}
			break;
			case 12294:
				setTtsPageTurn(true);
				break;
			default:
				break;
		}
		updateSystemBar();
	}

	@Override
	public boolean onBackPress() {
		// Back is always consumed. The recommended-book exit wins, then closing the guide view;
		// only otherwise is the reader closed.
		if (ChapterRecBookManager.getInstance().isNeedOpenRecordBook()) {
			finishReading();
		} else if (guideListenAndReadView != null && guideListenAndReadView.f()) {
			guideListenAndReadView.d();
		} else {
			finish();
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Outside multi-window the running order task is paused. Inside it, only one of the
		// annotation menu or auto-scroll is closed.
		if (!activity.isInMultiWindow()) {
			pauseRunningOrderTask();
		} else {
			if (annotationMenu != null && annotationMenu.isShowing()) {
				annotationMenu.dismiss();
			} else if (autoScrollHelper != null && autoScrollHelper.isActive()) {
				autoScrollHelper.close();
			}
		}
		setupTouchListeners();
		// The follow-up steps are staggered: message 910038 at 100 ms, the navigation bar at 300
		// ms, and touch and volume listeners at 500 ms.
		getHandler().sendEmptyMessageDelayed(910038, 100L);
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initTouchListener();
				initVolumeKeyListener();
			}
		}, 500L);
		if (null != annotationMenu) {
			annotationMenu.updateLayout(0);
		}
		IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				hideNavigationBarIfIdle();
			}
		}, 300L);
		// Only in multi-window mode does the chapter controller get the new configuration. super
		// runs last.
		if (APP.isInMultiWindowMode && chapterController != null) {
			chapterController.onConfigurationChanged(newConfig);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The observer is registered on every onCreate.
		EventCenter.getInstance().register(observer);
	}
}
