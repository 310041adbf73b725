/*
 * Plays video from the network on top of BaseVideoView, adding a cached download of the cover
 * image and a MediaPlayer info listener that drives the progress and loading indicators. prepare
 * and release only defer to the base class. setInfoListener has effect only once mediaPlayer
 * exists. Buffering start shows the progress icon, buffering end hides it, and the first rendered
 * frame clears the buffering flag and hides both the progress and loading views. Throwables from
 * image loading and from the listener are reported through EvvitraSDkManager instead of being
 * thrown.
 */
package cn.evvitra.ad.inland.base;

import android.content.Context;
import android.media.MediaPlayer;

import cn.evvitra.ad.inland.base.network.ok.HttpRequestUtil;
import cn.evvitra.ad.inland.base.util.init.EvvitraSDkManager;
import cn.evvitra.ad.inland.base.util.log.LogEvvitra;

/**
 * 在线视频播放
 */
public final class OnlineVideoView extends BaseVideoView {

    public OnlineVideoView(Context context) {
        super(context);
    }

    @Override
    public final void prepare() {
        super.prepare();
    }

    @Override
    public final void loadImage(String id, String url) {
        // The base class handles the id and url first; the bitmap is then fetched through the
        // caching download, and its result is handed to a BitmapDownloadCallback.
        super.loadImage(id, url);
        try {
            HttpRequestUtil.downloadBitmapNeedCache(this.context,
                    url, new BitmapDownloadCallback());
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void release() {
        super.release();
    }

    @Override
    public final void setInfoListener() {
        try {
            // Calling this before the player is created silently attaches nothing, so it must
            // follow player creation.
            if (mediaPlayer != null) {
                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        try {
                            // After release, info events are ignored so the indicators of a
                            // torn-down view are never touched.
                            if (released) {
                                return false;
                            }
                            LogEvvitra.e("EvvitraBaseVideoOnLineView onInfo() what=" + what + " extra=" + extra);
                            if (what == 701) {
                                //开始buffering
                                LogEvvitra.e("EvvitraBaseVideoOnLineView showProgressIcon = true  9999");
                                // With no progress listener there is no icon to show, so the event
                                // is simply passed on.
                                if (progressIconListener == null) {
                                    return false;
                                }
                                LogEvvitra.e("EvvitraBaseVideoOnLineView showProgressIcon = true  77777");

                                ((ProgressIconView) progressIconListener).setProgressShown(true);
                                // Every path returns false, telling MediaPlayer the info was not
                                // consumed.
                                return false;
                            } else if (what == 702) {
                                //缓冲结束
                                if (progressIconListener == null) {
                                    return false;
                                }
                                LogEvvitra.e("EvvitraBaseVideoOnLineView showProgressIcon = false  100000");

                                ((ProgressIconView) progressIconListener).setProgressShown(false);
                                return false;
                            } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                LogEvvitra.e("EvvitraBaseVideoOnLineView onInfo() MEDIA_INFO_VIDEO_RENDERING_START what=" + what);

                                // The first rendered frame ends buffering; the loading view is
                                // hidden here even when no progress listener is set.
                                buffering = false;
                                if (progressIconListener != null) {
                                    LogEvvitra.e("EvvitraBaseVideoOnLineView showProgressIcon = false  88888");

                                    ((ProgressIconView) progressIconListener).setProgressShown(false);
                                    ((ProgressIconView) progressIconListener).setLoadingShown(false);
                                }
                                setLoadingVisible(false);
                            }
                        } catch (Throwable e) {
                            EvvitraSDkManager.getInstance().upLoadCatchException(e);
                        }
                        return false;
                    }
                });
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
