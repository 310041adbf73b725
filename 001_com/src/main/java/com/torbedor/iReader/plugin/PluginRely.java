/*
 * Gives plugins one static entry point into the host app: each method checks its input, maps it to
 * a host call and forwards it to a host manager for accounts, bookshelf data, downloads, audio
 * playback, images, HTTP, events or navigation. Host callbacks reach plugins through three shared
 * registries. VoicePlayer drives playStateDispatcher, which fans out to playStateListeners.
 * AlarmClockManager drives a listener set up in the static block, which fans out to
 * alarmClockCallbacks. ClubFeeHelper drives mClubFeeCallback, which fans out to
 * voiceActionCallbacks, with host objects turned into Bundles on the way. The add*Callback methods
 * register the host-side bridge before storing the plugin listener. Many navigation helpers use
 * APP.getCurrActivity() and return silently when no activity is current.
 */
package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReaderFree.R;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.umeng.umzid.ZIDManager;
import com.torbedor.iReader.DB.CommonDbAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.DB.ServerSpHelper;
import com.torbedor.iReader.Entrance.AddShelfEntrance;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Collection.behavior.PageLogger;
import com.torbedor.iReader.Platform.Collection.behavior.repair.AdEventConfigs;
import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;
import com.torbedor.iReader.Platform.Share.MessageReq;
import com.torbedor.iReader.Platform.Share.OnShareSuccessListener;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareCallback;
import com.torbedor.iReader.Platform.Share.ShareStatus;
import com.torbedor.iReader.Platform.Share.ShareUtil;
import com.torbedor.iReader.Platform.Share.UIShare;
import com.torbedor.iReader.Slide.SlideManager;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import com.torbedor.iReader.View.box.NightShadowView;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.LauncherForType;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.AppModeConfig;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.DgConfig;
import com.torbedor.iReader.app.DirectOpenBookDownloader;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.LaunchStateManager;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.UserPrefsConfig;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.batch.ui.SelectionsFragment;
import com.torbedor.iReader.bookshelf.coldread.ColdReadIxdaTraMgr;
import com.torbedor.iReader.bookshelf.item.BookDownloadInfo;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.manager.ShelfManager;
import com.torbedor.iReader.bookshelf.search.BookshelfSearchManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookCoverDrawable;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.bookshelf.ui.BookshelfLayout;
import com.torbedor.iReader.bookshelf.ui.BookShelfActivityLauncher;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.cache.glide.request.target.ZyImageTargetView;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.torbedor.iReader.core.download.logic.VoiceDownloadManager;
import com.torbedor.iReader.core.ebk3.FeeDownloadManager;
import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.crashcollect.CrashReporter;
import com.torbedor.iReader.dict.TranslateWordListener;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.fileDownload.BookDownloadListener;
import com.torbedor.iReader.fileDownload.DownloadReceiver;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.globalDialog.PhoneTimeTipDialog;
import com.torbedor.iReader.guide.GuideConfig;
import com.torbedor.iReader.idea.IdeaUtil;
import com.torbedor.iReader.local.filelocal.FileLocalManager;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.office.OfficeReaderHelper;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.iReader.online.ui.booklist.AlbumAdapter;
import com.torbedor.iReader.online.ui.booklist.detail.BookDetailOpener;
import com.torbedor.iReader.online.ui.booklist.detail.BookListDetailFragment;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.plugin.search.BookExtraInfo;
import com.torbedor.iReader.plugin.search.ClearInvalidBookListener;
import com.torbedor.iReader.plugin.search.IHttpEvent;
import com.torbedor.iReader.plugin.search.LocalSearchBookInfo;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.utils.DataUtils;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFloatTaskBindAliPayDialog;
import com.torbedor.iReader.read.ui.bean.AdSensitive;
import com.torbedor.iReader.read.util.AuthorBindUtil;
import com.torbedor.iReader.read.util.TaskStatusLayoutManager;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.sentry.SentryReporter;
import com.torbedor.iReader.service.SubscribeService;
import com.torbedor.iReader.service.VoiceService;
import com.torbedor.iReader.setting.ui.SettingsLauncher;
import com.torbedor.iReader.sign.DigestData;
import com.torbedor.iReader.sign.SignManager;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.task.gold2.bean.TaskAward;
import com.torbedor.iReader.task.gold2.listener.ITaskUploadListener;
import com.torbedor.iReader.thirdAuthor.ThirdAuthHelper;
import com.torbedor.iReader.thirdplatform.push.PushProtocolUtil;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.ApkPackageUtil;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.DeviceUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.JsonUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.LogonInfo;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.ScreenUtil;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.DrawableCover;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.AppToast;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.uploadicon.UploadIconHelper;
import com.torbedor.iReader.voice.down.DownloadStatus;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.AlarmClockManager;
import com.torbedor.iReader.voice.media.VoiceNotificationManager;
import com.torbedor.iReader.voice.media.VoicePlayer;
import com.torbedor.iReader.voice.media.WeightedPlayerObserver;
import com.torbedor.iReader.widget.ImageBlur;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpCacheAvailableListener;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.httpCache.HttpCacheManager;
import com.torbedor.net.httpCache.HttpCacheResponseType;
import com.torbedor.net.httpCache.UIHttpCacheEventListener;

import app.antifraud.AntiFraudManager;
import app.voice.AudioPlayEntryUtils;
import app.callalor.BookDownloader;
import app.callalor.BridgeFlags;
import app.callalor.JsBridgeActions;
import app.calendar.CalendarHelper;
import app.calendar.CalendarReminderManager;
import callback.ActionCallback;
import app.ixbebex.ReadOrderTaskManager;
import audio.fee.AudioDownloadInfo;
import audio.fee.ClubFeeHelper;
import dialog.GlobalDialogManager;
import event.EventIds;


import gold.task.GoldTaskManager;
import com.torbedor.iReader.Entrance.OpenBookHelper;
import app.eyecare.PermissionUtils;
import app.privilege.GameShortcutHelper;
import app.privilege.PrivilegeSwitch;
import app.privilege.TtsFreeDurationManager;
import com.torbedor.iReader.tools.QrCodeGenerator;
import app.readhistory.ReadHistoryDbAdapter;
import reader.statusbar.StatusBarUtil;
import app.ads.UnlockChapterStore;
import app.push.UrlBuilder;
import app.voice.cache.RelateTingLoader;
import app.voice.cache.VoiceCache;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and no instance is created here, so the listener registries and public
 * fields below are shared by every caller for as long as the class stays loaded.
 */
public class PluginRely {
    @VersionCode(640)
    private static Set<OnDownloadStateChangedListener> downloadStateListeners = new LinkedHashSet<>();
    /**
     * Copy-on-write, like the alarm list, so adding or removing a listener while a callback loop
     * is running is allowed.
     */
    private static CopyOnWriteArrayList<OnPlayStateChangedListener> playStateListeners = new CopyOnWriteArrayList<>();
    /**
     * 播放状态的总代理
     */
    @VersionCode(640)
    private static WeightedPlayerObserver playStateDispatcher = new WeightedPlayerObserver() {
        // The dispatcher is the one observer that addPlayStateCallback hands to VoicePlayer. Each
        // callback turns the ChapterBean into a Bundle inside the loop, so bean2Bundle runs once
        // per listener, and passes it to every registered plugin listener. A null bean drops the
        // event. The id-only events (onMediaError, loadPlayTasker, cancel) always fan out because
        // they carry no bean.
        public void loadPlayTaskerFinish(ChapterBean param) {
            if (param != null) {
                for (OnPlayStateChangedListener item : playStateListeners) {
                    item.loadPlayTaskerFinish(param.bean2Bundle());
                }
            }
        }

        // The tagged overload drops the tag, so plugins get exactly the same call as from the
        // untagged form above.
        @Override
        public void loadPlayTaskerFinish(ChapterBean param, String tag) {
            if (param != null) {
                for (OnPlayStateChangedListener item : playStateListeners) {
                    item.loadPlayTaskerFinish(param.bean2Bundle());
                }
            }
        }

        // autoPayChapIndex is passed through unchanged as the listener's autoPayChapterInDb
        // argument.
        @Override
        public void onMediaParepared(ChapterBean param, int autoPayChapIndex) {
            if (param != null) {
                for (OnPlayStateChangedListener item : playStateListeners) {
                    item.onMediaParepared(param.bean2Bundle(), autoPayChapIndex);
                }
            }
        }

        // No bean is involved, so the ids and the exception go to every listener as they are, even
        // when the exception is null.
        @Override
        public void onMediaError(int bookId, int chapterId, Exception exception) {
            for (OnPlayStateChangedListener item : playStateListeners) {
                item.onMediaError(bookId, chapterId, exception);
            }
        }

        // The state int is forwarded without mapping; PLAYING (3) is the value
        // getCurrentPlayBookClub compares against.
        public void onPlayerStateChanged(ChapterBean param, int state) {
            if (param != null) {
                for (OnPlayStateChangedListener item : playStateListeners) {
                    item.onPlayerStateChanged(param.bean2Bundle(), state);
                }
            }
        }

        // Same as the overload above with the tag discarded; listeners can't tell the two sources
        // apart.
        @Override
        public void onPlayerStateChanged(ChapterBean param, String tag, int state) {
            if (param != null) {
                for (OnPlayStateChangedListener item : playStateListeners) {
                    item.onPlayerStateChanged(param.bean2Bundle(), state);
                }
            }
        }

        // Position and buffering progress values are forwarded without scaling, so listeners see
        // the player's own units.
        @Override
        public void onPlayPositionChanged(ChapterBean param, int position) {
            if (param != null) {
                for (OnPlayStateChangedListener item : playStateListeners) {
                    item.onPlayPositionChanged(param.bean2Bundle(), position);
                }
            }
        }

        @Override
        public void onBufferingProgressChanged(ChapterBean param, int progress) {
            if (param != null) {
                for (OnPlayStateChangedListener item : playStateListeners) {
                    item.onBufferingProgressChanged(param.bean2Bundle(), progress);
                }
            }
        }

        @Override
        public void loadPlayTasker(int bookId, int chapterId) {
            for (OnPlayStateChangedListener item : playStateListeners) {
                item.loadPlayTasker(bookId, chapterId);
            }
        }

        // A fee task only reaches plugins when the bean is present; a null bean drops it without
        // notice.
        @Override
        public void loadFeeTasker(ChapterBean param) {
            if (param != null) {
                for (OnPlayStateChangedListener item : playStateListeners) {
                    item.loadFeeTasker(param.bean2Bundle());
                }
            }
        }

        @Override
        public void cancel(int bookId, int chapterId) {
            for (OnPlayStateChangedListener item : playStateListeners) {
                item.cancel(bookId, chapterId);
            }
        }
    };
    /**
     * 闹钟回调
     */
    @VersionCode(640)
    private static CopyOnWriteArrayList<ProxyAlarmClockCallback> alarmClockCallbacks = new CopyOnWriteArrayList<>();
    /**
     * 听书相关付费回调接口的集合
     */
    @VersionCode(640)
    private static Set<ProxyVoiceActionCallback> voiceActionCallbacks = new HashSet<>();
    /**
     * 主App通知插件付费结果
     */
    @VersionCode(640)
    public static ActionCallback<AudioDownloadInfo> mClubFeeCallback = new ActionCallback<AudioDownloadInfo>() {
        // addClubFeeCallback registers this object with ClubFeeHelper. Each success, failure or
        // cancel is turned into a Bundle with AudioDownloadInfo.toBundle once per listener and
        // delivered to every ProxyVoiceActionCallback. voiceActionCallbacks is a HashSet, so
        // delivery order doesn't follow registration order.
        @Override
        public void onActionSuccess(AudioDownloadInfo param) {
            for (ProxyVoiceActionCallback item : voiceActionCallbacks) {
                item.onActionSuccess(AudioDownloadInfo.toBundle(param));
            }
        }

        // Failures reach listeners in the same Bundle form as successes; the listener has to read
        // the Bundle to tell why it failed.
        @Override
        public void onActionFailed(AudioDownloadInfo param) {
            for (ProxyVoiceActionCallback item : voiceActionCallbacks) {
                item.onActionFailed(AudioDownloadInfo.toBundle(param));
            }

        }

        @Override
        public void onActionCancel(AudioDownloadInfo param) {
            for (ProxyVoiceActionCallback item : voiceActionCallbacks) {
                item.onActionCancel(AudioDownloadInfo.toBundle(param));
            }

        }
    };
    /**
     * BOOKTYPE_VOICE (26) and BOOKTYPE_VOICE2 (27) are the only book types that order and
     * add2Bookshelf act on, and loadChapterList checks the same two values as literals. 27 is also
     * the default type in the single-book play, delete, download-status and audio-count helpers.
     */
    @VersionCode(710)
    public static final int BOOKTYPE_VOICE = 26;
    @VersionCode(640)
    public static final int BOOKTYPE_VOICE2 = 27;
    /**
     * Compared with VoicePlayer.getPlayState() in getCurrentPlayBookClub; any other state there
     * yields the {0, 0} answer.
     */
    @VersionCode(640)
    public static final int PLAYING = 3;
    public static final int MSG_ONLINE_EBK3_DOWNLOAD_RECV = 121;
    public static final int MSG_ONLINE_EBK3_DOWNLOAD_FINISH = 122;
    /**
     * Network type codes from -1 to 11. openBook(ReadHistoryModel) treats a Device.getNetType() of
     * -1 as offline and shows the network error toast instead of opening.
     */
    public static final int NET_TYPE_INVALID = -1;
    public static final int NET_TYPE_CMWAP = 0;
    public static final int NET_TYPE_CMNET = 1;
    /**
     * Returned as is by getAppVersion; the separate apiVersion further down is what getAPIVersion
     * reports.
     */
    static final int appVersion = 206;
    public static final int NET_TYPE_UNIWAP = 2;
    public static final int NET_TYPE_WIFI = 3;
    public static final int NET_TYPE_3G_CMWAP = 4;
    public static final int NET_TYPE_3G_CMNET = 5;
    public static final int NET_TYPE_4G_CMWAP = 6;
    public static final int NET_TYPE_4G_CMNET = 7;
    public static final int NET_TYPE_UNINET = 8;
    public static final int NET_TYPE_CTWAP = 9;
    public static final int NET_TYPE_CTNET = 10;
    public static final int NET_TYPE_CTLTE = 11;
    public static final String ID_SCAN_SD05 = "sd05";
    public static final int GET_URL_USE_CACHE = 1;
    public static final int GET_URL_REQUEST = 2;
    /**
     * GET_TASK_ID, GET_IS_SUPER_TEXT, RESET_STATUS, RESET_STATUS_SUPER_TEXT and SET_FAILED are the
     * action codes performSuperCommentData dispatches on. GET_IS_SUPER_TEXT shares the value 4
     * with GET_URL_CACHE_INVALID_REQUEST, so a code only means something together with the method
     * it is passed to.
     */
    public static final int GET_TASK_ID = 3;
    public static final int GET_URL_CACHE_INVALID_REQUEST = 4;
    public static final int GET_URL_SAVE_CACHE = 8;
    public static final int GET_IS_SUPER_TEXT = 4;
    public static final int RESET_STATUS = 1;
    public static final int RESET_STATUS_SUPER_TEXT = 5;
    public static final int SET_FAILED = 2;
    public static final int MSG_CLOSETOP = 910027;
    public static final int CODE_LOGIN_ACTIVITY = 28672;
    public static final int CODE_REQUEST_START_FEE_INTENT = 4096;
    /**
     * Event codes from HttpChannel that this class acts on: 0 is an error, 5 a finished string and
     * 6 a finished byte array. The sync getters forward only 0 and 5, and addToBookShelf branches
     * on the same two.
     */
    public static final int EVENT_ON_FINISH_BYTE_ARRAY = 6;
    public static final int HTTP_EVENT_ON_ERROR = 0;
    public static final int HTTP_EVENT_ON_FINISH_STRING = 5;
    public static final int HTTP_NET_TYPE_INVALID = -1;
    @VersionCode(680)
    public static final int MSG_ADD_BOOKSHELF_FAIL = 920007;
    @VersionCode(680)
    public static final int MSG_ADD_BOOKSHELF_SUCCESS = 920006;
    public static final int PLATFORM_JUMP_SOURCE_AUTHOR = 5;
    public static final int PLATFORM_JUMP_SOURCE_BOOK_LIBRARY = 2;
    public static final int PLATFORM_JUMP_SOURCE_BOOK_LIST = 4;
    public static final int PLATFORM_JUMP_SOURCE_BOOK_SHELF = 1;
    public static final int PLATFORM_JUMP_SOURCE_GROUP = 6;
    public static final int PLATFORM_JUMP_SOURCE_LOCAL_BOOK = 3;
    public static final int PLATFORM_JUMP_SOURCE_NORMAL = 0;
    /**
     * Together with SERVICE_FLAG_SUBSCRIBE (1), declared further down, these are the only service
     * ids startService accepts; any other id returns at once.
     */
    @VersionCode(750)
    public static final int SERVICE_FLAG_VOICE = 2;
    @VersionCode(680)
    public static final int TYPE_ALBUM = 27;
    @VersionCode(742)
    private static final int apiVersion = 30041056;
    /**
     * The URL strings are read from URL when PluginRely loads. URL_UC_HTTPS_BASE and URL_RESTORE
     * are not final, and since a String field holds a reference, assigning a new value to the
     * field in URL later doesn't change these copies.
     */
    public static final String URL_BASE_PHP = URL.URL_BASE_PHP;
    public final static String URL_BASE_CPS = URL.URL_BASE_CPS;
    public final static String URL_BASE_CLOUD = URL.URL_BASE_CLOUD;
    public final static String URL_CLOUD_MY_NOTEBOOK = URL.URL_CLOUD_MY_NOTEBOOK;
    public final static String URL_VIP_PAGE = URL.URL_VIP_PAGE;
    @VersionCode(730)
    public static String URL_UC_HTTPS_BASE = URL.URL_UC_HTTPS_BASE;
    @VersionCode(17136056)
    public static final String URL_BASE_R = URL.URL_BASE_R;
    @VersionCode(730)
    public static String URL_RESTORE = URL.URL_RESTORE;
    @VersionCode(663)
    public final static String URL_COVER_DOWNLOAD = URL.URL_COVER_DOWNLOAD;
    @VersionCode(620)
    public final static String URL_BOOK_ONLINE_DETAIL = URL.URL_BOOK_ONLINE_DETAIL;
    @VersionCode(720)
    public final static String URL_BOOK_DETAIL = URL.URL_BOOK_DETAIL;
    /**
     * Grid sizes start as -1 (widths) and 0 (single book height and image width), and the paddings
     * and heights are copied from BookImageView and BookshelfLayout at load time. They are public
     * and writable, so any caller may overwrite them for the whole process.
     */
    @VersionCode(17118056)
    public static int GRID_VIEW_ITEM_WIDHT = -1;
    @VersionCode(17118056)
    public static int GRID_VIEW_BOOK_WIDHT = -1;
    @VersionCode(17118056)
    public static int GRID_VIEW_ITEM_PADDING_BG_TOP = BookImageView.ITEM_PADDING_BG_TOP;
    @VersionCode(17118056)
    public static int GRID_VIEW_ITEM_PADDING_TOP = BookImageView.ITEM_PADDING_TOP;
    @VersionCode(17118056)
    public static int GRID_VIEW_ITEM_BOTTOM_HEIGHT = BookImageView.ITEM_BOTTOM_HEIGHT;
    @VersionCode(17118056)
    public static int GRID_VIEW_ITEM_PADDING_LEFT = BookshelfLayout.defaultPadding;
    @VersionCode(17140056)
    public static int GRID_VIEW_SINGLE_BOOK_HEIGHT = 0;
    @VersionCode(17140056)
    public static int GRID_VIEW_IMAGE_WIDTH = 0;
    @VersionCode(17140056)
    public static int GRID_VIEW_ITEM_OTHER_HEIGHT = BookImageView.ITEM_OTHER_HEIGHT;
    /**
     * Only read and written through getAppEnterTime and setAppEnterTime; it stays 0 until
     * something sets it.
     */
    private static long appEnterTime;
    public static boolean step0NoUsr;
    public static String oiadErrMsg;
    public static boolean oiadStartGet = false;
    @VersionCode(650)
    public static boolean mRefreshBookDetail = false;
    public static long oaidGetTime = 0L;
    public static long requestTime = 0L;
    public static long getBookTime = 0L;

    static {
        // Runs once, when the class first loads. A single listener on AlarmClockManager relays
        // each tick and the finish event to every callback in alarmClockCallbacks and skips null
        // entries. The list is copy-on-write, so a callback may unregister itself inside
        // clockTimer without breaking the loop.
        AlarmClockManager.getInstance().registerListener(new AlarmClockManager.ClockTimerListener() {
            @Override
            public void clockTimer(long leftTime) {
                if (!Util.isEmpty(alarmClockCallbacks)) {
                    for (ProxyAlarmClockCallback item : alarmClockCallbacks) {
                        if (item != null) {
                            item.clockTimer(leftTime);
                        }
                    }
                }
            }

            @Override
            public void clockTimerFinish() {
                if (!Util.isEmpty(alarmClockCallbacks)) {
                    for (ProxyAlarmClockCallback item : alarmClockCallbacks) {
                        if (item != null) {
                            item.clockTimerFinish();
                        }
                    }
                }
            }
        });
    }

    @VersionCode(20030056)
    public static List<AdSensitive> getAdSensitiveList() {
        return AppModeConfig.getAdSensitive();
    }

    /**
     * Both overloads return true unconditionally; the tag is not consulted.
     */
    @VersionCode(17136056)
    public static boolean isSdkInit() {
        return true;
    }

    @VersionCode(17136056)
    public static boolean isSdkInit(String tag){
       return true;
    }

    public static boolean isDebug() {
        return false;
    }

    @VersionCode(20030056)
    public static void adEvent2Entrance(String name, String type) {
        ADEvent.adEvent2Entrance(name, type);
    }

    /**
     * The downloader singleton is created on first use; later calls reuse it and only replace the
     * book info with the new bundle.
     */
    @VersionCode(23010056)
    public static void setDirectlyOpenBookInfoAndDownload(Bundle bundle) {
        if (DirectOpenBookDownloader.getInstance() == null) {
            DirectOpenBookDownloader.getInstance();
            DirectOpenBookDownloader.createInstance();
        }
        DirectOpenBookDownloader.getInstance().setBookInfo(bundle);
    }

