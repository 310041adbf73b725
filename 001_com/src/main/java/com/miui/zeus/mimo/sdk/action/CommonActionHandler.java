package com.miui.zeus.mimo.sdk.action;

import android.content.Context;
import android.os.SystemClock;

import com.miui.zeus.mimo.sdk.AdActivityLauncher;
import com.miui.zeus.mimo.sdk.AdCache;
import com.miui.zeus.mimo.sdk.IntentLauncher;
import com.miui.zeus.mimo.sdk.base.BaseMimoDownloadListener;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.click.ClickEventType;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;

/**
 * What a click on an ad does: an installed app opens; an app ad clicked on its download button
 * or an auto-download area starts the download; anything else opens the landing page. After a
 * click the user is away from the ad; when the ad page resumes, an ad that asks for an active
 * stay (its active incentive duration) either proceeds (the stay was long enough) or asks whether
 * to close.
 *
 * @param <T> the ad
 */
public class CommonActionHandler<T extends BaseAdInfo> {

    /**
     * What to do when the user comes back after a click.
     */
    public interface ActionCallback {
        void onShowCloseDialog();

        void onProceed();
    }

    /**
     * Told once a click has been acted on; canIntercept is true when it went to the download
     * button.
     */
    public interface ResultCallback {
        void onResult(boolean canIntercept);
    }

    private final Context context;
    private BaseMimoDownloadListener downloadListener;
    private ActionCallback actionCallback;
    private ResultCallback resultCallback;
    private T clickedAd;
    private boolean away;
    private long leaveTime;
    /**
     * True only while handleClick runs, so a click arriving meanwhile is refused.
     */
    private boolean busy;

    public CommonActionHandler(Context context) {
        this.context = context;
    }

    public void setDownloadListener(BaseMimoDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void setActionCallback(ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * A click counts unless one is being handled or the ad disables clicks on the area.
     */
    public boolean canClick(T adInfo, ClickAreaType area) {
        // A null ad never clicks. CLICK_DISABLE on this area turns the click off.
        return adInfo != null && !busy && adInfo.typeOf(area) != ClickEventType.CLICK_DISABLE;
    }

    public boolean isBusy() {
        return busy;
    }

    public void handleClick(T adInfo, ClickAreaType area) {
        if (!canClick(adInfo, area)) {
            return;
        }
        busy = true;
        clickedAd = adInfo;
        ClickEventType type = adInfo.typeOf(area);
        // Only an app ad can download, and only from its download button or an auto-download area.
        boolean download = adInfo.isAppDownloadAd()
                && (adInfo.isButtonDownload() || type == ClickEventType.CLICK_AUTO_DOWNLOAD);
        // An installed app is opened first, even where the click would otherwise download.
        if (adInfo.isAppDownloadAd() && AndroidUtils.isAppInstalled(context, adInfo.getPackageName())) {
            new IntentLauncher().openUriInPackage(context, null, adInfo.getPackageName());
        } else if (download && type != ClickEventType.CLICK_NO_AUTO_DOWNLOAD) {
            AdCache.getInstance().getOrCreateAd(context, adInfo, downloadListener);
        } else {
            // The ad id as text is passed in both key positions.
            String key = String.valueOf(adInfo.getId());
            AdActivityLauncher.openLandingPage(context, key, adInfo, key, downloadListener);
        }
        // Set whichever branch ran; pause() then starts measuring the stay.
        away = true;
        if (resultCallback != null) {
            // canIntercept follows the ad's download-button setting, not the branch taken.
            resultCallback.onResult(adInfo.isButtonDownload());
        }
        busy = false;
    }

    /**
     * The ad page went to the background.
     */
    public void pause() {
        if (away) {
            // Only a pause after a click starts the clock. elapsedRealtime keeps counting in deep
            // sleep and ignores wall-clock changes.
            leaveTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * The ad page is back after a click: with an active stay asked for, the stay decides.
     */
    public void resume() {
        // leaveTime 0 means no pause since the click, so there is no stay to measure.
        if (!away || leaveTime == 0 || clickedAd == null) {
            return;
        }
        away = false;
        long stayed = SystemClock.elapsedRealtime() - leaveTime;
        // Cleared so that one absence is judged only once.
        leaveTime = 0;
        long asked = clickedAd.getActiveIncentiveDuration();
        // An ad asking no stay (0 or less) resumes with no callback. Example, compared in
        // milliseconds: asked 15000, away 16000 proceeds; away 9000 asks to close.
        if (asked <= 0 || actionCallback == null) {
            return;
        }
        if (stayed >= asked) {
            actionCallback.onProceed();
        } else {
            actionCallback.onShowCloseDialog();
        }
    }

    /**
     * With clickedAd null, a later resume() does nothing.
     */
    public void release() {
        actionCallback = null;
        resultCallback = null;
        downloadListener = null;
        clickedAd = null;
        away = false;
    }
}
