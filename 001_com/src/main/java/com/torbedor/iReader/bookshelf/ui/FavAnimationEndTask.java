package com.torbedor.iReader.bookshelf.ui;

/**
 * Runs on the main thread when a shelf panel's show or hide animation has ended: the caller's
 * listener hears which of the two it was.
 */
class FavAnimationEndTask implements Runnable {
    private final FavAnimationListener owner;

    FavAnimationEndTask(FavAnimationListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // With no listener set, the end of the animation goes unreported.
        if (owner.listener == null) {
            return;
        }
        // show is read when this task runs, not when the animation ended.
        if (owner.show) {
            owner.listener.onShow();
        } else {
            owner.listener.onHide();
        }
    }
}
