/*
 * Shows a debug screen for the core SDK. It lists in a grid the optional SDK modules whose entry
 * classes are present, and shows the app icon, SDK and app details, and device identifiers where
 * they are available. onCreate sets the SDK context and fills the module list before building
 * views, because the grid adapter and the item click listener both read that list by position. The
 * app icon is also written to a file in app-specific external storage. The upload button is
 * enabled only when a URL is configured under the api_9001 key.
 */
package com.ap.android.trunk.sdk.debug.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.AppNameUtils;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.ap.android.trunk.sdk.core.utils.OaidUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.SpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class APCoreDebugActivity extends Activity {

    private static final String TAG = "APCoreDebugActivity";

    ImageView appIconView;

    Button submitButton;

    TextView versionView;

    TextView appIdView;

    TextView appVersionView;

    TextView imeiView;
    TextView packageView;

    TextView androidIdView;
    TextView oaidView;
    TextView gaidView;

    /**
     * Static, so every instance of the activity shares it; each initViews call overwrites it with
     * the current lookup result.
     */
    private static String uploadUrl = "";

    private String iconFileName = "upload_icon.png";


    /**
     * Package-visible so ModuleAdapter and ModuleClickListener can read it. The index of each name
     * is its grid position, and the list is filled in the order PUB, AD, Tick.
     */
    List<String> modules = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the full-screen setting is applied
        // before any content is attached.
        CoreUtils.setFullScreenUseStatus(this);
        super.onCreate(savedInstanceState);
        setContentView(IdentifierGetter.getLayoutIdentifier(this, "ap_core_sdk_debug"));

        // The module list is filled before initViews, so the adapter sees every entry when the
        // grid is first laid out.
        APCore.setContext(getApplicationContext());
        addAvailableModules();
        initViews();
    }

    private void initViews() {
        GridView gridView = findViewById(IdentifierGetter.getIDIdentifier(this, "ap_sdk_debug_moduleGridView"));
        gridView.setAdapter(new ModuleAdapter(this));
        gridView.setOnItemClickListener(new ModuleClickListener(this));

        appIconView = findViewById(IdentifierGetter.getIDIdentifier(this, "ap_sdk_debug_appIconView"));
        submitButton = findViewById(IdentifierGetter.getIDIdentifier(this, "ap_sdk_debug_appIcon_submit"));
        versionView = findViewById(IdentifierGetter.getIDIdentifier(this, "ap_sdk_debug_versionView"));
        appIdView = findViewById(IdentifierGetter.getIDIdentifier(this, "ap_sdk_debug_appIDView"));
        appVersionView = findViewById(IdentifierGetter.getIDIdentifier(this, "ap_sdk_debug_appVersionView"));
        packageView = findViewById(IdentifierGetter.getIDIdentifier(this, "ap_sdk_debug_pkgView"));
        imeiView = findViewById(IdentifierGetter.getIDIdentifier(this, "ap_sdk_debug_imeiView"));
        oaidView = findViewById(IdentifierGetter.getIDIdentifier(this, "ap_sdk_debug_oaidView"));
        gaidView = findViewById(IdentifierGetter.getIDIdentifier(this, "ap_sdk_debug_gaidView"));
        androidIdView = findViewById(IdentifierGetter.getIDIdentifier(this, "ap_sdk_debug_androididView"));

        LinearLayout imeiLay = findViewById(IdentifierGetter.getIDIdentifier(this, "ap_sdk_debug_imei_layout"));
        LinearLayout oaidLay = findViewById(IdentifierGetter.getIDIdentifier(this, "ap_sdk_debug_oaid_layout"));
        LinearLayout gaidLay = findViewById(IdentifierGetter.getIDIdentifier(this, "ap_sdk_debug_gaid_layout"));
        LinearLayout idLay = findViewById(IdentifierGetter.getIDIdentifier(this, "ap_sdk_debug_androidid_layout"));

        // The same bitmap is saved to disk and also shown in the image view. If saving fails, the
        // error is caught inside saveAppIcon and the view is still set.
        Bitmap bmIcon = CoreUtils.getAppIcon(this);
        saveAppIcon(bmIcon);

        appIconView.setImageBitmap(bmIcon);

        uploadUrl = CoreUtils.getUrlByAPIKey("api_9001");
        // An empty result and the exact string "nullnull" both count as unconfigured. In that case
        // the button shows a message naming api_9001, is disabled, and gets no click listener.
        if (TextUtils.isEmpty(uploadUrl) || uploadUrl.equals("nullnull")) {
            submitButton.setText("未配置上传地址, api_9001");
            submitButton.setEnabled(false);
        } else {
            submitButton.setText("上传");
            submitButton.setEnabled(true);
            submitButton.setOnClickListener(new UploadClickListener(this));
        }


        versionView.setText(APCore.getSdkVersion());
        appIdView.setText(APCore.getAppId());
        appVersionView.setText(AppNameUtils.getAppName(this, getPackageName()));
        packageView.setText(getPackageName());

        // Each identifier row is set to GONE, taking no space, when its value is empty, so only
        // available identifiers appear. The IMEI and OAID are each fetched twice: once for the
        // test and once for the text.
        if (CoreUtils.isNotEmpty(CoreUtils.getIMEI(this))) {
            imeiView.setText(CoreUtils.getIMEI(this));
        } else {
            imeiLay.setVisibility(View.GONE);
        }

        if (CoreUtils.isNotEmpty(OaidUtils.getOaid(this))) {
            oaidView.setText(OaidUtils.getOaid(this));
        } else {
            oaidLay.setVisibility(View.GONE);
        }


        // The Android ID and GAID are read from stored preferences under the keys android_id and
        // gaid with an empty default, so a missing key hides the row.
        SpHelper sp = new SpHelper(this);
        String androidId = sp.getString("android_id", "", false);
        if (CoreUtils.isNotEmpty(androidId)) {
            androidIdView.setText(androidId);
        } else {
            idLay.setVisibility(View.GONE);
        }

        if (CoreUtils.isNotEmpty(sp.getString("gaid", "", false))) {
            gaidView.setText(SpHelper.getInstance(this).getString("gaid", "", false));
        } else {
            gaidLay.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces any existing upload_icon.png in the icon folder of app-specific external storage.
     * An old file is deleted, a new one is created, and the bitmap is written at quality 100. Any
     * exception, such as a null folder when external storage is unavailable, is logged and passed
     * to CoreUtils.handleExceptions, so the screen still loads.
     */
    private void saveAppIcon(Bitmap bmIcon) {
        FileOutputStream fos;
        File iconFile;
        try {
            File iconFolder = getExternalFilesDir("icon");
            String filePath = iconFolder.getAbsolutePath() + File.separator + iconFileName;
            iconFile = new File(filePath);
            if (iconFile.exists()) {
                iconFile.delete();
            }
            if (!iconFile.exists()) {
                iconFile.createNewFile();
            }
            fos = new FileOutputStream(iconFile);
            bmIcon.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            LogUtils.e("TAG", "", e);
            CoreUtils.handleExceptions(e);
        }
    }

    /**
     * Adds a module name only when its entry class can be found at runtime, so the grid shows just
     * the modules bundled with the app. If none are present, the list stays empty and the grid
     * shows no items.
     */
    private void addAvailableModules() {
        if (CoreUtils.isClassExist("com.ap.android.trunk.sdk.pub.APPub")) {
            modules.add("PUB");
        }
        if (CoreUtils.isClassExist("com.ap.android.trunk.sdk.ad.APAD")) {
            modules.add("AD");
        }
        if (CoreUtils.isClassExist("com.ap.android.trunk.sdk.tick.APTick")) {
            modules.add("Tick");
        }
    }

}
