package com.torbedor.iReader.ui.view.networkDiagnose;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling result panel of the network diagnose page. The radar above it fades as the
 * panel scrolls up over it.
 */
public class DiagnoseScrollView extends ScrollView {

    private ShaderRotateView mRadarView;

    public DiagnoseScrollView(Context context) {
        super(context);
    }

    public DiagnoseScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiagnoseScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindRadarView(ShaderRotateView radarView) {
        mRadarView = radarView;
        // This applies at once, in case the panel is already scrolled when the radar is bound.
        updateRadar(getScrollY());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateRadar(t);
    }

    private void updateRadar(int scrollY) {
        if (mRadarView == null) {
            return;
        }
        int h = mRadarView.getHeight();
        // Example: height 200 and scroll 50 give 0.75, and a scroll of 200 or more gives 0. Before
        // layout the height is 0 and the radar stays fully visible.
        float alpha = h <= 0 ? 1f : Math.max(0f, 1f - scrollY / (float) h);
        mRadarView.setAlpha(alpha);
    }
}
