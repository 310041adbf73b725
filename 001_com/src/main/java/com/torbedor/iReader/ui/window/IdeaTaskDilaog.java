package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.vellelor.iReaderFree.R;

/**
 * The idea-task dialog of the reader: it shows the task's description, and OK hands the reward
 * claim to the listener. Cancel just closes it.
 */
public class IdeaTaskDilaog {

    public interface IObtainListener {
        void onObtain();
    }

    private final Activity mActivity;
    private final String mDesc;
    private final IObtainListener mListener;

    public IdeaTaskDilaog(Activity activity, String desc, IObtainListener listener) {
        mActivity = activity;
        mDesc = desc;
        mListener = listener;
    }

    public void show() {
        // With a null or finishing activity nothing is shown, and onObtain is never called.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(mActivity)
                .setMessage(mDesc)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before onObtain runs. A null listener leaves OK
                        // as just a close.
                        dialog.dismiss();
                        if (mListener != null) {
                            mListener.onObtain();
                        }
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }
}
