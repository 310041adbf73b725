package com.torbedor.iReader.read.ui;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.JNIAdItemLifeCycle;
import com.torbedor.iReader.JNI.runtime.JNIAdItemParams;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.runtime.RecordJNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.bookshelf.ui.view.GuideView;
import com.torbedor.iReader.bookshelf.ui.view.IdeaGuideView;
import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.crashcollect.CrashCollector;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.ReadBookDbImpl;
import com.torbedor.iReader.read.Book.SerializedEpubBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.task.ChapterEndTask;
import com.torbedor.iReader.read.task.RedEnvelopesDataManager;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.read.ui.bean.ReadUiBean;
import com.torbedor.iReader.read.ui.bookEnd.BookEndRecommendBookView;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.task.read.ReadTaskProgressLayout;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.SpecialPageView;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityManager;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.voice.media.GlobalVoicePlayer;

import ad.ChapterEndCoinView;
import ad.ChapterEndTaskAd;
import ad.ChapterEndTaskView;
import ad.ChapterRedEnvelopeView;
import ad.RedEnvelopeAdItem;
import ad.ThirtyTaskAdItem;
import ad.ThirtyTaskChapterEndView;
import ad.TopBannerAd;
import app.gold.GoldChapterEndBean;
import java.lang.ref.WeakReference;