    /**
     * Returns true once the path has been handed to ApkPackageUtil.install; the result does not
     * show whether installing actually succeeded.
     */
    public static boolean installPackage(String path) {
        ApkPackageUtil.install(getAppContext(), path);
        return true;
    }

    public static boolean isPackageInstalled(String packageName) {
        return ApkPackageUtil.isInstalled(getAppContext(), packageName);
    }

    public static long getLocalAllReadingTime() {
        return Util.getLocalAllReadingTime();
    }

    public static String getCacheDir() {
        return PATH.getCacheDir();
    }

    @VersionCode(7100000)
    public static String getAppName() {
        return APP.getString(R.string.app_name);
    }

    public static void tryFixAccount() {
        BaseAccountHandler.checkAccountState();
    }

    public static String getMD5(byte[] byteArray) {
        return MD5.getMD5(byteArray);
    }

    public static String getMD5(String url) {
        return MD5.getMD5(url);
    }

    public static String getCoverDir() {
        return PATH.getCoverDir();
    }

    /**
     * true returns the raw device id from getOriginIMEI2, false the encrypted form from
     * getEncryptIMEI.
     */
    @VersionCode(17414056)
    public static String getIMEI(boolean isOriginalIMEI) {
        if (isOriginalIMEI) {
            return DeviceInfor.getOriginIMEI2();
        } else {
            return DeviceInfor.getEncryptIMEI();
        }
    }

    @VersionCode(24032056)
    public static String getAndroidId() {
        return DeviceInfor.getAndroidId();
    }

    /**
     * Same value as getHostVersion: both return Device.getVersionName().
     */
    public static String getP3() {
        return Device.getVersionName();
    }

    public static String getDownloadFullIconPathHashCode(String url) {
        return FileDownloadConfig.getDownloadFullIconPathHashCode(url);
    }

    public static String getHostVersion() {
        return Device.getVersionName();
    }

    /**
     * 返回网络类型常量
     */
    public static int getNetType() {
        return Device.getNetType();
    }

    public static int getNetTypeImmediately() {
        return DeviceInfor.getNetTypeImmediately(APP.getAppContext());
    }

    public static int getDisplayWidth() {
        return DeviceInfor.DisplayWidth();
    }

    public static int getDisplayHeight() {
        return DeviceInfor.DisplayHeight();
    }

    /**
     * Delegates to ZyImageLoader, which receives the source URL, the output target and the size
     * and config limits; with no listener the caller is not told when it finishes.
     */
    @VersionCode(79000)
    public static void downloadImage(String imgUrl, String outUrl, int maxWidth, int maxHeight, Bitmap.Config config) {
        ZyImageLoader.getInstance().downloadImage(imgUrl, outUrl, maxWidth, maxHeight, config);
    }

    @VersionCode(79000)
    public static void downloadImage(String imgUrl, String outUrl, ZyImageLoaderListener listener, int maxWidth, int maxHeight, Bitmap.Config config) {
        ZyImageLoader.getInstance().downloadImage(imgUrl, outUrl, listener, maxWidth, maxHeight, config);
    }

    /**
     * A null view returns before any request is made, so no load is started and no default image
     * is set.
     */
    @VersionCode(79000)
    public static void loadImage(ImageView imageView, String url, int maxWidth, int maxHeight, Bitmap.Config config) {
        if (imageView == null) {
            return;
        }
        ZyImageLoader.getInstance().get(imageView, url, maxWidth, maxHeight, config);
    }

    @VersionCode(79000)
    public static void loadImage(ImageView imageView, String url, int maxWidth, int maxHeight, int defaultResId, Drawable defaultDrawable, Bitmap.Config config) {
        if (imageView == null) {
            return;
        }
        ZyImageLoader.getInstance().get(imageView, url, maxWidth, maxHeight, defaultResId, defaultDrawable, config);
    }

    /**
     * Unlike the view overloads there is no null check; the listener is passed to ZyImageLoader as
     * given.
     */
    @VersionCode(79000)
    public static void loadImage(String url, ZyImageLoaderListener listener, int maxWidth, int maxHeight, Bitmap.Config config) {
        ZyImageLoader.getInstance().get(url, listener, maxWidth, maxHeight, config);
    }

    /**
     * A null target returns early, as with the ImageView overloads.
     */
    @VersionCode(79000)
    public static void loadImage(ZyImageTargetView viewTarget, String imgUrl, int maxWidth, int maxHeight, Bitmap.Config config) {
        if (viewTarget == null) return;
        ZyImageLoader.getInstance().get(viewTarget, imgUrl, maxWidth, maxHeight, config);
    }

    @VersionCode(79000)
    public static void loadImage(ZyImageTargetView viewTarget, String imgUrl, int maxWidth, int maxHeight, int defaultResId, Drawable defaultDrawable, Bitmap.Config config) {
        if (viewTarget == null) return;
        ZyImageLoader.getInstance().get(viewTarget, imgUrl, maxWidth, maxHeight, defaultResId, defaultDrawable, config);
    }

    @VersionCode(742)
    public static int getAPIVersion() {
        return apiVersion;
    }

    public static int getAppVersion() {
        return appVersion;
    }

    /**
     * getPlugDir resolves a folder per plugin name, while getPlugLibsDir returns the shared
     * inside-plugin path from PATH for any name.
     */
    public static String getPlugDir(String plugName) {
        return PluginUtil.getPlugDir(plugName);
    }

    public static String getPlugLibsDir(String plugName) {
        return PATH.getInsidePluginPath();
    }

