package cn.jy.ad.code;

import org.json.JSONObject;

/** One ad of a response. installType 1: show only if the app isn't installed; 2: only if it is. */
public class AdItem2 {
    public final JSONObject json;
    public String packageName;
    public int installType;
    public AdState state;
    public double ocr;
    public double dcr;
    public int lBound;

    private AdItem2(JSONObject json) {
        this.json = json;
    }

    public static AdItem2 parse(JSONObject json) {
        AdItem2 item = new AdItem2(json);
        item.packageName = json.optString(AdKeys.PACKAGE_KEY);
        item.installType = json.optInt(AdKeys.INSTALL_TYPE_KEY);
        return item;
    }
}
