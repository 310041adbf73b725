/*
 * Abstract base for ads served through the API. Subclasses supply the ad data, tracking, touch
 * handling and download start, while this class loads the video file and the frame images and
 * reports each outcome to the AdListener. It also attaches touch listeners that record down and up
 * coordinates into an AdError and pass them to handleTouch, and it forwards download and deeplink
 * events to the listener. A static map keyed by serial id holds an object for each ad whose
 * download has started: onDownloadStart fills it, onDownloadFinish clears it and getInstance reads
 * it. The bind methods set adView, which getViewRect later measures for tracking.
 */
package com.ap.android.trunk.sdk.ad.api;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.ap.android.trunk.sdk.ad.APAD;
import com.ap.android.trunk.sdk.ad.activity.APADViewActivity;
import com.ap.android.trunk.sdk.ad.activity.APDialogActivity;
import com.ap.android.trunk.sdk.ad.api.event.TouchEvent;
import com.ap.android.trunk.sdk.ad.download.DownloadEvent;
import com.ap.android.trunk.sdk.ad.tracking.AdRect;
import com.ap.android.trunk.sdk.ad.utils.FixSizeLinkedList;
import com.ap.android.trunk.sdk.ad.utils.JumpHelper;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.AppLinkConfig;
import com.ap.android.trunk.sdk.core.utils.AppLinkUtils;
import com.ap.android.trunk.sdk.core.utils.BitmapLoader;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.config.RemoteConfigManager;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 所有api 类型广告的基类
 */
public abstract class APIBaseAD implements Serializable {

    private static final String TAG = "APIBaseAD";
    private static final boolean DEBUG = true;

    /**
     * 正在下载的api ad集合
     * serialId 作为key
     */
    private static final HashMap<String, Object> downloadingInstances = new HashMap<String, Object>();

    /**
     * Set by bindTouchListener and bindMaterialClicks; until one of them runs, getViewRect returns
     * null and the deeplink tracking calls get a null rect.
     */
    protected View adView;
    /**
     * Filled by loadFrame only when the image loads while a listener is set; otherwise they stay
     * null.
     */
    public Bitmap firstFrame, lastFrame;
    public Bitmap screenshot, icon;
    protected final FixSizeLinkedList<TouchEvent> touchHistory = new FixSizeLinkedList<TouchEvent>();
    /**
     * Each bitmap that loadFrame delivers while a listener is set is appended here, so two loads
     * of the same frame add two entries; clearFrameBitmaps empties it.
     */
    private final List<Bitmap> frameBitmaps = new ArrayList<Bitmap>();
    /**
     * Read by handleRepeatClick and changed only through setDownloading; while true, clicks are
     * reported as already handled.
     */
    private boolean downloading = false;
    protected String videoPath;
    /**
     * Replaced by a fresh AdError on each bindTouchListener call. Listeners bound that way write
     * into whatever record this field holds at touch time, and handleClick reuses it, so a click
     * from code carries the last recorded real touch.
     */
    public AdError touchRecord;
    /**
     * The callback invocations in this class check it with CoreUtils.isNotEmpty first, so when it
     * is absent those load, download and deeplink events are dropped without error.
     */
    AdListener listener;
    protected ClickOnType clickOnType = ClickOnType.NORMAL;
    protected InteractiveType interactiveType = InteractiveType.NONE;
    private Bitmap getFirstFrame() {
        return firstFrame;
    }

    private Bitmap getLastFrame() {
        return lastFrame;
    }

    private List<Bitmap> getFrameBitmaps() {
        return frameBitmaps;
    }

    private AdListener getListener() {
        return listener;
    }

    private void clearFrameBitmaps() {
        frameBitmaps.clear();
    }

    private AdError getTouchRecord() {
        return touchRecord;
    }

    public abstract boolean isVideoAd();

    public abstract boolean isDownloadAd();

    public abstract boolean isLandingPage();

    public abstract boolean isFullScreen();

    public abstract boolean isAutoPlay();

    public abstract String getFirstFrameUrl();

    public abstract String getLastFrameUrl();

    public abstract String getDownloadUrl();

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract String getBrandName();

    public abstract String getAppName();

    public abstract String getVideoUrl();

    public abstract long getDuration();

    public abstract float getAspectRatio();

    protected abstract String getSlotKey();

    protected abstract String getSlotId();

    protected abstract String getSerialId();

