/*
 * Gathers static entry points that pass account, ad, reading, analytics, message, text-to-speech
 * and update requests to the app's singletons and helpers, most of them in a single forwarding
 * call. A few methods do their own work: buildSignMap signs a request map, insertReadHistory
 * creates a history row only when none exists, loadBookNote turns a cloud callback into numeric
 * HTTP events, and the tab and resource lookups map names or codes to fixed integers. Two static
 * fields keep state between calls. The read-page theme bundle is written by onReadPageThemeChange
 * and handed out by getReadPageThemeBundle, and the single guide view is built by setGuideView and
 * shown again by showGuideView.
 */
package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.tools.ViewAnimator;
import com.torbedor.iReader.tools.ViewAnimatorImpl;
import app.belvera.BookStatsHelper;
import app.cloud.BookKeyRequest;
import app.cloud.CloudBookHelper;
import app.event.EventNames;
import app.mine.MineActivityHelper;
import app.eyecare.PermissionUtils;
import app.privilege.TtsFreeDurationManager;
import app.readhistory.ReadHistoryDbAdapter;

import com.bytedance.hume.readapk.HumeSDK;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.CommonDbAdapter;
import com.torbedor.iReader.DB.ReadTimeDatabase;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.ClientIpHolder;
import com.torbedor.iReader.adThird.ISensorsABResult;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppModeConfig;
import com.torbedor.iReader.app.AppSessionHelper;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.bookshelf.coldread.ColdReadIxdaTraMgr;
import com.torbedor.iReader.bookshelf.manager.BookShelfActions;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.manager.NotificationRemindManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.guide.GuideView;
import com.torbedor.iReader.cloud3.vo.CloudNoteBookCallback;
import com.torbedor.iReader.core.softUpdate.SoftUpdateHelper;
import com.torbedor.iReader.guide.GuideConfig;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.ui.ActivityTeenagers;
import com.torbedor.iReader.online.ui.booklist.ActivityMyBookList;
import com.torbedor.iReader.online.ui.booklist.detail.BookDetailOpener;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.EvaluationDialog;
import com.torbedor.iReader.read.ui.NickNameHelper;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.setting.ui.SettingsLauncher;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.task.gold.task.ITimingProgress;
import com.torbedor.iReader.task.gold.task.TimingProgressManager;
import com.torbedor.iReader.task.read.IReadTaskProgressManager;
import com.torbedor.iReader.task.read.ReadTaskProgressNotifier;
import com.torbedor.iReader.thirdplatform.push.MessageCountManager;
import com.torbedor.iReader.tools.ApkUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.uploadicon.ActivityUploadIcon;
import com.torbedor.iReader.uploadicon.ActivityUploadIconEdit;
import com.torbedor.iReader.uploadicon.AvatarInfo;
import com.torbedor.iReader.uploadicon.MineRequestManager;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;
import com.torbedor.iReader.widget.ImageBlur;
import com.torbedor.widge.widget.WidgetUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Never instantiated in the shown code, and all of its methods are static. The theme bundle and
 * the guide view are the only mutable state, and every caller shares them.
 */
public class MineRely {

