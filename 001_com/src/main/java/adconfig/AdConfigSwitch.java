package adconfig;

import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;

/**
 * Whether ads are on for the user now: the ad module is there and the user's ad-free time is not
 * running.
 */
public final class AdConfigSwitch {

    private AdConfigSwitch() {
    }

    public static boolean isEnabled() {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        return adProxy != null && !AdUtil.isInNoAdTime();
    }
}
