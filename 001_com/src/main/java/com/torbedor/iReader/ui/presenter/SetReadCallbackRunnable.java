package com.torbedor.iReader.ui.presenter;

/**
 * On the main thread after a message was marked read: shows the row's new read state, if the
 * view is still there.
 */
class SetReadCallbackRunnable implements Runnable {

    private final SetReadCallback callback;

    SetReadCallbackRunnable(SetReadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        MessageBasePresenter presenter = callback.presenter;
        // The page may be gone by the time this runs. getView would then be null.
        if (!presenter.isViewAttached()) {
            return;
        }
        presenter.getView().updateReadState(callback.position, callback.flag);
    }
}
