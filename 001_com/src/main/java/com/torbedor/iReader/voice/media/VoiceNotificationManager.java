/*
 * Owns the single audio notification: it asks a service, through PluginRely, to show, update or
 * clear it, and listens for the notification's play and exit broadcasts. bookId and reqType record
 * what is shown, and hidden records whether the notification was removed. showNotification sets
 * these fields, release clears them, and isCurrent and updateNotification read them. A play tap
 * acts on the player's current chapter according to its state and reports the click as an
 * analytics event.
 */
package com.torbedor.iReader.voice.media;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.service.AudioNotificationServiceBase;
import com.torbedor.iReader.service.VoiceService;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.voice.down.DownloadStatus;
import com.torbedor.iReader.voice.entity.ChapterBean;

import java.util.HashMap;

import app.voice.AudioPlayEntryUtils;

/**
 * 语音播放的通知栏管理
 */
public class VoiceNotificationManager {
    /**
     * Built eagerly when the class loads, so the constructor's receiver registration happens once,
     * on the app context.
     */
    @SuppressLint("StaticFieldLeak")
    private static VoiceNotificationManager instance = new VoiceNotificationManager();

    /**
     * 当前正在播放的图书
     */
    private int bookId;
    private int reqType;
    //是否隐藏通知栏
    private volatile boolean hidden;
    private BroadcastReceiver playbackReceiver = new PlaybackReceiver();
    private Context context = APP.getAppContext();

    private VoiceNotificationManager() {
        IntentFilter intentFilter = new IntentFilter();
        // Each action name is the package name with the class-path text appended directly, with no
        // separator. Senders must build the names the same way to reach this receiver.
        intentFilter.addAction(APP.getPackageName() + "com.torbedor.iReader.voice.media.play");
        intentFilter.addAction(APP.getPackageName() + "com.torbedor.iReader.voice.media.exit");
        context.registerReceiver(playbackReceiver, intentFilter);
    }

    public static VoiceNotificationManager getInstance() {
        return instance;
    }