    /**
     * Adds the user name, the session value and the current millisecond timestamp to the caller's
     * map. It then builds the sorted parameter string from every entry present, including the
     * caller's own, and stores the encrypted result under the sign key. The sign is added last, so
     * it is not part of the text it signs. Calling this twice on the same map would fold the first
     * sign into the second. Example: a map holding only bookId gains four keys (user_name,
     * session_id, timestamp and sign), and the sign covers the first four entries.
     */
    @VersionCode(730)
    public static void buildSignMap(Map map) {
        map.put(RequestJson.USER_NAME, Account.getInstance().getUserName());
        map.put(RequestJson.USER_SSID, Account.getInstance().getDefaultValue());
        map.put(RequestJson.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        String sortedParam = Util.getSortedParamStr(map);
        String sign = Account.getInstance().encryptText(sortedParam);
        map.put(RequestJson.SIGN, sign);
    }

    @VersionCode(17122056)
    public static boolean appicIsInitSuccess() {
        return false;
    }

    @VersionCode(17139756)
    public static String getAppIcADAppId() {
        return "未知";
    }

    @VersionCode(17139756)
    public static String getCYADAppId() {
        return "";
    }
    
    @VersionCode(17416056)
    public static String getCYADAppIdHUIDU() {
        return "";
    }

    @VersionCode(17139756)
    public static String getCsjADAppId() {
        return "";
    }

    @VersionCode(17404056)
    public static String getFLADAppId() {
        return "";
    }

    @VersionCode(17139756)
    public static String getSGADAppId() {
        return "未知";
    }

    @VersionCode(17139756)
    public static String getHWADAppId() {
        return "";
    }

    @VersionCode(17139756)
    public static String getGdtADAppId() {
        return "";
    }

    @VersionCode(17139756)
    public static String getKSADAppId() {
        return "";
    }

    @VersionCode(17139756)
    public static String getBaiDuADAppId() {
        return "";
    }

    @VersionCode(17140056)
    public static boolean isTourist() {
        return Account.getInstance().isUserKeyUnset();
    }


    @VersionCode(17101456)
    public static String getIP() {
        return ClientIpHolder.getClientIp();
    }

    /**
     * The array brackets after the parameter list are an old Java form that still declares a
     * String[] return type.
     */
    @VersionCode(17101456)
    public static String getSloganArray()[] {
        return APP.getResources().getStringArray(R.array.reading_slogan);
    }

    @VersionCode(17101456)
    public static String getSplashName() {
        return APP.getString(R.string.app_name);
    }

    @VersionCode(17113056)
    public static String getAppSimpleName() {
        return APP.getString(R.string.simple_app_name);
    }

    @VersionCode(17101356)
    public static void shareAPK() {
        Share.getInstance().shareAPk();
    }

    @VersionCode(20000056)
    public static Dialog shareImage(@NonNull Activity activity, @NonNull String imagePath, Bundle bundle) {
        return Share.getInstance().shareImage(activity, imagePath, bundle);
    }

    @VersionCode(23000056)
    public static void bookShelfProviderOpenBook(int type, String bookPath, int offDate, String bookName,
                                                 boolean isOnLine, Bundle bundle) {
        BookShelfActions.openBook(type, bookPath, offDate, bookName, isOnLine, bundle);
    }

    @VersionCode(17101356)
    public static Drawable getSlogenDrawable() {
        return APP.getResources().getDrawable(R.drawable.splash_bottom_logo);
    }

    @VersionCode(17101856)
    public static void appLogout() {
        APP.logout();
    }

    @VersionCode(20070056)
    public static boolean isTeenagers() {
        return ActivityTeenagers.isTeenagersMode();
    }

    @VersionCode(17101356)
    public static boolean isMultiPackage() {
        return true;
    }

    @VersionCode(17101456)
    public static int getMultiPackageVersion() {
        return 2;
    }

    @VersionCode(23020056)
    public static void judgeShowAdWall(String positionId, int idx, final Callback callback) {
        AdUtil.judgeShowAdWall(positionId, idx, callback);
    }

    /**
     * @param posID 广告位ID
     */
    @VersionCode(23020056)
    public static void getAdWallText(String posID, int mPosition) {
        AdUtil.getAdWallText(posID, mPosition, "");
    }

    @VersionCode(23020056)
    public static void updateBookTrack(String readingBookId, String bookName, String path) {
        BookStatsHelper.update(readingBookId, bookName, path);
    }

    /**
     * 展示广告墙
     *
     * @param posID 广告位ID
     */
    @VersionCode(23020056)
    public static void startAdWall(String posID, Bundle obj, Callback listener) {
        AdUtil.startAdWall(posID, obj, listener);
    }

    /**
     * Packs the three arguments into a bundle under position_id, screen_type and interval_time,
     * the same keys the bundle overload reads. It asks AdUtil whether the ad may show and only
     * then shows it for posId. Nothing happens when no AdProxy can be created.
     */
    @VersionCode(17200556)
    public static void tryShowInterstitialAd(String posId, String style, long session) {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null) {
            Bundle obj = new Bundle();
            obj.putString("position_id", posId);
            obj.putString("screen_type", style);
            obj.putLong("interval_time", session);
            if (AdUtil.isShowInterstitialAd(adProxy, obj)) {
                AdUtil.showInterstitialAd(adProxy, posId);
            }
        }
    }

    /**
     * Takes a ready bundle and reads position_id from it to show the ad, so a bundle built as in
     * the other overload works unchanged. A null bundle or a missing proxy makes the call do
     * nothing. The proxy null check runs before isShowInterstitialAd, so that method never
     * receives a null proxy.
     */
    @VersionCode(17200556)
    public static void tryShowInterstitialAd(Bundle obj) {
        if (obj != null) {
            AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
            if (adProxy != null && AdUtil.isShowInterstitialAd(adProxy, obj)) {
                AdUtil.showInterstitialAd(adProxy, obj.getString("position_id"));
            }
        }
    }


    @VersionCode(17116056)
    public static void pullTimingTaskConfig() {
        GoldHelper.getInstance().pullCfgAndSave();
    }

    /**
     * Both conditions must hold. When gold tasks are switched off in AppModeConfig, GoldHelper is
     * not consulted at all, because && stops at the first false operand.
     */
    @VersionCode(17116056)
    public static boolean hasValidGoldTask(String sort) {
        return AppModeConfig.isGoldTaskEnabled() && GoldHelper.getInstance().getCurTask(sort) != null;
    }


    @VersionCode(17116056)
    public static void pushTimingTask() {
        GoldHelper.getInstance().pushTask(null);
    }

    /**
     * Joins the default welfare URL and the MainTabConfig parameters with an ampersand, so the
     * default URL is expected to already carry a query string. The bundle holds a newActivity flag
     * and a page label for the opened screen.
     */
    @VersionCode(17116056)
    public static void jumpGoldH5(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity", true);
        bundle.putString("event_parameter_page", "福利");
        PluginRely.startActivityOrFragment(activity, URL.URL_WELFARE_DEFAULT + "&" + MainTabConfig.getWelfareParam(), bundle);
    }

    @VersionCode(17120056)
    public static String[] getReadSloganArray() {
        return APP.getResources().getStringArray(R.array.reading_page_slogan);
    }

