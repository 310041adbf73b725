package com.torbedor.iReader.cartoon.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.collection.ArrayMap;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.cartoon.CartoonFeeInfo;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.CartoonReader;
import com.torbedor.iReader.cartoon.CartoonRecord;
import com.torbedor.iReader.cartoon.CartoonRecordStore;
import com.torbedor.iReader.cartoon.CartoonUtils;
import com.torbedor.iReader.cartoon.view.CartoonInfoView;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;
import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.task.gold.task.BookBrowserGoldTiming;
import com.torbedor.iReader.task.gold.view.ReadGoldProgressLayout;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.ListenerBright;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowReadBright;
import pagecontrol.CartoonPageController;

public class ActivityCartoon extends CartoonBaseActivity implements PageRefreshListener, CartoonSaleView.SaleListener
		, IAccountChangeCallback
{
	public static final int DEFAULT_PAGE_SIZE = 2;
	private static final int MAX_TIP_COUNT = 3;
	private boolean isShowing = true;
	private boolean isBrightnessDirty = false;
	private int chapterIndex = -1;

	private ChangeNotifier changeNotifier = new ChangeNotifier();
	private CartoonPageView pageView;
	private CartoonPageView nextPageView;
	private CartoonInfoView infoView;
	private CartoonListView listView;
	private CartoonViewPager cartoonPager;
	private ChapterPageAdapter listAdapter;
	private CartoonPagerAdaper pagerAdapter;
	private String cartoonKey;
	private FrameLayout bottomLayout2;
	private boolean isFirstChapter;
	private boolean isLastChapter;
	boolean dataLoaded;
	private int pageIndex;
	private int mPrevPaintType;
	private long mLastTouchTime;
	private boolean firstRead;

	private ConfigChanger configChanger;
	CartoonReader book;
	private CartoonPaintHead.Page currentPage;
	private boolean addedToShelf;

	private CartoonPageController adTimer;
	private ReadGoldProgressLayout goldProgressLayout;
	private BookBrowserGoldTiming goldTaskHelper;

	CartoonFeeInfo cartoonHelper;
	private static long lastEndTipTime = -1;

	private CartoonPageView.CartoonPageViewListener mPageListener = new PageViewCallback(this);


	private void setupBrightWindow(final WindowReadBright window) {
		window.isImmersive = isEnableImmersive();
		window.setListenerWindowStatus(new ListenerWindowStatus() {

			@Override
			public void onOpened(int mode) {
			}

			@Override
			public void onClosed(int mode) {
				SystemBarUtil.closeNavigationBar(ActivityCartoon.this);
			}

		});
		boolean enabel;
		float bright;
		// Night mode keeps its own auto flag and brightness level, so each mode remembers its own
		// setting.
		if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
			enabel = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
			bright = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
		} else {
			enabel = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
			bright = ConfigMgr.getInstance().getReadConfig().mBrightness;
		}
		// Brightness is stored as a fraction and scaled by 100 for the window, so a stored 0.45
		// shows as 45. onChangeBright divides by 100 to turn it back into a fraction.
		window.init(100, 10, (int) (bright * 100), 1, enabel);
		if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
			ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
		} else {
			TaskMgr.getInstance().addFeatureTask(9);
		}
		window.setListenerBright(new ListenerBright() {
			@Override
			public void onSwitchProtectEyes(boolean isClosed) {
			}

			@Override
			public void onSeekBright(float bright) {
			}

			@Override
			public void onSwitchNight(boolean mode) {
			}

			@Override
			public void onSwitchSys(boolean isChecked) {
				if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
					configChanger.enableNeightAutoBrightness(isChecked);
				} else {
					configChanger.enableAutoBrightness(isChecked);
				}
				if (isChecked) {
					setBrightnessToSystem();
				} else {
					setBrightnessToConfig();
				}
			}

			@Override
			public void onChangeBright(float bright) {
				if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
					// A manual change always turns auto brightness off for the current mode. The
					// window's system switch is cleared below so it stays in line with the config.
					configChanger.neightBrightnessTo(bright / 100);
					configChanger.enableNeightAutoBrightness(false);
				} else {
					configChanger.brightnessTo(bright / 100);
					configChanger.enableAutoBrightness(false);
				}
				window.setEnableSysBright(false);
				setBrightnessToConfig();
				// Records that the user set brightness by hand during this session.
				isBrightnessDirty = true;
			}

		});
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				ArrayMap<String, String> map = new ArrayMap<>();
				map.put("tg",ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "0" : "1");
				map.put("bid", book.getBookId());
				BEvent.event("eyeProtec_open", map);
				Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);

				if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
					TaskMgr.getInstance().addFeatureTask(4);
					window.setEyeProctectBg(R.drawable.menu_eyes_icon2, "#888bb900");
				} else {
					window.setEyeProctectBg(R.drawable.menu_eyes_icon1, "#999999");
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		window.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mControl.dissmiss(window.getId());
				APP.startActivity(new Intent(ActivityCartoon.this,
						ActivitySettingProtectEyes.class));
				Util.overridePendingTransition(ActivityCartoon.this, R.anim.push_left_in, R.anim.push_left_out);
				return false;
			}
		});
	}

	private boolean isChapterLocked(CartoonPaintHead.Page page) {
		if (page == null || page.paintHead == null) {
			return true;
		}
		if (book == null) {
			return true;
		}
		// Paints are looked up at mChapID - 1, so chapter id 3 reads paint 2. A missing page,
		// head, book or paint counts as locked.
		CartoonPaint paint = book.getPaint(page.paintHead.mChapID - 1);
		if (paint == null) {
			return true;
		}
		return !paint.isFree;
	}

	private void showNetAlertDialog() {
		ViewGroup root = (ViewGroup) LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.cartoon_window_net_alert, (ViewGroup) null);
		Util.applyAlertDialogCenterMargin(root);

		TextView message = (TextView) root.findViewById(R.id.delete_source_show);
		message.setText(R.string.chapter_net_not_remind);
		CheckBox checkBox = (CheckBox) root.findViewById(R.id.delete_source_checkbox);
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// The checkbox state is toggled by hand through isSelected. A checked box turns
				// the net alert off.
				boolean checked = !v.isSelected();
				v.setSelected(checked);
				CartoonHelper.setNetAlertEnabled(!checked);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
			@Override
			public void onEvent(int which, Object obj) {
				// The hide delay is reset for every dialog result, before any branch runs.
				adTimer.setHideDelay(5000L);
				// Result 1 turns tips off and reports "2". Result 11 turns them on and reports
				// "1". Any other result also turns them off and reports "2".
				if (which == 1) {
					book.tipHelper.setTipEnabled(false);
					ArrayMap<String, String> args = new ArrayMap<>();
					args.put("set", "2");
					BEvent.event("readTip_click", args);
					return;
				}
				boolean enableTip = which == 11;
				if (enableTip) {
					book.tipHelper.setTipEnabled(true);
				} else {
					book.tipHelper.setTipEnabled(false);
				}
				ArrayMap<String, String> args = new ArrayMap<>();
				args.put("set", enableTip ? "1" : "2");
				BEvent.event("readTip_click", args);

			}
		});
		getAlertDialogController().showDialog(this, root, "", R.array.cartoon_net_alert, true, false);
	}

	/**
	 * The mobile-data tip appears only for a book not on the shelf, on an available mobile
	 * network, before data has loaded, and while the net alert is still enabled.
	 */
	private boolean shouldShowTip() {
		return !addedToShelf
				&& CartoonHelper.isNetworkAvailable() && CartoonHelper.isMobileNetwork()
				&& !dataLoaded && !CartoonHelper.isNetAlertDisabled();
	}

	private boolean isBookFinished() {
		// A missing book or book item counts as finished.
		if (book == null || book.getBookItem() == null) {
			return true;
		}
		return book.getBookItem().mBookOverStatus == 1;
	}

	private void refreshPageViews(boolean foreground) {
		ViewGroup parent = getPageContainer();
		if (parent != null) {
			if (foreground) {
				if (parent instanceof CartoonViewPager) {
					CartoonPageView pageView = pagerAdapter.getCurrentPageView();
					bindPageView(pageView);
				} else if (parent instanceof CartoonListView) {
					// If no view is found here, the stored pageView is bound instead.
					CartoonPageView first = (CartoonPageView) listView.getChildAt(listView.getFirstVisiblePosition());
					if (first != null) {
						bindPageView(first);
					} else {
						bindPageView(pageView);
					}
				}
			} else {
				int count = parent.getChildCount();
				if (count > 0) {
					// Children are scanned from the last to the first. The scan stops at the first
					// child of the current fee chapter whose page index is invalid, and that child
					// becomes nextPageView.
					for (int i = count - 1; i >= 0; i--) {
						CartoonPageView pageView = (CartoonPageView) parent.getChildAt(i);
						CartoonPaintHead.Page page = (CartoonPaintHead.Page) pageView.getTag(R.id.tag_key);
						updatePageInfo(page);
						if (!foreground && CartoonUtils.isPageIndexInvalid(page) && pageView.getChapterId() == cartoonHelper.chapterId) {
							pageView.bindData(cartoonHelper, this);
							boolean isPortrait = CartoonHelper.isPortraitMode(cartoonHelper.displayMode);
							applyOrientation(isPortrait);
							pageView.applyOrientation(isPortrait, cartoonHelper);
							nextPageView = pageView;
							break;
						}
					}
				} else {
					// With no children yet, or no container at all, the stored pageView is bound.
					bindPageView(pageView);
				}
			}
		} else {
			bindPageView(pageView);
		}
	}

	private boolean isDirectionAvailable(boolean next) {
		boolean isPortrait = isScreenPortrait();
		if (next) {
			// Portrait and landscape use different mode codes, 2/8 going forward and 1/4 going
			// back.
			int orientation = isPortrait ? 2 : 8;
			return CartoonHelper.supportsMode(pageIndex, orientation);
		} else {
			int orientation = isPortrait ? 1 : 4;
			return CartoonHelper.supportsMode(pageIndex, orientation);
		}
	}

	private void switchContentMode(int paintType) {
		if (cartoonPager == null) {
			cartoonPager = findViewById(R.id.cartoon_content_vp);
			cartoonPager.setOnEdgeListener(firstLastChapterListener);
		}
		if (listView == null) {
			listView = findViewById(R.id.cartoon_content_lv);
			listView.setOnEdgeListener(firstLastChapterListener);
			listView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Masking drops the pointer index bits, so secondary-finger actions still
					// match their cases. A second finger pauses the ad timer, and lifting any
					// finger resumes it. Returning false lets the list keep handling the touch.
					final int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;
					switch (actionMasked) {
						case MotionEvent.ACTION_POINTER_DOWN:
							adTimer.refresh(false);
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_POINTER_UP:
							adTimer.refresh(true);
							break;
					}
					return false;
				}
			});
		}

		// The old adapter is chosen by which container is visible. The target position is read
		// from it before the views are swapped, so the reader stays on the same chapter page.
		PageDataSource oldAdapter = (cartoonPager != null && cartoonPager.getVisibility() == View.VISIBLE)
				? pagerAdapter : listAdapter;

		switch (paintType) {
			// types 1 and 4 page through a pager
			case 1:
			case 4:
				final int position = oldAdapter == null ? 0 : oldAdapter.indexOfChapter(book.getCurrentChapterId(), book.getPageCount());

				listView.setVisibility(View.GONE);
				listView.setOnScrollListener(null);

				cartoonPager.setVisibility(View.VISIBLE);
				adTimer.attachContainer(cartoonPager);

				if (pagerAdapter == null) {
					pagerAdapter = new CartoonPagerAdaper(getApplicationContext(), book, mPageListener);
					pagerAdapter.setObservable(changeNotifier);
					cartoonPager.setAdapter(pagerAdapter);
				}
				cartoonPager.setPageChangeListener(new PageChangeListener());

				// The page data moves across to the new adapter. With no old adapter the items are
				// null and the position is 0.
				pagerAdapter.setItems(oldAdapter == null ? null : oldAdapter.getData());
				pagerAdapter.notifyDataSetChanged();

				cartoonPager.setCurrentItem(position, false);

				adTimer.attachContainer(cartoonPager);
				break;

			// types 2 and 8 scroll through a list
			case 2:
			case 8:
				final int position2 = oldAdapter == null ? 0 : oldAdapter.indexOfChapter(book.getCurrentChapterId(), book.getPageCount());

				cartoonPager.setVisibility(View.GONE);
				cartoonPager.setPageChangeListener(null);

				listView.setVisibility(View.VISIBLE);
				adTimer.attachContainer(listView);

				if (listAdapter == null) {
					listAdapter = new ChapterPageAdapter(getApplicationContext(), book, mPageListener);
					listAdapter.setObservable(changeNotifier);
					listView.setAdapter(listAdapter);
				}
				listView.setOnScrollListener(new ListScrollListener());

				listAdapter.setItems(oldAdapter == null ? null : oldAdapter.getData());
				listAdapter.notifyDataSetChanged();

				listView.setSelection(position2);
				// The attach is repeated after the list has laid out at its new selection.
				listView.post(new Runnable() {
					@Override
					public void run() {
						adTimer.attachContainer(listView);
					}
				});
				break;
		}
	}

	private void onChapterUpdate(int from, int chapterId, int pageIndex, int offset) {
		PageDataSource oldAdapter;
		switch (from) {
			case 1:
				oldAdapter = getCurrentAdapter();
				// Case 1 jumps straight to a chapter and page. Case 2 shifts by offset from the
				// current item. Case 3 only refreshes the data.
				final int position = oldAdapter.indexOfChapter(chapterId, pageIndex);
				if (CartoonHelper.isPagerMode(chapterIndex, this.pageIndex, isScreenPortrait())) {
					if (position == cartoonPager.getCurrentItem()) {
						String cartoonKey = book.getCurrentChapterKey();
						int currentRealPosition = oldAdapter.indexOfChapter(book.getChapterIdByKey(cartoonKey), book.getPageIndexByKey(cartoonKey));
						pagerAdapter.notifyDataSetChanged();
						cartoonPager.setCurrentItem(currentRealPosition, false);
					}

					pagerAdapter.notifyDataSetChanged();

					cartoonPager.setCurrentItem(position, false);
					// The bounds check keeps bindPage from reading outside the data list.
					if (pagerAdapter.getData() != null && position < pagerAdapter.getData().size() && position >= 0) {
						pagerAdapter.bindPage((CartoonPaintHead.Page) pagerAdapter.getData().get(position), pagerAdapter.getCurrentPageView());
					}
				} else {
					listAdapter.notifyDataSetChanged();

					listView.setSelection(position);
					// Wait 700 ms so the list has settled before the ad timer counts the visible
					// children.
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							adTimer.setMode(0);
							adTimer.updateVisiblePages(listView.getChildCount());
						}
					}, 700);
				}
				// The read position is saved only for a direct jump.
				book.saveReadPosition(chapterId, pageIndex);
				CartoonPaintHead.Page page = oldAdapter.get(position);
				updateReadWindow(page);
				break;
			case 2:
				if (CartoonHelper.isPagerMode(chapterIndex, this.pageIndex, isScreenPortrait())) {
					int currentRealItem = cartoonPager.getCurrentItem();
					// Item 0 is treated as the last page. With 10 pages and an offset of 1, the
					// target becomes 9 + 1 = 10.
					if (currentRealItem == 0) {
						currentRealItem = book.getPageCount() - 1;
					}
					pagerAdapter.notifyDataSetChanged();
					cartoonPager.setCurrentItem(currentRealItem + offset, false);

					if (pagerAdapter.getData() != null && currentRealItem + offset < pagerAdapter.getData().size() && currentRealItem + offset >= 0) {
						pagerAdapter.bindPage((CartoonPaintHead.Page) pagerAdapter.getData().get(currentRealItem + offset), pagerAdapter.getCurrentPageView());
					}
				} else {
					int currentRealPosition = listView.getFirstVisiblePosition();

					if (currentRealPosition == 0) {
						currentRealPosition = book.getPageCount() - 1;
					}
					listAdapter.notifyDataSetChanged();
					listView.setSelection(currentRealPosition + offset);
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							adTimer.setMode(0);
							adTimer.updateVisiblePages(listView.getChildCount());
						}
					}, 700);
				}
				break;
			case 3:
				if (CartoonHelper.isPagerMode(chapterIndex, this.pageIndex, isScreenPortrait())) {
					pagerAdapter.notifyDataSetChanged();
				} else {
					listAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;

		}
	}

	private void unregisterReceiverSafely() {
		try {
			unregisterReceiver(mReceiver);
			// The field is cleared only after unregistering succeeds. On an exception it keeps its
			// old value.
			mReceiver = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private BroadcastReceiver mReceiver;
	private void requestPaintDownload(int chapterId, int freeType) {
		String path = PATH.getPaintPath(book.getBookId(), String.valueOf(chapterId));
		// Any pending cartoon download is removed before this chapter's paint is loaded.
		SubscribeManager.getInstance().removeCartoonDownload();
		book.loadPaint(path, chapterId, 1, freeType);
	}


	private void removeRefreshMessage() {
		getHandler().removeMessages(451);
	}

	private void onChapterChanged(CartoonPaintHead.Page page) {
		if (goldTaskHelper != null) {
			goldTaskHelper.stop();
		}
		onPageChanged(page);
	}

	private void setAutoOrder(int paymode) {
		// The search info is refreshed only when the auto-order mode really changes.
		if (book.getBookItem().mAutoOrder != paymode) {
			book.getBookItem().mAutoOrder = paymode;
			CartoonUtils.refreshBookSearchInfo(book.getBookItem());
		}
	}

	private void onPageChanged(CartoonPaintHead.Page page) {
		if (page == null || page.paintHead == null) {
			return;
		}
		final int nextChapterId = page.paintHead.mChapID;
		final int nextPageIndex = page.pageIndex;

		int prevChapterId = -1;
		int prevPageIndex = -1;

		if (currentPage != null) {
			// Before any page is shown, the previous ids are -1, so the first page always counts
			// as a change. A page without a head counts as chapter 0.
			prevChapterId = currentPage.paintHead == null ? 0 : currentPage.paintHead.mChapID;
			prevPageIndex = currentPage.pageIndex;
		}
		if (prevChapterId != nextChapterId || prevPageIndex != nextPageIndex) {
			boolean right = false;
			// Within one chapter the direction follows the page index. Across chapters it follows
			// the chapter id, and only a chapter change calls onPageShown.
			if (prevChapterId == nextChapterId) {
				// 同一章节翻页
				right = nextPageIndex > prevPageIndex;
			} else {
				// 切换章节
				right = nextChapterId > prevChapterId;
				// 通知章节切换
				onPageShown(page);
			}

			notifyPageChanged(right, nextChapterId, nextPageIndex, prevChapterId, prevPageIndex, page);
		}
	}

	private void updatePageInfo(CartoonPaintHead.Page page) {
		// Tracking runs before currentPage is overwritten, while the old page can still be
		// compared.
		refreshPage(page);

		updateChapterTracking(page);
		currentPage = page;

		adTimer.setCurrentItem(page);

		clearPaintHeadListener(page);

		if (page == null || page.paintHead == null) {
			if (cartoonHelper != null && !TextUtils.isEmpty(cartoonHelper.title)) {
				String title = cartoonHelper.title;
				infoView.setTitle(title);
			} else {
				infoView.setTitle("");
			}
		} else {
			// Example title: "Name (3/12)" for page 3 of a 12-page chapter.
			String title = page.paintHead.mChapName + " (" + page.pageIndex + "/" + page.paintHead.getPageSize() + ")";
			infoView.setTitle(title);
		}
	}

	private void switchOrientation() {
		// Rotation is blocked in split-screen mode, and the user sees a toast instead.
		if (APP.isInMultiWindowMode) {//禁止在分屏模式下切换屏幕
			APP.showToast(R.string.tip_mulitwindow_mode_limit_m);
			return;
		}
		// Rotation stops here when checkPurchased fails.
		boolean success = checkPurchased();
		if (!success) {
			return;
		}
		// The target orientation is the opposite of the current one. Its saved record gives the
		// paint type and chapter index. With no record, the last paint type is used instead.
		boolean screenPortrait = !isScreenPortrait();
		applyOrientation(screenPortrait);

		CartoonRecord r = CartoonRecordStore.getInstance().findRecord(book.getBookId(), screenPortrait);
		if (r == null) {
			chapterIndex = mPrevPaintType;
		} else {
			mPrevPaintType = r.paintType;
			chapterIndex = r.chapterIndex;
		}
		int paintType = CartoonHelper.getPaintType(pageIndex, chapterIndex, screenPortrait);

		switchContentMode(paintType);
		reportScreenRotation();
	}

	private void updateOfflineTip() {
		if (book == null) {
			return;
		}
		String path = PATH.getPaintPath(String.valueOf(book.getBookId()), String.valueOf(book.getCurrentChapterId()));
		if (FILE.isExist(path)) {
			infoView.setTipText(APP.getString(R.string.chapter_read_offline));
		} else {
			// A null or empty key shows as an empty tip.
			if (StringUtil.isEmpty(cartoonKey)) {
				cartoonKey = "";
			}
			if (infoView!=null){
				infoView.setTipText(cartoonKey);
			}

		}
	}

	private void dispatchEventCode(int code) {
		switch (code) {
			case 910022:
				scrollToPage();
				break;
			case 910023:
				scrollToNextPage();
				break;
			case 910024:
				openReadMenu();
				break;
		}
	}

	private void openMoreSettings() {
		// A 200 ms delay comes before the settings screen opens, and the click is reported only
		// when a book is present.
		this.getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (book != null) {
					SensorsDataHelper.trackReadSettingClick(book.getBookId(), "book", "阅读设置", "更多阅读设置");
				}
				BEvent.event("moreSetup");
				Intent intent = new Intent(ActivityCartoon.this, ActivityReaderSetting.class);
				intent.putExtra("setting_type", "cartoon");
				startActivity(intent);
				Util.overridePendingTransition(ActivityCartoon.this, R.anim.push_left_in, R.anim.push_left_out);
			}
		}, 200);
	}

	/**
	 * 更新阅读金币进度
	 */
	private void updateGoldProgress(int progress) {
		if (goldProgressLayout != null) {
			goldProgressLayout.updateProgress(progress);
		}
	}
}
