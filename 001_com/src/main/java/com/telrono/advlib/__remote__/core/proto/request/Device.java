/*
 * Gathers device and identity data into a bean serialised as JSON. The constructor writes screen
 * metrics into AdConfigState, copies identifiers from it, and refreshes them through fillTkidTuid
 * and acquireDeviceID. marshal repeats that refresh just before serialising, adds a proxy flag,
 * and merges primitive extras from registered callbacks. Static helpers check by reflection
 * whether the optional fingerprint classes exist and cache the answer in AdConfigState. They also
 * initialise or start the fingerprint SDK with a controller that reads identifiers from
 * AdConfigState whenever it is asked.
 */
package com.telrono.advlib.__remote__.core.proto.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import com.inno.innosdk.pb.InnoCustomController;
import com.inno.innosdk.pb.InnoMain;
import com.inno.innosdk.pb.Option;
import com.telrono.advlib.__remote__.core.common.util.AppContextProvider;
import com.telrono.advlib.__remote__.core.common.util.DensityUtils;
import com.telrono.advlib.__remote__.core.common.util.EmptyUtils;
import com.telrono.advlib.__remote__.core.common.util.ProxyDetector;
import com.telrono.advlib.__remote__.core.state.AdConfigState;
import com.telrono.advlib.__remote__.framework.config.ConfigManager;
import com.telrono.advlib.__remote__.utils.JSONBeanFrm;
import com.telrono.advlib.__remote__.utils.Logger;
import com.telrono.advlib.__remote__.utils.device.PrivilegeChecker;
import com.telrono.advlib.__remote__.utils.report.ErrorReporter;
import com.telrono.advlib.open.AliCheatParams;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class Device extends JSONBeanFrm {
    private final static String TAG = "Device";

    /**
     * 1 when ProxyDetector reports a proxy, otherwise 0. It stays 0 until marshal runs.
     */
    public int is_proxy;
    /**
     * Milliseconds since boot, refreshed by each marshal.
     */
    public long elapse_time;

    /**
     * Makes fillTkidTuid calls on this instance run one at a time, so the tkid and tuid loads of
     * two calls do not interleave.
     */
    private final Object stabberLock = new Object();
    public String id_androidid;
    public String id_imei, id_imei2;
    public String id_tuid, id_tkid;
    public List<String> installed_pkgs;
    public String id_imsi;
    public String id_meid;
    public String id_mac;

    public String brand , model;
    public String os_version;
    public int os_type ;

    public String id_lifetime;
    public String id_aisdk;
    public String boot_mark;
    public String update_mark;
    public String major_uid;
    public String ag_version;

    public String hms_version;// 华为
    /**
     * -1 until acquireDeviceID copies AdConfigState.iccCount.
     */
    public int icc_count;

    public String rom_version, sys_compiling_time;

    @JSONBeanFrm.MarshalField(fieldname = "priv_level")
    public int privilegeLevel; //0没有权限,1 有权限

    public String oaid;
    public int height, width;//宽高
    public int dpi;// 手机密度
    public int ppi ; //设备密度
    private Context mContext;

    public Device(@NonNull Context ctx) {
        // Raw pixel sizes of the context's current display, so the orientation at construction
        // decides which value is larger.
        height = ctx.getResources().getDisplayMetrics().heightPixels;
        width = ctx.getResources().getDisplayMetrics().widthPixels;
        //检测屏幕尺寸
        AdConfigState.screenHeight = height;
        AdConfigState.screenWidth = width;
        AdConfigState.density = ctx.getResources().getDisplayMetrics().density;
        mContext = ctx.getApplicationContext();
        // acquireDeviceID copies most of these identifiers again below. tkid and tuid keep these
        // early copies when the fingerprint SDK is absent.
        this.id_androidid = AdConfigState.androidId;
        this.brand = android.os.Build.BRAND;
        this.model = android.os.Build.MODEL;
        this.os_version = android.os.Build.VERSION.RELEASE;
        this.os_type = 1;
        this.id_imei = AdConfigState.imei;
        this.id_imei2 = AdConfigState.imei2;
        this.id_meid = AdConfigState.meid;
        this.id_imsi = AdConfigState.imsi;
        this.id_tkid = AdConfigState.tkid;
        this.id_tuid = AdConfigState.tuid;

        this.privilegeLevel = PrivilegeChecker.isPrivileged() ? 1 : 0;
        this.id_mac = AdConfigState.mac;
        this.boot_mark = "";
        this.update_mark = "";
        this.major_uid = "imei";
        this.ag_version = "";
        this.hms_version = "";
        this.icc_count = -1;
        this.id_lifetime = AdConfigState.lifetimeId;
        this.id_aisdk = "";
        this.rom_version = "";
        this.sys_compiling_time = "";
        this.oaid = AdConfigState.oaid;

        // fillTkidTuid runs first so new tkid and tuid values reach both this object and
        // AdConfigState. acquireDeviceID does not touch those two fields.
        fillTkidTuid();
        acquireDeviceID();

        // 获取AiSDK的设备指纹
        this.id_aisdk = AdConfigState.aisdkInfo.getAisdkId(mContext);
        this.rom_version = Build.MANUFACTURER;
        // Build.TIME is in milliseconds and is stored as a decimal string.
        this.sys_compiling_time = Build.TIME + "";
        this.elapse_time = SystemClock.elapsedRealtime();
        this.ag_version = AdConfigState.aisdkInfo.getAgVersion(mContext);
        this.hms_version = AdConfigState.aisdkInfo.getHmsVersion(mContext);
        dpi = DensityUtils.getDpi(ctx);
        ppi = DensityUtils.getDpi(ctx);
    }

    private void acquireAliParams() {
        // Without the class, boot_mark and update_mark keep the empty strings set in the
        // constructor.
        if (!isSupportAliCheat()) {
            Logger.log(TAG, "no support fancy cheat", new Object[0]);
            return;
        }
        this.boot_mark = AliCheatParams.getBootMark();
        this.update_mark = AliCheatParams.getUpdateMark();
        Logger.log(TAG, this.boot_mark + "," + this.update_mark, new Object[0]);
    }

    private void acquireDeviceID() {
        // Copies again from AdConfigState so that values updated after construction are picked up,
        // including icc_count.
        this.id_androidid = AdConfigState.androidId;
        this.id_imei = AdConfigState.imei;
        this.id_imei2 = AdConfigState.imei2;
        this.id_imsi = AdConfigState.imsi;

        this.id_meid = AdConfigState.meid;
        this.icc_count = AdConfigState.iccCount;
        this.id_mac = AdConfigState.mac;
        this.oaid = AdConfigState.oaid;
        acquireAliParams();
    }

    // 这个函数的异常是一定要ErrorReport的。

    /**
     * 调用设备指纹组装设备信息
     */
    private void fillTkidTuid() {
        // Returns without changes when the SDK class is absent. An empty result keeps the previous
        // value, and errors are sent to ErrorReporter under TkidError.
        if (!isSupportInno()) return;
        synchronized (stabberLock) {
            try {
                String inno = InnoMain.loadInfo(mContext);
                if (!TextUtils.isEmpty(inno)) {
                    this.id_tkid = inno;
                    AdConfigState.tkid = inno;
                }
                String tuid = InnoMain.loadTuid(mContext);
                if (!TextUtils.isEmpty(tuid)) {
                    this.id_tuid = tuid;
                    AdConfigState.tuid = tuid;
                }
            } catch (Throwable t) {
                ErrorReporter.report(this, "TkidError", t);
            }
        }
    }

    /**
     * 调用inno SDK组装设备数据
     */
    public static void initTkidTuid() {
        // The controller's getters read AdConfigState each time they are called and report a null
        // package list. AdConfigState is updated only with non-empty results, and errors are only
        // printed.
        if (!isSupportInno()) return;
        try {
            Map<String, Object> innoInfo = new HashMap<String, Object>();
            InnoCustomController controller = new InnoCustomController() {
                @Override
                public List<PackageInfo> getPackageInfoList() {
                    return null;
                }

                @Override
                public String getAndroidId() {
                    return AdConfigState.androidId;
                }

                @Override
                public String getMac() {
                    return AdConfigState.mac;
                }

                @Override
                public String getImsi() {
                    return AdConfigState.imsi;
                }

                @Override
                public String getImei() {
                    return AdConfigState.imei;
                }
            };
            innoInfo.put("controller", controller);
            InnoMain.initParams(innoInfo);
            String id_tkid = InnoMain.loadInfo(AppContextProvider.getContext());
            if (!TextUtils.isEmpty(id_tkid)) AdConfigState.tkid = id_tkid;
            String id_tuid = InnoMain.loadTuid(AppContextProvider.getContext());
            if (!TextUtils.isEmpty(id_tuid)) AdConfigState.tuid = id_tuid;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static boolean isSupportAliCheat() {
        // A null cache means not yet checked. After the first check, the stored result is reused
        // without reflection. For example, a missing class stores false.
        if (AdConfigState.aliCheatEnabled != null) return AdConfigState.aliCheatEnabled;
        try {
            Class.forName("com.telrono.advlib.open.AliCheatParams");
            AdConfigState.aliCheatEnabled = true;
            return true;
        } catch (Throwable e) {
            AdConfigState.aliCheatEnabled = false;
            return false;
        }
    }

    public static boolean isSupportInno() {
        if (AdConfigState.innoEnabled != null) return AdConfigState.innoEnabled;
        try {
            Class.forName("com.inno.innosdk.pb.InnoMain");
            AdConfigState.innoEnabled = true;
            return true;
        } catch (Throwable e) {
            AdConfigState.innoEnabled = false;
            return false;
        }
    }

    public static void startInno(final List<PackageInfo> packageInfoList) {
        // Unlike initTkidTuid, this passes the caller's package list and the oaid and does not
        // call isSupportInno first, so any failure, including missing classes, is caught and
        // printed.
        try {
            Logger.log(TAG, "startInno packageInfoList=" + packageInfoList, new Object[0]);
            Option option = new Option();
            option.setTurl("https://usr-api.adserver.example");
            option.setRurl("https://show-api.adserver.example");

            // Inno's HTTPS certificate verification is always on; the remote ad_inno_cert_verify flag is only logged.
            boolean innoCertVerifyEnable = ConfigManager.getInstance().getBoolean("ad_inno_cert_verify");
            Logger.log(TAG, "innoCertVerifyEnable:" + innoCertVerifyEnable, new Object[0]);
            option.setHttpsVerify(true);

            Map<String, Object> innoInfo = new HashMap<String, Object>();
            innoInfo.put("oaid", AdConfigState.oaid);
            InnoCustomController controller = new InnoCustomController() {
                @Override
                public List<PackageInfo> getPackageInfoList() {
                    return packageInfoList;
                }

                @Override
                public String getAndroidId() {
                    return AdConfigState.androidId;
                }

                @Override
                public String getMac() {
                    return AdConfigState.mac;
                }

                @Override
                public String getImsi() {
                    return AdConfigState.imsi;
                }

                @Override
                public String getImei() {
                    return AdConfigState.imei;
                }
            };
            innoInfo.put("controller", controller);
            InnoMain.initParams(innoInfo);
            InnoMain.startInno(AppContextProvider.getContext(), "YOUR_INNO_APP_ID", option, null);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Device data that calls other SDKs should be placed here.
     */
    private static final List<ExtraDeviceInfoCallback> extDeviceInfoList = new CopyOnWriteArrayList<ExtraDeviceInfoCallback>();

    @Override
    public JSONObject marshal() {
        // Same refresh order as in the constructor, so the serialised identifiers reflect
        // AdConfigState at the moment of the call.
        fillTkidTuid();
        acquireDeviceID();
        // 获取AiSDK的设备指纹
        this.id_aisdk = AdConfigState.aisdkInfo.getAisdkId(mContext);
        this.elapse_time = SystemClock.elapsedRealtime();
        this.is_proxy = ProxyDetector.isProxy(mContext) ? 1 : 0;

        // Extras are put after the fields are serialised, so an extra with the same key as a field
        // replaces it.
        JSONObject deviceJsonObj = super.marshal();
        for (ExtraDeviceInfoCallback extraDeviceInfoCallback : extDeviceInfoList) {
            // CopyOnWriteArrayList accepts null, so null registrations are skipped here.
            if (extraDeviceInfoCallback == null) continue;
            try {
                Map<String, Serializable> sourceMap = extraDeviceInfoCallback.getExtraInfo();
                if (!EmptyUtils.isEmpty(sourceMap)) {
                    for (String key : sourceMap.keySet()) {
                        Serializable value = sourceMap.get(key);
                        // Only strings, numbers and booleans are kept. For example, {a:"x", b:3,
                        // c:list} adds a and b and drops c. Null values fail every instanceof
                        // check and are skipped.
                        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                            deviceJsonObj.put(key, value);
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                ErrorReporter.report(this, "exp_Device_marshal", e);
            }
        }
        return deviceJsonObj;
    }

    /**
     * Extra device info must be dispatched to this interface
     */
    public static void putExtraDeviceInfoCallback(ExtraDeviceInfoCallback extraDeviceInfoCallback) {
        // Every marshal on any Device calls each registered callback from now on.
        extDeviceInfoList.add(extraDeviceInfoCallback);
    }

    public interface ExtraDeviceInfoCallback {
        /**
         * Use this Interface, please pay attention to permissions and compatibility issues.
         */
        Map<String, Serializable> getExtraInfo();
    }
}
