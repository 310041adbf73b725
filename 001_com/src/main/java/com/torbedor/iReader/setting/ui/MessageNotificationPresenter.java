package com.torbedor.iReader.setting.ui;

import android.os.Bundle;

import com.torbedor.iReader.setting.model.PrivacyModel;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

/**
 * Presenter of the message notification settings: the author-notification switch lives on the
 * server, so it is read when the page is created and written when the user flips it (the page shows
 * the new state once the server has answered).
 */
public class MessageNotificationPresenter extends FragmentPresenter<FragmentMessageNotification> {

    private final PrivacyModel mPrivacyModel;

    public MessageNotificationPresenter(FragmentMessageNotification view) {
        super(view);
        // The model is given this presenter as its owner.
        mPrivacyModel = new PrivacyModel(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Queried once each time the page is created, so the switch starts from the server's
        // state, not from a local copy.
        mPrivacyModel.queryPrivacy();
    }

    /**
     * @param kind  PrivacyModel.KIND_* (4: author notification)
     * @param state FragmentMessageNotification.STATE_OPEN or STATE_CLOSED
     */
    public void setNotificationState(int kind, String state) {
        // Only sends the request; the view is not changed here but waits for the server's answer.
        mPrivacyModel.setPrivacy(kind, state);
    }
}
