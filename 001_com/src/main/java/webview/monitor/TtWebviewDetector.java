/*
 * Yes-or-no check on a WebView; the data cache uses it to label a new page "ttweb" instead of
 * "web".
 */
package webview.monitor;

import android.webkit.WebView;

public interface TtWebviewDetector {
    boolean isTtWebview(WebView webView);
}
