/*
 * Lets other apps obtain an auth token for an app id through a bound service. Each binder call
 * first finds the caller's package from the Binder calling pid, or from the uid as a fallback, and
 * then looks up that package's signature; if either lookup gives null, the call returns false or
 * null. Token requests start AuthorActivity in a new task and block the binder thread on the
 * shared authLock until it is notified. The outcome is then read from the static authSucceeded
 * flag and from tokenCache, keyed by app id. authByToken can skip the activity by using a
 * per-app-id JSON record in the "auth" shared preferences, and it writes a fresh valid token back
 * there.
 */
package com.torbedor.iReader.account;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.account.Login.ui.AuthorActivity;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

public class AccountService extends Service {

    /**
     * getUserAuth requires the caller's package signature to equal this exact string before it
     * fetches anything.
     */
    private static final String USER_AUTH_SIGN = "7934ddf98821f51128f8cdeda3171277";

    /**
     * getTorbedorUID requires the caller's package signature to equal this exact string before it
     * returns the user name.
     */
    private static final String TORBEDOR_UID_SIGN = "669f6cf679b3865988a6eb4173d0b909";

    /**
     * The binder reads this only after being woken on authLock, and consults tokenCache only when
     * it is true. Whoever notifies must therefore set it and fill tokenCache first.
     */
    public static boolean authSucceeded;

    /**
     * authByCode and authByToken wait on this monitor after starting AuthorActivity. They resume
     * only when something calls notify on this object or the thread is interrupted.
     */
    public static Object authLock = new Object();

    private static final String AUTH_PREFS = "auth";

    /**
     * Holds results from the auth flow, keyed by app id. Entries are copied field by field into
     * the caller's AuthToken, so the caller never holds the cached object.
     */
    public static ArrayMap<String, AuthToken> tokenCache = new ArrayMap<String, AuthToken>();

