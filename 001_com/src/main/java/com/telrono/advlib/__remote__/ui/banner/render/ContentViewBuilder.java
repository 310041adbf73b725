package com.telrono.advlib.__remote__.ui.banner.render;

import android.content.Context;
import android.view.View;

import com.telrono.advlib.__remote__.core.proto.response.AdsObject;
import com.telrono.advlib.__remote__.ui.banner.json2view.bean.JsonStyleBean;

import java.util.Map;

/**
 * Builds one page of a JSON style whose views are wired to the page's click listeners by their
 * onclick keys.
 */
public class ContentViewBuilder extends JsonViewInflater {

    public ContentViewBuilder(Context context, AdsObject adsObject, Map eventMap) {
        super(context, adsObject, eventMap);
    }

    /**
     * Every build records its named views in this same inflater, so a name reused across builds
     * maps to the latest view.
     */
    public View build(JsonStyleBean bean) {
        return inflate(bean);
    }
}
