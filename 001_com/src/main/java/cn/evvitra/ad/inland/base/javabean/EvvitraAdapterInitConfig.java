package cn.evvitra.ad.inland.base.javabean;

/**
 * 广告平台初始化配置
 */
public class EvvitraAdapterInitConfig {
    /**
     * Handed to platform initializers such as KuSdkInitializer.init.
     */
    public String appId;
    public String appKey;
    public boolean debug;
}
