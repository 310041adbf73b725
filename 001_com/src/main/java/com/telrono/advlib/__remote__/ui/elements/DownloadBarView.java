package com.telrono.advlib.__remote__.ui.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.telrono.advlib.__remote__.framework.DownloadManUtils.InstallMan;

/**
 * The download bar of an app ad: its button, and the installer once the app is downloaded.
 */
public class DownloadBarView extends FrameLayout {
    private final DownloadTrigger trigger;
    /**
     * Null until a caller sets it; the getter may return null.
     */
    private InstallMan installMan;

    public DownloadBarView(Context context) {
        this(context, null);
    }

    public DownloadBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created with the bar and never replaced, so getDownloadTrigger always returns the same
        // view, filling the whole bar.
        trigger = new DownloadTrigger(context);
        addView(trigger, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public DownloadTrigger getDownloadTrigger() {
        return trigger;
    }

    public InstallMan getInstallMan() {
        return installMan;
    }

    public void setInstallMan(InstallMan installMan) {
        this.installMan = installMan;
    }
}
