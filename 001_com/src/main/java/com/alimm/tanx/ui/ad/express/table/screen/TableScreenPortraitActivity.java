/*
 * Shows a portrait table-screen ad whose wrapper is looked up in tanxu_if.IiiI11i by the REQ_ID
 * intent extra, and finishes at once when none is found. onCreate hands the web container and ad
 * data to TableScreenWebViewUtil and binds the root view to the ad, giving both callbacks this
 * activity, whose state the static accessors below expose. A ten-second countdown, started in
 * onResume only once webCountDownOver is true and the force-close button is hidden, reveals the
 * force-close controls when it ends. onPause and onDestroy cancel it. Visible time is summed
 * across pauses from pauseStartTime and reported on destroy.
 */
package com.alimm.tanx.ui.ad.express.table.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alimm.tanx.core.ad.ad.table.screen.ITanxTableScreenAd;
import com.alimm.tanx.core.ad.event.track.interaction.InteractionUpload;
import com.alimm.tanx.core.ut.UtErrorCode;
import com.alimm.tanx.core.ut.impl.TanxBaseUt;
import com.alimm.tanx.core.ut.impl.TanxTableScreenUt;
import com.alimm.tanx.core.utils.LogUtils;
import com.alimm.tanx.core.utils.TanxCountDownTimer;
import com.alimm.tanx.ui.R;
import com.alimm.tanx.ui.ad.express.reward.TanxRewardAdView;
import com.dorvadex.ddRead.reward.DelayHelper;
import com.dorvadex.ddRead.reward.TanxRewardFeedbackDialog;
import com.dorvadex.ddRead.tablescreen.DelayInitRunnable;
import com.dorvadex.ddRead.tablescreen.TableScreenAdViewCallback;
import com.dorvadex.ddRead.tablescreen.TableScreenAdWrapper;
import com.dorvadex.ddRead.tablescreen.TableScreenWebCallback;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import tanxu_do.tanxu_do.tanxu_do.tanxu_do.tanxu_do.tanxu_do.tanxu_for.tanxu_if;

public class TableScreenPortraitActivity extends Activity {
    public String reqId;
    public String logTag = "RewardPortraitActivity";
    public TableScreenAdWrapper adWrapper;//适配的广告结构对象
    public ITanxTableScreenAd tableScreenAd;
    public TanxRewardAdView rootView;
    public volatile boolean timerStarted = false;//时控标识
    public volatile boolean isFront = false;//是否在前台
    public LinearLayout webContainer;//h5容器
    public TableScreenWebViewUtil webViewUtil;
    public TanxCountDownTimer closeCountDownTimer;//关闭控制计时器
    public DelayHelper delayHelper;
    public boolean webCountDownOver = false;//为true时才启动强制关闭倒计时

    public LinearLayout playLayout;
    public Button forceCloseButton;
    public ImageView forceCloseImage;
    /**
     * 曝光累计时长
     **/
    public long totalExposureTime = 0L;

    /**
     * Start of the current visible stretch. Zero means exposure timing has not begun, so onPause
     * adds nothing and onResume leaves it at zero.
     */
    public long pauseStartTime = 0L;

    public volatile boolean pendingFlag = false;

    // 供回调类访问的静态方法
    public static TableScreenAdWrapper getAdWrapper(TableScreenPortraitActivity activity) {
        return activity.adWrapper;
    }

    public static TanxRewardAdView getRootView(TableScreenPortraitActivity activity) {
        return activity.rootView;
    }

    public static Button getForceCloseButton(TableScreenPortraitActivity activity) {
        return activity.forceCloseButton;
    }

    public static void callUploadInteraction(TableScreenPortraitActivity activity) {
        activity.uploadInteraction();
    }

    public static String getLogTag(TableScreenPortraitActivity activity) {
        return activity.logTag;
    }

    public static ITanxTableScreenAd getTableScreenAd(TableScreenPortraitActivity activity) {
        return activity.tableScreenAd;
    }

    public static DelayHelper getDelayHelper(TableScreenPortraitActivity activity) {
        return activity.delayHelper;
    }

    public static ImageView getForceCloseImage(TableScreenPortraitActivity activity) {
        return activity.forceCloseImage;
    }