    @VersionCode(17120056)
    public static void updateUserAvatar(String nickName, String avatar) {
        Account.getInstance().updateNickAvatar(nickName, avatar);
    }

    /**
     * The returned int is ChannelManager's fallback index for the channel name.
     */
    @VersionCode(17120056)
    public static int getChannelColor(String channelName) {
        return ChannelManager.getInstance().getFallbackIndex(channelName);
    }

    /**
     * Asks for storage access; the grant comes back through the activity, so onDenied is not called here.
     */
    @VersionCode(17400056)
    public static void requestSDCardPermissionIfLost(Activity activity, Runnable onDenied) {
        PermissionUtils.checkStorageAccess(activity, true);
    }

    /**
     * Unlike the storage request above, this one passes the denial callback on to PermissionUtils.
     */
    @VersionCode(17400056)
    public static void requestCameraPermissionIfLost(Activity activity, Runnable onDenied) {
        PermissionUtils.requestCameraPermission(activity, onDenied);
    }

    @VersionCode(17124056)
    public static List<String[]> getInviteRuleCfg() {
        return AppModeConfig.getInviteRules();

    }

    @VersionCode(17400056)
    public static Intent getIntentUploadIcon(Context context) {
        return new Intent(context, ActivityUploadIcon.class);
    }

    /**
     * The picture Uri travels under the extra key Album, so the receiving activity must read that
     * exact key.
     */
    @VersionCode(17400056)
    public static Intent getIntentPicCrop(Context context, Uri uri) {
        Intent intent = new Intent(context, ActivityUploadIconEdit.class);
        intent.putExtra("Album", uri);
        return intent;
    }

    @VersionCode(17402056)
    public static String getTFTopic() {
        return EventNames.toufang;
    }

    @VersionCode(23035056)
    public static void addReadTaskProgressNotifier(IReadTaskProgressManager manager) {
        ReadTaskProgressNotifier.getInstance().addGlobalTimingChangeCallback(manager);
    }

    /**
     * Writes a history row only when the database holds none for the bookId. An existing row is
     * left untouched, so its updateTime and other fields are not refreshed by this call. The map
     * must hold bookId, bookName, bookPath, bookAuthor and a numeric type. A missing or
     * non-numeric type makes Integer.parseInt throw NumberFormatException, and nothing is saved.
     * Example: for a book never read before, params with bookId 42 and type 1 create one row
     * stamped with the current time.
     */
    @VersionCode(17110056)
    public static void insertReadHistory(Map<String, String> params) {
        ReadHistoryModel historyModel = ReadHistoryDbAdapter.getInstance().getLastReadByBook(params.get("bookId"));
        if (historyModel == null) {
            historyModel = new ReadHistoryModel();
            historyModel.userId = PluginRely.getUserName();
            historyModel.bookId = params.get("bookId");
            historyModel.bookName = params.get("bookName");
            historyModel.bookPath = params.get("bookPath");
            historyModel.bookAuthor = params.get("bookAuthor");
            historyModel.type = Integer.parseInt(params.get("type"));
            historyModel.updateTime = System.currentTimeMillis();
            historyModel.makePinYin();
            ReadHistoryDbAdapter.getInstance().saveModel(historyModel);
        }
    }

    /**
     * Opens settings with the default entry and then sets the slide-left animation pair. Android
     * applies overridePendingTransition to the transition just requested, so this call has to come
     * after launch.
     */
    @VersionCode(17110056)
    public static void jumpReaderSetting(Activity activity) {
        SettingsLauncher.launch(activity, "default");
        Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
    }

    @VersionCode(730)
    public static String getUserAvatar() {
        return Account.getInstance().getAvatar();
    }

    @VersionCode(730)
    public static void clearMineActNew() {
        MineActivityHelper.resetActivity();
    }

    @VersionCode(730)
    public static Bundle getMineActivityData() {
        return MineActivityHelper.getActivityBundle();
    }

    @VersionCode(730)
    public static void fetchMineActivity(PluginRely.IPluginHttpListener listener, Object... objs) {
        MineActivityHelper.noOpHttpCallback(listener, objs);
    }

    /**
     * Reads only the cached avatar info and sends no request. It returns null when nothing is
     * cached or when the cached entry reports itself unavailable.
     */
    @VersionCode(730)
    public static String getAvatarFrameUrl() {
        AvatarInfo cacheMyHolder = MineRequestManager.getInstance().getCacheHolder();
        if (cacheMyHolder != null && cacheMyHolder.isAvailable()) {
            return cacheMyHolder.frameUrl;
        }
        return null;
    }

    /**
     * Differs from needShowGuideForOldUser only in the code passed to GuideConfig: 1001 here and
     * 1002 there.
     */
    @VersionCode(730)
    public static boolean needShowGuideForNewUser(String key) {
        return GuideConfig.needShowGuide(key, 1001);
    }

    @VersionCode(730)
    public static boolean needShowGuideForOldUser(String key) {

        return GuideConfig.needShowGuide(key, 1002);
    }

    @VersionCode(730)
    public static void setRedPointLastUpdateTime(String value) {
        SPHelper.getInstance().setString("me_red_point", value);
    }

