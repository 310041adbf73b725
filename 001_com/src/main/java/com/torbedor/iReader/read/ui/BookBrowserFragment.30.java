package com.torbedor.iReader.read.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.ui.view.GuideView;
import com.torbedor.iReader.bookshelf.ui.view.IdeaGuideView;
import com.torbedor.iReader.guide.GuideView2;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.task.gold.view.ReadTTSButtonLayout;
import com.torbedor.iReader.task.read.ReadTaskProgressManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.SpeedCoinSwitch;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.PopupView;
import com.torbedor.iReader.ui.view.widget.guideListenAndRead.GuideListenAndReadView;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.widget.BottomPopup;

import app.ixbebex.IxbeBexDownloadTask;
import app.voice.AudioPlayEntryUtils;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookBrowserCallback {

    public static String adReadEndLogTag = "ad_read_end_view_main";

    private GuideView2 guideHelper;
    ReadMenu_Bar readMenuBar;
    public LayoutCore layoutCore;
    private IAdView cvrTasteReadAd;
    GuideListenAndReadView guideListenAndReadView;
    private PopupView popupView;
    private boolean stateFlag;
    public BottomPopup bottomPopup;
    private BookEndView bookEndView2;
    private int newChapterCount;

    public int getReadMode() {
        return newChapterCount;
    }


    private IxbeBexDownloadTask.ProgressListener chapDownloadListener;

    /**
     * The listener is created once and reused. Progress may arrive off the UI thread, so the menu
     * update is posted to the activity's UI thread; the toast helper posts on its own.
     */
    public IxbeBexDownloadTask.ProgressListener getChapDownloadListener() {
        if (chapDownloadListener == null) {
            chapDownloadListener = new IxbeBexDownloadTask.ProgressListener() {
                @Override
                public void onEventProgress(IxbeBexDownloadTask.ChapProgress task, final boolean isSuccess) {
                    showChapDownloadResult(isSuccess);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (readMenuBar != null) {
                                readMenuBar.invalidateChapDownloadProgress(task, isSuccess);
                            }
                        }
                    });
                }
            };
        }
        return chapDownloadListener;
    }

    private BookIdRunnable bookIdRunnable;

    /**
     * Flags are set before posting, so from now until the runnable runs 50 ms later the fragment
     * counts as changing book and inactive. bookIdRunnable must already be set or this throws.
     */
    public void postDelayedRefresh(Integer index) {
        pendingBookChange = true;
        isActive = false;
        bookIdRunnable.setBookIndex(index);

        IreaderApplication.getInstance().getMainHandler().postDelayed(bookIdRunnable, 50);
    }

    public void refreshIfNeeded(boolean needRefresh) {
        if (needRefresh && shouldRefresh()) {
            refresh();
        }
    }

    /**
     * The bubble shows at most once per user name, and only when APP.closeCircleConfig is on. The
     * name is stored right after showing, and every later call gets a plain toast.
     */
    public void showIdeaPostResult(final boolean isSuccess, final int position, final int chapEnd) {
        String ttsIdeaPostSuccessName = SPHelperTemp.getInstance().getString("sp_key_idea_post_success_tts", "");
        String curUserName = Account.getInstance().getUserName();
        //已经弹过一次了,不再弹出
        if (!TextUtils.equals(curUserName, ttsIdeaPostSuccessName) && APP.closeCircleConfig) {
            bottomPopup.setActionClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    reportCommentEvent("发布想法成功气泡", "click_think_action");
                    openIdeaTopic(isSuccess, position, chapEnd, 1);
                    dismissLoading();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            bottomPopup.show();
            SPHelperTemp.getInstance().setString("sp_key_idea_post_success_tts", Account.getInstance().getUserName());
        } else {
            APP.showToast("想法发布成功");
        }
    }

    boolean pendingBookChange;

    public void dismissPopup() {
        if (popupView != null) {
            popupView.dismiss();
        }
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.restScreenOn();
        }

        // Only ACTION_DOWN of BACK is handled here, and only while the window with id 900000000
        // shows in immersive mode. That window is kept open when the listen-and-read guide is
        // showing, so the delayed step can close the guide first.
        if (event.getAction() == KeyEvent.ACTION_DOWN && mControl.isShowing(900000000) && isImmersiveMode() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (guideListenAndReadView == null || !guideListenAndReadView.isShowing()) {
                mControl.dissmiss(900000000);
            }
            // 延时处理返回
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ChapterRecBookManager.getInstance().isNeedOpenRecordBook()) {
                        finishReading();
                        return;
                    }
                    if (guideListenAndReadView != null && guideListenAndReadView.isShowing()) {
                        guideListenAndReadView.dismiss();
                    } else {
                        finish();
                    }
                }
            }, 100);
            return true;
        } else if (guideView != null || bookEndView2 != null
                || (ideaGuideView != null && ideaGuideView.isShowing()) || (secondIdeaGuideView != null && secondIdeaGuideView.isShowing())) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    return true;
                default:
                    break;
            }
        }
        // While guideHelper shows, BACK dismisses it at most once (not again while it is
        // dismissing). Every other key is also consumed as long as it stays showing.
        if (guideHelper != null && guideHelper.isShowing()) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (!guideHelper.isDismissing()) {
                        guideHelper.dismiss();
                    }
                    return true;
                default:
                    break;
            }
            if (guideHelper != null && guideHelper.isShowing()) {
                return true;
            }
        }
        // Only when nothing above consumed the key does the window control get first claim, then
        // the superclass.
        return mControl.dispathKey(event) ? true : super.dispatchKeyEvent(event);
    }

    private float touchDownY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownY = ev.getY();
            activity.restScreenOn();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // The field is read once into a local, so the null check and the menu check see the
            // same object.
            WindowControl mControl = this.mControl;
            if (mControl == null || !mControl.hasShowMenu()) {
                //未显示Menu
                postCheckShowAudio();
            }
        }

        // On ACTION_UP, a pending message 8000 is dropped and the highlight cleared. Without a
        // pending message the highlight is left alone.
        if (ev.getAction() == MotionEvent.ACTION_UP && getHandler() != null && getHandler().hasMessages(8000)) {
            getHandler().removeMessages(8000);
            clearHighLight();
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean isNotPatchPageCur() {
        // With no layoutCore, the current page counts as not a patch page.
        return layoutCore != null ? !layoutCore.isPatchPageCur() : true;
    }

    private RecommendStats bookHelper2;

    public RecommendStats getBookHelper() {
        if (bookHelper2 == null) {
            bookHelper2 = new RecommendStats(this);
        }
        return bookHelper2;
    }

    public BaseBook book;

    private GuideView guideView;
    Activity_BookBrowser_TXT activity;

    public void finishReading() {
        finish();
    }

    public void resetBookOffset() {
        if (book != null) {
            book.setOffset(0.0F, 0.0F);
        }
    }

    public String getBookName() {
        if (book != null && book.getBookItem() != null) {
            return book.getBookItem().mName;
        }
        return "";
    }

    public int getBookType() {
        if (book != null && book.getBookItem() != null) {
            return book.getBookItem().mType;
        }
        return 0;
    }

    public int getBookId2() {
        if (book != null && book.getBookItem() != null) {
            return book.getBookItem().mBookID;
        }
        return 0;
    }

    /**
     * Falls back to "0", matching the 0 that getBookId2 returns when there is no book item.
     */
    public String getBookIdString() {
        if (book != null && book.getBookItem() != null) {
            return String.valueOf(book.getBookItem().mBookID);
        }
        return "0";
    }

    public String getBookFilePath() {
        if (book != null && book.getBookItem() != null) {
            return book.getBookItem().mFile;
        }
        return "";
    }

    private FrameLayout rootLayout;
    private String bookFormat;

    /**
     * Progress, TTS and coin views are created first, because the progress layout is added below.
     * rootLayout must already exist. Weight 0 keeps the progress view at its own width, with 15 dp
     * left and 8 dp right margins.
     */
    public void initBottomBar() {
        bottomLayout2 = new LinearLayout(getActivity());
        bottomLayout2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        initReadTaskLayout();
        initTtsButton();
        initGoldCoinView();

        Util.dipToPixel2(12);
        if (readTaskProgressManager != null && readTaskProgressManager.getReadTaskProgressLayout() != null) {
            int fontPadding = Util.dipToPixel2(8);
            LinearLayout.LayoutParams mBenefitProgressParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            mBenefitProgressParams.weight = 0;
            mBenefitProgressParams.rightMargin = fontPadding;
            mBenefitProgressParams.leftMargin = Util.dipToPixel2(15);
            bottomLayout2.addView(readTaskProgressManager.getReadTaskProgressLayout(), mBenefitProgressParams);
        }

        adjustNavigationLayout();
        // An empty listener still makes the bar clickable, so taps on it are consumed here instead
        // of reaching views underneath.
        bottomLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        rootLayout.addView(bottomLayout2);
    }

    private ReadTTSButtonLayout ttsButtonLayout;

    /**
     * Every exit from the click handler reports the click to analytics, including the quick-click
     * and isToufangHtml early returns.
     */
    public void initTtsButton() {
        ttsButtonLayout = new ReadTTSButtonLayout(getActivity());
        ttsButtonLayout.setGravity(Gravity.CENTER_VERTICAL);
        ttsButtonLayout.bindBook(getBookIdString(), getChapterIndex());
        ttsButtonLayout.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (PluginRely.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (isToufangHtml()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                if (TTSEntryUtils.isInTTS()) {
                    AudioPlayEntryUtils.onEntryClick(false, getBookId2());
                } else {
                    checkTtsAllowed();
                }
                // Rebinds with the current book and chapter after the action, since the chapter
                // may differ from the one bound at creation.
                if (ttsButtonLayout != null) {
                    ttsButtonLayout.bindBook(getBookIdString(), getChapterIndex());
                    ttsButtonLayout.refreshState();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private IdeaGuideView ideaGuideView;
    private IdeaGuideView secondIdeaGuideView;

    /**
     * Synchronized so that readers on other threads see the latest isFinishing.
     */
    public synchronized boolean isBookFinishing() {
        return isFinishing;
    }

    private boolean isFinishing;
    private boolean isActive;

    /**
     * Does nothing without a current activity. Failures show no toast.
     */
    public void showChapDownloadResult(final boolean isSuccess) {
        if (APP.getCurrActivity() == null) {
            return;
        }
        APP.getCurrActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //缓存失败时不再显示提示
                if (isSuccess) {
                    APP.showToast(R.string.chap_download_success);
                }

            }
        });
    }

    /**
     * Nothing is reported without a book item, while TTS is not playing, or without a TTS
     * duration. Reports go out only when this fragment's activity or ClubPlayerActivity is
     * current.
     */
    public void reportTtsStatus(boolean isReporTts) {
        if (book == null || book.getBookItem() == null) {
            return;
        }
        if (!TTSEntryUtils.isTTSPlaying()) {
            return;
        }
        if (TTSEntryUtils.getInstance() == null || TTSEntryUtils.getInstance().getTTSDuration() == null) {
            return;
        }
        if (APP.getCurrActivity() == getActivity() || APP.getCurrActivity() instanceof ClubPlayerActivity) {
            if (isReporTts) {
                reportClickEvent("none", "none", "none", "reading");
            } else {
                // Type-zero books are reported by name, all others by id.
                reportClickEvent("阅读器", isBookTypeZero() ? getBookName() : getBookIdString(), "reading", "none");
            }
        }
    }

    /**
     * The ad state is always checked, but it is logged only in debuggable builds.
     */
    protected void logAdShowState() {
        boolean isAdShow = AdUtil.checkAdIsShow(cvrTasteReadAd);
        if (PluginRely.isDebuggable()) {
            //打印阅读转换挂件的显示状态
            LOG.I(adReadEndLogTag, "检查阅读转换挂件是否显示：" + isAdShow);
        }

    }

    private LinearLayout bottomLayout2;
    private LottieAnimationView loadingAnimationView;
    private ReadTaskProgressManager readTaskProgressManager;

    /**
     * 金币
     */
    public void showSpeedCoinAnimation() {
        if (!SpeedCoinSwitch.isEnabled()) return;
        LottieAnimationView animationView = new LottieAnimationView(getActivity());
        animationView.setId(R.id.loading_progressBar);
        animationView.setAnimation(R.raw.speed_coin);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Util.dipToPixel2(100), Util.dipToPixel2(100));
        params.gravity = Gravity.RIGHT;
        rootLayout.addView(animationView, params);
        animationView.setVisibility(View.GONE);
        // On cancel or end, the listener hides whatever loadingAnimationView holds at that moment,
        // not necessarily the view created in this call.
        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                if (loadingAnimationView != null) {
                    loadingAnimationView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (loadingAnimationView != null) {
                    loadingAnimationView.setVisibility(View.GONE);
                }
            }
        });
        animationView.playAnimation();
        loadingAnimationView = animationView;
    }

}
