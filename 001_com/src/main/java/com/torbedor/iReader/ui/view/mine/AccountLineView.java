/*
 * Draws one row entirely on its canvas: an optional left icon, a title, an optional description
 * under the title, an optional right arrow, and an optional bordered text pill just left of the
 * arrow. init builds three TextLayoutDrawable instances and the paints. setData decides which
 * optional parts show and sets the row height. onMeasure places every drawable from the measured
 * size, so onDraw only paints them. onTouchEvent splits a press between the pill, which gets its
 * own pressed fill and fires the listener when released inside it, and the rest of the row, which
 * gets a pressed background.
 */
package com.torbedor.iReader.ui.view.mine;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.drawable.TextLayoutDrawable;

/**
 * 账号页面的自定义view
 */

public class AccountLineView extends View implements OnThemeChangedListener {

    /**
     * True when setData received a non-empty description; it switches onMeasure to the two-line
     * title layout and makes onDraw paint descLayout.
     */
    private boolean hasDesc;

    /**
     * True when setData received non-empty extra text; it gates where the pill is placed, whether
     * it is drawn and whether touches hit it.
     */
    private boolean hasExtra;

    /**
     * Fill drawn over the pill while pressed; onTouchEvent swaps its color between pressedColor
     * and transparentColor.
     */
    private Paint fillPaint;

    /**
     * Thin anti-aliased outline drawn around the pill.
     */
    private Paint strokePaint;

    private int cornerRadius;

    private int extraPaddingH;

    private int extraPaddingV;

    private View.OnClickListener clickListener;

    /**
     * Pill rectangle in view coordinates: the extra text bounds grown by extraPaddingH on each
     * side and extraPaddingV above and below. It is used for drawing the border and for touch hit
     * tests, and onMeasure updates it only while hasExtra is set.
     */
    private RectF hitRect;

    private TextLayoutDrawable extraLayout;

    private int descColor;

    private TextLayoutDrawable descLayout;

    private Drawable leftIcon;

    private Drawable rightIcon;

    //圆形左侧icon尺寸
    private int leftIconSize;
    //箭头控件的size
    private int rightIconWidth;
    private int rightIconHeight;
    //容器的高度
    private int minHeight;
    //有标题时的高度
    private int heightWithDesc;

    //容器内部的左侧icon和右侧箭头的间隔
    private int contentGap;

    private TextLayoutDrawable titleLayout;

    private int descSpacing;

    private int transparentColor;

    private int pressedColor;

    /**
     * Set on ACTION_DOWN and cleared on UP or CANCEL; onDraw paints the pill fill only while it is
     * set.
     */
    private boolean pressed;
    /**
     * Border width in raw pixels; it is not scaled by screen density.
     */
    private static final float STROKE_WIDTH = 0.8f;
    /**
     * Text size in pixels, shared by the description and the extra text.
     */
    private int descSize;

    public AccountLineView(Context context) {
        super(context);
        init(context, null);
    }

