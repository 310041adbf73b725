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

    public String getStrategyId() { return strategyId; }
    public String getSdkConfigId() { return sdkConfigId; }
    public String getLabel() { return label; }
    public String getEcpmInfo() { return ecpmInfo; }
    public String getEcpmLevel() { return ecpmLevel; }
    public String getRenderType() { return renderType; }
    public String getMaterialsId() { return materialsId; }
}
