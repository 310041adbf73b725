package cn.jy.ad.code;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class NativeCrashHandler {
    public static NativeCrashHandler instance = null;
    public CrashCallback callback;

    public static NativeCrashHandler getInstance() {
        if (instance == null) {
            synchronized (NativeCrashHandler.class) {
                if (instance == null) {
                    instance = new NativeCrashHandler();
                }
            }
        }
        return instance;
    }

    public void init(Context context, String dumpPath, CrashCallback callback) {
        this.callback = callback;
        try {
            System.setProperty(ReportFieldKeys.reportKeyCapG, NativeCrashHandler.class.getName().replace(".", "/"));
            Method[] methods = NativeCrashHandler.class.getDeclaredMethods();
            int modifiers;
            for (Method method : methods) {
                modifiers = method.getModifiers();
                if (Modifier.isNative(modifiers)) {
                    System.setProperty(ReportFieldKeys.reportKeyCapH, method.getName());
                }
            }
        } catch (Throwable ignored) {
        }

        boolean needInstall = false;
        try {
            try {
                // Load the bundled library unless a non-empty copy exists; a copy is only loaded when valid.
                File target = NativeLibLoader.getLibFile(context);
                if (!target.exists() || target.length() == 0) {
                    System.loadLibrary(ReportFieldKeys.reportKeyCapM);
                    needInstall = true;
                } else if (NativeLibLoader.isValid(context)) {
                    System.load(NativeLibLoader.getCopyFile(context).getAbsolutePath());
                    needInstall = true;
                }
            } catch (Throwable e) {
                needInstall = false;
            }
            if (!needInstall) {
                return;
            }
            try {
                String appVersion = AppState.readDeviceId();
                String appName = AppState.readProcessName();
                String packageName = context.getPackageName();
                String appChannel = AppState.readChannel();
                String internalPath = context.getCacheDir().getParentFile().getAbsolutePath() + ReportFieldKeys.reportKeyCapE;
                a(0, Build.VERSION.SDK_INT, Build.VERSION.RELEASE,appVersion, Build.MANUFACTURER, Build.BRAND,appName, Build.FINGERPRINT,packageName, appChannel,internalPath, dumpPath, true,true,50,50,200, true, true, true, true, false, 10, null);
            } catch (Throwable throwable) {
            }
        } catch (Throwable throwable) {
        }
    }

    public static native int a(
            int mode,
            int sdkInt,
            String release,
            String appVersion,
            String manufacturer,
            String brand,
            String processName,
            String fingerprint,
            String packageName,
            String appChannel,
            String internalPath,
            String dumpPath,
            boolean enableLogcat,
            boolean enableTombstone,
            int logcatLines,
            int eventsLines,
            int logcatSystemLines,
            boolean dumpJavaTrace,
            boolean enableBuildId,
            boolean mapsOnlyLibs,
            boolean enableSigHandler,
            boolean checkSignature,
            int dialogTheme,
            String[] dialogStrings
    );

    private static void crashCallback(String signal, String code, boolean dumpJavaTrace, boolean recentThread, String currentThread) {
        if (!TextUtils.isEmpty(signal)) {
            if (dumpJavaTrace) {
                String javaStack = null;
                try {
                    for (Map.Entry<Thread, StackTraceElement[]> entries : Thread.getAllStackTraces().entrySet()) {
                        Thread thread = entries.getKey();
                        if ((recentThread && thread.getName().equals("main")) || (!recentThread && thread.getName().contains(currentThread))) {
                            StackTraceElement[] stack = entries.getValue();
                            StringBuilder out = new StringBuilder();
                            for (StackTraceElement stackTraceElement : stack) {
                                out.append("").append(stackTraceElement.toString()).append("\n");
                            }
                            javaStack = out.toString();
                            break;
                        }
                    }
                } catch (Exception e) {
                }
                if (!TextUtils.isEmpty(javaStack)) {
                    ReportFilter filter = ReportFilter.getInstance();
                    if (!TextUtils.isEmpty(filter.logPath) && !TextUtils.isEmpty("java stacktrace") && javaStack != null) {
                        filter.appendText("\n\njava stacktrace:\n" + javaStack + "\n\n");
                    }
                }
            }
        }
        CrashCallback callback = NativeCrashHandler.getInstance().callback;
        String result = null;
        try {
            String json = CrashReportBuilder.build(signal, code);
            JSONObject jsonObject = new JSONObject(json);
            Date now = new Date();
            AppState.crashTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now);

            String fieldA = "";
            String fieldB = "";
            String fieldC = "";
            String fieldD = "";
            String fieldE = "";
            String fieldF = "";
            String fieldG = "";
            String fieldH = "";
            String fieldI = "";
            String fieldJ = "";
            String fieldK = "";
            String fieldL = "";
            String fieldM = "";
            String fieldN = "";
            String fieldO = "";
            String fieldP = "";
            String fieldQ = "";
            String fieldR = "";
            String fieldS = "";
            String fieldT = "";
            String fieldU = "";
            String fieldV = "";
            String fieldW = "";
            String fieldX = "";

            JSONObject object = new JSONObject();
            if (!TextUtils.isEmpty(AppState.processTag)) {
                fieldA = AppState.processTag;
            }
            if (!TextUtils.isEmpty(AppState.crashTime)) {
                fieldB = AppState.crashTime;
            }
            String processNameValue = AppState.readProcessName();
            if (!TextUtils.isEmpty(processNameValue)) {
                fieldC = processNameValue;
            }
            String brandValue = Build.BRAND;
            if (!TextUtils.isEmpty(brandValue)) {
                fieldD = brandValue;
            }
            String channelValue = AppState.readChannel();
            if (!TextUtils.isEmpty(channelValue)) {
                fieldE = channelValue;
            }
            String sdkValue = String.valueOf(Build.VERSION.SDK_INT);
            if (!TextUtils.isEmpty(sdkValue)) {
                fieldF = sdkValue;
            }
            String packageName = AppState.appContext.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                fieldG = packageName;
            }

            String platform = "";
            if (AppState.contextHolder != null) {
                platform = String.valueOf(20015);
            }
            if (!TextUtils.isEmpty(platform)) {
                fieldH = platform;
            }

            String platformCode = "";
            if (AppState.contextHolder != null) {
                platformCode = String.valueOf(AdDeviceUtil.getPlatformCode());
            }
            if (TextUtils.isEmpty(platformCode)) {
                platformCode = "";
            }
            fieldI = platformCode;

            String language = "native";
            if (!TextUtils.isEmpty(language)) {
                fieldJ = language;
            }
            String processValue2 = AdSdk.getJsonString(jsonObject, "pname");
            if (!TextUtils.isEmpty(processValue2)) {
                fieldK = processValue2;
            }
            String threadNameValue = AdSdk.getJsonString(jsonObject, "tname");
            if (!TextUtils.isEmpty(threadNameValue)) {
                fieldL = threadNameValue;
            }
            String throwableValue = AdSdk.getJsonString(jsonObject, "signal");
            if (!TextUtils.isEmpty(throwableValue)) {
                fieldM = throwableValue;
            }
            String manufacturerValue = Build.MANUFACTURER;
            if (!TextUtils.isEmpty(manufacturerValue)) {
                fieldN = manufacturerValue;
            }
            String threadIdValue = AdSdk.getJsonString(jsonObject, "");
            if (!TextUtils.isEmpty(threadIdValue)) {
                fieldO = threadIdValue;
            }
            String stackTraceValue = AdSdk.getJsonString(jsonObject, "java stacktrace");
            if (!TextUtils.isEmpty(stackTraceValue)) {
                fieldP = stackTraceValue;
            }
            String pidValue = AdSdk.getJsonString(jsonObject, "pid");
            if (!TextUtils.isEmpty(pidValue)) {
                fieldQ = pidValue;
            }
            String deviceIdValue = AppState.readDeviceId();
            if (!TextUtils.isEmpty(deviceIdValue)) {
                fieldR = deviceIdValue;
            }
            String signalValue = AdSdk.getJsonString(jsonObject, "");
            if (!TextUtils.isEmpty(signalValue)) {
                fieldS = signalValue;
            }
            String backtraceValue = AdSdk.getJsonString(jsonObject, "backtrace");
            if (!TextUtils.isEmpty(backtraceValue)) {
                fieldT = backtraceValue;
            }
            String codeValue = AdSdk.getJsonString(jsonObject, "code");
            if (!TextUtils.isEmpty(codeValue)) {
                fieldU = codeValue;
            }
            String adIdValue = "";
            if (AppState.contextHolder != null) {
                adIdValue = AdIdUtil.getAdId(AppState.contextHolder.holder.context);
            }
            if (!TextUtils.isEmpty(adIdValue)) {
                fieldV = adIdValue;
            }
            String propertyValue = "";
            if (AppState.contextHolder != null) {
                Context context = AppState.contextHolder.holder.context;
                propertyValue = PropertyUtils.getProperty(PropertyUtils.propertyKey);
            }
            if (!TextUtils.isEmpty(propertyValue)) {
                fieldW = propertyValue;
            }
            String adInfoValue = "";
            if (AppState.contextHolder != null) {
                adInfoValue = AdIdUtil.getAdInfo(AppState.contextHolder.holder.context);
            }
            if (TextUtils.isEmpty(adInfoValue)) {
                adInfoValue = "";
            }
            fieldX = adInfoValue;

            object.put(ReportFieldKeys.reportKeyA, fieldA);
            object.put(ReportFieldKeys.reportKeyB, fieldB);
            object.put(ReportFieldKeys.reportKeyC, fieldC);
            object.put(ReportFieldKeys.reportKeyD, fieldD);
            object.put(ReportFieldKeys.reportKeyE, fieldE);
            object.put(ReportFieldKeys.reportKeyF, fieldF);
            object.put(ReportFieldKeys.reportKeyG, fieldG);
            object.put(ReportFieldKeys.reportKeyH, fieldH);
            object.put(ReportFieldKeys.reportKeyI, fieldI);
            object.put(ReportFieldKeys.reportKeyJ, fieldJ);
            object.put(ReportFieldKeys.reportKeyK, fieldK);
            object.put(ReportFieldKeys.reportKeyL, fieldL);
            object.put(ReportFieldKeys.reportKeyM, fieldM);
            object.put(ReportFieldKeys.reportKeyN, fieldN);
            object.put(ReportFieldKeys.reportKeyO, fieldO);
            object.put(ReportFieldKeys.reportKeyP, fieldP);
            object.put(ReportFieldKeys.reportKeyQ, fieldQ);
            object.put(ReportFieldKeys.reportKeyR, fieldR);
            object.put(ReportFieldKeys.reportKeyS, fieldS);
            object.put(ReportFieldKeys.reportKeyT, fieldT);
            object.put(ReportFieldKeys.reportKeyU, fieldU);
            object.put(ReportFieldKeys.reportKeyV, fieldV);
            object.put(ReportFieldKeys.reportKeyW, fieldW);
            object.put(ReportFieldKeys.reportKeyX, fieldX);

            result = object.toString();

            try {
                ReportFilter filter = ReportFilter.getInstance();
                if (filter.filter(result)) {
                    result = null;
                }
            } catch (Throwable ignored) {
            }
        } catch (Throwable t) {
        }

        if (callback != null) {
            callback.onCrash(result);
        }
    }
}
