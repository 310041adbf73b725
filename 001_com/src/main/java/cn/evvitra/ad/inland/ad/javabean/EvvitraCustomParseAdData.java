package cn.evvitra.ad.inland.ad.javabean;

import java.util.List;

/**
 * One ad as the SDK shows it, taken from the server's answer: its texts, brand, deeplink, app
 * info and the macros of its urls with their default value.
 */
public class EvvitraCustomParseAdData {
    private String title;
    private String des;
    private String content;
    private String brand_name;
    private String brand_logo;
    private String dp;
    private String mDefaultVal;
    /**
     * The field types are the nested classes of EvvitraCustomAdData, so a change to them reaches
     * this ad.
     */
    private EvvitraCustomAdData.SeatbidBean.BidBean.AppInfoBean appInfoBean;
    private List<EvvitraCustomAdData.SeatbidBean.BidBean.McBean.macroValues> macroValues;

    public String getTitle() {
        return title;
    }

    public String getDes() {
        return des;
    }

    public String getContent() {
        return content;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getBrand_logo() {
        return brand_logo;
    }

    /** The deeplink of the ad's app. */
    public String getDp() {
        return dp;
    }

    /** The value of a macro that has none of its own. */
    public String getmDefaultVal() {
        return mDefaultVal;
    }

    public EvvitraCustomAdData.SeatbidBean.BidBean.AppInfoBean getAppInfoBean() {
        return appInfoBean;
    }

    /**
     * Returns the list itself, not a copy; changes made by a caller show in this ad.
     */
    public List<EvvitraCustomAdData.SeatbidBean.BidBean.McBean.macroValues> getMacroValues() {
        return macroValues;
    }
}
