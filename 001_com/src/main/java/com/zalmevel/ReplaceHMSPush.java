/*
 * Replaces calls to a static method named a, through the Lancet weaving annotations, with the
 * method below, so callers receive its result instead. For a channel id found in none of four
 * store channel strings, it walks the installed packages with their signatures. It returns the
 * first signature of this app's own package as a char string. Otherwise it returns null.
 */
package com.zalmevel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.vellelor.iReaderFree.R;
import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.ReplaceInvoke;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.LOG;

@Weaver
@Group("replaceInvokeHMSPush")
public class ReplaceHMSPush {
    @TargetClass(scope = Scope.SELF, value = "")
    @ReplaceInvoke(isStatic = true)
    @TargetMethod(methodName = "a")
    public static String getAppList(Context context) {
        // contains treats the channel id as a substring of each resource string, so one resource
        // string can cover several channel ids. A null context also skips the lookup.
        if(!APP.getString(R.string.oppo_shangdian_channel).contains(Device.getChannelId())
                && !APP.getString(R.string.vivo_shangdian_channel).contains(Device.getChannelId())
                && !APP.getString(R.string.honor_shangdian_channel).contains(Device.getChannelId())
                && !APP.getString(R.string.xm_shangdian_channel).contains(Device.getChannelId()) && context != null){
            LOG.E("getAppList","获取应用安装列表");
            try {
                for (PackageInfo mPackageInfo : context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES)) {
                    if (mPackageInfo.packageName.equals(context.getPackageName())) {
                        // Only the calling app's own package is matched, and the loop returns on
                        // that first match.
                        return mPackageInfo.signatures[0].toCharsString();
                    }
                }
            } catch (Throwable t) {
                LOG.e(t);
            }
        }
        // This is reached for a listed channel, a null context, any thrown error, or a missing own
        // package.
        LOG.E("getAppList","获取应用安装列表 null");
        return null;
    }

}
