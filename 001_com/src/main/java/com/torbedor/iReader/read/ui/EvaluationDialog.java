package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.task.CardDialogViews;

/**
 * "Do you like the app?" dialog: rate it in the app store or close. It shows itself right after
 * creation (the caller only sets the source and the force flag), at most once unless forced.
 */
public class EvaluationDialog extends Dialog {

    private final Activity activity;
    private String source;
    private boolean forceShow;

    /** Whether the dialog may show now (not shown before). */
    public static boolean canShow() {
        // A flag shared with GuideDialogBase. It is set before the dialog shows, so a showing
        // closed without rating still counts.
        return !SPHelper.getInstance().getBoolean(GuideDialogBase.KEY_EVALUATION_SHOWN, false);
    }

    public EvaluationDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Turns dp into pixels: 10 dp at density 3 gives 30 px of top padding.
        float d = activity.getResources().getDisplayMetrics().density;
        LinearLayout root = CardDialogViews.card(activity);

        TextView title = new TextView(activity);
        title.setText("喜欢我们的应用吗？");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(Color.parseColor("#222222"));
        root.addView(title);

        TextView content = new TextView(activity);
        content.setText("给个好评鼓励一下吧");
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        content.setTextColor(Color.parseColor("#666666"));
        content.setPadding(0, (int) (10 * d), 0, 0);
        root.addView(content);

        TextView later = CardDialogViews.button(activity, "以后再说", "#999999");
        TextView rate = CardDialogViews.button(activity, "去评分", "#E8554D");
        CardDialogViews.addButtonRow(root, later, rate);
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first, so the dialog is gone when the store opens.
                dismiss();
                openMarket();
            }
        });
        CardDialogViews.setCard(this, root);
        // Posted rather than shown at once, so setSource and setForceShow called right after the
        // constructor take effect before the check.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showIfPossible();
            }
        });
    }

    private void showIfPossible() {
        // forceShow skips only the once-only rule. A finishing or destroyed activity never shows
        // it.
        if (activity.isFinishing() || activity.isDestroyed() || (!forceShow && !canShow())) {
            return;
        }
        // Marked even on a forced showing, so later unforced requests stay silent.
        GuideDialogBase.markEvaluationShown();
        show();
    }

    private void openMarket() {
        try {
            // Opens the app's page in a store app. Without one, ActivityNotFoundException is
            // swallowed and the tap does nothing.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /** Where the dialog was asked for (for reports). */
    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public void setForceShow(boolean forceShow) {
        this.forceShow = forceShow;
    }
}