    /**
     * Defaults to false, so a fresh install with no stored HAS_STARTED_APP flag reports that the
     * app has not started.
     */
    @VersionCode(7100100)
    public static boolean appHasStarted() {
        return SPHelper.getInstance().getBoolean("HAS_STARTED_APP", false);
    }

    @VersionCode(7100000)
    public static String getFName() {
        return Account.getInstance().getLoginName();
    }

    @VersionCode(7100000)
    public static void showUpdate(Activity activity) {
        SoftUpdateHelper.showUpdateDialog(activity);
    }

    /**
     * Only clears the login state held by Account, whereas appLogout hands the whole logout to
     * APP.
     */
    @VersionCode(730)
    public static void logout() {
        Account.getInstance().clearLoginState();
    }

    @VersionCode(730)
    public static boolean isShowMsgRedPoint() {
        return MessageCountManager.getInstance().hasMsgRedPoint();
    }

    @VersionCode(7100000)
    public static void sendEmptyMessage(int msgType) {
        APP.sendEmptyMessage(msgType);
    }

    /**
     * Appends the standard URL parameters without a signature first and then converts the result,
     * so the conversion sees the full parameter list.
     */
    @VersionCode(730)
    public static String getConversionUrl(String path) {
        return URL.toConversion(URL.appendURLParamNoSign(path));
    }

    /**
     * Requests the cloud notes for one book using the current user's name and type, and reports
     * the outcome as integer events on httpListener. A non-empty list gives event 5 with the first
     * item, an empty list gives 0 with null, and a failure gives the error code with null. Only
     * the first element is passed on, even when several arrive. A null listener is allowed and
     * simply drops the result.
     */
    @VersionCode(17136056)
    public static void loadBookNote(String bookId, PluginRely.IPluginHttpListener httpListener) {

        String url = URL.appendURLParam(URL.URL_RESTORE);

        BookKeyRequest request = new BookKeyRequest(bookId, url, Account.getInstance().getUserName(), Account
                .getInstance().getUserType());
        request.setCallback(new CloudNoteBookCallback() {
            @Override
            public void onFinish(ArrayList cloudNoteBooks) {
                if (cloudNoteBooks.size() > 0) {
                    if (httpListener != null) {
                        httpListener.onHttpEvent(5, cloudNoteBooks.get(0));
                    }
                } else {
                    if (httpListener != null) {
                        httpListener.onHttpEvent(0, null);
                    }
                }
            }

            @Override
            public void onError(int code) {
                if (httpListener != null) {
                    httpListener.onHttpEvent(code, null);
                }
            }
        });
        // The callback is attached before start, so any result the request produces has a
        // receiver.
        request.start();
    }

    /**
     * Reads the static showGuide flag of WelcomeActivity, so the answer reflects whatever that
     * class last stored in it during this process.
     */
    @VersionCode(17400056)
    public static boolean isFirstStart() {
        return WelcomeActivity.showGuide;
    }

    @VersionCode(7100000)
    public static int getCommunityNewMsgCount() {
        return MessageCountManager.getInstance().getMsgNum("community");
    }

    @VersionCode(7100000)
    public static String getFNick() {
        return Account.getInstance().getNickname();
    }

    @VersionCode(730)
    public static void requestNewMsgNum() {
        MessageCountManager.getInstance().requestNewMsg();
    }

    @VersionCode(7100000)
    public static void sendEmptyMessage(int msgType, long timeDelay) {
        APP.sendEmptyMessage(msgType, timeDelay);
    }

    @VersionCode(24019056)
    public static int getRawMidDrawVideoResources() {
        return R.raw.speed_draw_video_slide_page_anim;
    }

    /**
     * Maps code 2 to the slide animation, and codes 3 and 4 to the day and night tip animations.
     * Any other code, including 1, returns -1 for callers to treat as no resource. Code 2 returns
     * the same raw resource as getRawMidDrawVideoResources.
     */
    @VersionCode(25095056)
    public static int getRawMidDrawVideo(int resourceId) {
        if (resourceId == 2) {
            return R.raw.speed_draw_video_slide_page_anim;
        } else if (resourceId == 3) {
            return R.raw.draw_video_slide_page_tip_day;
        } else if (resourceId == 4) {
            return R.raw.draw_video_slide_page_tip_night;
        } else {
            return -1;
        }
    }

    /**
     * A single bundle for the whole process. onReadPageThemeChange overwrites its entries in
     * place, and every caller of getReadPageThemeBundle receives this same object.
     */
    @VersionCode(17130056)
    private static final Bundle _sReadPageThemeBundle = new Bundle();

    /**
     * Returns the shared instance, not a copy. A holder sees later theme changes without asking
     * again, and a caller that modifies it changes what every other caller reads.
     */
    @VersionCode(17130056)
    public static Bundle getReadPageThemeBundle() {
        return _sReadPageThemeBundle;
    }

