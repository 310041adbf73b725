package com.torbedor.iReader.Platform.Share;

import android.content.Context;

/**
 * Shares a note into the app itself. With its edit box shown the share goes back to the caller
 * (status 8) to be edited there; otherwise it is done.
 */
public class NoteShareController extends ShareTaskBase {

    public NoteShareController(Context context, MessageReq req) {
        super(context, req);
    }

    @Override
    public boolean canShare() {
        return true;
    }

    @Override
    public void doShare() {
    }

    @Override
    public void cancelShare() {
        handleSuccess();
    }
}
