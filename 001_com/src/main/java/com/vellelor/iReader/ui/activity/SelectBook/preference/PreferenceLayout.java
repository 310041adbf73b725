/*
 * Static layout metrics and category data for the preference selection screen. initLayout stores
 * the display size and derives each pixel unit from a 360 x 640 design through scaleSize, plus
 * eight X/Y offsets around a centre point; these fields stay 0 or null until it runs. The category
 * arrays are parallel by index, and tagGroups holds each category's tag labels in that same order.
 */
package com.vellelor.iReader.ui.activity.SelectBook.preference;

import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

public class PreferenceLayout {

    public static final float DESIGN_WIDTH = 360f;
    public static final float DESIGN_HEIGHT = 640f;
    public static final float SCALE_FULL = 1.0f;
    public static final float SCALE_NEAR = 0.9f;
    public static final float SCALE_FAR = 0.6f;

    public static int widthWithMargin;
    public static int baseUnit;
    public static int doubleBaseUnit;
    public static int smallUnit;
    public static int baseUnitDiameter;
    public static int gapUnit;
    public static int gapUnitDouble;
    public static int mediumUnit;
    public static int largeUnit;
    public static int extraLargeUnit;
    public static float displayWidth;
    public static float displayHeight;

    public static int tinyUnit;
    public static int smallGap;
    public static int labelSize;
    public static int marginUnit;


    /**
     * A size of the 360 x 640 design in pixels of this screen: scaled by the smaller of the width
     * and height ratios, so the layout fits both ways.
     */
    public static int scaleSize(float designSize) {
        // Falls back to the live display size when initLayout has not stored one yet; a zero
        // height makes the ratio depend on width alone.
        float w = displayWidth > 0 ? displayWidth : DeviceInfor.DisplayWidth();
        float h = displayHeight > 0 ? displayHeight : DeviceInfor.DisplayHeight();
        // Example: a 1080 x 2400 screen gives a width ratio of 3.0 and a height ratio of 3.75, so
        // the ratio is 3.0 and scaleSize(100) returns 300.
        float ratio = Math.min(w / DESIGN_WIDTH, h > 0 ? h / DESIGN_HEIGHT : w / DESIGN_WIDTH);
        return Math.round(designSize * ratio);
    }

    /**
     * A dimension given in pixels of the double-size (720 wide) design, in pixels of this screen.
     */
    public static int scaleDimen(int designPixels) {
        // Example: scaleDimen(56) halves to 28 and, at ratio 3.0, returns 84.
        return scaleSize(designPixels / 2f);
    }

    public static void initLayout() {
        displayHeight = DeviceInfor.DisplayHeight();
        displayWidth = DeviceInfor.DisplayWidth();

        widthWithMargin = DeviceInfor.DisplayWidth() + Util.dipToPixel2(50 * 2);

        labelSize = scaleDimen(56);

        baseUnit = scaleSize(100.0f);
        doubleBaseUnit = 2 * baseUnit;
        smallUnit = scaleSize(60.0f);
        baseUnitDiameter = 2 * baseUnit;
        gapUnit = scaleSize(40.0f);
        gapUnitDouble = 2 * gapUnit;
        mediumUnit = scaleSize(86.0f);
        largeUnit = scaleSize(98.0f);
        extraLargeUnit = scaleSize(268.0f);

        tinyUnit = scaleSize(7.0f);
        smallGap = scaleSize(44.0f);
        marginUnit = scaleSize(35.0f);

        // At ratio 3.0: smallUnit 180 minus scaleDimen(10) 15 plus gapUnit 120 gives 285, and
        // diagonalOffset comes to about 222.
        offsetX = smallUnit - scaleDimen(10) + gapUnit;
        offsetY = offsetX;
        diagonalOffset = 0.77894735f * offsetX;
        // Entry i of offsetsX and offsetsY forms one point: even indices lie on the axes at
        // offsetX or offsetY, odd ones on the diagonals at diagonalOffset in each coordinate, and
        // the eight points go round the centre in order, starting at (0, offsetY).
        offsetsX = new float[] {
                0.0f,
                diagonalOffset,
                offsetX,
                diagonalOffset,
                .0f,
                -diagonalOffset,
                -offsetX,
                -diagonalOffset,
        };
        offsetsY = new float[] {
                offsetY,
                diagonalOffset,
                .0f,
                -diagonalOffset,
                -offsetY,
                -diagonalOffset,
                .0f,
                diagonalOffset,
        };

    }


