/*
 * Drives the app's launch screen. It waits for privacy consent, runs start-up work and per-version
 * settings migration, may show a splash ad, and then leaves for the book shelf or the first-start
 * book pick. Progress is kept in two bit masks: pendingFlags holds the steps this launch must wait
 * for and stateFlags the steps already done. Each finished step posts message 15, and that message
 * leaves the screen once every pending bit is set and the screen is not paused. The usual order is
 * onCreate, then onAttachedToWindow calling preInit, the privacy dialog when needed, doInitApp,
 * the background thread from startInitThread2, and finally the splash result. Resources, theme,
 * class loader, inflater and service calls are routed through the application object.
 */
package com.vellelor.iReader.ui.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.vellelor.iReader.ui.activity.SelectBook.SelectBookActivity;
import com.zalmevel.proxythread.ProxyThread;
import com.torbedor.analytics.ScreenAutoTracker;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.Platform.Collection.behavior.PageLogger;
import com.torbedor.iReader.Platform.Collection.behavior.PrivacyDialogTracker;
import com.torbedor.iReader.Platform.msg.channel.TaskBackupStore;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.adThird.AdThirdManager;
import com.torbedor.iReader.adThird.ClientIpHolder;
import com.torbedor.iReader.adThird.HwAttributionTrack;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.InitTask;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.LaunchStateManager;
import com.torbedor.iReader.app.OAIDHelper;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.manager.DeepLinkRouter;
import com.torbedor.iReader.bookshelf.manager.DefaultReadFiles;
import com.torbedor.iReader.bookshelf.manager.ShelfRecordManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.cloud3.ui.CloudGuidePresenter;
import com.torbedor.iReader.core.softUpdate.SoftUpdateHelper;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.fileDownload.apk.AutoDownloadManager;
import com.torbedor.iReader.guide.GuideConfig;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.CommonProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginClassLoader;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.service.PluginServiceProxy;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.thirdplatform.push.MultiPushAgent;
import com.torbedor.iReader.threadpool.TaskExecutor;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.FissionTools;
import com.torbedor.iReader.tools.FontDownloadChecker;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.AppToast;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.welfare.widget.WelfareAppWidgetHelper;
import com.torbedor.iReader.widget.ShortcutHelper;
import com.torbedor.sls.Sls;
import com.torbedor.widge.widget.WidgetUtil;

