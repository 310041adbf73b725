package com.torbedor.iReader.read.ui;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.lifecycle.Observer;
import com.airbnb.lottie.LottieAnimationView;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import chapterend.RedEnvelopeChapterView;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIAdItemCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.View.box.PointOutFloatLayout;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.guide.GuidePopup;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.idea.ChapCommentDialog;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Core.Class.ReadCoreClass;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.TtsNew.ui.view.TTSDoubleClickTipsView;
import com.torbedor.iReader.read.TtsNew.ui.view.TTSReturnToTTSView;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.read.ui.bean.ColdBook;
import com.torbedor.iReader.read.ui.bean.RecommendBookBean;
import com.torbedor.iReader.task.gold.task.GoldTaskReadTimer;
import com.torbedor.iReader.task.gold.view.ReadTTSButtonLayout;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.task.read.ReadTaskProgressManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.RatingBar2;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.view.widget.dialog.CenterNotifyDialog;
import com.torbedor.iReader.ui.view.widget.guideListenAndRead.GuideListenAndReadView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.voice.entity.BookBrowserAudioBean;
import com.torbedor.iReader.voice.entity.Relation;
import ad.ChapterEndCoinView;
import ad.ChapterEndTaskView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import app.reading.net.UnlockChapterLoader;
import app.ads.TtsTimeDialogManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.bookshelf.manager.NotificationRemindManager;
import com.torbedor.iReader.core.serializedEpub.bean.FeeButton;
import com.torbedor.iReader.core.serializedEpub.bean.FeePreInfo;
import com.torbedor.iReader.core.serializedEpub.bean.LockInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderExt;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderRechargeBean;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.local.ui.ActivityLocalImage;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.SpecialPageView;
import app.idea.PercentIdeaDao;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;
import app.eyecare.PermissionUtils;
import app.voice.RelationHandler;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.AdapterView;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.EBK3ChapterItem;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.idea.IdeaExtra;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.floatView.FloatWindowHelper;
import com.torbedor.iReader.read.task.ReadTaskDialog;
import com.torbedor.iReader.read.task.ReadTaskRetainDialog;
import com.torbedor.iReader.read.task.ReadTaskRewardDialog;
import com.torbedor.iReader.threadpool.TaskExecutor;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import java.util.Map;
import java.util.UUID;
import app.ads.EditorSubmitManager;
import app.ads.RetainUsersManager;
import android.view.Gravity;
import com.torbedor.iReader.JNI.parser.SerialEpubChapterItem;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.ExperienceOpenBookManager;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.coldread.ContinueReadHelper;
import com.torbedor.iReader.bookshelf.item.ClosedBookInfo;
import com.torbedor.iReader.core.ebk3.EBK3ChapDownloadKey;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubHelper;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.bean.ReadUiBean;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.view.widget.dialog.CenterNotifyView;
import com.torbedor.iReader.ui.view.widget.dialog.ICenterNotifyListener;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowReadQuick;
import app.ixbebex.DrmTokenTask;
import app.newuser.NewUserDialogHelper;
import app.cloud.CloudSync;
import android.content.pm.ActivityInfo;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.guide.GuideConfig;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Config.Config_Read_Theme;
import com.torbedor.iReader.read.Config.ThemeEntry;
import com.torbedor.iReader.read.Config.UserStoreConfig;
import com.torbedor.iReader.read.Search.SearchItem;
import com.torbedor.iReader.read.task.ExitReadPopupData;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.task.BookRewardTask;
import com.torbedor.iReader.task.gold.task.GoldTask;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.iReader.ui.window.WindowReadSearch;
import app.reading.net.ReadFeeLoader;
import app.ads.EcpmLockManager;
import app.idea.ServerIdeaDao;
import app.idea.ServerIdeaNumDao;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.ViewParent;
import com.torbedor.iReader.JNI.JNIHandler;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.read.Book.ReadBookDbImpl;
import com.torbedor.iReader.task.AddBookShelfTaskReporter;
import com.torbedor.net.HttpChannel;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import app.ads.ChapterAdCache;
import android.annotation.SuppressLint;
import android.content.IntentFilter;
import androidx.annotation.Nullable;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorLogger;
import com.torbedor.iReader.account.ui.ReadTimeManager;
import com.torbedor.iReader.read.task.RecBookFetcher;
import com.torbedor.iReader.read.ui.chap.ChapterListController;
import com.torbedor.iReader.read.util.ChapterStatsReporter;
import com.torbedor.iReader.tools.ErrorReporter;
import com.torbedor.iReader.ui.extension.view.listener.ExtensionItemListener;
import com.torbedor.iReader.ui.extension.view.listener.OnWindowCloseListener;
import com.torbedor.iReader.ui.window.WindowAdjustStyle;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;
import app.gold.ContinueReadCoinManager;
import app.privilege.TtsFreeDurationManager;
import java.io.File;
import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.ad.video.VideoClickRewardReporter;
import com.torbedor.iReader.core.fee.FeeTask;
import com.torbedor.iReader.core.fee.FeeZhiFuBao3;
import com.torbedor.iReader.core.fee.WeixinFee;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.plugin.Dict2Plugin;
import com.torbedor.iReader.plugin.DictPlugin;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.thirdAuthor.PayHelper;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;
import app.ixbebex.ReadOrderTaskManager;
import org.json.JSONTokener;
import vip.VipConfigManager;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.widget.ImageView;
import androidx.fragment.app.FragmentActivity;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.core.ebk3.ChapDownloadProgressListener;
import com.torbedor.iReader.core.ebk3.ChapDownloadProgress;
import com.torbedor.iReader.core.serializedEpub.bean.IxbeBexFeeInfo;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.ParagraphExpressionManager;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.read.Book.Ebk3Book;
import com.torbedor.iReader.read.Book.SerializedEpubBook;
import com.torbedor.iReader.read.task.ParagraphCoinTask;
import com.torbedor.iReader.read.task.TaskReportFetcher;
import com.torbedor.iReader.read.task.TaskResultCallback;
import app.ixbebex.FeeDispatcher;
import app.push.UrlBuilder;
import app.reading.net.WatchRewardRequester;
import android.content.res.Configuration;
import com.torbedor.iReader.JNI.reflect.JNIPaintInfobar;
import com.torbedor.iReader.module.idriver.ad.AdHelper;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.ui.bookEnd.BookEndRecommendBookView;
import com.torbedor.iReader.read.ui.chap.BookmarkAdapter;
import com.torbedor.iReader.read.ui.chap.ChapterBaseAdapter;
import com.torbedor.iReader.read.ui.chap.ChapterNotesListener;
import com.torbedor.iReader.read.ui.chap.NotesAdapter;
import app.task2.TaskObservable;
import app.task2.TaskObserver;
import app.reading.net.ReadStatusFetcher;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.module.proxy.CommonProxy;
import com.torbedor.iReader.read.Config.ConfigReadLayout;
import com.torbedor.iReader.read.Config.ConfigReadStyle;
import com.torbedor.iReader.task.gold2.bean.ComponentGuideTactic;
import com.torbedor.iReader.ui.view.widget.RoundImageView;
import com.torbedor.iReader.ui.window.WindowReadCustomDistance;
import com.torbedor.widge.widget.WidgetUtil;
import app.cloud.CloudBookHelper;
import app.reading.net.RewardVideoReporter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.AppStrings;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.task.gold.task.ITimingProgress;
import com.torbedor.iReader.tools.ScreenUtil;
import app.openbook.OpenBookSilentUploader;
import app.readhistory.ReadHistoryDbAdapter;
import android.annotation.TargetApi;
import android.provider.Settings;
import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.SPCartoonStore;
import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.read.task.ExitReadDialog;
import com.torbedor.iReader.read.util.TTSilentSDownloadManager;
import com.torbedor.iReader.tools.DATE;
import org.jetbrains.annotations.NotNull;
import android.Manifest;
import android.os.Build;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.cloud3.vo.BookNoteData;
import com.torbedor.iReader.read.TtsNew.ui.view.BottomDialogContentView;
import com.torbedor.iReader.ui.view.CheckDialogListener;
import app.voice.AudioPlayEntryUtils;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.idea.bean.ParagraphEmoji;
import com.torbedor.iReader.idea.bean.ParagraphExpression;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.ui.window.WindowReadHighlight;
import com.torbedor.iReader.widget.LoginGuideController;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.core.ebk3.FeeDownloadManager;
import com.torbedor.iReader.widget.ShortcutHelper;
import event.EventIds;
import android.net.Uri;
import com.torbedor.iReader.task.gold.view.GoldCoinView;
import com.torbedor.report.ReportManager;
import com.torbedor.report.report.ReportField;
import reading.report.GiftEventReporter;
import app.openbook.BookFileChecker;
import app.privilege.PrivilegeSwitch;
import androidx.collection.SimpleArrayMap;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.reflect.TypefaceManager;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.read.ui.bean.JumpWithRecordInfo;
import com.torbedor.iReader.ui.extension.view.listener.ProgressChangeListener;
import com.torbedor.iReader.ui.window.WindowGravity;
import android.content.SharedPreferences;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.ui.BookshelfDrawables;
import com.torbedor.iReader.core.ebk3.ChapterCacheManager;
import com.torbedor.iReader.read.ui.bean.BdRequestParam;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityManager;
import com.torbedor.iReader.ui.window.ListenerAutoScroll;
import com.torbedor.iReader.ui.window.WindowAutoScroll;
import com.torbedor.iReader.ui.window.WindowReadType;
import java.util.concurrent.CopyOnWriteArrayList;
import com.torbedor.iReader.core.drm.DRMHelper;
import com.torbedor.iReader.core.drm.TimeStampCallback;
import com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes;
import com.torbedor.iReader.ui.window.WindowReadBright;
import com.torbedor.iReader.ui.window.WindowReadBrightNew;
import android.util.Log;
import com.torbedor.iReader.ui.window.ListenerFont;
import com.torbedor.iReader.ui.window.WindowReadProgress;
import android.graphics.PointF;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;
import android.graphics.Color;
import android.text.ClipboardManager;
import android.widget.ScrollView;
import com.torbedor.iReader.read.HighLine.TaggingLayout;
import com.torbedor.iReader.read.HighLine.TaggingView;
import com.torbedor.iReader.tools.SystemBarChecker;
import com.torbedor.iReader.ui.window.WindowReadMenuSetting;
import com.torbedor.iReader.ui.window.WindowSite;
import app.threadpool.FetcherExecutor;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.read.HighLine.TaggingViewExtended;
import app.idea.ParagraphIdeaDao;
import android.util.Pair;
import com.torbedor.iReader.JNI.runtime.JNIAdItemLifeCycle;
import com.torbedor.iReader.app.AppForegroundTracker;
import com.torbedor.iReader.app.AppForegroundListener;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;
import com.torbedor.iReader.ui.extension.view.PinchImageView;
import java.io.UnsupportedEncodingException;
import app.bookfile.FileUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import ad.ThirtyTaskChapterEndView;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.read.task.ReadTaskListener;
import com.torbedor.iReader.read.ui.bean.EpubConvertError;
import com.torbedor.iReader.read.ui.bean.RecommendBookInfo;
import com.torbedor.iReader.ui.view.quitread.RecommendBookAdapter;
import com.torbedor.iReader.ui.view.quitread.RecommendBookListView;
import cache.CacheManager;
import android.view.ViewConfiguration;
import com.torbedor.iReader.read.task.RedEnvelopesDataManager;
import com.torbedor.iReader.cartoon.CartoonReader;
import com.torbedor.iReader.tools.SpeedCoinSwitch;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.window.WindowControl;
import app.ixbebex.IxbeBexDownloadTask;
import com.torbedor.iReader.JNI.ui.JNIMessageInts;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.core.serializedEpub.bean.DownloadInfo;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.read.ui.bean.PayInfoBean;
import com.torbedor.iReader.read.util.ReadTouchTracker;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityPanel;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowManager;
import com.torbedor.iReader.ui.window.WindowReadMenu;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import app.ixbebex.SerializedEpubDownloadTask;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.online.OnlineDataManager;
import reader.chapter.TopicInfo;
import ad.ChapterRedEnvelopeView;
import app.gold.GoldStatusFetcher;
import com.torbedor.iReader.read.TtsNew.TTSPlayerPresenter;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.ui.view.bookCityWindow.AnimationStateListener;
import com.torbedor.iReader.ui.view.bookCityWindow.WebStateListener;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowChangeListener;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowEventListener;
import android.view.WindowInsets;
import com.torbedor.iReader.core.serializedEpub.bean.OrderExt;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.read.util.ReadUtil;
import com.torbedor.iReader.task.ReadStateListener;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.ui.window.WindowUIChapList;
import gold.task.GoldTaskManager;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.JNI.runtime.JNIAdItemParams;
import com.torbedor.iReader.JNI.runtime.RecordJNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.crashcollect.CrashCollector;
import com.torbedor.iReader.read.task.ChapterEndTask;
import com.torbedor.iReader.task.read.ReadTaskProgressLayout;
import com.torbedor.iReader.voice.media.VoicePlayer;
import ad.ChapterEndTaskAd;
import ad.RedEnvelopeAdItem;
import ad.ThirtyTaskAdItem;
import ad.TopBannerAd;
import app.gold.GoldChapterEndBean;
import com.torbedor.iReader.adThird.SensorsTracker;
import chapterad.ChapterAdHelper;
import java.util.Arrays;
import android.widget.CheckBox;
import com.torbedor.iReader.adThird.AdReportInfo;
import adconfig.AdConfigSwitch;
import java.io.FilenameFilter;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.read.TtsNew.listener.TTSEntryCallback;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import java.lang.reflect.Field;
import com.torbedor.iReader.read.task.ReadTaskConfig;
import com.torbedor.iReader.task.ReadTimerListener;
import org.json.JSONArray;

import com.torbedor.iReader.plugin.BaseTask;
import com.torbedor.iReader.read.task.BookTaskConfig;
import com.torbedor.iReader.read.task.ChapterTaskConfig;
import com.torbedor.iReader.cloud3.vo.CloudNoteBookCallback;
import com.torbedor.iReader.tools.FontDownloadChecker;
import com.torbedor.iReader.tools.GzipUtil;
import com.torbedor.iReader.read.ui.BaseGoldDrawable;
/**
 * Reader screen fragment. Through its interfaces it also acts as the EPUB font-switch observer,
 * the JNI event callback and the token loader. Its fields hold reading, ad, task and UI state for
 * one open book.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader {


    /**
     * Inner, non-static handler, so it can reach readTimer and handleEngineMessage of the owning
     * fragment.
     */
    private class ReadDurationHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Only message 210001 pauses the read timer. The pause is skipped when no timer exists
            // yet.
            if (msg.what == 210001) {
                if (readTimer != null) {
                    LOG.D(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]", "当前页一分钟后调用了pause，当前计时暂停");
                    readTimer.pause();
                }
            }

            // Every message reaches handleEngineMessage, 210001 included, so the pause above is in
            // addition to the normal handling, not instead of it.
            handleEngineMessage(msg);
        }
    }


    /**
     * Static and holding only a WeakReference, so a pending chapter-id load never keeps the
     * fragment reachable after it is gone.
     */
    static class ConfigChangeListener implements com.torbedor.iReader.idea.IdeaManager.ChapterIdsCallback {
        private WeakReference<BookBrowserFragment> fragmentRef;

        public ConfigChangeListener(BookBrowserFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onChapterIdsLoaded(boolean success, ArrayList<Integer> chapterIds) {
            // The callback may arrive after the fragment was collected or before layoutCore
            // exists. Any of those cases makes it a no-op.
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().layoutCore != null) {
                // The change is applied only when the loaded ids include the current
                // chapterIndex3. While chapterIndex3 is still -1, it applies only if the list
                // holds -1.
                if (chapterIds.contains(fragmentRef.get().chapterIndex3)) {
                    fragmentRef.get().layoutCore.applyConfigChange();
                }
            }
        }
    }


    /**
     * One instance can be posted many times. The index is read when run() executes, so calling
     * setIndex again before it runs changes which page is removed. If setIndex was never called,
     * the index is 0.
     */
    public class DelayedIndexRunnable implements Runnable {
        private int index;

        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public void run() {
            removePatchPageAt(index);
        }
    }


    /**
     * Static, so a posted instance holds no reference to a fragment.
     */
    public static class BookItemRunnable implements Runnable {
        private Integer bookId;

        public Integer getBookId() {
            return bookId;
        }

        public void setBookId(Integer bookId) {
            this.bookId = bookId;
        }

        /**
         * setBookId must be called with a non-null id before this runs. Unboxing a null Integer
         * throws NullPointerException.
         */
        @Override
        public void run() {
            com.torbedor.iReader.Entrance.EntranceHelper.onBookItem(DBAdapter.getInstance().queryBookID(getBookId().intValue()));
        }
    }

    private static final int INVALID_INDEX = -1;

    private static final int MODE_NORMAL = 0;

    private static final int MODE_SPECIAL = 1;

    /**
     * These static flags are shared by every BookBrowserFragment instance. They outlive any single
     * fragment for the life of the process.
     */
    public static boolean isFirstLaunch;

    public static boolean showGuideFlag;

    public static boolean autoTurnFlag;

    public static final String DICT_DIR = "dict";

    public static final String DICT_FILE_NAME = "dict.utf8.xdb";

    public static final String IGNORE_TF_ENGINE_FAIL_KEY = "ignoreTFEngineFail";

    public static String readEndAdViewName = "ad_read_end_view_main";

    public static boolean isReadEndPending;

    public static boolean isReadEndShown;

    /**
     * Static, so the value set by one fragment is still seen by the next one opened in the same
     * process.
     */
    private static long lastTurnTime = -1L;

    /**
     * 60000 ms is 60 seconds.
     */
    private static final int INTERVAL_POPUP_MS = 60000;

    /**
     * 2000 ms is 2 seconds.
     */
    private static final int SERVER_POLL_SHORT_MS = 2000;

    /**
     * 35000 ms is 35 seconds. The second delay below is 65 seconds, 30 seconds after this one.
     */
    private static final int DELAY_POPUP_FIRST_MS = 35000;

    private static final int DELAY_POPUP_SECOND_MS = 65000;

    private BookHighLight bookHighLight;


    private AbsWindow menuWindow;

    private String readSource;

    private long openStartTime;

    private String chapterNameCache;

    private long lastAdShowTime;

    UnlockChapterLoader pluginLoader;

    private Observer<MsgLiveData.MsgData<com.torbedor.iReader.read.ui.bean.ReadUiBean>> uiDataObserver;


    private int adRetryCount;

    private TaskReportFetcher coinTask;

    private BookNoteData cloudProgress;
  //电子书路径
    private ReadDurationTracker readTimer;

    private int adShowCount;

    SystemBarTintManager systemBarTint;

    private GoldTaskReadTimer goldReadTask;

    private Dialog shareDialog;

    private boolean isNotifySettingClicked;

    private boolean isReadTaskShowing;

    private GalleryManager galleryManager;

    private gold.task.GoldTaskManager goldTaskCenter;


    private boolean isLoadFailed;

    private BookBrowserAudioLayout audioLayout;

    private boolean isVideoMode;

    private boolean hasMagazineFlag;

    private int adPageIndex;

    private boolean isDownloadRewarded;

    private ValueAnimator audioAnimator;

    private boolean hasAutoGoneOnce;

    private int adChapterIndex;

    private boolean ideaGuideShown;

    private boolean isAudioLayoutShown;

    public String bookType = "";

    private boolean isAudioLayoutAnimating;

    String errorDetail;

    ChapterRecBookManager.RecordBookInfo recordBookInfo;

    private CenterNotifyDialog rewardDialog;

    BookBrowserAudioBean audioBean;

    String bookId;

    private int adRequestPage;

    TTSDoubleClickTipsView ttsDoubleClickTips;

    private long lastStartTime;


    boolean isBookOpened = false;

    private FrameLayout bottomLayout;

    private TTSReturnToTTSView returnToTtsView;

    private LinearLayout goldTaskLayout;

    private boolean isOpenCancelled = false;

    private FrameLayout topAdLayout;

    private long lastDictTime;

    private RecommendBookBean recommendBook;

    private LottieAnimationView goldLottieView;

    private boolean needsBottomOffset;

    private FrameLayout chapterAdLayout;

    private String adParkPosition;

    private ReadTTSButtonLayout ttsButtonLayout;

    //各章节显示的章末视图
    private SparseArray<SpecialPageView> chapterAdViews;

    private AdProxy adProxy;

    private Runnable delayedRunnable;

    private GoldCoinView goldCoinView;

    private boolean cloudDirty;

  /**
   * Starts at -1, so ConfigChangeListener applies no change until this holds an index contained in
   * ids.
   */
    int chapterIndex = -1;

    private IAdView adViewBook;

    private com.torbedor.iReader.app.ScreenHelper screenHelper;

    private ReadTaskConfig taskManagerItem;

    private ReadTaskProgressManager readTaskProgressManager;

    private boolean hasRelation;

    private String lastPageIndexChapter;

    private IAdView bottomAdView;

    private boolean chapterLockedByFee;

    private PointOutFloatLayout pointOutLayout;

    public String bookFormat;

    private IAdView bookEndAdView;

    private boolean bookLockedByFee;

    private boolean isFeeChecking2;

    boolean isHasSelected;

    ReadMenu_Bar readMenuBar;

    private IAdView infoAdView;

    private boolean hasPendingJump;

    private int skinId;

    public LayoutCore layoutCore;

    private AbsWindow settingWindow;

    private IAdView adViewTop;

    public ConfigChanger configChanger;

    private boolean isLoading;

    private IAdView videoAdView;

    HighLighter highLighter;

    private int totalCoin;

    private BookBrowserHelper endPageWindow;

    private Searcher searcher;


    // ---- Ideas & Social ----
    IdeaManager ideaManager;

    private IAdView adView;

    private ChapterEndTaskView chapterEndTaskView;

    private com.torbedor.iReader.idea.IdeaRequester ideaRequester;

    private boolean chapterAdLoading;


    private boolean isFeeChecking;

    private boolean hasGotoPage;

    private ad.ThirtyTaskChapterEndView thirtyTaskChapterEndView;

    com.torbedor.iReader.idea.IdeaLoader ideaLoader;

    private long curOpenReadDuration;

    private long lastPressTime;

    private ad.ChapterRedEnvelopeView chapterRedEnvelopeView;


    private Relation relation;

    private RectF adRect;

    private JNIAdItem[] adItems;

    private IAdView cvrTasteReadAd;

    private boolean hasResumed;

    ConfigChangeListener configChangeListener;

    private boolean isFirstRead;

    private JNIAdItem videoAdItem;

    private AlertDialog alertDialog;

    private com.torbedor.iReader.read.ui.bean.ChapterRecommendBean chapterRecommend;

    private boolean epubConverted;

    private Dialog loadingDialog;

    private View.OnKeyListener keyListener;

    private UnlockActionListener unlockListener;

    public long readDuration;

    boolean eyeProtectPending;

    private JNIDividePageCallback dividePageCallback;

    private boolean isPaused2;

    GuideListenAndReadView guideListenAndReadView;

    boolean isDrawing;


    private JNINavigationCallback navigationCallback;

    private boolean isChapterListOpened;

    private player.state.PlayStateListener playStateListener;


    private BroadcastReceiver broadcastReceiver;

    private int lastKeyInput;

    boolean isPendingLogin = false;

    private boolean isVertical;

    private GestureDetector gestureDetector;

    private AlertDialog alertDialog2;

    boolean isTtsReserve;

    private String coldBookId;

    public BookView bookView;

    private IdeaGuideView ideaGuideView;

    boolean autoTurnAfterAd;

    private boolean isDictSearching;



    private boolean isRecordBookShown;

    private boolean isIdeaCircleEnabled;


    private boolean isMessageLocked;

    String bookUrl;


    private com.torbedor.iReader.read.ui.bean.ReadBottomBean bottomBean;

    private View.OnLayoutChangeListener layoutChangeListener;

    private NightShadowBookBrowserFrameLayout nightShadowLayout;

    private boolean needDownloadReward;

    private int chapChangeCount;

    private boolean recordBackHandled;

    private com.torbedor.iReader.ui.view.FloatTipView floatTipView;

    private boolean isReaderActive;

    private ChapterListController chapterController;
//页高
    boolean needReload;

    private GoldTasknd goldTaskBean;

    private long startTime;

    private boolean isFirstOpenGuide;

    private boolean isOpenFinished;

    private LayoutInflater layoutInflater;

    private boolean pluginCallbackSet;

    boolean fallbackFlag;

    private String chapterPathForDownload;

    private Dialog deleteDialog;

    private boolean hasGoneOnce;

    private String bookName;

    private boolean pluginAvailable;

    /**
     * Static, so the value is shared by every instance of this fragment.
     */
    public static boolean isReloadPage = false;

    private boolean ttsListenMode;

    private boolean deleteDialogShown;

    private boolean platformActivateFlag;

    private String bookChapName;

    private com.torbedor.iReader.plugin.PluginLoadListener pluginLoadListener;

    private long adParkTime;

    public String bookPath;

    private String lastDiffPageChapter;

    private com.torbedor.iReader.plugin.PluginInstaller pluginInstaller;

    private long lastActiveTime;

    public LoginGuideController bottomPopup;

    private CommonWindow commonWindow;

    public String forwardBillboard;

    private String taskPlatformId;

    private String lastChapterTitle;

    private boolean hasResolvedExit;

    private ChapCommentDialog chapCommentDialog;

    private WindowWebView webWindow;

    public String fromPage;

    private String tokenReceive;

    private WindowBase fontWindow;

    private float touchDownX;

    private int adItemId;

    private boolean isChapterCached;

    private WindowBase brightnessWindow;

    private int viewPagerPageIndex;

    public long readTaskId;

    private int countdownSeconds;

    private WindowBase currentWindow;

    private float touchDownY;

    private WindowCustomBackgroundTheme backgroundThemeWindow;

    private FrameLayout readBottomLayout;

    Activity_BookBrowser_TXT activity;

    private long lastTouchTime;

    private ReadDurationHandler readDurationHandler;

    private boolean isFullScreen;

    private AbsWindow lightWindow;

    boolean isCurrPageByAuto;

    private boolean adRemovePatch;

    /**
     * Set elsewhere and consumed when the read menu closes.
     */
    boolean brightnessChanged = false;

    boolean chapterFeePending = false;


    public static boolean isExitingReader = false;


    boolean isCountdownActive;


    private Rect pageRect;


    /** 书籍实体 */
    public BaseBook book;

    private AbsWindow ttsWindow;

    private GuidePopup guideView;

    private MsgLiveData<EpubConvertError> msgLiveData;

    /**
     * Both page indexes start at -1 until a page is recorded.
     */
    private int pageIndex = -1;

    private int lastPageIndex = -1;

    /**
     * A single Time instance created per fragment and reused, rather than one per use.
     */
    private Time time = new Time();

    boolean isMenuShowing = false;

    private MotionEvent downEvent = null;

    public MotionEvent lastEvent = null;

    private MotionEvent moveEvent = null;

    /**
     * Fee HTML is allowed for every chapter by default; see onLoadFeeHtml.
     */
    boolean feeEnabled = true;

    boolean isClickMenuRequest = false;

    /**
     * Created with the fragment, so this field is non-null from construction onward.
     */
    private ReadCoreClass openErrorInfo = new ReadCoreClass();

    private boolean firstOpen = true;

    private boolean hasGestures = false;

    /**
     * Starts as an empty string, not null.
     */
    public String cachedChapterName = "";

    private ArrayMap<String,String> extraParams = new ArrayMap<>();

    private boolean isSwitchingChapter = false;

    /**
     * Starts at 1, unlike the other chapter indexes here, which start at -1.
     */
    private int lastChapterIndex = 1;

    /**
     * Package-private so ConfigChangeListener can read it through its weak reference.
     */
    int chapterIndex3 = -1;


    /**
     * -1 until a chapter is stored.
     */
    int chapterIndex4 = -1;

    boolean isChapterPaying = false;

    boolean isAutoBuy = false;

    int toastWhat = -1;

    /**
     * Four entries, all zero until set.
     */
    private int[] defaultPadding = {0, 0, 0, 0};

    /**
     * 6 dp converted once, when the fragment instance is constructed.
     */
    private int infobarGap = Util.dipToPixel2(6);

    private int pageAddUpCount = 0;

    private boolean isDrawCompleted = false;

    /**
     * Starts true, so the first draw of a fragment can be told apart from later ones.
     */
    private boolean isFirstDraw = true;

    private int lastDownloadChap = -1;

    private int adPageNum = -1;

    private int adReqId = 0;

    private boolean isAdEnabled = true;

    private TtsTimeDialogManager ttsTimeDialogManager = new TtsTimeDialogManager();

    /**
     * Final with no initializer, so every constructor must assign screenWidth and screenHeight
     * exactly once.
     */
    private final int screenWidth;

    private final int screenHeight;

    private ReadStateListener readTaskHolder;

    private TtsCallback ttsCallback;

    private boolean isTtsStarted;

    private boolean isAdShowing;

    private boolean isChapterEndShown;

    private boolean isBookEndShown;

    private boolean isRecommendShown;

    private boolean isRecommendLoaded;

    private ads.AdTimeRecorder adTimeRecorder;

    private int recommendPosition;

    private String recommendBookId;

    private String recommendSource;

    boolean isGuideShowing;

    private boolean isTtsGuideShown;

    private boolean isListenGuideShown;

    private boolean isDoubleClickTipsShown;

    boolean isScreenLocked;

    private Rect infoBarRect;

    private boolean isInfoBarHidden;

    boolean isRedEnvelopeShown;

    boolean isRedEnvelopeLoaded;

    private SparseArray<com.torbedor.iReader.ui.view.FloatTipView> floatTipViews;


    private List<Integer> pageIndexes;

    private reward.RewardHelper.Callback rewardCallback;

    private com.torbedor.iReader.read.task.ReadTaskScheduler readTaskScheduler;



    private SparseArray<RedEnvelopesTask> redEnvelopeTasks;

    boolean isRedEnvelopeEnabled;

    private BookItemRunnable bookItemRunnable;

    private int coldBookCount;

    private Runnable refreshRunnable;

    private ColdBook coldBook;

    public DelayedIndexRunnable pageIndexRunnable;

    private Runnable hideAdRunnable;

    private Runnable hideNavRunnable;

    private Runnable adResetRunnable;

    boolean isColdBookShown;

    Runnable delayHideRunnable;

    private ReadDialogHelper.Listener dialogListener;


    private Runnable openLocalImageRunnable;

    private chapfee.FeeHelper.Listener feeListener;


    private JNIAdItemCallback adItemCallback;

    private com.torbedor.iReader.ui.view.bookCityWindow.WindowStateListener windowStateListener;

    private com.torbedor.iReader.ui.view.bookCityWindow.WindowCloseListener windowCloseListener;

    private com.torbedor.iReader.ui.view.bookCityWindow.WindowLoadListener windowLoadListener;

    private com.torbedor.iReader.ui.view.bookCityWindow.WindowActionListener windowActionListener;

    private comment.view.CommentListener commentListener;






    private ActionObservable.ActionReceiver ideaActionReceiver;

    private boolean isListenBarShown;

    private int listenBarOffset;

    private boolean isAudioPlaying;

    private boolean isAudioPaused;

    private int goldTaskProgress;

    boolean isGoldTaskShown;

    boolean isGoldTaskLoaded;

    /**
     * Final with no initializer, so it must be assigned in every constructor and cannot be
     * replaced afterwards.
     */
    private final PageView.AdPageVideoBitmapCallback adPageVideoBitmapCallback;

    private ReadEndHelper.Callback readEndCallback;


    private RatingBar2.OnRatingChangeListener ratingChangeListener;


    /**
     * The views are held weakly, so get() on any entry may return null once a view has been
     * collected. Check each entry before use.
     */
    private SparseArray<WeakReference<FlyoutButtonView>> flyoutViews;




    private com.torbedor.iReader.ui.view.FloatTipView.Callback floatTipCallback;


    private int orientation;

    public float readProgress;

    private int lastPositionMs;

    private BookHighLight highLight;

    private BookshelfPopup bookshelfPopup;

    private boolean isTouchMoving;

    private boolean hasUrl;

    private String bookTitle;

    private BaseGoldDrawable goldView;

    boolean needLogin;

    private IAdView adViewPageAlt;

    private boolean needReloadPage;

    private boolean needReloadChapter;

    private String bookAuthor;

    String bookKey;

    private WindowBase windowBase;

    private boolean activeFlag;
//阅读View
    private FrameLayout rootLayout;

    private MotionEvent lastMotionEvent = null;

    private boolean canSend = true;

    private final int delayMs;

    private final int maxDelayMs;

    private boolean autoReadStarting;

    private boolean isAutoScroll;

    private boolean isSelecting;

    private EcpmLockManager chapterUnlockManager;

    private int newChapterCount;

    private String fromSource;

    private String chargingType;

    boolean isBookReady;

    private boolean autoStartListenRead;

    private boolean hasShownGuide;

    boolean isPageRefreshing;

    private Rect adPadding;

    private boolean isPageAdLoaded;

    boolean isExiting;

    private final ScreenshotObserver.ShareCallback observer;

    private com.torbedor.iReader.read.task.ReadTaskListener adTaskListener;

    boolean isRedEnvelopeShowing;

    private BookIdRunnable bookIdRunnable;

    private Runnable countdownRunnable;

    boolean delayPosted;

    Runnable hideBarRunnable;

    private BookshelfPopup.Callback bookshelfPopupCallback;

    private PermissionUtils.PermissionCallback collectionCallback;

    private BookCityPanel bookCityCallback;

    private com.torbedor.iReader.ui.view.bookCityWindow.JsCallCallback jsCallCallback;

    private com.torbedor.iReader.ui.view.bookCityWindow.AnimationStateListener circleAnimCallback;

    private com.torbedor.iReader.ui.view.bookCityWindow.WebStateListener webViewListener;

    private RatingBar2.OnRatingListener ratingListener;

    private RelationHandler.RelationCallback relationCallback;

    private boolean isAdVideoPlaying;

    private int lastAdPageIndex;

    private boolean isPaused;

    private final PageView.AdPageVideoBitmapCallback videoBitmapCallback;

    private PageAdDialog.Listener adDialogListener;

    private SparseArray<WeakReference<ReadOrderHolder>> orderHolders;

    private ReadOrderView.OrderListener feeButtonListener;

    private int readMode = 1;

    public float brightness;

    private int lastOrderChapter;


    /**
     * setBookIndex must be called before this runs, because run unboxes the stored Integer to
     * query the book id.
     */
    public static class BookIdRunnable implements Runnable {
        private Integer shelfId;

        public Integer getBookIndex() {
            return shelfId;
        }

        public void setBookIndex(Integer bookIndex) {
            this.shelfId = bookIndex;
        }

        @Override
        public void run() {
            com.torbedor.iReader.Entrance.BookOpener.openBook(DBAdapter.getInstance().queryBookID(getBookIndex().intValue()));
        }
    }


    public BookBrowserFragment() {
        super();
        screenWidth = PluginRely.getDisplayWidth();
        screenHeight = PluginRely.getDisplayHeight();
        // 10000 ms is 10 s.
        delayMs = 10000;
        // 300000 ms is 5 minutes.
        maxDelayMs = 300000;
        readTaskHolder = new ReadTimerCallback(this);
        ttsCallback = new TtsCallback(this);
        autoReadStarting = false;
        isRecordBookShown = false;
        isAutoScroll = true;
        isDrawing = false;
        isSelecting = false;
        isDownloadRewarded = false;
        chapterUnlockManager = EcpmLockManager.getInstance();
        newChapterCount = -1;
        fromSource = null;
        chargingType = null;
        isBookReady = false;
        autoStartListenRead = false;
        isAdShowing = false;
        hasShownGuide = false;
        isPageRefreshing = false;
        adPadding = new Rect();
        isPageAdLoaded = false;
        isBookOpened = false;
        isExiting = false;
        chapterAdViews = new SparseArray<SpecialPageView>();
        pageIndexes = new ArrayList<Integer>();
        // A screenshot share is ignored in multi-package builds, while a global dialog shows, for
        // books without a positive id, on a patch page, when the fragment is not resumed, or
        // before layoutCore exists.
        observer = new ScreenshotObserver.ShareCallback() {
            @Override
            public void onShare(String string) {
                if (MineRely.isMultiPackage()) {
                    return;
                }
                if (GlobalFieldRely.isShowingGlobalDialog) {
                    return;
                }
                if (getBookId2() <= 0) {
                    return;
                }
                if (isPatchPageCurrent()) {
                    return;
                }
                if (!mIsOnResume) {
                    return;
                }
                if (layoutCore == null) {
                    return;
                }
                String curPageStr = layoutCore.getCurtPageContentNoImage();
                sharePageText(curPageStr);
                // Tracking runs after the share. A JSON failure is swallowed and does not undo the
                // share.
                try {
                    JSONObject dataJson = new JSONObject();
                    dataJson.put("from_page", fromPage);
                    dataJson.put("page", getFragmentScreenName());
                    dataJson.put("block", "item");
                    dataJson.put("position", "\u622a\u56fe\u5206\u4eab");
                    dataJson.put("content", "\u5206\u4eab");
                    dataJson.put("item_id", getBookIdString());
                    MineRely.sensorsTrack("click_Item", dataJson);
                } catch (JSONException e) {
                }
            }
        };
        adTaskListener = new com.torbedor.iReader.read.task.ReadTaskListener() {
            @Override
            public void showTaskPopup(final ReadGoldTask task) {
                // The popup is shown only while the presenter still has its view attached.
                if (mPresenter.isViewAttached()) {
                    showReadGoldDialog(task);
                }
            }

            @Override
            public void updateFloatConfig(com.torbedor.iReader.read.task.BookTaskConfig floatConfig) {
                getReadTaskHelper().updateFloatConfig(floatConfig);
            }

            @Override
            public void updateGoldNum(int goldNum) {
                // This is a static field, so the gold count is shared by every instance.
                com.torbedor.iReader.task.gold.view.GoldDisplayView.goldNum = goldNum;
                if (readTaskProgressManager != null) {
                    readTaskProgressManager.getTaskByOpenBookConfig();
                    LOG.I("\u52a8\u8c03\u5f39\u7a97", "\u5f00\u4e66\u65f6\u68c0\u67e5\u662f\u5426\u5c55\u793a\u7ffb\u500d\u6c14\u6ce1");
                    if (readTaskProgressManager.isInMultipleStatus()) {
                        LOG.I("\u52a8\u8c03\u5f39\u7a97", "\u5f00\u4e66\u65f6\u68c0\u67e5\u662f\u5426\u5c55\u793a\u7ffb\u500d\u6c14\u6ce1\uff0c\u76ee\u524d\u6b63\u5728\u7ffb\u500d\u4e2d\uff0c\u5c55\u793a\u7ffb\u500d\u6c14\u6ce1");
                        readTaskProgressManager.showPopText();
                    }
                }
                if (goldView != null) {
                    goldView.refresh();
                }
            }

            @Override
            public void updateNewUserGoldDialogConfig(com.torbedor.iReader.read.task.ChapterTaskConfig newUserConfig) {
                getNewUserGoldHelper().updateNewUserGoldDialogConfig(newUserConfig);
            }

            @Override
            public void updateTotalCoin(int totalCoin) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("gold_recon", "\u5f00\u4e66\u540e\u5f53\u524d\u8d26\u53f7\u91d1\u5e01\u6570\uff1a" + totalCoin);
                }
                BookBrowserFragment.this.totalCoin = totalCoin;
            }

            @Override
            public void showNewUserPopup(ConfigItem configItem) {
            }

            @Override
            public void updateHalfWelfareUrl(String halfWelfareUrl) {
            }
        };
        redEnvelopeTasks = new SparseArray<RedEnvelopesTask>();
        isRedEnvelopeShowing = false;
        bookIdRunnable = new BookIdRunnable();
        countdownSeconds = 8;
        // Each run decrements first and reposts itself every 1000 ms while the count is above
        // zero. Starting from 8, the first run shows 7 and the eighth run reaches 0, about 7 s
        // later, and dismisses the dialog. The count keeps falling whether or not the dialog is
        // showing. Once it goes below zero, further runs do nothing, and nothing here resets it to
        // 8.
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                countdownSeconds--;
                if (countdownSeconds >= 0) {
                    if (countdownSeconds > 0) {
                        getHandler().postDelayed(countdownRunnable, 1000L);
                    }
                    if (alertDialog != null && alertDialog.isShowing()) {
                        TextView countdownText = (TextView) alertDialog.findViewById(R.id.countdown_textView);
                        countdownText.setText(String.valueOf(countdownSeconds));
                        if (countdownSeconds == 0) {
                            alertDialog.dismiss();
                        }
                    }
                }
            }
        };
        coldBook = new ColdBook();
        pageIndexRunnable = new DelayedIndexRunnable();
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                hideCurtPatchPage();
            }
        };
        hideAdRunnable = new Runnable() {
            @Override
            public void run() {
                reloadCurrentPage();
            }
        };
        delayedRunnable = new Runnable() {
            @Override
            public void run() {
                // layoutCore is read once into a local so the null check and the call use the same
                // object.
                UICore uiCore = layoutCore;
                if (uiCore != null) {
                    // delayPosted is cleared only when layoutCore exists; with no core the flag
                    // stays true.
                    uiCore.onRefreshPage(true);
                    delayPosted = false;
                }
            }
        };
        delayPosted = false;
        hideBarRunnable = new Runnable() {
            @Override
            public void run() {
                SystemBarUtil.setSystemBarEnabled(systemBarTint, false);
            }
        };
        bookshelfPopupCallback = new BookshelfPopup.Callback() {
            @Override
            public void onDismiss() {
                APP.showToast(APP.getString(R.string.toast_add_bookshelf_success));
            }

            @Override
            public void onLeftClick() {
                if (bookshelfPopup != null) {
                    bookshelfPopup.dismiss();
                }
            }

            @Override
            public void onRightClick() {
                NotificationRemindManager.gotoSet(getContext());
            }
        };
        openLocalImageRunnable = new Runnable() {
            @Override
            public void run() {
                restoreSystemStatusBar();
                Intent gotoLocalManager = new Intent(getActivity(), ActivityLocalImage.class);
                // Opens the local image screen with an empty BookPath. Its result returns with
                // request code 9.
                gotoLocalManager.putExtra("BookPath", "");
                startActivityForResult(gotoLocalManager, 9);
                Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
            }
        };
        collectionCallback = new PermissionUtils.PermissionCallback() {
            @Override
            public void onResult(boolean hasPermission) {
                // The announce view is removed whether or not permission was granted, and then the
                // result is tracked.
                PermissionUtils.removeParentAnnounceView();
                com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker.trackCollectionResult(hasPermission);
            }
        };
        // Only onDestory acts. The other callbacks just log the item and the adRemovePatch flag.
        adItemCallback = new JNIAdItemCallback() {
            private void logAdEvent(String method, JNIAdItem jniAdItem) {
                StringBuilder buffer = new StringBuilder();
                buffer.append(method);
                buffer.append(":");
                if (jniAdItem == null) {
                    buffer.append(",null:");
                } else {
                    buffer.append(",jniAdItem:");
                    buffer.append(jniAdItem.toString());
                    int adType = jniAdItem.adDataSourceType;
                    buffer.append(",adViewId:");
                    buffer.append(adType);
                }
                LOG.I("JNIAdItemCallback", buffer.toString() + ",adRemovePatch:" + adRemovePatch);
            }

            @Override
            public void onDestory(JNIAdItem jniAdItem) {
                logAdEvent("onDestory", jniAdItem);
                if (jniAdItem == null) {
                    return;
                }
                // The pending page is removed before the activity check, so it is dropped even
                // when the activity is finishing or rootLayout is null.
                removePendingPage(jniAdItem.adId);
                if (getActivity() != null && !getActivity().isFinishing() && rootLayout != null) {
                    final int adId = jniAdItem.adId;
                    final int adType = jniAdItem.adDataSourceType;
                    // Ad id 1006 is torn down in a Runnable posted to rootLayout, so it runs after
                    // this callback returns. Id 1008 is never destroyed here, 1017 uses adViewTop,
                    // and every other id falls through to adView.
                    if (adId == 1006) {
                        rootLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                destroyJNIAdItem(adViewPageAlt, adId, adType);
                            }
                        });
                    } else if (adId != 1008) {
                        if (adId == 1017) {
                            destroyJNIAdItem(adViewTop, adId, adType);
                        } else {
                            destroyJNIAdItem(adView, adId, adType);
                        }
                    }
                }
            }

            @Override
            public void onHide(JNIAdItem jniAdItem) {
                logAdEvent("onHide", jniAdItem);
            }

            @Override
            public void onManageDetailPage() {
                logAdEvent("onManageDetailPage", null);
            }

            @Override
            public void onShow(JNIAdItem jniAdItem) {
                logAdEvent("onShow", jniAdItem);
            }
        };
        bookCityCallback = new com.torbedor.iReader.ui.view.bookCityWindow.BookCityPanel() {
            @Override
            public void onPanelConfig(String panelConfig) {
                try {
                    JSONObject obj = new JSONObject(panelConfig);
                    bookUrl = obj.optString("url", "");
                    // A missing or empty url turns off both canSend and hasUrl. canSend is never
                    // set back to true here. A parse failure leaves both flags as they were.
                    if (TextUtils.isEmpty(bookUrl)) {
                        canSend = false;
                        hasUrl = false;
                        return;
                    }
                    hasUrl = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        circleAnimCallback = new com.torbedor.iReader.ui.view.bookCityWindow.AnimationStateListener() {
            @Override
            public void onAnimationState(int state) {
                if (commonWindow == null) {
                    return;
                }
                switch (state) {
                    case 1: {
                        commonWindow.setVisibility(View.VISIBLE);
                        commonWindow.setShown(true);
                        // State 1 reads webWindow's top, so webWindow must already exist when the
                        // animation starts.
                        commonWindow.setTopOffset(webWindow.getTop());
                    }
                    break;
                    case 2: {
                        if (commonWindow.isTransparentMode()) {
                            commonWindow.setBackgroundColor(APP.getResources().getColor(R.color.search_harf_transparent_bg));
                        }
                    }
                    break;
                    case 3: {
                        if (commonWindow != null && commonWindow.isTransparentMode()) {
                            commonWindow.setBackgroundColor(APP.getResources().getColor(R.color.transparent));
                        }
                    }
                    break;
                    case 4: {
                        // Removal is posted to the main handler so it runs after this animation
                        // callback has returned.
                        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                removeCityWindow();
                            }
                        });
                        break;
                    }
                }
            }
        };
        jsCallCallback = new com.torbedor.iReader.ui.view.bookCityWindow.JsCallCallback() {
            @Override
            public void onJsCall(final String vobject) {
                if (APP.getCurrActivity() == null) {
                    return;
                }
                APP.getCurrActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (commonWindow == null || webWindow == null) {
                            return;
                        }
                        JSONObject json;
                        try {
                            json = new JSONObject(vobject);
                            // Everything runs on the current activity's UI thread. It returns
                            // early when there is no current activity, or when the window or web
                            // view is gone by the time it runs.
                            String callbackJS = json.optString("callback", null);
                            String data = json.optString("data", "");
                            String beforeCloseCallbackJS = json.optString("before_close", "");
                            String location = json.optString("location", "");
                            // The before_close script runs before the window closes. It is called
                            // with data as its argument when data is present, otherwise with none.
                            // For example, before_close "done" with data {"a":1} loads
                            // javascript:done({"a":1}).
                            if (!StringUtil.isEmpty(beforeCloseCallbackJS) && !StringUtil.isEmpty(data)) {
                                String url = "javascript:" + beforeCloseCallbackJS + "(" + data + ")";
                                webWindow.loadUrl(url);
                                SensorsDataAutoTrackHelper.loadUrl2(webWindow, url);
                            } else if (!StringUtil.isEmpty(beforeCloseCallbackJS)) {
                                String url = "javascript:" + beforeCloseCallbackJS + "()";
                                webWindow.loadUrl(url);
                                SensorsDataAutoTrackHelper.loadUrl2(webWindow, url);
                            }
                            com.torbedor.iReader.ui.view.bookCityWindow.BookCityManager.getInstance().closeWindow(4, commonWindow);
                            // After closing, a non-empty location wins over the callback script.
                            // The callback follows the same data-or-no-argument rule.
                            if (!StringUtil.isEmpty(location)) {
                                webWindow.loadUrl(location);
                                SensorsDataAutoTrackHelper.loadUrl2(webWindow, location);
                            } else if (!StringUtil.isEmpty(callbackJS) && !StringUtil.isEmpty(data)) {
                                String url = "javascript:" + callbackJS + "(" + data + ")";
                                webWindow.loadUrl(url);
                                SensorsDataAutoTrackHelper.loadUrl2(webWindow, url);
                            } else if (!StringUtil.isEmpty(callbackJS)) {
                                String url = "javascript:" + callbackJS + "()";
                                webWindow.loadUrl(url);
                                SensorsDataAutoTrackHelper.loadUrl2(webWindow, url);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        webViewListener = new com.torbedor.iReader.ui.view.bookCityWindow.WebStateListener() {
            @Override
            public void onWebState(WindowWebView webView, int state, final Object data) {
                switch (state) {
                    // Only state 2 is handled, and its data must be a String.
                    case 2: {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (commonWindow != null) {
                                    commonWindow.showContent(true, (String) data);
                                }
                            }
                        });
                        break;
                    }
                }
            }
        };
        relationCallback = new RelationHandler.RelationCallback() {
            @Override
            public void onRelation(Relation relation) {
                BookBrowserFragment.this.relation = relation;
                hasRelation = true;
            }
        };
        ideaActionReceiver = new ActionObservable.ActionReceiver() {
            @Override
            public void onReceive(Context paramContext, Intent paramIntent) {
                Bundle extras = paramIntent == null ? null : paramIntent.getExtras();
                if (extras == null) {
                    return;
                }
                final int bookId = extras.getInt("bookid");
                // Intents for other books are ignored. A matching one is aborted, and its idea is
                // loaded from the highlight table by book and key when "type" is true, or by key
                // alone otherwise.
                if (bookId == BookBrowserFragment.this.book.getBookItem().mBookID) {
                    ideaActionReceiver.abortBroadcastImp();
                    final String uniqueKey = extras.getString("uniquechek");
                    final boolean isHighlight = extras.getBoolean("type");
                    // The lookup and addIdea run in a post to the handler rather than inside
                    // onReceive.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            LocalIdeaBean localIdeaBean = isHighlight
                                    ? DBAdapter.getInstance().queryHighLightByUnique(bookId, uniqueKey)
                                    : PercentIdeaDao.getInstance().query(uniqueKey);
                            book.addIdea(localIdeaBean);
                            postDelayedTask();
                        }
                    });
                }
            }
        };
        isAdVideoPlaying = false;
        lastAdPageIndex = -1;
        isPaused = false;
        isLoading = false;
        lastChapterIndex = -1;
        isCurrPageByAuto = false;
        autoTurnAfterAd = false;
        videoBitmapCallback = new PageView.AdPageVideoBitmapCallback() {
            @Override
            public boolean drawVideoBitmap(Canvas canvas, int pageIndex) {
                if (videoAdView != null && videoAdItem != null) {
                    int adId = videoAdItem.adId;
                    int adDataSourceType = videoAdItem.adDataSourceType;
                    return AdUtil.drawVideoBitmap(canvas, videoAdView, adId, adDataSourceType);
                }
                return false;
            }

            @Override
            public boolean isNeedDrawVideoBitmap(int pageIndex) {
                if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 1) {
                    UICore uiCore = layoutCore;
                    if (uiCore != null && uiCore.getPageAdList(pageIndex) != null
                            && layoutCore.getPageAdList(pageIndex).length > 0) {
                        for (JNIAdItem item : layoutCore.getPageAdList(pageIndex)) {
                            if (item != null && item.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value) {
                                int adId = item.adId;
                                int adDataSourceType = item.adDataSourceType;
                                IAdView view = null;
                                if (1006 == adId) {
                                    view = adViewPageAlt;
                                } else if (1000 == adId || 1020 == adId || 1021 == adId || 1023 == adId || 1022 == adId
                                        || 1019 == adId || 1027 == adId || 1028 == adId || 1029 == adId || 1036 == adId) {
                                    // When the effect mode is 1 this scans the page's between-page
                                    // ads and caches the first video ad it finds in videoAdView
                                    // and videoAdItem, which drawVideoBitmap then paints. Ad id
                                    // 1006 maps to adViewPageAlt, the listed ids map to adView,
                                    // and any other id leaves view null. The cached pair is not
                                    // cleared when this returns false.
                                    view = adView;
                                }
                                // remember the video ad so drawVideoBitmap can paint it
                                if (AdUtil.isVideoAd(view, adId, adDataSourceType)) {
                                    videoAdView = view;
                                    videoAdItem = item;
                                    return true;
                                }
                            }
                        }
                    }
                }
                return false;
            }
        };
        adDialogListener = new PageAdDialog.Listener() {
            @Override
            public void onOpenVip() {
                Bundle bundle = new Bundle();
                bundle.putString("event_source_detail", "page_ad");
                TtsFreeDurationManager.getInstance().openUnlockPage(0, false, -1, bundle);
            }

            @Override
            public void onCloseClick(Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFinish(boolean success, boolean resumeAutoScroll, final Dialog dialog) {
                UICore uiCore = layoutCore;
                if (uiCore != null && resumeAutoScroll) {
                    uiCore.onResumeAutoScroll();
                }
                if (dialog != null && getHandler() != null) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onDismiss() {
                // Closing the ad dialog always clears autoReadStarting.
                autoReadStarting = false;
            }
        };
        ratingListener = new RatingBar2.OnRatingListener() {
            @Override
            public void onRating(RatingBar2 bar, int rating) {
                // Quick repeated taps and offline taps never reach the presenter.
                if (Util.inQuickClick()) {
                    return;
                }
                if (com.torbedor.iReader.tools.NetUtil2.isNetworkUnavailable()) {
                    APP.showToast(R.string.no_net_tip);
                    return;
                }
                mPresenter.submitBookRating(rating);
            }
        };
        unlockListener = new UnlockActionListener() {
            @Override
            public void clickGoldUnlock(LockInfo info) {
                if (info == null) {
                    return;
                }
                // Chapter numbers passed to unlock and tracking are one-based: chapter index 0
                // becomes chapter 1.
                int chapter = book.getCurChapIndex() + 1;
                if (validateOrder(chapter, "\u91d1\u5e01\u89e3\u9501")) {
                    return;
                }
                int unlockState = EcpmLockManager.getInstance().getChapterLockState(chapter);
                // Unlocks only when the balance covers the price. When the unlock state is 1, the
                // first-unlock flag is consumed before the unlock request is sent.
                if (info.amount >= info.goldNum) {
                    if (unlockState == 1) {
                        EcpmLockManager.getInstance().recordUsed();
                    }
                    loadDictPlugin(chapter, info.orderId, 20);
                    com.torbedor.iReader.adThird.SensorsDataHelper.trackUnlockClick("\u91d1\u5e01\u89e3\u9501", getBookIdString(), chapter,
                            unlockState, "");
                } else {
                    com.torbedor.iReader.adThird.SensorsDataHelper.trackUnlockClick("\u91d1\u5e01\u89e3\u9501\u4f59\u989d\u4e0d\u8db3",
                            getBookIdString(), chapter, unlockState, "");
                    APP.showToast("\u91d1\u5e01\u4f59\u989d\u4e0d\u8db3\uff0c\u798f\u5229\u9875\u53ef\u8d5a\u53d6\u66f4\u591a\u91d1\u5e01");
                }
            }

            @Override
            public void clickVideoAdWall(final UnlockOrderView orderView, final ReadOrder order, Bundle bundle) {
                if (bundle != null) {
                    // With a bundle the ad wall handles the unlock. A reward count above zero
                    // clears the whole shared order cache, not just this chapter's entry, and
                    // reloads the order for the current zero-based chapter index. A reward reply
                    // with a zero count only refreshes the order view.
                    AdUtil.startAdWall("VIDEOUNLOCKAND_GGQ", bundle, new com.torbedor.iReader.module.idriver.Callback() {
                        @Override
                        public void onReply(Bundle bundle1, Object... os) {
                            boolean isRewardCommand = bundle1 != null && "listen_ad_wall_gain_ad_wall_reward_command_reward_count"
                                    .equals(bundle1.getString("listen_ad_wall_gain_ad_wall_reward_command_2"));
                            if (isRewardCommand
                                    && bundle1.getInt("listen_ad_wall_gain_ad_wall_reward_command_reward_count", 0) > 0) {
                                PluginRely.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        HashMap<String, ReadOrder> orderCache = BookBrowserPresenter.FEE_ORDER_CACHE;
                                        if (orderCache != null) {
                                            orderCache.clear();
                                        }
                                        int chapterIndex = book.getCurChapIndex();
                                        mPresenter
                                                .refreshFeeChapter(String.valueOf(book.getBookItem().mBookID), chapterIndex);
                                    }
                                });
                            } else if (isRewardCommand) {
                                if (orderView instanceof UnlockOrderView) {
                                    orderView.setOrder(order);
                                }
                            }
                        }
                    });
                } else if (order != null) {
                    LockInfo lockInfo = order.lockInfo;
                    if (lockInfo != null) {
                        clickVideoUnlock(lockInfo);
                    }
                }
            }

            @Override
            public void clickGoldAdWall(final UnlockOrderView orderView, final ReadOrder order, Bundle bundle) {
                if (bundle != null) {
                    AdUtil.startAdWall("GGQGOLDUNLOCK", bundle, new com.torbedor.iReader.module.idriver.Callback() {
                        @Override
                        public void onReply(Bundle bundle1, Object... os) {
                            boolean isRewardCommand = bundle1 != null && "listen_ad_wall_gain_ad_wall_reward_command_reward_count"
                                    .equals(bundle1.getString("listen_ad_wall_gain_ad_wall_reward_command_2"));
                            if (isRewardCommand
                                    && bundle1.getInt("listen_ad_wall_gain_ad_wall_reward_command_reward_count", 0) > 0) {
                                PluginRely.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        HashMap<String, ReadOrder> orderCache = BookBrowserPresenter.FEE_ORDER_CACHE;
                                        if (orderCache != null) {
                                            orderCache.clear();
                                        }
                                        int chapterIndex = book.getCurChapIndex();
                                        mPresenter
                                                .refreshFeeChapter(String.valueOf(book.getBookItem().mBookID), chapterIndex);
                                    }
                                });
                            } else if (isRewardCommand) {
                                if (orderView instanceof UnlockOrderView) {
                                    orderView.setOrder(order);
                                }
                            }
                        }
                    });
                } else if (order != null) {
                    LockInfo lockInfo = order.lockInfo;
                    if (lockInfo != null) {
                        clickGoldUnlock(lockInfo);
                    }
                }
            }

            @Override
            public void clickOpenVip() {
                int chapter = book.getCurChapIndex() + 1;
                com.torbedor.iReader.adThird.SensorsDataHelper.trackUnlockClick("\u8d2d\u4e70\u4f1a\u5458\u89e3\u9501",
                        getBookIdString(), chapter, EcpmLockManager.getInstance().getChapterLockState(chapter), "");
                Bundle bundle = new Bundle();
                bundle.putString("bundle_page_source", "book_content_unlock");
                bundle.putString("event_source_detail", "lock_ad");
                TtsFreeDurationManager.getInstance().openUnlockPage(0, false, -1, bundle);
            }

            @Override
            public void onUnlockClick(LockInfo info) {
                int chapter = book.getCurChapIndex() + 1;
                // Gift unlock runs only when the order id is non-empty. It tracks with the bookId
                // field, where the other unlock paths use getBookIdString().
                if (!TextUtils.isEmpty(info.orderId)) {
                    com.torbedor.iReader.adThird.SensorsDataHelper.trackUnlockClick("\u8d60\u9001\u89e3\u9501", bookId, chapter,
                            EcpmLockManager.getInstance().getChapterLockState(chapter), "");
                    loadDictPlugin(chapter, info.orderId, 30);
                }
            }

            @Override
            public void clickVideoUnlock(LockInfo info) {
                if (info == null) {
                    return;
                }
                int chapter = book.getCurChapIndex() + 1;
                if (validateOrder(chapter, "\u89c2\u770b\u5e7f\u544a\u89e3\u9501")) {
                    return;
                }
                int unlockState = EcpmLockManager.getInstance().getChapterLockState(chapter);
                // The first-unlock flag is consumed before the video starts, not after it
                // completes.
                if (unlockState == 1) {
                    EcpmLockManager.getInstance().recordUsed();
                }
                com.torbedor.iReader.adThird.SensorsDataHelper.trackUnlockClick("\u89c2\u770b\u5e7f\u544a\u89e3\u9501",
                        getBookIdString(), chapter, unlockState, "");
                unlockByVideoAd(chapter, info.orderId, String.valueOf(info.unLockCountVideo), unlockState);
            }

            @Override
            public void clickShortPath() {
                if (NetUtil2.isNetworkUnavailable()) {
                    APP.showToast(APP.getString(R.string.online_net_error_tip));
                    return;
                }
                int chapter = book.getCurChapIndex() + 1;
                // The cache key is bookId and chapter joined as strings: bookId "123" with chapter
                // 4 gives "1234".
                String orderKey = bookId + chapter;
                ReadOrder order = BookBrowserPresenter.FEE_ORDER_CACHE.get(orderKey);
                if (order != null) {
                    LockInfo lockInfo = order.lockInfo;
                    if (lockInfo != null && lockInfo.isValid() && !Util.isEmpty(order.lockInfo.mVipOrderList)) {
                        // Uses the first VIP order and the currently selected recharge type.
                        // Nothing happens when no recharge type is selected.
                        final VipOrderExt vipOrder = order.lockInfo.mVipOrderList.get(0);
                        final VipOrderRechargeBean rechargeBean = order.lockInfo.getCurSelectedRechargeType();
                        if (rechargeBean == null) {
                            return;
                        }
                        com.torbedor.iReader.adThird.SensorsDataHelper.trackUnlockClick("\u5185\u5bb9\u89e3\u9501\u5c0f\u4f1a\u5458",
                                bookId, chapter, EcpmLockManager.getInstance().getChapterLockState(chapter), "");
                        if (PluginRely.isLoginSuccess()) {
                            reportVipOrder(vipOrder, rechargeBean.type);
                            requestChargeOrderDefault(vipOrder.cmdUrl, rechargeBean.type, vipOrder.isContinue());
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("loginTriggerPosition", "\u5f00\u901a\u4f1a\u5458");
                            // When not logged in, the same report and open steps run from the
                            // login callback.
                            AccountHelper.loginWithBundle(APP.getCurrActivity(), bundle, new Runnable() {
                                @Override
                                public void run() {
                                    reportVipOrder(vipOrder, rechargeBean.type);
                                    requestChargeOrderDefault(vipOrder.cmdUrl, rechargeBean.type, vipOrder.isContinue());
                                }
                            }, 500);
                        }
                    }
                }
            }

            @Override
            public void onRechargeTypeSelected(boolean selectFirst) {
                int chapter = book.getCurChapIndex() + 1;
                String orderKey = bookId + chapter;
                ReadOrder order = BookBrowserPresenter.FEE_ORDER_CACHE.get(orderKey);
                if (order != null) {
                    LockInfo lockInfo = order.lockInfo;
                    if (lockInfo != null) {
                        ArrayList<VipOrderRechargeBean> mRechargeTypeList = lockInfo.mRechargeTypeList;
                        if (mRechargeTypeList != null) {
                            // selectFirst picks index 0, otherwise index 1. An already selected
                            // entry is left alone; otherwise all selections are reset before this
                            // one is marked, so at most one stays selected.
                            VipOrderRechargeBean bean = mRechargeTypeList.get(!selectFirst ? 1 : 0);
                            if (bean.isSelected()) {
                                return;
                            }
                            order.lockInfo.resetRechargeTypeSelectedStatus();
                            bean.setSelectedStatus(1);
                        }
                    }
                }
            }
        };
        orderHolders = new SparseArray<WeakReference<ReadOrderHolder>>();
        feeButtonListener = new ReadOrderView.OrderListener() {
            @Override
            public void onFeeButtonClick(final FeeButton button) {
                if (button != null) {
                    BaseBook currentBook = book;
                    if (currentBook != null) {
                        final int chapter = currentBook.getCurChapIndex() + 1;
                        String mType = button.mType;
                        switch (mType) {
                            case "go_similar_book": {
                                PageRouter.startPageInternal(true, getActivity(),
                                        button.mUrl, null, -1, true);
                                trackOrderButton("\u53bb\u770b\u540c\u7c7b\u514d\u8d39\u597d\u4e66");
                                break;
                            }
                            case "get_mb":
                                if (PluginRely.isLoginSuccess()) {
                                    gotoChapter(chapter, button.mUrl);
                                } else {
                                    AccountHelper.checkLogin(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            gotoChapter(chapter, button.mUrl);
                                        }
                                    });
                                }
                                // The click is tracked at once, before any login finishes.
                                com.torbedor.iReader.adThird.SensorsDataHelper.trackItemIdType("reading_page_mobao_click",
                                        getBookIdString(), "book");
                                break;
                            case "api_command":
                                // The flag is true only for the subscribe detail type, which is
                                // also the only type tracked.
                                requestApiCommand(button.mUrl, chapter, "subscribe".equals(button.detailType));
                                if ("subscribe".equals(button.detailType)) {
                                    trackOrderButton("\u4e00\u952e\u8d2d\u4e70\u672c\u7ae0");
                                }
                                break;
                            case "full_h5": {
                                PageRouter.startPageInternal(true, getActivity(),
                                        button.mUrl, null, -1, true);
                                break;
                            }
                            case "half_h5": {
                                if ("recharge".equals(button.detailType)) {
                                    trackOrderButton("\u5145\u503c\u8d2d\u4e70\u672c\u7ae0");
                                }
                                String orderKey = bookId + chapter;
                                ReadOrder order = BookBrowserPresenter.FEE_ORDER_CACHE.get(orderKey);
                                StringBuilder builder = new StringBuilder(button.mUrl);
                                // save_assets=1 is appended when auto-buy is on for the book, or
                                // else when the cached order's pre-info has its auto-buy switch
                                // set. It is joined with "&", so "…?a=1" becomes
                                // "…?a=1&save_assets=1".
                                if (SubscribeManager.isAutoOrder(getBookId2())) {
                                    builder.append("&save_assets=1");
                                } else if (order != null) {
                                    FeePreInfo mFeePreInfo = order.mFeePreInfo;
                                    if (mFeePreInfo != null && mFeePreInfo.mAutoBuySwitch) {
                                        builder.append("&save_assets=1");
                                    }
                                }
                                Intent intent = new Intent(getActivity(), ActivityFee.class);
                                intent.putExtra("FullScreen", false);
                                intent.putExtra("feeUrl", builder.toString());
                                intent.putExtra("start_from", 1);
                                startActivityForResult(intent, 4096);
                                Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
                                break;
                            }
                            case "video_ad":
                                // A logged-in user sees the ad at once. Otherwise it is shown from
                                // the login callback.
                                if (PluginRely.isLoginSuccess()) {
                                    showRewardVideo();
                                    break;
                                }
                                AccountHelper.checkLogin(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        showRewardVideo();
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

            @Override
            public void onAutoBuyChanged(boolean autoBuy) {
                // Only switching auto-buy on is tracked.
                if (autoBuy) {
                    trackOrderButton("\u81ea\u52a8\u8d2d\u4e70\u4e0b\u4e00\u7ae0");
                }
            }
        };
        // the same callback stands under two more names in the class
        adPageVideoBitmapCallback = videoBitmapCallback;
        adVideoBitmapCallback = videoBitmapCallback;
        readMode = 1;
        brightness = -1.0F;
        lastOrderChapter = -1;
        // The presenter is attached last, after every field and callback above has been assigned.
        setPresenter(new BookBrowserPresenter(this));
    }

    private boolean isActive;

    private int pendingChapId;

    private String lastBookKey;


    private boolean isLoaded;

    private boolean isTtsTaskShowing;

    BaseTask bookLoader;


    boolean isOpenOther;


    private void showClipboardRecommend() {
        // The dialog only appears until the user allows clipboard use once. After that, content is
        // copied directly.
        boolean flag = SPHelperTemp.getInstance().getBoolean("isAllowClipboard", false);
        if (!flag) {
            AlertDialogController alertDialogController = ((Activity_BookBrowser_TXT) getActivity()).getAlertDialogController();
            String msg = getString(R.string.recommend_read_clipbrd);
            alertDialogController.setListenerResult(new IDefaultFooterListener() {
                @Override
                public void onEvent(int what, Object msg) {
                    switch (what) {
                        // 12 is the decline button and does nothing. 11 stores the permission and
                        // then copies.
                        case 12:
                            break;
                        case 11:
                            SPHelperTemp.getInstance().setBoolean("isAllowClipboard", true);
                            copyHighlightContent();
                            break;
                    }
                }
            });
            alertDialogController.showDialog(getActivity(), msg, "提示", getString(R.string.op_no), getString(R.string.recommend_allow), true, false);

        } else {
            copyHighlightContent();
        }
    }


    // 上次点听书
    private long lastListenTrackTime;


    private void trackListenButtonClick(String eventKey, String button) {
        // Clicks within 500 ms of the last tracked one are dropped. The timestamp is only updated
        // after a successful track, so a failed put does not start the window.
        if (System.currentTimeMillis() < lastListenTrackTime + 500) return;
        try {
            JSONObject obj = new JSONObject();
            obj.put("page", getFragmentScreenName());
            obj.put("block", "音文同步按钮");
            obj.put("position", "TTS听书AI朗读");
            obj.put("content", "听书业务");
            obj.put("button", button);
            SensorsDataHelper.trackWithPageCheck(eventKey, obj);
            lastListenTrackTime = System.currentTimeMillis();
        } catch (Exception e) {
        }
    }


    /**
     * 边听边读入口布局变化监听
     */
    private View.OnLayoutChangeListener getLayoutChangeListener() {
        // Created once so that the same reference can later be passed to
        // removeOnLayoutChangeListener.
        if (layoutChangeListener == null) {
            layoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D("LISTEN_AND_READ", "边听边读入口位置发生变化 ：" + (guideListenAndReadView == null) + " 是否有导航栏：" + DeviceInfor.hasNavigationBar(getContext()));
                    }

                    // The listener detaches itself once the menu is no longer showing, so a hidden
                    // menu does not keep repositioning the guide.
                    if (mControl == null || !mControl.isShowing(900000000)) {
                        if (PluginRely.isDebuggable()) {
                            LOG.D("LISTEN_AND_READ", "菜单已经消失了");
                        }
                        if (readMenuBar != null && readMenuBar.getReanAndListenView() != null) {
                            readMenuBar.getReanAndListenView().removeOnLayoutChangeListener(layoutChangeListener);
                        }
                        return;
                    }

                    // The guide view is built and attached to the decor view only on the first
                    // layout change. Later changes only re-anchor it, and only while it is
                    // showing.
                    if (guideListenAndReadView == null) {
                        guideListenAndReadView = new GuideListenAndReadView(getContext());
                        guideListenAndReadView.setPortrait(activity.isScreenPortrait());
                        guideListenAndReadView.initView();
                        guideListenAndReadView.setAnchor(readMenuBar.getReanAndListenView())
                                .attachTo((ViewGroup) getActivity().getWindow().getDecorView())
                                .setMargins(Util.dipToPixel2(9), Util.dipToPixel2(12), Util.dipToPixel2(9), Util.dipToPixel2(12))
                                .show();
                        guideListenAndReadView.setOnDismissListener(new GuideListenAndReadView.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // Dismissing the guide also stops tracking the entry's layout.
                                if (readMenuBar.getReanAndListenView() != null) {
                                    readMenuBar.getReanAndListenView().removeOnLayoutChangeListener(layoutChangeListener);
                                }

                            }
                        });
                        guideListenAndReadView.setOnGuideClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                startTts();
                                readMenuBar.hideListenAndRead();
                                readMenuBar.setIsShowListen(false);
                                readMenuBar.setIsShowFloatWindow(true);
                                FloatWindowHelper.getInstance().onStatusChange(book.getBookItem().mBookID, book.getBookItem().mType, 5, 1, book.getBookItem().mName);
                                guideListenAndReadView.dismiss();
                                SensorsDataHelper.trackGetReadContent();
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                    } else {
                        if (guideListenAndReadView.isShowing()) {
                            guideListenAndReadView.setAnchor(readMenuBar.getReanAndListenView())
                                    .setMargins(Util.dipToPixel2(9), Util.dipToPixel2(12), Util.dipToPixel2(9), Util.dipToPixel2(12));
                            guideListenAndReadView.updateLocation();
                        }
                    }
                }
            };
        }
        return layoutChangeListener;
    }


    private void updateCvrTasteReadAd() {
        // The ad view is created lazily, but the theme and extras are reapplied on every call.
        if (cvrTasteReadAd == null) {
            cvrTasteReadAd = adProxy.getAdView(getActivity(), getHandler(), "CVR_TAST_READ");
        }
        if (cvrTasteReadAd == null) {
            return;
        }
        AdUtil.onThemeChangeAd(cvrTasteReadAd, ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName, ConfigMgr.getInstance().getReadConfig().buildRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.useBgImg);
        setAdExtras(cvrTasteReadAd);
    }




    private final void updateBookId(int bookId) {
        // A 0 id leaves the existing book id unchanged.
        if (bookId != 0) {
            book.getBookItem().mBookID = bookId;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The task runs later on a pool thread, so the book may be gone or the screen
                // finishing by then.
                if (book != null && !isFinishing()) {
                    book.loadChapters(false);
                }
            }
        });
    }


    final void updateStatusBarMode() {
        if (PluginRely.getEnableNight() || ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            // The light status bar is used only when night mode is off and the system bar is
            // hidden.
            getCoverFragmentManager().setStatusLightMode(false);
        } else {
            getCoverFragmentManager().setStatusLightMode(true);
        }
    }


    void showErrorReportDialog() {
        // The keys are the list positions, 0 to 5, that are passed to reportError.
        final Map<Integer, String> dataList = new ArrayMap<>();
        dataList.put(0, APP.getString(R.string.book_error_font));
        dataList.put(1, APP.getString(R.string.book_error_content));
        dataList.put(2, APP.getString(R.string.book_error_chapSort));
        dataList.put(3, APP.getString(R.string.book_error_ad));
        dataList.put(4, APP.getString(R.string.book_error_contentTitle));
        dataList.put(5, APP.getString(R.string.book_error_other));

        mListDialogHelper = new ListDialogHelper(getActivity(), dataList);

        OnZYItemClickListener listener = new OnZYItemClickListener() {
            @Override
            public void onItemClick(ZYDialog zyDialog, AdapterView<?> parent, View view, int position, long id) {
                mListDialogHelper.updateView(position);
                // Without a stored highlight, the current selection is read from the layout core
                // instead.
                if (highLight != null) {
                    reportError(position, highLight.summary);
                } else {
                    String selectContent = layoutCore.getHighlightContentContainLineBreak(-1, 0);
                    reportError(position, selectContent);
                }
            }
        };
        DialogInterface.OnDismissListener dialogDismiss = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closing the dialog in any way clears the selection highlight.
                clearHighLight();
                hideNavigationBarIfIdle();
            }
        };
        mListDialogHelper.buildDialogSys(getActivity(), listener, dialogDismiss).show();
    }


    private void showReadEndList(boolean isSerial) {
        // Tracking failures are ignored so that the end-of-book page still opens.
        try {
            ArrayMap<String, String> arr = new ArrayMap<>();
            arr.put("bid", book.getBookItem().mBookID + "");
            arr.put("cid", core.getPositionChapIndex(layoutCore.getPosition()) + "");

            BEvent.event("bkov01", arr);
        } catch (Exception e) {

        }

        Bundle bundle = new Bundle();
        bundle.putString("bookId", getBookIdString());
        bundle.putString("bookName", getBookName());
        bundle.putInt("bookChapId", getBookId2());
        // The isSerial argument is passed on under the key "finished".
        bundle.putBoolean("finished", isSerial);
        String path = ABTestUtil.isNewstyleGroupEnabled()
                ? "plugin://pluginwebdiff_djbookstore/NewReadEndListFragment"
                : "plugin://pluginwebdiff_djbookstore/ReadEndListFragment";
        PageRouter.startPageInternal(true, getActivity(), path, bundle, -1, true);
    }


    private void updateChapterEndRewardAd() {
        // Unlike the taste-read ad, this one gets its theme and extras only when first created.
        // Later calls return early without touching it.
        if (adViewTop != null) {
            return;
        }
        adViewTop = adProxy.getAdView(getActivity(), getHandler(), "CHAPTER_END_REWARD");
        if (adViewTop == null) {
            return;
        }

        AdUtil.onThemeChangeAd(adViewTop, ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName, ConfigMgr.getInstance().getReadConfig().buildRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.useBgImg);
        setAdExtras(adViewTop);
    }


    private void addIdea(String remark, String selectContent, boolean isNoteWithoutStroke) {
        PercentIdeaBean bean = new PercentIdeaBean();
        bean.bookId = book.getBookItem().mID;
        bean.percent = layoutCore.getPageMaxPercentInChapter();
        // The chapter id is 1-based, and so is the chapter number in the fallback name below.
        bean.chapterId = layoutCore.getPageMaxChapterIndex() + 1;
        bean.positionS = layoutCore.getPageMinPosition();
        bean.positionE = layoutCore.getPageMaxPosition();
        bean.style = System.currentTimeMillis();
        bean.chapterName = TextUtils.isEmpty(layoutCore.getChapterNameCur()) ?
                String.format(APP.getString(R.string.idea_from_chapter), (layoutCore.getChapIndexCur() + 1)) : layoutCore.getChapterNameCur();
        bean.remark = remark;
        // Notes without a stroke get type 1, and all others get type 2.
        bean.noteType = isNoteWithoutStroke ? 1 : 2;
        // The percent prefix plus a random UUID keeps two notes at the same percent distinct, for
        // example "0.25_" followed by the UUID.
        bean.unique = bean.percent + "_" + UUID.randomUUID().toString();
        bean.summary = selectContent;

        int count = EditorSubmitManager.getInstance().getCount();
        // taskId stays unset when the count is 0.
        if (count != 0)
            bean.taskId = count;

        // The note is stored three ways: through the idea manager, which reloads the position on
        // success, in the local DAO, and in the in-memory percent list. The info bar is then
        // refreshed to show it.
        ideaManager.saveIdea(bean, false, new IdeaExtra() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                reloadCurrentPage();
            }
        });

        PercentIdeaDao.getInstance().insert(bean);

        ideaManager.addPercentIdea(bean);
        layoutCore.onRefreshInfobar();
        setPageFlipEnabled(isNoteWithoutStroke);
    }


    /**
     * 尾页广告
     *
     * @param msg  JNIMessageStrs表对象
     */
    private final void handleTailPageAdMessage(JNIMessageStrs msg, int arg1, int arg2) {

        // bookKey is assigned msg.str1 on every call, whether or not the prefix matches.
        if (!TextUtils.isEmpty(bookKey = msg.str1) && msg.str1.startsWith("insertTailPageAD:")) {
            // The prefix is stripped, so "insertTailPageAD:abc" gives the key "abc". That key is
            // recorded as lastBookKey and used for both insertion and reporting.
            String bookKey_old = msg.str1.substring("insertTailPageAD:".length());

            lastBookKey = bookKey_old;

            if (bookLoader != null) {
                bookLoader.insertTailPageAd(bookKey_old);
            }

            reportChapAdShowEvent(bookKey_old);

        } else if (book != null && book.getBookItem() != null) {
            String bookname = book.getBookItem().mName;
            String bookid = String.valueOf(book.getBookItem().mBookID);

        }
    }


    private void registerNavigationCallback() {
        RetainUsersManager.getInstance().showPopup(2, getActivity(), new Callback() {
            @Override
            public void onReply(Bundle msg, Object... args) {

                if (msg == null) {
                    return;
                }
                // Action 0 closes the navigation bar, 2 finishes the screen and 3 buys the next
                // chapter. Other actions are ignored.
                int action = msg.getInt("action");
                switch (action) {
                    case 0:
                        SystemBarUtil.closeNavigationBar(getActivity());
                        break;
                    case 2:
                        finish();
                        break;
                    case 3:
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The cached fee orders are cleared before buying, so the purchase
                                // does not use a stale cached order.
                                HashMap<String, ReadOrder> orderCache = BookBrowserPresenter.FEE_ORDER_CACHE;
                                if (orderCache != null) {
                                    orderCache.clear();
                                }

                                // The next chapter is the current chapter index plus one.
                                int nextSectionIndex = book.getCurChapIndex() + 1;
                                buyChapter(nextSectionIndex, false);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });
    }


    private boolean buildCatalog() {
        if (layoutCore == null) {
            return false;
        }
        // Returns false when there is no layout core or when the chapter list is null or empty. In
        // those cases the existing catalog is left untouched.
        List chaptersList = book.loadChapters(false);
        if (chaptersList != null) {
            int chapCount = chaptersList.size();
            if (chapCount <= 0) {
                return false;
            }

            // The catalog is cleared and then rebuilt between addCatalogStart and addCatalogOver.
            // Only EBK3ChapterItem entries are added.
            layoutCore.clearCatalogList();
            layoutCore.addCatalogStart(book.getBookPageIndex(), book.getPageCount());
            for (int index = 0; index < chapCount; index++) {
                ChapterItem chapterItem = (ChapterItem) chaptersList.get(index);
                if (chapterItem != null && chapterItem instanceof EBK3ChapterItem) {
                    EBK3ChapterItem chap = (EBK3ChapterItem) chapterItem;
                    layoutCore.addCatalogItem(chap.mName, chap.mWordCount, chap.getChapIndex(), chap.getEditVersion(), chap.isDeleted());
                }
            }
            layoutCore.addCatalogOver();
            return true;
        }
        return false;
    }


    private void trackMemberExpireWindow(boolean isClick, String button) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "window");
            jsonObject.put("position", "会员到期弹窗");
            jsonObject.put("content", "会员到期弹窗");
            jsonObject.put("item_id", getBookId2());
            jsonObject.put("chapters_id", getCurChapterId());
            // The button field is left out for an empty button, and the event name depends on
            // isClick.
            if (!TextUtils.isEmpty(button)) {
                jsonObject.put("button", button);
            }
            MineRely.sensorsTrack(isClick ? "click_Window" : "popup_Window", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private int getReadOrderViewType() {
        boolean isTwoPageType = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
        int type;
        // Portrait always uses the vertical mode. The two-page setting only matters in landscape.
        if (!isLandscape()) {
            type = ReadOrderView.MODE_VERTICAL;
        } else if (isTwoPageType) {
            type = ReadOrderView.MODE_HALF_SCREEN;
        } else {
            type = ReadOrderView.MODE_LANDSCAPE;
        }
        return type;

    }

    private String loadedBookPath;

    private boolean bookReadyFlag;
 // 金币弹窗
    private LinearLayout bottomLayout2;


    /** 点评管理器 */
    private ParagraphExpressionManager ideaManager2;

    private ChapterEndTaskView goldReconView;

    ConfigChangeListener chapterMark;

    private int lastChapterIndex2;

    private boolean flagN;

    private boolean allowAlert;

    private boolean adEnabled;
// 是否发过移除补丁页命令
    private boolean hasNavigated;
//翻页章节统计

    /**
     * Loaded once: later calls return while adViewPageAlt is set. If the proxy returns null, the
     * field stays null and the next call tries again.
     */
    private void loadPageOpenAd() {
        if (adViewPageAlt != null) {
            return;
        }
        adViewPageAlt = adProxy.getAdView(getActivity(), getHandler(), "PAGE_OPEN");
        if (adViewPageAlt == null) {
            return;
        }
        // The current read theme and render config are applied before the view is used.
        AdUtil.onThemeChangeAd(adViewPageAlt, ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName, ConfigMgr.getInstance().getReadConfig().buildRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.useBgImg);
        // Video replies go to handleVideoCallback under "VIDEOFREE", as for the other ad views
        // here.
        AdUtil.setVideoCallback(adViewPageAlt, new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... objects) {
                onVideoActionResultCallBack("VIDEOFREE", bundle);
            }
        });
        setAdExtras(adViewPageAlt);
    }


    /**
     * Compares against the larger of chapter count and getReadMode(). With 10 chapters and
     * readMode 12 the last index is 11; with readMode 8 it is 9. When the two are equal, the
     * chapter count is used.
     */
    private boolean isLastPage(int pageIdx) {
        int pageCount = book.getChapterCount();
        int readMode = getReadMode();
        if (readMode > pageCount) {
            return pageIdx == readMode - 1;
        }
        return pageIdx == pageCount - 1;
    }


    private final void showAlreadyFirstPageTip() {
        APP.showToast(R.string.tip_already_first_page);
    }


    private void hideCurtPatchPage() {
        removeCurtPatchPage(true);
    }


    /**
     * Fresh params are built on every call. The top margin is set only when PluginRely asks for
     * top padding; otherwise it stays 0. Clipping is turned off so children may draw outside the
     * layout.
     */
    private void adjustNavigationLayout() {
        if (bottomLayout2 == null) {
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        if (PluginRely.isNeedTopPadding()) {
            params.topMargin = getStatusBarHeight(getActivity());
        }
        params.rightMargin = Util.dipToPixel2(8);
        params.gravity = Gravity.RIGHT;
        bottomLayout2.setClipChildren(false);
        bottomLayout2.setLayoutParams(params);
    }


    //显示收到提醒金币弹窗
    private void showRewardCoinDialog(int num) {
        // No dialog is built once the presenter or its view is gone.
        if (mPresenter == null || !mPresenter.isViewAttached()) {
            LOG.D("push_reward_request", "showRewardCoinDialog: mPresenter == null || !mPresenter.isViewAttached() -> return");
            return;
        }

        // A reward dialog that is still showing is dismissed first, so two popups do not stack.
        if (rewardDialog != null && rewardDialog.isShowing()) {
            rewardDialog.dismiss();
            rewardDialog = null;
        }
        LOG.D("push_reward_request", "showRewardCoinDialog 金币数：" + num);
        CenterNotifyDialog rewardDialog = new CenterNotifyDialog(getActivity());
        // Shown for 3000 ms, i.e. 3 seconds.
        rewardDialog.setDuration(3000L);
        // 152 x 138 dp converted to pixels and centred.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Util.dipToPixel2(152), Util.dipToPixel2(138));
        params.gravity = Gravity.CENTER;
        rewardDialog.setLayoutParams(params);
        CenterNotifyView rewardView = new CenterNotifyView(getActivity());
        rewardView.setMCoinNum(num);
        rewardDialog.setContentView(rewardView);
        rewardDialog.setListener(new ICenterNotifyListener() {
            @Override
            public void onShow() {
                // Tracking errors are swallowed so that a JSON or analytics failure never blocks
                // the popup.
                try {
                    //增加神策弹窗
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("window_name", "push_reward");
                    SensorsDataHelper.trackWithPageCheck("pop_window", jsonObject);
                } catch (Exception ignore) {
                }
            }

            @Override
            public void onDismiss() {
            }
        });
        rewardDialog.show();
    }


    /**
     * Only serialized books whose chapter list is non-empty rebuild the core catalog; in any other
     * case it returns false and leaves the catalog untouched. The sequence clearCatalogList,
     * addCatalogStart, items, addCatalogOver must stay in this order. allowAlert is set only after
     * a complete build.
     */
    private boolean buildCatalog2() {
        if (layoutCore == null)
            return false;
        if (isSerializedBook()) {
            List<ChapterItem> chapterItems = book.loadChapters(false);
            if (chapterItems != null) {
                int chapCount = chapterItems.size();
                if (chapCount <= 0)
                    return false;
                layoutCore.clearCatalogList();
                layoutCore.addCatalogStart(book.getBookPageIndex(), book.getPageCount());
                for (int i = 0; i < chapCount; i++) {
                    ChapterItem chapterItem = chapterItems.get(i);
                    // Null entries and non-SerialEpubChapterItem entries are skipped, so the
                    // catalog can end up with fewer items than chapCount.
                    if (chapterItem != null && chapterItem instanceof SerialEpubChapterItem) {
                        SerialEpubChapterItem p = (SerialEpubChapterItem) chapterItem;
                        layoutCore.addCatalogItem(p.mName, p.mWordCount, p.getChapIndex(), p.getEditVersion(), p.isDeleted());
                        // A null file list becomes "", so split does not throw. Note that
                        // "".split(";") gives one empty string, not an empty array.
                        if (p.mChapFiles == null)
                            p.mChapFiles = "";
                        // An empty word or size string passes null instead of an array. A string
                        // such as "120;340" is split on ';' and each field is handed to
                        // parseIntArray.
                        layoutCore.addCatalogData(p.getChapIndex(), p.mLevel, p.mChapFiles.split(";"), TextUtils.isEmpty(p.mChapWords) ? null : parseIntArray(p.mChapWords.split(";")), TextUtils.isEmpty(p.mChapSizes) ? null : parseIntArray(p.mChapSizes.split(";")));
                    }
                }
                layoutCore.addCatalogOver();
                allowAlert = true;
                return true;
            }
        }
        return false;
    }


    private void clearHighLight() {
        highLight = null;
        exitHighlightMode(true);
    }


    private String getPositionLabel() {
        return ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage ? "页码" : "百分比";
    }


    private void loadWelfareDialogAd() {
        if (infoAdView != null) {
            return;
        }
        infoAdView = adProxy.getAdView(getActivity(), getHandler(), "READ_WELFARE_DIALOG");
        if (infoAdView == null) {
            return;
        }
        AdUtil.onThemeChangeAd(infoAdView, ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName, ConfigMgr.getInstance().getReadConfig().buildRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.useBgImg);
        AdUtil.setVideoCallback(infoAdView, new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... objects) {
                onVideoActionResultCallBack("VIDEOFREE", bundle);
            }
        });
        setAdExtras(infoAdView);
    }


    /**
     * Ignores taps within 500 ms of the last one and trial zyEpub books. For books that are not a
     * special type, the turn stops here. A toufang HTML book still converting marks the turn as
     * pending and waits. Otherwise a toufang HTML book with a path starts conversion, and any
     * other book gets the last-page toast.
     */
    private final void gotoPreviousChapter(boolean reverse) {
        if (Util.inQuickClick(500L)) {
            return;
        }
        if (book.isZyEpubTrail()) {
            return;
        }
        if (!isSpecialBookType()) {
            if (isToufangHtml() && activity != null && activity.isChapterConverting()) {
                showProgressDialog(getResources().getString(R.string.txt_to_epub_chap_downloading));
                activity.setPendingNextPage(true);
                return;
            }
            if (isToufangHtml() && !TextUtils.isEmpty(loadedBookPath)) {
                showProgressDialog(getResources().getString(R.string.txt_to_epub_chap_downloading));
                convertToEpub(loadedBookPath, true);
            } else {
                APP.showToast(APP.getString(R.string.navigation_last_page_str));
            }
            return;
        }
        closeAnnotationMenu();
        releaseListWindow();
        // lastTurnTime is static, so this 500 ms window is shared by every instance. Its initial
        // value of -1 gives a large positive gap, so the first turn always passes. A gap of
        // exactly 0 also counts as not quick.
        boolean inQuick = System.currentTimeMillis() - lastTurnTime > 0L && System.currentTimeMillis() - lastTurnTime < 500L;
        if (!inQuick) {
            // showReadEndList receives the inverse of reverse.
            showReadEndList(!reverse);
            lastTurnTime = System.currentTimeMillis();
        }
    }


    /**
     * When hasPage is true, the current page's ads are scanned for adId 1008 before the patch page
     * is removed. If one is found, insertAdItem runs only after the removal.
     */
    private void removeCurtPatchPage(boolean hasPage) {
        if (layoutCore == null) {
            return;
        }
        boolean hasDepthPage = false;
        if (hasPage) {
            JNIAdItem[] pageAdList = layoutCore.getCurtPageAdList();
            // A null or empty ad list leaves hasDepthPage false.
            if (!Util.isEmpty(pageAdList)) {
                for (JNIAdItem jniAdItem : pageAdList) {
                    if (jniAdItem.adId == 1008) {
                        hasDepthPage = true;
                    }
                }
            }
        }
        adRemovePatch = true;
        layoutCore.removeCurtPatchPage();
        if (hasDepthPage) {
            insertAdItem();
        }
    }


    /**
     * Runs only while the view is attached and shouldBlockReading(false) returns true. The config
     * is pushed to the core before the system bar update and the chapter reload, so the reload
     * uses it.
     */
    public void refreshReadView() {
        if (mPresenter != null && mPresenter.isViewAttached() && shouldBlockReading(false)) {
            applyConfigToCore(layoutCore);
            updateSystemBar();
            hideNavigationBarIfIdle();
            reloadCurrentPage();
        }
    }


    private void showSearchQuickWindow() {
        final WindowReadQuick searchWindow = new WindowReadQuick(getActivity().getApplicationContext());
        searchWindow.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onOpened(int arg0) {
            }

            @Override
            public void onClosed(int arg0) {
                // onClosed fires for other windows too; the id check limits the search cleanup to
                // this window.
                if (searchWindow.getId() == arg0) {
                    layoutCore.exitSearchHighlight();
                    layoutCore.onRefreshPage(false);
                }
            }
        });

        searchWindow.setSearchRectListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A null view just closes the window, and the click is still tracked.
                if (v == null) {
                    searchWindow.close();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                int id = v.getId();
                if (R.id.search_quick == id) {
                    searchWindow.close();
                    showSearchWindow();
                } else if (R.id.search_next == id && searcher != null) {
                    searcher.gotoNextPage();
                } else if (R.id.search_prev == id && searcher != null) {
                    searcher.gotoPrevPage();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mControl.show(900000002, searchWindow);

        // Posted so the navigation bar is closed after the window show call has finished.
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        });

    }


    /**
     * The task upload is delayed 200 ms and is skipped when rootLayout is null. The chapter update
     * to goldReconView always runs.
     */
    private void onBookPause() {
        if (readTimer != null) {
            readTimer.onVisibilityChanged();
        }
        if (rootLayout != null) {
            rootLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MineRely.uploadTasks();
                }
            }, 200L);
        }
        goldReconView.setBookChapter(getBookId2(), getCurChapterId());
    }


    /**
     * Everything inside the try stops at the first exception and only logs. The TTS stop, resource
     * release, task cancellation and finishActivity below it still run.
     */
    private void exitReader() {
        isExitingReader = false;
        removeChapterAdTips();
        reportQuitReading();
        APP.clearBookStatus();
        try {
            ContinueReadHelper.updateFloatInfo(book.getBookItem());
            ContinueReadHelper.setWelfareStatusFlag(false);

            ArrayMap<String, String> arg = new ArrayMap<>();
            String bookId = String.valueOf(book.getBookItem().mBookID);
            // For resource type 1, bid is mResourceId and cid is the book ID. Otherwise bid is the
            // book ID and cid is the chapter of the core's current position.
            if (book.getBookItem().mResourceType == 1) {
                arg.put("bid", String.valueOf(book.getBookItem().mResourceId));
                arg.put("cid", bookId);
            } else {
                arg.put("bid", bookId);
                arg.put("cid", String.valueOf(core.getPositionChapIndex(layoutCore.getPosition())));
            }
            BEvent.event("bk01", arg);

            if (ExperienceOpenBookManager.getInstance().c()) {
                ExperienceOpenBookManager.getInstance().closeBook(Account.getInstance().getUserName(), book.getBookItem(), hasNavigated);
            }

            setTmpInserted(false);
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";

            // The read offset is reset and opening is cancelled before layoutCore.close below.
            if (book != null) {
                book.setReadOffset(0.0F, 0.0F);
                layoutCore.cancelOpen();
            }

            if (highLighter != null) {
                highLighter.recycle();
            }
            if (layoutCore != null) {
                layoutCore.close();
            }

            // Result code 4 with isOverStatus is set on both the fragment and its activity, but
            // only when flagN and bookReadyFlag are both false.
            if (!flagN && !bookReadyFlag) {
                Intent intent = new Intent();
                intent.putExtra("isOverStatus", isBookFinished());
                setResult(4, intent);
                getActivity().setResult(4, intent);
                flagN = false;

            }
            BookItem bookItem = book.getBookItem();
            CloudSync.getInstance().startBackup(bookItem.mID, DeviceInfor.mBrand + DeviceInfor.mModelNumber);

            EBK3ChapDownloadKey.getInstance().cancelKeyDownload(bookItem.mFile);
            // 更新BookShelf
            if (APP.mBookShelfHandler != null) {
                // The shelf handler receives a snapshot of the closed book's fields, so it does
                // not read the BookItem after the reader is gone.
                ClosedBookInfo data = new ClosedBookInfo();
                data.resourceType = bookItem.mResourceType;
                data.filePath = bookItem.mFile;
                data.coverPath = bookItem.mCoverPath;
                data.type = bookItem.mType;
                data.name = bookItem.mName;
                data.bookId = bookItem.mBookID;
                data.isLastReadTts = "true".equals(bookItem.mIsLastReadStatusTTS);
                data.isFolderType = DBAdapter.isFolderTypeBookShelf(bookItem.mClass);

                Message msg = Message.obtain();
                msg.what = 1111115;
                msg.obj = data;
                APP.mBookShelfHandler.sendMessage(msg);
            }
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog = null;
            }
        } catch (Exception e) {
            LOG.I("LOG", "===iReader Browser exitReader sava book===");
        }
        // 听书状态下退出时停止播放
        if (isCurrentBookInTts()) {
            exitListenMode();
        }

        // These steps run outside the try, so they happen even when saving the book state fails.
        releaseResources();
        SerializedEpubHelper.cancelIxbeBexTasks(getBookId2());
        DrmTokenTask.clearLocks();
        final DBAdapter dbAdapter = DBAdapter.getInstance();
        dbAdapter.resetTmpInsertBookIdAndPath(getBookId2(), getBookFilePath());
        finishActivity();
        showHistoryTips();
        NewUserDialogHelper.getInstance().onBookPlacedShelf(isToufangSource());
        // The exit animation is applied after finishActivity has been called.
        Util.overridePendingTransition(getActivity(), 0, R.anim.anim_book_read_out);
    }


    /**
     * One container registers all the child slot names. COMPONENT_GUIDE is left out for toufang
     * HTML books. Only the first successful call builds it.
     */
    private void loadCustomReadPageAd() {
        if (adView != null) {
            return;
        }
        adView = adProxy.getAdView(getActivity(), getHandler(), "CUSTOM_READ_PAGE");
        if (adView == null) {
            return;
        }
        AdUtil.addChildAdView(adView, "READER_SCREEN");
        AdUtil.addChildAdView(adView, "VIP_EXPIRED");
        AdUtil.addChildAdView(adView, "PAGES");
        AdUtil.addChildAdView(adView, "read_page_cpt_rec_book");
        AdUtil.addChildAdView(adView, "CHAPTERHEAD");
        AdUtil.addChildAdView(adView, "READ_DEPTH_TASK_PANEL");
        AdUtil.addChildAdView(adView, "READER_PUSH_BOOK_PAGE");
        AdUtil.addChildAdView(adView, "READ_WELFARE_DIALOG_STYLE2");
        AdUtil.addChildAdView(adView, "VIDEO_VIP_CLICK_PAGE");
        if (!isToufangHtml()) {
            AdUtil.addChildAdView(adView, "COMPONENT_GUIDE");
        }
        AdUtil.onThemeChangeAd(adView, ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName, ConfigMgr.getInstance().getReadConfig().buildRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.useBgImg);
        AdUtil.setVideoCallback(adView, new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... objects) {
                onVideoActionResultCallBack("VIDEOFREE", bundle);
            }
        });
        // The chapter-end recommendation config is keyed by this book's key.
        AdUtil.setChapterEndRecBookConfig(adView, "read_page_cpt_rec_book", ReadUiBean.buildRecBookConfig(getBookKey()));
        setAdExtras(adView);
    }


    final boolean isBookTypeZero() {
        return "0".equals(getBookType());
    }


    final void onChapDownloadFinished(int start, int end, boolean isFinished) {
        layoutCore.notifyDownLoadChapFinish(true);
    }


    private final void onPageLoaded(boolean hasNavigated) {
        onBookLoaded();
        checkPeriodicTask();
        // The OR means that once a load reports navigation, hasNavigated stays true for this
        // instance.
        this.hasNavigated |= hasNavigated;
        // The source and charging type are cleared after each page load, so they apply only to the
        // load that follows.
        fromSource = null;
        chargingType = null;
        if (navigationCallback != null)
            navigationCallback.onNavigationSuccess();
        GalleryManager gallery = galleryManager;
        if (gallery != null)
            gallery.hide();
        if (book instanceof com.torbedor.iReader.read.Book.ReadBookDbImpl) {
            if (((com.torbedor.iReader.read.Book.ReadBookDbImpl) book).getPatchCallback() != null) {
                ((com.torbedor.iReader.read.Book.ReadBookDbImpl) book).getPatchCallback().onPageChanged();
            }
        }
        // chapterIndex3 is one-based: core index 0 becomes 1. Ideas load only when this value
        // changes, and chapChangeCount counts those changes. For serialized books that are not
        // fine books, chapter 1 is skipped: core index 0 loads nothing, while index 3 loads
        // chapter 4.
        if (chapterIndex3 != layoutCore.getChapIndexCur() + 1) {
            chapterIndex3 = layoutCore.getChapIndexCur() + 1;
            if (isSerializedBook() && !book.isFineBook()) {
                if (chapterIndex3 > 1) {
                    ideaManager.loadIdeas(chapterIndex3, chapterMark);
                }
            } else {
                ideaManager.loadIdeas(chapterIndex3, chapterMark);
            }
            ideaManager2.prefetchChapters(chapterIndex3);
            chapChangeCount++;
            reportReadNovelEvent();
        }

        // lastDownloadChap follows book.getCurChapIndex(). lastChapterIndex2 is kept only while it
        // equals the current index plus one. With current 4, a value of 5 stays and 7 becomes -1.
        int currentChapIndex = book.getCurChapIndex();
        if (lastDownloadChap != currentChapIndex) {
            if (lastChapterIndex2 > -1 && lastChapterIndex2 != currentChapIndex + 1) {
                lastChapterIndex2 = -1;
            }
            lastDownloadChap = currentChapIndex;
            adEnabled = true;
            LOG.I("GZGZ_FEE", "onJNIEventDownChapByCache" + lastDownloadChap);
            setBookPageIndex(lastDownloadChap);
        }
        // 埋点章节Id
        readTimer.addChapterId(String.valueOf(getCurChapterId()));

        //阅读器插页曝光
        if (layoutCore.isHtmlFeePageCur()) {
            Map<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", String.valueOf(book.getBookItem().mName));
            map.put("page_key", String.valueOf(book.getBookItem().mBookID));
            map.put("cli_res_type", "show");
            map.put("block_type", "inset_page");
            map.put("block_name", "章节插页");
            BEvent.showEvent(map, true, null);
        }
    }


    /**
     * adRemovePatch is set before the core removes the page at pageIndex.
     */
    private void removePatchPageAt(int pageIndex) {
        adRemovePatch = true;
        layoutCore.removePatchPage(pageIndex);
    }


    /**
     * Returns early while a share dialog is open, when the text is empty, or when the network type
     * is -1.
     */
    private void sharePageText(String pageVal) {
        if (shareDialog != null && shareDialog.isShowing()) {
            return;
        }
        if (TextUtils.isEmpty(pageVal)) {
            return;
        }
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            APP.showToast(R.string.share_note_network_disconnect_tips);
            return;
        }

        BookItem bookItem = book.getBookItem();
        Bundle bundle = new Bundle();
        bundle.putString("bookId", getBookIdString());
        bundle.putString("bookName", bookItem.mName);
        bundle.putString("bookAuthor", StringUtil.isBlank(bookItem.mAuthor) ? "" : bookItem.mAuthor);
        // Uses the local cover file if it exists, otherwise the cover download URL for this book
        // ID.
        bundle.putString("bookCover", FILE.isExist(PATH.getBookCoverPath(bookItem.mFile)) ? PATH.getBookCoverPath(bookItem.mFile) : URL.appendURLParam(URL.URL_COVER_DOWNLOAD + getBookId2()));
        bundle.putString("chapId", String.valueOf(getCurChapterId()));
        bundle.putString("chapName", getChapterName());
        bundle.putString("txt", pageVal);
        bundle.putLong("time", System.currentTimeMillis());
        bundle.putString("qrcode", URL.getShareBookUrl(getBookIdString(), String.valueOf(getCurChapterId())) + "&launchType=qr");

        shareDialog = MineRely.shareImage(getActivity(), "book_txt", bundle);
        // The dismiss handler clears shareDialog, which allows the next share, and resets the
        // global dialog flag set below.
        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SystemBarUtil.closeNavigationBar(getActivity());
                shareDialog = null;
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        GlobalFieldRely.isShowingGlobalDialog = true;
    }

    boolean hasAddedToShelf = false;

    boolean isEnabled = true;

    private String pendingChapterId;

    private int pendingJumpIndex;


    final void showSearchWindow() {
        if (searcher == null) {
            return;
        }
        WindowReadSearch searchWindow = new WindowReadSearch(getActivity(), searcher);
        searchWindow.isImmersive = isImmersiveMode();
        // Treated as landscape when the fragment has no activity.
        searchWindow.mIsScreenPortrait = activity != null && APP.isScreenPortrait;
        searchWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int windowId) {
                // Only the search window's own close exits the searcher and hides the keyboard.
                // Reading time and the gold task restart on any close, to pair with the pauses in
                // onOpened.
                if (windowId == searchWindow.getId()) {
                    try {
                        if (searcher != null) {
                            searcher.exit();
                        }
                        searchWindow.hideInput();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                SystemBarUtil.closeNavigationBar(getActivity());
                LOG.D(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]",
                        " showSearchUI call startNormalReadDuration lastStartTime " + lastStartTime);
                startReadDuration();
                goldReadTask.start();
            }

            @Override
            public void onOpened(int windowId) {
                // Reading time and the gold task are paused while search is open, and resumed in
                // onClosed.
                readTimer.pause();
                goldReadTask.pause();
            }
        });
        mControl.show(800000000, searchWindow);
        // In immersive mode the content is padded by the navigation bar height so results are not
        // hidden under it.
        searchWindow.setContentPadding(searchWindow.isImmersive ? DeviceInfor.getNavigationBarHeight(getActivity()) : 0);
        searchWindow.loadSearchRecord();
        searchWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchWindow.hideInput();
                SystemBarUtil.closeNavigationBar(getActivity());
                if (searcher != null) {
                    searcher.exit();
                }
                // The window is dismissed before jumping. The highlight is entered before
                // onGotoPosition, so the target page renders with keywords marked.
                mControl.dissmiss(searchWindow.getId());
                SearchItem item = (SearchItem) searchWindow.mSearchBaseAdapter.getItem(position);
                if (item != null) {
                    searcher.setSelectPosition(position);
                    layoutCore.enterSearchHighlight(searcher.getSearchKeywords());
                    layoutCore.onGotoPosition(item.mSearchPositionS);
                    showSearchQuickWindow();
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
    }


    private boolean isCurrentBookInBookshelf() {
        // Once the book has been added to the shelf this returns false without checking. It also
        // returns false when the TTS book differs from this one or the shelf lookup throws.
        if (hasAddedToShelf) {
            return false;
        }
        if (!TTSEntryUtils.isCurrentBook(getBookFilePath(), getBookId2())) {
            return false;
        } else {
            try {
                return PluginRely.isExistInBookshelf(getBookFilePath(), getBookId2());
            } catch (Exception e) {
                LOG.e(e);
                return false;
            }
        }
    }


    private boolean flagH;


    /**
     * 直接删除当前书
     */
    private void deleteCurrentBook() {
        // bookItem may be null. deleteBookAsync still gets it, the idea records are deleted only
        // with a real id, and the reader exits either way.
        BookItem bookItem = book == null ? null : book.getBookItem();
        BaseBook.deleteBookAsync(bookItem, true);
        if (bookItem != null) {
            ServerIdeaDao.getInstance().delete(bookItem.mBookID);
            ServerIdeaNumDao.getInstance().delete(bookItem.mBookID);
        }
        exitReader();
    }


    private void clearCurtPatchPage() {
        // The flag is cleared before acting, so repeated calls are no-ops until it is set again.
        // The page jumps back to the current TTS position, and any pending jump is dropped.
        if (autoTurnAfterAd) {
            autoTurnAfterAd = false;
            if (layoutCore != null) {
                layoutCore.removeCurtPatchPage();
                layoutCore.onGotoPosition(TTSEntryUtils.getCurtTTSPosition());
                resetPendingJump();
            }
        }
    }


    /**
     * Returns the pending start time and zeroes it, so a second call returns 0 and the same span
     * cannot be counted twice. The tracker session is ended first.
     */
    private long consumeStartTime() { // 停止时长
        if (readTimer != null) {
            readTimer.endSession(false);
        }
        long tmp = startTime;
        startTime = 0L;
        return tmp;
    }


    private void initAudioLayout() {
        audioLayout = new BookBrowserAudioLayout(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = lp.rightMargin = Util.dipToPixel2(20);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // Screens under 900 px tall get a 22% bottom margin, taller ones 30%. For example, 800
        // gives 176 and 1920 gives 576.
        if (PluginRely.getDisplayHeight() < 900) {
            lp.bottomMargin = (int) (PluginRely.getDisplayHeight() * 0.22f);
        } else {
            lp.bottomMargin = (int) (PluginRely.getDisplayHeight() * 0.3f);
        }
        audioLayout.setLayoutParams(lp);
        audioLayout.setVisibility(View.INVISIBLE);
    }


    /**
     * 当前是否为加锁的付费页，且解锁时长仍有剩余
     */
    private boolean isLockedFeePage() {
        // The cache key is bookId followed by the one-based chapter number, with no separator. For
        // example, bookId "100" at chapter index 4 gives "1005". It needs book and layoutCore to
        // be non-null.
        String orderKey = bookId + (book.getCurChapIndex() + 1);
        ReadOrder order = BookBrowserPresenter.FEE_ORDER_CACHE.get(orderKey);
        return layoutCore.isHtmlFeePageCur() && order != null && order.isLockPage()
                && EcpmLockManager.getInstance().getLockTime() > 0L;
    }


    /**
     * 退出阅读的核心方法，返回true代表有拦截事件
     */
    private boolean handleExitReadTask() {
        if (getHelper().interceptExit()) {
            return true;
        }
        // Exit is intercepted here only when the read task is not done and curOpenReadDuration has
        // reached 10 * 1000 = 10000.
        if (!getHelper().isTaskDone() && curOpenReadDuration >= 10 * 1000) {
            // The recommendation task is queued only when the recommend list holds at least 4
            // books. Its key must match the one compared below, or the recommendation dialog is
            // never chosen.
            if (recommendBook != null && recommendBook.isRecommend
                    && !Util.isEmpty(recommendBook.recommendList) && recommendBook.recommendList.size() >= 4) {
                ReadGoldTask readGoldTask2 = new ReadGoldTask();
                readGoldTask2.setShowName("推荐书籍");
                readGoldTask2.setKey("show_exit_read_dialog_date");
                ReadTaskManager.getInstance().addTask(readGoldTask2);
            }
            if (!flag9) {
                ExitReadPopupData exitReadPopupData = ReadTaskManager.getInstance().getPopupData(getLastReadDuration(), getTotalReadDuration(), isAutoScrollActive(), isLastChapter());
                if (exitReadPopupData != null) {
                    // The recommendation dialog is used only for the recommend key when
                    // ABTestUtil.isKeyZBt1() is false. Any other popup goes to the generic exit
                    // dialog.
                    if ("show_exit_read_dialog_date".equals(exitReadPopupData.getKey()) && !ABTestUtil.isKeyZBt1()) {
                        showRecommendDialog();
                    } else {
                        showExitReadDialog(exitReadPopupData);
                    }
                    // Returning true tells the caller that exit was intercepted because a dialog
                    // is now showing.
                    return true;
                }
            }
        }
        return false;
    }


    private ReadUiBean chapterInfo;

    private TtsTimeDialogManager bookAdManager = new TtsTimeDialogManager();


    private void requestAdReply(final String key, final String alt) {
        // Only privileged users whose key/alt pair passes canShowRewardVideo get a video. The
        // callback reports alt when it is non-empty, otherwise key.
        if (isPrivileged() && TtsTimeDialogManager.canShowRewardVideo(key, alt)) {
            bookAdManager.showRewardVideo(key, alt, getBookIdString(), new Callback() {
                @Override public void onReply(Bundle uiData, Object... objects) {
                    onVideoActionResultCallBack(TextUtils.isEmpty(alt) ? key : alt, uiData);
                }
            });
        }
    }


    private EcpmLockManager chapterEndRecManager = EcpmLockManager.getInstance();

    boolean flag9;


    final void setRecommendParams(String bookId, String bookTitle, boolean fromRecommend) {
        this.bookTitle = bookTitle;
        pendingChapterId = bookId;
        isEnabled = TextUtils.isEmpty(bookId);
    }


    private void suspendAutoScroll() {
        if (layoutCore != null && layoutCore.mIsAutoScrolling) {
            layoutCore.onSuspendAutoScroll();
        }
    }


    /**
     * 重置阅读界面的旋转方向
     */
    private void resetScreenDirection() {
        if (layoutCore != null) {
            layoutCore.onStopAutoScroll(); // 关闭自动滚动
        }

        // In multi-window mode this returns before the effect-mode check below, so effect mode 3
        // is left unchanged there too.
        if (ConfigMgr.getInstance().getReadConfig().mScreenDirection != 0) {
            if (APP.isInMultiWindowMode) {
                return;
            }
            if (!book.isFineBook()) {
                // The current requested orientation is handed to configChanger before landscape is
                // forced. Fine books keep their orientation but still switch read mode.
                configChanger.screenDirectionTo(activity.getRequestedOrientation());
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            updateReadMode(true);
        }
        // Effect mode 3 is not kept on exit. The book falls back to Read mode with effect 1.
        if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
            configChanger.readModeTo(Config_Read.ReadMode.Read);
            configChanger.turnBookEffectTo(1, book.isFineBook());

            updateReadMode(false);
        }

    }


    private void loadChapterAd() {
        final String bookKey = getBookKey();
        final int chapIndex = getChapIndexForUi();
        if (isValidValue(bookKey)) {
            // Prevents overlapping order queries. The flag is set before the request starts, so a
            // second call made while the first is in flight returns at once.
            if (chapterAdLoading) {
                return;
            }
            chapterAdLoading = true;
            mPresenter.queryOrder(bookKey, chapIndex + "", new ReadFeeLoader.ReadFeeCallback() {

                @Override
                public void onLoadSuccess(ReadUiBean readUiBean) {
                    chapterInfo = readUiBean;
                    chapterEndRecManager.setFlag(isPrivileged());
                    chapterInfo.isAsset = false;
                    LOG.I("Chap_AD", "服务端返回是否是资产:" + fallbackFlag);
                    fallbackFlag = readUiBean.isAsset;
                    if (book != null) {
                        book.setReadUiBean(readUiBean);
                    }
                    LOG.I("付费书资产", "服务端返回:" + fallbackFlag);
                    setAdRequestParams();
                    setAdExtras(adView);
                    // The reward video is offered only when the server says the book is not an
                    // asset.
                    if (!fallbackFlag) {
                        showRewardVideo(readUiBean);
                    }
                    if (adView != null) {
                        AdUtil.setChapterEndRecBookConfig(adView, "read_page_cpt_rec_book",
                                ReadUiBean.getRecBookKey(getBookKey()));
                    }
                }

                @Override
                public void onLoadGoldTask(GoldTask task) {
                    if (task != null) {
                        goldTask = task;
                        LOG.E("PushBookTiming", "beginPushBookTimingTask");
                        startPushBookTiming(task);
                    }
                }

                @Override
                public void onLoadFirstReadTask(BookRewardTask task) {

                }

                @Override
                public void onLoadFail() {

                }
            });
        }
    }


    // 补丁页或书末广告页上点击时翻到下一页，部分广告位仍弹出菜单
    private final void onMenuAreaTap(int area) {
        if (!isPatchPageCurrent() && !isBookEndAdShowing()) {
            openMenuFromCenter();
            BEvent.event("bkmu");
        } else {
            int itemId = adItemId;
            // Ad item ids 1020, 1021, 1022 and 1028 still open the menu on a tap. Every other ad
            // page turns forward.
            if (itemId != 1020 && itemId != 1021 && itemId != 1028 && itemId != 1022) {
                layoutCore.onNextPage(0, 0);
            } else {
                openMenuFromCenter();
            }
        }
    }


    private void reportChapAdShowEvent(String adId) {
        LOG.D("chapad2", "reportChapAdShowEvent mBook: " + book + " adId: " + adId);
        if (book != null && book.getBookItem() != null) {
            // Concatenating with "" turns the book id into the string stored under page_key.
            String bookIdStr = "" + book.getBookItem().mBookID;
            String name = book.getBookItem().mName;
            Map<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", name);
            map.put("page_key", bookIdStr);
            map.put("cli_res_type", "show");
            map.put("block_type", "ad");
            map.put("block_id", adId);
            BEvent.showEvent(map, true, null);
            LOG.D("chapad2", "reportChapAdShowEvent done, bookId: " + bookIdStr + " bookName: " + name + " adId: " + adId);
        }
    }


    private void showReadPageAd(IAdView view, int itemId, int showViewId) {
        Bundle bundle = getDefaultAdBundle();
        bundle.putInt("param_jni_ad_item_id", itemId);
        bundle.putInt("param_jni_ad_item_show_view_id", showViewId);
        AdUtil.showReadPageAd(view, bundle);
    }


    private final void showJniMessageRect(JNIMessageStrs messageStrs, Rect rect) {
        if (messageStrs == null) {
            return;
        }
        showTaggingPopup(messageStrs.str1, rect, null);
    }

    private Runnable hideTipsRunnable;


    private void removeChapterAdTips() {
        // View removal is posted to the UI thread. The pending hide callback is removed first, so
        // it cannot fire after the tips view is gone.
        PluginRely.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (hideTipsRunnable != null) {
                    if (getHandler() != null) {
                        getHandler().removeCallbacks(hideTipsRunnable);
                    }
                }
                if (ttsDoubleClickTips != null && ttsDoubleClickTips.getParent() != null) {
                    ((ViewGroup) ttsDoubleClickTips.getParent()).removeView(ttsDoubleClickTips);
                }
            }
        });
    }


    private String pendingDialogChapId;


    private void showCustomBackgroundTheme() {
        if (GuideConfig.needShowGuide("guideOld19")) {
            Message message = Message.obtain();
            // The guide message is sent before the window is built, and only while the guide still
            // needs showing.
            message.what = 910034;
            APP.sendMessage(message);
        }

        // The window is built on the application context, not the activity.
        WindowCustomBackgroundTheme backgroundTheme = new WindowCustomBackgroundTheme(getActivity().getApplicationContext());
        backgroundTheme.setIsAssetBook(isBookFinished());
        backgroundThemeWindow = backgroundTheme;
        backgroundTheme.setOnViewClickListener(new WindowCustomBackgroundTheme.OnViewClickListener() {
            @Override public boolean onItemClick(View view, int type, ThemeEntry themeEntry, boolean needOpenPrivilege) {
                // When privilege is needed but cannot be opened, both the font window and this
                // window are closed and the theme is not applied.
                if (needOpenPrivilege && !tryOpenWithDelay(-1)) {
                    mControl.dismissWithoutAnimation(900000001);
                    mControl.dissmiss(900000002);
                    return false;
                }
                WindowReadFont fontWindow = (WindowReadFont) mControl.getWindow(900000001);
                if (fontWindow != null) {
                    fontWindow.changeThemeSelected(themeEntry);
                }
                configChanger.themeTo(themeEntry.themeKey, isCurrentBookLocked());
                switch (type) {
                    case 1:
                        ArrayMap<String, String> map = new ArrayMap<>();
                        // For type 1 the view tag must be an Integer colour, otherwise the
                        // unboxing cast throws.
                        int fontColor = (int) view.getTag();
                        configChanger.fontColorTo(fontColor);
                        map.put("ztys", String.valueOf(fontColor));
                        BEvent.event("bkmu060301", map);
                        break;
                    case 2:
                        if (ConfigMgr.getInstance().getReadConfig().mRead_Theme != null) {
                            ConfigMgr.getInstance().getReadConfig().mRead_Theme.setNeedPrivilege(needOpenPrivilege);
                        }
                        // Keys with this prefix turn global night mode on. Any other key records
                        // the used theme and turns night mode off.
                        boolean isSystemNight = themeEntry.themeKey.startsWith("theme_bg_yejian");
                        if (isSystemNight) {
                            ConfigMgr.getInstance().getReadConfig().changeReadNight(themeEntry.themeKey);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(true);

                        } else {
                            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
                        }


                        Object bgColor = view.getTag();
                        // The tag is either an Integer colour or a Config_Read_Theme. Anything
                        // else fails the cast below.
                        if (bgColor instanceof Integer) {
                            int color = (int) bgColor;
                            configChanger.bgColorTo(color);
                        } else {
                            Config_Read_Theme theme = (Config_Read_Theme) view.getTag();
                            configChanger.getRenderConfig().setBgColor(theme.bgColor);
                            configChanger.useBgImg(true);
                            configChanger.bgImgTo(theme.bgImgPath, theme.horiBgImgPath, isCurrentBookLocked());
                        }
                        // Applies what configChanger now holds, so it must run after the colour or
                        // image has been set.
                        applyThemeTag(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(), configChanger.getRenderConfig().getBgImgPath());
                        updateStatusBarMode();
                        break;
                }
                return true;
            }

            @Override public void onViewClick(View view, int type, ThemeEntry themeEntry, boolean needOpenPrivilege) {
                switch (type) {
                    case 3:
                        BEvent.event("bkmu_bkg");
                        // Removing before posting makes rapid taps collapse into one run, 200 ms
                        // after the last tap.
                        getHandler().removeCallbacks(openLocalImageRunnable);
                        getHandler().postDelayed(openLocalImageRunnable, 200);
                        EventMapData mapData = new EventMapData();
                        mapData.page_type = "reading";
                        mapData.page_name = "书籍阅读页";
                        mapData.page_key = getBookIdString();
                        mapData.cli_res_type = "image";
                        mapData.block_type = "background";
                        mapData.block_name = "自定义背景";
                        Util.clickEvent(mapData);
                        break;
                    case 4:
                        configChanger.themeTo(themeEntry.themeKey, isCurrentBookLocked());
                        boolean isSystemNight = themeEntry.themeKey.startsWith("theme_bg_yejian");
                        if (isSystemNight) {
                            ConfigMgr.getInstance().getReadConfig().changeReadNight(themeEntry.themeKey);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(true);

                        } else {
                            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
                        }
                        refreshFeeHtml(-2);
                        UserStoreConfig config = ConfigMgr.getInstance().getConfig_UserStore();
                        // Restores the saved user style: the background image if one was used,
                        // otherwise the background colour, and then the font colour.
                        if (config.useImageBg) {
                            configChanger.useBgImg(true);
                            configChanger.bgImgTo(config.imagePath, config.imagePath, isCurrentBookLocked());
                        } else {
                            configChanger.bgColorTo(config.bgColor);
                        }
                        configChanger.fontColorTo(config.fontColor);
                        applyThemeTag(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(),
                                configChanger.getRenderConfig().getBgImgPath());
                        WindowReadFont fontWindow = (WindowReadFont) mControl.getWindow(900000001);
                        if (fontWindow != null) {
                            fontWindow.changeThemeSelected(themeEntry);
                        }
                        APP.showToast("设置成功");
                        EventMapData themeRevertMapData = new EventMapData();
                        themeRevertMapData.page_type = "reading";
                        themeRevertMapData.page_name = "书籍阅读页";
                        themeRevertMapData.page_key = getBookIdString();
                        themeRevertMapData.cli_res_type = "recovery";
                        themeRevertMapData.block_type = "background";
                        themeRevertMapData.block_name = "自定义背景";
                        Util.clickEvent(themeRevertMapData);
                        break;
                }
            }
        });
        backgroundTheme.setWindowInfo(APP.isScreenPortrait, isImmersiveMode(), chapterIndex, lastPageIndex);
        // This id is the one dismissed on a failed privilege check above.
        mControl.show(900000002, backgroundTheme);
    }


    // 开始进入push书籍阅读计时
    private GoldTask goldTask;

    private void startPushBookTiming(GoldTask task) {
        // Progress UI is initialised before the task is given its id, duration and reward, and
        // only then started.
        initGoldTimingTask();
        goldReadTask.init(task.getTaskId(), task.getDuration(), task.getReward());
        goldReadTask.start();
    }

    private boolean hasSurfaceSize;


    public static boolean configChanged;


    private BookEndView bookEndView2;

    private FrameLayout mAdContainer;
// 用于设置bottomMargin
    private SparseArray<WeakReference<IOrderView>> viewCache;
// 配置修改器
    private boolean isPreTTSReadFlag;

    private boolean isPreActiveFlag;


    private int surfaceWidth = -1;

    private int chapterIndex2;

    private int surfaceHeight = -1;

    private int currentPageIndex;

    private int readEndStatus = -1;
 // 书结束广告状态管理量

    public static String adReadEndLogTag = "ad_read_end_view_main";



	private void releaseBookData() {
		// 未加入书架的书，退出时清除本地数据
		if (!hasAddedToShelf && isValidValue(getBookKey())) {
			BookItem bookItem = book == null ? null : book.getBookItem();
			BaseBook.deleteBookAsync(bookItem, true);
			if (bookItem != null) {
				ServerIdeaDao.getInstance().delete(bookItem.mBookID);
				ServerIdeaNumDao.getInstance().delete(bookItem.mBookID);
			}
		}
		// The fee order cache is static and is cleared on every exit, whether or not the book is
		// on the shelf.
		if (BookBrowserPresenter.FEE_ORDER_CACHE != null) {
			BookBrowserPresenter.FEE_ORDER_CACHE.clear();
		}

		// New books always report the shelf task. The join event with false is sent only when the
		// book was not added.
		if (book != null && book.isNewBook()) {
			AddBookShelfTaskReporter.reportAddBookShelfTask();
			if (!hasAddedToShelf) {
				SensorsDataHelper.trackJoinBookshelf(getBookKey(), false, null);
			}
		}
		// This runs last, after the book data and caches have been handled.
		exitReader();
	}


    /**
     * 获取ReadOrderView
     * 按adDataSourceType复用缓存的ReadOrderView，横竖屏方向改变时重新生成
     */
    private ReadOrderView getReadOrderView(final JNIAdItem item, ReadOrder payH5Info) {
        ReadOrderView view = null;
        // The cache is keyed by adDataSourceType, and an entry of another view type is ignored so
        // a new view is created.
        View cacheView = getCachedView(item.adDataSourceType);
        if (cacheView != null) {
            if (cacheView instanceof ReadOrderView) {
                view = (ReadOrderView) cacheView;
            }
        }
        int modeCurrent = getReadOrderViewType();
        if (view == null) {
            view = createReadOrderView(modeCurrent);
            if (PluginRely.isDebuggable()) {
                LOG.D("GZGZ_FEE", "获取orderView: 新建view： " + item.adDataSourceType + "--当前章节是：" + chapterIndex2);
            }
        } else {
            // A view built for another orientation mode is dropped from the cache rather than
            // reused.
            if (view.getMode() != modeCurrent) {
                // 注意，这里如果发生了横竖屏改变的话，不应该复用缓存的view
                viewCache.remove(item.adDataSourceType);
                view = createReadOrderView(modeCurrent);
                if (PluginRely.isDebuggable()) {
                    LOG.D("GZGZ_FEE", "获取orderView: 方向变化 新建view ： " + item.adDataSourceType + "--当前章节是：" + chapterIndex2);
                }
            } else {
                if (PluginRely.isDebuggable()) {
                    LOG.D("GZGZ_FEE", "获取orderView: 复用view ： " + item.adDataSourceType + "--当前章节是：" + chapterIndex2);
                }
            }
        }
        // 更新数据
        view.bindOrder(payH5Info);
        // Cached views for other chapters are rebound but not reported. Exposure is counted only
        // when adDataSourceType matches the current chapter index.
        if (chapterIndex2 == item.adDataSourceType) {
            view.onExpose(getBookId2(), chapterIndex2);
        }
        view.updateTheme(getThemeColorTag(configChanger.getRenderConfig().getBgColor(),
                configChanger.getRenderConfig().isUseBgImgPath2(),
                configChanger.getRenderConfig().getBgImgPath()));
        // 从父视图移除
        ViewParent parentView = view.getParent();
        if (parentView != null) {
            if (parentView instanceof ViewGroup) {
                ((ViewGroup) parentView).removeView(view);
            }
        }

        return view;
    }


    private void initBookView() {
        bookView = rootLayout.findViewById(R.id.bookview);
        // The core is created once and reused on later calls. Its handler reads
        // readDurationHandler each time it is asked, so replacing that field affects later
        // callbacks.
        if (layoutCore == null) {
            layoutCore = new LayoutCore(new JNIHandler() {
                @Override
                public Handler getHandler() {
                    return readDurationHandler;
                }
            });
            layoutCore.setEventCallback(this);
            layoutCore.setTokenLoader(this);
            layoutCore.enableDeJian();
            MainView mainView = createMainView(layoutCore);
            if (mainView != null) {
                bookView.addView(mainView);
            }
            applyConfigToCore(layoutCore);
        }
        // This is set on every call, including when the core is reused.
        layoutCore.setFineBook(book.isFineBook());
        if (searcher == null) {
            searcher = new Searcher(layoutCore);
            setSearchListener();
        }
        // 是否使用系统字体
        if (book.isFineBook()) {
            layoutCore.setIsMainTextUseSystemFont(ConfigMgr.getInstance().getReadConfig().mEnableEpubChangeFont);
        } else {
            layoutCore.setIsMainTextUseSystemFont(true);
        }
        bookView.setDrawCallback(null);
        bookView.setSurfaceEvent(new BookView.SurfaceEvent() {

            @Override
            public void onSurfaceCreated() {
                layoutCore.onSurfaceCreate();
            }

            @Override
            public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Highlight mode is exited on every surface change, including sizes that are then
                // ignored.
                exitHighlightMode(false);
                // Zero sizes and repeats of the current size are ignored. Because surfaceWidth and
                // surfaceHeight start at -1, the first positive size always gets through.
                if (width <= 0 || height <= 0 || (surfaceWidth == width && surfaceHeight == height)) {
                    return;
                }
                surfaceWidth = width;
                surfaceHeight = height;
                applyConfigToCore(layoutCore);
                updateSystemBar();
                updateFullscreenBackground();
                layoutCore.onSurfaceChange(width, height);
                configChanged = false;
                // This becomes true only after the first valid size has been applied.
                hasSurfaceSize = true;
            }

            @Override
            public void onSurfaceDestroyed() {
            }
        });

        // 书籍纹理渲染
        if (!bookView.hasRenderer()) {
            bookView.setRenderer(new GLSurfaceView.Renderer() {

                @Override
                public void onDrawFrame(GL10 gl) {
                    // configChanged is static and is cleared only after the config has been
                    // reapplied and the core resized. A change flagged from elsewhere therefore
                    // takes effect on the next frame, before that frame is drawn.
                    if (layoutCore != null && configChanged) {
                        applyConfigToCore(layoutCore);
                        layoutCore.onSurfaceChange(surfaceWidth, surfaceHeight);
                        configChanged = false;
                    }
                    layoutCore.onSurfaceDrawFrame();
                    bookView.onFrameDrawn();
                }


                @Override
                public void onSurfaceChanged(GL10 gl, int width, int height) {
                    // This is the same guard as the SurfaceEvent callback. Whichever callback sees
                    // a new size first applies it, and the other then finds the sizes equal and
                    // skips it.
                    if (width > 0 && height > 0 && (surfaceWidth != width || surfaceHeight != height)) {
                        surfaceWidth = width;
                        surfaceHeight = height;
                        applyConfigToCore(layoutCore);
                        updateFullscreenBackground();
                        layoutCore.onSurfaceChange(width, height);
                        configChanged = false;
                        hasSurfaceSize = true;
                    }
                }


                @Override
                public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                    layoutCore.onSurfaceCreate();
                }
            });
        }
    }


    final boolean isBookFinished() {
        // Missing book data, fine books, an over status of 1 and a book ID of 0 all count as
        // finished.
        return book == null || book.getBookItem() == null || book.isFineBook() ||
                book.getBookItem().mBookOverStatus == 1 || book.getBookItem().mBookID == 0;
    }



    private final void stopAutoScroll() {
        layoutCore.onStopAutoScroll();
    }


    /**
     * v3_finish_reading 埋点
     */
    private void trackFinishReading() {
        try {
            JSONObject jsonObject = new JSONObject();
            putMainProgressInfo(jsonObject);
            jsonObject.put("added_to_bookstore", isAddedToShelf());
            jsonObject.put("main_status", isBookFinished() ? "已完结" : "连载中");
            MineRely.sensorsTrack("v3_finish_reading", jsonObject);
        } catch (JSONException e) {
        }
    }


    /**
     * 展示正文间广告
     */
    private void showReadPageAd(IAdView view, int id, boolean replaceCurtPage, int viewId) {
        Bundle bundle = getDefaultAdBundle();
        bundle.putInt("param_jni_ad_item_id", id);
        bundle.putInt("param_jni_ad_item_show_view_id", viewId);
        bundle.putBoolean("is_insert_ad_item_in_curt_page", replaceCurtPage);
        AdUtil.showReadPageAd(view, bundle);
    }


    /**
     * 弹出语音朗读引导
     */
    private void showReadAloudGuide() {
        if (bookEndView2 == null) {
            bookEndView2 = new BookEndView(getActivity());
            bookEndView2.setCallback(new BookEndCallback() {

                @Override
                public void onClose() {
                    // Repeated taps within the quick-click window are dropped.
                    if (Util.inQuickClick()) {
                        return;
                    }
                    if (isShowing()) {
                        Util.removeView(bookEndView2);
                        // Clearing the field makes the next call build a fresh view with its own
                        // callback.
                        bookEndView2 = null;
                        SensorsDataHelper.trackPageButton("click_Item", APP.getString(R.string.bookbrowser_read_title), "阅读页", "开启语音朗读", "TTS使用引导2");
                    }
                }
            });
        }
        // The view is detached first so that adding it again does not fail when it is still
        // attached.
        if (nightShadowLayout!=null){
            Util.removeView(bookEndView2);
            bookEndView2.show();
            nightShadowLayout.addView(bookEndView2);
            SensorsDataHelper.trackPageButton("get_Item", APP.getString(R.string.bookbrowser_read_title), "阅读页", null, "TTS使用引导1");
        }
    }


    /**
     * 请求服务端指令
     */
    private void requestApiCommand(String url, int acIndex, boolean saveAutoOrder) {
        HttpChannel h = new HttpChannel();
        // Cancelling the progress dialog cancels the request.
        APP.showProgressDialog("加载中...", new APP.ProgressCancelListener() {
            @Override
            public void onCancel(Object dialog) {
                h.cancel();
            }
        });
        h.setOnHttpEventListener(new OrderQueryListener(this, saveAutoOrder, acIndex));
        h.getUrlString(URL.appendURLParam(url));
    }


    /**
     * 处理指令
     *
     * @return 不需要其他的命令处理了
     */
    private boolean handleCommand(String command, int acIndex) {
        // 关闭自动订阅
        if (command.equals("auto_buy_check_on")) {
            // The key is bookId followed by the text of acIndex: bookId "123" and acIndex 4 give
            // "1234". True is returned even when no order is cached.
            String key = bookId + acIndex;
            ReadOrder readOrder = BookBrowserPresenter.FEE_ORDER_CACHE.get(key);
            if (readOrder != null && readOrder.mFeePreInfo != null) {
                readOrder.mFeePreInfo.mAutoBuySwitch = false;
                refreshFeeHtml(acIndex);
            }
            return true;
        }
        // 打开自动订阅
        if (command.equals("auto_buy_check_off")) {
            // This is the same key as above. The switch is turned back on only if an order with
            // fee info is cached.
            String key = bookId + acIndex;
            ReadOrder readOrder = BookBrowserPresenter.FEE_ORDER_CACHE.get(key);
            if (readOrder != null && readOrder.mFeePreInfo != null) {
                readOrder.mFeePreInfo.mAutoBuySwitch = true;
                refreshFeeHtml(acIndex);
            }
            return true;
        }

        if (command.startsWith("api_command")) {
            String[] commands = command.split("@@");
            // An api_command without a URL after "@@" falls through to the final return false.
            if (commands.length > 1 && !TextUtils.isEmpty(commands[1])) {
                requestApiCommand(commands[1], acIndex, false);
                return true;
            }
        } else if (command.startsWith("api_pop")) {
            // Returning false leaves api_pop to the caller's own handling.
            return false;
        } else if (command.startsWith("half_h5")) {
            String[] commands = command.split("@@");
            if (commands.length > 1 && !TextUtils.isEmpty(commands[1])) {
                String feeUrl = commands[1];
                int i = 0;
                try {
                    // If bookId is not numeric, i stays 0 and the auto-order check runs with 0.
                    i = Integer.parseInt(bookId);
                } catch (Exception e) {
                    LOG.e(e);
                }

                String key = bookId + acIndex;
                ReadOrder readOrder = BookBrowserPresenter.FEE_ORDER_CACHE.get(key);
                // save_assets=1 is appended when the book is set to auto-order, or when the cached
                // order has its auto-buy switch on. The "&" assumes feeUrl already carries a query
                // string.
                if (SubscribeManager.isAutoOrder(i)) {
                    feeUrl = feeUrl + "&save_assets=1";
                } else {
                    if (readOrder != null && readOrder.mFeePreInfo != null) {
                        if (readOrder.mFeePreInfo.mAutoBuySwitch) {
                            feeUrl = feeUrl + "&save_assets=1";
                        }
                    }
                }

                Intent intent = new Intent(getActivity(), ActivityFee.class);
                intent.putExtra("FullScreen", false);
                intent.putExtra("feeUrl", feeUrl);
                intent.putExtra("start_from", 1);
                startActivityForResult(intent, 0x1000);

                Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
            }

            // True is returned even when no URL followed "@@", so the command counts as handled
            // either way.
            return true;
        } else if (command.startsWith("full_h5")) {
            String[] commands = command.split("@@");
            if (commands.length > 1 && !TextUtils.isEmpty(commands[1])) {
                PageRouter.startPageInternal(true, getActivity(), commands[1], null,
                        -1, true);
            }
            return true;
        } else if (command.startsWith("video_ad")) {
            // The reward video needs a valid user with a usable token. Otherwise it plays after
            // login succeeds.
            if (Account.getInstance().isUserValid() && Account.getInstance().isOnlineTokenAvailable()) {
                showRewardVideo();
            } else {
                AccountHelper.loginThenRun(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        showRewardVideo();
                    }
                });
            }
            return true;
        } else if (command.startsWith("get_mb")) {
            String[] commands = command.split("@@");
            if (commands.length > 1 && !TextUtils.isEmpty(commands[1])) {
                if (PluginRely.isLoginSuccess()) {
                    gotoChapter(acIndex, commands[1]);
                } else {
                    AccountHelper.loginThenRun(getActivity(),
                            new Runnable() {
                                @Override
                                public void run() {
                                    gotoChapter(acIndex, commands[1]);
                                }
                            });
                }
            }
            // The click is tracked even when the URL part is missing.
            SensorsDataHelper.trackItemIdType("reading_page_mobao_click", getBookIdString(), "book");
            return true;
        }

        return false;
    }


    private Bundle getDefaultAdBundle() {
        // Every position argument gets -100 when no page context is known.
        return buildReadPageAdBundle(-100, -100, -100, -100, -100);
    }


    /**
     * 埋点
     *
     * @param button 按钮名称
     */
    private void trackWindowClick(String button) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "window");
            jsonObject.put("position", "加入书架拦截弹窗");
            jsonObject.put("button", button);
            jsonObject.put("item_id", getBookId2());
            jsonObject.put("chapters_id", getCurChapterId());
            MineRely.sensorsTrack("click_Window", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



	private final void saveReadState(){
		if (book != null) {
			book.setCore(layoutCore);
			// Listeners are set up here only when the book is already open.
			if (!book.isBookOpened()) {
				book.openBookIfClosed();
			}
			else {
				initTouchListener();
				initVolumeKeyListener();
			}

		}

		// This binds the patch callback to the same core that was just set on the book.
		if (book instanceof ReadBookDbImpl && (((ReadBookDbImpl)book).getPatchCallback() != null)){
			((ReadBookDbImpl)book).getPatchCallback().bindCore(layoutCore);
		}
	}


    final void trackItemClick(String position, String item_name) {
        try {
            JSONObject jsonObject = new JSONObject();
            putMainProgressInfo(jsonObject);
            jsonObject.put("position", position);
            jsonObject.put("item_id", getBookIdString());
            jsonObject.put("item_type", "button");
            jsonObject.put("item_name", item_name);
            MineRely.sensorsTrack("v3_click_Item", jsonObject);
        } catch (JSONException e) {
        }
    }


    /**
     * 展示书结束广告
     */
    private void showReadEndAd() {
        if (PluginRely.isDebuggable()) {
            StringBuilder sb = new StringBuilder();
            sb.append("showAdReadEnd");
            sb.append(",statusAdReadEnd:").append(readEndStatus);
            sb.append(",currentPageIndex:").append(currentPageIndex);
            if (readEndStatus == 1) {
                sb.append(",已经展示无需处理:");
            } else if (readEndStatus == -1) {
                sb.append(",初始化状态设置显示:");
            } else {
                if (currentPageIndex == 0) {
                    sb.append(",隐藏状态并且是章首设置显示:");
                } else {
                    sb.append(",隐藏状态不是是章首不做修改:");
                }
            }
            LOG.I(adReadEndLogTag, sb.toString());
        }
        // 已展示时不处理；初始状态或隐藏状态下处于章首时展示
        boolean allowShow = readEndStatus != 1
                && (readEndStatus == -1 || currentPageIndex == 0);
        if (!allowShow) {
            return;
        }
        // 底部距离变更
        if (bottomLayout != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams();
            if (params != null) {
                params.bottomMargin = (int) getResources().getDimension(R.dimen.read_end_ad_height);
            }
            bottomLayout.setLayoutParams(params);
            // The helper gets the same margin that was applied to bottomLayout.
            getHelper().updateBottomMargin(params.bottomMargin);
        }
        mAdContainer.setVisibility(View.VISIBLE);
        if (bottomAdView != null) {
            // This runs before readEndStatus is set to 1, so the ad view receives the old status
            // and the new one.
            AdUtil.readEndShowStatusChange(bottomAdView, readEndStatus, 1);
        }
        readEndStatus = 1;
    }


    /**
     * 展示在线转码朗读
     */
    private void showTtsOnlineTips() {
        ActivityBase activityBase = (ActivityBase) getActivity();
        // Nothing is shown once the activity is gone or finishing.
        if (activityBase == null || activityBase.isFinishing()) {
            return;
        }
        activityBase.getAlertDialogController().showDialog(activityBase,
                APP.getString(R.string.tts_online_tips), APP.getString(R.string.ask_tital),
                "", "", APP.getString(R.string.dialog_i_know), true, false
        );
        // The flag is set after the dialog is requested.
        GlobalFieldRely.isShowingGlobalDialog = true;
    }


    private boolean isPageTurnEnabled() {
        // Turning is allowed only at the book start, when not auto-scrolling, with effect mode
        // other than 3 and screen direction 0.
        return isAtBookStart() &&
        		!layoutCore.mIsAutoScrolling &&
                ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3 &&
                ConfigMgr.getInstance().getReadConfig().mScreenDirection == 0;
    }



    private Bundle buildReadPageAdBundle(int readChapterId, int readPagePosition, int readChapterCount, int readOnlineOffset, int lastReadChapterId) {
        boolean isMoboGuide = isGuideShowing();
        boolean isLocalOpenMobaoShow = isCurrentBookLocked();
        boolean isPrivilegeUser = isPrivileged();
        boolean isBookEnd = isAtBookEnd();
        String sBookId = getBookKey();
        String sBookName = getBookName();
        boolean isAutoScrolling = layoutCore.mIsAutoScrolling;
        boolean mIsUseVolumeFlip = ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey;
        long sessionTotalReadTime = readTimer.getSessionTodayDuration();
        long curBookReadTime = readTimer.getCurBookTodayDuration();
        // The chapter lookups below use readChapterId + 1. With the -100 defaults from
        // getDefaultAdBundle, they query chapter -99.
        boolean isNotAdChapter = ChapterAdCache.getInstance().isNoAdChapter(readChapterId + 1);
        boolean feeEnable = mPresenter.isLockedOrder(getBookIdString(), readChapterId + 1);
        Long taskTime = ReadTaskManager.getInstance().getTaskTime(getBookId2());
        float ratio = mPresenter.getChapterRatio(readChapterId + 1);
        boolean isShowChapterEndAd = isFeeLocked();

        return AdUtil.getReadPageAdBundle(isLocalOpenMobaoShow, isPrivilegeUser, isBookEnd,
                sBookId, sBookName, readChapterId, readPagePosition, readChapterCount, readOnlineOffset, lastReadChapterId,
                isAutoScrolling, mIsUseVolumeFlip, isMoboGuide, sessionTotalReadTime, curBookReadTime,
                isNotAdChapter, adEnabled, feeEnable, taskTime, brightness, ratio, isShowChapterEndAd, isCurrentBookInTts(), isBookFinishing(), isTTSPageHide());
    }

    private BroadcastReceiver bookReceiver;

    private int progressAngle;

    boolean hasUpdateNotify;

    private BannerAdManager annotationMenu;

    public MotionEvent pendingMultiEvent = null;

    private BookBrowserDelegate autoScrollHelper;

    // 图集是否正在消费当前的单指触摸序列
    private boolean isGalleryTouching = false;

    private boolean ttsDialogFlag;

    private int pendingIndex = -1;

    private int pendingOffset = -1;


    private void registerTimeReceiver()
    {
        if (bookReceiver == null)
        {
            // Created only once. Later calls with bookReceiver already set register nothing,
            // including after a failed registration.
            bookReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    String action = intent.getAction();
                    if (Intent.ACTION_TIME_TICK.equals(action))
                    {
                        // The shared Time is reused for each tick. "%H:%M" gives a value such as
                        // "09:05".
                        time.setToNow();
                        // Before the layout core exists, the time goes to the static UICore setter
                        // so it is ready when a page is laid out.
                        if (layoutCore == null)
                        {
                            UICore.setInformationTimeStatic(time.format("%H:%M"));
                        } else
                        {
                            layoutCore.setInformationTimeParam(time.format("%H:%M"));
                        }
                        if (book != null)
                        {
                            BookItem bookItem = book.getBookItem();
                            if (bookItem != null)
                            {
                                // ACTION_TIME_TICK arrives once a minute, so each tick adds one
                                // unit to the read record of the open book.
                                ReadTimeManager.getInstance().addReadRecord(bookItem.mName, bookItem.mFile, bookItem.mBookID, 1);
                            }
                        }
                        if (chapterController != null)
                            chapterController.refreshIdeas();
                        LOG.I("read_bottom_info", "时间刷新：" + time.format("%H:%M:%S"));
                    } else if (Intent.ACTION_BATTERY_CHANGED.equals(action))
                    {
                        // Battery broadcasts are handled only after isTenMinutePassed() allows it.
                        // Others are dropped without any update.
                        if (!isTenMinutePassed())
                        {
                            return;
                        }
                        time.setToNow();
                        LOG.I("read_bottom_info", "电量刷新：" + time.format("%H:%M:%S"));
                        // A missing level counts as 0 and a missing scale as 100. The fraction
                        // passed on is level/scale, for example 45/100 = 0.45.
                        int level = intent.getIntExtra("level", 0);
                        int scale = intent.getIntExtra("scale", 100);
                        if (layoutCore == null)
                        {
                            UICore.setInformationPowerStatic(level / (float) scale);
                        } else
                        {
                            layoutCore.setInformationPowerParam(level / (float) scale);
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            try
            {
                // Registration failures are logged and not rethrown, so opening the reader
                // continues without time and battery updates.
                getActivity().registerReceiver(bookReceiver, intentFilter);
            } catch (Throwable e)
            {
                LOG.e(e);
            }
        }
    }

	public boolean hasBookId(){
		// Only a positive book ID counts; 0 or negative means none.
		return book != null && book.getBookItem() != null && book.getBookItem().mBookID > 0;
	}


    private void trackAddShelfPopup()
    {
        try
        {
            // JSON or tracking exceptions are printed and swallowed so the popup flow is not
            // interrupted.
            JSONObject jo1 = new JSONObject();
            jo1.put("block", "window");
            jo1.put("position", "加入书架拦截弹窗");
            jo1.put("item_id", getBookId2());
            jo1.put("chapters_id", getCurChapterId());
            MineRely.sensorsTrack("popup_Window", jo1);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    private void reportEngineOpenFailure(int reason, String message, String detailMsg)
    {
        // Parts are joined without separators. For example, reason 3 with message "x" gives
        // "引擎打开书失败:reason:3meesage:x".
        StringBuilder errInfo = new StringBuilder("引擎打开书失败:reason:" + reason);
        if (!TextUtils.isEmpty(message))
        {
            errInfo.append("meesage:");
            errInfo.append(message);
        }
        if (!TextUtils.isEmpty(detailMsg))
        {
            errInfo.append("detailMsg:");
            errInfo.append(detailMsg);
        }
        if (isToufangSource())
        {
            // The "ignoreTFEngineFail" message suppresses only the delivery-source event. The log,
            // the exception report and the launch track below still run.
            if (!"ignoreTFEngineFail".equals(message))
            {
                //书投放埋点 引擎打开失败
                Map<String, String> other = new HashMap<>();
                other.put("other_msg", String.valueOf(reason));
                if (IreaderApplication.resumeTime > 0) {
                    other.put("is_download_book", "true");
                } else {
                    other.put("is_download_book", "false");
                }
                SensorsDataHelper.trackLaunchResult("task_toufang_engineiniti_req", 6, "fail", "eng4",bookId+"",other);
            }
        }

        LOG.APM_I(LOG.DJ_APM_OPEN_BOOK, "引擎开书失败-" + errInfo);
        ErrorReporter.report("引擎解析异常", "引擎开书失败-" + errInfo, new Throwable("引擎解析异常"));
        SensorsDataHelper.noopLaunchTrack(100, 6, "fail", errInfo.toString(), bookId, -1);
    }


    private void showAdjustSpacingWindow()
    {
        if (guideHelper != null && guideHelper.getType() == 19)
        {
            Message message = Message.obtain();
            message.what = 910034;
            APP.sendMessage(message);
        }
        SensorsDataHelper.trackReadSetting(getBookIdString(), "book", "阅读设置", "调整行间距");
        ChapterStatsReporter.trackSetting(getBookIdString(), "spacing", getReadStyleName());
        WindowAdjustStyle adjustStyle = new WindowAdjustStyle(getActivity().getApplicationContext());
        // A reference is kept in fontWindow so the window can be reached after it is shown.
        fontWindow = adjustStyle;
        adjustStyle.isImmersive = isImmersiveMode();
        adjustStyle.initStyleInfo(!isLandscape(), ConfigMgr.getInstance().getReadConfig().mUseStyle, ConfigMgr.getInstance().getStyles(), ConfigMgr.getInstance().getLayouts());
        adjustStyle.setListenerStyleItem(new ExtensionItemListener()
        {
            @Override
            public boolean onItemSelected(ThemeEntry entry, int index)
            {
                if (entry == null)
                {
                    return false;
                }
                // Only index 2 with a non-user theme changes anything. It applies the style, then
                // the layout paired with it. A null entry returns false, and any other selection
                // returns true with no change.
                if (index == 2 && !entry.themeKey.equalsIgnoreCase("theme_user"))
                {
                    configChanger.styleTo(entry.themeKey);
                    // 跳转布局
                    ThemeEntry layout = adjustStyle.getStyle2Layout(entry.themeKey);
                    configChanger.layoutTo(layout.themeKey, 0, isCurrentBookLocked());
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("val", entry.themeKey);
                    BEvent.event("bkmu0604", map);
                }
                return true;
            }
        });
        adjustStyle.setListenerClose(new OnWindowCloseListener()
        {
            @Override
            public void onWindowClose(String window)
            {
                if (window != null)
                {
                    SensorsDataHelper.trackCloseWindow(getBookIdString(), window);
                }
            }
        });
        mControl.show(900000002, adjustStyle);
    }


    final boolean openTtsRecommend(final String key, final String alias, boolean flag)
    {
        AudioRecoverUtils.setCurType(1);
        ttsDialogFlag = flag;
        bookAdManager.showDialogWithFlags(key, alias, getActivity(), getBookIdString(), new Callback()
        {
            @Override
            public void onReply(Bundle extras, Object... args)
            {
                // The video callback is keyed by alias when it is non-empty, otherwise by key.
                onVideoActionResultCallBack(TextUtils.isEmpty(alias) ? key : alias, extras);
            }
        }, 6, false, new TtsTimeDialogManager.OnDialogClickListener()
        {
            @Override
            public void onClick(int which)
            {
                // Choice 3 stops TTS without recording the stop.
                if (which == 3)
                {
                    TTSEntryUtils.stopTTS(BID.TTSStopBy.notRecord);
                }
            }
        });
        return true;
    }


    private boolean shouldShowGoldMap()
    {
        // The checks run in order: experiment group, task config present, not yet shown today, no
        // read task id. The task scan runs only after all of them pass.
        boolean goldSmallMap = (ABTestUtil.isReadStyleBt1() || ABTestUtil.isReadGoldBt1());
        if (!goldSmallMap)
        {
            // 不是实验组用户
            LOG.D("ReadDetailPageNewManager", "不是实验组用户，实验分组：" +
                    ABTestUtil.getAbResult("f_429CE365742A4C97B151B79DE0708F3D"));
            return false;
        }
        if (Util.isEmpty(ContinueReadCoinManager.getReadConfigs()))
        {
            // 没有获取到阅读任务
            if (PluginRely.isDebuggable())
            {
                LOG.D("ReadDetailPageNewManager", "没有获取到阅读任务，不展示金币地图");
            }
            return false;
        }
        int hasShowedTime = AdUtil.getTodayCount("sp_key_show_gold_map");
        if (hasShowedTime >= 1)
        {
            // 今日已经展示过
            if (PluginRely.isDebuggable())
            {
                LOG.D("ReadDetailPageNewManager", "今日已经展示过，不展示金币地图");
            }
            return false;
        }
        // 今日累计阅读
        if (readTaskId > 0)
        {
            if (PluginRely.isDebuggable())
            {
                LOG.D("ReadDetailPageNewManager", "今日累计阅读时长大于 0，不展示金币地图");
            }
            return false;
        }
        // 是否完成阅读任务
        boolean goldTaskUncheckedFinish = false;
        // Ad-removal items and coin-to-cash items are skipped. The map is shown as soon as one
        // remaining item fails canUseItem(). If no item fails, the result is false.
        for (ConfigItem item : ContinueReadCoinManager.getReadConfigs())
        {
            if (item.getNoAdTime() > 0)
            {
                // 去广告
                continue;
            }
            if (item.getCoin2Cash() == 1)
            {
                // 提现
                continue;
            }
            if (!canUseItem(item))
            {
                goldTaskUncheckedFinish = true;
                break;
            }
        }
        if (PluginRely.isDebuggable())
        {
            if (goldTaskUncheckedFinish)
            {
                LOG.D("ReadDetailPageNewManager", "有未完成阅读任务，展示金币地图");
            } else
            {
                LOG.D("ReadDetailPageNewManager", "没有未完成阅读任务，不展示金币地图");
            }
        }
        return goldTaskUncheckedFinish;
    }


    private String buildRenameLog(String before, String after, boolean isBefore)
    {
        StringBuilder sb = new StringBuilder();
        // Both paths are always checked for existence and permissions, but their names appear only
        // in the "before" entry.
        sb.append(isBefore ? "Rename Before, " : "Rename After, ");
        File _f = new File(before);
        sb.append("fileZero=").append(isBefore ? before : "").append(", isHidden=").append(_f.isHidden())
                .append(", exists=").append(_f.exists()).append(", canRead=").append(_f.canRead())
                .append(", canWrite=").append(_f.canWrite());
        _f = new File(after);
        sb.append(" ； fileNew=").append(isBefore ? after : "").append(", isHidden=").append(_f.isHidden())
                .append(", exists=").append(_f.exists()).append(", canRead=").append(_f.canRead())
                .append(", canWrite=").append(_f.canWrite());
        return sb.toString();
    }


    final void toggleLandscape()
    {
        // These tracking events fire before the multi-window check, so a rotation that is refused
        // is still recorded.
        BehaviorLogger.trackRotateScreen(book.getBookItem().mName, bookId, TtsFreeDurationManager.getInstance().isVipOrPrivileged(false));
        ChapterStatsReporter.trackSettingSwitch(getBookIdString(), isLandscape() ? "landscape_off" : "landscape_on", shouldBlockReading(false));
        SensorsDataHelper.trackReadSetting(getBookIdString(), "book", "阅读设置", isLandscape() ? "横屏关闭" : "横屏开启");
        if (APP.isInMultiWindowMode)
        {
            APP.showToast(R.string.tip_read_screendir_limit_m);
            return;
        }
        if (!book.isFineBook())
        {
            if (checkAndShowWindow(-1, "book_transverse"))
            {
                // The current orientation is handed to the config changer before the activity is
                // forced to landscape.
                configChanger.screenDirectionTo(activity.getRequestedOrientation());
                // A patch page on screen is removed only when switching from portrait.
                if (!isLandscape() && layoutCore != null && layoutCore.isPatchPageCur())
                {
                    removeCurtPatchPage(false);
                }
                SensorsDataHelper.profileSetOne("is_horizontal_screen", !isLandscape());
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else
        {
            APP.showToast(R.string.tip_read_screendir_limit);
        }
        // Runs on every path except multi-window mode, including when the book cannot rotate or
        // the window check fails.
        updateReadMode(true);
    }


    private final void showReadDialog(JNIMessageStrs menuItems, Rect rect)
    {
        annotationMenu = new BannerAdManager(getActivity(), book, nightShadowLayout, rect);
        annotationMenu.setCloseListener(new BannerCallback()
        {
            @Override
            public void onDismiss()
            {
                // The menu is released and cleared on dismiss, so the next show creates a fresh
                // BannerAdManager. The null check keeps a repeated dismiss harmless.
                if (annotationMenu != null)
                {
                    annotationMenu.release();
                    annotationMenu = null;
                }
            }

            @Override
            public void onShow()
            {
            }

            @Override
            public void onClick()
            {

            }
        });
        annotationMenu.show(menuItems.str1);
    }


    /**
     * 根据条件请求退出页面推荐书籍
     */
    private void requestQuitRecommend()
    {
        // Each early return reports its reason through onChapterDownloaded.
        if (!isValidValue(getBookKey()))
        {
            onChapterDownloaded("bookId没有获取到，故没有请求退出书时推荐书");
            return;
        }
        if (Device.getNetType() == -1)
        {
            // 网络不可用
            onChapterDownloaded("网络不可用，不请求");
            return;
        }
        // In the experiment branch the bookshelf check is skipped, so the recommendation is
        // fetched even for shelved books.
        if (ABTestUtil.isKeyZBt1())
        {
            // 新版直接请求推荐书籍
            RecBookFetcher fetcher = new RecBookFetcher();
            fetcher.fetch("power_up_recommend_v2",
                    new ReadTimeConfigCallback(BookBrowserFragment.this),
                    getBookIdString());
        } else
        {
            // 书在书架的情况，直接退出
            if (isAddedToShelf())
            {
                onChapterDownloaded("该书籍已经加入书架了，无需请求");
                return;
            }
            // 书不在书架的情况，请求退出推荐书
            HttpChannel ch = new HttpChannel();
            ch.setOnHttpEventListener(new ExitRecommendListener(this));
            ch.getUrlString(URL.getBookQuitRecommendURL(getBookIdString()));
        }
    }


    private boolean showQuitRecommend(String key, final String alias, boolean flag)
    {
        bookAdManager.setDialogFlag(isPrivileged());
        bookAdManager.showDialogSimple(chapterInfo == null ? 0 : chapterInfo.type, key, alias, getActivity(), getBookIdString(), new Callback()
        {
            @Override
            public void onReply(Bundle extras, Object... args)
            {
                onVideoActionResultCallBack(TextUtils.isEmpty(alias) ? key : alias, extras);
            }
        }, 4, new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        });
        return true;
    }


    private void exitHighlightMode(boolean flag)
    {
        // The highlight window is dismissed and its picture cleared before the layout core leaves
        // highlight mode. The delayed task is posted only when flag is set.
        mControl.dissmiss(900000003);
        highLighter.clearPicture();
        layoutCore.exitHighlight();
        if (flag)
        {
            postDelayedTask();
        }
    }


    private void updateGoldPercent(int pageIndex, int totalCount)
    {
        if (pageIndex >= 0 && totalCount > 0)
        {
            // The angle grows with the 1-based page. Page index 2 of 8 gives 3*360/8 = 135, and
            // the last page gives 360. Out-of-range input leaves the previous angle in place.
            progressAngle = (int) ((pageIndex + 1) * 360.0F / totalCount);
            LOG.I("Gold2_Chap", "pageIndex:" + pageIndex);
            LOG.I("Gold2_Chap", "pageCount:" + totalCount);
            LOG.I("Gold2_Chap", "percent:" + progressAngle);
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private void initTouchListener()
    {
        gestureDetector = new ReadGestureDetector(new ReadGestureListener());
        if (book != null && bookView != null)
        {
            bookView.setLongClickable(true);
            bookView.setOnTouchListener(new View.OnTouchListener()
            {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Only the masked action is compared in the multi-finger branch, so pointer
                    // index bits never affect the ACTION_POINTER_DOWN and ACTION_POINTER_UP checks
                    // below.
                    final int actionMask = event.getAction() & MotionEvent.ACTION_MASK;
                    final int pointerCount = event.getPointerCount();
                    // multiple fingers touch
                    if (pointerCount > 1)
                    {
                        // 自动阅读优先级高于其它手势
                        if (autoScrollHelper != null && (autoScrollHelper.isRunning() || autoScrollHelper.isPaused()))
                        {
                            // The stored pointer-down is replayed first so the helper sees the
                            // start of the gesture before the current event. It is recycled and
                            // cleared so it is replayed only once.
                            if (downEvent != null)
                            {
                                autoScrollHelper.onTouch(v, downEvent);
                                downEvent.recycle();
                                downEvent = null;
                            }
                            boolean consumed = autoScrollHelper.onTouch(v, event);
                            // The touching flag is cleared whenever the gesture ends or restarts.
                            // Returning early here keeps these events away from the gesture
                            // detector.
                            if (actionMask == MotionEvent.ACTION_CANCEL ||
                                    actionMask == MotionEvent.ACTION_DOWN ||
                                    actionMask == MotionEvent.ACTION_UP ||
                                    actionMask == MotionEvent.ACTION_POINTER_UP)
                            {
                                autoScrollHelper.setTouching(false);
                            }
                            return consumed;
                        } else
                        {
                            if (galleryManager != null && galleryManager.getCurrentImageView() != null)
                            {
                                // dispatch 2 fingers touch to current page
                                if (pendingMultiEvent != null)
                                {
                                    galleryManager.getCurrentImageView().onTouchEvent(pendingMultiEvent);
                                    pendingMultiEvent.recycle();
                                    pendingMultiEvent = null;
                                }
                                return galleryManager.getCurrentImageView().onTouchEvent(event);
                            }
                            else if (actionMask == MotionEvent.ACTION_POINTER_DOWN && pointerCount == 2)
                            {
                                // The layout core is asked only when exactly the second finger
                                // goes down. Later multi-finger moves fall through to the gesture
                                // detector unless a copy was saved here.
                                boolean consumed = layoutCore.onTwoFingerPress((int) event.getX(0), (int) event.getY(0), (int) event.getX(1), (int) event.getY(1));
                                if (consumed)
                                {
                                    if (actionMask == MotionEvent.ACTION_POINTER_DOWN)
                                    {
                                        // The live event is changed to CANCEL before the detector
                                        // sees it, so any single-finger gesture the detector was
                                        // tracking ends. The copies below are taken after this
                                        // change, which is why each one has its action set back to
                                        // ACTION_POINTER_DOWN.
                                        event.setAction(MotionEvent.ACTION_CANCEL);
                                        gestureDetector.onTouchEvent(event);
                                    }
                                    // Both copies come from MotionEvent.obtain and must be
                                    // recycled by whichever branch replays them. downEvent goes to
                                    // auto-scroll and pendingMultiEvent goes to the gallery image
                                    // view.
                                    downEvent = MotionEvent.obtain(event);
                                    downEvent.setAction(MotionEvent.ACTION_POINTER_DOWN);

                                    pendingMultiEvent = MotionEvent.obtain(event);
                                    pendingMultiEvent.setAction(MotionEvent.ACTION_POINTER_DOWN);
                                    return true;
                                }
                            }
                        }
                    }
                    if (pointerCount == 1)
                    {
                        // 图集正在处理的触摸序列或落在图集区域内的事件交给图集分发
                        if (galleryManager != null && ((event.getAction() != MotionEvent.ACTION_DOWN && isGalleryTouching) ||
                                galleryManager.isTouchInsideRect(event)))
                        {
                            // The last DOWN is replayed first when a sequence reaches the gallery,
                            // so the pager sees a start event even if the finger landed outside
                            // its rect. The copy is recycled after one replay.
                            if (lastMotionEvent != null)
                            {
                                galleryManager.dispatchPagerTouch(lastMotionEvent);
                                lastMotionEvent.recycle();
                                lastMotionEvent = null;
                            }
                            boolean activeEvent = galleryManager.dispatchPagerTouch(event);
                            if (activeEvent)
                            {
                                // The flag stays set until UP, CANCEL or OUTSIDE. If the pager
                                // does not accept the event, it falls through to the normal
                                // handling below.
                                isGalleryTouching = !(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP ||
                                        event.getAction() == MotionEvent.ACTION_OUTSIDE);
                                return activeEvent;
                            }
                        } else
                        {
                            isGalleryTouching = false;
                        }
                        if (actionMask == MotionEvent.ACTION_DOWN && pointerCount == 1)
                        {
                            // This copy is kept only for a later replay to the gallery. Its action
                            // is forced back to ACTION_DOWN.
                            lastMotionEvent = MotionEvent.obtain(event);
                            lastMotionEvent.setAction(MotionEvent.ACTION_DOWN);
                        }
                    }
                    // will intercept all touch event,自动阅读打开以后，拦截原有手势
                    if (!isAutoScrollActive())
                    {
                        return gestureDetector.onTouchEvent(event);
                    } else
                    {
                        return false;
                    }
                }
            });
        }
    }


    private boolean checkSdcardAndExit()
    {
        boolean isExternalBook = true;
        // With no book loaded, the book counts as external, so the SD card check still runs and
        // may finish the screen.
        if (book != null)isExternalBook=!PATH.isInternalBook(book.getBookItem().mFile);
        if (isExternalBook && Util.toastSdcard())
        {
            finish();
            return true;
        }
        return false;
    }


    private   long readStartTime;

    private boolean isLayoutReady;

    private AlertDialog vipExpiredDialog;

    private boolean isStarted;


    private String readFrom;

    private Dict2Plugin dictPlugin;

    private float dragOffset;

    private int adPosition;

    private Time currentTime = new Time();


    private boolean showCacheDownloadTip() {
        BookItem bookItem = book == null ? null : book.getBookItem();
        // Serialized books are tracked by a chap-pack task key built from the book ID ("0" when
        // there is no book item). Other books are tracked by file path, falling back to this
        // fragment's hashCode.
        String bookFile = bookItem == null ? String.valueOf(hashCode()) : bookItem.mFile;
        String id = SerializedEpubHelper.ixbeBexTaskKey1(bookItem == null ? "0" : ""+bookItem.mBookID);
        boolean isCaching;
        if (isSerializedBook()) {
            isCaching = ReadOrderTaskManager.getInstance().hasTask(id);
        } else {
            isCaching = EBK3ChapDownloadKey.getInstance().isKeyDownloading(bookFile);
        }
        // Returns true only when a download is running and the dialog was shown.
        if (isCaching) {
            TtsTimeDialogManager.DialogContent content = new TtsTimeDialogManager.DialogContent();
            boolean isVip = shouldBlockReading(false);
            // The video wording is used only in video mode when shouldBlockReading(false) returns
            // false.
            if (isVideoMode && !isVip) {
                content.text = APP.getString(R.string.chap_download_cache_tip_by_video);
            } else {
                content.text = APP.getString(R.string.chap_download_cache_tip);
            }
            bookAdManager.showSimpleDialog(getActivity(), 5, content, new TtsTimeDialogManager.OnDialogClickListener() {
                @Override
                public void onClick(int buttonIndex) {
                    // Only button 1 acts. It cancels the same key checked above, cancels the TTS
                    // download too when the player is on this book, then leaves the reader.
                    if (buttonIndex == 1) {
                        if (isSerializedBook()) {
                            ReadOrderTaskManager.getInstance().cancelTask(id);
                        } else {
                            EBK3ChapDownloadKey.getInstance().cancelKeyDownload(bookFile);
                        }
                        if (TTSPlayerFragment.sPlayerFragment != null && TTSEntryUtils.isCurrentBook(getBookFilePath(), getBookId2())) {
                            TTSPlayerFragment.sPlayerFragment.cancelDownload();
                        }
                        exitReader();
                    }
                }
            });
            return true;
        }
        return false;
    }


    private void unlockByVideoAd(int chapterIndex, String contentTitle, String dialogId, int price) {
        // One-element array so the anonymous callback can set the flag. It is shared by all
        // callbacks of this one request, so the dismiss callback sees whether a reward or a reward
        // click came first.
        final boolean[] isUnlock = {false};
        if (!isLoading) {
            VideoAdHelper.showVideoWithSource("VIDEOFREE", "VIDEOUNLOCKAND", "VIDEOUNLOCKAND", 100, new Callback() {
                @Override
                public void onReply(Bundle bundle, Object... objects) {
                    if (VideoAdHelper.isRewardCallback(bundle)) {
                        boolean result = false;
                        if (bundle != null) {
                            result = bundle.getBoolean("reward_video_result");
                        }
                        if (result) {
                            isUnlock[0] = true;
                            // The chapter is opened from the reward callback only while isPaused
                            // is false.
                            if (!isPaused) {
                                loadDictPlugin(chapterIndex, contentTitle, 10);
                            }
                        }
                    } else if (VideoAdHelper.isCallbackType(bundle, "param_video_callback_video_click_reward")) {
                        isUnlock[0] = true;
                        if (bundle != null) {
                            int order = bundle.getInt("param_video_click_reward_type");
                            String num = bundle.getString("param_video_click_reward_num");
                            String taskType = bundle.getString("param_video_click_reward_pos");
                            new VideoClickRewardReporter().report(order, num, taskType);
                        }
                    } else if (VideoAdHelper.isCallbackType(bundle, "param_video_callback_dismiss")) {
                        // Closing the ad clears isLoading. isPaused ends true only when the ad
                        // closed without any reward and it was not already paused.
                        isLoading = false;
                        if (isPaused) {
                            isPaused = false;
                        } else if (isUnlock[0]) {
                            isPaused = false;
                        } else {
                            //关闭时未获得奖励
                            isPaused = true;
                        }
                    } else if (VideoAdHelper.isCallbackType(bundle, "param_video_callback_no_video")) {
                        // No ad available: both flags are set, which makes the next call skip the
                        // ad request.
                        isPaused = true;
                        isLoading = true;
                    }
                }
            }, dialogId);
        }
        // This check runs right after the ad request and reads the flags left by earlier
        // callbacks. After a "no video" callback both flags are true, so the next call requests no
        // ad and unlocks here, clearing both. After a dismissal without reward only isPaused is
        // true, so the next call both requests an ad and unlocks here.
        if (isPaused) {
            if (isLoading) {
                isLoading = false;
                isPaused = false;
            }
            SensorsDataHelper.trackUnlockClick("观看广告解锁", getBookIdString(), chapterIndex, price, "强制解锁");
            loadDictPlugin(chapterIndex, contentTitle, 10);
        }
    }


    private void requestChargeOrderDefault(String str, String str2, boolean isBackBuy) {
        // Passes -1 as the ad position, which reaches adPosition only when a fee task starts for a
        // non-pay request.
        requestChargeOrder(str, str2, isBackBuy, -1);
    }


    private void dismissRecordBook() {
        Integer backRecordBookId = ChapterRecBookManager.getInstance().getRecordBookId();
        // A null or 0 ID means no record book. recordBackHandled makes this run at most once per
        // fragment instance.
        if (backRecordBookId != null && backRecordBookId != 0 && !recordBackHandled) {
            isRecordBookShown = false;
            ChapterRecBookManager.getInstance().setCurrentBackRecordBookInfo(null);
            recordBackHandled = true;
        }
    }


    private void showVipExpiredDialog() {
        String btnText = "";
        // The video button text stays empty unless a reward video can be shown and isPrivileged()
        // holds. With empty text the button keeps its layout visibility.
        if (TtsTimeDialogManager.canShowRewardVideo("VIDEOFREE", "VIDEOVIPEXPIRE") && isPrivileged()) {
            btnText = bookAdManager.getRewardVideoText("VIDEOFREE", "VIDEOVIPEXPIRE");
        }
        AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity(), R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert6);
        View start = View.inflate(getActivity(), R.layout.vip_expride_dialog, null);
        TextView op = start.findViewById(R.id.vip_expired_open);
        TextView video = start.findViewById(R.id.vip_expired_video);
        View exit = start.findViewById(R.id.vip_expired_exit);
        String vipBuyButtonText = VipConfigManager.getInstance().getVipBuyButtonText();
        if (!TextUtils.isEmpty(vipBuyButtonText)) {
            op.setText(vipBuyButtonText);
        }
        if (!TextUtils.isEmpty(btnText)) {
            video.setText(btnText);
            ADEvent.adEvent2VideoEntrance("VIDEOVIPEXPIRE");
            video.setVisibility(View.VISIBLE);
        }
        builder2.setView(start);
        vipExpiredDialog = builder2.create();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (video == view) {
                    trackMemberExpireWindow(true, "看激励视频");
                    requestAdReply("VIDEOFREE", "VIDEOVIPEXPIRE");
                } else if (exit == view) {
                    trackMemberExpireWindow(true, "关闭");
                    APP.showProgressDialog("");
                    resetScreenDirection();
                    vipExpiredDialog.dismiss();
                    APP.hideProgressDialog();
                } else if (op == view) {
                    trackMemberExpireWindow(true, "开通会员");
                    // Without a handler no read event is sent. The click is still tracked before
                    // returning, so every path records exactly one click.
                    if (getHandler() == null) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    sendReadEvent("vipend_ad");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        op.setOnClickListener(onClickListener);
        video.setOnClickListener(onClickListener);
        exit.setOnClickListener(onClickListener);
        // Neither back nor outside taps close the dialog, so only code can dismiss it, as the exit
        // button does.
        vipExpiredDialog.setCanceledOnTouchOutside(false);
        vipExpiredDialog.setCancelable(false);
        vipExpiredDialog.show();
        trackMemberExpireWindow(false, "");
        // The flag is raised after show() and cleared in the dismiss listener, which covers every
        // way the dialog is dismissed.
        GlobalFieldRely.isShowingGlobalDialog = true;
        vipExpiredDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        Activity hostActivity = activity;
        // 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT. In any other requested orientation the
        // dialog is narrowed to 45% of the display width, e.g. 2400 px gives 1080 px.
        if (hostActivity != null && hostActivity.getRequestedOrientation() != 1) {
            Window window = vipExpiredDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.width = (int) (DeviceInfor.DisplayWidth(getActivity()) * 0.45d);
                window.setAttributes(attributes);
            }
        }
        AdUtil.OnShowVipExpiredDialog(adView, "VIP_EXPIRED");
    }


    /**
     * 同步自动订购状态
     */
    private void syncAutoOrderState() {
        if (book != null) {
            BookItem bookItem = book.getBookItem();
            // mAutoOrder is overwritten with 1 or 0 only when the manager holds a record for this
            // book. Otherwise the book item's own value stays.
            if (bookItem != null && AutoOrderManager.getInstance().hasAutoOrderRecord(bookItem.mBookID)) {
                bookItem.mAutoOrder = AutoOrderManager.getInstance().isAutoOrder(bookItem.mBookID) ? 1 : 0;
            }
        }
    }


    private ChapterRecBookManager.RecordBookInfo getRecordBookInfo() {
        int recordBookId = getBookId2();
        // The cached info is reused only when it belongs to the current book ID. Otherwise the
        // result of a fresh lookup is returned.
        if (recordBookInfo != null && recordBookInfo.getRecordBookId() == recordBookId) {
            return recordBookInfo;
        }
        ChapterRecBookManager.RecordBookInfo recordBookInfo = ChapterRecBookManager.getInstance().findRecordInfoById(recordBookId);

        return recordBookInfo;
    }


    private void initDictPlugins() {
        dictPlugin = (Dict2Plugin) PluginFactory.createPlugin("plugin_dict2");
        // The older dictionary plugin is looked at only when the new one is not installed.
        if (isDictPluginInstalled()) {
            dictPlugin.initDict();
        } else {
            dictPlugin2 = (DictPlugin) PluginFactory.createPlugin("plugin_dict");
            if (isDictPluginInstalled2()) {
                DictWrapper.initDict(PluginUtil.getPlugDir("plugin_dict"), true);
                core.setDictPath(PluginUtil.getPlugDir("plugin_dict") + "dict.utf8.xdb");
            }
        }
    }


    private boolean isScmSource() {
        return "scm".equals(bookName);
    }


    final void startChapterDownload() {
        // Checks run in this order, each stopping with its own toast: no network, a task already
        // running for this book, needDownChapter() false.
        if (NetUtil2.isNetInvalid()) {
            APP.showToast(R.string.tip_net_error);
            return;
        }
        if (Util.hasTask(book)) {
            APP.showToast(R.string.chap_download_ing);
            return;
        }

        if (!needDownChapter()) {
            APP.showToast(R.string.chap_download_buy_fail);
            return;
        }

        // shouldBlockReading(false) false leads to buying the download, true to downloading the
        // remaining chapters. The report carries the same flag either way.
        boolean isVipUser = shouldBlockReading(false);
        if (!isVipUser) {
            buyChapterDownload();
        } else {
            downloadRemainingChapters();
        }
        ChapterStatsReporter.reportDownload(getBookIdString(), "down", isVipUser);
    }


    final void toggleNightMode() {
        fadeOutPageSnapshot(new Runnable() {
            @Override
            public void run() {
                // needReload serves as the night-mode flag here. book must be non-null by this
                // point, since getBookType() is called unguarded below.
                needReload = !needReload;
                if (highLighter != null) {
                    highLighter.setNightMode(needReload);
                }
                configChanger.enableNightMode(needReload, book.isFineBook());
                if (readMenuBar != null) {
                    readMenuBar.refreshWhenNightChanged();
                }
                if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                    SystemBarUtil.setNavigationBarColor(getActivity().getWindow(), ReadMenuAdapter.getNavigationBarColor());
                }

                // The mode is read back from the config after enableNightMode, so the reports
                // follow the stored setting rather than needReload.
                boolean nightMode = ConfigMgr.getInstance().getReadConfig().isNightMode();
                SensorsDataHelper.trackReadSetting(getBookIdString(), "book", "阅读器操作", nightMode ? "夜间" : "日间");
                trackItemClick("负一屏", !nightMode ? "日间" : "夜间");
                ChapterStatsReporter.reportReadMode(getBookIdString(), nightMode ? "night" : "day");
                refreshFeeHtml(-2);
                applyThemeTag(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(), configChanger.getRenderConfig().getBgImgPath());
                refreshTtsViews();
                if (goldView != null) {
                    goldView.refreshTheme();
                }
                core pageCore = layoutCore;
                if (pageCore != null) {
                    pageCore.reloadChapterPatchItem(false);
                }
                if (pointOutLayout != null) {
                    pointOutLayout.notifyDayNightThemeChange();
                }

                updateStatusBarMode();
            }
        });
    }


    private void requestChargeOrder(String fetchOrderUrl, String id, final boolean isFromPay, final int adPos) {
        APP.showProgressDialog("");
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventType, Object data) {
                String stringObj;
                switch (eventType) {
                    // Event 0 is handled as a network failure and 5 as a received body. All other
                    // events are ignored.
                    case 0:
                        APP.hideProgressDialog();
                        APP.showToast(APP.getString(R.string.online_net_error_tip));
                        return;
                    case 5:
                        APP.hideProgressDialog();
                        JSONObject body = null;
                        try {
                            stringObj = (String) data;
                            JSONObject response = new JSONObject(stringObj);
                            // Only code 0 with a body proceeds. Any other reply shows its "msg",
                            // or the generic network tip when that is empty.
                            if (response != null && response.optInt("code") == 0 && (body = response.optJSONObject("body")) != null) {
                                String goUrl = body.optString("goUrl");
                                // goUrl is kept in fromSource only for requests not started from
                                // pay.
                                if (!isFromPay) {
                                    fromSource = goUrl;
                                }
                                // getString and getJSONObject throw on missing keys. That lands in
                                // the catch below and shows the generic tip.
                                JSONObject command = (JSONObject) new JSONTokener(body.optString("command")).nextValue();
                                String action = command.getString("Action");
                                JSONObject commandData = command.getJSONObject("Data");
                                String type = commandData.getString("ChargingType");
                                chargingType = type;
                                // Only alipay and weixin are handled. Any other charging type
                                // returns without a message.
                                if (type.equalsIgnoreCase("alipay") || chargingType.equalsIgnoreCase("weixin")) {
                                    JSONObject charging = commandData.getJSONObject("Charging");
                                    FeeTask feeTask = null;
                                    if (chargingType.equalsIgnoreCase("alipay")) {
                                        feeTask = new FeeZhiFuBao3();
                                    } else if (chargingType.equalsIgnoreCase("weixin")) {
                                        feeTask = new WeixinFee();
                                    }
                                    boolean isWeixinAppPay = false;

                                    // WeChat app payment is used only for an appToPay action
                                    // started from pay. It skips the fee task and opens the fee
                                    // page directly.
                                    if ("appToPay".equalsIgnoreCase(action)) {
                                        if (isFromPay && chargingType.equalsIgnoreCase("weixin")) {
                                            isWeixinAppPay = true;
                                        }
                                        if (isWeixinAppPay) {
                                            PayHelper.appToPay(commandData);
                                            APP.hideProgressDialog();
                                            ActivityFee.launch(getActivity(), goUrl);
                                            return;
                                        }
                                    }
                                    if (feeTask != null) {
                                        if (feeTask.initFormJson(charging)) {
                                            feeTask.mFeePurpose = 2;
                                            feeTask.showSMSProgressDialog(APP.getString(R.string.dealing_tip));
                                            feeTask.exec();
                                            // From pay, the fee page opens at once. Otherwise the
                                            // ad position is kept in adPosition once the fee task
                                            // has started.
                                            if (isFromPay) {
                                                ActivityFee.launch(getActivity(), goUrl);
                                                return;
                                            } else {
                                                adPosition = adPos;
                                                return;
                                            }
                                        }
                                        return;
                                    }
                                    return;
                                }
                                return;
                            }
                            if (response != null) {
                                stringObj = response.optString("msg");
                            } else {
                                stringObj = "";
                            }
                            if (TextUtils.isEmpty(stringObj)) {
                                stringObj = APP.getString(R.string.online_net_error_tip);
                            }
                            APP.showToast(stringObj);
                            return;
                        } catch (Exception e) {
                            APP.showToast(APP.getString(R.string.online_net_error_tip));
                            return;
                        }
                    default:
                        return;
                }
            }
        });
        // The key is appended with "&", so fetchOrderUrl must already carry a query string.
        httpChannel.getUrlString(URL.appendURLParam(fetchOrderUrl + "&rechargeKey=" + id));
    }


    private void updatePresenterPageState(int pageIndex, int pageStartPos, int pageEndPos) {
        boolean isChapterTailPage = layoutCore.isChapTailPageCur();
        boolean isPatchPage = layoutCore.isPatchPageCur();
        // Page animation is off while auto scrolling and in effect mode 3.
        boolean bShowAnim = !layoutCore.mIsAutoScrolling
                && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3;

        mPresenter.updatePageInfo(pageIndex, isChapterTailPage, isPatchPage,
                pageStartPos, pageEndPos, bShowAnim);
    }


    private void adjustAutoScrollSpeed(int delta) {
        // 调整滚动速度
        int speed = ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed + delta;
        if (speed > 100) {
            speed = 100;
        }
        if (speed < 1) {
            speed = 1;
        }
        configChanger.autoScrollSpeedTo(speed);
        layoutCore.setConfigScrollSpeed(speed);
        // 提示
        APP.showToast(APP.getString(R.string.tip_scroll_speed) + (101 - speed));
    }


    private void reportInsertAdShown() {
        JNIAdItem[] ads = layoutCore.getCurtPageAdList();
        if (!Util.isEmpty(ads)) {
            for (JNIAdItem ad : ads) {
                // One track event per matching item, so a page with two ads of ID 1023 reports
                // twice.
                if (ad.adId == 1023) {
                    SensorsDataHelper.trackAdShow(getPageType(), "插页");
                }
            }
        }
    }



    private void ensureMessageHandler() {

        // Created once and reused. The no-argument Handler binds to the calling thread's Looper,
        // so the first call must come from a thread that has one.
        if (readDurationHandler == null) {
            readDurationHandler = new ReadDurationHandler();
        }
    }




    final void requestPayAfterLogin(final int chapterIndex) {
        // TTS page turning is turned off before either branch. The logged-in path needs both a
        // valid user and an available token. Otherwise the dialog is shown from the login flow's
        // callback.
        setTtsPageTurnEnabled(false);
        if (Account.getInstance().isUserValid() && Account.getInstance().isOnlineTokenAvailable()) {
            //已登录
            showChapterEditDialog(chapterIndex);
        } else {
            //未登录
            AccountHelper.checkLoginAndRun(getActivity(), new Runnable() {
                @Override
                public void run() {
                    showChapterEditDialog(chapterIndex);
                }
            });
        }
    }

    private PageController pageController;

    boolean isAutoReading;

    private long lastPushRequestTime;



    final void openMoreReportDialog() {
        EventMapData data = new EventMapData();
        data.page_type = "reading";
        data.page_name = getBookName();
        data.page_key = getBookIdString();
        data.cli_res_type = "report";
        data.cli_res_name = "";
        data.block_id = "window";
        data.block_pos = "查看更多弹窗";
        Util.clickEvent(data);
        Map<String, String> params = new HashMap<>();
        params.put("obid", getBookIdString());
        params.put("chapterId", String.valueOf(getCurChapterId()));
        params.put("obtype", "common");
        params.put("source", "book");
        String url = URL.appendURLParam(URL.URL_BOOK_REPORT2 + Util.getSortedParamStr(params));
        PageRouter.startPageInternal(true, getActivity(), url, null, -1, true);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "");
            jsonObject.put("page", getFragmentScreenName());
            jsonObject.put("content", "");
            jsonObject.put("item_id", getBookKey());
            SensorsDataHelper.trackWithPageCheck("click_Item", jsonObject);
        } catch (Exception e) {
        }
    }


    private void requestPushReward() {
        if (!hasBookId()) {
            LOG.D("push_reward_request", "不是奖励金币类型push开书，不需要请求");
            return;
        }
        if (this.lastPushRequestTime > 0L) {
            LOG.D("push_reward_request", "本次开书已经发起过请求了");
            return;
        }
        lastPushRequestTime = PluginRely.getServerTimeOrPhoneTime();
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new PushRewardListener(this));
        String url = new StringBuilder(URL.URL_REWARD_PUSH_COIN).append(bookFormat).toString();
        url = URL.appendURLParam(url);
        Map<String, String> params = new HashMap<>();
        params.put("", PluginRely.getUserName());
        BaseAccountHandler.signWithUrl(url, params);
        String query = UrlBuilder.buildQuery(params, "");
        final String finalUrl = url + "&" + query;
        LOG.D("push_reward_request", "" + finalUrl);
        channel.getUrlString(finalUrl);
    }


    private void downloadRemainingChapters() {
        BookItem bookItem = book.getBookItem();
        int bookId = bookItem.mBookID;
        boolean isDownloading = false;
        if (bookItem.mType == 24) {
            isDownloading = ReadOrderTaskManager.getInstance().hasTask(SerializedEpubHelper.ixbeBexTaskKey1(bookId
                    + ""));
            if (!isDownloading) {
                isDownloading = ReadOrderTaskManager.getInstance().hasTask(SerializedEpubHelper.ixbeBexTaskKey2(
                        bookId + ""));
            }
        } else {
            isDownloading = EBK3ChapDownloadKey.getInstance().isKeyDownloading(bookItem.mFile);
        }
        if (isDownloading) {
            APP.showToast(R.string.chap_download_ing);
        } else {
            APP.showToast("");
            if (book instanceof Ebk3Book || book instanceof SerializedEpubBook) {
                // 从当前章起找到第一个缺失的章节
                int chap = book.getCurChapIndex();
                while (chap < book.getChapterCount()) {
                    if (bookItem.mType == 24) {
                        if (((SerializedEpubBook) book).isCatalogMissing(chap)) {
                            break;
                        }
                    } else {
                        if (((Ebk3Book) book).isChapterMissing(chap)) {
                            break;
                        }
                    }
                    chap++;
                }
                chap++;
                if (bookItem.mType == 24) {
                    int autoChapNum = bookAdManager.getDownloadChapterNum();
                    IxbeBexFeeInfo feeInfo = new IxbeBexFeeInfo();
                    feeInfo.bookId = bookId;
                    feeInfo.bookName = bookItem.mName;
                    feeInfo.startIndex = chap;
                    feeInfo.hasToken = layoutCore.getBookProperty().bookHasToken();
                    if (!shouldBlockReading(false)) {
                        feeInfo.onlyEndIndex = feeInfo.startIndex + ((autoChapNum > 0) ? (autoChapNum - 1) : 0);
                    }
                    String strKey = URL.appendURLParam(URL.URL_EBK3_KEY_DOWNLOAD + bookId);
                    FeeDispatcher.getInstance().dispatchIxbeBexByUrl(1, strKey, feeInfo,
                            getChapterPageState(), getChapDownloadListener());
                } else {
                    EBK3ChapDownloadKey.getInstance().setProgressListener(new ChapDownloadProgressListener() {

                        @Override
                        public void onEventProgress(ChapDownloadProgress pack, boolean isEnd) {
                            showChapDownloadResult(isEnd);
                        }
                    });
                    EBK3ChapDownloadKey.getInstance().downloadKey(bookId, chap, bookItem.mFile, book.getChapterCount());
                }
            }
        }
    }


    private void fadeOutPageSnapshot(final Runnable onDone) {
        Bitmap bgBitmap = layoutCore.getBgBitmap();
        Bitmap fontBitmap = layoutCore.getFontBitmap();
        if (bgBitmap == null || fontBitmap == null) {
            if (onDone != null) {
                onDone.run();
            }
            return;
        }
        final ImageView bgView = new ImageView(getActivity());
        final ImageView fontView = new ImageView(getActivity());
        bgView.setScaleType(ImageView.ScaleType.FIT_XY);
        fontView.setScaleType(ImageView.ScaleType.FIT_XY);
        bgView.setImageBitmap(bgBitmap);
        fontView.setImageBitmap(fontBitmap);
        int index = nightShadowLayout.indexOfChild(bookView);
        nightShadowLayout.addView(bgView, index + 1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        nightShadowLayout.addView(fontView, index + 2, new FrameLayout.LayoutParams(-1, fontBitmap.getHeight()));
        // 延时100毫秒后执行回调，并将截图层淡出移除
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (onDone != null) {
                    onDone.run();
                }
                ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float a = (Float) animation.getAnimatedValue();
                        bgView.setAlpha(1 - a);
                        fontView.setAlpha(1 - a);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                BookSHUtil.removeFromParent(bgView);
                                BookSHUtil.removeFromParent(fontView);
                            }
                        });
                    }
                });
                animator.setDuration(250);
                animator.start();
            }
        }, 100);
    }


    private void saveBookToBundle(Bundle bundle) {
        if (book != null && book.getBookItem() != null) {
            IdeaDialog.putBookInfo(bundle, String.valueOf(book.getBookItem().mBookID), book.getBookItem().mName);
        }
    }



    private long getConfigTimeMillis(ConfigItem config) {
        if (config == null) {
            return 0L;
        }
        return config.getTime() * 1000L;
    }


    /**
     * 开书后的阅读器初始化
     * 注册事件/触控/按键，并拉取各项配置与数据
     */
    private void initReader() {
        layoutCore.setTokenLoader(BookBrowserFragment.this);

        if (!isValidValue(getBookKey())) {
            loadChapterAd();
        }
        chapterIndex3 = layoutCore.getChapIndexCur() + 1;
        if (ideaManager != null) {
            ideaManager.destroy(chapterIndex3);
        }
        if (ideaManager2 != null) {
            ideaManager2.recycle();
        }
        //初始化点评相关
        ideaManager = new IdeaManager(book.getBookItem());
        ideaManager2 = new ParagraphExpressionManager(book.getBookItem());
        ideaManager2.setChapterListener(mPresenter);
        ideaManager.setGroupMode(isSerializedBook() && !book.isFineBook());
        if (highLighter != null) {
            highLighter.recycle();
            highLighter = null;
        }
        initHighLighter();
        ideaManager.loadIdeas(chapterIndex3, chapterMark);
        //设置预取并加载章节点评
        ideaManager2.prefetchChapters(chapterIndex3);

        setBookPageIndex(book.getCurChapIndex());

        initTouchListener();
        initVolumeKeyListener();
        pageController = new PageController(activity, bookView, highLighter, layoutCore, book);
        if (book instanceof ReadBookDbImpl && ((ReadBookDbImpl) book).getPatchCallback() != null) {
            ((ReadBookDbImpl) book).getPatchCallback().bindLayout(layoutCore);
            ((ReadBookDbImpl) book).getPatchCallback().reset();
            ((ReadBookDbImpl) book).getPatchCallback().setDrawListener(this);
        }
        BookItem bi = book.getBookItem();
        if (bi != null && bi.mBookID != 0 && !FILE.isExist(bi.mCoverPath)) {
            String url = URL.URL_COVER_DOWNLOAD + bookId;
            url = URL.appendURLParam(url);
            String file = PATH.getCoverPathName(bi.mFile);
            VolleyLoader.getInstance().get(url, file, null);
        }
        mPresenter.initBookInfo();
        mPresenter.setBookOpened(true);

        readTimer.setBookId(bookId).setFilePath(getBookFilePath());
        final String chapId = String.valueOf(getCurChapterId());
        readTimer.addChapterId(chapId);

        if (book != null && book.getBookItem() != null && book.getBookItem().mNewChapCount > 0) {
            newChapterCount = book.getBookItem().mNewChapCount;
            layoutCore.setNetMaxChapterIndex(book.getBookItem().mNewChapCount);
        }
        if (book != null && book.getBookItem() != null && !book.isFineBook() && book.getBookItem().mBookID != 0 && book
                .getBookItem().mBookOverStatus == 0) {
            checkUpdateNotify();
        }

        mPresenter.loadBookDetail(getBookIdString(), false);
        mPresenter.loadReadConfig();

        this.requestQuitRecommend();
        loadReadPermission();
        //push收到奖励金币请求接口
        requestPushReward();
        rootLayout.postDelayed(new FragmentRunnable(this), shouldDelayAdShow() ? 5000L : 2000L);

        this.readDuration = this.readTimer.getCurBookTodayDuration();
        layoutCore.setAdItemCallback(adItemCallback);

        submitReadTask(true);
        releaseCache();

        this.checkPopupTrigger(readTimer.curBookTodayReadDurationBeginReport, true);
        if (ttsButtonLayout != null) {
            ttsButtonLayout.setBookInfo(getBookIdString(), getCurrentChapterIndex2());
            ttsButtonLayout.updateState();
        }
        Proxy adProxyV5 = ProxyFactory.createProxy(AdProxy.class);
        if (adProxyV5 != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "COMMAND_OPEN_BOOK_SUCCESS");
            bundle.putString("book_id", getBookKey());
            adProxyV5.transact(bundle, null);
        }
        ReadTaskManager.getInstance().requestThirtyTask(true, null);
    }



    final boolean isSerializedBook() {
        return book != null && book.getBookItem() != null && book.getBookItem().mType == 24;
    }


    /**
     * 上报菜单项点击
     *
     * @param name
     */
    private void reportItemClick(String name) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "Item");
            jsonObject.put("position", "");
            jsonObject.put("content", "");
            jsonObject.put("item_id", getBookId2());
            jsonObject.put("chapters_id", getCurChapterId());
            jsonObject.put("button", name);
            SensorsDataHelper.trackWithPageCheck("click_Item", jsonObject);
        } catch (Exception e) {
        }
    }


    private void receiveReadCoin(String autoId, String explorePar) {
        if (PluginRely.inQuickClick()) {
            return;
        }
        ParagraphCoinTask config = ReadTaskManager.getInstance().getParagraphTask();
        if (config == null) {
            postDelayedTask();
            return;
        }
        //段末任务
        boolean rewarded = !ReadTaskManager.getInstance().isParagraphRewarded(getBookKey(), autoId, explorePar);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "");
            jsonObject.put("strategy_id", config.strategyId);
            jsonObject.put("get_status", rewarded ? "success" : "fail");
            SensorsDataHelper.trackWithPageCheck("click_read_content", jsonObject);
            LOG.APM_D("coin_paragraph_end", "" + jsonObject.toString());
        } catch (Exception e) {
        }

        if (!rewarded) {
            //show coin toast
            APP.showToast("");
            return;
        }
        if (!PluginRely.isLoginSuccess()) {
            //去登录
            Bundle b = new Bundle();
            b.putString("loginTriggerPosition", "");
            MineRely.login(getActivity(), b, null);
        } else {
            //执行领金币动作
            if (coinTask == null) {
                coinTask = new TaskReportFetcher(new TaskResultCallback() {
                    @Override
                    public void onFail(String msg) {
                        APP.showToast(TextUtils.isEmpty(msg) ? APP.getString(R.string.coin_task_receive_error_default) : msg);
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        ReadTaskManager.getInstance().parseParagraphTask(jsonObject);
                        if (jsonObject == null) {
                            APP.showToast(R.string.coin_task_none_default);
                        } else {
                            // 获取后台返回的金币数，大于0时打开领取弹窗
                            final int goldNum = jsonObject.optInt("gold_num");
                            final boolean gold_clod_receive = jsonObject.optBoolean("receive_lock");
                            final int rewardCD = jsonObject.optInt("remain_interval_time");
                            final int rewardCDTime = Math.max(1,rewardCD);
                            if (goldNum > 0) {

                                if (mPresenter != null && mPresenter.isViewAttached()) {
                                    if (!gold_clod_receive) {
                                        ReadTaskManager.getInstance().recordParagraphRewarded(getBookKey(),
                                                coinTask.getTaskId(), coinTask.getTaskName());
                                        postDelayedTask();
                                    }

                                    final FragmentActivity activity = getActivity();
                                    if (activity != null && !activity.isFinishing()) {
                                        AdUtil.isCanShowGlobalDialogAd(activity, new AdUtil.GlobalDialogAdJudgeListener() {
                                            @Override
                                            public void judgeCanShow(boolean isCanShow, IAdView adView) {
                                                if (isCanShow) {
                                                    if (!gold_clod_receive) {
                                                        AdUtil.showGlobalAdDialogAd(adView, activity, goldNum, "", null);
                                                    } else {
                                                        AdUtil.showGlobalAdDialogAd(adView, activity, goldNum, rewardCDTime+"", "冷却时间段红包",null);
                                                    }
                                                } else {
                                                    if (!gold_clod_receive) {
                                                        com.torbedor.iReader.ad.ui.RewardTipHelper.show(activity, goldNum + "");
                                                    } else {
                                                        APP.showToast("再读1章可开启红包");
                                                    }
                                                }
                                            }
                                        });

                                    }
                                }
                            }
                        }
                    }
                });
            }
            coinTask.setTaskInfo(autoId, explorePar);
            coinTask.fetch(1021, -1);
        }
    }


    private void requestChapter(String bookId2, int chapOrder) {

        String uniqueKey = "" + this.bookId + chapOrder;
        ReadOrder readOrder = BookBrowserPresenter.FEE_ORDER_CACHE.get(uniqueKey);
        WatchRewardRequester watchRewardRequester = new WatchRewardRequester();
        watchRewardRequester.requestWatchReward(
                WatchRewardRequester.buildSaveParams(bookId2, getBookIdString(), chapOrder,0, mPresenter
                        .feeType, false),
                new RewardCallback(this, chapOrder));


    }


    private void releaseCaches() {
        TtsFreeDurationManager.resetReadLayout();
        TtsFreeDurationManager.getInstance().resetScreenSettings();
    }


    // Helper method to get theme color tag
    private String getThemeColorTag(int color, boolean isActivity, String actColor) {
        if (PluginRely.getEnableNight()) {
            return "night";
        } else if (isActivity) {
            return actColor;
        } else {
            return Integer.toHexString(color);
        }
    }


    private void updateFullscreenBackground() {
        if (activity.isScreenPortrait() && !((float) lastPageIndex * 1.0F / (float) chapterIndex >= 1.89F)) {
            layoutCore.setForceFullscreenBgContainLayout(false);
        } else {
            layoutCore.setForceFullscreenBgContainLayout(true);
        }
    }


    //--------------------------------- inner class -----------------------------------------//


    /**
     * 开书后延时发送开始阅读事件
     */
    private static class FragmentRunnable implements Runnable {
        public WeakReference<BookBrowserFragment> fragmentRef;

        public FragmentRunnable(BookBrowserFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            BookBrowserFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.sendStartReadEvent();
            }

        }
    }

    private GuidePopup guideHelper;

    private BookEndRecommendBookView bookEndView;

    private ParagraphExpressionManager expressionManager;

    private boolean isPageLoaded;

    private IdeaGuideView secondIdeaGuideView;

    private TaskScheduler brightnessController;

    private boolean isChapterListExpanded;

    private ChapCommentDialog editDialog;

    private int lastPageIndex2;

    public float chapterProgress;

    private int savedLightUpTime;




    /**
     * This clears the jump flag together with the ad park time and position, so none of them
     * outlives the jump.
     */
    private void resetPendingJump() {
        hasPendingJump = false;
        adParkTime = 0;
        adParkPosition = "";
    }


    /**
     * Both ids are passed as strings. Dismissing the dialog turns TTS page turning back on.
     */
    private void showChapterEditDialog(int chapterId) {
        Bundle bundle = new Bundle();
        bundle.putString("bookID", "" + getBookId2());
        bundle.putString("chapterId", "" + chapterId);
        bundle.putString("Hint", APP.getString(R.string.chapter_dialog_edit_hint));
        editDialog = new ChapCommentDialog(getActivity(), new ChapCommentDialog.PublishListener() {
            @Override
            public void onPublished(reader.chapter.TopicInfo topicInfo) {

            }
        }, bundle);
        editDialog.setDismissListener(new ChapCommentDialog.DismissListener() {
            @Override
            public void onDismiss() {
                BookBrowserFragment.this.setTtsPageTurnEnabled(true);
            }
        });
        editDialog.show();
    }


    private void pauseListenMode() {
        if (checkTtsAvailable()) {
            prepareTts(false);
        }
    }


    /**
     * handleBookItem runs before the fee request, and its result is forwarded as the interrupt
     * flag. On success the chapter index goes to this fragment's own handler when no activity is
     * current, or when a non-empty source is set and a fee screen is on top. Otherwise it goes
     * through APP. A failure also sends the book id.
     */
    final void buyChapter(final int chapterIndex, boolean isAutoBuy) {
        boolean isInterrupt = handleBookItem(chapterIndex, book.getBookItem(), isAutoBuy);
        FeeDispatcher.getInstance().requestChapFeeFull(book.getBookItem().mBookID, chapterIndex, new TaskObserver() {
            @Override
            public void update(TaskObservable subject, boolean result, Object obj) {
                APP.hideProgressDialog();
                if (result) {
                    if ((APP.getCurrActivity() == null && BookBrowserFragment.this.getHandler() != null) || (!TextUtils.isEmpty(fromSource) && APP.getCurrActivity() instanceof ActivityFee)) {
                        Message msg = Message.obtain();
                        msg.what = 90073;
                        msg.obj = chapterIndex;
                        BookBrowserFragment.this.getHandler().sendMessage(msg);
                    } else {
                        APP.sendMessage(90073, chapterIndex);
                    }
                } else {
                    APP.sendMessage(90072, book.getBookItem().mBookID, chapterIndex);
                }
            }
        }, true, isInterrupt);
    }


    /**
     * Each guide is marked closed before it is dismissed, and only if it is currently showing.
     */
    private void hideIdeaGuides() {
        if (ideaGuideView != null && ideaGuideView.isShowing()) {
            ideaGuideView.setClosed(true);
            ideaGuideView.dismiss();
        }
        if (secondIdeaGuideView != null && secondIdeaGuideView.isShowing()) {
            secondIdeaGuideView.setClosed(true);
            secondIdeaGuideView.dismiss();
        }
    }


    /**
     * While messages are locked, a pending 454 message is left in the queue.
     */
    private void cancelPendingRefresh() {
        if (isMessageLocked) {
            return;
        }
        getHandler().removeMessages(454);
    }


    /**
     * Which view is asked depends on isLoadingChapter. The ad view is queried with a transact
     * command, and a null reply counts as not showing.
     */
    private boolean isBookEndAdShowing() {
        boolean isShowing = false;
        if (isLoadingChapter()) {
            if (bookEndAdView != null) {
                Bundle data = new Bundle();
                data.putString("transact_command", "is_show_ad");
                data = bookEndAdView.transact(data, null);
                if (data != null) {
                    isShowing = data.getBoolean("param_is_show_ad", false);
                }
            }
        } else {
            if (bookEndView != null) {
                isShowing = bookEndView.isVisible();
            }
        }
        return isShowing;
    }


    private void enterListenMode() {
        if (PluginRely.isDebuggable()) {
            LOG.E("lrAd", "【边听边读】当前边听边读模式 onEnterListenReadMode()");
        }
        // The current light-up time is saved so that exitListenMode can restore it after the 12 *
        // 1000 override.
        savedLightUpTime = ConfigMgr.getInstance().getReadConfig().mCustomLightUpTime;
        if (configChanger != null) {
            configChanger.customLightUpTimeTo(12 * 1000);
        }
        if (activity != null) {
            activity.restScreenOn();
        }
        AdUtil.onListenReadModelChange(adView, true);
        AdUtil.onListenReadModelChange(bottomAdView, true);
    }


    private void notifyAdPageChanged(boolean isChapterForward, int chapterIndex, int pageIndex, int chapterLast, int pageLast, int progress) {
        boolean isHtmlFeePageCur = layoutCore.isHtmlFeePageCur();
        Bundle bundle = buildReadPageAdBundle(chapterIndex, pageIndex, progress, -100, AdUtil.booleanToInt(isChapterForward));

        // The chapter name is looked up only on a chapter change or when the cache is empty, not
        // on every page turn.
        if (chapterIndex != chapterLast || TextUtils.isEmpty(cachedChapterName)) {
            cachedChapterName = getChapterName();
        }
        AdUtil.noticeAdPageChanged(adView, isChapterForward, chapterIndex, pageIndex, chapterLast, pageLast, progress, isHtmlFeePageCur, cachedChapterName, bundle, adItems);
        AdUtil.noticeAdPageChanged(infoAdView, isChapterForward, chapterIndex, pageIndex, chapterLast, pageLast, progress, isHtmlFeePageCur, cachedChapterName, bundle, adItems);
        AdUtil.noticeAdPageChanged(bottomAdView, isChapterForward, chapterIndex, pageIndex, chapterLast, pageLast, progress, isHtmlFeePageCur, cachedChapterName, bundle, adItems);
        // The first three views are notified before this key is added, so when they are called the
        // bundle does not yet contain it. Only cvrTasteReadAd is called with the float-task flag
        // present.
        bundle.putBoolean("is_show_float_task", getHelper().isFloatTaskShown());
        AdUtil.noticeAdPageChanged(cvrTasteReadAd, isChapterForward, chapterIndex, pageIndex, chapterLast, pageLast, progress, isHtmlFeePageCur, cachedChapterName, bundle, adItems);
        bundle = buildReadPageAdBundle(chapterIndex ,  pageIndex, progress, -100, AdUtil.booleanToInt(isChapterForward));
    }


    final void showChapterList(boolean animate) {
        if (isChapterListBlocked()) {
            return;
        }
        if (chapterController == null) {
            chapterController = new ChapterListController(getActivity(), true, isAddShelfFromPage());
            chapterController.setIdeaManager(ideaManager);
        }
        // On close, the controller is released and dropped, but its expanded state is kept so the
        // next open restores it through setExpanded. Fee books get their chapter listener cleared
        // and then set back to this fragment's listener under the book id, or under "0" when there
        // is no book item. Other books have the download listener cleared.
        chapterController.setWindowStatusListener(new ListenerWindowStatus() {
            @Override
            public void onClosed(int status) {
                BookBrowserFragment.this.chapterController.release();
                BookBrowserFragment.this.isChapterListExpanded = BookBrowserFragment.this.chapterController.isReversed();
                BookBrowserFragment.this.chapterController = null;
                if (BookBrowserFragment.this.isSerializedBook()) {
                    BaseBook currentBook = BookBrowserFragment.this.book;
                    String bookKey;
                    if (currentBook != null && currentBook.getBookItem() != null) {
                        bookKey = "" + BookBrowserFragment.this.book.getBookItem().mBookID;
                    } else {
                        bookKey = "0";
                    }
                    FeeDispatcher.getInstance().bindCallbackForUrl(bookKey, null);
                    FeeDispatcher.getInstance().bindCallbackForUrl(bookKey, BookBrowserFragment.this.getChapDownloadListener());
                } else {
                    EBK3ChapDownloadKey.getInstance().setProgressListener(null);
                }
            }

            @Override
            public void onOpened(int status) {
            }
        });
        chapterController.setItemListener(new ChapterNotesListener() {
            @Override
            public void onItemClick(Object item, Object adapter, int position) {
                BookBrowserFragment.this.mControl.dissmiss(900000000);
                BookBrowserFragment.this.mControl.dissmiss(900000001);
                if ((adapter instanceof ChapterBaseAdapter && !(adapter instanceof BookmarkAdapter))) {
                    ChapterItem chapterItem = (ChapterItem) item;
                    BookBrowserFragment.this.layoutCore.onGotoChap(chapterItem.getId());
                    com.torbedor.iReader.core.fee.FeeEventRecorder.getInstance().record("CLI_bkmu0901", "chapList");
                    ArrayMap<String, String> map = new ArrayMap<>();
                    // The reported cid is 1-based.
                    map.put("cid", String.valueOf(chapterItem.getId() + 1));
                    BEvent.event("bkmu0901", map);
                } else if (adapter instanceof BookmarkAdapter) {
                    BookMark mark = (BookMark) item;
                    BookBrowserFragment.this.layoutCore.onGotoPosition(mark.mPositon);
                    BEvent.event("bkmarkList");
                    BookBrowserFragment.this.refreshBookmarkState(false);
                } else if (adapter instanceof NotesAdapter) {
                    // Highlights jump to their start position. Any other note item is cast to
                    // PercentIdeaBean and jumps to its end position, so the notes list must hold
                    // only these two kinds.
                    if (item instanceof BookHighLight) {
                        BookBrowserFragment.this.layoutCore.onGotoPosition(((BookHighLight) item).positionS);
                    } else {
                        BookBrowserFragment.this.layoutCore.onGotoPosition(((PercentIdeaBean) item).positionE);
                    }
                    BEvent.event("notesList");
                    if (item instanceof LocalIdeaBean) {
                        com.torbedor.iReader.adThird.SensorsDataHelper.trackEvent(BookBrowserFragment.this.getBookIdString(), "book",
                                "目录操作",
                                TextUtils.isEmpty(((LocalIdeaBean) item).remark) ? "点击某划线" : "点击某想法");
                    }
                }
            }

            @Override
            public void onItemLongClick(Object item, Object adapter, int position) {
                // A long press on a chapter row does nothing. Only bookmarks and notes have menus.
                if (!((adapter instanceof ChapterBaseAdapter && !(adapter instanceof BookmarkAdapter)))) {
                    if (adapter instanceof BookmarkAdapter) {
                        BookBrowserFragment.this.chapterController.showBookmarkMenu(BookBrowserFragment.this.getActivity(), item);
                    } else if (adapter instanceof NotesAdapter) {
                        BookBrowserFragment.this.chapterController.showNoteMenu(BookBrowserFragment.this.getActivity(), item, position);
                    }
                }
            }
        });
        chapterController.setIdeaEnabled(isIdeaEnabled());
        chapterController.setReversed(isChapterListExpanded);
        chapterController.setThemeColor(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(),
                configChanger.getRenderConfig().getBgImgPath());
        RenderConfig renderConfig = configChanger.getRenderConfig();
        // Width and height fall back to 0 when the root layout is not available.
        int width = rootLayout != null ? rootLayout.getWidth() : 0;
        int height = rootLayout != null ? rootLayout.getHeight() : 0;
        chapterController.showChapterList(mControl, book, layoutCore, renderConfig, width, height, 0, isBookFinished());
    }


    /**
     * The controller is dropped even when it was already null.
     */
    private void releaseListWindow() {
        if (brightnessController != null)
            brightnessController.release();
        brightnessController = null;
    }


    /**
     * When isValidValue rejects bookId, the numeric id of the book item is used. In that case book
     * and its item must be non-null.
     */
    final String getBookKey() {
        return !isValidValue(bookId) ? "" + book.getBookItem().mBookID : bookId;
    }


    /**
     * An existing HighLighter is reused and only re-wired. It receives the core before it is
     * registered as the core's draw callback.
     */
    private void initHighLighter() {
        if (highLighter == null) {
            highLighter = new HighLighter(getHandler());
        }
        highLighter.setIsVertical(isVertical);
        highLighter.setIdeaManager(ideaManager);
        highLighter.setExpressionManager(expressionManager);

        highLighter.setCore(layoutCore);
        layoutCore.setCoreDrawCallback(highLighter);
        highLighter.setBookMarks(book.getBookMarks());
        highLighter.setInsertAdListener(this);

        if (highLighter != null && isValidValue(getBookKey())) {
            highLighter.setBookID(getBookKey());
        }
    }


    private boolean isGuideShowing() {
        return guideHelper != null && guideHelper.isShowing();
    }


    private void exitListenMode() {
        if (PluginRely.isDebuggable()) {
            LOG.E("lrAd", "【边听边读】当前边听边读模式 onExitListenReadMode()");
        }
        // A saved value of -1 is replaced with 5 before it is restored.
        if (-1 == savedLightUpTime) {
            savedLightUpTime = 5;
        }
        if (configChanger != null) {
            configChanger.customLightUpTimeTo(savedLightUpTime);
        }
        if (activity != null) {
            activity.restScreenOn();
        }
        AdUtil.onListenReadModelChange(adView, false);
        AdUtil.onListenReadModelChange(bottomAdView, false);
    }


    /**
     * The stored ad item id is cleared only when it matches the item being hidden, so hiding
     * another item keeps the current id.
     */
    private void hideAdPage(IAdView adView, int adItemId, int chapterIndex, int pageIndex, int progress, int from) {
        if (this.adItemId == adItemId) {
            this.adItemId = 0;
        }
        boolean isUseVolumePageTurn = ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey;
        Bundle bundle = buildReadPageAdBundle(chapterIndex, pageIndex, progress, -100, -100);
        bundle.putInt("param_jni_ad_item_id", adItemId);
        bundle.putInt("param_jni_ad_item_show_view_id", from);
        bundle.putBoolean("param_is_volume_turn_page", isUseVolumePageTurn);
        AdUtil.onPageHide(adView, bundle);
    }


    /**
     * TTS page turning is switched off before the topic page opens. The isPortrait flag reflects
     * the orientation at the moment of the call.
     */
    private void openTopicComments(int chapterIndex, int requestDelay) {
        reportCommentEvent("阅读页", "click_chaptercomment_action");
        String url = com.torbedor.iReader.plugin.dync.PageRouter.buildPluginUrl("pluginwebdiff_djgroup");
        url += "/TopicDetailFragment";
        Bundle bundle = new Bundle();
        bundle.putBoolean("fullScreen", false);
        bundle.putBoolean("allowDrag", true);
        bundle.putBoolean("closeNightShadow", false);
        bundle.putInt("topSpace", Util.dipToPixel(getActivity(), 80));
        bundle.putInt("topicType", 3);
        bundle.putInt("requestDelay", requestDelay);
        bundle.putString("bookId", getBookIdString());
        bundle.putInt("chapterId", chapterIndex);
        bundle.putBoolean("newActivity", true);
        bundle.putInt("inAnim", 0);
        bundle.putInt("outAnim", 0);
        bundle.putBoolean("isPortrait", APP.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        bundle.putBoolean("isInMultiWindowMode", APP.isInMultiWindowMode);
        bundle.putBoolean("isShowFinishAnim", false);
        setTtsPageTurnEnabled(false);
        com.torbedor.iReader.plugin.dync.PageRouter.startPageForResult(getActivity(), url, bundle, 12294);
    }


    /**
     * The menu is dismissed only if it is showing, but it is always released and dropped when
     * present.
     */
    private void closeAnnotationMenu() {
        if (annotationMenu != null && annotationMenu.isShowing()) {
            annotationMenu.dismiss();
        }
        if (annotationMenu != null) {
            annotationMenu.release();
            annotationMenu = null;
        }
    }


    /**
     * isFirstRead changes only on a successful fetch. A failure keeps the previous value.
     */
    private void loadReadPermission() {
        if (isPermissionNeeded()) {
            new ReadStatusFetcher().fetchFirstRead(getBookIdString(), new ReadStatusFetcher.FirstReadCallback() {
                @Override
                public void onSuccess(boolean firstRead) {
                    BookBrowserFragment.this.isFirstRead = firstRead;
                }

                @Override
                public void onFail() {
                }
            });
        }
    }


    /**
     * The checks run in order, and the first rejection logs its reason in debug builds and returns
     * false. The page-open flag is read before it is set to true, so this call sees the value left
     * from earlier.
     */
    private boolean shouldShowPageOpenAd() {
        if (isToufangSource()) return false;

        boolean result = false;
        if (!AdUtil.isShowAdPageByFinalPage(adProxy)) {
            if (PluginRely.isDebuggable()) {
                LOG.I("PAGE_OPEN", "插页策略优化二期，不显示");
            }
        } else if (!AdUtil.isShowAdByNewBookProtect(adProxy, "PAGE_OPEN", getBookId2())) {
            if (PluginRely.isDebuggable()) {
                LOG.I("PAGE_OPEN", "新书保护机制，不显示");
            }
        } else {
            int chapterIndex = getChapIndexForUi();
            result = AdUtil.isShowPageAd(adProxy, "PAGE_OPEN", chapterIndex, readTimer.getSessionTodayDuration());
            boolean isShowAd = AdHelper.isShowPageOpenAd();
            AdHelper.setShowPageOpenAd(true);
            result = result && isShowAd;
        }
        return result;
    }

    private boolean audioChecked;

    private boolean audioVisible;

    private boolean dialogDismissed;


    private String stringR;

    private String extraInfo;


    class VolumeKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // While a window is shown the volume keys are left to it
            if (mControl.hasShowWindow() && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                return false;
            }
            // Only key down counts, so volume-key paging reacts once per press. Even then the
            // event still goes on to layoutCore below.
            if (ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                    && event.getAction() == KeyEvent.ACTION_DOWN && !shouldBlockReading(false)) {
                dismissLoading();
                isScrollEffectDisabled();
            }
            int eventType = Util.getJNIKeyEventCode(event);
            int action = Util.getJNIKeyEventAction(event);
            // Every key is forwarded with its JNI event code and action, and layoutCore's result
            // decides whether the key is consumed.
            return layoutCore.onKey(eventType, action);
        }
    }


    private AbsWindow currentWindow2;


    /**
     * Handles the result of a reward video: the reward itself, or the closing of the video.
     */
    private void onVideoActionResultCallBack(final String action, final Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String paramSettingId = "";
        String replyType = bundle.getString("video_callback_type", "");
        // A missing or empty callback type ends handling, as does a null bundle.
        if (TextUtils.isEmpty(replyType)) {
            LOG.I("GZGZ_VIDEO", "收到callBack：replyType is Null, return");
            return;
        }
        boolean isReward = replyType.equalsIgnoreCase("param_video_callback_reward");
        boolean paramRewardAgain = false;
        // A reward only records flags for the download and unlock-time actions; the follow-up work
        // for these waits for the dismiss callback. Every other rewarded action refreshes the
        // chapter at once, but only while the fragment is still attached.
        if (isReward) {
            boolean videoResult = false;
            if (bundle != null) {
                videoResult = bundle.getBoolean("reward_video_result");
            }
            if (bundle != null) {
                paramRewardAgain = bundle.getBoolean("param_reward_again");
            }
            if (bundle != null) {
                paramSettingId = bundle.getString("param_video_setting_id");
            }
            // The reward is reported only when the video result is true.
            if (videoResult) {
                if (rewardVideoHelper == null) {
                    rewardVideoHelper = new RewardVideoReporter();
                }
                rewardVideoHelper.reportRewardVideo(paramSettingId, action, paramRewardAgain, null);
            }
            if ("VIDEODOWNLOAD".equals(action)) {
                if (videoResult) {
                    isDownloadRewarded = true;
                }
            } else if ("VIDEOUNLOCKTIME".equals(action)) {
                if (videoResult) {
                    // isSelecting marks that an unlock-time reward arrived, and the dismiss branch
                    // consumes it.
                    isSelecting = true;
                }
            } else if (!isFinishing() && getActivity() != null && book != null && bundle != null && videoResult) {
                postChapterRefresh(action);
            }
        } else if (replyType.equalsIgnoreCase("param_video_callback_dismiss")) {
            // TTS continues only after a flagged reward. It resumes or restarts while free
            // duration remains; otherwise the TTS instance exits.
            if ("VIDEOUNLOCKTIME".equals(action) && isSelecting) {
                isSelecting = false;
                if (TtsFreeDurationManager.getInstance().hasFreeDuration()) {
                    if (resumeTtsDirectly) {
                        TTSEntryUtils.resumeTTS();
                    } else {
                        startTts();
                    }
                } else {
                    TTSEntryUtils.exitInstance();
                }
            }
            if ("VIDEODOWNLOAD".equals(action) && isDownloadRewarded) {
                APP.mWatchVIDEODownLoadTime = System.currentTimeMillis();
                videoDownloadWatched = true;
                isDownloadRewarded = false;
                startChapterDownload();
                // The read-order map is static and shared, so clearing it drops cached orders for
                // every instance, not only this book.
                HashMap<String, ReadOrder> readOrders = BookBrowserPresenter.FEE_ORDER_CACHE;
                if (readOrders != null) {
                    readOrders.clear();
                }
                // The chapter index is read before the delay, so the jump goes to the chapter that
                // was open when the video closed.
                final int chapterIndex = book.getCurChapIndex();
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openChapter(getBookId2(), chapterIndex + 1);
                        if (TextUtils.equals(bundle.getString("param_video_callback_ad_source", ""), "BD")) {
                            onResume();
                        }
                    }
                }, 800L);
                // This early return skips the ad-source resume below; only the BD source still
                // gets onResume, from inside the delayed task.
                return;
            }
            String adSource = bundle.getString("param_video_callback_ad_source", "");
            // Only these ad sources get an explicit onResume call on dismissal.
            if (TextUtils.equals(adSource, "BD") || TextUtils.equals(adSource, "GDT") || TextUtils.equals(adSource, "QMCP")) {
                onResume();
            }
        }
    }


    private RewardVideoReporter rewardVideoHelper;


    private int secondPopupCount;

    private boolean videoDownloadWatched;

    private boolean resumeTtsDirectly;


    private boolean audioVisible2;


    private void trackNewUserWelfarePopup() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("from_page", fromPage);
            jo.put("page", getFragmentScreenName());
            jo.put("block", "弹窗");
            jo.put("position", "新人阅读福利-开始");
            jo.put("content", "金币任务");
            jo.put("item_id", getBookId2());
            jo.put("chapters_id", getCurChapterId());
            MineRely.sensorsTrack("popup_Window", jo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void sendDelayedCheckMessage() {
        // The check message fires once after 250 ms; each call queues another message.
        getHandler().sendEmptyMessageDelayed(200005, 250L);
    }


    /**
     * Shows the dialog of the given type at the configured intervals while the privacy agreement is not accepted.
     */
    private void checkPopupTrigger(long nowTime, boolean isRepate) {
        // On a repeated start the counters are rebuilt from nowTime. With a 5-minute interval,
        // maxCount 3 and nowTime 11 minutes, lastPopupTime becomes 10 minutes and
        // intervalPopupCount becomes 2.
        if (isRepate && PopupIntervalConfig.intervalMinutes != 0) {
            // Thresholds compare nowTime with phase lengths, so it must be milliseconds elapsed
            // since counting began, not wall-clock time. The products are int, so maxCount ×
            // intervalMinutes must stay under about 35791 minutes or they overflow.
            if (nowTime < PopupIntervalConfig.maxCount * PopupIntervalConfig.intervalMinutes * 60 * 1000 + PopupRepeatConfig.intervalMinutes * 60 * 1000) {
                lastPopupTime = nowTime - nowTime % (PopupIntervalConfig.intervalMinutes * 60 * 1000);
            } else {
                lastPopupTime = PopupIntervalConfig.maxCount * PopupIntervalConfig.intervalMinutes * 60 * 1000;
            }
            intervalPopupCount = Math.min((int) (nowTime / (PopupIntervalConfig.intervalMinutes * 60 * 1000)), PopupIntervalConfig.maxCount);
        }
        // An interval of 0 shows a dialog on every call until maxCount is reached, with no gap
        // required.
        if (PopupIntervalConfig.intervalMinutes == 0) {
            if (!MineRely.isAllowPrivacyAndAgreement() && intervalPopupCount < PopupIntervalConfig.maxCount) {
                // While auto-read is starting nothing is shown, but the method still returns, so
                // the repeat phase is not checked on this call.
                if (!autoReadStarting) {
                    lastPopupTime = nowTime;
                    showReadDialog(1);
                    ++intervalPopupCount;
                }
                return;
            }
        } else if (!MineRely.isAllowPrivacyAndAgreement()) {
            long lastTime = lastPopupTime;
            if (nowTime - lastTime > PopupIntervalConfig.intervalMinutes * 60L * 1000L) {
                int count = intervalPopupCount;
                if (count < PopupIntervalConfig.maxCount) {
                    // canPopCount counts whole intervals since the last dialog, capped at the
                    // remaining quota. Missed intervals are consumed, but only one dialog is
                    // shown. With a 5-minute interval, last at 0 and now at 16 minutes, that is 3,
                    // capped to maxCount minus the count.
                    int canPopCount = (int) (nowTime - lastTime) / (PopupIntervalConfig.intervalMinutes * 60 * 1000);
                    canPopCount = Math.min(PopupIntervalConfig.maxCount - count, canPopCount);
                    if (!autoReadStarting) {
                        intervalPopupCount += canPopCount;
                        // lastPopupTime snaps back to an interval boundary so the next slot stays
                        // aligned. Once the quota is used up it takes nowTime, and the repeat
                        // phase measures its first gap from this dialog.
                        if (intervalPopupCount != PopupIntervalConfig.maxCount) {
                            lastPopupTime = nowTime - nowTime % (PopupIntervalConfig.intervalMinutes * 60 * 1000);
                        } else {
                            lastPopupTime = nowTime;
                        }
                        showReadDialog(1);
                    }
                    return;
                }
            }
        }
        // A repeat interval of 0 turns the repeat phase off entirely.
        if (PopupRepeatConfig.intervalMinutes == 0) {
            return;
        }
        // The repeat phase starts only after the whole first phase has elapsed, and it has its own
        // interval and quota counted in secondPopupCount.
        if (!MineRely.isAllowPrivacyAndAgreement() && nowTime > PopupIntervalConfig.intervalMinutes * PopupIntervalConfig.maxCount * 60 * 1000
                && (nowTime - lastPopupTime) > PopupRepeatConfig.intervalMinutes * 60L * 1000L && secondPopupCount < PopupRepeatConfig.maxCount
                && !autoReadStarting) {
            // passTime is the offset into the current repeat slot, so lastPopupTime lands on the
            // slot start. With a 15-minute first phase, a 10-minute repeat and nowTime 37 minutes,
            // passTime is 2 minutes and lastPopupTime is 35 minutes.
            long passTime = (nowTime - PopupIntervalConfig.maxCount * PopupIntervalConfig.intervalMinutes * 60 * 1000) % (PopupRepeatConfig.intervalMinutes * 60 * 1000);
            lastPopupTime = nowTime - passTime;
            showReadDialog(2);
            ++secondPopupCount;
        }
    }


    /**
     * Whether some global dialog is showing, here or reported through the common proxy.
     */
    private boolean isGlobalDialogShowing() {
        // Local flags are checked first; the proxy is queried only when both are false. A missing
        // proxy, a null result or an absent key counts as no dialog.
        if (!deleteDialogShown && !GlobalFieldRely.isShowingGlobalDialog) {
            Proxy proxy = ProxyFactory.createProxy(CommonProxy.class);
            if (proxy != null) {
                Bundle bundle = new Bundle();
                bundle.putString("transact_command", "get_is_show_dialog");
                Bundle result = proxy.transact(bundle, null);
                if (result != null && result.getBoolean("get_is_show_dialog", false)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }


    final void saveBookMarks(ArrayList<BookMark> bookMark) {
        // Book types 3 and 4 never sync bookmarks.
        if (book.getBookItem().mType == 3 || book.getBookItem().mType == 4) {
            return;
        }
        String bookIds = CloudBookHelper.getBookKey(book.getBookItem());
        if (StringUtil.isEmpty(bookIds)) {
            return;
        }

        ArrayList<String> list = new ArrayList<String>();
        // A null list is treated as empty, so the cloud cache still receives an empty key list for
        // the book.
        int size = bookMark == null ? 0 : bookMark.size();
        for (int i = 0; i < size; i++) {
            // Each key joins the book key with the bookmark position.
            list.add(CloudBookHelper.buildKey(bookIds, bookMark.get(i).mPositon));
        }
        CloudSync.getInstance().cacheIfAutoCloud(1, bookIds, list);
    }


    private void initVolumeKeyListener() {
        keyListener = new VolumeKeyListener();
    }


    private boolean isAudioReady() {
        return audioChecked && audioVisible && audioBean != null;
    }


    final void trackReturnButton(String commentMessage, String reamark) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("position", commentMessage);
            jo.put("content", "阅读页返回与章评按钮");
            jo.put("button", reamark);
            jo.put("item_id", getBookId2());
            jo.put("chapters_id", getCurChapterId());
            MineRely.sensorsTrack("click_Item", jo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showCustomDistanceWindow(ThemeEntry summary) {
        if (GuideConfig.needShowGuide("guideOld19")) {
            Message message = Message.obtain();
            message.what = 910034;
            APP.sendMessage(message);
        }
        final WindowReadCustomDistance distanceWindow = new WindowReadCustomDistance(getActivity().getApplicationContext());
        currentWindow2 = distanceWindow;
        distanceWindow.isImmersive = isImmersiveMode();
        distanceWindow.setCustomSummary(summary);
        distanceWindow.setListenerSeek(new ListenerSeek() {
            @Override
            public void adjust(View view, int progress, int max) {
                // Each adjustment first switches to the custom style and layout, so the change is
                // written into the custom entry rather than the preset in use.
                ThemeEntry customSummary = distanceWindow.getCustomSummary();
                if (customSummary != null) {
                    configChanger.styleTo(customSummary.themeKey);
                    configChanger.layoutTo(customSummary.themeKey, 0, isCurrentBookLocked());
                }
                WindowReadCustomDistance distance = distanceWindow;
                if (distance.mDuanLine_SeekBar == view) {
                    // Spacing sliders run in tenths: progress 12 gives a spacing of 1.2.
                    configChanger.sectSpaceTo(progress / 10.0F);
                } else if (distance.mLineLine_SeekBar == view) {
                    configChanger.lineSpaceTo(progress / 10.0F);
                } else if (distance.mUDLine_SeekBar == view) {
                    // Padding sliders run in hundredths of an inch: progress 25 becomes 0.25 inch
                    // before conversion to pixels.
                    int inToPixel = Util.inToPixel(getActivity().getApplicationContext(), progress / 100.0F);
                    configChanger.paddingTBTo(inToPixel, isCurrentBookLocked());
                } else if (distance.mLRLine_SeekBar == view) {
                    int inToPixel = Util.inToPixel(getActivity().getApplicationContext(), progress / 100.0F);
                    configChanger.paddingLRTo(inToPixel, isCurrentBookLocked());
                }
                // The font window may not be open; when it is, its selection follows the custom
                // entry.
                WindowReadFont fontWindow = (WindowReadFont) mControl.getWindow(900000001);
                if (fontWindow != null) {
                    fontWindow.changeStyleSelected(customSummary);
                }
                BEvent.event("bkmu0605");
            }

            @Override
            public void onSeek(View view, int progress, int max) {
            }
        });
        distanceWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int status) {
                // Clearing the reference on close keeps currentWindow2 pointing only at an open
                // window.
                currentWindow2 = null;
            }

            @Override
            public void onOpened(int status) {
            }
        });
        distanceWindow.setOnResetListener(new Runnable() {
            @Override
            public void run() {
                ThemeEntry customSummary = distanceWindow.getCustomSummary();
                if (customSummary != null) {
                    configChanger.styleTo(customSummary.themeKey);
                    ThemeEntry style2Layout = ((WindowReadFont) mControl.getWindow(900000001)).getStyle2Layout(customSummary.themeKey);
                    // On reset the layout is taken from the font window's mapping for the custom
                    // style name, not the style name itself.
                    configChanger.layoutTo(style2Layout.themeKey, 0, isCurrentBookLocked());
                }
                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = "书籍阅读页";
                data.page_key = getPageKey();
                data.cli_res_type = "recovery";
                data.block_type = "distance";
                data.block_name = "自定义间距";
                Util.clickEvent(data);
            }
        });
        mControl.show(900000002, distanceWindow);
        ConfigReadStyle style = ConfigReadStyle.load(ConfigMgr.getInstance().getReadConfig().mUseStyle);
        ConfigReadLayout layout = ConfigReadLayout.load(ConfigMgr.getInstance().getReadConfig().mUseLayout, 0);
        float paddingTBValue = layout.paddingTB * 100.0F;
        float paddingLRValue = layout.paddingLR * 100.0F;
        // rint rounds to the nearest step, so a stored 0.29 that scales to 28.999 still gives 29
        // rather than 28.
        int paddingTB = (int) Math.rint(paddingTBValue);
        int paddingLR = (int) Math.rint(paddingLRValue);
        float lineSpaceValue = style.lineSpace * 10.0F;
        float sectSpaceValue = style.sectSpace * 10.0F;
        int lineSpace = (int) Math.rint(lineSpaceValue);
        int sectSpace = (int) Math.rint(sectSpaceValue);
        // Slider maxima use the same scale as the values: hundredths for padding and tenths for
        // spacing.
        distanceWindow.setLRDistance((int) (ConfigReadLayout.MAX_PADDING_LR * 100.0F), 0, 1, paddingLR);
        distanceWindow.setUDDistance((int) (ConfigReadLayout.MAX_PADDING_TB * 100.0F), 0, 1, paddingTB);
        distanceWindow.setLineDistance((int) (ConfigReadStyle.MAX_LINE_SPACE * 10.0F), 0, 1, lineSpace);
        distanceWindow.setDuanDistance((int) (ConfigReadStyle.MAX_SECT_SPACE * 10.0F), 0, 1, sectSpace);
        distanceWindow.setInited(true);
    }


    private void showComponentGuideDialog(final ComponentGuideTactic tactic) {
        if (tactic == null) {
            return;
        }

        // The content view is cast to NightShadowLinearLayout, so the inflated root must be that
        // type.
        LinearLayout contentView = (NightShadowLinearLayout) View.inflate(getActivity(), R.layout.dialog_component_guide, null);
        contentView.setBackground(Util.getShapeRoundBg(Util.dipToPixel2(20), Util.dipToPixel2(20), 0.0f, 0.0f, 0xFFFFFFFF));
        final ZYDialog guideDialog = ZYDialog.newDialog(getActivity())
                .setTheme(R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage)
                .setWindowFormat(-3)
                .setAnimationId(R.style.Animation_menuAnim)
                .setGravity(Gravity.BOTTOM)
                .setTransparent(true)
                .setDimAmount(0.45f)
                .setCanceledOnTouchOutside(true)
                .setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setRootView(contentView)
                .create();
        final ImageView backView = contentView.findViewById(R.id.Id_widget_back);
        TextView title = (TextView) contentView.findViewById(R.id.Id_widget_title);
        TextView second_title = contentView.findViewById(R.id.Id_widget_second_title);
        TextView tips = contentView.findViewById(R.id.Id_common_tips);
        final TextView cancelBtn = contentView.findViewById(R.id.Id_widget_cancel_btn);
        final TextView confirmBtn = contentView.findViewById(R.id.Id_widget_confirm_btn);
        final TextView continueBtn = contentView.findViewById(R.id.Id_continue_read);
        TextView bookNameTv = contentView.findViewById(R.id.id_book_name);
        RoundImageView bookIv = contentView.findViewById(R.id.book_cover_iv);
        View book_container = contentView.findViewById(R.id.book_container);
        bookIv.setCornerRadius(Util.dipToPixel2(3));
        cancelBtn.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
        confirmBtn.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFC422C));
        continueBtn.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));

        PluginRely.loadImage(bookIv, PluginRely.appendURLParam(PluginRely.URL_COVER_DOWNLOAD + getBookId2()), 0, 0,
                R.drawable.book_cover_default, PluginRely.getDrawable(R.drawable.book_cover_default), null);
        bookNameTv.setText(getBookName());
        title.setText(tactic.getGuideMainTitle());
        second_title.setText(tactic.getGuideSecondTitle());
        tips.setText(tactic.getGuideDesc());

        // Layout depends on whether the book is already on the shelf
        try {
            // Shelved books hide the second title and centre the main title; others show both.
            // Layout-param casts depend on the parent types in the layout, and failures only leave
            // the default arrangement.
            if (isAddedToShelf()) {
                RelativeLayout.LayoutParams mainTitleLp = (RelativeLayout.LayoutParams) title.getLayoutParams();
                mainTitleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
                title.setLayoutParams(mainTitleLp);
                second_title.setVisibility(View.GONE);

                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) book_container.getLayoutParams();
                linearLayoutParams.topMargin = Util.dipToPixel2(16);
                book_container.setLayoutParams(linearLayoutParams);
            } else {
                RelativeLayout.LayoutParams mainTitleLp = (RelativeLayout.LayoutParams) title.getLayoutParams();
                mainTitleLp.removeRule(RelativeLayout.CENTER_IN_PARENT);
                title.setLayoutParams(mainTitleLp);
                second_title.setVisibility(View.VISIBLE);


                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) book_container.getLayoutParams();
                linearLayoutParams.topMargin = Util.dipToPixel2(30);
                book_container.setLayoutParams(linearLayoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // A quick repeat click is ignored, but it is still passed to click tracking.
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                if (v == backView) {
                    sendWindowClickEvent("收起");
                    if (guideDialog != null) {
                        guideDialog.dismiss();
                    }
                } else if (v == cancelBtn) {
                    sendWindowClickEvent("直接退出");
                    if (guideDialog != null) {
                        guideDialog.dismiss();
                    }
                    // dialogDismissed is set before finish so it is already true while the
                    // fragment closes.
                    dialogDismissed = true;
                    finish();
                } else if (v == confirmBtn) {
                    sendWindowClickEvent("添加到桌面");
                    WidgetUtil.autoAddWidget();
                    if (guideDialog != null) {
                        guideDialog.dismiss();
                    }
                    // The book is added to the shelf only if absent, and hasAddedToShelf records
                    // that this dialog did it.
                    if (!isAddedToShelf()) {
                        hasAddedToShelf = true;
                        PluginRely.addToBookShelf(getBookId2());
                    }
                } else if (v == continueBtn) {
                    if (guideDialog != null) {
                        guideDialog.dismiss();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        backView.setOnClickListener(clickListener);
        cancelBtn.setOnClickListener(clickListener);
        confirmBtn.setOnClickListener(clickListener);
        continueBtn.setOnClickListener(clickListener);

        Window window = guideDialog.getWindow();
        // The focus flag is set before show and cleared after the navigation bar is hidden; this
        // order keeps the bar hidden as the dialog appears.
        SystemBarUtil.dialogWindowFocusNotAle(window);
        guideDialog.show();

        SystemBarUtil.dialogWindowHideNavigationBar(window);
        SystemBarUtil.dialogWindowClearFocusNotAle(window);
        try {
            JSONObject jo = new JSONObject();
            jo.put("click_Page", "阅读页");
            jo.put("page_type", "阅读页挽留弹窗");
            jo.put("block", "window");
            jo.put("position", "组件挽留弹窗");
            SensorsDataHelper.trackWithPageCheck("popup_Window", jo);
        } catch (Exception e) {
        }

        // Each display raises the exit-dialog count and the daily show counter.
        WidgetUtil.setShowWidgetDialogCounts("exit_dialog", WidgetUtil.getShowWidgetDialogCounts("exit_dialog") + 1);
        AdUtil.setTodayCount("SP_KEY_WIDGET_EXIT_READ_TODAY_SHOW_COUNT");
    }


    private int intervalPopupCount;

    private long lastPopupTime;

    private long openTimeMillis;


    boolean pushGuideEnabled;

    private int gotoPageIndex;

    private String gotoPosition;


    /**
     * -1 means no chapter fetch is in flight.
     */
    private int downloadChapterId = -1;

    private UnlockActionListener orderProvider;


    /**
     * 获取（复用或新建）UnlockOrderView，并绑定订单与当前主题
     */
    private UnlockOrderView obtainUnlockOrderView(JNIAdItem jniAdItem, ReadOrder addOrderInfo) {
        UnlockOrderView orderView = null;
        View tQuestionView = getCachedView(jniAdItem.adDataSourceType);
        if (tQuestionView != null && tQuestionView instanceof UnlockOrderView) {
            orderView = (UnlockOrderView) tQuestionView;
        }
        if (orderView == null) {
            orderView = new UnlockOrderView(getContext());
            orderView.setListener(unlockListener);
            if (PluginRely.isDebuggable())
                LOG.D("GZGZ_FEE", "获取UnlockOrderView: 新建view： " + jniAdItem.adDataSourceType + "--当前章节是：" + chapterIndex2);
        } else {
            if (PluginRely.isDebuggable())
                LOG.D("GZGZ_FEE", "获取orderView: 复用view ： " + jniAdItem.adDataSourceType + "--当前章节是：" + chapterIndex2);
        }
        // Effectively final copy of orderView, needed because the anonymous Runnable cannot
        // capture a variable that was reassigned.
        UnlockOrderView boundView = orderView;
        orderView.setRefreshCallback(new Runnable() {
            @Override
            public void run() {
                // Refreshes only while the current chapter still equals the item's
                // adDataSourceType, so a reused view does not reload data for a chapter the reader
                // has left.
                if (chapterIndex2 == jniAdItem.adDataSourceType) {
                    refreshFeeHtml(chapterIndex2);
                }
            }
        });
        orderView.setOrder(addOrderInfo);
        orderView.updateTheme(this.getThemeColorTag(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(), configChanger.getRenderConfig().getBgImgPath()));
        // A view that still has a parent cannot be added to another ViewGroup, so it is detached
        // here and the caller can attach it anywhere.
        ViewParent viewParent = orderView.getParent();
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeView(orderView);
        }
        return orderView;
    }


    /**
     * 处理广告插页文字/章末视频链接，已处理返回true
     */
    private boolean handleVideoAdUrl(JNIMessageStrs jniMessageStrs) {
        if (jniMessageStrs == null || TextUtils.isEmpty(jniMessageStrs.str1)) {
            return false;
        }

        if (jniMessageStrs.str1.startsWith("iReaderAdInsertText://") || jniMessageStrs.str1.startsWith("iReaderAdChapterEndVideo://")) {
            boolean isTextVideo = false;
            Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
            if (proxy != null) {
                Bundle args = new Bundle();
                args.putString("transact_command", "get_video_data");
                args.putString("reward_video_position", "VIDEOFREE");
                args.putString("param_video", "param_show_is_video_text");
                Bundle data = proxy.transact(args, null);
                isTextVideo = (Boolean) data.get("param_show_is_video_text");
            }
            if (!isTextVideo) {
                TtsFreeDurationManager.getInstance().openUnlock(0, false, -1);
            } else if (proxy != null) {
                Bundle args = new Bundle();
                args.putString("transact_command", "show_video");
                args.putString("reward_video_position", "VIDEOFREE");
                args.putString("param_video_tactic_pos", "VIDEOFREE");
                args.putString("param_video_bookid", bookId);
                proxy.transact(args, new Callback() {
                    @Override
                    public void onReply(Bundle msg, Object... args) {
                        onVideoActionResultCallBack("VIDEOFREE", msg);
                    }
                });
            }
            return true;
        }
        return false;
    }


    /**
     * 跳转到下一章：章节文件已存在则直接打开，否则先拉取该章（fee判断）
     *
     * @param bookId 书籍id
     * @param chapId 当前章
     */
    private void turnSerializedEpubChapter(final int bookId, final int chapId) {
        LOG.I("GZGZ_FEE", "onSerializedEpubJNITurnChap" + ",chapId=" + bookId + "chapId=" + chapId);
        if (FILE.isExist(PATH.getSerializedEpubChapPathName(bookId, (chapId + 1)))) {
            if (!isBookOpened) {
                resetFlip();
            } else {
                errorDetail = "onSerializedEpubJNITurnChap.isExist";
                onChapDownloadFinished(bookId, chapId + 1, false);
                refreshFeeHtml(chapId + 1);
            }
        } else {
            OpenBookSilentUploader.getInstance().clearLog();
            OpenBookSilentUploader.getInstance().appendLog("chapFee,onSerializedEpubJNITurnChap,bookId=" + bookId + ",chapter=" + (chapId + 1));
            // Marks the chapter as being fetched; set back to -1 when the request answers or the
            // progress dialog is cancelled.
            this.downloadChapterId = chapId + 1;
            LOG.I("GZGZ_FEE", "onSerializedEpubJNITurnChap,chapFee=" + false);
            final boolean tmpInserted = handleBookItem(chapId+1,getCurrentBookItem(), false);
            FeeDispatcher.getInstance().requestChapFeeFull(bookId, chapId + 1, new TaskObserver() {
                @Override
                public void update(TaskObservable observable2, boolean taskFinish, Object data) {
                    downloadChapterId = -1;
                    APP.hideProgressDialog();
                    // A finished task is not enough; success also needs the chapter file to exist
                    // on disk.
                    boolean exist = taskFinish;
                    if (taskFinish) {
                        exist = FILE.isExist(PATH.getSerializedEpubChapPathName(bookId, (chapId + 1)));
                        if (exist) {
                            if (!isBookOpened) {
                                resetFlip();
                            } else {
                                errorDetail = "onSerializedEpubJNITurnChap.chapFee";
                                onChapDownloadFinished(bookId, chapId + 1, false);
                                refreshFeeHtml(chapId + 1);
                            }
                        }
                    }
                    if (!exist) {
                        if (!isBookOpened) {
                            // A cancelled open skips the error result, but the fragment is still
                            // finished below.
                            if (!isOpenCancelled) {
                                String msg = "on onSerializedEpubJNITurnChap -- taskFinish=" + taskFinish;
                                if (!taskFinish) {
                                    msg = msg + ", data=" + (data == null ? "null" : data.toString());
                                }
                                // Result code 9 reports failure to the caller while the book has
                                // not opened yet.
                                finishWithResult(9, null, msg + ":" + ":");
                            }
                            finish();
                        } else {
                            APP.showToast(getResources().getString(R.string.chapter_accept_fail));
                            layoutCore.onStopAutoScroll();
                            layoutCore.notifyDownLoadChapFinish(false);
                        }
                        if (readMenuBar != null && readMenuBar.isShown()) {
                            readMenuBar.refreshChapUI();
                        }
                    }
                }


            }, isPrivilegedByDefault(), tmpInserted);
            // The dialog is shown after the request is issued; the request callback and the cancel
            // listener are the two paths that hide it.
            showProgressDialog(AppStrings.PROGRESS_TIP, new FeeDispatcher.CancelListener() {
                @Override
                public void onCancel(Object data) {
                    // Set before the base cancel handling so a late failure callback sees the
                    // cancel and does not report an error result.
                    isOpenCancelled = true;
                    super.onCancel(data);
                    layoutCore.onStopAutoScroll();
                    layoutCore.notifyDownLoadChapFinish(false);
                    downloadChapterId = -1;
                }
            }, null);
        }
    }


    private void refreshMultiWindowState() {
        // Only acts while a menu window is shown.
        if (mControl != null && mControl.hasShowWindow()) {
            mControl.resetByMultiWindow(isImmersiveMode());
            mControl.onMultiWindowModeChanged(APP.isInMultiWindowMode);
            boolean enableShowSysBar = ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar;
            // With the system bar hidden in settings, the status bar is forced on while the menu
            // is open; padding is the fixed header height in full screen and is computed in
            // multi-window.
            if (!enableShowSysBar) {
                if (readMenuBar != null) {
                    SystemBarUtil.setSystemBarEnabled(systemBarTint, true);
                    activity.showSystemStatusBar();
                    if (!APP.isInMultiWindowMode) {
                        readMenuBar.setBarPadding(IMenu.MENU_HEAD_HEI);
                    } else {
                        applyBarPadding(readMenuBar);
                    }
                }
            }
        }
    }



    /**
     * The guide appears only on a plain first open: no jump target, a ready book, portrait, effect
     * mode other than 3, and no saved read position.
     */
    private boolean shouldShowPushGuide() {
        if (!TextUtils.isEmpty(gotoPosition)
                || gotoPageIndex != 0
                || !isBookOpened
                || isLandscape()
                || ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
            return false;
        }

        if (APP.forbiddenShowBookDetailPatch) {
            return false;
        } else {
            ReadHistoryModel mReadHistoryModel = ReadHistoryDbAdapter.getInstance().getLastReadByBook(getBookIdString());
            if (mReadHistoryModel != null && !TextUtils.isEmpty(mReadHistoryModel.readposition)) {
                return false;
            }
        }
        // A source type of 2 never shows the guide; without arguments the type is -1.
        return pushGuideEnabled && getArgumentSourceType() != 2;
    }


    final void showPushLeadGuide() {
        if (!NotificationRemindManager.isNotificationEnabled(getContext())) {
            long l = SPHelper.getInstance().getLong("ReadPagePushLeadShowTime", 0L);
            // Shown only when notifications are off, in portrait, at most 3 times, and at least
            // 86400000 ms (24 hours) after the last showing.
            if (System.currentTimeMillis() >= (l + 86400000L) && SPHelper.getInstance().getInt("ReadPagePushLeadShowCount", 0) < 3 && APP.isScreenPortrait) {
                if (bookshelfPopup == null) {
                    bookshelfPopup = new BookshelfPopup(getContext());
                }
                bookshelfPopup.setEventParams(getFragmentScreenName(), getBookIdString(), getCurChapterId());
                int count = SPHelper.getInstance().getInt("ReadPagePushLeadShowCount", 0);
                SPHelper.getInstance().setInt("ReadPagePushLeadShowCount", ++count);
                SPHelper.getInstance().setLong("ReadPagePushLeadShowTime", System.currentTimeMillis());
                bookshelfPopup.setCallback(bookshelfPopupCallback);
                bookshelfPopup.show();
                return;
            }
        }
        // In every other case the user just gets the added-to-bookshelf toast.
        APP.showToast(APP.getString(R.string.toast_add_bookshelf_success));
    }


    private int getArgumentSourceType() {
        Bundle bundle = getArguments();
        if(bundle == null) {
            return -1;
        }
        return bundle.getInt(Activity_BookBrowser_TXT.KEY_SOURCE_TYPE, -1);
    }


    /**
     * Maps the selected style's display name to a menu label; returns an empty string when styles
     * is null or the name matches none of the three known styles.
     */
    private String getReadStyleName() {
        Map<String, ThemeEntry> styles = ConfigMgr.getInstance().getStyles();
        String name = "";
        String selectStyleCode = ConfigMgr.getInstance().getReadConfig().mUseStyle;
        if (styles != null) {
            for (Map.Entry<String, ThemeEntry> entry : styles.entrySet()) {
                ThemeEntry themeEntry = entry.getValue();
                name = APP.getString(themeEntry.displayName, APP.getString(R.string.def));
                if (themeEntry.themeKey.equals(selectStyleCode)) {
                    if (name.equals(APP.getString(R.string.publish))) {
                        return APP.getString(R.string.read_menu_style_normal);
                    } else if (name.equals(APP.getString(R.string.fresh))) {
                        return APP.getString(R.string.read_menu_style_loose);
                    } else if (name.equals(APP.getString(R.string.def))) {
                        return APP.getString(R.string.read_menu_style_compressed);
                    }
                }
            }
        }
        return "";
    }


    private void showPushNotifyFloat() {
        if (isPatchPageCurrent()) {
            return;
        }
        ViewGroup vgPushLayout = (ViewGroup) findViewById(R.id.ad_chapter_start);
        if (vgPushLayout == null) {
            return;
        }
        RenderConfig renderConfig = ConfigMgr.getInstance().getReadConfig().buildRenderConfig();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        // The status bar height is added only when the bar is immersive and hidden in settings,
        // and the page reaches the top of the screen (portrait, or the upper multi-window pane).
        if (ScreenUtil.isImmersiveStatusBar && !ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar && (APP.isScreenPortrait || APP.isInMultiWindowMode && !APP.isInMultiWindowBottom)) {
            params.topMargin = getStatusBarHeight(getActivity()) + renderConfig.getTopInfoBarHeight();
        } else {
            params.topMargin = renderConfig.getTopInfoBarHeight();
        }

        params.leftMargin = (int) Util.dipToPixel4(20);
        params.rightMargin = (int) Util.dipToPixel4(20);

        pointOutLayout = new PointOutFloatLayout(getContext(), vgPushLayout, params);
        pointOutLayout.setEventParams(0, getFragmentScreenName());
        pointOutLayout.setReadEventParams(getBookIdString(), getCurChapterId());
        pointOutLayout.setContentTextView(getResources().getString(R.string.open_push_float_content));
        pointOutLayout.setCloseNightShadow(true);
        pointOutLayout.setConfirmViewOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                isNotifySettingClicked = true;
                NotificationRemindManager.gotoSet(getContext());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        pointOutLayout.setCloseViewOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                pointOutLayout.onClickEvent("关闭");
                pointOutLayout.hide();
                // Cleared so later code does not act on a closed float.
                pointOutLayout = null;
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        pointOutLayout.show();
        pointOutLayout.onExpose();
        pointOutLayout.notifyDayNightThemeChange();
        // Shares its count and time keys with showPushLeadGuide, so both prompts draw on the same
        // 3-per-24-hours limit.
        int count = SPHelper.getInstance().getInt("ReadPagePushLeadShowCount", 0);
        SPHelper.getInstance().setInt("ReadPagePushLeadShowCount", ++count);
        SPHelper.getInstance().setLong("ReadPagePushLeadShowTime", System.currentTimeMillis());
    }


    /**
     * Passes the remove-ad and reload-page flags so the ad module can tell why the item is
     * destroyed.
     */
    private void destroyJNIAdItem(IAdView adView, int adItemId, int adChapterStart) {
        Bundle args = getDefaultAdBundle();
        args.putInt("param_jni_ad_item_id", adItemId);
        args.putBoolean("is_remove_ad", adRemovePatch);
        args.putBoolean("is_reload_page", isReloadPage);
        args.putInt("param_jni_ad_item_show_view_id", adChapterStart);
        AdUtil.jNIAdItemDestroy(adView, args);
    }


    final void openReadSettings() {
        SensorsDataHelper.trackEvent(getBookIdString(),"book","阅读设置","更多阅读设置");
        ChapterStatsReporter.report(getBookIdString(), "more");
        // The page is rendered before the 300 ms delay; the settings screen opens only after the
        // status bar is restored.
        bookView.requestRender();
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                restoreSystemStatusBar();
                Intent intent = new Intent(getActivity(), ActivityReaderSetting.class);
                intent.putExtra("setting_type", "default");
                intent.putExtra("bookId", getBookIdString());
                BaseBook baseBook = book;
                // The conversion flag is passed only when a book is loaded.
                if(baseBook != null){
                    intent.putExtra("ableFanjianConversion", baseBook.isCached());
                }
                startActivityForResult(intent, 17);
                Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
            }
        }, 300);
    }


    private void pauseRunningOrderTask() {
        if (annotationMenu != null && annotationMenu.isRunning()) {
            annotationMenu.pause();
        }
    }



    private void tryStartSerializedEpubOrderTask(final boolean chapFee, final int chapId) {
        if (isSerializedBook() && FeeDispatcher.getInstance().isOrderPending()) {
            // The pending flag is cleared before the task starts, so a second call cannot start
            // the order task twice.
            setTmpInserted(true);
            FeeDispatcher.getInstance().resetPending();
            APP.showProgressDialog(AppStrings.PROGRESS_TIP, new FeeDispatcher.CancelListener());
            ReadOrderTaskManager.getInstance().postStartFrontTask(new TaskObserver() {
                @Override
                public void update(TaskObservable observable, boolean taskFinish, Object data) {
                    APP.hideProgressDialog();
                    if (taskFinish) {
                        if (!isBookOpened) {
                            resetFlip();
                        } else {
                            // For a fee chapter with a known book the chapter is reopened;
                            // otherwise the core is told the download finished and the fee page is
                            // refreshed.
                            if (chapFee && null != book && null != book.getBookItem()) {
                                OpenBookSilentUploader.getInstance().clearLog();
                                OpenBookSilentUploader.getInstance().appendLog("chapFee,tryStartSerializedEpubOrderTask,bookId=" + book.getBookItem().mBookID + ",chapter=" + chapId);
                                openBook2(book.getBookItem().mBookID, chapId, true);
                            } else {
                                errorDetail = "tryStartSerializedEpubOrderTask";
                                onChapDownloadFinished(getBookId2(), chapId, false);
                                refreshFeeHtml(-1);
                            }
                        }
                    } else {
                        layoutCore.onStopAutoScroll();
                        layoutCore.notifyDownLoadChapFinish(false);
                    }
                }
            });
        }
    }



    private void showIdeaGuide(ReadMenu_Bar readMenuBar) {
        // Requires a page that supports ideas and a book with a positive id.
        if (layoutCore.isCurtPageSupportWriteIdea()
                && book != null && book.getBookItem() != null && book.getBookItem().mBookID > 0) {
            nightShadowLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again in the posted runnable because the page may change before it
                    // runs.
                    if (!layoutCore.isCurtPageSupportWriteIdea()) {
                        return;
                    }
                    String guideCode = "guide_idea_menu_bottom";
                    // The guide is shown only while GuideConfig still allows it for this code.
                    if (!GuideConfig.shouldShow(guideCode, 1001)) {
                        return;
                    }
                    if (guideHelper == null) {
                        guideHelper = new GuidePopup();
                    }
                    guideHelper.show(getActivity(), nightShadowLayout, guideCode);
                }
            });
        }
    }


    /**
     * Lazily creates the audio layout and detaches it from any previous parent so the caller can
     * attach it again.
     */
    private View getAudioLayout() {
        if (audioLayout == null) {
            initAudioLayout();
        }
        if (audioLayout != null) {
            ViewParent parent = audioLayout.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(audioLayout);
            }
        }
        return audioLayout;
    }


    private void initGoldTimingTask() {
        // Created once; later calls keep the existing task and its callbacks.
        if (goldReadTask == null) {
            goldReadTask = new GoldTaskReadTimer();
            goldReadTask.setTimingProgress(new ITimingProgress() {
                @Override
                public void onCompleteAllTiming() {
                    // All timings done triggers pushBookTiming.
                    pushBookTiming();
                }

                @Override
                public void onCompleteSingleTiming(String message, int index) {
                    // An empty message means no toast for that step.
                    if (!TextUtils.isEmpty(message)) {
                        APP.showToast(APP.getString(R.string.gold_recommend_book_tips));
                    }
                }

                @Override
                public void onProgressChange(int progress) {}

                @Override
                public void onStartTiming() {}
            });
        }
    }


    /**
     * Returns false only when the TTS player fragment exists and is the top fragment.
     */
    private boolean isTTSPageHide() {
        boolean isTTSPageHide;
        if (TTSPlayerFragment.sPlayerFragment != null && PluginRely.getTopFragment(this) instanceof TTSPlayerFragment) {
            isTTSPageHide = false;
        } else {
            isTTSPageHide = true;
        }
        LOG.E("lrAd", " 当前是否隐藏 isTTSPageHide " + isTTSPageHide);
        return isTTSPageHide;
    }


    // 复用同一个 Rect 保存区域
    private final void updateRect(int left, int top, int right, int bottom) {
        if (pageRect == null) {
            pageRect = new Rect();
        }
        Rect rect = pageRect;
        rect.left = left;
        rect.top = top;
        rect.right = right;
        rect.bottom = bottom;
    }


    private void stopAutoScrollIfNeeded() {
        // Only stops when auto scroll is running.
        if (layoutCore.mIsAutoScrolling) {
            layoutCore.onStopAutoScroll();
        }
    }


    private void resumeOrderCheck() {
        // A serialized book that has not opened yet continues the open flow; an open one reopens
        // chapterIndex4. Other books post message 410.
        if (isSerializedBook()) {
            if (!isBookOpened) {
                handleBookOpenSuccess(chapterIndex4);
            } else {
                OpenBookSilentUploader.getInstance().clearLog();
                OpenBookSilentUploader.getInstance().appendLog("chapFee,resumeDrm,bookId=" + getBookId2() + ",chapter=" + chapterIndex4);
                openBook2(getBookId2(), chapterIndex4, true);
            }
        } else {
            getHandler().sendEmptyMessage(410);
        }
    }

    private Dialog activeDialog;

    private String sourceType;


    boolean autoTurnAdPage;

    private boolean readDialogShown;

    /** Auto-scroll paused for the privacy reminder goes on once the reminder is closed either way. */
    private BaseReadDialog.OnActionListener readDialogListener = new BaseReadDialog.OnActionListener() {
        @Override
        public void onAgree(boolean autoScrollSuspended) {
            onLater(autoScrollSuspended);
        }

        @Override
        public void onLater(boolean autoScrollSuspended) {
            if (autoScrollSuspended && layoutCore != null) {
                layoutCore.onResumeAutoScroll();
            }
        }
    };



    private void showExitReadDialog(final ExitReadPopupData popupData) {

        ExitReadDialog exitReadDialog = new ExitReadDialog(getActivity(), popupData, new ExitReadDialog.OnButtonClickListener() {
            @Override
            public void onExitClick(View v, @NonNull @NotNull ExitReadPopupData popupData) {
                // The flag is set before finishing, so it is already true while the fragment
                // closes.
                dialogDismissed = true;
                finish();
            }

            @Override
            public void onTaskClick(View v, @NonNull @NotNull ExitReadPopupData popupData) {
                // Only the add-to-bookshelf task is handled; clicks on other task keys do nothing.
                if ("add_bookshelf_task".equals(popupData.getKey())) {
                    hasAddedToShelf = true;
                    // Subscribing happens only for special book types that are not finished.
                    if (!isBookFinished() && isSpecialBookType()) {
                        PluginRely.subscribeBook(getBookId2());
                    }
                    ChapterRecBookManager.getInstance().fixAddShelf(getBookId2(), true);
                    ReadTaskManager.getInstance().reportTask(popupData.getKey(), popupData.getTask().getType(), popupData.getTask().getInCrId(),
                            popupData.getTask().getCoin(), popupData.getTask().getPrestigeNum(), "0", getBookId2());
                }
            }
        });

        exitReadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogDismissed = true;
            }
        });

        exitReadDialog.setReportInfo(getFragmentScreenName(), getBookId2(), getCurChapterId(), fromPage);

        exitReadDialog.show();
    }


    private void checkLockPageAd(IAdView iAdView, int itemID, int showViewID) {
        if (layoutCore == null) {
            return;
        }

        // Only listen-and-read mode checks for a parked ad; in any other mode this method does
        // nothing.
        final boolean isReading = isInListenAndRead();
        if (isReading) {
            if (PluginRely.isDebuggable()) {
                LOG.E("lrAd", "【边听边读】引擎调用 开始检查 当前是否是驻停广告");
            }
            Bundle bundle = new Bundle();
            bundle.putInt("param_jni_ad_item_id", itemID);
            bundle.putInt("param_jni_ad_item_show_view_id", showViewID);
            Bundle dataBundle = AdUtil.isLockPageBundle(iAdView, bundle);
            if (dataBundle != null) {
                boolean isLock = dataBundle.getBoolean("param_is_lock_page", false);
                // A locked ad page marks a pending jump and blocks key and touch input until it is
                // released.
                hasPendingJump = isLock;
                setKeyTouchEnabled(!isLock);
                adParkTime = dataBundle.getLong("param_ad_park_time", 0L);
                adParkPosition = dataBundle.getString("param_ad_park_pos");
                if (PluginRely.isDebuggable()) {
                    LOG.E("lrAd", "【边听边读】引擎调用 开始检查 当前是否是驻停广告 ？ " + isLock);
                    if (isLock) {
                        LOG.E("lrAd", "【边听边读】引擎调用 开始检查 当前是否是驻停时间 ？ " + adParkTime);
                        LOG.E("lrAd", "【边听边读】引擎调用 开始检查 当前是否是广告位 ？ " + adParkPosition);
                    }
                    LOG.E("lrAd", "【边听边读】广告返回 是否自动翻广告页 ？ " + autoTurnAdPage);
                    LOG.E("lrAd", "【边听边读】广告返回 边听边读 ？ " + isCurrentBookInTts());
                    LOG.E("lrAd", "【边听边读】广告返回 isLock ？ " + isLock);
                }
                // Auto page turn needs an ad view, this book in TTS, an unlocked page and
                // auto-turn enabled. The turn message fires 2000 ms later.
                if (null != adView && isCurrentBookInTts() && !isLock && autoTurnAdPage) {
                    if (getHandler() != null) {
                        if (PluginRely.isDebuggable()) {
                            LOG.E("lrAd", "【边听边读】跟读模式 展示广告 2s 后执行自动翻页");
                        }
                        getHandler().sendEmptyMessageDelayed(910067, 2000L);
                    }
                }
            }
        }
    }


    /**
     * 获得view的位移
     *
     * @param horizontal true表示获得横向位移，false表示获得纵向位移
     */
    @TargetApi(11)
    private float getViewTranslation(View view, boolean horizontal) {
        return horizontal ? view.getTranslationX() : view.getTranslationY();
    }


    private ReadOrderView createReadOrderView(int mode) {
        ReadOrderView view = new ReadOrderView(getContext(), mode);
        view.setListener(feeButtonListener);
        return view;
    }


    final boolean isTtsPluginReady() {
        AbsPlugin plugin = PluginFactory.createPlugin("plugin_tts");
        // A missing or uninstalled plugin, or a voice pack still downloading, counts as not ready.
        if (plugin == null || !plugin.isInstall(0.0, false)) {
            if (PluginRely.isDebuggable()) {
                LOG.D("LISTEN_AND_READ", "tts 插件未下载");
            }
            return false;
        }
        if (TTSilentSDownloadManager.getInstance().isDownloading()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("LISTEN_AND_READ", "tts 语音包正在下载");
            }
            return false;
        }
        return true;
    }


    private final void showPopupMenu(JNIMessageStrs message, Rect rectInfo) {
        brightnessController = new TaskScheduler(getActivity(), nightShadowLayout, book);
        brightnessController.setListener(new TaskScheduler.Listener() {
            @Override
            public void onShown() {
            }


            @Override
            public void onDismissed() {
                // The reference is dropped on dismiss. Each call to showPopupMenu builds a new
                // controller.
                BookBrowserFragment.this.brightnessController = null;
            }
        });
        brightnessController.show(message.str1);
    }


    private void clearOrdersAndRefresh(int status, int nextChapter) {
        if (BookBrowserPresenter.FEE_ORDER_CACHE != null) {
            BookBrowserPresenter.FEE_ORDER_CACHE.clear();
        }
        // Cached orders are dropped before buying. Every status except 30 also marks content as
        // unlocked.
        if (status != 30) {
            RetainUsersManager.getInstance().markContentUnlocked();
        }
        buyChapter(nextChapter, false);
    }


    private void showRewardVideo() {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null) {
            Bundle req = new Bundle();
            req.putString("transact_command", "show_video");
            req.putString("reward_video_position", getChannelName());
            req.putString("param_video_tactic_pos", "VIDEOFEE");
            req.putString("param_video_bookid", bookId);
            req.putInt("param_fee_unit", mPresenter.feeType);
            // The chapter is captured before the video plays, so the reward unlocks the chapter
            // that was open when it was requested.
            final int fcid = getCurChapterId();
            adProxy.transact(req, new Callback() {

                @Override
                public void onReply(Bundle rsp, Object... params) {
                    // Replies that are not reward callbacks are ignored.
                    if (com.torbedor.iReader.ad.video.VideoAdHelper.isRewardCallback(rsp)) {
                        boolean isRewarded = false;
                        if (rsp != null) {
                            isRewarded = rsp.getBoolean("reward_video_result");
                        }
                        String rewardSettingId = "";
                        if (rsp != null) {
                            rewardSettingId = rsp.getString("param_video_setting_id");
                        }
                        boolean isRewardAgainCallback = false;
                        if (rsp != null) {
                            isRewardAgainCallback = rsp.getBoolean("param_reward_again");
                        }
                        // This check comes after reading the reply. A null reply leaves the
                        // defaults (not rewarded, empty id), and a gone fragment or book stops
                        // before any chapter request.
                        if (isFinishing() || getActivity() == null || book == null) {
                            return;
                        }
                        if (isRewarded) {
                            requestChapter(rewardSettingId, fcid);
                        }
                    }
                }
            });
        }
    }


    private void unregisterBookReceiver() {
        try {
            // Unregistering throws if the receiver was never registered or the activity is gone.
            // The error is swallowed, and the field is always nulled.
            getActivity().unregisterReceiver(bookReceiver);
        } catch (Throwable e) {
            e.printStackTrace();

        } finally {
            bookReceiver = null;
        }
    }



    private void showHistoryTips() {
        if ("阅读记录".equalsIgnoreCase(fromPage)) return;
        long serverOrPhoneTime = Util.getServerTimeOrPhoneTime();
        long showTime = SPCartoonStore.getInstance().getLong("key_show_history_tips_timestamp", 0L);
        // The tip shows at most once per day. The default 0 never matches today, so the first
        // visit shows it.
        if (!DATE.isSameDayOfMillis(serverOrPhoneTime, showTime)) {
            // Unconverted toufang html books return before the timestamp is stored, so the tip is
            // tried again on the next visit.
            if (isToufangHtml() && !epubConverted) {
                //true eq暂时不展示"已加入至阅读历史列表"
                return;
            }
            APP.showToast(APP.getString(R.string.browser_read_history_toast_tips));
            SPCartoonStore.getInstance().putLong("key_show_history_tips_timestamp", Util.getServerTimeOrPhoneTime());
        }
    }


    private void scheduleRestReminder() {
        // While messages are locked, any reminder already queued is left in place.
        if (isMessageLocked) {
            return;
        }
        // Any queued reminder is removed before the config check, so only one is ever pending, and
        // a zero or negative setting also cancels an existing one.
        getHandler().removeMessages(451);

        long delay = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
        if (delay <= 0) {
            return;
        }

        // No reminder is scheduled while this book is being read aloud.
        if (TTSEntryUtils.isCurrentBookIsInTTS(getBookFilePath(), getBookId2())) {
            return;
        }
        // The configured rest time is in minutes; for example 30 becomes 30 * 60 * 1000 =
        // 1,800,000 ms. The value is a long, so the product does not overflow int.
        getHandler().sendEmptyMessageDelayed(451, delay * 60 * 1000);

    }


    private boolean isToufangHtml() {
        // True only for a toufang source whose path ends in "html".
        return !TextUtils.isEmpty(bookPath) && bookPath.endsWith("html") && isToufangSource();
    }


    private final void resetScreenAndTts() {
        // The screen is forced on, and any pending screen-off runnable is cancelled.
        activity.mForceScreenOn = true;
        if (getHandler() != null) {
            getHandler().removeCallbacks(activity.mOffScreenRunnable);
        }
        activity.setScreenOn();
        hideAudioEntry();
        // TTS is exited only when it is playing this same book.
        if (TTSEntryUtils.isCurrentBookTTSPlaying(getBookFilePath(), getBookId2())) {
            TTSEntryUtils.exitInstance();
        }
        updateTtsReturnVisibility(true);
        removeChapterAdTips();
    }




    private void postChapterRefresh(String reason) {
        // This runs on the main thread and is skipped once the fragment has no activity. Failures
        // are logged instead of thrown.
        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    try {
                        applyConfigToCore(layoutCore);
                        updateSystemBar();
                        hideReadEndLayout();
                        hideCurtPatchPage();
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                }
            }
        });
    }


    private void saveColdBook() {
        // Both coldBook and book must be non-null. The snapshot is written as JSON to the
        // cold-open file.
        coldBook.bookId = book.getBookItem().mBookID;
        coldBook.bookPath = book.getBookItem().mFile;
        coldBook.bookName = book.getBookItem().mName;
        coldBook.readProgress = book.getBookItem().mReadPosition;
        String json = JSON.toJSONString(coldBook);
        if (PluginRely.isDebuggable()) {
            LOG.I("coldOpenBook", "保存的数据:" + json);
        }
        Util.writeString(PATH.getColdOpenBookFilePath(), json);
    }


    private void showReadDialog(int type) {
        // Guards against stacking dialogs. This method never clears the flag.
        if (readDialogShown) {
            return;
        }
        readDialogShown = true;
        LayoutCore core = layoutCore;
        boolean autoScrollSuspended;
        // Auto-scroll is paused first, and the dialog is told whether that happened.
        if (core != null && core.mIsAutoScrolling) {
            core.onSuspendAutoScroll();
            autoScrollSuspended = true;
        } else {
            autoScrollSuspended = false;
        }
        // Type 1 opens the primary dialog; any other value opens the secondary one.
        if (type == 1) {
            PrimaryReadDialog dialog = new PrimaryReadDialog(getActivity());
            dialog.setup(false, autoScrollSuspended);
            dialog.setOnActionListener(readDialogListener);
            activeDialog = dialog;
            dialog.show();
        } else {
            SecondaryReadDialog dialog = new SecondaryReadDialog(getActivity());
            dialog.setup(false, autoScrollSuspended);
            dialog.setOnActionListener(readDialogListener);
            activeDialog = dialog;
            dialog.show();
        }
    }


    private void removeDelayedCheck() {
        getHandler().removeMessages(454);
    }


    final void openBookCommunity() {
        // The body runs 250 ms later and reads book and layoutCore at that time, not at the moment
        // of the call.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("pos", String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal()));
                map.put("bid", String.valueOf(book.getBookItem().mBookID));
                // The event's chapter id is 1-based, so index 0 is sent as "1".
                map.put("cid", String.valueOf(layoutCore.getChapIndexCur() + 1));
                BEvent.event("bkmu14", map);
                int chapterIndex = getCurChapterId();
                String url = URL.URL_BOOK_BBS + book.getBookItem().mBookID + "&cid=" + chapterIndex
                        + "&pk=client_readMenu";
                EntranceHelper.startURL(getActivity(), url, false, false);
            }
        }, 250L);
    }


    private void resetReadTimers() {
        scheduleRestReminder();
        startReadDuration();
        try {
            // Reading the system screen timeout can fail. The failure is caught, and restScreenOn
            // is then skipped.
            activity.mScreenTimeOut = Settings.System.getInt(getActivity().getContentResolver(), "screen_off_timeout");
            activity.restScreenOn();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    private boolean isToufangSource() {
        return "toufang".equals(sourceType);
    }




    private void showOldGuide(final String bid) {
        // The guide shows only when its config allows it. The helper is created once and reused.
        if (!GuideConfig.needShowGuide("guideOld19", 1001)) {
            return;
        }
        if (guideHelper == null) {
            guideHelper = new GuidePopup();
        }
        guideHelper.show(getActivity(), nightShadowLayout,
                "guideOld19");

    }


    private void removeRestReminder() {
        getHandler().removeMessages(451);
    }




    private boolean validateOrder(int chapterCurrent, String str1) {
        String key = bookId + chapterCurrent;
        ReadOrder readOrder = BookBrowserPresenter.FEE_ORDER_CACHE.get(key);
        // A missing or expired order drops the whole cache and starts a refresh. True tells the
        // caller the order was stale and the unlock should not proceed.
        boolean shouldRefresh = readOrder == null || readOrder.isExpiredOrder();
        if (shouldRefresh) {
            APP.showToast("订单失效，已刷新，请重试");
            if (BookBrowserPresenter.FEE_ORDER_CACHE != null) {
                BookBrowserPresenter.FEE_ORDER_CACHE.clear();
            }
            if (mPresenter.isViewAttached()) {
                // The refresh starts one chapter back and is clamped at 0. Chapter 5 refreshes
                // from 4, and chapter 0 stays at 0.
                mPresenter.refreshFeeChapter(getBookIdString(), Math.max(chapterCurrent - 1, 0));
            }
            SensorsDataHelper.trackUnlockClick(str1, getBookIdString(), chapterCurrent, 2, "");
            return true;
        }
        return false;
    }

	private long lastPromptTime;
 // 处理云同步时，为防止两个云同步请求同时返回触发两个提示框，加一标记位限制一下
	boolean isBuyPending;

	/** Set when the DRM dialog sent the user to the VIP page; on return the page ads are reset. */
	boolean mToVipPage;

	/** Set when the DRM dialog sent the user to buy the whole book. */
	boolean mToBuyBook;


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
		final Dialog alertDialog = ZYDialog.newDialog(context).setTheme(R.style.tts_bottom_Dialog).setWindowFormat(-3).setAnimationId(R.style.animation_default_dialog_buttom).setGravity(Gravity.BOTTOM).setTransparent(true).setDimAmount(0.45f).setWindowWidth(-1).create();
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
				int chapStart = book.getCurChapIndex();
				// Stops at the first ready chapter at or after the current one, or at
				// getChapterCount() if none is ready; the cast relies on the isSerializedBook()
				// check above.
				for (; chapStart < book.getChapterCount() && ((SerializedEpubBook) book).isCatalogMissing(chapStart); chapStart++) {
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
			parameter.put("chapters_id", getCurChapterId());
			// Sent as the inverse of isIdeaEnabled().
			parameter.put("is_hide_think", !isIdeaEnabled());
			parameter.put("page_display_form", getPositionLabel());
			parameter.put("read_progress", getReadProgressPercent());
			parameter.put("added_to_bookstore", isAddedToShelf());

			SensorsDataHelper.trackWithPageCheck("read_novel", parameter);
		} catch (Exception e) {
			// Catch exceptions to prevent crashes
		}
	}


    private RatingBar2.OnRatingChangeListener ratingCallback;



    /**
     * Shows the long-press popup for a selection. Unless isIdea is set, the stored highlight is
     * dropped, so the menu acts on the live selection with the saved default color.
     */
    private void showHighlightMenu(TwoPointF twoPointF, boolean editable, boolean isIdea) {
        if (!isIdea) {
            highLight = null;
        }

        int view_w = bookView.getMeasuredWidth();
        int view_h = bookView.getMeasuredHeight();
        int padding = Util.dipToPixel(getActivity().getApplicationContext(), 20);
        int windowHeight = 56;
        int arrowSize = 5;
        int arrowSideLength = 20;
        windowHeight = Util.dipToPixel(getActivity().getApplicationContext(), windowHeight);
        arrowSize = Util.dipToPixel(getActivity().getApplicationContext(), arrowSize);
        arrowSideLength = Util.dipToPixel(getActivity().getApplicationContext(), arrowSideLength);
        // Integer halving: a 56dp window at density 3 is 168px, so _y = point1.y + 84.
        float _y = twoPointF.mPoint1.y + windowHeight / 2;

        // Example at density 3 with a 1080px view: the padded width is 1080 - 2*60 = 960. Since
        // 328dp = 984 <= 1080, the width becomes 984, which is wider than the padded width. Insets
        // are then taken off both sides.
        int windowWidth = view_w - padding * 2;
        if (Util.dipToPixel(getActivity().getApplicationContext(), 328) <= view_w) {
            windowWidth = Util.dipToPixel(getActivity().getApplicationContext(), 328);
        }

        windowWidth = windowWidth - (ScreenUtil.getScreenInsets()[0] * 2);

        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("tg", isIdea ? "1" : "0");
        BEvent.event("ps_menu", arrayMap);
        final WindowReadHighlight windowPopMenu = new WindowReadHighlight(getActivity().getApplicationContext(), twoPointF
                , arrowSideLength, (int) _y, windowWidth, windowHeight, 0);
        windowPopMenu.noPaddingTop = true;
        windowPopMenu.setDictGuide(SPHelperTemp.getInstance().getBoolean("guideDict", false));
        int _color;
        // A stored highlight keeps its own color and always offers the rubber. A fresh selection
        // offers it only when it overlaps an existing highlight.
        if (highLight != null) {
            windowPopMenu.setShowRubber(true);
            _color = highLight.color;
        } else {
            if (layoutCore.isHighlightOverlap(0) || layoutCore.isHighlightOverlap(1)) {
                windowPopMenu.setShowRubber(true);
            }
            _color = SPHelper.getInstance().getInt("HighlightColor", -36352);
        }
        // Final copy so case 11 can capture the color chosen when the menu opened.
        final int color = _color;
        windowPopMenu.setPaintColor(color);

        if (editable) {
            windowPopMenu.enableFocus();
        } else {
            windowPopMenu.disableFocus();
        }

        windowPopMenu.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onOpened(int windowId) {
                // 关闭tts
                setTtsPageTurnEnabled(false);
            }

            @Override
            public void onClosed(int windowId) {
                // onClosed is also called for other windows, so only this popup's id is handled.
                if (windowId == windowPopMenu.getId()) {
                    // TTS page turning resumes on close only when messages are not locked.
                    if (!isMessageLocked) {
                        // 启动tts
                        setTtsPageTurnEnabled(true);
                    }
                    // Only editable selections leave highlight mode and clear the selection
                    // picture here.
                    if (editable) {
                        highLighter.clearPicture();
                        layoutCore.exitHighlight();
                    }
                    hideIdeaGuides();
                    if (guideHelper != null && guideHelper.getGuideId() == 9527) {
                        guideHelper.dismiss();
                    }
                }
            }
        });

        windowPopMenu.setListener(new WindowReadHighlight.OnHighlightClickListener() {
            @Override
            public void onClick(int index) {
                switch (index) {
                    case 0:
                        handleHighlightDefaultAction();
                        break;
                    case 1:
                        setHighlightColor(-36352, false);
                        break;
                    case 2:
                        setHighlightColor(-11093194, false);
                        break;
                    case 3:
                        setHighlightColor(-12408335, false);
                        break;
                    case 4:
                        setHighlightColor(-6004769, false);
                        break;
                    case 5:
                        BEvent.event("ps_delete");
                        removeHighLight();
                        ArrayMap<String, String> map10 = new ArrayMap<>();
                        map10.put("bid", getBookIdString());
                        map10.put("cid", String.valueOf(getCurChapterId()));
                        BEvent.event("read_cachuhuaxian", map10);
                        break;
                    case 6:
                        showIdeaDialog();
                        ArrayMap<String, String> mapNote = new ArrayMap<>();
                        mapNote.put("way", "0");
                        BEvent.event("ps_note", mapNote);
                        break;
                    case 7:
                        BEvent.event("ps_copy");
                        showClipboardRecommend();
                        break;
                    case 8:
                        BEvent.event("ps_error_correct");
                        BookBrowserFragment.this.showErrorReportDialog();
                        break;
                    case 9:
                        String remark = "";
                        // Uses the stored highlight's summary, or the live selection with line
                        // breaks kept. noteType stays -1 and remark stays empty without a stored
                        // highlight.
                        String text = (highLight != null ? highLight.summary :
                                layoutCore.getHighlightContentContainLineBreak(-1, 0));
                        int noteType = -1;
                        if (highLight != null) {
                            noteType = highLight.mIdea.noteType;
                            remark = highLight.remark;
                        }
                        if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
                            text = core.convertStrFanJian(text, 1);
                        }
                        BookBrowserFragment.this.shareSelectedText(text, remark, noteType);
                        break;
                    case 10:
                        // Status 2 or 3 opens the update dialog and 1 opens the install dialog.
                        // Any other status opens neither, but the selection is still cleared and
                        // the newest version recorded.
                        if (WindowReadHighlight.mInstallDictStatus == 3
                                || WindowReadHighlight.mInstallDictStatus == 2) {
                            showDictUpdateDialog();
                        } else if (WindowReadHighlight.mInstallDictStatus == 1) {
                            showDictPluginDialog();
                        }

                        clearHighLight();
                        double newVersion = PluginUtil.getPluginNewestVersion("plugin_dict2");
                        SPHelperTemp.getInstance().seFloat("plugin_dict2_version", (float) newVersion);
                        BEvent.event("dict");
                        break;
                    case 11:
                        // Applies the color captured when the menu opened, not the current
                        // preference.
                        updatePage(color, false);
                        ArrayMap<String, String> mapLine = new ArrayMap<>();
                        mapLine.put("bid", getBookIdString());
                        mapLine.put("cid", String.valueOf(getCurChapterId()));
                        BEvent.event("read_huaxian", mapLine);
                        break;
                    default:
                        break;
                }
            }
        });
        // This text is read once when the menu opens. The dictionary listener and setDictText use
        // this snapshot even if the selection changes later.
        String selectContentStr = (highLight != null ? highLight.summary :
                layoutCore.getHighlightContentContainLineBreak(-1, 0));

        windowPopMenu.setDictListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Untagged views are only tracked. A tag must be numeric, or parseInt throws.
                if (v.getTag() == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // A null selection is searched as an empty string.
                String selectContent = selectContentStr == null ? "" : selectContentStr;
                String url = null;
                int index = Integer.parseInt(v.getTag().toString());
                // Index 5 falls back to the Baike search when the dictionary plugin is absent or
                // fails to load.
                if (index == 5) {
                    if (dictPlugin == null || dictPlugin.loadDictPlugin() == null) {
                        BEvent.event("baike_inquiry");
                        url = DictWrapper.generateBaikeSearchUrl(selectContent);
                    } else {
                        BEvent.event("youdao_inquiry");
                        url = Dict2Plugin.getDictSearchUrl(selectContent);
                    }
                } else if (index == 4) {
                    url = DictWrapper.generateIcibaSearchUrl(selectContent);
                } else if (index == 3) {
                    BEvent.event("baike_inquiry");
                    url = DictWrapper.generateBaikeSearchUrl(selectContent);
                }
                setTtsPageTurnEnabled(false);
                EntranceHelper.openLink(getActivity(), url);
                Util.overridePendingTransition(getActivity(), R.anim.options_panel_enter, 0);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mControl.show(900000003, windowPopMenu);

        // Share is hidden for book id 0 and for multi-package builds.
        if (getBookId2() == 0 || MineRely.isMultiPackage()) {
            windowPopMenu.hideShare();
        }

        if (isDictPluginInstalled2() || isDictPluginInstalled()) {
            String wordStr = selectContentStr;
            // selectContentStr may be null. The caught exception then leaves wordStr null, and
            // that null is passed to setDictText.
            try {
                wordStr = wordStr.toLowerCase();
            } catch (Throwable e) {
            }
            windowPopMenu.setDictText(wordStr, dictPlugin != null ? dictPlugin.loadDictPlugin() : null);
        }
        windowPopMenu.setParams(arrowSideLength, (int) _y, windowWidth, windowHeight, twoPointF, view_w, view_h, 0, arrowSize, padding);
        windowPopMenu.setSelfOnGlobalLayoutListener(new WindowReadHighlight.ShowGuideListener() {
            @Override
            public void onGlobalLayoutCompleted(boolean isTop, View view) {
                // The guide is delayed 500ms after layout and is skipped once ideaGuideShown is
                // set for this fragment.
                if (!ideaGuideShown) {
                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showIdeaGuide(isTop, view);
                        }
                    }, 500);
                }
            }
        });

        windowPopMenu.setOnParagraphExpressionClickListener(new ParagraphExpressionManager.EmojiClickListener() {
            @Override
            public void onEmojiClick(View view, ParagraphExpression paragraphEmoji, ParagraphEmoji emoji) {
                ideaManager2.selectEmoji(paragraphEmoji, emoji);
                postDelayedTask();
            }
        });

        // A live selection's chapter index from the core is incremented by one, while a stored
        // highlight's chapter id is used unchanged. The paragraph id is narrowed from long to int.
        int chapterIndex;
        int chapterPID;
        if (highLight != null) {
            chapterIndex = highLight.getChapterId();
            chapterPID = (int) highLight.getParagraphId();
        } else {
            chapterIndex = (layoutCore.getHighlightParagraphChapterIndex()) + 1;
            chapterPID = layoutCore.getHighlightParagraphID();
        }
        ideaManager2.fetchParagraphEmojiNum(chapterIndex, chapterPID, new ParagraphExpressionManager.ExpressionCallback() {
            @Override
            public void onExpressionLoaded(ParagraphExpression expressions) {
                windowPopMenu.bindParagraphExpressions(expressions);
                postDelayedTask();
            }
        });
        // Tracking failures are ignored so they cannot break the menu.
        try {
            JSONObject data = new JSONObject();
            data.put("block", "item");
            data.put("position", "阅读页长按提示");
            SensorsDataHelper.trackWithPageCheck("get_Item", data);
        } catch (Exception e) {
        }
    }


    /**
     * The loader is created on first use and reused. Only success refreshes; failure leaves the
     * page unchanged.
     */
    private void loadDictPlugin(int chapterIndex, String paraUuid, int offset) {
        if (pluginLoader == null) {
            pluginLoader = new UnlockChapterLoader();
        }
        pluginLoader.unlockChapter(paraUuid, offset, new UnlockChapterLoader.UnlockCallback() {
            @Override
            public void onSuccess() {
                clearOrdersAndRefresh(offset, chapterIndex);
            }

            @Override
            public void onFail() {
            }
        });
    }


    private void refreshThemeConfig() {
        // The config must be pushed into the core before applyConfigChange, or the core applies
        // stale values.
        applyConfigToCore(layoutCore);
        layoutCore.applyConfigChange();
        getHelper().refreshTheme();
        getBookHelper().refreshTheme();
        // 阅读底部推荐页刷新
        if (bookEndView != null)
            bookEndView.onNightModeChanged();
        // 阅读底部广告刷新
        AdUtil.onThemeChangeAd(bookEndAdView, ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName, ConfigMgr.getInstance().getReadConfig().buildRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.useBgImg);
        updateStatusBarColor();
        // needReload caches the night state last applied. The night-only work runs once per
        // change. Example: cached false and mEnableNight true runs it and caches true, and the
        // next call skips it.
        if (needReload != ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            needReload = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
            if (highLighter != null) highLighter.setNightMode(needReload);

            configChanger.enableNightMode(needReload, book.isFineBook());
            if (readMenuBar != null) readMenuBar.refreshWhenNightChanged();
            // The navigation bar is recoloured only when the system bar is not set to show.
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar)
                SystemBarUtil.setNavigationBarColor(getActivity().getWindow(), ReadMenuAdapter.getNavigationBarColor());

            refreshFeeHtml(-2);
            applyThemeTag(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(), configChanger.getRenderConfig().getBgImgPath());
            // 刷新tts切换夜间模式的ui
            refreshTtsViews();

            if (null != layoutCore) {
                layoutCore.reloadChapterPatchItem(false);
            }
            if (null != pointOutLayout) {
                pointOutLayout.notifyDayNightThemeChange();
            }
            updateStatusBarMode();
        }
    }


    /**
     * Ignores messages for non-serialized books and payloads that are not IxbeBexFeeInfo.
     */
    private void handlePackFeeMessage(Message msg) {
        if (!isSerializedBook() || msg.obj == null) {
            return;
        }
        if (!(msg.obj instanceof IxbeBexFeeInfo)) {
            return;
        }
        IxbeBexFeeInfo backMsg = (IxbeBexFeeInfo) msg.obj;
        // hasToken is overwritten from the current book property before the message is used, when
        // that property exists.
        if (layoutCore.getBookProperty() != null) {
            backMsg.hasToken = layoutCore.getBookProperty().bookHasToken();
        }
        // A start after the end is treated as a failed purchase. The window is closed and the
        // order retried only when the catalog is non-empty and the start is within its count.
        if (backMsg.startIndex > backMsg.endIndex) {
            APP.showToast(APP.getResources().getString(R.string.chap_download_buy_fail));
            int chapCount = layoutCore.getCatalogCount();
            if (chapCount > 0 && backMsg.startIndex <= chapCount) {
                if (mControl != null && mControl.isShowing(900000008)) {
                    mControl.dissmiss(900000008);
                }
                onPackOrder(0, true);
            }
        } else {
            // true when no chapter in the listed ranges is missing
            boolean flag = false;
            if (!StringUtil.isEmpty(backMsg.assetInfo)) {
                try {
                    boolean missing = false;
                    String[] assetArray = backMsg.assetInfo.split(",");
                    for (String vInfo : assetArray) {
                        String[] items = vInfo.split("-");
                        if (items.length == 2) {
                            int endIndex = Integer.parseInt(items[1].trim());
                            if (endIndex >= backMsg.startIndex) {
                                int startIndex = Integer.parseInt(items[0].trim());
                                if (startIndex <= endIndex) {
                                    startIndex = startIndex > backMsg.startIndex ? startIndex : backMsg.startIndex;
                                    for (int i = startIndex; i <= endIndex; ++i) {
                                        // Range values count chapters from 1, while
                                        // isCatalogMissing takes a 0-based index.
                                        int chapterIndex = i - 1;
                                        if (((SerializedEpubBook) book).isCatalogMissing(chapterIndex)) {
                                            missing = true;
                                            break;
                                        }
                                    }
                                }
                                if (missing) {
                                    break;
                                }
                            }
                        }
                    }
                    flag = !missing;
                } catch (Exception e) {
                    flag = false;
                }
            }
            if (!flag) {
                FeeDispatcher.getInstance().dispatchIxbeBexByUrl(1, "", backMsg, getChapterPageState(), getChapterPage());
            } else {
                if (mControl != null && mControl.isShowing(900000008)) {
                    mControl.dissmiss(900000008);
                }
                onPackOrder(0, true);
            }
        }
    }


    private void initBottomPopup() {
        bottomPopup = new LoginGuideController(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.BOTTOM;
        bottomPopup.setContainer(bottomLayout, layoutParams);
        bottomPopup.setRatingListener(ratingCallback);
    }


    /**
     * Null, empty and "0" all count as absent values.
     */
    private boolean isValidValue(String value) {
        return !TextUtils.isEmpty(value) && !"0".equals(value);
    }


    final void resetFlip() {
        handleBookOpenSuccess(-9527);
    }


    /**
     * The leave for the old mode is reported before the enter for the new one. Today's duration is
     * then reloaded from the tracker.
     */
    private void restoreReadState(int oldMode, int newMode) {
        reportReadLeave(oldMode);
        reportReadEnter(newMode);
        readDuration = readTimer.getCurBookTodayDuration();
    }


    private void showIdeaGuide(boolean isTop, final View view) {
        if (view == null) return;
        if (Util.inQuickClick()) return;

        // Never stacks a guide over one already on screen.
        if (ideaGuideView != null && ideaGuideView.isShowing()) return;
        if (secondIdeaGuideView != null && secondIdeaGuideView.isShowing()) return;

        ImageView guideView1 = new ImageView(getContext());
        // The guide image depends on whether any paragraph emojis exist and on which side of the
        // target it is drawn.
        if (Util.isEmpty(ParagraphEmoji.getEmojiList())) {
            if (isTop) {
                guideView1.setImageDrawable(getResources().getDrawable(R.drawable.guide_idea_top));
            } else {
                guideView1.setImageDrawable(getResources().getDrawable(R.drawable.guide_idea_bottom));
            }
        } else {
            if (isTop) {
                guideView1.setImageDrawable(getResources().getDrawable(R.drawable.guide_emoji_idea_top));
            } else {
                guideView1.setImageDrawable(getResources().getDrawable(R.drawable.guide_emoji_idea_bottom));
            }
        }
        guideView1.setScaleType(ImageView.ScaleType.FIT_START);
        guideView1.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        final IdeaGuideView.Builder builder = IdeaGuideView.Builder.create(getContext());
        builder.setTargetView(view);
        builder.setCustomGuideView(guideView1);
        builder.setDirection(isTop ? IdeaGuideView.Direction.TOP : IdeaGuideView.Direction.BOTTOM);
        builder.setShape(IdeaGuideView.MyShape.RECTANGULAR);
        builder.setRadius(Util.dipToPixel2(APP.getAppContext(), 4));
        // The horizontal offset is 30dp; the vertical one is 50dp above the target and 20dp below
        // it.
        builder.setOffset(Util.dipToPixel2(APP.getAppContext(), 30), isTop ? Util.dipToPixel2(APP.getAppContext(), 50) : Util.dipToPixel2(APP.getAppContext(), 20));
        builder.setBackgroundColor(getResources().getColor(R.color.zz_black_80_percent_transparent));
        builder.setOnGuideClickListener(new IdeaGuideView.OnGuideClickListener() {
            @Override
            public void onClickedGuideView() {
                // Both listeners read the view fields when clicked, not when built.
                // secondIdeaGuideView is assigned later in this same call, before any click can
                // arrive.
                ideaGuideView.markShown(true);
                ideaGuideView.hide();
                secondIdeaGuideView.show();
                builder.release();
            }
        });

        ideaGuideView = builder.build();
        ideaGuideView.show();

        ImageView guideView2 = new ImageView(getContext());
        if (activity != null && activity.getRequestedOrientation() != Configuration.ORIENTATION_PORTRAIT) {
            guideView2.setImageDrawable(getResources().getDrawable(R.drawable.guide_idea_hide_h));
            guideView2.setScaleType(ImageView.ScaleType.FIT_XY);
            guideView2.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
        } else {
            guideView2.setImageDrawable(getResources().getDrawable(R.drawable.guide_idea_hide));
            guideView2.setScaleType(ImageView.ScaleType.FIT_START);
            guideView2.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
        }

        final IdeaGuideView.Builder hBuilder = IdeaGuideView.Builder.create(getContext());
        hBuilder.setTargetView(view);
        hBuilder.setCustomGuideView(guideView2);
        hBuilder.setShape(IdeaGuideView.MyShape.NONE);
        hBuilder.setBackgroundColor(getResources().getColor(R.color.zz_black_80_percent_transparent));
        hBuilder.setOnGuideClickListener(new IdeaGuideView.OnGuideClickListener() {
            @Override
            public void onClickedGuideView() {
                // Only finishing the second guide persists the preference and sets ideaGuideShown.
                // Dismissing just the first one lets the guide return on the next menu.
                secondIdeaGuideView.markShown(true);
                secondIdeaGuideView.hide();
                hBuilder.release();
                SPHelperTemp.getInstance().setBoolean("sp_key_idea_guide", true);
                ideaGuideShown = true;
            }
        });
        // The second guide is built but not shown; only a click on the first guide shows it.
        secondIdeaGuideView = hBuilder.build();
    }

    private TTSReturnToTTSView ttsReturnView;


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
        ExitReadPopupData data = ReadTaskManager.getInstance().getAddBookshelfPopupData(
                readTimer.getSessionTodayDuration(), isAddedToShelf());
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
            TaskObserver observer = new TaskObserver() {
                @Override
                public void update(TaskObservable observable, boolean arg, Object item) {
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
        boolean isBookFinished2 = isBookFinished();
        // Both checks always run, so any tip from the first one can appear even when the book is
        // finished.
        return fee || isBookFinished2;
    }


    public static boolean toufangToastShown;

    private boolean statusFlag;

    private boolean toggleFlag;

    boolean modeFlag;

    private boolean optionFlag;

    private boolean markFlag;

    private boolean checkFlag;

    private boolean isToufangBookOpened;

    private BroadcastReceiver receiver;

    private boolean isReLoading;

    private boolean isEngineFailed;



    private boolean switchFlag;


    private String chapterTitle;

    private String scmFrom;

    private String scmTraceId;

    private String scmPageId;

    private int downloadRetryCount;

    private int stateValue;

    private float offsetValue;


    private boolean holdFlag;

    private Rect rect;

    boolean isCatalogChecked = false;

    private boolean feePageSwitch = true;

    boolean showListenReadGuide;

    boolean jumpOnOpen;

    private int readStage;


    /**
     * 书开成功
     */
    private final void handleBookOpenSuccess(int bookType) {
        if (isToufangSource()) {
            IreaderApplication.pauseTime = System.currentTimeMillis();
            Map params = new HashMap<>();
            // is_download_book is "true" whenever resumeTime has been recorded as positive.
            if (IreaderApplication.resumeTime > 0) {
                params.put("is_download_book", "true");
            } else {
                params.put("is_download_book", "false");
            }
            SensorsDataHelper.trackLaunchResult("task_toufang_engineiniti_req", 6, "success", "", bookId + "", params);
        }
        activity.startOpenProgress();

        // Reset before any early return so that a repeated open starts from a clean state and not
        // from a previous attempt's flags.
        lastChapterIndex2 = -1;
        isEngineFailed = false;
        isOpenCancelled = false;
        if (isSerializedBook()) {
            // Fine serialized books get their catalog status here, before the error checks. The
            // other serialized books get it later, after updateReadMode. Each serialized book is
            // handled on exactly one of the two paths.
            if (book.isFineBook() && buildCatalog2()) {
                layoutCore.setCatalogStatus(((SerializedEpubBook)book).isCompleted());
                if (book.getBookItem() != null) {
                    book.getBookItem().mBookOverStatus = ((SerializedEpubBook)book).isCompleted() ? 1 : 0;
                }
            }
        } else {
            // For non-serialized books the catalog status is only ever set to true here, never
            // cleared.
            if (book.getBookItem() != null && book.getBookItem().mBookOverStatus == 1) {
                layoutCore.setCatalogStatus(true);
            }
        }
        // 加载补丁监听
        if (book instanceof ReadBookDbImpl && ((ReadBookDbImpl)book).getPatchCallback() != null) {
            ((ReadBookDbImpl)book).getPatchCallback().setListener(this);
        }
        // An unencrypted book never reaches the rest of this method: it either waits behind a
        // progress dialog on one of the listed engine codes or is finished below. Only encrypted
        // books continue.
        if (!book.isEncrypted()) {
            if (isSerializedBook()) {
                ZLError openError = layoutCore.getOpenError();
                // Only a serialized book with one of these engine codes is kept open with a
                // progress dialog and an early return. Any other code, or no error, falls through
                // to the finish path.
                if (openError != null && (openError.code == 601 || openError.code == 603 || openError.code == 607
                        || openError.code == 608 || openError.code == 609 || openError.code == 610 || openError.code == 613)) {
                    int code = openError.code;

                    // Only 601 and 603 count toward downloadRetryCount. The other listed codes
                    // show the dialog without counting.
                    if (code == 601 || code == 603) {
                        downloadRetryCount++;
                    }

                    APP.DialogCancelListener listener = new APP.DialogCancelListener() {
                        @Override
                        public void onCancel(Object d) {
                            // Cancelling only acts while isBookOpened is false. Once a later open
                            // succeeds and sets it, dismissing this dialog no longer finishes the
                            // screen.
                            if (!isBookOpened) {
                                isOpenCancelled = true;
                                if (isToufangSource()) {
                                    Map params = new HashMap<>();
                                    if (IreaderApplication.resumeTime > 0) {
                                        params.put("is_download_book", "true");
                                    } else {
                                        params.put("is_download_book", "false");
                                    }
                                    SensorsDataHelper.trackLaunchResult("task_toufang_report", 6, "fail", "rpt1", bookId + "", params);
                                }

                                LOG.APM_I(LOG.DJ_APM_OPEN_BOOK, "正在读取图书用户取消");

                                SensorsDataHelper.noopLaunchTrack(100, 6, "fail", "正在读取图书用户取消", bookId, -1);

                                ReadOrderTaskManager.getInstance().cancelFrontTask();
                                finish();
                            }
                        }
                    };
                    showProgressDialog(getResources().getString(R.string.opening_tip), listener, null);
                    // Code 613 also marks the engine as failed, in addition to showing the same
                    // waiting dialog.
                    if (openError.code == 613) {
                        isEngineFailed = true;
                    }

                    if (isToufangSource()) {

                        Map params = new HashMap<>();
                        if (IreaderApplication.resumeTime > 0) {
                            params.put("is_download_book", "true");
                        } else {
                            params.put("is_download_book", "false");
                        }
                        LOG.APM_I(LOG.DJ_APM_OPEN_BOOK, "引擎错误码-" + code);
                        ErrorReporter.report("引擎解析异常", "引擎错误码-" + code, new Throwable("引擎解析异常"));

                        SensorsDataHelper.trackLaunchResult("task_toufang_report", 6, "fail", "rpt2", bookId + "", params);
                    }
                    return;
                }
            }
            // Falls back to -1 when there is no layout core or no open error, so the report always
            // carries a number.
            int code = layoutCore != null && layoutCore.getOpenError() != null ? layoutCore.getOpenError().code : -1;
            LOG.APM_I(LOG.DJ_APM_OPEN_BOOK, "引擎错误码-" + code);
            ErrorReporter.report("引擎解析异常", "引擎错误码-" + code, new Throwable("引擎解析异常"));
            finishWithResult(9, "ignoreTFEngineFail", "on onJNIEventBookOpenSuccess -- getOpenError=" + code + "::");
            finish();
            return;
        }

        if (PluginRely.isDebuggable()) {
            LOG.D("LISTEN_AND_READ", "是否有 tts 版权 :" + isBookRestricted());
        }

        // These flags can only be narrowed here. They stay true only if they were already true,
        // the book type is not zero and isBookRestricted() holds.
        showListenReadGuide = !isBookTypeZero() && showListenReadGuide && isBookRestricted();
        autoStartListenRead = !isBookTypeZero() && autoStartListenRead && isBookRestricted();

        if (PluginRely.isDebuggable()) {
            LOG.D("LISTEN_AND_READ", "是否可以展示边听边读引导 :" + showListenReadGuide + " 是否直接启动边听边读模式:" + autoStartListenRead);
        }


        // 打点
        SensorsDataHelper.trackLaunchRequest(100, 6, "sucess", "", bookId, -1);

        LOG.APM_E(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]", "onJNIEventBookOpenSuccess，开书成功：mBookId " + bookId);

        if (isToufangSource()) {
            isToufangBookOpened = true;
            //确认有效发给后台
            mPresenter.reportReadEvent(bookId);
            ArrayMap<String, String> data = new ArrayMap<String, String>();
            data.put("biz_type", "toufang");
            data.put("user_type", "first");
            data.put("resource", "valid_book");
            data.put("bookid", bookId);
            PluginRely.event(EventIds.toufang, data);
            IreaderApplication.destroyTime = System.currentTimeMillis();
            Map params = new HashMap<>();
            if (IreaderApplication.resumeTime > 0) {
                params.put("is_download_book", "true");
            } else {
                params.put("is_download_book", "false");
            }
            // Elapsed milliseconds from the application start time to this successful open.
            params.put("open_succ_usetime", (System.currentTimeMillis() - IreaderApplication.getStartTime()));
            SensorsDataHelper.trackLaunchResult("task_toufang_report", 6, "success", "", bookId + "", params);
            // Shown at most once per process through the static flag, and not again for the book
            // id last stored. The stored key holds only the most recent id.
            if (!toufangToastShown && !SPHelper.getInstance().getString("tou_fang_show_toast_bookid", "").equals(getBookIdString())) {
                APP.showToast(APP.getResources().getString(R.string.tip_toufang_book_open_reason));
                toufangToastShown = true;
                SPHelper.getInstance().setString("tou_fang_show_toast_bookid", getBookIdString());
            }
        } else if (isScmSource()) {
            ArrayMap<String, String> data = new ArrayMap<String, String>();
            data.put("biz_type", "scm");
            data.put("from", scmFrom);
            data.put("traceid", scmTraceId);
            data.put("pageid", scmPageId);
            data.put("bookid", getBookIdString());
            PluginRely.event(EventIds.toufang, data);
        }
        activity.finishOpenProgress();
        NewUserDialogHelper.getInstance().onPlaceBookAgain(getActivity(), isToufangSource());

        // This must be read before anything below sets the book key. An invalid key means a first
        // open, and only a first open loads the chapter ad.
        boolean isFirstOpenBook = !isValidValue(getBookKey());
        if (isServerBook()) {
            DBAdapter.getInstance().setTmpInsertBookIdAndPath(getBookId2(), getBookFilePath());
        }

        if (isFirstOpenBook) { // 首次打开
            loadChapterAd();
        }
        feePageSwitch = SPHelper.getInstance().getBoolean("readFeePageSwitch", true);

        if (shouldShowPageOpenAd()) {
            JNIAdItem[] adItem = null;
            // With the push guide the fee ad item goes first and the between-page item (id 1006)
            // second. Otherwise only the between-page item is inserted.
            if (shouldShowPushGuide()) {
                adItem = new JNIAdItem[2];
                adItem[0] = createFeeAdLifeCycle();
                adItem[1] = new JNIAdItem();
                adItem[1].adId = 1006;
                adItem[1].adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
            } else {
                adItem = new JNIAdItem[1];
                adItem[0] = new JNIAdItem();
                adItem[0].adId = 1006;
                adItem[0].adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
            }

            // Catching Error keeps a failure in the native insert from aborting the rest of the
            // open sequence.
            try{
                layoutCore.insertAdItemInCurtPage(adItem);
            }catch(Error e){

            }
        } else if (shouldShowPushGuide()) {
            insertAdItem();
        }

        updateReadMode(false);
        if (isSerializedBook() && !book.isFineBook() && buildCatalog2()) {
            layoutCore.setCatalogStatus(((SerializedEpubBook)book).isCompleted());
            if (book.getBookItem() != null) {
                book.getBookItem().mBookOverStatus = ((SerializedEpubBook)book).isCompleted() ? 1 : 0;
            }
        }
        ideaManager.setGroupMode(isSerializedBook() && !book.isFineBook());
        initHighLighter();
        // The engine index is shifted by one before idea loading and prefetch, so engine chapter 0
        // is requested as 1.
        chapterIndex3 = layoutCore.getChapIndexCur() + 1;
        ideaManager.loadIdeas(chapterIndex3, chapterMark);
        ideaManager2.prefetchChapters(chapterIndex3);
        setBookPageIndex(book.getCurChapIndex());
        fetchCloudProgress();
        initTouchListener();
        initVolumeKeyListener();
        pageController = new PageController(activity, bookView, highLighter, layoutCore, book);

        // 加载补丁监听
        if (book instanceof ReadBookDbImpl && ((ReadBookDbImpl)book).getPatchCallback() != null) {
            ((ReadBookDbImpl)book).getPatchCallback().bindLayoutCore(layoutCore);
            ((ReadBookDbImpl)book).getPatchCallback().start();
            ((ReadBookDbImpl)book).getPatchCallback().setListener(this);
        }

        BookItem bookItem = book.getBookItem();
        if (!isToufangHtml()) {
            // bookId is replaced with the item's id, or "0" when there is no item, except for
            // toufang HTML. The launch events above used the earlier value, while the cover URL,
            // timer and events below use this one.
            bookId = bookItem == null ? "0" : bookItem.mBookID + "";
        }

        // 获取封面图片
        if (bookItem != null) {
            if (bookItem.mBookID != 0) {
                if (!FILE.isExist(bookItem.mCoverPath)) {
                    String url = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + bookId);
                    String path = PATH.getCoverPathName(bookItem.mFile);
                    VolleyLoader.getInstance().get(url, path, null);
                }
            }
        }

        if (book.getBookItem().mResourceType == 1) {
            ArrayMap<String, String> data = new ArrayMap<String, String>();
            data.put("bid", book.getBookItem().mBookID + "");
            data.put("magazingID", book.getBookItem().mResourceId + "");
            data.put("src", book.getBookItem().mBookSrc + "");
            data.put("bookname", book.getBookItem().mName);
            BEvent.event("bk_magazine", data);
            // Once hasMagazineFlag is true it stays true. The preference keyed by resource id is
            // checked first, then the download count.
            if (!hasMagazineFlag) {
                hasMagazineFlag = SPHelper.getInstance().getInt(String.valueOf(book.getBookItem().mResourceId), 0) != 0;
            }
            if (!hasMagazineFlag) {
                hasMagazineFlag = FeeDownloadManager.getInstance().countDownloaded(book.getBookItem().mResourceId) > 0;
            }
        }
        mPresenter.cacheTtsVoices();
        mPresenter.initChapterLayout(false);

        // tag2 becomes 1 only when neither the listen-read guide nor the first-use guide was shown
        // and the browse task is enabled. The menu it triggers opens at the very end, after
        // everything else is set up.
        int tag2 = 0;
        if (showListenReadGuide) {
            openMenu("边听边读引导", true);
        } else if (!SPHelperTemp.getInstance().getBoolean("guideNew12", false) && !isToufangHtml()) {
            if (guideHelper == null) {
                guideHelper = new GuidePopup();
            }
            guideHelper.show(getActivity(), "guideNew12");
            guideHelper.setCallback(new GuidePopup.GuideCallback() {
                @Override
                public void onAction(String id) {
                    if ("guideNew12".equals(id)) {
                        openMenuFromCenter();
                    }
                }
            });
        } else if (ABTestUtil.isBrowseTaskEnabled()) {
            tag2 = 1;
        }
        galleryManager = new GalleryManager(activity, layoutCore);
        // Start-position priority: an explicit jump position, then a jump page index, then a
        // stored target that differs from the saved read position, then the current TTS position.
        if (jumpOnOpen) {
            if (!TextUtils.isEmpty(gotoPosition)) {
                layoutCore.onGotoPosition(gotoPosition);
            } else if (gotoPageIndex != 0 && !(isToufangSource() && gotoPageIndex == 1)) {
                layoutCore.onGotoPosition(core.createPosition(gotoPageIndex - 1, 0, false));
            }
        } else if (!TextUtils.isEmpty(gotoPosition) && !book.getReadPosition().equals(gotoPosition)) {
            layoutCore.onGotoPosition(gotoPosition);
        } else if (TTSEntryUtils.isCurrentBookTTSPlaying(getBookFilePath(), getBookId2())) {
            // A playing TTS session does not move the reader when the fragment was opened from the
            // detail page catalog.
            if (TTSEntryUtils.getCurtTTSPosition() != null && !"书籍详情页_目录".equals(fromPage)) {
                layoutCore.onGotoPosition(TTSEntryUtils.getCurtTTSPosition());
            }
        } else if (TTSEntryUtils.isCurrentBook(getBookFilePath(), getBookId2()) && book.getReadPosition() == null && TTSEntryUtils.getCurtTTSPosition() != null) {
            layoutCore.onGotoPosition(TTSEntryUtils.getCurtTTSPosition());
        }

        int bookID = book.getBookItem().mBookID;

        // Set only after the start position is applied. From here the cancel listener above does
        // nothing.
        isBookOpened = true;
        isReLoading = false;

        if (bookView != null) {
            bookView.setLayerVisible(true);
        }

        readTimer.setBookId(bookId).setFilePath(getBookFilePath());
        //添加阅读章节
        String chapterId = String.valueOf(getCurChapterId());
        this.readTimer.addChapterId(chapterId);
        if (goldReadTask != null) {
            goldReadTask.start();
        }
        GzipUtil.compressBookId(getBookIdString());

        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("page_type", "reading");
        map.put("page_key", bookId);
        map.put("cli_res_type", "show");
        BEvent.showEvent(map, true, null);
        // newChapterCount and the engine's network chapter limit are updated only for a positive
        // count.
        if (book != null && book.getBookItem() != null && book.getBookItem().mNewChapCount > 0) {
            newChapterCount = book.getBookItem().mNewChapCount;
            layoutCore.setNetMaxChapterIndex(book.getBookItem().mNewChapCount);
        }
        // Update checks run only for non-fine books that have an id and are not finished.
        // mBookOverStatus may have just been set from the serialized catalog above.
        if (book != null && book.getBookItem() != null && !book.isFineBook() && book.getBookItem().mBookID != 0 && book.getBookItem().mBookOverStatus == 0) {
            checkUpdateNotify();
        }

        initReadUi();

        if (book != null && book.getBookItem() != null) {
            PluginRely.setSPBoolean("sp_key_booklibrary_top_gold_tips", false);
            ReadHistoryDbAdapter.getInstance().saveModel(ReadHistoryModel.create(book.getBookItem(), book.getBookItem().mType));
            if (!isToufangHtml()) {
                ShortcutHelper.updateBookShortcut(book.getBookItem());
            }
        }

        mPresenter.requestVoiceList(getBookIdString(), false);
        // 是否显示评论
        mPresenter.checkCommentAuthority();

        isPaused2 = false;
        readStage = 1;

        requestQuitRecommend();
        loadReadPermission();
        requestPushReward();
        // The start-read event is posted with a 5 s delay when ad display should wait, otherwise 2
        // s. The weak reference lets the fragment be collected if it is destroyed first.
        rootLayout.postDelayed(new FragmentRunnable(this), shouldDelayAdShow() ? 5*1000L : 2*1000L);

        // Read after the timer was bound to this book at setBookId, so the duration refers to the
        // current book.
        readDuration = readTimer.getCurBookTodayDuration();
        layoutCore.setAdItemCallback(adItemCallback);
        submitReadTask(true);
        releaseCache();
        // The highlighter receives a book key only when it is valid.
        if (highLighter != null && isValidValue(getBookKey())) {
            highLighter.setBookID(getBookKey());
        }

        ReadTaskManager.getInstance().loadCoinRecords();
        checkPopupTrigger(readTimer.curBookTodayReadDurationBeginReport, true);

        if (TTSEntryUtils.getInstance() != null && TTSEntryUtils.isCurrentBook(getBookFilePath(), getBookId2())) {
            layoutCore.startTTS();
            TTSEntryUtils.markCurtTTSPlay(layoutCore);
        }
        TTSEntryUtils.setEntryCallback(getBookId2(), getBookFilePath(), ttsCallback);

        if (!isReadMenuShowing()) {
            showTtsTips();
        }
        if (ttsButtonLayout != null) {
            ttsButtonLayout.setBookInfo(getBookIdString(), getReadPageType());
            ttsButtonLayout.refreshState();
        }

        // The record is removed as it is read, so it applies to this open only. A book not added
        // to the shelf is marked new and registered as a temporary insert.
        ChapterRecBookManager.RecordBookInfo recordInfo = ChapterRecBookManager.getInstance().removeRecordInfoByBookId(getBookId2());
        if (recordInfo != null) {
            hasAddedToShelf = recordInfo.isHasClickAddToBookShelf();
            book.setNewBook(!hasAddedToShelf);
            if (!hasAddedToShelf) {
                DBAdapter.getInstance().setTmpInsertBookIdAndPath(getBookId2(), getBookFilePath());
            }
        }
        dismissRecordBook();

        Proxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "COMMAND_OPEN_BOOK_SUCCESS");
            bundle.putString("book_id", getBookKey());
            adProxy.transact(bundle, null);
        }
        requestPhoneStatePermission();

        // The widget request takes precedence over the auto-start flag. It is cleared below, so it
        // affects only this open.
        if (WidgetUtil.needOpenTTSOnOpenBookSuccess) {
            if (TTSEntryUtils.isInTTS()) {
                AudioPlayEntryUtils.onEntryClick(false, getBookId2());
            } else {
                checkTtsAllowed();
            }
        } else {
            // Auto-start is skipped when the guide is shown, because the guide opens the menu
            // instead. The silent TTS download is still checked on the other path.
            if (autoStartListenRead && !showListenReadGuide) {
                if (!isTtsPluginReady()) {
                    TTSilentSDownloadManager.getInstance().checkAndDownload();
                }
                startTts();
            } else {
                TTSilentSDownloadManager.getInstance().checkAndDownload();

            }
        }

        if (isCurrentBookInTts()) {
            enterListenMode();
        }
        WidgetUtil.needOpenTTSOnOpenBookSuccess = false;
        APP.forbiddenShowBookDetailPatch = false;
        ReadTaskManager.getInstance().requestThirtyTask(true, null);
        if (tag2 != 0) {
            openMenu("打开阅读器，自动弹出", false);
        }
    }


    /**
     * The number of checkPeriodicTask calls between two checks.
     */
    private static final int AUTO_SCROLL_CHECK_INTERVAL = 10;

    boolean openingFromUrl;

    private boolean bookOpenedFlag;

    private boolean bookLockedByCoupon;

    private boolean brightnessChanging;

    private int periodicCheckCounter = 0;

    private LottieAnimationView loadingAnimationView;


    private void openBookFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            APP.showToast("书籍打开失败");
        } else {
            openingFromUrl = true;
            if (url.contains("/zybook3/u/p/gotoRead.php?")) {
                try {
                    Uri uri = Uri.parse(url);
                    String bookId = uri.getQueryParameter("bookId");
                    String encStr = uri.getQueryParameter("encStr");
                    String previousPage = uri.getQueryParameter("previous_page");
                    // When the reader cannot open, the user is sent to the online detail page for
                    // the book instead.
                    if (!PluginRely.canOpenBookBroswer()) {
                        StringBuilder bookOnlineDetail = new StringBuilder();
                        bookOnlineDetail.append(URL.URL_BOOK_ONLINE_DETAIL1);
                        bookOnlineDetail.append(bookId);
                        if (!TextUtils.isEmpty(previousPage)) {
                            bookOnlineDetail.append("&previous_page=");
                            bookOnlineDetail.append(previousPage);
                        }
                        PageRouter.startPageForResultWithNew(getActivity(), bookOnlineDetail.toString(), null, -1, true);
                    } else {
                        isActive = false;
                        APP.mCurOpenReadFrom = previousPage;
                        // A null or non-numeric bookId makes parseInt throw, and the catch falls
                        // back to routing the raw url.
                        String bookItemFile = PluginRely.getBookItemFile(Integer.parseInt(bookId));
                        // The fallbacks run in order: an existing local file, then the read
                        // history, then a bundle carrying the id and encStr.
                        if (!TextUtils.isEmpty(bookItemFile) && FILE.isExist(bookItemFile)) {
                            PluginRely.openBook(bookItemFile, true);
                        } else {
                            ReadHistoryModel bookReadHistory = PluginRely.getBookReadHistory(bookId);
                            if (bookReadHistory != null) {
                                PluginRely.openBook(bookReadHistory);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putInt(Activity_BookBrowser_TXT.KEY_BOOK_ID, Integer.parseInt(bookId));
                                bundle.putString(Activity_BookBrowser_TXT.KEY_ENC_STR, encStr);
                                PluginRely.openBook(bundle, true);
                            }
                        }
                    }
                } catch (Exception e) {
                    PageRouter.startPageForResultWithNew(this.getActivity(), url, null, -1, true);
                }
            } else {
                PageRouter.startPageForResultWithNew(this.getActivity(), url, null, -1, true);
            }
        }
    }


    private void reportReadEnter(int chapterId) {
        try {
            JSONObject properties = new JSONObject();
            putMainProgressInfo(properties);
            properties.put("main_chapter", chapterId);
            properties.put("status", "enter");
            MineRely.sensorsTrack("v3_read_novel", properties);
        } catch (Exception e) {
        }
    }


    private void initGoldCoinView() {
        goldCoinView = new GoldCoinView(getActivity());
        goldCoinView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Every return path calls trackViewOnClick, so an ignored quick click is still
                // tracked.
                if (PluginRely.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("position", "阅读器顶部菜单入口");
                    properties.put("content", "阅读器顶部菜单入口");
                    properties.put("button", "阅读器顶部菜单入口");
                    properties.put("item_id", getBookKey());
                    properties.put("chapters_id", getCurChapterId());
                    SensorsDataHelper.trackWithPageCheck("click_Item", properties);
                } catch (Exception e) {
                }
                openMenu("阅读器顶部菜单入口", false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }


    /**
     * Either flag on its own makes this return true.
     */
    private boolean isCouponLocked() {
        if (brightnessChanging) {
            return true;
        }
        if (bookLockedByCoupon) {
            return true;
        }
        return false;
    }


    private final void openChapter(int bookId, int chapterId) {
        // Opening a chapter always passes retry as true.
        openBook2(bookId, chapterId, true);
    }


    final void openGiftFragment() {
        // Without a book item the bundle stays empty, but the gift page still opens when an
        // activity is present.
        Bundle bundle = new Bundle();
        BaseBook baseBook = book;
        if (baseBook != null && baseBook.getBookItem() != null && book.getBookItem() != null) {
            bundle.putString("id", String.valueOf(book.getBookItem().mBookID));
            bundle.putInt("chapterId", book.getCurChapIndex());
            bundle.putInt("fromType", 2);
            bundle.putString("name", book.getBookItem().mName);
            GiftEventReporter.clickStatusBarGift(String.valueOf(book.getBookItem().mBookID), book.getBookItem().mName);
        }
        if (getActivity() != null) {
            PageRouter.startPageInternal(true, getActivity(), PageRouter.buildPluginUrl("pluginwebdiff_bookstore2") + "/SendGiftFragment", bundle, 8457, true);
        }
    }


    private void reportReadLeave(int chapterId) {
        try {
            JSONObject properties = new JSONObject();
            putMainProgressInfo(properties);
            properties.put("main_chapter", chapterId);
            properties.put("status", "leave");
            // The stay time is today's duration for this book minus the readDuration baseline. For
            // example, 5400000 - 3600000 gives 1800000. If readTimer is null, the exception is
            // swallowed and no event is sent.
            properties.put("stay_time", readTimer.getCurBookTodayDuration() - readDuration);
            MineRely.sensorsTrack("v3_read_novel", properties);
        } catch (Exception e) {
        }
    }


    private final void openIdeaTopic(boolean fromHighlight, int id, int chapterId, int highlightType) {
        reportCommentEvent("阅读页", "click_think_action");
        String pluginUrl = PageRouter.buildPluginUrl("pluginwebdiff_djgroup") + "/TopicDetailFragment";
        Bundle bundle = new Bundle();
        int ideaCount;
        if (fromHighlight) {
            int groupId = -1;
            // Type 1 looks up the highlight to get its paragraph group. Type -3 uses the id itself
            // as the group. Any other type leaves the group at -1.
            if (highlightType == 1) {
                BookHighLight queryHighLightByKeyID = DBAdapter.getInstance().queryHighLightByKeyID(id);
                if (queryHighLightByKeyID == null) {
                    PluginRely.showToast("想法不存在");
                    return;
                }
                groupId = (int) queryHighLightByKeyID.getGroupId();
            } else if (highlightType == -3) {
                groupId = id;
            }
            ideaCount = ideaManager.getIdeaCount(chapterId, groupId, null);
            layoutCore.highlightParagraph(groupId);
            String paragraphPosition = layoutCore.getParagraphPosition(groupId, true);
            String paragraphPosition2 = layoutCore.getParagraphPosition(groupId, false);
            bundle.putInt("chapterId", chapterId);
            bundle.putString("ideaPosStart", paragraphPosition);
            bundle.putString("ideaPosEnd", paragraphPosition2);
            bundle.putString("ideaFrom", layoutCore.getParagraphContent(groupId));
            bundle.putInt("topicType", 5);
            bundle.putInt("paragraphId", groupId);
            bundle.putInt("paragraphOffset", layoutCore.getHighlightParagraphSrcOff());
        } else {
            String pageMinPosition = layoutCore.getPageMinPosition();
            String pageMaxPosition = layoutCore.getPageMaxPosition();
            // The core's indexes are shifted by one before counting and passing on, so core index
            // 2 becomes chapter 3.
            int pageMinChapterIndex = layoutCore.getPageMinChapterIndex() + 1;
            int pageMaxChapterIndex = layoutCore.getPageMaxChapterIndex() + 1;
            float pageMinPercentInChapter = layoutCore.getPageMinPercentInChapter();
            float pageMaxPercentInChapter = layoutCore.getPageMaxPercentInChapter();
            // If the page spans two chapters, only the first chapter is counted, from the page
            // start to its end. For example, a page starting at 0.95 of chapter 3 and ending in
            // chapter 4 counts chapter 3 from 0.95 to 1.0.
            if (pageMaxChapterIndex != pageMinChapterIndex) {
                pageMaxPercentInChapter = 1.0f;
            }
            ideaCount = ideaManager.countIdeas(pageMinChapterIndex, pageMinPercentInChapter, pageMaxPercentInChapter);
            // On the page path, a page with no ideas opens nothing. The highlight path opens the
            // topic even with a count of zero.
            if (ideaCount == 0) {
                return;
            }
            bundle.putInt("chapterId", pageMinChapterIndex);
            bundle.putFloat("ideaMinPercent", pageMinPercentInChapter);
            bundle.putFloat("ideaMaxPercent", pageMaxPercentInChapter);
            bundle.putFloat("ideaPercent", pageMaxPercentInChapter);
            bundle.putString("ideaPosStart", pageMinPosition);
            bundle.putString("ideaPosEnd", pageMaxPosition);
            bundle.putString("ideaFrom", layoutCore.getPageContent());
            bundle.putInt("topicType", 17);
        }
        bundle.putInt("ideaNum", ideaCount);
        bundle.putBoolean("fullScreen", false);
        bundle.putBoolean("allowDrag", true);
        bundle.putInt("topSpace", Util.dipToPixel(getContext(), 80));
        BaseBook baseBook = book;
        bundle.putString("bookId", baseBook == null ? "0" : CloudBookHelper.getBookKey(baseBook.getBookItem()));
        // An empty chapter name falls back to the formatted one-based index, so core index 4 shows
        // as 5.
        bundle.putString("chapterName", TextUtils.isEmpty(layoutCore.getChapterNameCur()) ? String.format(APP.getString(R.string.idea_from_chapter), Integer.valueOf(layoutCore.getChapIndexCur() + 1)) : layoutCore.getChapterNameCur());
        bundle.putString("actionId", String.valueOf(id));
        bundle.putBoolean("newActivity", true);
        bundle.putInt("inAnim", 0);
        bundle.putInt("outAnim", 0);
        // 1 is Configuration.ORIENTATION_PORTRAIT.
        bundle.putBoolean("isPortrait", APP.getAppContext().getResources().getConfiguration().orientation == 1);
        bundle.putBoolean("isInMultiWindowMode", APP.isInMultiWindowMode);
        bundle.putBoolean("isShowFinishAnim", false);
        BaseBook baseBook2 = this.book;
        // The book JSON is attached only when a book item exists. A failed put leaves the fields
        // added so far.
        if (baseBook2 != null && baseBook2.getBookItem() != null) {
            BookItem bookItem = this.book.getBookItem();
            JSONObject bookJson = new JSONObject();
            try {
                bookJson.put("name", bookItem.mName);
                bookJson.put("type", bookItem.mType);
                bookJson.put("readpostion", layoutCore.getPosition());
                bookJson.put("readpercent", layoutCore.getPositionPercent());
                bookJson.put("bookid", CloudBookHelper.getBookKey(bookItem));
                bookJson.put("updatetime", bookItem.mReadTime);
                bookJson.put("deviceName", DeviceInfor.mBrand + DeviceInfor.mModelNumber);
                bookJson.put("chapter", bookItem.mRealChapId);
            } catch (Exception e) {
            }
            bundle.putString("baseBook", bookJson.toString());
        }
        PageRouter.startPage(getActivity(), pluginUrl, bundle);
    }


    private boolean isViewAttached2(View view) {
        // A view counts as attached only while it has a parent.
        return view != null && view.getParent() != null;
    }


    private void showRewardVideo(ReadUiBean bean) {
        // The factory may return null, in which case no video is set up.
        Proxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "init_video");
            bundle.putString("reward_video_position", "VIDEOFREE");
            bundle.putString("param_video_bookid", this.bookId);
            bundle.putInt("param_fee_unit", bean.feeUnit);
            adProxy.transact(bundle, null);
        }
    }


    private boolean isFeeLocked() {
        if (chapterLockedByFee) {
            return true;
        }
        if (bookLockedByFee) {
            return true;
        }
        return false;
    }


    final void openBook2(int i2, int chapterId, boolean retry) {
        if (this.isBookOpened) {
            isOpenCancelled = false;
            // The cancel flag is only reset and set while the dialog is shown, that is, for a book
            // that is already open.
            showProgressDialog(getResources().getString(R.string.opening_tip), new FeeDispatcher.CancelListener() {
                @Override
                public void onCancel(Object obj) {
                    isOpenCancelled = true;
                    super.onCancel(obj);
                }
            }, null);
        }
        // The id is written before the network check, so it is updated even when the open is
        // abandoned.
        book.getBookItem().mBookID = i2;
        // With no network the open ends at once with code 6 and message 405, and no token task
        // starts.
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            hideProgressDialog();
            finishWithCode(6);
            getHandler().sendEmptyMessage(405);
            return;
        }
        // A repeat token request counts as a failed open rather than starting another token task.
        // For serialized books this means a request for the chapter that last succeeded. For other
        // books it means any request after a success. Either way the open error is reported
        // instead.
        if (isSerializedBook() ? this.lastChapterIndex2 == chapterId : this.bookOpenedFlag) {
            hideProgressDialog();
            finishWithCode(8);
            getHandler().sendEmptyMessage(405);
            if (BookFileChecker.isBookFile(this.bookPath)) {
                ArrayMap<String, String> d2 = new ArrayMap<String, String>();
                d2.put("book_id", String.valueOf(i2));
                d2.put("bookPath", this.bookPath);
                ZLError zLError = null;
                if (isSerializedBook()) {
                    zLError = this.layoutCore.getLastError();
                    d2.put("serialized_epub_mark", String.valueOf(1));
                    d2.put("chapter_id", String.valueOf(chapterId));
                } else {
                    zLError = this.layoutCore.getOpenError();
                }
                if (zLError != null) {
                    d2.put("scene_reason_code", String.valueOf(zLError.code));
                    String str = zLError.toString();
                    if (isSerializedBook()) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("getLastError=");
                        sb.append(str);
                        sb.append(" ; getOpenError=");
                        // A null open error adds an empty string, so the message keeps all three
                        // sections.
                        sb.append(layoutCore.getOpenError() == null ? "" : layoutCore.getOpenError().toString());
                        sb.append(" ; ");
                        sb.append(errorDetail);
                        str = sb.toString();
                    }
                    d2.put("error_msg", str);
                }
                d2.put("scene_reason", String.valueOf(3));
                // An already opened book reports "0" and goes through the silent uploader. Before
                // the first open it reports "1" and goes through ReportManager.
                d2.put("isOpenBook", isBookOpened ? "0" : "1");
                if (isBookOpened) {
                    OpenBookSilentUploader.getInstance().postUpload(d2);
                } else {
                    ReportManager.report(ReportField.OPEN_BOOK, d2);
                }
            }
        } else {
            // Final copies let the anonymous observer capture the arguments.
            final int curChapIndex = chapterId;
            final int bookId = i2;
            final boolean z3 = retry;
            OpenBookSilentUploader.getInstance().appendLog("chapFee,onJNIEventDRMTokenInner,bookId=" + i2 + ",chapter=" + curChapIndex);
            DrmTokenTask drmTokenTask = new DrmTokenTask(i2, curChapIndex, z3);
            ReadOrderTaskManager.getInstance().startFrontTaskWithCallback(drmTokenTask, new TaskObserver() {
                @Override
                public void update(TaskObservable observable2, boolean z4, Object obj2) {
                    int i2;
                    hideProgressDialog();
                    if (z4) {
                        try {
                            if (isSerializedBook()) {
                                // Recording the chapter here makes a later request for the same
                                // chapter take the failure branch above.
                                lastChapterIndex2 = curChapIndex;
                                if (isBookOpened) {
                                    errorDetail = "onJNIEventDRMTokenInner,chapterId=" + curChapIndex;
                                    onChapDownloadFinished(bookId, curChapIndex, true);
                                } else {
                                    handleBookOpenSuccess(curChapIndex);
                                }
                            } else {
                                // Once set, every later token request for a non-serialized book
                                // takes the failure branch above.
                                bookOpenedFlag = true;
                                getHandler().sendEmptyMessage(410);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            getHandler().sendEmptyMessage(405);
                        }
                    } else if (obj2 instanceof DrmResultInfo) {
                        DrmResultInfo drmResultInfo = (DrmResultInfo) obj2;
                        // Code 20708 goes to handleDrmError and returns early. The dialog is
                        // already hidden, but no finish code, message 405 or error report is sent.
                        if (20708 == drmResultInfo.code) {
                            handleDrmError(drmResultInfo);
                            return;
                        }
                        finishWithCodeAndMessage(drmResultInfo.code, drmResultInfo.msg);
                        getHandler().sendEmptyMessage(405);
                        // No report is sent after a user cancel, for a path that is not a book
                        // file, or for codes -9527, 20706, 20707 and 20704. The local i2 shadows
                        // the outer parameter and only holds the result code.
                        if (!isOpenCancelled && BookFileChecker.isBookFile(bookPath) && (i2 = drmResultInfo.code) != -9527 && i2 != 20706 && i2 != 20707 && i2 != 20704) {
                            ArrayMap<String, String> d2 = new ArrayMap<String, String>();
                            d2.put("book_id", getBookIdString());
                            if (isSerializedBook()) {
                                d2.put("serialized_epub_mark", String.valueOf(1));
                                d2.put("chapter_id", String.valueOf(curChapIndex));
                            }
                            d2.put("bookPath", bookPath);
                            d2.put("scene_reason_code", String.valueOf(drmResultInfo.code));
                            d2.put("error_msg", drmResultInfo.msg);
                            d2.put("scene_reason", String.valueOf(2));
                            d2.put("isOpenBook", isBookOpened ? "0" : "1");
                            if (isBookOpened) {
                                OpenBookSilentUploader.getInstance().postUpload(d2);
                            } else {
                                ReportManager.report(ReportField.OPEN_BOOK, d2);
                            }
                        }
                    }
                }
            });
        }
    }


    private void sendReadEvent(String str) {
        // Posted through the handler, so the unlock page opens on the handler's thread after this
        // call returns.
        getHandler().post(() -> {
            Bundle bundle = new Bundle();
            bundle.putString("event_source_detail", str);
            TtsFreeDurationManager.getInstance().openUnlockPage(0, false, -1, bundle);
        });
    }


    private void reportQuitReading() {
        try {
            // Read once and shared, so both events carry the same duration: in seconds for
            // quit_reading, and raw for v3_quit_reading.
            long consumeStartTime = consumeStartTime();
            JSONObject properties = new JSONObject();
            properties.put("item_id", getBookKey());
            properties.put("item_type", "book");
            properties.put("chapters_id", getCurChapterId());
            properties.put("is_hide_think", !isIdeaEnabled());
            properties.put("read_progress", getReadProgressPercent());
            properties.put("read_chapters", this.chapChangeCount);
            // These counters reset only after the first event is built. If an earlier put throws,
            // they keep accumulating into the next quit.
            this.chapChangeCount = 0;
            properties.put("is_real_read", adEnabled);
            properties.put("read_time", consumeStartTime / 1000);
            properties.put("is_last_chapter", isLastChapter());
            properties.put("is_first_read", isFirstRead);
            properties.put("added_to_bookstore", isAddedToShelf());
            properties.put("page_add_up", pageAddUpCount);
            SensorsDataHelper.trackWithPageCheck("quit_reading", properties);
            // The page count restarts at 1, not 0.
            pageAddUpCount = 1;
            JSONObject v3Properties = new JSONObject();
            putMainProgressInfo(v3Properties);
            SensorsDataHelper.copyOptFields(v3Properties, properties, "read_progress", "read_chapters", "added_to_bookstore", "is_real_read", "is_hide_think", "is_last_chapter", "is_real_read", "is_first_read", "page_add_up");
            v3Properties.put("read_time", consumeStartTime);
            MineRely.sensorsTrack("v3_quit_reading", v3Properties);
            LOG.APM_E(LOG.DJ_APM_READ_DURATION, "sensorsEventExitRead，退出阅读：\n " + v3Properties.toString());
            reportReadLeave(getCurChapterId());
        } catch (Exception e) {
        }
    }


    private void applyTheme(String themeTag) {
        // Each view is null-checked because any of them may not exist yet. The Lottie asset
        // follows the global night setting, not the theme string.
        ReadTaskProgressManager progressManager = readTaskProgressManager;
        if (progressManager != null) {
            progressManager.updateTheme(themeTag);
        }
        ReadTTSButtonLayout buttonLayout = ttsButtonLayout;
        if (buttonLayout != null) {
            buttonLayout.updateTheme(themeTag);
        }
        GoldCoinView loadingView = goldCoinView;
        if (loadingView != null) {
            loadingView.updateTheme(themeTag);
        }
        LottieAnimationView lottieAnimationView = loadingAnimationView;
        if (lottieAnimationView != null) {
            lottieAnimationView.setAnimation(PluginRely.getEnableNight() ? R.raw.speed_coin_night : R.raw.speed_coin);
        }
    }


    private void checkPeriodicTask() {
        if (PrivilegeSwitch.isPrivilegeSwitchOpen()) {
            // The counter only advances while the privilege switch is open. It resets on every
            // tenth call, whether or not anything is shown.
            this.periodicCheckCounter++;
            if (this.periodicCheckCounter >= AUTO_SCROLL_CHECK_INTERVAL) {
                this.periodicCheckCounter = 0;
                if (!shouldBlockReading(false) && isScrollEffectDisabled()) {
                    suspendAutoScroll();
                    // Avoids stacking a second dialog while one is already showing.
                    if (this.alertDialog2 == null || !this.alertDialog2.isShowing()) {
                        showVipExpiredDialog();
                    }
                }
            }
        }
    }


    private boolean tryOpenWithDelay(int i2) {
        final int requestCode = i2;
        // The unlock page is posted 300 ms later only when reading is not blocked, even if the
        // book is finished.
        boolean shouldBlock = shouldBlockReading(false);
        if (!shouldBlock) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TtsFreeDurationManager.getInstance().openUnlock(0, false, requestCode);
                }
            }, 300);
        }
        // True means the caller is blocked or the book is finished.
        return shouldBlock || isBookFinished();
    }


    private BannerAdManager bannerAdManager;


    boolean showListenGuidePending;


    private boolean audioCheckPending;
//去抖动标志

    private void handleJump(JumpWithRecordInfo info) {

        // The current chapter is recorded before the new URL is opened, while it still describes
        // the old book.
        recordChapterRec();

        openBookFromUrl(info.getUrl());

    }



    final void setupReadMenu(final ReadMenu_Bar readMenu_Bar) {
        final boolean position_by_pages = ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage;
        // The last argument is the number of pages per step: 2 in two-page layout, otherwise 1.
        readMenu_Bar.initWindowReadProgress(layoutCore, position_by_pages, 0, layoutCore.isTwoPage() ? 2 : 1);
        // The position is captured once when the menu is set up. Every seek and chapter button
        // resets the book key to this value, which the "Reset" branch later jumps back to.
        final String position_key = layoutCore.getPosition();
        readMenu_Bar.setListenerChangeSeek(new ProgressChangeListener() {
            @Override
            public void onChange(View v, float chapterIndex) {
                book.setBookKey(position_key);
                if (position_by_pages) {
                    layoutCore.onGotoPage((int) chapterIndex);
                } else {
                    // In percent mode the seek value is divided by 10000 as a float before use, so
                    // 2500 is passed as 0.25.
                    layoutCore.onGotoPercent(chapterIndex / 10000);
                }
                postCheckShowAudio();
                BEvent.event("bkmu1002");
                SensorsDataHelper.trackClick(getBookIdString(), "book", "阅读器操作", "拖动章节");
            }
        });
        readMenu_Bar.setListenerSeekBtnClick(new ListenerSeekBtnClick() {
            @Override
            public void onClick(int pageCur, int direction, boolean headMove, boolean footMoove) {

                book.setBookKey(position_key);
                // Type 10 books differ only in that a head move goes to the next chapter. For
                // every other type it goes to the next page, and a foot move goes to the previous
                // page in both cases.
                if (book.getBookItem().mType != 10) {
                    if (footMoove) {
                        layoutCore.onPrevPage(0, 0);
                    } else if (headMove) {
                        layoutCore.onNextPage(0, 0);
                    } else {
                        // Page mode jumps straight to pageCur + direction. Percent mode only steps
                        // one page by the sign of direction, and a zero direction does nothing.
                        if (position_by_pages) {
                            layoutCore.onGotoPage(pageCur + direction);
                        } else if (direction > 0) {
                            layoutCore.onNextPage(0, 0);
                        } else if (direction < 0) {
                            layoutCore.onPrevPage(0, 0);
                        }
                    }
                } else {
                    if (headMove) {
                        layoutCore.onNextChap();
                    } else if (footMoove) {
                        layoutCore.onPrevPage(0, 0);
                    } else {
                        if (position_by_pages) {
                            layoutCore.onGotoPage(pageCur + direction);
                        } else if (direction > 0) {
                            layoutCore.onNextPage(0, 0);
                        } else if (direction < 0) {
                            layoutCore.onPrevPage(0, 0);
                        }
                    }
                }
            }
        });
        readMenu_Bar.setPreNextClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Called on every pre, next or reset click, before the branch is chosen.
                onBookLoaded();
                final String s = (String) v.getTag();
                // The tag must be a non-null String, or the cast and comparison throw. Tags are
                // matched ignoring case, and unknown tags only reach the tracking call.
                if (s.equalsIgnoreCase("Reset")) {
                    String key = book.getBookKey();
                    if (key != null) {
                        layoutCore.onGotoPosition(key);
                        postCheckShowAudio();
                    }
                    showIdeaGuide(readMenu_Bar);
                } else if (s.equalsIgnoreCase("Pre")) {
                    SensorsDataHelper.trackClick(getBookIdString(), "book", "阅读器操作", "上一章");
                    ChapterStatsReporter.report(getBookIdString(), "previous_chapter");
                    book.setBookKey(position_key);
                    if (!layoutCore.hasPrevChap()) {
                        APP.showToast(R.string.read_pre_Chap_frist);
                    } else {
                        layoutCore.onPrevChap();
                        postCheckShowAudio();
                    }
                    showIdeaGuide(readMenu_Bar);
                } else if (s.equalsIgnoreCase("Next")) {
                    SensorsDataHelper.trackClick(getBookIdString(), "book", "阅读器操作", "下一章");
                    ChapterStatsReporter.report(getBookIdString(), "next_chapter");
                    book.setBookKey(position_key);
                    SubscribeManager.getInstance().setPayParams("CLI_bkmu1001", "ReadMenu");
                    // Unlike "Pre", a successful next-chapter jump does not schedule the audio
                    // check.
                    if (!layoutCore.hasNextChap()) {
                        APP.showToast(R.string.read_next_Chap_last);
                    } else {
                        layoutCore.onNextChap();
                    }
                    showIdeaGuide(readMenu_Bar);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        if (position_by_pages) {
            dividePageCallback = new JNIDividePageCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd() {
                    // 99 marks layout as complete. Smaller values come from onChange as running
                    // page totals.
                    readMenu_Bar.onChangeDivideStatus(99);//排版完成
                    scheduleRestReminder();
                }

                @Override
                public void onChange(int totalpage) {
                    readMenu_Bar.onChangeDivideStatus(totalpage);
                }
            };
        } else {
            dividePageCallback = null;
        }
        navigationCallback = new JNINavigationCallback() {
            @Override
            public void onNavigationSuccess() {
                readMenu_Bar.onChangeDivideStatus(99);//排版完成
            }
        };
    }


    private boolean isReadMenuShowing() {
        // False when no window control exists yet, so callers need no null check.
        return mControl != null && mControl.isShowing(900000000);
    }



    private final void notifyDivideChange(int totalPageNumber) {
        if (dividePageCallback != null) {
            dividePageCallback.onChange(totalPageNumber);
        }
    }


    private void postCheckShowAudio() {
        LOG.D("READING_postCheckShowAudio","postCheckShowAudio");
        // 去抖动：避免快速翻页时累积多个 200ms 后的任务
        if (audioCheckPending || rootLayout == null || !isPageTurnAllowed()) {
            return;
        }
        audioCheckPending = true;
        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Re-checked because page turning may have been disabled during the 200 ms wait.
                // The flag is cleared either way so the next page turn can schedule again.
                if (isPageTurnAllowed()) {
                    updateReadMode(true);
                }
                audioCheckPending = false;
            }
        }, 200);
    }




    final void markReadListenGuideShown() {
        // One-shot: only the first call after the flag is raised writes the preferences and
        // attaches the layout listener.
        if (!showListenGuidePending) {
            return;
        }
        showListenGuidePending = false;
        SPHelperTemp.getInstance().setBoolean("sp_key_is_show_readlisten_guide", false);
        SPHelperTemp.getInstance().setBoolean("guideNew12", true);
        if (readMenuBar.getReanAndListenView() != null) {
            // Skipped when the read-and-listen view does not exist, though the preferences are
            // already written.
            readMenuBar.getReanAndListenView().addOnLayoutChangeListener(getLayoutChangeListener());
        }
    }


    private void initBookViewListeners() {
        if (bookView != null) {
            bookView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves touch events to the view's own handling.
                    return false;
                }
            });
            keyListener = new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Returning false leaves key events unconsumed.
                    return false;
                }
            };
        }
    }


    /**
     * The cache is created lazily. Null comes back both for an unknown index and for an entry
     * whose view has been collected.
     */
    private View getCachedView(int index) {
        if (viewCache == null) {
            viewCache = new SparseArray<>();
        }
        WeakReference<IOrderView> reference = viewCache.get(index);
        if (reference != null) {
            IOrderView orderView = reference.get();
            if (orderView != null) {
                return orderView.getView();
            }
        }
        return null;
    }


    /**
     * 以 Y 轴上的某些 bug 为原因的时候，对书本 UI 更新的 Helper 方法
     */
    public static void reportUpdateNoticeClick(String bookid, String bookName, boolean isOpen) {
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "reading";
        eventMapData.page_name = bookName;
        eventMapData.page_key = bookid;
        eventMapData.cli_res_type = "update_notice";
        SimpleArrayMap map = new ArrayMap<>();
        map.put("type", isOpen ? "open" : "close");
        eventMapData.ext = map;
        Util.clickEvent(eventMapData);
    }


    private void updateStatusBarColor() {
        if (systemBarTint != null)
            systemBarTint.setStatusBarTintColor(ReadMenuAdapter.getTopToolBarBgColor()
            );
    }


    private void hideReadEndLayout() {
        // A status of 0 means already hidden, so repeated calls are no-ops. The initial -1 still
        // goes through the hide path.
        if (readEndStatus == 0) {
            return;
        }
        if (bottomLayout != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams();
            if (params != null) {
                params.bottomMargin = 0;
            }
            bottomLayout.setLayoutParams(params);
            getHelper().updateBottomMargin(params.bottomMargin);
        }

        mAdContainer.setVisibility(View.GONE);

        if (bottomAdView != null) {
            // The old status is passed before it is overwritten with 0 below, so this call must
            // stay ahead of that assignment.
            AdUtil.readEndShowStatusChange(bottomAdView, readEndStatus, 0);
        }

        readEndStatus = 0;
    }


    private void showUnsupportedFontTip(String[] unSupportFonts) {

        if (unSupportFonts == null)
            return;
        // The tip is offered only while all three helpers are null, at most once per day, as
        // tracked by the stored date.
        if (autoScrollHelper == null && brightnessController == null) {
            SPHelperTemp sp = SPHelperTemp.getInstance();
            int lastShow = sp.getInt("showLostFonts", 0);
            if (Util.isToday(lastShow)) {
                return;
            }
            boolean tip = false;
            for (int i = 0; i < unSupportFonts.length; i++) {
                if (!TextUtils.isEmpty(unSupportFonts[i])) {
                    tip = true;
                    break;
                }
            }
            // Shown only if some name is non-empty and no other window is open. The date is saved
            // only when the tip is actually shown.
            if (tip && !mControl.hasShowWindow()) {
                SPHelperTemp.getInstance().setInt("showLostFonts", Util.getCurrDate());
                WindowGravity windowBase = new WindowGravity(getActivity()
                        .getApplicationContext());
                LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());
                View v = inflater.inflate(R.layout.read_fonts_download, null);
                windowBase.setBodyView(v);
                windowBase.setBodyGravity(Gravity.BOTTOM);
                v.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        // The tip window is closed first, and the font plugin opens 300 ms later.
                        mControl.dissmiss(900000004);
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Plugin.startFont(getActivity(), null, 18, isBookFinished());
                            }
                        }, 300);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                windowBase.setButtomBackground(R.drawable.bg_bar_buttom);
                mControl.show(900000004, windowBase);
            }
        }
    }


    /**
     * 阅读页点击埋点
     *
     * @param clickPage 点击资源类型
     */
    private void reportClickEvent(String clickPage) {
        if (book == null || book.getBookItem() == null) {
            return;
        }
        ArrayMap<String, String> ext = new ArrayMap<>();
        ext.put("page_type", "reading");
        ext.put("page_name", book.getBookItem().mName);
        ext.put("page_key", String.valueOf(book.getBookItem().mBookID));
        ext.put("cli_res_type", clickPage);
        BEvent.clickEvent(ext, true, null);
    }



    private void insertAdItem() {
        // A single fee ad item is inserted into the page currently shown.
        JNIAdItem[] items = new JNIAdItem[1];
        items[0] = createFeeAdLifeCycle();
        layoutCore.insertAdItemInCurtPage(items);
    }


    private final void onDividePageStart() {
        if (dividePageCallback != null) {
            dividePageCallback.onStart();
        }
    }



    private void setAdExtras(IAdView adView) {
        if (null == adView) return;
        Bundle bundle = new Bundle();
        bundle.putString("book_id", getBookKey());
        bundle.putString("book_name", getBookName());
        bundle.putBoolean("is_freebook", isPrivileged());
        bundle.putBoolean("is_in_listen_read_mode", isCurrentBookInTts());
        // True when no player fragment instance exists.
        bundle.putBoolean("is_in_tts_page_hide", TTSPlayerFragment.sPlayerFragment == null);//播放器是否消失
        bundle.putLong("read_time", getLastReadDuration());

        bundle.putInt("book_view_id", R.id.fl_insert_ad_container);
        bundle.putInt("param_book_read_end_id", R.id.ad_read_end);
        bundle.putInt("param_show_view_tag_id", R.id.id_tag_ad_page_show);
        bundle.putInt("param_read_page_full_id", R.id.ad_chapter_start);
        bundle.putInt("param_read_page_root_layout_id", R.id.brower_txt_id);
        adView.setExtras(bundle);
    }




    final void dismissWindow(int stringid) {
        mControl.dissmiss(stringid);
    }



    /**
     * JSON errors are ignored, so a failed build sends no event.
     */
    private void sendWindowClickEvent(String button) {
        try {
            JSONObject json = new JSONObject();
            json.put("click_Page", "阅读页");
            json.put("page_type", "阅读页挽留弹窗");
            json.put("block", "window");

            json.put("position", "组件挽留弹窗");

            json.put("button", button);

            SensorsDataHelper.trackEvent("click_Window", json);

        } catch (Exception e) {
        }
    }


    private void startReadDuration(long mFixDelayPause) {

        if (readTimer != null) {
            // 页面已 pause 时不开始计时
            if (isMessageLocked) {
                LOG.D(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]", "innerStartNormalReadDuration,此时页面执行了pause，不执行计时");
                return;
            }
            LOG.D(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]", "当前计时正在进行，调用了start,此时阅读累计计时--" + readTimer.getTodayPlayDuration()
                    + "--isInReading: " + readTimer.isInReading()
                    + (readTimer.isInReading() ? " 逻辑不会真正触发Start " : " ")
                    + "---fixDelayPause is : "
                    + mFixDelayPause);


            // Recorded before the timer starts so the start time matches the first tick's window.
            lastStartTime = System.currentTimeMillis();

            readTimer.setBookId(getBookIdString())
                    .setBookType(bookType)
                    .addChapterId(String.valueOf(getCurChapterId()))
                    .setSource(book.getBookItem().mBookSrc);

            readTimer.start();

            ensureMessageHandler();
            // Any pending tick is dropped first so that repeated starts leave exactly one 210001
            // message queued.
            readDurationHandler.removeMessages(210001);

            // The first tick is shortened so time already spent before the pause counts toward the
            // minute, e.g. a delay of 45000 ms fires after 15000 ms. A delay of zero, a negative
            // delay or one of a minute or more waits the full 60000 ms.
            if (mFixDelayPause > 0 && mFixDelayPause < 60 * 1000) {
                // 补齐 60 秒内停留时间
                long suppleTime = 60000L - mFixDelayPause;
                readDurationHandler.sendEmptyMessageDelayed(210001, suppleTime);
            } else {
                readDurationHandler.sendEmptyMessageDelayed(210001, 60000L);
            }

        }
    }


    private boolean isDictPluginInstalled() {
        // All three must hold: a plugin object, its meta file on disk, and the plugin reporting
        // itself installed.
        return dictPlugin != null && FILE.isExist(PluginUtil.getPlugDir("plugin_dict2") + "plugin.meta") &&
                dictPlugin.isInstall(0.0, false);
    }


    private final void onDivideFinished() {
        layoutCore.onRefreshInfobar();
        if (book.isTextOnly()) {

            String[] unSupportFonts = layoutCore.getUnSupportFonts();
            // Names go through the typeface manager before they are logged and used for the
            // missing-font tip.
            TypefaceManager.getInstance().fixZYFontName(unSupportFonts);
            if (unSupportFonts != null) {
                for (int i = 0; i < unSupportFonts.length; i++) {
                    LOG.E("LOG", "unsp font:" + unSupportFonts[i]);
                }
            }
            showUnsupportedFontTip(unSupportFonts);
        }
        // Exactly one path schedules the rest reminder. The divide callback's onEnd does it in
        // page mode, and in percent mode, where the callback is null, it is scheduled here.
        if (dividePageCallback != null) {
            dividePageCallback.onEnd();
        } else {
            scheduleRestReminder();
        }
        // 分页完成后按章节序号计算一次阅读进度百分比
        if (brightness == -1 && layoutCore.isDividePageFinished()) {
            int total = layoutCore.getCatalogCount();
            if (total > 0) {
                // Runs only once per sentinel value: when brightness is still -1 and layout is
                // done, it becomes the 1-based chapter position as a percentage of the catalog,
                // e.g. lastChapterIndex 4 of 20 entries gives (4 + 1) * 100 / 20 = 25.0. An empty
                // catalog keeps -1 and avoids dividing by zero.
                brightness = (lastChapterIndex + 1) * 100.0f / (total);
            } else {
                brightness = -1;
            }
        }
    }



    final void sendGetItemEvent(String fromAction) {
        try {
            JSONObject json = new JSONObject();
            json.put("item_id", getBookKey());
            json.put("chapters_id", getCurChapterId());
            json.put("position", "阅读页");
            json.put("content", "弹出阅读页菜单");
            json.put("from_action", fromAction);

            SensorsDataHelper.trackEvent("get_Item", json);
        } catch (Exception e) {
        }
    }

    private GoldTask mGoldTask;

    private IAdView mIAdView;

    private PointOutFloatLayout mPointOutFloatLayout;

    public String mPathName;

    private IAdView mBottomAdView;

    public LayoutCore mLayoutCore;

    public ConfigChanger mConfigChanger;

    private ReadUiBean mChapterInfo;

    private BookBrowserDelegate mAutoScrollPresenter;

    private BdRequestParam mAdThirdRequestParam;

    private boolean mFlagN;

    private CommonWindow mCtWindow;

    private WindowWebView mWebView;

    private int mPatchId;

    private PageScroller mPageScroller;

    private boolean mIsDismiss;

    private Rect mRect;

    public BaseBook oBook;

    private AbsWindow mAutoScrollWindow;

    public float mBattery;


    /**
     * Cancelling the chapter progress dialog drops the download task keyed by the tag. It then
     * stops auto scroll and reports the chapter as not loaded.
     */
    class ListenerDownLoadCancel implements APP.ProgressCancelListener {

        @Override
        public void onCancel(Object tag) {
            // The tag is the task key string passed to showProgressDialog, so the cast relies on
            // that.
            ChapterCacheManager.getInstance().cancelTask((String) tag);
            layoutCore.onStopAutoScroll();
            layoutCore.notifyDownLoadChapFinish(false);
        }
    }


    /**
     * Reports the gold task and book to the server. It does nothing when the network is invalid,
     * and the result is only logged.
     */
    private void pushBookTiming() {
        if (NetUtil2.isNetInvalid()) {
            LOG.D("pushBookTimingTask", "NetInvalid() -- EVENT_ON_ERROR");
            return;
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("taskId", goldTask.getTaskId());
        data.put("bookId", getBookKey());
        data.put("usr", Account.getInstance().getUserName());
        // Signing must happen before the map is turned into the query string, or the signature
        // would be missing from the URL.
        BaseAccountHandler.signParams(data);
        String urlStr = URL.appendURLParamNoSign(URL.URL_GOLD_RECOMMEND_BOOK_PUSH);
        urlStr = urlStr + "&" + Util.getUrledParamStr(data);
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int what, Object msg) {
                switch (what) {
                    case 5:
                        // request completed
                        String result = (String) msg;
                        if (!StringUtil.isEmpty(result)) {
                            try {
                                JSONObject json = new JSONObject(result);
                                int code = json.optInt("code");

                                // A code of 0 in the JSON body means success. A body that does not
                                // parse is swallowed, and an empty body is ignored.
                                if (code == 0) {
                                    LOG.D("pushBookTimingTask", "成功");
                                } else {
                                    LOG.D("pushBookTimingTask", "失败--" + code);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        break;
                    case 0:
                        // request failed

                        LOG.D("pushBookTimingTask", "EVENT_ON_ERROR");

                        break;
                }
            }
        });
        channel.getUrlString(urlStr);
    }


    /**
     * Builds the third-party ad parameters and applies them to both the top and the bottom ad
     * views.
     */
    private void setAdRequestParams() {
        if (mAdThirdRequestParam == null) {
            mAdThirdRequestParam = new BdRequestParam();
        }

        String bookName = getBookName();
        if (!TextUtils.isEmpty(getChapterName())) {
            // For a book "A" with chapter "B" the name becomes "A/B". When the chapter name is
            // empty, the book name is sent alone.
            bookName = bookName + "/" + getChapterName();
        }

        String bookId = getBookIdString();
        // An index of -1 means no chapter is known. Otherwise book 123 at chapter 4 gives "123/4".
        if (getCurChapterId() != -1) {
            bookId = bookId + "/" + getCurChapterId();
        }

        mAdThirdRequestParam.setBookName(bookName);
        mAdThirdRequestParam.setBookId(bookId);

        if (chapterInfo != null) {
            mAdThirdRequestParam.setCategory(chapterInfo.getCategory());
            mAdThirdRequestParam.setSubCategory(chapterInfo.getSubCategory());
            mAdThirdRequestParam.setLabel(chapterInfo.getLabel());
        }

        StringBuilder id = new StringBuilder();
        StringBuilder book = new StringBuilder();

        // the first five books on the shelf
        CopyOnWriteArrayList<BookShelfBook> books = BookshelfSyncManager.getInstance().getAllBooks();
        // At most five shelf books are joined with "/" and no trailing separator. Books X, Y, Z
        // give "X/Y/Z", and an empty shelf gives empty strings.
        int size = Math.min(5, books.size());
        for (int i = 0; i < size; i++) {
            BookShelfBook shelfBook = books.get(i);
            id.append(shelfBook.bookId);
            book.append(shelfBook.bookName);
            if (i < size - 1) {
                id.append("/");
                book.append("/");
            }
        }

        mAdThirdRequestParam.setShelfBookIds(id.toString());
        mAdThirdRequestParam.setShelfBookNames(book.toString());

        AdUtil.setBDRequestParam(adView, mAdThirdRequestParam);
        AdUtil.setBDRequestParam(bottomAdView, mAdThirdRequestParam);
    }


    /**
     * Any failure while building or sending the event is silently dropped.
     */
    private void reportCommentEvent(String commentType, String type) {
        try {
            JSONObject object = new JSONObject();
            object.put("$is_first_time", true);
            object.put("comment_resouce", commentType);
            object.put("chapters_id", getCurChapterId());
            object.put("item_type", "book");
            object.put("item_id", getBookKey());
            SensorsDataHelper.trackWithPageCheck(type, object);
        } catch (Exception e) {
        }
    }


    final void openClubDetail(BookBrowserAudioBean audioBean) {
        String url = "plugin://pluginwebdiff_djbookstore/ClubDetailFragment?id=" + audioBean.bookId + "&name=" + audioBean.bookName + "&reqType=26&tryPlay=" + audioBean.canAutoPlay();
        PageRouter.startPageForResultWithNew(getActivity(), url, null, -1, true);
    }


    /**
     * Serialized books take their own chapter path. Otherwise a chapter file already on disk is
     * appended straight into the layout core, and a missing one is downloaded behind a cancellable
     * progress dialog.
     */
    private final void downChapByScroll(int bookId, int chapCurrID) {
        LOG.E("LOG", "CHapID:" + chapCurrID);
        if (isSerializedBook()) {
            turnSerializedEpubChapter(bookId, chapCurrID);
        } else {
            String chapFileName = PATH.getChapPathName(bookId, chapCurrID);
            boolean isFileExist = FILE.isExist(chapFileName);
            if (isFileExist) {
                ZLError error = new ZLError();
                boolean b = layoutCore.appendChap(chapFileName,
                        book.getBookItem().mType, error);
                // The layout core is told the outcome on success and on failure, so it never waits
                // on a chapter that was not appended.
                layoutCore.notifyDownLoadChapFinish(b);
                // Failed appends are reported only for real book files, and code 205 is left out
                // of the report.
                if (BookFileChecker.isBookFile(bookPath) && !b) {
                    if (error.code != 205) {
                        ArrayMap<String, String> arrayMap = new ArrayMap<>();
                        arrayMap.put("book_id", getBookIdString());
                        arrayMap.put("bookPath", bookPath);
                        // If a ".error" copy of the chapter exists, that path is reported instead
                        // of the plain one.
                        chapFileName = FILE.isExist(chapFileName + ".error") ? chapFileName + ".error" : chapFileName;
                        arrayMap.put("chapPath", chapFileName);
                        arrayMap.put("scene_reason_code", String.valueOf(error.code));
                        arrayMap.put("error_msg", "on onJNIEventDownChapByScroll::" + error.toString());
                        arrayMap.put("scene_reason", String.valueOf(4));
                        ReportManager.report(ReportField.OPEN_BOOK, arrayMap);
                    }
                }
            } else {
                // With no network (type -1) nothing is queued. Auto scroll is stopped and the
                // failure is reported so paging does not hang.
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.chapter_accept_fail);
                    layoutCore.onStopAutoScroll();
                    layoutCore.notifyDownLoadChapFinish(false);
                } else {
                    // The chapter id is kept in mPatchId before downloading. Any running task for
                    // the same file is cancelled first, so only one download per chapter is live.
                    mPatchId = chapCurrID;
                    ChapterCacheManager.getInstance().setBookLimit(bookId, 1);
                    ChapterCacheManager.getInstance().cancelTask(chapFileName);
                    String taskKey = ChapterCacheManager.getInstance().requestChapter(bookId, chapCurrID,
                            0);
                    // The task key returned by requestChapter becomes the dialog tag, and
                    // ListenerDownLoadCancel uses it to cancel that exact task.
                    showProgressDialog(APP.getString(R.string.tip_book_chap_loading),
                            new ListenerDownLoadCancel(), taskKey);
                }
            }
        }
    }


    final void putMainProgressInfo(JSONObject content) throws JSONException {
        int chapIndex = getChapIndexForUi();
        content.put("main_item_id", getBookIdString());
        content.put("main_chapter", chapIndex);
        // The chapter remainder is multiplied by 100, so 0.25 is sent as 25.0.
        content.put("main_chapter_remain", mPresenter.getChapterRatio(chapIndex) * 100.0f);
        content.put("main_progress", mBattery);
        content.put("main_user_deepth", MineRely.getTodayReadDepth());
    }


    /**
     * 初始化屏幕方向菜单
     */
    private void initScreenOrientationMenu(WindowReadType windowReadType) {
        // The label offers the other orientation: portrait shows the horizontal option, and
        // landscape shows the vertical one.
        boolean isPortrait = activity.isScreenPortrait();
        int res = R.drawable.menu_screen_icon_h;
        // The VIP icon variant is used while reading would be blocked.
        if (shouldBlockReading(false)) {
            res = R.drawable.menu_screen_icon_h_vip;
        }
        String string = APP.getString(isPortrait ? R.string.dialog_menu_read_screen_H : R.string.dialog_menu_read_screen_V);
        windowReadType.setAdjustScreenStatus(isPortrait, res, string);
        int theme = ConfigMgr.getInstance().getReadConfig().mBookEffectMode;
        windowReadType.setPageItemSelector(theme);
    }


    /**
     * Null-safe: with no delegate, auto scroll counts as inactive.
     */
    private boolean isAutoScrollActive() {
        return layoutCore != null && layoutCore.mIsAutoScrolling;
    }


    /**
     * Clicks that come too fast are ignored. Action 1 turns to the previous page, 2 opens the
     * menu, and 3 turns to the next page; any other value does nothing.
     */
    private void onPageTurnClick(int action) {
        if (Util.inQuickClick()) return;
        {
            if (action == 1) {
                // 上一页
                if (layoutCore != null) {
                    layoutCore.onPrevPage(0, 0);
                }
            } else if (action == 2) {
                // 菜单
                openMenuFromCenter();
            } else if (action == 3) {
                // 下一页
                if (layoutCore != null) {
                    layoutCore.onNextPage(0, 0);
                }
            }
        }
    }


    // same as downChapByScroll, but auto scrolling is left untouched when there is no network
    private final void downChapByTts(int bookId, int chapCurrID) {
        LOG.E("LOG", "CHapID:" + chapCurrID);
        if (isSerializedBook()) {
            turnSerializedEpubChapter(bookId, chapCurrID);
        } else {
            String chapFileName = PATH.getChapPathName(bookId, chapCurrID);
            boolean isFileExist = FILE.isExist(chapFileName);
            if (isFileExist) {
                ZLError error = new ZLError();
                boolean b = layoutCore.appendChap(chapFileName,
                        book.getBookItem().mType, error);
                layoutCore.notifyDownLoadChapFinish(b);
                if (BookFileChecker.isBookFile(bookPath) && !b) {
                    if (error.code != 205) {
                        ArrayMap<String, String> arrayMap = new ArrayMap<>();
                        arrayMap.put("book_id", getBookIdString());
                        arrayMap.put("bookPath", bookPath);
                        chapFileName = FILE.isExist(chapFileName + ".error") ? chapFileName + ".error" : chapFileName;
                        arrayMap.put("chapPath", chapFileName);
                        arrayMap.put("scene_reason_code", String.valueOf(error.code));
                        arrayMap.put("error_msg", "on onJNIEventDownChapByTTS::" + error.toString());
                        arrayMap.put("scene_reason", String.valueOf(4));
                        ReportManager.report(ReportField.OPEN_BOOK, arrayMap);
                    }
                }
            } else {
                // Unlike downChapByScroll, a missing network only shows a toast. Auto scroll is
                // not stopped and notifyDownLoadChapFinish is not called here.
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.chapter_accept_fail);
                } else {
                    mPatchId = chapCurrID;
                    ChapterCacheManager.getInstance().setBookLimit(bookId, 1);
                    ChapterCacheManager.getInstance().cancelTask(chapFileName);
                    String taskKey = ChapterCacheManager.getInstance().requestChapter(bookId, chapCurrID,
                            0);
                    showProgressDialog(APP.getString(R.string.tip_book_chap_loading),
                            new ListenerDownLoadCancel(), taskKey);
                }
            }
        }
    }


    /**
     * The window is detached only when it has a parent. The references and the BookCityManager
     * callback are cleared even when no window exists.
     */
    private void removeCityWindow() {
        if (mCtWindow != null) {
            ViewGroup vg = (ViewGroup) mCtWindow.getParent();
            if (vg != null) {
                vg.removeView(mCtWindow);
            }
        }

        mCtWindow = null;
        mWebView = null;
        BookCityManager.getInstance().setCallback(null);
    }


    /**
     * Auto scroll is suspended while this window is open. It is resumed only from onClosed, and
     * only when the closing window is this one, so opening another window does not restart
     * scrolling.
     */
    private void showAutoScrollWindow() {
        layoutCore.onSuspendAutoScroll();
        final WindowAutoScroll autoScroll = new WindowAutoScroll(getActivity().getApplicationContext());
        mAutoScrollWindow = autoScroll;
        // The slider runs opposite to the stored speed: position = 101 - mAutoScrollSpeed, so a
        // stored 100 shows as 1 and a stored 1 shows as 100. changeSpeed applies the same 101 - x
        // mapping to turn the slider value back into a speed.
        autoScroll.init(100, 1, 101 - ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed);
        autoScroll.setListenerAutoScroll(new ListenerAutoScroll() {

            @Override
            public void changeScrollStatus(boolean isCancel) {
                layoutCore.onStopAutoScroll();
                autoScroll.close();

                try {
                    BEvent.event("bkmu0802");
                    ArrayMap<String, String> args = new ArrayMap<String, String>();
                    args.put("tg", String.valueOf(0));
                    args.put("val", String.valueOf(ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed));
                    BEvent.event("bkmu08", args);
                } catch (Exception ex) {
                }
            }

            @Override
            public void changeSpeed(int type, int changeValue) {
                int curValue = 101 - type;
                configChanger.autoScrollSpeedTo(curValue);
                layoutCore.setConfigScrollSpeed(curValue);
                // 1 = speed up, -1 = speed down
                if (changeValue == 1 || changeValue == -1) {
                    if (book != null && book.getBookItem() != null)
                        BehaviorLogger.trackClick("reading", book.getBookItem().mName, "" + book.getBookItem().mBookID, changeValue == 1 ? "add" : "reduce", changeValue == 1 ? "加速" : "减速", "window", "自动翻页弹窗", null);
                }
            }
        });
        autoScroll.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int id) {
                if (autoScroll.getId() == id) {
                    layoutCore.onResumeAutoScroll();
                }
                // Cleared for every close, matching id or not, so mAutoScrollWindow never points
                // at a closed window.
                mAutoScrollWindow = null;
            }

            @Override
            public void onOpened(int id) {
            }
        });
        final SharedPreferences sPrefs = APP.getAppContext().getSharedPreferences("ReadSetting", APP.getPreferenceMode());
        autoScroll.setAutoScrollListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                // toggle between the two auto scroll modes
                int nowMode = sPrefs.getInt("AutoScrollMode", 0) == 0 ? 1 : 0;
                {
                    ArrayMap<String, String> args = new ArrayMap<String, String>();
                    args.put("set", nowMode == 0 ? "2" : "1");
                    BEvent.event("autoflipMode", args);
                }
                // The order matters. The new mode is saved, handed to the layout core, and the
                // effect is reloaded before the label is updated and the window is dismissed.
                configChanger.autoScrollEffectTo(nowMode);
                layoutCore.setConfigScrollMode(nowMode);
                layoutCore.reloadScrollEffect();
                autoScroll.setAutoScrollText(nowMode);
                // The window is closed right after the mode change, and onClosed then resumes
                // scrolling.
                mControl.dissmiss(autoScroll.getId());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // Window id 900000001 is the id the close listener compares against.
        mControl.show(900000001, autoScroll);
        // The label is set from the saved mode after show(), so it reflects the mode stored in
        // "ReadSetting".
        autoScroll.setAutoScrollText(sPrefs.getInt("AutoScrollMode", 0));
    }


    /**
     * Defaults to true. Only privileged books ask Util.hasNeedDownChap whether a download is
     * needed.
     */
    final boolean needDownChapter() {
        boolean result = true;
        if (isPrivileged()) {
            result = Util.hasNeedDownChap(book);
        }
        return result;
    }


    private DictPlugin dictPlugin2;

    boolean isPendingChapLoad;


    private AbsWindow brightWindow;


    private BookTypeManager coreLoader;

    private boolean stateFlag;

    private boolean drmPassed;

    private String extraText;



    @SensorsDataInstrumented
    private void onBookClickSendMessage(View v) {
        Handler browserHandler = getHandler();
        // The message is skipped when no handler is available, but the click is always tracked.
        if (browserHandler != null) {
            Message msg = browserHandler.obtainMessage();
            msg.what = 90200;
            msg.arg1 = 1;
            browserHandler.sendMessage(msg);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * Returns null for a null or empty array. Entries that do not parse become -1, so the result
     * keeps the input's length and positions, e.g. {"3", "x", " 7"} gives {3, -1, 7}.
     */
    private static int[] parseIntArray(String[] s) {
        if (s == null || s.length == 0)
            return null;
        int[] ret = new int[s.length];
        for (int i = 0; i < s.length; i++) {
            try {
                ret[i] = Integer.parseInt(s[i].trim());
            } catch (NumberFormatException e) {
                ret[i] = -1;
            }
        }
        return ret;
    }


    private int getChapIndexForUi() {
        if (isBookOpened) {
            return getCurChapterId();
        } else {
            // Before the book is open, a stored index of 0 counts as unknown, and the chapter is
            // taken from the read position instead.
            int chapIndex = book.getBookItem().mCurChapIndex;
            if (chapIndex == 0) {
                int index = core.getPositionChapIndex(book.getReadPosition());
                if (index >= 0) {
                    // The core index is 0-based while this one is 1-based, so core index 4 gives
                    // 5. A negative index leaves 0.
                    chapIndex = index + 1;
                }
            }
            return chapIndex;
        }
    }



    /**
     * The checks run in order: placement page, locked fee page, HTML fee page, then a book that
     * failed to open. The first match blocks TTS.
     */
    private boolean checkTtsAvailable() {
        if (isToufangHtml()) {
            //投放页
            return false;
        }
        if (isFeeLocked()) {
            //清除FEE缓存
            if (BookBrowserPresenter.FEE_ORDER_CACHE != null) {
                // The order cache is cleared so the purchase below does not reuse earlier order
                // data.
                BookBrowserPresenter.FEE_ORDER_CACHE.clear();
            }
            // getCurChapIndex() is shifted by one to the 1-based index buyChapter takes.
            int chapIndex = book.getCurChapIndex() + 1;
            isPendingChapLoad = true;
            buyChapter(chapIndex, true);
            return false;
        }

        if (layoutCore.isHtmlFeePageCur()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("TTS", "当前页不支持语音朗读，isHtmlFeePageCur,不支持tts");
            }
            APP.showToast(R.string.book_pre_read_tts);
            return false;
        }
        // Read into a local so the null check and the call use the same reference.
        BaseBook book = this.book;
        if (book != null && !book.isOpenOk()) {
            APP.showToast(R.string.book_forbiden_tts);
            return false;
        }
        return true;
    }


    private void initFromPending() {
        // An already open book is torn down first: its file is deleted, its MainView is removed,
        // then its core is closed. Only after that are the loader's core, book and path taken
        // over.
        if (isBookOpened) {
            FILE.deleteFileSafe(bookPath);
            if (bookView.getChildAt(0) instanceof MainView) {
                bookView.removeView(bookView.getChildAt(0));
            }
            layoutCore.close();
        }
        isActive = true;
        layoutCore = coreLoader.layoutCore;
        book = coreLoader.book;
        bookPath = coreLoader.bookPath;
        bookId = String.valueOf(book.getBookItem().mBookID);
        // Loader messages are routed into this fragment's handleMessage.
        coreLoader.setMessageCallback(new BookTypeManager.MessageCallback() {
            @Override
            public void onMessage(Message msg) {
                handleMessage(msg);
            }
        });
        initReader();
    }


    private final void downloadDrmTimestamp() {
        LOG.E("LOG", "down DRM TimeStamp");

        int netType = DeviceInfor.getNetTypeImmediately(APP.getAppContext());
        // With no network, only the phone clock can be applied.
        if (netType == -1) {
            checkDrmTime(null, "NET_TYPE_INVALID=true");
            return;
        }
        if (drmPassed) {
            finishWithCode(7);
            getHandler().sendEmptyMessage(406);
            return;
        }

        DRMHelper drmUtil = new DRMHelper();
        drmUtil.setCallback(new TimeStampCallback() {

            @Override
            public void onComplete(final String timeStamp) {
                // Both callbacks post to the main thread before touching drmPassed or the handler.
                IreaderApplication.getInstance().runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        drmPassed = checkDrmTime(timeStamp, "onComplete");
                    }

                });
            }

            @Override
            public void onError(final String error) {
                IreaderApplication.getInstance().runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(error)) {
                            return;
                        }
                        // Long errors are cut to their first 500 characters, so a 2000-character
                        // error is reported as 500.
                        checkDrmTime(null, "onError=" + (error.length() > 500 ? error.substring(0, 500) : error));
                    }

                });
            }

        });
        drmUtil.getTimeStamp();
    }


    /**
     * Applies the server timestamp first and falls back to the phone clock only when no timestamp
     * came or the core rejected it. The check fails only if both are non-zero. Either one
     * succeeding makes it return true.
     */
    private boolean checkDrmTime(String timeStamp, String error) {

        int resultTime = -1, resultPhone = -1;
        String ret = "";
        if (!StringUtil.isEmpty(timeStamp)) {
            resultTime = core.setMemTime(timeStamp);
            if (resultTime != 0)
                ret = "setMemTime=" + resultTime + ",timeStamp=" + timeStamp;
        }
        // Also reached when the timestamp is empty, because resultTime keeps its initial -1.
        if (resultTime != 0) {
            // The core takes seconds, not milliseconds, e.g. 1700000000123 ms becomes 1700000000.
            long curTime = System.currentTimeMillis() / 1000;

            resultPhone = core.setPhoneCurtTime(curTime);
            if (resultPhone != 0)
                ret += " ; setPhoneCurtTime=" + resultPhone + ",curTime=" + curTime;
        }

        // On failure the reader is finished with code 7 before the report is built, so the report
        // never delays closing.
        if (resultTime != 0 && resultPhone != 0) {
            finishWithCode(7);
            getHandler().sendEmptyMessage(406);
            ret += " ; SPtime=" + SPHelper.getInstance().getString("DRM_CORE_PREFIX_EpubServiceTime", "") + " ; " + error;

            ArrayMap<String, String> map = new ArrayMap<String, String>();
            map.put("book_id", getBookIdString());
            map.put("bookPath", bookPath);
            map.put("error_msg", ret);
            map.put("scene_reason", String.valueOf(8));
            // "0" is sent once the book is open and "1" before. An opened book goes to the silent
            // uploader, an unopened one to the open-book report.
            map.put("isOpenBook", isBookOpened ? "0" : "1");
            if (isBookOpened) {
                OpenBookSilentUploader.getInstance().postUpload(map);
            } else {
                ReportManager.report(ReportField.OPEN_BOOK, map);
            }
        } else {
            // Serialized books only reset the page flip, and only before the book is open. Other
            // books get message 410.
            if (isSerializedBook()) {
                if (!isBookOpened) {
                    resetFlip();
                }
            } else
                getHandler().sendEmptyMessage(410);
        }
        return resultTime == 0 || resultPhone == 0;
    }


    /**
     * Does nothing while no layout core exists.
     */
    private void setKeyTouchEnabled(boolean b) {
        if (layoutCore == null)
            return;
        layoutCore.setConfigEnableKeyTouchEvent(b);
    }


    private void setupBrightnessWindow(final WindowReadBright windowBrightness) {
        windowBrightness.isImmersive = isImmersiveMode();
        windowBrightness.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int id) {
            }

            @Override
            public void onClosed(int id) {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        });
        boolean brightnessAuto;
        float tempBrightness;

        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            brightnessAuto = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            tempBrightness = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
        } else {
            brightnessAuto = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            tempBrightness = ConfigMgr.getInstance().getReadConfig().mBrightness;
        }
        // Brightness is kept as a fraction and the window works in whole percent, so 0.45 becomes
        // 45.
        windowBrightness.init(100, 10, (int) (tempBrightness * 100), 1, brightnessAuto);
        // The night flag follows the theme name prefix, not isNightMode(). The read style is
        // recorded only in day mode.
        boolean isNightChanged = ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian");
        ConfigMgr.getInstance().getGeneralConfig().changeNight(isNightChanged);
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
        }
        windowBrightness.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ArrayMap<String, String> arrayMap = new ArrayMap<>();
                // "tg" records the state being switched to: "1" when protect-eyes was off.
                arrayMap.put("tg", ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "0" : "1");
                arrayMap.put("pos", "2");
                BEvent.event("mu05080101", arrayMap);
                Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);
                // The icon and colour are chosen after the toggle, from the new protect-eyes
                // value.
                if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
                    windowBrightness.setEyeProctectBg(R.drawable.menu_eyes_icon2, "#888bb900");
                } else {
                    windowBrightness.setEyeProctectBg(R.drawable.menu_eyes_icon1, "#666666");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        windowBrightness.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mControl.dissmiss(windowBrightness.getId());
                Intent intent = new Intent(getActivity(), ActivitySettingProtectEyes.class);
                APP.startActivity(intent);
                Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
                return false;
            }
        });

    }



    private void loadChapterQuiet(int chap) {
        setHighlightColor(chap, true);
    }



    private void showBrightnessWindow() {
        final WindowReadBrightNew windowBrightness = new WindowReadBrightNew(getActivity());
        // Kept in brightWindow only while shown; onClosed sets it back to null.
        this.brightWindow = windowBrightness;
        windowBrightness.isImmersive = isImmersiveMode();
        windowBrightness.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int id) {
            }

            @Override
            public void onClosed(int id) {
                SystemBarUtil.closeNavigationBar(getActivity());
                // A click event is reported only if the brightness changed while the window was
                // open. The flag is cleared so the next opening starts fresh.
                if (brightnessChanged) {
                    brightnessChanged = false;
                    Map<String, String> map = new ArrayMap<>();
                    map.put("bar", "mutil");
                    map.put("page_type", "reading");
                    map.put("cli_res_type", "change_brightness");
                    map.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
                    map.put("book_type", bookType);
                    BEvent.clickEvent(map, true, null);
                }
                brightWindow = null;
            }
        });

        boolean brightnessAuto;
        float tempBrightness;

        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            brightnessAuto = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            tempBrightness = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
        } else {
            brightnessAuto = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            tempBrightness = ConfigMgr.getInstance().getReadConfig().mBrightness;
        }
        windowBrightness.init(100, 10, (int) (tempBrightness * 100), 1, brightnessAuto, true);
        boolean isNightChanged = ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian");
        ConfigMgr.getInstance().getGeneralConfig().changeNight(isNightChanged);
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
        }
        mControl.show(900000001, windowBrightness);
    }


    /**
     * Acts only while bookLockedByCoupon is set. A call made while brightnessChanging is set
     * clears just that flag, and a later call clears the lock.
     */
    private void resetBrightnessFlags() {
        if (bookLockedByCoupon) {
            if (brightnessChanging) {
                brightnessChanging = false;
            } else {
                bookLockedByCoupon = false;
            }
        }
    }


    private boolean isDictPluginInstalled2() {
        // Needs the plugin object, its plugin.meta file on disk, and isInstall to agree.
        return (dictPlugin2 != null && FILE.isExist(PluginUtil.getPlugDir("plugin_dict") + "plugin.meta")
                && dictPlugin2.isInstall(0.0, false));
    }



    class DownloadCancelListener implements APP.DialogCancelListener {
        @Override
        public void onCancel(Object extra) {
            // extra is the chapter path passed to showProgressDialog. Cancelling stops auto scroll
            // and tells the core the chapter did not arrive.
            ChapterCacheManager.getInstance().cancelTask((String) extra);
            layoutCore.onStopAutoScroll();
            layoutCore.notifyDownLoadChapFinish(false);
        }

    }



    private final void downloadChapByTurn(int curPos, int chapId) {
        LOG.I("GZGZ_FEE", "onJNIEventDownChapByTurn,chapId=" + curPos + "chapId=" + chapId);
        // Serialized books turn chapters their own way and never use the cached chapter file.
        if (isSerializedBook()) {
            turnSerializedEpubChapter(curPos, chapId);
            return;
        }
        String path = PATH.getChapPathName(curPos, chapId);
        if (FILE.isExist(path)) {
            ZLError error = new ZLError();
            // A chapter already on disk is appended at once, and the core learns the result either
            // way.
            boolean finish = layoutCore.appendChap(path, book.getBookItem().mType, error);
            layoutCore.notifyDownLoadChapFinish(finish);
            if (BookFileChecker.isBookFile(bookPath)) {
                // Only book files report failures, and error code 205 is never reported. When a
                // .error copy of the chapter exists, its path is sent instead.
                if (!finish && error.code != 205) {
                    ArrayMap<String, String> extMap = new ArrayMap<>();
                    extMap.put("book_id", getBookIdString());
                    extMap.put("bookPath", bookPath);
                    extMap.put("chapPath", FILE.isExist(path + ".error") ? path + ".error" : path);
                    extMap.put("scene_reason_code", String.valueOf(error.code));
                    extMap.put("error_msg", "on onJNIEventDownChapByTurn::" + error.toString());
                    extMap.put("scene_reason", String.valueOf(4));
                    ReportManager.report(ReportField.OPEN_BOOK, extMap);
                }
            }
        } else {
            // Remembered so the reply to the request can be matched to this chapter.
            pendingChapId = chapId;
            // Any download already running for the same path is cancelled before it is requested
            // again.
            ChapterCacheManager.getInstance().cancelTask(path);
            ChapterCacheManager.getInstance().requestChapter(curPos, chapId, 0);
            showProgressDialog(APP.getString(R.string.tip_book_chap_loading),
                    new DownloadCancelListener(), path);
        }
    }

    private WindowBase extraWindow;


    /**
     * Shows nothing unless layouts, themes and styles all have at least one entry. The default
     * layout passed to the window is 0 when the book has no preset layout, 2 for a vertical preset
     * and 1 for a horizontal one.
     */
    private void showFontWindow() {
        if (ConfigMgr.getInstance().getLayouts().size() == 0 || ConfigMgr.getInstance().getThemes().size() == 0 || ConfigMgr.getInstance().getStyles().size() == 0) {
            return;
        }
        final WindowReadFont wBubble;
        int defaultLayout = 0;
        if (book.hasPresetLayout()) {
            if (book.isPresetLayoutVertical()) {
                defaultLayout = 2;
            } else {
                defaultLayout = 1;
            }
        }
        wBubble = new WindowReadFont(getActivity(), book, layoutCore.getLanguageMode(), defaultLayout);
        wBubble.setBookVip(isBookFinished());
        windowBase = wBubble;
        String strIndex = configChanger.getRenderConfig().getFontFamily();
        // This id is passed to mControl.show. The listeners below dismiss the window by the same
        // literal, so the two must stay equal.
        int i = 900000001;
        if (strIndex != null) {
            strIndex.equals("");
        }
        wBubble.isImmersive = isImmersiveMode();
        wBubble.setListener(configChanger.getRenderConfig().getFontSize(), new ListenerFont() {

            @Override
            public boolean changeHVLayout(boolean vertical) {
                if (book != null) {
                    if (book.getFixedLayoutType() != 0) {
                        APP.showToast(R.string.book_forbiden_layout_type_change);
                        return false;
                    }
                }
                Map<String, String> pv = new ArrayMap<>();
                pv.put("tg", String.valueOf(vertical ? 0 : 1));
                BEvent.event("verTyp", pv, false);
                configChanger.changeHVLayout(vertical);
                // The field and the highlighter are both updated here so that they match the
                // layout just applied.
                isVertical = vertical;
                if (highLighter != null) {
                    highLighter.setIsVertical(isVertical);
                }

                // 3D page-turn effect has to be reloaded after the layout changes
                if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
                    // The effect mode is set again before the reload, so the reload uses the
                    // current mode.
                    layoutCore.setConfigEffectMode(ConfigMgr.getInstance().getReadConfig().mBookEffectMode);
                    layoutCore.reloadTurnEffect();
                }
                // Any search in progress is reset after the relayout.
                if (searcher != null) {
                    searcher.reset();
                }

                return true;
            }

            @Override
            public boolean changeLanguage(boolean isSc) {
                // Returns false with a toast when the book does not allow a language change. The
                // event tag is 0 when isSc is true and 1 otherwise.
                if (book != null) {
                    if (!book.canChangeLanguage()) {
                        APP.showToast(R.string.book_forbiden_fjc);
                        return false;
                    }
                }
                Map<String, String> pv = new ArrayMap<>();
                pv.put("bid", String.valueOf(book.getBookItem().mBookID));
                pv.put("tg", String.valueOf(isSc ? 0 : 1));
                BEvent.event("bkmu060302", pv, false);
                configChanger.changeLauguage(isSc);

                if (searcher != null) {
                    searcher.reset();
                }

                return true;
            }

            @Override
            public void onChangeFontSize(int value) {
                configChanger.sizeTo(value);
                Map<String, String> pv = new ArrayMap<>();
                pv.put("val", String.valueOf(value));
                BEvent.event("bkmu0501", pv, false);
            }

            @Override
            public void gotoSettings() {// 其他设置
                mControl.dissmiss(wBubble.getId());
                openReadSettings();
            }

            @Override
            public void onChangeFont(String path) {
            }

            @Override
            public void tryLoadFont() {
                // The window is dismissed first. The font plugin is then started 300 ms later on
                // the fragment handler.
                mControl.dissmiss(900000001);
                getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        BEvent.event("more_fonts", 2);
                        Plugin.startFont(getActivity(), null, 18, isBookFinished());
                    }
                }, 300L);

            }
        });
        wBubble.setUserSet(ConfigMgr.getInstance().getReadConfig().mUseTheme, ConfigMgr.getInstance().getReadConfig().mUseLayout, ConfigMgr.getInstance().getReadConfig().mUseStyle);
        wBubble.setSummaryMap(ConfigMgr.getInstance().getThemes(), ConfigMgr.getInstance().getStyles(), ConfigMgr.getInstance().getLayouts());
        wBubble.setListenerStyleItem(new ExtensionItemListener() {

            @Override
            public boolean onItemSelected(final ThemeEntry entry, int actionType) {
                if (entry == null) {
                    return false;
                }
                if (actionType == 1) {
                    // A privileged theme other than "theme_user" needs tryOpenWithDelay(-1) to
                    // succeed. Otherwise the window is closed and the selection is rejected.
                    if (entry.isVip && !entry.themeKey.equalsIgnoreCase("theme_user") && !tryOpenWithDelay(-1)) {
                        mControl.dissmiss(900000001);
                        return false;
                    }
                    // The theme change runs inside the snapshot fade-out. Both branches then apply
                    // the background and refresh the fee page with -2.
                    fadeOutPageSnapshot(new Runnable() {

                        @Override
                        public void run() {
                            if (entry.themeKey.equalsIgnoreCase("theme_user")) {
                                showCustomBackgroundTheme();
                                EventMapData data = new EventMapData();
                                data.page_type = "reading";
                                data.page_name = "书籍阅读页";
                                data.page_key = getBookIdString();
                                data.cli_res_type = "background";
                                Util.clickEvent(data);
                            } else {
                                configChanger.themeTo(entry.themeKey, isCurrentBookLocked());
                                // Theme keys starting with "theme_bg_yejian" switch reading into
                                // night mode. Any other theme records the read config's current
                                // theme and turns night mode off.
                                if (entry.themeKey.startsWith("theme_bg_yejian")) {
                                    ConfigMgr.getInstance().getReadConfig().changeReadNight(entry.themeKey);
                                    ConfigMgr.getInstance().getGeneralConfig().changeNight(true);
                                } else {
                                    ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                                    ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
                                }
                                Map<String, String> pv = new ArrayMap<>();
                                pv.put("val", entry.themeKey);
                                BEvent.event("bkmu0601", pv, false);
                            }
                            applyThemeTag(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(), configChanger.getRenderConfig().getBgImgPath());
                            refreshFeeHtml(-2);
                        }
                    });

                } else if (actionType == 2) {
                    if (entry.themeKey.equalsIgnoreCase("theme_user")) {
                        showCustomDistanceWindow(entry);
                        EventMapData data = new EventMapData();
                        data.page_type = "reading";
                        data.page_name = "书籍阅读页";
                        data.page_key = getBookIdString();
                        data.cli_res_type = "distance";
                        Util.clickEvent(data);
                    } else {
                        // Choosing a style also applies the layout paired with it, with 0 as the
                        // second argument.
                        configChanger.styleTo(entry.themeKey);
                        ThemeEntry layout = wBubble.getStyle2Layout(entry.themeKey);
                        configChanger.layoutTo(layout.themeKey, 0, isCurrentBookLocked());
                        Map<String, String> pv = new ArrayMap<>();
                        pv.put("val", entry.themeKey);
                        BEvent.event("bkmu0604", pv, false);
                    }

                }
                return true;
            }
        });
        wBubble.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onOpened(int windowId) {
            }

            @Override
            public void onClosed(int windowId) {
                // A brightness change made while the window was open is reported once, on close,
                // and the flag is then cleared.
                if (brightnessChanged) {
                    brightnessChanged = false;
                    Map<String, String> labelMap = new ArrayMap<>();
                    labelMap.put("bar", "mutil");
                    labelMap.put("page_type", "reading");
                    labelMap.put("cli_res_type", "change_brightness");
                    labelMap.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
                    labelMap.put("book_type", bookType);

                    BEvent.clickEvent(labelMap, true, null);
                }
                //隐藏底部导航栏
                SystemBarUtil.closeNavigationBar(getActivity());
                // The guide shown for this window (step 19, "guideOld19") is closed together with
                // it.
                if (guideHelper != null && guideHelper.getCurrentStep() == 19) {
                    guideHelper.dismiss();
                }
                // Cleared so that windowBase refers to the font window only while it is open.
                windowBase = null;
            }
        });
        mControl.show(i, wBubble);
        initScreenOrientationMenu(wBubble.getWindowReadType());
        showOldGuide("guideOld19");
    }


    /**
     * Returns null when there is no layout or no context, or when creation throws. The exception
     * is logged.
     */
    private MainView createMainView(LayoutCore aLayout) {
        try {
            if (aLayout != null && getContext() != null) {
                return aLayout.createMainView(getContext());
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        return null;
    }


    private void updatePage(int count, boolean isRefreshView) {
        setHighlightColor(count, isRefreshView);
    }


    /**
     * A non-zero status is always usable. Status 0 needs a read timer and a last read duration of
     * at least the item's configured time. With status 0 and no timer the result is false.
     */
    private boolean canUseItem(ConfigItem item) {
        if (item.getStatus() != 0) {
            return true;
        } else {
            if (readTimer == null) {
                return false;
            }
            return getLastReadDuration() >= getConfigTimeMillis(item);
        }
    }


    private void onDialogDismiss(DialogInterface dialog) {
        GlobalFieldRely.isShowingGlobalDialog = false;
        cloudProgress = null;
    }


    private final void gotoPosition(int pos, int offsetY) {
        openBook2(pos, offsetY, false);
    }


    /**
     * Clears at most one flag per call: the chapter flag first, then the book flag. Starting with
     * both set, the first call leaves (true, false) and the second (false, false). Nothing changes
     * while the book flag is false.
     */
    private void clearPendingFlags() {
        if (bookLockedByFee) {
            if (chapterLockedByFee) {
                chapterLockedByFee = false;
            } else {
                bookLockedByFee = false;
            }
        }
    }


    /**
     * mEnableShowPositionByPage chooses between page-number navigation and percentage navigation
     * for the slider and buttons.
     */
    final void showProgressWindow() {
        boolean showPosition = ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage;
        final WindowReadProgress wProgress = new WindowReadProgress(getActivity().getApplicationContext());

        // The last argument is 2 in two-page mode and 1 otherwise.
        wProgress.init(layoutCore, showPosition, 0, layoutCore.isTwoPage() ? 2 : 1);

        // 当前位置
        final String position = layoutCore.getPosition();
        wProgress.setListenerChangeSeek(new ProgressChangeListener() {

            @Override
            public void onSeekChange(View v, float progress) {
                // Truncated for page mode and the event. The float is kept for percent mode.
                int value = (int) progress;

                book.setBookKey(position);
                if (showPosition) {
                    layoutCore.onGotoPage(value);
                } else {
                    // The slider value is scaled by 10000. For example, progress 2500 goes to
                    // 0.25.
                    layoutCore.onGotoPercent(progress / 10000);
                }

                BEvent.event("bkmu1002", value);
            }
        });
        wProgress.setListenerSeekBtnClick(new ListenerSeekBtnClick() {

            @Override
            public void onClick(int value, int direction, boolean isNext, boolean isPre) {
                book.setBookKey(position);
                // For type 10 the next button moves a whole chapter while the previous button
                // still moves a page. For other types the previous button is checked first.
                if (book.getBookItem().mType != 10) {
                    if (isPre) {
                        layoutCore.onPrevPage(0, 0);
                    } else if (isNext) {
                        layoutCore.onNextPage(0, 0);
                    } else {
                        // With neither flag set, page mode jumps to value + direction. Percent
                        // mode steps one page by the sign of direction, and a direction of 0 does
                        // nothing.
                        if (showPosition) {
                            layoutCore.onGotoPage(value + direction);
                        } else {
                            if (direction > 0) {
                                layoutCore.onNextPage(0, 0);
                            } else if (direction < 0) {
                                layoutCore.onPrevPage(0, 0);
                            }
                        }
                    }
                } else {
                    if (isNext) {
                        layoutCore.onNextChap();
                    } else if (isPre) {
                        layoutCore.onPrevPage(0, 0);
                    } else {
                        if (showPosition) {
                            layoutCore.onGotoPage(value + direction);
                        } else {
                            if (direction > 0) {
                                layoutCore.onNextPage(0, 0);
                            } else if (direction < 0) {
                                layoutCore.onPrevPage(0, 0);
                            }
                        }
                    }
                }
            }
        });
        wProgress.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                String tag = (String) v.getTag();
                // Tags are matched ignoring case. A tag other than "Reset", "Pre" or "Next" does
                // nothing, but the click is still tracked.
                if (tag.equalsIgnoreCase("Reset")) {
                    String bookKey = book.getBookKey();
                    if (bookKey != null) {
                        layoutCore.onGotoPosition(bookKey);
                    }
                } else {
                    if (tag.equalsIgnoreCase("Pre")) {
                        BEvent.event("bkmu1001", String.valueOf(0));
                        book.setBookKey(position);
                        if (!layoutCore.hasPrevChap()) {
                            APP.showToast(R.string.read_pre_Chap_frist);
                        } else {
                            layoutCore.onPrevChap();
                        }
                    } else if (tag.equalsIgnoreCase("Next")) {
                        book.setBookKey(position);
                        BEvent.event("bkmu1001", String.valueOf(1));
                        if (!layoutCore.hasNextChap()) {
                            APP.showToast(R.string.read_next_Chap_last);
                        } else {
                            layoutCore.onNextChap();
                        }
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Paging progress is reported only in page-number mode. Opening the window again replaces
        // the earlier callbacks.
        if (showPosition) {
            dividePageCallback = new JNIDividePageCallback() {

                @Override
                public void onStart() {
                }

                @Override
                public void onChange(int value) {
                    wProgress.onChangeDivideStatus(value);
                }

                @Override
                public void onEnd() {
                    // The end of paging and a successful navigation both send 99 to the progress
                    // window.
                    wProgress.onChangeDivideStatus(99);
                }
            };
        } else {
            dividePageCallback = null;
        }
        navigationCallback = new JNINavigationCallback() {

            @Override
            public void onNavigationSuccess() {
                wProgress.onChangeDivideStatus(99);
            }
        };
        mControl.show(900000001, wProgress);
    }

    private boolean pendingFlag;


    private void finishActivity() {
        // Record cleanup and resource release both run before the activity is finished. The
        // caller's stack is logged only in debuggable builds.
        cleanupRecordBook();
        releaseResources();
        if (PluginRely.isDebuggable()) {
            LOG.D("common_reyun_test", "阅读页调用 activityFinish: " + Log.getStackTraceString(new Throwable()));
        }
        getActivity().finish();
    }


    /**
     * Handles an unlock command given as a prefix plus "@@"-separated fields. Returns true once a
     * prefix matches, even if it then stops early, and false only when no prefix matches.
     */
    private boolean handleUnlockCommand(String string, int type) {
        if (string.startsWith("unlocked_video")) {
            // A true result from validateOrder ends handling as consumed, with nothing unlocked.
            if (validateOrder(type, "观看广告解锁")) { //检查订单合法性
                return true;
            }
            String[] arr = string.split("@@");//0-命令，1-命令参数，2-传递数据partdata
            if (arr.length > 1 && !TextUtils.isEmpty(arr[1])) {
                //观看广告解锁
                int lockState = EcpmLockManager.getInstance().getChapterLockState(type);
                // Usage is recorded only in lock state 1, and before the unlock call.
                if (lockState == 1) {
                    EcpmLockManager.getInstance().recordUsed();
                }

                SensorsDataHelper.trackUnlockClick("观看广告解锁", getBookIdString(), type, lockState, "");
                unlockByVideoAd(type, arr[1], arr[2], lockState);

            }
        } else if (string.startsWith("unlocked_coin")) {
            if (validateOrder(type, "金币解锁")) { //检查订单合法性
                return true;
            }
            String[] arr = string.split("@@");//0-命令，1-命令参数，2-传递数据partdata
            // The lock state is read before the argument check so the insufficient-balance event
            // below also carries it.
            int lockState = EcpmLockManager.getInstance().getChapterLockState(type);
            if (arr.length > 1 && !TextUtils.isEmpty(arr[1])) {
                if (lockState == 1) {
                    EcpmLockManager.getInstance().recordUsed();
                }
                loadDictPlugin(type, arr[1], 20); // 金币解锁
                SensorsDataHelper.trackUnlockClick("金币解锁", getBookIdString(), type, lockState, "");
            } else {
                SensorsDataHelper.trackUnlockClick("金币解锁余额不足", getBookIdString(), type, lockState, "");
                APP.showToast("金币余额不足，福利页可赚取更多金币");
            }
        } else if (string.startsWith("unlocked_open_vip")) {
            SensorsDataHelper.trackUnlockClick("购买会员解锁", getBookIdString(), type, EcpmLockManager.getInstance().getChapterLockState(type), "");
            //0-命令，1-传递数据partdata
            string.split("@@");
            Bundle bundle = new Bundle();
            bundle.putString("bundle_page_source", "book_content_unlock");
            bundle.putString("event_source_detail", "lock_ad");
            TtsFreeDurationManager.getInstance().openUnlockPage(0, false, -1, bundle);

        } else if (string.startsWith("unlocked_skip")) {
            //跳过章节解锁
            String[] arr = string.split("@@");//0-命令，1-章节增加数量
            if (arr.length > 1 && !TextUtils.isEmpty(arr[1])) {
                SensorsDataHelper.trackUnlockClick("跳过", getBookIdString(), type, EcpmLockManager.getInstance().getChapterLockState(type), "");
                // Target chapter is type + count - 1; type 5 with "3" goes to chapter 7. A
                // non-numeric count makes parseInt throw NumberFormatException.
                layoutCore.onGotoChap(type + Integer.parseInt(arr[1]) - 1);
            }
        } else if (string.startsWith("unlocked_continue_read")) {
            //赠送解锁
            String[] arr = string.split("@@");//0-命令，1-命令参数
            if (arr.length > 1 && !TextUtils.isEmpty(arr[1])) {
                SensorsDataHelper.trackUnlockClick("赠送解锁", bookId, type, EcpmLockManager.getInstance().getChapterLockState(type), "");
                loadDictPlugin(type, arr[1], 30);
            }
        } else if (string.startsWith("unlocked_shorpath_open_vip")) {
            //点击了跳转开通小会员
            if (NetUtil2.isNetworkUnavailable()) {
                APP.showToast(APP.getString(R.string.online_net_error_tip));
                return true;
            }

            // String concatenation, not addition: bookId "12" and type 34 give key "1234".
            String key = bookId + type;
            ReadOrder readOrder = BookBrowserPresenter.FEE_ORDER_CACHE.get(key);
            if (readOrder == null || readOrder.lockInfo == null || !readOrder.lockInfo.isValid() || Util.isEmpty(readOrder.lockInfo.mVipOrderList)) {
                return true;
            }

            // Only the first VIP order in the list is charged.
            final VipOrderExt vipOrder = readOrder.lockInfo.mVipOrderList.get(0);
            final VipOrderRechargeBean rechargeBean = readOrder.lockInfo.getCurSelectedRechargeType();
            if (rechargeBean == null) {
                return true;
            }

            SensorsDataHelper.trackUnlockClick("内容解锁小会员", bookId, type, EcpmLockManager.getInstance().getChapterLockState(type), "");
            if (PluginRely.isLoginSuccess()) {
                reportVipOrder(vipOrder, rechargeBean.type);
                requestChargeOrderDefault(vipOrder.cmdUrl, rechargeBean.type, vipOrder.isContinue());
            } else {
                // Without login, the same report and charge run in the callback, in the same order
                // as the logged-in path.
                AccountHelper.H(APP.getCurrActivity(), new Runnable() {
                    @Override
                    public void run() {
                        reportVipOrder(vipOrder, rechargeBean.type);
                        requestChargeOrderDefault(vipOrder.cmdUrl, rechargeBean.type, vipOrder.isContinue());
                    }
                }, 500);
            }
        } else if (string.startsWith("unlocked_recharge_type_left")) {
            String key = bookId + type;
            ReadOrder readOrder = BookBrowserPresenter.FEE_ORDER_CACHE.get(key);
            if (readOrder == null || readOrder.lockInfo == null || readOrder.lockInfo.mRechargeTypeList == null) {
                return true;
            }

            // The left button always maps to index 0. Picking the entry that is already selected
            // returns without redrawing.
            VipOrderRechargeBean orderRechargeBean = readOrder.lockInfo.mRechargeTypeList.get(0);
            if (orderRechargeBean.isSelected()) {
                return true;
            }

            // Clearing every entry before selecting this one keeps exactly one entry selected. The
            // fee page is then redrawn.
            readOrder.lockInfo.resetRechargeTypeSelectedStatus();
            orderRechargeBean.setSelectedStatus(1);
            refreshFeeHtml(type);
        } else if (string.startsWith("unlocked_recharge_type_right")) {
            String key = bookId + type;
            ReadOrder readOrder = BookBrowserPresenter.FEE_ORDER_CACHE.get(key);
            // The right button maps to index 1, so at least two recharge types are required.
            if (readOrder == null || readOrder.lockInfo == null || readOrder.lockInfo.mRechargeTypeList == null || readOrder.lockInfo.mRechargeTypeList.size() < 2) {
                return true;
            }

            VipOrderRechargeBean orderRechargeBean = readOrder.lockInfo.mRechargeTypeList.get(1);
            if (orderRechargeBean.isSelected()) {
                return true;
            }

            readOrder.lockInfo.resetRechargeTypeSelectedStatus();
            orderRechargeBean.setSelectedStatus(1);
            refreshFeeHtml(type);
        } else return false;
        return true;
    }


    /**
     * The color is saved before anything else, so it stays the default even if no highlight exists
     * yet.
     */
    private void setHighlightColor(int color, boolean isLongPress) {
        SPHelper.getInstance().setInt("HighlightColor", color);
        if (highLighter != null) {
            highLighter.setSelectColor(color);
        }
        // If an existing highlight is being edited, the book, the layout, the idea list and the
        // page are all updated with the new color.
        if (highLight != null) {
            book.updateHighLight2(highLight, color);
            layoutCore.editHighlightItem(highLight.id, highLight.getType(), highLight.getType());
            ideaManager.updateHighLight(highLight);
            layoutCore.onRefreshPage(true);
        } else {
            // Otherwise a new note is created from the current selection. A negative id means it
            // already exists. The selection is cleared in both cases.
            long noteID = book.createNote(null, color);
            if (noteID < 0) {
                APP.showToast(R.string.add_bookNote_isExist);
            }
            clearHighLight();
        }
        // Only a long press sends the color event and adds feature task 16.
        if (isLongPress) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("color", String.valueOf(color));
            BEvent.event("ps_color", map);
            TaskMgr.getInstance().addFeatureTask(16);
        }
    }


    /**
     * True only while active, for a new book with flagH unset and no database record matching its
     * id and file. The database is queried even when the other conditions already fail.
     */
    private boolean isPendingBookAdd() {
        //只有当首次阅读的时候才需要判断 是否存加入书架
        BookItem bookItem = null;
        if (book != null && book.getBookItem() != null) {
            bookItem = DBAdapter.getInstance().queryBookIDWithoutPath(book.getBookItem().mBookID,
                    book.getBookItem().mFile);
        }
        boolean flag = activeFlag && (book != null) && book.isNewBook();

        return flag && !flagH && bookItem == null;
    }


    private final void onHighLightClick(int type) {
        LOG.I("LOG", "----------onJNIEventHighLightClick-----------");
        // Kept in the field so a later color change edits this highlight instead of creating a
        // note.
        highLight = DBAdapter.getInstance().queryHighLightByKeyID(type);
        if (highLight == null) return;

        // The menu is shown only when the page rectangle is known. It is anchored at the
        // rectangle's top-left and bottom-right corners.
        if (pageRect != null) {
            TwoPointF position = new TwoPointF();
            position.mPoint1 = new PointF(pageRect.left, pageRect.top);
            position.mPoint2 = new PointF(pageRect.right, pageRect.bottom);
            showHighlightMenu(position, true, true);
        }
    }



    private void refreshMenuEyeProtect() {
        AbsWindow awMenu = mControl.getMenuWindows();
        // instanceof is false for null, so only a WindowMenu_Bar is refreshed.
        if (awMenu != null && awMenu instanceof WindowMenu_Bar) {
            ((WindowMenu_Bar) awMenu).refreshEyeProtectImage();
        }
    }

    private boolean pending;

    private boolean handled;

    private boolean enabled;

    private boolean active;

    private String pendingText;

    private Rect selectionRect;


/***
 * 显示阅读菜单
 ***/
final void showReadMenu()
{
    // The menu needs at least one layout, theme and style. If any list is empty, the menu is not
    // opened at all.
    if (ConfigMgr.getInstance().getLayouts().size() == 0 || ConfigMgr.getInstance().getThemes().size() == 0
        || ConfigMgr.getInstance().getStyles().size() == 0)
    {
        return;
    }
    final WindowReadMenuSetting windowMenu = new WindowReadMenuSetting(getActivity(), book);
    windowMenu.isImmersive = isImmersiveMode();
    currentWindow = windowMenu;
    windowMenu.setParams(isBookFinished(), !isLandscape());
    // The night flag is derived from the theme name prefix before the menu reads it.
    if (ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian"))
    {
        ConfigMgr.getInstance().getGeneralConfig().changeNight(true);
    }
    else
    {
        ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
    }
    // The style recommendation is only recorded for day themes.
    if(!ConfigMgr.getInstance().getReadConfig().isNightMode())
    {
        ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
    }
    String typeface = configChanger.getRenderConfig().getFontFamilyShowName();
    if (typeface == null || typeface.equals(""))
    {
        typeface = "系统默认";
    }
    windowMenu.initFontInfo(configChanger.getRenderConfig().getFontSize(), typeface, new ListenerFont()
    {

        @Override
        public void onChangeFontSize(int step)
        {
            configChanger.sizeTo(step);

            ArrayMap<String, String> maps = new ArrayMap<String, String>();
            maps.put("val", String.valueOf(step));
            BEvent.event("bkmu0501", maps);
        }

        @Override
        public void onChangeFont(String name)
        {

        }

        @Override
        public void gotoSettings()
        {

        }

        @Override
        public void tryLoadFont()
        {
            // Closes this menu (same id as the show call at the end). The font screen is started
            // 300 ms later on the handler, not inline.
            mControl.dissmiss(900000001);
            final BookBrowserFragment self = BookBrowserFragment.this;
            self.getHandler().postDelayed(new Runnable()
            {
                public void run()
                {
                    Plugin.startFont(self.getActivity(), null, 18, self.isBookFinished());
                }
            }, 300L);
        }

        @Override
        public boolean changeHVLayout(boolean isVLayout)
        {
            return true;
        }

        @Override
        public boolean changeLanguage(boolean fan)
        {
            return true;
        }
    });
    windowMenu.initThemeInfo(ConfigMgr.getInstance().getReadConfig().mUseTheme, ConfigMgr.getInstance().getThemes());
    windowMenu.setListenerStyleItem(new ExtensionItemListener()
    {
        @Override
        public boolean onItemSelected(final ThemeEntry theme, final int id)
        {
            if (Util.inQuickClick())
                return false;
            if (theme == null)
            {
                return false;
            }
            // Captured before the theme changes, so the day branch passes the mode that was active
            // before the switch.
            boolean oldNightMode = ConfigMgr.getInstance().getReadConfig().isNightMode();
            // Only id 1 applies a theme. Other ids are reported as handled without any change.
            if (id == 1)
            {

                fadeOutPageSnapshot(new Runnable()
                {
                    @Override
                    public void run()
                    {

                        final boolean isNightModel;

                        // The user theme opens the custom background picker instead of applying a
                        // theme key. The background refresh below still runs.
                        if (theme.themeKey.equalsIgnoreCase("theme_user"))
                        {
                            showCustomBackgroundTheme();
                        }
                        else
                        {
                            // Compared before themeTo runs, so the profile is only updated when a
                            // different theme is picked.
                            if (!theme.themeKey.equals(ConfigMgr.getInstance().getReadConfig().mUseTheme))
                            {
                                SensorsDataHelper.profileSetOne("reading_color_selected", ConfigMgr.getThemeEventValue(theme.themeKey));
                            }

                            SensorsDataHelper.trackReadSetting(getBookIdString(), "book", "阅读设置", ConfigMgr.getThemeEventValue(theme.themeKey));

                            configChanger.themeTo(theme.themeKey, isCurrentBookLocked());
                            // Night themes first switch the read config to night, then pass the
                            // negated new mode as the third argument.
                            if (theme.themeKey.startsWith("theme_bg_yejian"))
                            {
                                ConfigMgr.getInstance().getReadConfig().changeReadNight(theme.themeKey);
                                if (configChanger != null)
                                {
                                    isNightModel = ConfigMgr.getInstance().getReadConfig().isNightMode();
                                    configChanger.enableNightMode(true, book.isFineBook(), !isNightModel);
                                }

                            }
                            else
                            {
                                ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);

                                if (configChanger != null)
                                {
                                    configChanger.enableNightMode(false, book.isFineBook(), oldNightMode);
                                }


                            }

                            ChapterStatsReporter.reportSettingChange(getBookIdString(), "background_color", theme.themeKey);

                            // 切换主题色时修改底部虚拟按键颜色
                            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar)
                            {
                                SystemBarUtil.setNavigationBarColor(getActivity().getWindow(),
                                        ReadMenuAdapter.getNavigationBarColor());
                            }

                            updateStatusBarMode();
                        }

                        applyThemeTag(configChanger.getRenderConfig().getBgColor(),
                                configChanger.getRenderConfig().isUseBgImgPath2(),
                                configChanger.getRenderConfig().getBgImgPath());
                        if (layoutCore != null)
                        {
                            layoutCore.reloadChapterPatchItem(false);
                        }
                        if (pointOutLayout != null)
                        {
                            pointOutLayout.notifyDayNightThemeChange();
                        }

                        refreshTtsReturnView();
                    }
                });
            }

            return true;
        }
    });

    windowMenu.initPageEffectInfo(ConfigMgr.getInstance().getReadConfig().mBookEffectMode, new View.OnClickListener()
    {


        @Override
        @SensorsDataInstrumented
        public void onClick(View v)
        {

            // The tag is an Integer page-effect type. Type 3 is scroll mode (see readModeTo
            // below).
            int type = (Integer)v.getTag();
            if (type == 3)
            {
                ChapterStatsReporter.reportSettingState(getBookIdString(), "turn_page", String.valueOf(type), shouldBlockReading(false));
            }
            else
            {
                ChapterStatsReporter.reportSettingChange(getBookIdString(), "turn_page", String.valueOf(type));
            }

            SensorsDataHelper.trackReadSetting(getBookIdString(), "book", "阅读设置", getFlipModeName(type));
            
            boolean enableTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
            Configuration mConfiguration = getResources().getConfiguration();
            boolean land = false;
            if (mConfiguration != null)
            {
                land = (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE);
            }
            // In landscape two-page mode only type 1 is allowed. Every early return also calls
            // trackViewOnClick, since the instrumented handler reports the click only there.
            if (type != 1 && land && enableTwoPage)
            {
                APP.showToast(APP.getString(R.string.hs_two_page_not_scroll_page));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (type == 3)
            {
                BehaviorLogger.logScrollPageClick(book.getBookItem().mName, bookId, shouldBlockReading(false), v.isSelected());

                // Scroll mode is refused, in this order: if the gate window was shown (the menu is
                // closed), for vertical layout, on a fee page and for fine books.
                if (!checkAndShowWindow(-1, "book_menu_slide"))
                {
                    windowMenu.closeWithoutAnimation();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (book.isVerticalLayout())
                {
                    APP.showToast(APP.getString(R.string.vertical_layout_not_import_Flipreading));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (layoutCore.isHtmlFeePageCur())
                {
                    APP.showToast(APP.getString(R.string.book_pre_read_scroll_page));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (book.isFineBook())
                {
                    APP.showToast(APP.getString(R.string.book_not_scroll_page));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

            }

            windowMenu.setPageItemSelector(v);

            ArrayMap<String, String> maps = new ArrayMap<String, String>();
            maps.put("set", String.valueOf(type));
            BEvent.event("mu050804", maps);

            if (type == 3)
            {
                // A patch page on screen is removed before switching to scroll mode.
                if (layoutCore != null && layoutCore.isPatchPageCur())
                {
                    removeCurtPatchPage(false);
                }
            }

            // The effect is changed before the read mode, and updateReadMode runs after both.
            configChanger.turnBookEffectTo(type, book.isFineBook());

            if (type == 3)
            {
                configChanger.readModeTo(Config_Read.ReadMode.Scroll);
            }
            else
            {
                configChanger.readModeTo(Config_Read.ReadMode.Read);
            }

            updateReadMode(false);

            SensorsDataHelper.profileSetOne("turning_page", String.valueOf(type));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    });


    windowMenu.setButtomClickListener(new View.OnClickListener()
    {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v)
        {

            String tag = (String) v.getTag();
            if ("AUTO_PAGE".equals(tag))
            {
                SensorsDataHelper.trackReadSetting(getBookIdString(), "book", "阅读设置", "自动翻页");

                ChapterStatsReporter.reportFeatureClick(getBookIdString(), "autoflip", shouldBlockReading(false));

                // If the gate window is shown, auto paging is not started and the menu stays open.
                if (!checkAndShowWindow(-1, "book_menu_auto"))
                {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                TaskMgr.getInstance().addFeatureTask(11);
                removeCurtPatchPage(false);
                showAutoScrollTipIfNeeded();

                // try to start auto scroll
                layoutCore.onTryStartAutoScroll();
                // On a fee page the menu is left open and only the toast is shown.
                if (layoutCore.isHtmlFeePageCur())
                {
                    // 网页读书转自动阅读提示信息
                    APP.showToast(R.string.book_pre_read_auto_scroll);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                windowMenu.closeWithoutAnimation();
                // These toasts come after the start attempt and the menu close.
                if(layoutCore.isTwoPage())
                {
                    APP.showToast(APP.getString(R.string.double_flip_not_import_autoreading));
                }
                else if(book.isVerticalLayout())
                {
                    APP.showToast(APP.getString(R.string.vertical_layout_not_import_autoreading));
                }
            }
            else if ("ADJUST_SCREEN".equals(tag))
            {
                windowMenu.closeWithoutAnimation();
                toggleLandscape();
            }
            else if ("PROTECT_EYES".equals(tag))
            {
                // Reported from the value before toggling: "eyeshield_off" when protection is
                // currently on.
                ChapterStatsReporter.reportAction(getBookIdString(), ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "eyeshield_off" : "eyeshield_on");
                Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);

                windowMenu.updateEyeStatus();
            }
            else if ("MORE_SETTING".equals(tag))
            {
                windowMenu.close();
                openReadSettings();
            }
            else if ("ADJUST_STYLE".equals(tag))
            {
                showAdjustSpacingWindow();
            }

            // Reached by every tag except an early return in AUTO_PAGE, which reports by itself.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    });


    windowMenu.setListenerWindowStatus(new ListenerWindowStatus()
    {
        @Override
        public void onOpened(int id)
        {
            ChapterStatsReporter.reportShow("19-202-300-400-501-e", getBookIdString(), "reading_toolbar");
        }

        @Override
        public void onClosed(int id)
        {
            // A brightness change is reported once per menu session, and the flag is reset before
            // reporting.
            if (brightnessChanged)
            {
                brightnessChanged = false;
                Map<String, String> map = new ArrayMap<String, String>();
                map.put("bar", "mutil");
                map.put("page_type", "reading");
                map.put("cli_res_type", "change_brightness");
                map.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
                map.put("book_type", bookType);
                BEvent.clickEvent(map, true, null);
            }

            SystemBarUtil.closeNavigationBar(BookBrowserFragment.this.getActivity());

            // Only guide type 19 is dismissed with the menu.
            if (guideHelper != null && guideHelper.getType() == 19)
            {
                guideHelper.dismiss();
            }
            // Clears the open-menu reference set when the menu was shown.
            currentWindow = null;
        }
    });
    mControl.show(900000001, windowMenu);
}


/**
 * Builds the catalog on the fetcher executor and calls the callback on the UI thread. The callback
 * is not called when buildCatalog2 throws an Error.
 */
private void loadDataAsync(final DataCallback callback)
{
    FetcherExecutor.getExecutor().execute(new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                final boolean success = buildCatalog2();
                PluginRely.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.onSuccess(success);
                    }
                });
            }
            catch (Error throwable)
            {
            }
        }

    });
}


public interface DataCallback{
    void onSuccess(boolean isSuccess);
}


private void applyBarPadding(ReadMenu_Bar bar)
{
    if (bar == null)
        return;
    // With the system bar disabled, the tint is turned off and the bar gets no top padding.
    // Otherwise it is padded by the status bar height.
    if (SystemBarChecker.shouldDisableSystemBar())
    {
        SystemBarUtil.setSystemBarEnabled(systemBarTint, false);
        bar.setBarPadding(0);
    }
    else
    {
        int statusBarHeight = getStatusBarHeight(getActivity());
        bar.setBarPadding(statusBarHeight);
    }
}


private void cleanupRecordBook()
{
    ChapterRecBookManager.RecordBookInfo recordInfo =
            ChapterRecBookManager.getInstance().findRecordInfoById(getBookId2());
    // Removes the book from the shelf only when there is no record book, a record exists for this
    // id, the book is non-null, and neither the fragment nor the record has added it to the shelf.
    if (!ChapterRecBookManager.getInstance().hasRecordBook()
            && recordInfo != null && !hasAddedToShelf && !recordInfo.isHasClickAddToBookShelf()
            && book != null)
    {
        ChapterRecBookManager.getInstance().justDeleteBookFromBookShelf(book.getBookItem());
    }
    // Compared by reference: the shared back record is cleared only if it is this fragment's own
    // record.
    if (recordBookInfo != null
            && recordBookInfo == ChapterRecBookManager.getInstance().getCurrentBackRecordBookInfo()) {
        ChapterRecBookManager.getInstance().setCurrentBackRecordBookInfo(null);
    }
}


private void copyHighlightContent()
{
    // A selected highlight's summary takes precedence over the layout core's selected text.
    String selectedText = highLight != null ? highLight.summary :
            layoutCore.getHighlightContentContainLineBreak(-1, 0);
    if (ConfigMgr.getInstance().getReadConfig().mLanguage)
        selectedText = core.convertStrFanJian(selectedText, 1);

    ClipboardManager clipboard = null;
    // Any failure while copying is printed and skipped. The toast shows only after setText
    // succeeds, and the highlight is cleared in every case.
    try
    {
        clipboard = (ClipboardManager) getActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(selectedText);

        APP.showToast(getResources().getString(R.string.content_copy));
    }catch (Throwable e){
        e.printStackTrace();
    }

    clearHighLight();
}


    private boolean isImmersiveMode() {
        return ConfigMgr.getInstance().getReadConfig().isImmersive();
    }


    private void refreshTtsViews() {
        // Only views attached to a parent are refreshed for day or night.
        if (ttsDoubleClickTips != null && ttsDoubleClickTips.getParent() != null) {
            ttsDoubleClickTips.refreshNightDay();
        }
        if (ttsReturnView != null && ttsReturnView.getParent() != null) {
            ttsReturnView.refreshNightDay();
        }
    }



    private final void showTaggingPopup(String tagText, Rect anchor, View.OnClickListener onClickListener) {
        int winW = bookView.getMeasuredWidth(), winH = bookView.getMeasuredHeight();
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_margin_15);
        int smallPadding = getResources().getDimensionPixelSize(R.dimen.padding_margin_10);
        
        int maxW = DeviceInfor.DisplayWidth(getActivity()) - padding * 4;
        TaggingLayout layout = new TaggingLayout(getActivity());
        TaggingView taggingView = new TaggingView(getActivity().getApplicationContext(), tagText, maxW);
        
        // PW is the text width plus a horizontal padding on each side. PH adds a small padding
        // above and below plus the triangle height, so the triangle is part of the popup's height.
        int PW = taggingView.mWidth + padding * 2, PH = taggingView.mHeight + smallPadding * 2 + layout
                .getTriangleHeight();
        // Center the popup over the anchor and sit it 5 px above it. Example: anchor left 100,
        // right 300, PW 160 gives x = 200 - 80 = 120.
        int x = anchor.left + (anchor.right - anchor.left) / 2 - PW / 2, 
            y = anchor.top - PH - 5;
        
        float windowPivotY = 1.0f;

        int triangleWidth = layout.getTriangleWidth();
        
        // Clamp horizontally. Off the left edge snaps to one padding. Past the right edge ends one
        // padding before winW.
        if (x < 0) {
            x = padding;
        } else if (x + PW > winW) {
            x = winW - PW - padding;
        }
        // Triangle offset inside the popup, so that its center stays on the anchor center after x
        // is clamped. Example: center 200, triangle width 20, x 120 gives tx = 200 - (10 + 120) =
        // 70.
        int tx = anchor.left + (anchor.right - anchor.left) / 2 - (triangleWidth / 2 + x);
        layout.setTriangle(tx, true);
        
        // The popup does not fit above the anchor. Here y first becomes the free space above the
        // anchor and is compared with the free space below.
        if (y < 0) {
            y = anchor.top - 5;
            
            int bottom = anchor.bottom;
            int belowHeight = winH - bottom - 5;
            // More room below: flip the triangle, grow the popup from its top (pivot 0), cap its
            // height to the space below and place it at the anchor bottom.
            if (y < belowHeight) {
                layout.setTriangle(tx, false);
                windowPivotY = 0.0f;
                PH = belowHeight <= PH ? belowHeight : PH;
                y = bottom;
            } else {
                // More room above: cap the height to the space above and place the popup directly
                // on the anchor top, without the 5 px gap.
                if (y <= PH) {
                    PH = y;
                }
                y = anchor.top - PH;
            }
        }
        
        ScrollView scrollView = new ScrollView(getActivity());
        // Width is fixed to maxW and height wraps the content (-2), so long text scrolls inside
        // the capped PH.
        scrollView.setLayoutParams(new WindowManager.LayoutParams(maxW, -2));
        scrollView.addView(taggingView);
        scrollView.setVerticalScrollBarEnabled(false);

        layout.addView(scrollView);
        layout.setBackgroundColor(Color.TRANSPARENT);
        layout.setPadding(padding, smallPadding, padding, smallPadding);
        
        if (onClickListener != null) {
            taggingView.setOnClickListener(onClickListener);
        }
        WindowSite windowSite = new WindowSite(getActivity().getApplicationContext(), x, y, PW, PH);
        // Horizontal pivot is the anchor center as a fraction of the popup width. Example: (200 -
        // 120) / 160 = 0.5.
        windowSite.setWindowPivotY(windowPivotY, (anchor.left + (anchor.right - anchor.left) / 2 - x) * 1.f / PW);
        windowSite.setBodyView(layout);
        mControl.show(900000002, windowSite);
    }

    
    /**
     * Returns false without dismissing on a quick repeat click. Otherwise returns true, even for a
     * null dialog or a failed dismiss; a failure is logged and reported as a custom crash.
     */
    private boolean dismissDialogSafely(AlertDialog dialog) {
        if (Util.inQuickClick()) {
            return false;
        }
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            LOG.e(e);
            PluginRely.throwCustomCrash("DJ_CRASH_RecommendDialog", e);
        }
        return true;
    }

    private String bookTag;

    private String chapterTag;

    private String sourceText;

    private String openPosition;

    private boolean hasInitialized;

    private int savedIndex = -1;

    
    // 获取阅读进度百分比
    private float getReadProgressPercent() {
        if (layoutCore != null && layoutCore.isDividePageFinished()) {
            int curChap = getCurChapterId();
            int  totalChap = layoutCore.getCatalogCount();

            // Chapter 0 and empty catalogs yield -1, meaning unknown. For example, chapter 5 of 20
            // gives 25.0.
            if (curChap > 0 && totalChap > 0) {
                return (curChap * 100f) / totalChap;
            }
        }
        return -1;
    }

    
    /**
     * 移除/清空当前临时的高亮选择
     */
    private void removeHighLight() {
        if (highLight != null) {
            book.addIdea(highLight);
            
            // 缓存高亮数据以便云端同步
            if (highLight != null) {
                String bookKey = CloudBookHelper.getBookKey(book.getBookItem());
                if (!StringUtil.isEmpty(bookKey)) {
                    String unique = highLight.getUnique();
                    ArrayList<String> list = new ArrayList<>();
                    list.add(unique);
                    CloudSync.getInstance().cacheIfAutoCloud(2, bookKey, list);
                }
                highLight = null;
            }
        } else {
            // 如果没有高亮对象
            book.reloadBook();
        }
        // 清理底层绘图的高亮痕迹
        clearHighLight();
    }




    private final void showScrollLongPressTip() {
        int count = SPHelperTemp.getInstance().getInt("SCROLL_LONG", 0);
        count++;
        // The tip appears at most three times. After that the counter is no longer written, so it
        // stays at 3.
        if (count <= 3) {
            APP.showToast(R.string.tip_no_longpress_on_scroll);
            SPHelperTemp.getInstance().setInt("SCROLL_LONG", count);
        }
    }

    
    // 标记当前书籍是否处于系列连载通知状态（即是否开启更新提醒）
    boolean serialNotifyEnabled;

    
    /**
     * 更新连载更新提醒的开关状态
     * 通过读取偏好设置，判断当前书籍是否已开启追更提醒
     */
    private void updateSerialNotifyState() {
        // 从 SharedPreferences 读取所有已设置提醒的书籍ID列表
        String notifyList = SPHelperTemp.getInstance().getString("serialNotify", "");
        if (StringUtil.isNullOrEmpty(notifyList)) {
            serialNotifyEnabled = false;
            return;
        }
        
        // 解析 ID 列表
        String[] ids = notifyList.split(",");
        if (ids.length == 0) {
            serialNotifyEnabled = false;
            return;
        }
        
        String user = Account.getInstance().getUserName();
        // With no user name or book id, the flag is left at its previous value, not reset.
        if (StringUtil.isNullOrEmpty(user) || StringUtil.isNullOrEmpty(bookId))
            return;
            
        // 生成当前用户+书籍的唯一ID，与列表中的ID进行比对
        int id = (bookId + user).hashCode();
        for (String sid : ids) {
            if (sid.equals(String.valueOf(id))) {
                serialNotifyEnabled = true;
                return;
            }
        }
        serialNotifyEnabled = false;
    }




    // 在指定点显示位置
    private final void showTaggingAt(int x, int y, int h, Rect rect) {
        openIdeaTopic(true, x, h, y);
    }

    
    // 显示 Tagging 视图 (气泡)
    private final void showTaggingView(String tagText, final Rect rect) {
        int margin = getResources().getDimensionPixelSize(R.dimen.padding_margin_15);
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_margin_10);
        // The bubble may be at most the display width minus four margins. For example, 1080 px
        // with a 45 px margin gives 900 px.
        final int maxWidth = DeviceInfor.DisplayWidth(getActivity()) - (margin << 2);
        final TaggingViewExtended tagging = new TaggingViewExtended(getActivity(), tagText, maxWidth, margin, padding);

        tagging.setUrlClickListener(url -> {
            mControl.dissmiss(900000002);
            bookLoader.execute(getActivity(), book, url);
        });
        
        // Runs once the invisible tagging view has been measured. It must leave the content view
        // it was measured in before being wrapped in the ScrollView, because a view can have only
        // one parent.
        tagging.setContentSizeListener((width, height) -> {
            ((ViewGroup) tagging.getParent()).removeView(tagging);
            tagging.setVisibility(View.VISIBLE);

            int tagW = width > maxWidth ? maxWidth : width;

            int bookW = bookView.getMeasuredWidth();
            int bookH = bookView.getMeasuredHeight();

            TaggingLayout tagLayout = new TaggingLayout(getActivity());

            // W, H
            int _w = tagW + (margin << 1);
            // The window size adds the layout padding on each side plus the triangle. For example,
            // a 300 px wide text with a 45 px margin gives a window 390 px wide.
            int _h = height + tagLayout.getTriangleHeight() + (padding << 1);

            // x, y
            int _x = rect.left + (rect.right - rect.left) / 2 - _w / 2;
            // The first choice is above the selection with a 5 px gap. The code below moves it if
            // it would start above the top edge.
            int _y = rect.top - _h - 5;

            int _tx = tagLayout.getTriangleWidth();
            int _pointTo = 0;
            float pivotY = 1.0f;





            // Keeps the bubble inside the book view horizontally, leaving one margin from the
            // edge.
            if (_x < 0) {
                _x = margin;
            } else if (_x + _w > bookW) {
                _x = bookW - _w - margin;
            }

            // The triangle offset is measured from the bubble's left edge, so the arrow's centre
            // lines up with the selection's centre even after the bubble is clamped.
            _pointTo = rect.left + (rect.right - rect.left) / 2 - (_x + _tx / 2);

            tagLayout.setTriangle(_pointTo, true);

            // 上方空间不够时 放到下面
            if (_y < 0) {
                int _space = rect.top - 5;
                int _space2 = bookH - rect.bottom - 5;

                if (_space < _space2) {
                    tagLayout.setTriangle(_pointTo, false);

                    _h = _space2 <= _h ? _space2 : _h;
                    _y = rect.bottom;

                    // The pivot says which edge the window grows from: the bottom edge when above
                    // the selection, the top edge when below.
                    pivotY = 0.0f;
                } else {
                    _h = _space <= _h ? _space : _h;
                    _y = rect.top - _h;
                }
            }

            ScrollView scrollView = new ScrollView(getActivity());
            scrollView.setLayoutParams(new WindowManager.LayoutParams(tagW, WindowManager.LayoutParams.WRAP_CONTENT));
            scrollView.addView(tagging);
            scrollView.setVerticalScrollBarEnabled(false);
            tagLayout.addView(scrollView);

            tagLayout.setBackgroundColor(Color.TRANSPARENT);
            tagLayout.setPadding(margin, padding, margin, padding);

            WindowSite mWindowSite = new WindowSite(getActivity().getApplicationContext(), _x, _y, _w, _h);
            // The horizontal pivot is the selection's centre as a fraction of the window width.
            mWindowSite.setWindowPivotY(pivotY, (rect.left + (rect.right - rect.left) / 2 - _x) * 1.0f / _w);
            mWindowSite.setBodyView(tagLayout);

            mControl.show(900000002, mWindowSite);
        });
        // The view is attached only to be measured. It stays invisible until the size listener
        // places it in its own window.
        if(getActivity().getWindow() != null){
            getActivity().addContentView(tagging,
                    new LinearLayout.LayoutParams(maxWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        tagging.setVisibility(View.INVISIBLE);
        tagging.reload();
    }



    // 保存评论内容
    final void saveRemark(String remark, String start, String end, int chapter, String summary, final double _paraId,
            final int _paraOff, String text, boolean _hasIdea) {
        // An empty remark saves nothing and leaves the selection and bubble as they are.
        if (TextUtils.isEmpty(remark)) {
            return;
        }
        BEvent.event("ps_note01");
        BookHighLight high = new BookHighLight();
        high.bookId = book.getBookItem().mID;
        high.positionS = start;
        high.positionE = end;
        high.summary = text;
        high.remark = remark;
        high.color = MineRely.getHighLightColor();

        // The unique key is built from the book key and both positions, so the positions must be
        // set before this call.
        high.unique = MineRely.getHighLight_Uni(CloudBookHelper.getBookKey(book.getBookItem()), high.positionS,
                high.positionE);

        high.id = DBAdapter.getInstance().insertHighLight(high);

        final ParagraphIdeaBean c = new ParagraphIdeaBean();
        high.mIdea = c;
        c.chapterId = chapter;
        c.paragraphId = _paraId;
        c.paragraphOffset = _paraOff;
        c.notesId = high.id;
        c.chapterName = summary;
        // Type 1 marks a note saved with an idea, and type 2 marks one saved without.
        c.noteType = _hasIdea ? 1 : 2;
        final long _nodeId = high.id;

        // 需要同步云端
        if (ideaManager != null && _nodeId != -1) {
            ideaManager.addHighLight(high);

            // Private notes are kept out of the idea sync, but they are still uploaded.
            if (!high.isPrivate()) {
                ideaManager.syncIdea(high, true);
            }

            final int _remarkId = (int) high.id;

            ideaManager.uploadHighLight(high, new IdeaExtra() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    showIdeaPostResult(true, _remarkId, c.chapterId);
                }

            });
        }

        if (high.id > 0) {
            ParagraphIdeaDao.getInstance().insert(high.mIdea);
        }
        clearHighLight();
        // Closes the tagging bubble, which uses the same window id it was shown with.
        mControl.dissmiss(900000002);
        setPageFlipEnabled(_hasIdea);
    }


    private void gotoChapter(int pos, String bid) {
        mPresenter.postOrderAction(bid, new BookBrowserPresenter.ResultCallback() {
            @Override
            public void onResult(int result) {
                // A result of 0 means the order succeeded. Cached fee orders are dropped so the
                // refresh sees the new purchase.
                if (result == 0) {
                    //清除订单缓存
                    if (BookBrowserPresenter.FEE_ORDER_CACHE != null) {
                        BookBrowserPresenter.FEE_ORDER_CACHE.clear();
                    }
                    if (mPresenter.isViewAttached()) {
                        // The refresh starts one chapter before pos, never below 0. For example,
                        // pos 3 refreshes from 2 and pos 0 from 0.
                        mPresenter.refreshFeeChapter(getBookIdString(), Math.max(pos - 1, 0));
                    }
                }
            }
        });
    }




    // 创建或复用阅读金币视图
    private View createGoldView() {

        // The view is created once and reused. Listeners and background are set only here, while
        // the book id, timer and refresh are applied on every call.
        if (goldView == null) {
            if (shouldShowGoldMap()) {
                goldView = new GoldMapDrawable(this.activity);
                // Showing the gold map counts toward today's display count.
                AdUtil.setTodayCount("sp_key_show_gold_map");
            }else {
                goldView = new GoldDrawable(this.activity);
            }
            goldView.setActionListeners(pageIndex -> onPageTurnClick(pageIndex), v -> onBookClickSendMessage(v));
            goldView.applyBackground(getThemeColorTag(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(), configChanger.getRenderConfig().getBgImgPath()));
        }

        goldView.setBookId(getBookIdString());
        View contentView = goldView.getView();

        if (contentView != null) {
            ViewParent parent = contentView.getParent();
            // The reused view may still sit in an earlier container, and it must be detached
            // before the caller adds it again.
            if (parent != null) {
                ((ViewGroup) parent).removeView(contentView);
            }
        }
        goldView.setReadTimer(readTimer);
        goldView.refresh();
        goldView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Every exit path reports the click to the tracking helper, including early
                // returns.
                if (readTaskProgressManager == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                goldView.trackGoldClick(getBookId2(), getBookName());
                readTaskProgressManager.jumpGoldH5(getActivity(), true);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        return contentView;
    }


    private void showIdeaDialog() {
        String start;
        String end;
        String summary;
        String title;
        final int chapter;
        double _paraId = -1;
        int _paraOff = -1;

        // 编辑笔记
        if (highLight != null) {
            start = highLight.positionS;
            end = highLight.positionE;
            summary = highLight.summary;
            chapter = highLight.getChapterId();
            title = highLight.getChapterName();
            _paraId = highLight.getParagraphId();
            _paraOff = highLight.getParagraphOffset();
        } else { // 在长按处，新建笔记
            start = layoutCore.getHighlightPosition(true);
            end = layoutCore.getHighlightPosition(false);
            summary = layoutCore.getHighlightContentContainLineBreak(-1, 0);
            // The layout core's chapter index is stored plus one, matching the number shown in the
            // fallback title.
            chapter = layoutCore.getHighlightParagraphChapterIndex() + 1;
            title = TextUtils.isEmpty(layoutCore.getChapterNameCur())
                    ? String.format(APP.getString(R.string.idea_from_chapter), layoutCore.getChapIndexCur() + 1)
                    : layoutCore.getChapterNameCur();
            _paraId = layoutCore.getHighlightParagraphID();
            _paraOff = layoutCore.getHighlightParagraphSrcOff();
        }

        if (ConfigMgr.getInstance().getReadConfig().mLanguage && !TextUtils.isEmpty(summary))
            summary = core.convertStrFanJian(summary, 1);

        setIdeaEditing(true);
        boolean onlyForSelfDefault = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;
        String hintText = APP.getString(R.string.idea_dialog_edit_hint);
        // This is true only for books with a positive book id.
        boolean anonymous = book != null && book.getBookItem() != null && book.getBookItem().mBookID > 0;
        Bundle bundle = IdeaDialog.createArguments(summary, hintText, "", onlyForSelfDefault, anonymous,
                false);
        saveBookToBundle(bundle);
        // The dialog opens only after the user is logged in.
        AccountHelper.loginThen(getActivity(),
                new ShowDialogTask(this, start, end, chapter, title, _paraId, _paraOff, bundle));
    }


    // 检查是否在书籍开头
    private boolean isAtBookStart() {
        // The position is the book start only when chapter and page are both at or below zero and
        // no earlier page exists.
        return layoutCore != null && layoutCore.getChapIndexCur() <= 0 && layoutCore.getPageIndexCur() <= 0
                && !layoutCore.hasPrevPage();
    }


    private void loadReadPageAd() {
        // The end-of-book ad is requested even when there is no bottom ad view.
        loadReadEndAd();
        Bundle defaultAdBundle = getDefaultAdBundle();
        if (bottomAdView != null) {
            AdUtil.isLoadReadPageAd(bottomAdView, defaultAdBundle);
            bottomAdView.loadAd();
        }
    }


    // 显示打开错误
    private void showOpenError(String alertMessage) {
        // With no recorded error code, nothing is shown or reported.
        if (this.openErrorInfo == null || this.openErrorInfo.errorCode == 0) {
            return;
        }
        int err = this.openErrorInfo.errorCode;
        String msg = this.openErrorInfo.errorMessage;
        
        if (PluginRely.isDebuggable()) {
            LOG.D("common_reyun_test",
                    "阅读页openFail-->failCode:" + err + "\n" + Log.getStackTraceString(new Throwable()));
        }
        
        switch (err) {
            case 1:
            case 9:
                // When the network state is -1, a network message is used instead of the generic
                // open failure.
                msg = getString(
                        Device.getNetworkState() == -1
                                ? R.string.refresh_tip_error
                                : R.string.tip_openbook_fail);
                
                // 打开失败上报
                if (!isOpenCancelled && BookFileChecker.isBookFile(bookPath)) {
                    // info = book_id \ bookPath
                    ArrayMap<String, String> extra = new ArrayMap<>();
                    extra.put("book_id", getBookIdString());
                    extra.put("bookPath", bookPath);

                    ZLError error = null;
                    // 连载书取最后一次错误，否则取打开错误
                    if (isSerializedBook()) {
                        error = layoutCore.getLastError();
                        extra.put("serialized_epub_mark", String.valueOf(1));
                        extra.put("chapter_id", String.valueOf(core.getPositionChapIndex(layoutCore.getPosition()) + 1));
                    } else {
                        error = layoutCore.getOpenError();
                    }

                    if (error != null && error.code > 0) {
                        // Error 408 queues the book for download again instead of being reported.
                        if (error.code == 408) {
                            APP.setReDownloadBookItem(book.getBookItem());
                        } else {
                            extra.put("scene_reason_code", String.valueOf(error.code));
                            String errMsg = error.toString();
                            if (isSerializedBook()) {
                                String openErr = layoutCore.getOpenError() == null ? "" : layoutCore.getOpenError().toString();
                                errMsg = "getLastError=" + errMsg + " ; getOpenError=" + openErr;
                            }
                            extra.put("error_msg", (alertMessage == null ? "" : alertMessage) + errMsg);
                            // Scene reason "6" comes from code 1 and "7" from code 9.
                            extra.put("scene_reason", err == 1 ? "6" : "7");
                            extra.put("isOpenBook", !isBookOpened ? "1" : "0");

                            // Failures after the book opened go through the silent uploader, while
                            // failures during opening are reported directly.
                            if (isBookOpened) {
                                OpenBookSilentUploader.getInstance().postUpload(extra);
                            } else {
                                ReportManager.report(ReportField.OPEN_BOOK, extra);
                            }
                        }
                    }
                }
                break;
            case 2:
            case 3:
                msg = getString(R.string.tip_openbook_fail);
                break;
            case 4:
                msg = getString(R.string.tip_openbook_fail_nosupport);
                break;
            case 6:
                msg = getString(R.string.tip_openbook_fail_drm_net_invalid);
                break;
            case 7:
                msg = getString(R.string.tip_openbook_fail_drm_no_timestamp);
                break;
            case 8:
                msg = getString(R.string.tip_openbook_fail_drm_invalid);
                break;
            case 10:
                msg = getString(R.string.tip_net_error);
                break;
            case 20704:
                // The core's own message is kept when present. Code 20706 likewise keeps the
                // message from the error info.
                if (TextUtils.isEmpty(msg)) {
                    msg = getString(R.string.tip_openbook_fail_drm_expired);
                }
                break;
            case 20706:
                break;
            case 20707:
                msg = getString(R.string.tip_openbook_fail_drm_usr_invalid);
                break;
            default:
                // A serialized book that is already open failed to receive a chapter, not to open.
                msg = isSerializedBook() && isBookOpened ? getString(R.string.chapter_accept_fail) : getString(R.string.tip_openbook_fail);
                break;
        }
        ArrayMap<String, String> param = new ArrayMap<>();
        param.put("reason", String.valueOf(err));
        param.put("bookid", bookId);
        param.put("bookname", bookPath);
        // The open_error event is sent for every error code, even when no toast is shown.
        BEvent.event("open_error", param);
        if (!TextUtils.isEmpty(msg)) {
            APP.showToast(msg);
        }
    }

    private String returnToTtsText;


    private void showTtsReturnView() {
        // The view appears only while TTS is playing this same book.
        if(!TTSEntryUtils.isCurrentBook(getBookFilePath(),getBookId2())){
            return;
        }
        if (ttsReturnView == null) {
            // The label is fixed when the view is first created, while the click handler checks
            // the test group again on each click.
            returnToTtsText = "bt1".equals(ABTestUtil.getAbResult("readTopStyle")) ? "从本页开始听" : "回到阅读位置";
            ttsReturnView = new TTSReturnToTTSView(getContext());
            ttsReturnView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    if ("bt1".equals(ABTestUtil.getAbResult("readTopStyle"))) {
                        //返回按钮样式, bt1:从本页开始听
                        if (layoutCore != null && !TextUtils.isEmpty(layoutCore.getPageMinPosition())) {
                            trackListenButtonClick("click_Ball", "从本页开始听");
                            TTSEntryUtils.goToPosition(layoutCore.getPageMinPosition());
                            updateTtsReturnVisibility(true);
                        }
                    } else {
                        if (!TextUtils.isEmpty(TTSEntryUtils.getCurtTTSPosition())) {
                            trackListenButtonClick("click_Ball", "回到阅读位置");
                            layoutCore.onGotoPosition(TTSEntryUtils.getCurtTTSPosition());
                            updateTtsReturnVisibility(true);
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });

        }
        int viewHeight = Util.dipToPixel2(28);
        int viewMargin = Util.dipToPixel2(6);
        // The view is added to the book view only once, 28 dp high and 6 dp above the bottom. The
        // tip is updated only on that first attach.
        if (ttsReturnView.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, viewHeight);
            params.bottomMargin = viewMargin;
            params.gravity = Gravity.BOTTOM | Gravity.CENTER;
            bookView.addView(ttsReturnView, params);
            updateTtsTip(true);
        }
        updateTtsReturnVisibility(false);
    }

    private long lastReadTime;
 // 新手引导
    boolean isCanStartTTS;

    private Observer<MsgLiveData.MsgData<EpubConvertError>> msgObserver;

    private AppForegroundListener appForegroundListener;

    private SpecialPageView popupView;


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
        ReadOrder ro = BookBrowserPresenter.FEE_ORDER_CACHE.get(bookId + (book.getCurChapIndex() + 1));
        // True only when the current page is an HTML fee page, the next chapter's cached order is
        // a gift page, and some ECPM read time has already been earned.
        return layoutCore.isHtmlFeePageCur() && ro != null &&
                ro.isGiftPage() &&
                EcpmLockManager.getInstance().getReadTime() > 0L;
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


    private void addHighlight() {
        // Runs only when no highlight is pending.
        if (highLight == null) {
            int color = SPHelper.getInstance().getInt("HighlightColor", -36352);

            // A negative id means the note already exists. The feature task is still added, and
            // the selection is cleared either way.
            long retId = book.createNote(null, color);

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
            JSONObject properties = new JSONObject();
            properties.put("from_page", fromPage);
            properties.put("page", getFragmentScreenName());
            properties.put("block", "item");
            properties.put("position", "阅读页-文字编辑条");
            properties.put("content", "分享");
            properties.put("item_id", getBookIdString());
            MineRely.sensorsTrack("click_Item", properties);
        } catch (JSONException e) {
        }
    }


    private final void showTaggingForMessage(JNIMessageStrs msgStrs, Rect rect) {
        showTaggingView(msgStrs.str1, rect);
    }


    void prepareTts(boolean directPlay) {
        String bookCoverPath = PATH.getBookCoverPath(book.getBookItem().mFile);
        // With no local cover file, a cover URL built from the book type and id is used instead.
        if (TextUtils.isEmpty(bookCoverPath) || !FileUtils.isExistingFile(bookCoverPath)) {
            bookCoverPath = BookshelfSyncManager.buildCoverUrl(book.getBookItem().mType, book.getBookItem().mBookID);
        }
        String chapterName = layoutCore.getChapterNameCur();
        if (chapterName == null) {
            chapterName = "版权信息";
        }
        // Playback is flagged as restricted when the book does not allow TTS or the current page
        // is a fee page.
        TTSSaveBean ttsBean = UtilTools.createTTSBean(book.getBookItem().mBookID, book.getBookItem().mFile, book.getPosition(), book.getCurChapIndex(), chapterName, !book.isTtsAllowed() || layoutCore.isHtmlFeePageCur(), bookCoverPath);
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
        // always attached, on the fragment and on its activity (the shelf reads them from the activity).
        int result = flagN ? 0 : 4;
        Intent intent = new Intent();
        intent.putExtra("OpenFailCode", resultCode);
        intent.putExtra("OpenFailMessage", errorMessage);
        setResult(result, intent);
        if (getActivity() != null) {
            getActivity().setResult(result, intent);
        }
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
            AppForegroundTracker.getInstance().removeForegroundListener(appForegroundListener);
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

	// 自定义view
    private ChapterRedEnvelopeView mNightModeView;

    private ThirtyTaskChapterEndView mNightSkinHelper;

    private ChapterEndCoinView mNightPresenter;


    /**
     *     打开搜字典插件
     */

    private void showDictPluginDialog() {

        String path = FileDownloadConfig.getDownloadFullPath("plugin_dict2");
        // The dictionary plugin counts as installed when a download task is registered for its
        // path; otherwise the install prompt is shown.
        if (FileDownloadManager.getInstance().getTask(path) != null) {
            Plugin.startPluginDICT(getActivity());
        } else {
            APP.showDialog_custom(getString(R.string.dict_dlg_restmind_title),
                    getString(R.string.dict_dlg_notinstall_message),
                    R.array.alert_btn_tip_install_dict,
                    new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int which, Object obj) {
                            if (which == 1) {
                                return;
                            }
                            // Only button 11 logs the install event and starts the plugin; 1 and
                            // any other value do nothing.
                            if (which == 11) {
                                BEvent.event("instal_dict");
                                Plugin.startPluginDICT(BookBrowserFragment.this.getActivity());
                            }
                        }
                    }, true, null);
        }
    }


    /**
     * Returns false only when there is no book or it failed to open, after showing a toast. With
     * an opened book it returns true whether or not the free-duration unlock succeeded.
     */
    final boolean checkTtsAllowed() {
        if (book != null && book.isOpenOk()) {
            boolean unlocked = TtsFreeDurationManager.getInstance().tryUnlock();
            if (unlocked) {
                pauseListenMode();
            } else {
                openTtsRecommend("VIDEOFREE", "VIDEOUNLOCKTIME", false);
            }
        } else {
            if (PluginRely.isDebuggable()) {
                LOG.D("TTS", "当前书籍没有版权，不支持tts");
            }
            APP.showToast(R.string.book_forbiden_tts);
            return false;
        }
        return true;
    }


    private void initAdsAndTheme() {
        // The proxy is created once; a plain AdProxy stands in when the factory returns none, so
        // later adProxy calls never see null.
        if (adProxy == null) {
            adProxy = ProxyFactory.createProxy(AdProxy.class);
            if (adProxy == null) {
                adProxy = new AdProxy();
            }
        }

        MineRely.onReadPageThemeChange(ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName, ConfigMgr.getInstance().getReadConfig().buildRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.useBgImg);
        // Must run after adProxy is set, since initReadEndAd asks it for the view.
        initReadEndAd();
        loadPageOpenAd();
        loadCustomReadPageAd();
        loadWelfareDialogAd();
        updateChapterEndRewardAd();
        updateCvrTasteReadAd();
    }


    /**
     * True exactly when a book is present and opened successfully.
     */
    final boolean isBookRestricted() {
        if (book != null && book.isOpenOk()) {
            return true;
        }
        return false;
    }


    private void applyThemeChange(String theme) {
        // Both the posted runnable and the lines after it read configChanger's render config, so
        // nothing is done until it exists.
        if (configChanger == null) return;

        // Ad and view theme updates are posted, so they run after the synchronous MineRely
        // notification and broadcast below, not before them.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdUtil.onThemeChangeAd(bottomAdView, theme, configChanger.getRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.useBgImg);
                AdUtil.onThemeChangeAd(adView, theme, configChanger.getRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.useBgImg); // 通知，广告主题发生了变化
                AdUtil.onThemeChangeAd(adViewPageAlt, theme, configChanger.getRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.useBgImg); // 通知，广告主题发生了变化
                AdUtil.onThemeChangeAd(infoAdView, theme, configChanger.getRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.useBgImg); // 通知，广告主题发生了变化
                AdUtil.onThemeChangeAd(adViewTop, theme, configChanger.getRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.useBgImg); // 通知，广告主题发生了变化
                AdUtil.onThemeChangeAd(cvrTasteReadAd, theme, configChanger.getRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.useBgImg);

                if (goldView != null) {
                    goldView.onThemeChanged(getThemeColorTag(configChanger.getRenderConfig().getBgColor(),
                            configChanger.getRenderConfig().isUseBgImgPath2(), configChanger.getRenderConfig().getBgImgPath()));
                }

                if (popupView != null) {
                    popupView.refreshTheme();
                }
                if (mNightModeView != null) {
                    mNightModeView.setNightMode(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
                }

                if (goldReconView != null) {
                    goldReconView.applyNightMode(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
                }
                if (mNightSkinHelper != null)
                    mNightSkinHelper.applyNightMode(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
                if (mNightPresenter != null) mNightPresenter.applyNightTheme();

                if (viewCache != null) {
                    // Only the order view cached for chapterIndex2 is re-themed. The weak
                    // reference may already be cleared, giving null.
                    WeakReference<IOrderView> weakRef = viewCache.get(chapterIndex2);
                    if (weakRef != null) {
                        IOrderView order = weakRef.get();
                        if (order != null) {
                            order.updateTheme(BookBrowserFragment.this.getThemeColorTag(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(), configChanger.getRenderConfig().getBgImgPath()));
                        }
                    }
                }
            }
        });
        MineRely.onReadPageThemeChange(theme, configChanger.getRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.useBgImg);
        //换肤通知其他界面Activity
        Intent intent = new Intent();
        intent.setAction("dj.action.read.page.theme.change");
        intent.putExtras(MineRely.getReadPageThemeBundle());
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
    }


    private void showNewcomerBenefitsDialog(Context context, ConfigItem configItem) {
        // Skips the dialog while another global dialog is up; the flag is set after show() below
        // and cleared on dismiss.
        if (isGlobalDialogShowing()) return; //防止其他弹窗同时跳出
        //开关禁止展示不弹窗
        if (AdUtil.needForbiddenAdInSevenDays()) {
            if (PluginRely.isDebuggable()) {
                LOG.I("ReadTask", "不显示新用户读书任务：新用户7日内去阅读任务插页内容实验");
            }
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        View view = View.inflate(context, R.layout.read_time_newcomer_benefits_dialog, null);

        TextView countdownTextView = view.findViewById(R.id.countdown_textView); //倒计时
        TextView detailedTitle = view.findViewById(R.id.red_envelope_delailed_title); //说明标题
        TextView rawardRedDouce = view.findViewById(R.id.red_envelope_reward_num); //红豆数量
        ImageView colseBtn = view.findViewById(R.id.close_btn); //关闭按钮

        countdownTextView.setText(String.valueOf(countdownSeconds));
        // The time is divided by 60 for display; an integral value such as 90 shows as 1.
        detailedTitle.setText("累计阅读" + String.valueOf(configItem.getTime() / 60) + "分钟即可获得");
        rawardRedDouce.setText(String.valueOf(configItem.getCoin()));
        colseBtn.setImageResource(PluginRely.getEnableNight() ? R.drawable.icon_read_chapter_hongbao_dialog_close_night : R.drawable.icon_read_chapter_hongbao_dialog_close);

        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every way of closing ends here, so the pending countdown tick is dropped and the
                // global dialog flag is cleared together.
                getHandler().removeCallbacks(countdownRunnable);
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so back never closes
                // this dialog even though it is cancelable; only a touch outside or a tap on the
                // content view dismisses it.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        alertDialog.show();

        // 使用 Handler 定时更新倒计时
        getHandler().postDelayed(countdownRunnable, 1000L);

        ReadTaskManager.getInstance().markShownToday("key_new_user_reading_tip_dialog");
        // Set only after show() so that a failed show does not leave the flag stuck.
        GlobalFieldRely.isShowingGlobalDialog = true;
        trackGoldTaskPopup();
    }


    /** The newcomer gold-task popup is reported as shown, like the other reading-page popups. */
    private void trackGoldTaskPopup() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("window_name", "gold_task");
            SensorsDataHelper.trackWithPageCheck("pop_window", jsonObject);
        } catch (Exception ignore) {
        }
    }


    private void reportVipOrder(VipOrderExt vipOrderExt, String button) {
        try {
            JSONObject json = new JSONObject();
            json.put("forward_source", "book");
            json.put("buy_method", "自购");
            json.put("vip_price", vipOrderExt.basePrice);
            json.put("actual_payment_amount", vipOrderExt.price);
            // Discount is original minus paid price, e.g. 30 - 25 gives 5.
            json.put("preferential_amount", vipOrderExt.basePrice - vipOrderExt.price);///原价-折后
            json.put("vip_combo", vipOrderExt.name);//套餐名称
            json.put("vip_number", vipOrderExt.getVipNum());           //会员数量
            json.put("vip_count_type", "0");
            json.put("is_automatic_renewal", false);
            json.put("item_id", getBookKey());
            json.put("item_type", "book");
            json.put("source_detail", "lock_ad_Small");
            json.put("renewal_price", 0);
            json.put("button", button);
            SensorsDataHelper.trackWithPageCheck("buy_vip", json);
        } catch (Exception e) {
        }
    }


    private boolean isIdeaEnabled() {
        return SPHelper.getInstance().isIdeaSwitchOn();
    }


    /**
     * 阅读页底部广告
     */
    private void initReadEndAd() {
        // Idempotent: the bottom ad is built once, and nothing happens if the proxy returns no
        // view.
        if (bottomAdView != null) {
            return;
        }
        bottomAdView = adProxy.getAdView(getActivity(), getHandler(), "READEND");
        if (bottomAdView == null)
            return;

        AdUtil.onThemeChangeAd(bottomAdView, ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName, ConfigMgr.getInstance().getReadConfig().buildRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.useBgImg);
        AdUtil.setVideoCallback(bottomAdView, new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... obj) {
                onVideoActionResultCallBack("VIDEOFREE", bundle);
            }
        });
        float bottomADHeight = getResources().getDimension(R.dimen.read_end_ad_height);

        Float height = AdUtil.getAdHeight(bottomAdView, bottomADHeight);
        // A reported height of -100, or one equal to the default dimension, leaves the layout
        // alone. Any other value becomes the bottom margin, truncated to int, e.g. 152.7 gives
        // 152.
        if (height.floatValue() != -100.0F && bottomADHeight != height.floatValue()) {
            ViewGroup.MarginLayoutParams marginLp = (ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams();
            marginLp.bottomMargin = height.intValue();
            bottomLayout.setLayoutParams(marginLp);
        }

        // The container is cleared first so it holds only this one ad view.
        mAdContainer.removeAllViews();
        mAdContainer.addView((View) bottomAdView);
        setAdExtras(bottomAdView);
        loadReadEndAd();
    }


    private boolean isReadingReady() {
        boolean ret = true;
        // Reading is ready only with an opened book that is neither auto-scrolling nor on a fee
        // page.
        if (layoutCore == null || !layoutCore.isBookOpened() || layoutCore.mIsAutoScrolling || layoutCore.isHtmlFeePageCur()) {
            ret = false;
        }
        return ret;
    }


    private final void handleMessageStrs(JNIMessageStrs message) {
        // Every branch below needs the loader and the book item, so the message is dropped until
        // both exist.
        if (bookLoader == null || book == null || book.getBookItem() == null)
            return;

        if (!TextUtils.isEmpty(message.str1)) {
            int chapIndex = book.getCurChapIndex();
            if ("fee_reload".equals(message.str1)) {
                mPresenter.refreshFeeChapter(String.valueOf(book.getBookItem().mBookID), chapIndex);
                return;
            } else if (handleCommand(message.str1, chapIndex + 1)) {
                return;
            } else if(handleUnlockCommand(message.str1, chapIndex + 1)) {
                return;
            } else if ("chapter_order".equals(message.str1)) {
                downloadChapByTurn(book.getBookItem().mBookID, chapIndex);
                Map<String, String> blockInfo = new ArrayMap<>();
                blockInfo.put("page_type", "reading");
                blockInfo.put("page_name", String.valueOf(book.getBookItem().mName));
                blockInfo.put("page_key", String.valueOf(book.getBookItem().mBookID));
                blockInfo.put("cli_res_type", "buy_chapter");
                blockInfo.put("cli_res_name", "购买本章");
                blockInfo.put("block_type", "inset_page");
                blockInfo.put("block_name", "章节插页");
                BEvent.clickEvent(blockInfo, true, null);
                return;
            } else if ("batch_order".equals(message.str1)) {
                onPackOrder(0);
                // The pending-purchase flag is cleared right after the pack order is started from
                // index 0.
                isBuyPending = false;
                Map<String, String> blockInfo = new ArrayMap<>();
                blockInfo.put("page_type", "reading");
                blockInfo.put("page_name", String.valueOf(book.getBookItem().mName));
                blockInfo.put("page_key", String.valueOf(book.getBookItem().mBookID));
                blockInfo.put("cli_res_type", "buy_batch");
                blockInfo.put("cli_res_name", "批量购买");
                blockInfo.put("block_type", "inset_page");
                blockInfo.put("block_name", "章节插页");
                BEvent.clickEvent(blockInfo, true, null);
                return;
            } else if ("ad_button_href".equals(message.str1)) {
                if (BookBrowserPresenter.FEE_ORDER_CACHE != null && BookBrowserPresenter.FEE_ORDER_CACHE.size() > 0) {
                    // The cache key is the book ID with the next chapter number appended as text,
                    // e.g. book 123 at chapIndex 4 looks up "1235". It must match however the
                    // presenter builds keys for FEE_ORDER_CACHE.
                    ReadOrder order = BookBrowserPresenter.FEE_ORDER_CACHE.get(String.valueOf(book.getBookItem().mBookID) + (chapIndex + 1));
                    if (order != null) {
                        if (order.mFeePreInfo != null && order.mFeePreInfo.mAdInfo != null && !TextUtils.isEmpty(order.mFeePreInfo.mAdInfo.mUrl)) {
                            EntranceHelper.openUrl(order.mFeePreInfo.mAdInfo.mUrl, "");
                        }
                    }
                }
                return;
            }
        }

        // Prefix commands are checked before the generic handler; anything unmatched, including
        // video ad URLs that handleVideoAdUrl declines, goes to bookLoader.handleUrl.
        if (message.str1.startsWith("iReaderChapAdv://")) {
            bookLoader.openChapterAd(getActivity(), message.str1);
        } else if (message.str1.startsWith("iReaderGiftSend://1") || message.str1.startsWith("iReaderGiftSend://2")) {
            // 送礼物命令
            bookLoader.sendGift(getActivity(), message.str1, book.getBookItem().mBookID, book.getBookItem().mName, book.getCurChapIndex());
        } else if (message.str1.startsWith("iReaderDianZhan://")) {
            // 点赞命令
            if (book instanceof com.torbedor.iReader.read.Book.ReadBookDbImpl) {
                // Only database-backed books re-layout the chapter patch item after a like.
                layoutCore.reloadChapterPatchItem(false);
            }
        } else if (message.str1.startsWith("iReaderComment://")) {
            openBookCommunity();
        } else if (handleVideoAdUrl(message)) {
            return;
        } else {
            bookLoader.handleUrl(getActivity(), book, message.str1);
        }
    }


    public final void reloadCurrentPage() {
        if (layoutCore == null) {
            return;
        }
        // The static flag is set before reloadPage() so it is already true while the reload runs.
        // Being static, it is shared by every instance of this fragment.
        isReloadPage = true;
        layoutCore.reloadPage();
    }

    private boolean isFinishing;

    private String bookFile;


    private ReadTaskListener goldTaskCallback;


    /**
     * This shows the exit dialog with recommended books. With no recommendation data the page
     * finishes at once instead.
     */
    private void showRecommendDialog() {
        if (recommendBook == null || Util.isEmpty(recommendBook.recommendList)) {
            LOG.D("exit_recommend", "推荐书籍数据为空，不显示,继续退出");
            finish();
            return;
        }

        AlertDialog.Builder mRecommendDialog = new AlertDialog.Builder(getActivity(), R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        NightShadowLinearLayout view = (NightShadowLinearLayout) View.inflate(getActivity(), R.layout.exit_recommend_book_dialog_layout, null);
        view.setCorners(Util.dipToPixel(APP.getResources(), 10), 3);
        ImageView close = (ImageView) view.findViewById(R.id.exit_recommend_book_dialog_back);
        TextView title = (TextView) view.findViewById(R.id.Id_recommend_book_title);
        FrameLayout horizontalLayout = (FrameLayout) view.findViewById(R.id.Id_horizontal_layout);
        RecommendBookListView horizontalAdapter = new RecommendBookListView(getActivity());
        horizontalLayout.addView(horizontalAdapter);
        TextView leftBtn = (TextView) view.findViewById(R.id.Id_left_btn);
        TextView rightBtn = (TextView) view.findViewById(R.id.Id_right_btn);
        leftBtn.setBackground(BookshelfDrawables.createRoundRect(Util.dipToPixel2(20), 0x0D333333));
        rightBtn.setBackground(BookshelfDrawables.createRoundRect(Util.dipToPixel2(20), 0xFFFC422C));
        mRecommendDialog.setView(view);
        ReadGoldTask task = ReadTaskManager.getInstance().getTaskByKey("pos_intercept_recommend");
        StringBuilder booksInfo = new StringBuilder();
        // Without a gold task, coins are not set and the id list stays empty. With one, ids are
        // comma-joined, e.g. "a,b,c", for the show report.
        if (task != null) {
            for(RecommendBookInfo info : recommendBook.recommendList) {
                info.setCoinNum(task.getOneBookCoin());
                if (!TextUtils.isEmpty(booksInfo)) {
                    booksInfo.append(",");
                }
                booksInfo.append(info.getBookId());
            }
            title.setText("看看这些书，试读拿金币");
        } else {
            title.setText("口味不符？你还可以试试这些书！");
        }
        final AlertDialog mExitDialog = mRecommendDialog.create();
        horizontalAdapter.setBooks(recommendBook.recommendList);
        horizontalAdapter.setOnItemClickListener(new RecommendBookAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (Util.inQuickClick()) {
                    return;
                }
                if (mExitDialog != null) {
                    mExitDialog.dismiss();
                }
                // This guards against a position that no longer fits the list.
                if (position < recommendBook.recommendList.size()) {
                    RecommendBookInfo recommendBookInfo = recommendBook.recommendList.get(position);
                    SensorsDataHelper.trackRewardClick("reading_exposure_click", getBookIdString(), recommendBookInfo.getId(), task != null ? "新书阅读时长任务奖励" : "");
                    BookOpener.openReadUrl(recommendBookInfo.getUrl(), null);
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismissDialogSafely(mExitDialog);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The page finishes only if the dialog was actually dismissed here.
                if (dismissDialogSafely(mExitDialog)) {
                    dialogDismissed = true;
                    finish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismissDialogSafely(mExitDialog);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mExitDialog.setCanceledOnTouchOutside(true);
        // The back key is consumed, so the dialog closes only through the close icon, the two
        // buttons, an item click or a touch outside.
        mExitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        // Every way of closing the dialog goes through here, so the global flag is cleared and the
        // navigation bar is hidden again.
        mExitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogDismissed = true;
                SystemBarUtil.closeNavigationBar(getActivity());
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        try {
            if (task != null) {
                ReadTaskManager.getInstance().pushRecommendBook("pos_intercept_recommend", String.valueOf(task.getInCrId()), task.getType(), booksInfo.toString());
            }
            SensorsDataHelper.trackRewardClick("reading_exposure_show", getBookIdString(), null, task != null ? "新书阅读时长任务奖励" : "");
            if (!Util.isEmpty(horizontalAdapter.getBooks())) {
                for (RecommendBookInfo recommendBookInfo: horizontalAdapter.getBooks()) {
                    if (recommendBookInfo != null && !TextUtils.isEmpty(recommendBookInfo.getId())) {
                        SensorsDataHelper.trackBookshowExposure(getExposureType(), getBookIdString(), recommendBookInfo.getId());
                    }
                }
            }
            // The system-bar calls are split around show(): one before it and two after it. Keep
            // that order when moving them.
            Window window = mExitDialog.getWindow();
            SystemBarUtil.dialogWindowFocusNotAle(window);
            mExitDialog.show();
            SystemBarUtil.dialogWindowHideNavigationBar(window);
            SystemBarUtil.dialogWindowClearFocusNotAle(window);
            // Window attributes are applied after show(), so the dialog sits at the bottom at full
            // width with its height fitted to the content.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.animation_default_dialog_buttom);
            ReadTaskManager.getInstance().markShownToday("show_exit_read_dialog_date");
            GlobalFieldRely.isShowingGlobalDialog = true;
        } catch (Exception e) {
            LOG.e(e);
            PluginRely.throwCustomCrash("DJ_CRASH_RecommendDialog", e);
        }
    }


    public boolean isTtsInCurrentPage() {
        // Either end of the TTS mark counts, so a sentence that crosses a page boundary still
        // counts as on the current page.
        return TTSEntryUtils.isTTSPlaying()
                && (layoutCore.isPositionInCurPage(TTSEntryUtils.getMarkStartPosition()) || layoutCore.isPositionInCurPage(TTSEntryUtils.getMarkEndPosition()));
    }


    public void showAutoScrollTipIfNeeded() {
        String verStr = Device.APP_UPDATE_VERSION;
        // This throws NumberFormatException if the version string is not a plain integer.
        int key = Integer.parseInt(verStr);
        int value = SPHelperTemp.getInstance().getInt("AutoScrollNum", key);
        // the tip is shown for at most three times per app version
        if (value >= key && value < key + 3) {
            value++;
            SPHelperTemp.getInstance().setInt("AutoScrollNum", value);
            APP.showToast(R.string.tip_auto_scroll);
        }
    }


    public void onRechargeResult(String Code, boolean isPaySuccess, String msg) {
        AdUtil.transactPayResult(adView, Code, isPaySuccess, msg, adPosition);
    }


    public long getReadDuration() {
        // This returns 0 when no tracker exists.
        return readTimer != null ? readTimer.getTodayDuration() : 0L;
    }


    public boolean isLastChapter() {
        // This reports false, not last chapter, while no layout core is loaded.
        if (layoutCore != null) {
            return !layoutCore.hasNextChap();
        }
        return false;
    }


    /**
     * The argument is boxed, so List.remove(Object) drops the first element equal to this value,
     * not the element at that position. Passing a plain int here would switch to removal by index.
     */
    public void removePendingPage(Integer pendingIndex) {
        if (!pageIndexes.isEmpty()) {
            try {
                pageIndexes.remove(pendingIndex);
            } catch (Exception e) {
                LOG.e(e);
            }
        }
    }


    /**
     * This is synchronized so the flag write is seen by other threads that lock on this fragment.
     */
    public synchronized void setPendingFlag(boolean value) {
        isFinishing = value;
    }


    public boolean isEffectRunning() {
        return isLandscape() || layoutCore.mIsAutoScrolling || ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3;
    }


    public boolean isCurrentBookInTts() {
        return TTSEntryUtils.isCurrentBookIsInTTS(getBookFilePath(), getBookId2());
    }


    /**
     * This has the same conditions as isEffectRunning plus TTS reading on the current page.
     */
    public boolean isReadingBusy() {
        return isLandscape() || layoutCore.mIsAutoScrolling || ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3
                || isTtsInCurrentPage();
    }


    /**
     * This returns null when there is no ad provider or it yields no view.
     */
    public View inflateAdView(IAdView adView, int itemId, int itemShowViewId) {
        Bundle bundle;
        View adView2 = null;
        if (adView != null) {
            bundle = getDefaultAdBundle();
            bundle.putInt("param_jni_ad_item_id", itemId);
            bundle.putInt("param_jni_ad_item_show_view_id", itemShowViewId);
            adView2 = adView.getAdView(bundle);
        }
        // A View can have only one parent. The ad view is detached from its previous container so
        // the caller can add it without an IllegalStateException.
        if (adView2 != null) {
            ViewParent parent = adView2.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(adView2);
            }
        }
        return adView2;
    }


    public void checkUpdateNotify() {
        // When offline, no request is made and only the local notify state is refreshed.
        if (Device.getNetType() == -1) {
            updateSerialNotifyState();
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(URL.URL_GET_UPDATE_NOTIFY);
        sb.append("&bookId=");
        sb.append(bookId);
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {

            @Override
            public <T> void onHttpEvent(int tag, Object ob, Object... objects) {
                String content = String.valueOf(ob);
                // Only tag 5 carries a response body. hasUpdateNotify changes only when code is 0
                // and a body is present; otherwise it keeps its previous value.
                switch (tag) {
                    case 5:
                        if (content != null) {
                            try {
                                JSONObject json = new JSONObject(content);
                                int state = json.optInt("code");
                                if (state == 0) {
                                    json = json.optJSONObject("body");
                                    if (json != null)
                                        hasUpdateNotify = json.optBoolean("state");
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }

            }
        };
        PluginRely.getUrlString(false, PluginRely.appendURLParam(sb.toString()), listener, null);
    }


    public void refreshNoteIndex() {
        if (ideaManager2 != null) {
            // Cached notes are dropped before fetching again, starting from chapterIndex3.
            ideaManager2.clear();
            ideaManager2.prefetchChapters(chapterIndex3);
        }
    }


    /**
     * The current session is closed before a new one starts, so time is not counted across the
     * account change.
     */
    public void resetReadDuration() {
        if (readTimer != null) {
            readTimer.endSession(false);
        }

        LOG.D(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]", " onAccountChangeResetDuration call startNormalReadDuration lastStartTime " + lastStartTime);
        startReadDuration();
    }


    public void convertToEpub(String path, boolean showToast) {
        // There are three outcomes. A loader that already exists ends the call unless the book is
        // a toufang HTML book. In that case the existing conversion is resumed with its message
        // data. Only when there is no loader is a new one built.
        if (coreLoader != null && !isToufangHtml()) {
            hideProgressDialog();
            logReyun("已经切换过");
            return;
        }
        BookTypeManager hander = coreLoader;
        if (hander != null) {
            hander.resumeConvert(msgLiveData);
            return;
        }
        // The loader is assigned before its core is checked, so it stays set even when core
        // creation fails, and later calls take one of the two branches above.
        coreLoader = new BookTypeManager(path, null, this);
        if (coreLoader.layoutCore == null) {
            hideProgressDialog();
            logReyun("core 创建失败");
            return;
        }
        msgLiveData = new MsgLiveData<>();
        loadedBookPath = path;
        final MainView mainView = createMainView(coreLoader.layoutCore);
        coreLoader.setHost(this);
        if (this.bookView != null && mainView != null) {
            this.bookView.addView(mainView);
        }
        // kept below the screen until the conversion succeeds
        if (mainView != null) {
            mainView.setTranslationY(PluginRely.getDisplayHeight());
        }
        // Messages with what 1 mean success and what 3 mean failure; any other value only hides
        // the progress dialog. The null checks cover messages that arrive after the loader or its
        // book is gone.
        msgObserver = new Observer<MsgLiveData.MsgData<EpubConvertError>>() {
            @Override
            public void onChanged(MsgLiveData.MsgData<EpubConvertError> msgVO) {
                hideProgressDialog();
                if (msgVO != null && coreLoader != null && coreLoader.layoutCore != null && coreLoader.book != null) {
                    if (msgVO.what == 1) {
                        logReyun("切换成epub成功");
                        epubConverted = true;
                        // The converted book opens at the page index the current core is showing.
                        // Only then is the view moved back into sight, so the old page stays
                        // visible until the new one is positioned.
                        coreLoader.layoutCore.onGotoPageByChapterPageIndex(7, layoutCore.getPageIndexCur());
                        coreLoader.layoutCore.onRefreshPage(false);
                        mainView.setTranslationY(0.0F);
                        coreLoader.layoutCore.setEnableHighlight(true);
                        initFromPending();
                        SensorsDataHelper.trackLaunchResult("task_toufang_convertepub",0, "success","",String.valueOf(coreLoader.book.getBookItem().mBookID),null);
                        if (showToast) {
                            APP.showToast(R.string.txt_to_epub_chap_download_success);
                        }
                    } else if (msgVO.what == 3) {
                        if (msgVO.value != null) {
                            logReyun("切换成epub失败，" + msgVO.value.reason);
                            Map<String, String> props = new HashMap<>();
                            props.put("cgepub_msg", msgVO.value.detail);
                            SensorsDataHelper.trackLaunchResult("task_toufang_convertepub",0, "fail", msgVO.value.reason,String.valueOf(coreLoader.book.getBookItem().mBookID),props);
                        } else {
                            logReyun("切换成epub失败，" + msgVO.errMsg);
                            SensorsDataHelper.trackLaunchResult("task_toufang_convertepub",0, "fail", msgVO.errMsg,String.valueOf(coreLoader.book.getBookItem().mBookID),null);
                        }
                        if (showToast) {
                            APP.showToast(R.string.txt_to_epub_chap_download_fail);
                        }
                    }
                }
            }
        };
        // observeForever is not bound to a lifecycle. The observer is kept in a field so it can be
        // removed explicitly.
        msgLiveData.observeForever(msgObserver);
        coreLoader.startConvert(chapterIndex, lastPageIndex, msgLiveData);
    }


    public boolean isPatchPageCurrent() {
        return layoutCore != null ? layoutCore.isPatchPageCur() : false;
    }


    public void submitReadTask(boolean needWaitPay) {
        // No read task is started for a book without a valid key.
        if (!isValidValue(getBookKey())) {
            return;
        }
        ReadTaskManager.getInstance().requestTasks(goldTaskCallback, needWaitPay, bookName, getBookId2(), 1006, 1007, 4000, 1021, 1020, 14);
    }


    public void releaseCache(){
        CacheManager.getInstance().clear();
    }
// 是否需要调整底部窗口位置
    private AbsWindow bottomWindow;
// 底部弹出窗口

    private int bottomWindowOffset;
// 记录底部窗口偏移量
    private RectF highlightRect;

    /**
     * -1 marks a page size that has not been measured yet.
     */
    private int pageWidth = -1;
//页宽
    private int pageHeight = -1;



    /**
     * 全局参数设置界面
     */
    public void applyConfigToCore(LayoutCore layoutCore) {
        if (layoutCore == null)
            return;
        // 新配置
        ConfigMgr configMgr = ConfigMgr.getInstance();
        configMgr.load();
        Config_Read read = configMgr.getReadConfig();
        RenderConfig p = read.buildRenderConfig();
        // The move threshold is 1.5 times the system touch slop; for example, a slop of 8px gives
        // 12.
        layoutCore.setTouchMinMoveDistance((int) (ViewConfiguration.get(getActivity()).getScaledTouchSlop() * 1.5));
        layoutCore.setConfigEffectMode(read.mBookEffectMode);
        layoutCore.setConfigEnableFlag(read.getEnableFlag());
        // [配置]-1.背景颜色
        boolean bgUseImg = ConfigMgr.getInstance().getReadConfig().mScreenDirection == 0 || isCurrentBookLocked();
        layoutCore.setConfigBg(p.getBgColor(), bgUseImg ? p.getBgImgPath() : p.getHoriBgImgPath(), p.isUseBgImgPath());

        // [配置]-2.字体颜色
        layoutCore.setConfigFontColor(p.getFontColor());
        // [配置]-3.行间距
        layoutCore.setConfigLineSpaceInnerPer(read.mRead_Style.lineSpace * 0.5f);
        layoutCore.setConfigLineSpacePer(read.mRead_Style.lineSpace);
        // [配置]-3.段间距
        layoutCore.setConfigSectSpaceInnerPer(read.mRead_Style.sectSpace);
        layoutCore.setConfigSectSpacePer(read.mRead_Style.sectSpace);
        // [配置]-4.自动滚屏类型
        layoutCore.setConfigScrollMode(read.mAutoScrollMode);
        // [配置]-5.自动滚屏速度
        layoutCore.setConfigScrollSpeed(read.mAutoScrollSpeed);
        // [配置]-6.字体
        layoutCore.setConfigFontFamily(read.mFontFamily);

        // 英文字体为“跟随中文”时使用中文字体
        layoutCore.setConfigFontEnFamily("跟随中文".equals(read.mFontEnFamily) ? read.mFontFamily : read.mFontEnFamily);
        // [配置]-7.字体默认尺寸
        layoutCore.setConfigDefFontSize(p.getDefFontSize());
        // [配置]-7.字体尺寸
        layoutCore.setConfigFontSize(p.getFontSize());
        // [配置]-7.信息条字体尺寸
        layoutCore.setConfigInfobarFontSize(p.getInfobarFontSize());
        // [配置]-8.高亮框大小
        layoutCore.setConfigActiveImageBorder(3.0f);
        // [配置]-9.四边距
        layoutCore.setConfigMargin(p.getMarginLeft(), p.getMarginTop(), p.getMarginRight(), p.getMarginBottom());
        layoutCore.setEnableAdInTTSMode(true);
        layoutCore.setEnableDrawAnotherTriggerRect(true);
        layoutCore.setEnableTTSPatchPageShow(true);

        // [配置]-10.内边距
        boolean isPortrait = true;
        boolean phoneHasNav = false;
        FragmentActivity activity1 = getActivity();
        if (activity1 != null && activity1 instanceof ActivityBase) {
            phoneHasNav  = ((ActivityBase)activity1).phoneHasNav();
            isPortrait = APP.isScreenPortrait;
        }
        // With a cutout, a hidden top bar, hidden system bar and an unlocked book, the top padding
        // becomes the cutout height. This also requires portrait or the top window of a split
        // screen, so text clears the notch.
        boolean topInfobar = ScreenUtil.hasCutout && !read.mEnableShowTopInfobar && !read.mEnableShowSysBar && !isCurrentBookLocked() && (isPortrait || (APP.isInMultiWindowMode && !APP.isInMultiWindowBottom));
        boolean bottomInfobar = ScreenUtil.hasCutout && !read.mEnableShowBottomInfobar && !phoneHasNav && !isCurrentBookLocked() && isPortrait;
        boolean rightInfobar = ScreenUtil.hasCutout  && !phoneHasNav && !isPortrait;
        // In landscape with a cutout, the left padding is at least 1.2 times defaultPadding[0].
        int paddingLeft = ScreenUtil.hasCutout && !isPortrait ? (int) Math.max(p.getPaddingLeft(), defaultPadding[0] * 1.2) : p.getPaddingLeft();
        int paddingTop = topInfobar ? ScreenUtil.cutoutHeight : p.getPaddingTop();
        // In landscape with a cutout and no navigation bar, the right padding is at least two
        // thirds of the cutout height. For example, a cutout height of 90 gives at least 60.
        int paddingRight = rightInfobar ? Math.max(ScreenUtil.cutoutHeight * 2 / 3, p.getPaddingRight()) : p.getPaddingRight();
        int paddingBottom = bottomInfobar ? ScreenUtil.cutoutHeight : p.getPaddingBottom();
        // The 14dp is added after the cutout choice, so it applies to every bottom padding.
        paddingBottom = paddingBottom+ Util.dipToPixel2(14);
        // adPadding must already be non-null here. It mirrors exactly the padding handed to the
        // core.
        adPadding.set(paddingLeft, paddingTop, paddingRight, paddingBottom);
        layoutCore.setConfigPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // 中部分割线
        layoutCore.setConfigMiddleRidge(Util.dipToPixel(APP.getAppContext(), read.mMiddleRidgeWidth));
        layoutCore.setConfigLowMemory(DeviceInfor.isLowMemory(getActivity()));
        // [配置]-11.上下信息条
        int headerLineEnd = p.getTopInfoBarHeight();
        // With the system bar hidden, the header reaches down past the status bar. This applies in
        // portrait or in the top window of a split screen.
        if (ScreenUtil.hasCutout  && !ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar && (APP.isScreenPortrait || (APP.isInMultiWindowMode && !APP.isInMultiWindowBottom))){
            headerLineEnd += getStatusBarHeight(getActivity());
        }
        // This branch adds infobarGap (6dp) below the bottom info bar only on portrait Vivo
        // devices with a cutout and no navigation bar.
        if (ScreenUtil.hasCutout && Util.isVivoPhone() && isPortrait && !phoneHasNav) {
            layoutCore.setConfigInfobarH(headerLineEnd,
                    p.getBottomInfoBarHeight() + infobarGap);
        } else {
            layoutCore.setConfigInfobarH(headerLineEnd,
                    p.getBottomInfoBarHeight());
        }

        // 调整导航相关

        adjustNavigationLayout();
        // [配置]-12.是否竖排布局
        if (book != null && book.isBookOpened()) {
            isVertical = book.isVerticalLayout();
        } else {
            isVertical = read.mIsVLayout;
        }
        // 设置竖排渲染配置。
        layoutCore.setConfigIsVerticalLayout(isVertical);
        // pageWidth and pageHeight are still -1 until the page has been measured.
        if (highLighter != null) {
            highLighter.setIsVertical(isVertical);
            highLighter.setCurrentWidth(pageWidth, pageHeight);
        }
        layoutCore.setEnableHighlight(!isToufangHtml());//投放html页面屏蔽划线

        // [配置]配置改变类
        configChanger = new ConfigChanger(layoutCore);
        applyThemeChange(read.mRead_Theme.themeName);
        applyThemeTag(p.getBgColor(), p.isUseBgImgPath2(), p.getBgImgPath());


        configChanger.setOnThemeChangeListener(new ConfigChanger.ThemeChangeListener() {

            @Override
            public void onThemeChanged(String theme) {
                applyThemeChange(theme);
                getHelper().refreshTheme();
                getBookHelper().refreshTheme();
                if(bookEndView != null) {
                    bookEndView.onNightModeChanged();
                }
                AdUtil.onThemeChangeAd(bookEndAdView, ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName, ConfigMgr.getInstance().getReadConfig().buildRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.useBgImg);
                updateStatusBarColor();
            }
        });

        // In real-book mode the back icon also moves in by the left margin. With a cutout it never
        // starts left of cutoutMinLeft.
        float left = ConfigMgr.getInstance().getReadConfig().mEnableRealBook ? paddingLeft + p.getMarginLeft() : paddingLeft;
        if (ScreenUtil.hasCutout) {
            left = Math.max(ScreenUtil.cutoutMinLeft, left);
        }
        float right = APP.getResources().getDimensionPixelSize(R.dimen.read_page_back_icon_width) + left + Util.dipToPixel4(1);
        float top = JNIPaintInfobar.getBackIconRectTop(headerLineEnd, APP.getResources().getDimensionPixelSize(R.dimen.read_page_top_info_text_size));
        float bottom = APP.getResources().getDimensionPixelSize(R.dimen.read_page_back_icon_height) + top;
        // 初始化返回框区域
        layoutCore.setInformationReturnRectParam(new RectF(left, top, right, bottom));
        // The idea box is centred horizontally on the page. For example, pageWidth 1080 and a box
        // width of 200 give left 440 and right 640.
        float idea_left = (pageWidth <= 0 ? DeviceInfor.DisplayWidth(getActivity()) : pageWidth - APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width)) / 2;
        float idea_right = APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width) + idea_left;
        // Until pageHeight is measured, the display height is used, minus the status bar when the
        // system bar is shown. The idea box then sits one bottom info bar height above this edge.
        float idea_bottom = (pageHeight <= 0 ?  DeviceInfor.DisplayHeight(getActivity()) - ((ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar)? Util.getStatusBarHeight() : 0) : pageHeight);
        float idea_top = idea_bottom - p.getBottomInfoBarHeight();
        // 初始化想法框区域
        layoutCore.setInformationIdeaRectParam(new RectF(idea_left, idea_top, idea_right, idea_bottom));
        layoutCore.setEnableSerialFullProgress(ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode == 0);
        // [配置]-13.开启广告模式
        layoutCore.setEnableAdMode(true);
        layoutCore.setConfigLanguage(read.mLanguage ? 1 : 0);
        layoutCore.setEnableSendPageTurnMsg(true);
        layoutCore.setUseNewHighLighterStyle(true);
        layoutCore.setEnablePageTurnScrollAction(true);
        layoutCore.setConfigPageTurnCoverShadowParams(0x12000000, 0x00000000, 0.035f);
        layoutCore.setConfigPageTurn3DShadowParams(0x1A000000, 0x00000000, 15, 0.15f);

        // Title alignment and margins are applied only to unlocked books.
        if (!isCurrentBookLocked()) {
            layoutCore.setTitleHAlign(0);
            layoutCore.setTitleTopMargin(2, 0.0f);
            layoutCore.setTitleBottomMargin(2, 1.0f);
        }

    }


    public boolean hasBookEndContent() {
        boolean isHaveData = true;
        // While a chapter is loading, the answer comes from the end-of-book ad view. A null reply
        // or a missing flag means no content. Otherwise a failed book end view means no content.
        // With neither view present the result stays true.
        if (isLoadingChapter()) {
            if (bookEndAdView != null) {
                Bundle inBundle = new Bundle();
                inBundle.putString("transact_command", "command_have_data");
                Bundle outBundle = bookEndAdView.transact(inBundle, null);
                if (outBundle == null || !outBundle.getBoolean("param_is_have_data", false)) {
                    isHaveData = false;
                }
            }
        } else {
            if (bookEndView != null) {
                isHaveData = !bookEndView.isLoadFailed();
            }
        }
        return isHaveData;
    }



    public String getPageName() {
        return bookName;
    }


    public RedEnvelopesTask getRedEnvelopeTask(int chapterIndex) {
        if (isReadingBusy()) {
            showTipDialog("RedEnvelopesTask", "横屏，不支持/：自动翻页，不支持/:滑动翻页，不支持/:TTS，不支持 --不展示红包");
            return null;
        }

        // Tasks are cached per chapter index, and redEnvelopeTasks must be non-null. A freshly
        // fetched task is reset to not completed and is not put into the cache here.
        RedEnvelopesTask curTask = redEnvelopeTasks.get(chapterIndex);
        if (curTask != null) {
            showTipDialog("RedEnvelopesTask", "当前章尾红包金币任务：-------复用之前获取到的红包-------");
            return curTask;
        }
        RedEnvelopesTask task = (RedEnvelopesTask) RedEnvelopesDataManager.getInstance().getTask(31);
        if (task == null) {
            showTipDialog("RedEnvelopesTask", "当前章尾红包金币任务：没有可执行的任务");
            return null;
        }
        showTipDialog("RedEnvelopesTask", "当前章尾红包金币任务：" + task.toString());
        task.isCompleted = false;
        return task;
    }



    /**
     * 购买本章下载
     */
    public void buyChapterDownload() {
        if (needDownChapter()) {
            showQuitRecommend(getChannelName(), "VIDEODOWNLOAD", false);
        } else {
            APP.showToast(R.string.chap_download_buy_fail);
        }
    }


    /**
     * 获取状态栏高度
     *
     * @param context
     * @return
     */
    public int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the resource is absent, so the height falls back to 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * 是否是横屏
     *
     * @return
     */
    public boolean isLandscape() {
        // Only the fixed and sensor landscape requests count; other orientation values return
        // false.
        int orientation = activity.getRequestedOrientation();
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }


    /**
     * 刷新底部弹框
     */
    public void repaintOnUiThread() {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // bottomPopup must be non-null by the time this runs on the UI thread.
                bottomPopup.refresh();
            }
        });
    }


    public void startReadDuration() {
        if (readTimer == null) {
            return;
        }
        // This counts as a repeat call only when 0 < elapsed < 2000 ms since lastStartTime. For
        // example, 1500 ms elapsed while the tracker is reading returns early, but 2500 ms
        // restarts the timer. While lastStartTime is still 0 the elapsed time is huge, so the
        // timer always starts.
        boolean isDoubleClick = (System.currentTimeMillis() - lastStartTime) > 0 && (System.currentTimeMillis() - lastStartTime) < 2000;
        if (readTimer.isInReading() && isDoubleClick) {
            LOG.D(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]", "当前计时正在进行，2000ms内频繁调用了start");
            return;
        }
        startReadDuration(0L);
    }


    public void toggleUpdateNotify() {
        if (StringUtil.isEmpty(bookId))
            return;
        // set=0 turns notification off when it is currently on; set=1 turns it on.
        final String url = URL.URL_CHANGE_UPDATE_NOTIFY + "&bookId=" + bookId + "&set=" + ((hasUpdateNotify) ? 0 : 1);
        final PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {

            @Override
            public <T> void onHttpEvent(int key, Object obj, Object... objects) {
                final String msg = String.valueOf(obj);
                // Only keys 5 and 0 are handled; any other event is ignored without a toast.
                switch (key) {
                    case 5:
                        // String.valueOf never returns null; a null obj becomes the text "null".
                        // That text fails JSON parsing and shows the failure toast.
                        if (msg != null) {
                            try {
                                JSONObject json = new JSONObject(msg);
                                if (json.optInt("code") == 0) {
                                    JSONObject jhr = json.optJSONObject("body");
                                    if (jhr != null) {
                                        // The stored flag takes the server's reported state, not
                                        // the value that was requested. A missing body keeps the
                                        // old flag, but the toast still reports it.
                                        hasUpdateNotify = jhr.optBoolean("state");
                                        CartoonReader.updateSerialNotify(bookId, hasUpdateNotify);
                                        if (book != null && book.getBookItem() != null) {
                                            reportUpdateNoticeClick(bookId, book.getBookItem().mName, hasUpdateNotify);
                                        }
                                    }
                                    // Toasts are posted through the application handler rather
                                    // than shown from inside the HTTP callback.
                                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                        public void run() {
                                            APP.showToast(hasUpdateNotify ? R.string.toast_update_notify_on : R.string.toast_update_notify_off);
                                        }
                                    });
                                } else {
                                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                        public void run() {
                                            APP.showToast(R.string.toast_update_notify_failed);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                    public void run() {
                                        APP.showToast(R.string.toast_update_notify_failed);
                                    }
                                });
                            }
                        }
                        break;
                    case 0:
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            public void run() {
                                APP.showToast(R.string.open_book_drm_no_net);
                            }
                        });
                        break;
                }
            }
        };
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url), listener, null);
    }


    public boolean shouldShowReadPageAd() {
        return AdUtil.isShowReadPageAd(AdUtil.isShowReadPageAd(adViewTop, getDefaultAdBundle()));
    }


    public void recordChapterRec() {
        // book must be non-null whenever getBookId2() is positive, because its item and position
        // are read.
        if (getBookId2() > 0) {
            ChapterRecBookManager.RecordBookInfo info = new ChapterRecBookManager.RecordBookInfo(getBookId2(),
                    getBookName(), null);
            info.setBookItem(book.getBookItem());
            info.setCurrentReadPosition(book.getPosition());
            // A book already on the shelf must not be tracked as a temporary one.
            info.setHasClickAddToBookShelf(hasAddedToShelf || !book.isNewBook());
            ChapterRecBookManager.getInstance().recordInfo(info);
        }
    }



    public long getLastReadDuration() {
        long time = 0;
        if (readTimer == null) {
            return time;
        }
        return readTimer.getSessionTodayDuration();
    }


    public void resetPageAdCount() {
        AdUtil.resetChangePageCount(adView, "PAGES");
    }


    protected void loadReadEndAd() {
        // The checks run in order, and each early exit records its own reason value and hides the
        // layout. A later check never runs once an earlier one exits.
        if (isAssetBook()) {
            if (PluginRely.isDebuggable()) {
                LOG.I(adReadEndLogTag, "是资产");
            }
            AdUtil.setNoLoadAdReason(adProxy, "READEND", 5);
            hideReadEndLayout();
            return;
        }
        if (ChapterAdCache.getInstance().isNoAdChapter(book.getCurChapIndex() + 1)) {
            if (PluginRely.isDebuggable()) {
                LOG.I(adReadEndLogTag, "免章节广告readend");
            }
            AdUtil.setNoLoadAdReason(adProxy, "READEND", 6);
            hideReadEndLayout();
            return;
        }
        if (!AdUtil.isShowAdByNewBookProtect(adProxy, "READEND", getBookId2())) {
            if (PluginRely.isDebuggable()) {
                LOG.I(adReadEndLogTag, "新书保护机制，隐藏广告");
            }
            AdUtil.setNoLoadAdReason(adProxy, "READEND", 7);
            hideReadEndLayout();
            return;
        }
        // Unlike the duration getters, this line does not null-check readTimer.
        boolean isShowAd = AdUtil.isShowPageAd(adProxy, "READEND", getChapIndexForUi(), readTimer.getSessionTodayDuration());
        if (PluginRely.isDebuggable()) {
            LOG.I(adReadEndLogTag, "底部 banner是否显示isShowAd=" + isShowAd);
        }
        if (isShowAd) {
            showReadEndAd();
        } else {
            hideReadEndLayout();
        }
    }


    public long getTotalReadDuration() {
        if (readTimer == null) {
            return 0;
        }
        return readTimer.getTodayTextDuration();
    }



    protected void loadAds() {
        // The end-of-page ad is decided first. The page ad is only hidden here and never shown.
        loadReadEndAd();
        logAdShowState();
        boolean isShowAd = AdUtil.isShowAd(adProxy, "PAGES");
        if (PluginRely.isDebuggable()) {
            LOG.I(adReadEndLogTag, "插页是否显示isShowAd=" + isShowAd);
        }
        if (!isShowAd) {
            hideAd();
        }
    }


    public float getAdHeight() {
        // 182.67dp is returned when there is no top ad view and otherwise passed to AdUtil as the
        // default.
        float height = Util.dipToPixel4(182.67f);
        if(adViewTop == null) {
            return height;
        }
        return AdUtil.getAdHeight(adViewTop, height);
    }




    public ArrayList<View> getTopViews() {
        ArrayList<View> topViews = new ArrayList<>();
        if (readMenuBar != null && readMenuBar.getTopView() != null) {
            topViews.add(readMenuBar.getTopView());
        }
        return topViews;
    }




    public RectF getReturnRect() {
        return highlightRect;
    }


    public void adjustWindowInsets(View rootView) {
        try {
            // The status bar background is made transparent before the content check. Any failure
            // there is only printed.
            if (rootView instanceof ViewGroup) {
                View statusBarBackgroundView = rootView.findViewById(android.R.id.statusBarBackground);
                if (statusBarBackgroundView != null) {
                    statusBarBackgroundView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rootView == null || rootView.findViewById(android.R.id.content) == null) {
            return;
        }
        // 调整bottomWindow的位置，保持与底部的偏移量
        if (bottomWindow != null && bottomWindow.getBottomView() != null) {
            // When the offset is not needed, the bottom window stays where it is for this pass.
            if (!needsBottomOffset) { // 忽略本次调整
                return;
            }
            if (bottomWindowOffset == 0) {
                // The offset between the wrapper bottom and the bottom view is measured once, on
                // the first pass where it is still 0, and then kept. For example, wrapper bottom
                // 1000 and view bottom 900 give an offset of 100. If the wrapper later grows to
                // 1080, the view is shifted by 1080 - 100 - 900 = 80. A measured offset of 0 is
                // measured again on the next pass.
                bottomWindowOffset = bottomWindow.getBottom() - bottomWindow.getBottomView().getBottom();
            }
            int bottomView_bottom = bottomWindow.getBottomView().getBottom();
            int wrapper_bottom = bottomWindow.getBottom();
            bottomWindow.getBottomView().offsetTopAndBottom(
                    wrapper_bottom - bottomWindowOffset - bottomView_bottom);
        }
    }



    public void restoreSystemStatusBar() {
        // This applies only on API 18 (JELLY_BEAN_MR2) with the system bar hidden.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2 && !ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            activity.showSystemStatusBar();
        }
    }

    public View detachAdView(final IAdView adView) {
        View view = null;
        // A non-View adView returns null. The parent is assumed to be a ViewGroup.
        if (adView instanceof View) {
            view = (View) adView;
            ViewParent vp = view.getParent();
            if (vp != null) {
                ((ViewGroup) vp).removeView(view);
            }
        }
        return view;
    }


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
            refreshCurrentPage();
        }
    }


    /** Marks the current page for a redraw on the next refreshIfNeeded(true). */
    void setNeedRefresh(boolean needRefresh) {
        needReloadPage = needRefresh;
    }

    boolean shouldRefresh() {
        return needReloadPage && layoutCore != null;
    }

    /** Redraws the current page and clears the pending mark. */
    public void refreshCurrentPage() {
        needReloadPage = false;
        layoutCore.onRefreshPage(true);
    }

    /** A granted reward unlocks the book: the fee locks and the pending chapter-fee order are cleared. */
    void clearFeeState() {
        chapterLockedByFee = false;
        bookLockedByFee = false;
        chapterFeePending = false;
    }

    /** Rebuilds the core catalog from the book's chapter list, so unlocked chapters show as such. */
    void refreshChapters() {
        buildCatalog();
    }

    /** Records whether the read menu is showing (false while a dialog covers the page). */
    final void updateMenuState(boolean showing) {
        isMenuShowing = showing;
    }

    /** Takes the menu state from the menu bar itself, e.g. after resume. */
    final void refreshMenuState() {
        isMenuShowing = readMenuBar != null && readMenuBar.isShown();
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
            bottomPopup.setPublishClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    reportCommentEvent("发布想法成功气泡", "click_think_action");
                    openIdeaTopic(isSuccess, position, chapEnd, 1);
                    dismissLoading();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            bottomPopup.showPublishGuide();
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
                    if (guideHelper.isShowing()) {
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




    private BookHelper bookHelper2;


    public BookHelper getBookHelper() {
        if (bookHelper2 == null) {
            bookHelper2 = new BookHelper(this);
        }
        return bookHelper2;
    }


    public void finishReading() {
        finish();
    }


    public void resetBookOffset() {
        if (book != null) {
            book.setReadOffset(0.0F, 0.0F);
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


    /** Where the bottom bar's watch-video-for-no-ads entry was last drawn. */
    private static RectF noDisturbBtnRect;

    public static void setNoDisturbBtnRect(RectF rect) {
        noDisturbBtnRect = rect;
    }

    /** The open reader's fragment, or null when no reader is open. */
    private static BookBrowserFragment getCurrentFragment() {
        Activity_BookBrowser_TXT activity = Activity_BookBrowser_TXT.getInstance();
        return activity == null ? null : activity.getBookBrowserFragment();
    }

    /** The open book's id as getBookIdString gives it, or null when no reader is open. */
    public static String getCurrentBookId() {
        BookBrowserFragment fragment = getCurrentFragment();
        return fragment == null ? null : fragment.getBookIdString();
    }

    /** The open reader's content view, or null when no reader is open or it has no view. */
    public static WeakReference<View> getContentViewRef() {
        BookBrowserFragment fragment = getCurrentFragment();
        View view = fragment == null ? null : fragment.getView();
        return view == null ? null : new WeakReference<>(view);
    }


    public String getBookFilePath() {
        if (book != null && book.getBookItem() != null) {
            return book.getBookItem().mFile;
        }
        return "";
    }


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


    /**
     * Every exit from the click handler reports the click to analytics, including the quick-click
     * and isToufangHtml early returns.
     */
    public void initTtsButton() {
        ttsButtonLayout = new ReadTTSButtonLayout(getActivity());
        ttsButtonLayout.setGravity(Gravity.CENTER_VERTICAL);
        ttsButtonLayout.bindBook(getBookIdString(), getCurrentChapterIndex2());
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
                    ttsButtonLayout.bindBook(getBookIdString(), getCurrentChapterIndex2());
                    ttsButtonLayout.refreshState();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }


    /**
     * Synchronized so that readers on other threads see the latest isFinishing.
     */
    public synchronized boolean isBookFinishing() {
        return isFinishing;
    }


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

    String bookDirPath;

    private boolean isLrAdShowing;

    private float pageScale;

    private boolean isInitialized;

    private boolean isViewCreated;

    boolean isLrAdPageNext;


    /**
     * Cancel handler for the chapter download started by the 362 case. The object it receives is
     * the download key handed to showProgressDialog there. After cancelling, it stops auto-scroll
     * and tells the engine the chapter download failed, so the engine is not left waiting for it.
     */
    class ChapDownloadCancelListener implements APP.DialogCancelListener {
        @Override
        public void onCancel(Object obj) {
            ChapterCacheManager.getInstance().cancelTask((String) obj);
            BookBrowserFragment.this.layoutCore.onStopAutoScroll();
            BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
        }
    }


    /**
     * Dispatches one engine or UI message by its what code. Returns true when the code is
     * recognised, including the listed codes that do nothing here, and false only from the default
     * branch. A caller can therefore pass unknown codes on to other handlers. Most branches assume
     * book and layoutCore are already set; only some check for null first.
     */
    public boolean handleEngineMessage(Message msg) {
        Log.e("common_reyun", "handleMessage, msg.what=" + msg.what);
        int what = msg.what;
        switch (what) {
            // This clears the state that the 413 case set when it started a login-for-fee request:
            // isPendingLogin and chapterIndex4. The reader then closes unless a serialized book is
            // already open.
            case -119:
                APP.hideProgressDialog();
                APP.showToast(getResources().getString(R.string.chapter_page_load_error));
                if (isPendingLogin) {
                    isPendingLogin = false;
                    chapterIndex4 = -1;
                    if (!isSerializedBook() || !isBookOpened) {
                        finish();
                    }
                    return true;
                }
                break;
            case -114:
                // msg.obj must be an Integer. Only the value 1 marks the catalog as complete in
                // the engine.
                book.getBookItem().mBookOverStatus = (Integer) msg.obj;
                layoutCore.setCatalogStatus(((Integer) msg.obj).intValue() == 1);
                break;
            case 111:
                try {
                    if (isSerializedBook()) {
                        String url = (String) msg.obj;
                        // For serialized books, msg.obj is the downloaded file path. A missing or
                        // empty file counts as failure. Before the book has opened, a failure
                        // closes the reader with result 9. After it has opened, the engine is told
                        // the chapter failed and reading continues.
                        if (StringUtil.isEmpty(url) || !FILE.isExist(url)) {
                            if (!isBookOpened) {
                                finishWithResult(9, null, "on case MSG.MSG_ONLINE_CHAP_DOWNLOAD_FINISH::");
                                finish();
                            } else {
                                layoutCore.onStopAutoScroll();
                                layoutCore.notifyDownLoadChapFinish(false);
                            }
                        } else {
                            layoutCore.notifyDownLoadChapFinish(true);
                        }
                    } else {
                        // Only the chapter that the 362 case is waiting for is appended. Finishes
                        // for any other chapter id are ignored and leave pendingChapId untouched.
                        int chapID = PATH.getChapIDByChapPathName((String) msg.obj);
                        if (chapID != pendingChapId)
                            break;
                        pendingChapId = -1;
                        String bookFileName = PATH.getChapPathName(book.getBookItem().mBookID, chapID);
                        LOG.E("LOG", "append chap:" + bookFileName);
                        ZLError error = new ZLError();
                        boolean appendSuccess = layoutCore.appendChap(bookFileName, book.getBookItem().mType, error);
                        layoutCore.notifyDownLoadChapFinish(appendSuccess);
                        if (BookFileChecker.isBookFile(bookPath)) {
                            // Failed appends are reported, except those with error code 205. If a
                            // file with the ".error" suffix exists beside the chapter, the report
                            // names that file instead.
                            if (!appendSuccess && error.code != 205) {
                                Map<String, String> params = new ArrayMap<>();
                                params.put("book_id", getBookIdString());
                                params.put("bookPath", bookPath);
                                String chapFile = bookFileName;
                                if (FILE.isExist(chapFile + ".error")) {
                                    chapFile = chapFile + ".error";
                                }
                                params.put("chapPath", chapFile);
                                params.put("scene_reason_code", String.valueOf(error.code));
                                params.put("error_msg", "on case MSG.MSG_ONLINE_CHAP_DOWNLOAD_FINISH::" + error.toString());
                                params.put("scene_reason", String.valueOf(4));
                                ReportManager.report(ReportField.OPEN_BOOK, params);
                            }
                        }
                    }
                    // Any exception in this branch is swallowed. The progress dialog is still
                    // hidden below in every case.
                    refreshFeeHtml(-1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hideProgressDialog();
                break;
            case 112:
                // Only a failure for the awaited chapter shows a toast and clears pendingChapId.
                // Failures for other chapters post message 118 instead. The engine is told the
                // download failed in both cases.
                if (PATH.getChapIDByChapPathName((String) msg.obj) == pendingChapId) {
                    hideProgressDialog();
                    APP.showToast(getResources().getString(R.string.chapter_accept_fail));
                    pendingChapId = -1;
                } else {
                    APP.sendEmptyMessage(118);
                }
                layoutCore.notifyDownLoadChapFinish(false);
                break;
            case 113:
                showChapterList(true);
                hideProgressDialog();
                break;
            case 114:
                hideProgressDialog();
                APP.showToast(APP.getString(R.string.refresh_tip_error));
                break;
            // These codes are recognised but need no action here. Listing them makes the handler
            // return true instead of false.
            case 117:
            case 118:
            case 122:
            case 124:
            case 363:
            case 450:
            case 1000:
            case 7007:
            case 7008:
            case 90039:
            case 90040:
            case 90042:
            case 90043:
            case 90044:
            case 90045:
            case 90046:
            case 90047:
            case 90048:
            case 90059:
            case 90065:
            case 200003:
            case 210008:
                break;
            case 119:
                hideProgressDialog();
                APP.showToast(APP.getString(R.string.pack_accept_fail));
                break;
            case 121: {
                DOWNLOAD_INFO info = (DOWNLOAD_INFO) msg.getData().getSerializable("downloadInfo");
                // Progress is shown only while a chapter download is pending (downloadChapterId >
                // 0), only for that chapter's .zycp file, and only for files over 150000 bytes.
                // The size floor keeps fileTotalSize / 100 at 1500 or more, so the division can
                // never be by zero. Example: total 200000 and current 50000 gives 50000 / 2000 =
                // 25%.
                if (downloadChapterId > 0) {
                    String chapFileSuffix = bookDirPath + "/c-" + downloadChapterId + ".zycp";
                    if (info != null && !TextUtils.isEmpty(info.filePathName)
                            && info.filePathName.endsWith(chapFileSuffix) && info.fileTotalSize > 150000) {
                        int downloadStatus = info.downloadStatus;
                        // Only download states 1 and 4 update the dialog. Every other state leaves
                        // it as it is.
                        if (downloadStatus != 1 && downloadStatus != 4) {
                            break;
                        }
                        APP.showProgressDialog("\u6b63\u5728\u8bfb\u53d6\u56fe\u4e66 "
                                + info.fileCurrSize / (info.fileTotalSize / 100) + "% ");
                    }
                }
                break;
            }
            case 123: {
                Bundle data = msg.getData();
                if (data != null) {
                    String bookFileName = data.getString("book_file_name");
                    // No toast is shown for a chapter-recommendation book. When no book file name
                    // is given, the name is taken from the file path with its extension removed.
                    if (!AdUtil.isChapterRecBook(adView, msg.arg1)) {
                        if (TextUtils.isEmpty(bookFileName)) {
                            APP.showToast(FILE.getNameNoPostfix(data.getString("book_file_path"))
                                    + getResources().getString(R.string.download_complete));
                            break;
                        }
                        APP.showToast(bookFileName + getResources().getString(R.string.download_complete));
                    }
                }
                break;
            }
            case 141:
                if (buildCatalog()) {
                    Object obj = msg.obj;
                    // instanceof already rejects null. The catalog is marked updated only when
                    // buildCatalog succeeded and the message carries Boolean true.
                    if (obj != null && obj instanceof Boolean && ((Boolean) obj).booleanValue()) {
                        layoutCore.setCatalogUpdated();
                    }
                }
                break;
            case 250:
                hideProgressDialog();
                APP.showToast(getResources().getString(R.string.chapter_accept_fail));
                pendingChapId = -1;
                break;
            case 300:
                layoutCore.onRefreshPage(true);
                break;
            case 309:
                if (highLighter != null && book != null) {
                    highLighter.setBookMarks(book.getBookMarks());
                }
                break;
            case 361:
                ChapterCacheManager.getInstance().requestChapter(msg.arg1, msg.arg2, 1);
                break;
            case 362: {
                // A net type of -1 aborts the download with a failure toast and leaves
                // pendingChapId unchanged.
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.chapter_accept_fail);
                    return true;
                }
                int bookId = book.getBookItem().mBookID;
                int chapId = (Integer) msg.obj;
                PATH.getChapPathName(bookId, chapId);
                // pendingChapId must be set before the download starts, because the 111, 112 and
                // 250 cases match finishes against it. Any earlier download of the same chapter is
                // cancelled first, so the new request replaces it.
                pendingChapId = chapId;
                ChapterCacheManager.getInstance().setBookLimit(bookId, 1);
                ChapterCacheManager.getInstance().cancelTask(PATH.getChapPathName(bookId, chapId));
                String downloadKey = ChapterCacheManager.getInstance().requestChapter(bookId, chapId, 0);
                showProgressDialog(APP.getString(R.string.tip_book_chap_loading), new ChapDownloadCancelListener(), downloadKey);
                break;
            }
            case 405:
            case 406:
                hideProgressDialog();
                // An error here closes the reader, except for a serialized book that is already
                // open.
                if (isSerializedBook() && isBookOpened) {
                    break;
                }
                finish();
                break;
            case 410:
                book.reloadBook();
                break;
            case 411:
                layoutCore.reloadChapterPatchItem(false);
                break;
            case 413: {
                // Both flags set below are undone by the -119 case if the request fails. For
                // serialized books, a chapterIndex4 below 1 means no chapter is known, and nothing
                // is requested.
                if (isFinishing())
                    return true;
                if (book == null || book.getBookItem() == null) {
                    return true;
                }
                isPendingLogin = true;
                chapterFeePending = true;
                int bookId = book.getBookItem().mBookID;
                if (isSerializedBook()) {
                    if (this.chapterIndex4 < 1) {
                        return true;
                    }
                    APP.showProgressDialog(APP.getString(R.string.loading_order), new FeeDispatcher.CancelListener() {
                        @Override
                        public void onCancel(Object data) {
                            super.onCancel(data);
                            // Cancelling the loading dialog before the book has opened closes the
                            // reader. After opening, cancelling only dismisses the dialog.
                            if (!BookBrowserFragment.this.isBookOpened) {
                                BookBrowserFragment.this.finish();
                            }
                        }
                    }, null);
                    OpenBookSilentUploader.getInstance().appendLog("chapFee,MSG_BOOKOPEN_REQUEST_TOKEN_LOGIN,bookId=" + bookId + ",chapter=" + chapterIndex4);
                    // This is computed before the fee request and passed along as its last
                    // argument.
                    boolean sendChapterListToCrossFragment = handleBookItem(chapterIndex4, getCurrentBookItem(), false);
                    FeeDispatcher.getInstance().requestChapFeeFull(bookId, chapterIndex4, new TaskObserver() {
                        @Override
                        public void update(TaskObservable o2, boolean gotFromServer, Object obj) {
                            APP.hideProgressDialog();
                            if (!BookBrowserFragment.this.isBookOpened) {
                                BookBrowserFragment.this.resetFlip();
                            }
                        }
                    }, isPrivilegedByDefault(), sendChapterListToCrossFragment);
                    break;
                }
                // Non-serialized books are reopened through the book loader with a URL built from
                // the book id.
                String newBookUrl = "iReaderEpub://book?bookid=" + bookId;
                bookLoader.openBook(getActivity(), book, newBookUrl);
                break;
            }
            case 451: {
                Intent intentError = new Intent();
                intentError.setClass(getActivity(), Activity_RestMinder.class);
                if (book != null && book.getBookItem() != null) {
                    intentError.putExtra("bname", book.getBookItem().mName);
                    intentError.putExtra("bid", book.getBookItem().mBookID);
                }
                startActivity(intentError);
                // Any pending reminder is removed before scheduling the next one, so at most one
                // is ever queued. The interval is configured in minutes: 30 gives 30 × 60000 =
                // 1,800,000 ms. A value of 0 or less stops the reminders.
                getHandler().removeMessages(451);
                long minutes = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
                if (minutes > 0L)
                    getHandler().sendEmptyMessageDelayed(451, minutes * 60000L);
                break;
            }
            case 454:
                onRestRemindTimeout();
                break;
            case 600:
                // The fee screen opens only when the fragment is not stopped and bookView is
                // enabled. bookView is then disabled, so a repeated message cancels the fee
                // instead of opening a second screen. onActivityResult receives request code 4096.
                BookCityWindowManager.getInstance().removePanel(bookCityCallback);
                if (!isStoped() && bookView.isEnabled()) {
                    Intent intent = new Intent(getActivity(), ActivityFee.class);
                    intent.putExtra("start_from", 1);
                    intent.putExtra("FullScreen", false);
                    startActivityForResult(intent, 4096);
                    bookView.setEnabled(false);
                    Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
                } else {
                    FeeManager.getInstance().cancelFee();
                }
                APP.hideProgressDialog();
                break;
            case 607:
                // Refreshes only when the message belongs to this book.
                if (msg.arg1 == getBookId2()) {
                    reloadCurrentPage();
                }
                break;
            case 627:
                // Needs a book URL and a net type other than -1. Otherwise the message is consumed
                // silently. The same enable guard as in the 600 case applies, with request code
                // 4097.
                if (TextUtils.isEmpty(bookUrl)) {
                    return true;
                }
                if (Device.getNetType() == -1) {
                    return true;
                }
                if (!isStoped() && bookView.isEnabled()) {
                    Intent intent = new Intent(getActivity(), ActivityReFee.class);
                    intent.putExtra("url", bookUrl);
                    startActivityForResult(intent, 4097);
                    bookView.setEnabled(false);
                    Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
                } else {
                    FeeManager.getInstance().cancelFee();
                }
                APP.hideProgressDialog();
                break;
            case 1141: {
                if (isBookOpened) {
                    hideProgressDialog();
                }
                if (isFinishing())
                    return true;
                // After a failed engine start or a failed load, only the flip state is reset.
                // Otherwise, an opened book rebuilds its catalog and then offers the last read
                // position.
                if (isEngineFailed || isLoadFailed) {
                    hideProgressDialog();
                    resetFlip();
                } else {
                    if (isBookOpened) {
                        if (buildCatalog2()) {
                            // This cast assumes the book is a SerializedEpubBook whenever
                            // buildCatalog2 succeeds.
                            int overStatus = ((SerializedEpubBook) book).isCompleted() ? 1 : 0;
                            if (book.getBookItem() != null) {
                                book.getBookItem().mBookOverStatus = overStatus;
                            }
                            layoutCore.setCatalogStatus(overStatus != 0);
                            layoutCore.setCatalogUpdated();
                        }
                        showLastReadPositionDialog();
                    }
                }
                // The chapter list is set up in every branch, including failures. Width and height
                // fall back to 0 while rootLayout is missing.
                if (chapterController != null) {
                    chapterController.showChapterList(mControl,
                            book,
                            layoutCore,
                            configChanger.getRenderConfig(),
                            rootLayout != null ? rootLayout.getWidth() : 0,
                            rootLayout != null ? rootLayout.getHeight() : 0,
                            0,
                            isBookFinished());
                }
                break;
            }
            case 2000: {
                // A message without a point is consumed without showing a menu.
                if (msg.obj == null) return true;
                showHighlightMenu((TwoPointF) msg.obj, false, false);
                break;
            }
            case 2001:
                // A highlight is created only in line-select mode. The colour comes from the
                // "HighlightColor" preference, with -36352 as the default. The selection is
                // cleared in every mode.
                if (msg.arg1 == HighLighter.SelectMode.line.ordinal()) {
                    int color = SPHelper.getInstance().getInt("HighlightColor", -36352);
                    try {
                        if (book instanceof ReadBookDbImpl) {
                            ((ReadBookDbImpl) book).createHighLightWithIdea(null, color, true, false);
                        } else {
                            book.createNote(null, color);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    BEvent.event("ps_highlight_line");
                    TaskMgr.getInstance().addFeatureTask(16);
                }
                clearHighLight();
                break;
            case 2003:
                mControl.dissmiss(900000003);
                break;
            case 2006: {
                // Reloads highlights from the book after the engine's list is cleared. Highlight
                // mode is left only when the engine reports the book open.
                if (isFinishing()) {
                    return true;
                }
                if (layoutCore == null) {
                    return true;
                }
                layoutCore.clearHighlightItems();
                book.loadHighLights();
                if (mControl != null && layoutCore.isBookOpened()) {
                    exitHighlightMode(true);
                }
                if (ideaManager != null) {
                    ideaManager.flushStores();
                }
                showLastReadPositionDialog();
                break;
            }
            case 7009:
                updateSwitchState(msg.arg1 == 1);
                break;
            case 8000:
                handleScreenLock();
                break;
            case 8001:
                handleScreenUnlock();
                break;
            case 10101:
                openLinkPage((String) msg.obj, false, true);
                break;
            case 10102:
                openLinkPage((String) msg.obj, true, false);
                break;
            case 90001:
                saveReadState();
                break;
            case 90002:
                refreshTxtActivity();
                break;
            case 90003:
                exitReader(false);
                break;
            case 90004:
                try {
                    if (this.isSerializedBook()) {
                        // For serialized books, chapters are reloaded on a pool thread and
                        // resetFlip is then posted to the UI thread. An Error while loading is
                        // swallowed, so the flip is still reset. This break leaves the switch and
                        // skips the direct resetFlip below.
                        FetcherExecutor.getExecutor().execute(new Runnable() {
                            private void runResetFlip() {
                                BookBrowserFragment.this.resetFlip();
                            }

                            @Override
                            public void run() {
                                try {
                                    BookBrowserFragment.this.book.loadChapters(false);
                                } catch (Error e) {
                                }
                                try {
                                    PluginRely.runOnUiThread(() -> runResetFlip());
                                } catch (Error e) {
                                }
                            }
                        });
                        break;
                    }
                    resetFlip();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 90005:
                exitReader(true);
                break;
            case 90006:
                showAlreadyFirstPageTip();
                break;
            case 90007:
                gotoPreviousChapter(false);
                break;
            case 90008:
                gotoPreviousChapter(true);
                break;
            case 90009:
                // Before the book has opened, more than 2 download retries close the reader with
                // result 9 instead of trying again.
                if (!isBookOpened && downloadRetryCount > 2) {
                    finishWithResult(9, null, "on case MSG.MSG_JNI_NEED_DOWN_CHAP::");
                    finish();
                    break;
                }
                downloadChapByTurn(msg.arg1, msg.arg2);
                break;
            case 90010:
                downChapByScroll(msg.arg1, msg.arg2);
                break;
            case 90012:
            case 90013:
                onMenuAreaTap(msg.arg1);
                if (msg.obj != null) {
                    JNIMessageInts point = (JNIMessageInts) msg.obj;
                    LOG.D("BookBrowserFragment  handleMessage ",
                            ":  BookBrowserEvent \u5f15\u64ce\u6d88\u606f\uff1a \u5524\u9192\u83dc\u5355   x = "
                            + point.x + ",  y = " + point.y);
                }
                // Touch tracking is skipped while an inserted patch page is current.
                if (msg.obj != null && !isPatchPageCurrent()) {
                    JNIMessageInts eng = (JNIMessageInts) msg.obj;
                    ReadTouchTracker.getInstance().trackEvent(APP.isScreenPortrait ? "\u7ad6\u5c4f" : "\u6a2a\u5c4f",
                            "\u5524\u9192\u83dc\u5355", ReadTouchTracker.formatPoint(eng.x, eng.y));
                }
                break;
            case 90014:
                showAutoScrollWindow();
                break;
            case 90016:
                if (!isSerializedBook()) {
                    updateBookId(msg.arg1);
                }
                break;
            case 90017:
                resetScreenAndTts();
                break;
            case 90018:
                stopAutoRead();
                break;
            case 90019:
                adjustAutoScrollSpeed(-1);
                break;
            case 90020:
                adjustAutoScrollSpeed(1);
                break;
            case 90022:
                stopAutoScroll();
                break;
            case 90023:
                onHighLightClick(msg.arg1);
                break;
            case 90024: {
                JNIMessageInts jni = (JNIMessageInts) msg.obj;
                // The engine's chapter index (jni.x, or the current chapter when msg.obj is null)
                // is raised by one. For example, x = 0 is passed on as 1.
                int chapIndex = (jni != null ? jni.x : layoutCore.getChapIndexCur()) + 1;
                jump2MessageBox2ItemClick(msg.arg1, msg.arg2, chapIndex, pageRect);
                break;
            }
            case 90025:
                showJniMessageRect((JNIMessageStrs) msg.obj, pageRect);
                break;
            case 90026:
                handleMessageStrs((JNIMessageStrs) msg.obj);
                break;
            case 90028:
                showPopupMenu((JNIMessageStrs) msg.obj, pageRect);
                break;
            case 90029:
                showReadDialog((JNIMessageStrs) msg.obj, pageRect);
                break;
            case 90030:
                showImageViewer((JNIMessageStrs) msg.obj, msg.arg1, pageRect, false);
                break;
            case 90031:
                showImageViewer((JNIMessageStrs) msg.obj, msg.arg1, pageRect, true);
                break;
            case 90032:
                onAdTouch((JNIMessageStrs) msg.obj, pageRect);
                break;
            case 90034:
                notifyDivideChange(msg.arg1);
                break;
            case 90035:
                onDivideFinished();
                break;
            case 90036: {
                JNIMessageInts point = (JNIMessageInts) msg.obj;
                updateRect(msg.arg1, msg.arg2, point.x, point.y);
                break;
            }
            case 90037:
                LOG.I("GZGZ_FEE", "MSG_JNI_NAVIGACION_SUCCESS");
                try {
                    closeAnnotationMenu();
                    if (!isPageTurnEnabled())
                        hideAudioEntry();
                    onPageLoaded(msg.arg1 == 1);
                    if (readMenuBar != null && readMenuBar.isShown()) {
                        // The reset button is enabled only when the current position differs from
                        // the book's start position. Throwables from this branch are swallowed so
                        // a page load cannot crash the handler.
                        readMenuBar.setResetButtonStatus(!book.getCurrentPosition().equals(book.getStartPosition()));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 90038:
                showScrollLongPressTip();
                break;
            case 90041:
                // The TTS timeout is set to 0 before the window at 900000004 is dismissed.
                if (mControl.isShowing(900000004)) {
                    AbsWindow window = mControl.getWindow(900000004);
                    if (window != null && window instanceof WindowReadTTS) {
                        ((WindowReadTTS) window).setTTSTimeout(0);
                    }
                    mControl.dissmiss(900000004);
                }
                break;
            case 90049:
                if (guideHelper != null && guideHelper.isShowing()) {
                    guideHelper.dismiss();
                }
                if (mControl.isShowing(900000004)) {
                    mControl.dissmiss(900000004);
                }
                break;
            case 90050:
                downChapByTts(msg.arg1, msg.arg2);
                break;
            case 90052:
                if (galleryManager != null) {
                    galleryManager.show(pageRect, 2, msg.arg2, msg.arg1, true);
                }
                break;
            case 90053:
                if (galleryManager != null) {
                    galleryManager.show(pageRect, 1, msg.arg2, msg.arg1, false);
                }
                break;
            case 90054:
                if (galleryManager != null) {
                    galleryManager.show(pageRect, 2, msg.arg2, msg.arg1, false);
                }
                break;
            case 90055:
                handleTailPageAdMessage((JNIMessageStrs) msg.obj, msg.arg1, msg.arg2);
                break;
            case 90056:
                OpenBookSilentUploader.getInstance().clearLog();
                // For serialized books, the engine's chapter index arg2 is passed on plus one.
                // Other books always pass -9527 as the chapter. The same rule applies in the 90058
                // case.
                OpenBookSilentUploader.getInstance().appendLog("chapFee,MSG_JNI_NEED_DOWN_DRM_TOKEN,bookId=" + msg.arg1 + ",chapter=" + (isSerializedBook() ? msg.arg2 + 1 : -9527));
                gotoPosition(msg.arg1, isSerializedBook() ? msg.arg2 + 1 : -9527);
                break;
            case 90057:
                hideProgressDialog();
                downloadDrmTimestamp();
                break;
            case 90058:
                OpenBookSilentUploader.getInstance().clearLog();
                OpenBookSilentUploader.getInstance().appendLog("chapFee,MSG_JNI_DRM_TOKEN_EXPIRE,bookId=" + msg.arg1 + ",chapter=" + (isSerializedBook() ? msg.arg2 + 1 : -9527));
                openChapter(msg.arg1, isSerializedBook() ? msg.arg2 + 1 : -9527);
                break;
            case 90060:
                // Swipes turn pages here only when the effect mode is not 3 and auto-scroll is
                // off. A bottom-to-top gesture goes forward, top-to-bottom goes back, and any
                // other direction is ignored.
                if (layoutCore.getcurrentEffectMode() != 3 && !layoutCore.mIsAutoScrolling) {
                    if (msg.arg1 == UICore.GestureDirection.Gesture_Direction_BT.ordinal()) {
                        layoutCore.onNextPage(0, 0);
                        break;
                    }
                    if (msg.arg1 == UICore.GestureDirection.Gesture_Direction_TB.ordinal()) {
                        layoutCore.onPrevPage(0, 0);
                    }
                }
                break;
            case 90062: {
                JNIMessageStrs jniStr = (JNIMessageStrs) msg.obj;
                if (jniStr != null) {
                    // Stores a key/value pair from the engine. A repeated key overwrites the
                    // earlier value.
                    extraParams.put(jniStr.str1, jniStr.str2);
                }
                break;
            }
            case 90064:
                handleLinkStrs((JNIMessageStrs) msg.obj, pageRect);
                break;
            case 90066:
                // Every path in this case returns true. Each check only stops the checks after it,
                // for example dismissing an open end-page window and doing nothing further.
                if (isFinishing()) {
                    return true;
                }
                if (Util.inQuickClick()) {
                    return true;
                }
                if (ttsReturnView != null && ttsReturnView.getVisibility() == View.VISIBLE)
                    return true;
                if (endPageWindow != null && endPageWindow.isShowing()) {
                    endPageWindow.dismiss();
                    return true;
                }
                if (!TextUtils.isEmpty(JNIPaintInfobar.getReplaceText(JNIPaintInfobar.KEY_NEW_BOOK_TASK))) {
                    return true;
                }
                break;
            case 90067: {
                // Downloads the public resources of a serialized epub and renames the file to its versioned name
                final int bookId = msg.arg1;
                final int pubResVersion = msg.arg2;
                String downLoadUrl = URL.URL_EPUB_PUB_RES_DOWNLOAD + "&bookId=" + bookId;
                // The file is downloaded under version 0 and renamed afterwards to the version
                // read from its own content.
                final String downloadPathName = PATH.getSerializedEpubResPathName(bookId, 0);
                SerializedEpubDownloadTask resTask = new SerializedEpubDownloadTask(bookId, downLoadUrl, downloadPathName);
                ReadOrderTaskManager.getInstance().startFrontTaskWithCallback(resTask, new TaskObserver() {
                    @Override
                    public void update(TaskObservable o2, boolean taskFinish, Object data) {
                        APP.hideProgressDialog();
                        String renameLog = "";
                        boolean actionResult;
                        String newPath;
                        if (taskFinish) {
                            // Before opening, a successful task with no downloaded file is still
                            // acceptable if the resources are already on disk. In that case only
                            // the flip is reset.
                            if (!BookBrowserFragment.this.isBookOpened && !FILE.isExist(downloadPathName)
                                    && SerializedEpubHelper.hasResourceFiles(bookId)) {
                                BookBrowserFragment.this.resetFlip();
                                return;
                            }
                            int serialEpubPubResVersion = core.getSerialEpubPubResVersion(downloadPathName);
                            newPath = PATH.getSerializedEpubResPathName(bookId, serialEpubPubResVersion);
                            renameLog = BookBrowserFragment.this.buildRenameLog(downloadPathName, newPath, true);
                            actionResult = FILE.rename(downloadPathName, newPath);
                            // A failed rename still counts as success when a file already exists
                            // under the versioned name.
                            if (!actionResult) {
                                actionResult = FILE.isExist(newPath);
                            }
                            if (actionResult) {
                                if (!BookBrowserFragment.this.isBookOpened) {
                                    BookBrowserFragment.this.resetFlip();
                                } else {
                                    BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(true);
                                }
                            }
                        } else {
                            newPath = "";
                            actionResult = taskFinish;
                        }
                        // Failure handling mirrors the other download cases. Before opening, the
                        // reader closes with result 9 and a log of the task state. After opening,
                        // the engine is told the download failed.
                        if (!actionResult) {
                            if (!BookBrowserFragment.this.isBookOpened) {
                                StringBuilder logBuilder = new StringBuilder();
                                logBuilder.append("on case MSG.MSG_JNI_NEED_DOWN_PUBLIC_RES -- taskFinish=");
                                logBuilder.append(taskFinish);
                                if (!taskFinish) {
                                    logBuilder.append(" ; data=");
                                    logBuilder.append(data == null ? "null" : data.toString());
                                } else {
                                    logBuilder.append(" \uff1b ");
                                    logBuilder.append(Util.testWriteFile());
                                    logBuilder.append(" \uff1b ");
                                    logBuilder.append(renameLog);
                                    logBuilder.append(" \uff1b ");
                                    logBuilder.append(BookBrowserFragment.this.buildRenameLog(downloadPathName, newPath, false));
                                }
                                logBuilder.append("::");
                                BookBrowserFragment.this.finishWithResult(9, null, logBuilder.toString());
                                BookBrowserFragment.this.finish();
                            } else {
                                BookBrowserFragment.this.layoutCore.onStopAutoScroll();
                                BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
                            }
                        }
                    }
                });
                break;
            }
            case 90070:
                stopAutoScroll();
                // Stops auto-scroll. It then turns one page forward only when the book's current
                // chapter is not arg1.
                if (book.getCurChapIndex() != msg.arg1) {
                    layoutCore.onNextPage(0, 0);
                }
                break;
            case 90071:
                if (msg.obj != null && book != null && book.isBookOpened()) {
                    ReadOrder order = (ReadOrder) msg.obj;
                    if (order == null) {
                        break;
                    }
                    // Orders for any other book are ignored.
                    if (order.downloadInfo == null || order.downloadInfo.bookId != book.getBookItem().mBookID) {
                        break;
                    }

                    ChapterAdCache.getInstance().recordChapterAdShown(order.chargingInfo.showAd, order.downloadInfo.bookId, order.downloadInfo.chapterId);
                    loadReadEndAd();

                    // The cache key is the book id followed by the chapter id as decimal text. For
                    // example, 123 and 45 give "12345".
                    String key = String.valueOf(order.downloadInfo.bookId) + order.downloadInfo.chapterId;
                    ReadOrder readOrder = BookBrowserPresenter.FEE_ORDER_CACHE.get(key);
                    if (readOrder != null) {
                        BookBrowserPresenter.FEE_ORDER_CACHE.remove(readOrder);
                        // A cached preview text is carried over unless it is the
                        // "fee_preview_load_error" marker, so a good preview survives an order
                        // refresh. The auto-buy switch is also kept from the cached order.
                        if (!TextUtils.isEmpty(readOrder.mPreReadValue) && !"fee_preview_load_error".equals(readOrder.mPreReadValue)) {
                            order.mPreReadValue = readOrder.mPreReadValue;
                        }
                        if (order.mFeePreInfo != null && readOrder.mFeePreInfo != null) {
                            order.mFeePreInfo.mAutoBuySwitch = readOrder.mFeePreInfo.mAutoBuySwitch;
                        }
                    }
                    order.timeStamp = System.currentTimeMillis();
                    BookBrowserPresenter.FEE_ORDER_CACHE.put(key, order);

                    DownloadInfo downloadInfo = order.downloadInfo;
                    // The fee page is refreshed only for chapters with a price above 0 or with fee
                    // type 4.
                    if (downloadInfo != null && (order.chargingInfo != null && (order.chargingInfo.price > 0F || order.chargingInfo.feeType == 4))) {
                        // This must be read before feeType is overwritten on the next line. The
                        // first order, seen while feeType is still 0, refreshes with -2 instead of
                        // the chapter id.
                        boolean feeTypeNeedInit = (mPresenter.feeType == 0);
                        mPresenter.feeType = downloadInfo.feeUnit;
                        if (TextUtils.isEmpty(order.mPreReadValue)) {
                            if (TextUtils.isEmpty(order.downloadInfo.chapterPreReadUrl)) {
                                mPresenter.useAdaptiveLayout = false;
                            } else {
                                mPresenter.useAdaptiveLayout = true;
                                LOG.I("GZGZ_FEE", "loadChapPreRead:" + order.downloadInfo.chapterId);
                                mPresenter.loadChapterPreRead(String.valueOf(order.downloadInfo.bookId), order);
                            }
                        } else {
                            mPresenter.useAdaptiveLayout = true;
                        }
                        if (feeTypeNeedInit) {
                            refreshFeeHtml(-2);
                            break;
                        }
                        refreshFeeHtml(order.downloadInfo.chapterId);
                    }
                }
                break;
            case 90072:
                if (book != null && book.isBookOpened()) {
                    if (msg.arg1 != book.getBookItem().mBookID) {
                        break;
                    }
                    String key = String.valueOf(msg.arg1) + msg.arg2;
                    ReadOrder readOrder = BookBrowserPresenter.FEE_ORDER_CACHE.get(key);
                    // The "fee_preview_load_error" marker records a failed preview load. It is set
                    // only when no order exists or the order has no preview text yet, so a real
                    // preview is never overwritten.
                    if (readOrder == null) {
                        readOrder = new ReadOrder();
                        readOrder.mPreReadValue = "fee_preview_load_error";
                        readOrder.timeStamp = System.currentTimeMillis();
                        BookBrowserPresenter.FEE_ORDER_CACHE.put(key, readOrder);
                        refreshFeeHtml(msg.arg2);
                    } else {
                        if (TextUtils.isEmpty(readOrder.mPreReadValue)) {
                            readOrder.mPreReadValue = "fee_preview_load_error";
                            refreshFeeHtml(msg.arg2);
                        }
                    }
                }
                if (readMenuBar != null && readMenuBar.isShown()) {
                    readMenuBar.refreshChapUI();
                }
                break;
            case 90073:
                try {
                    if (msg.obj != null && book != null && book.isBookOpened()) {
                        refreshFeeHtml((Integer) msg.obj);
                    }
                    // The flag is cleared before posting, so loadPendingChapter runs once, 600 ms
                    // later via 210004. An exception also clears the flag. The progress dialog is
                    // hidden in every case.
                    if (isPendingChapLoad) {
                        isPendingChapLoad = false;
                        getHandler().sendEmptyMessageDelayed(210004, 600L);
                    }
                } catch (Exception e) {
                    isPendingChapLoad = false;
                } finally {
                    hideProgressDialog();
                }
                break;
            case 90075:
                try {
                    String reloadChapIndex = (String) msg.obj;
                    int currIndex = getChapIndexForUi();
                    if (msg.arg1 == getBookId2() && !TextUtils.isEmpty(reloadChapIndex)) {
                        // Commas are added around both values so that only whole indexes match.
                        // For example, with list "3,12" and current index 2, the plain text "3,12"
                        // contains "2", but ",3,12," does not contain ",2,".
                        if (("," + reloadChapIndex + ",").contains("," + currIndex + ",")) {
                            layoutCore.reloadChapter();
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case 90076:
                if (PluginRely.isDebuggable()) {
                    LOG.D("LISTEN_AND_READ",
                            "\u6536\u5230\u53ef\u4ee5\u542f\u52a8 tts \u64ad\u653e isCanStartTTSWhenPluginInstall\uff1a"
                            + isCanStartTTS);
                }
                if (isCanStartTTS) {
                    startTts();
                }
                break;
            case 90100:
                updateTtsReturnVisibility(false);
                updateReadMode(true);
                break;
            case 90102:
                // While the player-patch ad pause flag is set, TTS is not entered and only a toast
                // is shown.
                if (SPHelperTemp.getInstance().getBoolean("PLAYERPATCH_PAUSE_AD", false)) {
                    PluginRely.zyShowToast(APP.getString(R.string.sound_video_ad_interrupt_action_str));
                    break;
                }
                removeChapterAdTips();
                showTtsReturnView();
                updateTtsReturnVisibility(true);
                TTSEntryUtils.goToPositionFromSentenceStart(((JNIMessageStrs) msg.obj).str1);
                break;
            case 90103:
                TTSEntryUtils.pauseTTS();
                break;
            case 90104:
                TTSEntryUtils.goToPositionFromSentenceStart(((JNIMessageStrs) msg.obj).str1);
                break;
            case 90200:
                if (Util.inQuickClick()) {
                    break;
                }
                // When arg1 is 1, the reader exits even on a patch page. For any other value, the
                // back press is ignored while a patch page is current.
                if (msg.arg1 == 1) {
                    trackReturnButton("\u9605\u8bfb\u9875", "\u8fd4\u56de");
                    if (ChapterRecBookManager.getInstance().isNeedOpenRecordBook()) {
                        finishReading();
                    } else {
                        finish();
                    }
                } else {
                    if (!isPatchPageCurrent()) {
                        trackReturnButton("\u9605\u8bfb\u9875", "\u8fd4\u56de");
                        if (ChapterRecBookManager.getInstance().isNeedOpenRecordBook()) {
                            finishReading();
                        } else {
                            finish();
                        }
                    }
                }
                break;
            case 90201:
                if (msg.obj != null && !isPatchPageCurrent()) {
                    JNIMessageInts touchPoint = (JNIMessageInts) msg.obj;
                    ReadTouchTracker.getInstance().trackSwipeEvent(APP.isScreenPortrait ? "\u7ad6\u5c4f" : "\u6a2a\u5c4f",
                            "\u53d6\u6d88\u7ffb\u9875",
                            ReadTouchTracker.formatPoint(touchPoint.x, touchPoint.y),
                            ReadTouchTracker.formatPoint(msg.arg1, msg.arg2));
                }
                break;
            case 90202:
                if (msg.obj != null && !isPatchPageCurrent()) {
                    JNIMessageInts touchPoint = (JNIMessageInts) msg.obj;
                    ReadTouchTracker.getInstance().trackSwipeEvent(APP.isScreenPortrait ? "\u7ad6\u5c4f" : "\u6a2a\u5c4f",
                            "\u4e0a\u6ed1",
                            ReadTouchTracker.formatPoint(touchPoint.x, touchPoint.y),
                            ReadTouchTracker.formatPoint(msg.arg1, msg.arg2));
                }
                break;
            case 90203:
                if (msg.obj != null && !isPatchPageCurrent()) {
                    JNIMessageInts touchPoint = (JNIMessageInts) msg.obj;
                    ReadTouchTracker.getInstance().trackSwipeEvent(APP.isScreenPortrait ? "\u7ad6\u5c4f" : "\u6a2a\u5c4f",
                            "\u4e0b\u6ed1",
                            ReadTouchTracker.formatPoint(touchPoint.x, touchPoint.y),
                            ReadTouchTracker.formatPoint(msg.arg1, msg.arg2));
                }
                break;
            case 90204:
                if (msg.obj != null && !isPatchPageCurrent()) {
                    JNIMessageInts touchPoint = (JNIMessageInts) msg.obj;
                    ReadTouchTracker.getInstance().trackSwipeEvent(APP.isScreenPortrait ? "\u7ad6\u5c4f" : "\u6a2a\u5c4f",
                            "\u53f3\u6ed1",
                            ReadTouchTracker.formatPoint(touchPoint.x, touchPoint.y),
                            ReadTouchTracker.formatPoint(msg.arg1, msg.arg2));
                }
                break;
            case 90205:
                if (msg.obj != null && !isPatchPageCurrent()) {
                    JNIMessageInts touchPoint = (JNIMessageInts) msg.obj;
                    ReadTouchTracker.getInstance().trackSwipeEvent(APP.isScreenPortrait ? "\u7ad6\u5c4f" : "\u6a2a\u5c4f",
                            "\u5de6\u6ed1",
                            ReadTouchTracker.formatPoint(touchPoint.x, touchPoint.y),
                            ReadTouchTracker.formatPoint(msg.arg1, msg.arg2));
                }
                break;
            case 90206:
                // The engine's chapter index arg1 is passed on plus one, as text.
                receiveReadCoin(String.valueOf(msg.arg1 + 1), String.valueOf(msg.arg2));
                break;
            case 90207:
                if (PluginRely.isDebuggable()) {
                    LOG.E("lrAd",
                            "\u3010\u8fb9\u542c\u8fb9\u8bfb\u3011\u6536\u5230\u5f15\u64ce\u53d1\u6765\u7684\u6d88\u606f\u5373\u5c06\u5c55\u793a\u7684\u662f\u63d2\u9875\u5e7f\u544a");
                }
                isLrAdPageNext = true;
                break;
            case 90208:
                if (PluginRely.isDebuggable()) {
                    LOG.E("lrAd",
                            "\u3010\u8fb9\u542c\u8fb9\u8bfb\u3011\u6536\u5230\u5f15\u64ce\u53d1\u6765\u7684\u6d88\u606f\uff0c\u5f53\u524d\u662f\u81ea\u52a8\u7ffb\u9875");
                    LOG.E("lrAd",
                            "\u3010LR\u5e7f\u544a\u3011\u6536\u5230\u5f15\u64ce\u53d1 \u4fee\u6539 isCurrPageByAuto  \u4e3ature 1");
                }
                isCurrPageByAuto = true;
                break;
            case 200004:
                LOG.I("lrAd", "\u3010LR\u5e7f\u544a\u3011: \u5f15\u64ce\u8c03\u7528 MSG_ON_PAGE_CHANGE ");
                // onPageChanged runs before the refresh that the fall-through triggers.
                onPageChanged();
                // falls through: a page change also refreshes the page
            case 200005:
                refreshPage();
                break;
            case 200201:
                isLrAdShowing = false;
                break;
            case 200202:
                isLrAdShowing = true;
                break;
            case 200301: {
                LOG.D("REWARD_MID_DRAW_VIDEO", " >>>> MSG_AD_NEXT_PAGE <<<< ");
                if (layoutCore != null) {
                    // A current patch page is removed instead of being turned past. An HTML fee
                    // page blocks the forward turn.
                    if (layoutCore.isPatchPageCur()) {
                        removeCurtPatchPage(false);
                    } else if (!layoutCore.isHtmlFeePageCur()) {
                        layoutCore.onNextPage(0, 0);
                        refreshPage();
                    }
                }
                break;
            }
            case 200302: {
                if (layoutCore != null) {
                    layoutCore.onPrevPage(0, 0);
                    refreshPage();
                }
                break;
            }
            case 210001:
                if (readTimer != null) {
                    LOG.D(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]",
                            "\u5f53\u524d\u9875\u4e00\u5206\u949f\u540e\u8c03\u7528\u4e86pause\uff0c\u5f53\u524d\u8ba1\u65f6\u6682\u505c");
                    readTimer.pause();
                }
                break;
            case 210003:
                if (readTimer != null) {
                    readTimer.endSession(false);
                    com.torbedor.iReader.adThird.SensorsTracker.trackReadDuration(System.currentTimeMillis(), "read", bookId, getBookName(), getReadPageType());
                }
                break;
            case 210004:
                startTts();
                break;
            case 210005:
                ideaManager2.prefetchChapters(chapterIndex3);
                break;
            case 210007:
                if (layoutCore != null) {
                    layoutCore.onRefreshInfobar();
                }
                break;
            case 210009: {
                Object obj = msg.obj;
                if (obj instanceof PayInfoBean) {
                    PayInfoBean bean = (PayInfoBean) obj;
                    requestChargeOrder(bean.cmdUrl, bean.payType, bean.isContinue, bean.positionType);
                }
                break;
            }
            case 210010: {
                LOG.D("REWARD_MID_DRAW_VIDEO", " >>>> MSG_REQUEST_READ_SNAP_SHOT <<<< ");
                if (layoutCore != null) {
                    // The current-page snapshot is page index 1 when a patch page is showing. The
                    // next-page snapshot is null while an HTML fee page is current. The bundle's
                    // end-ad height is the bottom margin of bottomLayout.
                    Bitmap curtPageBitmap =
                            layoutCore.isPatchPageCur() ? layoutCore.getPageBitmapByPageIndex(1)
                                    : layoutCore.getCurtPageBitmap();
                    Bitmap nextPageBitmap = layoutCore.isHtmlFeePageCur() ? null
                            : layoutCore.getPageBitmapByPageIndex(2);
                    LOG.D("REWARD_MID_DRAW_VIDEO", curtPageBitmap != null ? String.format(" >>>> \u9605\u8bfb\u5feb\u7167bp <<<< %s", curtPageBitmap.toString()) : " NULL ");
                    if (msg.obj instanceof Callback) {
                        Bundle bundle = new Bundle();
                        int currentChapter = layoutCore.getChapIndexCur();
                        int currentPage = layoutCore.getPageIndexCur();
                        int nextChapterIndex = layoutCore.getNextChapterIndex(currentChapter, false);
                        boolean isLastPageOfChapter = layoutCore.isChapterLastPageCur(true);
                        ViewGroup.MarginLayoutParams statusBarLp = (ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams();
                        bundle.putInt("param_read_end_ad_status", readEndStatus);
                        bundle.putInt("param_read_end_ad_height", statusBarLp.bottomMargin);
                        bundle.putInt("param_read_current_chapter_index", currentChapter);
                        bundle.putInt("param_read_current_page_index", currentPage);
                        bundle.putInt("param_read_next_chapter_index", nextChapterIndex);
                        bundle.putBoolean("param_read_current_chapter_last_page", isLastPageOfChapter);
                        LOG.D("REWARD_MID_DRAW_VIDEO", " >>>> \u5e95\u90e8\u901a\u680f\u72b6\u6001 <<<< " + readEndStatus + " \u9ad8\u5ea6\uff1a" + statusBarLp.bottomMargin);
                        LOG.D("REWARD_MID_DRAW_VIDEO", " chapIndexCur " + currentChapter + " pageIndexCur\uff1a" + currentPage + " nextChapterIndex "
                                + nextChapterIndex + " isChapterLastPageCur " + isLastPageOfChapter);

                        Callback callback = (Callback) msg.obj;
                        callback.onReply(bundle, curtPageBitmap, nextPageBitmap);
                    }
                }
                break;
            }
            case 210011:
                if (layoutCore != null) {
                    final boolean isPatchPageShow = layoutCore.isPatchPageCur();
                    if (msg.obj instanceof Callback) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("param_read_is_patch_page_cur", isPatchPageShow);
                        Callback callback = (Callback) msg.obj;
                        callback.onReply(bundle);
                    }
                }
                break;
            case 910034:
                SPHelperTemp.getInstance().setBoolean("guideOld19", true);
                if (guideHelper != null && guideHelper.getType() == 19) {
                    guideHelper.dismiss();
                }
                break;
            case 910045:
                setKeyTouchEnabled(true);
                break;
            case 910046:
                setKeyTouchEnabled(false);
                break;
            case 910047:
                loadAds();
                break;
            case 910048:
                hideCurtPatchPage();
                break;
            case 910049:
                postDelayedTask();
                break;
            case 910050:
                loadReadEndAd();
                break;
            case 910051:
                showReadEndAd();
                break;
            case 910052:
                hideReadEndLayout();
                break;
            case 910053: {
                int pageNum = msg.arg1;
                // The same runnable instance is reused for every message. Its index is set just
                // before it is posted.
                pageIndexRunnable.setIndex(pageNum);
                getHandler().post(pageIndexRunnable);
                break;
            }
            case 910054:
                // When a cache-download tip was showing and has been hidden, the message is
                // consumed without opening anything.
                if (showCacheDownloadTip()) {
                    break;
                }
                if (msg.obj != null) {
                    openBookFromUrl(String.valueOf(msg.obj));
                }
                break;
            case 910055:
                if (showCacheDownloadTip()) {
                    break;
                }
                if (msg.obj instanceof JumpWithRecordInfo) {
                    handleJump((JumpWithRecordInfo) msg.obj);
                }
                break;
            case 910056:
                showCacheDownloadTip();
                break;
            case 910067:
                LOG.E("lrAd",
                        "\u3010\u8fb9\u542c\u8fb9\u8bfb\u3011\u6536\u5230\u81ea\u52a8\u7ffb\u8d70\u5e7f\u544a\u9875\u9762\u901a\u77e5 \u7ffb\u8d70\u5f53\u524d\u5e7f\u544a\u9875\u9762");
                clearCurtPatchPage();
                break;
            case 920001:
                // Applies only to this book (arg2). The engine is told the chapter finished only
                // when arg1 is 1 and no purchase is pending. isBuyPending is cleared either way.
                if (msg.arg2 == getBookId2()) {
                    if (!isBuyPending && msg.arg1 == 1) {
                        layoutCore.notifyDownLoadChapFinish(true);
                    }
                    refreshFeeHtml(-1);
                    isBuyPending = false;
                }
                break;
            case 920002:
                if (isEngineFailed) {
                    APP.showToast(APP.getString(R.string.refresh_tip_error));
                    finish();
                }
                break;
            case 920003:
                // The loading dialog is skipped while a purchase is already pending.
                if (!isBuyPending) {
                    APP.showProgressDialog(AppStrings.LOADING_MESSAGE, new FeeDispatcher.CancelListener());
                }
                // falls through
            case 920004:
                if (!isBookOpened) {
                    finish();
                    break;
                }
                if (readMenuBar != null && readMenuBar.isShown()) {
                    readMenuBar.refreshChapUI();
                }
                break;
            case 920005: {
                if (!isBookOpened) {
                    String errorMsg = msg.obj == null ? "" : String.valueOf(msg.obj);
                    // The error text is cut to its first 3000 characters before it goes into the
                    // result log.
                    if (errorMsg.length() > 3000) {
                        errorMsg = errorMsg.substring(0, 3000);
                    }
                    finishWithResult(9, null, "on case MSG.MSG_SERIALIZED_EPUB_CHAPFEE_FEETASK_FAIL::" + errorMsg);
                    finish();
                } else {
                    layoutCore.onStopAutoScroll();
                    layoutCore.notifyDownLoadChapFinish(false);
                }
                if (readMenuBar != null && readMenuBar.isShown()) {
                    readMenuBar.refreshChapUI();
                }
                break;
            }
            case 920006:
            case 920007:
                // The ad helper's own return value decides whether the message counts as handled.
                // The code 920006 passes true and 920007 passes false.
                return AdUtil.onBookAddedShelf(adView, msg.arg1, what == 920006);
            case 920008:
                GlobalFieldRely.isShowingGlobalDialog = false;
                hideNavigationBarIfIdle();
                break;
            case 920017:
                hideNavigationBarIfIdle();
                break;
            case 920018:
                handlePackFeeMessage(msg);
                break;
            case 920036:
                hideNavigationBarIfIdle();
                break;
            case 920038:
                if (layoutCore != null) {
                    layoutCore.setAdItemCallback(adItemCallback);
                }
                break;
            case 920054:
                if (mControl.isShowing(900000000)) {
                    WindowReadMenu menu = readMenuBar;
                    if (menu != null) {
                        menu.removeListenAndReadTips();
                    }
                }
                break;
            default:
                // Unknown codes are not consumed.
                return false;
        }
        return true;
    }

    private AbsWindow autoScrollWindow;


	private Rect visibleRect;


	boolean exitDirectly;

	private boolean forceFinish;

	private boolean hasInit;

	private boolean isResumed;

	public void applyThemeTag(int themeTagStart, boolean isNight, String themeEventName) {

		applyTheme(getThemeColorTag(themeTagStart, isNight, themeEventName));

	}


	public float getContentHeight() {
		float contentHeight = DeviceInfor.DisplayHeight();
		// Falls back to the display height only when bookView is null; before layout the measured
		// height may still be 0.
		return bookView != null ? bookView.getMeasuredHeight() : contentHeight;
	}



	public boolean isAddedToShelf() {
		// The record info, when present, decides alone. Otherwise the book counts as added if it
		// was added here or is not pending an add.
		ChapterRecBookManager.RecordBookInfo recordBookInfo = getRecordBookInfo();
		if (recordBookInfo != null){
			return recordBookInfo.isHasClickAddToBookShelf();
		} else {
			return hasAddedToShelf || !isPendingBookAdd();
		}
	}

	@Override
    public void finish() {
		try {

			// Exit runs only when no layout core exists, the book has finished opening, or
			// forceFinish is set; otherwise this call does nothing, so a back press during opening
			// is ignored.
			if (layoutCore == null || layoutCore.isBookOpened() || forceFinish) {
				// Each early return below stops the exit and leaves the reader open; the later
				// steps, including exitReader, run only once every check has passed.
				if (showCacheDownloadTip()) {
					return;
				}
				isExitingReader = false;
				if (!exitDirectly) {
					RetainUsersManager.getInstance().markExit();
				}
				// With exitDirectly set, the retain popup is skipped and the exit continues;
				// otherwise a navigation callback is registered and the exit stops here.
				if (RetainUsersManager.getInstance().shouldShowPopup(2)) {
					if (!exitDirectly) {
						registerNavigationCallback();
						return;
					}
				}
				if (!ChapterRecBookManager.getInstance().isNeedOpenRecordBook()) {
					RetainUsersManager.getInstance().clearRecord();
				}
				if (readTimer != null) {
					readTimer.pause();
				}

				// Read-task interception only happens in portrait with a valid book key; the A/B
				// flag picks which of the two checks runs.
				if (!isLandscape() && isValidValue(getBookKey())) {
					if (ABTestUtil.isNewReadTaskExit()) {
						boolean intercept = checkReadTaskIntercept();
						if (intercept) {
							return;
						}
					} else {
						boolean intercept = handleExitReadTask();
						if (intercept) {
							return;
						}
					}
				}
				OnlineDataManager.getInstance().clear();
				boolean newBook = isActive && book != null && book.isNewBook() && !exitDirectly;
				// For a new book that was not activated, any stored record with the same book ID
				// but no path is deleted before the shelf decision.
				if (newBook && !activeFlag) {
					BookItem item = null;
					if (book != null) {
						item = book.getBookItem();
					}

					BookItem lastItem = null;
					if (item != null) {
						lastItem = DBAdapter.getInstance().queryBookIDWithoutPath(item.mBookID, item.mFile);
					}

					if (lastItem != null) {
						DBAdapter.getInstance().deleteBook(lastItem.mID);
					}

					if (!hasAddedToShelf && isValidValue(getBookKey())) {
						// The threshold is 10 * 1000 = 10000 in the units of curOpenReadDuration.
						// Longer sessions get a confirm dialog unless it was already dismissed;
						// shorter ones remove the book without asking.
						if (curOpenReadDuration > 10 * 1000 && !dialogDismissed) {
							showExitConfirmDialog();
						} else {
							deleteCurrentBook();
						}
						// Both branches return, so exitReader is not reached from here; the dialog
						// or the delete path takes over the exit.
						return;
					}

				}
				// readOrders is static and shared, so it is cleared on every exit that gets this
				// far.
				HashMap<String, ReadOrder> map = BookBrowserPresenter.FEE_ORDER_CACHE;
				if (map != null) {
					map.clear();
				}

				if (book != null && book.isNewBook()) {
					AddBookShelfTaskReporter.reportAddBookShelfTask();
					if (!hasAddedToShelf) {
						SensorsDataHelper.trackAddShelf(getBookKey(), false, null);
					}
				}
				exitReader();
			}

		} catch (Exception e) {
			e.printStackTrace();
            APP.clearBookStatus();
			finishActivity();
		}
    }




	public ArrayList<View> getBottomViews() {
		ArrayList<View> views = new ArrayList<>();
		if (readMenuBar != null && readMenuBar.getBottomView() != null) {
			views.add(readMenuBar.getBottomView());
		}
		if (windowBase != null && windowBase.getBottomView() != null) {
			views.add(windowBase.getBottomView());
		}
		if (currentWindow != null && currentWindow.getBottomView() != null) {
			views.add(currentWindow.getBottomView());
		}
		if (fontWindow != null && fontWindow.getBottomView() != null) {
			views.add(fontWindow.getBottomView());
		}
		if (autoScrollWindow != null && autoScrollWindow.getBottomView() != null) {
			views.add(autoScrollWindow.getBottomView());
		}
		if (backgroundThemeWindow != null && backgroundThemeWindow.getBottomView() != null) {
			views.add(backgroundThemeWindow.getBottomView());
		}
		if (currentWindow2 != null && currentWindow2.getBottomView() != null) {
			views.add(currentWindow2.getBottomView());
		}
		if (brightWindow != null && brightWindow.getBottomView() != null) {
			views.add(brightWindow.getBottomView());
		}
		// Returns null rather than an empty list when no window has a bottom view, so callers must
		// check for null.
		return views.size() > 0 ? views : null;
	}



	@Override
	protected String getFragmentScreenName() {
		return APP.getString(R.string.bookbrowser_read_title);
	}


	@Override
	protected String getFragmentTitle() {
		return getBookKey();
	}


	@Override
	protected IntentFilter getIntentFilter()
	{
		// Every action handled in handlerReceive must also be listed here; an action missing from
		// this filter is never delivered.
		return ACTION.getIntentFilter("com.torbedor.iReader.dj.privilegeBroadCast", "dj.action.topic.book.comment.publish", "dj.action.comment.like", "dj.action.topic.chap.comment.publish", "dj.action.topic.chap.comment.del", "dj.action.topic.paragraph.idea.publish", "dj.action.topic.paragraph.idea.del", "dj.action.topic.PERCENT.idea.publish", "dj.action.topic.PERCENT.idea.del", "dj.action.emoji.paragraph.like", "dj.action.redenvelopes.withdraw", "action_recharge_result", "com.torbedor.iReader.dj.unlockprivilegeBroadCast", "dj.action.tts.install",
				"com.torbedor.iReader.dj.VipH5Callback","dj.action.stop.tts.play","dj.action.resume.tts.play","dj.action.auto.change.page");
	}




	@Override
	public boolean handleMessage(Message msg) {
		if (handleEngineMessage(msg)) {
			return true;
		}
		return super.handleMessage(msg);
	}

	@Override
	protected void handlerReceive(Context context, final Intent intent) {
		if (intent == null || TextUtils.isEmpty(intent.getAction())) {
			return;
		}

		String action = intent.getAction();
		switch (action) {
			case "com.torbedor.iReader.dj.privilegeBroadCast":
				refreshReadView();
				break;
			case "com.torbedor.iReader.dj.VipH5Callback": {
				String callbackType = intent.getStringExtra("source_detail");
				if (!TextUtils.isEmpty(callbackType) && "book_download".equals(callbackType)) {
					// 本章领取后,整书下载为领取状态
					isDownloadRewarded = true;
					// 获取本章激励广告信息和领取章节信息
					Bundle bundle = VideoAdHelper.getRewardInfo("VIDEOFREE",
							"VIDEODOWNLOAD",
							chapterInfo == null ? 0 : chapterInfo.chapterId);
					// Without reward info, the download chapter count is reset to 0 rather than
					// kept from an earlier reward.
					if (bundle != null){
						bookAdManager.setDownloadChapterNum(bundle.getInt("param_get_down_chap_num", 0));
					} else {
						bookAdManager.setDownloadChapterNum(0);
					}

					Bundle bundle2 = intent.getBundleExtra("download_detail");
					if (bundle2 != null) {
						onVideoActionResultCallBack("VIDEODOWNLOAD", bundle2);
					}
				} else if (shouldBlockReading(false)) {
					refreshReadView();
				} else {
					resetScreenDirection();
				}

				break;
			}
			case "dj.action.topic.book.comment.publish": {
				//点评话题接口回调刷新
				mPresenter.refreshBookComment(true);
				dismissLoading();
				break;
			}
			case "dj.action.topic.chap.comment.publish": {
				//章节发布了点评
				String bookId = intent.getStringExtra("param_comment_book_id");
				int chapterId = intent.getIntExtra("param_comment_chap_id", -1);
				String topicJson = intent.getStringExtra("param_json");
				// The open book is assumed to be a ReadBookDbImpl; the casts below throw
				// otherwise.
				if (TextUtils.equals(bookId, getBookIdString())) {
					((ReadBookDbImpl) book).getPatchCallback().addTopic(chapterId, TopicInfo.parseBody(topicJson));
					//章后点评列表插一条数据
					if (popupView != null && popupView.getChapterId() == chapterId) {
						((ReadBookDbImpl) book).getPatchCallback().updateCommentView(chapterId, popupView);
					}
					//更新页眉点评数
					if (getRealChapId() == chapterId) {
						// This static value is read when the infobar is repainted, so it must be
						// set before onRefreshInfobar.
						JNIPaintInfobar.replaceChapterCommentNum = ((ReadBookDbImpl) book).getPatchCallback().getCommentNum(chapterId);
						layoutCore.onRefreshInfobar();
					}
				}
				break;
			}
			case "dj.action.topic.chap.comment.del": {
				//章后评论删除
				String bookId = intent.getStringExtra("param_comment_book_id");
				int chapterId = intent.getIntExtra("param_comment_chap_id", -1);
				String topicId = intent.getStringExtra("param_comment_topic_id");
				if (TextUtils.equals(bookId, getBookIdString())) {
					//删除缓存
					((ReadBookDbImpl) book).getPatchCallback().removeTopic(chapterId, topicId);
					//删除列表
					if (popupView != null && popupView.getChapterId() == chapterId) {
						((ReadBookDbImpl) book).getPatchCallback().updateCommentView(chapterId, popupView);
					}
					//更新页眉点评数
					if (getRealChapId() == chapterId) {
						JNIPaintInfobar.replaceChapterCommentNum = ((ReadBookDbImpl) book).getPatchCallback().getCommentNum(chapterId);
						layoutCore.onRefreshInfobar();
					}
				}
				break;
			}
			case "dj.action.topic.paragraph.idea.publish": {
				//想法
				String bookId = intent.getStringExtra("param_comment_book_id");
				if (TextUtils.equals(bookId, getBookIdString())) {
					int chapterId = intent.getIntExtra("param_comment_chap_id", -1);
					int paragraphId = intent.getIntExtra("param_paragraph_id", -1);
					String content = intent.getStringExtra("param_comment_content");
					String unique = intent.getStringExtra("param_comment_idea_unique");
					String ideaPosStart = intent.getStringExtra("ideaPosStart");
					String ideaPosEnd = intent.getStringExtra("ideaPosEnd");
					String chapterName = intent.getStringExtra("chapterName");
					String summary = intent.getStringExtra("summary");
					int paragraphOffset = intent.getIntExtra("paragraphOffset", 0);
					int noteType = intent.getIntExtra("noteType", 2);

					BookHighLight bookHighLight = new BookHighLight();
					bookHighLight.needUpload = false;
					bookHighLight.bookId = book.getBookItem().mID;
					bookHighLight.positionS = ideaPosStart;
					bookHighLight.positionE = ideaPosEnd;
					bookHighLight.summary = summary;
					bookHighLight.remark = content;
					bookHighLight.color = MineRely.getHighLightColor();
					bookHighLight.unique = unique;
					// The insert returns the new row id. An id of -1 skips adding the highlight to
					// the idea manager, and only a positive id is written to ParagraphIdeaDao.
					bookHighLight.id = DBAdapter.getInstance().insertHighLight(bookHighLight);


					ParagraphIdeaBean bean = new ParagraphIdeaBean();
					// The idea bean is attached before notesId is set, so the bean inserted later
					// carries the highlight's id.
					bookHighLight.mIdea = bean;
					bean.chapterId = chapterId;
					bean.paragraphId = paragraphId;
					bean.paragraphOffset = paragraphOffset;
					bean.notesId = bookHighLight.id;
					bean.chapterName = chapterName;
					bean.noteType = noteType;
					// 划线
					if (ideaManager != null && bean.notesId != -1) {

						ideaManager.addHighLight(bookHighLight);
						if (!bookHighLight.isPrivate()) {
							ideaManager.updateIdeaCount(bookHighLight, true);
						}
						postDelayedTask();
					}

					if (bookHighLight.id > 0) {
						ParagraphIdeaDao.getInstance().insert(bookHighLight.mIdea);
					}
				}
				break;
			}
			case "dj.action.topic.paragraph.idea.del": {
				String bookId = intent.getStringExtra("param_comment_book_id");
				String unique = intent.getStringExtra("param_comment_idea_unique");
				if (TextUtils.equals(bookId, getBookIdString())) {
					LocalIdeaBean bookHighLight = DBAdapter.getInstance().queryHighLightByUnique(getBookId2(), unique);
					if (bookHighLight != null) {
						bookHighLight.needUpload = false;
						book.addIdea(bookHighLight);

						if (!bookHighLight.isPrivate()) {
							ideaManager.updateIdeaCount(bookHighLight, false);
						}
					}
					// If the deleted idea is the highlight currently selected, the selection is
					// cleared so it does not point at a removed note.
					if (highLight != null && TextUtils.equals(unique, highLight.unique)) {
						clearHighLight();
					}
					postDelayedTask();

				}
				break;
			}
			case "dj.action.topic.PERCENT.idea.publish": {
				String bookId = intent.getStringExtra("param_comment_book_id");
				int chapterId = intent.getIntExtra("param_comment_chap_id", -1);
				float percent = intent.getFloatExtra("param_percent", 0.f);
				if (TextUtils.equals(bookId, getBookIdString())) {
					PercentIdeaBean bean = new PercentIdeaBean();
					bean.needUpload = false;
					bean.bookId = getBookId2();
					bean.percent = percent;
					bean.chapterId = chapterId;
					bean.positionS = intent.getStringExtra("ideaPosStart");
					bean.positionE = intent.getStringExtra("ideaPosEnd");
					bean.style = PluginRely.getServerTimeOrPhoneTime();
					bean.chapterName = intent.getStringExtra("chapterName");
					bean.remark = intent.getStringExtra("param_comment_content");
					bean.unique = intent.getStringExtra("param_comment_idea_unique");
					bean.noteType = intent.getIntExtra("noteType", 2);
					bean.summary = intent.getStringExtra("summary");
					// 百分比想法
					if (!bean.isPrivate()) {
						ideaManager.updateIdeaCount(bean, true);
					}
					ideaManager.addPercentIdea(bean);
					PercentIdeaDao.getInstance().insert(bean);
					layoutCore.onRefreshInfobar();

				}
				break;
			}
			case "dj.action.topic.PERCENT.idea.del": {
				String bookId = intent.getStringExtra("param_comment_book_id");
				String unique = intent.getStringExtra("param_comment_idea_unique");
				if (TextUtils.equals(bookId, getBookIdString())) {
					LocalIdeaBean bean = PercentIdeaDao.getInstance().query(unique);
					if (bean != null) {
						bean.needUpload = false;
						book.addIdea(bean);
						if (!bean.isPrivate()) {
							ideaManager.updateIdeaCount(bean, false);
						}
						layoutCore.onRefreshInfobar();
					}

				}
				break;
			}
			case "dj.action.emoji.paragraph.like": {
				// Unlike the other cases, this book id arrives as an int and is compared with
				// getBookId2; the -1 default matches no book.
				int bookId = intent.getIntExtra("param_comment_book_id", -1);
				if (bookId == getBookId2()) {
					int chapterId = intent.getIntExtra("param_comment_chap_id", -1);
					int paragraphId = intent.getIntExtra("param_paragraph_id", -1);
					int emojiId = intent.getIntExtra("param_emoji_id", -1);
					int num = intent.getIntExtra("param_emoji_num_user", 0);
					int numClick = intent.getIntExtra("param_emoji_num_click", 0);
					ParagraphExpression expression = ideaManager2.getOrCreateExpression(chapterId, paragraphId, true);
					// If the broadcast names the emoji that is already active locally, the counts
					// are left untouched.
					if (expression.mActiveEmojiId == emojiId) { // 与本地缓存一致，就没必要更新了
						break;
					}
					ParagraphExpression.EmojiNum emojiNum = expression.getActiveEmojiNum();
					if (emojiNum != null) {
						// The previous active emoji loses this user's contribution before the new
						// one is set. For example, clickNum 12 with userNum 1 becomes 11 with
						// userNum 0.
						emojiNum.clickNum -= emojiNum.userNum; // 先减掉，再加
						emojiNum.userNum = 0;
					}

					// 更新当前选中状态
					ParagraphExpression.EmojiNum emojiNum_new = expression.getEmojiNum(emojiId);
					// The new emoji takes the counts from the broadcast as they are, not added to
					// the cached values.
					emojiNum_new.clickNum = numClick;
					emojiNum_new.userNum = num;
					expression.mActiveEmojiId = emojiId;

					postDelayedTask();
				}
			}
			// This break sits outside the case braces but still ends the case.
			break;
			case "dj.action.redenvelopes.withdraw": {
				if (mPresenter != null && mPresenter.isViewAttached()) {
					RedEnvelopesDataManager.getInstance().init();
					if (mNightModeView != null) {
						mNightModeView.setNightMode(PluginRely.getEnableNight());
					}
				}
				break;
			}
			case "action_recharge_result":
				// The result is read 300 ms later from the captured intent. The fee page opens
				// only for a successful recharge whose type equals chargingType and when
				// fromSource is not empty.
				getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						boolean result = intent.getBooleanExtra("param_recharge_result", false);
						String buyType = intent.getStringExtra("param_recharge_type");
						if (result && buyType.equals(chargingType)) {
							if (!TextUtils.isEmpty(fromSource)) {
								ActivityFee.startFeePage(getActivity(), fromSource);
							}
						}
					}
				}, 300);
				break;
			case "com.torbedor.iReader.dj.unlockprivilegeBroadCast": {
				if (mPresenter != null && mPresenter.isViewAttached()) {
					if (TtsFreeDurationManager.getInstance().isUnlockAvailable(false)) {
						// The next chapter index is taken when the broadcast arrives, not when the
						// posted task runs.
						int nextChapId = book.getCurChapIndex() + 1;
						getHandler().post(new Runnable() {
							@Override
							public void run() {
								clearOrdersAndRefresh(40, nextChapId);
							}
						});
					}
				}
				break;
			}
			case "dj.action.auto.change.page":{
				LOG.E("lrAd", "【LR广告】收到插页驻停广告翻页消息，开始翻页 ！");
				clearCurtPatchPage();
				break;
			}
			case "dj.action.stop.tts.play":{
				LOG.E("lrAd", "【边听边读】收到暂停广告 当前是否处于播放状态 ？ " + TTSEntryUtils.isPlaying());
				LOG.E("lrAd", "【边听边读】当前是否是边听边读模式 ！ " + isCurrentBookInTts());
				// The TTS is paused for the ad only when this book is in listen-while-reading mode
				// and playback is actually running.
				if (isCurrentBookInTts() && TTSEntryUtils.isPlaying()) {
					LOG.E("lrAd", "【边听边读】收到广播 弹框展示，开始暂停tts  ！");
					TTSEntryUtils.playAdTip();
				}
				break;
			}
			case "dj.action.resume.tts.play":{
				LOG.E("lrAd", "【边听边读】收到广播 弹框展示，开始重新播放 tts ,  ！");
				LOG.E("lrAd", "【边听边读】当前是否是边听边读模式 ！ " + isCurrentBookInTts());
				if (isCurrentBookInTts()) {
					TTSEntryUtils.playTTS();
				}
				break;
			}
			default:
				break;
		}
	}


	/**
	 * 设置是否处于阅读中
	 */
	public void setReadScene(boolean isRealTime, boolean isRealRead) {
		// Only isRealTime is stored. The broadcast sends it as 1 or 0 together with isRealRead.
		SPCartoonStore.getInstance().setBoolean("key_in_read_scene", isRealTime);
		sendReadStatusBroadcast(getBookId2(), isRealTime ? 1 : 0, isRealRead);
	}


	/**
	 * Returns 0 when there is no book or book item.
	 */
	public int getRealChapId() {
		if (book != null && book.getBookItem() != null) {
			return book.getBookItem().mRealChapId;
		}
		return 0;
	}

	private GuidePopup ideaMenuGuide;

	private long timestamp;

	private ReadDurationTracker readDurationTracker;

    private ThirtyTaskChapterEndView thirtyTaskView;

	IdeaDialog ideaDialog;

	/**
	 * -1 means no chapter is waiting on a login.
	 */
	int pendingChapterIndex = -1;

	private boolean shouldStartTts;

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


	/** Download progress listener of the open chapter window; null when the window is closed. */
	public IxbeBexDownloadTask.ProgressListener getChapterPage() {
		ChapterListController controller = chapterController;
		if (controller != null) {
			return controller.getDownloadProgressListener();
		}
		return null;
	}


	public boolean isBookAvailable(int type, BookItem item, boolean check) {
		return EcpmLockManager.getInstance().isUnlockable(type, item, check);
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


	/** Package-fee listener of the open chapter window; null when the window is closed. */
	public TaskObserver getChapterData() {
		ChapterListController controller = chapterController;
		if (controller != null) {
			return controller.getPackFeeListener();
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
		if (isGlobalDialogShowing()) {
			return;
		}
		if (layoutCore != null && layoutCore.isBookOpened()) {
			GuidePopup guide = ideaMenuGuide;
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
						if (!GuideConfig.needShowGuide("guide_idea_menu_bottom", 1001)) {
							return;
						}
						if (ideaMenuGuide == null) {
							ideaMenuGuide = new GuidePopup();
						}
						ideaMenuGuide.show(getActivity(), rootLayout, "guide_idea_menu_bottom");
					}
				}
			}, 200L);
			removeChapterAdTips();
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
			boolean inImmersiveMode = isImmersiveMode();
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
					bottomPopup.hide();
				}
			});
		}
	}


	@Override
	public byte[] loadToken(int fileId, int chapterId) {
		StringBuilder detail = new StringBuilder();
		byte[] token = DrmTokenTask.getDrmToken(fileId, chapterId, detail);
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


	/** A chapter reload rescans the chapter layout cache, so the patch items are placed afresh. */
	private void prepareChapterReload() {
		if (mPresenter != null) {
			mPresenter.initChapterLayout(true);
		}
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
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		commonWindow.setVisibility(View.GONE);
		getActivity().addContentView(commonWindow, params);
		BookCityManager.getInstance().addWindow(4, commonWindow);
	}


	public void hideAd() {
		AdUtil.hideReadPageAd(adView, null);
	}


	/** True while the open book was put into the database only for reading (not on the shelf). */
	private boolean tmpInserted;

	void setTmpInserted(boolean tmpInserted) {
		this.tmpInserted = tmpInserted;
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
				initTouchListener();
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
					ReadTaskManager.getInstance().requestThirtyTask(false, new Runnable() {
						@Override
						public void run() {
							// This callback can run after the view is detached, so it updates only
							// while the presenter is still attached.
							if (mPresenter != null && mPresenter.isViewAttached()) {
								ThirtyTaskData taskData = ReadTaskManager.getInstance().getThirtyTask();
								if (thirtyTaskView != null && taskData != null && thirtyTaskView.isDataChanged(taskData)) {
									thirtyTaskView.setData(taskData.amount, taskData.monthAmount, taskData.url,
											taskData.isNewUser(), taskData.isRewarded());
									thirtyTaskView.refresh();
								}
							}
						}
					});
				}
				if (chapterEndTaskView != null) {
					ReadGoldTask task = ReadTaskManager.getInstance().getTaskByKey("reading_task");
					if (task != null) {
						new GoldStatusFetcher().fetchStatus(task.getInCrId(), new GoldStatusFetcher.StatusCallback() {
							@Override
							public void onSuccess(List<ConfigItem> list) {
								ReadGoldTask goldTask = ReadTaskManager.getInstance().getTaskByKey("reading_task");
								if (goldTask != null) {
									goldTask.setConfigs(list);
								}
								long readDuration = getReadDuration();
								BaseBook currentBook = book;
								if (currentBook instanceof ReadBookDbImpl
										&& ((ReadBookDbImpl) currentBook).getPatchCallback() != null) {
									GoldChapterEndBean stage = ((ReadBookDbImpl) book).getPatchCallback().getChapterGold(readDuration, true);
									if (chapterEndTaskView != null) {
										GoldChapterEndBean shownStage = chapterEndTaskView.getTask();
										if (shownStage != null) {
											// No stage matches the read duration, so the stage
											// already shown is redrawn with true as its second
											// argument.
											if (stage == null) {
												chapterEndTaskView.setTask(shownStage, true);
												chapterEndTaskView.refresh();
											} else {
												// The change is measured against the stage shown
												// before setTask replaces it, so onGoldStageChanged
												// fires only on a real change.
												boolean changed = shownStage.isChanged(stage);
												if (ABTestUtil.isNewGoldStyle()) {
													chapterEndTaskView.setTask(stage, false);
													chapterEndTaskView.refresh();
												} else if (!shownStage.isNextChanged(stage)) {
													chapterEndTaskView.setTask(stage, false);
													chapterEndTaskView.refresh();
												} else {
													// Old style with a different stage: keep whatever
													// expansion state the view already has.
													chapterEndTaskView.setTask(stage, chapterEndTaskView.isReceived());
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
				setTtsPageTurnEnabled(true);
				// TTS page turning is restored regardless of the result. The idea is submitted
				// only on RESULT_OK while its dialog is still showing and marked submitted.
				if (resultCode == -1 && ideaDialog != null
						&& ideaDialog.isShowing() && ideaDialog.hasSubmitted) {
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
				initTouchListener();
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
				setTtsPageTurnEnabled(true);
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
		} else if (guideListenAndReadView != null && guideListenAndReadView.isShowing()) {
			guideListenAndReadView.dismiss();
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
		initTouchListener();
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
		ScreenshotObserver.register(observer);
	}

    private FrameLayout chapterStartAdContainer;


    private EcpmLockManager ecpmLockManager = EcpmLockManager.getInstance();

    private boolean ideaCircleGuideShown;


    // ---- View state ----
    private boolean assetFixDone;

    private boolean isFirstLoad;

    boolean isFreshOpen;

    private boolean isRestored;

    private boolean syncTtsOnForeground;

    private boolean isAppForeground;

    private String openFrom;

    private String openTrace;

    private String openPage;

    private String bookNickname;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (Activity_BookBrowser_TXT) getActivity();
        isRestored = false;
        setTmpInserted(false);
        isFirstLoad = false;
        downloadRetryCount = 0;
        JNIPaintInfobar.clearReplaceTextMap();
        GoldTaskManager.getInstance().refreshTasks();
        GoldTaskManager.getInstance().resetTasks();

        OpenBookSilentUploader.getInstance().clearLog();
        com.torbedor.iReader.core.fee.SubscribeManager.getInstance().setSubscribeFlag(false);
        // Arguments are parsed only while no book is bound. If the view is created again for the
        // same fragment, the existing book, its read position and the first-open flags are kept.
        if (book == null) {
            // Parse arguments from bundle
            Bundle args = getArguments();
            bookPath = args.getString(Activity_BookBrowser_TXT.EXTRA_BOOK_PATH);
            int bookIdExtra = args.getInt(Activity_BookBrowser_TXT.EXTRA_BOOK_ID, 0);
            bookId = bookIdExtra > 0 ? String.valueOf(bookIdExtra) : "";
            int chapterIndex = args.getInt(Activity_BookBrowser_TXT.EXTRA_CHAPTER_INDEX, -1);
            boolean resetPosition = args.getBoolean(Activity_BookBrowser_TXT.EXTRA_IGNORE_CHAPTER, false);
            boolean isHide = args.getBoolean(Activity_BookBrowser_TXT.EXTRA_HIDE_FROM_SHELF, false);
            // When the extra is absent, the open counts as restored.
            isRestored = args.getBoolean(Activity_BookBrowser_TXT.EXTRA_RESTORE, true);
            gotoPageIndex = args.getInt(Activity_BookBrowser_TXT.EXTRA_PAGE_INDEX, 0);
            gotoPosition = args.getString(Activity_BookBrowser_TXT.EXTRA_POSITION);
            bookName = args.getString(Activity_BookBrowser_TXT.EXTRA_BOOK_NAME);
            bookFormat = args.getString(Activity_BookBrowser_TXT.EXTRA_BOOK_FORMAT);
            openFrom = args.getString(OrderExt.INTENT_EXTRA_FROM);
            openTrace = args.getString(OrderExt.INTENT_EXTRA_TRACE);
            openPage = args.getString(OrderExt.INTENT_EXTRA_PAGE);

            // This flag is read once and then cleared below. It affects only the open that follows
            // a listen-and-read click.
            boolean isFromListenReadClick =
                    PluginRely.getSPBoolean("isFromListenReadClick", false);
            if (PluginRely.isDebuggable()) {
                LOG.D("LISTEN_AND_READ",
                        " 边听边读是否命中实验：" + ABTestUtil.J() + " 是否来自书城边听边读频道点击：" + isFromListenReadClick);
            }
            // The listen guide needs every condition to hold. It is suppressed when TTS is already
            // set to start on a successful open, or when the open came from a listen-and-read
            // click.
            showListenReadGuide = args.getBoolean(Activity_BookBrowser_TXT.EXTRA_SHOW_LISTEN_GUIDE, true)
                    && ABTestUtil.J() && !WidgetUtil.needOpenTTSOnOpenBookSuccess
                    && SPHelperTemp.getInstance().getBoolean("sp_key_is_show_readlisten_guide", true)
                    && !isFromListenReadClick;
            // Auto start also requires the same experiment check. Either the extra or the consumed
            // click flag can trigger it.
            autoStartListenRead = ABTestUtil.J()
                    && (args.getBoolean(Activity_BookBrowser_TXT.EXTRA_AUTO_LISTEN, false) || isFromListenReadClick);
            PluginRely.setSPBoolean("isFromListenReadClick", false); // 消费掉数据

            // A null or empty path cannot be opened. The activity finishes with code 5, the
            // failure is reported, and no view is returned. applyChapterIndex is cleared first so
            // a pending chapter jump cannot carry over to a later open.
            if (bookPath == null || "".equals(bookPath)) {
                Activity_BookBrowser_TXT.applyChapterIndex = false;
                finishWithCode(5);
                if (isToufangSource()) {
                    // is_download_book is "true" only when IreaderApplication.resumeTime is
                    // positive. The same map is built on every failure path; only the eng code
                    // differs.
                    Map<String, String> map = new HashMap<>();
                    if (IreaderApplication.resumeTime > 0) {
                        map.put("is_download_book", "true");
                    } else {
                        map.put("is_download_book", "false");
                    }
                    SensorsDataHelper.trackLaunchResult("task_toufang_engineiniti_req", 6, "fail", "eng1", bookId + "", map);
                }
                SensorsDataHelper
                        .noopLaunchTrack(100, 6, "fail", "无效路径:" + bookPath, bookId, -1);
                finishActivity();
                return null;
            }
            book = BaseBook.createBook(bookPath);
            if (book != null) {
                if (book.getBookItem() != null && activity != null) {
                    if (isToufangSource()) {
                        book.getBookItem().mBookSrc = 7;
                    }
                    activity.setCurrentBookId(book.getBookItem().mID);
                }
                // An explicit position from the arguments overrides the saved progress. A book
                // that is still new also gets the first-open guide.
                if (!TextUtils.isEmpty(gotoPosition)) {
                    if (book.isNewBook()) {
                        isFirstOpenGuide = true;
                    }
                    book.setReadPosition(gotoPosition);
                } else {
                    // Progress that is empty or equal to chapter 0, page 0 is treated as never
                    // read. With a network available, reading starts at chapter 0, page 1, and the
                    // fresh-open flags are set. Without a network, the position is left unchanged.
                    String readPosition = core.createPosition(0, 0, false);
                    if ((TextUtils.isEmpty(book.getReadPosition()) || book.getReadPosition()
                            .equals(readPosition)) && NetUtil.isNetworkAvailable()) {
                        if (!TextUtils.isEmpty(book.getReadPosition())) {
                            LOG.E("first_open", "阅读进度是(0,0)：" + book.getReadPosition()
                                    .equals(readPosition));
                        }
                        isFirstOpenGuide = true;
                        isFreshOpen = true;
                        isFirstRead = true;
                        String newReadPosition = core.createPosition(0, 1, false);
                        if (!TextUtils.isEmpty(newReadPosition)) {
                            book.setReadPosition(newReadPosition);
                        }
                    }
                }
                book.setRestored(isRestored);
                if (book.getBookItem() != null) {
                    lastReadTime = book.getBookItem().mReadTime;
                    // A book id passed in the arguments wins. The item's id is used only when the
                    // argument was empty.
                    if (TextUtils.isEmpty(bookId)) {
                        bookId = String.valueOf(book.getBookItem().mBookID);
                    }
                }
            }
            if (isToufangHtml()) {
                DBAdapter.getInstance().deleteBook(bookPath);
            }
            // This runs after the position logic above, so a valid chapter index from the
            // arguments overrides both gotoPosition and saved progress. It applies only when the
            // index is 0 or more, no reset was requested, and the static switch is on. Chapter 0
            // opens at page 1 and any other chapter at page 0, matching the start position used
            // for first reads.
            if (book != null && chapterIndex >= 0 && !resetPosition && Activity_BookBrowser_TXT.applyChapterIndex) {
                int pageIndex = (chapterIndex == 0) ? 1 : 0;
                String position = core.createPosition(chapterIndex, pageIndex, false);
                if (position != null) {
                    book.setReadPosition(position);
                }
            }
            if (book != null && isHide) {
                book.getBookItem().mShelfHide = true;
            }
            // The static switch is one-shot: cleared whether or not it was applied.
            Activity_BookBrowser_TXT.applyChapterIndex = false;
            Integer recordBookId = ChapterRecBookManager.getInstance().getRecordBookId();
            // A recommended book counts as shown only on a fresh open with a positive record id.
            if (isFreshOpen && recordBookId != null && recordBookId > 0) {
                isRecordBookShown = true;
            }
        }
        // 获取新的书籍推荐数据
        recordBookInfo = ChapterRecBookManager.getInstance().getCurrentBackRecordBookInfo();
        // 检查字体下载
        com.torbedor.iReader.tools.FontDownloadChecker.check();

        // The cache release repeats on each view creation until assetFixDone is set.
        if (!assetFixDone) {
            LOG.I("付费书资产", "修正");
            releaseCaches();
        }

        // The reader is forced into landscape before the layout is inflated.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        rootLayout = (FrameLayout) View.inflate(getActivity(), R.layout.browser_txt, null);
        nightShadowLayout = (NightShadowBookBrowserFrameLayout) rootLayout.findViewById(R.id.brower_txt_id);
        bottomLayout = (FrameLayout) rootLayout.findViewById(R.id.fl_insert_ad_container);
        mAdContainer = (FrameLayout) rootLayout.findViewById(R.id.ad_read_end);
        chapterStartAdContainer = (FrameLayout) rootLayout.findViewById(R.id.ad_chapter_start);
        //记录刘海屏是否刷新一次,防止多次刷新导致抖动
        if (Build.VERSION.SDK_INT >= 20) {
            rootLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    // Insets count as changed only when both the left and the right inset differ
                    // from the stored ones. The static Config_Read values are overwritten on every
                    // call either way. Null insets reset all three values to 0.
                    boolean isIntsetsChanged = false;
                    if (insets != null) {
                        isIntsetsChanged = (Config_Read.mSystemWindowInsetRight != insets
                                .getSystemWindowInsetRight()
                                && Config_Read.mSystemWindowInsetLeft != insets.getSystemWindowInsetLeft());
                        Config_Read.mSystemWindowInsetRight = insets.getSystemWindowInsetRight();
                        Config_Read.mSystemWindowInsetLeft = insets.getSystemWindowInsetLeft();
                        Config_Read.mSystemWindowInsetBottom = insets.getSystemWindowInsetBottom();
                    } else {
                        Config_Read.mSystemWindowInsetRight = 0;
                        Config_Read.mSystemWindowInsetLeft = 0;
                        Config_Read.mSystemWindowInsetBottom = 0;
                    }
                    if (readMenuBar != null && isIntsetsChanged){
                        readMenuBar.adjustPadding();
                    }
                    // The insets are returned unchanged so child views still receive them.
                    return insets;
                }
            });
        }

        ConfigMgr.getInstance().mBakDBBookOpening = false;
        com.torbedor.iReader.read.Core.Class.CoreClassManager.getInstance().resetCoreState("");
        // When the storage check fails, the open is reported with code eng2 and the fragment
        // finishes. No view is returned.
        if (checkSdcardAndExit()) {
            if (isToufangSource()) {
                Map<String, String> map = new HashMap<>();
                if (IreaderApplication.resumeTime > 0) {
                    map.put("is_download_book", "true");
                } else {
                    map.put("is_download_book", "false");
                }
                SensorsDataHelper.trackLaunchResult("task_toufang_engineiniti_req", 6, "fail", "eng2", bookId + "", map);
            }
            SensorsDataHelper.noopLaunchTrack(100, 6, "fail", "sd卡空间不够", bookId, -1);
            finish();
        } else {
            if (book != null) {
                FileDownloadManager.getInstance()
                        .removeRecommedDb(bookPath, book.getBookItem().mType, getBookId2());
                String strTmp = book.getReadPosition();
                int chapterIndex = 0;
                // Without a read position, chapter 0 is reported for the shelf click.
                if (!StringUtil.isEmpty(strTmp)) {
                    chapterIndex = core.getPositionChapIndex(strTmp);
                }
                bookType = ReadUtil.getBookTypeName(book.getBookItem().mType);
                mPresenter.reportBookshelfClick(book.getBookItem(),chapterIndex,bookType);
                // The magazine flag is set only when the item reports new chapters.
                hasMagazineFlag = book.getBookItem().mNewChapCount > 0;
                layoutInflater = (LayoutInflater) getActivity().getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                hasUrl = false;
                bookLoader = new BaseTask();
                bookLoader.bindBook(book);
                com.torbedor.iReader.online.OnlineDataManager.getInstance().requestBook(book.getBookItem().mID);

                // Meizu phones before Android M: hide the navigation bar
                if (android.os.Build.VERSION.SDK_INT < 23) {
                    String brand = android.os.Build.BRAND;
                    if (!TextUtils.isEmpty(brand) && "Meizu".equalsIgnoreCase(brand)) {
                        nightShadowLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }
                }

                // Initialize chapter list tab state
                WindowUIChapList.gTabIndex = WindowUIChapList.CHAPTER_INDEX;
                WindowUIChapList.gMarkLastIndex = 0;
                WindowUIChapList.gMarkLastOffset = 0;
                WindowUIChapList.gNotesLastIndex = 0;
                WindowUIChapList.gNotesLastOffset = 0;
                WindowReadFont.gLastItemIndex = 0;

                // Register font switch observer
                GlobalObserver.getInstance().registerEpubFontSwitchObserver(this);
                chapterMark = new ConfigChangeListener(this);
                ideaManager = new IdeaManager(book.getBookItem());
                ideaManager2 = new ParagraphExpressionManager(book.getBookItem());
                ideaManager2.setChapterListener(mPresenter);
                book.setIdeaCallback(new WeakReference<>(ideaManager));
                IntentFilter filter = new IntentFilter("action_delete_idea");
                ActionManager.registerBroadcastReceiver(ideaActionReceiver, filter);
                // Both idea circle flags start from the same stored guide preference.
                isIdeaCircleEnabled = ideaCircleGuideShown =
                        SPHelperTemp.getInstance().getBoolean("guide_idea_circel_communication", false);

                // Start read timing
                readTimer = ReadDurationTracker.create()
                        .setReadType("read")
                        .setStateListener(readTaskHolder);
                // The read task id is taken from today's session duration when the timer is
                // created.
                readTaskId = readTimer.getSessionTodayDuration();
                ecpmLockManager.setTaskTimer(readTimer);
                initGoldTimingTask();
                isDrawing = false;
                isAutoScroll = false;
                initAudioLayout();
                audioCheckPending = false;
                ideaGuideShown = SPHelperTemp.getInstance()
                        .getBoolean("sp_key_idea_guide", false);
                // Load chapter ad data for this book
                ChapterAdCache.getInstance().loadForBook(book.getBookItem().mBookID);
                // Load TTS freemium unlock tactics
                TtsFreeDurationManager.getInstance().loadUnlockTactics();
                // Chapter ad data for this book and the TTS unlock tactics are requested just
                // above, before chapter ads, ads, theme and book loading start.
                loadChapterAd();

                initAdsAndTheme();

                // The engine view is created on the inflated layout, then the book is opened in it.
                // The engine posts its events to readDurationHandler, so that exists first.
                ensureMessageHandler();
                initBookView();
                initDictPlugins();
                initBookViewListeners();
                saveReadState();

                onBookLoaded();

                initBottomBar();

                showSpeedCoinAnimation();

                GoldTaskManager.getInstance()
                        .uploadTasksWithCallback("16,19,20,28,29,30,31", null);

                // Auto start listen (TTS) after book ready
                checkAndStartListenRead();

                // Store open-book sensor params
                fromPage = APP.mCurOpenReadFrom;
                forwardBillboard = APP.mCurOpenReadBillboard;
                APP.mCurOpenReadFrom = null;
                APP.mCurOpenReadBillboard = null;

                //进入阅读器标识
                isExitingReader = false;

                //注册lifecycle广播监听，获取前后台状态；
                appForegroundListener = new AppForegroundListener() {
                    @Override
                    public void onApplicationBackgroud() {

                    }

                    @Override
                    public void onApplicationForground() {
                        isAppForeground = true;
                        // On return to the foreground, if TTS is reading this book at a position
                        // outside the current page, the page jumps to the TTS position and the TTS
                        // return control is shown. This happens only when syncTtsOnForeground is
                        // set and the layout core exists.
                        if (syncTtsOnForeground
                                && TTSEntryUtils.isCurrentBookIsInTTS(getBookFilePath(), getBookId2())
                                && layoutCore != null) {
                            if (!TextUtils.isEmpty(TTSEntryUtils.getCurtTTSPosition())
                                    && !layoutCore.isPositionInCurPage(TTSEntryUtils.getCurtTTSPosition())) {
                                layoutCore.onGotoPosition(TTSEntryUtils.getCurtTTSPosition());
                                updateTtsReturnVisibility(true);
                            }
                        }

                        if (isExitingReader) {
                            // The exit flag is cleared before the popup is shown, so it appears
                            // once per return rather than on every foreground event.
                            isExitingReader = false;
                            if (readTaskProgressManager != null) {
                                readTaskProgressManager.showPop();
                                readTaskProgressManager.updateTheme(""); //从后台返回，强制进行夜间模式状态更新
                            }
                        }
                    }
                };
                AppForegroundTracker.getInstance().addForegroundListener(appForegroundListener);
                EcpmLockManager.getInstance().resetReadState();

                // The idea switch is turned off whenever the circle config is not closed.
                if (!APP.closeCircleConfig) {
                    SPHelper.getInstance().setIdeaSwitch(false);
                }
                // Only this path returns a view. Every failure path finishes and returns null.
                return rootLayout;
            }
            // Reaching this point means the book could not be created. The open finishes with code
            // 4 and reports eng3.
            APP.showToast(R.string.tip_openbook_fail);
            finishWithCode(4);
            if (isToufangSource()) {
                Map<String, String> map = new HashMap<>();
                if (IreaderApplication.resumeTime > 0) {
                    map.put("is_download_book", "true");
                } else {
                    map.put("is_download_book", "false");
                }
                SensorsDataHelper.trackLaunchResult("task_toufang_engineiniti_req", 6, "fail", "eng3", bookId + "", map);
            }
            SensorsDataHelper.noopLaunchTrack(100, 6, "fail", "mBook==null", bookId, -1);
            finish();
        }
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The close is reported only when the open was recorded, so every reported close has a
        // matching open.
        if (isToufangBookOpened) {
            mPresenter.onToufangBookClose(bookId);
        }
        refreshCouponView(false, true);
        if (isInListenAndRead()) {
            // The flag only goes from true to false, and only after the more-gold hint has been
            // shown in listen-and-read mode. Later opens read false and do not set it again.
            if (readMenuBar != null && readMenuBar.isMoreGoldHasShowed() && SPHelperTemp.getInstance().getBoolean("sp_key_is_show_more_gold", true)) {
                SPHelperTemp.getInstance().setBoolean("sp_key_is_show_more_gold", false);
            }
        }
        // Removing the listener stops the event center from keeping this fragment reachable.
        ScreenshotObserver.unregister(observer);
        cleanupRecordBook();
        // 释放资源
        releaseResources();

        if (PluginRely.isDebuggable()) {
            LOG.D("gold_recon", "阅读页关闭，当前ab策略是否支持在主界面提示金币：" + ABTestUtil.isFeatureGEnabled() + "--本次开书累计时长：" + curOpenReadDuration / 60000 + "分钟");
        }
        // Duration is kept in milliseconds, so the threshold is 5 * 60 * 1000 = 300000 ms. The
        // broadcast sends whole minutes, truncated, so 7.5 minutes (450000 ms) is sent as 7.
        if (ABTestUtil.isFeatureGEnabled() && curOpenReadDuration >= 5 * 60 * 1000L) {//累计时长不低于5min才提示
            Intent intent = new Intent();
            Bundle extras = new Bundle();
            intent.setAction("action_exitread_request_gold_info");
            extras.putInt("param_usr_gold_count", totalCoin);
            extras.putInt("param_usr_read_duration", (int) (curOpenReadDuration / 60000));
            intent.putExtras(extras);
            LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
        }

        // The thirty-task popup is requested only for books opened from a toufang source, and only
        // when a task is available.
        if (isToufangSource()) {
            ThirtyTaskData thirtyTask = ReadTaskManager.getInstance().getThirtyTaskForPopup();
            if (thirtyTask != null) {
                Intent intent = new Intent();
                intent.setAction("dj.action.showthirtytask.dialog");
                intent.putExtra("param_parcelable_data", thirtyTask);
                LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
            }
        }

        // clear the TTS entry unless another reader window still shows the same book
        if (book != null && book.getBookItem() != null
                && book.getBookItem().mFile != null
                && (Activity_BookBrowser_TXT.sInstanceRef == null
                || Activity_BookBrowser_TXT.sInstanceRef.get().getBookBrowserFragment() == null || Activity_BookBrowser_TXT.sInstanceRef.get() == getActivity()
                || !getBookFilePath().equalsIgnoreCase(Activity_BookBrowser_TXT.sInstanceRef.get().getBookBrowserFragment().getBookFilePath()))) {
            TTSEntryUtils.clearEntryCallback(book.getBookItem().mFile);
        }


        // These clear per-book and global state tied to this book key, so the next book starts
        // without it.
        ReadUiBean.clear(getBookKey());
        ChapterRecBookManager.getInstance().onDestroyInOpenBook(getBookKey());
        GzipUtil.reset();
        // Page-open ads are switched back on here for the next book that is opened.
        AdHelper.setShowPageOpenAd(true);
        ChapterAdCache.getInstance().reset();
        BookCityManager.getInstance().setCallback(null);
        ReadSessionHolder.getInstance().clear();
        FeeDispatcher.getInstance().setListener(getBookIdString(), null);
        // Unregistering stops font-switch notifications from reaching a destroyed fragment.
        GlobalObserver.getInstance().unRegisterEpubFontSwitchObserver(this);
        getHelper().release();
        getBookHelper().release();
        if (highLighter != null) {
            highLighter.recycle();
        }
        if (layoutCore != null) {
            layoutCore.close();
        }
        // Removing the countdown stops it from firing after the fragment is gone.
        if (getHandler() != null && countdownRunnable != null) {
            getHandler().removeCallbacks(countdownRunnable);
        }
        // Each dialog is dismissed and then dropped, so no dialog window outlives the fragment.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        if (activeDialog != null) {
            activeDialog.dismiss();
            activeDialog = null;
        }
        if (bookshelfPopup != null) {
            bookshelfPopup.dismiss();
            bookshelfPopup = null;
        }
        if (pointOutLayout != null) {
            pointOutLayout = null;
        }
        if (this.mControl != null) {
            this.mControl.clear();
        }
        releaseListWindow();
        activity.setBrightnessToSystem();
        if (ideaManager != null) {
            ideaManager.destroy(chapterIndex3);
        }
        if (ideaManager2 != null) {
            ideaManager2.recycle();
        }
        // The idea manager is destroyed first with chapterIndex3, which starts at -1, and only
        // then dropped.
        ideaManager = null;
        chapterMark = null;
        if (book != null) {
            book.setIdeaCallback(null);
        }
        // Any exception from unregistering is ignored so that the teardown below still runs.
        try {
            ActionManager.unregisterBroadcastReceiver(ideaActionReceiver);
        } catch (Exception e) {
        }
        SubscribeManager.getInstance().clearPayParams();
        if (bottomAdView != null) {
            bottomAdView.onDestroy();
        }
        if (infoAdView != null) {
            infoAdView.onDestroy();
        }
        if (adView != null) {
            adView.onDestroy();
        }
        if (adViewPageAlt != null) {
            adViewPageAlt.onDestroy();
        }
        if (adViewTop != null) {
            adViewTop.onDestroy();
        }
        if (cvrTasteReadAd != null) {
            cvrTasteReadAd.onDestroy();
        }
        if (mNightModeView != null) {
            mNightModeView.release();
        }

        if (goldReconView != null) {
            goldReconView.release();
        }
        if (mNightSkinHelper != null) {
            mNightSkinHelper.release();
        }
        if (mNightPresenter != null) {
            // Only this view is also nulled after destroy. The other chapter-end views are only
            // released.
            mNightPresenter.pauseAllAnimations();
            mNightPresenter = null;
        }
        if (goldReadTask != null) {
            // The gold task is cancelled before it is released, so it stops running before its
            // resources go.
            goldReadTask.cancel();
            goldReadTask.release();
        }

        // Passing null clears the task held by the gold helper, which would otherwise still point
        // at this reader's task.
        GoldHelper.getInstance().pushTask(null);
        if (audioLayout != null) audioLayout.unregisterCallback();
        if (goldView != null) {
            goldView.release();
        }

        if (layoutCore != null) {
            layoutCore.setAdItemCallback(null);
        }

        // The pending patch callback is cancelled before it is cleared, so it cannot report back
        // into a book that is being released.
        if(book != null && book instanceof ReadBookDbImpl && ((ReadBookDbImpl) book).getPatchCallback() != null){
            ((ReadBookDbImpl) book).getPatchCallback().cancel();
            ((ReadBookDbImpl) book).clearPatchCallback();
        }
        APP.getCurrHandler().sendEmptyMessage(920038);
        AdUtil.onDestroyActivityBookBrowser(adProxy, getActivity().hashCode());
        if(null != readTaskProgressManager) {
            readTaskProgressManager.release();
        }
        if (readDurationHandler != null) {
            // A null token removes every pending callback and message on this handler, not just
            // one runnable.
            readDurationHandler.removeCallbacksAndMessages(null);
        }
    }

    private boolean paused;

    private boolean adPending;

    /**
     * Starts at -1.
     */
    private int lastIndex = -1;

    boolean firstOpenShowMenu;

    private final PageView.AdPageVideoBitmapCallback adVideoBitmapCallback;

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
                            openMenuFromCenter();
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
                    circleView.setBookId(getBookId2());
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
                    mNightModeView.setRedEnvelopeListener(new ChapterRedEnvelopeView.RedEnvelopeListener() {

                        @Override
                        public void onStart() {
                            setTtsPageTurnEnabled(false);
                        }

                        @Override
                        public void onFinish() {
                            setTtsPageTurnEnabled(true);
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
                    View view = mNightPresenter.getView();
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
        int playerState = VoicePlayer.getInstance().getPlayState();
        if (playerState == 3) {
            return false;
        }
        if (TTSEntryUtils.isTTSPlaying()) {
            return false;
        }

        // 图片浏览
        if (galleryManager != null && galleryManager.handleKeyEvent(keyCode, event))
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
			showSearchWindow();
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
                count = ((ReadBookDbImpl) book).getPatchCallback().getCommentNum(getCurrentChapterIndex2());
            }
        } catch (Exception e) {
        }
        return String.valueOf(count);
    }

    private int currentCatalogIndex;

    private ValueAnimator pageAnimator;

    private ChapterTailView chapterTailView;

    private BookEndRecommendBookView bookEndRecommendView;

    private RedEnvelopeChapterView redEnvelopeView;

    private JNIAdItem[] shownAdItems;


    /**
     * Builds the ad items the engine places on one page, all typed as between-page items. It
     * returns null when ads are disabled, the chapter is excluded, nothing is to be shown, or any
     * step throws.
     */
    @Override
    public JNIAdItem[] onLoadPagePatchAdItem(int position, int chapterIndex, int pageIndex, int pageCount,
            boolean isPatchPage, boolean isPreload, boolean isChapterEnd) {
        try {
            if (isAdDisabled()) {
                return null;
            }
            // The exclusion check applies only when the A/B switch is off and the call is a
            // preload or a patch page. Ordinary page loads are never filtered here.
            if (!ABTestUtil.isPagePatchAdEnabled() && (isPreload || isPatchPage) && isChapterExcluded(chapterIndex)) {
                return null;
            }
            Bundle bundle = buildReadPageAdBundle(chapterIndex, pageIndex, pageCount, AdUtil.booleanToInt(isPatchPage),
                    AdUtil.booleanToInt(isChapterEnd));
            if (AdUtil.isLoadReadPageAd(adView, bundle)) {
                AdUtil.loadReadPageAd(adView);
            }
            // Chapter info is added only for a patch page at a chapter end past the first page,
            // and only to the bundle used for showing. Loading still uses the plain bundle.
            // chapterIndex + 1 turns the zero-based index into a one-based chapter number, so
            // index 4 is passed as 5.
            Bundle showBundle = isPatchPage && isChapterEnd && pageIndex != 0
                    ? ChapterAdHelper.getInstance().appendChapterInfo(bundle, getBookFilePath(),
                            layoutCore.getCatalogCount(), chapterIndex + 1)
                    : bundle;
            Bundle showReadPageAd = AdUtil.isShowReadPageAd(adView, showBundle);
            JNIAdItem[] items;
            if (AdUtil.isShowReadPageAd(showReadPageAd)) {
                int[] jniAdItemIdArray = AdUtil.getJNIAdItemIdArray(showReadPageAd);
                int[] jniAdItemAdViewIdArray = AdUtil.getJNIAdItemAdViewIdArray(showReadPageAd);
                if (jniAdItemIdArray != null) {
                    items = new JNIAdItem[jniAdItemIdArray.length];
                    for (int index = 0; index < jniAdItemIdArray.length; index++) {
                        int adId = jniAdItemIdArray[index];
                        // The view-id array may be null or shorter than the id array, and missing
                        // entries default to 0. For example, 3 ids with 2 view ids give the third
                        // item an adDataSourceType of 0.
                        int adViewId = jniAdItemAdViewIdArray != null && index < jniAdItemAdViewIdArray.length
                                ? jniAdItemAdViewIdArray[index] : 0;
                        JNIAdItem item = new JNIAdItemLifeCycle();
                        item.adId = adId;
                        item.adDataSourceType = adViewId;
                        item.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
                        items[index] = item;
                        // Records the chapter-end recommendation flag from this call each time a
                        // 1011 item is built.
                        if (adId == 1011) {
                            AdUtil.setChapterEndAddChapterRecBook(isChapterEnd);
                        }
                    }
                } else {
                    items = null;
                }
            } else {
                items = null;
            }
            // On the first page of the first catalog an extra ad item is appended
            if (layoutCore != null && chapterIndex == 0 && hasCoverChapter()
                    && layoutCore.isCatalogFirstThreadSafety(chapterIndex, position) && pageIndex == 0 && !isChapterEnd) {
                // Arrays.copyOf grows the array by one and keeps the existing items. Two items
                // become three, with the first-page item last. A null list becomes a
                // single-element array.
                items = items == null ? new JNIAdItem[1] : Arrays.copyOf(items, items.length + 1);
                items[items.length - 1] = createFirstPageAdItem();
            }
            return items;
        } catch (Exception e) {
            e.printStackTrace();
            com.torbedor.iReader.crashcollect.CrashCollector.report(getHandler(), e);
            return null;
        }
    }


    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // A visible banner and running auto-scroll are stopped before the multi-window state is
        // refreshed.
        if (bannerAdManager != null && bannerAdManager.isShowing()) {
            bannerAdManager.dismiss();
        }
        if (autoScrollHelper != null && autoScrollHelper.isRunning()) {
            autoScrollHelper.stop();
        }

        refreshMultiWindowState();

        Dialog dialog = ideaDialog;
        // Dialogs are only told about the mode change while they are showing.
        if (dialog != null && dialog.isShowing()) {
            ideaDialog.setMultiWindowMode(isInMultiWindowMode);
        }
        Dialog commentDialog = editDialog;
        if (commentDialog != null && commentDialog.isShowing()) {
            editDialog.setMultiWindowMode(isInMultiWindowMode);
        }
    }


    /**
     * Uses false for the second argument.
     */
    public void onPackOrder(int chapterIndex) {
        onPackOrder(chapterIndex, false);
    }


    /**
     * Show events record the page position and the ad list, then dispatch each ad id to its view.
     * Hide events notify the same views that the page is leaving.
     */
    @Override
    public void onPageEventChange(int eventType, int chapterIndex, int catalogIndex, int pageIndex, int pageCount) {
        try {
            updateGoldPercent(pageIndex, pageCount);
            StringBuilder builder = new StringBuilder();
            if (eventType == JNIEventCallback.EventType.EventTypeShow.value) {
                // The auto-turn flag is used once per shown page and then cleared. A later show
                // counts as manual unless the flag is set again.
                if (isCurrPageByAuto) {
                    handlePageTurn(true);
                } else {
                    handlePageTurn(false);
                }
                isCurrPageByAuto = false;
                beforePageShow();
                JNIAdItem[] curtPageAdList = layoutCore.getCurtPageAdList();
                // Cached so that a later hide can fall back to this list when the engine returns
                // none.
                shownAdItems = curtPageAdList;
                isReloadPage = false;
                currentCatalogIndex = catalogIndex;
                currentPageIndex = pageIndex;
                BookItem item = book.getBookItem();
                int chapterNumber = catalogIndex + 1;
                // mRealChapId is one-based: catalogIndex 0 is stored as 1.
                item.mRealChapId = chapterNumber;
                updateChapterProgress(catalogIndex, pageIndex, pageCount);
                updateReadTasks();
                reportInsertAdShown();
                if (mIsOnResume) {
                    SensorsDataHelper.trackPageShow(getPageType(), getPage());
                }
                // Ids handled by their own view end with continue and skip the shared adView path
                // below. Only 1000, 1011, 1036, 1019–1023 and 1027–1029 reach that path. Any other
                // id is ignored through default.
                if (!Util.isEmpty(curtPageAdList)) {
                    for (JNIAdItem adItem : curtPageAdList) {
                        builder.append(",adId:");
                        builder.append(adItem.adId);
                        builder.append(",jniAdViewId:");
                        builder.append(adItem.adDataSourceType);
                        int adId = adItem.adId;
                        if (adId != 1000) {
                            if (adId == 1006) {
                                bindAdView(adViewPageAlt, adId, adItem.adDataSourceType);
                                notifyAdShow(adViewPageAlt, adItem.adId, catalogIndex, pageIndex, pageCount,
                                        adItem.adDataSourceType);
                                continue;
                            }
                            if (adId != 1011 && adId != 1036) {
                                if (adId == 1008) {
                                    if (chapterTailView != null) {
                                        chapterTailView.setVisibleState(true);
                                        chapterTailView.refresh();
                                        chapterTailView.reportShow(getFragmentScreenName(), getBookId2(), getCurChapterId(),
                                                getBookName());
                                    }
                                    continue;
                                }
                                if (adId == 1009) {
                                    // chapterAdViews is keyed by the one-based chapter number. The
                                    // entry is dropped once its page has been shown.
                                    if (chapterAdViews.get(chapterNumber) != null) {
                                        chapterAdViews.remove(chapterNumber);
                                    }
                                    continue;
                                }
                                switch (adId) {
                                    case 1016:
                                        {
                                            if (redEnvelopeView != null) {
                                                redEnvelopeView.reportShow(getFragmentScreenName(), getBookId2(),
                                                        getCurChapterId());
                                                if (redEnvelopeTasks != null) {
                                                    // redEnvelopeTasks is keyed by the zero-based
                                                    // catalogIndex, unlike chapterAdViews. It is cleared
                                                    // entirely when a 1016 page is hidden.
                                                    redEnvelopeTasks.put(catalogIndex, redEnvelopeView.getTask());
                                                    logTask("RedEnvelopesTask",
                                                            "\u8bb0\u5f55\u5f53\u524d\u663e\u793a\u7684task: \u5bf9\u5e94\u7ae0\u8282\u662f --"
                                                            + catalogIndex);
                                                }
                                            }
                                            logTask("RedEnvelopesTask",
                                                    "\u7ae0\u5c3e\u91d1\u5e01\u7ea2\u5305\u663e\u793a\u51fa\u6765--"
                                                    + catalogIndex);
                                            continue;
                                        }
                                    case 1017:
                                        notifyAdShow(adViewTop, adId, catalogIndex, pageIndex, pageCount,
                                                adItem.adDataSourceType);
                                        continue;
                                    case 1018:
                                        {
                                            if (bookEndRecommendView != null) {
                                                bookEndRecommendView.onShow();
                                            }
                                            if (bookEndAdView != null) {
                                                notifyAdShow(bookEndAdView, adItem.adId, catalogIndex, pageIndex,
                                                        pageCount, adItem.adDataSourceType);
                                            }
                                            continue;
                                        }
                                    case 1019:
                                    case 1020:
                                    case 1021:
                                    case 1022:
                                    case 1023:
                                    case 1027:
                                    case 1028:
                                    case 1029:
                                        break;
                                    case 1024:
                                    case 1025:
                                    case 1026:
                                        {
                                            if (viewCache != null) {
                                                // This is keyed by currentCatalogIndex, which was
                                                // just set to catalogIndex, so during show it
                                                // matches this event.
                                                WeakReference<IOrderView> reference = viewCache.get(currentCatalogIndex);
                                                if (reference != null) {
                                                    IOrderView orderView = reference.get();
                                                    if (orderView != null) {
                                                        orderView.onShow(getBookId2(), currentCatalogIndex);
                                                    }
                                                }
                                            }
                                            continue;
                                        }
                                    case 1030:
                                        if (goldReconView != null) {
                                            if (book instanceof ReadBookDbImpl
                                                    && ((ReadBookDbImpl) book).getPatchCallback() != null) {
                                                GoldChapterEndBean currentTask = ((ReadBookDbImpl) book).getPatchCallback()
                                                        .getChapterGold(getLastReadDuration(), true);
                                                if (currentTask != null) {
                                                    GoldChapterEndBean shownTask = goldReconView.getTask();
                                                    // The shown task is replaced only when the view
                                                    // already holds one and it differs from the current
                                                    // one. A view with no task keeps none.
                                                    if (shownTask != null && shownTask.isChanged(currentTask)) {
                                                        goldReconView.setTask(currentTask, false);
                                                    }
                                                }
                                            }
                                            goldReconView.setBookChapter(getBookId2(), getCurChapterId());
                                            updateGoldReconState();
                                            logTask("gold_recon",
                                                    "\u5f53\u524d\u663e\u793a\u7684\u9605\u8bfb\u8ba1\u65f6\u4efb\u52a1\u7ae0\u5c3e: \u5bf9\u5e94\u7ae0\u8282\u662f --"
                                                    + getCurChapterId());
                                        }
                                        continue;
                                    case 1031:
                                        if (thirtyTaskView != null) {
                                            // The thirty-task data is refreshed only for a
                                            // ChapterBook with read-time tasks, though the data
                                            // itself comes from ReadTaskManager.
                                            if (book instanceof ReadBookDbImpl
                                                    && ((ReadBookDbImpl) book).getPatchCallback() != null) {
                                                ThirtyTaskData data = ReadTaskManager.getInstance()
                                                        .getChapterEndThirtyTask(getTotalReadDuration());
                                                if (data != null && thirtyTaskView.isDataChanged(data)) {
                                                    thirtyTaskView.setData(data.amount, data.monthAmount, data.url,
                                                            data.isNewUser(), data.isRewarded());
                                                }
                                            }
                                            thirtyTaskView.onItemShown(adId, catalogIndex);
                                            logTask("UserThirtyTask_jni",
                                                    "\u5f53\u524d\u663e\u793a\u768430\u65e5\u4efb\u52a1\u7ae0\u5c3e: \u5bf9\u5e94\u7ae0\u8282\u662f --"
                                                    + getCurChapterId());
                                        }
                                        continue;
                                    case 1032:
                                        // The 1032 item is drawn by the chapter-end coin view.
                                        if (mNightPresenter != null) {
                                            ChapterEndTask chapterEndTask = ReadTaskManager.getInstance()
                                                    .getChapterEndTask(false);
                                            // The view is updated and shown only for an available
                                            // task. Otherwise it is left as it was.
                                            if (chapterEndTask != null && chapterEndTask.isAvailable()) {
                                                mNightPresenter.bindData(chapterEndTask);
                                                mNightPresenter.reportExposure();
                                            }
                                        }
                                        continue;
                                    default:
                                        continue;
                                }
                            }
                        }
                        // 1023 also sends its own page-show tracking event before going through
                        // the shared path.
                        if (1023 == adId) {
                            SensorsDataHelper.trackPageShow(getPageType(), "\u63d2\u9875");
                        }
                        if (PluginRely.isDebuggable()) {
                            LOG.E("lrAd",
                                    "\u3010\u8fb9\u542c\u8fb9\u8bfb\u3011\u5f15\u64ce\u8c03\u7528 onPageEventChange \u65b9\u6cd5");
                        }
                        bindAdView(adView, adItem.adId, adItem.adDataSourceType);
                        notifyAdShow(adView, adItem.adId, catalogIndex, pageIndex, pageCount, adItem.adDataSourceType);
                    }
                    LOG.I("ad_new_onPageEventChange",
                            "2-eventTypeOrdinal:" + eventType + ",chapterIndex:" + chapterIndex + ",catalogIndex:"
                            + catalogIndex + ",pageIndex:" + pageIndex + ",pageCount:" + pageCount + builder);
                }
            } else if (eventType == JNIEventCallback.EventType.EventTypeHide.value) {
                beforePageHide();
                setPageSwitching(true);
                String whereAdItem = "";
                JNIAdItem[] items = null;
                // Hide items are only looked up when pageIndex is -1. Otherwise items stays null
                // and only bottomAdView is notified, with the -100 values. The engine's current
                // list is used first, and the list cached on the last show is the fallback.
                if (pageIndex == -1) {
                    items = layoutCore.getCurtPageAdList();
                    if (items != null) {
                        whereAdItem = "\u65b0\u83b7\u53d6";
                    } else {
                        whereAdItem = "\u9875\u9762\u663e\u793a\u65f6\u83b7\u53d6";
                        items = shownAdItems;
                    }
                }
                // The first item's id and source type are passed to the bottom ad. When there are
                // no items, both are -100.
                int firstAdId;
                int firstAdDataSourceType;
                if (!Util.isEmpty(items)) {
                    firstAdId = items[0].adId;
                    firstAdDataSourceType = items[0].adDataSourceType;
                    for (JNIAdItem item : items) {
                        builder.append(",adId:");
                        builder.append(item.adId);
                        builder.append(",jniAdViewId:");
                        builder.append(item.adDataSourceType);
                        int adId = item.adId;
                        if (adId != 1000) {
                            if (adId == 1006) {
                                notifyAdHide(adViewPageAlt, adId, catalogIndex, pageIndex, pageCount,
                                        item.adDataSourceType);
                                continue;
                            }
                            if (adId == 1008) {
                                if (chapterTailView != null) {
                                    chapterTailView.setVisibleState(false);
                                }
                                continue;
                            }
                            // On hide, 1000, 1011, 1036 and the 1019–1029 group fall through to
                            // the shared adView hide. Every other handled id ends with continue.
                            if (adId != 1011) {
                                if (adId == 1016) {
                                    logTask("RedEnvelopesTask",
                                            "\u7ae0\u5c3e\u91d1\u5e01\u7ea2\u5305\u7ffb\u8fc7\u53bb\u4e86");
                                    if (redEnvelopeTasks != null) {
                                        // All recorded tasks are cleared, not just the one for
                                        // this chapter.
                                        redEnvelopeTasks.clear();
                                    }
                                    continue;
                                }
                                if (adId != 1036) {
                                    switch (adId) {
                                        case 1018:
                                            {
                                                if (bookEndRecommendView != null) {
                                                    bookEndRecommendView.onHide();
                                                }
                                                if (bookEndAdView != null) {
                                                    notifyAdHide(bookEndAdView, item.adId, catalogIndex, pageIndex,
                                                            pageCount, item.adDataSourceType);
                                                }
                                                continue;
                                            }
                                        case 1019:
                                        case 1020:
                                        case 1021:
                                        case 1022:
                                        case 1023:
                                        case 1027:
                                        case 1028:
                                        case 1029:
                                            break;
                                        case 1024:
                                        case 1025:
                                        case 1026:
                                            {
                                                if (viewCache != null) {
                                                    // On hide, currentCatalogIndex still holds the
                                                    // catalog from the last show event, not this event's
                                                    // catalogIndex.
                                                    WeakReference<IOrderView> reference = viewCache.get(currentCatalogIndex);
                                                    if (reference != null) {
                                                        IOrderView orderView = reference.get();
                                                        if (orderView != null) {
                                                            orderView.onHide(currentCatalogIndex);
                                                        }
                                                    }
                                                }
                                                continue;
                                            }
                                        default:
                                            continue;
                                    }
                                }
                            }
                        }
                        notifyAdHide(adView, adId, catalogIndex, pageIndex, pageCount, item.adDataSourceType);
                    }
                } else {
                    firstAdId = -100;
                    firstAdDataSourceType = -100;
                }
                // The bottom ad is always told about the hide, even when the page had no items.
                notifyAdHide(bottomAdView, firstAdId, catalogIndex, pageIndex, pageCount, firstAdDataSourceType);
                LOG.I("ad_new_onPageEventChange",
                        "3-eventTypeOrdinal:" + eventType + ",chapterIndex:" + chapterIndex + ",catalogIndex:"
                        + catalogIndex + ",pageIndex:" + pageIndex + ",pageCount:" + pageCount + ",whereAdItem:"
                        + whereAdItem + builder);
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.torbedor.iReader.crashcollect.CrashCollector.report(getHandler(), e);
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // The read duration is reported up to now before lastReadTime is cleared. Swapping the two
        // would lose the session start.
        SensorsTracker.trackReadDuration(System.currentTimeMillis(), "read", bookId, getBookName(), getReadPosition());
        SensorsTracker.lastReadTime = 0L;
        SensorsTracker.deviceIdCache = "";
        SensorsTracker.imeiCache = "";
        SensorsTracker.unusedCounterX = 0;

        sendReadStatusBroadcast(getBookId2(), 0, false);
        // 阅读计时器，停止
        readTimer.pause();
        // The quit-reading report is sent only when the fragment is paused without finishing.
        if (!isFinishing()) {
            reportQuitReading();
        }
        ChapterRecBookManager.getInstance().saveRecordBookNotAddToShelf();
        // Set on every pause.
        isMessageLocked = true;
        AdUtil.setPageResume(adView, false);
        AdUtil.setPageResume(bottomAdView, false);

        closeAnnotationMenu();
        if (layoutCore != null) {
            layoutCore.onSuspendAutoScroll();
            layoutCore.exitHighlight();
        }

        if (mControl != null) {
            mControl.dissmiss(900000003);
        }

        if (book != null) {
            // The read offset is reset to 0,0 before the cold-open book is saved.
            book.setReadOffset(0f, 0f);
            saveColdBook();
        }

        unregisterBookReceiver();

        refreshState();

        if (ExperienceOpenBookManager.getInstance().isExperienceBook()) {
            // The close is passed whether the reader navigated away during this session.
            ExperienceOpenBookManager.getInstance().closeBook(Account.getInstance().getUserName(), book.getBookItem(), hasNavigated);
        }

        goldReadTask.pause();

        if (ideaDialog != null && ideaDialog.isShowing()) {
            ideaDialog.pauseEditor();
        }
        if (editDialog != null && editDialog.isShowing()) {
            editDialog.pauseEditor();
        }

        if (bottomAdView != null) {
            AdUtil.setLifecycle(bottomAdView, "lifecycle_on_pause");
        }

        // The main ad's pause carries today's session reading time when a timer exists. It is read
        // here, before the session is ended below.
        if (adView != null) {
            if (readTimer != null) {
                Bundle bundle = new Bundle();
                bundle.putLong("read_time", readTimer.getSessionTodayDuration());
                AdUtil.setLifecycle(adView, bundle, "lifecycle_on_pause");
            } else {
                AdUtil.setLifecycle(adView, "lifecycle_on_pause");
            }
        }

        if (adViewTop != null) {
            AdUtil.setLifecycle(adViewTop, "lifecycle_on_pause");
        }

        if (cvrTasteReadAd != null) {
            AdUtil.setLifecycle(cvrTasteReadAd, "lifecycle_on_pause");
        }

        if (infoAdView != null) {
            AdUtil.setLifecycle(infoAdView, "lifecycle_on_pause");
        }

        // A running page animation is cancelled so it does not keep going while paused.
        if (pageAnimator != null && pageAnimator.isRunning()) {
            pageAnimator.cancel();
        }
        // The session ends after the ad views have read its duration.
        readTimer.endSession(false);
        updateListenState(false, false);
        reportTtsStatus(false);
    }

    private BookHelper bookHelper;

    private ReadExposureHelper exposureHelper;

    boolean layoutReady;

    private IAdView readTimeAdView;

    private IAdView secondReadTimeAdView;

    private PointOutFloatLayout notificationTipLayout;

    private IAdView listenModeAdView;

    private boolean notificationTipPending;

    private IAdView pageAdView;

    private IAdView extraAdView;

    private boolean resumeTimerPending;

    private AlertDialog blockingDialog;

    boolean floatWindowEnabled;

    private boolean viewCreated;

    boolean restorePending;

    private boolean insertInfoReset;

    private BookViewOffsetHelper offsetHelper;

    boolean chapFeePending = false;

    int restorePosition = -1;

    private boolean autoScrollBlocked;

    private boolean ttsPageTurnEnabled;

    private boolean skipTtsPageTurnOnce;

    private boolean listenReadMode;


    @Override
    public void onResume() {
        AdReportInfo.resumeTime = System.currentTimeMillis();
        AdReportInfo.bookPath = bookKey;
        AdReportInfo.bookName = getBookName();
        AdReportInfo.readPosition = getReadPosition();
        mPageType = "\u9605\u8bfb\u9875";
        mPage = "\u9605\u8bfb\u9875";
        super.onResume();
        prepareOnResume();
        // A finishing fragment records reading as stopped and skips the rest of the resume work.
        if (isFinishing()) {
            updateReadingState(false, true);
            return;
        }
        updateReadingState(true, false);
        if (isBookOpened && layoutCore != null) {
            if (TTSEntryUtils.isCurrentBook(getBookFilePath(), getBookId2())) {
                TTSEntryUtils.markCurtTTSPlay(layoutCore);
                // skipTtsPageTurnOnce suppresses re-enabling TTS page turning for exactly one
                // resume, then clears itself.
                if (!skipTtsPageTurnOnce) {
                    setTtsPageTurnEnabled(true);
                } else {
                    skipTtsPageTurnOnce = false;
                }
            }
            TTSEntryUtils.setEntryCallback(getBookId2(), getBookFilePath(), ttsCallback);
        }
        getReadController().resume();
        if (eyeProtectPending) {
            Util.forceChangeProtectEyesMIUILocal();
            if (readMenuBar != null) {
                readMenuBar.updateEyeStatus();
            }
            eyeProtectPending = false;
        }
        if (readMenuBar != null && ConfigMgr.getInstance().getReadConfig().mProtectEyes
                && !Util.hasOverlayPermission()) {
            ConfigMgr.getInstance().getReadConfig().changeProtectEyes(false);
            readMenuBar.updateEyeStatus();
        }
        AdUtil.setPageResume(readTimeAdView, true);
        AdUtil.setPageResume(listenModeAdView, true);
        AdUtil.setPageResume(pageAdView, true);
        AdUtil.setPageResume(secondReadTimeAdView, true);
        // resumeTimerPending is cleared even when the book is not open yet, so that restart is
        // dropped rather than deferred.
        if (resumeTimerPending && isBookOpened) {
            resetReadTimers();
            readDuration = readTimer.getSessionTodayDuration();
        }
        resumeTimerPending = false;
        // The blocking dialog closes once the book is readable again.
        if (checkReadable(false)) {
            if (blockingDialog != null && blockingDialog.isShowing()) {
                blockingDialog.dismiss();
            }
        }
        checkPendingActions();
        refreshMenuState();
        // When resume is intercepted, nothing below runs, including read-duration start and the ad
        // lifecycle calls.
        if (interceptResume()) {
            return;
        }
        refreshAfterResume();
        if (exposureHelper != null && exposureHelper.isPending()) {
            exposureHelper.reset();
            exposureHelper.report(getFragmentScreenName(), getBookId2(), getCurChapterId(), getBookName());
        }
        if (mControl != null && mControl.isShowing(900000000)) {
            if (readMenuBar != null) {
                readMenuBar.setIsShowListen(UtilTools.isShowListen(book));
                readMenuBar.setIsShowFloatWindow(TTSEntryUtils.isInTTS() || floatWindowEnabled);
                if (isTtsReading() && readMenuBar.isTTSFloatShowing() || readMenuBar.isShowListenAndReadShow()) {
                    com.torbedor.iReader.adThird.SensorsDataHelper.trackListenEntryShow();
                }
            }
        }
        // A removed book always clears activeFlag. Unless the local copy is kept, the record is
        // removed and the fragment finishes, and the online state is reset after finish().
        if (OnlineDataManager.getInstance().isBookRemoved()) {
            activeFlag = false;
            if (!OnlineDataManager.getInstance().isKeepLocal()) {
                BaseBook.removeBookRecord(book.getBookItem());
                finish();
                OnlineDataManager.getInstance().reset();
                return;
            }
        }
        if (SubscribeManager.getInstance().isNeedsRefresh()) {
            SubscribeManager.getInstance().setRefreshPending(false);
        }
        // A completed order marks insert info for reset. A pending chapter-fee order clears the
        // order and jumps to chapter -9527. Otherwise the order is reset, and a matching
        // whole-book order also stores download status 3 and the download URL.
        if (SubscribeManager.getInstance().hasOrdered()) {
            setInsertInfoReset(true);
            if (SubscribeManager.getInstance().isAutoOrder() && book.getBookItem() != null) {
                book.getBookItem().mAutoOrder = 1;
            }
            boolean wholeBookOrdered = SubscribeManager.getInstance().isWholeBookOrdered();
            String orderedFile = SubscribeManager.getInstance().getOrderedFile();
            if (chapFeePending) {
                SubscribeManager.getInstance().clearOrder();
                LOG.I("chapFee", "chapFee,onResume,bookId=" + book.getBookItem().mBookID + ",chapter=-9527");
                gotoPosition(book.getBookItem().mBookID, -9527);
            } else {
                // The order applies to this book when the resource type is not 1, or when the
                // ordered file is this book's file. The same test below also closes the reader.
                if (wholeBookOrdered && (book.getBookItem().mResourceType != 1 || book.getBookItem().mFile.equals(orderedFile))) {
                    book.getBookItem().mDownStatus = 3;
                    book.getBookItem().mDownUrl = SubscribeManager.getInstance().getDownloadUrl();
                }
                SubscribeManager.getInstance().resetOrder();
            }
            // chapFeePending is cleared only when the reader stays open past this block.
            if (wholeBookOrdered && (book.getBookItem().mResourceType != 1 || book.getBookItem().mFile.equals(orderedFile))
                    && !chapFeePending) {
                finish();
                return;
            }
            chapFeePending = false;
        } else if (FeeDownloadManager.getInstance().isNeedFinish()) {
            activeFlag = false;
            FeeDownloadManager.getInstance().setNeedFinish(false);
            finish();
            return;
        }
        if (mToVipPage) {
            setInsertInfoReset(true);
            mToVipPage = false;
        }
        refreshReadStatus();
        checkAdConfig();
        checkTaskState();
        checkGuideState();
        bookView.setEnabled(true);
        ExperienceOpenBookManager.getInstance().openBook(book.getBookItem());
        syncBookInfo();
        if (layoutCore != null) {
            // Auto-scroll resumes only when overlay 900000001 is not showing, auto-scroll is not
            // blocked, and either the ad switch is off or the book is readable.
            if (mControl != null && !mControl.isShowing(900000001)
                    && (!AdConfigSwitch.isEnabled() || checkReadable(false)) && !autoScrollBlocked) {
                layoutCore.onResumeAutoScroll();
            }
        }
        // Offset restore runs only when message 910038 is not queued and the book view is still
        // translated.
        if (offsetHelper != null && !getHandler().hasMessages(910038)) {
            if (bookView != null && bookView.getTranslationY() != 0.0F) {
                offsetHelper.restore(1);
            }
        }
        LOG.D(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]",
                " onResume call startNormalReadDuration lastStartTime " + lastStartTime);
        startReadDuration();
        goldReadTask.resume();
        // Once the saved position is applied, restorePosition returns to its initial -1.
        if (restorePending) {
            gotoPosition(restorePosition, 0);
            restorePending = false;
            restorePosition = -1;
        }
        refreshWidgets();
        if (ideaDialog != null && ideaDialog.isShowing()) {
            ideaDialog.resumeEditor();
        }
        if (editDialog != null && editDialog.isShowing()) {
            editDialog.resumeEditor();
        }
        if (readMenuBar != null && readMenuBar.isShown()) {
            readMenuBar.refreshChapUI();
        }
        if (listenModeAdView != null) {
            AdUtil.setLifecycle(listenModeAdView, "lifecycle_on_resume");
        }
        if (pageAdView != null) {
            AdUtil.setLifecycle(pageAdView, "lifecycle_on_resume");
        }
        // Read-time ads receive the tracker's accumulated read time under "read_time" when a
        // tracker exists. Otherwise they get the plain resume event.
        if (readTimeAdView != null) {
            if (readTimer != null) {
                Bundle bundle = new Bundle();
                bundle.putLong("read_time", readTimer.getCurrentDuration());
                AdUtil.setLifecycle(readTimeAdView, bundle, "lifecycle_on_resume");
            } else {
                AdUtil.setLifecycle(readTimeAdView, "lifecycle_on_resume");
            }
        }
        if (secondReadTimeAdView != null) {
            if (readTimer != null) {
                Bundle bundle = new Bundle();
                bundle.putLong("read_time", readTimer.getCurrentDuration());
                AdUtil.setLifecycle(secondReadTimeAdView, bundle, "lifecycle_on_resume");
            } else {
                AdUtil.setLifecycle(secondReadTimeAdView, "lifecycle_on_resume");
            }
        }
        if (extraAdView != null) {
            AdUtil.setLifecycle(extraAdView, "lifecycle_on_resume");
        }
        if (bottomAdView != null) {
            AdUtil.setLifecycle(bottomAdView, "lifecycle_on_resume");
        }
        updateSystemBar();
        // The tip reports the current notification permission state, then hides and drops its
        // reference, so this runs once per shown tip.
        if (notificationTipPending && notificationTipLayout != null) {
            boolean notificationEnabled = NotificationRemindManager.isNotificationEnabled(getActivity());
            notificationTipLayout.onClickEvent("\u7acb\u5373\u5f00\u542f");
            notificationTipLayout.hide();
            notificationTipLayout = null;
            notificationTipPending = false;
        }
        setPageVisible(true);
        if (isBookOpened && !isGuideShowing()) {
            checkShowGuide();
        }
        if (configChanger != null && configChanger.isSettingChanged()) {
            applySettingChange();
        }
    }


    // ---- Members the reader's callbacks, engine messages and presenter call ----

    /** The floating gold-task config the server last sent for this book. */
    private BookTaskConfig floatTaskConfig;

    /** The new user's chapter-end gold dialog config the server last sent. */
    private ChapterTaskConfig newUserGoldConfig;

    /** Set while the engine is leaving a page, cleared when the next one shows. */
    private boolean isPageSwitching;

    /** Set when the presenter found no chapter list for the book. */
    private boolean chapterListInvalid;

    /** Set once the presenter reports that the user may comment on this book. */
    private boolean commentAuthorized;

    private final ReadTaskHelper readTaskHelper = new ReadTaskHelper();

    private final NewUserGoldHelper newUserGoldHelper = new NewUserGoldHelper();

    private final ReadController readController = new ReadController();

    /** Keeps the floating gold-task config and asks the task progress for the new gold state. */
    private final class ReadTaskHelper {
        void updateFloatConfig(BookTaskConfig config) {
            floatTaskConfig = config;
            if (readTaskProgressManager != null && config != null && config.items != null
                    && !config.items.isEmpty()) {
                readTaskProgressManager.getGoldStatus();
            }
        }
    }

    /** Keeps the new user's gold dialog config for the chapter-end dialog. */
    private final class NewUserGoldHelper {
        void updateNewUserGoldDialogConfig(ChapterTaskConfig config) {
            newUserGoldConfig = config;
        }
    }

    /** Resumes the read-task progress together with the reader. */
    private final class ReadController {
        void resume() {
            if (readTaskProgressManager != null) {
                readTaskProgressManager.onResumeFromFragment(BookBrowserFragment.this);
            }
        }
    }

    private ReadTaskHelper getReadTaskHelper() {
        return readTaskHelper;
    }

    private NewUserGoldHelper getNewUserGoldHelper() {
        return newUserGoldHelper;
    }

    private ReadController getReadController() {
        return readController;
    }

    /** The reader's own views once the book is open: the system bar, the menu state and the gold view. */
    private void initReadUi() {
        updateSystemBar();
        refreshMenuState();
        if (goldView != null) {
            goldView.setBookId(getBookIdString());
            goldView.setReadTimer(readTimer);
            goldView.refresh();
        }
    }

    /** The exit dialog's recommended books are reported under the position the dialog reports. */
    private String getExposureType() {
        return "pos_intercept_recommend";
    }

    /** The rest reminder countdown starts over. */
    private void onRestRemindTimeout() {
        removeRestReminder();
        scheduleRestReminder();
    }

    /** The engine switched auto-scroll on or off. */
    private void updateSwitchState(boolean on) {
        isAutoScroll = on;
        onAutoScrollChanged(on);
    }

    /** The screen is held: auto-scroll stops moving until it is released. */
    private void handleScreenLock() {
        isScreenLocked = true;
        suspendAutoScroll();
    }

    private void handleScreenUnlock() {
        isScreenLocked = false;
        if (layoutCore != null && isAutoScroll) {
            layoutCore.onResumeAutoScroll();
        }
    }

    /** An item of the chapter-end comment box: 1 writes a comment on the chapter, any other opens its comments. */
    private void jump2MessageBox2ItemClick(int type, int index, int chapIndex, Rect rect) {
        if (type == 1) {
            showChapterEditDialog(chapIndex);
        } else {
            openTopicComments(chapIndex, 0);
        }
    }

    /** A link on the page: a web address opens as a page, any other text shows as a bubble over its rect. */
    private void handleLinkStrs(JNIMessageStrs strs, Rect rect) {
        if (strs == null || TextUtils.isEmpty(strs.str1)) {
            return;
        }
        if (strs.str1.startsWith("http")) {
            openLinkPage(strs.str1, false, false);
        } else {
            showTaggingPopup(strs.str1, rect, null);
        }
    }

    /** The coupon lock is shown or dropped; on destroy it is dropped for good. */
    private void refreshCouponView(boolean show, boolean destroy) {
        if (destroy || !show) {
            bookLockedByCoupon = false;
        }
        if (!destroy && layoutCore != null && isBookOpened) {
            layoutCore.onRefreshPage(true);
        }
    }

    /** Online books with a cover file open on a cover page in chapter 0. */
    private boolean hasCoverChapter() {
        return book != null && book.getBookItem() != null && book.getBookItem().mBookID != 0
                && FILE.isExist(book.getBookItem().mCoverPath);
    }

    /** The page-open ad item (1006) that follows the cover on the first page. */
    private JNIAdItem createFirstPageAdItem() {
        JNIAdItem item = new JNIAdItem();
        item.adId = 1006;
        item.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
        return item;
    }

    /** A shown page restarts the read timer's idle window, except for pages turned by TTS. */
    private void handlePageTurn(boolean byAuto) {
        if (!byAuto || !isTtsReading()) {
            startReadDuration();
        }
    }

    private void beforePageShow() {
        setPageSwitching(false);
    }

    private void beforePageHide() {
        closeAnnotationMenu();
    }

    private void setPageSwitching(boolean switching) {
        isPageSwitching = switching;
    }

    /** The read-task views follow the page that just showed. */
    private void updateReadTasks() {
        if (goldView != null) {
            goldView.refresh();
        }
        if (readTaskProgressManager != null) {
            readTaskProgressManager.maybeShowPop();
        }
    }

    private void updateGoldReconState() {
        if (goldReconView != null) {
            goldReconView.refresh();
        }
    }

    /**
     * The read-time and page ads hear whether the page is read, the listen-mode ad whether it is
     * listened to: onPause turns both off, as onResume turned them on.
     */
    private void updateListenState(boolean reading, boolean listening) {
        AdUtil.setPageResume(readTimeAdView, reading);
        AdUtil.setPageResume(secondReadTimeAdView, reading);
        AdUtil.setPageResume(pageAdView, reading);
        AdUtil.setPageResume(listenModeAdView, listening);
    }

    /** The rest reminder is scheduled again once held messages may run. */
    private void checkPendingActions() {
        if (isBookOpened) {
            scheduleRestReminder();
        }
    }

    /** Resume stops early while there is no book or engine view to resume. */
    private boolean interceptResume() {
        return book == null || book.getBookItem() == null || bookView == null;
    }

    /** A page marked for a redraw while away is redrawn, and chapters the TTS player refreshed are reloaded. */
    private void refreshAfterResume() {
        refreshIfNeeded(true);
        refreshTtsChapter();
    }

    /** The read permission of the book is fetched again, e.g. after an order on another screen. */
    private void refreshReadStatus() {
        if (isBookOpened) {
            loadReadPermission();
        }
    }

    /** The page ads that onPause told about the pause are told the page is back. */
    private void checkAdConfig() {
        AdUtil.setPageResume(adView, true);
        AdUtil.setPageResume(bottomAdView, true);
    }

    private void checkTaskState() {
        if (readTaskProgressManager != null) {
            readTaskProgressManager.getGoldStatus();
        }
    }

    private void checkGuideState() {
        isGuideShowing = isGuideShowing();
    }

    /** The name and id kept by the fragment follow the book item. */
    private void syncBookInfo() {
        BookItem item = book.getBookItem();
        if (item == null) {
            return;
        }
        if (!TextUtils.isEmpty(item.mName)) {
            bookName = item.mName;
        }
        if (TextUtils.isEmpty(bookId) && item.mBookID != 0) {
            bookId = String.valueOf(item.mBookID);
        }
    }

    /** Whether the current page may be read: no fee or coupon lock holds it. */
    private boolean checkReadable(boolean showTip) {
        boolean readable = !isFeeLocked() && !isCouponLocked();
        if (!readable && showTip) {
            APP.showToast(APP.getString(R.string.vip_buy_tip));
        }
        return readable;
    }

    private void refreshWidgets() {
        if (ttsButtonLayout != null) {
            ttsButtonLayout.refreshState();
        }
        if (goldView != null) {
            goldView.refresh();
        }
    }

    private void setPageVisible(boolean visible) {
        logVisibility(visible);
        if (bookView != null) {
            bookView.setLayerVisible(visible);
        }
    }

    /** The first-use guide, while it has not been shown yet. */
    private void checkShowGuide() {
        if (!showListenReadGuide && !SPHelperTemp.getInstance().getBoolean("guideNew12", false) && !isToufangHtml()) {
            if (guideHelper == null) {
                guideHelper = new GuidePopup();
            }
            guideHelper.show(getActivity(), "guideNew12");
        }
    }

    private void initOnStart() {
        isAppForeground = true;
        if (book != null && layoutCore != null) {
            book.setCore(layoutCore);
        }
    }

    /** A TTS session of this book that went on in the background is marked on the page again. */
    private void refreshOnStart() {
        if (syncTtsOnForeground && layoutCore != null && TTSEntryUtils.isCurrentBook(getBookFilePath(), getBookId2())) {
            TTSEntryUtils.markCurtTTSPlay(layoutCore);
            syncTtsOnForeground = false;
        }
    }

    /** The reader cannot start: it closes. */
    private void handleStartFailure() {
        isAppForeground = false;
        finish();
    }

    /** TTS page turning takes over from auto-scroll. */
    private void updateAutoScroll(boolean on) {
        if (!on) {
            stopAutoScrollIfNeeded();
        }
        onAutoScrollChanged(on);
    }

    // ---- Called by BookBrowserPresenter ----

    public void setChapterListInvalid(boolean invalid) {
        chapterListInvalid = invalid;
    }

    public boolean isFeeEnabled() {
        return feeEnabled;
    }

    /** The video source the fee page's video button is checked against. */
    public String getFeeVideoParam() {
        return getChannelName();
    }

    /** The user may comment on this book: the page is redrawn with the comment entries. */
    public void onCommentAuthorized() {
        commentAuthorized = true;
        if (layoutCore != null && isBookOpened) {
            refreshCurrentPage();
        }
    }

    /** The prompt to write an idea on this page, unless a guide is already up. */
    public void showCommentGuide() {
        if (readMenuBar != null && layoutCore != null && !isGuideShowing()) {
            showIdeaGuide(readMenuBar);
        }
    }

    /** Fetches the chapter's order and redraws its fee page with it. */
    public void requestChapterOrder(final int chapterIndex) {
        mPresenter.queryOrder(getBookKey(), String.valueOf(chapterIndex), new ReadFeeLoader.ReadFeeCallback() {
            @Override
            public void onLoadSuccess(ReadUiBean readUiBean) {
                chapterInfo = readUiBean;
                fallbackFlag = readUiBean.isAsset;
                if (book != null) {
                    book.setReadUiBean(readUiBean);
                }
                refreshFeeHtml(chapterIndex + 1);
            }

            @Override
            public void onLoadGoldTask(GoldTask task) {
            }

            @Override
            public void onLoadFirstReadTask(BookRewardTask task) {
            }

            @Override
            public void onLoadFail() {
            }
        });
    }

    public void onPresenterResume() {
        refreshMenuState();
        updateGoldReconState();
    }

    /**
     * Another account: the fee locks, the asset flag and the chapter order info were the old
     * account's, and its reading session is closed.
     */
    public void resetAccountState() {
        resetReadDuration();
        clearFeeState();
        fallbackFlag = false;
        chapterInfo = null;
        commentAuthorized = false;
    }

    public void refreshVipState(boolean showTip) {
        boolean vip = TtsFreeDurationManager.getInstance().isVipOrPrivileged(showTip);
        if (chapterEndRecManager != null) {
            chapterEndRecManager.setFlag(vip || isPrivileged());
        }
    }

    public void clearOrderCache() {
        if (BookBrowserPresenter.FEE_ORDER_CACHE != null) {
            BookBrowserPresenter.FEE_ORDER_CACHE.clear();
        }
        ReadUiBean.clear(getBookKey());
    }

    public void refreshUserViews() {
        refreshWidgets();
        checkTaskState();
        if (readMenuBar != null && readMenuBar.isShown()) {
            readMenuBar.refreshChapUI();
        }
    }

    /** The new account's order state of the book is fetched. */
    public void onAccountChangeFinished() {
        chapterAdLoading = false;
        loadChapterAd();
    }


    /**
     * Any Throwable from start-up goes to handleStartFailure instead of propagating out of
     * onStart.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            initOnStart();
            refreshOnStart();
        } catch (Throwable e) {
            handleStartFailure();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Returns "" when there is no layout core or the current catalog item is not a ChapterItem.
     */
    public String getChapterName() {
        if (layoutCore == null)
            return "";

        Object catalogItemCur = layoutCore.getCatalogItemCur();
        if (catalogItemCur != null && catalogItemCur instanceof ChapterItem) {
            return ((ChapterItem) catalogItemCur).getName();
        }
        return "";
    }


    /**
     * Fine books are skipped. In the posted task, -1 reloads the current chapter, -2 passes null,
     * and any other value is shifted down by one, so 5 reloads position 4. layoutCore is read when
     * the task runs, not when it is posted.
     */
    public void refreshFeeHtml(final int pageIndex) {
        if (book.isFineBook()) {
            return;
        }

        if (PluginRely.isDebuggable()) {
            LOG.D("GZGZ_FEE", "refreshFeeHtml " + pageIndex + "--触发位置是：" + Log.getStackTraceString(new Throwable()));
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                int[] positions = null;

                if (pageIndex == -1) {
                    positions = new int[] { book.getCurChapIndex() };
                } else if (pageIndex == -2) {
                    positions = null;
                } else {
                    positions = new int[] { pageIndex - 1 };
                }

                layoutCore.reloadFeeHtml(positions);
            }
        });
    }


    /**
     * Stores a copy, so later changes to the caller's rect have no effect. A null rect or an equal
     * one leaves the stored value unchanged, so null never clears it.
     */
    @Override
    public void setHighlightRect(RectF rect) {
        if (rect != null && !rect.equals(highlightRect)) {
            highlightRect = new RectF(rect);
        }
    }


    /**
     * Returns 0 when no book is set.
     */
    public int getCurrentChapterIndex2() {
        if (book == null)
            return 0;
        return book.getCurChapIndex();

    }


    /**
     * Keeps the caller's array itself, not a copy, so later edits by the caller show through.
     */
    public void setPageMargins(int[] padding) {
        defaultPadding = padding;
    }


    public List<Integer> getCurrentDrawPageAdItemIds() {
        return pageIndexes;
    }


    /**
     * Applies only while TTS is playing this book. Enabling is refused while a bottom window
     * exists and overlay 900000002 is showing, and it turns auto-scroll off. Disabling is never
     * refused.
     */
    public void setTtsPageTurnEnabled(boolean enabled) {
        if (layoutCore != null && TTSEntryUtils.isCurrentBook(getBookFilePath(), getBookId2())) {
            if (enabled && bottomWindow != null) {
                if (mControl != null && mControl.isShowing(900000002)) {
                    return;
                }
            }
            ttsPageTurnEnabled = enabled;
            layoutCore.setEnableTTSPageTurn(enabled);
            if (enabled) {
                updateAutoScroll(false);
            }
        }
    }


    /**
     * Codes 1, 1006 and 1008 are never recorded. Repeated codes are kept.
     */
    public void addRecordedCode(int code) {
        if (code != 1 && code != 1008 && code != 1006) {
            pageIndexes.add(code);
        }
    }


    public boolean isCurrentBookLocked() {
        return book != null && book.isFineBook();
    }


    /**
     * Ignored once the book is open.
     */
    public void setPendingAutoOpen(boolean pending) {
        if (isBookOpened) {
            return;
        }
        isLoadFailed = pending;
    }


    public void showVipDialog(boolean isSuperVip, int vBuy, int isVipBook) {
        IreaderApplication.getInstance().runOnMainThread(new VipBuyDialogTask(this, vBuy, isVipBook, isSuperVip));
    }


    /**
     * disable_exit_anim is true only in landscape.
     */
    @Override
    public void startActivity(Intent intent) {
        intent.putExtra("disable_exit_anim",
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        super.startActivity(intent);
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.putExtra("disable_exit_anim",
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        super.startActivityForResult(intent, requestCode);
        // The read-timer session ends after the activity is launched for a result.
        readTimer.endSession(false);
    }


    /**
     * At most one task is pending. Further calls do nothing until delayPosted is cleared, and the
     * task runs 200 ms later.
     */
    public void postDelayedTask() {
        if (delayPosted)
            return;
        delayPosted = true;
        getHandler().removeCallbacks(delayedRunnable);
        getHandler().postDelayed(delayedRunnable, 200);
    }


    public void setListenReadMode(boolean listenMode) {
        listenReadMode = listenMode;
        AdUtil.onListenReadModelChange(readTimeAdView, listenMode);
        AdUtil.onListenReadModelChange(listenModeAdView, listenReadMode);
    }


    /**
     * With no chapter info this returns false, while isPrivilegedByDefault returns true.
     */
    public boolean isPrivileged() {
        if (chapterInfo == null)
            return false;
        return chapterInfo.privileged;
    }


    /**
     * Only a true value also resets the temporary insert book ID and path in the database. False
     * only clears the flag.
     */
    public void setInsertInfoReset(boolean reset) {
        insertInfoReset = reset;
        if (reset) {
            DBAdapter.getInstance().resetTmpInsertBookIdAndPath(getBookId2(), getBookFilePath());
        }
    }


    // Debug overlay listing the size and visibility of each child of the ad container
    public void showAdDebugInfo(FrameLayout container, JNIAdItem item) {
        StringBuilder builder = new StringBuilder();
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = container.getChildAt(i);
            int visibility = childAt.getVisibility();
            int measuredWidth = childAt.getMeasuredWidth();
            int measuredHeight = childAt.getMeasuredHeight();
            builder.append("child");
            builder.append(":");
            builder.append(i);
            builder.append(",");
            builder.append("visibility");
            builder.append(":");
            builder.append(visibility);
            builder.append(",");
            builder.append("measuredWidth");
            builder.append(":");
            builder.append(measuredWidth);
            builder.append(",");
            builder.append("measuredHeight");
            builder.append(":");
            builder.append(measuredHeight);
            builder.append(",");
            builder.append("child");
            builder.append(":");
            builder.append(childAt.toString());
            builder.append("\n");
        }
        TextView view = new TextView(getContext());
        view.setText("jniAdItem.adId" + item.adId + "\n" + builder.toString());
        // -2 is WRAP_CONTENT, and gravity 5 is Gravity.RIGHT.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = 5;
        view.setLayoutParams(params);
        container.addView(view);
    }


    public boolean isPrivilegedByDefault() {
        if (chapterInfo == null) {
            return true;
        }
        return chapterInfo.privileged;
    }


    /**
     * A JSON failure is swallowed, and the event is then not sent.
     */
    public void trackEnterPage() {
        try {
            JSONObject object = new JSONObject();
            object.put("book_id", getBookIdString());
            object.put("cid", getCurChapterId());
            object.put("is_pushin", isPushIn());
            MineRely.sensorsTrack("enter_Page", object);
        } catch (Exception e) {}
    }


    /** The book was opened from a push (source type 2 in the arguments). */
    private boolean isPushIn() {
        return getArgumentSourceType() == 2;
    }


    /** True from the moment an idea (note) editor is opened from the selection. */
    private boolean ideaEditing;

    void setIdeaEditing(boolean editing) {
        ideaEditing = editing;
    }

    boolean isIdeaEditing() {
        return ideaEditing;
    }


    public int getChapterTotal() {
        return chapterInfo.chapterTotal;
    }


    public void clearIdeaPostResult() {
        showIdeaPostResult(false, -1, -1);
    }


    /**
     * Shown at most once per fragment, and only when this book's stored flag is true. The host
     * must be an ActivityBase, and the book must be a serialized EPUB that is not a fine book. The
     * shown flag is set before the dialog opens.
     */
    public void showDeleteContentDialog() {
        if (deleteDialogShown) {
            return;
        }
        if (!SPHelperTemp.getInstance().getBoolean("chapter_content_delete_dialog" + getBookId2(), false)) {
            return;
        }
        if (getActivity() != null && getActivity() instanceof ActivityBase) {
            if (book instanceof SerializedEpubBook && !book.isFineBook()) {
                deleteDialogShown = true;
                AlertDialogController alertDialogController = ((ActivityBase) getActivity()).getAlertDialogController();
                ViewGroup group = (ViewGroup) View.inflate(getActivity(), R.layout.delete_content_check, null);
                Util.applyAlertDialogCenterMargin(group);
                ((TextView) group.findViewById(R.id.delete_content_show))
                        .setText(R.string.read_chap_error_delete_content);
                CheckBox deleteCheckBox = (CheckBox) group.findViewById(R.id.delete_source_checkbox);
                deleteCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        // The checkbox toggles before this listener runs, so checked here means it
                        // was just ticked.
                        if (deleteCheckBox.isChecked()) {
                            trackDeleteDialogEvent("unshow");
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                group.findViewById(R.id.checkbox_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        // The container toggles the box itself, so unchecked before the toggle
                        // means it is about to be ticked.
                        if (!deleteCheckBox.isChecked()) {
                            trackDeleteDialogEvent("unshow");
                        }
                        deleteCheckBox.setChecked(!deleteCheckBox.isChecked());
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                alertDialogController.setListenerResult(new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int event, Object data) {
                        // Event 1 is ignored. Event 11 finishes the reader, deletes this book's
                        // .zycp chapter files and clears the stored flag. Any other event is a
                        // cancel, which clears the flag only when the box is ticked, so the dialog
                        // does not return.
                        if (event == 1) {
                            return;
                        }
                        if (event == 11) {
                            finish();
                            File file = new File(PATH.getSerializedEpubBookDir(getBookId2()));
                            if (file.isDirectory()) {
                                File[] files = file.listFiles(new FilenameFilter() {
                                    @Override
                                    public boolean accept(File dir, String name) {
                                        return !TextUtils.isEmpty(name) && name.endsWith(".zycp");
                                    }
                                });
                                for (File chapterFile : files) {
                                    chapterFile.delete();
                                    if (file.isFile() && file.exists()) {
                                        file.delete();
                                    }
                                }
                            }
                            SPHelperTemp.getInstance().remove("chapter_content_delete_dialog" + getBookId2());
                            trackDeleteDialogEvent("confirm");
                        } else {
                            if (deleteCheckBox.isChecked()) {
                                SPHelperTemp.getInstance().remove("chapter_content_delete_dialog" + getBookId2());
                            }
                            trackDeleteDialogEvent("cancel");
                        }
                    }
                });
                alertDialogController.showDialogSingle(getActivity(), group, APP.getString(R.string.ask_tital),
                        APP.getString(R.string.btn_cancel), "", APP.getString(R.string.btn_ok), false, true);
                // Marks a global dialog as showing once this dialog is up.
                GlobalFieldRely.isShowingGlobalDialog = true;
            }
        }
    }


    /**
     * Created on first use and reused afterwards.
     */
    public BookHelper getHelper() {
        if (bookHelper == null) {
            bookHelper = new BookHelper(this);
        }
        return bookHelper;
    }


    public boolean isFirstOpen() {
        return firstOpen;
    }


  private boolean inListenAndReadMode;


  private boolean isPending;

  private boolean isHandled;


  public void showPushPermissionDialog() {
    AlertDialogController mAlertDialogController = new AlertDialogController();
    String msg = getString(R.string.warn_push_permission);
    mAlertDialogController.setListenerResult(new IDefaultFooterListener() {
      @Override public void onEvent(int event, Object arg) {
        // Event 12 only reports a cancel click and returns; it does not need an activity.
        if (event == 12) {
          if (book != null && book.getBookItem() != null) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", book.getBookItem().mName);
            map.put("page_key", book.getBookItem().mBookID + "");
            //触发区域
            map.put("cli_res_type", "cancel");
            map.put("block_type", "window");
            map.put("block_name", "禁用提示弹窗");
            map.put("block_id", "");
            map.put("block_pos", "");
            PluginRely.clickEvent(map, true, null);
          }
          return;
        }
        // The dialog may answer after the fragment has detached, so settings are opened only with
        // a live activity.
        if (getActivity() == null) {
          return;
        }
        // Only event 11 opens settings (request code 36866) and reports "set".
        boolean isSetting = event == 11 ? true : false;
        if (isSetting) {
          Intent intent = new Intent(getActivity(), ActivityMySetting.class);
          getActivity().startActivityForResult(intent, 36866);
          PluginRely.overridePendingTransition();

          if (book != null && book.getBookItem() != null) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", book.getBookItem().mName);
            map.put("page_key", book.getBookItem().mBookID + "");
            //触发区域
            map.put("cli_res_type", "set");
            map.put("block_type", "window");
            map.put("block_name", "禁用提示弹窗");
            map.put("block_id", "");
            map.put("block_pos", "");
            PluginRely.clickEvent(map, true, null);
          }
        }
      }
    });
    mAlertDialogController.showDialog(getActivity(), msg, "", getString(R.string.op_no),
        getString(R.string.op_go_to_settings), true, true);

    // The exposure event is sent after the dialog is shown. Each report requires a book with a
    // book item.
    if (book != null && book.getBookItem() != null) {
      ArrayMap<String, String> map = new ArrayMap<>();
      map.put("page_type", "reading");
      map.put("page_name",book.getBookItem().mName);
      map.put("page_key", book.getBookItem().mBookID + "");
      //触发区域
      map.put("cli_res_type", "expose");
      map.put("block_type", "window");
      map.put("block_name", "禁用提示弹窗");
      map.put("block_id", "");
      map.put("block_pos", "");
      PluginRely.showEvent(map, true, null);
    }
  }



  /**
   * The flag is stored in hasAddedToShelf.
   */
  public void setFromReadAndListen(boolean fromReadAndListen) {
    hasAddedToShelf = fromReadAndListen;
  }


  public void showDictUpdateDialog() {
    APP.showDialog_custom(getString(R.string.ask_tital),
        getString(R.string.dict_dlg_has_update_message), R.array.alert_btn_tip_update_tts,
        new IDefaultFooterListener() {
          @Override public void onEvent(int which, Object obj) {
            switch (which) {
              case 1:
                break;
              // Only event 11 starts the dictionary plugin; every other event just closes.
              case 11:
                Plugin.startPluginDICT(getActivity());
              default:
                break;
            }
          }
        }, true, null);
  }


   public boolean isInListenAndRead() {
    return inListenAndReadMode;
  }


  public void showAudioEntry(final BookBrowserAudioBean audioBean, boolean isShowPlayIcon) {
    // Marked checked even when the entry ends up hidden.
    audioChecked = true;
    // A null bean, an empty, non-numeric or non-positive id, or a blank name hides the entry.
    if (audioBean == null
        || TextUtils.isEmpty(audioBean.bookId)
        || !TextUtils.isDigitsOnly(audioBean.bookId)
        || Integer.valueOf(audioBean.bookId) <= 0
        || StringUtil.isBlank(audioBean.bookName)) {
      hideAudioEntry();
      audioVisible = false;
    } else if (audioLayout != null) {
      audioVisible = true;
      this.audioBean = audioBean;
      audioLayout.bind(audioBean);
      audioLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
          openClubDetail(audioBean);
          SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
      });

      audioLayout.setButtonClickListener(new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
          if (audioBean.isPlaying()) {
            audioLayout.pauseAudio();
          } else {
            if (Device.getNetType() == -1) {
              APP.showToast(R.string.tip_net_error);
              // The click is tracked on this early return as well as at the end.
              SensorsDataAutoTrackHelper.trackViewOnClick(view);
              return;
            }
            // Tries to resume the last chapter first and falls back to playing the book from the
            // bean.
            boolean isContinue = audioLayout.playLastChapter(mPresenter);
            if (!isContinue) {
              mPresenter.playAudioBook(audioBean, true);
            }
          }
          SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
      });
      audioLayout.setVisibility(View.VISIBLE);
    }
  }


  public void onPackOrder(final int buyType, boolean isSerialAutoPay) {
    // A net type of -1 aborts with the network error toast.
    if (Device.getNetType() == -1) {
      APP.showToast(R.string.tip_net_error);
      return;
    }

    Intent intent = new Intent(getActivity(), ActivityFee.class);
    intent.putExtra("start_from", 1);
    intent.putExtra("FullScreen", false);
    String feeUrl;
    // Falls back to 0 when the core has no book property.
    int bookID = layoutCore.getBookProperty() != null ? layoutCore.getBookProperty().getBookId() : 0;
    if (!isSerializedBook()) {
      int chapID = core.getPositionChapIndex(layoutCore.getPosition()) + 1;

      String dirPath = PATH.getChapDir();
      File dir = new File(dirPath);
      // Aborts before opening the fee page when the chapter directory does not exist.
      if (!dir.exists()) {
        APP.showToast(APP.getString(R.string.pack_accept_fail));
        return;
      }

      // Walks forward from the chapter after the current one and stops at the first chapter the
      // core reports missing that also has no file on disk. If none qualifies, chapID ends equal
      // to the chapter count.
      for (; book.getChapterCount() > chapID; chapID++) {
        String chapPath = PATH.getChapPathName(bookID, chapID);
        LOG.I("LOG", "bookID:" + bookID + " chapID:" + chapID);
        boolean miss = layoutCore.isMissingChap(chapID);
        File file = new File(chapPath);
        if (miss && !file.exists()) {
          break;// 找到第一个没下过的章节
        }
      }
      // cid is sent as chapID + 1. For example, current index 4 gives chapID 5; with 5 and 6
      // present and 7 missing, cid is 8.
      feeUrl = URL.URL_PACKORDER
          + "&bid="
          + bookID
          + "&cid="
          + (chapID + 1)
          + "&pk=client_bkOrder"
          + "&pca=ReadMenu"
          + "&vBuy="
          + buyType;
    } else {
      int chapID2 = book.getCurChapIndex() + 1;
      if(layoutCore.isHtmlFeePageCur()){
        chapID2 = book.getCurChapIndex() + 1;
      }
      // This cast requires book to be a SerializedEpubBook whenever isSerializedBook() is true, or
      // it throws ClassCastException. The catalog check is zero-based (chapID2 - 1), and cid is
      // sent without adding 1.
      for (; book.getChapterCount() > chapID2
          && !((SerializedEpubBook) book).isCatalogMissing(chapID2 - 1); chapID2++) {
      }
      // Set only on the serialized path.
      isBuyPending = true;

      feeUrl = URL.URL_PACKORDER
          + "&bid="
          + bookID
          + "&cid="
          + chapID2
          + "&pk="
          + (isSerialAutoPay ? "client_downchapter" : "client_bkOrder")
          + "&pca=ReadMenu"
          + "&vBuy="
          + buyType;
    }

    // Registered before the fee activity starts (request code 4096).
    com.torbedor.iReader.ui.view.bookCityWindow.BookCityManager.getInstance().register(bookCityCallback);
    intent.putExtra("feeUrl", feeUrl);
    startActivityForResult(intent, 4096);
    Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);

    Map<String, String> map = new ArrayMap<>();
    map.put("page_type", "reading");
    map.put("page_key", bookId);
    map.put("cli_res_type", "buy");
    BEvent.clickEvent(map, true, null);
  }


  private final void onJniMessage(JNIMessageStrs idMsg, int msg, int arg1) {
  }


  private void onAutoScrollChanged(boolean scroll) {
  }


  private boolean isLoadingChapter() {
    return false;
  }


  private void refreshPage() {
  }


  private void setPageFlipEnabled(boolean enabled) {
  }


  private String getFlipModeName(int type) {
    switch (type) {
      case 0:
        return "无翻页效果";
      case 1:
        return "仿真翻页";
      case 2:
        return "覆盖翻页";
      case 3:
        return "上下翻页";
      // Types outside 0–3 have no name and return null.
      default:
        return null;
    }
  }


  private void openLinkPage(String url, boolean hideWebViewBookMark, boolean enableListen) {
  }


  private void updateReadMode(boolean useSystemBrightness) {
  }


  private void resetAudioState() {
  }


  private void showTipDialog(String msg, String charge_notice) {
  }


  private void onChapterDownloaded(String folderPath) {
  }


  private void hideAudioEntry() {
  }


  final void onReadMenuHidden() {
  }


  private void reportClickEvent(String pageType, String blockId2, String blockName2,String posId) {
  }


  private final void releaseTimers() {

  }



  private boolean isAudioPlaying() {
    return false;
  }


  private final void onAdTouch(JNIMessageStrs idMsg, Rect fullScreen) {
  }


  public String getChannelName() {
    return "VIDEOFREE";
  }


  public void onBookLoaded() {
  }


  @Override
  protected boolean enableGesture() {
    return false;
  }



  @Override
  public JNIHtmlItem onLoadPageAdHtml(int offsetX, int width, RectF topRect, RectF bottomRect, int pageCounts, boolean plugin) {
    return null;
  }


  @Override
  public JNIHtmlItem onLoadPagePatchHtml(int top, int rightBottom, boolean textOrEpubChapterId,
      boolean cartoon) {
    return null;
  }



  @Override
  public void onNightChanged() {
  }


  static class BrightnessHelper {

    private static Field brightnessField;

    /**
     * The reflected field is cached after the first successful lookup. A failed lookup returns
     * false and is retried on every call.
     */
    static boolean isBrightnessSupported() {
      if (brightnessField != null) {
        return true;
      }
      try {
        brightnessField = Class.forName("android.view.WindowManager$LayoutParams")
            .getField("buttonBrightness");
        return true;
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      } catch (NoSuchFieldException e) {
        e.printStackTrace();
      }

      return false;
    }

    static void setButtonBrightness(WindowManager.LayoutParams lp, float brightness) {
      // Does nothing unless isBrightnessSupported() has found the field.
      if (brightnessField == null) return;
      try {
        brightnessField.setFloat(lp, brightness);
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }
  }


  private static class TtsCallback implements TTSEntryCallback {

    /**
     * Weak reference, so the TTS engine holding this callback does not keep a destroyed fragment
     * alive.
     */
    public WeakReference<BookBrowserFragment> fragmentRef;

    public TtsCallback(BookBrowserFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
    }

    private boolean isFragmentGone() {
      return fragmentRef == null || fragmentRef.get() == null
          || fragmentRef.get().layoutCore == null;
    }

    @Override public void addTTSMark(final String startPoint, final String endPoint, final boolean isCurrentPage) {
      if (isFragmentGone()) return;
      IreaderApplication.getInstance().post(new Runnable() {
        @Override public void run() {
          // Checked again inside the runnable because the fragment or its layoutCore may be
          // released between posting and running.
          if (isFragmentGone()) return;
          if(APP.sIsFontground && fragmentRef.get().mIsOnResume){
            fragmentRef.get().layoutCore.addTTSMark(startPoint, endPoint, isCurrentPage);

            boolean inStartPage =
                fragmentRef.get().layoutCore.isPositionInCurPage(startPoint);
            boolean inEndPage = fragmentRef.get().layoutCore.isPositionInCurPage(endPoint);
            if(inStartPage || inEndPage){
              fragmentRef.get().updateTtsReturnVisibility(true);
            }
          }
        }
      });
    }

    @Override
    public int addTTSMarkFlipPage(final String startPoint, final String endPoint,
        String currentPoint) {
      if (isFragmentGone()) return 1;

      boolean inStartPage =
          fragmentRef.get().layoutCore.isPositionInCurPage(startPoint);
      boolean inEndPage = fragmentRef.get().layoutCore.isPositionInCurPage(endPoint);
      boolean inCurrentPage = fragmentRef.get().layoutCore.isPositionInCurPage(currentPoint);

      if(inStartPage || inEndPage){
        fragmentRef.get().updateTtsReturnVisibility(true);
      }

      // Range starts on this page but ends past it. Returns 3 when the current point has already
      // left the page; the mark is then only added while the app is in the foreground and the
      // fragment is resumed. Returns 2 while the current point is still on the page.
      if (inStartPage && !inEndPage) {
        if (!inCurrentPage) {
          if(APP.sIsFontground && fragmentRef.get().mIsOnResume){
            fragmentRef.get().layoutCore.addTTSMark(startPoint, endPoint, false);
          }
          return 3;
        } else {
          return 2;
        }
      } else {
        // Returns 1 when the range does not start here, or when it also ends on this page, and
        // also when the fragment is gone.
        return 1;
      }
    }

    @Override
    public void onEnterTTS(boolean isSuccess) {
      if (isFragmentGone()) return;
      if (isSuccess) {
        fragmentRef.get().enterListenMode();
        if (fragmentRef.get().ttsListenMode) {
          // Consumed here, so the listen-and-read request applies to this TTS entry only.
          fragmentRef.get().ttsListenMode = false;
          LOG.E("lrAd", "【边听边读】onEnterTTS  fragment.get().setInListenAndReadMode  true  fragment.get().isFromReadAndListenStartTTS true");
          // Set before the menu bar update below, because setIsInListenAndReadMode reads
          // isInListenAndRead().
          fragmentRef.get().setListenReadMode(true);
          if (fragmentRef.get().mControl != null
              && fragmentRef.get().readMenuBar != null
              && fragmentRef.get().mControl.isShowing(900000000)) {
            fragmentRef.get().readMenuBar.setIsInListenAndReadMode(fragmentRef.get().isInListenAndRead());
            fragmentRef.get().readMenuBar.setIsShowFloatWindow(true);
            fragmentRef.get().readMenuBar.setIsShowListen(false);
            fragmentRef.get().readMenuBar.hideListenAndRead();
            fragmentRef.get().readMenuBar.showListenAndReadTips();
          }
          TTSEntryUtils.setReadAndListenModeInfo(new Pair<>(fragmentRef.get().getBookFilePath(),String.valueOf(fragmentRef.get().getBookId2())));
        } else {
          LOG.E("lrAd", "【边听边读】onExitTTS  fragment.get().setInListenAndReadMode  false fragment.get().isFromReadAndListenStartTTS false");
          fragmentRef.get().setListenReadMode(false);
          TTSEntryUtils.setReadAndListenModeInfo(null);
        }

        // Steps past a current patch page before TTS starts reading.
        if ((fragmentRef.get().layoutCore.isPatchPageCur())) {
          fragmentRef.get().layoutCore.onNextPage(0, 0);
        }
        fragmentRef.get().layoutCore.startTTS();
        fragmentRef.get().removeRestReminder();

      } else {
        TTSEntryUtils.setReadAndListenModeInfo(null);
        LOG.E("lrAd", "【边听边读】onExitTTS  fragment.get().setInListenAndReadMode  false  isSuccess !");
        fragmentRef.get().setListenReadMode(false);
      }
    }

    /*听书退出*/
    @Override
    public void onExitTTS() {
      if (isFragmentGone()) return;

      fragmentRef.get().exitListenMode();
      if (fragmentRef.get().isInListenAndRead()) {
        LOG.E("lrAd", "【边听边读】onExitTTS  fragment.get().setInListenAndReadMode  false ");
        fragmentRef.get().setListenReadMode(false);
        if (fragmentRef.get().mControl != null && fragmentRef.get().readMenuBar != null
            && fragmentRef.get().mControl.isShowing(900000000)
            && fragmentRef.get().readMenuBar.isMoreGoldShowing()) {
          // Stored as false so a later pause does not show the gold entry again.
          SPHelperTemp.getInstance()
              .setBoolean("sp_key_is_show_more_gold",
                  false);
          fragmentRef.get().readMenuBar.hideMoreGold();
        }
      }
      TTSEntryUtils.setReadAndListenModeInfo(null);
      fragmentRef.get().layoutCore.stopTTS();
      fragmentRef.get().scheduleRestReminder();
      fragmentRef.get().updateTtsReturnVisibility(true);
    }

    @Override
    public void onStateChange(TTSStatus statue) {
      if (isFragmentGone()) return;
      switch (statue) {
        case Play:
          IreaderApplication.getInstance().post(new Runnable() {
            @Override public void run() {
              if (fragmentRef.get().isInListenAndRead()
                  && fragmentRef.get().mControl != null
                  && fragmentRef.get().readMenuBar != null
                  && fragmentRef.get().mControl.isShowing(900000000)) {
                if (fragmentRef.get().readMenuBar.isMoreGoldShowing()) {
                  SPHelperTemp.getInstance()
                      .setBoolean("sp_key_is_show_more_gold",
                          false);
                  fragmentRef.get().readMenuBar.hideMoreGold();
                }
                fragmentRef.get().readMenuBar.setIsInListenAndReadMode(
                    fragmentRef.get().isInListenAndRead());
                fragmentRef.get().readMenuBar.showListenAndReadTips();
              }
            }
          });
          fragmentRef.get().stopAutoScrollIfNeeded();
          break;
        case Stop:
          fragmentRef.get().removeChapterAdTips();
          break;
        case Pause:
          // Outside listen-and-read mode a pause changes nothing in the menu.
          if (!fragmentRef.get().isInListenAndRead()) return;
          IreaderApplication.getInstance().post(new Runnable() {
            @Override public void run() {
              if (fragmentRef.get().mControl != null
                  && fragmentRef.get().readMenuBar != null
                  && fragmentRef.get().mControl.isShowing(900000000)) {
                fragmentRef.get().readMenuBar.removeListenAndReadTips();
                // Defaults to true, so the gold entry shows until a Play or exit has stored false.
                if (SPHelperTemp.getInstance()
                    .getBoolean("sp_key_is_show_more_gold", true)) {
                  fragmentRef.get().readMenuBar.showMoreGold();
                }
              }
            }
          });
          break;
        default:
          break;
      }
    }
  }



  class ExtraKeys {
    static final String DATA_KEY = "data";
    static final String CALLBACK_KEY = "callback";
    static final String BEFORE_CLOSE_KEY = "before_close";
    static final String LOCATION_KEY = "location";
  }

  class ReadCancelListener implements APP.DialogCancelListener {

    @Override public void onCancel(Object msg) {
      // The result code is set before the activity is finished.
      finishWithCode(2);
      finishActivity();
    }
  }


    public static class ExitRecommendListener implements OnHttpEventListener {
        /**
         * Weak so a slow request cannot keep a closed fragment alive; the response is ignored once
         * the fragment is gone.
         */
        private WeakReference<BookBrowserFragment> ref;

        private ExitRecommendListener(BookBrowserFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        @Override
        public void onHttpEvent(AbsHttpChannel channel, int event, Object arg1) {
            BookBrowserFragment fragment = ref.get();
            if (fragment == null) {
                return;
            }
            switch (event) {
                case 0:
                    fragment.onChapterDownloaded(" requestExitRecommendBook  HTTP.EVENT_ON_ERROR ");
                    break;
                // Event 5 is the branch that carries the response text, parsed as a JSON string.
                case 5:
                    if (arg1 != null && arg1 instanceof String) {
                        try {
                            JSONObject stateObj = new JSONObject((String) arg1);
                            int code = stateObj.optInt("code");
                            fragment.onChapterDownloaded(stateObj.toString());
                            // recommendBook is replaced only for code 0 with a body; otherwise the
                            // previous value stays.
                            if (code == 0) {
                                JSONObject bodyObj = stateObj.optJSONObject("body");
                                if (bodyObj != null) {
                                    fragment.recommendBook = new RecommendBookBean();
                                    fragment.recommendBook.isRecommend = bodyObj.optBoolean("isRecommend");
                                    JSONArray array = bodyObj.optJSONArray("recommendList");
                                    // recommendList stays null when the list is missing or empty,
                                    // not an empty list.
                                    if (array != null && array.length() > 0) {
                                        fragment.recommendBook.recommendList = new ArrayList<>();
                                        for (int j = 0; j < array.length(); j++) {
                                            JSONObject obj = array.optJSONObject(j);
                                            RecommendBookInfo info = new RecommendBookInfo();
                                            info.setId(obj.optString("id"));
                                            info.setBookName(obj.optString("bookName"));
                                            info.setBookRating((float) obj.optDouble("bookRating"));
                                            info.setPicUrl(obj.optString("picUrl"));
                                            info.setUrl(obj.optString("url"));
                                            fragment.recommendBook.recommendList.add(info);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Parse errors are reported through the same onChapterDownloaded path
                            // as the raw response; entries added before the error stay in
                            // recommendList.
                            fragment.onChapterDownloaded(e.toString());
                        }
                    }
                    break;
            }
        }
    }


    /**
     * 210003 is the message for the delayed real-time read duration report.
     */
    private static class ReadTimerCallback implements ReadTimerListener {
        /**
         * Held weakly so a pending timer callback does not keep a closed fragment alive; every
         * callback returns early once it is cleared.
         */
        private WeakReference<BookBrowserFragment> ref;

        public ReadTimerCallback(BookBrowserFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        private boolean isAlive() {
            return ref.get() != null;
        }

        @Override
        public void onStart() {
            if (!isAlive()) {
                return;
            }

            // Schedules message 210003 for the next 35 s or 65 s mark of today's reading. For
            // example, 20000 ms read gives a delay of 15000 ms (fires at 35 s), and 50000 ms gives
            // 15000 ms (fires at 65 s). Any earlier 210003 is removed first so only one is
            // pending.
            if (ref.get().readTimer != null) {
                long duration = ref.get().readTimer.getTodayDuration();
                APP.removeMessage(210003);
                if (duration < 65000L) {
                    ref.get().readTimer.setRealTime(true);
                    long targetTime;
                    if (duration < 35000L) {
                        targetTime = 35000L - duration;
                    } else {
                        targetTime = 65000L - duration;
                    }
                    APP.sendEmptyMessage(210003, targetTime);
                } else {
                    ref.get().readTimer.setRealTime(false);
                }
            }
            if (ref.get().readTaskProgressManager != null) {
                ref.get().readTaskProgressManager.startReadTask();
            }
        }

        @Override
        public void onPause() {
            if (!isAlive()) {
                return;
            }
            if (ref.get().readTimer != null) {
                long duration = ref.get().readTimer.getTodayDuration();
                long ruleDuration = 65000L;
                // Only cancels while the 65 s mark can still be pending; past it no 210003 was
                // scheduled by onStart.
                if (duration <= ruleDuration) {
                    APP.removeMessage(210003);
                }
            }
            if (ref.get().readTaskProgressManager != null) {
                ref.get().readTaskProgressManager.pauseReadTask();
            }
        }

        @Override
        public void onTimeSlotFinish(long time) {
            LOG.APM_I(LOG.DJ_APM_READ_DURATION, " onTimeSlotFinish: " + time);
            if (!isAlive()) {
                return;
            }
            // Both totals grow by each finished slot, and startTime is used as an accumulated
            // duration here rather than a timestamp.
            ref.get().curOpenReadDuration += time;
            ref.get().startTime += time;
            LOG.D("ReadDuration_txt", "本次打开书累计阅读时间：" + ref.get().curOpenReadDuration + " 本次执行开始阅读后阅读时间累计：" + ref.get().startTime);
            // While this open's total is still within 65000 ms, the pending real-time report is
            // dropped.
            if (ref.get().curOpenReadDuration <= 65000L) {
                LOG.W("ReadDuration_txt", "计时此时未进行，移除延迟执行实时上报的消息");
                APP.removeMessage(210003);
            }
        }
    }


    public static class ReadTimeConfigCallback implements com.torbedor.iReader.read.task.ReadTaskCallback {
        private WeakReference<BookBrowserFragment> ref;

        private ReadTimeConfigCallback(BookBrowserFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        @Override
        public void onSuccess(JSONObject json) {
            BookBrowserFragment fragment = ref.get();
            if (fragment == null) {
                return;
            }
            try {
                int code = json.optInt("code");
                // taskManagerItem is replaced only for code 0 with a body; books stay unset when
                // the array is missing or empty.
                if (code == 0) {
                    JSONObject obj = json.optJSONObject("body");

                    if (obj != null) {
                        fragment.taskManagerItem = new ReadTaskConfig();
                        fragment.taskManagerItem.setReadSetTimeConfig(obj.optInt("readSetTimeConfig"));
                        fragment.taskManagerItem.setReadTime(obj.optInt("readTime"));

                        JSONArray array = obj.optJSONArray("books");
                        if (array != null && array.length() > 0) {
                            ArrayList<RecommendBookInfo> booksInfo = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.optJSONObject(i);
                                RecommendBookInfo info = new RecommendBookInfo();
                                info.setId(jsonObject.optString("id"));
                                info.setBookName(jsonObject.optString("bookName"));
                                info.setPicUrl(jsonObject.optString("picUrl"));
                                info.setDesc(jsonObject.optString("desc"));
                                info.setUrl(jsonObject.optString("url"));
                                String subCategory = jsonObject.optString("subCategory");
                                String thrCategory = jsonObject.optString("thrCategory");
                                // Builds the label "sub·thr", or just whichever of the two is
                                // non-empty, or "" when both are empty.
                                StringBuilder sb = new StringBuilder();
                                if (!TextUtils.isEmpty(subCategory)) {
                                    sb.append(subCategory);
                                    if (!TextUtils.isEmpty(thrCategory)) {
                                        sb.append("·");
                                        sb.append(thrCategory);
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(thrCategory)) {
                                        sb.append(thrCategory);
                                    }
                                }
                                info.setRecommend(sb.toString());
                                booksInfo.add(info);
                            }
                            fragment.taskManagerItem.setBooks(booksInfo);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onFail() {
        }
    }


    public static class PushRewardListener implements OnHttpEventListener {
        private WeakReference<BookBrowserFragment> ref;

        private PushRewardListener(BookBrowserFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        @Override
        public void onHttpEvent(AbsHttpChannel channel, int event, Object arg1) {
            BookBrowserFragment fragment = ref.get();
            String tag = "push_reward_request";
            if (fragment == null) {
                LOG.D(tag, "请求结果：ref == null");
                return;
            }
            switch (event) {
                case 0:
                    LOG.D(tag, "请求结果：EVENT_ON_ERROR");
                    break;
                case 5:
                    try {
                        LOG.D(tag, "请求结果： " + ((String) arg1));
                        // A non-String arg1 fails the cast and ends up in the catch below, so
                        // nothing is shown.
                        JSONObject stateObj = new JSONObject((String) arg1);
                        int code = stateObj.optInt("code");
                        fragment.onChapterDownloaded(stateObj.toString());
                        if (code == 0) {
                            JSONObject bodyObj = stateObj.optJSONObject("body");
                            if (bodyObj != null) {
                                int num = bodyObj.optInt("num");
                                // 弹窗奖励
                                IreaderApplication.getInstance().runOnMainThread(() -> fragment.showRewardCoinDialog(num));
                            }
                        }
                    } catch (Exception e) {
                        LOG.D(tag, "请求结果，解析异常：" + e.getMessage());
                    }
                    break;
            }
        }
    }


    class ReadGestureDetector extends GestureDetector {

        public ReadGestureDetector(GestureDetector.OnGestureListener listener) {
            super(getActivity(), listener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (ev == null) {
                return false;
            }
            //引导带入阅读器处理,只需要触击任意处，即移除关闭
            if (guideHelper != null && guideHelper.isShowing()) {
                guideHelper.dismiss();
                return true;
            }
            int action = Util.getJNIMotionEventAction(ev);
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            // The layout core gets both raw and view-translated coordinates; below API 14 they are
            // equal.
            int transX = x;
            int transY = y;
            if (android.os.Build.VERSION.SDK_INT >= 14) {
                transX += getViewTranslation(bookView, true);
                transY += getViewTranslation(bookView, false);
            }
            // Order matters: the core may consume the event before gesture detection, then the
            // detector runs, and onTouchEventAfterGST is called only when neither handled it.
            boolean result = layoutCore.onTouchEventBeforeGST(x, y, transX, transY, action);
            if (result) {
                return true;
            }
            try {
                result = super.onTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result) {
                return true;
            }
            layoutCore.onTouchEventAfterGST(x, y, transX, transY, action);
            return false;
        }
    }


    class ReadGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent e) {
            if (e == null) return;
            // Long press is ignored while isLrAdShowing is set, so no text selection starts over
            // it.
            if (isLrAdShowing) return;
            if (!layoutCore.onLongPress((int) e.getX(), (int) e.getY())) {
                super.onLongPress(e);
            }

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            if (e1 != null && e2 != null) {
                // Each gesture goes to the layout core first; the default listener is used only
                // when the core does not take it.
                if (layoutCore.onFliping((int) e1.getX(), (int) e1.getY(), (int) e2.getX(), (int) e2.getY(), velocityX, velocityY)) {
                    return true;
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 != null && e2 != null) {

                if (layoutCore.onScroll((int) e1.getX(), (int) e1.getY(), (int) e2.getX(), (int) e2.getY(), distanceX, distanceY))
                    return true;
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (e == null) {
                return false;
            }
            if (layoutCore.onSingleTap((int) e.getX(), (int) e.getY())) {
                return true;
            }
            return super.onSingleTapUp(e);
        }
    }


    // ---- Helpers the merged pieces call (they were named differently in different pieces) ----

    private int bookChapterIndex = -1;

    private void logTask(String tag, String msg) {
        LOG.D("read_task_" + tag, msg);
    }

    /**
     * Checks the book item before opening a chapter; true would interrupt the opening (e.g. a
     * purchase flow started). Nothing interrupts here, the fee flow runs through FeeDispatcher.
     */
    boolean handleBookItem(int chapterIndex, BookItem item, boolean autoBuy) {
        return item == null;
    }

    /** Remembers the chapter the book is positioned on (used by downloads and fee requests). */
    private void setBookPageIndex(int chapterIndex) {
        bookChapterIndex = chapterIndex;
    }

    /** Observer of chapter-fee / package downloads: reopens the chapter on success. */
    private TaskObserver getChapterPageState() {
        return new TaskObserver() {
            @Override
            public void update(TaskObservable observable, boolean success, Object data) {
                APP.hideProgressDialog();
                if (success && bookChapterIndex >= 0 && layoutCore != null) {
                    layoutCore.onGotoChap(bookChapterIndex);
                }
            }
        };
    }

    /** Page type for read-duration reports: the current chapter id. */
    private int getReadPageType() {
        return getCurChapterId();
    }

    /** Read position for duration / ad reports: the current chapter id. */
    private int getReadPosition() {
        return getCurChapterId();
    }

    boolean isSpecialBookType() {
        return isSerializedBook();
    }

    private void dismissLoading() {
        APP.hideProgressDialog();
    }

    /** Lets the ad view know it is on the shown page. */
    private void bindAdView(IAdView adView, int adId, int dataSourceType) {
        if (adView == null) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putInt("adId", adId);
        extras.putInt("adDataSourceType", dataSourceType);
        extras.putString("bookId", getBookIdString());
        adView.setExtras(extras);
    }

    private void notifyAdShow(IAdView adView, int adId, int catalogIndex, int pageIndex, int pageCount, int dataSourceType) {
        transactAdPage(adView, "page_show", adId, catalogIndex, pageIndex, pageCount, dataSourceType);
    }

    private void notifyAdHide(IAdView adView, int adId, int catalogIndex, int pageIndex, int pageCount, int dataSourceType) {
        transactAdPage(adView, "page_hide", adId, catalogIndex, pageIndex, pageCount, dataSourceType);
    }

    private void transactAdPage(IAdView adView, String command, int adId, int catalogIndex, int pageIndex,
                                int pageCount, int dataSourceType) {
        if (adView == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", command);
        bundle.putInt("adId", adId);
        bundle.putInt("catalogIndex", catalogIndex);
        bundle.putInt("pageIndex", pageIndex);
        bundle.putInt("pageCount", pageCount);
        bundle.putInt("adDataSourceType", dataSourceType);
        try {
            adView.transact(bundle, null);
        } catch (Exception e) {
            LOG.e(e);
        }
    }


    /** First round of the privacy-agreement reminder: up to maxCount popups, intervalMinutes apart. */
    static final class PopupIntervalConfig {
        static int intervalMinutes = 5;
        static int maxCount = 3;
    }

    /** Later rounds of the privacy-agreement reminder, after the first round is used up. */
    static final class PopupRepeatConfig {
        static int intervalMinutes = 30;
        static int maxCount = 3;
    }


    /** Click on a button of the chapter order (purchase) page. */
    private void trackOrderButton(String button) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "item");
            jsonObject.put("position", "章节订购页");
            jsonObject.put("button", button);
            jsonObject.put("item_id", getBookId2());
            jsonObject.put("chapters_id", getCurChapterId());
            MineRely.sensorsTrack("click_Item", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Action in the "remove the downloaded book" dialog (e.g. "unshow" for don't ask again). */
    private void trackDeleteDialogEvent(String action) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "window");
            jsonObject.put("position", "删除书籍弹窗");
            jsonObject.put("button", action);
            jsonObject.put("item_id", getBookId2());
            MineRely.sensorsTrack("click_Window", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // ---- Accessors other reader classes use ----

    public String getBookId() {
        return getBookIdString();
    }

    public int getIntBookId() {
        return getBookId2();
    }

    public int getChapterId() {
        return getCurChapterId();
    }

    /** Key of this reading page in click reports: the book id. */
    public String getPageKey() {
        return getBookIdString();
    }

    public boolean isSerialEpub() {
        return isSerializedBook();
    }

    /** Whether chapter-end patch pages (ads, tasks) are left out for this book. */
    public boolean noSupportPatchPageAd() {
        return book == null || book.getBookItem() == null || layoutCore == null;
    }

    /** Whether TTS is reading this book aloud now. */
    public boolean isTtsReading() {
        return TTSEntryUtils.isCurrentBookTTSPlaying(getBookFilePath(), getBookId2());
    }


    // ----- read menu state, read by ShowMenuTask and its listeners -----

    /**
     * A window that opens in the read menu's place. While it is set, the menu's close is part of
     * switching windows, not the menu being hidden (MenuStateListener). Null when none waits.
     */
    AbsWindow pendingMenu;

    /** A hint waits for the next menu open; MenuStateListener clears it when the menu opens. */
    boolean menuHintPending;

    /** The menu is asked for by a fling; ShowMenuTask clears it once the menu is shown. */
    boolean mShowMenuForFly;

    /** Fly mode lasts while a fling-opened menu is pending: flings then turn pages. */
    final boolean isFlyMode() {
        return mShowMenuForFly;
    }

    /** What sits over the page and would cover the menu goes first: idea guides, the bottom popup. */
    final void beforeShowMenu() {
        hideIdeaGuides();
        hideBottomPopup();
    }

    /**
     * The menu has opened (where: the openMenu caller's position). With the listen-and-read
     * entry shown and its guide not yet seen, the one-shot guide is armed; WindowStatusListener
     * shows it through markReadListenGuideShown.
     */
    final void onReadMenuOpened(String where) {
        if (readMenuBar != null && readMenuBar.isShowListenAndRead() && showListenReadGuide
                && SPHelperTemp.getInstance().getBoolean("sp_key_is_show_readlisten_guide", true)) {
            showListenGuidePending = true;
        }
    }

    /** A converted toufang HTML page is no shelf book, so the menu offers no add-to-shelf. */
    final boolean isHideAddBookshelf() {
        return isToufangHtml();
    }

    /** Chapter comments belong to server books only. */
    final boolean isHideChapterComment() {
        return !isServerBook();
    }

    /** Listen-and-read is off for type-zero books, as its guide and auto start are. */
    final boolean isListenAndReadDisabled() {
        return isBookTypeZero();
    }

    /** Listen-and-read needs the book opened (the TTS right check of the open). */
    final boolean canListenAndRead() {
        return isBookRestricted();
    }

    /** Only server books have chapters to cache; the menu hides the cache entry otherwise. */
    final boolean canCacheChapters() {
        return isServerBook();
    }

    /**
     * The float window shows the cover of the book TTS reads while a TTS session is on; a cover
     * tap then goes to that book's player (TTSFloatingView), otherwise FloatClickListener opens
     * TTS for this book.
     */
    final boolean hasTtsCover() {
        return TTSEntryUtils.isInTTS();
    }

    /** The top bar's directory entry (event bkmu02): the chapter list opens without animation. */
    final void showMenuPanel() {
        showChapterList(false);
    }

    /**
     * Listening from the menu. A book that allows TTS, on a page TTS can read, gets the player
     * ready (directPlay starts it on this page, otherwise the player screen opens) and true is
     * returned so the caller closes the whole menu; otherwise a toast says why and false is
     * returned.
     */
    final boolean prepareListen(boolean directPlay) {
        if (book == null || !book.isTtsAllowed()) {
            APP.showToast(R.string.book_forbiden_tts);
            return false;
        }
        if (!checkTtsAvailable()) {
            return false;
        }
        prepareTts(directPlay);
        return true;
    }

    /** Reading-page stats are reported for store books only, as they carry the book id. */
    final boolean isStatsReportOn() {
        return isServerBook();
    }

    /** Whether the page the book was opened from (its chapter-recommend record) already shelved it. */
    final boolean isAddShelfFromPage() {
        ChapterRecBookManager.RecordBookInfo recordInfo = getRecordBookInfo();
        return recordInfo != null && recordInfo.isHasClickAddToBookShelf();
    }

    /** Whether the last note saved from the idea editor was a plain excerpt (no idea text). */
    boolean isExcerpt;

    /** The idea editor saved: the note kind is kept for the save report. */
    final void onIdeaSaved(String content, String summary, boolean forSelf) {
        isExcerpt = TextUtils.isEmpty(content);
    }

    /** Where the inserted page ad sits on screen, or null while none is placed. */
    public RectF getAdContainerRect() {
        return adRect;
    }

    /**
     * The start-read events, sent a little after the book opened. Any exception, from JSON or the
     * getters, silently skips the remaining tracking, including the chapter record at the end.
     */
    final void sendStartReadEvent() {
        try {
            JSONObject json = new JSONObject();
            json.put("item_id", getBookKey());
            json.put("item_type", "book");
            json.put("chapters_id", getCurChapterId());
            boolean ideaEnabled = isIdeaEnabled();
            json.put("is_hide_think", !ideaEnabled);
            json.put("page_display_form", getPositionLabel());
            json.put("read_progress", getReadProgressPercent());
            json.put("is_first_read", isFirstRead);
            json.put("read_source", fromPage);
            json.put("forward_billboard", forwardBillboard);
            json.put("added_to_bookstore", isAddedToShelf());
            json.put("is_business_put_book", isToufangSource());
            SensorsDataHelper.trackEvent("start_read_novel", json);
            JSONObject startJson = new JSONObject();
            putMainProgressInfo(startJson);
            startJson.put("is_first_read", isFirstRead);
            // The idea setting is read again here rather than reused from the first event.
            startJson.put("is_hide_think", !isIdeaEnabled());
            MineRely.sensorsTrack("v3_start_reading", startJson);
            LOG.APM_E(LOG.DJ_APM_READ_DURATION, " sensorsEventStartRead，开始阅读 \n " + startJson.toString());
            readTimer.addChapterId(String.valueOf(getCurChapterId()));
        } catch (Exception e) {
        }
    }

    /**
     * Whether the server is asked if this is the user's first read of the book: store books not
     * already known here as a first read (a fresh open at the book's start).
     */
    private boolean isPermissionNeeded() {
        return isServerBook() && !isFirstRead;
    }

    /**
     * The start-read event waits 5 s instead of 2 while the first-read answer is fetched, so that
     * it carries the answer.
     */
    private boolean shouldDelayAdShow() {
        return isPermissionNeeded();
    }

    /** Whether the page shown is the last page of the book's last chapter. */
    private boolean isAtBookEnd() {
        return layoutCore != null && isLastChapter() && layoutCore.isChapterLastPageCur(false);
    }

    /**
     * 根据订单生成对应的view
     */
    private DirectUnlockOrderView obtainDirectUnlockOrderView(JNIAdItem adItem, ReadOrder ro1) {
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
            unlockOrderView.setListener(unlockListener);
            if (PluginRely.isDebuggable()) {
                LOG.D("GZGZ_FEE", "获取UnlockOrderView: 新建view： " + adItem.adDataSourceType + "--当前章节是：" + chapterIndex2);
            }
        } else {
            if (PluginRely.isDebuggable()) {
                LOG.D("GZGZ_FEE", "获取orderView: 复用view ： " + adItem.adDataSourceType + "--当前章节是：" + chapterIndex2);
            }
        }
        unlockOrderView.bindReadOrder(ro1);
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

    /** The selection menu's first entry: the selection is underlined in the user's chosen colour. */
    private void handleHighlightDefaultAction() {
        setHighlightColor(MineRely.getHighLightColor(), false);
    }

    /** The bookmark cache of the page drawer is read again from the book, then the page redrawn. */
    private void refreshBookmarkState(boolean autoScroll) {
        if (highLighter != null && book != null) {
            highLighter.setBookMarks(book.getBookMarks());
        }
        if (layoutCore != null) {
            layoutCore.onRefreshPage(autoScroll);
        }
    }

    /** The engine ended auto-read: screen-on and the speed window are released. */
    private final void stopAutoRead() {
        layoutCore.mIsAutoScrolling = false;
        activity.mForceScreenOn = false;
        activity.restScreenOn();
        APP.showToast(R.string.auto_read_quit);
        mControl.dissmiss(900000001);
        activity.offScreenOn();
        try {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("tg", String.valueOf(0));
            // The reported value is the speed inverted: a speed of 100 is sent as 1, and a speed
            // of 1 is sent as 100.
            map.put("val", String.valueOf(101 - ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed));
            BEvent.event("bkmu08", map);
        } catch (Exception e) {}
        // The navigation bar is closed 300 ms after leaving auto-scroll.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        }, 300L);
        // TTS in the core is stopped only when the TTS entry is not ready.
        if (layoutCore != null && !TTSEntryUtils.isTTSReady()) {
            layoutCore.stopTTS();
        }
    }

    /**
     * 退出阅读前检查阅读任务，需要拦截时弹出任务弹窗
     */
    private boolean checkReadTaskIntercept() {
        if (PluginRely.isDebuggable()) {
            LOG.D("intercept_read", "前置条件：isOpenOther：" + isOpenOther + " mHasResolveNewExit:" + hasResolvedExit + " mCurOpenReadDuration：" + curOpenReadDuration + "ms");
        }
        // Only checks an exit that comes after more than 10 seconds of reading in this open, and
        // only if no other page was opened. Every path below sets hasResolvedExit, so once these
        // conditions pass, later exits skip this check. A true return means a dialog has taken
        // over the exit.
        if (!isOpenOther && !hasResolvedExit && curOpenReadDuration > 10000L) {
            String tip = null;
            ReadTaskProgressManager manager = readTaskProgressManager;
            if (manager != null) {
                ConfigItem curTaskItem = manager.getCurTaskItem();
                // Only a task with status 0 yields a tip. Any other status falls through to
                // resumeReadTask below.
                if (curTaskItem != null && curTaskItem.getStatus() == 0) {
                    int taskTime = curTaskItem.getTime();
                    int coin = curTaskItem.getCoin();
                    LOG.D("intercept_read", "该用户当天 文字书 累计阅读时长：" + getTotalReadDuration() + "ms");
                    // taskTime is in seconds and the total duration is in milliseconds. For
                    // example, a 600 s task with 250000 ms read leaves 350 s, which gives 5
                    // minutes. Any remainder of 1 to 59 s rounds up to 1 minute, so the tip never
                    // reads "0 minutes".
                    int remainSeconds = taskTime - (int) (getTotalReadDuration() / 1000L);
                    int remainMinutes;
                    if (remainSeconds >= 60) {
                        remainMinutes = remainSeconds / 60;
                    } else if (remainSeconds > 0) {
                        remainMinutes = 1;
                    } else {
                        remainMinutes = 0;
                    }
                    if (remainMinutes > 0 && coin > 0) {
                        tip = "再读" + remainMinutes + "分钟，即可领取" + coin + "金币";
                        taskManagerItem.setTipText(tip);
                    }
                }
            }
            if (!TextUtils.isEmpty(tip)) {
                ReadTaskConfig config = taskManagerItem;
                if (config != null && config.isValid()) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D("intercept_read", "拦截信息：" + taskManagerItem.toString());
                        LOG.D("intercept_read", "本次开书阅读分钟数：" + (int) (curOpenReadDuration / 60000L));
                    }
                    // Whole minutes of this open, truncated: 150000 ms counts as 2.
                    if (taskManagerItem.isReadMinutesReached((int) (curOpenReadDuration / 60000L))) {
                        // If the reward dialog cannot be shown, the exit is still marked resolved
                        // and the decision goes to resumeReadTask.
                        if (canShowReadTaskDialog() && !isReadTaskShowing) {
                            ReadTaskDialog dialog = new ReadTaskRewardDialog(getActivity(), taskManagerItem);
                            dialog.setOnActionListener(new ReadTaskDialog.OnActionListener() {
                                @Override
                                public void onConfirm() {
                                    releaseBookData();
                                }

                                @Override
                                public void onCancel() {}
                            });
                            dialog.show();
                            isReadTaskShowing = true;
                            hasResolvedExit = true;
                            return true;
                        }
                        hasResolvedExit = true;
                        return resumeReadTask();
                    }
                    // The retain dialog is skipped while this book's TTS is playing, and it is
                    // shown at most once per fragment through isTtsTaskShowing.
                    if (!isTtsTaskShowing && !TTSEntryUtils.isCurrentBookTTSPlaying(getBookFilePath(), getBookId2())) {
                        ReadTaskDialog dialog = new ReadTaskRetainDialog(getActivity(), taskManagerItem);
                        dialog.setOnActionListener(new ReadTaskDialog.OnActionListener() {
                            @Override
                            public void onConfirm() {
                                releaseBookData();
                            }

                            @Override
                            public void onCancel() {}
                        });
                        dialog.show();
                        isTtsTaskShowing = true;
                        hasResolvedExit = true;
                        return true;
                    }
                    hasResolvedExit = true;
                    return false;
                }
            }
            if (PluginRely.isDebuggable()) {
                LOG.D("intercept_read", "校验是否可以触发加入书架任务拦截弹窗");
            }
            hasResolvedExit = true;
            return resumeReadTask();
        }
        return false;
    }

    /** The read-task dialog needs a live activity and no global dialog over the page. */
    private boolean canShowReadTaskDialog() {
        Activity activity = getActivity();
        return activity != null && !activity.isFinishing() && !isGlobalDialogShowing();
    }

    /** On leaving a book not on the shelf after a while: leave it, or put it on the shelf first. */
    private void showExitConfirmDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(), R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);

        NightShadowLinearLayout rootView = (NightShadowLinearLayout) View.inflate(getActivity(),
                R.layout.exit_read_confirm_addshelf_layout, null);
        rootView.setCorners(Util.dipToPixel(APP.getResources(), 10), 3);

        mBuilder.setView(rootView);
        final AlertDialog dialog = mBuilder.create();

        TextView exit = (TextView) rootView.findViewById(R.id.Id_left_btn);
        exit.setBackground(BookshelfDrawables.createRoundDrawable(Util.dipToPixel2(20), 221459251));
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A too-quick second click does nothing except the click tracking.
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                trackWindowClick("直接退出");
                deleteCurrentBook();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        TextView addShelf = (TextView) rootView.findViewById(R.id.Id_right_btn);
        addShelf.setBackground(BookshelfDrawables.createRoundDrawable(Util.dipToPixel2(20), -245204));
        addShelf.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                trackWindowClick("加入书架");
                {
                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("page_type", "reading");
                    // This assumes book and its book item are non-null when the dialog is used.
                    params.put("page_key", String.valueOf(book.getBookItem().mBookID));
                    params.put("cli_res_type", "confirm");
                    params.put("block_type", "window");
                    params.put("block_name", "加入书架弹窗");
                    BEvent.clickEvent(params, true, null);
                }
                AddBookShelfTaskReporter.reportAddBookShelfTask();
                SensorsDataHelper.trackJoinBookshelf(getBookKey(), true, "阅读页退出弹窗");
                // The flag is set before exitReader so the exit path sees the book as added.
                hasAddedToShelf = true;
                // Subscribing happens only for special book types that are not finished.
                if (!isBookFinished() && isSpecialBookType()) {
                    PluginRely.subscribeBook(getBookId2());
                }
                ChapterRecBookManager.getInstance().fixAddShelf(getBookId2(), true);
                // toast
                PluginRely.showToast("已成功加入书架");
                exitReader();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ImageView close = (ImageView) rootView.findViewById(R.id.exit_read_confirm_addshelf_back);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (dialog != null) {
                    // This sets the same flag as the dismiss listener, so it is set even before
                    // onDismiss runs.
                    mIsDismiss = true;
                    dialog.dismiss();
                }
                trackWindowClick("关闭");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mIsDismiss = true;
                // dissmiss时隐藏导航条
                SystemBarUtil.closeNavigationBar(getActivity());
                // Cleared on every dismissal, whichever button or outside touch caused it.
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        Window window = dialog.getWindow();
        // dialog外区域不响应touch事件
        SystemBarUtil.dialogWindowFocusNotAle(window);
        //显示
        dialog.show();
        // 显示时也要继续隐藏掉导航条
        SystemBarUtil.dialogWindowHideNavigationBar(window);
        // 还原dialog外区域touch响应事件
        SystemBarUtil.dialogWindowClearFocusNotAle(window);
        //设置窗口参数
        WindowManager.LayoutParams lp = window.getAttributes();
        // Gravity 80 is Gravity.BOTTOM, width -1 is MATCH_PARENT and height -2 is WRAP_CONTENT,
        // which gives a full-width bottom sheet.
        lp.gravity = 80;
        lp.width = -1;
        lp.height = -2;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.animation_default_dialog_buttom);
        GlobalFieldRely.isShowingGlobalDialog = true;
        // The page scroller is refreshed 200 ms after the dialog appears, once it is laid out.
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mPageScroller != null) {
                    mPageScroller.refresh();
                }
            }
        }, 200L);
        trackAddShelfPopup();
    }

    /** No page ads while the user's ad-free time lasts. */
    private boolean isAdDisabled() {
        return AdUtil.isInNoAdTime();
    }

    /** Whether the chapter (zero-based index) is one the ad config keeps ads out of. */
    private boolean isChapterExcluded(int chapterIndex) {
        return ChapterAdCache.getInstance().isNoAdChapter(chapterIndex + 1);
    }

    /**
     * Both the forward test and the ad notification compare against the previous call's chapter
     * and page. Those fields are overwritten only at the very end of this method, so that update
     * has to stay last.
     */
    private void updateChapterProgress(int chapterIndex, int pageIndex, int progress) {
        if (mPresenter != null) {
            mPresenter.setAdChapterIndex(chapterIndex);
        }

        if (goldReadTask != null) {
            goldReadTask.onPageChanged();
        }

        // The counter saturates at Integer.MAX_VALUE instead of wrapping to a negative value.
        if (pageAddUpCount < Integer.MAX_VALUE) {
            pageAddUpCount++;
        }
        // 翻页方向：同一章比较页码，跨章比较章节序号
        boolean forward = false;
        // A page index of -1 is always treated as a backward turn.
        if (pageIndex == -1) {
            forward = false;
        } else {
            if (lastChapterIndex == chapterIndex) {
                forward = pageIndex > lastPageIndex2;
            } else {
                forward = chapterIndex > lastChapterIndex;
            }
        }
        // lastChapterIndex starts at 0, so the first page event inside chapter 0 does not count as
        // a chapter change. This branch fills the cold-book info for that case too.
        if (chapterIndex == 0) {
            coldBook.currentChapIndex = chapterIndex + 1;
            coldBook.currentChapName = getChapterName();
        }

        if (isLastChapter() && layoutCore.isChapterLastPageCur(true)) {
            trackFinishReading();
        }
        if (lastChapterIndex != chapterIndex) {

            loadAds();
            // The cold-book chapter index is 1-based, one more than the engine's chapter index.
            coldBook.currentChapIndex = chapterIndex + 1;
            coldBook.currentChapName = getChapterName();
            if (JNIPaintInfobar.replaceChapterCommentNum > JNIPaintInfobar.DEFAULT_REPLACE_CHAPTER_COMMENT_NUM) {
                JNIPaintInfobar.replaceChapterCommentNum = JNIPaintInfobar.DEFAULT_REPLACE_CHAPTER_COMMENT_NUM;
            }
            if (layoutCore != null) {
                layoutCore.onRefreshInfobar();
            }
        }
        // The percentage is recomputed only when it is still unknown (-1) or the chapter changed.
        // For example, chapter index 4 of 20 gives (4 + 1) * 100 / 20 = 25.0. It stays -1 while
        // pagination is unfinished or the catalog is empty, so a later call retries.
        if (chapterProgress == -1 || lastChapterIndex != chapterIndex) {
            if (layoutCore != null && layoutCore.isDividePageFinished()) {
                int chapterCount = layoutCore.getCatalogCount();
                chapterProgress = chapterCount > 0 ? (chapterIndex + 1) * 100.0f / chapterCount : -1;

            } else {
                chapterProgress = -1;
            }

        }

        boolean isAdIsShowing = AdUtil.isShowing(cvrTasteReadAd);

        getHelper().setAdShowing(isAdIsShowing);
        getHelper().setPageInfo(pageIndex, progress);

        LOG.I("lrAd", "【LR广告】: 引擎调用 onPageChangedBySo ");

        // The old chapter and page are passed here, before they are replaced at the end of the
        // method.
        notifyAdPageChanged(forward, chapterIndex, pageIndex, lastChapterIndex, lastPageIndex2, progress);
        if (pageIndex == 0) {
            if (layoutCore != null && layoutCore.isHtmlFeePageCur()) {
                mPresenter.reportMobaoShow(chapterIndex);
            }
        }
        checkPushLead();

        // The session end, ARPU update and TTS checks happen only on a chapter change while ads
        // are enabled.
        if (lastChapterIndex != chapterIndex && adEnabled) {
            com.torbedor.iReader.adThird.SensorsTracker.readPageType = String.valueOf(getReadPageType());
            com.torbedor.iReader.adThird.SensorsTracker.trackReadDuration(System.currentTimeMillis(), "read", bookId, getBookName(), getReadPageType());
            if (readTimer != null)
                readTimer.endSession(false);

            if (!isPatchPageCurrent() && chapterIndex >= 0) {
                app.ads.EcpmLockManager.getInstance().updateArpuValue();
            }
            if (TTSEntryUtils.isCurrentBook(getBookFilePath(), getBookId2())) {
                if (!TTSEntryUtils.isTTSPlaying()) {
                    if (!app.privilege.TtsFreeDurationManager.getInstance().tryUnlock()) {
                        TTSEntryUtils.releaseWhenSpecialStatusIsOccured();
                    }
                }
            }

            // Both arguments are 1-based: the chapter just left and the chapter just entered.
            restoreReadState(lastChapterIndex + 1, chapterIndex + 1);
        }

        LOG.D(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]", " onPageChangedBySo call startNormalReadDuration lastStartTime " + lastStartTime);
        startReadDuration();

        // This runs after startReadDuration, so the tick reports durations that include the
        // session just restarted.
        if (lastChapterIndex != chapterIndex) {
            if (readTimer != null) {
                ReadTaskManager.getInstance().onReadTime(readTimer.getSessionTodayDuration(), getBookId2(), readTimer.getTodayDuration());
                checkPopupTrigger(readTimer.curBookTodayReadDurationBeginReport, false);
            }

        }

        // The previous position is stored only after every comparison above has run. A page index
        // of -1 leaves the stored page unchanged, so the next forward test compares against the
        // last real page.
        lastChapterIndex = chapterIndex;
        if (pageIndex != -1) {
            lastPageIndex2 = pageIndex;
        }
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
        if (readTimer.getCurrentDuration() >= 900000L && !NotificationRemindManager.isNotificationEnabled(getContext())) {
            final long showTimeMs = SPHelper.getInstance().getLong("ReadPagePushLeadShowTime", 0L);
            if (System.currentTimeMillis() >= showTimeMs + 86400000L) {
                int count = SPHelper.getInstance().getInt("ReadPagePushLeadShowCount", 0);
                if (count < 3 && APP.isScreenPortrait) {
                    showPushNotifyFloat();
                }
            }
        }
    }

    /**
     * This does nothing until the float layout exists; it hides while the read menu covers it.
     */
    private void refreshFloatLayoutVisibility() {
        if (pointOutLayout == null) {
            return;
        }
        if (isMenuShowing) {
            pointOutLayout.setVisibility(View.GONE);
        } else {
            pointOutLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Landscape, scroll mode and auto-read need the privacy policy agreed. With it agreed true is
     * returned; otherwise the policy reminder shows and false is returned.
     */
    private boolean checkAndShowWindow(int type, String feature) {
        if (MineRely.isAllowPrivacyAndAgreement()) {
            return true;
        }
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            PrimaryReadDialog dialog = new PrimaryReadDialog(activity);
            dialog.setup(true, false);
            dialog.setOnActionListener(readDialogListener);
            dialog.show();
        }
        return false;
    }

    /** The chapter list needs the book opened in the engine. */
    private boolean isChapterListBlocked() {
        return layoutCore == null || !isBookOpened;
    }

    /** The chapter-end gold stage moved on: the reading-gold view shows the new stage. */
    private void onGoldStageChanged() {
        if (goldView != null) {
            goldView.refresh();
        }
    }

    /**
     * When this open is to start listen-and-read, the TTS voice download is checked at once, so
     * the plugin is ready by the time the book has opened and listening starts.
     */
    private void checkAndStartListenRead() {
        if (autoStartListenRead && !isTtsPluginReady()) {
            TTSilentSDownloadManager.getInstance().checkAndDownload();
        }
    }

    /** Whether the server said this book is one of the user's assets (bought), kept in fallbackFlag. */
    public boolean isAssetBook() {
        return fallbackFlag;
    }

    /** Undoes what onPause stopped: held messages may run again and the clock receiver is back. */
    private void prepareOnResume() {
        isMessageLocked = false;
        registerTimeReceiver();
    }

    /**
     * Tells the shelf and the widgets, by local broadcast, whether this book is being read and
     * whether the reader is closing (the counterpart of the status sent in onPause).
     */
    private void updateReadingState(boolean reading, boolean closing) {
        sendReadStatusBroadcast(getBookId2(), reading ? 1 : 0, closing);
    }

    /** Settings changed elsewhere (the settings screen): the engine takes them and the page redraws. */
    private void applySettingChange() {
        if (layoutCore == null) {
            return;
        }
        applyConfigToCore(layoutCore);
        reloadCurrentPage();
    }
}