    public abstract void play();

    /**
     * 上报监测事件
     */
    public abstract void trackEvent(APIADTracking.API_TRACK_EVENT event, AdRect adRect);

    public static void trackClose() {
        LogUtils.v(TAG, "trackClose()");
    }

    /**
     * Receives the record from listeners bound by bindTouchListener and from handleClick; its
     * return value becomes the onTouch result.
     */
    public abstract boolean handleTouch(AdError touchRecord);

    /**
     * Called by the per-view listeners of bindTouchListeners and of JUMP_LP in bindMaterialClicks.
     * isDeeplink is true when the touched view's tag is "deeplink". Unless a subclass overrides
     * it, both arguments are ignored and the touch is reported as consumed.
     */
    public boolean handleTouch(AdError touchRecord, boolean isDeeplink) {
        return true;
    }

    public final InteractiveType getInteractiveType() {
        return interactiveType;
    }

    public final String getVideoPath() {
        return videoPath;
    }

    /**
     * 进入下载流程
     */
    protected abstract void startDownload(String url);

    /**
     * Returns true and shows the downloading tip when downloading is set, so a caller can stop
     * handling the click. A failure to show the toast is only passed to handleExceptions and does
     * not change the result.
     */
    protected final boolean handleRepeatClick() {
        if (downloading) {
            LogUtils.i(TAG, "api ad type is download type and download event has been " +
                    "triggered before, no further click handled, ignore.");
            try {
                Toast.makeText(APCore.getContext(), CoreUtils.getResString(APCore.getContext(), "ap_tips_downloading"), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                CoreUtils.handleExceptions(e);
            }
            return true;
        }
        return false;
    }

    /**
     * If isDownloadAd or the resource lookup throws, it falls back to the go-now label. That
     * fallback lookup runs outside the try, so an error there reaches the caller.
     */
    public final String getButtonText() {
        try {
            if (isDownloadAd()) {
                return CoreUtils.getResString(APCore.getContext(), "ap_text_download");
            } else {
                return CoreUtils.getResString(APCore.getContext(), "ap_text_go_now");
            }
        } catch (Throwable e) {
            LogUtils.w(TAG, "", e);
            CoreUtils.handleExceptions(e);
            return CoreUtils.getResString(APCore.getContext(), "ap_text_go_now");
        }
    }

    /**
     * Only the view's current width and height are real values here; the four coordinate slots get
     * -999, whereas toAdRect copies the touch coordinates.
     */
    protected final AdRect getViewRect() {
        if (adView == null) {
            return null;
        }
        int w = adView.getWidth();
        int h = adView.getHeight();
        return new AdRect(w, h, -999, -999, -999, -999);
    }

    /*============================== 加载回调 start =====================================*/

    /**
     * 加载视频
     */
    public final void renderVideoMaterial(final Context context) {
        // The file is stored under the name FileDownloadUtils generates from this URL. completed()
        // rebuilds the same path from videoUrl.
        final String videoUrl = getVideoUrl();

        // getFilesDir can return null; the listener is then told the load failed and no download
        // is created.
        File videoDir = getVideoDir(context);
        if (videoDir == null) {
            if (CoreUtils.isNotEmpty(listener)) {
                listener.onVideoLoadFailed();
            }
            return;
        }

        // FileDownloader must be given a context before getImpl can create tasks, so setup runs on
        // each render before the task is built.
        FileDownloader.setup(context);
        // The true flag makes the library treat the path as a directory and name the file itself,
        // which is the name completed() rebuilds.
        BaseDownloadTask task = FileDownloader.getImpl().create(videoUrl)
                .setPath(videoDir.getAbsolutePath(), true)
                .setListener(new FileDownloadListener() {

                    // Pending and progress states are not reported; the listener hears only the
                    // final outcome.
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // videoPath is set only when a listener is present. It is set before
                        // onVideoLoaded is called, so the listener can read getVideoPath() from
                        // inside that callback.
                        if (CoreUtils.isNotEmpty(listener)) {
                            String generateFileName = FileDownloadUtils.generateFileName(videoUrl);
                            videoPath = getVideoDir(context).getAbsolutePath() + "/" + generateFileName;
                            APIBaseAD.this.listener.onVideoLoaded(APIBaseAD.this);
                        }
                    }

                    // A pause is reported as a failure, like error and warn, through the shared
                    // onLoadFailed helper.
                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        onLoadFailed();
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        onLoadFailed();
                    }

                    private void onLoadFailed() {
                        if (CoreUtils.isNotEmpty(listener)) {
                            APIBaseAD.this.listener.onVideoLoadFailed();
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        onLoadFailed();
                    }
                });
        // Starts the download asynchronously; the callbacks above fire later, so videoPath is
        // still unset when this method returns.
        task.start();
    }

