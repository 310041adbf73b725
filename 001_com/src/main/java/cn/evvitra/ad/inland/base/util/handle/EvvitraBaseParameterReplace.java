package cn.evvitra.ad.inland.base.util.handle;

import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.evvitra.ad.inland.ad.javabean.EvvitraCustomAdData;
import cn.evvitra.ad.inland.ad.javabean.EvvitraCustomParseAdData;
import cn.evvitra.ad.inland.base.ClickInfo;
import cn.evvitra.ad.inland.base.javabean.EvvitraADClickType;

/**
 * Fills the macros of an ad's urls (such as __DOWN_X__): the ad's macros start with their default
 * values, subclasses put in what they know, and {@link #handleReplace} writes the values into a url.
 */
public class EvvitraBaseParameterReplace {
    /** Every macro and its value. */
    protected final HashMap<String, String> AllParameter = new HashMap<>();
    /**
     * Null when built from parsed ad data.
     */
    protected final String sceneType;

    public EvvitraBaseParameterReplace(EvvitraCustomParseAdData data) {
        // Macros with no value start out empty, so the loop below can give them the ad's default
        // value.
        this(null, data == null ? null : data.getMacroValues());
        if (data != null && data.getmDefaultVal() != null) {
            // Runs before any subclass adds values, so only the ad's own macros get the default.
            for (Map.Entry<String, String> entry : AllParameter.entrySet()) {
                if (TextUtils.isEmpty(entry.getValue())) {
                    entry.setValue(data.getmDefaultVal());
                }
            }
        }
    }

    public EvvitraBaseParameterReplace(String sceneType, List<EvvitraCustomAdData.SeatbidBean.BidBean.McBean.macroValues> macros) {
        this.sceneType = sceneType;
        if (macros != null) {
            for (EvvitraCustomAdData.SeatbidBean.BidBean.McBean.macroValues macro : macros) {
                if (macro != null && !TextUtils.isEmpty(macro.getMacro())) {
                    // A null value becomes empty so the default-value pass can fill it; a repeated
                    // macro keeps its last value.
                    AllParameter.put(macro.getMacro(), macro.getValue() == null ? "" : macro.getValue());
                }
            }
        }
    }

    /** The size of the ad's view. */
    public void handleBaseParameter(View adView) {
        if (adView != null) {
            // Sizes in px; both are 0 before the view has been laid out.
            AllParameter.put("__WIDTH__", String.valueOf(adView.getWidth()));
            AllParameter.put("__HEIGHT__", String.valueOf(adView.getHeight()));
        }
    }

    /** The values of a click; the base knows none. */
    public void handleClickParameter(ClickInfo clickInfo, EvvitraADClickType clickType) {
    }

    /** The url with every known macro replaced by its value. */
    public String handleReplace(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String result = url;
        // Values are written in no set order, so a value that contains another macro's name may or
        // may not be replaced.
        for (Map.Entry<String, String> entry : AllParameter.entrySet()) {
            if (entry.getValue() != null) {
                // A plain text replace of every occurrence, not a regex.
                result = result.replace(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }
}
