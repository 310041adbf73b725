/*
 * Paints the reading page's information bars onto a canvas passed in on each call: a top bar with
 * the chapter name beside a back-arrow bitmap, and a bottom bar with reading position, clock,
 * battery and an optional centered tip pill. drawToCanvas reads the read config on every call and
 * tests one bit per bar in barArea.mShowBarFlag. It can wipe and refill each bar's strip, then
 * translates the canvas to the bar's top so the inner drawables work in bar-relative coordinates.
 * The non-static inner BatteryDrawable and StringInfoDrawable share the outer paints and text
 * metrics, whose colors only setPaintParam sets. Tip text comes from a static key-to-string map
 * shared by all instances and edited through the static replace-text methods.
 */
package com.torbedor.iReader.JNI.reflect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.graphics.IJNIPaintInfoBar;
import com.torbedor.iReader.JNI.ui.JNIInformation;
import com.torbedor.iReader.JNI.ui.JNIInformationbarArea;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.ScreenUtil;

import java.text.DecimalFormat;

public class JNIPaintInfobar implements IJNIPaintInfoBar
{
    /**
     * One dp in pixels, read from the app context when the class loads, so APP must be ready
     * before this class is first touched.
     */
    private static final int UNIT = Util.dipToPixel(APP.getAppContext(), 1);

