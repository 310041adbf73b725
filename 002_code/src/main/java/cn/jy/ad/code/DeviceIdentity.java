package cn.jy.ad.code;

/** The host's account and channel, through its api. */
public final class DeviceIdentity {
    public final Api api;

    /**
     * api is stored as given; null is not checked here.
     */
    public DeviceIdentity(Api api) {
        this.api = api;
    }

    public interface Api {
        String getUserId();

        String getChannelId();
    }
}
