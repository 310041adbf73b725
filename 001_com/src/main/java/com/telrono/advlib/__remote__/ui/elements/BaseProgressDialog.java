package com.telrono.advlib.__remote__.ui.elements;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Observer;

/**
 * A dialog that shows the progress of an ad's download. The host forwards configuration changes
 * to it.
 */
public abstract class BaseProgressDialog extends Dialog implements Observer, IProgressIndicator {

    public BaseProgressDialog(Context context) {
        super(context);
    }

    /** Starts following the ad's download; ext names the downloaded file's kind. */
    public abstract void bindDownloadListener(String ext);

    /**
     * A Dialog gets no configuration callbacks of its own, so this runs only when the host
     * forwards them; empty by default.
     */
    public void onConfigurationChanged(Configuration newConfig) {
    }
}
