/*
 * Opens the book file named by the "FilePath" intent extra as a BaseHtmlBook, shows its pages in a
 * BookView_Web, and layers a menu bar, chapter/bookmark list, brightness window and zoom window
 * over it through mControl. onCreate builds the book and configures the WebView. onResume opens
 * the book with the activity's handler when it is not yet open. handleMessage then reacts to codes
 * 400–403 and 451, and 401 loads the saved position through loadChapterUrl. loadChapterUrl leaves
 * scroll percents in pendingScrollX/Y, and BookChromeClient applies them once loading reaches 100.
 * Popup fields stay non-null only while shown, and the read position is written back through
 * book.scrollTo on pause, on focus loss and in finish.
 */
package com.torbedor.iReader.read.ui;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.ViewTreeObserver;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.ExperienceOpenBookManager;
import com.torbedor.iReader.account.ui.ReadTimeManager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.cartoon.ui.PageRefreshListener;
import com.torbedor.iReader.guide.GuidePopup;
import app.chm.ChmChapterItem;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.BaseHtmlBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Book.ChmBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.WebReadPosition;
import com.torbedor.iReader.read.ui.chap.BookmarkAdapter;
import com.torbedor.iReader.read.ui.chap.ChapterBaseAdapter;
import com.torbedor.iReader.read.ui.chap.ChapterPopAdapter;
import com.torbedor.iReader.read.ui.chap.ChapterNotesListener;
import com.torbedor.iReader.read.ui.chap.ChapterListController;
import com.torbedor.iReader.read.ui.chap.TreeChapterAdapter;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.ScreenUtil;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.IWindowMenu;
import com.torbedor.iReader.ui.window.ListenerBright;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowHTMLZoom;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;
import com.torbedor.iReader.ui.window.WindowReadBright;
import com.torbedor.iReader.ui.window.WindowUIChapList;

import java.util.ArrayList;

/**
 * Reading screen for HTML books; refresh() from PageRefreshListener only re-hides the navigation
 * bar when no menu or tool window is open.
 */
public class Activity_BookBrowser_HTML extends ActivityBase implements PageRefreshListener {
	private LinearLayout containerLayout;
	private NightShadowFrameLayout browserLayout;
	private BookView_Web bookView;
	private WebSettings webSettings;
	private BaseHtmlBook book;
	/**
	 * Set while a menu bar is built and shown, and set back to null in its onClosed; getBottomView
	 * and onGlobalLayoutChanged skip it when null.
	 */
	private WindowMenu_Bar menuBar;
	/**
	 * Each is assigned when its window is created and cleared in its onClosed callback, so a
	 * non-null value means that window is currently in use.
	 */
	private AbsWindow zoomWindow, brightWindow;
	/**
	 * Created lazily by showChapterList and reused while open; it becomes null again when the list
	 * window closes.
	 */
	private ChapterListController chapterWindow;
	private BookWebViewClient webViewClient;
	private BookChromeClient chromeClient;

	private View.OnKeyListener keyListener;
	private GestureDetector gestureDetector;

	private BroadcastReceiver timeTickReceiver;
	private ReadDurationTracker readTracker;

	private View rootView;
	/**
	 * Horizontal and vertical scroll percents left by loadChapterUrl for restoreScrollOffset; they
	 * stay set until a load finishes with a stable content height.
	 */
	private float pendingScrollX, pendingScrollY;
	/**
	 * System brightness as a 0–1 fraction, refreshed in onResume by dividing the 0–255 setting by
	 * 255 (for example 128 gives about 0.50).
	 */
	private float sysBrightness;
	private SystemBarTintManager systemBarTint;
	private NightShadowFrameLayout nightShadowLayout;
	private GuidePopup guidePopup;
	private Bundle savedBundle;
	private ConfigChanger configChanger;
	private int originalScreenTimeout;
	private boolean resultSet;
	private LocationState pageState;

