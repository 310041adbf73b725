/*
 * Runs the OAuth authorization-code flow; subclasses supply the authorize and token endpoint URLs,
 * and callers set client id, secret and redirect URI before starting. authorize stores the
 * listener and opens an AuthDialog on a URL carrying client_id, response_type=code, redirect_uri
 * and a fresh random state. When the dialog returns a code whose state matches, requestToken posts
 * the code and credentials to the token URL and turns the reply into an AccessToken. Results reach
 * the listener through a Handler, so the listener runs on the thread that first called authorize.
 */
package oauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.security.SecureRandom;
import java.util.HashMap;

public abstract class OAuthAuthorizer {
	static final int MSG_ERROR = 0;
	static final int MSG_SUCCESS = 1;
	protected String clientId;
	protected String clientSecret;
	protected String redirectUri;
	/**
	 * Created lazily by authorize with the no-argument constructor, so it is bound to the Looper
	 * of that caller's thread and reused afterwards.
	 */
	Handler handler;
	OAuthListener listener;
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The listener field is read when the message is handled, so a later authorize
				// call with a new listener receives results still pending from an earlier request.
				OAuthListener callback;
				switch (msg.what) {
					case MSG_SUCCESS:
						callback = listener;
						if (callback != null) {
							Bundle bundle = msg.getData();
							callback.onComplete(bundle);
						}
						break;
					case MSG_ERROR:
						callback = listener;
						if (callback != null) {
							callback.onError();
						}
						break;
				}

			}
		};
	}
	public void authorize(Activity activity, OAuthListener listener) {
		this.listener = listener;
		if (handler == null) {
			initHandler();
		}
		authorizeInWebView(activity, new ParamList());
	}
	protected void requestToken(final String code) {
		ParamList request = new ParamList();
		request.add(OAuthParams.CLIENT_ID, clientId);
		request.add(OAuthParams.CLIENT_SECRET, clientSecret);
		request.add(OAuthParams.GRANT_TYPE, OAuthParams.AUTHORIZATION_CODE);
		request.add(OAuthParams.AUTH_CODE, code);
		// All five parameters are appended to the token URL's query string rather than sent as a
		// form body.
		request.add(OAuthParams.REDIRECT_URI, redirectUri);
		HttpsChannel httpsChannel = new HttpsChannel(new OnHttpsEventListener() {

			@Override public void onHttpEvent(int eventType, Object param) {
				// 0: request failed, 5: response content received
				switch (eventType) {
					case 0:
						handler.sendEmptyMessage(MSG_ERROR);
						break;
					case 5:
						String json = (String) param;
						AccessToken accessToken = AccessToken.fromJson(json);
						// A reply that is not JSON or lacks access_token ends in onError rather
						// than onComplete.
						if (accessToken != null && accessToken.isValid()) {
							Bundle data = AccessToken.toBundle(accessToken);
							Message message = new Message();
							message.what = MSG_SUCCESS;
							message.setData(data);
							handler.sendMessage(message);
						} else {
							handler.sendEmptyMessage(MSG_ERROR);
						}
						break;
					default:
						break;
				}
			}
		});
		httpsChannel.onPost(request.appendTo(getAccessUrl()), new HashMap<>());
	}
	public String getRedirectUri() {
		return redirectUri;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}
	public void setRedirectUri(String redirectUri) {
		this.redirectUri = redirectUri;
	}
	private static String newState() {
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		StringBuilder builder = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Each byte becomes two lowercase hex digits, e.g. byte -1 masks to 255 and gives
			// "ff", so 16 bytes make a 32-character state.
			builder.append(String.format("%02x", b & 0xff));
		}
		return builder.toString();
	}
	protected void authorizeInWebView(Context context, ParamList request) {
		final String state = newState();
		request.add(OAuthParams.CLIENT_ID, clientId);
		request.add(OAuthParams.RESPONSE_TYPE, OAuthParams.CODE);
		request.add(OAuthParams.REDIRECT_URI, redirectUri);
		request.add(OAuthParams.STATE, state);
		String url = request.appendTo(getAuthorizeUrl());
		AuthDialog dialog = new AuthDialog(context, url, getRedirectUri(), new OAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				// When the redirect carries no code, neither onComplete nor onError is passed on.
				String authCode = values.getString("code");
				if (!TextUtils.isEmpty(authCode)) {
					// The redirect's state must equal the one generated for this request;
					// otherwise the result is reported as an error and no token is requested.
					if (state.equals(values.getString(OAuthParams.STATE))) {
						requestToken(authCode);
					} else {
						listener.onError();
					}
				}
			}

			@Override
			public void onCancel() {
				listener.onCancel();
			}

			@Override
			public void onError() {
				listener.onError();
			}
		});
		dialog.show();
	}
	protected abstract String getAccessUrl();
	protected abstract String getAuthorizeUrl();
}
