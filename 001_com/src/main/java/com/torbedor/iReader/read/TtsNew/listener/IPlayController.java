package com.torbedor.iReader.read.TtsNew.listener;

import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;

/** The play-control row of the listen player (play / pause, previous / next, progress, speed, timer). */
public interface IPlayController {
    void bindData(TTSPlayPage.ControlBean controlBean);

    void bindPlayStatus(int status);

    /**
     * Previous and next follow whether there is such a chapter.
     */
    void bindPreNextButtonStatus(boolean hasPrevious, boolean hasNext);

    /**
     * Stops whatever animation the row is running.
     */
    void clearAnim();

    void invalidateDownloadStatus(String statusText, boolean hasAlreadyDown);

    void notifyDownloadVisible(int visibility);

    void setMenuCount(String content);

    void setOnPlayControlClickListener(OnPlayControlClickedListener listener);

    void setOnStopTrackingThumbListener(OnStopTrackingThumbListener listener);

    void setProgress(int progress, int totalDuration);

    /**
     * False stops the user from dragging the progress bar.
     */
    void setSeekEnable(boolean enable);

    void setSpeed(String speed);

    void setTextVoiceStatus(String voice);

    void setTiming(String timing);

    void updateAddShelfStatus(TTSPlayPage.ControlBean controlBean);
}
