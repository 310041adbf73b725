/*
 * Binds the TTS player control area: a full bind pushes a ControlBean's data and its click and
 * seek listeners into a PlayControllerWrapperLayout. A payload bind applies only the named partial
 * updates through updateView. When the ABTestUtil flag read during a full bind is on, the holder
 * registers itself as the layout's seek bar status listener and forwards indicator queries and
 * updates to a TTSPlayerPresenter. Otherwise those calls do nothing and the getters return 0.
 * Until the first full bind sets the flag, the listener methods stay inert.
 */
package com.torbedor.iReader.read.TtsNew.holder;

import android.content.Context;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.TTSPlayerPresenter;
import com.torbedor.iReader.read.TtsNew.bean.HolderBean;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.listener.SeekBarStatusListener;
import com.torbedor.iReader.read.TtsNew.ui.view.PlayControllerWrapperLayout;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BasePresenter;

import java.util.List;

/**
 * description ：听书控制区Hodler(播放，暂停，快进快退，定时,语速)
 */
public class PlayerControlHolder extends BaseHolder<PlayControllerWrapperLayout> implements SeekBarStatusListener {
    /**
     * Recomputed on every full bind; it gates all five seek bar listener methods below.
     */
    private boolean isShowListenOptUI;//是否展示优化AB测Case

    public PlayerControlHolder(Context context, BasePresenter presenter) {
        // Each holder builds its own layout from the given context.
        super(new PlayControllerWrapperLayout(context), presenter);
    }

    @Override
    public void bindHolder(HolderBean holderBean, int innerPosition) {
        super.bindHolder(holderBean, innerPosition);
        // Nothing is bound once the presenter's view is detached, so a late rebind after the
        // screen closes is ignored.
        if (presenter != null && presenter.isViewAttached()) {
            if (holderBean instanceof TTSPlayPage.ControlBean) {
                view.bindData((TTSPlayPage.ControlBean) holderBean);
                view.setOnPlayControlClickListener(((TTSPlayPage.ControlBean) holderBean).onPlayControlClickedListener);
                view.setOnStopTrackingThumbListener(((TTSPlayPage.ControlBean) holderBean).onStopTrackingThumbListener);
            }
            isShowListenOptUI = ABTestUtil.isActiveKeyBt1();
            if (isShowListenOptUI) {
                view.setSeekBarStatusListener(this);
            }
        }
    }


    @Override
    public int getSeekBarIndicatorVisibility() {
        if (isShowListenOptUI) {
            // Forwarding needs the concrete TTSPlayerPresenter; any other presenter or a detached
            // view falls through to 0.
            if (presenter instanceof TTSPlayerPresenter && presenter.isViewAttached()) {
                return ((TTSPlayerPresenter) presenter).getSeekBarIndicatorVisibility();
            }
        }
        return 0;
    }

    @Override
    public int getWidth() {
        if (isShowListenOptUI) {
            if (presenter instanceof TTSPlayerPresenter && presenter.isViewAttached()) {
                return ((TTSPlayerPresenter) presenter).getWidth();
            }
        }
        return 0;
    }


    @Override
    public void setSeekBarIndicatorLocation(final float x, final float y) {
        // Setters follow the same gate as the getters: with the flag off or no attached
        // TTSPlayerPresenter, the update is dropped.
        if (isShowListenOptUI) {
            if (presenter instanceof TTSPlayerPresenter && presenter.isViewAttached()) {
                ((TTSPlayerPresenter) presenter).setSeekBarIndicatorLocation(x, y);
            }
        }
    }

    @Override
    public void setSeekBarIndicatorText(final String text) {
        if (isShowListenOptUI) {
            if (presenter instanceof TTSPlayerPresenter && presenter.isViewAttached()) {
                ((TTSPlayerPresenter) presenter).setSeekBarIndicatorText(text);
            }
        }
    }

    @Override
    public void setSeekBarIndicatorVisibility(final int visibility) {
        if (isShowListenOptUI) {
            if (presenter instanceof TTSPlayerPresenter && presenter.isViewAttached()) {
                ((TTSPlayerPresenter) presenter).setSeekBarIndicatorVisibility(visibility);
            }
        }
    }

