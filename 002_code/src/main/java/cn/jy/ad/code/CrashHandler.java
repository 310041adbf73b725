package cn.jy.ad.code;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static CrashHandler instance = null;
    public Thread.UncaughtExceptionHandler defaultHandler;
    public CrashCallback callback;

    public CrashHandler() {
        new JSONObject();
    }

    public final String exceptionToString(Throwable t) {
        String errorInfo = "";
        try {
            StringBuffer stackTraceMsg = new StringBuffer();
            stackTraceMsg.append(t);

            int maxStackTraceDepth = 200;
            StackTraceElement[] elements = t.getStackTrace();
            if (elements != null) {
                int maxLength = Math.min(elements.length, maxStackTraceDepth);
                if (maxLength > 0) {
                    for (int i = 0; i < maxLength; i++) {
                        stackTraceMsg.append(elements[i].toString());
                    }
                }
            }

            errorInfo = stackTraceMsg.toString();
            return errorInfo;
        } catch (Throwable throwable) {
            return errorInfo;
        }
    }

    @Override
    public void uncaughtException(final Thread t, final Throwable e) {
        String result = null;
        try {
            String crashStackTrace = exceptionToString(e);
            String parsedStackTrace = crashStackTrace;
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

            JSONObject jsonObject = new JSONObject();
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
            if (!TextUtils.isEmpty(platformCode)) {
                fieldI = platformCode;
            }

            String language = "java";
            if (!TextUtils.isEmpty(language)) {
                fieldJ = language;
            }

            int myPid = Process.myPid();
            String processNameRaw = null;
            ActivityManager activityManager = (ActivityManager) AppState.appContext.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                    if (processInfo.pid == myPid) {
                        processNameRaw = processInfo.processName;
                        break;
                    }
                }
            }
            String processNameValue2 = processNameRaw;
            if (!TextUtils.isEmpty(processNameValue2)) {
                fieldK = processNameValue2;
            }
            String threadNameValue = t.getName();
            if (!TextUtils.isEmpty(threadNameValue)) {
                fieldL = threadNameValue;
            }
            String throwableValue = String.valueOf(e);
            if (!TextUtils.isEmpty(throwableValue)) {
                fieldM = throwableValue;
            }
            String manufacturerValue = Build.MANUFACTURER;
            if (!TextUtils.isEmpty(manufacturerValue)) {
                fieldN = manufacturerValue;
            }
            String threadIdValue = String.valueOf(t.getId());
            if (!TextUtils.isEmpty(threadIdValue)) {
                fieldO = threadIdValue;
            }
            String stackTraceValue = parsedStackTrace;
            if (TextUtils.isEmpty(stackTraceValue)) {
                stackTraceValue = "";
            }
            fieldP = stackTraceValue;
            String pidValue = String.valueOf(Process.myPid());
            if (!TextUtils.isEmpty(pidValue)) {
                fieldQ = pidValue;
            }
            String deviceIdValue = AppState.readDeviceId();
            if (TextUtils.isEmpty(deviceIdValue)) {
                deviceIdValue = "";
            }
            fieldR = deviceIdValue;
            String signalValue = "";
            if (TextUtils.isEmpty(signalValue)) {
                signalValue = "";
            }
            fieldS = signalValue;
            String backtraceValue = "";
            if (TextUtils.isEmpty(backtraceValue)) {
                backtraceValue = "";
            }
            fieldT = backtraceValue;
            String codeValue = "";
            if (TextUtils.isEmpty(codeValue)) {
                codeValue = "";
            }
            fieldU = codeValue;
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

            jsonObject.put(ReportFieldKeys.reportKeyA, fieldA);
            jsonObject.put(ReportFieldKeys.reportKeyB, fieldB);
            jsonObject.put(ReportFieldKeys.reportKeyC, fieldC);
            jsonObject.put(ReportFieldKeys.reportKeyD, fieldD);
            jsonObject.put(ReportFieldKeys.reportKeyE, fieldE);
            jsonObject.put(ReportFieldKeys.reportKeyF, fieldF);
            jsonObject.put(ReportFieldKeys.reportKeyG, fieldG);
            jsonObject.put(ReportFieldKeys.reportKeyH, fieldH);
            jsonObject.put(ReportFieldKeys.reportKeyI, fieldI);
            jsonObject.put(ReportFieldKeys.reportKeyJ, fieldJ);
            jsonObject.put(ReportFieldKeys.reportKeyK, fieldK);
            jsonObject.put(ReportFieldKeys.reportKeyL, fieldL);
            jsonObject.put(ReportFieldKeys.reportKeyM, fieldM);
            jsonObject.put(ReportFieldKeys.reportKeyN, fieldN);
            jsonObject.put(ReportFieldKeys.reportKeyO, fieldO);
            jsonObject.put(ReportFieldKeys.reportKeyP, fieldP);
            jsonObject.put(ReportFieldKeys.reportKeyQ, fieldQ);
            jsonObject.put(ReportFieldKeys.reportKeyR, fieldR);
            jsonObject.put(ReportFieldKeys.reportKeyS, fieldS);
            jsonObject.put(ReportFieldKeys.reportKeyT, fieldT);
            jsonObject.put(ReportFieldKeys.reportKeyU, fieldU);
            jsonObject.put(ReportFieldKeys.reportKeyV, fieldV);
            jsonObject.put(ReportFieldKeys.reportKeyW, fieldW);
            jsonObject.put(ReportFieldKeys.reportKeyX, fieldX);

            result = jsonObject.toString();

            try {
                ReportFilter filter = ReportFilter.getInstance();
                if (filter.filter(result)) {
                    result = null;
                }
            } catch (Throwable ignored) {
            }
        } catch (Throwable throwable) {
        }

        if (callback != null) {
            callback.onCrash(result);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
        Process.killProcess(Process.myPid());
        System.exit(0);
    }
}