/***************************************************************
 *
 * 阅读器主界面
 *
 **************************************************************/
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
        implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader,
        BookBrowserCallback {
    private BookHighLight highLight;
    private long readStartTime;
    private boolean chapterLockedByFee;
    private GalleryManager galleryManager;
    private boolean bookLockedByFee;
    private boolean brightnessChanging;
    private boolean bookLockedByCoupon;
    private String lastBookKey;
    /**
     * 当前阅读图书ID
     */
    String bookId;
    private DownloadIconDrawable goldView;
    boolean needReload;
    private LinearLayout bottomLayout2;
    private AdProxy adProxy;
    private boolean isActive;
    private IAdView adView;
    private IAdView adViewPageAlt;
    private IAdView infoAdView;
    public LayoutCore layoutCore;
    private IAdView adViewTop;
    private BookEndRecommendBookView bookEndView;
    private IAdView bookEndAdView;
    private ChapterRedEnvelopeView mNightModeView;
    private ChapterEndTaskView goldReconView;
    private ThirtyTaskChapterEndView mNightSkinHelper;
    private ChapterEndCoinView mNightPresenter;
    private ReadUiBean chapterInfo;
    private View.OnKeyListener keyListener;
    private IdeaGuideView ideaGuideView;
    private BannerAdManager annotationMenu;
    private IdeaGuideView secondIdeaGuideView;
    private BookBrowserDelegate autoScrollHelper;
    private TaskScheduler brightnessController;
    private NightShadowBookBrowserFrameLayout nightShadowLayout;
    private SpecialPageView popupView;
    private boolean paused;
    private CommonWindow commonWindow;
    public String fromPage;
    private WindowWebView webWindow;
    private boolean adPending;
    private boolean adRemovePatch;
    private BookEndView bookEndView2;
    public BaseBook book;
    private GuideView guideView;
    /**
     * Starts at -1.
     */
    private int lastIndex = -1;
    /**
     * Fee HTML is allowed for every chapter by default; see onLoadFeeHtml.
     */
    private boolean feeEnabled = true;
    boolean firstOpenShowMenu;
    private Rect adPadding;
    //各章节显示的章末视图
    private SparseArray<SpecialPageView> chapterAdViews;
    //各章节显示的红包任务
    private SparseArray<RedEnvelopesTask> redEnvelopeTasks;
    private Runnable refreshRunnable;
    private Runnable hideAdRunnable;
    private final PageView.AdPageVideoBitmapCallback adVideoBitmapCallback;
    /**
     * Views are held weakly, so this cache never keeps a removed order view alive. Entries are
     * keyed by the item's adDataSourceType.
     */
    private SparseArray<WeakReference<ThemeableOverlay>> viewCache;
    private SpecialPageView.CircleCallback circleCallback;

    @Override
    public void onDrawPageAdItem(PageView ex, JNIAdItem adItem) {
        try {
            int adType = adItem.adId;
            int pageAdIndex = adItem.adDataSourceType;
            addRecordedCode(adType);
            if (1026 == adType) {
                // The key is string concatenation, not addition: bookId "123" with pageAdIndex 4
                // gives "1235". The same key rule is used for the 1025 and 1024 branches.
                String chapterId = bookId + (pageAdIndex + 1);
                ReadOrder record = BookBrowserPresenter.FEE_ORDER_CACHE.get(chapterId);
                if (record != null) {
                    DirectUnlockOrderView view = obtainDirectUnlockOrderView(adItem, record);
                    ex.addView(view);
                    viewCache.put(adItem.adDataSourceType, new WeakReference<>(view));
                }
                return;
            }

            if (1025 == adType) {
                String chapterId = bookId + (pageAdIndex + 1);
                ReadOrder readOrder = BookBrowserPresenter.FEE_ORDER_CACHE.get(chapterId);
                if (readOrder != null) {
                    UnlockOrderView view = obtainUnlockOrderView(adItem, readOrder);
                    ex.addView(view);
                    viewCache.put(adItem.adDataSourceType, new WeakReference<>(view));
                }
                return;
            }

            if (1024 == adType) {
                String chapterId = bookId + (pageAdIndex + 1);
                ReadOrder readOrder = BookBrowserPresenter.FEE_ORDER_CACHE.get(chapterId);
                if (readOrder != null) {
                    ReadOrderView view = getReadOrderView(adItem, readOrder);
                    ex.addView(view);
                    viewCache.put(adItem.adDataSourceType, new WeakReference<>(view));
                }
                return;
            }


            if (1008 == adType) {
                View goldView = createGoldView();
                if (goldView != null) {
                    if (this.goldView != null && bottomLayout2 != null) {
                        // The gold view's offset is the bottom layout's top margin plus the outer
                        // size of the progress ring.
                        int top = ((FrameLayout.LayoutParams) bottomLayout2.getLayoutParams()).topMargin + ReadTaskProgressLayout.ROUND_WH_OUTER;
                        this.goldView.setTopOffset(top);
                    }

                    ex.addView(goldView);
                    if (firstOpenShowMenu) {
                        long currentTime = PluginRely.getServerTimeOrPhoneTime();
                        long lastShowTime = SPHelper.getInstance().getLong(CONSTANT.SP_KEY_FIRST_OPEN_BOOK_SHOW_MENU_TIME, 0L);
                        if(DATE.isSameDayOfMillis(currentTime, lastShowTime)){
                            showMenuByTap();
                            SPHelper.getInstance().setLong(CONSTANT.SP_KEY_FIRST_OPEN_BOOK_SHOW_MENU_TIME, PluginRely.getServerTimeOrPhoneTime());
                        }
                    }
                }
            } else if (1006 == adType) {
                if (adViewPageAlt != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("param_jni_ad_item_id", adType);
                    View patchView = adViewPageAlt.getAdView(bundle);
                    if (patchView != null) {
                        // A view that still has a parent cannot be added to another ViewGroup;
                        // Android throws IllegalStateException. So the cached patch view is
                        // detached from its old page first.
                        ViewParent p = patchView.getParent();
                        if (p instanceof ViewGroup) {
                            ((ViewGroup) p).removeView(patchView);
                        }
                        ex.addView(patchView);
                        ex.setAdPageVideoBitmapCallback(adVideoBitmapCallback);
                    }
                }
            } else if (1019 == adType
                    || 1020 == adType
                    || 1021 == adType
                    || 1023 == adType
                    || 1000 == adType
                    || 1022 == adType
                    || 1011 == adType
                    || 1027 == adType
                    || 1028 == adType
                    || 1029 == adType
                    || 1036 == adType) {
                if (null == adView) {
                    return;
                }

                adRemovePatch = false;
                // Record items and the generic case use the pending flag and then clear it, so a
                // pending insert applies to one draw only. A 1011 params item picks the mode from
                // its own param and leaves the pending flag untouched.
                if (adItem instanceof RecordJNIAdItem) {
                    showReadPageAd(adView, adType, adPending, pageAdIndex);
                    adPending = false;
                } else if (1011 == adType && adItem instanceof JNIAdItemParams) {
                    if (TextUtils.equals(((JNIAdItemParams) adItem).getParam(), "param_insert_ad_item_in_curt_page")) {
                        showReadPageAd(adView, adType, true, pageAdIndex);
                    } else {
                        showReadPageAd(adView, adType, false, pageAdIndex);
                    }
                } else {
                    showReadPageAd(adView, adType, adPending, pageAdIndex);
                    adPending = false;
                }

                View view = inflateAdView(adView, adType, pageAdIndex);
                if (null == view) {
                    // When no view can be inflated, nothing is posted during a quick click.
                    // Otherwise a current patch page is refreshed and any other page has its ad
                    // hidden.
                    if (PluginRely.inQuickClick()) return;

                    if (isPatchPageCurrent()) {
                        getHandler().post(refreshRunnable);
                    } else {
                        getHandler().post(hideAdRunnable);
                    }
                    return;
                }
                ex.addView(view);
                ex.setAdPageVideoBitmapCallback(adVideoBitmapCallback);
            } else if (1 == adType) {
                View mAudioAdView = getAudioLayout();
                if (mAudioAdView == null) return;
                ex.addView(mAudioAdView);
            } else if (1009 == adType) {
                if (!isSpecialBookType()) return;
                // Items without lifecycle data use -100 as their chapter index. That value is also
                // used as the key in chapterAdViews.
                int chapterIndex = -100;
                if (adItem instanceof JNIAdItemLifeCycle) {
                    chapterIndex = ((JNIAdItemLifeCycle) adItem).getChapterIndex();
                }
                if (APP.closeCircleConfig) {
                    // This cast expects book to be a ReadBookDbImpl whenever isSpecialBookType()
                    // passes.
                    SpecialPageView circleView = ((ReadBookDbImpl) book).getPatchCallback()
                            .createChapterView(chapterIndex);
                    circleView.setCircleCallback(circleCallback);
                    circleView.setScreenName(getFragmentScreenName());
                    circleView.setFromPage(fromPage);
                    circleView.setBookId(getBookIdInt());
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SpecialPageView.LAYOUT_HEIGHT);
                    RectF adRect = adItem.adRect;
                    if (adRect != null) {
                        params.topMargin = (int) adRect.top;
                    }
                    popupView = circleView;
                    ex.addView(circleView, params);
                    chapterAdViews.put(chapterIndex, circleView);
                }
            } else if (1016 == adType) {//红包
                if (adItem instanceof RedEnvelopeAdItem) {
                    RedEnvelopeAdItem envelopeAdItem = (RedEnvelopeAdItem) adItem;
                    RedEnvelopesTask backupTask = envelopeAdItem.getTask();

                    // A task found by the data manager takes precedence over the one carried by
                    // the item. The item's task is only the fallback.
                    GoldTasknd task = RedEnvelopesDataManager.getInstance().findTask(31, false);
                    if (task instanceof RedEnvelopesTask) {
                        backupTask = (RedEnvelopesTask) task;
                    }

                    mNightModeView = new ChapterRedEnvelopeView(backupTask, envelopeAdItem.getIndex());
                    // TTS page turning is paused while the red-envelope action runs and resumed
                    // when it finishes.
                    mNightModeView.setListener(new ChapterRedEnvelopeView.RedEnvelopeListener() {

                        @Override
                        public void onStart() {
                            setTtsPageTurn(false);
                        }

                        @Override
                        public void onFinish() {
                            setTtsPageTurn(true);
                        }
                    });
                    View adView = mNightModeView.getView(getActivity());

                    showTipDialog("RedEnvelopesTask", "引擎获取章尾红包view");
                    if (redEnvelopeTasks != null) {
                        // The shown task is recorded under the UI chapter index minus one. For
                        // example, UI chapter 5 is stored at key 4.
                        redEnvelopeTasks.put(getChapIndexForUi() - 1, mNightModeView.getTask());
                        showTipDialog("RedEnvelopesTask", "记录当前显示的task: 对应章节是 --" + (getChapIndexForUi() - 1));
                    }
                    // The view may still belong to an earlier page, so it is detached before being
                    // added here.
                    Util.removeView(adView);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) adItem.adRect.width(), (int) adItem.adRect.height());
                    params.topMargin = (int) adItem.adRect.top;
                    ex.addView(adView, params);
                }
            } else if (1030 == adType) {//章末阅读时长任务
                if (adItem instanceof ChapterEndTaskAd) {
                    ChapterEndTaskAd reconTaskAd = (ChapterEndTaskAd) adItem;
                    long time = getTotalReadDuration();
                    if (book instanceof ReadBookDbImpl
                            && ((ReadBookDbImpl) book).getPatchCallback() != null) {
                        GoldChapterEndBean task = ((ReadBookDbImpl) book).getPatchCallback().getChapterGold(time, true);
                        if (task!=null&&reconTaskAd.getTask() != null) {
                            if (reconTaskAd.getTask().isChanged(task)) {
                                goldReconView = new ChapterEndTaskView(task);
                            }
                        }
                    }
                    // goldReconView is kept across draws. It is replaced only when the fresh task
                    // from the patch callback differs from the item's task, and built from the
                    // item's task only if none exists yet.
                    if (goldReconView == null) {
                        goldReconView = new ChapterEndTaskView(reconTaskAd.getTask());
                    }

                    View adView = goldReconView.createView(getActivity());
                    showTipDialog("gold_recon", "引擎获取章尾阅读计时任务view");
                    Util.removeView(adView);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) adItem.adRect.width(), (int) adItem.adRect.height());
                    params.topMargin = (int) adItem.adRect.top;
                    ex.addView(adView, params);
                }
            }else if (1031 == adType) {//30日任务
                if (adItem instanceof ThirtyTaskAdItem) {
                    ThirtyTaskAdItem thirtyTaskAdItem = (ThirtyTaskAdItem) adItem;
                    ThirtyTaskData taskData = thirtyTaskAdItem.getTaskData();
                    // With no task data, the item is skipped and the slot stays empty.
                    if(taskData == null) {
                        return;
                    }
                    mNightSkinHelper = new ThirtyTaskChapterEndView();
                    mNightSkinHelper.setData(taskData.amount, taskData.monthAmount, taskData.url,taskData.isNewUser(),taskData.isRewarded());
                    View adView = mNightSkinHelper.getView(getActivity());
                    showTipDialog("UserThirtyTask_jni", "引擎获取章尾 30日任务 view");
                    Util.removeView(adView);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) adItem.adRect.width(), (int) adItem.adRect.height());
                    params.topMargin = (int) adItem.adRect.top;
                    ex.addView(adView, params);
                }
            } else if (1032 ==
                    adType) {
                if (adItem instanceof TopBannerAd) {
                    ChapterEndTask chapterEndTask =
                            ReadTaskManager.getInstance().getChapterEndTask(false);
                    // Nothing is drawn unless an available chapter-end task exists.
                    if (chapterEndTask == null || !chapterEndTask.isAvailable()) {
                        return;
                    }
                    mNightPresenter = new ChapterEndCoinView(getActivity());
                    mNightPresenter.bindData(chapterEndTask);
                    View view = mNightPresenter.getRootView();
                    Util.removeView(view);
                    FrameLayout.LayoutParams params =
                            new FrameLayout.LayoutParams((int) adItem.adRect.width(),
                                    (int) adItem.adRect.height());
                    params.topMargin = (int) adItem.adRect.top;
                    ex.addView(view, params);
                }
            } else if (1017 == adType) {
                // Only the horizontal padding comes from adPadding; the view keeps its own top and
                // bottom padding. Both adViewTop and adPadding must already be set here.
                View v = adViewTop.getAdView(null);
                v.setPadding(adPadding.left, v.getPaddingTop(), adPadding.right,
                        v.getPaddingBottom());
                FrameLayout.LayoutParams params =
                        new FrameLayout.LayoutParams((int) adItem.adRect.width(),
                                (int) adItem.adRect.height());
                params.topMargin = (int) adItem.adRect.top;
                Util.removeView(v);
                ex.addView(v, params);
            } else if (1018 == adType) {
                //书末页
                if (isLoadingChapter()) {
                    // While a chapter is loading, the book-end slot shows an ad view. It is
                    // created once and reused on later draws.
                    if (bookEndAdView == null) {
                        bookEndAdView =
                                adProxy.getAdView(getContext(), getHandler(), "BOOK_END_DJTS");
                    }
                    if (bookEndAdView instanceof View) {
                        Util.removeView((View) bookEndAdView);
                        ex.addView((View) bookEndAdView);
                    }
                } else {
                    // The recommendation view is built once with an 80dp top margin. Later draws
                    // only move it to the new page.
                    if (bookEndView == null) {
                        bookEndView = new BookEndRecommendBookView(getContext(), getBookIdString(),
                                new BookEndRecommendBookView.LoadStateListener() {
                                    @Override
                                    public void onLoadEnded() {
                                    }
                                });
                        FrameLayout.LayoutParams params =
                                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT);
                        params.topMargin = Util.dipToPixel2(80);
                        bookEndView.setLayoutParams(params);
                    }
                    Util.removeView(bookEndView);
                    ex.addView(bookEndView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashCollector.report(getHandler(),e);
        }
    }

	@Override
	public JNIHtmlItem onLoadFeeHtml(int chapIndex) {
		LOG.I("GZGZ_FEE", "onLoadFeeHtml:" + chapIndex);
		// When fees are disabled, fee HTML is offered only for the current chapter. The
		// serialized-book check must stay ahead of the SerializedEpubBook cast below.
		if (!feeEnabled && book.getCurChapIndex() != chapIndex) {
			return null;
		}
		if (!isSerializedBook()) {
			return null;
		}
		if (book.isFineBook()) {
			return null;
		}
		if (!((SerializedEpubBook) book).isCatalogMissing(chapIndex)) {
			return null;
		}
		// Books on auto-order get no fee HTML page.
		if (SubscribeManager.isAutoOrder(book.getBookItem().mBookID)) {
			return null;
		}
		if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
			return null;
		}
		// A fee unit of 10 means the whole book is bought, so the server order is shown instead of
		// fee HTML.
		if (chapterInfo != null && chapterInfo.feeUnit == 10) {
			LOG.I("GZGZ_FEE", "mFeeInfo.mFeeUnit=10,付费书全本购买直接弹服务端订单");
			return null;
		}
		if (mPresenter != null && mPresenter.feeType == 10) {
			LOG.I("GZGZ_FEE", "mPresenter.mFeeUnit=10,付费书全本购买直接弹服务端订单");
			return null;
		}
        JNIHtmlItem mFeeHtml = mPresenter.getFeeHtml(String.valueOf(book.getBookItem().mBookID), chapIndex);
        LOG.I("GZGZ_FEE", "mPresenter 返回的FeeHtml是否null " + (mFeeHtml == null));
		return mFeeHtml;
	}

    @Override
    public JNIAdItem onLoadPageAdItem(int adCategory, int pageType, int fromPos,
                                      int totalLine, RectF textRect, RectF reservedRect, int adType,
                                      boolean isCount) {
        JNIAdItem adItem = null;

        // Only a page-end request with pageType -1 and fromPos 0 gets an item. Its adId of 1 is
        // drawn by the audio-layout branch of onDrawPageAdItem. Every other request returns null,
        // so no item is placed.
        if (JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_PAGE_END.value == adType && pageType == -1 && fromPos == 0) {
            JNIAdItemLifeCycle jniAdItemLifeCycle = new JNIAdItemLifeCycle();
            jniAdItemLifeCycle.adId = 1;
            jniAdItemLifeCycle.adType = adType;
            adItem = jniAdItemLifeCycle;
        }

        return adItem;
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the global voice player is in state 3 or TTS is playing, key-down is not consumed
        // here. None of the handlers below see the key.
        int playerState = GlobalVoicePlayer.getInstance().getPlayState();
        if (playerState == 3) {
            return false;
        }
        if (TTSEntryUtils.isTTSPlaying()) {
            return false;
        }

        // 图片浏览
        if (galleryManager != null && galleryManager.handleKeyDown(keyCode, event))
            return true;

        // The order matters: the first handler that consumes the key ends the chain.
        if (autoScrollHelper != null && autoScrollHelper.handleKeyDown(keyCode, event)) {
            return true;
        }

        if (annotationMenu != null && annotationMenu.handleKeyDown(keyCode, event)) {
            return true;
        }

        if (brightnessController != null && brightnessController.isRunning() && brightnessController.handleKey(keyCode, event))
            return true;

        // webview跳转返回
        if (webWindow != null && webWindow.canGoBack()) {
            webWindow.goBack();
            return true;
        }

        if (commonWindow != null && commonWindow.isShown()) {
            BookCityManager.getInstance().closeWindow(4, commonWindow);
            return true;
        }

        //广告窗口
        if (infoAdView != null && ((View) infoAdView).onKeyDown(keyCode, event)) {
            return true;
        }
        if (adView != null && ((View) adView).onKeyDown(keyCode, event)) {
            return true;
        }

        // While a guide, the book-end view or an idea guide is showing, the volume keys are
        // swallowed and do not reach the key listener.
        if(guideView != null || bookEndView2 != null
                || (ideaGuideView != null && ideaGuideView.isShowing())
                || (secondIdeaGuideView != null && secondIdeaGuideView.isShowing())){
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                return true;
            }
        }

        // 按键事件侦听器
		if (keyListener != null) {
			boolean isKeyEvent = keyListener.onKey(null, keyCode, event);
			if (isKeyEvent) {
				postCheckShowAudio();
				// After the listener consumes a volume key, both flags are set to true.
				if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
					chapterLockedByFee = true;
					brightnessChanging = true;
				}
				return isKeyEvent;
			}
		}

		// 搜索键
		if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH && !mControl.hasShowWindow()) {
			showSearchUI();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up follows the same first-consumer-wins order as key-down.
        if (annotationMenu != null && annotationMenu.handleKeyUp(keyCode, event)) {
            return true;
        }

        if (infoAdView != null && ((View) infoAdView).onKeyUp(keyCode, event)) {
            return true;
        }
        if (adView != null && ((View) adView).onKeyUp(keyCode, event)) {
            return true;
        }

        if (keyListener != null) {
            boolean isKeyEvent = keyListener.onKey(null, keyCode, event);
            if (isKeyEvent) {
                // After the listener consumes a volume key on key-up, both lock flags are set to
                // true.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
					bookLockedByFee = true;
					bookLockedByCoupon = true;
                }
				return isKeyEvent;
			}
		}

		// 物理返回键-返回
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The back key is only tracked here and still passes on to super.
            trackReturnButton("物理返回", "返回");
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onEpubFontSwitchRefresh(boolean isSystemFont) {
        if (layoutCore != null) {
            if (book instanceof SerializedEpubBook && book.isFineBook()) {
                layoutCore.setIsMainTextUseSystemFont(isSystemFont);
            } else {
                layoutCore.setIsMainTextUseSystemFont(isSystemFont);
            }
        }

        EventMapData data = new EventMapData();
        data.page_type = "font";
        data.cli_res_type = "font_change";
        SimpleArrayMap<String, String> eidMap = new ArrayMap<>();
        // A switch to the system font is reported as "open", any other as "close".
        eidMap.put("type", isSystemFont ? "open" : "close");
        data.ext = eidMap;
        Util.clickEvent(data);
    }

    @Override
    public String onLoadInformationIdeaCountEvent(int chapId, float startPageLocationY, int endPageIndex, float endPageLocationY) {
        int count = 0;
        try {
            if (book != null && book instanceof ReadBookDbImpl
                    && ((ReadBookDbImpl) book).getPatchCallback() != null) {
                // The count always comes from the current chapter, whatever chapId and page
                // positions are passed in. If the book has no patch callback or anything throws,
                // the result is "0".
                count = ((ReadBookDbImpl) book).getPatchCallback().getIdeaCount(getChapterIndex());
            }
        } catch (Exception e) {
        }
        return String.valueOf(count);
    }

}
