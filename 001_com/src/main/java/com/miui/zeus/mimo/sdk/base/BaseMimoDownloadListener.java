package com.miui.zeus.mimo.sdk.base;

import com.miui.zeus.mimo.sdk.DownloadListener;

/** The download listener the host gives an ad view; it is told how the ad's app download goes. */
public interface BaseMimoDownloadListener extends DownloadListener {
}
