/*
 * Holds the presenter, the clicked position and the read flag for one mark-as-read request. On
 * success, if the view is still attached, it passes itself to a runnable on the main thread;
 * failures are ignored.
 */
package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.message.data.ActionCallback;

class SetReadCallback implements ActionCallback<Object> {
	final MessageBasePresenter presenter;
	final int position;
	final int flag;
	
	SetReadCallback(MessageBasePresenter presenter, int position, int flag) {
		this.presenter = presenter;
		this.position = position;
		this.flag = flag;
	}

	@Override
	public void onActionSuccess(Object obj) {
		if (!presenter.isViewAttached()) {
			return;
		}
		IreaderApplication.getInstance().runOnMainThread(new SetReadCallbackRunnable(this));
	}

	@Override
	public void onActionFailed(Object obj) {
	}
}
