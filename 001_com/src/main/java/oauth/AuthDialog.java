/*
 * Shows the authorization page in a full-size WebView inside a title-less dialog and watches
 * navigation for the redirect URI. The constructor needs a non-empty redirectBase, builds the
 * window layout first and then the WebView that goes into it. When a page starting with
 * redirectBase begins loading, the dialog closes and the query and fragment parameters of that URL
 * reach the listener as onComplete, or as onError when an "error" parameter is present; a load
 * error also closes the dialog and reports onError.
 */
package oauth;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;

public class AuthDialog extends Dialog implements View.OnTouchListener {
	private WebView webView;
	private RelativeLayout contentLayout;
	private OAuthListener listener;
	private String url;
	private String redirectBase;
	class AuthWebViewClient extends WebViewClient {
		/**
		 * Set on the first matching redirect, so later matching loads fall through to normal
		 * handling instead of reporting the result again.
		 */
		private boolean redirected = false;
		private AuthWebViewClient() {
		}
		@Override public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The view starts INVISIBLE and is shown only once a page has finished loading.
			webView.setVisibility(View.VISIBLE);
		}
		@Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (url.startsWith(redirectBase) && !redirected) {
				redirected = true; // 防止webView一直重定向
				AuthDialog.this.dismiss();
				handleRedirect(view, url);
				// Loading stops so the redirect target itself is never displayed.
				view.stopLoading();
				return;
			}
			super.onPageStarted(view, url, favicon);
		}
		@Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			AuthDialog.this.dismiss();
			if (listener != null) {
				listener.onError();
			}
		}
	}
	public AuthDialog(Context context, String url, String redirectBase, OAuthListener listener) {
		super(context);
		this.listener = listener;
		this.url = url;
		this.redirectBase = redirectBase;
		if (TextUtils.isEmpty(redirectBase)) {
			// The fields are already assigned when this throws, but the window and WebView have
			// not been set up.
			throw new IllegalArgumentException("redirectBase empty");
		}
		// setupWindow must run first because it creates contentLayout, which setupWebView adds the
		// WebView to.
		setupWindow(context);
		setupWebView(context);
	}
	private void handleRedirect(WebView view, String url) {
		Bundle bundle = UrlParser.parseUrl(url);
		// Any value for "error", even an empty one, counts as failure; only its absence leads to
		// onComplete with the whole parsed bundle.
		String error = bundle.getString(OAuthParams.ERROR);
		if (listener != null) {
			if (error == null) {
				listener.onComplete(bundle);
			} else {
				listener.onError();
			}
		}
	}
	private void setupWebView(Context context) {
		webView = new WebView(context);
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);
		webView.setWebViewClient(new AuthWebViewClient());
		webView.loadUrl(url);
		SensorsDataAutoTrackHelper.loadUrl2(webView, url);
		webView.requestFocus();
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setVisibility(View.INVISIBLE);
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		webView.getSettings().setSavePassword(false);
		contentLayout.addView(webView);
	}
	private void setupWindow(Context context) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		contentLayout = new RelativeLayout(getContext());
		addContentView(contentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
	@Override public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	@Override
	public void onBackPressed() {
		// Back steps through the WebView's page history before it closes the dialog.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
