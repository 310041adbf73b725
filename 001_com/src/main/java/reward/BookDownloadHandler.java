package reward;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.vellelor.iReaderFree.R;

/**
 * The red-packet dialog of the chapter end: a title, the state of the reward and two buttons,
 * 1 (claim) and 2 (close). The progress listener hears onStart when it shows and onFinish when
 * it is closed by the code (close); the dismiss listener hears every dismissal.
 */
public class BookDownloadHandler {

    public static final int BUTTON_CLAIM = 1;
    public static final int BUTTON_CLOSE = 2;

    public interface ButtonClickListener {
        void onButtonClick(int which);
    }

    public interface ProgressListener {
        void onStart();

        void onFinish();
    }

    public interface DismissListener {
        void onDismiss(DialogInterface dialog);
    }

    private final Activity activity;
    private final String title;
    private final String content;
    private final int mode;
    private ButtonClickListener buttonClickListener;
    private ProgressListener progressListener;
    private DismissListener dismissListener;
    private AlertDialog dialog;

    /**
     * @param mode 1 for a coin packet, 2 for a cash packet
     */
    public BookDownloadHandler(Activity activity, String title, String content, int mode) {
        this.activity = activity;
        this.title = title;
        this.content = content;
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setButtonClickListener(ButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public void show() {
        // Nothing shows for a missing or finishing activity, or while a dialog is already showing,
        // so repeated calls make one dialog.
        if (activity == null || activity.isFinishing() || isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // AlertDialog buttons dismiss the dialog by default, so the dismiss
                        // listener hears about it after the click.
                        click(BUTTON_CLAIM);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        click(BUTTON_CLOSE);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        // Fires on every dismissal: either button, back, an outside touch,
                        // dismiss() or close().
                        if (dismissListener != null) {
                            dismissListener.onDismiss(d);
                        }
                    }
                });
        // Each show builds a new dialog and replaces the reference to the old one.
        dialog = builder.show();
        // onStart comes only after the dialog is up, once per show that gets this far.
        if (progressListener != null) {
            progressListener.onStart();
        }
    }

    private void click(int which) {
        if (buttonClickListener != null) {
            buttonClickListener.onButtonClick(which);
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        // Does nothing when the dialog was never shown or is already gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Dismisses the dialog as finished.
     */
    public void close() {
        // onFinish fires even if the dialog was not showing. A button press alone never calls it.
        dismiss();
        if (progressListener != null) {
            progressListener.onFinish();
        }
    }
}
