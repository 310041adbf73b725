/*
 * Declares a static tick-request reporting hook, kept through code shrinking by @Keep, and an
 * event prefix constant.
 */
package com.ap.android.trunk.sdk.ad.utils;

import androidx.annotation.Keep;

public class ADEventReporter {

	@Keep
	public static void reportTickRequestEvent(String productId, String adType, String finishReason){
	}

	private static final String EVENT_PREFIX = "api_1003";
}