    /**
     * The three getters read ConfigMgr's general config on every call, so they reflect changes
     * made since the last read.
     */
    public static boolean getEnablePush() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnablePushMessage;
    }

    public static boolean getEnableNight() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
    }

    public static boolean getEnableRecommend() {
        return ConfigMgr.getInstance().getGeneralConfig().getEnableRecommend();
    }

    @VersionCode(20020056)
    public static boolean isGoldSwitch() {
        return AppModeConfig.isGoldSwitch();
    }

    /**
     * The scroll flags live in APP; enableGesture further down sets both directions at once.
     */
    @VersionCode(742)
    public static boolean getEnableScrollToLeft() {
        return APP.getEnableScrollToLeft();
    }

    @VersionCode(650)
    public static void setEnableScrollToLeft(boolean enableScrollToLeft) {
        APP.setEnableScrollToLeft(enableScrollToLeft);
    }

    @VersionCode(742)
    public static boolean getEnableScrollToRigh() {
        return APP.getEnableScrollToRigh();
    }

    @VersionCode(650)
    public static void setEnableScrollToRight(boolean enableScrollToRigh) {
        APP.setEnableScrollToRight(enableScrollToRigh);
    }

    @VersionCode(660)
    public static void setSharedStatus(int status) {
        Share.getInstance().setSharedStatus(status);
    }

    public static void invokeJavascriptActionDoCommend(String command) {
        new JavascriptAction().do_command(command);
    }

    @VersionCode(650)
    public static void launchSearchPlugin(Context context, String keyword, int enterType) {
        PluginFactory.launchSearchPlugin(context, keyword, enterType);
    }

    /**
     * The no-argument form launches the search plugin with enter type 6 and no keyword.
     */
    @VersionCode(650)
    public static void launchSearchPlugin(Context context) {
        PluginFactory.launchSearchPlugin(context, 6);
    }

    @VersionCode(17100556)
    public static boolean hasDesignatedBookToOpen() {
        return AppConfig.hasDesignatedBookToOpen();
    }

    @VersionCode(17100556)
    public static void setDirectlyOpenBookInfo(int directly, int path) {
        AppConfig.setOpenBookInfo(directly, path);
    }

    /**
     * The dialog's own object is discarded: the plugin listener gets the event id together with
     * the params array captured here. A null listener makes every button a no-op that still closes
     * the dialog the controller shows.
     */
    @VersionCode(610)
    public static void showAlertDialog(IPluginDefaultFooterListener listener, View contentView, String title, Context context, final Object... params) {
        AlertDialogController controller = new AlertDialogController();
        controller.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int eventId, Object obj) {
                if (listener != null) {
                    listener.onEvent(eventId, params);
                }
            }
        });
        controller.showDialog(context, contentView, title);
    }

    /**
     * URL.appendURLParam adds the common parameters; appendURLParamAndBoxId also adds the box id,
     * which getUrlString(boolean, boolean, ...) uses when appAppend is true.
     */
    public static String appendURLParam(String url) {
        return URL.appendURLParam(url);
    }

    @VersionCode(24010056)
    public static String appendURLParamAndBoxId(String url) {
        return URL.appendURLParamAndBoxID(url);
    }

    public static String getLocalBookSortInfosByFuzzyKey(String key) {

        return DBAdapter.getInstance().getBookExtraSortInfosByFuzzyKey(key);
    }

    /**
     * The three strings go straight to DBAdapter.getBookExtraInfos; mAppearBookIdStr is passed
     * through unchanged.
     */
    public static ArrayList<BookExtraInfo> getLocalBookInfo(String key, String bookId, String mAppearBookIdStr) {
        return DBAdapter.getInstance().getBookExtraInfos(key, bookId, mAppearBookIdStr);
    }

    public static void setBookDetailWindowAnim(Window window) {
        PluginUtil.setBookDetailWindowAnim(window);
    }

    @VersionCode(680)
    public static void loadBookStoreWindow(final BaseFragment base, String url) {
    }

    /**
     * 是否处于视频结果页回来的状态
     */
    public static boolean isVideoResultType(Bundle bundle, String type) {
        return VideoAdHelper.isCallbackType(bundle, type);
    }

    @VersionCode(17420056)
    public static void showVideo(String adPlaceID, String adPosID, String type, int taskId, final Callback callback) {
        VideoAdHelper.showVideoWithSource(adPlaceID, adPosID, type, taskId, callback);
    }

    public static boolean isShowVideo(String placeId, String posId, int type) {
        return VideoAdHelper.isShowVideo(placeId, posId, type);
    }

    /**
     * 属于同步广播，接收者会在主线程调到此广播
     */
    @VersionCode(17100656)
    public static void sendLocalBroadcastSync(Intent intent) {
        LocalBroadcastManager.getInstance(APP.getAppContext())
                .sendBroadcastSync(intent);
    }

    /**
     * Wraps the string as an Intent action with no extras. The result comes from
     * LocalBroadcastManager.sendBroadcast: true when at least one registered receiver matched.
     */
    @VersionCode(17139556)
    public static boolean sendLocalBroadcast(String param) {
        Intent intent = new Intent(param);
        return LocalBroadcastManager.getInstance(APP.getAppContext())
                .sendBroadcast(intent);
    }

    @VersionCode(17100656)
    public static boolean sendLocalBroadcast(Intent intent) {
        return LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Registration and removal both go through the app-context LocalBroadcastManager, so a
     * receiver registered here must be removed with unregisterReceiverLocalBroadcast to stop
     * getting callbacks.
     */
    @VersionCode(17100656)
    public static void registerReceiverLocalBroadcast(BroadcastReceiver receiver,
                                                      IntentFilter intentFilter) {
        LocalBroadcastManager.getInstance(APP.getAppContext()).registerReceiver(receiver,
                intentFilter);
    }

    @VersionCode(17100656)
    public static void unregisterReceiverLocalBroadcast(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(APP.getAppContext()).unregisterReceiver(receiver);
    }

    /**
     * updateKeyword must run before searchBooks for the same key. The result is null, never an empty
     * array, when nothing matches.
     */
    public static LocalSearchBookInfo[] searchLocalBook(String key) {
        // The search results come from the keyword set on this line, which is why it runs first.
        BookshelfSearchManager.getInstance().updateKeyword(key);
        ArrayList<BookShelfBook> books = BookshelfSearchManager.getInstance().searchBooks(key);
        if (books != null && books.size() > 0) {
            LocalSearchBookInfo[] mSearchBookInfos = new LocalSearchBookInfo[books.size()];

            // The array is sized to the full result list before filling. A null shelf book is
            // skipped with continue, so its slot in the returned array stays null and callers must
            // allow for null entries.
            for (int i = 0; i < books.size(); i++) {
                BookShelfBook book = books.get(i);
                if (book == null) {
                    continue;
                }
                LocalSearchBookInfo tempBook = new LocalSearchBookInfo();
                tempBook.mID = book.lastReadTime;
                tempBook.mBookName = book.bookName;
                tempBook.mBookPath = book.uuid;
                tempBook.mCoverPath = book.bookAlias;
                tempBook.mType = book.bookType;
                // A cartoon whose totalSize counts as complete is reported with type 28 in place
                // of its shelf type.
                if (CartoonUtil.isCompleteState(book.totalSize)) {
                    tempBook.mType = 28;
                }
                tempBook.mBookId = book.bookId;
                tempBook.mBookAuth = book.author;
                // 转换下载状态为独立定义
                BookDownloadInfo downloadInfo = book.extraInfo;
                // Shelf download status 0 and any unknown value become 4, while 1, 2 and 3 pass
                // through unchanged. For example status 2 stays 2 and status 9 becomes 4, the same
                // value getLocalBook uses for a file already on disk.
                switch (downloadInfo.status) {
                    case 0:
                        tempBook.mDownloadStatus = 4;
                        break;
                    case 1:
                        tempBook.mDownloadStatus = 1;
                        break;
                    case 2:
                        tempBook.mDownloadStatus = 2;
                        break;
                    case 3:
                        tempBook.mDownloadStatus = 3;
                        break;
                    default:
                        tempBook.mDownloadStatus = 4;
                        break;
                }
                tempBook.mDownloadPercent = downloadInfo.progress;
                mSearchBookInfos[i] = tempBook;
            }
            return mSearchBookInfos;

        }

        return null;
    }

    /**
     * Looks the id up in the book database first. With no row, a non-empty filePath is tried
     * relative to the book directory and returned with status 4 only if that file exists. With a
     * row, a completed cartoon is status 4 at once; otherwise live FeeDownloadManager info
     * supplies percent and status, and without it the book file must exist (status 4) or the
     * result is null.
     */
    public static LocalSearchBookInfo getLocalBook(int bookId, String filePath) {
        LocalSearchBookInfo tempBook = new LocalSearchBookInfo();
        BookItem book = DBAdapter.getInstance().queryBookID(bookId);
        if (book == null) {
            // 识别下载书籍
            if (!TextUtils.isEmpty(filePath)) {
                // filePath is relative: for "a.txt" the checked path is PATH.getBookDir() +
                // "a.txt", and that full path is what ends up in mBookPath.
                String mPath = PATH.getBookDir() + filePath;
                if (FILE.isExist(mPath)) {
                    tempBook.mBookPath = mPath;
                    tempBook.mDownloadStatus = 4;
                    return tempBook;
                }
            }
        } else {
            tempBook.mBookName = book.mName;
            tempBook.mBookPath = book.mFile;
            tempBook.mCoverPath = book.mCoverPath;
            tempBook.mID = book.mID;
            tempBook.mType = book.mType;
            tempBook.mBookId = book.mBookID;
            if (CartoonUtil.isCompleteState(book.mDownTotalSize)) {
                tempBook.mDownloadStatus = 4;// 直接设置已完成下载
                return tempBook;
            }
            // 根据路径查找下载文件
            DOWNLOAD_INFO info = FeeDownloadManager.getInstance().getDownloadInfo(book.mFile);
            // The download manager is keyed by the book's file path, so an active or paused
            // download is found by the same mFile the database holds.
            if (info != null) {
                tempBook.mDownloadPercent = (float) info.mPercentage;
                tempBook.mDownloadStatus = info.downloadStatus;
            } else {
                if (FILE.isExist(book.mFile)) {
                    tempBook.mDownloadStatus = 4;
                } else {
                    // A database row whose file is neither downloading nor on disk is treated as
                    // not available, so callers such as openLocalBook get null and stop.
                    return null;
                }
            }
            return tempBook;
        }
        return null;
    }

    /**
     * Draws a cover from the book's name, path and default type icon with an empty
     * BookDownloadInfo(0). The last flag is true only when mBookId is 0, and the default title is
     * turned off after construction.
     */
    public static Drawable getLocalBookCover(LocalSearchBookInfo book) {
        BookCoverDrawable drawable = new BookCoverDrawable(APP.getAppContext(),
                book.mBookName, book.mBookPath,
                BitmapUtil.getDefaultCoverIcon(book.mType), new BookDownloadInfo(0), false,
                false, (byte) 3, book.mType, book.mBookId == 0);
        drawable.setShowDefaultTitle(false);
        return drawable;
    }

    /**
     * 是否cpu-64 位架构
     *
     * @return
     */
    @VersionCode(17404056)
    public static boolean isSupportAbi64() {
        return PluginUtil.getCpuArchitecture() == 4;
    }

    /**
     * Only asks CalendarReminderManager to fetch its latest setting.
     */
    @VersionCode(17124056)
    public static void requstAndAddCalendarReminder() {
        CalendarReminderManager.getInstance().fetchLatestSetting();
    }

    public static void showToast(String text) {
        APP.showToast(text);
    }

    public static void showToast(int resId) {
        APP.showToast(resId);
    }

    /**
     * The toast is posted to the main thread, so this may be called from a worker thread; the text
     * is shown whenever the post runs, not before this method returns.
     */
    @VersionCode(17129056)
    public static void zyShowToast(String text) {
        //只能跑在主线程
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppToast.show(text);
            }
        });

    }

    /**
     * Same posting as zyShowToast, but the toast uses duration value 1 from
     * AppToast.showWithDuration.
     */
    @VersionCode(23005056)
    public static void zyShowToastLong(String text) {
        //只能跑在主线程
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppToast.showWithDuration(text, 1);
            }
        });

    }

    @VersionCode(23005056)
    public static boolean needForbiddenAdInSevenDays() {
        return AdUtil.needForbiddenAdInSevenDays();
    }

    /**
     * 参数中cacheKey 必须和url一致，解决加载时的刷新问题
     */
    public static void volleyGet(IPluginVolleyLoaderListener volleyLoaderListener, String url, final String cacheKey, final Object... params) {
        // Width and height 0 leave the size unconstrained; the cacheKey rule in the comment above
        // still applies.
        volleyGetWh(volleyLoaderListener, url, cacheKey, 0, 0, params);
    }

    /**
     * 如果只有宽高二个边的话 传0 或-1 例如：传getWidth(),-1;
     */
    public static void volleyGetWh(final IPluginVolleyLoaderListener volleyLoaderListener, String url, final String cacheKey, int iparam1, int iparam2, final Object... params) {
        // A null listener returns before any request, so nothing is loaded or cached for this
        // call.
        if (volleyLoaderListener == null) {
            return;
        }
        VolleyLoader.getInstance().get(url, cacheKey, new ImageListener() {

            @Override
            public void onErrorResponse(ErrorVolley error) {
                // A null error is ignored. Otherwise only an error whose cache key equals this
                // call's cacheKey reaches onFail, so failures for other keys are never reported
                // here.
                if (error == null) {
                    return;
                }
                if (error.mCacheKey.equals(cacheKey)) {
                    volleyLoaderListener.onFail(params);
                }
            }

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                // A null or recycled bitmap is dropped without calling onFail, so the plugin hears
                // nothing for that response. Only a live bitmap with a matching key reaches
                // onSuccess, together with the caller's params.
                if (response.mBitmap == null || response.mBitmap.isRecycled()) {
                    return;
                }
                if (response.mCacheKey.equals(cacheKey)) {
                    volleyLoaderListener.onSuccess(response.mBitmap, params);
                }
            }
        }, iparam1, iparam2);
    }

    /**
     * The four-size overload defaults the bitmap config to ARGB_8888.
     */
    public static void volleyGetWh(final ImageListener listener, String url, final String cacheKey, int iparam1, int iparam2) {
        volleyGetWh(listener, url, cacheKey, iparam1, iparam2, Bitmap.Config.ARGB_8888);
    }

    @VersionCode(660)
    public static void volleyGetWh(final ImageListener listener, String url, final String cacheKey, int iparam1, int iparam2, Bitmap.Config config) {
        // A null listener returns without starting a request.
        if (listener == null) {
            return;
        }
        VolleyLoader.getInstance().get(url, cacheKey, listener, iparam1, iparam2, config);
    }

    @VersionCode(620)
    public static void volleyGetWh(ImageListener listener, String url, String cacheKey) {
        volleyGetWh(listener, url, cacheKey, 0, 0);
    }

    /**
     * Loads a resource bitmap through the VolleyLoader so resource images share the loader's
     * cache.
     */
    public static Bitmap volleyGet(Context context, int resId) {
        return VolleyLoader.getInstance().get(context, resId);
    }

    public static Bitmap getCachedBitmap(String cacheKey) {
        return VolleyLoader.getInstance().getCachedBitmap(cacheKey);
    }

    public static Bitmap getCachedBitmap(String cacheKey, int w, int h) {
        return VolleyLoader.getInstance().getCachedBitmap(cacheKey, w, h);
    }

    /**
     * Without a coverPath the path is derived from the URL: cover dir + MD5(url) + ".jpg". The
     * default bitmap's size limits both the cache lookup and the download, so covers are decoded
     * at placeholder size. The drawable is returned at once with the cached cover or none, and a
     * network result is set on it later when its cache key still matches.
     */
    public static Drawable getCoverDrawable(Context context, int defaultresId, String themeBoxName, String coverPath, String url) {
        if (TextUtils.isEmpty(coverPath)) {
            String md5 = MD5.getMD5(url);
            coverPath = getCoverDir() + md5 + ".jpg";//封面写死jpg
        }
        final String finalcoverPath = coverPath;
        // The default bitmap is fetched under a fixed cache key, so the placeholder is decoded
        // once and shared by every cover built here.
        Bitmap defaultBmp = VolleyLoader.getInstance().get(context, defaultresId, "pluginweb_djsearch");
        int deafulwidth = defaultBmp.getWidth();
        int defaultHeight = defaultBmp.getHeight();
        Bitmap cover = getCachedBitmap(finalcoverPath, deafulwidth, defaultHeight);
        final DrawableCover coverDrawable = new DrawableCover(context, null, defaultBmp, cover, -1);

        // Only a missing cover starts a download; the VolleyLoader writes it under finalcoverPath,
        // so the next call for the same URL finds it in cache.
        if (BitmapUtil.isEmptyBitmap(cover)) {
            VolleyLoader.getInstance().get(url, finalcoverPath, new ImageListener() {
                @Override
                public void onResponse(ImageContainer response, boolean isImmediate) {
                    if (!BitmapUtil.isEmptyBitmap(response.mBitmap) && response.mCacheKey.equals(finalcoverPath)) {
                        coverDrawable.setCover(response.mBitmap);
                    }
                }

                // Errors are ignored, so a failed download leaves the default bitmap showing for
                // good.
                @Override
                public void onErrorResponse(ErrorVolley error) {

                }
            }, deafulwidth, defaultHeight);
        }

        return coverDrawable;
    }

    /**
     * Variant for views that are reused: an existing DrawableCover passed in is reset to the
     * default bitmap and retargeted to the new path instead of being replaced. Without an existing
     * DrawableCover a new one is built. A cache hit sets the cover directly; a miss restarts the
     * view's animation and loads in the background.
     */
    public static Drawable getCoverDrawable(Context context, int defaultresId, String themeBoxName, String coverPath, String url, Drawable drawable, final View view) {
        if (TextUtils.isEmpty(coverPath)) {
            String md5 = MD5.getMD5(url);
            coverPath = getCoverDir() + md5 + ".jpg";//封面写死jpg
        }


        Bitmap defaultBmp = VolleyLoader.getInstance().get(context, defaultresId, "pluginweb_djsearch");

        // Unlike the other overload, the cache lookup has no size limit, so any cached bitmap for
        // the path is used.
        Bitmap cover = getCachedBitmap(coverPath);

        DrawableCover coverDrawableTemp = null;
        if (drawable != null && drawable instanceof DrawableCover) {
            coverDrawableTemp = (DrawableCover) drawable;
            coverDrawableTemp.resetDefaultBitmap(defaultBmp);
        } else {
            coverDrawableTemp = new DrawableCover(context, null, defaultBmp, null, -1);
        }

        // Storing the path on the drawable lets the callback compare against the drawable's
        // current path when the result arrives. If the drawable has meanwhile been retargeted to
        // another book, the older response fails the check and is dropped.
        coverDrawableTemp.mCoverPath = coverPath;
        final DrawableCover coverDrawable = coverDrawableTemp;

        if (BitmapUtil.isEmptyBitmap(cover)) {
            coverDrawable.resetAnim(view);
            VolleyLoader.getInstance().get(url, coverDrawable.mCoverPath, new ImageListener() {
                @Override
                public void onResponse(ImageContainer response, boolean isImmediate) {
                    if (!BitmapUtil.isEmptyBitmap(response.mBitmap) && response.mCacheKey.equals(coverDrawable.mCoverPath)) {
                        // setCoverAnim animates the cover in on the given view, whereas the
                        // cache-hit branch sets it without animation.
                        coverDrawable.setCoverAnim(response.mBitmap, view);
                    }
                }

                @Override
                public void onErrorResponse(ErrorVolley error) {

                }
            });
        } else {
            coverDrawable.setCover(cover);
        }


        return coverDrawable;
    }

    @VersionCode(630)
    public static Drawable getDrawable(int id) {
        // Colors, drawables and dimensions come from ThemeManager, so they follow the active theme
        // rather than the raw resources.
        return ThemeManager.getInstance().getDrawable(id);
    }

    @VersionCode(630)
    public static int getColor(int id) {
        return ThemeManager.getInstance().getColor(id);
    }

    public static int getDimen(int id) {
        return ThemeManager.getInstance().getDimensionPixelSize(id);
    }

    public static int getStatusBarColor() {
        return StatusBarUtil.getStatusBarColor();
    }

    /**
     * Converts the given color through StatusBarUtil.getBarColor; the no-argument form returns the
     * current bar color.
     */
    public static int getStatusBarColor(int color) {
        return StatusBarUtil.getBarColor(color);
    }

    /**
     * Returns the same value as getStatusBarColor().
     */
    @VersionCode(630)
    public static int getStatusBarCoverColor() {
        return StatusBarUtil.getStatusBarColor();
    }

    /**
     * needDrawStatusBarCover further down returns the inverse of this check.
     */
    public static boolean supportSetStatusBarMode() {
        return StatusBarUtil.isSystemStatusSupported();
    }

    public static int getStatusBarHeight() {
        return Util.getStatusBarHeight();
    }

    @VersionCode(17160056)
    public static int getNavigationHeight() {
        return Util.getNavigationBarHeight(getAppContext());
    }

    /**
     * Looks only at direct children of the window's decor view and returns the first
     * NightShadowView found. The result always has two elements: the shadow view or null first,
     * and null second.
     */
    @VersionCode(610)
    public static View[] getNightShadowView(Activity activity) {
        if (activity == null)
            return new View[]{null, null};
        View view = ((ViewGroup) activity.getWindow().getDecorView());
        int count = ((ViewGroup) view).getChildCount();
        View v1 = null;
        for (int i = 0; i < count; i++) {
            v1 = ((ViewGroup) view).getChildAt(i);
            if (v1 instanceof NightShadowView) {
                return new View[]{v1, null};
            }
        }
        return new View[]{null, null};
    }

    /**
     * A null listener returns null and no request is made. The URL gets the common parameters
     * without a signature and gzip is enabled. The listener receives the final URL as its extra
     * argument, while the cache callback receives the caller's params. The int result goes to
     * HttpChannel unchanged.
     */
    @VersionCode(620)
    public static HttpChannelContainer getUrlString(int result, String url, IPluginHttpListener listener, IPluginHttpCacheListener cacheListener, final Object... params) {
        if (listener == null) {
            return null;
        }
        final String url2 = URL.appendURLParamNoSign(url);
        LOG.I("REQUEST_URL", url2);
        HttpChannel mHttpChannel = new HttpChannel();
        mHttpChannel.enableGZip();
        mHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventType, Object obj) {
                // 回传的附加参数是请求地址
                listener.onHttpEvent(eventType, obj, url2);
            }
        });
        mHttpChannel.setOnHttpCacheAvailableListener(new OnHttpCacheAvailableListener() {
            @Override
            public boolean isCacheAvailable(String cacheUrl) {
                // The cache is used only when a cache listener exists and says yes for this URL.
                return cacheListener != null && cacheListener.isCacheAvailable(cacheUrl, params);
            }
        });
        mHttpChannel.getUrlString(url2, result, 1);
        return new HttpChannelContainer(mHttpChannel);
    }

    /**
     * Unlike the other getters, the URL is used without added parameters and without gzip, and a
     * null listener still sends the request with its events discarded.
     */
    @VersionCode(17136056)
    public static HttpChannelContainer getUrlByteArray(String url, byte[] data, IPluginHttpListener listener) {
        final HttpChannel mHttpChannel = new HttpChannel();
        mHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventType, Object param) {
                if (null != listener) {
                    listener.onHttpEvent(eventType, param);
                }
            }
        });
        mHttpChannel.getUrlByteArray(url, data);
        return new HttpChannelContainer(mHttpChannel);
    }


    /**
     * appAppend picks the channel code (11 when true, 2 when false) and also gates the cache:
     * without it isCacheAvailable is always false. The body is encoded as UTF-8, which is where
     * the declared UnsupportedEncodingException comes from. The listener gets the caller's params.
     */
    public static HttpChannelContainer postUrlString(boolean appAppend, String url, IPluginHttpListener listener,
                                                     IPluginHttpCacheListener cacheListener, String data, Object... params) throws UnsupportedEncodingException {
        if (listener == null) {
            return null;
        }

        HttpChannel mHttpChannel = new HttpChannel();
        mHttpChannel.enableGZip();
        mHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventType, Object obj) {
                listener.onHttpEvent(eventType, obj, params);
            }
        });
        mHttpChannel.setOnHttpCacheAvailableListener(new OnHttpCacheAvailableListener() {
            @Override
            public boolean isCacheAvailable(String cacheUrl) {
                return cacheListener != null && appAppend && cacheListener.isCacheAvailable(cacheUrl, params);
            }
        });
        int channel = appAppend ? 11 : 2;
        mHttpChannel.getUrlString(URL.appendURLParamNoSign(url), data.getBytes("UTF-8"), channel, 1);

        return new HttpChannelContainer(mHttpChannel);
    }

    /**
     * appAppend chooses between adding the common parameters plus box id and adding them without a
     * signature. ByteOrString picks channel code 11 or 10, and only with 11 is the cache listener
     * consulted.
     */
    @VersionCode(24010056)
    public static HttpChannelContainer getUrlString(boolean appAppend, boolean ByteOrString, String url, IPluginHttpListener listener, IPluginHttpCacheListener cacheListener, final Object... params) {
        if (listener == null) {
            return null;
        }

        HttpChannel mHttpChannel = new HttpChannel();
        mHttpChannel.enableGZip();
        mHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventType, Object obj) {
                listener.onHttpEvent(eventType, obj, params);
            }
        });
        mHttpChannel.setOnHttpCacheAvailableListener(new OnHttpCacheAvailableListener() {
            @Override
            public boolean isCacheAvailable(String cacheUrl) {
                return cacheListener != null && ByteOrString && cacheListener.isCacheAvailable(cacheUrl, params);
            }
        });
        int channel = ByteOrString ? 11 : 10;
        mHttpChannel.getUrlString(appAppend ? URL.appendURLParamAndBoxID(url) : URL.appendURLParamNoSign(url), channel, 1);

        return new HttpChannelContainer(mHttpChannel);
    }

    /**
     * Same as the overload above but always uses the no-signature parameter form.
     */
    public static HttpChannelContainer getUrlString(boolean ByteOrString, String url, IPluginHttpListener listener, IPluginHttpCacheListener cacheListener, final Object... params) {
        if (listener == null) {
            return null;
        }

        HttpChannel mHttpChannel = new HttpChannel();
        mHttpChannel.enableGZip();
        mHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventType, Object obj) {
                listener.onHttpEvent(eventType, obj, params);
            }
        });
        mHttpChannel.setOnHttpCacheAvailableListener(new OnHttpCacheAvailableListener() {
            @Override
            public boolean isCacheAvailable(String cacheUrl) {
                return cacheListener != null && ByteOrString && cacheListener.isCacheAvailable(cacheUrl, params);
            }
        });
        int channel = ByteOrString ? 11 : 10;
        mHttpChannel.getUrlString(URL.appendURLParamNoSign(url), channel, 1);

        return new HttpChannelContainer(mHttpChannel);
    }

    /**
     * useCache selects channel 11 and cache checks, otherwise 10 without cache. The body comes
     * back through the listener as the byte-array event rather than a string.
     */
    public static HttpChannelContainer getUrlByteArray(boolean useCache, String url, IPluginHttpListener listener, IPluginHttpCacheListener cacheListener, final Object... params) {
        if (listener == null) {
            return null;
        }

        HttpChannel mHttpChannel = new HttpChannel();
        mHttpChannel.enableGZip();
        mHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventType, Object obj) {
                listener.onHttpEvent(eventType, obj, params);
            }
        });
        mHttpChannel.setOnHttpCacheAvailableListener(new OnHttpCacheAvailableListener() {
            @Override
            public boolean isCacheAvailable(String cacheUrl) {
                return cacheListener != null && useCache && cacheListener.isCacheAvailable(cacheUrl, params);
            }
        });
        int channel = useCache ? 11 : 10;
        mHttpChannel.getUrlByteArray(URL.appendURLParamNoSign(url), channel, 1);

        return new HttpChannelContainer(mHttpChannel);
    }

    /**
     * Only error (0) and finished-string (5) events reach the listener; progress or byte events
     * are dropped. The given headers are passed to the channel along with the URL, which gets no
     * added parameters.
     */
    @VersionCode(17124056)
    public static void getUrlStringSync(final String url, Map<String, String> headMap, IPluginHttpListener listener) {
        HttpChannel mHttpChannel = new HttpChannel();
        mHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel mHttpChannel, final int event, Object Obj) {
                switch (event) {
                    case HTTP_EVENT_ON_ERROR:
                    case HTTP_EVENT_ON_FINISH_STRING:
                        if (null != listener) {
                            listener.onHttpEvent(event, Obj);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        mHttpChannel.getUrlStringSync(url, headMap);
    }

    /**
     * Same filtering as the header overload, with no extra headers.
     */
    @VersionCode(17124056)
    public static void getUrlStringSync(final String url, IPluginHttpListener listener) {
        HttpChannel mHttpChannel = new HttpChannel();
        mHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel mHttpChannel, final int event, Object Obj) {
                switch (event) {
                    case HTTP_EVENT_ON_ERROR:
                    case HTTP_EVENT_ON_FINISH_STRING:
                        if (null != listener) {
                            listener.onHttpEvent(event, Obj);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        mHttpChannel.getUrlStringSync(url);
    }

    /**
     * Three signing helpers that fill the map in place: by URL, by the current account, or by
     * params alone. Callers pass the map they will later serialise.
     */
    @VersionCode(24005056)
    public static void addSignParam(String url, Map<String, String> params) {
        BaseAccountHandler.signWithUrl(url, params);
    }

    @VersionCode(650)
    public static void addUserSignParam(Map<String, String> params) {
        BaseAccountHandler.signWithAccount(params);
    }

    @VersionCode(720)
    public static void addSignParam(Map<String, String> params) {
        BaseAccountHandler.signParams(params);
    }

    @VersionCode(20065056)
    public static void captureException(Throwable throwable) {
        SentryReporter.reportException(throwable);
    }

    @VersionCode(20065056)
    public static void captureSpecialEvent(String source, Map<String, String> param) {
        SentryReporter.reportSpecialEvent(source, param);
    }

    /**
     * bindLogcat selects the ERROR level, otherwise INFO; the level is handed to PageLogger with
     * the message and tag.
     */
    @VersionCode(20065056)
    public static void trackDiagnosisLog(String msg, String tag, boolean bindLogcat) {
        PageLogger.logDiagnosis(msg, tag, bindLogcat ? LOG.LEVEL.ERROR : LOG.LEVEL.INFO);
    }

    /**
     * Handle returned by the HTTP helpers so a plugin can cancel a request without seeing
     * HttpChannel. The constructor is private, so only PluginRely creates one.
     */
    public static class HttpChannelContainer {

        private HttpChannelContainer(HttpChannel aChannel) {
            channel = aChannel;
        }

        private HttpChannel channel;

        /**
         * Clears the channel after cancelling, so repeated cancel calls do nothing and the handle
         * stops referencing the channel.
         */
        public void cancel() {
            if (channel != null) {
                channel.cancel();
                channel = null;
            }
        }
    }

    /**
     * True when the current activity is the fee, club player, text reader or cartoon screen; false
     * when no activity is current.
     */
    @VersionCode(17101856)
    public static boolean isInVideoGuideActivity() {
        if (APP.getCurrActivity() == null) {
            return false;
        }
        boolean isVideoActivity = ((APP.getCurrActivity() instanceof ActivityFee)
                || (APP.getCurrActivity() instanceof ClubPlayerActivity)
                || (APP.getCurrActivity() instanceof Activity_BookBrowser_TXT)
                || (APP.getCurrActivity() instanceof ActivityCartoon));
        return isVideoActivity;
    }

    @VersionCode(730)
    public static void overridePendingTransition() {
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_bottom_in, R.anim.options_panel_out);
    }

    /**
     * Opens the login screen in bind-phone mode for result code 28673 on the current activity,
     * then applies the bottom-in animation; without a current activity nothing happens.
     */
    @VersionCode(17100656)
    public static void bindPhone() {
        if (APP.getCurrActivity() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("LauncherFor", LauncherForType.BIND_PHONE);

        Intent intent = new Intent(APP.getCurrActivity(), LoginActivity.class);

        intent.putExtras(bundle);

        APP.getCurrActivity().startActivityForResult(intent, 28673);

        overridePendingTransition();
    }

    @VersionCode(17134056)
    public static void loginByWx(ActivityBase activity) {
        AccountHelper.loginByWx(activity);
    }

    @VersionCode(17134056)
    public static void loginByPhone(ActivityBase activity) {
        AccountHelper.loginByPhone(activity);
    }

    /**
     * Only the type "reward_fail" triggers a report, sent with an empty map; any other or missing
     * type is logged and ignored.
     */
    public static void reportTechEvent(Bundle bundle) {
        LOG.E("复盘测试", "主工程 开始上报 reportTechEvent!");
        if (bundle != null) {
            String type = bundle.getString("REPORT_TYPE");
            if (!TextUtils.isEmpty(type)) {
                switch (type) {
                    case "reward_fail":
                        LOG.E("复盘测试", "开始上报领奖异常埋点 !");
                        SentryReporter.reportSpecialEvent("reward_fail", new HashMap<String, String>());
                        break;
                }
            }
        }
    }

    /**
     * Both overloads build an AuthorBindUtil with the two runnables and start binding with the
     * same fixed tag; the newer one also passes a source string.
     */
    @VersionCode(17420056)
    @Deprecated
    public static void bindAlipay(Runnable runnable, Runnable runnable0) {

        AuthorBindUtil bindUtil = new AuthorBindUtil(runnable, runnable0);
        bindUtil.startBind("alipay");

    }

    @VersionCode(20030056)
    public static void bindAlipay(String source, Runnable runnable, Runnable runnable0) {

        AuthorBindUtil bindUtil = new AuthorBindUtil(source, runnable, runnable0);
        bindUtil.startBind("alipay");

    }

    /**
     * The check is by activity class: any Activity_BookBrowser_TXT counts as a reading page,
     * whatever book it shows.
     */
    @VersionCode(17100356)
    public static boolean isReadingPage() {
        if (APP.getCurrActivity() == null) {
            return false;
        }

        return (APP.getCurrActivity() instanceof Activity_BookBrowser_TXT);
    }

    /**
     * Remote URLs, paths that don't exist and the case with no current activity all return without
     * opening. isForResult picks request code 4, otherwise 6, and the transition is set to no
     * animation.
     */
    @VersionCode(17100356)
    public static void openBook(String filePath, boolean isForResult) {
        if (StringUtil.isUrl(filePath)) {
            return;
        }

        if (!FILE.isExist(filePath)) {
            return;
        }

        if (APP.getCurrActivity() == null)
            return;
        int resultCode = isForResult ? 4 : 6;
        if (isDebuggable()) {
            LOG.D("common_reyun_test", "openAct: " + Log.getStackTraceString(new Throwable()));
        }
        Intent intent = new Intent(APP.getCurrActivity(), Activity_BookBrowser_TXT.class);
        intent.putExtra("FilePath", filePath);
        APP.getCurrActivity().startActivityForResult(intent, resultCode);
        Util.overridePendingTransition(APP.getCurrActivity(), 0, 0);
    }

    /**
     * Same launch as the path form, but all reader arguments come from the caller's bundle and
     * false is returned only when no activity is current.
     */
    @VersionCode(17200056)
    public static boolean openBook(Bundle position, boolean isForResult) {
        if (APP.getCurrActivity() == null) {
            return false;
        }
        int resultCode = isForResult ? 4 : 6;
        Intent intent = new Intent(APP.getCurrActivity(), Activity_BookBrowser_TXT.class);
        intent.putExtras(position);

        if (isDebuggable()) {
            LOG.D("common_reyun_test", "openAct: " + Log.getStackTraceString(new Throwable()));
        }
        APP.getCurrActivity().startActivityForResult(intent, resultCode);
        Util.overridePendingTransition(APP.getCurrActivity(), 0, 0);
        return true;
    }

    public static void event(String duid) {
        BEvent.event(duid);
    }

    public static void event(String duid, int duration) {
        BEvent.event(duid, duration);
    }

    public static void event(String duid, String params) {
        BEvent.event(duid, params);
    }

    public static void event(String duid, HashMap<String, String> param) {
        BEvent.event(duid, param);
    }

    /**
     * isClick sends the map as a click event, otherwise as a show event, both synchronous with no
     * event config.
     */
    public static void event(String duid, HashMap<String, String> param, boolean isClick) {
        if (isClick) {
            BEvent.clickEvent(param, true, null);
        } else {
            BEvent.showEvent(param, true, null);
        }
    }

    @VersionCode(710)
    public static void eventUc(ArrayMap<String, String> param) {
        BEvent.eventUc(param);

    }

    /**
     * 完全自定义的自定义异常上报
     */
    @VersionCode(24004056)
    public static void reportCustomErr(String type, String msg) {
        CrashReporter.reportCustom(type, msg);

    }

    @VersionCode(24004056)
    public static void reportCustomErr(String type, String msg, HashMap<String, String> param) {
        CrashReporter.reportCustomWithMap(type, msg, param);

    }

    @VersionCode(24004056)
    public static void reportCustomErr(String type, String msg, Throwable throwable, HashMap<String, String> param) {
        CrashReporter.reportCustomWithMap(type, msg, throwable, param);

    }

    @VersionCode(640)
    public static void cancelNotificationClub() {
        VoiceNotificationManager.getInstance().release();
    }

    /**
     * These alarm helpers act directly on AlarmClockManager; ticks then come back through the
     * relay in the static block to alarmClockCallbacks.
     */
    @VersionCode(640)
    public static boolean isAlarmContinue() {
        return AlarmClockManager.getInstance().isContinue();
    }

    @VersionCode(640)
    public static long getClockingTime() {
        return AlarmClockManager.getInstance().getClockingTime();
    }


    @VersionCode(640)
    public static void setStartClockStatus(boolean startClockStatus) {
        AlarmClockManager.getInstance().startClockStatus = startClockStatus;
    }

    /**
     * 闹钟开始计时
     *
     * @param leftTime
     */
    @VersionCode(640)
    public static void startAlarmClock(long leftTime) {
        AlarmClockManager.getInstance().start(leftTime);
    }

    @VersionCode(640)
    public static void setClockingTime(long leftTime) {
        AlarmClockManager.getInstance().setClockingTime(leftTime);
    }

    @VersionCode(640)
    public static void cancelAlarmClock() {
        AlarmClockManager.getInstance().cancel();
    }


    /**
     * The list is copy-on-write, so adding from inside a tick callback is allowed; null entries
     * are skipped by the relay.
     */
    @VersionCode(640)
    // 注册回调
    public static void addClockTimerCallback(ProxyAlarmClockCallback clockCallback) {
        alarmClockCallbacks.add(clockCallback);
    }

    @VersionCode(640)
    // 反注册回调
    public static void removeClockTimerCallback(ProxyAlarmClockCallback clockCallback) {
        alarmClockCallbacks.remove(clockCallback);
    }

    /**
     * The shared dispatcher is registered with VoicePlayer before the listener is stored, so the
     * listener is in place for the next player event. The list accepts the same listener twice,
     * and it would then be called twice.
     */
    @VersionCode(640)
    public static void addPlayStateCallback(OnPlayStateChangedListener listener) {
        // 添加服务到插件的回调
        VoicePlayer.getInstance().addObserver(playStateDispatcher);
        playStateListeners.add(listener);
    }

    /**
     * Only the plugin listener is removed; the dispatcher stays registered with VoicePlayer and
     * just has fewer listeners to call.
     */
    @VersionCode(640)
    public static void removePlayStateCallback(OnPlayStateChangedListener listener) {
        playStateListeners.remove(listener);
    }

    /**
     * When the player is not in PLAYING (3) the answer is {0, 0}. While playing with a media
     * player present it is {bookId, chapterId, type} of the current chapter, otherwise {0, 0, 0}.
     */
    @VersionCode(640)
    public static int[] getCurrentPlayBookClub() {
        VoicePlayer instance = VoicePlayer.getInstance();
        if (instance.getPlayState() != PLAYING) return new int[]{0, 0};
        if (instance.mediaPlayer != null) {
            ChapterBean currentChapter = instance.currentChapter;
            return new int[]{currentChapter.mBookId, currentChapter.mChapterId, currentChapter.mType};
        }
        return new int[]{0, 0, 0};
    }

    @VersionCode(640)
    public static int getPlayStateClub() {
        return VoicePlayer.getInstance().getPlayState();
    }

    @VersionCode(640)
    public static int getPlayState(int bookId) {
        return VoicePlayer.getInstance().getPlayStateForBook(bookId);
    }

    @VersionCode(710)
    public static int getPlayState(int bookId, int chapterId) {
        return VoicePlayer.getInstance().getPlayStateForChapter(bookId, chapterId);
    }

    @VersionCode(640)
    public static void feeAsync(int bookId, int chapterId, int autoOrder, final ProxyVoiceActionCallback callback) {
    }

    /**
     * Registers the shared mClubFeeCallback with ClubFeeHelper, then stores the plugin callback;
     * the set ignores a callback that is already present.
     */
    @VersionCode(640)
    public static void addClubFeeCallback(ProxyVoiceActionCallback callback) {
        ClubFeeHelper.getInstance().addListener(mClubFeeCallback);
        voiceActionCallbacks.add(callback);
    }

    @VersionCode(640)
    public static void removeClubFeeCallback(ProxyVoiceActionCallback callback) {
        voiceActionCallbacks.remove(callback);
    }

    /**
     * Observers go straight to BatchDownloaderManager rather than through a local registry, so
     * removal must also go through removeDownloadStateCallback.
     */
    @VersionCode(640)
    public static void addDownloadStateCallback(OnDownloadStateChangedListener observer) {
        BatchDownloaderManager.instance().addDownloadObserver(observer);
    }

    @VersionCode(640)
    public static void removeDownloadStateCallback(OnDownloadStateChangedListener observer) {
        BatchDownloaderManager.instance().removeDownloadObserver(observer);
    }

    @VersionCode(640)
    public static void deleteDownloadClub(int bookId, int chapterId) {
    }

    @VersionCode(640)
    public static void stopDownloadClub(int bookId, int chapterId) {
    }

    /**
     * Passes all arguments to ClubFeeHelper's queue; the callback gets AudioDownloadInfo objects,
     * not the Bundles that addClubFeeCallback listeners receive.
     */
    @VersionCode(710)
    public static void feeAsync(int bookType, int bookId, ArrayList<Integer> chapterIds, String from, int autoOrder,
                                boolean reLoad, int flag, ActionCallback<AudioDownloadInfo> callback) {
        ClubFeeHelper.getInstance().enqueueTaskList(bookType, bookId, chapterIds,
                from, autoOrder, reLoad, flag, callback);
    }

    @VersionCode(640)
    public static void startDownloadWithCheckNetworkClub(int bookId, int chapterId) {
    }

    /**
     * Implemented by plugins and stored in alarmClockCallbacks; the static relay calls clockTimer
     * on each tick with the remaining time and clockTimerFinish once the clock ends.
     */
    @VersionCode(640)
    public interface ProxyAlarmClockCallback {
        void clockTimer(long leftTime);

        void clockTimerFinish();
    }

    /**
     * Plugin side of mClubFeeCallback: every result arrives as a Bundle built by
     * AudioDownloadInfo.toBundle.
     */
    @VersionCode(640)
    public interface ProxyVoiceActionCallback {
        void onActionSuccess(Bundle param);

        void onActionFailed(Bundle param);

        void onActionCancel(Bundle param);
    }

    /**
     * 下载状态回调
     */
    @VersionCode(640)
    public interface OnDownloadStateChangedListener {
        /**
         * 取消付费
         *
         * @param bookId
         * @param chapterId
         */
        void onCancelFee(int bookId, int chapterId);

        /**
         * 任务完成
         *
         * @param bookId
         * @param chapterId
         */
        void onCompleted(int bookId, int chapterId);

        /**
         * 读取任务
         *
         * @param bookId
         * @param chapterId
         */
        void onLoadTasker(int bookId, int chapterId);

        /**
         * 下载进度改变
         *
         * @param bookId
         * @param chapterId
         * @param progress
         */
        void onProgressChanged(int bookId, int chapterId, int progress);

        /**
         * 出错
         *
         * @param bookId
         * @param chapterId
         * @param e
         */
        void onError(int bookId, int chapterId, Exception e);

        /**
         * 停止
         *
         * @param bookId
         * @param chapterId
         */
        void onStop(int bookId, int chapterId);

        /**
         * 等待中
         *
         * @param bookId
         * @param chapterId
         */
        void onWait(int bookId, int chapterId);

        /**
         * 开始
         *
         * @param bookId
         * @param chapterId
         */
        void onStart(int bookId, int chapterId);
    }

    /**
     * 播放状态回调
     */
    @VersionCode(640)
    public interface OnPlayStateChangedListener {
        /**
         * Called by playStateDispatcher with the chapter as a Bundle from ChapterBean.bean2Bundle;
         * positions, buffering and state values pass through unchanged.
         */
        void loadPlayTaskerFinish(Bundle param);

        void onPlayerStateChanged(Bundle param, int state);

        void onMediaParepared(Bundle param, int autoPayChapterInDb);

        void onMediaError(int bookId, int chapterId, Exception e);

        void onPlayPositionChanged(Bundle param, int progress);

        void onBufferingProgressChanged(Bundle param, int buffer);

        void loadPlayTasker(int bookId, int chapterId);

        void loadFeeTasker(Bundle param);

        void cancel(int bookId, int chapterId);

    }

    /**
     * Used by order: success and failure report the book id plus the chapter id taken from the
     * result.
     */
    @VersionCode(640)
    public interface OnOrderListener {

        void onFail(int bookId, int chapterId);

        void onSuccess(int bookId, int chapterId);

    }

    @VersionCode(710)
    public interface OnLoadBookInfoListener {
        void onFinish(int bookType, int bookId, String bookName);

        void onError(Exception e);
    }

    @VersionCode(710)
    public interface OnChapterLoadListener {
        void onFinish(int bookType, int bookId, String fromTag, List chapterList);

        void onError(Exception e);
    }

    /**
     * Because this extends OnOrderListener, order checks for it first, so batch listeners always
     * get the Bundle form and never the chapter-id form.
     */
    @VersionCode(710)
    // 打包付费
    public interface OnBatchOrderListener extends OnOrderListener {
        void onFail(int bookId, Bundle result);

        void onSuccess(int bookId, Bundle result);

    }

    /**
     * The same codes appear in openLocalBook's PDF dialog handling, where 1 means cancel and 11
     * means yes.
     */
    @VersionCode(610)
    public interface IPluginDefaultFooterListener {
        int EVENT_CANCEL = 1;
        int BUTTON_YES = 11;
        int BUTTON_CANCEL = 12;

        void onEvent(int event, Object obj);
    }

    @VersionCode(650)
    public interface IPluginOnDialogEventListener {
        public void onCancel(final Object param);
    }

    public interface IPluginCompoundChangeListener {
        public void onCompoundChangeListener(final View v, final CharSequence check, final int index, final Object button, final Object... params);
    }

    public static void showRemindDialog(IPluginCompoundChangeListener listener, String title, View customer, Context context, Object... params) {
    }

    /**
     * Both overloads pass through to APP.showDialog; the button overload also passes the button
     * resource and the param.
     */
    @VersionCode(730)
    public static void showDialog(String title, final String message, final int button, final IDefaultFooterListener listener, final Object param) {
        APP.showDialog(title, message, button, listener, param);
    }

    @VersionCode(640)
    public static void showDialog(String title, String message, IDefaultFooterListener listener, Object param) {
        APP.showDialog(title, message, listener, param);
    }

    /**
     * Used by showAdd2BookListDialog, which maps the host AlbumAdapter results onto these two
     * methods.
     */
    public interface IPluginAddBook2BookListListener {
        /**
         * 添加成功
         *
         * @param bookListId
         */
        void onSuccess(int bookListId);

        void onError();

    }

    /**
     * Returns null for a null fragment or when the task status test is off. Otherwise it inflates
     * the layout, binds a TaskStatusLayoutManager and stores it as the layout's tag so
     * refreshTaskStatusLayout can find it later.
     */
    @VersionCode(24018056)
    public static LinearLayout getTaskStatusLayout(BaseFragment fragment) {
        if (fragment == null) {
            return null;
        }

        if (ABTestUtil.isTaskStatusEnabled()) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(fragment.getContext()).inflate(R.layout.layout_top_task_status, null, false);
            TaskStatusLayoutManager taskStatusLayoutManager = new TaskStatusLayoutManager(fragment, layout);
            taskStatusLayoutManager.bindView();
            layout.setTag(taskStatusLayoutManager);
            return layout;
        } else {
            return null;
        }

    }

    /**
     * A layout tagged by getTaskStatusLayout is refreshed in place. Any other layout gets a new
     * manager bound to it. The same layout is returned either way, and null only for a null
     * fragment.
     */
    @VersionCode(24018056)
    public static LinearLayout refreshTaskStatusLayout(BaseFragment fragment, LinearLayout layout, boolean needRefresh) {
        if (fragment == null) {
            return null;
        }
        if (layout.getTag() instanceof TaskStatusLayoutManager) {
            TaskStatusLayoutManager taskStatusLayoutManager = (TaskStatusLayoutManager) layout.getTag();
            taskStatusLayoutManager.refreshView(needRefresh);
            return layout;
        } else {
            TaskStatusLayoutManager taskStatusLayoutManager = new TaskStatusLayoutManager(fragment, layout);
            taskStatusLayoutManager.bindView();
            return layout;
        }

    }

    /**
     * Reads the server-side store through ServerSpHelper; the second argument is the default
     * returned when the key is absent.
     */
    public static String getSPHelpServerString(String key, String value) {
        return ServerSpHelper.getInstance().getString(key, value);
    }

    /**
     * 获取当前tab position
     */
    @VersionCode(24007056)
    public static int getCurTabPosition() {
        return MainTabConfig.currentTab;
    }

    @VersionCode(17200156)
    public static void throwCustomCrash(String productLine, Throwable e) {
        CrashHandler.throwCustomCrash(productLine, e);
    }

    @VersionCode(23020056)
    public static void touFangEvent(String token, int type, String time, String codeMsg, String planId, Map params) {
        SensorsDataHelper.trackLaunchResult(token, type, time, codeMsg, planId, params);
    }

    /**
     * The map holds the book id and user name, gets signed, then receives the type. It is then
     * sorted into a query string, put after URL_BOOK_READ_REPORT and given the common parameters.
     * The response is not read.
     */
    @VersionCode(20055056)
    public static void readReport(String bookID, String type) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("bid", bookID);
        params.put("usr", getUserName());
        addSignParam(params);
        params.put("type", type);

        String reportURL = Util.getSortedParamStr(params);
        String url = URL.appendURLParam(URL.URL_BOOK_READ_REPORT + reportURL);

        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int i, Object o) {
            }
        });
        channel.getUrlString(url);
    }

    @VersionCode(620)
    public static String getBookstoreConfigPath() {
        return PluginUtil.getPlugDir("pluginwebdiff_djconfig") + "BookstoreConfig";
    }

    /**
     * Only type 2 reads a stored delay; any other type, or a stored value of 0 or below, falls
     * back to 5 * 60 * 1000 = 300000 ms.
     */
    @VersionCode(620)
    public static long getCustomEventDelay(int type) {
        long delay = 0;
        switch (type) {
            case 2:
                delay = SPHelper.getInstance().getLong("uploadBookstoreDelay", 0);
                break;
            default:
                break;
        }
        if (delay <= 0) {
            delay = 5 * 60 * 1000;
        }
        return delay;
    }

    /**
     * Both getters return Device.channelCode, so a plugin id and a channel id are always equal
     * here.
     */
    @VersionCode(620)
    public static String getChannelId() {
        return Device.channelCode;
    }

    @VersionCode(620)
    public static String getPluginId() {
        return Device.channelCode;
    }

    /**
     * The tab checks all read MainTabConfig's current state at the time of the call.
     */
    @VersionCode(24007056)
    public static boolean isInMine() {
        return MainTabConfig.isMineTab();
    }

    @VersionCode(750)
    public static boolean isInBookShelf() {
        return MainTabConfig.isShelfTab();
    }

    @VersionCode(24007056)
    public static boolean isInBookStore() {
        return MainTabConfig.isStoreTab();
    }

    @VersionCode(24007056)
    public static boolean isInWelfare() {
        return MainTabConfig.isWelfareTab();
    }

    @VersionCode(24032056)
    public static String getWXKey() {
        return "YOUR_WX_APP_ID";
    }

    @VersionCode(24032056)
    public static Context getOriginAppContext() {
        return IreaderApplication.getInstance().originAppContext;
    }

    @VersionCode(17410056)
    public static String getUmengAaid() {
        return ZIDManager.getInstance().getZID(APP.getAppContext());
    }

    /**
     * hasVoteAction reads the shared BridgeFlags.enabled flag and resetVoteAction clears it, so a
     * caller can use the pair to consume the flag once.
     */
    @VersionCode(670)
    public static boolean hasVoteAction() {

        return BridgeFlags.enabled;
    }

    @VersionCode(670)
    public static void resetVoteAction() {

        BridgeFlags.enabled = false;
    }

    /**
     * Plain ArrayList shared by every caller. add keeps duplicates and remove drops one occurrence
     * per call, and the list has no thread guard.
     */
    public static ArrayList<IMinute5Listener> mObservers = new ArrayList<IMinute5Listener>();

    @VersionCode(23010056)
    public static void addMinute5Observer(IMinute5Listener listener) {
        mObservers.add(listener);
    }

    @VersionCode(23010056)
    public static void removeMinute5Observer(IMinute5Listener listener) {
        mObservers.remove(listener);
    }

    @VersionCode(24018056)
    public static void showToast(CharSequence text) {
        APP.showToast(text);
    }

    /**
     * The detail page is pushed onto the calling fragment's cover stack; a null fragment does
     * nothing.
     */
    public static void startBookListDetailFragment(BaseFragment fragment, String bookListID) {
        if (fragment == null) {
            return;
        }
        CoverFragmentManager coverFragmentManager = fragment.getCoverFragmentManager();
        BaseFragment bookListDetailFragment = BookListDetailFragment.newInstance(bookListID);
        coverFragmentManager.startFragment(bookListDetailFragment);
    }

    public static void startCaptureActivity(Activity activity) {
        BookShelfActivityLauncher.openCaptureActivity(activity);
    }

    public static void startCaptureActivity(Fragment fragment) {
        BookShelfActivityLauncher.openCaptureFromFragment(fragment);
    }

    /**
     * Returns the top of the given fragment's cover stack, which may be a different fragment; null
     * only when the input is null.
     */
    public static BaseFragment getTopFragment(BaseFragment baseFragment) {
        if (baseFragment == null) {
            return null;
        }

        return baseFragment.getCoverFragmentManager().getTopFragment();
    }

    public static void startCurrDownloadTask() {
        SubscribeManager.getInstance().flushPendingOrder();
    }

    /**
     * Resolves a third-party app id through ThirdAuthHelper using the app context and the given
     * key.
     */
    @VersionCode(750)
    public static String platformKey(String key) {
        return ThirdAuthHelper.getAppId(getAppContext(), key);
    }

    /**
     * The JSON is turned into a BookItem. An existing row's mClass is copied onto it so the update
     * keeps the book's current class, and when the shelf sorts by time the book is moved to first
     * place. Any parse or database exception is printed and swallowed, so a bad input leaves the
     * shelf unchanged.
     */
    @VersionCode(640)
    public static void updateBook2First(String bookItemJsonData) {
        try {
            BookItem bookItem = JsonUtil.toObject(bookItemJsonData, BookItem.class);
            BookItem localBook = DBAdapter.getInstance().queryBookID(bookItem.mBookID, bookItem.mType);
            if (localBook != null) {
                bookItem.mClass = localBook.mClass;
            }
            DBAdapter.getInstance().updateBook(bookItem);
            if (BookSHUtil.isTimeSort()) {
                DBAdapter.getInstance().pushBookToFirstOrder(bookItem.mID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The shelf checks differ by key: string id with type, string id alone, int id, and type with
     * int id each call a different DBAdapter query.
     */
    @VersionCode(650)
    public static boolean isExistInBookshelf(String bookId, String type) {
        return DBAdapter.getInstance().queryBook(bookId, type) != null;
    }

    @VersionCode(650)
    public static boolean isExistInBookshelf(String bookId) {
        return DBAdapter.getInstance().queryBook(bookId) != null;
    }

    /**
     * Passing null as the custom listener, as the single-argument form does, installs only the
     * host's pause-on-scroll behaviour.
     */
    public static void setPauseOnScrollListener(AbsListView view, AbsListView.OnScrollListener customOnScrollListener) {
        APP.setPauseOnScrollListener(view, customOnScrollListener);
    }

    public static void setPauseOnScrollListener(AbsListView view) {
        setPauseOnScrollListener(view, null);
    }

    /**
     * The GET goes through HttpCacheManager with the app cache dir and response type Strings. A
     * response of any other type is reported as error code 0 with "error", otherwise the object is
     * passed to onHttpEventSuccess. through is passed on unchanged.
     */
    public static void startHttpGet(String url, boolean through, final IHttpEvent iHttpEvent) {
        HttpCacheManager.getInstance().get(url, PATH.getCacheDir(), through, true, HttpCacheResponseType.Strings, new UIHttpCacheEventListener() {
            @Override
            public void onUIHttpEvent(String s, String s1, HttpCacheResponseType responseType, Object o, UIHttpCacheEventListener.From from) {
                if (responseType != HttpCacheResponseType.Strings) {
                    iHttpEvent.onHttpEventError(0, "error");
                    return;
                }
                iHttpEvent.onHttpEventSuccess(o);
            }
        });
    }

    @Deprecated
    public static void startHttpPost(String url, final IHttpEvent iHttpEvent) {
    }

    @VersionCode(680)
    public static boolean isExistInBookshelf(int bookId) {
        return DBAdapter.getInstance().queryIsExistInBookshelf(bookId);
    }

    /**
     * The result is false on every path. Only types 26 and 27 are inserted, through VoiceCache. A
     * missing or non-numeric type throws inside the try, is printed and changes nothing.
     */
    @VersionCode(640)
    public static boolean add2Bookshelf(HashMap<String, String> jsonObject) {
        if (jsonObject != null) {
            try {
                int type = Integer.parseInt(jsonObject.get("type"));
                if (type == PluginRely.BOOKTYPE_VOICE || type == PluginRely.BOOKTYPE_VOICE2) {
                    VoiceCache.insertBookFromParams(type, jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Looks up the file in the order-task helper first, then in FeeDownloadManager. A paused order
     * task is cancelled, a paused fee download is restarted, and in both cases the hint toast
     * shows and true is returned. Empty names and files found in neither return false with no
     * toast.
     */
    public static boolean isBookItemDownloading(String fulName, String successHint) {
        if (!StringUtil.isEmpty(fulName)) {
            if (ReadOrderTaskManager.getInstance().getHelper().contains(fulName)) {
                if (ReadOrderTaskManager.getInstance().getHelper().isPaused(fulName)) {
                    ReadOrderTaskManager.getInstance().getHelper().cancel(fulName);
                }
            } else if (FeeDownloadManager.getInstance().contains(fulName)) {
                if (FeeDownloadManager.getInstance().isPaused(fulName)) {
                    FeeDownloadManager.getInstance().start(fulName);
                }
            } else {
                return false;
            }
            APP.showToast(successHint);
            return true;
        }
        return false;
    }

    /**
     * The URL gets the common parameters before the switch to the UI thread. The web screen is
     * then started for result code 4099 with the nav index and right text, after book status is
     * cleared.
     */
    public static void openWebView2UrlInNewWeb(final String url, final int rightTag, final String type) {
        final String naviUrl = appendURLParam(url);
        final Activity activity = APP.getCurrActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {


            @Override
            public void run() {
                APP.clearBookStatus();
                Intent intent = new Intent(activity, ActivityWeb.class);
                intent.putExtra("url", naviUrl);
                intent.putExtra("naviIndex", rightTag);
                intent.putExtra("rightStr", type);
                activity.startActivityForResult(intent, 4099);
                Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    /**
     * Opens through EntranceHelper with the parameter-appended URL and the right-side text.
     */
    public static void openWebView2Url(final String url, int right, final String rightStr) {
        EntranceHelper.openUrl(appendURLParam(url), rightStr);
    }

    /**
     * Opens a book found by local search. The TXT reader is the default target, CHM and HTML books
     * go to the HTML browser, and PDF and Office books need their plugins. Each plugin branch
     * returns early when the plugin is missing or has opened the book itself.
     */
    public static void openLocalBook(LocalSearchBookInfo book, final ClearInvalidBookListener listener) {
        if (book == null) {
            return;
        }

        // A book without a path is looked up again by id only; the empty filePath makes
        // getLocalBook skip the on-disk fallback, and a book it can't resolve stops here.
        if (TextUtils.isEmpty(book.mBookPath)) {
            book = getLocalBook(book.mBookId, "");
            if (book == null) {
                return;
            }
        }

        // OpenBookHelper gets the first chance to open the book. When it does, the path is cleared
        // for online books (id > 0) so the object no longer refers to a local file.
        if (OpenBookHelper.tryOpen(APP.getCurrActivity(), book.mBookId, book.mBookPath, book.mType)) {
            if (book.mBookId > 0) {
                book.mBookPath = null;
            }
            return;
        }
        Class c = Activity_BookBrowser_TXT.class;
        if (FileItem.isCHM(book.mType) || FileItem.isHTML(book.mType)) {
            c = Activity_BookBrowser_HTML.class;
        } else if (FileItem.isPDF(book.mType)) {
            // Without the PDF plugin an install dialog is shown and nothing opens.
            if (!PluginManager.isInstall("pluginwebdiff_pdf")) {
                FileLocalManager.getInstance().showInstallPdfPluginDialog(APP.getCurrActivity());
                return;
            }
            if (SlideManager.getInstance().isEnabled()) {
                String tip = APP.getString(R.string.tip_confirm_update_pdf);
                final LocalSearchBookInfo bookext = book;
                APP.showDialog(APP.getString(R.string.update_tip), tip, R.array.alert_btn_d,
                        new IDefaultFooterListener() {

                            @Override
                            public void onEvent(int which, Object msg) {
                                // 1 is cancel and 11 is yes, the same values as EVENT_CANCEL and
                                // BUTTON_YES in IPluginDefaultFooterListener. Yes starts the
                                // plugin screen. Any other button loads the latest plugin and
                                // opens the file in its reader class loaded by name.
                                if (which == 1) {
                                    return;
                                } else if (which == 11) {
                                    Plugin.startPluginPDF(APP.getCurrActivity());
                                } else {
                                    // 加载插件
                                    try {
                                        PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_pdf");
                                        Class<?> objClass = IreaderApplication.getInstance().getClassLoader().loadClass("com.torbedor.iReader.PDF2.ui.ActivityPDF2");
                                        FileLocalManager.getInstance().openFile(APP.getCurrActivity(), bookext.mType, bookext.mBookPath, objClass.asSubclass(Activity.class));
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, null);
                return;
            } else {
                // The reader class is loaded by name from the app class loader after the plugin
                // loads; if either step throws, nothing opens.
                try {
                    PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_pdf");
                    Class<?> objClass = IreaderApplication.getInstance().getClassLoader().loadClass("com.torbedor.iReader.PDF2.ui.ActivityPDF2");
                    c = objClass;
                } catch (Throwable e) {
                    e.printStackTrace();
                    return;
                }
            }

        } else if (FileItem.isOffice(book.mType)) {
            // Office books never reach the generic open below: the plugin dialog or the office
            // reader handles them, with source 4.
            if (!PluginFactory.createPlugin("plugin_office").isInstall(0.0, false)) {
                BookShelfActivityLauncher.showOfficePluginDialog();
            } else {
                OfficeReaderHelper.openBookWithSource(book.mBookPath, 4);
            }
            return;
        }

        // Hides the soft keyboard before the reader starts; any failure is printed and opening
        // goes ahead.
        if (APP.getCurrActivity() != null) {
            try {
                InputMethodManager inputMgr = (InputMethodManager) APP.getCurrActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMgr.isActive()) {
                    inputMgr.hideSoftInputFromWindow(APP.getCurrActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        FileLocalManager.getInstance().openFile(APP.getCurrActivity(), book.mType, book.mBookPath, c);
    }

    /**
     * Returns a fixed version string, separate from the host version that getHostVersion reports.
     */
    @VersionCode(17124056)
    public static String getVersionName() {
        return "2.1.8.2";
    }

    @VersionCode(650)
    public static void oldEvent(String duid, HashMap<String, String> param, boolean sync) {
        BEvent.event(duid, param, sync);
    }

    /**
     * Sent with a null short name and the flag false, plus the caller's sync flag and config.
     */
    @VersionCode(620)
    public static void event(String duid, ArrayMap<String, String> param, boolean sync, EventConfig eventConfig) {
        BEvent.event(null, false, duid, param, sync, eventConfig);

    }

    @VersionCode(620)
    public static void event(String shortName, String duid, EventConfig eventConfig) {
        BEvent.event(shortName, duid, eventConfig);

    }

    @VersionCode(640)
    public static void clickEvent(ArrayMap<String, String> param, boolean sync, EventConfig eventConfig) {
        BEvent.clickEvent(param, sync, eventConfig);
    }

    /**
     * adShowEvent2 builds a fresh config from AdEventConfigs on each call, while adShowEvent uses
     * the caller's config.
     */
    @VersionCode(17180056)
    public static void adShowEvent2(Map<String, String> param, String planId, String adId) {
        EventConfig adEventAbConfig = AdEventConfigs.getInstance().createAdAbConfig();
        BEvent.eventAdEvent(param, planId, adId, adEventAbConfig);
    }

    @VersionCode(17180056)
    public static void adShowEvent(Map<String, String> param, String planId, String adId, EventConfig eventConfig) {
        BEvent.eventAdEvent(param, planId, adId, eventConfig);
    }

    @VersionCode(24020056)
    public static void adShowEventWithString(String param, String planId, String adId) {
        EventConfig adEventAbConfig = AdEventConfigs.getInstance().createAdAbConfig();
        BEvent.eventAdEventWithString(param, planId, adId, adEventAbConfig);
    }

    @VersionCode(640)
    public static void showEvent(ArrayMap<String, String> param, boolean sync, EventConfig eventConfig) {
        BEvent.showEvent(param, sync, eventConfig);

    }

    @Deprecated
    @VersionCode(640)
    public static void netEvent(String duid, ArrayMap<String, Object> param) {
        BEvent.eventObject(duid, param);
    }

    /**
     * isClick picks EventIds.userClick, otherwise userShownRt, for the object map.
     */
    @VersionCode(720)
    public static void netEvent(HashMap<String, Object> param, boolean isClick) {
        if (isClick) {
            BEvent.eventObjectNew(EventIds.userClick, param);
        } else {
            BEvent.eventObjectNew(EventIds.userShownRt, param);
        }
    }

    @VersionCode(730)
    public static void clickEvent(EventMapData mapData) {
        Util.clickEvent(mapData);
    }

    @VersionCode(730)
    public static void showEvent(EventMapData mapData) {
        Util.showEvent(mapData);
    }

    /**
     * Wraps the chapter in a one-item list and orders it as from "detail" with reLoad false.
     */
    @VersionCode(640)
    public static void order(int bookType, int bookId, final int chapterId, boolean checkNet, OnOrderListener listener) {
        ArrayList<Integer> chapterIds = new ArrayList<Integer>();
        chapterIds.add(chapterId);
        order(bookType, bookId, "detail", chapterIds, false, checkNet, listener);
    }

    /**
     * Only the voice types 26 and 27 are queued; any other book type returns without calling the
     * listener. The callback maps results back to the listener, with auto order and flag fixed at
     * 0.
     */
    @VersionCode(710)
    public static void order(int bookType, final int bookId, String fromTag, ArrayList<Integer> chapterIds, boolean reLoad, boolean checkNet, final OnOrderListener listener) {
        if (bookType == PluginRely.BOOKTYPE_VOICE
                || bookType == PluginRely.BOOKTYPE_VOICE2) {
            ActionCallback<AudioDownloadInfo> callback = new ActionCallback<AudioDownloadInfo>() {

                @Override
                public void onActionSuccess(AudioDownloadInfo param) {
                    // OnBatchOrderListener is tested first because it also matches
                    // OnOrderListener; with the order swapped, batch listeners would only get
                    // chapter ids.
                    if (listener instanceof OnBatchOrderListener) {
                        ((OnBatchOrderListener) listener).onSuccess(bookId, AudioDownloadInfo.toBundle(param));
                    } else if (listener instanceof OnOrderListener) {
                        listener.onSuccess(bookId, param.getChapterId());
                    }
                }

                @Override
                public void onActionFailed(AudioDownloadInfo param) {
                    // An error message containing "网络" adds a network toast before the failure
                    // callback; the failure is reported either way.
                    if (param != null && param.error != null) {
                        String exceptionMessage = param.error.getLocalizedMessage();
                        if (exceptionMessage != null && exceptionMessage.contains("网络")) {
                            PluginRely.showToast("请检查网络连接是否正常");
                        }
                    }
                    if (listener instanceof OnBatchOrderListener) {
                        ((OnBatchOrderListener) listener).onFail(bookId, AudioDownloadInfo.toBundle(param));
                    } else if (listener instanceof OnOrderListener) {
                        listener.onFail(bookId, param.getChapterId());
                    }
                }

                @Override
                public void onActionCancel(AudioDownloadInfo param) {
                    // A cancel is reported to the listener as a failure; OnOrderListener has no
                    // separate cancel.
                    if (listener instanceof OnBatchOrderListener) {
                        ((OnBatchOrderListener) listener).onFail(bookId, AudioDownloadInfo.toBundle(param));
                    } else if (listener instanceof OnOrderListener) {
                        listener.onFail(bookId, param.getChapterId());
                    }
                }
            };
            ClubFeeHelper.getInstance().enqueueTaskList(bookType, bookId, chapterIds, fromTag, 0, reLoad, 0, callback);
        }
    }

    /**
     * Counts chapters for type 27 only; getProgramCounts takes the type as an argument.
     */
    @VersionCode(640)
    public static int getAudioCount(int bookId) {
        return VoiceCache.getChapterCount(27, bookId);
    }

    /**
     * Below Android M (API 23) the speed is capped at 2, so 2.5 becomes 2 while 1.5 is unchanged;
     * from M on any value passes. The same capped value goes to the TTS speed, the saved
     * key_voice_speed that getSpeed reads, and the VoiceService intent.
     */
    @VersionCode(710)
    public static void setSpeed(float f) {
        // 2.0倍及以下 为系统支持的倍速
        if (!(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && f > 2) {
            f = 2;
        }

        DataUtils.changeTTSSpeedByVoiceSpeed(f);

        SPHelper.getInstance().seFloat("key_voice_speed", f);

        Context context = IreaderApplication.getInstance();
        Intent intent = new Intent(context, VoiceService.class);
        intent.putExtra("speed", f);
        intent.setAction("com.torbedor.ireader.voice.speed");
        context.startService(intent);
    }

    /**
     * Out-of-range positions are ignored. Any tab but 0 turns off the shelf flag before the switch
     * broadcast with tabPosition is sent.
     */
    @VersionCode(17200056)
    public static void switchTab(Activity activity, int positon) {
        if (positon < 0 || positon >= MainTabConfig.tabCount) return;
        if (positon != 0) BookSHUtil.shelfEnabled = false;
        Intent intent = new Intent("action_select_switch_tab");
        intent.putExtra("tabPosition", positon);
        sendLocalBroadcast(intent);
    }

    /**
     * Validates the activity and position, turns the shelf flag off for non-zero tabs and fixes
     * shelf existence in the database. The bundle's extras go in before navPosition, so a
     * navPosition in the bundle is overwritten.
     */
    @VersionCode(23045056)
    public static void jumpToMainPage(final Activity activity, Bundle bundle, final int position) {
        if (activity == null) return;
        if (position < 0 || position >= MainTabConfig.tabCount) return;
        if (position != 0) BookSHUtil.shelfEnabled = false;
        Intent intent = new Intent(activity, ActivityBookShelf.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("navPosition", position);
        DBAdapter.getInstance().fixIsExistInBookShelf();
        activity.startActivity(intent);
    }

    /**
     * Delegates with a null channel code, so no bookstore channel extra is added.
     */
    @VersionCode(770)
    public static void jumpToMainPage(final Activity activity, final int position) {
        jumpToMainPage(activity, position, null);
    }

    /**
     * A non-empty channelCode is added as the bookstore channel extra.
     */
    @VersionCode(17136056)
    public static void jumpToMainPage(final Activity activity, final int position, String channelCode) {
        if (activity == null) return;
        if (position < 0 || position >= MainTabConfig.tabCount) return;
        if (position != 0) BookSHUtil.shelfEnabled = false;
        Intent intent = new Intent(activity, ActivityBookShelf.class);
        intent.putExtra("navPosition", position);
        if (!TextUtils.isEmpty(channelCode)) {
            intent.putExtra("go_bookstore_channel", channelCode);
        }
        DBAdapter.getInstance().fixIsExistInBookShelf();
        activity.startActivity(intent);
    }

    /**
     * A non-empty action is set on the intent; bundle extras are added before navPosition, which
     * overwrites any value in the bundle.
     */
    public static void jumpToMainPage(final Activity activity, Bundle bundle, final int position, String action) {
        if (activity == null) return;
        if (position < 0 || position >= MainTabConfig.tabCount) return;
        if (position != 0) BookSHUtil.shelfEnabled = false;
        Intent intent = new Intent(activity, ActivityBookShelf.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        intent.putExtra("navPosition", position);
        DBAdapter.getInstance().fixIsExistInBookShelf();
        activity.startActivity(intent);
    }

    /**
     * 播放
     */
    @VersionCode(640)
    public static void play(int bookId, int chapterId, boolean checkNet, float percent) {
        play(bookId, chapterId, checkNet, percent, 27, false);
    }

    /**
     * A quick repeated click returns without playing. When the gold-tips flag is set in
     * SPHelperTemp, an open-book broadcast goes out first. The chapter task then goes to
     * VoiceService with the play action and no dialog. isPaid is stored as the bean's playFree.
     */
    @VersionCode(710)
    public static void play(int bookId, int chapterId, boolean checkNet, float percent, int bookType, boolean isPaid) {
        if (Util.inQuickClick()) {
            return;
        }

        if (PluginRely.getSPBoolean("sp_key_booklibrary_top_gold_tips", false)) {
            sendLocalBroadcast(ACTION.ACTION_BOOKLIBRARY_OPENBOOK);
        }

        ChapterBean chapterBean = new ChapterBean();
        chapterBean.mBookId = bookId;
        chapterBean.mChapterId = chapterId;
        chapterBean.checkNet = checkNet;
        chapterBean.percent = percent;
        chapterBean.mType = bookType;
        chapterBean.playFree = isPaid;
        Context context = IreaderApplication.getInstance();
        Intent intent = new Intent(context, VoiceService.class);
        intent.putExtra("task", chapterBean);
        intent.putExtra("showDialog", false);
        intent.setAction("com.torbedor.ireader.voice.play");
        context.startService(intent);
    }

    /**
     * Same flow as the overload above, with the book name also placed on the task.
     */
    @VersionCode(17110056)
    public static void play(String bookName, int bookId, int chapterId, boolean checkNet, float percent, int type, boolean isPaid) {
        if (Util.inQuickClick()) {
            return;
        }

        if (PluginRely.getSPBoolean("sp_key_booklibrary_top_gold_tips", false)) {
            sendLocalBroadcast(ACTION.ACTION_BOOKLIBRARY_OPENBOOK);
        }

        ChapterBean bean = new ChapterBean();
        bean.mBookId = bookId;
        bean.mBookName = bookName;
        bean.mChapterId = chapterId;
        bean.checkNet = checkNet;
        bean.percent = percent;
        bean.mType = type;
        bean.playFree = isPaid;
        Context context = IreaderApplication.getInstance();
        Intent intent = new Intent(context, VoiceService.class);
        intent.putExtra("task", bean);
        intent.putExtra("showDialog", false);
        intent.setAction("com.torbedor.ireader.voice.play");
        context.startService(intent);
    }

    @VersionCode(20035056)
    public static void playGuideVoice(int bookId, boolean play) {
        VoicePlayer.getInstance().showGuideAndPause(bookId, play);
    }

    /**
     * Delegates with type 27 and false for the paid flag.
     */
    @VersionCode(660)
    public static void playFree(int bookId, int chapterId, boolean checkNet, float percent) {
        play(bookId, chapterId, checkNet, percent, 27, false);
    }

    /**
     * 暂停
     */
    @VersionCode(640)
    public static void pause() {
        Context context = IreaderApplication.getInstance();
        Intent intent = new Intent(context, VoiceService.class);
        intent.setAction("com.torbedor.ireader.voice.pause");
        context.startService(intent);
    }

    /**
     * 继续
     */
    @VersionCode(640)
    public static void resumeBookClub(int bookId) {
        resumeBookClub(bookId, -1, 27, true);
    }

    @VersionCode(720)
    public static void resumeBookClub(int bookId, int chapterId, int bookType, boolean isPaid) {
        ClubFeeHelper.getInstance().restoreFromBundle(bookId, chapterId, bookType, isPaid);
    }

    /**
     * Resets ClubFeeHelper rather than sending anything to VoiceService.
     */
    @VersionCode(640)
    public static void pauseBookClub() {
        ClubFeeHelper.getInstance().reset();
    }

    /**
     * seek
     */
    @VersionCode(710)
    public static void seekBy(int bookId, int chapterId, int bookType, int progress) {
        ChapterBean chapterBean = new ChapterBean();
        chapterBean.mBookId = bookId;
        chapterBean.mChapterId = chapterId;
        chapterBean.mType = bookType;
        chapterBean.seekBy = progress;
        chapterBean.percent = -1;
        Context context = IreaderApplication.getInstance();
        Intent intent = new Intent(context, VoiceService.class);
        intent.putExtra("task", chapterBean);
        intent.setAction("com.torbedor.ireader.voice.seekby");
        context.startService(intent);
    }

    @VersionCode(640)
    public static void stop() {
        Context context = IreaderApplication.getInstance();
        Intent intent = new Intent(context, VoiceService.class);
        intent.setAction("com.torbedor.ireader.voice.stop");
        context.startService(intent);
    }

    /**
     * The service is started before the chapters are set on VoicePlayer. A failed start is printed
     * and the list is still set.
     */
    @VersionCode(710)
    public static void setPlaylist(List chapters, String playeList) {
        try {
            Context context = IreaderApplication.getInstance();
            Intent intent = new Intent(context, VoiceService.class);
            intent.setAction("com.torbedor.ireader.voice.setplaylist");
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        VoicePlayer.getInstance().setChapters(chapters, playeList);
    }

    @VersionCode(680)
    public static void updateAudioPlayEntry(int bookId, int status) {
        AudioPlayEntryUtils.removeRecommendRecord(bookId, status);
    }

    @VersionCode(720)
    public static void updateAudioPlayEntry(boolean isIxdaTra, Bundle param) {
        AudioPlayEntryUtils.entryWithBundle(isIxdaTra, param);
    }

    @VersionCode(680)
    public static void updateAudioPlayEntry() {
        AudioPlayEntryUtils.refreshEntry();
    }

    @VersionCode(680)
    public static void addViewAudioPlayEntry(PlayTrendsView playTrendsView) {
        AudioPlayEntryUtils.hideTrendsView(playTrendsView);
    }

    @VersionCode(680)
    public static void removeViewAudioPlayEntry(PlayTrendsView playTrendsView) {
        AudioPlayEntryUtils.resetTrendsView(playTrendsView);
    }

    /**
     * Files are keyed by the book id as a string, for example 123 becomes "123"; the
     * single-argument form uses type 27.
     */
    @VersionCode(710)
    public static void deleteAlbum(int bookId, int type) {
        VoiceDownloadManager.getInstance().getFileManager(type).deleteByKey(bookId + "");
    }

    @VersionCode(660)
    public static void deleteAlbum(int bookId) {
        VoiceDownloadManager.getInstance().getFileManager(27).deleteByKey(bookId + "");
    }

    /**
     * Any exception from the file manager, including an unknown type, counts as not downloaded.
     */
    @VersionCode(710)
    public static boolean checkIsDownloaded(int bookId, int chapterId, int bookType) {
        try {
            return VoiceDownloadManager.getInstance().getFileManager(bookType).isDownloaded(bookId, chapterId);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @VersionCode(640)
    public static float getDownloadPercent(int bookId, int chapterId) {
        return BatchDownloaderManager.instance().getDownloadPercent(bookId, chapterId);
    }

    /**
     * Defaults to type 27.
     */
    @VersionCode(640)
    public static DownloadStatus getDownloadStatus(int bookId, int chapterId) {
        return getDownloadStatus(bookId, chapterId, 27);
    }

    @VersionCode(710)
    public static DownloadStatus getDownloadStatus(int bookId, int chapterId, int bookType) {
        return BatchDownloaderManager.instance().getDownloadStatus(bookId, chapterId, bookType);
    }

    @VersionCode(710)
    public static int getProgramCounts(int bookType, int bookId) {
        return VoiceCache.getChapterCount(bookType, bookId);
    }

    /**
     * Delegates to the file manager for the given type with the chapter list.
     */
    @VersionCode(710)
    public static List<Integer> checkListDownloaded(int bookId, List<Integer> chapterIds, int bookType) {
        return VoiceDownloadManager.getInstance().getFileManager(bookType).listDownloaded(bookId, chapterIds);
    }

    @VersionCode(710)
    public static void startDownload(int bookId, String bookName, int chapterId, String chapterName, int bookType) {
        BatchDownloaderManager.instance().startDownloadWithCheckNetwork(bookId, bookName, chapterId, chapterName, bookType);
    }

    @VersionCode(640)
    public static boolean isExistInBookshelf(int bookType, int bookId) {
        return DBAdapter.getInstance().queryBookIDIsExist(bookId, bookType);
    }

    /**
     * Both getters return null when VoicePlayer has no matching chapter; otherwise a Bundle from
     * bean2Bundle.
     */
    @VersionCode(640)
    public static Bundle getCurPlayTaskerClub() {
        ChapterBean chapterBean = VoicePlayer.getInstance().getCurrentChapter();
        return chapterBean != null ? chapterBean.bean2Bundle() : null;
    }

    @VersionCode(640)
    public static Bundle getLastPlayTasker(int bookId) {
        ChapterBean chapterBean = VoicePlayer.getInstance().getChapterForBook(bookId);
        return chapterBean != null ? chapterBean.bean2Bundle() : null;
    }

    @VersionCode(710)
    public static boolean checkTaskExist(int bookId, int chapterId, int fileType) {
        final BatchDownloaderManager downloaderManager = BatchDownloaderManager.instance();
        return downloaderManager.isTaskExist(bookId, chapterId, fileType);
    }

    /**
     * Converts the auto-order setting to 1 for on and 0 for off.
     */
    @VersionCode(670)
    public static int getAutoOrderSign(int bookId) {
        return SubscribeManager.isAutoOrder(bookId) ? 1 : 0;
    }

    @VersionCode(20010056)
    public static void deletedCalendarEvent(String title) {
        CalendarHelper.deleteEventsByTitle(APP.getAppContext(), title);
    }

    /**
     * With SERVICE_FLAG_VOICE, one of the two ids startService accepts; the three actions below
     * are intended for that service.
     */
    @VersionCode(720)
    public static final int SERVICE_FLAG_SUBSCRIBE = 1;

    @VersionCode(720)
    public static final String SUBSCRIBE_ACTION_SHOW_NOTIFICATION = "com.torbedor.ireader.subscribe.shownotification";

    @VersionCode(720)
    public static final String SUBSCRIBE_ACTION_UPDATE_NOTIFICATION = "com.torbedor.ireader.subscribe.updatenotification";

    @VersionCode(720)
    public static final String SUBSCRIBE_ACTION_CLEAR_NOTIFICATION = "com.torbedor.ireader.subscribe.clearnotification";

    /**
     * Only the subscribe (1) and voice (2) ids are handled. A null context falls back to the
     * current activity and no activity means no start. The bundle becomes intent extras and any
     * Throwable is swallowed, so the caller is never told of a failure.
     */
    @VersionCode(720)
    public static void startService(int serviceId, Context context, Bundle bundle, String action) {
        try {
            if (serviceId != SERVICE_FLAG_SUBSCRIBE && serviceId != SERVICE_FLAG_VOICE) {
                return;
            }
            Context lastContext = context;
            do {
                if (context == null) {
                    lastContext = APP.getCurrActivity();
                }
                if (lastContext == null) {
                    return;
                }

                if (serviceId == SERVICE_FLAG_SUBSCRIBE) {
                    Intent intent = new Intent(lastContext, SubscribeService.class);
                    intent.setAction(action);
                    if (bundle != null) {
                        intent.putExtras(bundle);
                    }
                    lastContext.startService(intent);
                } else if (serviceId == SERVICE_FLAG_VOICE) {
                    Intent intent = new Intent(lastContext, VoiceService.class);
                    intent.setAction(action);
                    if (bundle != null) {
                        intent.putExtras(bundle);
                    }
                    lastContext.startService(intent);
                }
            } while (false);
        } catch (Throwable e) {
        }
    }

    public static void sendMessage(int what, String param) {
        APP.sendMessage(what, param);
    }

    @VersionCode(17416056)
    public static void logI(String tag, String msg) {
        if (isDebuggable()) {
            LOG.I(tag, msg);
        }
    }

    @VersionCode(17101856)
    public static boolean isDebuggable() {
        return false;
    }

    @VersionCode(630)
    public static Drawable getThemeBackground() {
        return ThemeUtil.getThemeBackground();
    }

    @VersionCode(630)
    public static Drawable getStatusBarBackground() {
        return ThemeUtil.getStatusBarBackground();
    }

    /**
     * Returns an empty string, never null, when the id has no row.
     */
    public static String getBookItemFile(int bookId) {
        String path = "";
        BookItem book = DBAdapter.getInstance().queryBookID(bookId);
        if (book != null) {
            path = book.mFile;
        }
        return path;
    }

    /**
     * Returns the book row as JSON from toJson, or null when the id is not found.
     */
    @VersionCode(640)
    public static String queryBookID(int bookId) {
        BookItem book = DBAdapter.getInstance().queryBookID(bookId);
        if (book != null) {
            return book.toJson();
        }
        return null;
    }

    @VersionCode(17114056)
    public static String getSDCardDir() {
        return StorageUtil.getSdCardDir();
    }

    /**
     * Both storage checks need a current activity and return false without one; the second one
     * asks about write or read access.
     */
    @VersionCode(17114056)
    public static boolean checkSDCardPermission() {
        if (APP.getCurrActivity() != null) {
            return PermissionUtils.checkStoragePermission(APP.getCurrActivity());
        }
        return false;
    }

    @VersionCode(24012056)
    public static boolean checkSDCardPermission(boolean isWriteOpt) {
        if (APP.getCurrActivity() != null) {
            return PermissionUtils.checkStorageAccess(APP.getCurrActivity(), isWriteOpt);
        }
        return false;
    }

    @VersionCode(17114056)
    public static boolean checkPermission(String premission) {
        return PermissionUtils.isPermissionGranted(premission);
    }

    /**
     * PermissionUtils receives onSetting before onCancel, the reverse of this method's parameter
     * order.
     */
    @VersionCode(17124056)
    public static void checkPermissionIfNotRequest(String[] permissions, String tip, Runnable onGranted, Runnable onDenied,
                                                   Runnable onCancel, Runnable onSetting) {
        PermissionUtils.checkStoragePermissionForAction(permissions, tip, onGranted, onDenied, onSetting, onCancel);
    }

    @VersionCode(17120056)
    public static boolean checkPermissionIfNotRequestNoSetting(String permission, String title, String tip, Runnable onGranted,
                                                               Runnable onDenied) {
        return PermissionUtils.checkPermissionWithCallbacks("", permission, tip, onGranted, onDenied);
    }

    /**
     * Opens the selections page for the book on the caller's cover stack with request type 26 and
     * hasCompleted false; a null fragment does nothing.
     */
    @VersionCode(710)
    public static void launchVoiceDownloadPage(BaseFragment base, int bookId) {
        if (base == null) {
            return;
        }
        SelectionsFragment fragment = new SelectionsFragment<>();
        Bundle bundle = new Bundle();
        bundle.putInt("id", bookId);
        bundle.putInt("reqType", 26);
        // The name passed is a fixed test string.
        bundle.putString("name", "测试");
        bundle.putBoolean("hasCompleted", false);
        base.getCoverFragmentManager().startFragment(fragment, bundle);
    }

    /**
     * -1 when the current activity is not the text reader; the name getter returns null in the
     * same case.
     */
    @VersionCode(17140456)
    public static int getReadingBookId() {
        if (isReadingPage()) {
            return ((Activity_BookBrowser_TXT) APP.getCurrActivity()).getBookId();
        }
        return -1;
    }

    @VersionCode(17412056)
    public static String getReadingBookName() {
        if (isReadingPage()) {
            return ((Activity_BookBrowser_TXT) APP.getCurrActivity()).getBookName();
        }
        return null;
    }

    /**
     * The home icon shows when the cover stack holds more than one fragment, or one fragment
     * outside the bookshelf activity. For example one fragment inside ActivityBookShelf hides it.
     * A click clears the stack on the shelf, otherwise it finishes the activity.
     */
    public static void setTitleIconToBookShelf(ImageView imageView, Context context, final BaseFragment fragment) {
        int count = fragment.getCoverFragmentManager().getFragmentCount();
        if (count > 1 || (count == 1 && !(fragment.getActivity() instanceof ActivityBookShelf))) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.online_home_selector);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //如果当前的Fragment在书架则清空栈顶
                    if (fragment.getActivity() instanceof ActivityBookShelf) {
                        fragment.getCoverFragmentManager().clearTop();
                    } else {
                        fragment.getActivity().finish();
                    }

                }
            });
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * The overloads differ only in what they add to AppConfig's open info: a type, a type and
     * auth, or a whole bundle.
     */
    @VersionCode(17101556)
    public static void setDirectlyOpenBookInfo(int directly, int path, String type) {
        AppConfig.setOpenBookInfo(directly, path, type);
    }

    @VersionCode(17136056)
    public static void setDirectlyOpenBookInfo(int directly, int path, String type, String auth) {
        AppConfig.setOpenBookInfo(directly, path, type, auth);
    }

    @VersionCode(17402056)
    public static void setDirectlyOpenBookInfo(int directly, int path, Bundle bundle) {
        AppConfig.setOpenBookInfo(directly, path, bundle);
    }

    /**
     * vipType 1 sets the remaining time shown in the UI; any other type sets video VIP days.
     */
    @VersionCode(17412056)
    public static void setLocalVipTime(int vipType, int days) {
        if (vipType != 1) {
            TtsFreeDurationManager.getInstance().setVideoVipDays(days);
        } else {
            TtsFreeDurationManager.getInstance().setRemainOnUi(days);
        }
    }

    @VersionCode(17412056)
    public static ReadGoldTask getTaskByOpenBookConfig(String configKey) {
        return ReadTaskManager.getInstance().getTaskByKey(configKey);
    }

    @VersionCode(17100656)
    public static boolean hasPrivilege(boolean playFree) {
        return TtsFreeDurationManager.getInstance().isVipOrPrivileged(playFree);
    }

    @VersionCode(25130056)
    public static void tryAddGiveTempTTSDuration(Runnable callback) {
        TtsFreeDurationManager.getInstance().tryAddTempDuration(callback);
    }

    @Deprecated
    @VersionCode(17100656)
    public static void updatePrivileteInfo(int days, long lastPlayfreeTime,
                                           String readModeListenBookHourCount, String noAdBookShelf, String ixdaTraRemainCount) {
        TtsFreeDurationManager.getInstance().addPrivilege(
                days, lastPlayfreeTime,
                readModeListenBookHourCount,
                noAdBookShelf,
                ixdaTraRemainCount,
                "vip_type_server_default");
    }

    /**
     * Both overloads pass the same fixed code 8470; the second also passes a bundle to
     * openUnlockPage.
     */
    @VersionCode(17100656)
    public static void jumpToPrivilegeOrder(
            final int source, final boolean withDialog) {
        TtsFreeDurationManager.getInstance().openUnlock(source, withDialog, 8470);
    }

    @VersionCode(17134056)
    public static void jumpToPrivilegeOrder(int source, boolean withDialog, Bundle bundle) {
        TtsFreeDurationManager.getInstance().openUnlockPage(source, withDialog, 8470, bundle);
    }

    @VersionCode(25130056)
    public static void addTimeToReadPageScroll(int addTime) {
        TtsFreeDurationManager.getInstance().setUnlockState(addTime);
    }

    @VersionCode(17134056)
    public static long getPrivilegeExpireTime() {
        return TtsFreeDurationManager.getInstance().getPrivilegeRemainMs();
    }

    @VersionCode(17128056)
    public static boolean hasShowedSelect() {
        return SPHelper.getInstance().getBoolean("has_show_select_guide", false);
    }

    /**
     * Anyone not logged in counts as a new user, whatever their history.
     */
    @VersionCode(17128056)
    public static boolean isNewUser() {
        return !Account.getInstance().isLoginSuccessful();
    }

    @VersionCode(17402056)
    public static boolean isSpeed() {
        return DeviceUtil.isSpeedDevice();
    }

    @VersionCode(730)
    public static String getUserType() {
        return Account.getInstance().getUserType();
    }

    @VersionCode(17134056)
    public static void updateBindPhoneNum(String phone) {
        Account.getInstance().setPhone(phone);
    }

    @VersionCode(17100556)
    public static String getBindPhoneNum() {
        return Account.getInstance().getPhone();
    }

    /**
     * True only for a non-empty phone number on the account.
     */
    @VersionCode(710)
    public static boolean checkAccountBindPhone() {
        return !TextUtils.isEmpty(Account.getInstance().getPhone());
    }

    /**
     * AccountHelper.loginIfNeed is posted to the main thread, so this returns before the login
     * check runs.
     */
    @VersionCode(17420056)
    public static void loginIfNeed(Activity activity, Runnable runnable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AccountHelper.loginIfNeed(activity, runnable);
            }
        });
    }

    /**
     * Adds the logon time and the group key for "sevenDaysAd" to the given JSON; a null object is
     * ignored and a JSONException is printed.
     */
    @VersionCode(23010056)
    public static void addSevenDaysEventParams(JSONObject params) {
        if (params != null) {
            try {
                params.put("logontime", LogonInfo.logonTime);
                params.put("testvalue", ABTestUtil.getGroupEventKey("sevenDaysAd"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @VersionCode(17404056)
    public static String getABTestUtilUserGroupEventKey(String key) {
        return ABTestUtil.getGroupEventKey(key);
    }

    public static void doAfterLogin(Activity activity, Runnable action) {
        AccountHelper.afterLogin(activity, action);
    }

    public static void login(Activity activity) {
        AccountHelper.login(activity);
    }

    /**
     * An ActivityBase hides its own dialog; any other activity, including null, falls back to
     * APP's global dialog.
     */
    @VersionCode(640)
    public static void hideProgressDialog(Activity activity) {
        if (activity instanceof ActivityBase) {
            ((ActivityBase) activity).hideProgressDialog();
        } else {
            APP.hideProgressDialog();
        }
    }

    public static boolean inQuickClick() {
        return Util.inQuickClick();
    }

    public static boolean inQuickClick(long intervalMillis) {
        return Util.inQuickClick(intervalMillis);
    }

    public static void doAfterLogin(Activity activity, Bundle param, final Runnable action) {
        AccountHelper.afterLogin(activity, param, action);
    }

    @VersionCode(17420056)
    public static void loginIfNeed(Activity activity, Bundle param, Runnable runnable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AccountHelper.loginIfNeed(activity, param, runnable);
            }
        });
    }

    /**
     * True only in screen direction 0 with book effect mode other than 3.
     */
    @VersionCode(17136056)
    public static boolean canOpenBookBroswer() {
        return ConfigMgr.getInstance().getReadConfig().mScreenDirection == 0 &&
                ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3;
    }

    @VersionCode(17131056)
    public static void notifyComplete(TaskAward award, String... cardNames) {
        GoldTaskManager.getInstance().reportAwardsSilently(award, cardNames);
    }

    /**
     * Both fragments must be non-null; the new one is pushed onto the calling fragment's cover
     * stack with the request code.
     */
    public static void startFragmentForResult(BaseFragment thisFragment, BaseFragment fragment, int requestCode) {
        if (thisFragment == null || fragment == null) {
            return;
        }
        CoverFragmentManager coverFragmentManager = thisFragment.getCoverFragmentManager();
        coverFragmentManager.startFragmentForResult(fragment, requestCode);
    }

    public static void startFragment(BaseFragment thisFragment, BaseFragment fragment) {
        if (thisFragment == null || fragment == null) {
            return;
        }
        CoverFragmentManager fragmentManager = thisFragment.getCoverFragmentManager();
        fragmentManager.startFragment(fragment);

    }

    @VersionCode(25130056)
    public static boolean isInExperienceTimeToReadPageScroll() {
        return TtsFreeDurationManager.getInstance().isUnlockStateSet();
    }

    @VersionCode(23025056)
    public static void bindWeXinOrAliPay(String bindTag, String bindSource, Callback successCallback, Runnable errorCallback) {
        new AuthorBindUtil(bindSource, successCallback, errorCallback).startBind(bindTag);
    }

    /**
     * -1 for a null fragment, otherwise its index in its own cover stack.
     */
    public static int indexOfFragment(BaseFragment fragment) {

        if (fragment == null) {
            return -1;
        }
        return fragment.getCoverFragmentManager().indexOfFragment(fragment);
    }

    /**
     * The fragment's activity must be an ActivityBase, as the cast throws otherwise. The gesture
     * flag is set on both the activity and the cover stack.
     */
    public static void setGuestureEnable(BaseFragment thisFragment, boolean enable) {
        if (thisFragment == null) {
            return;
        }
        ActivityBase activity = (ActivityBase) thisFragment.getActivity();
        activity.setGuestureEnable(enable);
        CoverFragmentManager fragmentManager = thisFragment.getCoverFragmentManager();
        fragmentManager.setGuestEnable(enable);
    }

    public static void onBackPress(BaseFragment baseFragment) {

        if (baseFragment != null) {
            baseFragment.finish();
        }
    }

    /**
     * Routes the key through PageRouter from the fragment's activity with no bundle, so the router
     * decides between activity and fragment.
     */
    public static void startWebFragment(BaseFragment baseFragment, String activityKey) {
        if (baseFragment == null) {
            return;
        }
        startActivityOrFragment(baseFragment.getActivity(), activityKey, null);
    }

    /**
     * Replaces the calling fragment on its stack with a WebFragment built from the key as URL.
     */
    public static void replaceWebFragment(BaseFragment baseFragment, String activityKey) {
        if (baseFragment == null) {
            return;
        }
        CoverFragmentManager coverFragmentManager = baseFragment.getCoverFragmentManager();
        WebFragment webFragment = WebFragment.newInstanceWithUrl(activityKey);
        coverFragmentManager.replaceFragment(baseFragment, webFragment);

    }

    /**
     * Starts an activity by class name in the given context's package; a missing class or launch
     * failure is logged and nothing is thrown.
     */
    @VersionCode(730)
    public static void startActivity(Context content, String className) {

        try {
            Intent intent = new Intent();
            intent.setClassName(content, className);
            content.startActivity(intent);
        } catch (Throwable t) {
            LOG.e(t);
        }
    }

    /**
     * These four accessors use SPHelperTemp. The play methods read the gold-tips flag through
     * getSPBoolean, so it must be written through setSPBoolean to take effect there.
     */
    @VersionCode(730)
    public static void setSPBoolean(String key, boolean value) {
        SPHelperTemp.getInstance().setBoolean(key, value);
    }

    @VersionCode(730)
    public static boolean getSPBoolean(String key, boolean defaultValue) {
        return SPHelperTemp.getInstance().getBoolean(key, defaultValue);
    }

    @VersionCode(730)
    public static void setSPString(String spName, String stringValue) {
        SPHelperTemp.getInstance().setString(spName, stringValue);
    }

    @VersionCode(730)
    public static String getSPString(String spName, String stringDefaultValue) {
        return SPHelperTemp.getInstance().getString(spName, stringDefaultValue);
    }

    @VersionCode(730)
    public static boolean isTransparentStatusBarAble(Activity activity) {
        if (activity instanceof ActivityBase) {
            return ((ActivityBase) activity).isTransparentStatusBarAble();
        }
        return false;
    }

    @VersionCode(730)
    public static void initEmotDrawableCallback(CharSequence text, View view) {
        ZyEditorHelper.initEmotDrawableCallback(text, view);
    }

    public static void openHardwareAccelerated(View v) {
        Util.OpenHardwareAccelerated(v);
    }

    /**
     * Builds share JSON with "exp" for the last two fields and shares the page from the current
     * activity, with the special friend mode turned on in the callback.
     */
    public static void share(String title, String msgTitle,
                             String msgDec, String url) {
        JSONObject data = BookDetailOpener.createShareJson(title, msgTitle, msgDec, url, "exp", "exp");
        ShareStatus callBack = new ShareCallback();
        callBack.setIsWxFriendSpecial(true);
        Share.getInstance().shareWeb(APP.getCurrActivity(), data, callBack);
    }

    /**
     * Needs both a successful login and an available online token.
     */
    public static Boolean isLoginSuccess() {
        return Account.getInstance().isLoginSuccessful() && Account.getInstance().isOnlineTokenAvailable();
    }

    @VersionCode(750)
    public static boolean isShowingBookshelfWindow() {
        return GlobalDialogManager.getInstance().isShowing();
    }

    /**
     * Checks run in order: no global dialog showing, the shelf tab active, the guideNew2 switch
     * on, and the guide not shown before. The result is then true only at 2 or more recorded runs
     * with no global dialog showing; 1 run gives false.
     */
    @VersionCode(17406056)
    public static boolean canShowBookshelfFolderGuide() {
        if (GlobalDialogManager.getInstance().isShowing()) {
            return false;
        }

        if (!MainTabConfig.isShelfTab()) {//书架以外页面不弹出
            return false;
        }
        boolean guide = GuideConfig.isShowable("guideNew2", 1001);
        if (!guide) {//开关没有命中
            return false;
        }
        if (SPHelperTemp.getInstance().getBoolean("guideNew2", false)) {
            // 如果自己已经展示过就不展示了
            return false;
        }
        // 启动次数
        return SPHelper.getInstance().getInt(CONSTANT.IREADER_RUN_TIMES, 0) >= 2 &&
                !GlobalFieldRely.isShowingGlobalDialog;
    }

    @VersionCode(710)
    public static boolean isInMultiWindowMode() {
        return APP.isInMultiWindowMode;
    }

    @VersionCode(750)
    public static boolean hasBookshelfWindowShow() {
        return GlobalDialogManager.getInstance().hasDialogShown();
    }

    @VersionCode(750)
    public static boolean isShowingPhoneTimeDialog() {
        return PhoneTimeTipDialog.isShowing;
    }

    /**
     * Passes the value to VoicePlayer.setProgress.
     */
    @VersionCode(720)
    public static void setPlayerPauseDelay(int progress) {
        VoicePlayer.getInstance().setProgress(progress);
    }

    /**
     * 允许获取imei信息
     */
    @VersionCode(20065256)
    public static boolean isAllowIMEI() {
        if (PrivacyDialogHelper.isPrivacyAgreed()) {
            return true;
        }
        if (DeviceInfor.isAllowGetDeviceInfoByPackageTime()) {
            return true;
        }
        try {
            return !APP.getString(R.string.no_collect_imei_hw_shangdian).contains(Device.getChannel())
                    && !APP.getString(R.string.no_collect_imei_xm_shangdian).contains(Device.getChannel());
        } catch (Throwable E) {
        }
        return true;
    }

    /**
     * 允许后台获取信息
     */
    public static boolean isAllowGetInBack() {
        return isAllowPrivacyAndAgreement() && !"331102".equals(getChannelId());
    }

    /**
     * Same order as isAllowIMEI with seven blocked-channel resources; a channel found in any of
     * them gives false, and an exception gives true.
     */
    @VersionCode(20015056)
    public static boolean isAllowAndroid() {
        if (PrivacyDialogHelper.isPrivacyAgreed()) {
            return true;
        }
        if (DeviceInfor.isAllowGetDeviceInfoByPackageTime()) {
            return true;
        }
        try {
            return !APP.getString(R.string.hw_shangdian_channel).contains(Device.getChannel())
                    && !APP.getString(R.string.xm_shangdian_channel).contains(Device.getChannel())
                    && !APP.getString(R.string.tt_toufang_channel).contains(Device.getChannel())
                    && !APP.getString(R.string.bd_toufang_channel).contains(Device.getChannel())
                    && !APP.getString(R.string.vivo_shangdian_channel).contains(Device.getChannel())
                    && !APP.getString(R.string.honor_shangdian_channel).contains(Device.getChannel())
                    && !APP.getString(R.string.bd_shangdian_channel).contains(Device.getChannel());
        } catch (Throwable E) {
        }
        return true;
    }

    /**
     * 用户同意
     */
    @VersionCode(20065056)
    public static boolean isAllowPrivacyAndAgreement() {
        return PrivacyDialogHelper.isPrivacyAgreed();
    }

    @VersionCode(17120056)
    public static String getOaid() {
        return DeviceInfor.getOaid();
    }

    /**
     * Idle sends message 920011 to APP; every other scroll state sends 920012.
     */
    @VersionCode(730)
    public static void onScrollStateChanged(View view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            APP.sendEmptyMessage(920011);
        } else {
            APP.sendEmptyMessage(920012);
        }

    }

    @VersionCode(730)
    public static boolean isSilentTime() {
        return PushProtocolUtil.isPushEnabled();
    }

    public static String getUserName() {
        return Account.getInstance().getUserName();
    }

    public static String getUserSSID() {
        return Account.getInstance().getDefaultValue();
    }

    /**
     * Out-of-range tabs return early. A null bundle is replaced by a new one, and tabPosition is
     * written into it, overwriting any existing value, before it is broadcast as extras.
     */
    @VersionCode(24011056)
    public static void switchTabWithBundle(Activity activity, int tab, Bundle bundle) {
        if (tab < 0 || tab >= MainTabConfig.tabCount) {
            return;
        }

        if (tab != 0) {
            BookSHUtil.shelfEnabled = false;
        }
        BookSHUtil.shelfEnabled = false;
        Intent intent = new Intent("action_select_switch_tab_with_bundle ");
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("tabPosition", tab);
        intent.putExtras(bundle);
        sendLocalBroadcast(intent);
    }

    @VersionCode(760)
    public static void overridePendingTransition(int enterAnim, int exitAnim) {
        Util.overridePendingTransition(APP.getCurrActivity(), enterAnim, exitAnim);
    }

    @VersionCode(20000056)
    public static void setPageInfo(Bundle bundle) {
        SensorsDataHelper.switchPage(bundle);
    }

    @VersionCode(20000056)
    public static void setPageInfo(String id, String name) {
        SensorsDataHelper.enterPage(id, name);
    }

    public static long getAppEnterTime() {
        return PluginRely.appEnterTime;
    }

    public static void setAppEnterTime(long appEnterTime) {
        PluginRely.appEnterTime = appEnterTime;
    }

    /**
     * Same guards and service call as the other play overloads, with book and chapter names on the
     * task and percent set to -1.
     */
    @VersionCode(710)
    public static void play(int bookId, String bookName, int chapterId, String chapterName, int bookType) {
        if (Util.inQuickClick()) {
            return;
        }

        if (PluginRely.getSPBoolean("sp_key_booklibrary_top_gold_tips", false)) {
            sendLocalBroadcast(ACTION.ACTION_BOOKLIBRARY_OPENBOOK);
        }

        ChapterBean chapterBean = new ChapterBean();
        chapterBean.mBookId = bookId;
        chapterBean.mBookName = bookName;
        chapterBean.mChapterId = chapterId;
        chapterBean.mChapterName = chapterName;
        chapterBean.mType = bookType;
        chapterBean.percent = -1;
        Context context = IreaderApplication.getInstance();
        Intent intent = new Intent(context, VoiceService.class);
        intent.putExtra("task", chapterBean);
        intent.putExtra("showDialog", false);
        intent.setAction("com.torbedor.ireader.voice.play");
        context.startService(intent);
    }

    @VersionCode(23005056)
    public static void putGroupEventMap(String key, String value) {
        ABTestUtil.putGroupEventMap(key, value);
    }

    @VersionCode(17139556)
    public static Handler getIreaderHander() {
        return IreaderApplication.getInstance().getMainHandler();
    }

    @VersionCode(17414056)
    public static void stopTTSPlay() {
        TTSEntryUtils.stopTTS(BID.TTSStopBy.audioFoucs);
    }

    @VersionCode(20020056)
    public static void sendMessageToTTS(int message, String context) {
        // A missing TTS instance makes this a no-op.
        if (TTSEntryUtils.getInstance() != null) {
            TTSEntryUtils.getInstance().sendMessageToTTS(message, context);
        }
    }

    /**
     * Sets both scroll directions in APP to the same value.
     */
    public static void enableGesture(boolean enable) {

        APP.setEnableScrollToLeft(enable);
        APP.setEnableScrollToRight(enable);
    }

    @VersionCode(17101556)
    public static int getReadTime() {
        return SignManager.getInstance().getReadTime();
    }

    @VersionCode(17101556)
    public static void updateReadTime(int value) {
        SignManager.getInstance().updateReadTime(value);
    }

    @VersionCode(17414056)
    public static String getTTSListenBookId() {
        return TTSEntryUtils.getBookId();
    }

    @VersionCode(20040056)
    public static int getChapterVersionId(int chapterId) {
        return TTSEntryUtils.getInstance().getChapterVersionId(chapterId);
    }

    public static int getTTSContentHash(String content) {
        return TTSEntryUtils.getInstance().getTTSContentHash(content);
    }

    @VersionCode(20070056)
    public static String getValidNextChapterPosition(int chapterId) {
        return TTSEntryUtils.getInstance().getValidNextChapterPosition(chapterId);
    }

    @VersionCode(20055056)
    public static String getNextChapterPosition(int chapterId) {
        return TTSEntryUtils.getInstance().getNextChapterPosition(chapterId);
    }

    public static void delAndReDownloadChapterWhenCheckHashFail(int bookId, int chapterId) {
        TTSEntryUtils.getInstance().delAndReDownloadChapterWhenCheckHashFail(bookId, chapterId);
    }

    @VersionCode(17134056)
    public static void addGameShortCut(String name, Bitmap icon, String url, String id) {
        GameShortcutHelper.createShortcut(url, icon, name, id);
    }

    @VersionCode(742)
    public static void addLimitFree(String bookId, long time) {
        ShelfManager.getInstance().addLimitFreeBook(bookId, time);
    }

    /**
     * Resets the shelf entrance source to 0, fetches the book's download command and subscribes
     * the book at once without waiting for the reply. Status 937264 shows the out-of-stock toast
     * and stops. Otherwise the command is marked as shelf-only and handed to the download handler.
     * An error event or a bad JSON reply falls back to a plain download by id.
     */
    @VersionCode(680)
    public static void addToBookShelf(final int bookId) {
        AddShelfEntrance.source = 0;
        HttpChannel channel = new HttpChannel();
        String url = URL.URL_BOOKSHELF_DOWNLOAD_BOOK + String.valueOf(bookId);
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int eventType, Object data) {
                if (eventType != HTTP_EVENT_ON_ERROR) {
                    if (eventType == HTTP_EVENT_ON_FINISH_STRING && data != null) {
                        try {
                            String result = (String) data;
                            JSONObject object = new JSONObject(result);
                            if (object.getInt("status") == 937264) {
                                APP.showToast(R.string.book_out_of_stock);
                                return;
                            }
                            JSONObject command = object.getJSONObject("command");
                            command.put("jsonClientAddToBookshelfOnly", true);
                            JsBridgeActions.downloadStateHandler.downloadBookWithOptions(command, false, false, false);
                        } catch (Exception e) {
                            BookDownloader.downloadBook(bookId, false);
                        }
                    }
                } else {
                    BookDownloader.downloadBook(bookId, false);
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(url));
        subscribeBook(bookId);
    }

    /**
     * An empty json falls back to the id-only path. Type 2 or 5 with no catalog, or a catalog
     * whose bookType is 1, also adds by id, and an id of -1 is replaced by FileId. For example
     * Type 5, no catalog, id -1 and FileId 123 gives addToBookShelf(123). Other books are marked
     * shelf-only and downloaded from the whole object.
     */
    @VersionCode(680)
    public static void addToBookShelf(int bookId, String json) {
        AddShelfEntrance.source = 0;
        try {
            if (StringUtil.isEmpty(json)) {
                addToBookShelf(bookId);
                return;
            }
            JSONObject object = new JSONObject(json);
            JSONObject data = object.getJSONObject("Data");
            // A missing "Data" or "DownloadInfo" throws JSONException, which the catch below
            // handles by falling back.
            JSONObject downloadInfo = data.getJSONObject("DownloadInfo");
            JSONObject bookCatalog = data.optJSONObject("bookCatalog");
            int type = downloadInfo.getInt("Type");
            boolean addById = (type == 2 || type == 5) && (bookCatalog == null || bookCatalog.optInt("bookType") == 1);
            if (addById) {
                if (-1 == bookId) {
                    bookId = downloadInfo.optInt("FileId");
                }
                addToBookShelf(bookId);
            } else {
                object.put("jsonClientAddToBookshelfOnly", true);
                JsBridgeActions.downloadStateHandler.downloadBookWithOptions(object, false, false, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            addToBookShelf(bookId);
        }
    }

    @VersionCode(7100000)
    public static void clearOnlineSearchKeys() {
        if (APP.mSearchKeys != null) {
            APP.mSearchKeys = null;
        }
    }

    @VersionCode(17101556)
    public static void clickEvent(Map<String, String> param, boolean sync, EventConfig eventConfig) {
        BEvent.clickEvent(param, sync, eventConfig);
    }

    @VersionCode(17101556)
    public static void showEvent(Map<String, String> param, boolean sync, EventConfig eventConfig) {
        BEvent.showEvent(param, sync, eventConfig);
    }

    /**
     * Sent with the flag true, no short name, sync true and no config.
     */
    @VersionCode(17402056)
    public static void event(String duid, ArrayMap<String, String> param) {
        BEvent.event(duid, true, null, param, true, null);
    }

    @VersionCode(17120056)
    public static void deleteIdea(int bookId, int ideaId, String unique) {
        IdeaUtil.deleteIdea(bookId, ideaId, unique);
    }

    @VersionCode(17136056)
    public static void deleteIdea2(int bookId, int ideaId, String unique) {
        IdeaUtil.deleteRemoteIdea(bookId, ideaId, unique);
    }

    @VersionCode(24011056)
    public static void downloadAndOpenBook(String json) {
        NightAnimateMainTabFrameLayout.openBookInfo(json);
    }

    /**
     * Forwards the chapter download, with the auto-open flag and extras, to FeeDownloadManager.
     */
    public static void downloadEbk3(int bookId, String bookName, int chapterId, String url, boolean autoOpen, HashMap<String, Object> extras) {
        FeeDownloadManager.getInstance().downloadChapter(bookId, bookName, chapterId, url, autoOpen, extras);
    }

    @VersionCode(17110056)
    public static void fetchSameAudioInfo(String bookId) {
        RelateTingLoader.getInstance().loadRelated(bookId, null);
    }

    @VersionCode(17122056)
    public static void finishActivityBookBrowserTxt() {
        Activity_BookBrowser_TXT.finishBrowser();
    }

    @VersionCode(730)
    public static Spanned fromHtml(String source, int flags) {
        return ZyEditorHelper.fromHtml(source, flags);
    }

    /**
     * Parses with flags 3 and then returns toString(), so any spans are dropped and only the text
     * is returned.
     */
    @VersionCode(730)
    public static String fromHtmlOnlyHandleEmot(String source) {
        return ZyEditorHelper.fromHtml(source, 3).toString();
    }

    public static Spanned fromHtml(String source, int flags, int size) {
        return ZyEditorHelper.fromHtml(source, flags, size);
    }

    /**
     * Defaults: color -16777216, no logo, background -1, and a cache file named by the content's
     * hashCode. For "abc" the file is cache dir + "96354". Empty content uses the current millis,
     * so each call gets a new file.
     */
    @VersionCode(770)
    public static Bitmap generateQRImage(String content, int width, int height) {
        return generateQRImage(content, width, height, -16777216);
    }

    @VersionCode(770)
    public static Bitmap generateQRImage(String content, int width, int height, int color) {
        return generateQRImage(content, width, height, color, null);
    }

    @VersionCode(770)
    public static Bitmap generateQRImage(String content, int width, int height, int color, Bitmap logo) {
        return generateQRImage(content, width, height, -1, color, logo,
                new StringBuilder().append(PATH.getCacheDir())
                        .append(!TextUtils.isEmpty(content) ? content.hashCode() : System.currentTimeMillis()).toString());
    }

    /**
     * The bitmap is read back from filePath only after the generator reports success; null
     * otherwise.
     */
    @VersionCode(770)
    public static Bitmap generateQRImage(String content, int width, int height, int backgroundColor, int color, Bitmap logo, String filePath) {
        if (QrCodeGenerator.generate(content, width, height, backgroundColor, color, logo, filePath)) {
            return BitmapFactory.decodeFile(filePath);
        }
        return null;
    }

    /**
     * The full class name of the activity, or an empty string for null.
     */
    @VersionCode(17101856)
    public static String getActKey(Activity activity) {
        if (activity != null) {
            return activity.getComponentName().getClassName();
        }
        return "";
    }

    /**
     * Returns the live list itself, so a caller adding or removing through it changes what the
     * alarm relay calls.
     */
    @VersionCode(17414056)
    public static List<ProxyAlarmClockCallback> getAlarmClockCallbacks() {
        return alarmClockCallbacks;
    }

    @VersionCode(17200556)
    public static List<Integer> getAllBookIdInShelf() {
        return BookshelfSyncManager.getInstance().getShelfBookIds();
    }

    public static Context getAppContext() {
        return APP.getAppContext();
    }

    /**
     * Delegates to ImageBlur.doBlur with the given radius and scale.
     */
    public static Bitmap getBlurBitmap(Bitmap bitmap, int radius, int scale) {
        return ImageBlur.doBlur(bitmap, radius, scale);
    }

    /**
     * An empty bookId with an http URL is filled from the query keys bid, bookId and bookid, in
     * that order. For a URL whose query is bookid=7 the result is "7". Other input is returned
     * unchanged.
     */
    public static String getBookId(String bookId, String url) {
        if (TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(url) && url.startsWith("http")) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                bookId = uri.getQueryParameter("bid");
            }
            if (TextUtils.isEmpty(bookId)) {
                bookId = uri.getQueryParameter("bookId");
            }
            if (TextUtils.isEmpty(bookId)) {
                bookId = uri.getQueryParameter("bookid");
            }
        }
        return bookId;
    }

    @VersionCode(20060056)
    public static ReadHistoryModel getBookReadHistory(String bookId) {
        return ReadHistoryDbAdapter.getInstance().queryByBookId(bookId);
    }

    @VersionCode(730)
    public static String getClipTextFromSpanned(CharSequence text) {
        return ZyEditorHelper.getClipTextFromSpanned(text);
    }

    public static boolean getCloseCircleConfig() {
        return APP.closeCircleConfig;
    }

    @VersionCode(720)
    public static Activity getCurrActivity() {
        return APP.getCurrActivity();
    }

    @VersionCode(17416056)
    public static int getDgValue() {
        return DgConfig.value;
    }

    /**
     * Returns null for anything other than DOWNLOAD_INFO. Otherwise it returns {filePathName,
     * stopped, percentage}, with stopped true for status -1, 4 or 0.
     */
    public static Object[] getDownloadInfo(Serializable serializable) {
        if (DOWNLOAD_INFO.class.isInstance(serializable)) {
            DOWNLOAD_INFO info = (DOWNLOAD_INFO) serializable;
            int downloadStatus = info.downloadStatus;
            boolean stopped = downloadStatus == -1 || downloadStatus == 4 || downloadStatus == 0;
            return new Object[]{info.filePathName, stopped, info.mPercentage};
        }
        return null;
    }

    @VersionCode(25130056)
    public static long getExperienceTimeStampToReadPageScroll() {
        return TtsFreeDurationManager.getInstance().getExperienceTimeStamp();
    }

    @VersionCode(750)
    public static BaseFragment getFragment(String name, Bundle bundle) {
        return PageRouter.createFragment(name, bundle);
    }

    /**
     * For an ActivityBase: a top WebFragment gives its page key, any other top fragment its class
     * name. Anything else gives an empty string.
     */
    @VersionCode(17101856)
    public static String getFragmentKey(Activity activity) {
        if (activity instanceof ActivityBase) {
            CoverFragmentManager coverFragmentManager = ((ActivityBase) activity).getCoverFragmentManager();
            if (coverFragmentManager != null) {
                BaseFragment topFragment = coverFragmentManager.getTopFragment();
                if (topFragment != null && topFragment instanceof WebFragment) {
                    return ((WebFragment) topFragment).getPageKey();
                }
                if (topFragment != null) {
                    return topFragment.getClass().getName();
                }
            }
        }
        return "";
    }

    @VersionCode(17134056)
    public static int getGameDialogStytleTheme() {
        return R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert4;
    }

    @VersionCode(24017056)
    public static long getLaunElapsedTime() {
        return IreaderApplication.launchElapsedTime;
    }

    @VersionCode(23035056)
    public static long getLaunTime() {
        return IreaderApplication.launchTime;
    }

    /**
     * Calls a static getToken(Context, String) by reflection with app code "20", the same value
     * getPlatformOppoAPPCode returns. A missing class or any failure gives an empty string.
     */
    @VersionCode(750)
    public static String getOppoToken() {
        try {
            return (String) Class.forName("com.oppo.usercenter.sdk.AccountAgent")
                    .getDeclaredMethod("getToken", Context.class, String.class).invoke(null, getAppContext(), "20");
        } catch (Throwable e) {
            return "";
        }
    }

    @VersionCode(730)
    public static String getPackageName() {
        return APP.getPackageName();
    }

    public static String getPlugDir() {
        return PluginUtil.getPlugDir("");
    }

    @VersionCode(720)
    public static BaseFragment getPluginFragment(String name, Bundle bundle) {
        return PageRouter.createPluginFragment(name, bundle);
    }

    @VersionCode(25130056)
    public static long getReadConfigEffectMode() {
        return ConfigMgr.getInstance().getReadConfig().mBookEffectMode;
    }

    @VersionCode(20075056)
    public static int getRenderConfigPaddingLeft() {
        return ConfigMgr.getInstance().getReadConfig().buildRenderConfig().getPaddingLeft();
    }

    @VersionCode(23025056)
    public static String getSMBoxId() {
        return AntiFraudManager.getBoxId();
    }

    @VersionCode(742)
    public static long getServerTimeOrPhoneTime() {
        return Util.getServerTimeOrPhoneTime();
    }

    @VersionCode(660)
    public static String getShareClubUrl(String id) {
        return URL.appendURLParam(URL.URL_SHARE_CLUB_DETAIL + id);
    }

    @VersionCode(660)
    public static int getSharedStatus() {
        return Share.getInstance().getSharedStatus();
    }

    /**
     * Reads the speed saved by setSpeed, defaulting to 1.0.
     */
    @VersionCode(710)
    public static float getSpeed() {
        return SPHelper.getInstance().getFloat("key_voice_speed", 1.0F);
    }

    @VersionCode(17130056)
    public static GoldTasknd getTask(int taskId) {
        return GoldTaskManager.getInstance().getTask(taskId);
    }

    @VersionCode(17130056)
    public static int getTaskDialogGoldGifResource() {
        return R.drawable.task_dialog_gold;
    }

    @VersionCode(23020056)
    public static GoldTasknd getTaskNoCheckNet(int taskId) {
        return GoldTaskManager.getInstance().getTaskNoCheckNet(taskId);
    }

    @VersionCode(20040056)
    public static ReadGoldTask getTaskByOpenBookConfig(int bookId, String configKey) {
        return ReadTaskManager.getInstance().getTaskByKey(bookId, configKey);
    }

    @VersionCode(20020056)
    public static int getTimeSelectIndex() {
        return SPHelper.getInstance().getInt("sp_tts_time_selected", 0);
    }

    /**
     * An empty id or "0" returns 0 without querying the tracker.
     */
    @VersionCode(20040056)
    public static long getTodayListenReadDurationForBook(String bookId) {
        if (!TextUtils.isEmpty(bookId) && !bookId.equals("0")) {
            return ReadDurationTracker.getTodayListenDurationForBook(bookId);
        }
        return 0L;
    }

    @VersionCode(24019556)
    public static long getTodayPlayDuration() {
        return ReadDurationTracker.getTodayPlayDuration();
    }

    @VersionCode(20080056)
    public static long getTodayReadCommonDuration() {
        return ReadDurationTracker.getTodayReadDuration();
    }

    @VersionCode(25130056)
    public static long getTodayReadDurationForBook(String bookId, String type) {
        return ReadDurationTracker.getTodayDurationForBook(bookId, type);
    }

    public static long getTodayReadingTime() {
        return Util.getTodayReadingTime();
    }

    @VersionCode(20050056)
    public static int getTopInfoBarHeight() {
        return ConfigMgr.getInstance().getReadConfig().buildRenderConfig().getTopInfoBarHeight();
    }

    @VersionCode(24005056)
    public static String getUcUrl() {
        return URL.URL_UC_API_BASE;
    }

    public static String[] getUserPrefs() {
        return UserPrefsConfig.userPrefs;
    }

    @VersionCode(750)
    public static String getWorkDir() {
        return PATH.getWorkDir();
    }

    @VersionCode(17118056)
    public static boolean hasAssetVipPrivilege(boolean playFree, boolean checkAsset) {
        return TtsFreeDurationManager.getInstance().isPrivilegedWithOption(playFree, checkAsset);
    }

    @VersionCode(24004056)
    public static boolean hasPrivilege(boolean playFree, Map<String, String> params) {
        return TtsFreeDurationManager.getInstance().fillVipPrivilege(playFree, params);
    }

    public static void hideProgressDialog() {
        APP.hideProgressDialog();
    }

    public static Boolean isBooklistAdded(String bookId) {
        return PluginUtil.isBooklistAdded(bookId);
    }

    @VersionCode(17404056)
    public static boolean isDiffSceen() {
        return ScreenUtil.isDiffScreen;
    }

    @VersionCode(20060056)
    public static boolean isInVideoVipTime() {
        return TtsFreeDurationManager.getInstance().isInVideoVipTime();
    }

    @VersionCode(17404056)
    public static boolean isNeedLeftPadding() {
        return ScreenUtil.needLeftPadding();
    }

    @VersionCode(17404056)
    public static boolean isNeedTopPadding() {
        return ScreenUtil.needTopPadding();
    }

    @VersionCode(24003056)
    public static boolean isPrivilegeSwitchOpened() {
        return PrivilegeSwitch.isOpened();
    }

    @VersionCode(20070056)
    public static boolean isExistInBookshelf(String bookId, int type) {
        return DBAdapter.getInstance().queryIsExistInBookshelf(bookId, type);
    }

    @VersionCode(24019056)
    public static boolean isTransparentStatusBarAble(Activity activity, boolean isTransparent) {
        return StatusBarUtil.setLightStatusBar(activity, isTransparent) >= StatusBarUtil.MODE_DEFAULT;
    }

    /**
     * Both parse through JsonUtil; the deprecated parseArray and parseObject further down use the
     * JSON class instead.
     */
    public static final <T> List<T> jsonToArray(String json, Class<T> clazz) throws JSONCodeException, JSONException {
        return JsonUtil.toArray(json, clazz);
    }

    public static final <T> T jsonToObject(String json, Class<T> clazz) throws JSONCodeException, JSONException {
        return JsonUtil.toObject(json, clazz);
    }

    /**
     * Absent keys keep NoteBook's defaults, and present numeric values are parsed, so a malformed
     * number throws. The note list opens for result code 5 with the left-push animation.
     */
    public static void jumpIdea(ArrayMap<String, String> map) {
        NoteBook book = new NoteBook();
        book.mUnique = map.get("mUnique");
        if (map.get("mBookName") != null) {
            book.mBookName = map.get("mBookName");
        }
        if (map.get("mNotenums") != null) {
            book.mNotenums = Integer.parseInt(map.get("mNotenums"));
        }
        if (map.get("mMarknums") != null) {
            book.mMarknums = Integer.parseInt(map.get("mMarknums"));
        }
        if (map.get("mScaleNotenums") != null) {
            book.mScaleNotenums = Integer.parseInt(map.get("mScaleNotenums"));
        }
        if (map.get("mTotalNoteNum") != null) {
            book.mTotalNoteNum = Integer.parseInt(map.get("mTotalNoteNum"));
        }
        if (map.get("mLastUpdateTime") != null) {
            book.mLastUpdateTime = Long.parseLong(map.get("mLastUpdateTime"));
        }
        if (map.get("mBookType") != null) {
            book.mBookType = Integer.parseInt(map.get("mBookType"));
        }
        if (map.get("mReadpostion") != null) {
            book.mReadpostion = map.get("mReadpostion");
        }
        if (map.get("mReadpercent") != null) {
            book.mReadpercent = Float.parseFloat(map.get("mReadpercent"));
        }
        if (map.get("mEdit") != null) {
            book.mEdit = Boolean.parseBoolean(map.get("mEdit"));
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("NoteBook", book);
        startActivityOrFragmentForResult(APP.getCurrActivity(),
                PageRouter.buildPageUrl("BookNoteListFragment"), bundle, 5, false);
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    @VersionCode(710)
    public static void loadBookInfo(int bookType, int bookId, int flag, OnLoadBookInfoListener listener) {
        VoiceCache.loadAlbumInfo(bookType, bookId, flag, listener);
    }

    /**
     * Chapters load only for types 26 and 27; other types return without calling the listener.
     */
    @VersionCode(710)
    public static void loadChapterList(int bookType, int bookId, int page, int pageSize, OnChapterLoadListener listener, int flag) {
        if (bookType == 26 || bookType == 27) {
            VoiceCache.loadChapterList(bookType, bookId, page, pageSize, listener, flag);
        }
    }

    public static void login(Activity activity, Runnable runnable) {
        AccountHelper.login(activity, runnable);
    }

    @VersionCode(17124056)
    public static void login(Activity activity, Runnable onSuccess, Runnable onFail) {
        AccountHelper.login(activity, onSuccess, onFail);
    }

    /**
     * Opens login from the search entry. A non-null fragment starts it, so the result returns to
     * that fragment, otherwise the current activity does. No current activity means nothing opens.
     */
    public static void login(Fragment fragment, int requestCode) {
        if (APP.getCurrActivity() == null) {
            return;
        }
        Intent intent = new Intent(APP.getCurrActivity(), LoginActivity.class);
        intent.putExtra("LauncherBy", LauncherByType.SEARCH);
        if (fragment == null) {
            APP.getCurrActivity().startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_bottom_in, R.anim.options_panel_out);
    }

    /**
     * Builds the URL for the fixed bookstore plugin name.
     */
    @VersionCode(20020056)
    public static String makePluginUrl(String pluginName) {
        return PageRouter.buildPluginUrl("pluginwebdiff_djbookstore");
    }

    /**
     * The inverse of supportSetStatusBarMode.
     */
    @VersionCode(660)
    public static boolean needDrawStatusBarCover() {
        return !StatusBarUtil.isSystemStatusSupported();
    }

    @VersionCode(17310056)
    public static void notifyComplete(TaskAward award, ITaskUploadListener listener, String... cardNames) {
        GoldTaskManager.getInstance().reportAwards(award, listener, cardNames);
    }

    @VersionCode(20060056)
    public static void openBook(ReadHistoryModel model) {
        openBook(model, null);
    }

    /**
     * Books still downloading are ignored. Audio books open the club player page with reqType 26,
     * the album id parsed from bookId and the saved chapter and percent. Other kinds, cartoons
     * (type 28) and online books need a network, except text books whose file exists, which open
     * from that path.
     */
    @VersionCode(24009056)
    public static void openBook(ReadHistoryModel model, Bundle bundle) {
        if (model != null && !model.isDowning) {
            if (model.isTingOrAlbum()) {
                Bundle args = new Bundle();
                if (bundle != null) {
                    args.putAll(bundle);
                }
                args.putInt("reqType", 26);
                args.putInt("albumId", Integer.parseInt(model.bookId));
                args.putInt("audioId", model.chapIndex);
                args.putFloat("percent", model.percent);
                PageRouter.startPage(APP.getCurrActivity(),
                        PageRouter.buildPluginUrl("pluginwebdiff_djbookstore") + "/ClubPlayerFragment", args);
            } else if (model.isIxdaTra()) {
                if (Device.getNetType() == -1) {
                    APP.showToast(APP.getString(R.string.online_net_error_tip));
                    return;
                }
                ColdReadIxdaTraMgr.INSTANCE.openIxdaTra(model.bookId);
            } else if (model.type == 28) {
                if (Device.getNetType() == -1) {
                    APP.showToast(APP.getString(R.string.online_net_error_tip));
                    return;
                }
                CartoonHelper.setOpenFromHistory(true);
                // Returns the two-part position parsed from readposition; the cartoon opens at
                // those two values for that book.
                int[] position = CartoonUtil.parseReadPosition(model.readposition);
                CartoonUtil.openCartoonDefault(model.getBookIdInt(), position[0], position[1]);
            } else {
                Bundle args = new Bundle();
                if (bundle != null) {
                    args.putAll(bundle);
                }
                if (FILE.isExist(model.bookPath)) {
                    args.putString(Activity_BookBrowser_TXT.KEY_BOOK_PATH, model.bookPath);
                } else if (Device.getNetType() == -1) {
                    APP.showToast(APP.getString(R.string.online_net_error_tip));
                    return;
                }
                args.putInt(Activity_BookBrowser_TXT.KEY_CHAP_INDEX, model.chapIndex);
                args.putString(Activity_BookBrowser_TXT.KEY_READ_POSITION, model.readposition);
                BookOpener.openOnlineBook(model.getBookIdInt(), args);
            }
        }
    }

    @VersionCode(17136056)
    public static void openBookDetail(String bookId) {
        BookDetailOpener.openBookDetail(bookId);
    }

    @Deprecated
    public static final <T> List<T> parseArray(String json, Class<T> clazz) throws JSONCodeException, JSONException {
        return JSON.parseArray(json, clazz);
    }

    @Deprecated
    public static final <T> T parseObject(String json, Class<T> clazz) throws JSONCodeException, JSONException {
        return JSON.parseObject(json, clazz);
    }

    /**
     * RESET_STATUS, SET_FAILED and RESET_STATUS_SUPER_TEXT change state and return null.
     * GET_TASK_ID returns a Bundle with "taskId" and GET_IS_SUPER_TEXT one with "isSuperText". Any
     * other code returns null.
     */
    @VersionCode(17122056)
    public static Bundle performSuperCommentData(int action, Bundle bundle) {
        if (action == RESET_STATUS) {
            SuperTextManager.getInstance().resetStatus();
        } else if (action == SET_FAILED) {
            SuperTextManager.getInstance().setFailed(true);
        } else {
            if (action == GET_TASK_ID) {
                int taskId = SuperTextManager.getInstance().getTaskId();
                Bundle result = new Bundle();
                result.putInt("taskId", taskId);
                return result;
            }
            if (action == GET_IS_SUPER_TEXT) {
                Boolean isSuperText = SuperTextManager.getInstance().isSuperText();
                Bundle result = new Bundle();
                result.putBoolean("isSuperText", isSuperText);
                return result;
            }
            if (action == RESET_STATUS_SUPER_TEXT) {
                SuperTextManager.getInstance().resetSuperTextStatus();
            }
        }
        return null;
    }

    @VersionCode(17130056)
    public static boolean queryHasShowFirstCoin(String bookId) {
        return DBAdapter.getInstance().queryBookFirstCoinShow(bookId);
    }

    /**
     * Both queries are scoped to the current user name; the second one returns up to the given
     * count.
     */
    @VersionCode(23005056)
    public static ReadHistoryModel queryReadHistoryLastReadBook() {
        return ReadHistoryDbAdapter.getInstance().queryLastReadBook(Account.getInstance().getUserName());
    }

    @VersionCode(23015056)
    public static List<ReadHistoryModel> queryReadHistoryLastReadBook(int count) {
        return ReadHistoryDbAdapter.getInstance().queryLastReadBooks(Account.getInstance().getUserName(), count);
    }

    /**
     * Posts to the main thread through IreaderApplication, even when already on it.
     */
    @VersionCode(650)
    public static void runOnUiThread(Runnable runnable) {
        IreaderApplication.getInstance().runOnMainThread(runnable);
    }

    public static void setBookDownloadStatusChangedListener(BookDownloadListener listener) {
        DownloadReceiver.getInstance().setListener(listener);
    }

    @VersionCode(740)
    public static void setBottomInWindowAnim(Window window) {
        PluginUtil.setBottomInWindowAnim(window);
    }

    /**
     * keyId 0 is ignored. Otherwise the state is set and the key and current time are saved so the
     * launch state can be matched to them later.
     */
    @VersionCode(17139556)
    public static void setCurrentState(int state, long keyId) {
        if (keyId == 0L) {
            return;
        }
        LaunchStateManager.setState(state);
        SPHelperTemp.getInstance().setLong("state_recover_key_id", keyId);
        SPHelperTemp.getInstance().setLong("state_recover_time", System.currentTimeMillis());
    }

    @VersionCode(20020056)
    public static void setTimeSelectIndex(int index) {
        SPHelper.getInstance().setInt("sp_tts_time_selected", index);
    }

    /**
     * Sets both timing fields directly on VoicePlayer with no check.
     */
    @VersionCode(17124056)
    public static void setTimingByPlayChapter(int chapterNum, int chapterType) {
        VoicePlayer.getInstance().timingChapterNum = chapterNum;
        VoicePlayer.getInstance().timingChapterType = chapterType;
    }

    @VersionCode(17116056)
    public static void setVideoVipTime(int days) {
        TtsFreeDurationManager.getInstance().setVideoVipDays(days);
    }

    @VersionCode(25130056)
    public static void setWaitShowExpiredDialog(boolean wait) {
        TtsFreeDurationManager.getInstance().setWaitShowExpiredDialog(wait);
    }

    /**
     * A missing bookId is taken from the URL's query by getBookId before sharing.
     */
    @VersionCode(660)
    public static void shareBook(Context context, String url, String bookId, OnShareSuccessListener listener) {
        Share.getInstance().shareBook(context, getBookId(bookId, url), url, listener);
    }

    /**
     * Needs a current activity; without one nothing is shared.
     */
    @VersionCode(660)
    public static void shareBook(String url, String bookId, OnShareSuccessListener listener) {
        Activity currActivity = APP.getCurrActivity();
        if (currActivity == null) {
            return;
        }
        shareBook(currActivity, url, bookId, listener);
    }

    @VersionCode(770)
    public static void shareBook(Context context, String bookId, String url, String title, String content,
                                 OnShareSuccessListener listener) {
        Share.getInstance().shareBook(context, bookId, url, title, content, listener);
    }

    @VersionCode(660)
    public static void shareBookPic(String bookId, String bookName, String author, String comment, String picPath, int type) {
        ShareUtil.shareBookCommentPic(bookId, bookName, author, comment, "", picPath, type);
    }

    /**
     * Both the activity and the data must be non-null, otherwise no share UI is shown.
     */
    @VersionCode(720)
    public static void shareSubscribeDetail(Activity activity, JSONObject data) {
        if (activity != null && data != null) {
            UIShare share = new UIShare(activity);
            share.setShareData(ShareUtil.getSubscribeShareData(data));
            share.show();
        }
    }

    @VersionCode(770)
    public static void share(Activity activity, View view, MessageReq req, OnShareSuccessListener listener) {
        UIShare share = new UIShare(activity);
        share.setShareData(view, req, listener);
        share.show();
    }

    /**
     * Same as the overload above, but a result listener is also attached and the shown UIShare is
     * returned to the caller.
     */
    @VersionCode(78000)
    public static UIShare share(Activity activity, View view, MessageReq req, OnShareSuccessListener listener,
                                UIShare.ShareResultListener shareListener) {
        UIShare share = new UIShare(activity);
        share.setShareData(view, req, listener);
        share.setOnShareListener(shareListener);
        share.show();
        return share;
    }

    /**
     * Empty book ids return without a dialog. The host adapter's results go to the plugin
     * listener, and a null listener is allowed.
     */
    @VersionCode(610)
    public static void showAdd2BookListDialog(Context context, String bookIds, String[] names, IPluginAddBook2BookListListener listener) {
        if (StringUtil.isEmpty(bookIds)) {
            return;
        }
        APP.showAdd2BookListDialog(context, false, bookIds, names, new AlbumAdapter() {
            @Override
            public void onError() {
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onSuccess(int bookListId) {
                if (listener != null) {
                    listener.onSuccess(bookListId);
                }
            }
        });
    }

    public static void showAdd2BookListDialog(String bookIds, String[] names, IPluginAddBook2BookListListener listener) {
    }

    /**
     * Same wrapping as the view form: the listener gets the event id with the captured params, not
     * the dialog's object.
     */
    @VersionCode(610)
    public static void showAlertDialog(IPluginDefaultFooterListener listener, String title, String message, Context context, final Object... params) {
        AlertDialogController controller = new AlertDialogController();
        controller.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int eventId, Object obj) {
                if (listener != null) {
                    listener.onEvent(eventId, params);
                }
            }
        });
        controller.showDialog(context, title, message);
    }

    @VersionCode(20050056)
    public static void showBindAliPayDialog(Context context, String title, String content,
                                            BookBrowserFloatTaskBindAliPayDialog.OnBtnClickListener listener) {
        new BookBrowserFloatTaskBindAliPayDialog(context, title, content, listener).show();
    }

    public static void showProgressDialog(String text) {
        APP.showProgressDialog(text);
    }

    /**
     * A null listener uses the plain dialog; otherwise a cancel is passed back to the listener
     * with its param.
     */
    @VersionCode(650)
    public static void showProgressDialog(String text, IPluginOnDialogEventListener listener) {
        if (listener == null) {
            showProgressDialog(text);
        } else {
            APP.showProgressDialog(text, new APP.OnDialogEventListener() {
                @Override
                public void onCancel(Object param) {
                    listener.onCancel(param);
                }
            });
        }
    }

    /**
     * An ActivityBase shows its own dialog; any other activity uses APP's.
     */
    @VersionCode(640)
    public static void showProgressDialog(Activity activity, String text) {
        if (activity instanceof ActivityBase) {
            ((ActivityBase) activity).showProgressDialog(text);
        } else {
            APP.showProgressDialog(text);
        }
    }

    @VersionCode(20035056)
    public static void showTestDialog(String title, String content) {
    }

    @VersionCode(700)
    public static void shareDigestCard(Activity activity, DigestData data, View view) {
    }

    public static void startActivityOrFragment(Activity activity, String url, Bundle bundle) {
        PageRouter.startPage(activity, url, bundle);
    }

    /**
     * PageRouter gets the activity, URL, bundle and request code.
     */
    @VersionCode(650)
    public static boolean startActivityOrFragmentForResult(Activity activity, String url, Bundle bundle, int requestCode,
                                                           boolean withAnim) {
        return PageRouter.startPageForResult(activity, url, bundle, requestCode);
    }

    /**
     * forResult maps to request code 0, otherwise -1.
     */
    @VersionCode(17200556)
    public static boolean startActivityOrFragment(boolean forResult, Activity activity, String url, Bundle bundle, boolean withAnim) {
        return PageRouter.startPageInternal(true, activity, url, bundle, forResult ? 0 : -1, false);
    }

    /**
     * Does nothing for a null or finishing activity or a null fragment; otherwise the fragment is
     * pushed with the first argument false and request code 0.
     */
    @VersionCode(17112056)
    public static void startFragmentWithNoAnim(ActivityBase activity, BaseFragment fragment) {
        if (activity != null && !activity.isFinishing() && fragment != null) {
            activity.getCoverFragmentManager().startDyncFragmentForResult(false, fragment, 0);
        }
    }

    @VersionCode(730)
    public static void startSetting(Activity activity) {
        SettingsLauncher.start(activity);
        Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Ids of 0 or below are ignored. The user is signed into the query string, and the body is
     * posted without common parameters. For id 42 the body is books=[{"bookId":42}].
     */
    @VersionCode(17420056)
    public static void subscribeBook(int bookId) {
        if (bookId <= 0) {
            return;
        }
        IPluginHttpListener listener = new IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int eventType, Object data, Object... params) {
                if (eventType == HTTP_EVENT_ON_FINISH_STRING) {
                    String result = String.valueOf(data);
                    try {
                        new JSONObject(result).optInt("code", -1);
                    } catch (JSONException e) {
                    }
                }
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("usr", getUserName());
        addSignParam(params);
        String url = URL.URL_SUBSCRIBE + UrlBuilder.buildQuery(params, "");
        try {
            postUrlString(false, url, listener, null, "books=[{\"bookId\":" + bookId + "}]");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @VersionCode(17120056)
    public static void updateChapUnlockData(String bookId, String data) {
        // Both strings must be non-empty; the id is converted with Util.parseInt before the book
        // lookup.
        if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(data)) {
            // The store keeps the shown chapter ids by the book's file path.
            BookItem item = DBAdapter.getInstance().queryBookID(Util.parseInt(bookId));
            if (item != null && !TextUtils.isEmpty(item.mFile)) {
                UnlockChapterStore.getInstance().saveChapIds(item.mFile, data);
            }
        }
    }

    @VersionCode(20060056)
    public static void updatePrivileteInfo(int days, long lastPlayfreeTime, String readModeListenBookHourCount,
                                           String noAdBookShelf, String ixdaTraRemainCount, String vipType) {
        TtsFreeDurationManager.getInstance().addPrivilege(days, lastPlayfreeTime, readModeListenBookHourCount,
                noAdBookShelf, ixdaTraRemainCount, vipType);
    }

    /**
     * Inserts a history row only when none exists for the book. The type must be a numeric string,
     * or parsing throws, and the pinyin fields are filled before the insert.
     */
    @VersionCode(20060056)
    public static void updateReadHistory(Map<String, String> map) {
        if (ReadHistoryDbAdapter.getInstance().queryByBookId(map.get("bookId")) == null) {
            ReadHistoryModel model = new ReadHistoryModel();
            model.userId = getUserName();
            model.bookId = map.get("bookId");
            model.bookName = map.get("bookName");
            model.bookPath = map.get("bookPath");
            model.bookAuthor = map.get("bookAuthor");
            model.type = Integer.parseInt(map.get("type"));
            model.updateTime = System.currentTimeMillis();
            model.makePinYin();
            ReadHistoryDbAdapter.getInstance().insert(model);
        }
    }

    @VersionCode(17130056)
    public static void updateShowFirstCoin(String bookId, boolean show) {
        DBAdapter.getInstance().updateBookFirstCoinShow(bookId, show);
    }

    @VersionCode(17118056)
    public static void updateVoiceShowADTimeStamp(String key, String time) {
        // Both key and time must be non-empty, otherwise nothing is written.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(time)) {
            CommonDbAdapter.getInstance().updateVoiceShowAdTime(key, time);
        }
    }

    /**
     * Compresses the file from UploadIconHelper.getIconFile() before uploading it with the default
     * flow.
     */
    @VersionCode(650)
    public static void uploadIcon(ActivityBase activity) {
        UploadIconHelper.uploadIconDefault(activity,
                UploadIconHelper.compressIconPhoto(UploadIconHelper.getIconFile().toString()), true);
    }

    @Deprecated
    @VersionCode(17101856)
    public static void adShowEvent(Map<String, String> param, String planId, String adId) {
    }

    @VersionCode(17118056)
    public static String getAdAPPID(String key) {
        return "";
    }

    /**
     * Fixed dimming factor of 0.6 for night mode.
     */
    public static float getNightPercentDim() {
        return 0.6F;
    }

    @VersionCode(24005056)
    public static String getPlatformId() {
        return "501656";
    }

    @VersionCode(750)
    public static String getPlatformOppoAPPCode() {
        return "20";
    }

    @VersionCode(17100656)
    public static String getPrivilegeChangeBroatCastAction() {
        return "com.torbedor.iReader.dj.privilegeBroadCast";
    }

    /**
     * Listeners kept in mObservers through addMinute5Observer and removeMinute5Observer.
     */
    public interface IMinute5Listener {
        void onUpdate();
    }

    @VersionCode(660)
    public interface IDict {
        String generateBaikeSearchUrl(String word);

        void initDict(Context context, String path);

        String translateSupportBy();

        void translateWord(String word, TranslateWordListener listener);
    }

    /**
     * Asked by the HTTP helpers before they use a cached response; the params are the caller's
     * extra arguments.
     */
    public interface IPluginHttpCacheListener {
        <T> boolean isCacheAvailable(String url, Object... params);
    }

    /**
     * params carries the caller's extra arguments. For getUrlString(int, ...) it carries the final
     * request URL instead, and the sync getters pass none.
     */
    public interface IPluginHttpListener {
        <T> void onHttpEvent(int eventType, Object data, Object... params);
    }

    /**
     * onFail gets the caller's params, and onSuccess only gets a live bitmap whose cache key
     * matched the request.
     */
    public interface IPluginVolleyLoaderListener {
        void onFail(Object... params);

        void onSuccess(Bitmap bitmap, Object... params);
    }
}
