package com.torbedor.iReader.read.task;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.read.ui.bean.RecommendBookInfo;

/**
 * Dialog shown when the reader wants to leave during a reading-time task: a title, the task tip,
 * up to three recommended books and two buttons (leave / keep reading). Subclasses give the texts.
 */
public abstract class ReadTaskDialog extends Dialog {

    public interface OnActionListener {
        /** The user leaves the reader. */
        void onConfirm();

        /** The user keeps reading. */
        void onCancel();
    }

    protected final ReadTaskConfig config;
    private OnActionListener listener;

    /**
     * config may be null. The dialog then shows only the title and the two buttons, with no tip
     * and no books.
     */
    protected ReadTaskDialog(Activity activity, ReadTaskConfig config) {
        super(activity);
        this.config = config;
        // Android takes window features only before the dialog's content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts dp padding to pixels; at density 3, 10 dp becomes 30 px.
        float d = activity.getResources().getDisplayMetrics().density;
        LinearLayout root = CardDialogViews.card(activity);

        TextView title = new TextView(activity);
        // These abstract texts are read inside the base constructor, before any subclass field is
        // set. They must not depend on subclass state.
        title.setText(getTitleText());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(Color.parseColor("#222222"));
        root.addView(title);

        String tip = config == null ? null : config.getTipText();
        if (tip != null && !tip.isEmpty()) {
            TextView tipView = new TextView(activity);
            tipView.setText(tip);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tipView.setTextColor(Color.parseColor("#E8554D"));
            tipView.setPadding(0, (int) (10 * d), 0, 0);
            root.addView(tipView);
        }

        if (config != null) {
            int count = 0;
            for (RecommendBookInfo book : config.getBooks()) {
                // Null books are skipped without counting. Once three are shown, the loop adds
                // nothing more.
                if (book == null || count >= 3) {
                    continue;
                }
                TextView bookView = new TextView(activity);
                bookView.setText("《" + book.getBookName() + "》");
                bookView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                bookView.setTextColor(Color.parseColor("#666666"));
                bookView.setPadding(0, (int) (8 * d), 0, 0);
                root.addView(bookView);
                count++;
            }
        }

        TextView leave = CardDialogViews.button(activity, getConfirmText(), "#999999");
        TextView stay = CardDialogViews.button(activity, getCancelText(), "#E8554D");
        CardDialogViews.addButtonRow(root, leave, stay);
        leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the dialog is closed whether or not a listener is set.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        stay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        CardDialogViews.setCard(this, root);
    }

    /**
     * Can be set after the dialog is built, since clicks read the listener at click time.
     */
    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    protected abstract String getTitleText();

    protected abstract String getConfirmText();

    protected abstract String getCancelText();
}