	private void applyRestMindSetting() {
		// Any queued reminder is dropped first, so changing the setting never leaves two reminders
		// pending.
		getHandler().removeMessages(451);
		long mins = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
		// mins is a long, so the product is computed in long; 30 minutes gives 1,800,000 ms, and 0
		// or less schedules no reminder.
		if (mins > 0)
			getHandler().sendEmptyMessageDelayed(451, mins * 60 * 1000);
		try
		{
			// If the timeout setting is missing, the exception skips restScreenOn as well, and the
			// stack trace is printed instead.
			originalScreenTimeout = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT);
			restScreenOn();
		} catch (Settings.SettingNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Requires book to be a ChmBook. It uses the page title and falls back to the current
	 * chapter's name, or "" when no chapter is found, then returns whether the book accepted the
	 * bookmark.
	 */
	private boolean addBookmarkAtCurrent() {
		ChmBook chmBook = (ChmBook) book;
		String title = bookView.getTitle();
		if (title == null || title.equals("")) {
			ChmChapterItem chapItem = (ChmChapterItem) chmBook
					.getCurrentChapter(bookView);
			title = chapItem == null ? "" : chapItem.mName;
		}
		return chmBook.addBookmark(bookView, title);
	}

	/**
	 * Passes the current requested orientation to configChanger, then requests landscape. The
	 * overridden setRequestedOrientation still replaces that request with the direction stored in
	 * the config when it is 0 or 1.
	 */
	private void toggleScreenDirection() {
		if (APP.isInMultiWindowMode) {
			APP.showToast(R.string.tip_read_screendir_limit_m);
		} else {
			configChanger.screenDirectionTo(getRequestedOrientation());
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	/**
	 * The same call toggles the menu. A showing guide popup is only dismissed, and an open menu
	 * (window id 900000000) is closed. Otherwise a fresh WindowMenu_Bar is built, but only if
	 * mControl allows opening one.
	 */
	private void showMenu() {
		LOG.I("LOG", "-------onMenuOpened---------");
		if (guidePopup != null && guidePopup.isShowing()) {
			guidePopup.dismiss();
			return;
		}
		if (mControl.canCloseMenu()) {
			mControl.dissmiss(900000000);
			return;
		}
		if (!mControl.canOpenMenu()) {
			return;
		}

		final WindowMenu_Bar barMenu = new WindowMenu_Bar(this);
		menuBar = barMenu;
		barMenu.isImmersive = isEnableImmersive();
		// When the config hides the system bar, the bar is shown and the window forced out of
		// fullscreen while the menu is open; onClosed undoes both.
		if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
			SystemBarUtil.setSystemBarEnabled(systemBarTint, true);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			barMenu.setBarPadding(IMenu.MENU_HEAD_HEI);
		}
		barMenu.setMenus(IMenu.initReadHTMLMenu());
		barMenu.setListenerMenuBar(new ListenerMenuBar() {
			@Override
			public void onMenuBar(int windowID, int id, int x, int y) {
				switch (id) {
				// Exits the reader: the menu is dismissed first and finish runs 200 ms later on
				// the handler.
				case 1:
					BEvent.event("bkmu01");
					mControl.dissmiss(windowID);
					getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 200);
					break;

				case 4:

					// The pop-up height is 130 dp converted to pixels for the current screen.
					int h = Util.dipToPixel(APP.getAppContext(), 130);
					MoreMenu markPop = new MoreMenu(
							book);
					markPop.show(Activity_BookBrowser_HTML.this, mControl, this,
							false, false, false, false, y, h,
							book.hasBookmark(bookView), false);

					break;
				case 3:

					// A toast appears if the page already has a bookmark or if adding fails; the
					// feature task 7 is recorded in every case.
					if (book.hasBookmark(bookView)) {
						APP.showToast(getResources().getString(
								R.string.toast_read_add_mark_fail));
					} else if (!addBookmarkAtCurrent()) {
						APP.showToast(getResources().getString(
								R.string.toast_read_add_mark_fail));
					}
					TaskMgr.getInstance().addFeatureTask(7);
					SystemBarUtil.closeNavigationBar(Activity_BookBrowser_HTML.this);
					break;
				case 16:// 当前页已有书签是否删除

				{
					// Despite its name, this call removes the current page's bookmark from the
					// book; the returned flag is not used here.
					isCurrentPageMarked();
				}
					TaskMgr.getInstance().addFeatureTask(7);
					SystemBarUtil.closeNavigationBar(Activity_BookBrowser_HTML.this);
					break;

				case 5: // 护眼
					// Reads the current eye-protect flag and switches to its opposite, then
					// redraws the menu icon to match.
					boolean bNewProtect = ConfigMgr.getInstance()
							.getReadConfig().mProtectEyes;
					Util.changeProtectEyesMIUILocal(!bNewProtect);
					barMenu.refreshEyeProtectImage();
					break;
				case 7: {
					mControl.dissmiss(windowID);
					APP.startActivity(new Intent(
							Activity_BookBrowser_HTML.this, ActivitySettingProtectEyes.class));
					Util.overridePendingTransition(Activity_BookBrowser_HTML.this, R.anim.push_left_in,
							R.anim.push_left_out);
				}
					break;
				case 11:
					SystemBarUtil.closeNavigationBar(Activity_BookBrowser_HTML.this);
					break;

				case 19: // 夜间
					// The new night state is the inverse of the general config; the shadow
					// animation runs before the config change is applied.
					boolean enable = !ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
					nightShadowLayout.startNightAnim(enable);
					configChanger.enableNightMode(enable, false);
					break;

				default:
					break;
				}
			}

		});
		barMenu.setIWindowMenu(new IWindowMenu() {

			@Override
			public void onLongClickItem(MenuItem item, View view) {
			}

			@Override
			public void onClickItem(MenuItem item, View view) {
				if (item == null)
					return;
				switch (item.mId) {
				// Opens the chapter list 200 ms after closing the navigation bar.
				case 5:
					SystemBarUtil.closeNavigationBar(Activity_BookBrowser_HTML.this);
					getHandler().postDelayed(new Runnable() {
						public void run() {
							showChapterList();
						}
					}, 200);
					break;
				case 10: {
					// Loads the start URL for the book's root path at offset 0,0; scale -1 leaves
					// the pending initial scale untouched.
					ChmBook chmBook = (ChmBook) book;
					String rootPath = chmBook.getRootPath();
					String url = chmBook.getStartUrl(rootPath);
					loadChapterUrl(url, 0, 0, -1);
				}
					break;

				case 12:
					gotoNextChapter();
					break;

				case 13:
					showZoomWindow();
					break;

				case 11:
					// Before going back, the current zoom is kept as an initial scale in percent,
					// so 1.5 becomes 150 for the previous page.
					bookView.setInitialScale((int) (bookView.getScale() * 100));
					bookView.goBack();
					break;

				case 7:
					// Opens the reader settings 300 ms later, tagging the request with
					// setting_type "chm".
					getHandler().postDelayed(new Runnable() {
						public void run() {
							Intent intent = new Intent(
									Activity_BookBrowser_HTML.this,
									ActivityReaderSetting.class);
							intent.putExtra("setting_type", "chm");
							startActivity(intent);
							Util.overridePendingTransition(Activity_BookBrowser_HTML.this, R.anim.push_left_in,
									R.anim.push_left_out);
						}
					}, 300);
					break;
				case 3:
					showBrightnessWindow();
					break;
				case 9:
					toggleScreenDirection();
					break;
				default:
					break;
				}
			}
		});
		barMenu.setListenerWindowStatus(new ListenerWindowStatus() {

			@Override
			public void onOpened(int id) {
			}

			@Override
			public void onClosed(int id) {
				// Reverses the temporary system-bar changes made in showMenu, and closes the
				// navigation bar only when the brightness or zoom window (900000001) is not
				// showing.
				if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
					SystemBarUtil.setSystemBarEnabled(systemBarTint, false);
					clearFullscreenFlag();
				}
				if (!mControl.isShowing(900000001)) {
					SystemBarUtil.closeNavigationBar(Activity_BookBrowser_HTML.this);
				}
				menuBar = null;
			}

		});

		SystemBarUtil.openNavigationBar(Activity_BookBrowser_HTML.this);
		// The open is posted with a 100 ms delay in immersive mode and none otherwise. The
		// runnable checks canCloseMenu and canOpenMenu again because the window state can change
		// before it runs.
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mControl.canCloseMenu()) {
					mControl.dissmiss(900000000);
					return;
				}
				if (!mControl.canOpenMenu()) {
					return;
				}
				mControl.show(900000000, barMenu);
				barMenu.GonePackOrder();
				book.getBookItem();
				barMenu.goneTTS();
			}
		}, barMenu.isImmersive ? 100 : 0);
	}

	/**
	 * Loads the chapter after the current one in the full chapter list. If the current chapter is
	 * not found, indexOf gives -1, so index 0 (the first chapter) loads. With 5 chapters and the
	 * current at index 4, index becomes 5, turns into -1, and nothing loads.
	 */
	private void gotoNextChapter() {
		ChmBook chmBook = (ChmBook) book;
		ChmChapterItem chapter = (ChmChapterItem) chmBook
				.getCurrentChapter(bookView);
		ArrayList<ChapterItem> cp = book.loadChapters(true);
		if (cp == null)
			return;
		int size = cp.size();
		int index = cp.indexOf(chapter) + 1;
		if (index >= size)
			index = -1;
		if (index < 0)
			return;
		String path = ((ChmChapterItem) cp.get(index)).getEntryPath();
		String url = chmBook.getStartUrl(path);
		loadChapterUrl(url, 0, 0, -1);
	}

	private void refreshMenuEyeProtect() {
		// Only a menu window that is a WindowMenu_Bar gets its eye-protect icon redrawn;
		// instanceof also rules out null.
		AbsWindow winMenu = mControl.getMenuWindows();
		if (winMenu != null && winMenu instanceof WindowMenu_Bar) {
			((WindowMenu_Bar) winMenu).refreshEyeProtectImage();
		}

	}

	private void onMultiWindowReset() {
		if (mControl != null && mControl.hasShowWindow())
			mControl.resetByMultiWindow(isEnableImmersive());
	}

	/**
	 * Uses the system brightness when auto-brightness is on and the stored reading brightness
	 * otherwise, raising anything under 0.03 to 0.03 (0.01 becomes 0.03).
	 */
	private void applyConfigBrightness() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		float brightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness ? sysBrightness
				: ConfigMgr.getInstance().getReadConfig().mBrightness;
		lp.screenBrightness = brightness < 0.03f ? 0.03f : brightness;
		window.setAttributes(lp);
	}

	private void applySysBrightness() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The floor is written back into sysBrightness itself, so later reads also see at least
		// 0.03.
		if (sysBrightness < 0.03f)
			sysBrightness = 0.03f;
		lp.screenBrightness = sysBrightness;
		window.setAttributes(lp);
	}

	/**
	 * Wires click and close listeners onto the (possibly reused) list window and then shows it.
	 * The current chapter is highlighted, and the size comes from nightShadowLayout, or 0 by 0
	 * when that layout is null.
	 */
	private void showChapterList() {
		if (chapterWindow == null)
			chapterWindow = new ChapterListController(this);
		chapterWindow.setWindowStatusListener(new ListenerWindowStatus() {
			@Override
			public void onOpened(int id) {
			}

			@Override
			public void onClosed(int id) {
				// Closing the list clears every item's selected flag, which marks folders as
				// collapsed for the next time the tree is shown.
				ArrayList<ChapterItem> chapters = book.loadChapters(true);
				int count = chapters == null ? 0 : chapters.size();
				for (int i = 0; i < count; i++) {
					ChmChapterItem item = (ChmChapterItem) chapters.get(i);
					if (item.isSelected())
						item.setSelected(false);
				}
				chapterWindow = null;
			}
		});
		chapterWindow.setItemListener(new ChapterNotesListener() {

			@Override
			public void onItemClick(Object object, Object adapter, int index) {
				ChmBook chmBook = (ChmBook) book;
				if (adapter instanceof TreeChapterAdapter) {
					ChapterBaseAdapter tcAdapter = (ChapterBaseAdapter) adapter;
					ChmChapterItem item = (ChmChapterItem) object;
					// A leaf chapter loads its entry path; a folder toggles between expanded and
					// collapsed in the adapter's data list.
					if (!item.isFolder()) { // 章节
						String path = item.getEntryPath();
						String url = chmBook.getStartUrl(path);
						loadChapterUrl(url, 0, 0, -1);

					} else if (item.isFolder()) { // 文件夹，目录树
						int second = item.mLevel + 1;
						// The selected flag means the folder is expanded. Collapsing removes the
						// rows after it until the next row at the folder's level; for a level-1
						// folder at row 3 with level-2 rows 4–6 and a level-1 row 7, rows 4–6 go.
						if (item.isSelected()) {
							// 取出和item同等级 的chapterItem index之前的结束
							ArrayList<ChmChapterItem> needRemove = new ArrayList<ChmChapterItem>();
							for (int i = index + 1; i < tcAdapter.getCount(); i++) {
								ChmChapterItem chapter = (ChmChapterItem) tcAdapter
										.getItem(i);
								if (chapter.mLevel == item.mLevel) {
									break;
								}
								needRemove.add(chapter);
							}
							tcAdapter.getDataList().removeAll(needRemove);

						} else {

							// Expanding scans the full chapter list after the folder and inserts
							// only direct children (level + 1) at index+1, index+2 and so on.
							// Deeper rows are skipped, and the scan stops at the next row of the
							// folder's level.
							int k = book.loadChapters(true).indexOf(item) + 1; // 起始chapterItem
							int count = 0;
							for (int i = k; i < book.loadChapters(true).size(); i++) {
								ChmChapterItem chapter = (ChmChapterItem) book
										.loadChapters(true).get(i);
								if (chapter.mLevel == second) {
									count++;
									chapter.setSelected(false);
									tcAdapter.getDataList().add(index + count,
											chapter);
								} else if (chapter.mLevel == item.mLevel) {
									break;
								}
							}
						}
						// The flag is flipped only after the rows change, so the branch above
						// always reads the state from before the click.
						item.setSelected(!item.isSelected());
						tcAdapter.notifyDataSetChanged();
					}
				} else if (adapter instanceof BookmarkAdapter) { // 书签
					// A bookmark stores its page path in mPositon, which is turned into a URL the
					// same way as chapter paths.
					BookMark mby = (BookMark) object;
					String path = mby.mPositon;
					String url = chmBook.getStartUrl(path);
					loadChapterUrl(url, 0, 0, -1);
				}
			}

			@Override
			public void onItemLongClick(Object object, Object adapter, int pos) {
				// Long clicks do something only in the bookmark list, where they open that
				// bookmark's menu.
				if (adapter instanceof ChapterPopAdapter) {

				} else if (adapter instanceof BookmarkAdapter) {
					chapterWindow.showBookmarkMenu(Activity_BookBrowser_HTML.this, object);
				}
			}
		});
		ChmBook chmBook = (ChmBook) book;
		ChmChapterItem chapter = (ChmChapterItem) chmBook
				.getCurrentChapter(bookView);
		chapterWindow.showBookmarkList(
				mControl, book, chapter, nightShadowLayout != null ? nightShadowLayout.getWidth() : 0, nightShadowLayout != null ? nightShadowLayout.getHeight() : 0);
	}

	/**
	 * Shows the brightness window (id 900000001), seeded with the night or day brightness and auto
	 * flag depending on the current read mode.
	 */
	private void showBrightnessWindow() {
		final WindowReadBright brightWin = new WindowReadBright(this);
		brightWindow = brightWin;
		brightWin.isImmersive = isEnableImmersive();
		brightWin.setListenerWindowStatus(new ListenerWindowStatus() {
			@Override
			public void onOpened(int arg0) {
			}

			@Override
			public void onClosed(int arg0) {
				SystemBarUtil.closeNavigationBar(Activity_BookBrowser_HTML.this);
				brightWindow = null;
			}

		});

		boolean enableAutoBrihtness = ConfigMgr.getInstance().getReadConfig().isNightMode() ? ConfigMgr.getInstance()
				.getReadConfig().mEnableAutoBrightnessForNight : ConfigMgr.getInstance()
				.getReadConfig().mEnableAutoBrightness;
		float BrightnessForNight = ConfigMgr.getInstance().getReadConfig().isNightMode() ? ConfigMgr
				.getInstance().getReadConfig().mBrightnessForNight : ConfigMgr.getInstance()
				.getReadConfig().mBrightness;
		// The stored brightness is a 0–1 fraction and the window works in whole percent, so 0.6 is
		// passed as 60.
		brightWin.init(100, 10, (int) (BrightnessForNight * 100),
				1, enableAutoBrihtness);

		// The general night flag is set from whether the theme name starts with "theme_bg_yejian";
		// outside night mode the theme is also recorded as the read style.
		boolean isNight = ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian");
		ConfigMgr.getInstance().getGeneralConfig().changeNight(isNight);
		if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
			ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
		}


		brightWin.setListenerBright(new ListenerBright() {

			@Override
			public void onSwitchProtectEyes(boolean arg0) {
			}

			@Override
			public void onSwitchNight(boolean arg0) {
			}

			@Override
			public void onSwitchSys(boolean on) {
				// The switch state is saved first, and the brightness is then applied from the
				// saved config rather than from the switch argument.
				configChanger.enableAutoBrightness(on);
				if (ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness)
				{
					applySysBrightness();
				} else
				{
					applyConfigBrightness();
				}
			}

			@Override
			public void onSeekBright(float progress) {
			}

			@Override
			public void onChangeBright(float bright) {
				brightWin.setEnableSysBright(false);
				// Slider values are percent, so 45 is stored as 0.45. Moving the slider turns
				// auto-brightness off if it was on and updates the window's switch to match.
				configChanger.brightnessTo(bright / 100);
				if (ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness)
				{
					configChanger.enableAutoBrightness(!ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness);
					brightWin.onChangeSysSwitchPDF(ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness);
				}
				applyConfigBrightness();

			}

		});
		mControl.show(900000001, brightWin);
		brightWin.goneNight();
		brightWin.showPDFSystemLight();
	}

	/**
	 * Shows the zoom window under the same id as the brightness window, 900000001, so the two
	 * share that slot in mControl.
	 */
	private void showZoomWindow() {
		WindowHTMLZoom zoom = new WindowHTMLZoom(this);
		zoomWindow = zoom;

		zoom.isImmersive = isEnableImmersive();
		zoom.setListenerWindowStatus(new ListenerWindowStatus() {
			@Override
			public void onOpened(int arg0) {
			}

			@Override
			public void onClosed(int arg0) {
				SystemBarUtil.closeNavigationBar(Activity_BookBrowser_HTML.this);
				zoomWindow = null;
			}
		});
		zoom.setZoomClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View view) {
				// Each button's tag must be an Integer: 1 zooms in, -1 zooms out, and any other
				// value does nothing.
				int flag = (Integer) view.getTag();
				switch (flag) {
				case 1:
					bookView.zoomIn();
					break;

				case -1:
					bookView.zoomOut();
					break;
				default:
					break;
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});
		zoom.setListenerCheck(new com.torbedor.iReader.View.box.listener.CheckChangeListener() {
			@Override
			public void onCheck(View view, boolean checked) {
				// The new choice is saved first, and both WebView zoom settings are then read back
				// from the config, so the stored and applied values always agree.
				configChanger.enableChmZoom(checked);
				webSettings
						.setBuiltInZoomControls(ConfigMgr.getInstance().getReadConfig().mEnableChmZoom);
				webSettings
						.setSupportZoom(ConfigMgr.getInstance().getReadConfig().mEnableChmZoom);
				Util.setContentDesc(view, "zoom_two_finger_disable/"
						+ (checked ? "on" : "off"));
			}
		});
		mControl.show(900000001, zoom);
	}

	private void unregisterTimeTick() {
		try
		{
			// Exceptions are caught and printed, so a second call or a call with no registered
			// receiver does not crash; the field is cleared only when unregistering succeeds.
			unregisterReceiver(timeTickReceiver);
			timeTickReceiver = null;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void cancelRestMind() {
		// Drops any queued rest reminder (message 451); onPause calls this and onResume schedules
		// it again.
		getHandler().removeMessages(451);
	}

	/**
	 * Removes the bookmark on the current page and returns the book's result; nothing about the
	 * page is only checked here.
	 */
	private boolean isCurrentPageMarked() {
		ChmBook chmBook = (ChmBook) book;
		return chmBook.removeBookmark(bookView);
	}

	/**
	 * Writes the current scroll percents into the book and releases it, then sets result code 4
	 * unless resultSet is true. finish calls this before finishing.
	 */
	private void saveReadPosition() {
		if (book != null) {
			book.scrollTo(bookView, bookView.getHorizontalScrollPercent(),
					bookView.getVerticalScrollPercent());
			book.release();
		}
		if (!resultSet) {
			setResult(4);
			resultSet = false;
		}
	}

	/**
	 * Returns 0 when there is no book or book item.
	 */
	private int getBookId() {
		int bookID = 0;
		if (book != null) {
			BookItem bitem = book.getBookItem();
			if (bitem != null) {
				bookID = bitem.mBookID;
			}
		}
		return bookID;
	}

	/**
	 * Returns -1 when there is no book or book item, so a missing source is different from a real
	 * value of 0.
	 */
	private int getBookSource() {
		int source = -1;
		if (book != null) {
			BookItem bitem = book.getBookItem();
			if (bitem != null) {
				source = bitem.mBookSrc;
			}
		}
		return source;
	}

	/**
	 * Returns the raw system setting, which onResume treats as 0–255; if reading it fails the
	 * result is 0, which applySysBrightness later raises to 0.03.
	 */
	private int getSystemBrightness() {
		int systemBrightness = 0;
		ContentResolver resolver = getContentResolver();
		try
		{
			systemBrightness = Settings.System.getInt(resolver,
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return systemBrightness;
	}

	/**
	 * x and y are scroll percents kept for restoreScrollOffset, and scale is a zoom percent
	 * applied only when positive. The book's charset is set as the default encoding before
	 * loading, and a null charset keeps the WebView's current default.
	 */
	private void loadChapterUrl(String url, float x, float y, int scale) {
		pendingScrollX = x;
		pendingScrollY = y;
		BookItem bookItem = book.getBookItem();

		if (scale > 0) {
			bookView.setPendingInitialScale(scale);
		}
		String encoding = bookItem.mCharset;
		if (encoding != null) {
			webSettings.setDefaultTextEncodingName(encoding);
		}
		bookView.loadUrl(url);
		SensorsDataAutoTrackHelper.loadUrl2(bookView, url);
	}

	private void clearFullscreenFlag() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}

	/**
	 * Does nothing while a menu is showing, so the bar state set up by showMenu is not overridden.
	 * Otherwise it enters fullscreen or forces the system bar visible according to
	 * mEnableShowSysBar.
	 */
	private void applySystemBarMode() {
		if (mControl.hasShowMenu())
			return;
		if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			systemBarTint = SystemBarUtil.getSystemBar(this, false);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			SystemBarUtil.setSystemBarNoFull(this);
		}
	}

	@Override
	public ArrayList<View> getBottomView() {
		ArrayList<View> views = new ArrayList<>(2);
		if (menuBar != null && menuBar.getBottomView() != null) {
			views.add(menuBar.getBottomView());
		}
		if (zoomWindow != null && zoomWindow.getBottomView() != null) {
			views.add(zoomWindow.getBottomView());
		}
		if (brightWindow != null && brightWindow.getBottomView() != null) {
			views.add(brightWindow.getBottomView());
		}

		if (views.size() == 0) {
			return null;
		}
		return views;
	}

	/**
	 * Looks up the web view and its container and attaches both client classes. JavaScript is
	 * enabled without automatic pop-up windows, and caching is turned off and the cache cleared,
	 * so pages load from the book every time.
	 */
	private void initWebView() {
		bookView = (BookView_Web) findViewById(R.id.bookview);
		browserLayout = (NightShadowFrameLayout) findViewById(R.id.brower_html_id);
		bookView.setLongClickable(true);
		webViewClient = new BookWebViewClient();
		chromeClient = new BookChromeClient();
		webSettings = bookView.getSettings();
		bookView.setWebViewClient(webViewClient);
		bookView.setWebChromeClient(chromeClient);

		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setLoadsImagesAutomatically(true);
		bookView.clearCache(true);
		bookView.setHapticFeedbackEnabled(false);
	}

	private void registerTimeTick() {
		// ACTION_TIME_TICK arrives once a minute, and each tick adds one read record for the open
		// book. The receiver is registered in onResume and removed in onPause.
		timeTickReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
					if (book != null) {
						BookItem item = book.getBookItem();
						if (item != null) {
							ReadTimeManager.getInstance().addReadRecord(item.mName, item.mFile, item.mBookID, 1);
						}
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		Activity_BookBrowser_HTML.this.registerReceiver(timeTickReceiver, filter);
	}

	private void initGestureDetector() {
		// Created only after message 401 has loaded the first page, so taps do nothing special
		// until the book is open.
		gestureDetector = new PassThroughGestureDetector(this,
				new TouchGestureListener());
	}

	private void initKeyListener() {
		// EmptyKeyListener never handles a key, so onKeyDown and onKeyUp always continue past it.
		keyListener = new EmptyKeyListener();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 防锁屏
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			restScreenOn();
		}

		// In immersive mode, Back while the menu is open dismisses it and finishes 100 ms later,
		// consuming the key. Otherwise the window controller sees the key before the normal
		// dispatch.
		if (mControl.isShowing(900000000)
				&& isEnableImmersive()
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			mControl.dissmiss(900000000);
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 100);
			return true;
		}

		return mControl.dispathKey(event) ? true : super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch-down also restarts the keep-screen-on handling.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			restScreenOn();
		}

		// A showing guide popup swallows the whole touch and is dismissed.
		if (guidePopup != null && guidePopup.isShowing()) {
			guidePopup.dismiss();
			return true;
		}
		if (gestureDetector != null) {
			// TouchGestureListener's onDown always returns false, so a down event still reaches
			// the web view after a centre tap has opened the menu.
			boolean ret = gestureDetector.onTouchEvent(ev);
			if (ret) {
				return ret;
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void finish() {
		// Saving comes first because saveReadPosition still needs the live web view and book.
		saveReadPosition();
		super.finish();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Handles the book's loading codes, the rest reminder and a navigation-bar request; codes
		// not handled here fall through to the base activity.
		boolean ret = false;
		switch (msg.what) {
		case 400:
			// Shows a cancellable opening dialog, and cancelling it finishes the activity through
			// OpenCancelListener.
			showProgressDialog(getResources().getString(R.string.opening_tip),
					new OpenCancelListener(), null);
			closeNavigationIfIdle();
			ret = true;
			break;
		case 402:
			// Codes 402 and 403 both end the reader, with a general or an unsupported-format
			// toast.
			hideProgressDialog();
			APP.showToast(R.string.tip_openbook_fail);
			finish();
			ret = true;
			break;

		case 403:
			hideProgressDialog();
			APP.showToast(R.string.tip_openbook_fail_nosupport);
			finish();
			ret = true;
			break;
		case 451:
			// Starts the rest reminder screen, adding the book name and id when known, and queues
			// the next reminder with the same interval.
			Intent intentRestMind = new Intent();
			intentRestMind.setClass(Activity_BookBrowser_HTML.this, Activity_RestMinder.class);
			if (book != null && book.getBookItem() != null) {
				intentRestMind.putExtra("bname", book.getBookItem().mName);
				intentRestMind.putExtra("bid", book.getBookItem().mBookID);
			}
			startActivity(intentRestMind);
			getHandler().removeMessages(451);
			long minutes = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
			if (minutes > 0) {
				getHandler().sendEmptyMessageDelayed(451, minutes * 60 * 1000);
			}
			ret = true;
			break;
		case 401:
			hideProgressDialog();
			// msg.obj, when present, is a WebReadPosition; its URL loads at its offsets and at the
			// zoom saved on the book item.
			Object obj = msg.obj;
			if (obj != null) {
				WebReadPosition pageState = (WebReadPosition) obj;
				loadChapterUrl(pageState.url, pageState.offsetX, pageState.offsetY,
						book.getBookItem().mReadZoom);
			}
			initGestureDetector();
			initKeyListener();
			ret = true;
			break;

		case 920008:
			closeNavigationIfIdle();
			ret = true;
			break;
		default:
			break;

		}
		if (ret || super.handleMessage(msg)) {
			return true;
		}
		return false;
	}

	@Override
	public void refresh() {
		closeNavigationIfIdle();
	}

	public void closeNavigationIfIdle() {
		// The navigation bar is hidden only when neither the menu (900000000) nor the brightness
		// or zoom window (900000001) is showing.
		if (!mControl.isShowing(900000001)
				&& !mControl.isShowing(900000000))
			SystemBarUtil.closeNavigationBar(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only in multi-window mode does an open chapter list get the new configuration.
		if (APP.isInMultiWindowMode && chapterWindow != null) {
			chapterWindow.onConfigurationChanged(newConfig);
		}
		if (mControl != null && browserLayout != null) {
			// The top padding is recomputed because the status bar height can change with the
			// configuration.
			browserLayout.setPadding(0, ScreenUtil.getStatusBarHeight(), 0, 0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityAgent.onTrace("com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML", "onCreate", true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.browser_html);
		final View contentRoot = findViewById(android.R.id.content);
		// Each layout pass calls onGlobalLayoutChanged with the content root.
		contentRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				onGlobalLayoutChanged(contentRoot);
			}
		});
		// Builds the book from the file path in the intent; a book that is not a BaseHtmlBook
		// leaves the field null.
		if (book == null) {
			String filePath = getIntent().getStringExtra("FilePath");
			if (filePath == null || "".equals(filePath)) {
				finish();
			}
			BaseBook b = BaseBook.createBook(filePath);
			if (b instanceof BaseHtmlBook) {
				book = (BaseHtmlBook) b;
			}
		}

		// The landscape request goes through the override below, so the saved screen direction
		// still decides the result.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		restScreenOn();

		// Without a usable book the activity shows a toast, finishes and stops here, so later
		// setup never runs with a null book.
		if (book == null) {
			APP.showToast(R.string.tip_openbook_fail);
			finish();
			ActivityAgent.onTrace("com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML", "onCreate", false);
			return;
		}

		configChanger = new ConfigChanger();
		initWebView();

		resultSet = false;
		// Resets the chapter list's shared tab choice and remembered bookmark and notes scroll
		// positions.
		WindowUIChapList.gTabIndex = 1;
		WindowUIChapList.gMarkLastIndex = 0;
		WindowUIChapList.gMarkLastOffset = 0;
		WindowUIChapList.gNotesLastIndex = 0;
		WindowUIChapList.gNotesLastOffset = 0;
		readTracker = ReadDurationTracker.create().setReadType("read").setBookType("chm");
		ActivityAgent.onTrace("com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML", "onCreate", false);
	}
	@Override
	public void onCustomMultiWindowChanged(boolean inMultiWindow) {
		super.onCustomMultiWindowChanged(inMultiWindow);
		onMultiWindowReset();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the web view during teardown.
		if (bookView != null) {
			bookView.setVisibility(View.GONE);
		}
	}

	/** Each layout pass of the screen: the menu bar's eye-protect entry is placed again. */
	protected void onGlobalLayoutChanged(View rootView) {
		if (menuBar != null) {
			menuBar.fixProtectEyePosition();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the guide popup shows, Back only dismisses it and the volume keys are swallowed so
		// they do not reach the page.
		if (guidePopup != null && guidePopup.isShowing()) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				guidePopup.dismiss();
				return true;
			}
			if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
					|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
				return true;
			}
		}
		boolean handled;
		if (keyListener != null) {
			handled = keyListener.onKey(null, keyCode, event);
			if (handled) {
				return handled;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyListener != null) {
			handled = keyListener.onKey(null, keyCode, event);
			if (handled) {
				return handled;
			}
		}

		// The menu key toggles the menu through showMenu once the key listener has declined the
		// event.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMenu();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Stores the scroll position, stops the reminder and the minute ticks, marks the book
		// closed for the account and pauses read-time tracking.
		book.scrollTo(bookView, bookView.getHorizontalScrollPercent(),
				bookView.getVerticalScrollPercent());
		cancelRestMind();
		unregisterTimeTick();
		super.onPause();
		ExperienceOpenBookManager.getInstance().closeBook(Account.getInstance().getUserName(), book.getBookItem(), false);
		readTracker.pause();
	}

	@Override
	protected void onResume() {
		ActivityAgent.onTrace("com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML", "onResume", true);
		super.onResume();
		browserLayout.setPadding(0, ScreenUtil.getStatusBarHeight(), 0, 0);
		// Runs on every resume. It restores padding and the minimum font size of 16, refreshes
		// system brightness, opens the book only once, and reapplies zoom, reminder, brightness
		// and bar settings. It then registers the minute tick and starts tracking under the book's
		// id and source.
		webSettings.setMinimumLogicalFontSize(16);
		sysBrightness = getSystemBrightness() / 255f;
		if (!book.isOpen()) {
			book.open(getHandler());
		}
		webSettings.setBuiltInZoomControls(ConfigMgr.getInstance().getReadConfig().mEnableChmZoom);
		webSettings.setSupportZoom(ConfigMgr.getInstance().getReadConfig().mEnableChmZoom);
		applyRestMindSetting();
		applyConfigBrightness();
		applySystemBarMode();
		registerTimeTick();
		refreshMenuEyeProtect();
		ExperienceOpenBookManager.getInstance().openBook(book.getBookItem());
		closeNavigationIfIdle();
		readTracker.setBookId(String.valueOf(getBookId())).setSource(getBookSource());
		readTracker.start();
		ActivityAgent.onTrace("com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML", "onResume", false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The tracking session is ended without the flag set each time the activity stops.
		readTracker.endSession(false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ActivityAgent.onTrace("com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML", "onWindowFocusChanged", true);
		super.onWindowFocusChanged(hasFocus);
		// Losing focus saves the scroll position; gaining it refreshes windows for multi-window
		// mode.
		if (book != null && bookView != null && !hasFocus) {
			book.scrollTo(bookView, bookView.getHorizontalScrollPercent(),
					bookView.getVerticalScrollPercent());
		}
		if (!hasFocus)
			return;
		onMultiWindowReset();
		ActivityAgent.onTrace("com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML", "onWindowFocusChanged", false);
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// The stored screen direction overrides the caller: 0 forces portrait and 1 forces
		// landscape. Any other value keeps the requested orientation, so a call with landscape
		// gives portrait when the config holds 0.
		switch (ConfigMgr.getInstance().getReadConfig().mScreenDirection) {
		case 0:
			requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		case 1:
			requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		default:
			break;
		}
		super.setRequestedOrientation(requestedOrientation);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected boolean isEnableGuesture() {
		// Turns off the base activity's gesture handling; touches go through the local gesture
		// detector instead.
		return false;
	}

	@Override
	public boolean isReadingPage() {
		return true;
	}

	@Override
	protected boolean isSupportTranslucentBar() {
		return false;
	}

	@Override
	public void onRestart() {
		ActivityAgent.onTrace("com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML", "onRestart", true);
		super.onRestart();
		ActivityAgent.onTrace("com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML", "onRestart", false);
	}

	@Override
	public void onStart() {
		ActivityAgent.onTrace("com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML", "onStart", true);
		super.onStart();
		ActivityAgent.onTrace("com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML", "onStart", false);
	}

	/**
	 * Declines every key, so it never changes how keys are handled.
	 */
	protected class EmptyKeyListener implements View.OnKeyListener {

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			return false;
		}
	}

	/**
	 * A tap in the middle cell of a nine-cell grid over the page opens the menu unless it lands on
	 * a link or linked image. Taps inside an open menu bar are ignored, and false is always
	 * returned so the web view still scrolls and follows links.
	 */
	protected class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			if (menuBar != null && menuBar.isShown()
					&& menuBar.contains(e.getX(), e.getY())) {
				return false;
			}

			GestureArea.Area area = GestureArea.getArea(GestureArea.AreaType.Nine, bookView.getWidth(), bookView.getHeight(), (int) e.getX(), (int) e.getY());

			switch (area) {
			case Nine_Five:
				WebView.HitTestResult result = bookView.getHitTestResult();
				if (result != null) {
					int type = result.getType();
					if (type != WebView.HitTestResult.ANCHOR_TYPE && type != WebView.HitTestResult.SRC_ANCHOR_TYPE
							&& type != WebView.HitTestResult.IMAGE_ANCHOR_TYPE && type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
						showMenu();
					}
				} else {
					showMenu();
				}
				break;

			default:
				break;
			}

			return false;
		}
	}

	/**
	 * Adds no behaviour of its own; every event goes straight to GestureDetector.
	 */
	protected class PassThroughGestureDetector extends GestureDetector {
		public PassThroughGestureDetector(Context context,
				GestureDetector.OnGestureListener listener) {
			super(context, listener);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			return super.onTouchEvent(ev);
		}
	}

	/**
	 * Cancelling the opening progress dialog closes the reader.
	 */
	protected class OpenCancelListener implements
			APP.ProgressCancelListener {
		@Override
		public void onCancel(Object tag) {
			finish();
		}
	}

	protected class BookChromeClient extends WebChromeClient {

		boolean progressDone = false;

		public BookChromeClient() {

		}

		/**
		 * Applies the pending scroll percents once the page has height, and does nothing while the
		 * content height is still 0. If the height changes during the scroll, the values stay
		 * pending for the next progress callback; otherwise they are reset to 0 so later loads
		 * start at the top.
		 */
		private void restoreScrollOffset() {

			float x = pendingScrollX;
			float y = pendingScrollY;

			int contentHeight = bookView.getContentHeight();
			if (contentHeight <= 0) {
				return;
			}

			bookView.scrollToPercent(x, y);
			if (contentHeight != bookView.getContentHeight()) {
				return;
			}

			pendingScrollX = 0;
			pendingScrollY = 0;

		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Only a finished load (progress 100) triggers the restore, so partial layouts are not
			// scrolled.
			if (newProgress >= 100) {
				progressDone = false;
				restoreScrollOffset();
			}
		}
	}

	protected class BookWebViewClient extends WebViewClient {

		public BookWebViewClient() {
		}

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			super.onScaleChanged(view, oldScale, newScale);

			// Keeps the new zoom as a percent for the next page, so a scale of 1.25 is stored as
			// 125.
			bookView.setPendingInitialScale((int) (newScale * 100));
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView wv, String url) {
			// A page still loading is stopped before the clicked URL loads in this same view.
			// Returning true keeps the link inside the reader instead of handing it to another
			// app.
			if (wv.getProgress() < 100) {
				wv.stopLoading();
			}

			wv.loadUrl(url);
			SensorsDataAutoTrackHelper.loadUrl2(wv, url);

			return true;
		}
	}

	protected class LocationState {
		String targetUrl;
		float offsetX;
		float offsetY;
	}

}
