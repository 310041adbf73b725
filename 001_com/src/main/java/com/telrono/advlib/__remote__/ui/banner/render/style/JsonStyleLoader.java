package com.telrono.advlib.__remote__.ui.banner.render.style;

import com.telrono.advlib.__remote__.framework.config.ConfigManager;
import com.telrono.advlib.__remote__.ui.banner.json2view.bean.JsonStyleBean;

import org.json.JSONObject;

/**
 * The JSON styles of the SDK's views, by style id, as the SDK's remote config delivers them under
 * "json_styles". A variant (1, 2, ...) of a style is stored as "id_variant". Without a config no
 * style is known.
 */
public final class JsonStyleLoader {
    private JsonStyleLoader() {
    }

    public static JsonStyleBean load(String styleId) {
        return load(styleId, 0, null);
    }

    /**
     * The variant of the style (0 for the plain style, which a missing variant falls back to);
     * defaults is used when the config has neither. Null when there is no style.
     */
    public static JsonStyleBean load(String styleId, int variant, JSONObject defaults) {
        JSONObject styles = ConfigManager.getInstance().getJson("json_styles");
        JSONObject style = null;
        if (styles != null) {
            // A variant of 0 or less reads only the plain style; e.g. "feed" with variant 2 tries
            // "feed_2", then "feed".
            if (variant > 0) {
                style = styles.optJSONObject(styleId + "_" + variant);
            }
            if (style == null) {
                style = styles.optJSONObject(styleId);
            }
        }
        // optJSONObject returns null for an entry that is not an object, so such an entry falls
        // back like a missing one.
        return JsonStyleBean.parse(style != null ? style : defaults);
    }
}
