/*
 * Starts either the installer for a downloaded APK or the app it has already installed. Callers
 * get an instance from create, chain the setters for context, APK path and ad object, then call
 * installDefault, startInstall or installOrLaunch. InstallReporter is told when an install intent
 * is built and when an app is launched. The install intent comes from IntentFactory and carries
 * the source type under the FromType extra.
 */
package com.telrono.advlib.__remote__.framework.DownloadManUtils;

import android.content.Context;
import android.content.Intent;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import com.dorvadex.ddRead.install.IntentFactory;
import com.telrono.advlib.__remote__.core.InstallReporter;
import com.telrono.advlib.__remote__.core.proto.response.AdsObject;
import com.telrono.advlib.__remote__.core.common.util.PackageUtils;
import com.telrono.advlib.__remote__.utils.report.ErrorReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InstallMan {
    /**
     * Only ever holds its initial TYPE_DEFAULT here, so installDefault sends 0 as FromType.
     */
    private int fromType = TYPE_DEFAULT;
    private Context context;
    private AdsObject adsObject;
    private String apkPath;
    private String packageName;

    public static final int TYPE_AUTO = 5;
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_MANUAL = 3;

    public static InstallMan create() {
        return new InstallMan();
    }

    private InstallMan() {

    }

    public String getApkPath() {
        return apkPath;
    }

    public String getPackageName() {
        return packageName;
    }

    public InstallMan setPackageName(@NonNull String packageName) {
        this.packageName = packageName;
        return this;
    }

    public boolean installDefault() {
        return startInstall(fromType);
    }

    public boolean installOrLaunch() {
        // Launches when the installed check on the APK path succeeds; otherwise installs with the
        // default source type.
        if (PackageUtils.isPackageInstalled(context, apkPath)) {
            return launchInstalled();
        } else {
            return installDefault();
        }
    }

    public boolean launchInstalled() {
        if (context != null && !TextUtils.isEmpty(apkPath)) {
            // The package name is read from the APK file and then resolved to its launch intent.
            // No context, an empty path or no launch intent all give false.
            Intent intent = PackageUtils.getLaunchIntent(context, PackageUtils.getPackageName(context, apkPath));
            if (intent != null) {
                InstallReporter.onLaunch(context, adsObject);
                context.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    private List<InstallManAttr> installAttrs = new ArrayList<>();

    public void addAttr(InstallManAttr attr) {
        installAttrs.add(attr);
    }

    public boolean startInstall(int fromType) {
        try {
            // A missing APK file gives a null intent and returns false. A null APK path or a
            // failing startActivity throws here; the exception is reported under
            // exp_InstallMan_performInstall and the method also returns false.
            Intent intent = buildInstallIntent(fromType);
            if (intent == null)
                return false;
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(this, "exp_InstallMan_performInstall", e);
        }
        return false;
    }

    public InstallMan setContext(@NonNull Context context) {
        this.context = context;
        return this;
    }

    public InstallMan setAdsObject(@NonNull AdsObject adsObject) {
        this.adsObject = adsObject;
        return this;
    }

    public InstallMan setApkPath(@NonNull String apkPath) {
        this.apkPath = apkPath;
        return this;
    }

    public Intent buildInstallIntent(int fromType) {
        if (!new File(apkPath).exists()) return null;
        // Install start is reported as soon as the file exists and before the activity starts, so
        // it is counted even if startInstall fails afterwards.
        InstallReporter.onInstallStart(adsObject);
        Intent intent = new IntentFactory.Builder()
                .setParams(context, adsObject, null, apkPath)
                .build();
        intent.putExtra("FromType", fromType);
        return intent;
    }


    public AdsObject getAdsObject() {
        return adsObject;
    }

    public enum InstallManAttr {
        FROM_DOWNLOADED_APK
    }
}
