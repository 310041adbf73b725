package com.telrono.advlib.__remote__.framework.Ch4omeFw.listener;

import com.telrono.advlib.__remote__.framework.DownloadManUtils.DownloadMan;

/**
 * A listener of a download that an ad's landing page started; such a download shows its own
 * progress in the page.
 */
public interface FwDownloadListener extends DownloadMan.Listener {
}
