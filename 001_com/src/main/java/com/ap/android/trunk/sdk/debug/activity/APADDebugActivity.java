/*
 * Shows a debug screen that lists the configured ad placements grouped by ad type, each with its
 * third-party network settings and a button that starts a test run. onCreate first checks whether
 * AdConfigHelper holds any config; if it does not, it shows the empty view and stops. Otherwise it
 * writes the account summary and has loadAdSlots turn the raw slot maps into AdSlot objects with
 * AdIntegration children, sorted into five per-type lists. It then binds each list to its
 * ScrollFitListView through an adapter from createAdapter and writes the list sizes into the
 * section titles. The per-type lists are shared state that must be filled before the adapters and
 * titles read them.
 */
package com.ap.android.trunk.sdk.debug.activity;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ap.android.trunk.sdk.ad.utils.AdConfigHelper;
import com.ap.android.trunk.sdk.ad.utils.ButtonBackgroundUtils;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.debug.widget.ScrollFitListView;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Owns the five slot lists and all the screen's views; the nested AdSlot and AdIntegration are
 * Serializable, so an AdSlot can be handed to the run screen.
 */
public class APADDebugActivity extends Activity {
    private static final String TAG = "APADDebugActvity";
    private static final String ON_LABEL = "开启";
    private static final String OFF_LABEL = "关闭";
    private TextView thirdSlotIDWeightView;
    private TextView slotIDView;
    private LayoutInflater layoutInflater;
    private TextView appIDView;
    private ScrollFitListView splashListView;
    private ScrollFitListView bannerListView;
    private ScrollFitListView interstitialListView;
    private ScrollFitListView nativeListView;
    private ScrollFitListView videoListView;
    private TextView splashTitleView;
    private TextView interstitialTitleView;
    private TextView bannerTitleView;
    private TextView nativeTitleView;
    private TextView videoTitleView;
    private View contentLayout;
    private View noConfigView;
    private TextView nativeSwitchView;

    /**
     * Per-type slot lists, filled only by loadAdSlots. Each adapter keeps a reference to its list,
     * so these must be filled in place and not reassigned after the adapters are created.
     */
    private List<AdSlot> splashSlots = new ArrayList<>();
    private List<AdSlot> interstitialSlots = new ArrayList<>();
    private List<AdSlot> bannerSlots = new ArrayList<>();
    private List<AdSlot> nativeSlots = new ArrayList<>();
    private List<AdSlot> videoSlots = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        CoreUtils.setFullScreenUseStatus(this);
        super.onCreate(savedInstanceState);
        // Layout and view IDs are resolved at runtime from resource names through
        // IdentifierGetter, not from compile-time R constants.
        int layoutId = IdentifierGetter.getLayoutIdentifier(this, "ap_ad_debug");

        setContentView(layoutId);

        layoutInflater = this.getLayoutInflater();
        appIDView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_appIDView"));
        splashTitleView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_splashTitleView"));
        interstitialTitleView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_interstitialTitleView"));
        bannerTitleView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_bannerTitleView"));
        nativeTitleView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_nativeTitleView"));
        splashListView = (ScrollFitListView) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_splashListView"));
        interstitialListView = (ScrollFitListView) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_interstitialListView"));
        bannerListView = (ScrollFitListView) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_bannerListView"));
        videoListView = (ScrollFitListView) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_videoListView"));
        videoTitleView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_videoTitleView"));
        contentLayout = findViewById(IdentifierGetter.getIDIdentifier(this, "ap_contentLayoutID"));
        noConfigView = findViewById(IdentifierGetter.getIDIdentifier(this, "ap_noConfigViewID"));
        nativeSwitchView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_nativeSwitchView"));
        nativeListView = (ScrollFitListView) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_nativeListView"));

        // With no config, the empty view is shown and onCreate returns before any slots are loaded
        // or adapters set, so the lists stay empty and the titles keep their layout text.
        if (AdConfigHelper.getConfig().isNotEmpty()) {
            noConfigView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            noConfigView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            return;
        }

        appIDView.setText(buildAppInfoText());

        // Must run before the adapters and titles below, since both read the slot lists it fills.
        loadAdSlots();

        splashListView.setAdapter(createAdapter(splashSlots));
        interstitialListView.setAdapter(createAdapter(interstitialSlots));
        bannerListView.setAdapter(createAdapter(bannerSlots));
        nativeListView.setAdapter(createAdapter(nativeSlots));
        videoListView.setAdapter(createAdapter(videoSlots));

