package com.miui.zeus.mimo.sdk;

/** Where an ad came from, for the event report: strategy, config, label, price level, render type, material. */
public class AdMeta {
    private String strategyId;
    private String sdkConfigId;
    private String label;
    private String ecpmInfo;
    private String ecpmLevel;
    private String renderType;
    private String materialsId;

    /**
     * The meta of a click made by shaking: the screen orientation, the tilt around x and y and
     * the shake's strength, reported as the click's label.
     */
    public static AdMeta of(String orientation, String xAngle, String yAngle, String magnitude) {
        AdMeta meta = new AdMeta();
        // Joined with commas in this order: "1", "10", "-5" and "3.2" give "1,10,-5,3.2". A comma
        // inside a value would shift the fields, and every other field stays null.
        meta.label = orientation + "," + xAngle + "," + yAngle + "," + magnitude;
        return meta;
    }

    public String getStrategyId() { return strategyId; }
    public String getSdkConfigId() { return sdkConfigId; }
    public String getLabel() { return label; }
    public String getEcpmInfo() { return ecpmInfo; }
    public String getEcpmLevel() { return ecpmLevel; }
    public String getRenderType() { return renderType; }
    public String getMaterialsId() { return materialsId; }
}
