package com.torbedor.iReader.ui.view.widget.editor.emot;

import android.util.DisplayMetrics;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;

/**
 * 表情盘的尺寸计算：面板高度、每页行数/列数、指示器留白。
 */
public final class EmotGridCalculator {

    /** 表情面板（不含表情包栏）的默认高度，像素。 */
    public static int panelHeight = Util.dipToPixel(APP.getAppContext(), 220);

    private static final int INDICATOR_HEIGHT_DP = 20;
    private static final int PAGE_PADDING_DP = 12;
    private static final int CHAR_ROW_HEIGHT_DP = 36;
    private static final int ITEM_GAP_DP = 10;
    private static final int DEFAULT_ITEM_DP = 50;

    private EmotGridCalculator() {
    }

    public static int getScreenWidth() {
        DisplayMetrics dm = APP.getAppContext().getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /** 指示器离面板底部的距离。 */
    public static int getIndicatorPadding() {
        return Util.dipToPixel(APP.getAppContext(), 6);
    }

    /** 一页可用来放表情的高度。 */
    public static int getPageContentHeight() {
        // Reserves 20dp for the indicator plus 12dp of padding top and bottom, 44dp in all. A
        // 220dp panel leaves 176dp.
        int reserved = Util.dipToPixel(APP.getAppContext(), INDICATOR_HEIGHT_DP + PAGE_PADDING_DP * 2);
        return Math.max(0, panelHeight - reserved);
    }

    /**
     * 每页的行数。autoLayout 时按面板高度能放下多少行来算，否则用表情包配置的行数。
     * 返回 0 表示算不出来，调用方自己兜底。
     */
    public static int calculateRow(EmotPackInfo pack, boolean autoLayout) {
        if (pack == null) {
            return 0;
        }
        // The configured row count is used only without autoLayout and only when it is above 0.
        if (!autoLayout && pack.row > 0) {
            return pack.row;
        }
        int itemHeightDp;
        if (pack.type == 0) {
            itemHeightDp = CHAR_ROW_HEIGHT_DP;
        } else {
            // For example, show_height 40 gives 50dp per row, so 176dp fits 3 rows. Text packs use
            // 36dp rows, which gives 4.
            itemHeightDp = (pack.show_height > 0 ? pack.show_height : DEFAULT_ITEM_DP) + ITEM_GAP_DP;
        }
        int itemHeight = Util.dipToPixel(APP.getAppContext(), itemHeightDp);
        int rows = itemHeight <= 0 ? 0 : getPageContentHeight() / itemHeight;
        // Without autoLayout this may return 0. With autoLayout it returns at least 1.
        if (!autoLayout) {
            return rows;
        }
        return Math.max(1, rows);
    }

    /** 每页的列数（只对图片表情有意义）。 */
    public static int calculateCol(EmotPackInfo pack, boolean autoLayout) {
        if (pack == null) {
            return 0;
        }
        if (!autoLayout && pack.col > 0) {
            return pack.col;
        }
        int itemWidthDp = (pack.show_width > 0 ? pack.show_width : DEFAULT_ITEM_DP) + ITEM_GAP_DP;
        int itemWidth = Util.dipToPixel(APP.getAppContext(), itemWidthDp);
        // For example, a 360dp-wide screen minus 24dp leaves 336dp. With the default 60dp item
        // that gives 5 columns, and never fewer than 1.
        int usable = getScreenWidth() - Util.dipToPixel(APP.getAppContext(), PAGE_PADDING_DP * 2);
        int cols = itemWidth <= 0 ? 0 : usable / itemWidth;
        return Math.max(1, cols);
    }
}
