package vip;

import android.text.TextUtils;

import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;

import org.json.JSONObject;

/**
 * The VIP wording the server configures for the reader's VIP dialogs. It comes with the ad
 * tactic of the VIP-expired position, as the player's VIP button text does.
 */
public class VipConfigManager {

    private static final String POSITION_VIP_EXPIRE = "VIDEOVIPEXPIRE";

    /**
     * volatile so another thread never sees a half-built instance through the unlocked first
     * check.
     */
    private static volatile VipConfigManager instance;

    private VipConfigManager() {
    }

    public static VipConfigManager getInstance() {
        if (instance == null) {
            synchronized (VipConfigManager.class) {
                if (instance == null) {
                    instance = new VipConfigManager();
                }
            }
        }
        return instance;
    }

    /** The text of the buy-VIP button, or "" when the server gives none. */
    public String getVipBuyButtonText() {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        // The text comes from the VIP-expired position's ad tactic, not from a config of its own.
        String tactic = AdUtil.getAdTactic(adProxy, POSITION_VIP_EXPIRE);
        if (TextUtils.isEmpty(tactic)) {
            return "";
        }
        try {
            // optString gives "" when the key is missing.
            String text = new JSONObject(tactic).optString("vipButtonContent");
            // optString gives the text "null" for a JSON null.
            return TextUtils.isEmpty(text) || "null".equalsIgnoreCase(text) ? "" : text;
        } catch (Exception e) {
            return "";
        }
    }
}
