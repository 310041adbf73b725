package com.torbedor.iReader.read.task;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of the reader's small card dialogs (ReadTaskDialog, ExitReadDialog, EvaluationDialog):
 * a white rounded card 300dp wide, texts stacked over a row of two buttons.
 */
public final class CardDialogViews {

    /**
     * Holds static helpers only.
     */
    private CardDialogViews() {
    }

    /** The card: vertical, centred, 20dp padding, white with 12dp corners. */
    public static LinearLayout card(Context context) {
        float d = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (20 * d);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(12 * d);
        root.setBackground(bg);
        return root;
    }

    /** A button of the button row: centred 16sp text in the colour given as "#RRGGBB". */
    public static TextView button(Context context, String text, String color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // parseColor throws IllegalArgumentException for a string not in its format.
        tv.setTextColor(Color.parseColor(color));
        return tv;
    }

    /** Adds the two buttons side by side, equally wide, as a 44dp row 20dp below the card's texts. */
    public static void addButtonRow(LinearLayout card, TextView left, TextView right) {
        float d = card.getResources().getDisplayMetrics().density;
        LinearLayout buttons = new LinearLayout(card.getContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * d));
        lp.topMargin = (int) (20 * d);
        // The row is appended after the card's current children, so the texts must be added first.
        card.addView(buttons, lp);
        // Width 0 with weight 1 on both buttons splits the row into two equal halves.
        buttons.addView(left, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        buttons.addView(right, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
    }

    /** Makes the card the dialog's content, 300dp wide on a transparent window. */
    public static void setCard(Dialog dialog, LinearLayout card) {
        float d = card.getResources().getDisplayMetrics().density;
        // The card is 300dp wide on any screen, and its height follows its content.
        dialog.setContentView(card, new ViewGroup.LayoutParams((int) (300 * d), ViewGroup.LayoutParams.WRAP_CONTENT));
        if (dialog.getWindow() != null) {
            // Clears the window's own background so only the rounded card shows. Without a window
            // this step is skipped.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
