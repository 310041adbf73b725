/*
 * Receives debug broadcasts and acts on the scheme of the intent's data URI, using the URI host as
 * the argument: "display" shows a full-screen overlay with the remote app-link config, "log" turns
 * LogUtils output on or off, and "debug" opens APCoreDebugActivity. onReceive drops broadcasts
 * that arrive within 500 ms of the last handled one, then calls handleBroadcast, which stores the
 * Context in a field. The other instance methods all read that field, so they only work after
 * handleBroadcast has run on the instance.
 */
package com.ap.android.trunk.sdk.debug.receiver;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ap.android.trunk.sdk.core.utils.AppLinkConfig;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.debug.activity.APCoreDebugActivity;
import com.ap.android.trunk.sdk.core.config.RemoteConfigManager;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class DebugReceiver extends BroadcastReceiver {
    //上次收到广播的时间，500毫秒内重复的广播会被忽略
    static public long lastReceiveTime = 0;
    private static final String TAG = "DebugReceiver";
    /**
     * Set from each handled broadcast; it is the only Context the helper methods use, and it is
     * null until handleBroadcast runs.
     */
    private Context context;


    /**
     * A receiver's Context is not an Activity, so starting an activity from it needs
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private void openDebugActivity() {
        Intent açinetent = new Intent(context, APCoreDebugActivity.class);
        açinetent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(açinetent);
    }

    private void handleBroadcast(Context context, Intent intent) {
        this.context = context;
        Uri data = intent.getData();
        if (data != null) {

            // Without this early return the scheme.equals calls below would throw on a URI that
            // has no scheme.
            if (data.getScheme() == null) {
                return;
            }
            String name = data.getHost();
            String scheme = data.getScheme();
            if (scheme.equals("display")) {

                // From API 23 the user must grant draw-over-other-apps, and without it adding the
                // overlay window would fail. This opens the app's overlay settings page instead,
                // and the command has to be sent again once permission is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this.context)) {
                    Toast.makeText(this.context, "勾选允许显示在其他应用上，勾选之后重新发送命令", Toast.LENGTH_SHORT).show();
                    Intent intent_  = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + this.context.getPackageName()));
                    intent_.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(intent_);
                } else {
                    showConfigWindow(name);
                }
            }
            if (scheme.equals("log")) {
                // A null host (e.g. "log:" with no authority) switches logging off.
                if ("true".equals(name)) {
                    LogUtils.logSwitch(true);
                } else {
                    LogUtils.logSwitch(false);
                }
            }
            if(scheme.equals("debug")){
                Intent intent_ = new Intent(context, APCoreDebugActivity.class);
                intent_.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent_);
            }
        }

    }

    /**
     * The clip label is the given name and the text is the config's JSON object as a string.
     */
    private void copyToClipboard(String name, AppLinkConfig configData) {
        ClipboardManager cb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(name, configData.getConfigObject().toString());
        // 把数据集设置（复制）到剪贴板
        cb.setPrimaryClip(clipData);
    }

    /**
     * Only the exact string "true" enables logging; name must not be null here because equals is
     * called on it.
     */
    private static void setLogSwitch(String name) {
        if (name.equals("true")) {
            LogUtils.logSwitch(true);
        } else {
            LogUtils.logSwitch(false);
        }
    }

    private void checkOverlayAndShow(String name) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            Toast.makeText(context, "勾选允许显示在其他应用上，勾选之后重新发送命令", Toast.LENGTH_SHORT).show();
            Intent intent  = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            showConfigWindow(name);
        }
    }

    /**
     * Builds the overlay from the ap_core_sdk_config layout, looked up by resource name, so that
     * layout and its four view ids must exist. The body always shows the single app-link config
     * from RemoteConfigManager; name only supplies the title, the clip label and the not-found
     * text.
     */
    private void showConfigWindow(String name_in) {
        final String name = name_in;
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        View contentView = View.inflate(context, IdentifierGetter.getLayoutIdentifier(context, "ap_core_sdk_config"), null);
        Button closeButton = contentView.findViewById(IdentifierGetter.getIDIdentifier(context, "ap_sdk_closeBtn"));
        Button jsonButton = contentView.findViewById(IdentifierGetter.getIDIdentifier(context, "ap_sdk_jsonBtn"));
        TextView textView = contentView.findViewById(IdentifierGetter.getIDIdentifier(context, "ap_sdk_textView"));
        TextView titleView = contentView.findViewById(IdentifierGetter.getIDIdentifier(context, "ap_sdk_titleView"));
        titleView.setText(name);
        RemoteConfigManager csm = RemoteConfigManager.Holder.getInstance(RemoteConfigManager.Holder.INSTANCE);
        final AppLinkConfig configData = csm.getAppLinkConfig();
        if (configData.isNotEmpty()) {
            textView.setText(configData.toString());
        } else {
            textView.setText("没找到<" + name + ">对应的config文件");
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The overlay belongs to no activity, so removing it from the WindowManager is the
                // only way it goes away.
                windowManager.removeView(contentView);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        jsonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                // This copies first so the JSON is already on the clipboard when the browser page
                // opens. It then closes the overlay.
                copyToClipboard(name, configData);

                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri content_url = Uri.parse("https://jsonformatter.curiousconcept.com/#");
                intent.setData(content_url);
                context.startActivity(intent);
                windowManager.removeView(contentView);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                copyToClipboard(name, configData);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // TYPE_PHONE cannot be used for app overlays from API 26, where TYPE_APPLICATION_OVERLAY
        // replaces it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        windowManager.addView(contentView, params);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long currentTime = System.currentTimeMillis();
        // For example, after handling a broadcast at 1000 ms, one at 1300 is dropped and one at
        // 1500 is handled. The currentTime < lastReceiveTime test lets a broadcast through after
        // the clock is set back; without it everything would be dropped until the clock caught up.
        // The timestamp is static, so every instance shares the window.
        if(currentTime < lastReceiveTime || currentTime - lastReceiveTime >= 500){
            lastReceiveTime = currentTime;
            handleBroadcast(context,intent);
        }
    }
}
