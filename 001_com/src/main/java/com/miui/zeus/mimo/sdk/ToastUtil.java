/*
 * Shows one-line messages through a single static Toast whose view is a TextView styled as a white
 * rounded box centred on screen. showToast uses LENGTH_SHORT; later calls reuse the same Toast and
 * replace only its text, and cancelToast drops the Toast so the next call builds a new one. Each
 * method first lets PatchProxy.proxy handle the call and returns early when a replacement on
 * changeQuickRedirect reports isSupported.
 */
package com.miui.zeus.mimo.sdk;

import static mimo_1011.strings.codec.StringDecoder.decode;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public class ToastUtil {
    private static Toast toast;
    public static ChangeQuickRedirect changeQuickRedirect;

    public static void showToast(String text) {
        if (PatchProxy.proxy(new Object[]{text}, null, changeQuickRedirect, true, 2725, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        showToastWithDuration(text, Toast.LENGTH_SHORT);
    }

    public static void showToastWithDuration(String text, int duration) {
        if (PatchProxy.proxy(new Object[]{text, new Integer(duration)}, null, changeQuickRedirect, true, 2726, new Class[]{String.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // The view is built only on first use or after cancelToast, and duration is set only here,
        // so later calls with another duration keep the one given first.
        if (toast == null) {
            toast = new Toast(ContextHolder.getContext());
            TextView textView = new TextView(ContextHolder.getContext());
            textView.setText(text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.1f);
            // Longer text is cut to one line and ends in an ellipsis.
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            GradientDrawable gradientDrawable = new GradientDrawable();
            // The 10.9 dp corner radius and the 13.1 dp padding are turned into pixels with
            // AndroidUtils.dpToPx using the held context.
            gradientDrawable.setCornerRadius(AndroidUtils.dpToPx(ContextHolder.getContext(), 10.9f));
            gradientDrawable.setColor(Color.WHITE);
            textView.setBackground(gradientDrawable);
            int padding = AndroidUtils.dpToPx(ContextHolder.getContext(), 13.1f);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextColor(Color.parseColor(decode(new byte[]{}, "")));
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(duration);
            toast.setView(textView);
        } else if (toast.getView() instanceof TextView) {
            // Reuse the existing toast and only replace its text
            ((TextView) toast.getView()).setText(text);
        }
        toast.show();
    }

    public static void cancelToast() {
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 2727, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (toast != null) {
            // Clearing the static reference makes the next showToastWithDuration build a fresh
            // Toast and view.
            toast.setView(null);
            toast = null;
        }
    }
}
