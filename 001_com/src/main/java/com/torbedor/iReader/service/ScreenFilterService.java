/*
 * Runs an eye-protection color overlay (EyeProtectFilterView) from a started service, driven only
 * by start intents. requestUpdate sends an intent with an "update" flag while protect-eyes mode is
 * on, and onStart shows or hides the overlay by that flag. An intent without the flag creates the
 * overlay, or refreshes its color, intensity and dim values from the read config. onCreate stops
 * the service when no activity is current, and onDestroy removes a shown overlay.
 */
package com.torbedor.iReader.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.eyecare.PermissionUtils;

import com.torbedor.iReader.View.box.EyeProtectFilterView;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;

public class ScreenFilterService extends Service {

    /**
     * Created once and reused. It is set back to null only in onDestroy, and only when the view is
     * shown.
     */
    private EyeProtectFilterView filterView;// 护眼模式滤色
    private KeyguardManager keyguardManager;
    private boolean created = false;

    // 护眼模式,当护眼模式开启且有悬浮窗权限时更新滤色
    public static void requestUpdate(Context context, boolean update) {
        if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
            // Without overlay permission, a show request becomes a hide request.
            if (update && !PermissionUtils.canDrawOverlays()) {
                update = false;
            }
            Intent intent = new Intent(context, ScreenFilterService.class);
            intent.putExtra("update", update);
            try {
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void hideFilter() {
        if (filterView != null && filterView.isFilterShown()) {
            // A hide request does nothing while the app is in the foreground and the keyguard is
            // not restricting input.
            if (!this.isAppForeground() || keyguardManager.inKeyguardRestrictedInputMode()) {
                filterView.hide();
            }
        }
    }

    private void showFilter() {
        // The overlay is never shown while the keyguard restricts input.
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            return;
        }
        // The first call creates and attaches the view without checking mProtectEyes. Later calls
        // show it only when that mode is on.
        if (filterView == null) {
            filterView = new EyeProtectFilterView(getApplicationContext(),
                    ConfigMgr.getInstance().getReadConfig().mProtectEyesColor,
                    ConfigMgr.getInstance().getReadConfig().mProtectEyesIntensity,
                    ConfigMgr.getInstance().getReadConfig().mProtectEyesDim);
            filterView.attach();
        } else {
            if (filterView != null && !filterView.isFilterShown()) {
                if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {// 是否开启护眼模式
                    filterView.show();
                }
            }
        }
    }

    public static void startService(Context context) {
        try {
            context.startService(new Intent(context, ScreenFilterService.class));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void stopService(Context context) {
        try {
            context.stopService(new Intent(context, ScreenFilterService.class));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public boolean isAppForeground() {
        return APP.sIsFontground;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Stopping here returns before the keyguard manager is fetched.
        if (APP.getCurrActivity() == null) {
            stopSelf();
            return;
        }
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        created = true;
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (filterView != null && filterView.isShown()) {
            filterView.remove();
            filterView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        try {
            // Intents from requestUpdate carry this flag and take the show or hide path. Intents
            // from startService do not, so they create the view or refresh its settings.
            if (intent != null && intent.hasExtra("update")) {
                if (intent.getBooleanExtra("update", false)) {
                    showFilter();
                } else {
                    hideFilter();
                }
                return;
            }
            if (filterView == null) {
                filterView = new EyeProtectFilterView(getApplicationContext(),
                        ConfigMgr.getInstance().getReadConfig().mProtectEyesColor,
                        ConfigMgr.getInstance().getReadConfig().mProtectEyesIntensity,
                        ConfigMgr.getInstance().getReadConfig().mProtectEyesDim);
                filterView.attach();
            } else {
                filterView.update(
                        ConfigMgr.getInstance().getReadConfig().mProtectEyesColor,
                        ConfigMgr.getInstance().getReadConfig().mProtectEyesIntensity,
                        ConfigMgr.getInstance().getReadConfig().mProtectEyesDim);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

}
