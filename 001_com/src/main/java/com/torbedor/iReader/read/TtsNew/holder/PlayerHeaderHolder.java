/*
 * Runs the header card of the listening player page: it binds book and chapter data, loads the
 * cover and blurs a copy of it on a background task for the page background, and hosts a patch ad
 * inside the header. Ad loads go through the presenter. A successful load calls notifyItemChanged
 * with the "RENDER_PLAYERPATCH_AD" payload, which returns through the payload bindHolder to
 * updateView, renderPatchAdView and renderAd. A main-looper handler carries three delayed
 * messages: auto-close, start countdown and scheduled load. Closing runs closeAdWithAnimator, then
 * startCloseAnim, and on animation end closeAdView, then schedules the next load after the
 * interval. Flags such as exposed, isCountDownStart, isAdVideoStart and isHolderDestroy gate each
 * step.
 */
package com.torbedor.iReader.read.TtsNew.holder;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.zalmevel.BitmapFactoryReplace;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.TtsNew.TTSPlayerPresenter;
import com.torbedor.iReader.read.TtsNew.bean.HolderBean;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.listener.IPlayerHeaderHolderCallback;
import com.torbedor.iReader.read.TtsNew.ui.view.PlayerHeadWrapperLayout;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BasePresenter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.reading.net.RewardVideoReporter;

import org.json.JSONObject;

