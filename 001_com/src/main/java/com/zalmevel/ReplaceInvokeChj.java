/*
 * Replaces, through Lancet weaving, a static call named a in com.bytedance.pangle.activity.c, so
 * that creating a plugin-hosted activity runs createPluginActivity here. That method first checks
 * that Zeus is initialized and that the plugin is present and loaded. It then resolves which
 * plugin activity class to host, creates it with the plugin's class loader and wires it to the
 * proxy. Next it applies the declared theme and translucency and sets extra themes. Last, it calls
 * the plugin activity's onCreate. Each early exit calls zeusSuperOnCreate(null) and then finish.
 */
package com.zalmevel;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.pangle.ComponentManager;
import com.bytedance.pangle.Zeus;
import com.bytedance.pangle.activity.IntentUtils;
import com.bytedance.pangle.activity.b;
import com.bytedance.pangle.log.ZeusLogger;
import com.bytedance.pangle.plugin.Plugin;
import com.bytedance.pangle.util.FieldUtils;
import com.bytedance.pangle.util.MethodUtils;
import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.ReplaceInvoke;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;

import java.util.List;

@Weaver
@Group("replaceInvokeChj")
public class ReplaceInvokeChj {

    // Calls the hidden Activity#convertToTranslucent through reflection
    public static void makeTranslucent(Activity activity) {
        // The activity's current options are read first and passed back with a null listener. Any
        // reflection failure is swallowed, so the activity is left as it was.
        try {
            Object activityOptions = MethodUtils
                    .getAccessibleMethod(Activity.class, "getActivityOptions")
                    .invoke(activity);
            MethodUtils
                    .getAccessibleMethod(Activity.class, "convertToTranslucent", getTranslucentListenerClass(), ActivityOptions.class)
                    .invoke(activity, null, activityOptions);
        } catch (Throwable throwable) {

        }
    }

    /**
     * Scans Activity's declared nested classes by simple name. The last match wins, and the result
     * is null when none matches.
     */
    public static Class getTranslucentListenerClass() {
        Class[] classes = Activity.class.getDeclaredClasses();
        Class target = null;
        for (Class clz : classes) {
            if (clz.getSimpleName().contains("TranslucentConversionListener")) {
                target = clz;
            }
        }
        return target;
    }


    /**
     * This method only forwards to createPluginActivity with the same arguments.
     */
    @TargetClass(scope = Scope.SELF, value = "com.bytedance.pangle.activity.c")
    @ReplaceInvoke(isStatic = true)
    @TargetMethod(methodName = "a")
    public static void onChjCreate(b bVar, Bundle bundle) {
        createPluginActivity(bVar, bundle);
    }
    public static void createPluginActivity(b bVar, Bundle bundle) {

        Log.e("ReplaceInvokeChj", "");
        // Without Zeus initialized nothing can be hosted, so the proxy's own creation still runs
        // with no saved state and then finishes.
        if (!Zeus.hasInit()) {
            Log.e("Zeus/init_pangle", "ProxyActivityUtils.onCreate finish. AppApplication == null.");
            bVar.zeusSuperOnCreate(null);
            bVar.finish();
            return;
        }

        Intent intent = bVar.getIntent();
        String pluginPkgName = bVar.getPluginPkgName();
        Plugin plugin = bVar.getPlugin();
        if (plugin == null) {
            Log.e("Zeus/init_pangle", "ProxyActivityUtils.onCreate finish. plugin == null");

            bVar.zeusSuperOnCreate(null);
            bVar.finish();
            return;
        }
        // Extras holding plugin classes can only be unmarshalled with the plugin's class loader,
        // so it is set before any extra is read.
        intent.setExtrasClassLoader(plugin.mClassLoader);
        IntentUtils.a(intent);

        // target Class for plugin Activity
        String targetPluginActivityClassName = intent.getStringExtra("targetPlugin");
        // When the intent names no target, the stub class's mapping is used only if it maps to
        // exactly one plugin activity. Zero or several candidates leave the name empty, which
        // leads to the failure branch below. A chosen name is written back into the intent.
        if (TextUtils.isEmpty(targetPluginActivityClassName)) {
            List<String> pluginActivityList = ComponentManager.stubActivity2TargetActivities.get(bVar.getClass().getName());
            if (pluginActivityList != null && pluginActivityList.size() == 1) {
                targetPluginActivityClassName = pluginActivityList.get(0);
                intent.putExtra("targetPlugin", targetPluginActivityClassName);
            }
        }

        if (!plugin.isLoaded() || TextUtils.isEmpty(targetPluginActivityClassName)) {
            try {
                bVar.zeusSuperOnCreate(null);
                ZeusLogger.w("Zeus/activity_pangle", "Cant start pluginActivity, plugin load failed! pluginPkgName: " + pluginPkgName + " targetActivity: " + targetPluginActivityClassName);
                bVar.finish();
            } catch (Exception t) {
                // A failure in this exit path is rethrown unchecked.
                throw new RuntimeException(t);
            }
            return;
        }

        // Only activities declared in the plugin's manifest have an ActivityInfo, so any other
        // class name is refused here.
        ActivityInfo targetActivityInfo = plugin.pluginActivities.get(targetPluginActivityClassName);
        if (targetActivityInfo == null) {
            ZeusLogger.w("Zeus/activity_pangle", "Have you declared " + targetPluginActivityClassName + " in plugin's AndroidManifest.xml!");
            bVar.zeusSuperOnCreate(null);
            bVar.finish();
            return;
        }
        int activityTheme = -1;
        try {
            // newInstance needs a public no-argument constructor. Any exception from here to
            // onCreate is wrapped in the RuntimeException at the end.
            com.bytedance.pangle.activity.IPluginActivity iPluginActivity = (com.bytedance.pangle.activity.IPluginActivity) plugin.mClassLoader.loadClass(targetPluginActivityClassName).newInstance();
            FieldUtils.writeField(iPluginActivity, "mApplication", bVar.getApplication());
            bVar.setTargetActivity(iPluginActivity);
            // setProxy
            iPluginActivity.setPluginProxyActivity(bVar, plugin);

            // apply the theme declared for the plugin activity before attaching its context
            activityTheme = targetActivityInfo.theme;
            bVar.zeusSuperSetTheme(activityTheme);

            // Reads windowIsTranslucent from the theme just set, defaulting to false, and converts
            // the proxy window only when it is true. The TypedArray is recycled afterwards.
            TypedArray mWindowIsTranslucent = ((Activity) bVar).getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});

