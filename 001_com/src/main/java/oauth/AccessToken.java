/*
 * Holds an OAuth access token, refresh token and absolute expiry time, and converts it from a
 * token-endpoint JSON reply and to or from a Bundle. toBundle writes the expiry as milliseconds
 * since the epoch under the "expires_in" key, and fromBundle reads that key back through
 * setExpiresAt, so a token survives the round trip; fromJson instead treats "expires_in" as a
 * lifetime in seconds.
 */
package oauth;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken {
	private String accessToken = "";
	private String refreshToken = "";
	/**
	 * Absolute time in milliseconds; 0 means no expiry was given.
	 */
	private long expiresAt = 0;
	public static AccessToken fromJson(String result) {
		AccessToken accessToken = null;
		// Input without a '{' yields null without any parsing, and input that has one but is not
		// valid JSON also yields null.
		if (result != null && result.indexOf("{") >= 0) {
			try {
				accessToken = new AccessToken();
				JSONObject jsonObject = new JSONObject(result);
				// optString returns "" for a missing key, so a reply without access_token produces
				// a token that isValid rejects.
				String token = jsonObject.optString("access_token");
				String refreshToken = jsonObject.optString("refresh_token");
				String expire = jsonObject.optString("expires_in");
				accessToken.setAccessToken(token);
				if (!TextUtils.isEmpty(refreshToken)) {
					accessToken.setRefreshToken(refreshToken);
				}
				if (!TextUtils.isEmpty(expire)) {
					accessToken.setExpiresIn(expire);
				}
			} catch (JSONException e) {
				return null;
			}
		}
		return accessToken;
	}
	public static AccessToken fromBundle(Bundle bundle) {
		AccessToken accessToken = null;
		if (bundle != null) {
			String token = bundle.getString("access_token");
			String refreshToken = bundle.getString("refresh_token");
			long expire = bundle.getLong("expires_in");
			if (!TextUtils.isEmpty(token)) {
				accessToken = new AccessToken(token);
				if (!TextUtils.isEmpty(refreshToken)) {
					accessToken.setRefreshToken(refreshToken);
				}
				// A stored expiry of 0, which is also what getLong returns for a missing key,
				// leaves expiresAt at 0.
				if (expire != 0) {
					accessToken.setExpiresAt(expire);
				}
			}
		}
		return accessToken;
	}
	public static Bundle toBundle(AccessToken accessToken) {
		Bundle bundle = new Bundle();
		bundle.putString(OAuthParams.ACCESS_TOKEN, accessToken.getAccessToken());
		bundle.putString(OAuthParams.REFRESH_TOKEN, accessToken.getRefreshToken());
		bundle.putLong(OAuthParams.EXPIRES_IN, accessToken.getExpiresAt());
		return bundle;
	}
	private AccessToken() {

	}
	public AccessToken(String token) {
		this.accessToken = token;
	}
	public long getExpiresAt() {
		return expiresAt;
	}
	public String getRefreshToken() {
		return refreshToken;
	}
	public String getAccessToken() {
		return accessToken;
	}
	public boolean isValid() {
		return !TextUtils.isEmpty(accessToken);
	}
	public void setExpiresAt(long expiresAt) {
		this.expiresAt = expiresAt;
	}
	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	// expires is a lifetime in seconds; stored as an absolute time in milliseconds
	public void setExpiresIn(String expires) {
		if (expires != null && !expires.equals("0")) {
			try {
				// For example "3600" adds 3,600,000 ms to the current time; "0" or a non-numeric
				// value leaves expiresAt unchanged.
				setExpiresAt(System.currentTimeMillis() + Long.parseLong(expires) * 1000L);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}
}
