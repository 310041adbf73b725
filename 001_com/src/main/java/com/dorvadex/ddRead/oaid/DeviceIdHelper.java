/*
 * Fetches an OAID-style device identifier through whichever vendor mechanism the caller picks,
 * using one Context held by a lazily created singleton. The get* methods work synchronously: they
 * read a content provider, call a hidden framework method or class by reflection, or ask the HMS
 * identifier client, and they fall back to an empty string when the mechanism is missing or
 * throws. The request* methods build an explicit or package-scoped service Intent and pass it to
 * ServiceBinder.bindAndQuery, together with a label and a lambda that turns the bound IBinder into
 * an identifier; the result then reaches the OaidCallback. Only requestOppoOaid also needs the
 * app's signing-certificate fingerprint, which queryOaidWithSignature computes.
 */
package com.dorvadex.ddRead.oaid;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.android.creator.IdsSupplier;
import com.asus.msa.SupplementaryDID.IDidAidlInterface;
import com.coolpad.deviceidsupport.IDeviceIdManager;
import com.heytap.openid.IOpenID;
import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.dorvadex.ddRead.aidl.AdIdInterface;
import com.samsung.android.deviceidservice.IDeviceIdService;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.LOG;
import com.zui.deviceidservice.IDeviceidInterface;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceIdHelper {

    /**
     * Prefix passed to LOG.I in every catch block below.
     */
    public static final String LOG_TAG = "GetChannelOAIDUtil-";

    /**
     * Labels for the vendor paths. OPPO and GOOGLE_FRAMEWORK are passed to bindAndQuery by
     * reference, but the other request methods pass equal string literals inline, so editing a
     * constant here does not change those calls.
     */
    public static final String OPPO = "OPPO";
    public static final String LENOVO = "联想";
    public static final String ASUS = "华硕";
    public static final String SAMSUNG = "三星";
    public static final String COOLPAD = "酷派";
    public static final String CREATOR = "卓易";
    public static final String HUAWEI = "华为";
    public static final String XIAOMI = "小米";
    public static final String VIVO = "vivo";
    public static final String NUBIA = "Nubia";
    public static final String MEIZU = "魅族";
    public static final String COOLPAD_ALIAS = "酷赛";
    public static final String GOOGLE_FRAMEWORK = "谷歌框架";

    /**
     * Created on the first getInstance call, which keeps the Context given then; the argument to
     * every later call is ignored.
     */
    private static DeviceIdHelper instance;

    /**
     * May be null if the first caller passed null, which is why most methods start with a null
     * check; getHuaweiOaid uses the application instance instead.
     */
    private final Context context;

    // ---------- 单例 ----------

    private DeviceIdHelper(Context context) {
        this.context = context;
    }

    public static DeviceIdHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceIdHelper(context);
        }
        return instance;
    }

    // ---------- OUID 通用查询 ----------

    private String queryOuid(IBinder binder, String packageName, String signature) {
        // AIDL asInterface yields null for a null binder, which turns into an empty result rather
        // than an exception.
        IOpenID openId = IOpenID.Stub.asInterface(binder);
        return (openId != null) ? openId.getSerID(packageName, signature, "OUID") : "";
    }

    /**
     * 从签名信息中计算签名指纹并查询 OAID。
     */
    private String queryOaidWithSignature(IBinder binder)
            throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        if (context == null) return "";

        String packageName = context.getPackageName();
        // Only the first signature in the package info is hashed, so an app with several signers
        // is fingerprinted by whichever one the framework lists first.
        Signature sig = context.getPackageManager()
                .getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                .signatures[0];
        byte[] sigBytes = sig.toByteArray();
        byte[] sha1 = MessageDigest.getInstance("SHA1").digest(sigBytes);

        StringBuilder hex = new StringBuilder();
        for (byte b : sha1) {
            // OR-ing with 0x100 forces exactly three hex digits, and substring(1, 3) keeps the low
            // two, which preserves leading zeros. For example, byte 0x0A becomes 0x10A, then
            // "10a", then "0a"; byte -1 becomes 0x1FF, then "1ff", then "ff". The 20-byte SHA-1
            // therefore yields 40 lowercase hex characters.
            hex.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
        }
        return queryOuid(binder, packageName, hex.toString());
    }

    // ---------- Meizu ----------

    public String getMeizuOaid() {
        if (context == null) return "";
        Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
        try {
            // The provider is queried with a null selection but a one-element selection-args
            // array, and the identifier is read from the "value" column of the first row. An empty
            // cursor or a missing column makes getString throw, and the catch turns that into an
            // empty string.
            Cursor cursor = context.getContentResolver().query(uri, null, null, new String[]{"oaid"}, null);
            if (cursor != null) {
                cursor.moveToFirst();
                return cursor.getString(cursor.getColumnIndex("value"));
            }
        } catch (Exception e) {
            LOG.I(LOG_TAG, "Meizu OAID获取异常: " + e.getMessage());
        }
        return "";
    }

    // ---------- Asus ----------

    public void fetchAsusOaid(OaidCallback callback) {
        if (context == null || callback == null) return;
        Intent intent = new Intent("com.asus.msa.action.ACCESS_DID");
        intent.setComponent(new ComponentName(
                "com.asus.msa.SupplementaryDID",
                "com.asus.msa.SupplementaryDID.SupplementaryDIDService"));
        // The lambda runs with the service binder once it is bound; its return value is what
        // bindAndQuery hands to the callback.
        ServiceBinder.bindAndQuery(context, "华硕", intent, callback, binder -> {
            IDidAidlInterface asus = IDidAidlInterface.Stub.asInterface(binder);
            return (asus != null) ? asus.getOAID() : "";
        });
    }

    // 通过 KeyguardManager 的隐藏方法 obtainOaid 获取
    public String getKeyguardOaid() {
        if (context == null) return "";
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (km == null) return "";
        try {
            // getDeclaredMethod looks only at methods declared on the manager's runtime class. On
            // devices without this hidden method it throws NoSuchMethodException, so the result is
            // empty.
            Method m = km.getClass().getDeclaredMethod("obtainOaid");
            Object ret = m.invoke(km);
            return (ret != null) ? ret.toString() : "";
        } catch (Exception e) {
            LOG.I(LOG_TAG, "获取酷赛手机 OAID获取异常: " + e.getMessage());
            return "";
        }
    }

    // ---------- Coolpad ----------

    public void requestCoolpadOaid(OaidCallback callback) {
        if (context == null || callback == null) return;
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(
                "com.coolpad.deviceidsupport",
                "com.coolpad.deviceidsupport.DeviceIdService"));
        ServiceBinder.bindAndQuery(context, "酷派", intent, callback, binder -> {
            IDeviceIdManager coolpad = IDeviceIdManager.Stub.asInterface(binder);
            // This service takes the caller's own package name as its argument.
            return (coolpad != null) ? coolpad.getOAID(context.getPackageName()) : "";
        });
    }

    // ---------- Creator ----------

    public void requestCreatorOaid(OaidCallback callback) {
        if (context == null || callback == null) return;
        Intent intent = new Intent("android.service.action.msa");
        // The action alone is implicit; restricting it to one package makes the bind resolve only
        // to that package's service.
        intent.setPackage("com.android.creator");
        ServiceBinder.bindAndQuery(context, "卓易", intent, callback, binder -> {
            IdsSupplier creator = IdsSupplier.Stub.asInterface(binder);
            return (creator != null) ? creator.getOAID() : "";
        });
    }

    // ---------- Huawei ----------

    public String getHuaweiOaid() {
        try {
            // Uses the application instance rather than the helper's context, so this path works
            // even when the stored context is null.
            if (AdvertisingIdClient.isAdvertisingIdAvailable(IreaderApplication.getInstance())) {
                AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(IreaderApplication.getInstance());
                return (idInfo != null) ? idInfo.getId() : "";
            }
        } catch (Exception e) {
            LOG.I(LOG_TAG, "Huawei OAID获取异常: " + e.getMessage());
        }
        return "";
    }

    // ---------- Google (通过谷歌框架获取) ----------

    public void requestGoogleOaid(OaidCallback callback) {
        if (context == null || callback == null) return;
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        // Binds the Google Play services advertising-ID service by action within its package;
        // AdIdInterface is the local proxy whose getId returns the identifier.
        intent.setPackage("com.google.android.gms");
        ServiceBinder.bindAndQuery(context, GOOGLE_FRAMEWORK, intent, callback, binder -> {
            AdIdInterface service = AdIdInterface.Stub.asInterface(binder);
            return (service != null) ? service.getId() : "";
        });
    }

    // ---------- Lenovo ----------

    public void requestLenovoOaid(OaidCallback callback) {
        if (context == null || callback == null) return;
        Intent intent = new Intent();
        intent.setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");
        ServiceBinder.bindAndQuery(context, "联想", intent, callback, binder -> {
            IDeviceidInterface lenovo = IDeviceidInterface.Stub.asInterface(binder);
            return (lenovo != null) ? lenovo.getOAID() : "";
        });
    }

    // ---------- Nubia ----------

    public String getNubiaOaid() {
        if (context == null) return "";

        try {
            Uri uri = Uri.parse("content://cn.nubia.identity/identity");
            ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);
            if (client == null) return "";
            // This provider exposes the identifier through a call method rather than a query; the
            // returned Bundle carries a status code and the id.
            Bundle bundle = client.call("getOAID", null, null);
            // ContentProviderClient.close exists only from API 24, so older releases use release
            // for the same cleanup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                client.close();
            } else {
                client.release();
            }
            // A missing code defaults to -1, so only an explicit 0 returns the id. A null Bundle
            // throws here and is caught, which gives an empty string.
            int code = bundle.getInt("code", -1);
            return (code == 0) ? bundle.getString("id") : "";
        } catch (Exception e) {
            LOG.I(LOG_TAG, "Nubia OAID获取异常: " + e.getMessage());
        }
        return "";
    }

    // ---------- Oppo ----------

    public void requestOppoOaid(OaidCallback callback) {
        if (context == null || callback == null) return;
        Intent intent = new Intent("action.com.heytap.openid.OPEN_ID_SERVICE");
        intent.setComponent(new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService"));
        ServiceBinder.bindAndQuery(context, OPPO, intent, callback, binder -> {
            try {
                // Unlike the other services, this one needs the package name and the signing
                // fingerprint. Lookup and hashing exceptions are caught inside the lambda, so a
                // failure still reports an empty string.
                return queryOaidWithSignature(binder);
            } catch (Exception e) {
                LOG.I(LOG_TAG, "Oppo OAID获取异常: " + e.getMessage());
                return "";
            }
        });
    }

    // ---------- Samsung ----------

    public void requestSamsungOaid(OaidCallback callback) {
        if (context == null || callback == null) return;
        Intent intent = new Intent();
        intent.setClassName(
                "com.samsung.android.deviceidservice",
                "com.samsung.android.deviceidservice.DeviceIdService");
        ServiceBinder.bindAndQuery(context, "三星", intent, callback, binder -> {
            IDeviceIdService samsung = IDeviceIdService.Stub.asInterface(binder);
            return (samsung != null) ? samsung.getOAID() : "";
        });
    }

    // ---------- Vivo ----------

    public String getVivoOaid() {
        if (context == null) return "";
        // The URI path selects the identifier type, so no selection arguments are needed; the
        // first row's "value" column is read as in getMeizuOaid.
        Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
        try {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                return cursor.getString(cursor.getColumnIndex("value"));
            }
        } catch (Exception e) {
            LOG.I(LOG_TAG, "Vivo OAID获取异常: " + e.getMessage());
        }
        return "";
    }

    // ---------- Xiaomi ----------

    public String getXiaomiOaid() {
        if (context == null) return "";
        try {
            // The implementation class is loaded by name; where it does not exist, Class.forName
            // throws and the method returns an empty string.
            Class<?> clazz = Class.forName("com.android.id.impl.IdProviderImpl");
            // The class is created with its no-arg constructor, then getOAID(Context) is invoked
            // reflectively; the result is cast directly and may be null.
            Object instance = clazz.newInstance();
            Method m = clazz.getMethod("getOAID", Context.class);
            return (String) m.invoke(instance, context);
        } catch (Exception e) {
            LOG.I(LOG_TAG, "Xiaomi OAID获取异常: " + e.getMessage());
            return "";
        }
    }
}
