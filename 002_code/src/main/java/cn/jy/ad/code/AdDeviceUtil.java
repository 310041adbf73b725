package cn.jy.ad.code;

/** SDK build numbers, and the host's identity provider (none until the host sets one). */
public final class AdDeviceUtil {
    /**
     * Null until the host sets it; callers must check.
     */
    public static IdentityProvider provider;

    private AdDeviceUtil() {
    }

    public static int getPlatformCode() {
        return 1;
    }

    /**
     * Fixed build numbers.
     */
    public static Integer getSdkBuild() {
        return 20015;
    }

    public interface IdentityProvider {
        DeviceIdentity getIdentity();
    }
}
