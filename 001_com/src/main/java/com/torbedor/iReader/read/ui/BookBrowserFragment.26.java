package com.torbedor.iReader.read.ui;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.collection.ArrayMap;
import androidx.lifecycle.Observer;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.JNIAdItemLifeCycle;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.View.box.PointOutFloatLayout;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppConfig2;
import com.torbedor.iReader.app.AppForegroundListener;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.manager.NotificationRemindManager;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.guide.GuideView2;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.ReadCoreClass;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.ui.view.TTSDoubleClickTipsView;
import com.torbedor.iReader.read.TtsNew.ui.view.TTSReturnToTTSView;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;
import com.torbedor.iReader.read.ui.bean.ReadMsgBean;
import com.torbedor.iReader.task.ReadTimeTask;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.PinchImageView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.ReaderPopupView;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import app.ads.EcpmLockManager;
import app.bookfile.FileUtils;
import app.cloud.CloudSync;
import app.privilege.TtsFreeDurationManager;
import app.voice.AudioPlayEntryUtils;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookBrowserCallback {
    public String fromPage;
    private boolean flagN;
    public BaseBook book;
    private long lastReadTime;
    private boolean isFirstOpenGuide;
    public LayoutCore layoutCore;
    private ReadCoreClass openErrorInfo = new ReadCoreClass();
    private ReadTimeTask readTimer;
    String bookId;
    public BookView bookView;
    private boolean bookReadyFlag;
    private GuideView2 guideHelper; // 新手引导
    boolean isCanStartTTS;
    private boolean ttsListenMode;
    private FloatAdManager autoScrollHelper;
    public ConfigChanger configChanger;
    private NightShadowBookBrowserFrameLayout nightShadowLayout;
    private int adItemId;
    private Rect pageRect;
    private String stringR;
    private SparseArray<WeakReference<IOrderView>> viewCache;
    private Observer<MsgLiveData.MsgData<ReadMsgBean>> msgObserver;
    private MsgLiveData<ReadMsgBean> msgLiveData;
    private BookTypeManager coreLoader;
    private TtsCallback ttsCallback;
    private AppForegroundListener appForegroundListener;
    private int chapterIndex2;
    private int lastPageIndex2;
    private int lastChapterIndex;
    private com.torbedor.iReader.cloud3.vo.BookNoteData cloudProgress;
    /**
     * 云端进度是否过期
     */
    private boolean cloudDirty;
    private BookHighLight highLight;
    SystemBarTintManager systemBarTint;
    TTSDoubleClickTipsView ttsDoubleClickTips;
    private TTSReturnToTTSView ttsReturnView;
    private String returnToTtsText;
    private Runnable hideTipsRunnable;
    private PointOutFloatLayout pointOutLayout;
    HighLighter highLighter;
    private ReaderPopupView popupView;
    private UnlockOrderCallback orderProvider;

    /**
     * 举报
     */
    private void reportError(int id, String errorType) {
        // The report is sent in the background. The highlight is cleared at once, without waiting
        // for the reply.
        String bookName = book.getBookItem().mName;
        StringBuffer buffer = new StringBuffer();
        buffer.append("time=" + System.currentTimeMillis());
        buffer.append("&user=" + Account.getInstance().getUserName());
        buffer.append("&book=" + bookName);
        buffer.append("&bookid=" + book.getBookItem().mBookID);
        buffer.append("&chap=" + 0);
        buffer.append("&type=" + id);
        buffer.append("&message=" + errorType);
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int event, Object Param) {
                switch (event) {
                    case 5:
                        String result = ((String) Param).toLowerCase();
                        // The reply is lower-cased first, so "OK" anywhere in it counts as
                        // success.
                        if (result.indexOf("ok") >= 0) {
                            APP.showToast(R.string.feedback_ok);
                        } else {
                            APP.showToast(R.string.feedback_false);
                        }
                        break;
                    case 0:
                        APP.showToast(R.string.feedback_false);
                        break;
                }

            }
        });

        try {
            // UTF-8 is always supported on Java, so the catch only logs.
            ch.getUrlString(URL.appendURLParam(URL.URL_FIND_ERROR), buffer.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LOG.E("ireader2", "findErrHttpChannel getBytes error");
        }
        clearHighLight();
    }
    /**
     * 展现图片弹窗
     */
    private final void showImageViewer(JNIMessageStrs msgStrs, int bookId, Rect rect, boolean isFromTxt) {
        // Does nothing on an HTML fee page or a patch page.
        if (layoutCore.isHtmlFeePageCur()) {
            return;
        }
        if (isPatchPageCurrent()) {
            return;
        }

        // A copy is made so the caller's rect is not shifted.
        Rect srcRect = new Rect(rect);
        // Below API 19 with the system bar visible, the rect is moved down by the status bar
        // height. With a 24 px bar, top 100 and bottom 300 become 124 and 324.
        if (Build.VERSION.SDK_INT < 19 && ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            int statusBarHeight = Util.getStatusBarHeight();
            srcRect.top += statusBarHeight;
            srcRect.bottom += statusBarHeight;
        }
        autoScrollHelper = new FloatAdManager(getActivity(), nightShadowLayout, srcRect, new PinchImageView.onImageViewStateChangeListener() {

            @Override
            public void onShareShow() {
            }

            @Override
            public void onShareHide() {
            }

            @Override
            public void onImageViewShow() {
            }

            @Override
            public void onImageViewDismiss() {
                // Cleared on dismiss so a later viewer always starts from a new instance.
                autoScrollHelper = null;
            }
        });
        autoScrollHelper.show(layoutCore, msgStrs.str1, msgStrs.str2, isFromTxt, false);
    }
    private boolean isPageTurnAllowed() {
        core core1 = layoutCore;
        // Page turns need an opened book, no guide on screen, no auto scroll, an effect mode other
        // than 3 and screen direction 0. Anything else returns false.
        if (core1 != null && core1.isBookOpened()) {
            if (guideHelper != null && guideHelper.isShowing()) {
                return false;
            }
            if (!layoutCore.mIsAutoScrolling && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3 && ConfigMgr.getInstance().getReadConfig().mScreenDirection == 0) {
                return true;
            }

        }
        return false;
    }
    private void updateSystemBar() {

        // Left alone while the menu is shown.
        if (mControl.hasShowMenu()) {
            return;
        }
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            // FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN conflict, so each branch clears one
            // before setting the other.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The tint manager is created once and reused on later calls.
            if (systemBarTint == null) {
                systemBarTint = SystemBarUtil.getSystemBar(getActivity(), true);
            }
            updateStatusBarColor();
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            SystemBarUtil.setSystemBarNoFull(getActivity());
        }
    }
    private void logReyun(String msg) {
        if (PluginRely.isDebuggable() && isToufangSource()) {
            LOG.I("common_reyun", msg);
        }
    }

    private final void clearPendingHighLight() {
        highLight = null;
    }

    private void refreshTtsReturnView() {
        LinearLayout returnLayout = ttsReturnView;
        if (returnLayout != null && returnLayout.getParent() != null) {
            ttsReturnView.refreshNightDay();
        }
    }
    private boolean isGiftPageUnlocked() {
        // The key is built by string concatenation, not addition: bookId "123" at chapter index 4
        // gives "123" + 5 = "1235", the entry for the next chapter.
        ReadOrder ro = BookBrowserPresenter.FEE_ORDER_CACHE.get(bookId + (book.getChapterIndex() + 1));
        // True only when the current page is an HTML fee page, the next chapter's cached order is
        // a gift page, and some ECPM read time has already been earned.
        return layoutCore.isHtmlFeePageCur() && ro != null &&
                ro.isGiftPage() &&
                EcpmLockManager.getInstance().getReadTime() > 0L;
    }
    private void checkPushLead() {
        // Once the float layout exists, only its visibility is refreshed. The show conditions
        // below are checked only before it is first created.
        if (pointOutLayout != null) {
            refreshFloatLayoutVisibility();
            return;
        }
        // Shown only after 900000 ms (15 minutes) of reading with notifications off, at least
        // 86400000 ms (24 hours) after the last show, fewer than 3 times in total, and in
        // portrait. The stored time and count are read here but not written.
        if (readTimer.getReadDuration() >= 900000L && !NotificationRemindManager.isNotificationEnabled(getContext())) {
            final long showTimeMs = SPHelper.getInstance().getLong("ReadPagePushLeadShowTime", 0L);
            if (System.currentTimeMillis() >= showTimeMs + 86400000L) {
                int count = SPHelper.getInstance().getInt("ReadPagePushLeadShowCount", 0);
                if (count < 3 && APP.isScreenPortrait) {
                    showPushNotifyFloat();
                }
            }
        }
    }
    private void fetchCloudProgress() {
        CloudSync.getInstance().startRestore(layoutCore, book.getBookItem().mID, new com.torbedor.iReader.cloud3.vo.CloudNoteBookCallback() {

            @Override
            public void onError(int error) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("handleAlertCloudSys", "handleAlertCloudSys: 阅读页打开书 请求服务端进度数据，请求失败 " + error);
                }
            }

            @Override
            public void onFinish(ArrayList list) {
                // The bookmark refresh is posted to the handler. The progress handling below runs
                // directly in the callback.
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        // 更新书签
                        if (highLighter != null && book != null) {
                            highLighter.setBookMarks(book.getBookMarks());
                            layoutCore.onRefreshPage(false);
                        }
                    }
                });
                // A null or empty list leaves cloudProgress and cloudDirty unchanged; only the
                // first entry is used.
                int size = list == null ? 0 : list.size();
                if (layoutCore != null && book != null && size > 0) {
                    cloudProgress = (com.torbedor.iReader.cloud3.vo.BookNoteData) list.get(0);
                    // Marks the fetched progress as current before message 2006 is sent.
                    cloudDirty = false;
                    if (getHandler() != null) {
                        getHandler().sendEmptyMessage(2006);
                    }
                }

            }

        });
    }
    /**
     * 根据订单生成对应的view
     */
    private DirectUnlockOrderView obtainUnlockOrderView2(JNIAdItem adItem, ReadOrder ro1) {
        // The cache is keyed by adDataSourceType. A cached view of another type is ignored and a
        // fresh DirectUnlockOrderView is built in its place.
        final View cachedView = getCachedView(adItem.adDataSourceType);
        DirectUnlockOrderView unlockOrderView = null;
        if (cachedView != null) {
            if (cachedView instanceof DirectUnlockOrderView) {
                unlockOrderView = (DirectUnlockOrderView) cachedView;
            } else {
                unlockOrderView = null;
            }
        }
        if (unlockOrderView == null) {
            unlockOrderView = new DirectUnlockOrderView(getContext());
            unlockOrderView.setOrderCallback(orderProvider);
            if (PluginRely.isDebuggable()) {
                LOG.D("GZGZ_FEE", "获取UnlockOrderView: 新建view： " + adItem.adDataSourceType + "--当前章节是：" + chapterIndex2);
            }
        } else {
            if (PluginRely.isDebuggable()) {
                LOG.D("GZGZ_FEE", "获取orderView: 复用view ： " + adItem.adDataSourceType + "--当前章节是：" + chapterIndex2);
            }
        }
        unlockOrderView.setOrder(ro1);
        // The chapter is bound only when the view belongs to the chapter currently being read.
        // Other views get the order but keep whatever chapter they had.
        if (chapterIndex2 == adItem.adDataSourceType) {
            unlockOrderView.bindChapter(getBookId2(), chapterIndex2);
        }

        unlockOrderView.updateTheme(getThemeColorTag(
                configChanger.getRenderConfig().getBgColor(),
                configChanger.getRenderConfig().isUseBgImgPath2(),
                configChanger.getRenderConfig().getBgImgPath()));
        // The view is detached from any previous parent so the caller can add it again; Android
        // throws if a child with a parent is added a second time.
        ViewParent parent = unlockOrderView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(unlockOrderView);
        }
        return unlockOrderView;
    }
    private void addHighlight() {
        // Runs only when no highlight is pending.
        if (highLight == null) {
            int color = SPHelper.getInstance().getInt("HighlightColor", -36352);

            // A negative id means the note already exists. The feature task is still added, and
            // the selection is cleared either way.
            long retId = book.addHighlightNote(null, color);

            TaskMgr.getInstance().addFeatureTask(16);
            if (retId < 0) {
                APP.showToast(R.string.add_bookNote_isExist);
            } else {
                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("color", String.valueOf(color));
                params.put("tg", "pan");
                BEvent.event("ps_color", params);
            }
            clearHighLight();
        }
    }

    private void onPageChanged() {
        // Compares the actual chapter index, not the core's raw index, with lastChapterIndex.
        int chapterIndexCur = layoutCore.getChapIndexCur();
        // 实际的章节索引
        int actualChapterIndex = book.getActualChapterIndex(chapterIndexCur);
        int pageIndexCur = layoutCore.getPageIndexCur();
        // Fires only when the chapter or the page actually moved, so re-entering the same page
        // never reports a change.
        if (lastChapterIndex != actualChapterIndex || lastPageIndex2 != pageIndexCur) {
            // Within one chapter, direction comes from the page index; across chapters, only the
            // chapter index counts. From chapter 3 page 10 to chapter 4 page 0 gives forward =
            // true even though the page index dropped.
            boolean forward = lastChapterIndex == actualChapterIndex ? pageIndexCur > lastPageIndex2 : actualChapterIndex > lastChapterIndex;
            // The previous position is passed before the fields below are overwritten, so this
            // call must stay ahead of the two assignments.
            notifyAdPageChanged(forward, actualChapterIndex, pageIndexCur, lastChapterIndex, lastPageIndex2, -100);
            lastChapterIndex = actualChapterIndex;
            lastPageIndex2 = pageIndexCur;
        }
    }
    private final void logVisibility(boolean visible) {
        LOG.E("LOG", "setVisibility:" + visible);
    }
    private void registerAdView(IAdView adView, int bookId, int chapterId, int adItemStyle, int a, int adItemId2) {
        // The first argument is stored as adItemId and also sent as the item id. The last argument
        // is sent as the show-view id.
        adItemId = bookId;
        Bundle bundle = buildReadPageAdBundle(chapterId, adItemStyle, a, -100, -100);
        bundle.putInt("param_jni_ad_item_id", bookId);
        bundle.putInt("param_jni_ad_item_show_view_id", adItemId2);
        AdUtil.registerAdViewForInteraction(adView, bundle);
    }

    final void finishWithCode(int errorCode) {
        finishWithCodeAndMessage(errorCode, null);
    }

    /**
     * TTS朗读相关
     */
    private void updateTtsReturnVisibility(boolean forceHide) {
        // Order of precedence: a patch page always hides the return view, then forceHide, then a
        // visible double-click tip. Only after these does the TTS position decide.
        if (isPatchPageCurrent() && isViewAttached2(ttsReturnView)) {
            ttsReturnView.setVisibility(View.GONE);
            return;
        }
        if (forceHide && isViewAttached2(ttsReturnView) && ttsReturnView.getVisibility() != View.GONE) {
            updateTtsTip(false);
            ttsReturnView.setVisibility(View.GONE);
        } else if (isViewAttached2(ttsDoubleClickTips) && ttsDoubleClickTips.getVisibility() == View.VISIBLE && isViewAttached2(ttsReturnView)) {
            // 如果双击tips 显示 隐藏 返回tts控件
            updateTtsTip(false);
            ttsReturnView.setVisibility(View.GONE);
        } else {
            boolean needHideTTSTipView = false;
            if (layoutCore != null && ttsReturnView != null && ttsReturnView.getParent() != null && TTSEntryUtils.getInstance() != null) {
                if (book != null && TTSEntryUtils.isCurrentBookIsInTTS(getBookFilePath(), getBookId2())) {
                    // The return view shows when neither the start nor the end of the TTS mark
                    // lies on the current page, that is, when the reader has paged away from the
                    // spoken text.
                    boolean isCurContentNotInTTSPlay = (((!layoutCore.isPositionInCurPage(TTSEntryUtils.getMarkStartPosition()))
                            && (!layoutCore.isPositionInCurPage(TTSEntryUtils.getMarkEndPosition()))));

                    if (isCurContentNotInTTSPlay && ttsReturnView.getVisibility() != View.VISIBLE) {//显示返回朗读的view
                        updateTtsTip(true);
                        ttsReturnView.setVisibility(View.VISIBLE);
                        trackListenButtonClick("popup_Ball", returnToTtsText);
                    } else if (!isCurContentNotInTTSPlay && ttsReturnView.getVisibility() != View.GONE) { //隐藏返回朗读的view
                        needHideTTSTipView = true;
                    }
                } else {
                    needHideTTSTipView = true;
                }
            } else {
                // Any missing piece (core, view, attachment, TTS instance, or this book not being
                // in TTS) hides the view.
                needHideTTSTipView = true;
            }
            if (needHideTTSTipView && isViewAttached2(ttsReturnView)) {
                updateTtsTip(false);
                ttsReturnView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * 双击朗读后的tips
     */
    final void showTtsTips() {
        // The tip is skipped while the return-to-TTS view is visible, so the two never show
        // together.
        if (bookView == null) {
            return;
        }
        if (isViewAttached2(ttsReturnView) && ttsReturnView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (UtilTools.isShowTTSTips(book)) {
            if (ttsDoubleClickTips == null) {
                ttsDoubleClickTips = new TTSDoubleClickTipsView(getContext());
                if (ttsDoubleClickTips.llClose != null) {
                    ttsDoubleClickTips.llClose.setOnClickListener(new View.OnClickListener() {

                        @SensorsDataInstrumented
                        @Override
                        public void onClick(View v) {
                            trackListenButtonClick("click_Ball", "关闭双击提示");
                            removeChapterAdTips();
                            showTtsReturnView();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                }
            }
            // Added only when detached, so repeated calls do not add it twice.
            if (ttsDoubleClickTips.getParent() == null) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.bottomMargin = Util.dipToPixel2(80);
                lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                bookView.addView(ttsDoubleClickTips, lp);
                trackListenButtonClick("popup_Ball", "双击提示");
            }
            if (getHandler() != null) {
                hideTipsRunnable = new Runnable() {

                    @Override
                    public void run() {
                        removeChapterAdTips();
                        showTtsReturnView();
                    }
                };
                // The tip removes itself after 5000 ms and then shows the return view, the same
                // result as tapping close.
                getHandler().postDelayed(hideTipsRunnable, 5000);
            }
        } else {
            showTtsReturnView();
        }
    }

    private void shareSelectedText(String content, String extra, int flag) {
        clearHighLight();
        sharePageText(content);
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("from_page", fromPage);
            jSONObject.put("page", getFragmentScreenName());
            jSONObject.put("block", "item");
            jSONObject.put("position", "阅读页-文字编辑条");
            jSONObject.put("content", "分享");
            jSONObject.put("item_id", getBookIdString());
            MineRely.sensorsTrack("click_Item", jSONObject);
        } catch (JSONException e) {
        }
    }

    private final void showTaggingForMessage(JNIMessageStrs msgStrs, Rect rect) {
        showTaggingView(msgStrs.str1, rect);
    }

    private void prepareTts(boolean directPlay) {
        String bookCoverPath = PATH.getBookCoverPath(book.getBookItem().mFile);
        // With no local cover file, a cover URL built from the book type and id is used instead.
        if (TextUtils.isEmpty(bookCoverPath) || !FileUtils.isFileExist(bookCoverPath)) {
            bookCoverPath = BookshelfSyncManager.buildCoverUrl(book.getBookItem().mType, book.getBookItem().mBookID);
        }
        String chapterName = layoutCore.getChapterNameCur();
        if (chapterName == null) {
            chapterName = "版权信息";
        }
        // Playback is flagged as restricted when the book does not allow TTS or the current page
        // is a fee page.
        TTSSaveBean ttsBean = UtilTools.createTTSBean(book.getBookItem().mBookID, book.getBookItem().mFile, book.getBookName(), book.getChapterIndex(), chapterName, !book.isTtsAllowed() || layoutCore.isHtmlFeePageCur(), bookCoverPath);
        // Only one entry callback is registered per book file path.
        if (TTSEntryUtils.getEntryCallback(getBookFilePath()) == null) {
            TTSEntryUtils.setEntryCallback(getBookId2(), getBookFilePath(), ttsCallback);
        }
        if (directPlay) {
            ttsListenMode = true;
            if (isTtsPluginReady()) {
                //如果正在朗读其他书，需要先终止之前的朗读
                if (TTSEntryUtils.isInTTS() && !TTSEntryUtils.isCurrentBookIsInTTS(getBookFilePath(), getBookId2())) {
                    TTSEntryUtils.stopTTS(BID.TTSStopBy.menu);
                    TTSEntryUtils.exitInstance();
                }
                UtilTools.saveTTSBeanToSp(ttsBean);
                AudioPlayEntryUtils.clearState();
                AudioPlayEntryUtils.togglePlayback(false, ttsBean.getBookID());

                isCanStartTTS = false;
            } else {
                // With the plugin not ready, isCanStartTTS records that playback should start once
                // it becomes ready.
                isCanStartTTS = true;
            }
        } else {
            ttsListenMode = false;
            isCanStartTTS = false;
            Bundle bundle = new Bundle();
            bundle.putBoolean(CONSTANT.TTS_OPEN_IS_FIRST, isFirstOpenGuide);
            bundle.putLong(CONSTANT.TTS_OPEN_TIME_STAMP, lastReadTime);
            TTSEntryUtils.entryTTSPlayScreen(ttsBean, true, true, bundle);
        }
    }

    private JNIAdItemLifeCycle createFeeAdLifeCycle() {
        JNIAdItemLifeCycle cycleInput = new JNIAdItemLifeCycle();
        cycleInput.adId = 1008;
        return cycleInput;
    }

    private void scheduleRefresh() {
        // The refresh runs 200 ms later through message 200004.
        getHandler().sendEmptyMessageDelayed(200004, 200L);
    }
    private void finishWithCodeAndMessage(int errorCode, String errMsg) {
        finishWithResult(errorCode, errMsg, "");
    }
    private void unregisterTtsObservers() {
        // Each field is nulled after release, so a second call does nothing.
        if (coreLoader != null) {
            coreLoader.release();
            coreLoader = null;
        }
        if (msgLiveData != null && msgObserver != null) {
            msgLiveData.removeObserver(msgObserver);
            msgLiveData = null;
            msgObserver = null;
        }
    }
    private void finishWithResult(int resultCode, String errorMessage, String alertMessage) {
        // The result code is 0 when flagN is set and 4 otherwise. The failure code and message are
        // always attached.
        int result = flagN ? 0 : 4;
        Intent intent = new Intent();
        intent.putExtra("OpenFailCode", resultCode);
        intent.putExtra("OpenFailMessage", errorMessage);
        setResult(result, intent);
        openErrorInfo.errorCode = resultCode;
        openErrorInfo.errorMessage = errorMessage;
        // Set even on failure, so the open is treated as finished.
        bookReadyFlag = true;
        showOpenError(alertMessage);
        reportEngineOpenFailure(resultCode, errorMessage, alertMessage);
    }
    private void releaseResources() {
        // 取消回调，防止内存泄露
        if (appForegroundListener != null) {
            AppConfig2.getInstance().removeForegroundListener(appForegroundListener);
            appForegroundListener = null;
        }
        if (popupView != null) {
            popupView = null;
        }
        if (viewCache != null) {
            viewCache.clear();
            viewCache = null;
        }
        unregisterTtsObservers();
    }
    final void startTts() {
        if (!TTSEntryUtils.isCurrentBookIsInTTS(getBookFilePath(), getBookId2())) {
            if (book != null && book.isTtsAllowed()) {
                boolean isFreeTtsVip = TtsFreeDurationManager.getInstance().tryUnlock();
                if (isFreeTtsVip) {
                    if (checkTtsAvailable()) {
                        prepareTts(true);
                    }
                } else {
                    openTtsRecommend("VIDEOFREE", "VIDEOUNLOCKTIME", true);
                }
            } else {
                if (PluginRely.isDebuggable()) {
                    LOG.D("TTS", "当前书籍没有版权，不支持tts");
                }
                APP.showToast(R.string.book_forbiden_tts);
            }
        } else if (TTSEntryUtils.isCurrentBookIsInTTS(getBookFilePath(), getBookId2())) {
            LOG.E("lrAd", "【边听边读】enterTTSByListenAndRead  setInListenAndReadMode  true ");
            // When this book is already in TTS, listen-and-read mode is switched on, and playback
            // resumes only if it was paused.
            setListenReadMode(true);
            TTSEntryUtils.setReadAndListenModeInfo(new Pair<>(getBookFilePath(), String.valueOf(getBookId2())));
            if (TTSEntryUtils.isCurrentTTSPause(getBookFilePath(), getBookId2())) {
                TTSEntryUtils.resumeTTS();
            }
        }
    }
}
