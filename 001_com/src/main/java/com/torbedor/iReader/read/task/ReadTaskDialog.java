package com.torbedor.iReader.read.task;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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

    protected ReadTaskDialog(Activity activity, ReadTaskConfig config) {
        super(activity);
        this.config = config;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float d = activity.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (20 * d);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(12 * d);
        root.setBackground(bg);

        TextView title = new TextView(activity);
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

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonsLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (44 * d));
        buttonsLp.topMargin = pad;
        root.addView(buttons, buttonsLp);
        TextView leave = createButton(activity, getConfirmText(), Color.parseColor("#999999"));
        TextView stay = createButton(activity, getCancelText(), Color.parseColor("#E8554D"));
        buttons.addView(leave, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        buttons.addView(stay, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        setContentView(root, new ViewGroup.LayoutParams((int) (300 * d), ViewGroup.LayoutParams.WRAP_CONTENT));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private static TextView createButton(Activity activity, String text, int color) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(color);
        return button;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    protected abstract String getTitleText();

    protected abstract String getConfirmText();

    protected abstract String getCancelText();
}