    private class PlaybackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context mcontext, Intent intent) {
            PlaybackControl player = VoicePlayer.getInstance();
            ChapterBean chapterInfo = player.getCurrentChapter();
            if (chapterInfo == null)
                return;
            int state = player.getPlayState();
            String action = intent.getAction();
            if ((APP.getPackageName() + "com.torbedor.iReader.voice.media.play").equals(action)) {
                // States 0 and 4 restart playback through VoiceService from a new ChapterBean that
                // copies only the book id, chapter id and type, so position and other fields keep
                // their defaults; the click is reported as play.
                if (state == 0 || state == 4) {
                    ChapterBean lastChapterInfo = new ChapterBean();
                    lastChapterInfo.mBookId = chapterInfo.mBookId;
                    lastChapterInfo.mChapterId = chapterInfo.mChapterId;
                    lastChapterInfo.mType = chapterInfo.mType;
                    lastChapterInfo.percent=-1; //出现错误阅读记录处理
                    Intent startIntent = new Intent(mcontext, VoiceService.class);
                    startIntent.putExtra("task", lastChapterInfo);
                    startIntent.setAction("com.torbedor.ireader.voice.play");
                    mcontext.startService(startIntent);
                    reportPlayClick(chapterInfo.mType, String.valueOf(chapterInfo.mBookId),
                            1, chapterInfo.mChapterId, chapterInfo.mChapterName);
                } else if (state == 5) {
                    //展示弹窗
                    startPlayerActivity(chapterInfo);

                } else if (state == 3) {
                    player.pause();
                    reportPlayClick(chapterInfo.mType, String.valueOf(chapterInfo.mBookId),
                            0, chapterInfo.mChapterId, chapterInfo.mChapterName);
                } else if (state == 5 || state == 1) {
                    // Reached only for state 1, because state 5 is taken by the branch above: it
                    // stops playback and reports a pause click. Any other state does nothing.
                    player.stop();
                    reportPlayClick(chapterInfo.mType, String.valueOf(chapterInfo.mBookId),
                            0, chapterInfo.mChapterId, chapterInfo.mChapterName);
                }
            } else if ((APP.getPackageName() + "com.torbedor.iReader.voice.media.exit").equals(action)) {
                release();
            }
        }

        /**
         * 打开上次没有完成的播放界面
         */
        private void startPlayerActivity(ChapterBean chapterInfo) {
            if (APP.getCurrActivity() != null) {
                Intent intent = new Intent(VoiceNotificationManager.this.context, ClubPlayerActivity.class);
                intent.putExtra("albumId", chapterInfo.mBookId);
                intent.putExtra("reqType", chapterInfo.mType);
                intent.putExtra("plugin_version", 0);
                APP.getCurrActivity().startActivity(intent);
                // The animation follows the manager's reqType field, not the chapter's type: 0
                // slides in from the left, and anything else, including -1 after release, slides
                // in from the bottom.
                Util.overridePendingTransition(APP.getCurrActivity(),
                        reqType == 0 ?
                                R.anim.push_left_in :
                                R.anim.push_bottom_in,
                        R.anim.anim_none);
            }
        }
    }

    /**
     * 点击暂停、播放按钮的时候，上报阅读器埋点
     */
    private void reportPlayClick(int reqType, String bookId, int state, int chapterId, String chapterName) {
        // A state of 0 reports a pause and any other value reports a play. Example: state 1 with
        // reqType 27 and a fully downloaded chapter gives biz_type knowledge_pay, type play and
        // play_mode local.
        String playAction = "暂停";
        if (state != 0) {
            playAction = "播放";
        }
        AudioNotificationServiceBase.reportPlayClickEvent(2, playAction);
        // Every caller in this class builds bookId with String.valueOf of an int, so the parse
        // succeeds.
        int albumId = Integer.parseInt(bookId);
        DownloadStatus status = PluginRely.getDownloadStatus(albumId, chapterId, reqType);

        String etype = "treader";
        if (reqType == 27) {
            etype = "knowledge_pay";
        }

        String playType = "play";
        if (state == 0) {
            playType = "stop";
        }

        String playMode = "online";
        if (status == DownloadStatus.FINISH) {
            playMode = "local";
        }

        EventMapData data = new EventMapData();
        data.biz_type = etype;
        data.page_type = "notice_bar";
        data.cli_res_type = "play";
        data.cli_res_id = String.valueOf(chapterId);
        data.cli_res_name = chapterName;
        androidx.collection.ArrayMap<String, String> ext = new androidx.collection.ArrayMap<>();
        ext.put("album_id", bookId);
        ext.put("type", playType);
        ext.put("play_mode", playMode);
        data.ext = ext;
        PluginRely.clickEvent(data);
    }

    /**
     * 停止播放，移除通知栏
     */
    public void release() {
        // hidden is set before stopping, so any later updateNotification call sends nothing to the
        // service. Failures from stopping or clearing are swallowed, and the fields are still
        // reset to -1, so isCurrent stays false until the next showNotification unless it is asked
        // about -1.
        hidden = true;

        try {
            VoicePlayer.getInstance().stop();
            PluginRely.startService(2, context, null, "com.torbedor.ireader.voice.clearnotification");
        } catch (Exception e) {
        }
        bookId = -1;
        reqType = -1;
    }

    public boolean isCurrent(int bookId, int reqType) {
        return this.bookId == bookId && this.reqType == reqType;
    }


    /**
     * Records the book and type as current and unhides the notification before asking the service
     * to show it. coverpath is the local cover path derived from the URL, and coverurl is the URL
     * itself.
     */
    public void showNotification(int bookId, String coverUrlWithParam, String title,
                                 String message, int status, int type) {
        this.bookId = bookId;
        this.reqType = type;
        this.hidden = false;
        Bundle budle = new Bundle();
        budle.putInt("albumId", bookId);
        budle.putInt("reqType", type);
        budle.putInt("plugin_version", 0);
        budle.putString(
                "title",
                title);
        budle.putString(
                "message",
                message);
        budle.putString(
                "coverpath",
                PATH.getCover(coverUrlWithParam));
        budle.putString("coverurl",
                coverUrlWithParam);
        budle.putInt("status", status);
        PluginRely.startService(2, context, budle, "com.torbedor.ireader.voice.shownotification");
    }

    public void updateNotification(int state) {
        //刷新播放入口
        AudioPlayEntryUtils.refreshEntry();
        // The play entry is refreshed even while hidden; only the service call is skipped, and
        // only showNotification clears hidden.
        if (hidden) {
            return;
        }
        Bundle budle;
        //只传播放状态
        budle = new Bundle();
        budle.putInt("status", state);
        PluginRely.startService(2, context, budle, "com.torbedor.ireader.voice.updatenotification");
    }

}