    public static float offsetX;
    public static float offsetY;
    public static float diagonalOffset;
    public static float[] offsetsX;
    public static float[] offsetsY;
    /**
     * Computed when the class loads, not in initLayout, so it does not use the stored display
     * size.
     */
    public static final int ITEM_PADDING = Util.dipToPixel2(50);

    // 男女和漫画
    public static final int[] CATEGORY_FLAGS = new int[] { 8, 4, 1, 16, 2 };
    public static final String[] CATEGORY_LABELS =
            new String[] { "漫画", "出版", "男频", "音频", "女频" };
    public static final int[] CATEGORY_CODES = new int[] { 436, 78, 1, 5, 3 };

    // 漫画固定
    public static final int[] ORDER_INDEXES_8A = new int[] { 1, 2, 3, 4, 5, 6, 7, 8 };
    public static final String[] TAG_LABELS_A = new String[] {
            "恋爱物语", "热血冒险", "玄幻魔幻", "小说改编",
            "搞笑日常", "青春校园", "悬疑猎奇", "儿童漫画"
    };

    // 出版固定
    public static final int[] ORDER_INDEXES_21 = new int[] {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11,
            12, 13, 14, 15, 16, 17, 18, 19, 20, 21
    };

    public static final String[] TAG_LABELS_B = new String[] {
            "小说传记", "青春励志", "文学社科", "少儿亲子", "历史名著",
            "国学养生", "考试教辅", "哲学心理", "两性孕产", "经济管理",
            "休闲美食", "外文", "医学", "理财", "计算机", "健身时尚",
            "艺术", "政治军事", "宗教", "科普", "旅游"
    };

    // 男频固定
    public static final int[] ORDER_INDEXES_8B = new int[] { 1, 2, 3, 4, 5, 6, 7, 8 };
    public static final String[] TAG_LABELS_C = new String[] {
            "都市", "玄幻仙侠", "悬疑", "历史军事",
            "科幻", "校园", "游戏竞技", "武侠奇幻"
    };

    // 女频固定
    public static final int[] ORDER_INDEXES_8C = new int[] { 1, 2, 3, 4, 5, 6, 7, 8 };
    public static final String[] TAG_LABELS_D = new String[] {
            "现代言情", "古代言情", "惊悚/恐怖", "幻想言情",
            "青春校园", "推理悬疑", "轻小说", "同人作品"
    };

    // 音频固定
    public static final int[] ORDER_INDEXES_8D = new int[] { 1, 2, 3, 4, 5, 6, 7, 8 };
    public static final String[] TAG_LABELS_E = new String[] {
            "言情小说", "文学社科", "悬疑推理", "穿越武侠",
            "都市玄幻", "亲子儿童", "官场商战", "历史军事"
    };

    // 各分类的标签，顺序与 CATEGORY_LABELS 一致
    public static ArrayList tagGroups = new ArrayList();
    static {
        // TAG_LABELS_E is added before TAG_LABELS_D so the fourth entry holds the audio tags and
        // the fifth the female tags, as in CATEGORY_LABELS; the list is raw, so readers must cast
        // each entry to String[].
        tagGroups.add(TAG_LABELS_A);
        tagGroups.add(TAG_LABELS_B);
        tagGroups.add(TAG_LABELS_C);
        tagGroups.add(TAG_LABELS_E);
        tagGroups.add(TAG_LABELS_D);
    }
}
