/*
 * Shows a full-screen activity holding either a confirm dialog with two buttons or a message-only
 * loading view, depending on the "type" extra. showConfirmDialog stores the caller's callback in a
 * static field and then starts this activity in a new task with "msg" and "type" extras. onCreate
 * builds the matching view. The confirm buttons call the stored callback and finish. onDestroy
 * clears the static callback, the shown flag and the activity reference. Because that state is
 * static, only one dialog and one callback are tracked at a time, and a second showConfirmDialog
 * replaces the pending callback.
 */
package com.ap.android.trunk.sdk.ad.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

/**
 * Action {@link android.app.Activity} for show dialogs.
 */
public class APDialogActivity extends Activity {
    
    
    /**
     * Values sent in the "type" extra; onCreate treats every value other than TYPE_LOADING as a
     * confirm dialog.
     */
    private final static int TYPE_CONFIRM = 0;
    private final static int TYPE_LOADING = 1;

    
    /**
     * Set by showConfirmDialog before launch, read by the button listeners and cleared in
     * onDestroy.
     */
    static DialogCallback callback;
    private static boolean dialogShown;
    private static int dialogType;
    private static Activity currentActivity;
    /**
     * Set by a button just before finish(), so onStop knows the activity is already finishing and
     * does not call finish() again.
     */
    boolean clicked = false;
    
    public interface DialogCallback {
        public void onConfirm();
        public void onCancel();
    }
    
    @Override
    public void onBackPressed() {
        // A loading view cannot be dismissed with back; only finishLoadingDialog or onStop closes
        // it.
        if(dialogType==TYPE_LOADING){
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        CoreUtils.setFullScreenUseStatus(this);
        super.onCreate(savedInstanceState);
        this.currentActivity = this;
        String msg = getIntent().getStringExtra("msg");
        // A missing extra defaults to 0, which is TYPE_CONFIRM.
        dialogType = getIntent().getIntExtra("type", 0);
        View dialogView;
        FrameLayout parentView=new FrameLayout(this);
        parentView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Fully transparent ARGB, so only the inflated dialog view is drawn over whatever is
        // behind.
        parentView.setBackgroundColor(Color.parseColor("#00000000"));
        // Any type other than loading shows the confirm dialog
        if (dialogType != TYPE_LOADING) {
            dialogView = createConfirmView(msg);
        } else {
            dialogView = createLoadingView(msg);
        }
        // The dialog spans the full width, takes its own height and is centred vertically.
        FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity= Gravity.CENTER;
        parentView.addView(dialogView,layoutParams);
        setContentView(parentView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clicked = false;
        // Resetting the static state here makes isDialogShowing return false once the activity is
        // gone.
        dialogShown=false;
        callback=null;
        if(currentActivity!=null){
            currentActivity=null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If the user leaves without tapping a button, for example by pressing home, the activity
        // finishes and neither callback method is called.
        if (!clicked) {
            try {
                finish();
            } catch (Exception ex) {
                LogUtils.w(APDialogActivity.class.getSimpleName(), "", ex);
                CoreUtils.handleExceptions(ex);
            }
        }

    }

    private View createConfirmView(String msg) {
        // The layout and view ids are looked up by resource name at runtime, so the host app must
        // ship resources with these exact names.
        View confirmView = getLayoutInflater().inflate(IdentifierGetter.getLayoutIdentifier(this, "ap_ad_confirm_dialog"), null, false);
        TextView msgView = (TextView) confirmView.findViewById(IdentifierGetter.getIDIdentifier(this, "ap_ad_confirm_dialog_msgView"));
        View cancelView = confirmView.findViewById(IdentifierGetter.getIDIdentifier(this, "ap_ad_confirm_dialog_cancelBtn"));
        View confirmBtn = confirmView.findViewById(IdentifierGetter.getIDIdentifier(this, "ap_ad_confirm_dialog_okBtn"));
        msgView.setText(msg);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The callback may be null if the caller passed none or onDestroy has already
                // cleared it.
                if (callback != null) {
                    callback.onCancel();
                }
                clicked = true;
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (callback != null) {
                    callback.onConfirm();
                }
                clicked = true;
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Set when the view is built in onCreate, not when it actually becomes visible.
        dialogShown=true;
        return confirmView;
    }

    

    

    private static void showLoadingDialog(String msg) {
        Intent intent = new Intent(APCore.getContext(), APDialogActivity.class);
        // The activity is started from the SDK's application context rather than an activity, so
        // Android requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("msg", msg);
        intent.putExtra("type", TYPE_LOADING);
        APCore.getContext().startActivity(intent);
    }

    private View createLoadingView(String msg) {
        View loadingView = getLayoutInflater().inflate(IdentifierGetter.getLayoutIdentifier(this, "ap_ad_loading_dialog"), null, false);
        TextView msgView = (TextView) loadingView.findViewById(IdentifierGetter.getIDIdentifier(this, "ap_ad_loading_dialog_msgView"));
        msgView.setText(msg);
        dialogShown = true;
        return loadingView;
    }

    private static void finishLoadingDialog() {
        // Acts only when the last created dialog was a loading view and it is still marked as
        // shown; a confirm dialog is left open.
        if (dialogType == TYPE_LOADING && dialogShown) {
            currentActivity.finish();
        }
    }

    /**
     * True from view creation in onCreate until onDestroy.
     */
    public static boolean isDialogShowing() {
        return dialogShown;
    }

    public static void showConfirmDialog(String msg, DialogCallback callback1) {
        // Stored before startActivity so the listeners can find it when the new activity's buttons
        // are tapped.
        callback = callback1;
        Intent intent = new Intent(APCore.getContext(), APDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("msg", msg);
        intent.putExtra("type", TYPE_CONFIRM);
        APCore.getContext().startActivity(intent);
    }

    
}
