package sdk.core.module.traffic.config.model;

/**
 * The service, kept in the service registry, that hands the traffic settings to the collectors.
 * Asking the registry for it makes sure it is set up before a collector binds.
 */
public interface TrafficConfigService {
}
