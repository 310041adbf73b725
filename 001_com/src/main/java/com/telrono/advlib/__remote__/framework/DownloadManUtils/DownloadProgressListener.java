package com.telrono.advlib.__remote__.framework.DownloadManUtils;

import android.os.Handler;
import android.os.Looper;

import com.telrono.advlib.__remote__.core.common.util.AppContextProvider;
import com.telrono.advlib.__remote__.core.proto.response.AdsObject;
import com.telrono.advlib.__remote__.ui.elements.DownloadBarView;
import com.telrono.advlib.__remote__.ui.elements.IProgressIndicator;

import java.lang.ref.WeakReference;

/**
 * Shows an ad's download on its indicator (the callback's, else the bar's button), on the main
 * thread; once the download is finished, makes the installer and hands it to the callback.
 */
public class DownloadProgressListener implements DownloadMan.Listener {

    public interface Callback {
        /** The indicator to show the progress on; null for the bar's button. */
        IProgressIndicator getProgressIndicator();

        void onInstallManSpawned(InstallMan im);
    }

    /**
     * Listener calls arrive on the download thread. The indicator is touched only inside posts to
     * this handler.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final AdsObject adsObject;
    /**
     * The reference is weak so a running download does not keep the bar alive after it is gone.
     */
    private final WeakReference<DownloadBarView> barRef;
    private final Callback callback;

    public DownloadProgressListener(AdsObject adsObject, DownloadBarView bar, Callback callback) {
        this.adsObject = adsObject;
        this.barRef = new WeakReference<>(bar);
        this.callback = callback;
    }

    /**
     * Looked up at each post rather than stored, so the callback may switch indicators, and a bar
     * that is gone shows nothing.
     */
    private IProgressIndicator indicator() {
        IProgressIndicator indicator = callback == null ? null : callback.getProgressIndicator();
        if (indicator == null) {
            DownloadBarView bar = barRef.get();
            indicator = bar == null ? null : bar.getDownloadTrigger();
        }
        return indicator;
    }

    private void show(final IProgressIndicator.ProgressIndicatorState state, final float progress) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                IProgressIndicator indicator = indicator();
                if (indicator != null) {
                    indicator.setProgressAndState(state, progress);
                }
            }
        });
    }

    @Override
    public void onProgress(DownloadMan man, long soFar, long total) {
        // Nothing is shown while the total is unknown. Example: 2,500,000 of 10,000,000 bytes
        // shows 25.
        if (total > 0) {
            show(IProgressIndicator.ProgressIndicatorState.Downloading, soFar * 100f / total);
        }
    }

    @Override
    public void onStatusChanged(final DownloadMan man, int status) {
        // DOWNLOADING falls to default. The first progress call shows it instead.
        switch (status) {
            case DownloadEntity.STATUS_PAUSED:
                show(IProgressIndicator.ProgressIndicatorState.Pause, progressOf(man));
                break;
            case DownloadEntity.STATUS_FAILED:
                show(IProgressIndicator.ProgressIndicatorState.Failed, progressOf(man));
                break;
            case DownloadEntity.STATUS_FINISHED:
                show(IProgressIndicator.ProgressIndicatorState.Finished, 100);
                // The installer is made after the Finished state is shown, because both posts go
                // through the same handler in order.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        InstallMan im = InstallMan.create()
                                .setContext(AppContextProvider.getContext())
                                .setApkPath(man.getFile().getAbsolutePath())
                                .setPackageName(man.getEntity().packageName);
                        if (adsObject != null) {
                            im.setAdsObject(adsObject);
                        }
                        if (callback != null) {
                            callback.onInstallManSpawned(im);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * This reads the file on disk, since a status call carries no byte count. It is 0 while the
     * total is unknown.
     */
    private static float progressOf(DownloadMan man) {
        long total = man.getEntity().contentLength;
        return total > 0 ? man.getFile().length() * 100f / total : 0;
    }
}