            boolean isTranslucentOrFloating = mWindowIsTranslucent.getBoolean(mWindowIsTranslucent.getIndex(0), false);
            if (isTranslucentOrFloating) {
                makeTranslucent((Activity) bVar);
            }
            mWindowIsTranslucent.recycle();

            // The plugin activity takes the proxy's base context, after the proxy's theme is set.
            iPluginActivity.attachBaseContext(bVar.getBaseContext());
            try {
                int hostCurrentOrientation = ((Activity) bVar).getRequestedOrientation();
                int pluginMetaOrientation = targetActivityInfo.screenOrientation;
            } catch (IllegalStateException ignore) {
            }

            try {
                Log.e("ReplaceInvokeChj", "onChjCreate_var.getClass().getName()= " + iPluginActivity.getClass().getName());
                // Only Activity instances whose class name contains DefaultLivePlayerActivity get
                // this fixed theme id. Failures are ignored so that creation continues.
                if (iPluginActivity instanceof Activity && iPluginActivity.getClass().getName().contains("DefaultLivePlayerActivity")) {
                    Log.e("ReplaceInvokeChj", "onChjCreate_var.contains= " + iPluginActivity.getClass().getName().contains("DefaultLivePlayerActivity"));
                    iPluginActivity.setProxyTheme2Plugin(2115109249);
                    Log.e("ReplaceInvokeChj", "onChjCreate_setProxyTheme2Plugin_success");
                }
            } catch (Exception e) {

            }

            try {
                Log.e("ReplaceInvokeChj", "onChjCreate_var.getClass().getName()2= " + iPluginActivity.getClass().getName());
                // contains("") is true for any name, so every plugin activity that is an Activity
                // gets this second theme id. This applies after the first id for
                // DefaultLivePlayerActivity as well.
                if (iPluginActivity instanceof Activity && iPluginActivity.getClass().getName().contains("")) {
                    Log.e("ReplaceInvokeChj", "onChjCreate_var.contains 2 = " + iPluginActivity.getClass().getName().contains(""));
                    iPluginActivity.setProxyTheme2Plugin(2115109079);
                    Log.e("ReplaceInvokeChj", "onChjCreate_setProxyTheme2Plugin_success2");
                }
            } catch (Exception e) {

            }

            {
                // Logs both themes. Errors here are ignored.
                try {
                    if (iPluginActivity instanceof Activity) {
                        Log.e("ReplaceInvokeChj", "onChjCreate_iPluginActivity.getTheme()= " + ((Activity) iPluginActivity).getTheme());
                    }
                    if (bVar instanceof Activity) {
                        Log.e("ReplaceInvokeChj", "onChjCreate_bVar.getTheme()= " + ((Activity) bVar).getTheme());
                    }
                } catch (Exception e) {

                }
            }
            Log.e("ReplaceInvokeChj", "onChjCreate_hook_end");
            // onCreate receives the original saved state, after the theme, proxy and context are
            // in place.
            iPluginActivity.onCreate(bundle);
        } catch (Exception t) {
            // For an IllegalStateException the message records the theme id. For example, it reads
            // activityTheme:-1 when the failure came before the theme was read.
            String detailMessage = "";
            if (t instanceof IllegalStateException) {
                detailMessage += "activityTheme:" + activityTheme;
            }
            throw new RuntimeException(detailMessage, t);
        }
    }

}