public class PlayerHeaderHolder extends
        BaseHolder<PlayerHeadWrapperLayout>
        implements View.OnClickListener,
        IPlayerHeaderHolderCallback {
    /**
     * Every delayed message of this holder goes through this handler. MyHandler keeps only a weak
     * reference to the holder, so queued messages do not keep it reachable.
     */
    private final Handler mHandler = new MyHandler(this);
    private static final String TAG = "tts_ad_贴片";
    /**
     * These derived values are 5 × 1000 = 5000 ms for the visible countdown and 15000 ms for
     * auto-closing an image ad that has no countdown.
     */
    private static final int COUNT_DOWN_SECONDS = 5;
    private static final int COUNT_DOWN_DURATION = COUNT_DOWN_SECONDS * 1000;
    private static final int MAX_COUNT_DOWN_DURATION = 15 * 1000;
    /**
     * This value is used twice: as the wait for a video ad to start before the countdown begins,
     * and as the auto-close delay after an image ad's countdown ends.
     */
    private final static int FIX_COUNT_DOWN_DURATION = 10 * 1000;//固定显示倒计时
    private TTSPlayPage.VoicePlay mPlayInfo;


    /**
     * Taken from the presenter in renderPatchAdView. It is cast to View to be added, shown, hidden
     * and animated, and it receives pause, resume and expose commands through transact.
     */
    private IAdView mAdView;


    /**
     * renderPatchAdView copies this field and the flags below from the presenter on each render,
     * so they describe the ad most recently rendered.
     */
    private boolean isAdLoaded;     //是否加载成功
    private String orientation; //广告横竖展示方式
    private boolean isShowCountDownView;
    private boolean isVideoAd;
    private boolean isShowFeeVideo;
    /**
     * Reset in renderAd, so onVideoStart acts once per rendered ad even if the ad reports a start
     * more than once.
     */
    private boolean hasVideoStartCurrentAd;
    /**
     * Cleared by loadRealAd before each request and set at the end of renderAd, so expose, close
     * listeners and countdown setup happen once per loaded ad.
     */
    private boolean exposed;
    /**
     * Set by destroy. Loading, both animations, countDownStart and handleMsg check it and stop
     * once it is true.
     */
    private boolean isHolderDestroy;


    /**
     * In fetchPatchAd this holds the milliseconds elapsed since the last ad close, not a delay.
     */
    private long delayLoadPatchTime;
    /**
     * Target decode size for the cover, computed once when the class loads, from the app context's
     * display metrics.
     */
    private final static int WIDTH_VOICE = dipToPixel(PluginRely.getAppContext(), 136.67f);
    private final static int HEIGHT_VOICE = dipToPixel(PluginRely.getAppContext(), 182);

    private TTSPlayerPresenter mPresenter;
    private GetBlurBitmapTask mGetBlurBitmapTask;
    /**
     * Written on the main thread by GetBlurBitmapTask. While it is null or recycled, each cover
     * response starts a new blur. cancelBlurTask clears it.
     */
    private Bitmap mBlurBg;
    /**
     * True from countDownStart until the timer's onFinish. While it is true and a countdown is
     * shown, clicks on the close button are ignored.
     */
    private boolean isCountDownStart;
    private CountDownTimer mCountDownTimer;
    /**
     * True between the ad's onVideoStart and onVideoCompleted. It decides whether the countdown
     * timeout and destroy treat the video as still playing.
     */
    private boolean isAdVideoStart;
    private RewardVideoReporter mReportFether;
    private boolean isClosedAd;
    /**
     * Message codes for MyHandler. removeMessages and hasMessages match on these codes, so each of
     * the three kinds can be cancelled on its own.
     */
    private static final int WHAT_START_COUNT_DOWN = 286331153;
    private static final int WHAT_LOAD_PATCH = 286331154;
    private static final int WHAT_CONTENT_AD_DELAY_AUTO_CLOSE = 286331155;

    //是否再 bindHolder 的时候就请求广告了
    private boolean isLoadPatchAdInBindHolder;

    public PlayerHeaderHolder(Context context, BasePresenter presenter) {
        super(new PlayerHeadWrapperLayout(context), presenter);
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel for positive sizes. For example,
     * at density 3.0, 136.67 dp gives 410.01 + 0.5, which casts to 410.
     */
    public static int dipToPixel(Context context, float dip) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    private void clickOpenVip(String position) {
        MineRely.ttsOpenVip(position);
    }

    /**
     * Reached from the WHAT_LOAD_PATCH message and from fetchPatchAd. Each guard drops the attempt
     * without rescheduling, so a failed guard ends the timed chain until another path restarts it.
     */
    private void loadPatchAd() {
        if (mPresenter == null || !mPresenter.isViewAttached()) {
            return;
        }
        if (!mPresenter.needLoadPatchAd()) {
            return;
        }
        if (mPresenter.isPatchAdLoading()) {
            return;
        }
        if (isHolderDestroy()) {
            return;
        }
        // Removes any queued load message so a scheduled load cannot fire a second request after
        // this one.
        cancelLoadPatchAdTask();
        loadRealAd();
    }

    /**
     * The presenter's interval is in seconds. For example, 30 becomes 30000 ms.
     */
    private long getDelayLoadPatchTime() {
        return mPresenter.getIntervalTime() * 1000L;
    }

    /**
     * When there is no network or the current time falls in a no-ad period, the load is postponed
     * by one full interval instead of being dropped.
     */
    private void loadRealAd() {
        if (!NetUtil.isNetworkAvailable()) {
            scheduleLoadPatch(getDelayLoadPatchTime());
            return;
        }
        //判断当前时间是否属于不请求广告时间段
        if (AdUtil.isInNoAdTime()) {
            scheduleLoadPatch(getDelayLoadPatchTime());
            return;
        }
        // Resetting exposed and isCountDownStart makes the next render treat the result as a new
        // ad. Clearing the player-visibility flag stops showTimeFetchPatchAd from starting another
        // load until pause sets it again.
        exposed = false;
        isCountDownStart = false;
        mPresenter.setPlayerVisibleChange(false);
        mPresenter.loadPatchAd(new TTSPlayerPresenter.AdLoadStatusListener() {
            @Override
            public void onAdLoadedSuccess() {
                // Rendering does not happen directly here. It is requested as an adapter partial
                // update, so the ad is attached inside the payload bind.
                refreshHeaderHolder();
            }

            @Override
            public void onAdLoadedFail() {
                if (mPresenter == null) {
                    return;
                }
                if (!mPresenter.isViewAttached()) {
                    return;
                }
                if (!mPresenter.isSupportPatchAd()) {
                    return;
                }
                // A failed load retries after one interval, but only while the page is attached
                // and patch ads are supported. Otherwise the retry chain stops here.
                scheduleLoadPatch(getDelayLoadPatchTime());
            }
        });
    }

    /* 刷新 */
    private void refreshHeaderHolder() {
        if (mPresenter == null) {
            return;
        }
        if (!mPresenter.isViewAttached()) {
            return;
        }
        // updateView matches this payload string and calls renderPatchAdView. Changing either side
        // alone stops ads from rendering.
        mPresenter.notifyItemChanged(0, "RENDER_PLAYERPATCH_AD");
    }

    /**
     * The cover is requested at WIDTH_VOICE × HEIGHT_VOICE in RGB_565. A response is used only
     * while the page is attached, the view exists, and the bitmap is not null or recycled. Errors
     * are ignored.
     */
    private void loadBookCover(String coverUrl) {
        PluginRely.loadImage(coverUrl, new ZyImageLoaderListener() {

            @Override
            public void onResponse(Bitmap response, String imageUrl, boolean isCache) {
                if (presenter == null) {
                    return;
                }
                if (!presenter.isViewAttached()) {
                    return;
                }
                if (view == null) {
                    return;
                }
                if (response == null || response.isRecycled()) {
                    return;
                }
                view.setCoverBitmap(response);
                // The blur runs only on API 21 and above, and only when no usable blurred bitmap
                // is held. A rebind with a blur already stored does not redo the work.
                if (Build.VERSION.SDK_INT >= 21 && BitmapUtil.isRecycle(mBlurBg)) {
                    mGetBlurBitmapTask = new GetBlurBitmapTask((TTSPlayerPresenter) presenter, PlayerHeaderHolder.this);
                    mGetBlurBitmapTask.execute(response);
                }

            }

            @Override
            public void onError(Exception error, String imageUrl, Drawable drawable) {
            }

        }, WIDTH_VOICE, HEIGHT_VOICE, Bitmap.Config.RGB_565);

    }

    /**
     * Opens book detail with the current book id and the source page name. It returns early when
     * the presenter has no view, because the activity is taken from that view. The request code is
     * -1.
     */
    private void onBookTitleClick() {
        if (presenter != null && mPlayInfo != null) {
            if (presenter instanceof TTSPlayerPresenter) {
                if (((TTSPlayerPresenter) presenter).getView() == null) return;
                ((TTSPlayerPresenter) presenter).onClickEvent("书籍详情");
                Bundle bundle = new Bundle();
                bundle.putString("bookid", String.valueOf(mPlayInfo.bookId));
                bundle.putString("previous_page", "TTS播放页");
                PageRouter.startPageForResultWithNew
                        (((TTSPlayerPresenter) presenter).getView().getActivity(),
                                "plugin://pluginwebdiff_djbookdetail/BookDetailFragment",
                                bundle,
                                -1,
                                true);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Every exit, including the detached and quick-repeat cases, calls trackViewOnClick, so
        // the click is tracked even when it is ignored.
        if (presenter == null || !presenter.isViewAttached()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }

        // Title, chapter and book views are collections checked with contains, so any view in them
        // opens the detail page. The unlock and VIP buttons are matched by identity.
        if (!Util.isEmpty(this.view.getTvBookTitle()) && this.view.getTvBookTitle().contains(view)) {//书籍名
            onBookTitleClick();
        } else if (!Util.isEmpty(this.view.getTvChapterTitle()) && this.view.getTvChapterTitle().contains(view)) {
            onBookTitleClick();
        } else if (!Util.isEmpty(this.view.getBookView()) && this.view.getBookView().contains(view)) {
            onBookTitleClick();
        } else if (this.view.getUnlockTimeView() != null && (view == this.view.getUnlockTimeView())) {//延长时间点击
            if (presenter instanceof TTSPlayerPresenter) {
                ((TTSPlayerPresenter) presenter).onClickUnLockBtn();
            }
        } else if (!Util.isEmpty(this.view.getAddBKShelfView()) && this.view.getAddBKShelfView().contains(view)) {//加书架点击
            ((TTSPlayerPresenter) presenter).addToBookShelf(true);
        } else if (this.view.getUnlockTimeView2() != null && (view == this.view.getUnlockTimeView2())) {//看视频解锁
            if (presenter instanceof TTSPlayerPresenter) {
                onClickUnLockBtn2();
            }
        } else if (this.view.getOpenVipView() != null && (view == this.view.getOpenVipView())) {
            clickOpenVip("vip_tts");
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * 点击看视频解锁时间。
     */
    public void onClickUnLockBtn2() {//page  page_TTS页面
        if (!(presenter instanceof TTSPlayerPresenter)) {
            return;
        }
        TTSPlayerPresenter presenter = (TTSPlayerPresenter) this.presenter;
        if(!presenter.isViewAttached()){
            return;
        }
        presenter.eventUnlockTimer("click_Item");
        // When the presenter reports that unlocking is not needed, a toast shows the remaining
        // free time in hours and no video is offered. Otherwise the page's watch-video flow
        // starts.
        long remainFreeTime = presenter.getRemainFreeTTSDuration();
        boolean isUnLock = presenter.isUnLock(remainFreeTime);
        if (!isUnLock) {
            String message = "还可听" + UtilTools.millisecondsConvertToHours(remainFreeTime) + "小时，快去听书吧～～";
            APP.showToast(message);
            return;
        }
        presenter.getView().onClickWatchVideo(true);
    }

    @Override
    public void bindHolder(HolderBean data, int position) {
        // mPresenter is assigned only in this method after the attach check. Before the first
        // successful bind it is null, which is why the other methods check it.
        super.bindHolder(data, position);
        if (this.presenter == null || !this.presenter.isViewAttached()) {
            return;
        }
        mPresenter = (TTSPlayerPresenter) presenter;
        // Book fields, listeners and the cover load apply only to VoicePlay data. The ad fetch
        // below runs for any data that reaches this point.
        if (data instanceof TTSPlayPage.VoicePlay) {
            mPlayInfo = (TTSPlayPage.VoicePlay) data;
            view.bindData(mPlayInfo);
            view.setViewOnClickListener(this);
            view.setViewPlayerHeaderHolderCallback(this);
            view.layoutContainerExpose();
            loadBookCover(mPlayInfo.bookCoverUrl);
        }
        loadPatchAdData();
    }

    /**
     * The ad fetch starts once per holder lifetime, so rebinding the same holder does not start
     * duplicate loads. resetAdData in destroy clears the flag.
     */
    private void loadPatchAdData() {
        if (isLoadPatchAdInBindHolder) {
            return;
        }
        isLoadPatchAdInBindHolder = true;
        fetchPatchAd();
    }


    /**
     * Forwards the page pause to the ad view as a transact command tagged with the PLAYERPATCH
     * position. It does nothing when no ad view has been rendered.
     */
    public void onPauseTransact() {
        if (mAdView != null) {
            Bundle data = new Bundle();
            data.putString("transact_command", "COMMAND_CHANNEL_CARD_ON_PAUSE");
            data.putString("position", "PLAYERPATCH");
            mAdView.transact(data, null);
        }
    }

    public void onResumeTransact() {
        // The resume command is skipped while offline, so the ad view is not told to resume
        // without a network.
        if (!NetUtil.isNetworkAvailable()) {
            return;
        }
        if (mAdView != null) {
            Bundle data = new Bundle();
            data.putString("transact_command", "COMMAND_CHANNEL_CARD_ON_RESUME");
            data.putString("position", "PLAYERPATCH");
            mAdView.transact(data, null);
        }
    }

    public void updateAddShelfStatus(TTSPlayPage.VoicePlay voicePlay) {
        view.updateAddShelfStatus(voicePlay);
    }

    public void updateUnlockTimeView2() {
        if (view != null) {
            view.updateVideoBtnUnlockUi();
        }
    }

    /**
     * This method and the other ad-wall callbacks delegate to the presenter. They do nothing, or
     * return false or null, when the presenter is missing or detached.
     */
    @Override
    public void updateAdWallParam(Bundle data, boolean isPaySuccess) {
        if (mPresenter == null) {
            return;
        }
        if (!mPresenter.isViewAttached()) {
            return;
        }
        mPresenter.updateAdWallParam(data, isPaySuccess);
    }

    @Override
    public boolean canGoAdWall() {
        LOG.D("畅听广告墙", " mPresenter == null || !mPresenter.isViewAttached() =  【true canGoAdWall 为 false】 " + (mPresenter == null) + " || " + (mPresenter != null && !mPresenter.isViewAttached()));
        if (mPresenter == null || !mPresenter.isViewAttached()) {
            return false;
        }

        return mPresenter.canGoAdWall();
    }

    @Override
    public Bundle getAdWallParam() {
        if (mPresenter == null) {
            return null;
        }
        if (!mPresenter.isViewAttached()) {
            return null;
        }
        return mPresenter.getAdWallParam();
    }

    /**
     * Sends a click event with fixed position, content and block values, plus the button label and
     * the listening book id. JSON errors are printed and swallowed.
     */
    public void eventClickTtsAdButton(String button) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "播放器贴片点击");
            jsonObject.put("content", "播放器贴片点击");
            jsonObject.put("block", "Page");
            jsonObject.put("button", button);
            jsonObject.put("item_id", PluginRely.getTTSListenBookId());
            MineRely.sensorsTrack("click_Item",jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearData() {
        // Cancelling the blur task and dropping the bitmap reference makes the next cover response
        // compute a new blur.
        super.clearData();
        cancelBlurTask();
    }

    private void cancelBlurTask() {
        if (mGetBlurBitmapTask != null) {
            mGetBlurBitmapTask.cancel(true);
        }
        mBlurBg = null;
    }

    /**
     * Static, and holds only weak references, so a running blur does not keep the holder or the
     * presenter reachable. The result is posted through a main-looper handler.
     */
    private static class GetBlurBitmapTask extends AsyncTask<Bitmap, Object, Bitmap> {
        private final WeakReference<TTSPlayerPresenter> mPlayerPresenter;
        private final WeakReference<PlayerHeaderHolder> mHeaderHolder;
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        private GetBlurBitmapTask(TTSPlayerPresenter presenter, PlayerHeaderHolder holder) {
            mPlayerPresenter = new WeakReference<>(presenter);
            mHeaderHolder = new WeakReference<>(holder);
        }

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            if (bitmaps == null) {
                return null;
            }
            if (BitmapUtil.isRecycle(bitmaps[0])) {
                return null;
            }

            Bitmap sourceBitmap = bitmaps[0];
            // The cover is encoded to PNG, where the quality argument has no effect, then decoded
            // with inSampleSize 16. This cuts each dimension to about a sixteenth, so a 410 × 546
            // cover becomes about 26 × 35 and the blur stays cheap.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            sourceBitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 16;
            byte[] byteArray = baos.toByteArray();

            // Now let's take the original bitmap and create an in-memory bitmap for us to use for the
            // task
            Bitmap overlay = BitmapFactoryReplace.decodeStream(new ByteArrayInputStream(byteArray), null, options);
            if (overlay == null) {
                return null;
            }

            Bitmap blur = null;
            try {
                // Exceptions from Util.blur are printed and then handled like a null result, so no
                // background is set.
                blur = Util.blur(overlay, 64, 99, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (blur == null) {
                return null;
            }

            // The blurred image is drawn over a grey fill, and then a translucent black layer is
            // drawn over all of it, which darkens the background.
            final Bitmap result = BitmapFactoryReplace.createBitmap(blur.getWidth(), blur.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            canvas.drawColor(Color.parseColor("#808080"));
            canvas.drawBitmap(blur, 0, 0, paint);
            canvas.drawColor(Color.parseColor("#66000000"));

            // The result is applied on the main thread only if the presenter is still reachable
            // and attached. It is also stored in the holder so later cover loads skip blurring.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPlayerPresenter != null && mPlayerPresenter.get() != null) {
                        if (!mPlayerPresenter.get().isViewAttached()) {
                            return;
                        }
                        if (Build.VERSION.SDK_INT >= 21) {
                            if (!BitmapUtil.isRecycle(result)) {
                                mPlayerPresenter.get().setBackgroundBlurBg(result, true);
                                if (mHeaderHolder != null && mHeaderHolder.get() != null) {
                                    mHeaderHolder.get().mBlurBg = result;
                                }
                            }
                        }
                    }
                }
            });

            // Free up native memory
            overlay.recycle();
            // Only the two intermediate bitmaps are recycled here. The result is returned and
            // posted.
            blur.recycle();

            // Result can't be recycled or the UI will either flash or render invalid data
            return result;
        }
    }


    /*************************************** 广告部分 **********************************************/

    public boolean isHolderDestroy() {
        return isHolderDestroy;
    }

    public void setHolderDestroy(boolean isHolderDestroy) {
        this.isHolderDestroy = isHolderDestroy;
    }

    /**
     * Returns false when the presenter is missing or detached, so callers treat a detached page as
     * having no visible ad.
     */
    public boolean isPatchAdVisible() {
        return mPresenter != null && mPresenter.isViewAttached() && mPresenter.isPatchAdVisible();
    }

    public void setPatchAdVisible(boolean visible) {
        if (mPresenter == null) {
            return;
        }
        if (!mPresenter.isViewAttached()) {
            return;
        }
        // Visibility state lives in the presenter, so renderAd and closeAdView update it there.
        mPresenter.setPatchAdVisible(visible);
    }

    /**
     * Registered again on every render. Both callbacks ignore non-video ads.
     */
    private void setAdVideoStatusListener() {
        mPresenter.setAdVideoStatusListener(new TTSPlayerPresenter.AdVideoStatusListener() {
            @Override
            public void onVideoStart() {
                if (!isVideoAd) {
                    return;
                }
                if (hasVideoStartCurrentAd) {
                    return;
                }
                // The video has started, so the pending start-countdown timeout is removed. The
                // visible countdown then starts if this ad uses one and none is running.
                removeEmptyMessage(WHAT_START_COUNT_DOWN);
                isAdVideoStart = true;
                if (isShowCountDownView) {
                    if (!isCountDownStart) {
                        countDownStart();
                    }
                }

                // 确保当前页面可见的条件下，也有广告图层的显示
                if (mPresenter != null && mPresenter.isViewAttached() && !isHolderDestroy()
                        && isPatchAdVisible()
                        && mPresenter.needInterruptListen()) {//是否暂停播放
                    // Listening pauses only when the ad is actually visible on a live page and the
                    // presenter asks for interruption.
                    mPresenter.pauseListen();
                }

                hasVideoStartCurrentAd = true;
            }

            @Override
            public void onVideoCompleted() {
                if (!isVideoAd) {
                    return;
                }
                // A completed video closes the ad with the animation. Closing resumes listening
                // and schedules the next load.
                isAdVideoStart = false;
                closeAdWithAnimator();
            }

        });
    }

    /**
     * Setting the visibility-change flag allows a later showTimeFetchPatchAd to load. Cancelling
     * the queued load stops loads while paused. A visible ad is also told to pause.
     */
    public void pause() {
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "PlayerHeaderHolder 执行pause 方法 》》》》》》》》");
        }
        if (mPresenter != null && mPresenter.isViewAttached()) {
            mPresenter.setPlayerVisibleChange(true);
        }
        cancelLoadPatchAdTask();
        if (!isPatchAdVisible()) {
            return;
        }
        onPauseTransact();
    }

    public void resume() {
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "PlayerHeaderHolder 执行resume 方法 》》》》》》》》");
        }
        // With an ad showing, the ad is resumed and, for a video that has not started, the
        // countdown wait restarts immediately.
        if (isPatchAdVisible()) {
            onResumeTransact();
            resetCountDown();
            return;
        }

        if (mPresenter == null) {
            return;
        }
        // When the page is detached, the ad is not wanted, or the resume came too soon, this
        // branch only defers the load by the remaining interval. The log below reads mPresenter,
        // which is non-null here.
        if (!mPresenter.isViewAttached() || !mPresenter.needLoadPatchAd()
                || AdUtil.resumeHolderQuick(10)) {
            long lastTime = SPHelperTemp.getInstance().getLong("PLAYERPATCH_CLOSE_AD_TIME", 0);
            // Remaining wait equals the interval minus the time since the last close. For example,
            // with a 60 s interval and a close 20000 ms ago, the wait is 60000 − 20000 = 40000 ms.
            // A negative result fires at once, because Handler treats negative delays as zero.
            long timeInterval = getDelayLoadPatchTime() - (System.currentTimeMillis() - lastTime);
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "生命周期回调 此时不满足时间间隔，  :  " + (timeInterval / 1000) + " s " + "后加载贴片广告，上次关闭广告的时间戳 : " + lastTime + " 服务端配置的时间间隔是：" + mPresenter.getIntervalTime() + " 秒");//暂停时，不满足时间间隔，延时加载广告
            }
            scheduleLoadPatch(timeInterval);
            return;
        }

        // Scene "2" goes to the presenter's rule check. On a hit, the load passes through
        // showTimeFetchPatchAd's guards. Otherwise a load is queued after the full interval.
        if (mPresenter.isNeedLoadPatchAd("2")) {
            showTimeFetchPatchAd("2");
            return;
        }
        scheduleLoadPatch(getDelayLoadPatchTime());
    }

    //把黄金眼获取广告条件的逻辑放在外部
    public void showTimeFetchPatchAd(String scene) {
        if (PluginRely.isDebuggable()) {
            String message = "调用 showTimeFetchPatchAd 0 全部 1 息屏播放 2 后台播放 3 暂停播放 4 开始播放 5 切换章节播放" + "\n当前场景  :  " + scene + "\n是否已经销毁  :  " + (isHolderDestroy()) + "\n广告是否已经关闭  :  " + (mPresenter.isPatchAdLoading()) + "\n播放器可见性是否发生变化 :  " + (mPresenter.isPlayerVisibleChange()) + "\n当前场景时候命中规则  :  " + (mPresenter.isNeedLoadPatchAd(scene)) + "\n本次时候请求广告  :  "
                    + (mPresenter != null && mPresenter.isViewAttached() && !isHolderDestroy() && !isPatchAdVisible()
                    && mPresenter.isPlayerVisibleChange()
                    && !mPresenter.isPatchAdLoading()
                    && mPresenter.isNeedLoadPatchAd(scene));
        }

        if (mPresenter == null || !mPresenter.isViewAttached()) {
            return;
        }
        if (isHolderDestroy()) {
            return;
        }
        if (isPatchAdVisible()) {
            return;
        }

        if (!mPresenter.isPlayerVisibleChange()) {
            return;
        }
        if (mPresenter.isPatchAdLoading()) {
            return;
        }
        //是否命中上报规则
        if (!mPresenter.isNeedLoadPatchAd(scene)) return;
        cancelLoadPatchAdTask();
        loadRealAd();
    }

    /**
     * Decides when the first load happens. If config is not loaded, it only marks the presenter
     * and returns. If loading is not allowed now, it records a close time and retries after the
     * interval. On cold launch it loads at once. Otherwise it compares the time since the last
     * close with the interval.
     */
    public void fetchPatchAd() {
        if (mPresenter != null) {
            if (!mPresenter.loadConfigFinish()) {//判定 分享配置是否下载完毕
                // Nothing is scheduled in this case. The flag lets the presenter know a load was
                // attempted before the config finished.
                mPresenter.setHasJudgeLoadPatchAdBeforeLoadedConfig(true);
                return;
            }
            if (!mPresenter.canLoadPathAdRightNow()) {//配置是否可就绪，单日限制，时间间隔，本次资源不足，热启动是否朝前判断失败
                mPresenter.setHasJudgeLoadPatchAdAfterLoadedConfig(true);
                mPresenter.setHotLaunch();//需要判定热启动，只要热启动
                mPresenter.recordCloseAdTime();//只要判定不请求广告，就重新记录时间戳
                int intervalTime = mPresenter.getIntervalTime();//单位秒
                // A non-positive interval schedules nothing, so this path stops without a retry.
                if (intervalTime > 0) {
                    scheduleLoadPatch(intervalTime * 1000L);
                }
                return;
            }
        }
        if (mPresenter != null) {
            if (mPresenter.isColdLaunch()) { // 冷启动立即拉取广告，非冷启动的情况 才需要考虑距离上一次关闭广告的时间间隔
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "bindHolder  当前是冷启动  :  立即请求广告");
                }
                loadPatchAd();
                return;
            }
        }
        if (mPresenter == null) {
            return;
        }
        // Only a non-null mPresenter reaches this line.
        int intervalTime = mPresenter.getIntervalTime();
        long lastTime = SPHelperTemp.getInstance().getLong("PLAYERPATCH_CLOSE_AD_TIME", 0);
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "bindHolder  获取策略中广告间隔时间  :  " + intervalTime + " 上次关闭广告的时间戳 : " + lastTime);
        }
        // Example: with an interval of 30 s and a close 12000 ms ago, 12000 ≤ 30000, so a load is
        // queued in 18000 ms. At 45000 ms the load starts now. A zero interval or no stored close
        // time loads at once.
        if (intervalTime > 0 && lastTime > 0) {
            delayLoadPatchTime = System.currentTimeMillis() - lastTime;
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "判断是否需要延时 ？ >>>>>>>>>> " + "\n时间差  :  " + delayLoadPatchTime + "\n需要时间间隔 : " + intervalTime * 1000L + "\n是否请求广告  : " + !(delayLoadPatchTime <= intervalTime * 1000L));
            }
            if (delayLoadPatchTime <= intervalTime * 1000L) {//时间不够则延时之后发起加载广告请求
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "需要延时请求时间  :  " + (intervalTime * 1000L - delayLoadPatchTime));//暂停时，不满足时间间隔，延时加载广告
                }
                scheduleLoadPatch(intervalTime * 1000L - delayLoadPatchTime);
            } else {
                loadPatchAd();
            }
        } else {
            loadPatchAd();
        }
    }


    /**
     * Snapshots the presenter's ad state into fields first. Rendering then stops if an ad is
     * already visible, the ad view is missing, the ad view already has a parent, the ad is not
     * loaded, or the orientation is empty.
     */
    private void renderPatchAdView() {
        mAdView = mPresenter.getPatchAdView();
        isAdLoaded = mPresenter.isPatchLoaded();
        orientation = mPresenter.getAdOrientation();
        isShowCountDownView = mPresenter.isShowCountDown();
        isVideoAd = mPresenter.isPatchVideoAd();
        isShowFeeVideo = mPresenter.isShowFeeVideo();

        if (mPresenter.isPatchAdVisible()) {
            return; //广告正在展示
        }
        if (mAdView == null || ((View) mAdView).getParent() != null || !isAdLoaded || TextUtils.isEmpty(orientation)) {
            return;
        }
        setAdVideoStatusListener();
        renderAd(mAdView, orientation, isShowCountDownView, isVideoAd, isShowFeeVideo);
    }

    /**
     * 将广告添加到布局中
     */
    private void renderAd(final IAdView adView, final String orientation, final boolean isShowCountDownView, boolean isVideo, boolean isShowFeeVideo) {
        // Visibility is set before the view is added, so the countdown and close handlers
        // triggered from here see the ad as visible.
        hasVideoStartCurrentAd = false;
        setPatchAdVisible(true);

        view.addAdView((View) adView, orientation, isShowCountDownView, isShowFeeVideo);
        mPresenter.setHotLaunch();
        // The field orientation equals the parameter here, because renderPatchAdView assigned it
        // just before calling this method.
        startShowAdAnim(this.orientation);

        if (!exposed) { //是否曝光
            transactExpose();

            // The header stays at alpha 0 after the show animation fades it out. startCloseAnim
            // fades it back in.
            view.getHeaderLayout().setAlpha(0);
            setCloseListener();
            if (isVideo) {
                // A video ad with a countdown counts a show, then waits 10 s. If the video still
                // has not started by then, handleMsg starts the countdown. A video ad without a
                // countdown shows the close button at once.
                if (isShowCountDownView) {
                    mPresenter.recordShowAdCount(); //记录广告展示次数
                    //视频10s内没有开始播放，开始倒计时
                    setEmptyMessageDelay(WHAT_START_COUNT_DOWN, FIX_COUNT_DOWN_DURATION);
                } else {
                    view.getCloseView().setVisibility(View.VISIBLE);
                }
            } else {
                if (isShowCountDownView) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D(TAG, "图文广告，有倒计时逻辑，开始倒计时");
                    }
                    // An image ad with a countdown starts it now. Without one, the close button
                    // shows "关闭" and the ad closes itself after 15 s.
                    countDownStart();
                } else {
                    if (PluginRely.isDebuggable()) {
                        LOG.D(TAG, "图文广告，无倒计时逻辑，开始倒计时自动关闭");
                    }
                    view.getCloseView().setVisibility(View.VISIBLE);
                    setCountDownText("关闭");
                    sendAutoCloseMsg(MAX_COUNT_DOWN_DURATION);
                }

            }
            exposed = true;
        }
    }

    /**
     * Posted 400 ms after rendering, on the main thread. It tells the ad view to register for
     * interaction. mAdView is read when the runnable runs, not when it is posted.
     */
    private void transactExpose() {
        if (mHandler == null) {
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PluginRely.isDebuggable();
                Bundle data = new Bundle();
                data.putString("transact_command", "register_view_for_interaction");
                mAdView.transact(data, null);
            }
        }, 400);
    }

    /**
     * Removing the pending message first keeps at most one auto-close queued, and each call
     * restarts the full delay.
     */
    private void sendAutoCloseMsg(long delay) {
        removeEmptyMessage(WHAT_CONTENT_AD_DELAY_AUTO_CLOSE);
        setEmptyMessageDelay(WHAT_CONTENT_AD_DELAY_AUTO_CLOSE, delay);
    }

    private void removeEmptyMessage(int what) {
        if (mHandler != null && mHandler.hasMessages(what)) {
            mHandler.removeMessages(what);
        }
    }

    private void setEmptyMessageDelay(int what, long delay) {
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(what, delay);
        }
    }

    /**
     * A zero delay delivers the message on the handler's next loop pass rather than synchronously.
     */
    private void setEmptyMessageDelay(int what) {
        setEmptyMessageDelay(what, 0);
    }

    /**
     * Clicks on close are ignored when no ad is visible, or while a shown countdown is still
     * running. Otherwise listening resumes and the close animation starts.
     */
    private void setCloseListener() {
        if (view.getCloseView() != null) {
            view.getCloseView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isPatchAdVisible()) { //当广告布局不可见时，避免上报闭合广告
                        return;
                    }
                    if (isShowCountDownView && isCountDownStart) {
                        return;
                    }
                    if (mPresenter != null && mPresenter.isViewAttached()) {
                        mPresenter.restartListen();
                    }
                    startCloseAnim();
                }
            });
        }
        if (view.getFeeTv() != null) {
            view.getFeeTv().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click event is recorded before the visibility check, so a click on a
                    // hidden ad is still tracked.
                    eventClickTtsAdButton("激励视频按钮");
                    if (!isPatchAdVisible()) { //当广告布局不可见时，避免弹奖励视频
                        return;
                    }
                    openVideo();
                }
            });
            // The VIP button listener is attached only inside the fee-button branch, so it is not
            // set when the fee button is missing.
            TextView adOpenVipTv = view.getAdOpenVipTv();
            if(adOpenVipTv!=null){
                adOpenVipTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        eventClickTtsAdButton("会员按钮");
                        clickOpenVip("vip_tts_ad");
                    }
                });
            }

        }
    }

    /**
     * mCountDownTimer and isCountDownStart together stop a second timer from starting while one is
     * running. Both are cleared in onFinish.
     */
    private void countDownStart() {
        if (!isPatchAdVisible()) {
            return;
        }
        if (mPresenter == null || !mPresenter.isViewAttached()) {
            return;
        }
        if (isHolderDestroy()) {
            return;
        }
        if (mCountDownTimer != null) {
            return;
        }
        if (isCountDownStart) {
            return;
        }
        view.getCloseView().setVisibility(View.VISIBLE);
        mCountDownTimer = new CountDownTimer(COUNT_DOWN_DURATION, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounding up keeps the label from showing 0 early. For example, 4500 ms gives
                // 4.5, which rounds up to "5 s", and 3999 ms gives "4 s".
                @SuppressLint("DefaultLocale") String text = (int) Math.ceil(millisUntilFinished / 1000.0f) + " s";
                setCountDownText(text);
            }

            @Override
            public void onFinish() {
                setCountDownText("关闭");
                // When an image ad's countdown ends, the ad stays for another 10 s and then closes
                // itself.
                if (!isVideoAd) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D(TAG, "图文广告倒计时结束，关闭广告");
                    }
                    sendAutoCloseMsg(FIX_COUNT_DOWN_DURATION);
                }
                // A video ad whose video never started closes when its countdown ends. A video
                // that did start waits for onVideoCompleted.
                if (isVideoAd && isShowCountDownView
                        && !isAdVideoStart
                        && isCountDownStart) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D(TAG, "视频广告，倒计时结束，视频仍然没有开始，结束关闭广告");
                    }
                    closeAdWithAnimator();
                }
                isCountDownStart = false;
                mCountDownTimer = null;
            }
        };
        // The flag is set before start, so callbacks and close clicks during the countdown already
        // see it as running.
        isCountDownStart = true;
        mCountDownTimer.start();
    }

    private void openVideo() {
        // When no video is available, a toast is shown and the ad stays. Otherwise the rewarded
        // video is shown with this page's source tag.
        if (!VideoAdHelper.isShowVideo("VIDEOFREE", "VIDEOFREE", 10)) {
            APP.showToast("暂无视频可播放，请稍后重试");
            return;
        }
        VideoAdHelper.showVideoWithSource("VIDEOFREE", "VIDEOFREE", "VIDEOTTSPLAYPAGE", 100, new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... objects) {
                // A null bundle counts as no reward, so nothing happens. A reward closes the ad
                // and reports the result once, through a reporter created on first use.
                boolean result = bundle != null && bundle.getBoolean("reward_video_result");
                boolean isRewardAgain = bundle != null && bundle.getBoolean("param_reward_again");
                String ecpm = bundle != null ? bundle.getString("param_video_setting_id") : "";

                if (result) {
                    dismissAd();

                    if (mReportFether == null) {
                        mReportFether = new RewardVideoReporter();
                    }
                    mReportFether.reportRewardVideo(ecpm, "VIDEOFREE", isRewardAgain, null);
                }
            }
        });
    }

    /**
     * Safe before binding or without a count view, so timer callbacks and the close-animation end
     * can call it at any time.
     */
    private void setCountDownText(String s) {
        if (view == null || view.getCountTv() == null) {
            return;
        }
        view.getCountTv().setText(s);
    }

    /**
     * Over 200 ms, the ad content scales from 0 to 1 on both axes while the header fades from 1 to
     * 0. The ad view is made visible first so it shows during the scale.
     */
    private void startShowAdAnim(String orientation) {
        if (mPresenter == null || !mPresenter.isViewAttached()) {
            return;
        }
        if (isHolderDestroy()) {
            return;
        }
        ((View) mAdView).setVisibility(View.VISIBLE);
        view.getAdContentLayout().setVisibility(View.VISIBLE);
        ObjectAnimator animator0 = ObjectAnimator.ofFloat(view.getAdContentLayout(), "scaleY", 0, 1);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view.getAdContentLayout(), "scaleX", 0, 1);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view.getHeaderLayout(), "alpha", 1, 0);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator0, animator2, animator1);
        animator0.setInterpolator(new AccelerateDecelerateInterpolator());
        animator2.setInterpolator(new AccelerateDecelerateInterpolator());
        animator1.setInterpolator(new DecelerateInterpolator());
        set.setDuration(200);
        set.start();
    }

    /**
     * Closes without animation. It records the close time, which fetchPatchAd and resume use to
     * compute how long to wait before the next load, and then marks the ad as not visible.
     */
    private void closeAdView() {
        removeEmptyMessage(WHAT_CONTENT_AD_DELAY_AUTO_CLOSE);
        if (mAdView instanceof View) {
            ((View) mAdView).setVisibility(View.GONE);
        }
        if (view != null) {
            View closeView = view.getCloseView();
            if (closeView != null) {
                closeView.setVisibility(View.INVISIBLE);
            }
            view.removeAdView();
        }
        if (mPresenter != null) {
            mPresenter.recordCloseAdTime();
        }

        setPatchAdVisible(false);
    }

    /**
     * 关闭广告，带有background 动画
     */
    private void closeAdWithAnimator() {
        // The auto-close message is removed before the destroy check, so a destroyed holder still
        // drops it.
        removeEmptyMessage(WHAT_CONTENT_AD_DELAY_AUTO_CLOSE);
        if (isHolderDestroy()) {
            return;
        }
        // Posted with runOnUiThread, so the listening restart and the animation start on the UI
        // thread whichever thread called this method.
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPresenter != null && mPresenter.isViewAttached()) {
                    mPresenter.restartListen();
                }
                startCloseAnim();
            }
        });
    }

    /**
     * 开启关闭广告的动画
     */
    public void startCloseAnim() {
        if (mPresenter == null || !mPresenter.isViewAttached()) {
            return;
        }
        if (isHolderDestroy()) {
            return;
        }
        ObjectAnimator animator0 = ObjectAnimator.ofFloat(view.getAdContentLayout(), "scaleY", 1, 0);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view.getAdContentLayout(), "scaleX", 1, 0);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view.getHeaderLayout(), "alpha", 0, 1);
        // The height animates from the taller of the content and the header down to the header
        // height. For example, content of 600 px and a header of 400 px animate from 600 to 400.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(Math.max(view.getAdContentLayout().getMeasuredHeight(),
                view.getHeaderLayout().getMeasuredHeight()), view.getHeaderLayout().getMeasuredHeight());
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator0, animator2, animator1, valueAnimator);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (int) animation.getAnimatedValue();
                // Forcing the layout height each frame lets the card shrink smoothly. The end
                // listener sets it back to WRAP_CONTENT.
                view.getLayoutParams().height = currentValue;
                view.requestLayout();
            }
        });
        valueAnimator.setStartDelay(200);
        animator1.setStartDelay(200);
        animator0.setInterpolator(new AccelerateDecelerateInterpolator());
        animator2.setInterpolator(new AccelerateDecelerateInterpolator());
        animator1.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The label is reset to the starting value of the next countdown, and the next
                // load is queued one interval after this close.
                setCountDownText("5 s");
                closeAdView();
                scheduleLoadPatch(getDelayLoadPatchTime());
                if (view.getLayoutParams() != null) {
                    view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    view.requestLayout();
                }
                if (ABTestUtil.isTtsGroupBt2OrBt3() && view.isVideoBtnVisible()) {
                    // 广告关闭展示视频 Button 曝光
                    if (view != null) {
                        view.onHeaderLayoutContainerExpose();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        set.setDuration(400);
        set.start();
    }

    /**
     * Runs on the main looper. Messages are dropped once the holder has been garbage-collected.
     */
    private static class MyHandler extends Handler {
        private WeakReference<PlayerHeaderHolder> weakReference;

        public MyHandler(PlayerHeaderHolder holder) {
            super(Looper.getMainLooper());
            weakReference = new WeakReference<>(holder);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (weakReference == null) {
                return;
            }
            PlayerHeaderHolder holder = weakReference.get();
            if (holder != null) {
                holder.handleMsg(msg);
            }
        }
    }

    private void handleMsg(Message msg) {
        // After destroy, every message is ignored, including any that slipped past clearMessage.
        if (isHolderDestroy()) {
            return;
        }
        switch (msg.what) {
            case WHAT_CONTENT_AD_DELAY_AUTO_CLOSE:
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "图片没有倒计时显示，但是倒计时结束 关闭广告");
                }
                closeAdWithAnimator();
                break;
            case WHAT_START_COUNT_DOWN:
                if (!isAdVideoStart) { //倒计时10s，广告视频还是没有播放
                    countDownStart();
                }
                break;
            case WHAT_LOAD_PATCH:
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "停留在听书页面时间满足间隔时间，开始请求广告");
                }
                // loadPatchAd runs its own guards and clears any other queued load before
                // requesting.
                loadPatchAd();
                break;
            default:
                break;
        }
    }


    /*************************************** 事件 **********************************************/

    @Override
    public void bindHolder(HolderBean data, int position, List<Object> payloads) {
        // This is the partial bind. The data is cast to VoicePlay. Null data or empty payloads do
        // nothing, so this path never rebinds fully. Each payload is applied in order.
        TTSPlayPage.VoicePlay bindData = (TTSPlayPage.VoicePlay) data;
        if (bindData == null) {
            return;
        }
        if (payloads != null && !payloads.isEmpty()) {
            Object o = payloads.get(0);
            if (payloads.size() > 1) {
                for (Object payload : payloads) {
                    updateView(bindData, payload);
                }
            } else {
                updateView(bindData, o); //单个刷新
            }
        }
    }

    /**
     * String payloads select one update. The timer payload formats the remaining milliseconds as
     * hours, minutes and seconds for the countdown UI.
     */
    private void updateView(TTSPlayPage.VoicePlay bindData, Object payload) {

        if (payload instanceof String) {
            LOG.E("时长解锁：", "bindHolder 局部刷新 " + payload);
            if ("updatePlayerChapter".equals(payload)) {
                view.setChapterTitle(bindData.chapterName);
            } else if ("payload_update_unlock_time_show".equals(payload) ||
                    "payload_update_unlock_time_on_finish".equals(payload)) {
            } else if ("RENDER_PLAYERPATCH_AD".equals(payload)) {
                renderPatchAdView();
            } else if ("updatePlayerTimer".equals(String.valueOf(payload))) {
                view.updateCountDownTimerUi(bindData.isShowTimer, UtilTools.millisecondsConvertToHMS(bindData.remainFreeTime).toString(), bindData.canUnlock);
            } else if ("updatePlayerAdd2Shelf".equals(payload)) {
                updateAddShelfStatus(bindData);
            }
        } else if (payload instanceof ArrayList) {

        }
    }


    /**
     * Clearing the bind-once flag lets a later bind fetch again. The destroy flag is set before
     * the cleanup, and the ad view is closed only when a video is still playing. All three queued
     * messages are then removed.
     */
    public void destroy() {
        resetAdData();
        setHolderDestroy(true);
        if (isVideoAd && isAdVideoStart) {//视频没有播完,直接关闭广告
            closeAdView();
        }
        clearMessage();
    }

    private void clearMessage() {
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_CONTENT_AD_DELAY_AUTO_CLOSE);
            mHandler.removeMessages(WHAT_START_COUNT_DOWN);
            mHandler.removeMessages(WHAT_LOAD_PATCH);
        }
    }

    /**
     * Runs only when the presenter has a view. It closes the patch ad with its animation and
     * removes the page's bottom ad.
     */
    private void dismissAd() {
        if (mPresenter != null && mPresenter.getView() != null) {
            closeAdWithAnimator();
            mPresenter.getView().removeBottomAd();
        }
    }

    /*************************************** 定时任务逻辑 ****************************************/

    private void cancelLoadPatchAdTask() {
        this.removeEmptyMessage(WHAT_LOAD_PATCH);
    }

    /**
     * Any earlier queued load is cancelled, so only the latest schedule stays pending. A negative
     * period makes the load fire at once.
     */
    private void scheduleLoadPatch(long period) {
        cancelLoadPatchAdTask();
        this.setEmptyMessageDelay(WHAT_LOAD_PATCH, period);
    }

    private void resetAdData() {
        isLoadPatchAdInBindHolder = false;
    }

    /**
     * Applies only to a video ad with a countdown whose video has not started and whose countdown
     * is not running. The timeout message is re-sent with no delay, so handleMsg starts the
     * countdown at once.
     */
    private void resetCountDown() {
        if (!isVideoAd) {
            return;
        }
        if (!isShowCountDownView) {
            return;
        }
        if (isAdVideoStart) {
            return;
        }
        if (isCountDownStart) {
            return;
        }
        removeEmptyMessage(WHAT_START_COUNT_DOWN);
        setEmptyMessageDelay(WHAT_START_COUNT_DOWN);
    }
}
