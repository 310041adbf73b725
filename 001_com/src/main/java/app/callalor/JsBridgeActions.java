/*
 * Bridges a web page and the native app. handleJsAction reads the "Enable" field of a JSON message
 * from a page and opens screens, plugins, dialogs or broadcasts to match it. The invokeJsCallback
 * helpers and several branches answer the page by loading "javascript:" URLs into the WebView.
 * Download progress flows the other way: broadcastDownloadStatus and broadcastBookDownloadState
 * turn a status code into a broadcast action with a Bundle of extras. dispatchDownloadCallback
 * then routes such a Bundle to one of the shared static handlers according to its DownloadType.
 */
package app.callalor;

import app.privilege.PrivilegeData;
import app.privilege.TtsFreeDurationManager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.BookListEntrance;
import com.torbedor.iReader.Entrance.CloudLoginEntrance;
import com.torbedor.iReader.Entrance.CommentEntrance;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Slide.SlideManager;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.NotificationRemindManager;
import com.torbedor.iReader.bookshelf.ui.BookShelfActivityLauncher;
import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.softUpdate.SoftUpdateHelper;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListChannel;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListChannelMore;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater;
import com.torbedor.iReader.online.ui.booklist.ActivityMyBookList;
import com.torbedor.iReader.online.ui.booklist.AlbumAdapter;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.tools.ApkPackageUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.fragment.MessageFragment;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.uploadicon.MineRequestManager;
import com.torbedor.iReader.uploadicon.UploadIconHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only helper with no instance state, so every call works through its arguments and the
 * shared static handlers below.
 */
public class JsBridgeActions {

    public static final long DEFAULT_DELAY_MS = 500l;

    protected static long lastActionTime;

    /**
     * Receives download bundles in dispatchDownloadCallback whenever DownloadType is not 1. This
     * includes bundles built by broadcastBookDownloadState, because that method never puts
     * DownloadType and getInt then yields the default 0.
     */
    public static final BookDownloader downloadStateHandler =
            new BookDownloader();

    public static final OrderPaymentHandler downloadProgressHandler =
            new OrderPaymentHandler();

    /**
     * Receives bundles whose DownloadType is 1, the value broadcastDownloadStatus always puts, so
     * dispatchDownloadCallback routes a Bundle built there to this handler.
     */
    public static final ApkDownloadBridge pluginDownloadHandler =
            new ApkDownloadBridge();

    // 发送 APK 下载状态广播
    public static final void broadcastDownloadStatus(
            FileDownloadInfor fi,
            int downloadStatus) {

        // Only records of type 6 that carry an mFileInforExt are broadcast; anything else returns
        // silently. A call made before the app context exists also returns, since the broadcast
        // needs that context.
        if (fi == null || fi.mFileInforExt == null || fi.mType != 6) {
            return;
        }
        if (APP.getAppContext() == null) {
            return;
        }

        Bundle bundle = new Bundle();
        // DownloadType 1 marks the Bundle for the APK path, so dispatchDownloadCallback hands it
        // to pluginDownloadHandler rather than downloadStateHandler.
        bundle.putInt("DownloadType", 1);
        bundle.putString("FileName", fi.mFileName);
        // Cancel is the fallback action. It remains when the outer status is 5, or when status 4
        // carries an inner status of 0.
        String action = "com.torbedor.iReader.download.Cancel";
        switch (downloadStatus) {
            // Outer status 3 reports Error but still attaches the current percentage, cast from
            // mPercentage to float.
            case 3: {
                action = "com.torbedor.iReader.download.Error";
                bundle.putFloat("percent", (float) fi.mDownload_INFO
                        .mPercentage);
                break;
            }
            // Status 5 keeps the Cancel action and adds the package name read from mFileInforExt.
            case 5: {
                String packageName = fi.mFileInforExt.getPackageName();
                bundle.putString("PackageName", packageName);
                break;
            }

            // Status 4 defers to the record's own downloadStatus: 2 gives Pause, 3 Wait, 4 Finish
            // and 1 Change with percent, while 0 keeps Cancel and any other value gives Error. For
            // example, status 4 with an inner status of 1 and mPercentage 42.5 sends the Change
            // action with percent 42.5f.
            case 4: {
                DOWNLOAD_INFO info = fi.mDownload_INFO;
                switch (info.downloadStatus) {
                    case 0: {
                        break;
                    }
                    case 2: {
                        action = "com.torbedor.iReader.download.Pause";
                        break;
                    }
                    case 3: {
                        action = "com.torbedor.iReader.download.Wait";
                        break;
                    }
                    case 4: {
                        action = "com.torbedor.iReader.download.Finish";
                        break;
                    }
                    case 1: {
                        action = "com.torbedor.iReader.download.Change";
                        bundle.putFloat("percent", (float) fi.mDownload_INFO
                                .mPercentage);
                        break;
                    }
                    default:
                        action = "com.torbedor.iReader.download.Error";
                        break;
                }

                break;
            }
            // Any outer status other than 3, 4 or 5 is reported as Error. In
            // broadcastBookDownloadState, by contrast, an unknown status stays Cancel.
            default: {
                action = "com.torbedor.iReader.download.Error";
                break;
            }
        }

        // The broadcast goes out through the app context, not LocalBroadcastManager. It carries
        // FileName plus whatever extras the chosen branch added.
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtras(bundle);
        APP.getAppContext().sendBroadcast(intent);
    }

