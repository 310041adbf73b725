/*
 * Ad video view that ties playback to on-screen visibility and reports exposure and clicks. A task
 * posted on a Handler checks whether the anchor view is covered, then pauses, starts or resumes
 * playback according to the numeric state. Window visibility changes register or drop this player
 * with the VideoPlayerManager singleton for auto-play, and also fire the exposure callback. Touch
 * events fill a shared coordinate map that click callbacks pass along, and click reports from this
 * view itself are throttled by a 300 ms gap. Most playback callbacks defer to GzipUtil.
 */
package com.dorbetor.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdVideoPlayer extends GzipUtil implements AppHelper {
    // 视频覆盖层检测相关
    private Handler handler;
    /**
     * Posted by scheduleCoverCheck and removed in onVideoPause and onCoverStateChanged. The
     * Handler is created without an explicit Looper, so this runs on the looper of the thread that
     * built the view.
     */
    private Runnable coverCheckRunnable;

    // 初始状态设置
    private boolean clickJumpEnabled = false;
    /**
     * Both flags start true and are set to false after the exposure and click callbacks fire.
     */
    private AtomicBoolean exposeReported = new AtomicBoolean(true);
    private AtomicBoolean clickReported = new AtomicBoolean(true);

    // 点击时间限制
    private long lastClickTime;
    /**
     * Minimum gap between click reports from onClick, set to 300 ms in the constructor.
     * lastClickTime starts at 0, so the first click passes.
     */
    private long clickIntervalMs;

    // 视频封面和类型
    private Bitmap coverBitmap;
    private boolean nativeVideoType;

    // 点击坐标参数
    private HashMap<String , String> clickParams;

    public AdVideoPlayer(Context context) {
        super(context);
        handler = new Handler();
        clickParams = new HashMap();

        // 遮挡检测任务
        coverCheckRunnable = new Runnable() {
            @Override
            public void run() {
                // Playback states handled here: 1, 3 or 4 pause when covered; when uncovered, 0
                // starts fresh, 3 and 5 resume, and 1 and 4 are left as they are.
                if (isCovered(anchorView)) {
                    // 视图被覆盖，暂停播放
                    AdLog.info("----- covered---current videoView:" + videoId);
                    if (state == 1 || state == 3 || state == 4) {
                        pausePlayback();
                    }
                }else {
                    AdLog.info("-----un covered---current videoView:" + videoId + "--state:" + state );
                    // 视图不被覆盖，恢复播放
                    if(state == 0){
                        AdLog.info("---start play");
                        onPlayStart();
                        startPlayback();
                    }else if (state == 1 ) {
                    }
                    else if(state == 5 || state == 3){
                        AdLog.info("---to go on play");
                        resumePlayback();
                    }else if(state == 4){
                        if(pendingResume){
                        }
                    }
                }
            }
        };
        clickIntervalMs = 300L;
        lastClickTime = 0L;
    }

    /**
     * Gives every view in the list the reportAdClick listener described at bindClickListener.
     */
    public void bindClickListeners(List<View> views) {
        for(int i = 0; i < views.size(); ++i) {
            this.bindClickListener(views.get(i));
        }

    }

    @Override
    public void onPlayResumed() {
        super.onPlayResumed();
    }

    @Override
    public void onStopAutoPlay() {
        super.onStopAutoPlay();
        // Only an auto-play player is registered when it becomes visible, so only it unregisters
        // here. Unregistering also releases playback through removeAutoListener.
        if (this.autoPlay) {
            this.removeAutoListener();
        }

    }

    @Override
    public void onPlayCompleted() {
        super.onPlayCompleted();
    }

    @Override
    public void onPlayError() {
        super.onPlayError();
    }

    @Override
    public void onPlayRestart() {
        super.onPlayRestart();
    }

    @Override
    public void onReplay() {
        super.onReplay();
    }

    @Override
    public void onPlayEnded() {
        super.onPlayEnded();
    }

    @Override
    public void onPlayStart() {
        super.onPlayStart();
        this.onBufferUpdate(this.targetState, 3);
    }

    @Override
    public void onPauseAutoPlay() {
        super.onPauseAutoPlay();
        if (this.autoPlay) {
            this.removeAutoListener();
        }

    }

    public void addAutoListener() {
        try {
            // Registers this player under videoId and turns on the manager's listening and
            // auto-play flags. Any Throwable is only logged, so visibility handling carries on.
            VideoPlayerManager.getInstance().addPlayer(this, this.videoId);
            VideoPlayerManager.getInstance().setListening(true);
            VideoPlayerManager.getInstance().setAutoPlayEnabled(true);
            AdLog.info("add auto listener:" + this.videoId);
        } catch (Throwable e) {
            AdLog.info(e.toString());
        }

    }

    public void removeAutoListener() {
        try {
            // Unregisters this player, releases playback, then turns listening off on the shared
            // manager rather than on this player.
            VideoPlayerManager.getInstance().removePlayer(this, this.videoId);
            this.releasePlayback();
            VideoPlayerManager.getInstance().setListening(false);
            AdLog.info("remove auto listener:" + this.videoId);
        } catch (Throwable e) {
            AdLog.info(e.toString());
        }

    }

    public void clearStaticReference() {
        // Drops the static current-player reference in GzipUtil that onWindowVisibilityChanged
        // reads.
        GzipUtil.currentPlayer = null;
    }

    @Override
    public int getPlayState() {
        return this.getState();
    }

    @Override
    public int getShowHeight() {
        Rect rect = new Rect();
        this.getGlobalVisibleRect(rect);
        // Height of the on-screen visible part, but 0 when the rect's top or bottom is 0. A rect
        // from 200 to 500 gives 300; one from 0 to 400 gives 0.
        return rect.top != 0 && rect.bottom != 0 ? rect.height() : 0;
    }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            // The outer listener hears about every click, unthrottled, together with the latest
            // touch coordinates.
            if (this.clickListener != null) {
                this.clickListener.onAdClicked(0, view, this.clickParams);
            }

            // With lastClickTime at 1000, a click at 1200 gives 900, which is not above 1000, so
            // it is dropped. A click at 1400 gives 1100, so it is reported and lastClickTime is
            // updated.
            if (System.currentTimeMillis() - this.clickIntervalMs > this.lastClickTime) {
                this.lastClickTime = System.currentTimeMillis();
                this.reportAdClick();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        this.recordTouchPosition(event);
        // Returning false leaves the touch unconsumed, so click handling still runs after the
        // coordinates are recorded.
        return false;
    }

    @Override
    public void onVideoPause() {
        if (this.handler != null && this.coverCheckRunnable != null) {
            this.handler.removeCallbacks(this.coverCheckRunnable);
            // Passing null removes every pending callback and message on this handler, not only
            // the cover check.
            this.handler.removeCallbacksAndMessages((Object)null);
        }

    }

    @Override
    public AdVideoPlayer getUBiXVideoPlayer() {
        return this;
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        AdLog.info("--visibility:" + (visibility == 0 ? "可见" : "不可见") + "--code:" + this.videoId + "--auto play:" + this.autoPlay + "---state:" + this.state);
        // While suppressVisibility is set, only super and the log run: no registration, exposure
        // or restart happens.
        if(suppressVisibility){
            return;
        }
        // Visibility 0 is View.VISIBLE and 8 is View.GONE. View.INVISIBLE (4) neither registers
        // nor unregisters the player.
        if (visibility == 0) {
            if (this.autoPlay) {
                this.addAutoListener();
            }

            if (this.adListener != null) {
                this.exposeReported.get();
                // Fires on every change to visible, not once per view.
                this.adListener.onAdExposed(0, this);
                this.exposeReported.set(false);
            }
        } else if (visibility == 8) {
            this.removeAutoListener();
        }

        if(visibility == 0){
            try {
                // Whenever this view becomes visible, the shared current player is refreshed and
                // restarted if its state is 4. A failing lookup or call is logged and ignored.
                if (GzipUtil.currentPlayer!= null ) {
                    if(GzipUtil.currentPlayer.get().state == 4){
                        GzipUtil.currentPlayer.get().playController.refresh();
                        GzipUtil.currentPlayer.get().onPlayRestart();
                    }
                }
            }catch (Exception e){
                AdLog.info(e.toString());
            }
        }

    }

    @Override
    public void setBufferProgress(int progress) {
        super.setBufferProgress(progress);
    }

    public void setClickJumpToLocation(boolean clickJumpEnabled) {
        // Gates reportAdClick. While this is false, which is the default, reportAdClick sends
        // nothing to adListener.
        this.clickJumpEnabled = clickJumpEnabled;
    }

    public void setNativeVideoType(boolean nativeVideoType) {
        this.nativeVideoType = nativeVideoType;
    }

    private void initLayout() {
    }

    @Override
    public void init(Context context) {
        super.init(context);
        this.initLayout();
    }

    @Override
    public void onBufferUpdate(int what, long value) {
        super.onBufferUpdate(what, value);
    }

    @Override
    public void onStateChanged(PlayState playState, long value) {
        super.onStateChanged(playState, value);
    }

    @Override
    public void onProgressUpdate(int what, long position, long duration) {
        super.onProgressUpdate(what, position, duration);
    }

    @Override
    public void onCoverStateChanged(boolean covered) {
        super.onCoverStateChanged(covered);
        if (this.handler != null && this.coverCheckRunnable != null) {
            // Branches on the inherited coverShown flag, read after super has run; the covered
            // argument is only handed to super. When the flag is false, pending checks are
            // cancelled and the player leaves auto-play. When it is true, playback starts.
            if (!coverShown) {
                // 取消任何等待中的遮挡检测任务
                this.handler.removeCallbacks(this.coverCheckRunnable);
                this.handler.removeCallbacksAndMessages((Object)null);
                // 移除自动播放监听
                removeAutoListener();
            }
        }
        if (coverShown) {
            onPlayStart();
            startPlayback();
        }
    }

    public void recordTouchPosition(MotionEvent event) {
        try {
            // Down and up each fill their own keys in the shared map, overwriting the previous
            // touch. Values are stored as strings: x 12.5 and y 40.0 give a __CLICK_XY__ of
            // 12.5_40.0. Other actions are ignored, and any exception is swallowed.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                AdLog.debug("onTouch: ACTION_DOWN " + event.getY() + " " + event.getRawY());
                this.clickParams.put("__DOWN_X__", event.getX() + "");
                this.clickParams.put("__DOWN_Y__", event.getY() + "");
                this.clickParams.put("__RAW_DOWN_X__", event.getRawX() + "");
                this.clickParams.put("__RAW_DOWN_Y__", event.getRawY() + "");
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                this.clickParams.put("__UP_X__", event.getX() + "");
                this.clickParams.put("__UP_Y__", event.getY() + "");
                this.clickParams.put("__WIDTH__", this.getWidth() + "");
                this.clickParams.put("__HEIGHT__", this.getHeight() + "");
                this.clickParams.put("__RAW_UP_X__", event.getRawX() + "");
                this.clickParams.put("__RAW_UP_Y__", event.getRawY() + "");
                this.clickParams.put("__CLICK_XY__", event.getX() + "_" + event.getY());
            }
        } catch (Exception e) {
        }
    }

    private void reportAdClick() {

        try {

            // Reports only when jump-on-click is enabled and an ad listener is set, passing the
            // current coordinate map.
            if (this.clickJumpEnabled && this.adListener != null) {
                if(clickReported.get()){
                    clickReported.get();
                }
                this.adListener.onAdClicked(0, this, this.clickParams);
                clickReported.set(false);
            }
        } catch (Exception e) {
            AdLog.info(e.toString());
        }

    }

    public void bindClickListener(View target) {
        try {
            // Replaces any click listener already on target. Its clicks go straight to
            // reportAdClick, skipping the 300 ms throttle and the clickListener callback in
            // onClick.
            target.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    AdVideoPlayer.this.reportAdClick();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        } catch (Exception e) {
            AdLog.info(e.toString());
        }
    }

    @Override
    public void scheduleCoverCheck(Boolean flag) {
        if (this.handler != null) {
            // The flag is ignored. The check runs on a later turn of the handler rather than
            // inline, and each call posts it again.
            this.handler.post(this.coverCheckRunnable);
        }
    }

    @Override
    public boolean isUncovered() {
        return !isCovered(this.anchorView);
    }
}
