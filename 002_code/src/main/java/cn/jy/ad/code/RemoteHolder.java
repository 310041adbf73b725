package cn.jy.ad.code;

public final class RemoteHolder {
    /**
     * One store per process; every reader sees the same config.
     */
    public static final RemoteConfigStore instance = new RemoteConfigStore();

    private RemoteHolder() {
    }
}
