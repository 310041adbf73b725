/*
 * Bottom panel that lets the user unlock more text-to-speech listening time. It shows a ring and a
 * timer for time already listened, a title, an open-VIP button and a right button that leads to
 * either a video or an ad wall. updateUI reads the unlock config from VideoAdHelper and sets the
 * ring, title and button visibility. It then asks AdUtil, asynchronously, whether an ad wall
 * applies; the reply sets showAdWall and replyBundle and relabels the right button. A cooldown
 * since the last stored watch time can turn the right button into an unclickable countdown, and
 * onRelease stops that countdown.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import app.privilege.TtsFreeDurationManager;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BasePresenter;

public class SoundBottomUnlockView extends ConstraintLayout implements View.OnClickListener {
    private ImageView mBackIv;
    private TextView mTitleTv;
    private RingProgressView mRingView;
    private TextView mTimerTv;
    private TextView mLeftBtn;
    private TextView mRightBtn;
    private Group mBtnGroup;
    public TextView mOpenVipTipTv;
    /**
     * Written only by updateRightBtn and passed to clickWatchVideo, so the listener decides what a
     * tap during the cooldown does.
     */
    private boolean canClickVideoBtn;
    private BasePresenter mPresenter;
    private IUnlockClickListener mListener;
    /**
     * At most one cooldown timer is kept: a new cooldown cancels the old one first, and onRelease
     * cancels it and drops the reference.
     */
    private CountDownTimer mBottomTimer;

    /**
     * Set only from the ad-wall reply; replyBundle keeps the last bundle that reported the wall as
     * shown and is not cleared when a later reply says no.
     */
    private boolean showAdWall;
    private Bundle replyBundle;

    public interface IUnlockClickListener {
        void clickCancel();

        void clickOpenVip();

        void clickWatchVideo(boolean canClick);
    }

    public SoundBottomUnlockView(Context context) {
        super(context);
        initChildView(context);
    }

    private void initChildView(Context context) {
        setBackgroundResource(R.drawable.shape_top_corner_white);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inflate(context, R.layout.layout_tts_unlock_bottom, this);

        mBackIv = findViewById(R.id.Id_unlock_back_iv);
        mTitleTv = findViewById(R.id.Id_unlock_title_tv);

        mRingView = findViewById(R.id.Id_unlock_timer_ring);
        mTimerTv = findViewById(R.id.Id_unlock_timer_tv);

        mLeftBtn = findViewById(R.id.Id_unlock_left_btn);
        mRightBtn = findViewById(R.id.Id_unlock_right_btn);
        mBtnGroup = findViewById(R.id.Id_bottom_btn_group);

        mOpenVipTipTv = findViewById(R.id.Id_open_privilege_tip);
        mOpenVipTipTv.setVisibility(INVISIBLE);

        mBackIv.setOnClickListener(this);
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
    }

    public void setPresenter(BasePresenter presenter) {
        mPresenter = presenter;
    }

    public void setListener(IUnlockClickListener listener) {
        mListener = listener;
    }

    /**
     * Does nothing until a presenter is set and reports its view attached; if the unlock config is
     * missing, the listener is told to cancel instead.
     */
    public void updateUI(final boolean isClickShowUnlockFrame) {
        if (mPresenter != null && mPresenter.isViewAttached()) {
            Bundle videoData = VideoAdHelper.getTtsVideoUnlockData();
            if (videoData == null) {
                if (mListener != null) {
                    mListener.clickCancel();
                }
                return;
            }
            // These config values are minutes: videoMaxDuration is scaled by 60000 below and
            // interval by 60 * 1000 in updateVideoBtnUi.
            final int singleDuration = videoData.getInt("param_tts_video_single_convert_duration");
            final int videoMaxDuration = videoData.getInt("param_tts_video_max_had_unlockduration");
            final long usedTtsDuration = TtsFreeDurationManager.getInstance().getListenTimeTotal();
            final int interval = videoData.getInt("param_tts_video_interval");
            final int usedTtsMin = UtilTools.convertToMinutes(usedTtsDuration);

            // The ring maximum is the largest unlockable time plus the time already listened, both
            // in ms; for example, a max of 30 minutes with 600000 ms used gives 1800000 + 600000 =
            // 2400000.
            setProgressMax(60000 * videoMaxDuration + usedTtsDuration);
            updateTimerUI(usedTtsDuration);

            if (isClickShowUnlockFrame) {   // 主动点击解锁按钮
                ADEvent.adEvent2VideoEntrance("VIDEOUNLOCKTIME");
                updateTitle("提前解锁，听书过程不被打扰");
                setBtnLayoutShowStatus(true);
                updateVideoBtnUi(singleDuration, interval);
            } else {    // 被动显示解锁框
                // When shown passively with the minute count already at the maximum, the buttons
                // are hidden and only the title is shown; otherwise the unlock buttons appear as
                // on a tap.
                if (usedTtsMin >= videoMaxDuration) {
                    updateTitle("还可听" + usedTtsMin + "分钟");
                    setBtnLayoutShowStatus(false);
                } else {
                    ADEvent.adEvent2VideoEntrance("VIDEOUNLOCKTIME");
                    updateTitle("继续解锁，一次听过瘾");
                    setBtnLayoutShowStatus(true);
                    updateVideoBtnUi(singleDuration, interval);
                }
            }

            // 判断广告位
            judgeShowAdWall(true, isClickShowUnlockFrame);
        }
    }

    // 判断是否展示广告位
    private void judgeShowAdWall(boolean needReportDcu, final boolean isClickShowUnlockFrame) {
        // The reply may arrive off the main thread, so all view work is posted to the main thread,
        // and the config is read again there because it may have gone away meanwhile.
        AdUtil.judgeShowAdWall("VIDEOUNLOCKTIME_GGQ", new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... objects) {
                IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle videoData = VideoAdHelper.getTtsVideoUnlockData();
                        if (videoData == null) {
                            if (mListener != null) {
                                mListener.clickCancel();
                            }
                            return;
                        }
                        final int singleDuration = videoData.getInt("param_tts_video_single_convert_duration");
                        final int videoMaxDuration = videoData.getInt("param_tts_video_max_had_unlockduration");
                        final int interval = videoData.getInt("param_tts_video_interval");
                        final int usedTtsMin = UtilTools.convertToMinutes(TtsFreeDurationManager.getInstance().getListenTimeTotal());

                        // A null reply counts as no ad wall.
                        showAdWall = null != bundle && bundle.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
                        if (showAdWall) {
                            replyBundle = bundle;
                            // The entrance event fires under the same condition that showed the
                            // buttons in updateUI; a refresh after a reward passes false so
                            // nothing is reported.
                            if (needReportDcu) {
                                if (isClickShowUnlockFrame) {
                                    ADEvent.adEvent2AdWallEntrance("VIDEOUNLOCKTIME_GGQ");
                                } else if (usedTtsMin < videoMaxDuration) {
                                    ADEvent.adEvent2AdWallEntrance("VIDEOUNLOCKTIME_GGQ");
                                }
                            }
                        } else {
                            if (needReportDcu) {
                                if (isClickShowUnlockFrame) {
                                    ADEvent.adEvent2VideoEntrance("VIDEOUNLOCKTIME");
                                } else if (usedTtsMin < videoMaxDuration) {
                                    ADEvent.adEvent2VideoEntrance("VIDEOUNLOCKTIME");
                                }
                            }
                        }

                        // Runs in every branch, so the right button text always matches the latest
                        // showAdWall value, even when the button group is hidden.
                        updateVideoBtnUi(singleDuration, interval);
                    }
                });
            }
        });
    }

    private void updateTitle(String title) {
        if (null != mTitleTv) {
            mTitleTv.setText(title);
        }
    }

    private void setBtnLayoutShowStatus(boolean isShow) {
        if (mBtnGroup != null) {
            mBtnGroup.setVisibility(isShow ? VISIBLE : GONE);
            mOpenVipTipTv.setVisibility(isShow ? INVISIBLE : GONE);
        }
    }

    private void updateVideoBtnUi(final int singleDuration, int interval) {
        // The stored time of the last watched video is clamped to now when it lies in the future,
        // and the clamped value is saved, so a changed clock restarts a full interval rather than
        // a longer wait.
        long watchedVideoTime = SPHelperTemp.getInstance().getLong("key_latest_watch_video_get_tts_duration_time", 0L);
        if (Util.getServerTimeOrPhoneTime() < watchedVideoTime) {
            watchedVideoTime = Util.getServerTimeOrPhoneTime();
            SPHelperTemp.getInstance().setLong("key_latest_watch_video_get_tts_duration_time", watchedVideoTime);
        }

        // For example, an interval of 5 minutes gives 300000 ms; with the last watch 120000 ms
        // ago, 180000 ms remain and the countdown runs for 3 minutes.
        long leftTime = interval * 60 * 1000 - (Util.getServerTimeOrPhoneTime() - watchedVideoTime);
        if (leftTime <= 0) {    // 按钮可点
            if (showAdWall) {
                updateRightBtn(AdUtil.getAdWallText("VIDEOUNLOCKTIME_GGQ", replyBundle), true);
            } else {
                updateRightBtn("看视频再听" + singleDuration + "分钟", true);
            }
        } else {    // 按钮不可点
            if (mBottomTimer != null) {
                mBottomTimer.cancel();
            }
            // Ticks every second for the remaining time, relabelling the button as unclickable
            // until onFinish restores the clickable label.
            mBottomTimer = new CountDownTimer(leftTime, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Skips relabelling while the panel is detached from a parent.
                    if (getParent() != null) {
                        updateRightBtn(UtilTools.millisecondsConvertToMS(millisUntilFinished) + "后可继续解锁", false);
                    }
                }

                @Override
                public void onFinish() {
                    // showAdWall is read when the timer ends, so an ad-wall reply that arrived
                    // during the countdown picks the label.
                    if (showAdWall) {
                        updateRightBtn(AdUtil.getAdWallText("VIDEOUNLOCKTIME_GGQ", replyBundle), true);
                    } else {
                        updateRightBtn("看视频再听" + singleDuration + "分钟", true);
                    }
                }
            };
            mBottomTimer.start();
        }
    }

    private void updateRightBtn(String text, boolean clickAble) {
        if (mRightBtn != null) {
            mRightBtn.setText(text);
            // The clickable state uses dark text on the main colour; the disabled state uses grey
            // text on white.
            mRightBtn.setTextColor(clickAble ? 0xFF333333 : 0xFF999999);
            mRightBtn.setBackgroundColor(clickAble ? APP.getResources().getColor(R.color.main_color_base) : 0xFFFFFFFF);
            canClickVideoBtn = clickAble;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (mListener != null) {
            if (v == mBackIv) {
                mListener.clickCancel();
            } else if (v == mLeftBtn) {
                mListener.clickOpenVip();
            } else if (v == mRightBtn) {
                // The ad wall takes precedence whenever a reply bundle reported it; otherwise the
                // listener gets the current clickability.
                if(showAdWall && replyBundle != null){
                    startAdWall();
                }else{
                    mListener.clickWatchVideo(canClickVideoBtn);
                }
            }
        }
        // Click tracking runs for every click, with or without a listener.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void startAdWall() {
        if(replyBundle != null){
            AdUtil.startAdWall("VIDEOUNLOCKTIME_GGQ", replyBundle, new Callback() {
                @Override
                public void onReply(Bundle bundle, Object... objects) {
                    // A reward-count reply re-runs the ad-wall check on the UI thread without
                    // reporting the entrance event, which refreshes the right button label.
                    if (bundle != null && "listen_ad_wall_gain_ad_wall_reward_command_reward_count".equals(bundle.getString("listen_ad_wall_gain_ad_wall_reward_command_2"))) {
                        PluginRely.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                judgeShowAdWall(false, false);
                            }
                        });
                    }
                    if (bundle == null) {
                        return;
                    }
                    // When a reward was gained, the listening time is flushed on the UI thread.
                    if (bundle.getBoolean("listen_ad_wall_gain_ad_wall_reward_command")) {
                        PluginRely.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TtsFreeDurationManager.getInstance().flushListenTime();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * The tip becomes visible only with non-empty text while the button group is visible;
     * otherwise it stays invisible and keeps its space.
     */
    public void updateVipTagUi(String tipText) {
        if (mOpenVipTipTv != null) {
            mOpenVipTipTv.setText(tipText);
            updateOpenVipTipTvVisibility(tipText);
        }
    }

    public void onRelease() {
        if (mBottomTimer != null) {
            mBottomTimer.cancel();
            mBottomTimer = null;
        }
    }

    /**
     * progress is in milliseconds and drives both the ring and the H:M:S text.
     */
    public void updateTimerUI(long progress) {
        if (mRingView != null) {
            mRingView.setCurrentProgress(progress);
        }
        if (mTimerTv != null) {
            mTimerTv.setText(UtilTools.millisecondsConvertToHMS(progress));
        }
    }

    /**
     * Same effect as updateVipTagUi: sets the tip text and applies the same visibility rule.
     */
    public void updateOpenVipUI(String tipText) {
        if (mOpenVipTipTv != null) {
            mOpenVipTipTv.setText(tipText);
            updateOpenVipTipTvVisibility(tipText);
        }
    }


    private void updateOpenVipTipTvVisibility(String tipText) {
        if (!TextUtils.isEmpty(tipText) && mBtnGroup != null && mBtnGroup.getVisibility() == VISIBLE) {
            mOpenVipTipTv.setVisibility(VISIBLE);
        } else {
            mOpenVipTipTv.setVisibility(INVISIBLE);
        }
    }

    private void setProgressMax(long maxPro) {
        if (null != mRingView) {
            mRingView.setMaxProgress(maxPro);
        }
    }
}