    /**
     * Updates the bundle only when renderConfig is non-null; with null, the previous theme values
     * stay. user_bg_img is forced to false for cartoon pages whatever the render config says, and
     * enableNight comes from the general config rather than from renderConfig. The keys mix
     * back_color and fontColor styles, so readers must use these exact strings. Example: isCartoon
     * true with isUseBgImgPath2 true stores user_bg_img as false.
     */
    @VersionCode(17130056)
    public static void onReadPageThemeChange(String themeName, RenderConfig renderConfig, boolean isCartoon) {
        if (renderConfig != null) {
            _sReadPageThemeBundle.putString("theme_name", themeName);
            _sReadPageThemeBundle.putInt("back_color", renderConfig.getBgColor());
            _sReadPageThemeBundle.putInt("fontColor", renderConfig.getFontColor());
            _sReadPageThemeBundle.putString("bg_img", renderConfig.getBgImgPath());
            _sReadPageThemeBundle.putBoolean("user_bg_img", !isCartoon && renderConfig.isUseBgImgPath2());
            _sReadPageThemeBundle.putBoolean("enableNight", ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
        }
    }

    @NonNull
    @VersionCode(20020056)
    public static BaseFragment<?> newWebFragment(Bundle arguments) {
        return WebFragment.newInstance(arguments);
    }

    @VersionCode(20010056)
    public static Bitmap getBlurBitmap(Bitmap bitmap, int radius, int step, int blurTimes) {
        return ImageBlur.doBlur(bitmap, radius, step, blurTimes);
    }

    /**
     * Builds the dialog on the current foreground activity but does not show it; the caller
     * decides when to call show. Null is returned when no activity is current, or when force is
     * false and EvaluationDialog.canShow refuses. Passing force as true skips that check and also
     * sets the dialog's force flag.
     */
    @VersionCode(20010056)
    public static Dialog showEvaluationDialog(boolean force, String source) {
        Activity currActivity = APP.getCurrActivity();
        if (currActivity == null) {
            return null;
        }
        if (!force && !EvaluationDialog.canShow()) {
            return null;
        }
        EvaluationDialog dialog = new EvaluationDialog(currActivity);
        dialog.setSource(source);
        dialog.setForceShow(force);
        return dialog;
    }

    @VersionCode(17130056)
    public static int getGifCoinTaskFail(boolean isBusinessLooper) {
        return 0;
    }

    @Deprecated
    @VersionCode(17130056)
    public static int getGifCoinTaskSuccess(boolean isBusinessLooper) {
        return 0;
    }

    @VersionCode(17134056)
    public static int getRawJumpResources() {
        return R.raw.jump_loading;
    }

    /**
     * A null view is ignored. Otherwise each call creates its own animator and starts it on the
     * view for 600 ms.
     */
    @VersionCode(20020056)
    public static void animEmojiIcon(View imageView) {
        if (imageView == null) {
            return;
        }
        ViewAnimator animator = new ViewAnimatorImpl();
        animator.setView(imageView);
        animator.setDuration(600L);
        animator.start();
    }

    @Deprecated
    @VersionCode(17101356)
    public static String getGDTAppId() {
        return "YOUR_GDT_APP_ID";
    }

    @VersionCode(730)
    public static void uploadTasks() {
        TaskMgr.getInstance().uploadTasks();
    }

    /**
     * Builds a circular guide with target as the tip view below anchor, a mask colour from the app
     * resources and dismiss-on-touch. It then shows the guide and keeps it in guideView. While a
     * previous guide is still showing, the call returns at once, so the new request is dropped
     * rather than queued. The click listener receives the guide view itself as the clicked View,
     * and a null listener is allowed.
     */
    @VersionCode(17128056)
    public static void setGuideView(Activity activity, View anchor, View target, int radius, int offsetX,
                                    int offsetY, View.OnClickListener listener) {
        if (guideView != null && guideView.isShowing()) {
            return;
        }
        GuideView.Builder builder = GuideView.Builder.create(activity);
        guideView = builder.setAnchorView(anchor)
                .setTipView(target)
                .setDirection(GuideView.Direction.BOTTOM)
                .setShape(GuideView.MyShape.CIRCULAR)
                .setRadius(radius)
                .setOffset(offsetX, offsetY)
                .setMaskColor(APP.getResources().getColor(R.color.zz_black_80_percent_transparent))
                .setDismissOnTouch(true)
                .setClickListener(new GuideView.ClickListener() {
                    @Override
                    public void onClickedGuideView() {
                        if (listener != null) {
                            // guideView is read when the click happens, so it refers to whichever
                            // guide was stored last. That is this one unless setGuideView has
                            // built another since.
                            listener.onClick(guideView);
                        }
                    }
                }).build();
        // show is called on the builder, while the built view is kept so that showGuideView can
        // display it again later.
        builder.show();
    }

    /**
     * Shows the last guide built by setGuideView again when it is hidden. Before any setGuideView
     * call, or while the guide is already visible, nothing happens.
     */
    @VersionCode(17128056)
    public static void showGuideView() {
        if (guideView != null && !guideView.isShowing()) {
            guideView.show();
        }
    }

    /*视图指引*/
    private static GuideView guideView;

    /**
     * Registered with MineRequestManager through setAvatarRequestListener. onLoadComplete carries
     * no data.
     */
    @VersionCode(730)
    public interface IRequestListener {
        void onLoadComplete();
    }

    /**
     * request json key
     */
    @VersionCode(730)
    public class RequestJson {

        /**
         * These four keys are the ones buildSignMap writes. Changing a value changes both the
         * request field name and the string that gets signed.
         */
        public static final String USER_NAME = "user_name";            // userId
        public static final String USER_SSID = "session_id";           // sessionId

        public static final String SIGN = "sign";                // 签名
        public static final String TIMESTAMP = "timestamp";           // 时间戳

    }

    /**
     * response json key
     */
    @VersionCode(730)
    public class ResponseJson {

        /**
         * Keys are matched exactly; SEX is upper case, while the other keys are lower case.
         */
        public static final String BODY = "body";
        public static final String CODE = "code";

        public static final String MSG = "msg";
        public static final String AVATAR = "avatar";
        public static final String NICK = "nick";
        public static final String PHONE = "phone";
        public static final String SEX = "SEX";                // 性别

    }


    public static boolean isTTSPlaying() {
        return TTSEntryUtils.isTTSPlaying();
    }

    /**
     * The indices do not follow the order of the cases: welfare is 2, discovery is 3, and an
     * unknown name yields -1. Matching is case-sensitive, and a null name throws
     * NullPointerException because a Java switch on a String calls hashCode.
     */
    @VersionCode(17400056)
    public static int parseTabIndex(String tabName) {
        int index = -1;
        switch (tabName) {
            case "bookshelf":
                index = 0;
                break;
            case "bookstore":
                index = 1;
                break;
            case "discovery":
                index = 3;
                break;
            case "welfare":
                index = 2;
                break;
            case "mine":
                index = 4;
                break;
        }
        return index;
    }

    @VersionCode(17160056)
    public static boolean isNotificationEnabled(Context context) {
        return NotificationRemindManager.isNotificationEnabled(context);
    }

    @VersionCode(17160056)
    public static void gotoNotificationSet(Context context) {
        NotificationRemindManager.gotoSet(context);
    }

    @VersionCode(20045056)
    public static void pauseTTSOrAudio() {
        AudioRecoverUtils.pauseTTSOrAudio();
    }

    @VersionCode(20045056)
    public static void resumeTTSOrAudio() {
        AudioRecoverUtils.resumeTTSOrAudio();
    }

    @VersionCode(23010056)
    public static ActivityBase getActivityBookShelf() {
        ActivityBase activityBookShelf = null;
        WeakReference<ActivityBase> weakReference = ActivityBookShelf.getCurrentActivityRef();
        if (weakReference != null) {
            activityBookShelf = weakReference.get();
        }
        return activityBookShelf;
    }

    /**
     * Gives the same mapping as parseTabIndex but returns -1 for null, and only welfare ignores
     * case. Example: WELFARE gives 2 here but -1 from parseTabIndex, while Mine gives -1 from
     * both.
     */
    @VersionCode(23010056)
    public static int getMainTabPosition(String key) {
        int index = -1;
        if ("bookshelf".equals(key)) {
            index = 0;
        } else if ("bookstore".equals(key)) {
            index = 1;
        } else if ("discovery".equals(key)) {
            index = 3;
        } else if ("mine".equals(key)) {
            index = 4;
        } else if ("welfare".equalsIgnoreCase(key)) {
            index = 2;
        }
        return index;
    }

    /**
     * Looks up the current user's stored duration for today's date string. getTodaySecondReadTime
     * uses the same user and date but reads the previous duration, so the two differ only in which
     * stored figure is returned.
     */
    @VersionCode(20040056)
    public static int getTodayReadDepth() {
        String todayString = DATE.getFixedDateYMD();
        String currentUserName = Account.getInstance().getUserName();
        return ReadTimeDatabase.getInstance().getCurrentDuration(currentUserName, todayString);
    }

    @VersionCode(20045056)
    public static int getTodaySecondReadTime() {
        String todayString = DATE.getFixedDateYMD();
        String currentUserName = Account.getInstance().getUserName();
        return ReadTimeDatabase.getInstance().getPreviousDuration(currentUserName, todayString);
    }

    @VersionCode(17122056)
    public static boolean enableFullScreenNextPage() {
        return ConfigMgr.getInstance().getReadConfig().mEnableFullScreenNextPage;
    }

    @VersionCode(17139556)
    public static boolean enableShowSysBar() {
        return ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar;
    }

    @VersionCode(17112056)
    public static void closeNavigationBar(Activity activity) {
        SystemBarUtil.closeNavigationBar(activity);
    }

    @VersionCode(17136056)
    public static void openBookDetail(String bid, String source) {
        BookDetailOpener.open(bid, source);
    }

    @VersionCode(25125056)
    public static boolean isReportGiveTempLoading() {
        return TtsFreeDurationManager.getInstance().shouldShowBubble();
    }

    @VersionCode(20055056)
    public static long getRemainSoundFreeDuration() {
        return TtsFreeDurationManager.getInstance().getListenRemain();
    }

    @VersionCode(20085056)
    public static void requestPrivilegeData() {
        TtsFreeDurationManager.getInstance().loadUnlockTactics();
    }

    @VersionCode(20055056)
    public static void setPlayRewardVideo(boolean isPlayRewardVideo) {
        TtsFreeDurationManager.getInstance().setListenPaused(isPlayRewardVideo);
    }

    /**
     * Reads the network warning confirmation, not the privacy agreement that
     * isAllowPrivacyAndAgreement checks.
     */
    @VersionCode(20060056)
    public static boolean isAllowNetConnect() {
        return PrivacyDialogHelper.isNetWarnConfirmed();
    }

    @VersionCode(17136056)
    public static String getHighLight_Uni(String bookName, String bookAuthor, String iReader) {
        return CloudBookHelper.buildTimedKey(bookName, bookAuthor, iReader);
    }

    /**
     * When no HighlightColor has been saved, the default ARGB value 0xFFFF7200 is used; its alpha
     * byte FF makes it fully opaque.
     */
    @VersionCode(17136056)
    public static int getHighLightColor() {
        int color = SPHelper.getInstance().getInt("HighlightColor", 0xFFFF7200);
        return color;
    }

    @VersionCode(17136056)
    public static byte[] gZip(byte[] src) {
        return ApkUtil.compress(src);
    }

    @VersionCode(17136056)
    public static void sensorsTrack(String eventName, JSONObject jsonObject) {
        SensorsDataHelper.trackWithPageCheck(eventName, jsonObject);
    }

    @VersionCode(24007056)
    public static void sensorsTrackNew(long seconds, String bookId, String bookName, String chapterName, int chapterIndex, String entryBookDetailType,
                                       String bookSource) {
        SensorsTracker.trackReadingTime(seconds, bookId, bookName, chapterName, chapterIndex, entryBookDetailType, bookSource);
    }

    /**
     * Returns the string that trackTimerStart2 gives back. The end, pause and resume methods below
     * take an event name, so they should receive the same name used here.
     */
    @VersionCode(17136056)
    public static String sensorsTimerStart(String eventName) {
        return SensorsDataHelper.trackTimerStart2(eventName);
    }

    @VersionCode(17136056)
    public static void sensorsTimerEnd(String eventName, JSONObject jsonObject) {
        SensorsDataHelper.trackTimerEnd2(eventName, jsonObject);
    }

    @VersionCode(17136056)
    public static void sensorsTimerOnPause(String eventName) {
        SensorsDataHelper.trackTimerPause2(eventName);
    }

    @VersionCode(17136056)
    public static void sensorsTimerResume(String eventName) {
        SensorsDataHelper.trackTimerResume2(eventName);
    }

    @VersionCode(17136056)
    public static void sensorsProfileSet(String profileKey, Object profileValue) {
        SensorsDataHelper.profileSetOne(profileKey, profileValue);
    }

    @Deprecated
    @VersionCode(17140056)
    public static <T> T fetchCacheABTest(String key, T defaultValue) {
        return defaultValue;
    }

    @Deprecated
    @VersionCode(17140056)
    public static <T> void asyncFetchABTest(String key, T defaultValue, int timeOutMs, ISensorsABResult<T> callback) {

    }

    @Deprecated
    @VersionCode(17140056)
    public static <T> void fastFetchABTest(String key, T defaultValue, int timeOutMs, ISensorsABResult<T> callback) {

    }

    @Deprecated
    @VersionCode(17160156)
    public static <T> T fetchFixCacheABTest(String key, T defaultValue) {
        return defaultValue;
    }

    @VersionCode(17139756)
    public static String getHumeChannel() {
        return HumeSDK.getChannel(APP.getAppContext());
    }

    /**
     * This overload takes only a success Runnable and goes through AccountHelper.login. The
     * four-argument overload also takes a failure Runnable and goes through loginWithCallback.
     */
    @VersionCode(17136056)
    public static void login(Activity activity, Bundle bundle, Runnable onLogin) {
        AccountHelper.login(activity, bundle, onLogin);
    }

    @VersionCode(17136056)
    public static void login(Activity activity, Bundle bundle, Runnable onLoginSucc, Runnable onLoginFaild) {
        AccountHelper.loginWithCallback(activity, bundle, onLoginSucc, onLoginFaild);
    }

    @VersionCode(17200556)
    public static boolean isUpdateShowing() {
        return SoftUpdateHelper.isDialogShowing();
    }

    @VersionCode(7100000)
    public static void checkUpdate() {
        SoftUpdateHelper.checkUpdateManually();
    }

    /**
     * The returned URL is built from the user info as it stands before refreshUserInfo runs. The
     * refresh then starts for the same original URL, and the string already built is not rebuilt
     * afterwards.
     */
    @VersionCode(17310056)
    public static String forceUpdateURLUserInfo(String originUrl) {
        String url = AppSessionHelper.appendUserInfo(originUrl);
        AppSessionHelper.refreshUserInfo(originUrl);
        return url;
    }

    /**
     * Registration lives in the Account singleton, so removeGlobalAccountChangeCallback must be
     * given the same instance to undo it.
     */
    @VersionCode(730)
    public static void addGlobalAccountChangeCallback(IAccountChangeCallback callback) {
        Account.getInstance().addCallback(callback);
    }

    @VersionCode(730)
    public static void removeGlobalAccountChangeCallback(IAccountChangeCallback callback) {
        Account.getInstance().removeCallback(callback);
    }

    @VersionCode(17116056)
    public static void addITimingProgressListener(ITimingProgress listener) {
        TimingProgressManager.getInstance().addListener(listener);
    }

    @VersionCode(17116056)
    public static void removeITimingProgressListener(ITimingProgress listener) {
        TimingProgressManager.getInstance().removeListener(listener);
    }

    @VersionCode(17412056)
    public static int getMsgNum(String msgType) {
        return MessageCountManager.getInstance().getMsgNum(msgType);
    }

    @VersionCode(17400256)
    public static boolean isAllowPrivacyAndAgreement() {
        return PrivacyDialogHelper.isPrivacyAgreed();
    }

    /**
     * Stamps the event with Util.getServerTimeOrPhoneTime and returns whatever the database
     * adapter's insert returns.
     */
    @VersionCode(20060056)
    public static long insertEvent(String event) {
        return insertEvent(event, Util.getServerTimeOrPhoneTime());
    }

    @VersionCode(20060056)
    public static long insertEvent(String event, long timestamps) {
        return CommonDbAdapter.getInstance().insertEventAt(event, timestamps);
    }

    /**
     * The today, week and month counts differ only in the start time passed to
     * queryEventNumAfterTime, taken from DATE.
     */
    @VersionCode(20060056)
    public static int queryEventNumToday(String event) {
        return queryEventNumAfterTime(event, DATE.getTodayStartTime());
    }

    @VersionCode(20060056)
    public static int queryEventNumThisWeek(String event) {
        return queryEventNumAfterTime(event, DATE.getWeekStartTime());
    }

    @VersionCode(20060056)
    public static int queryEventNumThisMonth(String event) {
        return queryEventNumAfterTime(event, DATE.getMonthStartTime());
    }

    /**
     * Counts stored events with this name from allsTime on, through CommonDbAdapter, which
     * insertEvent also writes to.
     */
    @VersionCode(20060056)
    public static int queryEventNumAfterTime(String event, long allsTime) {
        return CommonDbAdapter.getInstance().countEventsSince(event, allsTime);
    }


    @VersionCode(17136056)
    public static void changeNickName(Activity activity, Runnable onSuccess, Runnable onCancel) {
        NickNameHelper.showChangeNickName(activity, onSuccess, onCancel);
    }

    @VersionCode(730)
    public static void updateAccountExtInfo(String json) {
        Account.getInstance().updateUserFromJson(json);
    }

    /**
     * Uses the application context, so sending does not depend on the caller's activity, and
     * LocalBroadcastManager keeps the intent inside this process.
     */
    @VersionCode(17122056)
    public static void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
    }


