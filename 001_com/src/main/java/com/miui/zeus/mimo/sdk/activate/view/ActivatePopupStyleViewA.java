package com.miui.zeus.mimo.sdk.activate.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;

/**
 * The activate popup's style A: a rounded white card with the title over a row of two buttons,
 * cancel and open. Laid out in code.
 */
public class ActivatePopupStyleViewA extends LinearLayout {
    private final TextView titleView;
    private final TextView cancelButton;
    private final TextView openButton;

    public ActivatePopupStyleViewA(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // The same 20 dp is the card's padding and the gap above the button row.
        int pad = AndroidUtils.dpToPx(context, 20f);
        setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(AndroidUtils.dpToPx(context, 16f));
        setBackground(background);

        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        // The row is a fixed 44 dp high, and the buttons fill its height.
        LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtils.dpToPx(context, 44f));
        rowParams.topMargin = pad;
        addView(buttons, rowParams);

        // System cancel and OK strings, so the labels follow the device language.
        cancelButton = button(context, android.R.string.cancel, Color.parseColor("#F2F2F2"), Color.BLACK);
        openButton = button(context, android.R.string.ok, Color.parseColor("#3482FF"), Color.WHITE);
        // Width 0 with weight 1 on each button splits the row evenly. The two 6 dp margins leave a
        // 12 dp gap between them.
        LayoutParams cancelParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        cancelParams.rightMargin = AndroidUtils.dpToPx(context, 6f);
        LayoutParams openParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        openParams.leftMargin = AndroidUtils.dpToPx(context, 6f);
        buttons.addView(cancelButton, cancelParams);
        buttons.addView(openButton, openParams);
    }

    private static TextView button(Context context, int textRes, int color, int textColor) {
        TextView view = new TextView(context);
        view.setText(textRes);
        view.setTextColor(textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        // A 22 dp radius is half of the 44 dp row, which gives pill-shaped buttons.
        background.setCornerRadius(AndroidUtils.dpToPx(context, 22f));
        view.setBackground(background);
        return view;
    }

    public static ActivatePopupStyleViewA create(Activity activity) {
        return new ActivatePopupStyleViewA(activity);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * A button does nothing until its listener is set.
     */
    public void setClickCancelBtn(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setClickOpenBtn(View.OnClickListener listener) {
        openButton.setOnClickListener(listener);
    }
}
