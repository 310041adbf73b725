package com.galtedor.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Opens an ad's deep link without showing anything itself. When no app takes the link, or the
 * ad's deep-link setting is 1, the landing page opens too (with the ad's user agent).
 */
public class MhTransparentActivity extends Activity {
    private static final String EXTRA_LAND_URL = "land_url";
    private static final String EXTRA_DEEP_LINK = "deep_link";
    private static final String EXTRA_CONFIG = "dp_config";
    private static final String EXTRA_UA = "ua";

    public static void skipTransparentActivity(Context context, String landPageUrl, String deepLink, int config, String ua) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MhTransparentActivity.class);
        intent.putExtra(EXTRA_LAND_URL, landPageUrl);
        intent.putExtra(EXTRA_DEEP_LINK, deepLink);
        intent.putExtra(EXTRA_CONFIG, config);
        intent.putExtra(EXTRA_UA, ua);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = getIntent();
        String landUrl = data.getStringExtra(EXTRA_LAND_URL);
        String deepLink = data.getStringExtra(EXTRA_DEEP_LINK);
        int config = data.getIntExtra(EXTRA_CONFIG, 0);
        boolean opened = false;
        if (!TextUtils.isEmpty(deepLink)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
                if (!getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                    startActivity(intent);
                    opened = true;
                }
            } catch (Exception ignored) {
            }
        }
        if ((!opened || config == 1) && !TextUtils.isEmpty(landUrl)) {
            Intent web = new Intent(this, WebViewActivity.class);
            web.putExtra(WebViewActivity.EXTRA_URL, landUrl);
            web.putExtra(WebViewActivity.EXTRA_UA, data.getStringExtra(EXTRA_UA));
            startActivity(web);
        }
        finish();
    }
}
