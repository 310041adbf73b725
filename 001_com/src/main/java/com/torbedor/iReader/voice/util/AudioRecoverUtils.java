/*
 * Pauses and resumes text-to-speech or recorded audio playback, and handles what follows reward
 * videos, fee dialogs and free listening time. The static sound type set through setCurType
 * decides which engine the dismiss, close and fee callbacks act on. Stored preferences (last float
 * type, last book id, whether playback was running before a pause) let pauseTTSOrAudio and
 * resumeTTSOrAudio restore state. Resume depends on the pause path having recorded the
 * before-pause flag. A date-stamped preference marks which listening gold-task item was already
 * tipped today.
 */
package com.torbedor.iReader.voice.util;

import app.privilege.TtsFreeDurationManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.DB.PrefsStore;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.floatView.FloatWindowHelper;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.service.VoiceService;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoicePlayer;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class AudioRecoverUtils {
    private static final String RECOVER_TAG = "audio_state_recover";
    /**
     * Any value other than 1 or 2 makes the dismiss, close and fee callbacks do nothing, and makes
     * getCurSoundTypeStr return an empty string.
     */
    private static int curSoundType;//当前听书模式: 1=TTS听书，2=真人听书


    /**
     * Sends a show-video command bundle to the ad proxy, and the proxy replies through the
     * callback. If no ad proxy can be created, nothing is shown and the reward-video flag is left
     * unchanged.
     */
    public static void showUnlockTimeTacVideo(String position, String tacticPos, int feeType, Callback callback) {
        Proxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "show_video");
            bundle.putString("reward_video_position", position);
            bundle.putString("param_video_tactic_pos", tacticPos);
            bundle.putInt("param_fee_unit", feeType);
            adProxy.transact(bundle, callback);
            // Set straight after the transact call, without waiting for the callback result.
            MineRely.setPlayRewardVideo(true);
        }
    }


    public static boolean curTaskerIsListenAssets() {
        boolean isListenAssets = false;
        // With no current chapter the result stays false.
        ChapterBean bean = VoicePlayer.getInstance().getCurrentChapter();
        if (bean != null) {
            isListenAssets = VoicePlayer.getInstance().isChapterPurchased(bean);
        }
        return isListenAssets;
    }

    public static String getCurSoundTypeStr() {
        if (curSoundType == 1) {
            return "TTS听书";
        } else if (curSoundType == 2) {
            return "真人听书";
        }
        return "";
    }

    /**
     * @param currentPauseStatePlay 当前是播放状态还是暂停状态
     */
    public static void setBeforePauseState(boolean currentPauseStatePlay) {
        // Kept in persistent preferences, so it survives a process restart.
        // isBeforePauseStateSaved reads the same key.
        PrefsStore.getInstance().setBoolean("SP_TING_BEFORE_RECOVE_STATE_PLAY", currentPauseStatePlay);
    }

    public static void setCurType(int type) {
        curSoundType = type;
    }

    public static boolean isCurrentTTS() {
        return curSoundType == 1;
    }

    public static void setCanShowRemindGetTTSDurationTip(boolean canShow) {
        SPHelper.getInstance().setBoolean("key_show_tts_remind_tts_duration_tips", canShow);
    }

    private static boolean isBeforePauseStateSaved() {
        // Defaults to false, so if nothing was ever recorded, resume does nothing.
        return PrefsStore.getInstance().getBoolean("SP_TING_BEFORE_RECOVE_STATE_PLAY", false);
    }

    public static int getLastTingBookId() {
        // -1 means no book was recorded, and recoverPlayback then skips every resume branch.
        return PrefsStore.getInstance().getInt("SP_TING_LAST_TASK_BOOKID", -1);
    }


    public static void pauseTTSOrAudio() {
        // The float type recorded for the last task picks the engine; with -1, recoverPlayback
        // does nothing.
        int floatType = PrefsStore.getInstance().getInt("SP_TING_LAST_TASK_FLOAT_TYPE", -1);
        recoverPlayback(true, floatType);
    }


    public static void resumeTTSOrAudio() {
        boolean isPlayAd = SPHelperTemp.getInstance().getBoolean("PLAYERPATCH_PAUSE_AD", false);
        if (isPlayAd) {//如果正在播放广告，就先接着播广告
            return;
        }
        // Resumes only when playback was running at the last pause, so audio the user had paused
        // stays paused.
        if (isBeforePauseStateSaved()) {
            //恢复播放类型信息
            int floatType = PrefsStore.getInstance().getInt("SP_TING_LAST_TASK_FLOAT_TYPE", -1);
            recoverPlayback(false, floatType);
        }
    }

    /**
     * 暂停之前判断是播放还是暂停，进行对应处理
     *
     * @param isPauseAction //是否是暂停操作，true为暂停操作
     */
    private static void recoverPlayback(boolean isPauseAction,
                                        int floatType) {

        if (floatType != -1) {
            int bookId = getLastTingBookId();
            if (floatType == 2) {//真人;暂停得时候记录真人播放状状态，恢复得时候播放录音
                if (isPauseAction) {
                    // State 3 is treated as playing. It is read before pausing, because the pause
                    // changes the player state.
                    int curPlayStatus = VoicePlayer.getInstance().getPlayState();
                    //修改暂停时的状态，因为真人的状态由内部状态改变，所以需要通过@curPlayStatus更新@BeforePauseState，以便于恢复
                    boolean isPlaying = curPlayStatus == 3;

                    setBeforePauseState(isPlaying);
                    if (isPlaying) {
                        //执行暂停播放
                        PluginRely.pause();
                    }

                } else {
                    // Rebuilds a chapter task from the last-play bundle of the book and starts the
                    // voice service with the play action. This needs both a bundle and a book id
                    // other than -1.
                    Bundle taskBundle = PluginRely.getLastPlayTasker(bookId);
                    if (taskBundle != null && bookId != -1) {
                        ChapterBean task = new ChapterBean();
                        task.mBookId = bookId;
                        task.mBookName = "";
                        task.mChapterId = taskBundle.getInt("mChapterId");
                        task.checkNet = true;
                        task.percent = -1.0F;
                        task.mType = taskBundle.getInt("mType");
                        task.playFree = false;
                        Context context = IreaderApplication.getInstance();
                        Intent i = new Intent(context, VoiceService.class);
                        i.putExtra("task", task);
                        i.putExtra("showDialog", false);//避免弹出付费弹窗
                        i.setAction("com.torbedor.ireader.voice.play");
                        context.startService(i);
                    }
                }
            } else if (floatType == 1) {//TTS听书
                if (isPauseAction) {//暂停 判断当前状态是暂停还是播放
                    // The flag comes from whether TTS is playing right now. The unplug broadcast
                    // is then sent either way, so TTS ends up paused.
                    setBeforePauseState(TTSEntryUtils.isTTSPlaying());
                    APP.getAppContext().sendBroadcast(new Intent(APP.getPackageName() + "com.torbedor.iReader.mediabutton.unpluged"));//始终进行暂停操作，后续恢复时候在设置
                } else {
                    //恢复播放
                    if (bookId != -1) {
                        // The play broadcast name is the package name with a fixed suffix
                        // appended, matching the unplug broadcast used for pausing.
                        Intent intentTatPlay = new Intent(APP.getPackageName() + "com.torbedor.iReader.mediabutton.playmedia");//模拟耳机插入事件
                        intentTatPlay.putExtra("needShowDialogOfNoFreeDuration", true);//无免费时长时弹出提示弹窗
                        APP.getAppContext().sendBroadcast(intentTatPlay);

                    }
                }
            }
        }
    }

    /**
     * The stored value has the form date_id. The id is returned only when there are exactly two
     * parts and the date equals today's date, formatted the same way from server or phone time.
     * Example: a value stored today with id 42 returns "42"; yesterday's value, or an id
     * containing an underscore, returns "".
     */
    public static String getGoldTaskTipsItemId() {
        String key = PluginRely.getSPString("key_gold_task_tips_item_id", "");
        if (!TextUtils.isEmpty(key)) {
            String[] value = key.split("_");
            if (value != null && value.length == 2) {
                String curDay = DateFormat.getDateInstance().format(new Date(Util.getServerTimeOrPhoneTime()));
                if (value[0].equals(curDay)) {//是否在同一天
                    return value[1];
                }
            }
        }
        return "";
    }


    public static void setGoldTaskTipsItemId(String id) {
        // Uses the same formatter and time source as the getter, so the two date strings compare
        // equal on the same day.
        String key = DateFormat.getDateInstance().format(new Date(Util.getServerTimeOrPhoneTime())) + "_" + id;
        PluginRely.setSPString("key_gold_task_tips_item_id", key);
    }

    /**
     * Returns the matching listening-task config item at most once per marker. On a return the
     * item becomes today's marker, and a repeat call for the same item gives null.
     */
    public static ConfigItem getPlayGoldTaskConfig() {
        ReadGoldTask goldTask = PluginRely.getTaskByOpenBookConfig("ting_task");
        if (goldTask == null) {
            return null;
        }
        List<ConfigItem> configs = goldTask.getConfigs();
        if (configs == null || configs.size() <= 0) {
            return null;
        }
        ConfigItem firstItem = null;
        for (ConfigItem config : configs) {
            // Later matches overwrite earlier ones, so the last item with status 2 is picked,
            // despite the variable name.
            if (config.getStatus() == 2) {
                firstItem = config;
            }
        }
        String goldTaskTipsItemId = getGoldTaskTipsItemId();
        // Example: if today's marker is "7" and the picked item id is "7", this returns null; if
        // the id is "8", it stores today_8 and returns the item.
        if (firstItem != null && !goldTaskTipsItemId.equals(firstItem.getId())) {
            setGoldTaskTipsItemId(firstItem.getId());
            return firstItem;
        }
        return null;
    }

    public static void onCloseNoFreeDurationDialog() {
        if (curSoundType == 1) {
            // Stops TTS in a way that is not recorded, while recorded audio is only paused.
            TTSEntryUtils.stopTTS(BID.TTSStopBy.notRecord);
        } else if (curSoundType == 2) {
            PluginRely.pause();//执行暂停
        }
    }

    public static void onVideoPageDismiss() {
        if (curSoundType == 1) {
            // The float window helper's continue flag decides whether playback goes on or stops
            // after the video page closes.
            boolean isAutoContinueAfterVideo = FloatWindowHelper.getInstance().getContinueDoPlayAction();
            if (isAutoContinueAfterVideo) {
                TTSEntryUtils.continuePlayTTS(false);
            } else {
                TTSEntryUtils.exitOrStopTTS();
            }
        } else if (curSoundType == 2) {
            boolean continuePlay = FloatWindowHelper.getInstance().getContinueDoPlayAction();
            if (continuePlay) {
                ChapterBean tasker = VoicePlayer.getInstance().getCurrentChapter();
                if (tasker != null) {
                    VoicePlayer.getInstance().playChapterBean(tasker);
                } else {
                    PluginRely.pause();
                }
            } else {
                PluginRely.pause();
            }
        }
        // Reset after every dismissal, so the next video page does not inherit this choice.
        FloatWindowHelper.getInstance().setContinueDoPlayAction(false);
    }

    public static void afterFeeContinueSound() {
        if (curSoundType == 1) {
            TTSEntryUtils.continuePlayTTS(true);//弹窗提示
        } else if (curSoundType == 2) {
            //判断是否购买成功
            boolean isExchageSuccess = TtsFreeDurationManager.getInstance().tryUnlock();
            if (isExchageSuccess) {
                ChapterBean tasker = VoicePlayer.getInstance().getCurrentChapter();
                if (tasker != null) {
                    VoicePlayer.getInstance().playChapterBean(tasker);
                    return;
                }
            }
            PluginRely.pause();//执行暂停
        }
    }

    public static boolean isShowTimerLayout() {
        // True only when no unlock is available and the remaining listening time is zero or less.
        return !TtsFreeDurationManager.getInstance().isUnlockAvailable(false) && TtsFreeDurationManager.getInstance().getListenRemain() <= 0L;
    }
}
