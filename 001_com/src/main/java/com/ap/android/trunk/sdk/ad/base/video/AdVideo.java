/*
 * Base class for video ads whose video start and complete events go first to the VideoAdListener,
 * if one is set, and then to the matching report method. Exposure also passes its error to
 * registerAppInBackgroundTracker after the base callback, and isReady hands off to the subclass's
 * realIsReady.
 */
package com.ap.android.trunk.sdk.ad.base.video;

import androidx.annotation.Keep;

import com.ap.android.trunk.sdk.ad.api.AdError;
import com.ap.android.trunk.sdk.ad.base.Ad;

@Keep
public abstract class AdVideo extends Ad<VideoAdListener> {
	private boolean isMute;

	@Override public void callbackAdExposure(AdError error) {
		super.callbackAdExposure(error);
		registerAppInBackgroundTracker(error);
	}

	public void callbackAdVideoComplete(AdError error) {
		if (getListener() != null) {
			getListener().onVideoComplete(getAdPlacement());
		}
		reportAdVideoComplete(error);
	}

	public void callbackAdVideoStart(AdError error) {
		if (getListener() != null) {
			getListener().onVideoStart(getAdPlacement());
		}
		reportAdVideoStart(error);
	}

	protected boolean isMute() {
		return this.isMute;
	}

	public boolean isReady() {
		return realIsReady();
	}

	public void setMute(boolean isMute) {
		this.isMute = isMute;
	}
	/**
	 * 视频是否准备好.
	 */
	protected abstract boolean realIsReady();
}
