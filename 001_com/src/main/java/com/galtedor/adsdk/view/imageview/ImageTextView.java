package com.galtedor.adsdk.view.imageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** The small "ad" label over an ad, drawn from the label picture the ad names. */
public class ImageTextView extends AppCompatImageView {
    public ImageTextView(Context context) {
        super(context);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the label picture res; 0 hides the label. */
    public void setImageText(int res) {
        // GONE rather than INVISIBLE, so a hidden label takes no room in the layout.
        if (res == 0) {
            setVisibility(GONE);
            return;
        }
        setImageResource(res);
        setVisibility(VISIBLE);
    }
}
