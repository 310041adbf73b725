/*
 * Text view styled as a toast. All three constructors apply the same look after the superclass has
 * read any XML attributes, so these settings replace the text size, color, padding and background
 * given there.
 */
package com.telrono.advlib.__remote__.ui.elements.toaster.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.telrono.advlib.__remote__.core.common.util.DensityUtils;

public class ToastTextView extends AppCompatTextView {

    public ToastTextView(Context context) {
        super(context);
        initStyle();
    }

    /**
     * Padding is 10dp left and right and 5dp top and bottom. The background is black at alpha 0xbb
     * of 0xff, drawn with 8px rounded corners from API 16 and as a plain color below it. Elevation
     * is applied only from API 21.
     */
    private void initStyle() {
        setTextSize(16);
        setPadding(2 * DensityUtils.dp2px(getContext(),5), DensityUtils.dp2px(getContext(),5), 2* DensityUtils.dp2px(getContext(),5), DensityUtils.dp2px(getContext(),5));
        setTextColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(8f);
            drawable.setColor(Color.argb(0xbb,0x00,0x00,0x00));
            setBackground(drawable);
        } else {
            setBackgroundColor(Color.argb(0xbb,0x00,0x00,0x00));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(5);
        }
    }

    public ToastTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initStyle();
    }

    public ToastTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle();
    }
}