    private String buildVideoPath(Context context) {
        String generateFileName = FileDownloadUtils.generateFileName(getDownloadUrl());
        return getVideoDir(context).getAbsolutePath() + "/" + generateFileName;
    }

    private void loadStartFrame() {
        loadFrame(true);
    }

    private void loadEndFrame() {
        loadFrame(false);
    }

    /**
     * Loads the first-frame URL when isStart is true, otherwise the last-frame URL. A failed first
     * frame reports onImageLoadFailed, while a failed last frame reports onRenderFailed. With no
     * listener at load time, the bitmap is neither stored nor reported.
     */
    public final void loadFrame(final boolean isStart) {
        String url = isStart ? getFirstFrameUrl() : getLastFrameUrl();

        BitmapLoader.load(url, new BitmapLoader.Callback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                if (CoreUtils.isNotEmpty(APIBaseAD.this.listener)) {
                    frameBitmaps.add(bitmap);
                    if (isStart) {
                        firstFrame = bitmap;
                        APIBaseAD.this.listener.onImageLoaded(APIBaseAD.this);
                    } else {
                        lastFrame = bitmap;
                        APIBaseAD.this.listener.onSecondaryImageLoaded(APIBaseAD.this);
                    }
                }
            }

            @Override
            public void onLoadFailed() {
                if (CoreUtils.isNotEmpty(APIBaseAD.this.listener)) {
                    if (isStart) {
                        APIBaseAD.this.listener.onImageLoadFailed(APIBaseAD.this);
                    } else {
                        APIBaseAD.this.listener.onRenderFailed();
                    }
                }
            }

        });
    }

    /*============================== 加载回调 end =====================================*/

    /*============================== 数据记录器 start =====================================*/
    public enum ClickOnType {
        /**
         * Kept in clickOnType; handleClick sets it and isClickedByMistake reads it.
         */
        NORMAL, CLICK_BY_MISTAKE
    }

    public final ClickOnType getClickOnType() {
        return clickOnType;
    }

    public final void setClickOnType(ClickOnType clickOnType) {
        this.clickOnType = clickOnType;
    }

    public final void setInteractiveType(InteractiveType interactiveType) {
        this.interactiveType = interactiveType;
    }

    /**
     * A click that comes from code rather than a touch on the ad view, e.g. a mistaken click
     * counted by the reporter: it is handled with the last touch record, or the view's size.
     */
    public final boolean handleClick(ClickOnType type) {
        // The type is stored before handleTouch runs, so handleTouch can read it through
        // getClickOnType or isClickedByMistake. It is not reset afterwards. If bindTouchListener
        // never ran, touchRecord is null and a new AdError with its default field values is passed
        // instead.
        setClickOnType(type);
        return handleTouch(touchRecord != null ? touchRecord : new AdError());
    }

    public final boolean isClickedByMistake() {
        return clickOnType == ClickOnType.CLICK_BY_MISTAKE;
    }

    /**
     * The confirm dialog appears only when the device has no network connection and
     * APAD.skipDownloadConfirm() is false. Otherwise the download starts at once. Confirm starts
     * it with the same URL; cancel reports onDownloadCancel.
     */
    protected final void handleDownloadClick(final String originalUrl) {
        if (!CoreUtils.isNetworkConnected(APCore.getContext()) && !APAD.skipDownloadConfirm()) {
            APDialogActivity.showConfirmDialog(CoreUtils.getResString(APCore.getContext(),
                    "ap_tips_confirm_to_download_the_file"), new APDialogActivity.DialogCallback() {
                @Override
                public void onConfirm() {
                    startDownload(originalUrl);
                }

                @Override
                public void onCancel() {
                    if (CoreUtils.isNotEmpty(listener)) {
                        listener.onDownloadCancel();
                    }
                }
            });
        } else {
            startDownload(originalUrl);
        }
    }

    /**
     * originalUrl is not handed to JumpHelper; it is only echoed to the listener. Each result is
     * tracked first with getViewRect(), then forwarded to the listener.
     */
    protected final void handleDeepLinkJump(final String originalUrl) {
        JumpHelper helper = new JumpHelper();
        helper.start(new JumpHelper.Callback() {
            @Override
            public void onSuccess() {
                trackEvent(APIADTracking.API_TRACK_EVENT.DL_JUMP_SUCCESS, getViewRect());
                if (CoreUtils.isNotEmpty(listener)) {
                    listener.onDeeplinkSuccess(originalUrl);
                }
            }

            @Override
            public void onFailure() {
                trackEvent(APIADTracking.API_TRACK_EVENT.DL_JUMP_FAILURE, getViewRect());
                if (CoreUtils.isNotEmpty(listener)) {
                    listener.onDeeplinkFailed(originalUrl);
                }
            }
        });
    }

    /**
     * Stores the download object under this ad's serial id so getInstance can return it later; a
     * second start for the same id replaces the earlier entry.
     */
    protected void onDownloadStart(Object object, String downloadUrl, String title) {
        LogUtils.e(TAG, "download start，get object ：" + object + "，serialId : " +
                getSerialId());
        downloadingInstances.put(getSerialId(), object);
        if (CoreUtils.isNotEmpty(listener)) {
            listener.onDownloadStart(downloadUrl, title);
        }
    }

    /**
     * Forwarded to the listener as onGotoDownload; nothing is tracked here.
     */
    public final void trackDownloadEvent(String url, String title) {
        if (CoreUtils.isNotEmpty(listener)) {
            listener.onGotoDownload(url, title);
        }
    }

    public final void trackDownloadPause(String url, String title, double progress) {
        LogUtils.d(TAG, "trackDownloadPause.....");
        if (CoreUtils.isNotEmpty(listener)) {
            listener.onDownloadPause(url, title, progress);
        }
    }

    public final void trackResumeDownload(String url, String title, double progress) {
        LogUtils.d(TAG, "trackResumeDownload.....");
        if (CoreUtils.isNotEmpty(listener)) {
            listener.onDownloadResume(url, title, progress);
        }
    }

    /**
     * Only the URL and status reach the listener; the title is dropped.
     */
    public void trackDownloadStatus(String url, String title, String status) {
        if (CoreUtils.isNotEmpty(listener)) {
            listener.onDownloadStatus(url, status);
        }
    }

    /**
     * Goes through onDownloadEvent, so a subclass that overrides onDownloadEvent also changes what
     * this reports.
     */
    public void trackDownloadComplete(DownloadEvent event) {
        LogUtils.d(TAG, "trackDownloadComplete.....");
        onDownloadEvent(event);
    }

    /**
     * Removes the entry for the serialId argument rather than getSerialId(); clickId is not used.
     */
    public void onDownloadFinish(String clickId, String serialId, String filePath, String packages) {
        downloadingInstances.remove(serialId);
        if (CoreUtils.isNotEmpty(listener)) {
            listener.onDownloadFinish(filePath, packages);
        }
    }

    /**
     * Reads event.clickID and event.landingPage only when a listener is set, so the event must be
     * non-null in that case.
     */
    public void onDownloadEvent(DownloadEvent event) {
        if (CoreUtils.isNotEmpty(listener)) {
            listener.onDownloadComplete(event.clickID, event.landingPage);
        }
    }

    /*============================== 数据记录器 end =====================================*/

    private static void showToast(String s) {
        CoreUtils.openUrl(APCore.getContext(), s);
    }

    private boolean isDownloading() {
        return downloading;
    }

    private void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    /**
     * Passed to APADViewActivity by the web view openers; hasExtraInfo treats both null and the
     * empty string as absent.
     */
    public String extraInfo = "";
    private boolean hasExtraInfo() {
        return extraInfo != null && extraInfo.length() > 0;
    }

    private String getExtraInfo() {
        return extraInfo;
    }

    private void setExtraInfo(String v) {
        extraInfo = v;
    }

    private void openWebViewActivity(String url, String title) {
        LogUtils.d(TAG, "openURLInWebViewActivity -> url：" + url + "，title：" + title + "，slotId：" + getSlotId());
        APADViewActivity.start(APCore.getContext(), url, title, getSlotId(), extraInfo, listener);
    }

    /**
     * Opens the URL in the SDK's web view activity with APCore's context, the slot id, extraInfo
     * and the listener, which is passed even when absent.
     */
    protected final void openURLInWebViewActivity(String url, String title) {
        LogUtils.d(TAG, "openURLInWebViewActivity -> url：" + url + "，title：" + title + "，slotId：" + getSlotId());
        APADViewActivity.start(APCore.getContext(), url, title, getSlotId(), extraInfo, listener);
    }

    /**
     * Chooses how bindMaterialClicks attaches touch listeners to the click targets.
     */
    public enum MaterialClickPatterns {
        DEFAULT,

        /**
         * 素材不可点击
         */
        NOT_CLICK,

        JUMP_LP
    }

    /**
     * Each bindTouchListener call replaces the shared touchRecord and adView, so all views bound
     * here write into the record created for the last one.
     */
    private void bindViews(View adView, List<View> views) {
        for (View view : views) {
            bindTouchListener(adView, view);
        }
    }

    /**
     * Each view gets its own AdError instead of the shared field, so handleClick never sees these
     * touches, and the down event records only x and y.
     */
    private void bindTouchListeners(List<View> views) {
        for (final View view : views) {
            view.setOnTouchListener(new View.OnTouchListener() {
                private final AdError touchRecord = new AdError();

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchRecord.clickDownX = (int) event.getX();
                            touchRecord.clickDownY = (int) event.getY();
                            break;

                        case MotionEvent.ACTION_UP:
                            touchRecord.clickUpX = (int) event.getX();
                            touchRecord.clickUpY = (int) event.getY();
                            touchRecord.height = view.getHeight();
                            touchRecord.width = view.getWidth();
                            // View tags are cast to String, so a tag of another type throws here;
                            // a null tag counts as not a deeplink.
                            String tag = (String) v.getTag();
                            return handleTouch(touchRecord,
                                    tag != null && tag.equals("deeplink"));
                        default:
                            break;
                    }
                    // Returning true for ACTION_DOWN keeps Android delivering the rest of the
                    // gesture, including ACTION_UP, to this listener.
                    return true;
                }
            });
        }
    }

    /**
     * Views tagged "material" are skipped and keep any listener they already had.
     */
    private void bindClickTargets(View adView, List<View> clickTargets) {
        for (View view : clickTargets) {
            String tag = (String) view.getTag();
            if (tag != null && tag.equals("material")) {
                continue;
            }
            bindTouchListener(adView, view);
        }
    }

    /**
     * Unlike the per-view listeners, this one also records touch size and pressure for down and
     * up, and it calls the single-argument handleTouch with no deeplink flag.
     */
    public final void bindTouchListener(View adView, final View view) {
        this.adView = adView;
        touchRecord = new AdError();

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchRecord.clickDownX = (int) event.getX();
                        touchRecord.clickDownY = (int) event.getY();
                        touchRecord.downSize = event.getSize();
                        touchRecord.downPressure = event.getPressure();
                        break;

                    case MotionEvent.ACTION_UP:
                        touchRecord.clickUpX = (int) event.getX();
                        touchRecord.clickUpY = (int) event.getY();
                        touchRecord.height = view.getHeight();
                        touchRecord.width = view.getWidth();
                        touchRecord.upSize = event.getSize();
                        touchRecord.upPressure = event.getPressure();
                        // The result of handleTouch becomes the onTouch result, which decides
                        // whether the view consumes the up event.
                        return handleTouch(touchRecord);
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * JUMP_LP gives each target its own record and the deeplink tag check. NOT_CLICK binds the
     * shared-record listener to every target except those tagged "material". DEFAULT binds it to
     * every target. A null patterns value throws at the switch.
     */
    public final void bindMaterialClicks(View adView, List<View> clickTargets,
                                         MaterialClickPatterns patterns) {
        this.adView = adView;
        switch (patterns) {
            case JUMP_LP:
                for (View view : clickTargets) {
                    view.setOnTouchListener(new View.OnTouchListener() {
                        private final AdError touchRecord = new AdError();
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    touchRecord.clickDownX = (int) event.getX();
                                    touchRecord.clickDownY = (int) event.getY();
                                    break;

                                case MotionEvent.ACTION_UP:
                                    touchRecord.clickUpX = (int) event.getX();
                                    touchRecord.clickUpY = (int) event.getY();
                                    touchRecord.height = view.getHeight();
                                    touchRecord.width = view.getWidth();
                                    String tag = (String) v.getTag();
                                    return handleTouch(touchRecord,
                                            tag != null && tag.equals("deeplink"));
                                default:
                                    break;
                            }
                            return true;
                        }
                    });
                }
                break;

            case NOT_CLICK:
                for (View view : clickTargets) {
                    String tag = (String) view.getTag();
                    if (tag != null && tag.equals("material")) {
                        continue;
                    }
                    bindTouchListener(adView, view);
                }
                break;
            case DEFAULT:
                for (View view : clickTargets) {
                    bindTouchListener(adView, view);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the path filesDir + "/appic_video/" without creating the directory; returns null when
     * the app has no files directory.
     */
    static File getVideoDir(Context context) {
        File file = context.getFilesDir();
        if (file == null) {
            return null;
        }
        return new File(file.getAbsolutePath() + "/appic_video/");
    }

    /**
     * Returns the object stored by onDownloadStart for this serial id while its download is
     * pending, or null if there is none.
     */
    public static APIBaseAD getInstance(String serialId) {
        LogUtils.d(TAG, "APIBaseAD get request: " + serialId);
        if (downloadingInstances.containsKey(serialId)) {
            LogUtils.d(TAG, "downloadingAPIInstances does not container requese.");
            APIBaseAD instance = (APIAD) downloadingInstances.get(serialId);

            return instance;
        }
        return null;
    }

    private void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the record into AdRect in the order width, height, up x, up y, down x, down y.
     */
    private static AdRect toAdRect(AdError info) {
        return new AdRect(info.width, info.height, info.clickUpX, info.clickUpY, info.clickDownX, info.clickDownY);
    }

    public enum InteractiveType {
        /**
         * Each constant carries a number from 1 to 3 in value, which is public and readable
         * directly.
         */
        NONE(1), TWIST(2), SHAKE(3);

        public int value;

        InteractiveType(int value) {
            this.value = value;
        }

        private int getValue() {
            return value;
        }
    }

    /**
     * These video tracking hooks only log; tracking happens only where a subclass overrides them.
     */
    public void logScheduleTrack(int duration, int timeRemaining) {
        LogUtils.v(TAG, "calculateVideoScheduleTrack(duration,timeRemaining) " + duration
                + ", " + timeRemaining);
    }

    public void trackVideoStart() {
        LogUtils.v(TAG, "trackVideoStart()");
    }

    public void trackVideoComplete() {
        LogUtils.v(TAG, "trackVideoComplete()");
    }

    public void trackVideoEndCard() {
        LogUtils.v(TAG, "trackVideoEndCard()");
    }

    public void trackVideoSkip() {
        LogUtils.v(TAG, "trackVideoSkip()");
    }

    public void trackVideoPause() {
        LogUtils.v(TAG, "trackVideoPause()");
    }

    public void trackVideoResume() {
        LogUtils.v(TAG, "trackVideoResume()");
    }

    /**
     * Moves a browser to the front before launching the intent only when the remote config's
     * deeplink switch is set, adSource is non-empty and on its whitelist, and a browser package is
     * configured. If that move succeeded, this app's package is brought back to the front after
     * startActivity.
     */
    private static void startDeepLinkActivity(Context context, Intent intent, String adSource) throws Exception {
        final AppLinkConfig config =
                RemoteConfigManager.Holder.getInstance(RemoteConfigManager.Holder.INSTANCE).getAppLinkConfig();
        boolean restore = false;        //是否需要在启动后切回本应用
        if (null != config && CoreUtils.isNotEmpty(config.getDeeplinkSwitch()) && CoreUtils.isNotEmpty(adSource)) {
            List<String> whitelist = config.getWhitelist();
            LogUtils.v(TAG, "deeplink white list : " + whitelist + " , ad source : " + adSource);
            if (null != whitelist && whitelist.contains(adSource)) {
                String browserPkg = config.getBrowserPackage();
                if (CoreUtils.isNotEmpty(browserPkg)) {
                    restore = AppLinkUtils.bringToFront((ContextWrapper) context.getApplicationContext(), browserPkg);
                }
            }
        }
        // setFlags replaces any flags already on the intent with NEW_TASK alone, which lets a
        // non-activity context start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (restore) {
            AppLinkUtils.bringToFront((ContextWrapper) context.getApplicationContext(), context.getPackageName());
        }
    }

}
