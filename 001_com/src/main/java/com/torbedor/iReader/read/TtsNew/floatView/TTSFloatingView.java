/*
 * Floating player widget showing a book cover with a progress ring, a play-status button and a
 * close button, inflated from voice_float_layout. updateInfo supplies the book id, type and play
 * status. A changed book reloads the cover and resets the one-time exposure event, and a changed
 * status redraws the status icon or its spinning loading animation. Status and cover clicks go
 * first to an optional listener that can consume them, otherwise to AudioPlayEntryUtils. The
 * widget starts INVISIBLE, and its owner decides when it shows.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.guideListenAndRead.MoreGoldFloatTipsView;

import org.json.JSONObject;

import app.voice.AudioPlayEntryUtils;

import com.torbedor.iReader.task.view.FloatingLayout;
@SuppressLint("ViewConstructor")
public class TTSFloatingView extends FloatingLayout implements View.OnClickListener {

    private PlayRotateView mCover;
    private ImageView mPlayStatusIv;
    private ObjectAnimator mAnimator;
    /**
     * The start value 4 falls into the catch-all branch of updatePlayStatus, so the pause icon
     * shows until the first update arrives.
     */
    protected int curStatus = 4;
    /**
     * Ensures at most one exposure event per book. It is reset when the book changes or the close
     * button is pressed.
     */
    private boolean hasExposed;
    private OnFloatClickListener onFloatClickListener;
    /**
     * A value of 0 means no book; hasValidBook and updateCover both test for a value above 0.
     */
    private int curBookId;
    private int curBookType;
    private String curPageEvent;

    protected ConstraintLayout mPlayerLayout;
    protected View mNightLayer;
    private final MoreGoldFloatTipsView moreGoldView;

    public TTSFloatingView(@NonNull Context context) {
        super(context, null);
        mCustomerView = inflate(context, R.layout.voice_float_layout, this);

        setLayoutParams(getDefaultLayoutParams());

        mPlayerLayout = mCustomerView.findViewById(R.id.id_player_root);

        mCover = mCustomerView.findViewById(R.id.iv_player_cover);
        mPlayStatusIv = mCustomerView.findViewById(R.id.iv_player_status);

        mNightLayer = mCustomerView.findViewById(R.id.iv_layer_night);

        moreGoldView = mCustomerView.findViewById(R.id.more_gold);

        mCover.setOnClickListener(this);
        mPlayStatusIv.setOnClickListener(this);
        mCustomerView.findViewById(R.id.iv_player_close).setOnClickListener(this);

        // Runs with book id 0 and status 4, so the widget starts with the default cover, the pause
        // icon and the current theme.
        updateCover();
        updatePlayStatus();
        onNightChange();

        setVisibility(INVISIBLE);
    }

    private String getEventPosition() {
        // Book type 26 is reported with the first label, every other type with the second.
        return curBookType == 26 ? "真人听书" : "TTS听书AI朗读";
    }

    /**
     * Resets the rotation so the static icon that follows is not left tilted at the angle where
     * the spin stopped.
     */
    private void resolveLoadingAnim() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
        if (mPlayStatusIv != null) {
            mPlayStatusIv.clearAnimation();
            mPlayStatusIv.setRotation(0);
        }
    }

    /**
     * The animator is built once and reused, turning one full circle per 500 ms forever at
     * constant speed. The isRunning check stops repeated loading statuses from restarting the spin
     * from 0.
     */
    private void startLoadingAnim() {
        if (mAnimator == null) {
            mAnimator = ObjectAnimator.ofFloat(mPlayStatusIv, "rotation", 0f, 360f);
            mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            mAnimator.setRepeatMode(ObjectAnimator.RESTART);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.setDuration(500);
        }
        mPlayStatusIv.setImageResource(R.drawable.ic_float_loading);
        if (!mAnimator.isRunning()) {
            mAnimator.start();
        }
    }

    private void updateCover() {
        if (curBookId > 0) {
            //更新封面
            String url = BookshelfSyncManager.buildCoverUrl(curBookType, curBookId);
            // The cover loads asynchronously as RGB_565. A load error or an invalid bitmap falls
            // back to the default cover, as does having no book.
            PluginRely.loadImage(url, new ZyImageLoaderListener() {
                @Override
                public void onError(Exception e, String s, Drawable drawable) {
                    mCover.setTag("");
                    mCover.setCoverDefault();
                }

                @Override
                public void onResponse(Bitmap bitmap, String s, boolean b) {
                    if (!BitmapUtil.isInvalidBitmap(bitmap)) {
                        mCover.setImageBitmap(bitmap);
                    } else {
                        mCover.setTag("");
                        mCover.setCoverDefault();
                    }
                }
            }, 0, 0, Bitmap.Config.RGB_565);
        } else {
            //默认封面
            mCover.setTag("");
            mCover.setCoverDefault();
        }
    }

    @Override
    public boolean hasValidBook() {
        return curBookId > 0;
    }

    public void hideMoreGold() {
        moreGoldView.setVisibility(GONE);
    }

    public boolean isMoreGoldShowing() {
        return moreGoldView.getVisibility() == VISIBLE;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Quick repeat clicks are dropped, but the click is still tracked; every exit path calls
        // trackViewOnClick.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_player_status) {
            // Clicks on the status button are ignored while the status is 5.
            if (curStatus == 5) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // A listener returning true consumes the click, so playback is not toggled.
            if (onFloatClickListener != null && onFloatClickListener.onFloatStatusClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            AudioPlayEntryUtils.togglePlayback(true, curBookId);
        } else if (id == R.id.iv_player_close) {
            // Stops playback, resets the exposure flag so the next show reports again, hides the
            // widget and only then notifies the listener.
            APP.sendEmptyMessage(920054);
            AudioPlayEntryUtils.stopPlayback(true, curBookId);
            hasExposed = false;
            setVisibility(INVISIBLE);
            if (onFloatClickListener != null) {
                onFloatClickListener.onFloatCloseClick();
            }
        } else if (id == R.id.iv_player_cover) {
            if (onFloatClickListener != null && onFloatClickListener.onFloatCoverClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            AudioPlayEntryUtils.onEntryClick(true, curBookId);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onNightChange() {
        boolean isNight = PluginRely.getEnableNight();
        mNightLayer.setVisibility(isNight ? VISIBLE : INVISIBLE);
        mPlayerLayout.setBackgroundResource(isNight ?
                R.drawable.float_round_player_bg_night : R.drawable.float_round_player_bg);
    }

    @Override
    public void onProgressChange(float progress) {
        if (mCover != null) {
            mCover.setProgress(progress);
        }
    }

    @Override
    public void onRelease() {
        if (mCover != null) {
            mCover.release();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        if (getVisibility() == VISIBLE && hasValidBook()) {
            if (!hasExposed) {
                hasExposed = true;
                try {
                    JSONObject object = new JSONObject();
                    object.put("block", "悬浮球");
                    object.put("position", getEventPosition());
                    object.put("content", "听书业务");
                    object.put("item_id", curBookId);
                    SensorsDataHelper.trackWithPageCheck("get_Ball", object);
                } catch (Exception e) {
                    LOG.e(e);
                }
            }
        }
    }

    public void refreshMoreGoldDayNight() {
        if (isMoreGoldShowing() && getVisibility() == VISIBLE) {
            moreGoldView.refreshDayNight();
        }
    }

    public void setOnFloatClickListener(OnFloatClickListener onFloatClickListener) {
        this.onFloatClickListener = onFloatClickListener;
    }

    public void showMoreGold() {
        moreGoldView.setVisibility(VISIBLE);
    }

    @Override
    public void updateEventParam(String fragmentName) {
        curPageEvent = fragmentName;
    }

    @Override
    public void updateInfo(FloatBookInfo info) {
        if (info == null) {
            return;
        }
        // For example, switching from book 100 to 200 while visible reloads the cover, clears the
        // flag and lets onShow send an exposure event with item_id 200. If the widget is hidden,
        // the event waits for the next onShow.
        if (curBookId != info.bookId) {
            curBookId = info.bookId;
            curBookType = info.bookType;
            updateCover();
            //换了书，重置
            hasExposed = false;
            onShow();
        }
        if (curStatus != info.playStatus) {
            curStatus = info.playStatus;
            updatePlayStatus();
        }
        // The page is overwritten on every update, even when neither the book nor the status
        // changed.
        curPageEvent = info.page;
    }

    protected void updatePlayStatus() {
        if (mPlayStatusIv == null || mCover == null) {
            return;
        }
        // Negative statuses are ignored, leaving the previous icon. Status 3 shows the playing
        // icon with the cover unbound from play. Statuses 1, 2 and 5 spin the loading icon, and
        // any other status shows the pause icon.
        if (curStatus < 0) {
            return;
        }
        if (curStatus == 3) {
            resolveLoadingAnim();
            mCover.bindPlayState(false);
            mPlayStatusIv.setImageResource(R.drawable.ic_float_playing_status);
        } else if (curStatus != 5 && curStatus != 1 && curStatus != 2) {
            resolveLoadingAnim();
            mCover.bindPlayState(true);
            mPlayStatusIv.setImageResource(R.drawable.ic_float_pause_status);
        } else {
            // statuses 1, 2 and 5 show the loading animation
            startLoadingAnim();
            mCover.bindPlayState(true);
        }
    }


    /**
     * A status or cover handler returns true to consume the click. The close callback is only a
     * notice, sent after playback has stopped and the widget is hidden.
     */
    public interface OnFloatClickListener {
        boolean onFloatStatusClick();

        boolean onFloatCoverClick();

        void onFloatCloseClick();
    }
}
