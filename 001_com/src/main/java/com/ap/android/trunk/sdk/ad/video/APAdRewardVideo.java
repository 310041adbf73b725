/*
 * Wraps a reward-video ad slot and forwards the chosen ad platform's events to an
 * APAdRewardVideoListener. load calls the base startLoad. loadAd receives a placement, finds the
 * platform's video adapter, stores it as the placement's ad object, builds a load config and
 * constructs the adapter with a VideoAdListener that starts loading once construction completes.
 * isReady, setMute and presentWithViewContainer reach that adapter through the placement manager's
 * current placement. adState moves to LOADED or FAILED on load results and to SHOWED on exposure.
 */
package com.ap.android.trunk.sdk.ad.video;

import android.app.Activity;
import androidx.annotation.Keep;
import android.util.Log;

import com.ap.android.trunk.sdk.ad.APAdPlacement;
import com.ap.android.trunk.sdk.ad.APAdType;
import com.ap.android.trunk.sdk.ad.APBaseAD;
import com.ap.android.trunk.sdk.ad.base.AdLoadConfig;
import com.ap.android.trunk.sdk.ad.base.AdManager;
import com.ap.android.trunk.sdk.ad.base.interstitial.AdInterstitial;
import com.ap.android.trunk.sdk.ad.base.video.AdVideo;
import com.ap.android.trunk.sdk.ad.base.video.VideoAdListener;
import com.ap.android.trunk.sdk.ad.listener.APAdRewardVideoListener;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.others.APAdError;
import com.ap.android.trunk.sdk.core.others.ErrorCodes;
import com.ap.android.trunk.sdk.core.utils.ActivityHandler;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.MapUtils;
import com.ap.android.trunk.sdk.core.report.AdEvent;
import com.ap.android.trunk.sdk.core.report.ReportSender;

public class APAdRewardVideo extends APBaseAD {

	private static final String TAG = "AdVideo";

	private APAdRewardVideoListener listener;
	/**
	 * True once the mute value has reached the current ad object; otherwise mute is held here and
	 * applied at presentation.
	 */
	private boolean muteApplied;
	private boolean mute = false;
	private String deeplinkTip;

	public APAdRewardVideo(String s, APAdRewardVideoListener adListener) {
		super(s, APAdType.REWARD_VIDEO);
		listener = adListener;
	}

	private void notifyPresentFail(String error) {
		if (listener != null) {
			listener.onAPAdRewardVideoPresentFail(this, new APAdError(51006, error));
		}
	}

	/**
	 * Sets FAILED before the callback so the listener sees the final state.
	 */
	private void notifyLoadFail(int error) {
		adState = AdState.FAILED;
		if (listener != null)
			listener.onAPAdRewardVideoLoadFail(this, new APAdError(error, ErrorCodes.getErrorMsg(error)));
	}

	/**
	 * Any exception from the lookup or destroy is logged and passed to CoreUtils.handleExceptions
	 * rather than thrown.
	 */
	private void destroyAd() {
		try {
			((AdInterstitial) placementManager.getCurrentPlacement().adObject).destroy();
		} catch (Exception e) {
			Log.e(TAG, "destroy exception ");
			CoreUtils.handleExceptions(e);
		}
	}

	private void notifyLoadSuccess() {
		adState = AdState.LOADED;
		if (listener != null)
			listener.onAPAdRewardVideoLoadSuccess(this);
	}

	private void notifyPresentSuccess() {
		adState = AdState.SHOWED;
		if (listener != null)
			listener.onAPAdRewardVideoPresentSuccess(this);
	}

	private void notifyClick() {
		if (listener != null)
			listener.onAPAdRewardVideoClick(this);
	}

	private void notifyPlayComplete() {
		if (listener != null)
			listener.onAPAdRewardVideoDidPlayComplete(this);
	}

	private void notifyDismiss() {
		if (listener != null)
			listener.onAPAdRewardVideoDismiss(this);
	}

