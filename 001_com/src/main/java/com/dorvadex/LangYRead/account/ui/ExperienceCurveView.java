/*
 * Draws a 24-hour experience chart as a filled area over a grid. The vertical lines split the span
 * from originX into columns of six hours, and the labels run from 0:00 to 24:00. Each hour's
 * height comes from its share of the total experience. All geometry comes in through the
 * ten-argument constructor. The XML constructors set none of it, and onMeasure reports the stored
 * width and height whatever the parent asks. The constructor's steps depend on each other in
 * order: initDimens needs height, computeCurve needs curveHeight and peakOffset from initDimens,
 * and onDraw needs the paints and the path from initPaints.
 */
package com.dorvadex.LangYRead.account.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.dorvadex.LangYRead.account.ExperienceItem;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

public class ExperienceCurveView extends View {

    private Paint gridPaint;
    private DashPathEffect dashEffect;
    private Paint dashPaint;
    private Paint areaPaint;
    private Paint textPaint;
    private int width;
    private int height;
    private int originX;
    private int baseY;
    private int chartRight;
    private int plotTop;
    private int plotBottom;
    /**
     * Holds one y coordinate per hour, with the index equal to the hour. computeCurve reads items
     * 0 to 23, so a non-null list needs at least 24 entries.
     */
    private float[] curveYs = new float[24];
    private int curveHeight;
    private int curveStartX;
    private int labelOffsetStart;
    private int labelOffsetSecond;
    private int labelOffsetMid;
    private int labelOffsetEnd;
    private int peakOffset;
    private int labelDropY;
    private String[] timeLabels = new String[]{"0:00", "6:00", "12:00", "18:00", "24:00"};
    private float columnWidth;
    private float rowHeight;
    private ArrayList<ExperienceItem> dataList;
    private float totalValue;
    private Path curvePath;

    public ExperienceCurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExperienceCurveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public ExperienceCurveView(Context context, int width, int height, float columnWidth, float rowHeight, int originX, int baseY, int chartRight, int plotTop, ArrayList<ExperienceItem> list) {
        super(context);
        initFields(width, height, columnWidth, rowHeight, originX, baseY, chartRight, plotTop, list);
        // Must run before computeCurve. Otherwise curveHeight and peakOffset are still zero and
        // every point sits at y 0.
        initDimens(context);
        computeCurve(list);
        initPaints(context);
    }

    private void initFields(int width, int height, float columnWidth, float rowHeight, int originX, int baseY, int chartRight, int plotTop, ArrayList<ExperienceItem> list) {
        this.width = width;
        this.height = height;
        this.columnWidth = columnWidth;
        this.rowHeight = rowHeight;
        this.originX = originX;
        this.baseY = baseY;
        this.chartRight = chartRight;
        this.plotTop = plotTop;
        this.curveStartX = originX;
        this.plotBottom = baseY;
        this.dataList = list;
    }

    private void initPaints(Context context) {
        areaPaint = new Paint();
        areaPaint.setAntiAlias(true);
        areaPaint.setColor(Color.parseColor("#f6debc"));
        areaPaint.setAlpha(10);
        dashPaint = new Paint();
        dashPaint.setStrokeWidth(1);
        dashEffect = new DashPathEffect(new float[]{3, 3, 3, 3}, 3);
        dashPaint.setColor(Color.parseColor("#f6bb6d"));
        dashPaint.setPathEffect(dashEffect);
        gridPaint = new Paint();
        gridPaint.setColor(Color.parseColor("#f6bb6d"));
        gridPaint.setStrokeWidth(1);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(Util.sp2px(context, 14.0F));
        curvePath = new Path();
    }

    private void computeCurve(ArrayList<ExperienceItem> mDataList) {
        if (mDataList == null) {
            return;
        }
        for (int i = 0; i < mDataList.size(); i++) {
            // The total sums every item in the list, not only the first 24.
            totalValue += ExperienceCalculator.getExperienceValue(dataList.get(i).experience);
        }
        for (int i = 0; i < curveYs.length; i++) {
            // The larger the value from getRatio, the higher the point. For example, with
            // curveHeight 300 a ratio of 0.25 gives 300 − 75 = 225.
            curveYs[i] = curveHeight - curveHeight * (ExperienceCalculator.getRatio(ExperienceCalculator.getExperienceValue(dataList.get(i).experience), totalValue));
            // Shifts the point down by peakOffset and clamps it at plotBottom, so the fill never
            // dips below the baseline. For example, with plotBottom 500, a y of 470 plus an offset
            // of 40 gives 510, which is clamped to 500.
            curveYs[i] = curveYs[i] + peakOffset > plotBottom ? plotBottom : curveYs[i] + peakOffset;
        }
    }

    private void initDimens(Context context) {
        labelOffsetMid = Util.dipToPixel(context, 20.0F);
        labelOffsetStart = Util.dipToPixel(context, 8.0F);
        labelOffsetEnd = Util.dipToPixel(context, 29.0F);
        labelOffsetSecond = Util.dipToPixel(context, 12.0F);
        labelDropY = Util.dipToPixel(context, 20.0F);
        peakOffset = Util.dipToPixel(context, 40.0F);
        // Leaves 120dp of the view height outside the curve's vertical range.
        curveHeight = height - Util.dipToPixel(context, 120.0F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(originX, baseY, chartRight, baseY, gridPaint);
        // Draws only the three inner columns. The left and right edges of the chart are originX
        // and chartRight.
        for (int i = 1; i <= 3; i++) {
            canvas.drawLine(originX + columnWidth * i, baseY, originX + columnWidth * i, plotTop, gridPaint);
        }
        // Each label is shifted left by its own offset so its text sits roughly centred on its
        // grid line. Wider labels get larger offsets, and the last label gets the largest.
        canvas.drawText(timeLabels[0], originX - labelOffsetStart, baseY + labelDropY, textPaint);
        canvas.drawText(timeLabels[1], originX - labelOffsetSecond + columnWidth, baseY + labelDropY, textPaint);
        // With five labels this loop draws only index 2, "12:00".
        for (int i = 2; i < timeLabels.length - 1; i++) {
            canvas.drawText(timeLabels[i], originX - labelOffsetMid + columnWidth * i, baseY + labelDropY, textPaint);
        }
        canvas.drawText(timeLabels[timeLabels.length - 1], originX - labelOffsetEnd + columnWidth * (timeLabels.length - 1), baseY + labelDropY, textPaint);
        // Draws five dashed guide lines at steps of rowHeight above the baseline.
        for (int i = 1; i <= 5; i++) {
            canvas.drawLine(originX, baseY - i * rowHeight, chartRight, baseY - i * rowHeight, dashPaint);
        }

        curvePath.moveTo(originX, baseY);
        curvePath.lineTo(originX, curveYs[0]);
        for (int i = 1; i < 24; i++) {
            // A column covers six hours, so each hour advances columnWidth / 6. For example, hour
            // 23 lands at 23/6 ≈ 3.83 columns from curveStartX.
            curvePath.lineTo(curveStartX + columnWidth * i / 6, curveYs[i]);
        }
        // The right edge reuses curveYs[0], so the 24:00 height matches 0:00 and the day wraps
        // around.
        curvePath.lineTo(chartRight, curveYs[0]);
        curvePath.lineTo(chartRight, baseY);
        curvePath.close();
        canvas.drawPath(curvePath, areaPaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }
}
