package com.torbedor.iReader.online.ui.booklist.detail;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

/**
 * A popup with two choices (e.g. public / private of a book list) over the given panel; a tap on
 * either is reported to the ItemClickListener with the tapped button.
 */
public class SwitchPopupWindow extends PopupWindow {

    public interface ItemClickListener {
        void onClick(View v);
    }

    private final TextView firstButton;
    private final TextView secondButton;
    private ItemClickListener itemClickListener;

    public SwitchPopupWindow(View contentView, int width, int height) {
        // Focusable (true), so the popup takes touch and key input and Back dismisses it.
        super(contentView, width, height, true);
        // A background must be set for outside touches to dismiss the popup; it is transparent so
        // only the buttons show.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        firstButton = buildButton(contentView);
        secondButton = buildButton(contentView);
        // Buttons are placed only when contentView is a ViewGroup, each full width and 44dp high,
        // first before second. Otherwise they exist but never appear.
        if (contentView instanceof ViewGroup) {
            int height44 = Util.dipToPixel2(contentView.getContext(), 44);
            ((ViewGroup) contentView).addView(firstButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height44));
            ((ViewGroup) contentView).addView(secondButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height44));
        }
    }

    private TextView buildButton(View contentView) {
        TextView button = new TextView(contentView.getContext());
        button.setGravity(Gravity.CENTER);
        // 14 is taken in sp, the default unit of TextView.
        button.setTextSize(14);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a listener is set do nothing. The listener can tell the buttons
                // apart by comparing v with getFirstButton() or getSecondButton().
                if (itemClickListener != null) {
                    itemClickListener.onClick(v);
                }
            }
        });
        return button;
    }

    public void setFirstText(String text) {
        firstButton.setText(text);
    }

    public void setSecondText(String text) {
        secondButton.setText(text);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public View getFirstButton() {
        return firstButton;
    }

    public View getSecondButton() {
        return secondButton;
    }
}
