package com.miui.zeus.mimo.sdk.common;

import android.view.View;

import com.miui.zeus.mimo.sdk.ClickInfo;
import com.miui.zeus.mimo.sdk.ClickSource;
import com.miui.zeus.mimo.sdk.TrackPoint;
import com.miui.zeus.mimo.sdk.ClickAreaHelper;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;

import java.util.ArrayList;
import java.util.List;

/**
 * Measures a click on an ad for the event report: the recorded touch, the clicked view's size, and
 * where the clicked, close and download views were within the ad container.
 */
public class ClickMeasureHelper {
    private final View clickView;
    private final View adContainer;
    private final View closeView;
    private final View[] downloadViews;
    private final ClickInfo clickInfo;
    private final boolean autoClick;

    private ClickMeasureHelper(Builder builder) {
        this.clickView = builder.clickView;
        this.adContainer = builder.adContainer;
        this.closeView = builder.closeView;
        this.downloadViews = builder.downloadViews;
        this.clickInfo = builder.clickInfo;
        this.autoClick = builder.autoClick;
    }

    /**
     * Builds the report. A missing ClickInfo is replaced by a fresh one. When clickView is set,
     * its size always overwrites the info's width and height.
     */
    public ClickSource getMeasureResult() {
        ClickSource source = new ClickSource();
        ClickInfo info = clickInfo != null ? clickInfo : new ClickInfo();
        if (clickView != null) {
            info.width = clickView.getWidth();
            info.height = clickView.getHeight();
        }
        // The container size is used only when neither side was preset. A preset size such as
        // 300x0 is kept as is.
        if (adContainer != null && info.requestWidth == 0 && info.requestHeight == 0) {
            info.requestWidth = adContainer.getWidth();
            info.requestHeight = adContainer.getHeight();
        }
        source.clickInfo = info;
        source.startTime = info.downTime;
        source.endTime = info.upTime;
        ClickAreaType area = ClickAreaHelper.getClickAreaType(clickView);
        source.label = area != null ? area.getTag() : null;
        // extra is the text "true" or "false".
        source.extra = String.valueOf(autoClick);
        // Points go in this order: clicked view, close view, then download views in array order.
        // Null or hidden views add no point, so a point's index does not identify its view.
        List<TrackPoint> points = new ArrayList<>();
        addPoint(points, clickView);
        addPoint(points, closeView);
        if (downloadViews != null) {
            for (View view : downloadViews) {
                addPoint(points, view);
            }
        }
        source.trackPoints = points;
        return source;
    }

    private void addPoint(List<TrackPoint> points, View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int[] origin = new int[2];
        // Without a container the origin stays (0, 0), and the points are in screen coordinates.
        if (adContainer != null) {
            adContainer.getLocationOnScreen(origin);
        }
        TrackPoint point = new TrackPoint();
        // The point is relative to the container. A view at screen (340, 900) inside a container
        // at (20, 600) gives (320, 300).
        point.x = location[0] - origin[0];
        point.y = location[1] - origin[1];
        point.width = view.getWidth();
        point.height = view.getHeight();
        ClickAreaType area = ClickAreaHelper.getClickAreaType(view);
        point.label = area != null ? area.getTag() : null;
        points.add(point);
    }

    public static class Builder {
        private View clickView;
        private View adContainer;
        private View closeView;
        private View[] downloadViews;
        private ClickInfo clickInfo;
        private boolean autoClick;

        public Builder setClickView(View clickView) {
            this.clickView = clickView;
            return this;
        }

        public Builder setAdContainer(View adContainer) {
            this.adContainer = adContainer;
            return this;
        }

        public Builder setCloseView(View closeView) {
            this.closeView = closeView;
            return this;
        }

        public Builder setDownloadViews(View[] downloadViews) {
            this.downloadViews = downloadViews;
            return this;
        }

        public Builder setClickInfo(ClickInfo clickInfo) {
            this.clickInfo = clickInfo;
            return this;
        }

        public Builder setAutoClick(boolean autoClick) {
            this.autoClick = autoClick;
            return this;
        }

        public ClickMeasureHelper build() {
            return new ClickMeasureHelper(this);
        }
    }
}