	@Override
	public final void onAdLoaded() {
		// Base-class load callback: marks the ad LOADED before notifying success.
		adState = AdState.LOADED;
		if (listener != null)
			listener.onAPAdRewardVideoLoadSuccess(this);
	}

	@Override
	public final void onAdLoadFailed(int i) {
		adState = AdState.FAILED;
		// The error code is passed through together with its message from ErrorCodes.
		if (listener != null)
			listener.onAPAdRewardVideoLoadFail(this, new APAdError(i, ErrorCodes.getErrorMsg(i)));
	}

	/**
	 * Returns false when there is no current placement or ad object, and when any throwable
	 * occurs, such as the object not being an AdVideo.
	 */
	public boolean isReady() {
		try {
			if (placementManager != null && placementManager.getCurrentPlacement() != null) {
				AdVideo adVideo = (AdVideo) placementManager.getCurrentPlacement().adObject;
				if (adVideo != null) {
					return adVideo.isReady();
				}
			}
		} catch (Throwable throwable) {
			return false;
		}

		return false;
	}

	@Keep
	public void load() {
		try {
			// Exceptions from startLoad are swallowed, so load never throws to the caller.
			startLoad();
		} catch (Exception e) {
		}
	}

	public void presentWithViewContainer(Activity activity) {
		try {
			// When the base class blocks presentation, nothing is reported.
			if (isPresentBlocked()) {
				return;
			}

			// An unloaded ad fails with code 51006 and also reports a not-loaded event for this
			// slot.
			if (!isLoaded()) {
				String errorMsg = ErrorCodes.getErrorMsg(51006);
				if (listener != null) {
					listener.onAPAdRewardVideoPresentFail(this, new APAdError(51006, errorMsg));
				}
				ReportSender.report(AdEvent.SDK_TERMINAL_STATUS_CODE_AD_NOT_LOADED, MapUtils.toMap(new String[]{"slotId"}, new Object[]{slotId}));
				return;
			}

			// A null activity is only logged; no failure callback is sent.
			if (activity == null) {
				Log.e(TAG, "An activity cannot be empty.");
				return;
			}
			final AdVideo adVideo = (AdVideo) placementManager.getCurrentPlacement().adObject;
			if (adVideo == null) {
				return;
			}

			// Applies a mute value that setMute could not deliver before the ad was ready.
			if (!muteApplied) {
				adVideo.setMute(mute);
			}

			adVideo.setActivity(activity);
			// Throwables from any of these steps are swallowed, so a failed show sends no
			// callback.
			adVideo.showAd();
		} catch (Throwable throwable) {
		}
	}

	public void setDeeplinkTipWithTitle(String title) {
		// An empty title leaves the previous tip. The tip reaches only adapters set up by later
		// loadAd calls.
		if (CoreUtils.isNotEmpty(title)) {
			deeplinkTip = title;
		}
	}

	public void setMute(boolean mute) {
		try {
			// The value is applied directly only when the placement manager is ready. Otherwise,
			// or if this throws, it is stored for presentWithViewContainer and muteApplied is
			// cleared.
			if (placementManager != null && placementManager.isReady() && placementManager.getCurrentPlacement() != null) {
				((AdVideo) placementManager.getCurrentPlacement().adObject).setMute(mute);
				muteApplied = true;
				return;
			}
		} catch (Exception ignored) {
		}
		this.mute = mute;
		muteApplied = false;
	}

	@Override
	public final void onAdReleased() {}

