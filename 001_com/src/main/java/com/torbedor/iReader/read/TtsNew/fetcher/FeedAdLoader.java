package com.torbedor.iReader.read.TtsNew.fetcher;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADConst;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.DB.SPHelperTemp;

/**
 * The listening page's ads of one position: the bottom feed ad ("PLAYEBOTTOM") and the patch ad
 * over the cover ("PLAYERPATCH"). The ad view comes from the ad module (AdProxy); without the
 * module there is no view and every load fails (no fill). For the patch ad it also keeps the
 * server's tactic: interval after a close, scenes, video or not, countdown, listening thresholds.
 */
public class FeedAdLoader {

    /** Answer of a load; onSuccess carries the ad module's reply (the patch tactic). */
    public interface LoadFeedAdListener {
        void onSuccess(Bundle bundle);

        void onVideoStart();

        void onVideoCompleted();

        void onFail();
    }

    /** Key of the ad's layout in the load reply: "V" (vertical) or "H". */
    private static final String PARAM_AD_ORIENTATION = "param_ad_orientation";
    private static final String VIDEO_START = "param_video_callback_video_start";
    private static final String VIDEO_COMPLETED = "param_video_callback_video_completed";
    /** Scene "0" of the tactic stands for every scene. */
    private static final String SCENE_ALL = "0";

    private final String mPosition;
    /**
     * Every listener call is posted here, so listeners run on the main thread whatever thread the
     * ad module replies on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LoadFeedAdListener mLoadListener;
    private IAdView mAdView;
    /**
     * Only notifyFail clears it here; a success leaves it as the caller set it.
     */
    private volatile boolean mFeedAdLoading;
    private String mOrientation;

    private int mInterruptNum;
    private String mShowingTime;
    private int mIntervalTime;
    private boolean mPatchVideoAd;
    private boolean mShowCountDown;
    private long mReadTime;
    private long mSingleBookReadTime;
    /**
     * Starts true and only setHotLaunch changes it, to false for good.
     */
    private boolean mColdLaunch = true;
    private boolean mFreeVideoShowSuccess;

    public FeedAdLoader(String position) {
        mPosition = position;
    }

    public void setLoadListener(LoadFeedAdListener listener) {
        mLoadListener = listener;
    }

