package com.telrono.advlib.__remote__.ui.banner.json2view.view.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

import com.telrono.advlib.__remote__.core.common.util.ScreenUtils;
import com.telrono.advlib.__remote__.ui.banner.support.core.util.DimenUtils;

/**
 * A bubble popup (see FitPopupWindowLayout) centred across the screen, above its anchor when the
 * anchor sits in the lower half of the screen and below it otherwise, its arrow pointing at the
 * anchor. Its page can be switched while it shows.
 */
public class FitPopupWindow extends PopupWindow {
    private static final long SWITCH_MS = 200;

    private final Context context;
    private final int width;
    private final FitPopupWindowLayout layout;
    private View anchor;

    public FitPopupWindow(Context context, int width, int height) {
        super(width, height);
        this.context = context;
        this.width = width;
        layout = new FitPopupWindowLayout(context);
        setContentView(layout);
        // Focusable and outside-touchable together with a background drawable let a touch outside
        // the popup, or Back, dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** Sets the page and the view the bubble points at. */
    public void setView(View content, View anchor) {
        this.anchor = anchor;
        replace(content);
    }

    /** Switches to another page; forward pages slide in from the right, going back from the left. */
    public void changeView(View content, boolean forward) {
        replace(content);
        // Starts one popup width off to the side and slides to 0 over SWITCH_MS; e.g. width 600
        // going forward starts at x 600.
        TranslateAnimation slide = new TranslateAnimation(forward ? width : -width, 0, 0, 0);
        slide.setDuration(SWITCH_MS);
        content.startAnimation(slide);
        if (isShowing()) {
            // Lets a popup that is already showing pick up the new page.
            update();
        }
    }

    private void replace(View content) {
        // A view can have only one parent, so it is detached first; addView would throw otherwise.
        ViewParent parent = content.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(content);
        }
        layout.removeAllViews();
        layout.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setPadding(0, 0, 0, layout.mSharpHeight);
    }

    public void show() {
        // Nothing is shown until setView has given an anchor.
        if (anchor == null) {
            return;
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int screenHeight = ScreenUtils.getScreenHeight(context);
        // Measured at the fixed width with unbounded height, to get the height the bubble needs
        // before it is placed.
        layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        int height = layout.getMeasuredHeight();
        int x = (screenWidth - width) / 2;
        // The anchor's top below mid-screen puts the bubble above; e.g. screen height 1920 and
        // anchor at y 1000 gives above.
        boolean above = location[1] > screenHeight / 2;
        // Arrow position inside the popup. E.g. screen width 1080 and popup width 1000 give x 40;
        // an anchor at 500, 80 wide, with a 30px arrow gives 500 + 40 - 40 - 15 = 485.
        int arrowX = location[0] + anchor.getWidth() / 2 - x - layout.mSharpWidth / 2;
        // setOrientation adds the margin beside a 330dp box to the offset; it is taken off here.
        int offset = arrowX - (screenWidth - DimenUtils.dp2px(context, 330)) / 2;
        layout.setOrientation(FitPopupWindowLayout.LEFT, above ? FitPopupWindowLayout.UP : FitPopupWindowLayout.DOWN, offset);
        // Above, the bubble's bottom meets the anchor's top; below, its top meets the anchor's
        // bottom.
        int y = above ? location[1] - height : location[1] + anchor.getHeight();
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    /** Lets go of the page, so that it can be shown again later. */
    public void onDismiss() {
        layout.removeAllViews();
    }
}
