package com.torbedor.iReader.message.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.tools.Util;

/**
 * The row of a notification message: icon with an unread dot, title, optional content line and
 * time. The last touch point is kept so a long-press menu can open where the finger was.
 */
public class MsgNotificationView extends LinearLayout {

    /** The unread dot over the icon. */
    public static class UnreadIndicator extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean mShow;

        public UnreadIndicator(Context context) {
            super(context);
            // The dot is always red. Only its visibility changes.
            mPaint.setColor(Color.RED);
        }

        public void setShow(boolean show) {
            // A redraw is needed for the change to show.
            mShow = show;
            invalidate();
        }

        public boolean isShow() {
            return mShow;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // When hidden, nothing is drawn, but the dot keeps its place in the layout.
            if (mShow) {
                // The radius is half the shorter side, so an 8dp dot draws a 4dp circle that fits
                // its box.
                float r = Math.min(getWidth(), getHeight()) / 2f;
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, mPaint);
            }
        }
    }

    public final ImageView iconView;
    public final UnreadIndicator unreadIndicator;
    public final TextView titleView;
    public final TextView contentView;
    public final TextView timeView;
    private float mTouchX;
    private float mTouchY;

    public MsgNotificationView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Util.dipToPixel(context, 16);
        // Vertical padding is half the side padding: 16dp left and right, 8dp top and bottom.
        setPadding(padding, padding / 2, padding, padding / 2);
        // The row fills the list width and takes the height of its content.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        android.widget.FrameLayout iconFrame = new android.widget.FrameLayout(context);
        int iconSize = Util.dipToPixel(context, 44);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iconFrame.addView(iconView, new android.widget.FrameLayout.LayoutParams(iconSize, iconSize));
        int dot = Util.dipToPixel(context, 8);
        unreadIndicator = new UnreadIndicator(context);
        // Added after the icon, so the 8dp dot is drawn over the icon's top end corner.
        iconFrame.addView(unreadIndicator, new android.widget.FrameLayout.LayoutParams(dot, dot, Gravity.TOP | Gravity.END));
        addView(iconFrame, new LayoutParams(iconSize, iconSize));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        // Zero width with weight 1 gives the text column all the width left beside the icon.
        LayoutParams textsParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        textsParams.leftMargin = Util.dipToPixel(context, 12);
        addView(texts, textsParams);

        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setOrientation(HORIZONTAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(APP.getResources().getColor(R.color.color_common_text_primary));
        // The title takes the width left of the time. A long title is cut with an ellipsis and
        // does not push the time out.
        titleRow.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        timeView = new TextView(context);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        timeView.setTextColor(APP.getResources().getColor(R.color.color_common_text_tertiary));
        titleRow.addView(timeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        texts.addView(titleRow);

        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Long content is cut to two lines with an ellipsis.
        contentView.setMaxLines(2);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        contentView.setTextColor(APP.getResources().getColor(R.color.color_common_text_tertiary));
        texts.addView(contentView);
    }

    public void loadIcon(String url) {
        if (TextUtils.isEmpty(url)) {
            // Clearing the image keeps a recycled row from showing the previous message's icon.
            iconView.setImageDrawable(null);
            return;
        }
        // The image is requested at the icon's fixed 44dp size.
        ZyImageLoader.getInstance().get(iconView, url, iconView.getLayoutParams().width, iconView.getLayoutParams().height, null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the press point is kept, in screen coordinates, for placing the menu. The event
        // still goes on to the normal touch handling.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchX = ev.getRawX();
            mTouchY = ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }

    public float getTouchX() {
        return mTouchX;
    }

    public float getTouchY() {
        return mTouchY;
    }
}
