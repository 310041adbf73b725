package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.CheckDialogListener;
import com.torbedor.iReader.ui.view.PrivacyDialogView;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;

/**
 * The reading page's reminder that the privacy policy is not agreed yet, shown at intervals while
 * the user reads in the limited mode. The right button agrees (the consent setup then runs), the
 * left one leaves it for later. Either way the dialog closes, and the listener is told; when the
 * dialog had paused auto-scroll, it says so.
 */
public abstract class BaseReadDialog extends Dialog {

    /** Told which way the reminder was closed. */
    public interface OnActionListener {
        /** The policy was agreed. */
        void onAgree(boolean autoScrollSuspended);

        /** The reminder was put off. */
        void onLater(boolean autoScrollSuspended);
    }

    private final PrivacyDialogView mView;
    private OnActionListener mListener;
    private boolean mAutoScrollSuspended;

    protected BaseReadDialog(Activity activity) {
        super(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert6);
        mView = new PrivacyDialogView(activity);
        mView.setCheckDialogListener(new CheckDialogListener() {
            @Override
            public void onClickLeftBtn(View view) {
                // Dismissed before the listener runs, so the listener always sees the dialog
                // already closed.
                dismiss();
                if (mListener != null) {
                    mListener.onLater(mAutoScrollSuspended);
                }
            }

            @Override
            public void onClickRightBtn(View view) {
                // Consent is recorded before the dialog closes and before onAgree, so the listener
                // already sees the policy agreed.
                PrivacyDialogHelper.onPrivacyAgreed();
                dismiss();
                if (mListener != null) {
                    mListener.onAgree(mAutoScrollSuspended);
                }
            }

            @Override
            public void onClickClose(View view) {
                // The close icon counts as "later".
                onClickLeftBtn(view);
            }
        });
        setContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** The texts of this kind of reminder: title, content, left and right buttons. */
    protected abstract int[] getTextIds();

    /**
     * @param cancelable          whether back or a tap outside closes it (as "later")
     * @param autoScrollSuspended whether opening it paused auto-scroll
     */
    public void setup(boolean cancelable, boolean autoScrollSuspended) {
        // Not used by the dialog itself; it is handed back unchanged through onAgree or onLater.
        mAutoScrollSuspended = autoScrollSuspended;
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        // The order is title, content, left button, right button, so getTextIds must return at
        // least four ids. setTexts takes the title and both buttons; the content text goes
        // straight into the content view.
        int[] ids = getTextIds();
        mView.setTexts(APP.getString(ids[0]), APP.getString(ids[2]), APP.getString(ids[3]));
        mView.getContentView().setText(APP.getString(ids[1]));
    }

    public void setOnActionListener(OnActionListener listener) {
        mListener = listener;
    }
}