    // 发送书籍下载状态广播
    public static final void broadcastBookDownloadState(int bookId, int status, float percent) {
        // The Bundle keys the status by bookid and carries no DownloadType, so
        // dispatchDownloadCallback sends it to downloadStateHandler.
        Bundle bundle = new Bundle();
        bundle.putInt("bookid", bookId);

        String action = "com.torbedor.iReader.download.Cancel";
        // Codes map as -1 Error, -2 Start, 0 Cancel, 1 Change, 2 Pause, 3 Wait and 4 Finish, and
        // percent is added only for 1. The switch has no default, so any other code keeps Cancel.
        // For example, status 1 with percent 0.75f sends Change carrying bookid and percent 0.75f.
        switch (status) {
            case -1:
                action = "com.torbedor.iReader.download.Error";
                break;
            case -2:
                action = "com.torbedor.iReader.download.Start";
                break;
            case 3:
                action = "com.torbedor.iReader.download.Wait";
                break;
            case 0:
                break;
            case 1:
                action = "com.torbedor.iReader.download.Change";
                bundle.putFloat("percent", percent);
                break;
            case 2:
                action = "com.torbedor.iReader.download.Pause";
                break;
            case 4:
                action = "com.torbedor.iReader.download.Finish";
                break;
        }

        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtras(bundle);
        APP.getAppContext().sendBroadcast(intent);
    }

    public static final String getApkReportDownloadInfoUrl(String packageName) {
        return URL.URL_APKREPORT_DOWNLOAD_INFO;
    }

    public static final void dispatchDownloadCallback(
            CustomWebView webView,
            String onJsCallBack,
            Bundle bundle) {

        // A null view or bundle is ignored, so nothing reaches either handler.
        if (webView == null || bundle == null) {
            return;
        }

        // A missing DownloadType reads as 0 and goes to downloadStateHandler; only exactly 1
        // selects the APK path.
        int downloadType = bundle.getInt("DownloadType", 0);
        if (downloadType != 1) {
            downloadStateHandler.notifyDownloadStatus(webView, onJsCallBack,
                    bundle);
        } else {
            pluginDownloadHandler.onDownloadBroadcast(webView, onJsCallBack, bundle);
        }
    }

