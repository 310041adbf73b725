package com.torbedor.iReader.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.torbedor.iReader.DB.SPHelperTemp;

/**
 * A guide (a pointing tip) over a screen, kept under its key ("guide9", "guideNew12",
 * "guideOld19", ...). It shows once: it is offered only while {@link GuideConfig#needShow} says so,
 * and on showing it stores true under its key in SPHelperTemp. It dims the screen and rings the
 * anchor view (or the given location); a tap closes it and tells the callback the key. The number
 * at the end of the key is the guide's id (step, type): "guideOld19" is 19; a key without one is -1.
 */
public class GuidePopup {

    /** Told the guide's key when the user taps the shown guide. */
    public interface GuideCallback {
        void onAction(String id);
    }

    private PopupWindow mPopup;
    private GuideCallback mCallback;
    private String mKey;
    private int mId = -1;

    public void setCallback(GuideCallback callback) {
        mCallback = callback;
    }

    /** The guide over the whole screen, with no anchor. */
    public void show(Activity activity, String key) {
        show(activity, null, null, key);
    }

    public void show(Activity activity, View anchor, String key) {
        show(activity, anchor, null, key);
    }

    public void showGuide(Activity activity, View anchor, String key) {
        show(activity, anchor, null, key);
    }

    /**
     * @param location the point to ring (x, y on screen); null rings the anchor's bounds
     */
    public void show(Activity activity, View anchor, int[] location, final String key) {
        if (activity == null || activity.isFinishing() || isShowing() || !GuideConfig.needShow(key)) {
            return;
        }
        View root = activity.getWindow() == null ? null : activity.getWindow().getDecorView();
        if (root == null || root.getWindowToken() == null) {
            return;
        }
        RectF ring = null;
        if (location != null && location.length >= 2) {
            float r = 40 * activity.getResources().getDisplayMetrics().density;
            ring = new RectF(location[0] - r, location[1] - r, location[0] + r, location[1] + r);
        } else if (anchor != null) {
            int[] loc = new int[2];
            anchor.getLocationOnScreen(loc);
            ring = new RectF(loc[0], loc[1], loc[0] + anchor.getWidth(), loc[1] + anchor.getHeight());
        }
        mKey = key;
        mId = parseId(key);
        MaskView mask = new MaskView(activity, ring);
        mPopup = new PopupWindow(mask, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopup.setClippingEnabled(false);
        mask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                    if (mCallback != null) {
                        mCallback.onAction(key);
                    }
                }
                return true;
            }
        });
        mPopup.showAtLocation(root, 0, 0, 0);
        SPHelperTemp.getInstance().setBoolean(key, true);
    }

    public boolean isShowing() {
        return mPopup != null && mPopup.isShowing();
    }

    public void dismiss() {
        if (mPopup != null && mPopup.isShowing()) {
            try {
                mPopup.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mPopup = null;
    }

    /** The id of the guide showing, or -1. */
    public int getGuideId() {
        return isShowing() ? mId : -1;
    }

    public int getCurrentStep() {
        return getGuideId();
    }

    public int getType() {
        return getGuideId();
    }

    private static int parseId(String key) {
        if (TextUtils.isEmpty(key)) {
            return -1;
        }
        int i = key.length();
        while (i > 0 && Character.isDigit(key.charAt(i - 1))) {
            i--;
        }
        return i == key.length() ? -1 : Integer.parseInt(key.substring(i));
    }

    /** The dimmed screen with a ring around the guided spot. */
    private static class MaskView extends View {

        private final RectF mRing;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int[] mOffset = new int[2];

        MaskView(Context context, RectF ring) {
            super(context);
            mRing = ring;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
            mPaint.setPathEffect(new android.graphics.DashPathEffect(new float[]{12, 8}, 0));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(0x99000000);
            if (mRing != null) {
                getLocationOnScreen(mOffset);
                canvas.save();
                canvas.translate(-mOffset[0], -mOffset[1]);
                canvas.drawRoundRect(mRing, mRing.height() / 4, mRing.height() / 4, mPaint);
                canvas.restore();
            }
        }
    }
}