    /**
     * Depends only on the OS level: it returns true from API 23 (Android 6.0) onward.
     */
    @VersionCode(20090056)
    public static boolean isSupportCSJ() {
        return Build.VERSION.SDK_INT >= 23;
    }

    @VersionCode(20090056)
    public static boolean isSupportWidget() {
        return WidgetUtil.isSupportWidget();
    }

    @VersionCode(23020056)
    public static void sendOnSoundTimeChangeBroadcast() {
        // Sends no broadcast itself; it asks TtsFreeDurationManager to flush the listening time.
        TtsFreeDurationManager.getInstance().flushListenTime();
    }

    @VersionCode(23030056)
    public static List<Integer> getCurrentDrawPageAdItemId() {
        return AdUtil.getCurrentDrawPageAdItemId();
    }

    @VersionCode(24019056)
    public static boolean isSupportIxdaTra() {
        return ColdReadIxdaTraMgr.INSTANCE.isIxdaTraEnabled();
    }

    /**
     * Note the argument order: this method takes the type first, but saveMsgNumByType receives the
     * count first.
     */
    @VersionCode(17412056)
    public static void saveMsgNum(String type, int num) {
        MessageCountManager.getInstance().saveMsgNumByType(num, type);
    }

    @VersionCode(730)
    public static void saveMsgNum(int num) {
        MessageCountManager.getInstance().saveMsgNum(num);
    }

