package sdk.core.module.traffic.config.model;

/**
 * The settings of the network traffic collection.
 */
public class TrafficConfig {

    /** Whether traffic details are collected; off until the settings turn it on. */
    public boolean enabled;

    /**
     * With this constructor, enabled stays false and collection is off.
     */
    public TrafficConfig() {
    }

    public TrafficConfig(boolean enabled) {
        this.enabled = enabled;
    }
}
