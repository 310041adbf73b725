// Stand-in for the JD (JADYun) ad SDK (not served by a registry): a native ad request. A load ends in onLoadFailure,
// so the data list stays empty.
package com.jd.ad.sdk.nativead;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.jd.ad.sdk.dl.addata.JADMaterialData;
import com.jd.ad.sdk.dl.common.JADExtra;
import com.jd.ad.sdk.dl.common.NoFill;
import com.jd.ad.sdk.dl.model.JADSlot;

import java.util.ArrayList;
import java.util.List;

public class JADNative {
    private final JADSlot slot;
    private final List<JADMaterialData> dataList = new ArrayList<>();

    public JADNative(JADSlot slot) {
        this.slot = slot;
    }

    public void loadAd(JADNativeLoadListener listener) {
        if (listener != null) {
            NoFill.post(() -> listener.onLoadFailure(NoFill.CODE, NoFill.MSG));
        }
    }

    public List<JADMaterialData> getDataList() {
        return dataList;
    }

    public JADExtra getJADExtra() {
        return new JADExtra(0);
    }

    /**
     * Empty here; the SDK binds these views to exposure and click events.
     */
    public void registerNativeView(Activity activity, ViewGroup container, List<View> clickViews,
                                   List<View> closeViews, JADNativeInteractionListener listener) {
    }

    public void destroy() {
        dataList.clear();
    }
}