    public AccountLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AccountLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Four-argument constructor available from API 21; like the others it finishes in init.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AccountLineView(Context context, AttributeSet attrs, int defStyleAttr, int
            defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Paints the extra text, then its rounded outline, then, while pressed, fills the same
     * rectangle with fillPaint's current color, so the fill sits on top of text and border.
     * Nothing is drawn without extra text.
     */
    private void drawExtraBorder(Canvas canvas) {
        if (hasExtra) {
            extraLayout.draw(canvas);
            canvas.drawRoundRect(hitRect, cornerRadius, cornerRadius, strokePaint);
            if (pressed) {
                canvas.drawRoundRect(hitRect, cornerRadius, cornerRadius, fillPaint);
            }
        }
    }

    /**
     * Reads the XML attributes when present and otherwise falls back to fixed values (16 for the
     * title, 12 sp for the description). It then builds the drawables, paints and pixel sizes that
     * measure, draw and touch code all rely on, which is why all four constructors call it.
     */
    private void init(Context context, AttributeSet attrs) {
        titleLayout = new TextLayoutDrawable(this);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable
                    .ItemLineView);
            rightIcon = typedArray.getDrawable(R.styleable.ItemLineView_drawableRight);
            leftIcon = typedArray.getDrawable(R.styleable.ItemLineView_drawableLeft);
            titleLayout.setTextColor(typedArray.getColor(R.styleable.ItemLineView_textColor, getResources().getColor(R.color.color_common_text_primary)));
            descColor = typedArray.getColor(R.styleable.ItemLineView_descColor, ThemeManager
                    .getInstance().getColor(R.color.theme_mefragment_item_text_desc_color));
            titleLayout.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) typedArray.getDimension(R.styleable.ItemLineView_textSize,
                    Util.spToPixel(getContext(), 16)));
            descSize = (int) typedArray.getDimension(R.styleable.ItemLineView_descSize, Util.spToPixel(getContext(), 12));
            String txt = typedArray.getString(R.styleable.ItemLineView_contentTxt);
            titleLayout.setText(txt);
            // Recycling hands the TypedArray back, so no attribute may be read after this line.
            typedArray.recycle();
        } else {
            titleLayout.setTextColor(getResources().getColor(R.color.color_common_text_primary));
            titleLayout.setTextSizeDp(16.0F);
            descColor = ThemeManager.getInstance().getColor(R.color.theme_mefragment_item_text_desc_color);
            descSize = Util.spToPixel(getContext(), 12);
        }
        titleLayout.setTextAlign(android.graphics.Paint.Align.CENTER);

        leftIconSize = Util.dipToPixel(getContext(), 17);
        rightIconHeight = Util.dipToPixel(getContext(), 10);
        rightIconWidth = Util.dipToPixel(getContext(), 6);
        // The gap beside the icon and the arrow reuses the arrow height, 10 dp.
        contentGap = rightIconHeight;
        pressedColor = getResources().getColor(R.color.color_common_area_pressed);

        transparentColor = getResources().getColor(R.color.transparent);
        pressed = false;
        descSpacing = Util.dipToPixel(getContext(), 4);
        descLayout = new TextLayoutDrawable(this);
        descLayout.setTextSize(TypedValue.COMPLEX_UNIT_PX, descSize);
        descLayout.setTextColor(descColor);
        descLayout.setTextAlign(android.graphics.Paint.Align.CENTER);

        extraLayout = new TextLayoutDrawable(this);
        extraLayout.setTextSize(TypedValue.COMPLEX_UNIT_PX, descSize);
        extraLayout.setTextColor(getResources().getColor(R.color.theme_mefragment_item_text_desc_color));
        extraLayout.setTextAlign(android.graphics.Paint.Align.CENTER);

        cornerRadius = Util.dipToPixel(getContext(), 15);
        strokePaint = new Paint();
        strokePaint.setColor(getResources().getColor(R.color.color_common_text_hint));
        strokePaint.setStrokeWidth(STROKE_WIDTH);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setColor(transparentColor);
        fillPaint.setStyle(Paint.Style.FILL);

        hitRect = new RectF();

        extraPaddingH = Util.dipToPixel(getContext(), 15);
        extraPaddingV = Util.dipToPixel(getContext(), 6);

        heightWithDesc = Util.dipToPixel(getContext(), 72);
        minHeight = Util.dipToPixel(getContext(), 60);
    }

    /**
     * Sets the row height by writing into the current layout params (72 dp with a description, 60
     * dp without), so the view must already have layout params. Extra text turns on the pill and
     * stores the listener. requestLayout then sends everything back through onMeasure for
     * repositioning.
     */
    public void setData(String desc, String extra, View.OnClickListener onClickListener) {
        if (!StringUtil.isEmpty(desc)) {
            hasDesc = true;
            getLayoutParams().height = heightWithDesc;
            descLayout.setText(desc);
            descLayout.invalidateLayout();
        } else {
            getLayoutParams().height = minHeight;
            hasDesc = false;
        }
        //右侧 按钮和文字
        if (!StringUtil.isEmpty(extra)) {
            hasExtra = true;
            extraLayout.setText(extra);
            extraLayout.invalidateLayout();
            // The listener is stored only when there is extra text, and onTouchEvent calls it only
            // for a release inside hitRect.
            clickListener = onClickListener;
        } else {
            hasExtra = false;
        }
        requestLayout();
    }


    /**
     * Paint order is icons, title, optional description, then the pill last, so the pill and its
     * pressed fill sit on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (leftIcon != null) {
            leftIcon.draw(canvas);
        }
        if (rightIcon != null) {
            rightIcon.draw(canvas);
        }
        titleLayout.draw(canvas);
        if (hasDesc) {
            descLayout.draw(canvas);
        }
        drawExtraBorder(canvas);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);


    }

    /**
     * All bounds are set here from the measured width and height, not in onLayout, and they are
     * absolute view coordinates. Example for the left icon: a measured height of 180 px and an
     * icon size of 51 px give top (180-51)/2 = 64 and bottom (180+51)/2 = 115.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (leftIcon != null) {
            leftIcon.setBounds(getPaddingLeft(),
                    (getMeasuredHeight() - leftIconSize) / 2,
                    getPaddingLeft() + leftIconSize,
                    (getMeasuredHeight() + leftIconSize) / 2);
        }
        if (rightIcon != null) {
            rightIcon.setBounds(getMeasuredWidth() - getPaddingRight() - rightIconWidth,
                    (getMeasuredHeight() - rightIconHeight) / 2,
                    (getMeasuredWidth() - getPaddingRight()),
                    (getMeasuredHeight() + rightIconHeight) / 2);
        }

        int extraRightPadding;
        if (hasExtra) {
            // This x coordinate is the right edge of the extra text. It leaves room for the arrow,
            // the gap and the pill's own padding, so the pill ends contentGap before the arrow.
            // Example: width 1080, right padding 45, arrow 18, gap 30, pad 45 gives 942;
            // hitRect.right becomes 987, and the arrow starts at 1017.
            extraRightPadding = getMeasuredWidth() - getPaddingRight() - rightIconWidth - contentGap - extraPaddingH;
            // The left edge is the right edge minus the text width, so the pill grows leftward as
            // the text gets longer.
            int extraLeftPadding = extraRightPadding - extraLayout.measureTextWidth();
            int fontHeight = extraLayout.measureFontHeight();
            int top = (getMeasuredHeight() - fontHeight) / 2;

            extraLayout.setBounds(extraLeftPadding, top, extraRightPadding, top + fontHeight);
            hitRect.left = extraLeftPadding - extraPaddingH;
            hitRect.top = top - extraPaddingV;
            hitRect.right = extraRightPadding + extraPaddingH;
            hitRect.bottom = top + fontHeight + extraPaddingV;
        }

        // Title and description start after the space for the left icon plus the gap, and that
        // space is kept even when leftIcon is null.
        int leftPadding = getPaddingLeft() + leftIconSize + contentGap;

        int titleMeasureHeight = titleLayout.measureFontHeight();
        if (!hasDesc) {
            int top = (getMeasuredHeight() - titleMeasureHeight) / 2;
            // The fourth argument is top plus the font height, so the title is centred
            // vertically.
            titleLayout.setBounds(leftPadding, top, getMeasuredWidth(), top + titleMeasureHeight);
        } else {
            int descMeasureHeight = descLayout.measureFontHeight();
            // Centres title, spacing and description as one block. Example: height 216, title 48,
            // spacing 12, description 36 gives top (216-96)/2 = 60, so the title spans 60–108 and
            // the description 120–156.
            int top = (getMeasuredHeight() - (titleMeasureHeight + descSpacing + descMeasureHeight)) / 2;
            titleLayout.setBounds(leftPadding, top, getMeasuredWidth(), top + titleMeasureHeight);
            descLayout.setBounds(leftPadding, top + titleMeasureHeight + descSpacing, getMeasuredWidth(), top + descMeasureHeight + titleMeasureHeight + descSpacing);
        }

    }

    /**
     * Pulls the title and description colors from ThemeManager again. The extra text and border
     * colors are left as init set them.
     */
    @Override
    public void onThemeChanged(boolean isNightMode) {
        titleLayout.setTextColor(ThemeManager.getInstance().getColor(R.color.theme_mefragment_item_text_color));
        descColor = ThemeManager.getInstance().getColor(R.color.theme_mefragment_item_text_desc_color);
        descLayout.setTextColor(descColor);
    }

    /**
     * The pill reacts only while hasExtra is set and only inside hitRect. Anywhere else in the row
     * the whole background shows pressedColor during DOWN and MOVE. UP and CANCEL reset both
     * highlights.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                setBackgroundColor(transparentColor);
                postInvalidate();
                if (hasExtra) {
                    fillPaint.setColor(transparentColor);
                    // Only ACTION_UP inside the pill fires the listener; CANCEL just clears the
                    // highlight. Returning true here skips View.onTouchEvent for that release.
                    if (hitRect.contains((int) event.getX(), (int) event.getY()) && event.getAction() == MotionEvent.ACTION_UP) {
                        if (clickListener != null) {
                            clickListener.onClick(this);
                            return true;
                        }
                    }

                }
                break;
            // Inside the pill only the pill fill is highlighted and the row background stays
            // transparent. Outside it, or with no pill, the whole row background is highlighted.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (hasExtra) {
                    if (hitRect.contains((int) event.getX(), (int) event.getY())) {
                        fillPaint.setColor(pressedColor);
                        setBackgroundColor(transparentColor);
                    } else {
                        fillPaint.setColor(transparentColor);
                        setBackgroundColor(pressedColor);
                    }
                } else {
                    setBackgroundColor(pressedColor);
                }
                // pressed is set and a redraw is posted only on DOWN; MOVE changes the colors
                // only.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressed = true;
                    postInvalidate();
                }
                break;
            default:
                break;
        }
        // Every other path still goes through View.onTouchEvent, so the view's default press and
        // click handling keeps running.
        return super.onTouchEvent(event);
    }
}
