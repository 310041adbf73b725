/*
 * Shows a confirmation dialog before an app download, listing the app's name, version and
 * publisher and reporting the user's choice through ConfirmListener. onCreate inflates the layout,
 * sizes the window, picks a message by network type and looks up the text views. setInfo then
 * fills those views and wires the three link views, so it must run after onCreate. Every click
 * handler calls the listener if one is set, then reports the click to the analytics helper.
 */
package com.galtedor.adsdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galtedor.adsdk.R;
import com.galtedor.adsdk.comm.AdDialogPolicy;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class DownloadConfirmDialog extends Dialog {
    /**
     * Receives every button and link event; when it is null, clicks are only tracked.
     */
    private ConfirmListener listener;
    /**
     * Assigned in onCreate; setInfo writes to these three views, so they are null until the dialog
     * has been created.
     */
    private TextView nameView;
    private TextView versionView;
    private TextView publisherView;

    public DownloadConfirmDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Maps null and empty values to an empty string before writing it.
     */
    private void setTextOrEmpty(TextView view,String value){
        view.setText(TextUtils.isEmpty(value)?"":value);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * The click handlers capture these URLs, so a later call installs new handlers with the new
     * values; it reads views found in onCreate, so call it only after the dialog is created.
     */
    public void setInfo(String appName, String version, String publisher, final String privacyDetailUrl,
                        final String permissionsUrl, final String permissionsFallbackUrl, final String appInfoUrl, final String appInfoFallbackUrl) {
        setTextOrEmpty(nameView,appName);
        setTextOrEmpty(versionView,version);
        setTextOrEmpty(publisherView,publisher);
        // The privacy link forwards its URL as given, even when empty, unlike the two links below.
        findViewById(R.id.mh_privacy_detail_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (listener != null){
                    listener.onPrivacyDetailClick(privacyDetailUrl);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        findViewById(R.id.mh_app_permissions_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (listener != null){
                    // Prefers the primary URL and falls back to the second one; if both are empty
                    // the listener is not called, though the click is still tracked.
                    if (!TextUtils.isEmpty(permissionsUrl)){
                        listener.onPermissionsClick(permissionsUrl);
                    } else if (!TextUtils.isEmpty(permissionsFallbackUrl)){
                        listener.onPermissionsClick(permissionsFallbackUrl);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        findViewById(R.id.mh_app_info_detail_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (listener != null){
                    // Same order: appInfoUrl first, then appInfoFallbackUrl, otherwise no
                    // callback.
                    if (!TextUtils.isEmpty(appInfoUrl)){
                        listener.onAppInfoClick(appInfoUrl);
                    } else if (!TextUtils.isEmpty(appInfoFallbackUrl)){
                        listener.onAppInfoClick(appInfoFallbackUrl);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh_dialog_download_confirm_layout);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // getSize yields the display size in pixels; on a 1080-pixel-wide display the width
        // becomes 1080*0.84 = 907.2, truncated to 907.
        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        Point point = new Point();
        display.getSize(point);
        // dialog spans 84% of the screen width
        layoutParams.width = (int) (point.x*0.84);
        getWindow().setAttributes(layoutParams);

        // Read once at creation and captured by the confirm handler, so onConfirm reports the
        // network type seen when the dialog opened, not when the button was pressed; it also
        // chooses the message text.
        final boolean isMobileNetwork = AdDialogPolicy.isMobileNetwork(getContext());
        TextView messageView = findViewById(R.id.mh_message_tv);
        if (isMobileNetwork){
            messageView.setText(R.string.mh_dialog_4g_content);
        } else {
            messageView.setText(R.string.mh_download_confirm_msg);
        }
        nameView = findViewById(R.id.mh_app_name_tv);
        versionView = findViewById(R.id.mh_app_version_tv);
        publisherView = findViewById(R.id.mh_app_publisher_tv);
        findViewById(R.id.mh_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        findViewById(R.id.mh_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(isMobileNetwork);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Each String argument carries the URL chosen by the handlers set up in setInfo.
     */
    public interface ConfirmListener {
        void onConfirm(boolean is4g);
        void onCancel();
        void onPrivacyDetailClick(String className);
        void onPermissionsClick(String className);
        void onAppInfoClick(String className);
    }
}
