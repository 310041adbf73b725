package dialog;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

/**
 * Keeps app-wide dialogs (shelf pop-ups, operation dialogs) from stacking: one shows at a time,
 * later ones wait in a queue and are shown by {@link #checkShow()} (called when the shelf
 * resumes) once the screen is free.
 * <p>
 * The one class for this; the imports "dialogmanager.GlobalDialogManager" and
 * "globaldialog.GlobalDialogManager" mean this class.
 */
public final class GlobalDialogManager {

    private static final GlobalDialogManager INSTANCE = new GlobalDialogManager();

    /**
     * checkShow does its work on the main thread, where Dialog.show must run.
     */
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final LinkedList<Dialog> mWaiting = new LinkedList<>();
    /**
     * This may still hold a dialog that was closed some other way. isShowing() clears it the next
     * time it is asked.
     */
    private Dialog mShowing;
    private boolean mHasShown;

    private GlobalDialogManager() {
    }

    public static GlobalDialogManager getInstance() {
        return INSTANCE;
    }

    /** A managed dialog is on screen. */
    public synchronized boolean isShowing() {
        // A dialog dismissed without onDismissed is noticed here and frees the slot.
        if (mShowing != null && !mShowing.isShowing()) {
            mShowing = null;
        }
        return mShowing != null;
    }

    /**
     * Same as isShowing().
     */
    public boolean isShowingDialog() {
        return isShowing();
    }

    /** Dialogs are queued behind the one showing. */
    public synchronized boolean isWaitingDialog() {
        return !mWaiting.isEmpty();
    }

    /** A managed dialog was shown since the app started. */
    public synchronized boolean hasDialogShown() {
        return mHasShown;
    }

    /** Shows the dialog now if nothing else is showing, else queues it. */
    public synchronized void show(Dialog dialog) {
        // A null dialog is ignored, not queued.
        if (dialog == null) {
            return;
        }
        if (isShowing()) {
            // Dialogs queue in arrival order. The same dialog added twice is queued twice.
            mWaiting.add(dialog);
            return;
        }
        showNow(dialog);
    }

    /** Drops queued dialogs (for example when the user leaves the screen they belong to). */
    public synchronized void clearWaiting() {
        mWaiting.clear();
    }

    /** Shows the next queued dialog when nothing is showing. */
    public void checkShow() {
        // The check is posted, so any thread may call this. The state is read when the message
        // runs, not at the call.
        mMain.post(new Runnable() {
            @Override
            public void run() {
                synchronized (GlobalDialogManager.this) {
                    if (isShowing()) {
                        return;
                    }
                    while (!mWaiting.isEmpty()) {
                        Dialog next = mWaiting.removeFirst();
                        // A dialog whose Activity is finishing is dropped, and the next one is
                        // tried.
                        if (next.getContext() instanceof android.app.Activity
                                && ((android.app.Activity) next.getContext()).isFinishing()) {
                            continue;
                        }
                        showNow(next);
                        // At most one dialog is shown per check. The rest wait for the next
                        // checkShow.
                        return;
                    }
                }
            }
        });
    }

    public void onShelfResume() {
        checkShow();
    }

    /**
     * The dialog's own dismiss listener is left alone; a dismissed dialog counts as gone the
     * next time {@link #isShowing()} is asked, and owners may call {@link #onDismissed(Dialog)}
     * to show the next one at once.
     */
    private void showNow(final Dialog dialog) {
        mShowing = dialog;
        // Set before show(), so it stays true even when show() throws.
        mHasShown = true;
        try {
            dialog.show();
        } catch (Exception e) {
            // A dialog that failed to show frees the slot. Queued dialogs wait for the next
            // checkShow.
            mShowing = null;
        }
    }

    public void onDismissed(Dialog dialog) {
        synchronized (this) {
            // Only the dialog now showing clears the slot. A call for any other dialog still
            // triggers checkShow.
            if (mShowing == dialog) {
                mShowing = null;
            }
        }
        checkShow();
    }
}