        // Each title's layout text is used as a format string and the slot count fills its
        // placeholder; with three splash slots, a %s in the splash title becomes 3.
        splashTitleView.setText(String.format(splashTitleView.getText().toString(), splashSlots.size() + ""));
        interstitialTitleView.setText(String.format(interstitialTitleView.getText().toString(), interstitialSlots.size() + ""));
        bannerTitleView.setText(String.format(bannerTitleView.getText().toString(), bannerSlots.size() + ""));
        nativeTitleView.setText(String.format(nativeTitleView.getText().toString(), nativeSlots.size() + ""));
        videoTitleView.setText(String.format(videoTitleView.getText().toString(), videoSlots.size() + ""));
    }

    /**
     * 读取广告位配置及其第三方网络配置，并按广告类型分组
     */
    private void loadAdSlots() {
        List<Map<String, Object>> adSlotConfig = AdConfigHelper.getAdSlots();
        // A null slot list leaves every per-type list empty.
        if (adSlotConfig == null) {
            return;
        }
        LogUtils.i(TAG, "adSlots: " + adSlotConfig);

        // One try wraps the whole loop, so the first bad entry (a non-String value, a missing or
        // non-Integer seq, or a null type reaching the switch) ends parsing; slots already sorted
        // stay in their lists and the rest are dropped.
        try {
            for (Map<String, Object> slot : adSlotConfig) {
                AdSlot adSlot = new AdSlot();
                String placement_id = (String) slot.get("placement_id");
                adSlot.setPlacementId(placement_id);
                String st = (String) slot.get("type");
                adSlot.setType(st);

                final List<AdIntegration> integrations = new ArrayList<>();
                List<Map<String, Object>> adIntegrations;
                // Slots without an integration list are never added to any group, so they do not
                // appear on screen.
                if ((adIntegrations = ((List<Map<String, Object>>) slot.get("integration"))) != null) {
                    for (Map<String, Object> adIntegration : adIntegrations) {
                        AdIntegration integration = new AdIntegration(adIntegration);
                        integrations.add(integration);
                    }
                    adSlot.setIntegrations(integrations);

                    // Types other than these five are dropped; incentivized slots go to the video
                    // list.
                    switch (adSlot.getType()) {
                        case "splash":
                            splashSlots.add(adSlot);
                            break;
                        case "interstitial":
                            interstitialSlots.add(adSlot);
                            break;
                        case "banner":
                            bannerSlots.add(adSlot);
                            break;
                        case "native":
                            nativeSlots.add(adSlot);
                            break;
                        case "incentivized":
                            videoSlots.add(adSlot);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    /**
     * Builds one block per account: an app ID line, a tab-indented platform name line, then a
     * blank line. An account without id or name prints null in its place.
     */
    private static String buildAppInfoText() {
        StringBuilder sb = new StringBuilder();
        List<Map<String, Object>> accounts = AdConfigHelper.getAccounts();

        List<Map<String, Object>> adSlot = AdConfigHelper.getAdSlots();
        // A null account list yields an empty string, and an empty one gives the same result
        // through the loop.
        if (accounts == null || accounts.size() < 0) {
            return "";
        }

        for (Map<String, Object> account : accounts) {
            String id = (String) account.get("id");
            String name = (String) account.get("name");
            sb.append(String.format("应用ID：%s \n", id));
            sb.append(String.format("\t平台名称：%s \n", name));
            sb.append("\n");
        }

        return sb.toString();
    }

    /**
     * The adapter reads slots directly, so positions map one to one onto the list and each item ID
     * is its position.
     */
    private BaseAdapter createAdapter(final List<AdSlot> slots) {
        return new BaseAdapter() {
            @Override
            public final int getCount() {
                return slots.size();
            }

            @Override
            public final Object getItem(int position) {
                return slots.get(position);
            }

            @Override
            public final long getItemId(int position) {
                return position;
            }

            @Override
            public final View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when the list passes one; otherwise it inflates the item
                // layout against parent without attaching it, so the row gets layout params that
                // suit the list.
                View view = convertView;
                if (convertView == null) {
                    int layoutId = IdentifierGetter.getLayoutIdentifier(APADDebugActivity.this, "ap_ad_debug_item");
                    view = layoutInflater.inflate(layoutId, parent, false);
                }
                /**
                 * 使用viewHolder
                 */
                SlotViewHolder viewHolder = (SlotViewHolder) view.getTag();
                if (viewHolder == null) {
                    viewHolder = new SlotViewHolder(view);
                }
                /**
                 * 获取当前adSlot
                 */
                final AdSlot item = (AdSlot) getItem(position);
                /**
                 * 设置slotIDView是当前adSlot的placementId
                 */
                viewHolder.slotIDView.setText(item.getPlacementId());
                /**
                 * thirdSlotIDWeightView显示当前adSlot的配置信息，每个第三方配置格式如下
                 * __________________
                 * integration-network:
                 * type: ...
                 * placementId: ...
                 * seq: ...
                 */
                viewHolder.thirdSlotIDWeightView.setText(item.describeIntegrations());
                // The listener is replaced on every bind, so a recycled row's button starts the
                // slot now at this position rather than the one it showed before.
                viewHolder.testBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // Passes the whole AdSlot, which is Serializable along with its
                        // integrations, to the run screen; click tracking is recorded after the
                        // launch.
                        APADDebugRunActivity.start(APADDebugActivity.this, item);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                // A new background drawable is created on each bind.
                viewHolder.testBtn.setBackgroundDrawable(ButtonBackgroundUtils.createBackground());

                return view;
            }
        };
    }
    /**
     * slot view holder
     */
    final class SlotViewHolder {
        TextView slotIDView;
        TextView thirdSlotIDWeightView;
        Button testBtn;

        /**
         * Finds the three row views by resource name inside the given row, so it must be built
         * from an inflated ap_ad_debug_item view.
         */
        public SlotViewHolder(View view) {
            slotIDView = (TextView) view.findViewById(IdentifierGetter.getIDIdentifier(APADDebugActivity.this, "ap_slotIDView"));

            thirdSlotIDWeightView = (TextView) view.findViewById(IdentifierGetter.getIDIdentifier(APADDebugActivity.this, "ap_thirdSlotIDWeightView"));

            testBtn = (Button) view.findViewById(IdentifierGetter.getIDIdentifier(APADDebugActivity.this, "ap_testBtn"));
        }
    }

    /**
     * Ad integration
     * <p>
     * 用来描述每个adSlot的第三方配置信息，字段包括type、integration、network_app_id、network_id、seq、placement_id、network
     */
    public static class AdIntegration implements Serializable {

        String type;
        String integration;
        private String networkAppId;
        private String networkId;
        int seq;
        String placementId;
        String network;

        /**
         * Copies fields straight from one integration map. Because seq is unboxed from Integer, a
         * missing seq throws NullPointerException and a non-Integer value throws
         * ClassCastException; either one stops loadAdSlots.
         */
        public AdIntegration(Map<String, Object> map) {
            this.type = (String) map.get("type");
            this.integration = (String) map.get("integration");
            this.networkAppId = (String) map.get("network_app_id");
            this.networkId = (String) map.get("network_id");
            this.seq = (Integer) map.get("seq");
            this.placementId = (String) map.get("placement_id");
            this.network = (String) map.get("network");
        }

        private String getType() {
            return type;
        }

        private int getSeq() {
            return seq;
        }

        private String getPlacementId() {
            return placementId;
        }

        private String getNetwork() {
            return network;
        }

        private String getIntegration() {
            return integration;
        }

        private String getNetworkAppId() {
            return networkAppId;
        }

        private String getNetworkId() {
            return networkId;
        }
    }

    /**
     * ad slot
     */
    public static class AdSlot implements Serializable {
        String type;
        String placementId;
        /**
         * Starts empty so that describeIntegrations works on a slot built without integrations;
         * loadAdSlots replaces it with the parsed list.
         */
        List<AdIntegration> integrations = new ArrayList<>();

        private List<AdIntegration> getIntegrations() {
            return integrations;
        }

        private void setIntegrations(List<AdIntegration> integrations) {
            this.integrations = integrations;
        }

        private void setPlacementId(String placementId) {
            this.placementId = placementId;
        }

        /**
         * Joins one block per integration: a divider line, an integration-network header, then the
         * type, placementId and seq lines. The final newline is then dropped. For one entry with
         * integration a, network b, type t, placement p and seq 2, the result is the divider
         * followed by a-b:, type: t, placementId: p and seq: 2 on separate lines.
         */
        private String describeIntegrations() {
            StringBuilder sb = new StringBuilder();

            for (AdIntegration integration : integrations) {
                sb.append("__________________\n");
                sb.append(String.format("%s-%s:\n", integration.integration, integration.network));
                sb.append("type: ").append(integration.type).append("\n");
                sb.append("placementId: ").append(integration.placementId).append("\n");
                sb.append("seq: ").append(integration.seq).append("\n");
            }
            // The length check keeps deleteCharAt from running on an empty builder, so a slot with
            // no integrations returns an empty string.
            if (sb.toString().length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();
        }

        private void setType(String type) {
            this.type = type;
        }

        private String getType() {
            return type;
        }

        private String getPlacementId() {
            return placementId;
        }
    }

}