    // 根据 Enable 字段分发网页 JS 动作
    public static final void handleJsAction(Activity activity,
                                            AbsDownloadWebView webView,
                                            JSONObject jsonObject) {
        // A null message does nothing. Enable is matched without regard to case, and a missing or
        // unknown value falls through every branch and does nothing. Several branches catch their
        // own exceptions, so malformed fields there are dropped quietly.
        if (jsonObject == null) {
            return;
        }

        String enable = jsonObject.optString("Enable", "");
        if (enable.equalsIgnoreCase("exp")) {
            return;
        } else if (enable.equalsIgnoreCase("app")) {
            //进入各种应用下载界面
            try {

                // optString with an empty default makes absent fields read as "", so an absent
                // packageName ends the branch.
                String packageName = jsonObject.optString("packageName", "");
                String install = jsonObject.optString("install", "");

                if (TextUtils.isEmpty(packageName)) {
                    return;
                }
                // An installed app is launched and the branch ends. Otherwise the browser opens
                // Url only when install equals "1", and any other value does nothing.
                if (ApkPackageUtil.isAppInstalled(APP.getAppContext(), packageName)) {
                    ApkPackageUtil.launchApp(APP.getAppContext(), packageName);
                    return;
                } else if (install.equalsIgnoreCase("1")) {

                    String url = jsonObject.optString("Url", "");

                    if (TextUtils.isEmpty(url)) {
                        return;
                    }

                    APP.openURLByBrowser(url);
                }

            } catch (Exception e) {

            }
        } else if (enable.equalsIgnoreCase("soft")) {
            //去软件市场
            EntranceHelper.openUrl(activity, URL.URL_MARKET, true);
        } else if (enable.equalsIgnoreCase("plugin")) {
            Plugin.startPlugin(activity, null);
        } else if (enable.equalsIgnoreCase("lbs")) {
        } else if (enable.equalsIgnoreCase("barcode")) {
            //扫一扫图书标签
            BookShelfActivityLauncher.openCaptureActivity(activity);
        } else if (enable.equalsIgnoreCase("download")) {
            Plugin.startDownload(activity, null);
        } else if (enable.equalsIgnoreCase("cloudshelf")) {
            //进入个人中心云书架
            CloudLoginEntrance.openCloudShelf(activity);
        } else if (enable.equalsIgnoreCase("cloudnote")) {
            //进入个人中心云笔记
            CloudLoginEntrance.openCloudNote(activity);
        } else if (enable.equalsIgnoreCase("upfile")) {
            //上传文件到服务器
            UploadIconHelper.startUpload(activity, webView, jsonObject);
        } else if (enable.equalsIgnoreCase("booklist")) {
            //跳转到书单的某一个界面
            try {
                // Each booklist sub-action is chosen by the Action string, compared
                // case-sensitively here unlike Enable. An empty Action ends the call.
                String action = jsonObject.optString("Action", "");
                if (TextUtils.isEmpty(action)) {
                    return;
                }

                // The channel and search screens share ActivityBookListChannel; the search form
                // differs only by entry_type 2.
                if ("BookListChannel".equals(action)) {
                    Intent intent = new Intent(activity, ActivityBookListChannel.class);
                    activity.startActivity(intent);
                    Util.overridePendingTransition(activity, R.anim.push_left_in,
                            R.anim.push_left_out);
                } else if ("BookListSearch".equals(action)) {
                    Intent intent = new Intent(activity, ActivityBookListChannel.class);
                    intent.putExtra("entry_type", 2);
                    activity.startActivity(intent);
                    Util.overridePendingTransition(activity, R.anim.push_left_in,
                            R.anim.push_left_out);
                } else if ("BookListSearchFruit".equals(
                        action)) {
                    // A missing Data object does nothing. A Data object with an empty bookListTag
                    // shows the network error toast instead of opening the screen.
                    JSONObject searchJson = jsonObject.optJSONObject("Data");
                    if (searchJson != null) {
                        String bookListTag = searchJson.optString("bookListTag");
                        if (TextUtils.isEmpty(bookListTag)) {
                            String tips =
                                    APP.getResources().getString(
                                            R.string.tip_online_internet_error);
                            APP.showToast(tips);
                        } else {
                            Intent intent = new Intent(activity, ActivityBookListChannelMore.class);
                            intent.putExtra("booklist_tag_str",
                                    bookListTag);
                            intent.putExtra("booklist_type",
                                    2);
                            activity.startActivity(intent);
                            Util.overridePendingTransition(activity, R.anim.push_left_in,
                                    R.anim.push_left_out);
                        }
                    }

                } else if ("MyBookList".equals(action)) {
                    // Started for a result with request code 36864, so the calling activity's
                    // onActivityResult receives the answer under that code.
                    activity.startActivityForResult(new Intent(activity, ActivityMyBookList.class),
                            36864);
                    Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
                } else if ("CreateBookList".equals(action)) {
                    Intent intent = new Intent(activity, ActivityBookListCreater.class);
                    intent.putExtra("CreateType",
                            0);
                    activity.startActivity(intent);
                    Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
                } else if ("BookListDetail".equals(action)) {
                    JSONObject dataJson = jsonObject.optJSONObject("Data");
                    if (dataJson != null) {
                        String booklistId = dataJson.optString("bookListId");
                        // Compares against "" because optString returns "" for an absent key, so a
                        // missing bookListId shows the error toast.
                        if ("".equals(booklistId)) {
                            String tips =
                                    APP.getResources().getString(
                                            R.string.tip_online_internet_error);
                            APP.showToast(tips);
                        } else {
                            BookListEntrance.openBookListDetail(activity, booklistId);
                        }
                    }
                } else if ("Add2BookList".equals(action)) {
                    JSONObject dataJson = jsonObject.optJSONObject("Data");
                    if (dataJson != null) {
                        // Unlike the optString calls around it, getInt throws when bid is missing
                        // or not numeric. The booklist branch's catch then drops the message.
                        int bid = dataJson.getInt("bid");
                        final String callback = dataJson.optString("CallBack", "");
                        // A bid of zero or below is refused with a toast before any event is
                        // logged or dialog shown.
                        if (bid <= 0) {
                            APP.showToast(R.string.book_list__general__local_book_can_not_add_to_book_list);
                            return;
                        }
                        // The dialog takes an array of ids, so the single bid is wrapped as a
                        // one-element String array.
                        final String[] bids = new String[]{String.valueOf(bid)};
                        ArrayMap<String, String> tm = new ArrayMap<String, String>();
                        tm.put("page", "3");
                        BEvent.event("bklistPlus_click", tm);
                        // On success, the page's callback, if given, receives an object holding
                        // the list id. For example, callback "onAdd" and id 12 load
                        // javascript:onAdd({"id":12}).
                        APP.showAdd2BookListDialog(bids, new AlbumAdapter() {
                            @Override
                            public void onSuccess(int booklistId) {
                                if (!TextUtils.isEmpty(callback)) {
                                    JSONObject value = new JSONObject();
                                    try {
                                        value.put("id", booklistId);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The JSONObject's toString supplies the argument as a JSON
                                    // literal, which is also valid JavaScript object syntax.
                                    String url = "javascript:" + callback + "(" + value + ")";
                                    // Each JavaScript call is loaded into the WebView and then
                                    // passed with the same URL to the tracking helper, a pairing
                                    // every callback in this file repeats.
                                    webView.loadUrl(url);
                                    SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                                }
                            }

                            @Override
                            public void onError() {

                            }
                        });
                    }
                } else if ("BookListCommentDetail".equals(action)) {
                    JSONObject dataJson = jsonObject.optJSONObject("Data");
                    if (dataJson != null) {
                        // Fields from Data are passed as strings, with isShowTitle defaulting to
                        // "true". canAdd becomes "yes" when absent or equal to "true" in any case,
                        // and "no" otherwise.
                        CommentEntrance.openCommentDetail(
                                activity, dataJson.optString("bookListId"),
                                dataJson.optString("commentId"),
                                dataJson.optString("bookListName"),
                                dataJson.optString("isShowTitle", "true"),
                                "true".equalsIgnoreCase(dataJson.optString("canAdd", "true")) ? "yes" : "no");
                    }
                }

            } catch (Exception e) {

            }
            //服务端更新
        } else if (enable.equalsIgnoreCase("apkUpdate")) {
            // The manual update check runs only when ShowUpdateWindow is absent or false.
            if (!jsonObject.optBoolean("ShowUpdateWindow", false)) {
                SoftUpdateHelper.checkUpdateManually();
            }
        } else if (enable.equalsIgnoreCase("MessageCenter")) {// 进入消息中心
            // The message center opens as a cover fragment, which only an ActivityBase provides;
            // other activities ignore the request.
            if (activity instanceof ActivityBase)
                ((ActivityBase) activity).getCoverFragmentManager().startFragment(new MessageFragment());
        } else if (enable.equalsIgnoreCase("Experience")) {
        } else if (enable.equalsIgnoreCase("telephone")) {// 拨打电话
            try {
                // getJSONObject throws if telephoneData is missing, and the catch below turns that
                // into the same toast shown when no dialer exists.
                JSONObject jsonTelphone = jsonObject.getJSONObject("telephoneData");
                final String phone = jsonTelphone.optString("phone");
                APP.showDialog(APP.getString(R.string.movie_telphone), APP.getString(R.string.do_telephone), R.array.tel_alert_btn,
                        new IDefaultFooterListener() {
                            @Override
                            public void onEvent(int which, Object msg) {

                                // Only the footer event whose which equals 11 dials; every other
                                // event does nothing here.
                                if (which == 11) {

                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:" + phone));
                                    // resolveActivity checks first for an app handling
                                    // ACTION_DIAL. A device without one gets a toast instead of an
                                    // ActivityNotFoundException.
                                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                                        activity.startActivity(intent);
                                        Util.overridePendingTransition(activity,
                                                R.anim.push_left_in, R.anim.push_left_out);
                                    } else {
                                        APP.showToast(R.string.telphone_null);
                                    }
                                }
                            }
                        }, null);
            } catch (Exception e) {
                APP.showToast(R.string.telphone_null);
            }
        } else if (enable.equalsIgnoreCase("timeout")) {
            try {
                // Only a CustomWebView exposes a fragment listener. For any other view, or a null
                // fragment, the timeout is dropped.
                if (webView instanceof CustomWebView) {
                    CustomWebView customWebView = (CustomWebView) webView;
                    JavascriptAction.JavascriptActionListener fragment = customWebView.getFragment();
                    if (fragment != null) {
                        fragment.onTimeout(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (enable.equalsIgnoreCase("User")) {
            String action = jsonObject.optString("Action");
            if (StringUtil.isEmptyNull(action)) {
                return;
            }
            if (action.equalsIgnoreCase("logout")) {
                // Logout clears the login state, then finishes the calling activity when there is
                // one.
                Account.getInstance().clearLoginState();
                if (activity != null) {
                    activity.finish();
                }
            } else if (action.equalsIgnoreCase("StatusChanges")) {
                SlideManager.getInstance().notifyStatusChanged();
            }
        } else if (enable.equalsIgnoreCase("search")) {
            //根据 搜索关键字 搜索书籍
            try {
                String action = jsonObject.optString("Action");
                if (StringUtil.isEmptyNull(action)) {
                    return;
                }
                // Only the "result" action launches the search plugin, passing the raw Data string
                // in the Bundle and 4 as the last argument.
                if (action.equalsIgnoreCase("result")) {
                    String data = jsonObject.optString("Data");
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "searchResult");
                    bundle.putString("data", data);
                    PluginFactory.launchSearchPlugin(activity, bundle, 4);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (enable.equalsIgnoreCase("pageIdentify")) {
            //进入帮助中心
            String action = jsonObject.optString("Action");
            if (StringUtil.isEmptyNull(action)) {
                return;
            }
            // The help center is shown from a task posted to the main handler, so the fragment
            // call runs on the main thread. A null fragment throws inside run and is caught there.
            if (action.equalsIgnoreCase("helpcenter") && activity != null) {
                IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                    public void run() {
                        try {
                            if (webView != null && webView instanceof CustomWebView) {
                                CustomWebView customWebView = (CustomWebView) webView;
                                customWebView.getFragment().showHelpCenter();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else if (enable.equalsIgnoreCase("Sign")) {
            // The sign broadcast is sent through LocalBroadcastManager, and only when Signed is
            // true.
            if (jsonObject.optBoolean("Signed", false)) {
                Intent intent = new Intent();
                intent.setAction("com.torbedor.iReader.dj.signBroadCast");
                LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
            }
        } else if (enable.equalsIgnoreCase("Movie")) {
            try {
                JSONObject movieData = jsonObject.optJSONObject("MovieData");
                // When MovieData is present, the current activity finishes with RESULT_OK. The ids
                // travel back, with mpid under the key scheduleid, only when cinemaid, roomid and
                // mpid are all positive; missing ids read as 0 and give a plain result.
                if (movieData != null) {
                    Long cinemaid = movieData.optLong("cinemaid");
                    Long roomid = movieData.optLong("roomid");
                    Long mpid = movieData.optLong("mpid");
                    if (cinemaid > 0 && roomid > 0 && mpid > 0) {
                        Intent in = new Intent();
                        in.putExtra("cinemaid", cinemaid);
                        in.putExtra("roomid", roomid);
                        in.putExtra("scheduleid", mpid);
                        activity.setResult(Activity.RESULT_OK, in);
                    } else {
                        activity.setResult(Activity.RESULT_OK);
                    }
                    activity.finish();
                    Util.overridePendingTransition(activity, R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    String action = jsonObject.optString("Action");
                    String data = jsonObject.optString("Data");
                    // Data is read as a string and parsed here. Text that isn't JSON throws, and
                    // the Throwable catch drops the message.
                    JSONObject jsData = new JSONObject(data);
                    int cityId = jsData.optInt("cityId");
                    int movieId = jsData.optInt("movieId");
                    long cinemaId = jsData.optLong("cinemaId");
                    int roomId = jsData.optInt("roomId");
                    String scheduledId = jsData.optString("scheduledId");

                    // page_type is 2 for Season, 3 for SeatSelection and -1 for any other action,
                    // matched without regard to case.
                    int page_type = -1;
                    if (action.equalsIgnoreCase("Season")) {
                        page_type = 2;
                    } else if (action.equalsIgnoreCase("SeatSelection")) {
                        page_type = 3;
                    }

                    //调入动态化插件
                    PluginManager.loadDiffPlugin("pluginwebdiff_movie");
                    ClassLoader classLoader = IreaderApplication.getInstance().getClassLoader();
                    Class<?> clazz = classLoader.loadClass("com.torbedor.iReader.movie.ui.activity.MovieActivity");

                    Intent intentMovie = new Intent();
                    intentMovie.putExtra("movie_id", movieId);
                    intentMovie.putExtra("page_type", page_type);
                    intentMovie.putExtra("city_id", cityId);
                    intentMovie.putExtra("cinema_id", cinemaId);
                    intentMovie.putExtra("room_id", roomId);
                    intentMovie.putExtra("scheduele_id", scheduledId);
                    // The movie screen is started from APP.getCurrActivity() rather than from the
                    // activity passed in.
                    intentMovie.setClass(APP.getCurrActivity(), clazz);
                    APP.getCurrActivity().startActivity(intentMovie);
                    Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in,
                            R.anim.push_left_out);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (enable.equalsIgnoreCase("Location")) {
            String callback = jsonObject.optString("Callback");
            handleLocation(activity, webView, callback);
        } else if (enable.equalsIgnoreCase("AvatarFrame")) {
            //头像框
            String url = jsonObject.optString("AvatarFrameData");
            MineRequestManager.getInstance().startRequest(url);
        } else if (enable.equalsIgnoreCase("getBookShelfIds")) {
            // Without a view there is nowhere to deliver the ids, so the request ends here.
            if (webView == null) return;
            final String callback = jsonObject.optString("Callback");
            // The posted task runs both the shelf query and loadUrl on the main thread. The ids
            // are placed inside single quotes as one string argument.
            IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                public void run() {
                    //获取书架中所有图书id
                    String ids = DBAdapter.getInstance().getBookShelfIds();
                    String url = "javascript:" + callback + "('" + ids + "')";
                    webView.loadUrl(url);
                    SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                }
            });
        } else if (enable.equalsIgnoreCase("cloudNoteDetail")) {
            //打开书籍笔记列表详情页
            if (activity != null) {
                // Only the Id field goes into the NoteBook, which travels in the Bundle under the
                // key NoteBook to the page opened from APP.getCurrActivity().
                NoteBook book = new NoteBook();
                book.mUnique = jsonObject.optString("Id");
                Bundle bundle = new Bundle();
                bundle.putSerializable("NoteBook", book);
                PageRouter.startPageForResultWithNew(APP.getCurrActivity(),
                        PageRouter.buildPageUrl("BookNoteListFragment"), bundle, 5, false);
                Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
            }
        } else if (enable.equalsIgnoreCase("Push")) {
            //未开启通知时提示开启
            if (!NotificationRemindManager.isNotificationEnabled(IreaderApplication.getInstance()) && !GlobalFieldRely.isShowingGlobalDialog) {
                IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                    public void run() {
                        NotificationRemindManager.showDialog(APP.getCurrActivity());
                    }
                });
            }
        } else if (enable.equalsIgnoreCase("FreeAd")) {
            // 免广告特权
            PrivilegeData privilegeData = null;
            // Without an ext object nothing happens. Otherwise the freeAdInfo object is turned
            // into privilege data, tagged with the server default vip type and applied.
            JSONObject ext = jsonObject.optJSONObject("ext");
            if (ext != null) {
                JSONObject freeAdInfo = ext.optJSONObject("freeAdInfo");
                privilegeData = PrivilegeData.fromJson(freeAdInfo);
                privilegeData.setVipType("vip_type_server_default");
                TtsFreeDurationManager.getInstance().applyPrivilege(privilegeData);
            }
        } else if (enable.equalsIgnoreCase("UnlockVip")) {
            // 解锁会员特权
            PrivilegeData privilegeData = null;
            // Follows the same steps as FreeAd, but reads unlockVipInfo and tags it with the
            // server unlock type.
            JSONObject ext = jsonObject.optJSONObject("ext");
            if (ext != null) {
                JSONObject unlockVipInfo = ext.optJSONObject("unlockVipInfo");
                privilegeData = PrivilegeData.fromJson(unlockVipInfo);
                privilegeData.setVipType("vip_type_server_unlock");
                TtsFreeDurationManager.getInstance().applyPrivilege(privilegeData);
            }
        }
    }

    /**
     * Calls a page function with a number and a string; an empty callback name sends nothing.
     */
    public static final void invokeJsCallbackWithIdAndText(
            WebView webView,
            String callback,
            int id, String text) {

        if (StringUtil.isEmpty(callback)) {
            return;
        }

        // JSONObject.quote escapes the text into a JavaScript string literal, and String.valueOf
        // turns null into the text "null". For example, callback "cb", id 3 and the text say "hi"
        // give javascript:cb(3,"say \"hi\"").
        String url = "javascript:" + callback + "(" + id + ","
                + JSONObject.quote(String.valueOf(text)) + ")";

        webView.loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(webView, url);
    }

    /**
     * Works like invokeJsCallbackWithIdAndText but without the numeric id.
     */
    public static final void invokeJsCallbackWithText(
            WebView webView,
            String callback,
            String text) {

        if (StringUtil.isEmpty(callback)) {
            return;
        }

        String url = "javascript:" + callback + "("
                + JSONObject.quote(String.valueOf(text)) + ")";

        webView.loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(webView, url);
    }

    public static final void invokeJsCallbackWithTwoTexts(
            WebView webView,
            String callback,
            String text1, String text2) {

        if (StringUtil.isEmpty(callback)) {
            return;
        }

        // Each text is quoted on its own; for example, "a" and null give
        // javascript:cb("a","null"). The URL is logged before it is loaded.
        String url = "javascript:" + callback + "("
                + JSONObject.quote(String.valueOf(text1)) + ","
                + JSONObject.quote(String.valueOf(text2)) + ")";

        LOG.I("LOG", "onJSCallBackServer:" + url);
        webView.loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(webView, url);
    }

    /**
     * Calls the page's clientUnClock function with no arguments.
     */
    public static final void notifyClientUnClock(WebView webView) {
        webView.loadUrl("javascript:clientUnClock()");
        SensorsDataAutoTrackHelper.loadUrl2(webView, "javascript:clientUnClock()");
    }

    public static final void startActivityWithUrl(final Activity activity,
                                                  final String url,
                                                  final Class<?> targetActivityClazz,
                                                  final int requestCode) {
        // A null activity does nothing. Otherwise the launch is posted through runOnUiThread, so
        // this method may be called from any thread.
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(activity, targetActivityClazz);
                // The target screen receives the URL, with parameters added by URL.appendURLParam,
                // under the key url, and answers to the given request code.
                intent.putExtra("url", URL.appendURLParam(url));
                activity.startActivityForResult(intent, requestCode);
            }
        });
    }

    private static void handleLocation(Activity activity, WebView webView, String callback) {
    }

    public static final void onNoOpAction(JSONObject jsonObject) {
        // NoOp
    }

}