    /** Asks the ad module for this position's tactic; the answer comes to onSuccess. */
    public void getAdTactic(Activity activity) {
        // The same listener serves the tactic and the ad load, so onSuccess gets either a tactic
        // reply or a loaded ad's reply.
        IAdView adView = ensureAdView(activity);
        if (adView == null) {
            notifyFail();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", ADConst.COMMAND_AD_PLAYER_PATCH_AD_TACTIC);
        bundle.putString("position", mPosition);
        adView.transact(bundle, new Callback() {
            @Override
            public void onReply(Bundle reply, Object... objs) {
                if (reply == null) {
                    notifyFail();
                } else {
                    notifySuccess(reply);
                }
            }
        });
    }

    /** Loads the ad now. */
    public void loadFeedAdNoDelay(Activity activity) {
        IAdView adView = ensureAdView(activity);
        if (adView == null) {
            notifyFail();
            return;
        }
        AdUtil.setVideoCallback(adView, new Callback() {
            @Override
            public void onReply(Bundle reply, Object... objs) {
                String type = reply == null ? null : reply.getString(ADConst.ADVideoConst.VIDEO_CALLBACK_TYPE);
                // Read into a local once, so a destroy between the check and the post cannot turn
                // the call into a null call. After destroy the listener is null and events are
                // dropped.
                final LoadFeedAdListener listener = mLoadListener;
                if (listener == null || type == null) {
                    return;
                }
                // Only start and completed events are passed on; any other type is ignored.
                if (VIDEO_START.equals(type)) {
                    mHandler.post(listener::onVideoStart);
                } else if (VIDEO_COMPLETED.equals(type)) {
                    mHandler.post(listener::onVideoCompleted);
                }
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", ADConst.COMMAND_LOAD_AD_BY_POSITION);
        bundle.putString("position", mPosition);
        adView.transact(bundle, new Callback() {
            @Override
            public void onReply(Bundle reply, Object... objs) {
                String type = reply == null ? null : reply.getString(ADConst.ADVideoConst.VIDEO_CALLBACK_TYPE);
                // No reply, or the module saying there is no video, counts as no fill.
                if (reply == null || ADConst.ADVideoConst.PARAM_VIDEO_CALLBACK_NO_VIDEO.equals(type)) {
                    notifyFail();
                    return;
                }
                String orientation = reply.getString(PARAM_AD_ORIENTATION);
                // An empty orientation keeps the one from an earlier load.
                if (!TextUtils.isEmpty(orientation)) {
                    mOrientation = orientation;
                }
                notifySuccess(reply);
            }
        });
    }

    /**
     * The view is made once and reused. A null activity or a missing ad module leaves it null, and
     * the next call tries again.
     */
    private IAdView ensureAdView(Activity activity) {
        if (mAdView == null && activity != null) {
            AdProxy proxy = AdUtil.getAdProxy();
            if (proxy != null) {
                mAdView = proxy.getAdView(activity, mHandler, mPosition);
            }
        }
        return mAdView;
    }

    private void notifySuccess(final Bundle reply) {
        final LoadFeedAdListener listener = mLoadListener;
        if (listener != null) {
            mHandler.post(() -> listener.onSuccess(reply));
        }
    }

    private void notifyFail() {
        mFeedAdLoading = false;
        final LoadFeedAdListener listener = mLoadListener;
        if (listener != null) {
            mHandler.post(listener::onFail);
        }
    }

    public void destroy() {
        // Pending posts are removed and the listener cleared first, so no callback reaches the
        // page after destroy.
        mHandler.removeCallbacksAndMessages(null);
        mLoadListener = null;
        if (mAdView != null) {
            mAdView.onDestroy();
            mAdView = null;
        }
    }

    public IAdView getFeedAdView() {
        return mAdView;
    }

    /** The ad module offers this position. */
    public boolean isSupportPos() {
        AdProxy proxy = AdUtil.getAdProxy();
        // The position counts as supported only if the module has a non-empty strategy for it.
        return proxy != null && !TextUtils.isEmpty(proxy.getAdStrategy(mPosition));
    }

    public boolean isFeedAdLoading() {
        return mFeedAdLoading;
    }

    public void setFeedAdLoading(boolean loading) {
        mFeedAdLoading = loading;
    }

    // ---------------------------------------------------------------- patch tactic

    public void setInterruptNum(int interruptNum) {
        mInterruptNum = interruptNum;
    }

    /** The scenes ("0" all, 1 screen off, 2 background, 3 pause, 4 play, 5 chapter change). */
    public void setShowingTime(String showingTime) {
        mShowingTime = showingTime;
    }

    /** Seconds to wait after a close before the next patch ad. */
    public void setIntervalTime(int intervalTime) {
        mIntervalTime = intervalTime;
    }

    public int getIntervalTime() {
        return mIntervalTime;
    }

    public void setPatchVideoAd(boolean patchVideoAd) {
        mPatchVideoAd = patchVideoAd;
    }

    public boolean isPatchVideoAd() {
        return mPatchVideoAd;
    }

    public void setShowCountDown(boolean showCountDown) {
        mShowCountDown = showCountDown;
    }

    public boolean isShowCountDown() {
        return mShowCountDown;
    }

    public void setReadTime(long readTime) {
        mReadTime = readTime;
    }

    public void setSingleBookReadTime(long singleBookReadTime) {
        mSingleBookReadTime = singleBookReadTime;
    }

    public long getSingleBookReadTime() {
        return mSingleBookReadTime;
    }

    public String getAdOrientation() {
        return mOrientation;
    }

    /** A tactic with scenes has arrived and the module offers the position. */
    public boolean needLoadPatchAd() {
        return !TextUtils.isEmpty(mShowingTime) && isSupportPos();
    }

    /** The tactic names this scene (or all scenes). */
    public boolean isNeedLoadPatchAd(String scene) {
        if (TextUtils.isEmpty(mShowingTime) || TextUtils.isEmpty(scene)) {
            return false;
        }
        // Comma-separated and trimmed: "3, 5" matches scene "5", and any "0" item matches every
        // scene. An empty scene never matches.
        for (String s : mShowingTime.split(",")) {
            String item = s.trim();
            if (SCENE_ALL.equals(item) || scene.equals(item)) {
                return true;
            }
        }
        return false;
    }

    /** The next video ad is the one after which listening is interrupted (the N-th of the day). */
    public boolean isSoundPos() {
        // With interruptNum 3 and two ads shown today, 2 + 1 >= 3 makes the next one the
        // interrupting ad. Zero or less turns this off.
        return mInterruptNum > 0
                && AdUtil.getTodayCount(ADConst.POS_AD_PLAYERPATCH_SHOW_AD_COUNT) + 1 >= mInterruptNum;
    }

    public void recordShowAdCount() {
        // The count that isSoundPos reads for today.
        AdUtil.setTodayCount(ADConst.POS_AD_PLAYERPATCH_SHOW_AD_COUNT);
    }

    /** The patch ad was closed now; the interval counts from here. */
    public void recordCloseAdTime() {
        // Stored in ms, while getIntervalTime is in seconds; compare them in the same unit.
        SPHelperTemp.getInstance().setLong(ADConst.POS_AD_PLAYERPATCH_CLOSE_AD_TIME, System.currentTimeMillis());
    }

    /** A shown ad restarts the interval as a close does. */
    public void refreshAdShowTime() {
        recordCloseAdTime();
    }

    public boolean isColdLaunch() {
        return mColdLaunch;
    }

    public void setHotLaunch() {
        mColdLaunch = false;
    }

    public boolean isFreeVideoShowSuccess() {
        return mFreeVideoShowSuccess;
    }

    public void setFreeVideoShowSuccess(boolean freeVideoShowSuccess) {
        mFreeVideoShowSuccess = freeVideoShowSuccess;
    }
}