    /**
     * Starts the list from the given activity, then applies the slide animation to the activity
     * APP reports as current.
     */
    @VersionCode(730)
    public static void startMyBookList(Activity activity) {
        Intent intent = new Intent(activity, ActivityMyBookList.class);
        activity.startActivity(intent);
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    @VersionCode(730)
    public static void setAvatarRequestListener(IRequestListener listener) {
        MineRequestManager.getInstance().setRequestListener(listener);
    }

    /**
     * Opens the unlock page with the fixed arguments 0, false and -1. The bundle carries the
     * source label and need_auto_tts set to false.
     */
    @VersionCode(23005056)
    public static void ttsOpenVip(String sourceDetail) {
        Bundle bundle = new Bundle();
        bundle.putString("event_source_detail", sourceDetail);
        bundle.putBoolean("need_auto_tts", false);
        TtsFreeDurationManager.getInstance().openUnlockPage(0, false, -1, bundle);
    }

    /**
     * Only the landing-page finger id defined in ThemeUtil is recognised. Any other id returns 0,
     * which Android never assigns to a resource, so callers can treat 0 as absent.
     */
    @VersionCode(25105056)
    public static int getResourcesId(int resId) {
        if (resId == ThemeUtil.RES_ID_AD_LANDING_PAGE_FINGER) {
            return R.raw.landing_page_finger;
        }
        return 0;
    }

}