import app.calendar.CalendarHelper;
import app.channel.ChannelDao;
import gold.task.GoldTaskManager;
import app.newuser.NewUserDialogHelper;
import app.eyecare.PermissionUtils;
import app.safety2.SafetyReporter;
import reader.statusbar.StatusBarUtil;
import task.TaskOrder;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity implements GlobalObserver.NightChangeObserver, ScreenAutoTracker
{
	public static final String TAG = "WelcomeActivity_DJ";

	public static final String EXTRA_NEED_START_BOOKSHELF = "needStartBookShelf";
	private static final int TIMEOUT_MS = 5000;
	public static final String EVENT_SPLASH = "splash";
	public static final String EVENT_SPLASH_FAIL = "splash_fail";
	public static final String EVENT_FINISH_INIT_APP = "finish_init_app";
	public static final String EVENT_PRIVACY = "privacy";
	public static final String EVENT_INIT = "init";
	public static final String EVENT_START_RESTART = "start_restart";
	public static final String EVENT_RESUME = "resume";
	public static final String EVENT_TOUFANG_BOOK = "toufang_book";
	public static final String EVENT_LAUNCH_SEARCH = "launch_search";
	/**
	 * Bit for the splash step. loadAd adds it to pendingFlags, and stateFlags gets it from message
	 * 22, a failed ad load, a search launch or a toufang launch.
	 */
	private static final int FLAG_SPLASH = 0x02;
	/**
	 * Bit for start-up work. onCreate adds it to pendingFlags, and the init thread sets it in
	 * stateFlags once the target intent is built.
	 */
	private static final int FLAG_INIT_DONE = 0x04;
	/**
	 * Bit for privacy consent. preInit adds it to pendingFlags only when the dialog may be shown,
	 * and either dialog outcome sets it in stateFlags.
	 */
	private static final int FLAG_PRIVACY_DONE = 0x08;
	/**
	 * Static, so it is shared by every instance. onPause sets it and onResume clears it, and
	 * message 15 does nothing while it is true, so the screen is never left from the background.
	 */
	public static boolean isPaused;
	/**
	 * Computed once, when the class is first loaded, not on each launch.
	 */
	public static boolean showGuide = GuideConfig.shouldShowGuide();
	/**
	 * Starts as the incoming intent. The init thread then replaces it with an intent for the shelf
	 * or the book pick, which copies the data, extras and action. Message 15 launches whatever it
	 * holds at that moment.
	 */
	private Intent launchIntent;
	private boolean wasStopped;
	/**
	 * Created in onCreate only for returning users (non-empty lastVersion), so it is null on a
	 * first start.
	 */
	private AdProxy adProxy;
	/**
	 * Either the ad module's view or a WelcomeAdEmpty fallback, and it is used as the content
	 * view. It stays null on a first start, which makes exposeSplash, reportSplashStartType and
	 * hideKeyboard return early.
	 */
	private IAdView splashView;
	private AlertDialog privacyDialog;
	private Thread initThread;
	/**
	 * Set just before the target screen is launched, so a second message 15 or a toufang message
	 * can tell that the launch already happened.
	 */
	private boolean bookShelfStarted;
	private SPHelper prefs;
	/**
	 * Version stored by an earlier run, or an empty string on the first start after install. That
	 * emptiness decides the new-user versus returning-user branches throughout the class.
	 */
	private String lastVersion;
	// flags of the steps already done
	private int stateFlags = 0;
	// flags of the steps that must be done before leaving this page
	private int pendingFlags = 0;
	public Handler handler = new WelcomeHandler(this);
	/**
	 * Set by the migration for versions below 17140056 so that doInitApp also forces a shelf
	 * record merge.
	 */
	private boolean needRefreshShelf = false;
	private CountDownLatch initLatch = new CountDownLatch(1);
	private InitTask initTask = new InitTask();

	/**
	 * After the permission result it removes the announcement view and runs doInitApp 100 ms later
	 * on the handler, then records the result.
	 */
	private PermissionUtils.PermissionCallback splashListener = new PermissionUtils.PermissionCallback()
	{

		@Override
		public void onResult(boolean isGranted)
		{
			PermissionUtils.removeParentAnnounceView();
			handler.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					doInitApp();
				}
			}, 100);
			BehaviorTracker.onPermissionResult(isGranted);
		}
	};

	/**
	 * Ordered checks: a null intent gives the default label, a push intent wins over a link, and
	 * only a known-scheme link with path /readbook gets a link label. Within that path, launchType
	 * "qr" gives the QR label and any value starting with "tf_" is returned as is, so
	 * launchType=tf_abc yields "tf_abc". Every other case falls back to the default label.
	 */
	private String getStartSource(Intent intent)
	{
		if (intent == null)
		{
			return "主动启动";
		}
		if (isPushIntent(intent))
		{
			return "push进行启动";
		}
		if (isSchemeIntent(intent))
		{
			Uri data = intent.getData();
			String path = DeepLinkRouter.getUriPath(data);
			if ("/readbook".equals(path))
			{
				String launchType = DeepLinkRouter.getQueryParam(data, "launchType");
				if ("qr".equals(launchType))
				{
					return "二维码启动";
				}
				if (launchType != null && launchType.startsWith("tf_"))
				{
					return launchType;
				}
				return "链接启动";
			}
		}
		return "主动启动";
	}

	/**
	 * Releases what this instance registered: the splash view, the current-activity slot in APP
	 * (only if it still points here) and the night-mode observer.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cleared so that a message handled after destroy does not see a stale launch.
		bookShelfStarted = false;
		if (splashView != null)
		{
			splashView.onDestroy();
		}
		clearCurrentActivity();
		if (APP.welcomeActivity == this)
		{
			APP.welcomeActivity = null;
		}

		GlobalObserver.getInstance().unRegisterNightChangeObserver(this);
		Util.fix_mLastSrvView_leaked(this);

		// Clear ToastPresenter's mActivity by reflection
		try
		{
			Class toastPresenterClass = Class.forName("android.widget.ToastPresenter");
			toastPresenterClass.newInstance();
			if (null != toastPresenterClass)
			{
				Field field = toastPresenterClass.getClass().getDeclaredField("mActivity");

				field.setAccessible(true);
				field.set(toastPresenterClass, null);

				field.get(toastPresenterClass);
			}
		}
		catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException | InstantiationException e)
		{
		}
	}

	/**
	 * Main start-up work, run on the main thread once privacy has been handled. It starts the SDKs
	 * that are allowed, logs in, applies settings migrations keyed on the stored version, requests
	 * the splash ad for returning users, and then starts the background init thread. Third-party
	 * SDKs, device identifiers and the logging SDK start only when privacy was agreed.
	 */
	private void doInitApp()
	{
		APP.setAutoSendLaunchEvent(this);
		LOG.APM_I(LOG.APM_SCREEN_TAG, " init ");
		// The init thread has already finished, so the only thing left is to re-post the leave
		// check. Repeated calls, such as from checkRestart, cannot run the start-up work twice.
		if ((stateFlags & FLAG_INIT_DONE) == FLAG_INIT_DONE)
		{
			sendInitMessage(EVENT_INIT);
			LOG.APM_E(LOG.APM_SCREEN_TAG, " init do return because finish init app");
			return;
		}

		URL.URL_BASE_H5_THIRD = "https://h5.example";
		APP.initVolcanoEngine(getApplication());

		PrivacyDialogHelper.confirmNetWarn();
		PrivacyDialogHelper.netWarnConfirmed = true;
		boolean privacyAgreed = PrivacyDialogHelper.isPrivacyAgreed();
		// Read once here for the early SDK steps. The second set of ad SDKs further down reads the
		// agreement again.
		if (privacyAgreed)
		{
			LOG.D("sdk_switch_hycoon", "【sdk开关】冷启动同意隐私协议，准备初始化华为、趣盟广告SDK");
			APP.initDJThirdSDKInThread();
		}
		APP.initAPPOnWelcome();
		if (privacyAgreed)
		{
			OAIDHelper.fetcherCertVersion();
		}
		Device.init();
		// 自动登录账号
		Account.getInstance().login(APP.getAppContext(), null);

		// 神策sdk
		SensorsDataHelper.init(this);

		LOG.D("common_reyun", "冷启动请求i账号........");

		// 初始化sls sdk
		if (privacyAgreed)
		{
			Sls.INSTANCE.init(APP.getAppContext());
		}

		// 检查用户状态
		BaseAccountHandler.checkAccountState();

		//三方归因获取imei
		if (privacyAgreed)
		{
			DeviceInfor.fetchTFReportIMEI();
			DeviceInfor.fetchTFReportOAID();
		}

		SensorsTracker.scheduleAscribeChecks();

		NewUserDialogHelper.getInstance().requestNewUserTask();
		// Reported only on a cold start. The init thread clears IreaderApplication.isCreated
		// later, so a later doInitApp in the same process skips this report.
		if (IreaderApplication.isCreated)
		{
			reportColdStart(launchIntent);
		}
		initTask.execute();
		loadPlugins();
		APP.initOnPermission();
		SensorsDataHelper.login2(Account.getInstance().getUserName());

		PrivacyDialogTracker.reportPrivacyDialogState();
		HwAttributionTrack.start();

		if(PrivacyDialogHelper.isPrivacyAgreed()){
			LOG.D("sdk_switch_hycoon", "【sdk开关】冷启动同意隐私协议，准备初始化广告 sdk");
			APP.initDJThirdSDK();
		}else{
			LOG.APM_I(LOG.APM_SCREEN_TAG, " 用户没有同意隐私协议，不执行三方sdk初始化 ");
		}
		// 埋点初始化
		SensorsDataHelper.trackDeviceProfile();
		SensorsDataHelper.trackAppInstall2();

		ClientIpHolder.load();

		TaskExecutor.execute(() -> {
			if (PluginRely.getSPBoolean("key_calendar_setting", CalendarHelper.isCalendarEnabled(APP.getAppContext())))
			{
				PluginRely.requstAndAddCalendarReminder();
			}
		});
		// 拉取广告策略
		if (!TextUtils.isEmpty(lastVersion) && adProxy != null)
		{
			LOG.D("sdk_switch_hycoon", "======= 开屏请求策略 ==========");
			adProxy.loadAdStrategy(Account.getInstance().getUserName(), null);
		}

		GoldHelper.getInstance().pullCfgAndSave();//拉取cfg配置
		GoldTaskManager.getInstance().uploadDefaultTasks();

		LOG.APM_I(LOG.APM_SCREEN_TAG, " 当前用户是 " + (TextUtils.isEmpty(lastVersion) ? "新用户" : "老用户"));
		if (!TextUtils.isEmpty(lastVersion))
		{
			// lastVersion must be numeric text at this point. Integer.parseInt throws
			// NumberFormatException on anything else, and this method does not catch it.
			int iVersion = Integer.parseInt(lastVersion);
			// A stored version that differs from the running one counts as an upgrade. It turns
			// off the fetcher switch, resets the listen-click flag for this version, and reports
			// the previous channel and version name.
			if (lastVersion.equalsIgnoreCase(Device.APP_UPDATE_VERSION) == false)
			{
				/* 版本更新 */
				com.torbedor.iReader.ui.fetcher.FetcherSwitch.set(false);
				SPHelperTemp.getInstance().setBoolean("sp_tts_click_ting_curversion", false);

				PluginRely.setSPBoolean("sp_key_user_has_set_preference", true);

				String channel_id = prefs.getString("dj_channel_id", "");
				String version_name = prefs.getString("dj_version_name", "");
				reportBetaUpgrade(channel_id, version_name);
			}
			else
			{
				// beta 用户回流
				String version_name = prefs.getString("dj_version_name", "");
				if (!TextUtils.isEmpty(version_name) && !version_name.equalsIgnoreCase("2.1.8.2"))
				{
					String channel_id = prefs.getString("dj_channel_id", "");
					reportBetaUpgrade(channel_id, version_name);
					// 已经是升级用户了
					PluginRely.setSPBoolean("sp_key_user_has_set_preference", true);
				}
			}
			// 版本兼容
			if (iVersion < 17118056)
			{
				SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", false);
			}
			else if (iVersion == 17118056)
			{
				boolean value = SPHelper.getInstance().getBoolean("bookshelf_show_type_is_recycler", false);
				SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", value);
			}
			if (iVersion < 17134056)
			{
				ChannelDao.getInstance().delete(null);
				FontDownloadChecker.clear();
			}
			if (iVersion < 17140056)
			{
				if (ConfigMgr.getInstance().getReadConfig().mRead_Theme.name.equals("theme_pager"))
				{

					ConfigMgr.getInstance().getReadConfig().changeThemeTo("theme_pager", ConfigMgr.getInstance().getReadConfig().buildRenderConfig());
					ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
				}
				// Forces a shelf record merge after the tourist check below.
				needRefreshShelf = true;
				TaskOrder.reset();
				String path = FontDownloadChecker.getFontPath();
				// Falls back to the system font when no stored font path exists, the file is
				// missing, or the path lacks the expected package segment.
				if (path == null || !FILE.isExist(path) || !path.contains("com.dorvadex.ddRead"))
				{
					new ConfigChanger().fontFamilyTo("系统默认", "系统默认", 0);
				}
			}

			if (iVersion < 17404056)
			{
				TaskBackupStore.getInstance().deleteBackup(String.valueOf(8));
			}

			if (iVersion < 20055056)
			{
				SharedPreferences spf = APP.getAppContext().getSharedPreferences("ReadSetting", APP.getPreferenceMode());
				if (spf != null)
				{
					// -1000 acts as the "never stored" marker for TTSMode. Only in that case is a
					// stored online voice key of "4114" reset.
					int ttsMode = spf.getInt("TTSMode", -1000);
					if (ttsMode == -1000)
					{
						String ttsKey = ConfigMgr.getInstance().getReadConfig().mTTSVoiceL;
						if (!TextUtils.isEmpty(ttsKey) && ttsKey.equals("4114"))
						{
							ConfigMgr.getInstance().getReadConfig().changeTTSVoiceOnlineTo("##_##_##");
							ConfigMgr.getInstance().getReadConfig().changeTTSVoiceNameOnlineTo("");

						}
					}
				}
			}

			if (iVersion < 20075056)
			{
				ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(3);
			}
		}
		else
		{
			// 安装后首次启动。
			ConfigMgr.getInstance().getReadConfig().changeThemeTo(DefaultReadFiles.getDefaultTheme(), ConfigMgr.getInstance().getReadConfig().buildRenderConfig());
			ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);

			if (prefs != null)
			{
				prefs.setLong("dejian_version_first_start_time", Util.getServerTimeOrPhoneTime());
			}

			SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", false);
			reportBetaUpgrade(null, null);
		}
		// Stored as true only for returning users.
		prefs.setBoolean("HAS_STARTED_APP", !TextUtils.isEmpty(lastVersion));
		// The splash ad is attempted only for returning users. Because loadAd is the only place
		// that adds FLAG_SPLASH to pendingFlags, a first start never waits for a splash.
		if (!TextUtils.isEmpty(lastVersion))
		{
			loadAd("");
		}

		ShelfRecordManager.getInstance().checkTouristOnStart();
		if (needRefreshShelf)
		{
			ShelfRecordManager.getInstance().forceMergeShelfRecords();
		}

		ShelfRecordManager.getInstance().downloadFromServer(false);

		TaskExecutor.execute(() -> {
			Util.isMIUI();
			Util.isFlyme();
		});
		DBAdapter.getInstance().fixIsExistInBookShelf();
		DBAdapter.getInstance().patchDeleteRecordByBookId(0);
		// Marks start-up as run, then hands the rest to the background thread. That thread sets
		// FLAG_INIT_DONE and posts the leave check.
		APP.hasExcuteWelcomeInit = true;
		startInitThread2();
		com.torbedor.iReader.tools.StartupTools.afterWelcomeInit();
	}

	/**
	 * True only for an ACTION_MAIN intent that carries CATEGORY_LAUNCHER. A null intent gives an
	 * empty action and returns false.
	 */
	private boolean isLauncherIntent(Intent intent)
	{
		String action = intent == null ? "" : intent.getAction();
		Set<String> categories = intent == null ? null : intent.getCategories();
		return !StringUtil.isEmpty(action) && action.equals(Intent.ACTION_MAIN) && categories != null && categories.contains(Intent.CATEGORY_LAUNCHER);
	}

	/**
	 * Each of the three plugins is loaded and its dex pre-loaded only if PluginManager reports it
	 * as not loaded yet, so repeat calls skip plugins that are already loaded.
	 */
	private void loadPlugins()
	{
		if (!PluginManager.isLoaded("pluginwebdiff_djbookstore"))
		{
			PluginManager.loadDiffPlugin("pluginwebdiff_djbookstore");
			PluginManager.preLoadDexFile("pluginwebdiff_djbookstore");
		}
		if (!PluginManager.isLoaded("pluginwebdiff_djcommon"))
		{
			PluginManager.loadDiffPlugin("pluginwebdiff_djcommon");
			PluginManager.preLoadDexFile("pluginwebdiff_djcommon");
		}
		if (!PluginManager.isLoaded("pluginwebdiff_dj_component_ui"))
		{
			PluginManager.loadDiffPlugin("pluginwebdiff_dj_component_ui");
			PluginManager.preLoadDexFile("pluginwebdiff_dj_component_ui");
		}


	}

	private void initStatusBarHeight()
	{
		try
		{
			// Measured once. A non-zero header height means the values are already cached, and any
			// failure just leaves them as they were.
			if (IMenu.MENU_HEAD_HEI == 0)
			{
				IMenu.MENU_HEAD_HEI = Util.getStatusBarHeight();
				IMenu.MENU_FOOT_HEI = Util.getBottomStatusHeight(this);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * True when every pending bit is also a done bit. For example, pending 0x06 (init and splash)
	 * with done 0x04 gives 0x04 & 0x06 = 0x04, which is not 0x06, so the screen waits. Once
	 * message 22 makes done 0x06, the check passes.
	 */
	private boolean areFlagsSet()
	{
		return ((stateFlags & pendingFlags) == pendingFlags);
	}

	/**
	 * The four brand-specific push actions count as push. For any other action, or no action at
	 * all, the "fromPush" extra decides.
	 */
	private boolean isPushIntent(Intent intent)
	{
		if (intent == null)
		{
			return false;
		}
		String action = intent.getAction();
		if (action == null)
		{
			return intent.getBooleanExtra("fromPush", false);
		}
		switch (action)
		{
			case "com.torbedor.iReader.dj.push.huawei":
			case "com.torbedor.iReader.dj.push.oppo":
			case "com.torbedor.iReader.dj.push.vivo":
			case "com.torbedor.iReader.dj.push.xiaomi":
				return true;
			default:
				return intent.getBooleanExtra("fromPush", false);
		}
	}

	/**
	 * A link counts only when the intent data has a non-empty scheme that DeepLinkRouter
	 * recognises.
	 */
	private boolean isSchemeIntent(Intent intent)
	{
		if (intent != null)
		{
			Uri data = intent.getData();
			if (data != null)
			{
				String scheme = data.getScheme();
				if (!TextUtils.isEmpty(scheme))
				{
					return DeepLinkRouter.isKnownScheme(scheme);
				}
			}
		}
		return false;
	}

	private boolean hasLauncherCategory(Intent intent)
	{
		return intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER);
	}

	/**
	 * An app-opening push is a "fromPush" intent whose "action" string extra equals "3". onCreate
	 * uses it to close this screen when the app is already in the foreground.
	 */
	private boolean isOpenAppPush()
	{
		Intent intent = getIntent();
		if (intent == null)
		{
			return false;
		}
		boolean isFromPush = intent.getBooleanExtra("fromPush", false);
		if (!isFromPush)
			return false;
		String action = intent.getStringExtra("action");
		return String.valueOf(3).equals(action);
	}

	/**
	 * Decides whether a splash ad may be shown for a returning user. When it may, FLAG_SPLASH
	 * becomes pending and the ad is requested. When it may not, the reason code is sent to the ad
	 * view. The isLauncherFlag text is only appended to and is never read.
	 */
	private void loadAd(String isLauncherFlag)
	{
		LOG.APM_I(LOG.APM_SCREEN_TAG, " loadAd ");
		isLauncherFlag += "1,";
		reportSplashStartType();

		boolean isLauncherFlag2 = isLauncherIntent(launchIntent);
		boolean isShowAd = AdUtil.isShowAd(adProxy, "SCREEN");

		isLauncherFlag += "2,";
		boolean canShowScreenAd = WidgetUtil.isCanShowScreenAd(launchIntent);
		// By operator precedence this is ((launcher and not a link) or a widget launch) and the ad
		// is allowed and ads are not blocked. A widget launch can therefore show the splash even
		// when it is not a launcher intent.
		boolean enableSplash = (isLauncherFlag2 && !isSchemeIntent(launchIntent)
				|| canShowScreenAd)
				&& isShowAd
				&& !AdThirdManager.INSTANCE.isAdBlocked();

		// push launches of this channel show no splash ad
		boolean shouldSkipAd = isPushIntent(launchIntent)
				&& "124008".contains(PluginRely.getChannelId());
		// Push launches for the listed channel never get a splash, whatever else allowed it.
		if (shouldSkipAd)
		{
			enableSplash = false;
		}
		LOG.APM_I(LOG.APM_SCREEN_TAG, "enableSplash:" + enableSplash + ",isLauncherFlag:" + isLauncherFlag2 + ",isShowAd:" + isShowAd
				+ ",isFromScheme:" + isSchemeIntent(launchIntent));
		if (enableSplash)
		{
			pendingFlags |= FLAG_SPLASH;
			LOG.D("sdk_switch_hycoon", "======= 开屏请求广告 ==========");

			loadSplashAd();
			isLauncherFlag += "3,";

			if (canShowScreenAd)
			{
				WidgetUtil.updateWidgetLoadTime();
			}
		}
		else if (splashView != null)
		{
			String errorCode = "";
			if (shouldSkipAd)
			{
				errorCode = "10100";
			}
			else if (!isShowAd)
			{
				errorCode = "10102";
			}
			else if (isLauncherFlag2 && !isSchemeIntent(launchIntent))
			{
				// 非异常启动
			}
			else if (!isLauncherFlag2)
			{
				errorCode = "10103";
			}
			else if (isSchemeIntent(launchIntent))
			{
				errorCode = "10104";
			}
			Bundle bundle = new Bundle();
			bundle.putString("transact_command", "command_report_enable_splash");
			bundle.putString("param_report_enable_splash_error_code", errorCode);
			bundle.putString("params_splash_start_type", getStartSource(launchIntent));
			splashView.transact(bundle, null);
			LOG.APM_I(LOG.APM_SCREEN_TAG, "开屏异常码： " + errorCode);
			isLauncherFlag += "4,";
		}
		// Every real ad view gets entry code 10000, whether or not the splash was enabled.
		// WelcomeAdEmpty is skipped.
		if (!(splashView instanceof WelcomeAdEmpty))
		{
			Bundle bundle = new Bundle();
			bundle.putString("transact_command",
					"command_report_enable_splash");
			bundle.putString("param_report_enable_splash_error_code", "10000");
			bundle.putString("params_splash_start_type", getStartSource(launchIntent));
			splashView.transact(bundle, null);
			isLauncherFlag += "5,";
		}
		LOG.APM_I(LOG.APM_SCREEN_TAG, "开屏逻辑入口码： 10000");
	}

	private void log(String msg)
	{
		LOG.I(TAG, msg);
	}

	/**
	 * Sends the start event with its source and, for pushes, the channel, type and id. It then
	 * sends the screen event with the user type (0 for a first start) and the container type (0
	 * for the empty fallback). Any JSON or extras failure is caught, so reporting never breaks
	 * start-up.
	 */
	private void reportStartEvents(Intent intent)
	{
		try
		{
			JSONObject properties = new JSONObject();

			if (isPushIntent(intent))
			{
				// 如果是push跳转，
				Bundle extras = intent.getExtras();
				String pushChannel;
				String pushId;
				String pushType;

				// A missing or malformed "data" extra gives an empty object, so the optString
				// fallbacks below return empty strings instead of throwing.
				JSONObject pushInfo;
				try
				{
					pushInfo = new JSONObject(extras.getString("data"));
				}
				catch (Exception e)
				{
					pushInfo = new JSONObject();
				}

				pushChannel = extras.getString("pushChannel");
				pushId = extras.getString("pushId");
				pushType = extras.getString("pushType");

				if (TextUtils.isEmpty(pushChannel))
				{
					pushChannel = pushInfo.optString("pushChannel");
				}

				// pushType is replaced by the payload's value only when pushChannel is still empty
				// after its own fallback.
				if (TextUtils.isEmpty(pushChannel))
				{
					pushType = pushInfo.optString("pushType");
				}

				properties.put("start_source", "push进行启动");
				properties.put("push_channel", pushChannel);
				properties.put("push_type", pushType);
				properties.put("push_id", pushId);

			}
			else if (isSchemeIntent(intent))
			{
				DeepLinkRouter.putStartSource(properties, intent);
			}
			else
			{
				properties.put("start_source", "主动启动");
			}

			MineRely.sensorsTrack("app_start", properties);

			// 埋点app 屏上报
			JSONObject appScreenProperties = new JSONObject();
			String userType = TextUtils.isEmpty(lastVersion) ? "0" : "1";
			String containerType = (splashView instanceof WelcomeAdEmpty) ? "0" : "1";
			appScreenProperties.put("user_type", userType);
			appScreenProperties.put("container_type", containerType);
			appScreenProperties.put("start_type", "0");
			MineRely.sensorsTrack("app_screen", appScreenProperties);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Handles agreement in the first dialog: it records the click, starts push, page logging, ads,
	 * safety checks and fission, then marks privacy done. The final preInit now finds the bit set
	 * and goes on to doInitApp.
	 */
	private void onPrivacyAgreed(String mode)
	{
		reportPrivacyClick("新隐私协议弹窗", "新隐私协议弹窗", mode);
		PrivacyDialogHelper.onPrivacyAgreed();
		MultiPushAgent.getInstance().register(APP.getAppContext());
		PageLogger.init(IreaderApplication.getInstance());

		AdUtil.agreePrivacy();

		SafetyReporter.checkSafety();
		FissionTools.INSTANCE.init();
		stateFlags |= FLAG_PRIVACY_DONE;
		sendInitMessage(EVENT_PRIVACY);
		preInit();
	}

	/**
	 * Shows the first privacy dialog unless the activity is finishing. If that dialog is refused,
	 * it shows a second dialog. Both paths end in preInit, which then sees privacy as done.
	 */
	private void showPrivacyDialog()
	{
		try
		{
			if (PluginRely.isDebuggable())
			{
				log("preConfirmAgreementAndPrivacy");
			}

			if (!isFinishing())
			{
				APP.alertPrivacyDialogTime = System.currentTimeMillis();
				privacyDialog = PrivacyDialogHelper.showPrivacyOrRetry(this, PrivacyDialogHelper.privacyRetryShown, new IDefaultFooterListener()
				{
					@Override
					public void onEvent(int type, Object data)
					{
						SPHelper.getInstance().setInt(CONSTANT.SP_NEED_UPLOAD_PRIVACY_EVENT, type);
						// Type 11 is the agree result. Agreement is posted to the handler instead
						// of handled inside the dialog callback.
						if (type == 11)
						{
							postPrivacyAgreed("同意");
						}
						else
						{
							// second dialog after the user disagreed
							privacyDialog = PrivacyDialogHelper.showPrivacyOrRetry(WelcomeActivity.this, true, new IDefaultFooterListener()
							{
								@Override
								public void onEvent(
										int type,
										Object data)
								{
									if (type == 11)
									{
										reportPrivacyClick("不同意隐私协议后弹框", "不同意隐私协议后弹框", "同意");
										PrivacyDialogHelper.onPrivacyAgreed();
										FissionTools.INSTANCE.init();
										MultiPushAgent.getInstance().register(APP.getAppContext());
										PageLogger.init(IreaderApplication.getInstance());

										AdUtil.agreePrivacy();

										SafetyReporter.checkSafety();
									}
									else
									{
										reportPrivacyClick("不同意隐私协议后弹框", "不同意隐私协议后弹框", "拒绝");
										PrivacyDialogHelper.recordPrivacyDisagree();
									}

									// Agreeing and refusing the second dialog both mark privacy
									// done, so start-up continues either way. Only the agree
									// branch starts the privacy-gated services.
									stateFlags |= FLAG_PRIVACY_DONE;
									sendInitMessage(EVENT_PRIVACY);
									preInit();
								}
							});
							reportPrivacyClick("新隐私协议弹窗", "新隐私协议弹窗", "不同意");
							reportPrivacyExpose("不同意隐私协议后弹框");
						}
					}
				});
				reportPrivacyExpose("新隐私协议弹窗");
			}
		}
		catch (Exception e)
		{
			CrashHandler.throwCustomCrash("BADTOKENEXCEPTION_CRASH", e);
			e.printStackTrace();
			if (PluginRely.isDebuggable())
			{
				log("preConfirmAgreementAndPrivacy:catch");
			}
			SPHelper.getInstance().setInt(CONSTANT.SP_NEED_UPLOAD_PRIVACY_EVENT, 11);
			postPrivacyAgreed("同意");
		}
	}

	/**
	 * Entry point for start-up, called from onAttachedToWindow, from checkRestart and after each
	 * privacy decision. If the dialog is required and not yet answered, it shows the dialog,
	 * unless one is already on screen. Otherwise it runs doInitApp.
	 */
	private void preInit()
	{
		LOG.APM_I(LOG.APM_SCREEN_TAG, " preInit ");

		// Once the dialog may be shown, privacy becomes a pending step that must finish before the
		// screen can be left.
		if (PrivacyDialogHelper.canShowPrivacyDialog())
		{
			PrivacyDialogHelper.setUserDelayAgree(false);
			pendingFlags |= FLAG_PRIVACY_DONE;
		}
		if ((pendingFlags & FLAG_PRIVACY_DONE) == FLAG_PRIVACY_DONE && (stateFlags & FLAG_PRIVACY_DONE) != FLAG_PRIVACY_DONE)
		{
			boolean dialogCtrShowing = privacyDialog != null && privacyDialog.isShowing();
			if (dialogCtrShowing)
			{
				LOG.APM_E(LOG.APM_SCREEN_TAG, " preInit do return because dialogCtr is showing ");
				return;
			}
			// On this brand the keyboard is hidden first and the dialog is shown 300 ms later. The
			// delayed task checks again whether a dialog appeared in the meantime.
			boolean mIsXiaoMi = Build.BRAND.equalsIgnoreCase("xiaomi");
			if (mIsXiaoMi)
			{
				hideKeyboard();
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						boolean dialogCtrShowing = privacyDialog != null && privacyDialog.isShowing();
						if (dialogCtrShowing)
						{
							LOG.APM_E(LOG.APM_SCREEN_TAG, " xiaomi preInit do return because dialogCtr is showing ");
							return;
						}
						showPrivacyDialog();
						LOG.APM_E(LOG.APM_SCREEN_TAG, " xiaomi preInit do return because show dialogCtr ");
					}
				}, 300);
			}
			else
			{
				boolean showing = privacyDialog != null && privacyDialog.isShowing();
				if (showing)
				{
					LOG.APM_E(LOG.APM_SCREEN_TAG, " preInit do return because dialogCtr is showing ");
					return;
				}
				showPrivacyDialog();
				LOG.APM_E(LOG.APM_SCREEN_TAG, " preInit do return because show dialogCtr ");
			}
		}
		else
		{
			// Reached when privacy is not required or is already done, which includes the second
			// preInit call made right after a dialog decision.
			doInitApp();
		}
	}

	public boolean isStopped()
	{
		return wasStopped;
	}

	/** Same as isStopped: whether the screen was stopped (and not started again). */
	public boolean isActivityStopped()
	{
		return wasStopped;
	}

	/**
	 * Search launch: marks the splash step done so it does not hold the screen, puts the keyword
	 * and source on the launch intent, and re-checks whether the screen can be left.
	 */
	public void launchSearch(String keyword, int jumpSource)
	{
		stateFlags |= FLAG_SPLASH;
		if (launchIntent != null)
		{
			launchIntent.putExtra(EVENT_LAUNCH_SEARCH, true);
			launchIntent.putExtra("jumpSource", jumpSource);
			launchIntent.putExtra("search_key", keyword);
		}
		sendInitMessage(EVENT_LAUNCH_SEARCH);
	}

	/**
	 * Tells the ad view that its position was exposed, along with the start source. It is a no-op
	 * for first-start users, who have no view.
	 */
	private void exposeSplash()
	{
		if (splashView == null)
		{
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putString("transact_command",
				"command_report_expose_position");
		bundle.putString("params_splash_start_type", getStartSource(launchIntent));
		splashView.transact(bundle, null);

	}

	/**
	 * True when an existing task was brought to front by a launcher intent. onCreate then finishes
	 * straight away and leaves that task's screens as they are.
	 */
	public boolean needFinishOnCreate()
	{
		return getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0
				&& isLauncherIntent(getIntent());
	}

	/**
	 * Runs on the main thread for messages from the handler and from the ad view. Code 2 shows a
	 * toast, 15 attempts to leave the screen, 22 marks the splash finished, and 187 handles a
	 * toufang launch.
	 */
	protected void handleWelcomeMessage(Message msg)
	{
		switch (msg.what)
		{
			case 2:
				AppToast.show((String) msg.obj);
				break;
			// Leaves only when all pending steps are done and the screen is resumed. A screen that
			// is not the task root and has no launch data just finishes.
			case 15: // all init steps may be done
			{
				if (!areFlagsSet())
				{
					return;
				}
				if (isPaused)
				{
					return;
				}
				if (!isTaskRoot() && launchIntent != null && launchIntent.getData() == null)
				{
					finish();
					return;
				}

				// launchIntent is non-null on this path, so LaunchStateManager opens the screen
				// that the init thread built. A repeated start is reported first.
				if (launchIntent != null)
				{
					if (bookShelfStarted)
					{
						// report a repeated start of the book shelf
						JSONObject properties = new JSONObject();
						try
						{
							properties.put("event", "启动时重复打开ActivityBookShelf");
							properties.put("intent", launchIntent.toURI());
						}
						catch (Exception e)
						{

						}
						MineRely.sensorsTrack("android_event", properties);
					}
					bookShelfStarted = true;
					LaunchStateManager.launch(this, launchIntent);
					overridePendingTransition(0, 0);
				}
				else
				{
					bookShelfStarted = true;
					Intent intent = new Intent(this, ActivityBookShelf.class);
					intent.putExtra("fromActivityWeb", true);
					startActivity(intent);
					Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
				}
				// The screen stays open behind the book pick on a first start and finishes for any
				// other target.
				if (!"com.vellelor.iReader.ui.activity.SelectBook.SelectBookActivity".equals(launchIntent.getComponent().getClassName()))
				{
					finish();
				}
				break;
			}
			// The ad view reports that the splash is over. Setting the bit and re-posting 15 lets
			// the screen leave if init is also done.
			case 22:
				stateFlags |= FLAG_SPLASH;
				sendInitMessage(EVENT_SPLASH);
				break;
			// When the shelf is already started, the toufang launch is only reported and cleared.
			// Otherwise the splash bit is set, the intent is tagged, and the leave check runs.
			case 187:
				if (AppConfig.hasToufang())
				{
					if (bookShelfStarted)
					{
						SensorsDataHelper.noopLaunchTrack(1, 4, "sucess", "", String.valueOf(AppConfig.toufangId), 1);
						AppConfig.clearToufang();
					}
					else
					{
						stateFlags |= FLAG_SPLASH;
						if (launchIntent != null)
						{
							launchIntent.putExtra("TOUFANG_WELCOME", true);
						}
						sendInitMessage(EVENT_TOUFANG_BOOK);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Stores 1 for agree and 2 for anything else, under two keys per dialog. Unknown dialog names
	 * store nothing.
	 */
	private void reportPrivacyClick(String dialogName, String pageName, String result)
	{
		if ("新隐私协议弹窗".equals(dialogName))
		{
			SPHelper.getInstance().setInt("privacy_dialog_one_click", "同意".equals(result) ? 1 : 2);
			SPHelper.getInstance().setInt("be_privacy_dialog_one_click", "同意".equals(result) ? 1 : 2);
		}
		else if ("不同意隐私协议后弹框".equals(dialogName))
		{
			SPHelper.getInstance().setInt("privacy_dialog_two_click", "同意".equals(result) ? 1 : 2);
			SPHelper.getInstance().setInt("be_privacy_dialog_two_click", "同意".equals(result) ? 1 : 2);
		}
	}

	/**
	 * Before the base context is attached, asks Util to point its outer context at this activity
	 * and its mResources fields at the application's resources. The same resources are cached for
	 * getTheme.
	 */
	@Override
	protected void attachBaseContext(Context newBase)
	{
		Util.setField(newBase, "mOuterContext", this);
		Util.setFieldAllClass(newBase, "mResources", IreaderApplication.getInstance().getResources());
		Util.setFieldAllClass(this, "mResources", IreaderApplication.getInstance().getResources());
		cachedResources = IreaderApplication.getInstance().getResources();
		super.attachBaseContext(newBase);
	}

	protected void checkDownloadedBooks()
	{
		FileDownloadManager.getInstance().checkBookAndDeleteRecord();
	}

	/**
	 * Service calls are passed through PluginServiceProxy.wrap before reaching the platform.
	 */
	@Override
	public boolean bindService(Intent service, ServiceConnection serviceConnection, int flags)
	{
		return super.bindService(PluginServiceProxy.wrap(this, service), serviceConnection, flags);
	}

	/**
	 * Removes any queued message 15 and puts one at the front of the queue, so bursts of finished
	 * steps lead to a single leave check that runs before other queued messages.
	 */
	private void sendInitMessage(String from)
	{
		Message message = Message.obtain();
		message.what = 15;
		handler.removeMessages(15);
		handler.sendMessageAtFrontOfQueue(message);
	}

	/**
	 * Back presses are consumed and ignored on this screen. Every other key goes to the normal
	 * dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		int keyCode = event.getKeyCode();
		return ((keyCode == KeyEvent.KEYCODE_BACK)) || super.dispatchKeyEvent(event);
	}

	private void setCurrentActivity()
	{
		APP.setCurrActivity(this);
		APP.welcomeActivity = this;
	}

	/**
	 * Opens the shelf from the application context unless it is already alive, then finishes any
	 * recorded welcome screen. The handler calls it when message 15 arrives after this activity
	 * was collected.
	 */
	protected static void openBookShelf()
	{
		boolean alive = ActivityBookShelf.isBookShelfAlive;
		if (alive)
		{
			return;
		}
		Intent intent = new Intent(APP.getAppContext(), ActivityBookShelf.class);
		APP.getAppContext().startActivity(intent);
		Activity welcomeActivity = APP.welcomeActivity;
		if (welcomeActivity != null)
		{
			welcomeActivity.finish();
			APP.welcomeActivity = null;
		}
	}

	@Override
	public Context getApplicationContext()
	{
		return IreaderApplication.getInstance();
	}

	/**
	 * Looks up the base context's mClassLoader field once, and caches a null result too. On each
	 * call it resets that field to the application loader when it holds a different non-null
	 * loader. Errors are ignored, and the application loader is always returned.
	 */
	@Override
	public ClassLoader getClassLoader()
	{
		if (!classLoaderResolved)
		{
			classLoaderField = Util.getFieldInClass(getBaseContext().getClass(), "mClassLoader");
			classLoaderResolved = true;
		}
		if (classLoaderField != null)
		{
			try
			{
				Object pluginLoader = classLoaderField.get(getBaseContext());
				if (pluginLoader != null && pluginLoader != IreaderApplication.getInstance().getClassLoader())
					classLoaderField.set(getBaseContext(), IreaderApplication.getInstance().getClassLoader());
			}
			catch (Throwable e)
			{

			}
		}
		return IreaderApplication.getInstance().getClassLoader();
	}

	/**
	 * Screen name and title for auto-tracking both use the launcher page string. It returns null
	 * if building the object throws.
	 */
	@Override
	public JSONObject getTrackProperties() throws JSONException
	{
		JSONObject pros = null;
		try
		{
			pros = new JSONObject();
			pros.put("$screen_name", getString(R.string.activity_launcher_page));
			pros.put("$title", getString(R.string.activity_launcher_page));
			return pros;
		}
		catch (Exception e)
		{
		}

		return null;
	}

	/**
	 * Runs on the task executor and reports a cold start as push, link or other, using the same
	 * checks as getStartSource.
	 */
	public void reportColdStart(final Intent intent)
	{
		TaskExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				if (isPushIntent(intent))
				{
					SensorsTracker.trackAppInit("cold", "push");
				}
				else if (isSchemeIntent(intent))
				{
					SensorsTracker.trackAppInit("cold", "link");
				}
				else
				{
					SensorsTracker.trackAppInit("cold", "other");
				}
			}
		});
	}

	/**
	 * Always returns the application's resources. When the activity's own resources differ, Util
	 * rewrites the mResources fields on the base context and on this activity.
	 */
	@Override
	public Resources getResources()
	{
		Resources resources = IreaderApplication.getInstance().getResources();
		if (super.getResources() != resources)
		{
			Util.setFieldAllClass(getBaseContext(), "mResources", resources);
			Util.setFieldAllClass(this, "mResources", resources);
		}
		if (getClassLoader().getClass() == PluginClassLoader.class)
		{
			resources.getClass();
		}
		return resources;
	}

	public Handler getHandler()
	{
		return handler;
	}

	/**
	 * Layout inflater requests get the base inflater with its mContext field set to this activity
	 * through Util. Every other service comes from the platform.
	 */
	@Override
	public Object getSystemService(String name)
	{
		if (Context.LAYOUT_INFLATER_SERVICE.equals(name))
		{
			LayoutInflater layoutInflater = (LayoutInflater) super.getSystemService(name);
			layoutInflater.cloneInContext(this);
			Util.setField(layoutInflater, "mContext", this);
			return layoutInflater;
		}

		return super.getSystemService(name);
	}

	/**
	 * Start-up begins here instead of in onCreate, once the window is attached, so the privacy
	 * dialog has a window to show in. The time taken is printed.
	 */
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		long l1 = SystemClock.elapsedRealtime();
		preInit();
		long l2 = SystemClock.elapsedRealtime();
		System.out.println("PerfLOG attachedToWindow:" + (l2 - l1));

	}

	/**
	 * Closes itself early for an app-opening push while the app is in the foreground, or for a
	 * launcher intent that brought an existing task to front. Otherwise it reads the stored
	 * version, builds the splash view for returning users and records the launch intent. It then
	 * makes FLAG_INIT_DONE a pending step.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.WelcomeActivity","onCreate", true);
		super.onCreate(savedInstanceState);
		LOG.APM_I(LOG.APM_SCREEN_TAG, " onCreate ");
		// The push click is still reported before finishing, so the tap is counted even though
		// this screen closes at once.
		if (Util.isAppOnForeground() && isOpenAppPush())
		{
			//APP 处于前台，且被 推送事件唤起，应该关闭当前 闪屏页，留下已经在前台的activity
			//进行上报
			Intent currentIntent = getIntent();
			Bundle extras2 = currentIntent.getExtras();
			if (extras2 != null)
			{
				String pushId = extras2.getString("pushId");
				String pushType = extras2.getString("pushType");
				String pushTitle = extras2.getString("pushTitle");
				String pushContent = extras2.getString("pushContent");

				HashMap<String, String> paramsDj = new HashMap<>();
				paramsDj.put("action", "click");
				paramsDj.put("push_type", pushType);
				paramsDj.put("push_id", pushId);
				paramsDj.put("title", pushTitle);
				paramsDj.put("subtitle", pushContent);
				BEvent.pushEvent(paramsDj);
			}
			LOG.APM_E(LOG.APM_SCREEN_TAG, " onCreate do finish because isAppOnForeground and isOpenAppPush");
			finish();
			ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.WelcomeActivity","onCreate", false);
			return;
		}
		if (needFinishOnCreate())
		{
			LOG.APM_E(LOG.APM_SCREEN_TAG, " onCreate do finish because needFinishOnCreate");
			finish();
			ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.WelcomeActivity","onCreate", false);
			return;
		}

		com.torbedor.iReader.tools.WelcomePreparer.prepare();
		ShowAdActivity.lastShowTime = System.currentTimeMillis();
		setCurrentActivity();

		prefs = SPHelper.getInstance();
		// The stored version is read before anything else so that the ad plugin, the splash view
		// and the default files can branch on new versus returning user.
		lastVersion = prefs.getString("iReader_version", "");
		AdThirdManager.INSTANCE.setLastVersion(lastVersion);
		if (!TextUtils.isEmpty(lastVersion))
		{
			//安装广告插件
			PluginManager.installAdPlugin("[冷]");
			long l1 = SystemClock.elapsedRealtime();
			adProxy = ProxyFactory.createProxy(AdProxy.class);
			long l2 = SystemClock.elapsedRealtime();
			System.out.println("PerfLOG createAdP:" + (l2 - l1));
			LOG.APM_I(LOG.APM_SCREEN_TAG, " mAdProxy " + (adProxy != null ? adProxy.getModuleId() : "NULL"));

			if (adProxy != null)
			{
				splashView = adProxy.getAdView(this, handler, "SCREEN");
			}
			// Anything that is not a View, including null from a missing proxy, is replaced with
			// the empty container so that setContentView can cast it.
			if (!(splashView instanceof View))
			{
				splashView = new WelcomeAdEmpty(this, handler);
			}
		}
		LOG.APM_I(LOG.APM_SCREEN_TAG, " 容器类型 " + (splashView instanceof WelcomeAdEmpty ? " 普通容器 " : " 广告容器 "));
		hideKeyboard();

		// First-start users get no content view set here.
		if (!TextUtils.isEmpty(lastVersion))
		{
			if (splashView instanceof WelcomeAdEmpty) ((WelcomeAdEmpty) splashView).startNightAnim();
			//广告插件
			setContentView((View) splashView);
		}

		wasStopped = false;
		launchIntent = getIntent();
		clearWelfareCache();
		// For first-start users exposeSplash runs on the executor, but splashView is still null
		// for them, so it returns at once.
		if (TextUtils.isEmpty(lastVersion))
		{
			DefaultReadFiles.initForNewUser();
			TaskExecutor.execute(new Runnable()
			{
				@Override
				public void run()
				{

					exposeSplash();
				}
			});
		}
		else
		{
			DefaultReadFiles.initForOldUser();
			exposeSplash();
		}
		// From here on, the screen cannot be left until the init thread sets FLAG_INIT_DONE.
		pendingFlags |= FLAG_INIT_DONE;
		StatusBarUtil.setLightStatusBar(this,true);
		GlobalObserver.getInstance().registerNightChangeObserver(this);
		//快捷方式
		ShortcutHelper.setDefaultShortcuts();
		ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.WelcomeActivity","onCreate", false);
	}

	/**
	 * Only the empty container reacts to night mode, by replaying its night animation.
	 */
	@Override
	public void onNightChanged()
	{
		if (splashView instanceof WelcomeAdEmpty) ((WelcomeAdEmpty) splashView).startNightAnim();
	}

	/**
	 * Besides the pause flag, it caches the status bar and bottom bar heights once and forwards
	 * the pause to the splash view.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		isPaused = true;
		initStatusBarHeight();
		if (splashView != null)
		{
			AdUtil.setLifecycle(splashView, "lifecycle_on_pause");
		}
	}

	@Override
	protected void onPostResume()
	{
		super.onPostResume();
		com.torbedor.iReader.read.util.ResumeHelper.onPostResume();
	}

	@Override
	protected void onRestart()
	{
		ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.WelcomeActivity","onRestart", true);
		super.onRestart();
		setCurrentActivity();
		hideKeyboard();
		// checkRestart runs in both onRestart and onStart, but it clears wasStopped on its first
		// pass, so the second call does nothing.
		checkRestart();
		ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.WelcomeActivity","onRestart", false);
	}

	@Override
	protected void onResume()
	{
		ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.WelcomeActivity","onResume", true);
		super.onResume();
		setCurrentActivity();

		isPaused = false;
		if (splashView != null)
		{
			AdUtil.setLifecycle(splashView, "lifecycle_on_resume");
		}
		// Re-posts the leave check on every resume, because message 15 returns without action
		// while the screen is paused.
		sendInitMessage(EVENT_RESUME);
		ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.WelcomeActivity","onResume", false);
	}

	@Override
	protected void onStart()
	{
		ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.WelcomeActivity","onStart", true);
		super.onStart();
		LOG.APM_I(LOG.APM_SCREEN_TAG, " onStart ");
		setCurrentActivity();
		checkRestart();
		ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.WelcomeActivity","onStart", false);
	}

	/**
	 * The first stop in the process reports the toufang cold start with result -2, and
	 * APP.hasTFLaunch keeps it from being sent again.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		wasStopped = true;
		if (!APP.hasTFLaunch)
		{
			APP.hasTFLaunch = true;
			SensorsDataHelper.trackLaunchResult("task_toufang_cold_start", -2, "", "", "", null);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.WelcomeActivity","onWindowFocusChanged", true);
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && Build.VERSION.SDK_INT >= 21)
		{
			SystemBarUtil.setDefaultNavigationBarColor(getWindow().getNavigationBarColor());
		}
	}

	@Override
	public void startActivity(Intent intent)
	{

		super.startActivity(intent);

	}

	/**
	 * Before starting, broadcasts a copy with the same extras, a "hasComponent" flag and the
	 * action "startActivity" through ActionManager.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		Intent dispatchIntent = new Intent();
		dispatchIntent.putExtras(intent);
		dispatchIntent.putExtra("hasComponent", intent.getComponent() != null);
		dispatchIntent.setAction("startActivity");
		ActionManager.sendBroadcast(dispatchIntent);
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public ComponentName startService(Intent service)
	{
		return super.startService(PluginServiceProxy.wrap(this, service));
	}

	@Override
	public boolean stopService(Intent name)
	{
		return super.stopService(PluginServiceProxy.wrap(this, name));
	}

	/**
	 * Runs the second half of start-up on a ProxyThread: it builds the target intent, marks init
	 * done and posts the leave check, then does cold-start reporting, notification cleanup and
	 * background downloads. A thread that already exists and is not terminated is left running.
	 */
	private void startInitThread2()
	{
		// 后台线程加载
		try
		{
			if (initThread == null)
			{
				initThread = new ProxyThread(new Runnable()
				{
					public void run()
					{
						AdUtil.initAdRes(adProxy); //广告资源图
						Bundle extras = null;
						Uri uri = null;
						String action = null;
						if (launchIntent != null)
						{
							extras = launchIntent.getExtras();
							uri = launchIntent.getData();
							action = launchIntent.getAction();
						}
						// The launch intent is rebuilt to target the book shelf. It keeps the
						// original data, extras and action, so the shelf can route the deep link
						// or push.
						// A first start (no stored version) goes to the gender pick first.
						launchIntent = TextUtils.isEmpty(lastVersion) ? new Intent(WelcomeActivity.this, SelectBookActivity.class) : newBookShelfIntent();
						// With no data, a known push action is turned into a data URI for the
						// matching push channel. An intent with neither data nor action resets the
						// soft-update prompt flag instead.
						if (uri != null)
						{
							launchIntent.setData(uri);
						}
						else
						{
							if (!TextUtils.isEmpty(action))
							{
								switch (action)
								{
									case "com.torbedor.iReader.dj.push.xiaomi":
										launchIntent.setData(Uri.parse("djthreepush://xiaomi"));
										break;
									case "com.torbedor.iReader.dj.push.huawei":
										launchIntent.setData(Uri.parse("djthreepush://huawei"));
										break;
									case "com.torbedor.iReader.dj.push.vivo":
										launchIntent.setData(Uri.parse("djthreepush://vivo"));
										break;
									case "com.torbedor.iReader.dj.push.oppo":
										launchIntent.setData(Uri.parse("djthreepush://oppo"));
										break;
								}
							}
							else
							{
								SoftUpdateHelper.resetPromptFlag();
							}
						}

						if (extras != null)
						{
							launchIntent.putExtras(extras);
						}
						if (action != null)
						{
							launchIntent.setAction(action);
						}
						// CLEAR_TOP with SINGLE_TOP reuses an existing shelf at the top of the
						// task instead of stacking a new one.
						launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

						// The ready signal is given as soon as the target intent exists. The
						// lower-priority work below does not delay leaving the screen.
						stateFlags |= FLAG_INIT_DONE;
						sendInitMessage(EVENT_FINISH_INIT_APP);

						// Cold-start-only reporting. Clearing isCreated keeps this block and
						// reportColdStart from running again in the same process.
						if (IreaderApplication.isCreated)
						{
							reportStartEvents(launchIntent);
							IreaderApplication.isCreated = false;
							PluginRely.setTimeSelectIndex(0);
							// 冷启动投放的接口
							Proxy commonProxy = ProxyFactory
									.<CommonProxy> createProxy(CommonProxy.class);
							LOG.I("common_reyun", "init >>>> startInitThread() 开始请求投放接口");
							if (commonProxy != null)
							{
								Bundle bundle = new Bundle();
								bundle.putString("transact_command", "cmdOnAppColdLaunch");
								bundle.putBoolean("isAllowNetConnect", PrivacyDialogHelper.isNetWarnConfirmed());
								commonProxy.transact(bundle, null);
							}
						}
						// Priority 19 is the lowest Android thread priority. Everything after this
						// line runs after the leave message has already been posted.
						android.os.Process.setThreadPriority(19); // lowest priority
						try
						{
							Thread.yield();
						}
						catch (Throwable throwable)
						{
							// empty
						}

						if (extras != null && extras.containsKey("pushId"))
						{
							// A numeric pushId extra is used as the notification id to cancel.
							try
							{
								int pushId = Integer.parseInt(extras.getString("pushId"));
								NotificationManager notificationManager2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
								notificationManager2.cancel(pushId);
							}
							catch (NumberFormatException e)
							{
								LOG.e(e);
							}
						}
						// Remaining background start-up: app thread init, the downloaded-book
						// check, scheduling of auto downloads, the new-user marker for cloud guide
						// and broadcast receivers.
						APP.initOnThread();
						checkDownloadedBooks();
						AutoDownloadManager.startAutoDownload();
						AutoDownloadManager.scheduleAutoDownload();
						CloudGuidePresenter.markNewUser(!Account.getInstance().isLoginSuccessful());

						APP.registerBroadcastReceiversIfAboveAndroidN(APP.getAppContext());
					}
				});
				initThread.start();
			}
			else
			{
				if (initThread.getState() == Thread.State.TERMINATED)
				{
					initThread.start();
				}
			}
		}
		catch (Exception e)
		{
			LOG.e(e);
		}
	}

	/**
	 * Requests the ad from the view. If loadAd returns false, the splash bit is set and the leave
	 * check posted at once, so a failed request never holds the screen. Real ad views also get
	 * load code 10200.
	 */
	private void loadSplashAd()
	{
		APP.loadADTime = System.currentTimeMillis();
		// 加载广告
		if (!splashView.loadAd()) {
            stateFlags |= FLAG_SPLASH;
            sendInitMessage(EVENT_SPLASH_FAIL);
        }

		if (!(splashView instanceof WelcomeAdEmpty))
		{
			Bundle bundle = new Bundle();
			bundle.putString("transact_command",
					"command_report_enable_splash");
			bundle.putString("param_report_enable_splash_error_code", "10200");
			bundle.putString("params_splash_start_type", getStartSource(launchIntent));
			splashView.transact(bundle, null);
		}
		LOG.APM_I(LOG.APM_SCREEN_TAG, "开屏逻辑加载码： 10000");
	}

	/**
	 * Passes the start source to the ad view. It does nothing when there is no view.
	 */
	private void reportSplashStartType()
	{
		if (splashView == null)
		{
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("transact_command",
				"command_splash_start_type");
		bundle.putString("params_splash_start_type", getStartSource(launchIntent));
		splashView.transact(bundle, null);
	}

	/**
	 * Posting defers the agreement handling to a later handler turn, outside the dialog callback.
	 * The same path is used when showing the dialog throws.
	 */
	private void postPrivacyAgreed(final String result)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				onPrivacyAgreed(result);
			}
		});
	}

	/**
	 * Clears the global current activity only if it still points here, so a newer activity that
	 * registered itself is not cleared.
	 */
	private void clearCurrentActivity()
	{
		if (APP.getCurrActivity() == this)
		{
			APP.setCurrActivity(null);
		}
	}

	/**
	 * Runs only after a stop. When all phone-state permissions are granted, it posts the leave
	 * check if nothing is pending, or otherwise re-enters preInit. If any permission is still
	 * denied, it does nothing.
	 */
	private void checkRestart()
	{
		if (wasStopped)
		{
			wasStopped = false;
			String[] permission = PermissionUtils.filterDeniedPermissions(PermissionUtils.PHONE_STATE_PERMISSIONS);
			if (permission == null || permission.length == 0)
			{
				if (pendingFlags == 0)
				{
					sendInitMessage(EVENT_START_RESTART);
				}
				else
				{
					long appTimeStart = android.os.SystemClock.elapsedRealtime();
					preInit();
					long appTimeEnd = android.os.SystemClock.elapsedRealtime();
					long initTime = appTimeEnd - appTimeStart;
					System.out.println("PerfLOG restart:" + initTime);
				}
			}
		}
	}

	/**
	 * Only launcher-category starts clear the welfare widget's H5 cache.
	 */
	private void clearWelfareCache()
	{
		if (hasLauncherCategory(launchIntent))
		{
			WelfareAppWidgetHelper.clearH5Cache();
		}
	}

	private void reportPrivacyExpose(String dialogName)
	{
		if ("新隐私协议弹窗".equals(dialogName))
		{
			SPHelper.getInstance().setBoolean("privacy_dialog_one_expose", true);
			SPHelper.getInstance().setBoolean("be_privacy_dialog_one_expose", true);
		}
		else if ("不同意隐私协议后弹框".equals(dialogName))
		{
			SPHelper.getInstance().setBoolean("privacy_dialog_two_expose", true);
			SPHelper.getInstance().setBoolean("be_privacy_dialog_two_expose", true);
		}
	}

	/**
	 * Reports the previous channel and version only when they are non-empty, always with the
	 * current channel. A first start sends both as null, so only channel_id is included.
	 */
	private void reportBetaUpgrade(String channel_id, String version_name)
	{
		try
		{
			JSONObject props = new JSONObject();
			if (!TextUtils.isEmpty(channel_id))
			{
				props.put("old_channel_id", channel_id);
			}
			if (!TextUtils.isEmpty(version_name))
			{
				props.put("old_app_version", version_name);
			}
			props.put("channel_id", Device.channelId);
			SensorsDataHelper.trackWithPageCheck("task_betaupgrade", props);
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * Hides the soft keyboard using the splash view's window token. It returns early without a
	 * view and ignores any failure.
	 */
	private void hideKeyboard()
	{
		if (splashView == null)
		{
			return;
		}
		try
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(((View) splashView).getWindowToken(), 0);
		}
		catch (Exception e)
		{
			// NOP.
		}
	}

	private Intent newBookShelfIntent()
	{
		return new Intent(this, ActivityBookShelf.class);
	}

	/**
	 * The resources last applied by attachBaseContext or getTheme. getTheme compares against it to
	 * notice when the application's resources change.
	 */
	public Resources cachedResources = null;

	/**
	 * Synchronized on the activity. When the application's resources differ from the cached ones,
	 * it updates the resources and clears mTheme on both contexts, so super.getTheme builds a
	 * fresh theme from the new resources.
	 */
	@Override
	public Resources.Theme getTheme()
	{
		synchronized (this)
		{
			Resources res = IreaderApplication.getInstance().getResources();
			if (res != null && cachedResources != res)
			{
				cachedResources = res;
				Util.setFieldAllClass(getBaseContext(), "mResources", res);
				Util.setFieldAllClass(getBaseContext(), "mTheme", null);
				Util.setFieldAllClass(this, "mResources", res);
				Util.setField(this, "mTheme", null);
			}
			Resources.Theme currentTheme = super.getTheme();

			return currentTheme;
		}
	}

	/**
	 * Cache for getClassLoader: the flag records that the reflective lookup was made, even when it
	 * found no field.
	 */
	private boolean classLoaderResolved = false;
	private Field classLoaderField = null;

	@Override
	public String getScreenUrl()
	{
		return null;
	}

	//************************** Static Inner Classes ******************************
	public static class WelcomeHandler extends Handler
	{
		/**
		 * Weak reference so the handler does not keep the activity alive.
		 */
		private final WeakReference<WelcomeActivity> activityRef;

		public WelcomeHandler(WelcomeActivity activity)
		{
			activityRef = new WeakReference<WelcomeActivity>(activity);
		}

		/**
		 * If the activity has already been collected, message 15 still opens the shelf through the
		 * static openBookShelf, and every other message is dropped.
		 */
		@Override
		public void handleMessage(Message msg)
		{
			if (PluginRely.isDebuggable())
			{
				LOG.I(TAG, "handleMessage:" + msg.what);
			}
			WelcomeActivity thisActivity = activityRef.get();
			if (thisActivity == null)
			{
				if (msg.what == 15)
				{
					openBookShelf();
				}
				return;
			}
			thisActivity.handleWelcomeMessage(msg);
		}
	}
}
