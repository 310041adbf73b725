// Stand-in for the AnyThink (TopOn) mediation SDK (not served by a registry): the views of a native ad layout that take clicks.
package com.anythink.nativead.api;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ATNativePrepareInfo {
    private List<View> clickViewList = new ArrayList<>();

    public List<View> getClickViewList() {
        return clickViewList;
    }

    public void setClickViewList(List<View> views) {
        clickViewList = views == null ? new ArrayList<>() : views;
    }
}