    /**
     * Returns the value it stored so a caller can assign and test in one expression.
     */
    public static boolean setTimerStarted(TableScreenPortraitActivity activity, boolean timerStarted) {
        activity.timerStarted = timerStarted;
        return timerStarted;
    }

    public static long setPauseStartTime(TableScreenPortraitActivity activity, long pauseStartTime) {
        activity.pauseStartTime = pauseStartTime;
        return pauseStartTime;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_screen_portrait);
        // flag becomes true only when reqId is non-empty and maps to a wrapper; an exception while
        // reading the intent leaves it false, so the activity closes.
        boolean flag = false;
        try {
            Intent intent = getIntent();
            reqId = intent.getStringExtra("REQ_ID");
            if (!TextUtils.isEmpty(reqId)) {
                adWrapper = (TableScreenAdWrapper) tanxu_if.IiiI11i.get(reqId);
                if (adWrapper != null) {
                    tableScreenAd = adWrapper.tableScreenAd;
                    flag = true;
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        if (!flag) {
            LogUtils.d(logTag, "getIntentData数据有问题。");
            // Returning right after finish leaves every view field null; onDestroy still runs,
            // with its work inside a try.
            finish();
            return;
        }
        playLayout = findViewById(R.id.ll_reward_video_play);
        ImageView voiceImage = findViewById(R.id.iv_voice);
        forceCloseImage = findViewById(R.id.iv_force_close);
        rootView = findViewById(R.id.root_view);
        webContainer = findViewById(R.id.fl_reward_video_portrait_wb);
        forceCloseButton = findViewById(R.id.btn_force_close);
        webViewUtil = new TableScreenWebViewUtil();
        // Both callbacks are built with this activity as their only argument.
        webViewUtil.tanxu_do(webContainer, tableScreenAd.getBidInfo(), tableScreenAd.getAdSlot(), adWrapper, new TableScreenWebCallback(this));
        tableScreenAd.bindTableScreenAdView(rootView, new TableScreenAdViewCallback(this));
    }

    @SensorsDataInstrumented
    public void onClick(View v) {
        // Matches the clicked view by id; every branch, matched or not, ends with the analytics
        // click track below.
        if (v.getId() == R.id.ll_reward_video_feed_back) {
            TanxRewardFeedbackDialog dialog = new TanxRewardFeedbackDialog(TableScreenPortraitActivity.this, R.style.CommonDialog);
            dialog.show();
        } else if (v.getId() == R.id.ll_reward_video_play) {
            playLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.iv_close) {
            finish();
        } else if (v.getId() == R.id.btn_pre_load_h5) {
            if (closeCountDownTimer != null) {
                closeCountDownTimer.cancel();
                closeCountDownTimer.resume();
            }
        } else if (v.getId() == R.id.btn_force_close) {
            // Both force-close controls report an interaction of type 3 before closing.
            uploadInteraction();
            finish();
        } else if (v.getId() == R.id.iv_force_close) {
            uploadInteraction();
            finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    public static void delayInitHelper(TableScreenPortraitActivity activity) {
        // The DelayHelper is created once and reused on later calls; DelayInitRunnable is then
        // posted on the web container and runs on the UI thread after at least 200 ms.
        if (activity.delayHelper == null) {
            activity.delayHelper = new DelayHelper(activity);
        }
        activity.webContainer.postDelayed(new DelayInitRunnable(activity), 200);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // All teardown sits in one try, so an exception stops the remaining steps and is logged
        // and reported as a crash error instead of being thrown.
        try {
            tanxu_if.IiiI11i(reqId);
            if (adWrapper != null && adWrapper.adListener != null) {
                adWrapper.adListener.onAdClose();
            }
            if (webViewUtil != null) {
                webViewUtil.tanxu_do();
            }
            cancelCloseTimer();
            // Exposure is reported only when some visible time was summed; for example, stretches
            // of 3000 ms and 4500 ms give 7500.
            if (totalExposureTime > 0) {
                TanxTableScreenUt.utRewardExposureTime(tableScreenAd, totalExposureTime);
            }
        } catch (Exception e) {
            LogUtils.e(logTag, LogUtils.getStackTraceMessage(e));
            TanxBaseUt.utError(UtErrorCode.CRASH_ERROR.getIntCode(), logTag, LogUtils.getStackTraceMessage(e), "");
        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is honoured only once the force-close button is visible, and then also counts as an
        // interaction. While it is hidden, when the button is null, or for any other key, the
        // event is consumed and nothing happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (forceCloseButton != null) {
                if (forceCloseButton.getVisibility() == View.VISIBLE) {
                    uploadInteraction();
                    return super.onKeyUp(keyCode, event);
                } else {
                    return true;
                }
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        LogUtils.d(logTag, "onPause");
        super.onPause();
        isFront = false;
        // Cancelling here discards the countdown and hides the force-close button, so a return to
        // the screen has to run a fresh ten seconds.
        cancelCloseTimer();
        if (webViewUtil != null) {
            LogUtils.d(logTag, "webViewUtil onPause");
            webViewUtil.tanxu_for();
        }
        // Adds the time since the last resume; for example, pauseStartTime 10000 and a current
        // time of 16000 add 6000 ms.
        if (pauseStartTime > 0) {
            totalExposureTime = totalExposureTime + (System.currentTimeMillis() - pauseStartTime);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isFront = true;
        if (webViewUtil != null) {
            webViewUtil.tanxu_int();
        }
        StringBuilder log = new StringBuilder("startTimer - startSwitch:");
        log.append(timerStarted);
        log.append("  btnForceClose.Visibility：");
        log.append(forceCloseButton.getVisibility() == View.VISIBLE);
        log.append(" isFront：");
        log.append(isFront);
        LogUtils.d("adCloseStartTimer", log.toString());
        try {
            // Starts only when in front, not already running and with the force-close button
            // hidden, and then only after webCountDownOver is true; otherwise the attempt is just
            // logged.
            if (isFront && !timerStarted && forceCloseButton.getVisibility() != View.VISIBLE) {
                if (webCountDownOver) {
                    LogUtils.d("adCloseStartTimer", "启动强制关闭倒计时");
                    // Ten-second countdown ticking each second. When it ends it shows both
                    // force-close controls and clears timerStarted.
                    closeCountDownTimer = new TanxCountDownTimer(10 * 1000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            LogUtils.d("adCloseStartTimer", "millisUntilFinished:" + millisUntilFinished);

                        }

                        public void onFinish() {
                            forceCloseButton.setVisibility(View.VISIBLE);
                            forceCloseImage.setVisibility(View.VISIBLE);
                            timerStarted = false;
                        }
                    };
                    closeCountDownTimer.start();
                    // Set after start so a second resume does not stack another timer.
                    timerStarted = true;
                } else {
                    LogUtils.d("adCloseStartTimer", "不满足启动条件 webCountDownOver" + webCountDownOver);
                }
            } else {
                LogUtils.d("adCloseStartTimer", "return");
            }
        } catch (Exception e) {
            LogUtils.e("adCloseStartTimer", e);
        }
        // Restarts the visible stretch only if timing has already begun, so a resume alone never
        // turns exposure timing on.
        if (pauseStartTime > 0) {
            pauseStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Stops and drops any countdown and clears timerStarted. It hides the force-close button
     * through a post, so the view change runs on the UI thread, and leaves the image as it is. Any
     * exception, such as from a null button, is only logged.
     */
    public final void cancelCloseTimer() {
        try {
            LogUtils.e(logTag, "adCloseTimerCancel");
            if (closeCountDownTimer != null) {
                closeCountDownTimer.cancel();
                closeCountDownTimer = null;
            }
            forceCloseButton.post(() -> {
                hideForceCloseButton();
            });
            timerStarted = false;
        } catch (Exception e) {
            LogUtils.e("timerCancel", e);
        }
    }

    /**
     * 隐藏强制关闭按钮
     */
    private void hideForceCloseButton() {
        forceCloseButton.setVisibility(View.GONE);
    }

    /**
     * Reports interaction type 3 with the ad's event track, and skips silently when the ad, its
     * bid info or its event track is null.
     */
    public final void uploadInteraction() {
        if (tableScreenAd != null && tableScreenAd.getBidInfo() != null && tableScreenAd.getBidInfo().getEventTrack() != null) {
            InteractionUpload.getInstance().uploadInteraction(tableScreenAd.getBidInfo().getEventTrack(), 3);
        }
    }
}
