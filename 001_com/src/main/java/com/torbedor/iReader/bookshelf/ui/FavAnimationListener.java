/*
 * Sets the fragment's isLoading flag for as long as a favourite animation runs. When the animation
 * ends, it posts a FavAnimationEndTask to the main handler, passing this listener so the task can
 * read the show flag and the lifecycle listener.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.animation.Animation;

import app.lifecycle.LifecycleListener;

import com.torbedor.iReader.app.IreaderApplication;

class FavAnimationListener implements Animation.AnimationListener {
    final BaseFAVFragment fragment;
    final boolean show;
    final LifecycleListener listener;

    FavAnimationListener(BaseFAVFragment fragment, boolean show, LifecycleListener listener) {
        this.fragment = fragment;
        this.show = show;
        this.listener = listener;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // isLoading is cleared before the end task is posted, so the flag is already false when
        // that task runs.
        fragment.isLoading = false;
        IreaderApplication.getInstance().getMainHandler().post(new FavAnimationEndTask(this));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        fragment.isLoading = true;
    }
}
