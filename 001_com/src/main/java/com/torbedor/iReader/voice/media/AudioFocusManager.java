/*
 * Bridges system audio events to an IFocusPlayer: unplugging a headset pauses playback, and audio
 * focus changes pause, resume or stop it. The constructor registers the headset receiver at once,
 * so onDestroy must be called to unregister it. requestFocus and releaseFocus pass the same
 * listener so the system can match the abandon to the request. Focus callbacks do their work on
 * the main thread through runOnMainThread.
 */
package com.torbedor.iReader.voice.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.torbedor.iReader.app.IreaderApplication;

/**
 * 处理 headset 事件和 AudioFocus 变化
 */
public class AudioFocusManager {
    private IFocusPlayer player;
    private AudioManager audioManager;

    public AudioFocusManager(IFocusPlayer player) {
        this.player = player;
        audioManager = (AudioManager) IreaderApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        registerBroadcast();
    }

    public void onDestroy() {
        // Android throws when unregistering a receiver that is not registered, so call this once
        // per instance.
        IreaderApplication.getInstance().unregisterReceiver(headsetReceiver);
    }


    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                int state = intent.getIntExtra("state", 0);
                // For ACTION_HEADSET_PLUG, state 0 means unplugged, and a missing extra also reads
                // as 0 and pauses. Plugging a headset in never starts playback.
                if (state == 0) {
                    //耳机断开 若正在播放，需要暂停
                    if (player.isPlaying()) {
                        player.pause();
                    }
                }
            }
        }
    };

    /**
     * 监听 headset插入拔出
     */
    public void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        IreaderApplication.getInstance().registerReceiver(headsetReceiver, intentFilter);
    }


    //释放音频焦点
    public void releaseFocus() {
        audioManager.abandonAudioFocus(focusChangeListener);
    }


    AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        // Set only when this listener paused the player. A later focus gain then resumes only
        // playback that a focus loss stopped, not playback the user paused.
        private boolean pausedByFocusLoss;

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    //重新获得焦点
                    IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Resumes only when the player is idle and the flag is set, then
                            // clears the flag so a second gain does not restart playback.
                            if (!player.isPlaying()) {
                                if (pausedByFocusLoss) {
                                    player.start();
                                    pausedByFocusLoss = false;
                                }

                            }
                        }
                    });
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    //失去焦点，暂停并记录，重新获得焦点时恢复播放
                    IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (player.isPlaying()) {
                                player.pause();
                                pausedByFocusLoss = true;
                            }
                        }
                    });

                    break;
                // A focus value of 0 stops playback rather than pausing it, and leaves the flag
                // alone. Other values, such as ducking losses, fall through the switch and do
                // nothing.
                case 0:
                    //焦点状态为 0 时停止播放
                    IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (player.isPlaying()) {
                                player.stop();
                            }
                        }
                    });
                    break;
            }
        }
    };


    /**
     * 申请使用系统音频播放器
     */
    public void requestFocus() {
        audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }
}
