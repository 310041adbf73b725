/*
 * Title-less activity that exists only to ask for runtime permissions on behalf of code that has
 * no activity at hand. startPermissionRequest launches it in a new task with the permissions,
 * request code and explain-message id as extras. onResume hands these to PermissionUtils, and
 * onRequestPermissionsResult passes the grant results back to PermissionUtils, returns them as the
 * activity result and closes. The requestCode field is the shared state: NO_REQUEST_CODE means no
 * request is in flight, the value survives recreation through the saved state, and onDestroy uses
 * it to drop an unanswered callback.
 */
package com.torbedor.iReader.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.Util;

import app.eyecare.PermissionUtils;
import reader.statusbar.StatusBarUtil;

/**
 * 申请运行时权限的中转界面
 */
@SuppressLint("NewApi")
public class PermissionActivity extends Activity {
    private static final String TAG = "PermissionActivity";
    private static final String PERMISSIONS_EXTRA = "requested_permissions";
    private static final String REQUEST_CODE_EXTRA = "request_code";
    private static final String EXPLAIN_MESSAGE_EXTRA = "explain_message";

    private static final int NO_REQUEST_CODE = -1; // Arbitrary dummy value.

    private int requestCode = -1;

    /**
     * Starts from the application context, so FLAG_ACTIVITY_NEW_TASK is required for Android to
     * allow the launch outside an activity.
     */
    public static void startPermissionRequest(final int requestCode,
                                              final int explainMessage, final String... permissions) {
        final Context context = IreaderApplication.getInstance().getApplicationContext();
        final Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(PERMISSIONS_EXTRA, permissions);
        intent.putExtra(REQUEST_CODE_EXTRA, requestCode);
        intent.putExtra(EXPLAIN_MESSAGE_EXTRA, explainMessage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        Util.overridePendingTransition(this, 0, 0);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.PermissionActivity", "onCreate", true);
        // Requested before any content is set, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        int mode = StatusBarUtil.currentMode;

        // A fresh start leaves NO_REQUEST_CODE so onResume issues the request; a recreated
        // instance restores the in-flight code and does not ask again.
        requestCode = (null != savedInstanceState ?
                savedInstanceState.getInt(REQUEST_CODE_EXTRA, NO_REQUEST_CODE) : NO_REQUEST_CODE);

        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.PermissionActivity", "onCreate", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still pending at destroy has its callback dropped, unless the activity is only
        // recreated for a configuration change and gets the result then. One that already got a
        // result was reset first and keeps nothing.
        if (requestCode != NO_REQUEST_CODE && !isChangingConfigurations()) {
            PermissionUtils.removePendingCallback(requestCode);
        }
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String message = "onRequestPermissionsResult permissions" + permissions + " grantResults:" + grantResults;
        this.requestCode = NO_REQUEST_CODE; // We handled this one so reset to dummy.
        // Uses the parameter, since the field was just reset to NO_REQUEST_CODE.
        PermissionUtils.onRequestPermissionsResult(requestCode, grantResults);
        Intent intent = new Intent();
        // grantResults holds one entry per requested permission, in the order of the permissions
        // array.
        intent.putExtra("grantResult", grantResults);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.PermissionActivity", "onResume", true);
        super.onResume();
        // First see if we have a code we have already checked for.
        final Intent intent = getIntent();
        // Runs on every resume but asks only while no request is in flight, so coming back from
        // the system dialog does not ask a second time. A missing request-code extra reads as 0.
        if (requestCode == NO_REQUEST_CODE && null != intent) {
            final Bundle bundle = intent.getExtras();
            if (null != bundle) {
                final String[] permissions = bundle.getStringArray(PERMISSIONS_EXTRA);
                final int explainMessage = bundle.getInt(EXPLAIN_MESSAGE_EXTRA, 0);
                requestCode = bundle.getInt(REQUEST_CODE_EXTRA);
                PermissionUtils.requestPermissionsIfNeeded(this, permissions, requestCode, explainMessage);
            }

        }
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.PermissionActivity", "onResume", false);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the in-flight code so onCreate can restore it after recreation.
        outState.putInt(REQUEST_CODE_EXTRA, requestCode);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.PermissionActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.PermissionActivity", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.PermissionActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.PermissionActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.PermissionActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
