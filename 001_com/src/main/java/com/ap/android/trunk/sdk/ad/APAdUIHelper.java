package com.ap.android.trunk.sdk.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ap.android.trunk.sdk.ad.utils.DensityUtils;
import com.ap.android.trunk.sdk.core.APCore;

/**
 * The small pieces of the SDK's own ad screens, drawn in code: the close, mute, unmute and
 * loading icons, and the "ad" mark shown in a corner of an ad.
 */
public final class APAdUIHelper {
    private static final int ICON_DP = 28;

    private APAdUIHelper() {
    }

    /**
     * Every icon and view here is built with APCore's context, and dp values use its density.
     */
    private static Context context() {
        return APCore.getContext();
    }

    /**
     * For example, 28dp at density 3.0 gives 84 px.
     */
    private static int dp(float value) {
        return DensityUtils.dpToPx(context(), value);
    }

    private static Paint stroke(float widthDp) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(dp(widthDp));
        return paint;
    }

    /**
     * A square icon on a translucent dark circle.
     */
    private static Bitmap iconBase(Canvas[] canvasOut) {
        // The bitmap is sized in pixels for the current density: 28dp gives 56 px at 2.0 and 84 px
        // at 3.0.
        int size = dp(ICON_DP);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Alpha 0x66 is 102 of 255, about 40% opaque black.
        fill.setColor(0x66000000);
        // The circle fills the square edge to edge. The corners keep ARGB_8888's transparent
        // start.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, fill);
        // Java has no out parameters, so the caller gets this canvas through the one-slot array
        // and draws its glyph on the same bitmap.
        canvasOut[0] = canvas;
        return bitmap;
    }

    /**
     * A cross.
     */
    public static Bitmap getCloseBitmap() {
        Canvas[] c = new Canvas[1];
        Bitmap bitmap = iconBase(c);
        float size = bitmap.getWidth();
        // On 84 px the arms run from 26.9 to 57.1, well inside the circle of radius 42.
        float inset = size * 0.32f;
        Paint paint = stroke(2);
        c[0].drawLine(inset, inset, size - inset, size - inset, paint);
        c[0].drawLine(size - inset, inset, inset, size - inset, paint);
        return bitmap;
    }

    /**
     * A three-quarter ring, turned by the screen while it waits.
     */
    public static Bitmap getLoadingBitmap() {
        // 36dp, not ICON_DP, and it has no dark base circle.
        int size = dp(36);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = stroke(3);
        paint.setColor(Color.GRAY);
        // The inset is wider than half the 3dp stroke, so the stroke stays inside the bitmap.
        float inset = dp(3);
        // 270 degrees clockwise from 3 o'clock leaves a quarter gap, which makes the turning
        // visible.
        canvas.drawArc(new RectF(inset, inset, size - inset, size - inset), 0, 270, false, paint);
        return bitmap;
    }

    private static Bitmap speaker(boolean muted) {
        Canvas[] c = new Canvas[1];
        Bitmap bitmap = iconBase(c);
        float s = bitmap.getWidth();
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(Color.WHITE);
        // The box spans x 0.22 to 0.34. The cone widens to y 0.26 to 0.74 at x 0.50.
        Path body = new Path();
        body.moveTo(s * 0.22f, s * 0.40f);
        body.lineTo(s * 0.34f, s * 0.40f);
        body.lineTo(s * 0.50f, s * 0.26f);
        body.lineTo(s * 0.50f, s * 0.74f);
        body.lineTo(s * 0.34f, s * 0.60f);
        body.lineTo(s * 0.22f, s * 0.60f);
        body.close();
        c[0].drawPath(body, fill);
        Paint line = stroke(1.5f);
        // Muted draws a cross right of the speaker. Unmuted draws two 100-degree arcs centred on 0
        // degrees.
        if (muted) {
            c[0].drawLine(s * 0.60f, s * 0.40f, s * 0.78f, s * 0.60f, line);
            c[0].drawLine(s * 0.78f, s * 0.40f, s * 0.60f, s * 0.60f, line);
        } else {
            c[0].drawArc(new RectF(s * 0.42f, s * 0.34f, s * 0.66f, s * 0.66f), -50, 100, false, line);
            c[0].drawArc(new RectF(s * 0.40f, s * 0.24f, s * 0.80f, s * 0.76f), -50, 100, false, line);
        }
        return bitmap;
    }

    public static Bitmap getMuteBitmap() {
        return speaker(true);
    }

    public static Bitmap getUnmuteBitmap() {
        return speaker(false);
    }

    /**
     * The "广告" label that marks content as an ad.
     *
     * @param small a smaller label, for small ad views
     */
    public static View createMarkView(boolean small) {
        TextView mark = new TextView(context());
        mark.setText("广告");
        mark.setTextColor(Color.WHITE);
        // setTextSize defaults to sp, so the label follows the user's font scale.
        mark.setTextSize(small ? 8 : 10);
        mark.setGravity(Gravity.CENTER);
        int padH = dp(small ? 3 : 4);
        mark.setPadding(padH, dp(1), padH, dp(1));
        GradientDrawable background = new GradientDrawable();
        // The same 40% black as the icon circles.
        background.setColor(0x66000000);
        background.setCornerRadius(dp(2));
        mark.setBackground(background);
        return mark;
    }

    /**
     * The mark sits in the bottom-left corner of its frame.
     */
    public static FrameLayout.LayoutParams createMarkLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START);
        // 4dp on every side. Only the bottom margin and the margin on the start side move it from
        // the corner.
        int margin = dp(4);
        params.setMargins(margin, margin, margin, margin);
        return params;
    }
}
