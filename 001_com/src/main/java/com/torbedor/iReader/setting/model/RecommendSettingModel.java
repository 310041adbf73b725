package com.torbedor.iReader.setting.model;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.plugin.PluginRely;

import kotlin.jvm.functions.Function1;

/**
 * The personal-recommend switch of the reading settings. A change is accepted only when the
 * device is online (the choice is kept with the account); {@link #notifyRecommendChanged(boolean)}
 * passes a state learned elsewhere (e.g. after an account sync) to the settings page.
 */
public class RecommendSettingModel {

    private Function1<Boolean, Void> listener;

    public void setOnRecommendChangeListener(Function1<Boolean, Void> listener) {
        this.listener = listener;
    }

    /**
     * @return true when the change may be applied; false (with a toast) when offline, and the
     * switch should go back.
     */
    public boolean requestRecommendChange(boolean enable) {
        // A net type of -1 means no network: the toast is shown and the caller must put the switch
        // back.
        if (PluginRely.getNetType() == -1) {
            PluginRely.showToast(R.string.open_book_drm_no_net);
            return false;
        }
        return true;
    }

    public void notifyRecommendChanged(boolean enabled) {
        // Does nothing until a listener is set; the listener's Void result is ignored.
        if (listener != null) {
            listener.invoke(enabled);
        }
    }
}
