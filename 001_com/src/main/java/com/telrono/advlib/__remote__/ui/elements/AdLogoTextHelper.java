package com.telrono.advlib.__remote__.ui.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Shows a text with the ad logo in front of it.
 */
public final class AdLogoTextHelper {
    private AdLogoTextHelper() {
    }

    /** Sets the text at once, then again with the logo (as tall as the text) once it is loaded. */
    public static void setTextWithAdLogo(final TextView textView, Context context, final String text, String logoUrl) {
        textView.setText(text);
        Glide.with(context).asBitmap().load(logoUrl).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (!TextUtils.equals(textView.getText(), text)) {
                    return;
                }
                Drawable logo = new BitmapDrawable(textView.getResources(), resource);
                int height = (int) textView.getTextSize();
                int width = resource.getHeight() == 0 ? height : height * resource.getWidth() / resource.getHeight();
                logo.setBounds(0, 0, width, height);
                SpannableString content = new SpannableString("  " + text);
                content.setSpan(new ImageSpan(logo, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(content);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }
}