    /**
     * 更新添加书架状态
     */
    public void updateAddShelfStatus(TTSPlayPage.ControlBean item) {
        // Called at the end of most updateView passes, so the shelf state refreshes alongside
        // partial updates.
        LOG.E("tts_player", "updateAddShelfStatus ........ voicePlay.isInBookShelf " + item.isInBookShelf);
        view.updateAddShelfStatus(item);
    }

    @Override
    public void bindHolder(HolderBean holderBean, int innerPosition, List<Object> payloads) {
        if (presenter != null && presenter.isViewAttached()) {
            // A null or empty payload list means the bean's data is redrawn in full; the click and
            // seek listeners are not set on this path.
            if (payloads == null || payloads.isEmpty()) {
                view.bindData(((TTSPlayPage.ControlBean) holderBean));
            } else {
                LOG.E("tts_player", "bindHolder ........ List<Object> payloads  ！！");
                // Every payload is expected to be a String action name matching one of
                // updateView's cases, and the bean is cast without a type check.
                TTSPlayPage.ControlBean bean = (TTSPlayPage.ControlBean) holderBean;
                // Several payloads are applied in list order; the single-payload branch has the
                // same effect as a one-item loop.
                if (payloads.size() > 1) {
                    for (String payload : ((List<String>) (List) payloads)) {
                        updateView(bean, payload);
                    }
                } else {
                    updateView(bean, ((String) payloads.get(0)));
                }
            }
        }
    }

    /**
     * 点击事件局部刷新
     *
     * @param action 通过action将区分不同的布局
     */
    private void updateView(TTSPlayPage.ControlBean bean, String action) {
        // Actions are matched by exact string. The two if-chains are separate, but since all the
        // names differ, at most one branch runs per call. An unknown action only refreshes the
        // shelf status.
        if ("updateDownloadVisible".equals(action)) {
            view.notifyDownloadVisible(bean.downloadVisible);

        } else if ("updatePlayeStatus".equals(action)) {
            view.bindPlayStatus(bean.playStatus);

        } else if ("updateNextPreButtonStatus".equals(action)) {
            view.bindPreNextButtonStatus(bean.isHasPreChap, bean.isHasNextChap);
        }
        if ("updateSpeed".equals(action)) {
            view.setSpeed(bean.speed);
        } else if ("updateTiming".equals(action)) {
            view.setTiming(bean.alarmText);
        } else if ("updateDownloadText".equals(action)) {
            view.invalidateDownloadStatus(bean.downloadText, bean.isHasDownload);
        } else if ("updateSeekEnable".equals(action)) {
            view.setSeekEnable(bean.isSeekEnable);
        } else if ("updatePlayerVoice".equals(action)) {
            view.setTextVoiceStatus(bean.voiceName);
        } else if ("clearAnim".equals(action)) {
            view.clearAnim();
        } else if ("updateMeunCount".equals(action)) {
            view.setMenuCount(bean.menuCount);
        } else if ("progress".equals(action)) {
            // Progress always updates the bar first; the countdown below replaces the timing text
            // only when TTSEntryUtils.isNeedPauseWhenCurrentChapPlayOver is set.
            view.setProgress(bean.progress, bean.totalDuration);
            if (!TTSEntryUtils.isNeedPauseWhenCurrentChapPlayOver) {
                // This early return also skips updateAddShelfStatus, the only path through
                // updateView that does.
                return;
            }
            //可配置，当前章节播放完毕后暂停TTS播放
            int timing = bean.totalDuration - bean.progress;
            // Remaining chapter time: totalDuration 60000 and progress 45000 give 15000, shown
            // through Util.millisecondsConvertToHMS. At or past the end, the plain timing label is
            // restored.
            if (timing <= 0) {
                view.setTiming(APP.getString(R.string.timing));
            } else {
                view.setTiming(Util.millisecondsConvertToHMS(timing));
            }
        }
        updateAddShelfStatus(bean);
    }
}
