package com.miui.zeus.mimo.sdk;

import static mimo_1011.strings.codec.StringDecoder.decode;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public class ToastUtil {
    private static Toast toast;
    public static ChangeQuickRedirect changeQuickRedirect;

    public static void showToast(String str) {
        if (PatchProxy.proxy(new Object[]{str}, null, changeQuickRedirect, true, 2725, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        showToastWithDuration(str, 0);
    }

    public static void showToastWithDuration(String str, int duration) {
        if (PatchProxy.proxy(new Object[]{str, new Integer(duration)}, null, changeQuickRedirect, true, 2726, new Class[]{String.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        Toast toast2 = toast;
        if (toast2 == null) {
            toast = new Toast(ContextHolder.getContext());
            TextView textView = new TextView(ContextHolder.getContext());
            textView.setText(str);
            textView.setTextSize(2, 13.1f);
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(AndroidUtils.dpToPx(ContextHolder.getContext(), 10.9f));
            gradientDrawable.setColor(-1);
            textView.setBackground(gradientDrawable);
            int padding = AndroidUtils.dpToPx(ContextHolder.getContext(), 13.1f);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextColor(Color.parseColor(decode(new byte[]{}, "")));
            toast.setGravity(17, 0, 0);
            toast.setDuration(duration);
            toast.setView(textView);
        } else if (toast2.getView() instanceof TextView) {
            // Reuse the existing toast and only replace its text
            ((TextView) toast.getView()).setText(str);
        }
        toast.show();
    }

    public static void cancelToast() {
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 2727, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        Toast toast2 = toast;
        if (toast2 != null) {
            toast2.setView(null);
            toast = null;
        }
    }
}