    public static final int MAX_IDEA_COUNT = 99;
    /**
     * Read from resources when the class loads, like UNIT, so the same ordering rule applies.
     */
    private static final int BOTTOM_IDEA_MAX_WIDTH = APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width);

    /**
     * Refreshed from the read config at the start of each drawToCanvas; true shows "index/count",
     * false shows a percentage.
     */
    protected boolean mShowPositionByPage;

    /**
     * Overwritten on every drawToCanvas, converted through core.convertStrFanJian when the
     * config's mLanguage flag is set.
     */
    protected String mBookName;
    protected String mChapName;
    /**
     * Reused by getTimeStringNow, which resets it to the current time before formatting.
     */
    protected Time mTime = new Time();

    protected BatteryDrawable mBatteryDrawable = new BatteryDrawable();
    protected StringInfoDrawable mStringInfoDrawable = new StringInfoDrawable();
    /**
     * Two fixed decimals; drawToCanvas hands it a value already floored to hundredths, so it only
     * pads, e.g. 12.3 becomes "12.30".
     */
    protected DecimalFormat mFormater = new DecimalFormat("0.00");

    /**
     * Fills a bar's strip with the page color after the strip has been wiped to transparent.
     */
    protected Paint mClearPaint = new Paint();
    protected Paint mIdeaTextPaint;
    protected Paint mIdeaBgPaint;
    protected Paint mBackIconPaint;
    protected Paint mTopInfoTextPaint;
    protected Paint mTextPaint;
    protected Paint mBatteryPaint;

    /**
     * Taken from mTextPaint's metrics in the constructor: mTextFixH is the bottom metric and
     * mTextH is the full line height (bottom minus top). BatteryDrawable uses them to place its
     * baseline.
     */
    protected float mTextFixH, mTextH;

    /**
     * Scratch rectangle reused for each bar's clear area, so drawing allocates no rect for it.
     */
    protected Rect mTempRect;

    /**
     * The ordinals are bit positions in barArea.mShowBarFlag: TOP tests bit 0 (value 1) and BOTTOM
     * tests bit 1 (value 2).
     */
    enum FLAG_SHOW_INFOBAR {
        FLAG_SHOW_INFOBAR_TOP, FLAG_SHOW_INFOBAR_BOTTOM
    }

    /**
     * When exactly 0 the tip pill uses the first color of each pair in drawToCanvas; any other
     * value picks the second.
     */
    public static float mColorLightPercent;

    public static int DEFAULT_REPLACE_CHAPTER_COMMENT_NUM = -1;
    /**
     * Starts equal to DEFAULT_REPLACE_CHAPTER_COMMENT_NUM.
     */
    public static int replaceChapterCommentNum = -1;

    /**
     * Static, so every instance and every caller of the replace-text methods reads and writes the
     * same entries.
     */
    private static ArrayMap<String, String> replaceTextMap = new ArrayMap<>();

    /**
     * Lowest-priority tip key; getReplaceIdeaTextToDraw returns it only when the TTS and new-book
     * keys are empty.
     */
    public static String KEY_FLOAT_TIPS = "key_float_tips";
    public static String KEY_NEW_BOOK_TASK = "key_new_book_task";
    /**
     * Highest-priority tip key.
     */
    public static String KEY_SHOWING_TTS_TIP = "key_showing_tts_tip";
    /**
     * A value, not a key: when it is the chosen tip text, drawToCanvas draws no tip at all.
     */
    public static String TTS_TIP_IS_SHOW = "tts_tip_is_show";


    public static void clearReplaceTextMap() {
        if (replaceTextMap != null) {
            replaceTextMap.clear();
        }
    }

    /**
     * Returns the back icon's top with the same centering drawTopBarInfo uses, without needing a
     * canvas. Since textFixH equals d.bottom, the first term reduces to centerOffset + textH.
     * Example with height 100, textH 20, icon height 24 and no cutout branch: top = 40 + 20 = 60,
     * then 60 - 10 - 12 = 38, which centers the icon on y = 50. It matches drawTopBarInfo only
     * when textFontSize equals mTopInfoTextPaint's size.
     */
    public static float getBackIconRectTop(int height, float textFontSize) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textFontSize);
        Paint.FontMetricsInt d = textPaint.getFontMetricsInt();
        int textFixH = d.bottom;
        float textH = textFixH - d.top;
        // Set on a cutout screen whose system bar is hidden, in portrait or in the upper
        // multi-window pane; the bar then reserves the status bar height at its top.
        boolean enableHideNav = ScreenUtil.hasCutout && !ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar && (APP.isScreenPortrait || APP.isInMultiWindowMode && !APP.isInMultiWindowBottom);
        float top;
        if (enableHideNav) {
            top = (height - Util.getStatusBarHeight() - textH) / 2 + Util.getStatusBarHeight() + textH - textFixH + d.bottom;
        } else {
            top = (height - 0 - textH) / 2 + 0 + textH - textFixH + d.bottom;
        }
        // Moves from the line's bottom to its vertical middle, then up by half the icon height so
        // the icon is centered on the text line.
        return top - textH / 2 - APP.getResources().getDimensionPixelSize(R.dimen.read_page_back_icon_height) / 2;
    }

    /**
     * Only sizes are set on the paints here; their colors stay unset until setPaintParam runs.
     */
    public JNIPaintInfobar() {
        mIdeaTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIdeaTextPaint.setTextSize(Util.dipToPixel(APP.getAppContext(), 10));
        mIdeaBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIdeaBgPaint.setTextSize(Util.dipToPixel(APP.getAppContext(), 10));
        mBackIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackIconPaint.setTextSize(Util.dipToPixel4(13.0f));
        mTopInfoTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTopInfoTextPaint.setTextSize(Util.dipToPixel4(13.0f));
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(Util.inToPixel(APP.getAppContext(), 0.07f));
        mBatteryPaint = new Paint();
        mBatteryPaint.setStrokeWidth(Util.dipToPixel4(0.67f));

        // Metrics are captured once, so they match the text size set just above.
        Paint.FontMetricsInt d = mTextPaint.getFontMetricsInt();
        mTextFixH = d.bottom;
        mTextH = mTextFixH - d.top;

        mTempRect = new Rect();

        // The slogan array that resetReadingSloganIndexIfNeed indexes into.
        mReadingSlogans = MineRely.getReadSloganArray();
    }

    /**
     * Scales only the alpha channel, e.g. 0xFF000000 at 0.03 gives alpha (int)(255 × 0.03) = 7, so
     * 0x07000000.
     */
    private int getPercentColor(int color, float alpha) {
        return Color.argb((int) (Color.alpha(color) * alpha), Color.red(color), Color.green(color),
                Color.blue(color));
    }

    /**
     * Priority is TTS tip, then new-book task, then float tips; the float-tips value is returned
     * as is, so the result may be null or empty.
     */
    public static String getReplaceIdeaTextToDraw() {
        if (replaceTextMap != null) {
            String temp = replaceTextMap.get(KEY_SHOWING_TTS_TIP);
            if (!TextUtils.isEmpty(temp)) {
                return temp;
            }
            temp = replaceTextMap.get(KEY_NEW_BOOK_TASK);
            if (!TextUtils.isEmpty(temp)) {
                return temp;
            }
            temp = replaceTextMap.get(KEY_FLOAT_TIPS);
            return temp;
        }
        return null;
    }

    /**
     * Twenty-four-hour, zero-padded hours and minutes, e.g. "09:05".
     */
    private String getTimeStringNow() {
        mTime.setToNow();
        return mTime.format("%H:%M");
    }

    public static String getReplaceText(String key) {
        if (replaceTextMap != null) {
            return replaceTextMap.get(key);
        } else {
            return null;
        }
    }


    public static void removeReplaceText(String key) {
        if (replaceTextMap != null) {
            replaceTextMap.remove(key);
        }
    }

    /**
     * Replaces any value already stored under the key.
     */
    public static void updateReplaceText(String key, String value) {
        if (replaceTextMap != null) {
            replaceTextMap.put(key, value);
        }
    }

    @Override
    public void drawToCanvas(JNIInformation info, Canvas canvas, JNIInformationbarArea barArea, boolean clear_back) {
        // Read before the early returns, so the mode and names are refreshed even when nothing is
        // drawn.
        mShowPositionByPage = ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage;
        mBatteryDrawable.setBatteryShowType(ConfigMgr.getInstance().getReadConfig().mEnableShowBatteryNumber ? BatteryDrawable.SHOWTYPE_NUMBER : BatteryDrawable.SHOWTYPE_ICON);

        // 转换繁简
        if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
            mChapName = core.convertStrFanJian(info.mChapName, 1);
            mBookName = core.convertStrFanJian(info.mBookName, 1);
        } else {
            mChapName = info.mChapName;
            mBookName = info.mBookName;
        }

        // Page background color; 0 means the wiped strip is left transparent.
        int argb = info.mPageColor;
        // Page index -3 draws no bars.
        if (info.mPageIndex == -3) {
            return;
        }
        if (canvas == null) {
            return;
        }

        // draw top info bar
        boolean canInfobar = (barArea.mShowBarFlag & (1 << FLAG_SHOW_INFOBAR.FLAG_SHOW_INFOBAR_TOP.ordinal())) > 0;
        if (canInfobar) {
            if (clear_back) {
                mTempRect.set(barArea.mLeft, barArea.mTop, barArea.mRight, barArea.mTop + barArea.mBarHeightT);
                // CLEAR mode sets the strip's pixels to transparent; the xfermode is reset right
                // after so later text drawn with mTextPaint blends normally.
                mTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawRect(mTempRect, mTextPaint);
                mTextPaint.setXfermode(null);
                if (argb != 0) {
                    mClearPaint.setColor(argb);
                    canvas.drawRect(mTempRect, mClearPaint);
                }
            }

            String chapName = mChapName;

            canvas.save();
            // Makes y = 0 the top of the bar for drawTopBarInfo; the restore below undoes it
            // before the bottom bar.
            canvas.translate(0, barArea.mTop);

            int x = barArea.mLeft;
            // On cutout screens the left edge is pushed in to at least cutoutMargin.
            if (ScreenUtil.hasCutout) {
                x = Math.max(ScreenUtil.cutoutMargin, barArea.mLeft);
            }

            boolean enableHideNav = ScreenUtil.hasCutout && !ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar && (APP.isScreenPortrait || APP.isInMultiWindowMode && !APP.isInMultiWindowBottom);

            // The title gets two fifths of the bar by default. With the hidden bar it gets the
            // space left of the centered cutout, e.g. (1080 - 200) / 2 - 40 = 400 for width 1080,
            // cutout width 200 and x 40.
            int titleMaxWidth = barArea.mWidth * 2 / 5;
            if (enableHideNav) {
                titleMaxWidth = (barArea.mWidth - ScreenUtil.getCutoutWidth()) / 2 - x;
            }
            // Passing enableHideNav as isCenterX centers the title in the part of the bar below
            // the status bar.
            mStringInfoDrawable.drawTopBarInfo(canvas, mTopInfoTextPaint, x, titleMaxWidth, barArea.mBarHeightT, chapName, Paint.Align.LEFT, Paint.Align.CENTER, enableHideNav);
            canvas.restore();
        }

        // draw bottom info bar
        canInfobar = (barArea.mShowBarFlag & (1 << FLAG_SHOW_INFOBAR.FLAG_SHOW_INFOBAR_BOTTOM.ordinal())) > 0;
        if (canInfobar) {
            if (clear_back) {
                mTempRect.set(barArea.mLeft, barArea.mBottom, barArea.mRight, barArea.mBottom + barArea.mBarHeightB);
                mTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawRect(mTempRect, mTextPaint);
                mTextPaint.setXfermode(null);
                if (argb != 0) {
                    mClearPaint.setColor(argb);
                    canvas.drawRect(mTempRect, mClearPaint);
                }
            }

            canvas.save();
            // Bottom-bar drawing below works with y = 0 at the bar's top; every exit path from
            // here restores the canvas.
            canvas.translate(0, barArea.mBottom);

            String readPositionString;

            // Page index -1 shows the paging string, -2 shows nothing, any other index shows e.g.
            // "3/120".
            if (mShowPositionByPage) {
                if (info.mPageIndex == -1) {
                    readPositionString = APP.getString(R.string.paging);
                } else if (info.mPageIndex == -2) {
                    readPositionString = "";
                } else {
                    readPositionString = info.mPageIndex + "/" + info.mPageCount;
                }
            } else {
                // Floors to hundredths of a percent, e.g. 0.123456 gives floor(1234.56) = 1234,
                // then 12.34 and "12.34%"; 0.99999 shows "99.99%", not "100.00%".
                double percent = Math.floor(info.mReadPercent * 10000);
                String f = mFormater.format(percent / 100);
                readPositionString = f + "%";
            }

            int x = barArea.mLeft;
            if (ScreenUtil.hasCutout) {
                x = Math.max(ScreenUtil.cutoutMargin, barArea.mLeft);
            }

            // The time text is right-aligned to `right`, which is left of the battery's reserved
            // width and moved further left by cutoutMargin when that margin is positive.
            int left = x;
            int right;
            if (ScreenUtil.hasCutout) {
                right = Math.min(barArea.mRight - mBatteryDrawable.getBatteryWidth() - ScreenUtil.cutoutMargin, barArea.mRight - mBatteryDrawable.getBatteryWidth());
            } else {
                right = barArea.mRight - mBatteryDrawable.getBatteryWidth();
            }

            // Position text is left-aligned at `left`, top-aligned in the bar (vAlign LEFT gives
            // no vertical offset) and cut to a quarter of the bar's width.
            mStringInfoDrawable.drawInfo(canvas, mTextPaint, left, barArea.mWidth / 4, barArea.mBarHeightB, readPositionString, Paint.Align.LEFT, Paint.Align.LEFT, false);

            // time
            String timeString = getTimeStringNow();
            mStringInfoDrawable.drawInfo(canvas, mTextPaint, right, barArea.mWidth / 4, barArea.mBarHeightB, timeString, Paint.Align.RIGHT, Paint.Align.LEFT, false);

            // battery
            if (ScreenUtil.hasCutout) {
                right = Math.min(barArea.mRight - ScreenUtil.cutoutMargin, barArea.mRight);
            } else {
                right = barArea.mRight;
            }
            // The RIGHT argument makes the battery end at `right`; the LEFT argument places it at
            // mTextFixH from the bar's top (see drawBattery).
            mBatteryDrawable.drawBattery(canvas, mBatteryPaint, right, barArea.mBarHeightB, info.mPowerPercent, Paint.Align.RIGHT, Paint.Align.LEFT);

            // draw idea bar
            try {
                String s = info.mIdeaCount;
                if (s == null)
                    s = "0";
                Integer.parseInt(s);
            } catch (Exception e) {
            }

            String idea = getReplaceIdeaTextToDraw();
            // With several tips stored, only the highest-priority one is drawn.
            if (!TextUtils.isEmpty(idea)) {
                if (TTS_TIP_IS_SHOW.equals(idea)) {
                    // Restores before returning so the save made for the bottom bar stays
                    // balanced.
                    canvas.restore();
                    return;
                }
                // 提示语在屏幕水平居中绘制
                float textWidth = mIdeaBgPaint.measureText(idea);

                // Both backgrounds are only 3% opaque, a faint black or white tint; the text
                // colors are fully opaque.
                int nightModeColor = getPercentColor(0xFF000000, 0.03f);
                int mildModeColor = getPercentColor(0xFFFFFFFF, 0.03f);
                mIdeaBgPaint.setColor(mColorLightPercent == 0 ? nightModeColor : mildModeColor);
                int night_text_color = getPercentColor(0xFF999999, 1);
                int mild_text_color = getPercentColor(0xFF333333, 1);
                mIdeaTextPaint.setColor(mColorLightPercent == 0 ? night_text_color : mild_text_color);
                // Adds 16dp of horizontal padding, 8dp per side, then centers the pill: for bar
                // edges 0 and 1080 and text 200 plus 48 padding, ideaLeft = (1080 - 248) / 2 =
                // 416.
                float offset = Util.dipToPixel(APP.getAppContext(), 16.0f);
                textWidth += offset;
                float ideaLeft = (barArea.mLeft + barArea.mRight - textWidth) / 2;

                float y = 0;
                Paint.FontMetricsInt d = mIdeaBgPaint.getFontMetricsInt();
                // The pill sits at the top of the bottom bar, 1.4 line heights tall; a corner
                // radius of half its height gives fully round ends.
                float th = (d.bottom - d.top) * 1.4f;
                RectF rectF = new RectF(ideaLeft, y, ideaLeft + textWidth, y + th);

                float r = th / 2;
                canvas.drawRoundRect(rectF, r, r, mIdeaBgPaint);
                // The text is centered both ways inside the pill, with the pill's width as its
                // limit.
                mStringInfoDrawable.drawInfo(canvas, mIdeaTextPaint, (barArea.mLeft + barArea.mRight) / 2, (int) textWidth, (int) th, idea, Paint.Align.CENTER, Paint.Align.CENTER, false);
            }

            canvas.restore();
        }
    }

    @Override
    public void setPaintParam(int type, float sizeRatio) {
        if (PluginRely.getEnableNight()) {
            // SRC_IN keeps the back icon's alpha and replaces its color with the info color.
            PorterDuffColorFilter selectedPorterDuffColorFilter = new PorterDuffColorFilter(APP.getResources().getColor(R.color.read_info_color_night), PorterDuff.Mode.SRC_IN);
            mBackIconPaint.setColorFilter(selectedPorterDuffColorFilter);
            mTopInfoTextPaint.setColor(APP.getResources().getColor(R.color.read_info_color_night));
            mTextPaint.setColor(APP.getResources().getColor(R.color.read_info_color_night));
            mBatteryPaint.setColor(APP.getResources().getColor(R.color.read_info_color_night));
        } else {
            PorterDuffColorFilter selectedPorterDuffColorFilter = new PorterDuffColorFilter(APP.getResources().getColor(R.color.read_info_color), PorterDuff.Mode.SRC_IN);
            mBackIconPaint.setColorFilter(selectedPorterDuffColorFilter);
            mTopInfoTextPaint.setColor(APP.getResources().getColor(R.color.read_info_color));
            mTextPaint.setColor(APP.getResources().getColor(R.color.read_info_color));
            mBatteryPaint.setColor(APP.getResources().getColor(R.color.read_info_color));
        }
    }

    /**
     * Non-static so it can use the outer mTextPaint, mTextH and mTextFixH in number mode. The dp
     * constants below are turned into pixels once at construction.
     */
    public class BatteryDrawable {

        public static final int BATTERY_SHELL_WIDTH = 14;
        public static final int BATTERY_SHELL_HEIGHT = 8;

        public static final int BATTERY_PER_WIDTH = 10;
        public static final int BATTERY_PER_HEIGHT = 4;

        public static final int BATTERY_HEAD_WIDTH = 1;
        public static final int BATTERY_HEAD_HEIGHT = 2;

        public static final int BATTERY_PADDING_SP = 1;
        public static final int BATTERY_MARGIN_LEFT = 3;

        public static final int SHOWTYPE_ICON = 1;
        public static final int SHOWTYPE_NUMBER = 2;

        /**
         * mBatteryLeft is kept between calls and keeps its previous value when drawBattery gets a
         * horizontal anchor other than LEFT or RIGHT.
         */
        int mBatteryShowType, mBatteryShellWidth, mBatteryShellHeight, mBatteryPerWidth, mBatteryPerHeight, mBatteryHeadWidth, mBatteryHeadHeight, mBatteryPaddingSP, mBatteryMarginLeft, mBatteryLeft;
        Rect mRect = new Rect();
        int mBatteryTop;

        public void setBatteryShowType(int flag) {
            mBatteryShowType = flag;
        }

        public BatteryDrawable() {
            Context c = APP.getAppContext();
            calcBatteryInfo(c);
        }

        private void calcBatteryInfo(Context c) {
            mBatteryShellWidth = Util.dipToPixel2(c, BATTERY_SHELL_WIDTH);
            mBatteryShellHeight = Util.dipToPixel2(c, BATTERY_SHELL_HEIGHT);
            mBatteryPerWidth = Util.dipToPixel2(c, BATTERY_PER_WIDTH);
            mBatteryPerHeight = Util.dipToPixel2(c, BATTERY_PER_HEIGHT);
            mBatteryHeadWidth = Util.dipToPixel2(c, BATTERY_HEAD_WIDTH);
            mBatteryHeadHeight = Util.dipToPixel2(c, BATTERY_HEAD_HEIGHT);

            mBatteryPaddingSP = Util.dipToPixel2(c, BATTERY_PADDING_SP);
            mBatteryMarginLeft = Util.dipToPixel2(c, BATTERY_MARGIN_LEFT);
        }

        @SuppressLint("DefaultLocale")
        public void drawBattery(Canvas canvas, Paint p, int x2, int h, float v, Paint.Align vAlign, Paint.Align hAlign) {
            p.setTextAlign(Paint.Align.LEFT);
            // Number mode draws with mTextPaint, not p, e.g. v = 0.856 gives (int) 85.6 = 85 and
            // the text " | 85%". With hAlign LEFT the baseline is mTextH - mTextFixH, putting the
            // line's top at y = 0.
            if (mBatteryShowType == SHOWTYPE_NUMBER) {
                mTextPaint.setTextAlign(vAlign);
                float y = 0;
                if (hAlign == Paint.Align.LEFT) {
                    y = mTextH - mTextFixH;
                } else if (vAlign == Paint.Align.CENTER) {
                    y = (h - mTextH) / 2 + mTextH - mTextFixH;
                } else {
                    y = h - mTextH + mTextH - mTextFixH;
                }
                canvas.drawText(String.format(" | %d%%", (int) (v * 100)), x2, y, mTextPaint);
                return;
            }

            canvas.save();
            // Icon mode shifts the shell down by mTextFixH, or centers or bottom-aligns it in h
            // with negative offsets clamped to 0.
            if (hAlign == Paint.Align.LEFT) {
                canvas.translate(0, mTextFixH);
            } else {
                if (vAlign == Paint.Align.CENTER) {
                    canvas.translate(0, ((h - mBatteryShellHeight) / 2 < 0) ? 0 : ((h - mBatteryShellHeight) / 2));
                } else {
                    canvas.translate(0, (h - mBatteryShellHeight < 0) ? 0 : (h - mBatteryShellHeight));
                }
            }

            p.setStyle(Paint.Style.STROKE);
            if (vAlign == Paint.Align.LEFT) {
                // LEFT puts the shell margin-left of x2; RIGHT ends the head exactly at x2.
                mBatteryLeft = x2 + mBatteryMarginLeft;
            } else if (vAlign == Paint.Align.RIGHT) {
                mBatteryLeft = x2 - mBatteryShellWidth - mBatteryHeadWidth;
            }
            int right = mBatteryLeft + mBatteryShellWidth;
            int top = 0;
            int bottom = top + mBatteryShellHeight;
            mRect.set(mBatteryLeft, top, right, bottom);
            canvas.drawRect(mRect, p);

            int left, per_height, shell_perwidth;
            // Both branches leave a one-pixel band inside the shell outline; the device check only
            // changes the inset from 2 to 1 pixel on the left and top. per_height is passed as the
            // bottom coordinate, not as a height.
            if (DeviceInfor.isNeedFixViVo()) {
                shell_perwidth = mBatteryShellWidth;
                left = mBatteryLeft + 1;
                top = 1;
                per_height = mBatteryShellHeight - 2;
            } else {
                shell_perwidth = mBatteryShellWidth;
                left = mBatteryLeft + 2;
                top = top - 0 + 2;
                per_height = mBatteryShellHeight - 2;
            }
            // The fill shrinks from the right as charge drops: for a 28-pixel shell with right at
            // 128, v = 0.5 gives 128 - 2 - 0.5 × 24 = 114, and v = 0 gives 102, the fill's left
            // edge.
            right = (int) (right - 2 - (1.0f - v) * (shell_perwidth - 4));
            p.setStyle(Paint.Style.FILL);
            mRect.set(left, top, right, per_height);
            canvas.drawRect(mRect, p);

            // The head starts one pixel right of the shell and is centered on its height, clamped
            // at the top.
            left = mBatteryLeft + mBatteryShellWidth + 1;
            right = left + mBatteryHeadWidth;
            top = (mBatteryShellHeight - mBatteryHeadHeight) / 2 < 0 ? 0 : (mBatteryShellHeight - mBatteryHeadHeight) / 2;
            bottom = top + mBatteryHeadHeight;
            p.setStyle(Paint.Style.FILL_AND_STROKE);
            mRect.set(left, top, right, bottom);
            canvas.drawRect(mRect, p);

            canvas.restore();
        }

        /**
         * drawToCanvas uses this to place the time. Number mode measures the widest text " |
         * 100%"; icon mode sums shell, head and left margin.
         */
        public int getBatteryWidth() {
            if (mBatteryShowType == SHOWTYPE_NUMBER) {
                return (int) mTextPaint.measureText(" | 100%");
            } else
                return mBatteryShellWidth + mBatteryHeadWidth + mBatteryMarginLeft;
        }
    }

    /**
     * Filled in the constructor.
     */
    private String[] mReadingSlogans;

    /**
     * Draws one line of text at a chosen alignment inside a box of height h, cutting it to width w
     * with "...". mRect is scratch space reused by every call.
     */
    public class StringInfoDrawable {

        Rect mRect = new Rect();

        /**
         * Draws without vertical offset and leaves lastDrawTxtBounds untouched.
         */
        public void drawInfo(Canvas canvas, Paint p, int x, int w, int h, String s, Paint.Align hAlign, Paint.Align vAlign, boolean isCenterX) {
            drawInfo(canvas, p, x, 0f, w, h, s, hAlign, vAlign, isCenterX, null);
        }

        /** Where the text of the last drawInfo call with an offsetY was drawn; unchanged when s was null. */
        public final RectF lastDrawTxtBounds = new RectF();

        /**
         * This works like drawInfo, with the text moved down by offsetY (up when negative), and
         * records where it was drawn in lastDrawTxtBounds.
         */
        public void drawInfo(Canvas canvas, Paint p, int x, float offsetY, int w, int h, String s, Paint.Align hAlign, Paint.Align vAlign, boolean isCenterX) {
            drawInfo(canvas, p, x, offsetY, w, h, s, hAlign, vAlign, isCenterX, lastDrawTxtBounds);
        }

        /** Draws the text; where bounds is given, records there where it was drawn. */
        private void drawInfo(Canvas canvas, Paint p, int x, float offsetY, int w, int h, String s, Paint.Align hAlign, Paint.Align vAlign, boolean isCenterX, RectF bounds) {
            if (s == null)
                return;

            p.setTextAlign(hAlign);
            p.getTextBounds(s, 0, s.length(), mRect);
            Paint.FontMetricsInt d = p.getFontMetricsInt();
            // The baseline becomes fixH + textH - d.bottom, so the line's top lands at fixH.
            // Example: h 60, textH 20, d.bottom 5 and vAlign CENTER give fixH 20 and baseline 35.
            float y = d.bottom;
            float textH = d.bottom - d.top;
            float fixH = 0;
            // isCenterX centers within the area below the status bar, i.e. fixH = statusBar + (h -
            // statusBar - textH) / 2.
            if (isCenterX) {
                if (vAlign == Paint.Align.LEFT) {// 文字上对齐
                    fixH = Util.getStatusBarHeight();
                } else if (vAlign == Paint.Align.CENTER) {
                    fixH = Util.getStatusBarHeight() + (h - Util.getStatusBarHeight() - textH) / 2;
                } else if (vAlign == Paint.Align.RIGHT) {
                    fixH = h - textH;
                }
            } else {
                if (vAlign == Paint.Align.LEFT) {

                } else if (vAlign == Paint.Align.CENTER) {
                    fixH = (h - textH) / 2;
                } else if (vAlign == Paint.Align.RIGHT) {
                    fixH = h - textH;
                }
            }
            y = fixH + textH - y + offsetY;
            int len = s.length();
            float[] widths = new float[len];
            p.getTextWidths(s, widths);
            // 超出宽度时截断并加省略号
            if (mRect.width() > w) {
                int count = 0;
                int pass = 0;
                while (count < len) {
                    pass += widths[count];
                    if (pass >= w) {
                        break;
                    }
                    count++;
                }
                count--;
                if (count >= 0) {
                    s = s.substring(0, count) + "...";
                } else {
                    s = "...";
                }
            }
            if (bounds != null) {
                p.getTextBounds(s, 0, s.length(), mRect);
                float width = p.measureText(s);
                // Glyph bounds are relative to the drawing origin, so they are shifted by the
                // aligned start x and the baseline y.
                float startX = hAlign == Paint.Align.CENTER ? x - width / 2 : hAlign == Paint.Align.RIGHT ? x - width : x;
                bounds.set(startX + mRect.left, y + mRect.top, startX + mRect.right, y + mRect.bottom);
            }
            canvas.drawText(s, x, y, p);
        }

        /**
         * Per-instance sizes read from resources when the drawable is created.
         */
        public final float BACK_ICON_WIDTH = APP.getResources().getDimensionPixelSize(R.dimen.read_page_back_icon_width);
        public final float BACK_ICON_HEIGHT = APP.getResources().getDimensionPixelSize(R.dimen.read_page_back_icon_height);

        /**
         * Places and cuts the text like drawInfo without an offset, but moves it right by the icon
         * width plus 1dp and draws the back icon at x. Expects left-aligned text, since the shift
         * assumes the text starts at x.
         */
        public void drawTopBarInfo(Canvas canvas, Paint p, int x, int w, int h, String s, Paint.Align hAlign, Paint.Align vAlign, boolean isCenterX) {
            if (s == null)
                return;

            p.setTextAlign(hAlign);
            p.getTextBounds(s, 0, s.length(), mRect);
            Paint.FontMetricsInt d = p.getFontMetricsInt();
            float y = d.bottom;
            float textH = d.bottom - d.top;
            float fixH = 0;
            if (isCenterX) {
                if (vAlign == Paint.Align.LEFT) {// 文字上对齐
                    fixH = Util.getStatusBarHeight();
                } else if (vAlign == Paint.Align.CENTER) {
                    fixH = Util.getStatusBarHeight() + (h - Util.getStatusBarHeight() - textH) / 2;
                } else if (vAlign == Paint.Align.RIGHT) {
                    fixH = h - textH;
                }
            } else {
                if (vAlign == Paint.Align.LEFT) {

                } else if (vAlign == Paint.Align.CENTER) {
                    fixH = (h - textH) / 2;
                } else if (vAlign == Paint.Align.RIGHT) {
                    fixH = h - textH;
                }
            }
            y = fixH + textH - y;
            int len = s.length();
            float[] widths = new float[len];
            p.getTextWidths(s, widths);
            if (mRect.width() > w) {
                int count = 0;
                int pass = 0;
                while (count < len) {
                    pass += widths[count];
                    if (pass >= w) {
                        break;
                    }
                    count++;
                }
                count--;
                if (count >= 0) {
                    s = s.substring(0, count) + "...";
                } else {
                    s = "...";
                }
            }
            canvas.drawText(s, x + BACK_ICON_WIDTH + Util.dipToPixel4(1.0f), y, p);
            // Expands to fixH + textH / 2 - iconH / 2, centering the icon on the text line as
            // getBackIconRectTop does.
            float drawBackIconTop = y + d.bottom - textH / 2 - BACK_ICON_HEIGHT / 2;
            // The bitmap is decoded from resources on every call; if decoding yields null, only
            // the text is drawn.
            Bitmap mBackIcon = BitmapFactory.decodeResource(APP.getResources(), R.drawable.read_back_button);
            if (mBackIcon != null) {
                canvas.drawBitmap(mBackIcon, null, new Rect(x, (int) drawBackIconTop, (int) (x + BACK_ICON_WIDTH), (int) (drawBackIconTop + BACK_ICON_HEIGHT)), mBackIconPaint);
            }
        }
    }

    /**
     * Picks a new random slogan index in [0, length) at most once per 20,000 ms.
     * mReadingSloganTime starts at 0, so the first call always picks; an empty array gives index
     * 0.
     */
    private void resetReadingSloganIndexIfNeed() {
        long time = System.currentTimeMillis();
        if (time - mReadingSloganTime < 20 * 1000) {
            LOG.E("update_slogan", "刷新slogan时间不到20s间隔");
            return;
        }
        mReadingSloganIndex = (int) (Math.random() * mReadingSlogans.length);
        LOG.E("update_slogan", "刷新slogan数组下标为：" + mReadingSloganIndex);
        mReadingSloganTime = time;
    }

    /**
     * Index into mReadingSlogans chosen by resetReadingSloganIndexIfNeed.
     */
    private int mReadingSloganIndex;

    /**
     * Time in milliseconds of the last index change; the 20-second gate measures from here.
     */
    private long mReadingSloganTime;
}
