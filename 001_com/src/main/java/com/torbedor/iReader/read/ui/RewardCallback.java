/*
 * Receives the outcome of a watch-reward request for one chapter and moves it onto the main
 * handler: RewardSuccessTask on success, RewardFailTask when loading fails. Both tasks read the
 * fragment and chapterIndex kept here.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.IreaderApplication;

import app.reading.net.WatchRewardRequester;

class RewardCallback implements WatchRewardRequester.WatchRewardCallback {

    final BookBrowserFragment        fragment;
    final int                        chapterIndex;

    RewardCallback(BookBrowserFragment fragment,
                   int chapterIndex) {
        this.fragment = fragment;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public void onSuccess(Object obj) {
        IreaderApplication.getInstance().getMainHandler().post(new RewardSuccessTask(this));
    }

    @Override
    public void onLoadFail() {
        IreaderApplication.getInstance().getMainHandler().post(new RewardFailTask(this));
    }
}
