package cn.evvitra.ad.inland.base.javabean;

import cn.evvitra.ad.inland.base.util.handle.EvvitraBaseParameterReplace;

/**
 * What a click on an ad was: its action ("click"), the raw touch point, the page ("main"), the
 * part of the page ("hotsplot" or "button") and the click target (e.g. deeplink), with the macro
 * values to put into the ad's urls.
 */
public class EvvitraADClickType {
    private final String action;
    private final String rawXY;
    private final String page;
    private final String pagePos;
    private final String target;
    /**
     * Not set by the constructor; it stays null until setEvvitraBaseParameterReplace is called.
     */
    private EvvitraBaseParameterReplace evvitraBaseParameterReplace;

    /**
     * Keeps the strings as given, null included; nothing here checks them against the listed
     * values.
     */
    public EvvitraADClickType(String action, String rawXY, String page, String pagePos, String target) {
        this.action = action;
        this.rawXY = rawXY;
        this.page = page;
        this.pagePos = pagePos;
        this.target = target;
    }

    public String getAction() {
        return action;
    }

    public String getRawXY() {
        return rawXY;
    }

    public String getPage() {
        return page;
    }

    public String getPagePos() {
        return pagePos;
    }

    public String getTarget() {
        return target;
    }

    public EvvitraBaseParameterReplace getEvvitraBaseParameterReplace() {
        return evvitraBaseParameterReplace;
    }

    public void setEvvitraBaseParameterReplace(EvvitraBaseParameterReplace evvitraBaseParameterReplace) {
        this.evvitraBaseParameterReplace = evvitraBaseParameterReplace;
    }
}