    /**
     * Every public method is synchronized on this single stub. While an auth call waits on
     * authLock it still holds the stub's monitor, so other calls to this service queue behind it.
     */
    private final IAccountProvider.Stub binder = new IAccountProvider.Stub() {
        // Sent to AuthorActivity as "showLogin". One stub serves all callers, so a change through
        // enbaleShowLogin affects every later request.
        private boolean mShowLogin = true;

        // Relies on Binder.getCallingPid, so it only identifies the caller while an incoming
        // transaction is being handled. The uid fallback runs on API 21 and above.
        private final String getCallingPackageName() {

            int pid = Binder.getCallingPid();
            String packageName = Util.getPackageNameByPid(AccountService.this, pid);
            if(packageName == null && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                int uid = Binder.getCallingUid();
                packageName = Util.getPackageNameByUidForZyGame(AccountService.this, uid);
            }
            return packageName;
        }

        // Fills token and returns true only when the stored record matches in four ways: the uid
        // equals the current account's sign for appId, the name and sign equal the caller's, and
        // the expiry has not passed. A missing key or bad JSON makes it return false.
        private final boolean readTokenFromCache(String appId, String packageName, String packageSignature, final AuthToken token) {

            try {
                SharedPreferences settings = AccountService.this.getApplicationContext().getSharedPreferences(AUTH_PREFS, Context.MODE_PRIVATE);
                String value = settings.getString(appId, null);
                // Computed per call, so a record saved while another account was active no longer
                // matches and is ignored.
                String _uid = Account.getInstance().getMd5Sign(appId);
                if(!TextUtils.isEmpty(value)) {
                    JSONObject json = new JSONObject(value);
                    String uid = json.getString(TokenKeys.KEY_UID);
                    String name = json.getString(TokenKeys.KEY_NAME);
                    String sign = json.getString(TokenKeys.KEY_SIGN);
                    String authToken = json.getString(TokenKeys.KEY_TOKEN);
                    long expires = json.getLong(TokenKeys.KEY_EXPIRES);

                    if(_uid.equals(uid) && packageName.equals(name) && packageSignature.equals(sign) && expires >= System.currentTimeMillis()) {
                        token.setUid(uid);
                        token.setToken(authToken);
                        // Turns absolute milliseconds into remaining seconds. For example, a
                        // stored expiry of now + 90000 ms gives 90.
                        token.setExpires((expires - System.currentTimeMillis()) / 1000L);
                        return true;
                    }
                }
            }catch (Exception e){

            }


            return false;
        }

        // Overwrites any earlier record for the same appId. It returns false if any step throws,
        // and authByToken ignores that result.
        private final boolean writeTokenToCache(String appId, String packageName, String packageSignature, final AuthToken token) {

            try {
                SharedPreferences settings = AccountService.this.getApplicationContext().getSharedPreferences(AUTH_PREFS, Context.MODE_PRIVATE);
                JSONObject json = new JSONObject();
                json.put(TokenKeys.KEY_NAME, packageName);
                json.put(TokenKeys.KEY_SIGN, packageSignature);
                json.put(TokenKeys.KEY_UID, token.getUid());
                json.put(TokenKeys.KEY_TOKEN, token.getToken());

                long now = System.currentTimeMillis();
                // Turns relative seconds into an absolute time in milliseconds. For example, 3600
                // s at now = 1000000 ms stores 4600000.
                json.put(TokenKeys.KEY_EXPIRES, now+token.getExpires() * 1000L);

                Util.setSetting(settings, appId, json.toString());

                return true;
            } catch (Exception e){

            }


            return false;
        }



        @Override
        public synchronized boolean authByCode(String appId, final AuthToken token) throws RemoteException {
            String packageName = getCallingPackageName();

            if(packageName == null)
                return false;

            String packageSignature = Util.getPackageSignatureByPackageName(AccountService.this, packageName);

            if(packageSignature == null)
                return false;

            Intent authIntent = new Intent(AccountService.this, AuthorActivity.class);
            // The service is not an activity context, so this flag is needed to start an activity
            // from it.
            authIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            authIntent.putExtra("appId", appId);
            authIntent.putExtra("packageSign", packageSignature);
            authIntent.putExtra("packageName", packageName);
            authIntent.putExtra("showLogin", mShowLogin);
            authIntent.putExtra("authFlag", 0);
            AccountService.this.startActivity(authIntent);

            // block until the auth activity reports a result
            synchronized (AccountService.authLock) {
                try {
                    // Releases authLock while waiting, but not the stub's monitor.
                    AccountService.authLock.wait();
                    if(AccountService.authSucceeded) {
                        AuthToken _token = AccountService.tokenCache.get(appId);
                        if(_token != null && _token.isValid()) {
                            token.setUid(_token.getUid());
                            token.setToken(_token.getToken());
                            token.setExpires(_token.getExpires());
                            token.setErrorCode(_token.getErrorCode());
                        } else if(_token != null) {
                            token.setErrorCode(_token.getErrorCode());
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return token.isValid();
        }

        @Override
        public synchronized boolean authByToken(String appId, boolean force, final AuthToken token) throws RemoteException {
            String packageName = getCallingPackageName();

            if(packageName == null)
                return false;

            String packageSignature = Util.getPackageSignatureByPackageName(AccountService.this, packageName);

            if(packageSignature == null)
                return false;

            if(!force && readTokenFromCache(appId, packageName, packageSignature, token))
                return true;


            Intent authIntent = new Intent(AccountService.this, AuthorActivity.class);
            authIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            authIntent.putExtra("appId", appId);
            authIntent.putExtra("packageSign", packageSignature);
            authIntent.putExtra("packageName", packageName);
            authIntent.putExtra("showLogin", mShowLogin);
            authIntent.putExtra("authFlag", 1);
            AccountService.this.startActivity(authIntent);

            // block until the auth activity reports a result
            synchronized (AccountService.authLock) {
                try {
                    AccountService.authLock.wait();
                    if(AccountService.authSucceeded) {
                        AuthToken _token = AccountService.tokenCache.get(appId);
                        if(_token != null && _token.isValid()) {
                            token.setUid(_token.getUid());
                            token.setToken(_token.getToken());
                            token.setExpires(_token.getExpires());
                            token.setErrorCode(_token.getErrorCode());
                        } else if(_token != null) {
                            token.setErrorCode(_token.getErrorCode());
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Only valid tokens are saved, and later non-forced calls reuse them until they
            // expire.
            if(token.isValid())
                writeTokenToCache(appId, packageName, packageSignature, token);

            return token.isValid();
        }

        @Override
        public synchronized void enbaleShowLogin(boolean enbale) throws RemoteException {
            mShowLogin = enbale;
        }

        @Override
        public synchronized String getUID(String appId) throws RemoteException {
            return Account.getInstance().getMd5Sign(appId);
        }

        @Override
        public synchronized String getUserAuth(String appId) throws RemoteException {
            String packageName = getCallingPackageName();

            if(packageName == null)
                return null;

            String packageSignature = Util.getPackageSignatureByPackageName(AccountService.this, packageName);

            if(packageSignature == null)
                return null;

            if(!USER_AUTH_SIGN.equals(packageSignature))
                return null;

            return new AuthOpenCodeFetcher().fetchAuthCode(appId, packageName, packageSignature);

        }

        @Override
        public synchronized String getTorbedorUID(String appId) throws RemoteException {
            String packageName = getCallingPackageName();

            if(packageName == null)
                return null;

            String packageSignature = Util.getPackageSignatureByPackageName(AccountService.this, packageName);

            if(packageSignature == null)
                return null;

            if(!TORBEDOR_UID_SIGN.equals(packageSignature))
                return null;

            return Account.getInstance().getUserName();

        }

        // Both the cache read and the cache write use these JSON field names. Renaming one would
        // make records already stored unreadable, and the affected apps would fall back to the
        // activity.
        class TokenKeys {

            public static final String KEY_NAME = "name";

            public static final String KEY_SIGN = "sign";

            public static final String KEY_UID = "uid";

            public static final String KEY_TOKEN = "token";

            public static final String KEY_EXPIRES = "expires";
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
