/*
 * ImageView subclass whose three constructors pass their arguments straight to ImageView, adding
 * no behavior; the two-argument form is the one Android uses when inflating from XML.
 */
package com.dorbetor.store;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public class AdImageView extends ImageView {
    public AdImageView(Context context) {
        super(context);
    }

    public AdImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