	@Override
	public final void loadAd(final APAdPlacement adPlacement) {
		String platformName = adPlacement.info.toKey();
		String adType = adPlacement.info.type;
		// The adapter is chosen by the platform key and the ad type from the placement info.
		final AdVideo video = AdManager.getInstance().getAdVideo(platformName, adType);
		if (video == null) {
			String errorMsg = String.format("%s ad platform not supported %s type applied to native ads.", platformName, adType);
			LogUtils.e(TAG, errorMsg);
			// An unsupported platform and type combination reports a request failure on the
			// placement and stops.
			adPlacement.reportRequestFail(errorMsg);
			return;
		}

		final Activity activity = ActivityHandler.getActivity();
		// Stored before construction so that isReady and presentation can reach this adapter.
		adPlacement.adObject = video;
		AdLoadConfig adConfig = new AdLoadConfig.Builder()
				.setActivity(activity)
				.setPortrait(CoreUtils.isActivityPortrait(APCore.getContext()))
				.config;
		// Set before constructObject so the tip applies to this load.
		if (CoreUtils.isNotEmpty(deeplinkTip)) {
			video.setDeepLinkTips(deeplinkTip);
		}
		video.constructObject(APCore.getContext(), adPlacement, adConfig, new VideoAdListener() {
			@Override
			public void onConstructObjectCompleted(APAdPlacement adPlacement) {
				LogUtils.i(TAG, String.format("platform name : %s , ad construct object completed. ", adPlacement.info.toKey()));
				// Loading starts only after construction completes.
				video.loadAd();
			}

			@Override
			public void onAdRequestFailed(APAdPlacement adPlacement, String errorMsg) {
				// Request and load failures are only logged here and do not call the listener.
				LogUtils.e(TAG, String.format("platform name : %s , ad request failed.", adPlacement.info.toKey()));
			}

			@Override
			public void onAdLoadError(APAdPlacement adPlacement, String errorMsg) {
				LogUtils.i(TAG, String.format("platform name : %s , ad loaded failed. error message :  %s ", adPlacement.info.toKey(), errorMsg));
			}

			@Override
			public void onAdFilled(APAdPlacement adPlacement) {
				LogUtils.i(TAG, String.format("platform name : %s , ad filled. ", adPlacement.info.toKey()));
			}

			@Override
			public void onAdLoaded(APAdPlacement adPlacement) {
				LogUtils.i(TAG, String.format("platform name : %s , ad loaded.", adPlacement.info.toKey()));
			}

			@Override
			public void onAdExposure(APAdPlacement adPlacement) {
				LogUtils.i(TAG, String.format("platform name : %s , ad exposure.", adPlacement.info.toKey()));
				// Exposure, not the showAd call, is what marks the ad SHOWED and fires present
				// success.
				adState = AdState.SHOWED;
				if (listener != null) {
					listener.onAPAdRewardVideoPresentSuccess(APAdRewardVideo.this);
				}
			}

			@Override
			public void onAdClicked(APAdPlacement adPlacement) {
				LogUtils.i(TAG, String.format("platform name : %s , ad clicked.", adPlacement.info.toKey()));
				if (listener != null) {
					listener.onAPAdRewardVideoClick(APAdRewardVideo.this);
				}
			}

			@Override
			public void onLandingPageOpened(APAdPlacement adPlacement) {
				LogUtils.i(TAG, String.format("platform name : %s , open landing page.", adPlacement.info.toKey()));
			}

			@Override
			public void onLandingPageClosed(APAdPlacement adPlacement) {
				LogUtils.i(TAG, String.format("platform name : %s , close landing page.", adPlacement.info.toKey()));
			}

			@Override
			public void onApplicationWillEnterBackground(APAdPlacement adPlacement) {
				LogUtils.i(TAG, String.format("platform name : %s , application will enter background..", adPlacement.info.toKey()));
			}

			@Override
			public void onVideoStart(APAdPlacement adPlacement) {
				LogUtils.i(TAG, String.format("platform name : %s , video start.", adPlacement.info.toKey()));
			}

			@Override
			public void onVideoComplete(APAdPlacement adPlacement) {
				LogUtils.i(TAG, String.format("platform name : %s , video complete.", adPlacement.info.toKey()));
				if (listener != null) {
					// Video completion is forwarded to the listener as play complete.
					listener.onAPAdRewardVideoDidPlayComplete(APAdRewardVideo.this);
				}
			}

			@Override
			public void onAdClose() {
				LogUtils.i(TAG, "ad close.");
				if (listener != null) {
					// Closing the ad is forwarded to the listener as a dismiss.
					listener.onAPAdRewardVideoDismiss(APAdRewardVideo.this);
				}
			}
		});
	}
}
