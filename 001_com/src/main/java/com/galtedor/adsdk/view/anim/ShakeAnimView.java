package com.galtedor.adsdk.view.anim;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtedor.adsdk.view.imageview.ShakeImageView;

/**
 * A rocking phone icon with a line of text under it, asking the user to shake or tap.
 */
public class ShakeAnimView extends LinearLayout {
    private final ShakeImageView iconView;
    private final TextView textView;

    public ShakeAnimView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        iconView = new ShakeImageView(context);
        iconView.setImageResource(android.R.drawable.ic_menu_call);
        // A 64 dp square icon, with the text 8 dp below it.
        addView(iconView, new LayoutParams((int) (64 * density), (int) (64 * density)));
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) (8 * density);
        addView(textView, lp);
    }

    /** Shows the text; the icon rocks when shake is set and stays still otherwise. */
    public void show(String text, boolean shake) {
        textView.setText(text);
        setVisibility(VISIBLE);
        // Clears any rocking left from an earlier call when shake is off.
        if (shake) {
            iconView.startShake();
        } else {
            iconView.stopShake();
        }
    }
}
