/*
 * Gives the ad SDK manager a custom controller that always permits OAID use and returns the given
 * OAID; each call passes a new controller that captures its argument.
 */
package app.oaid2;

import com.beizi.fusion.BeiZiCustomController;

import ad.AdSdkManager;

/**
 * Passes the given OAID to the BeiZi ad SDK.
 */
public final class OaidConfigurer {

    public static void setOaid(final String oaid) {
        AdSdkManager.getInstance().setCustomController(new BeiZiCustomController() {
            @Override
            public boolean isCanUseOaid() {
                return true;
            }

            @Override
            public String getDevOaid() {
                return oaid;
            }
        });
    }
}
