/*
 * Tracks a tools-shelf panel animation on its fragment. hidingPanel is set true when the animation
 * starts and false when it ends. At the end, a ToolsShelfAnimationEndTask carrying this listener
 * is posted to the main handler, so it runs after the animation callback returns. The hide flag
 * and confirm listener are stored for that task to read.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.view.animation.Animation;

import com.torbedor.iReader.app.IreaderApplication;

import app.bookshelf.listener.ShelfConfirmListener;

class ToolsShelfAnimationListener implements Animation.AnimationListener {

    final ToolsShelfFragment fragment;
    final boolean hide;
    final ShelfConfirmListener listener;

    ToolsShelfAnimationListener(
            ToolsShelfFragment fragment,
            boolean hide,
            ShelfConfirmListener listener) {
        this.fragment = fragment;
        this.hide = hide;
        this.listener = listener;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.hidingPanel = false;
        IreaderApplication.getInstance().getMainHandler().post(new ToolsShelfAnimationEndTask(this));
    }

    @Override
    public void onAnimationStart(Animation animation) {
        fragment.hidingPanel = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
