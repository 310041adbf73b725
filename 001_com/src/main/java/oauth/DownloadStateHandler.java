/*
 * Persists one access token per provider name in a private preferences file, keyed by the name
 * plus a suffix, so the name "x" maps to "x_token" and "x_expiresTime". Only the access token and
 * its expiry are written, and loadToken rebuilds a token without a refresh token.
 */
package oauth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class DownloadStateHandler {
	private static final String PREFS_NAME = "Auth2_Token";
	private static final String TOKEN_SUFFIX = "_token";
	private static final String EXPIRES_SUFFIX = "_expiresTime";
	@SuppressLint("ApplySharedPref")
	public static void saveToken(Context context, String oauthName, AccessToken token) {
		SharedPreferences.Editor preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE).edit();
		preferences.putString(oauthName + TOKEN_SUFFIX, token.getAccessToken());
		preferences.putLong(oauthName + EXPIRES_SUFFIX, token.getExpiresAt());
		// commit writes synchronously, so a loadToken call right afterwards sees the new values.
		preferences.commit();
	}
	public static AccessToken loadToken(Context context, String oauthName) {
		SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		String token = preferences.getString(oauthName + TOKEN_SUFFIX, "");
		long expire = preferences.getLong(oauthName + EXPIRES_SUFFIX, 0L);
		AccessToken accessToken = null;
		// With no stored token, null is returned even if an expiry is stored.
		if (!TextUtils.isEmpty(token)) {
			accessToken = new AccessToken(token);
			accessToken.setExpiresAt(expire);
		}
		return accessToken;
	}
}
