/*
 * Static debug helpers that write to the Android log or show a short toast, all gated by one
 * process-wide enabled flag. Error and exception messages go to logcat at error level, under the
 * fixed tag or one the caller gives; empty or null text is skipped.
 */
package com.dorbetor.store;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

public class ProxyCacheDebugLog {
  /**
   * Public and mutable, true by default; callers can set it directly or through disableDebug and
   * enableDebug.
   */
  public static boolean enabled = true;
  public static final String TAG = "HttpProxyCacheDebuger";
  public static void disableDebug() {
    enabled = false;
  }
  public static void enableDebug() {
    enabled = true;
  }
  public static boolean isEnabled() {
    return enabled;
  }
  public static void logError(String text) {
    if (enabled) {
      if (!TextUtils.isEmpty(text)) {
        Log.e(TAG, text);
      }
    }
  }
  public static void logInfo(String TAG, String method) {
    if (enabled && method != null) {
      if (!TextUtils.isEmpty(method)) {
      }
    }
  }
  public static void logDebug(String TAG, String method) {
    if (enabled) {
      if (method != null) {
        if (!TextUtils.isEmpty(method)) {
        }
      }
    }
  }
  public static void logInfo(String method) {
    if (enabled) {
      logInfo(TAG, method);
    }
  }
  public static void logDebug(String method) {
   if (enabled) {
     logDebug(TAG, method);
   }
  }
  public static void logError(String tag, String text) {
    if (enabled) {
      if (!TextUtils.isEmpty(text)) {
        Log.e(tag, text);
      }
    }
  }
  public static void logException(String s, Exception e) {
    if (enabled) {
      if (!TextUtils.isEmpty(s)) {
        Log.e(TAG, s);
      }
      // The stack trace is printed even when the message is empty, but not when logging is
      // disabled.
      e.printStackTrace();
    }
  }

  public static void showToast(Activity activity, String msg) {
    if (enabled) {
      if (!TextUtils.isEmpty(msg)) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
      }
    }
  }
}
