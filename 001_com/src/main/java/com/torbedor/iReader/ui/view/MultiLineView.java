/*
 * Draws a settings-style row straight onto its own canvas: an optional left icon, an optional
 * right icon, a single-line title, and two right-aligned single-line texts. initViews creates the
 * three TextLayoutDrawable objects and styles them either from ItemLineView XML attributes or from
 * fixed defaults. onMeasure works out every bound from the measured size, and onDraw only paints
 * what onMeasure placed. The setters change text and call requestLayout so the bounds are
 * recomputed. The two right-hand texts share one row when they fit and otherwise stack into two
 * lines.
 */
package com.torbedor.iReader.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.drawable.TextLayoutDrawable;

public class MultiLineView extends View implements OnThemeChangedListener {
    private Drawable leftDrawable;
    private Drawable rightDrawable;

    private TextLayoutDrawable primaryText;//标题
    /**
     * Right-aligned text filled from the desc XML attribute or the content argument of
     * setLevelAndContent; it is drawn below valueText when the two wrap.
     */
    private TextLayoutDrawable descText;
    /**
     * Always gets descText's color and size in both init paths, and is right-aligned so its right
     * bound decides where it ends.
     */
    private TextLayoutDrawable valueText;//等级

    /**
     * Reserved in onMeasure even when leftDrawable is null, so the title always starts after this
     * slot plus itemGap.
     */
    private int leftIconSize;//左图标大小
    /**
     * Subtracted from maxRight in onMeasure even when there is no right drawable.
     */
    private int rightIconWidth;
    private int rightIconHeight;
    /**
     * itemGap takes rightIconHeight (10dp) and textGap takes rightIconWidth (6dp); both are
     * assigned at the end of initViews.
     */
    private int itemGap;
    private int textGap;

    public MultiLineView(Context context) {
        super(context);
        initViews(context, null);
    }

    public MultiLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public MultiLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MultiLineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }

    /**
     * With XML attributes, colors, sizes and initial texts come from the ItemLineView styleable,
     * falling back to resource colors. Without them, the description color comes from ThemeManager
     * and sizes are fixed at 16sp and 12sp.
     */
    private void initViews(Context context, AttributeSet attrs) {
        int spSize;
        primaryText = new TextLayoutDrawable(this);
        descText = new TextLayoutDrawable(this);
        valueText = new TextLayoutDrawable(this);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ItemLineView);
            rightDrawable = ta.getDrawable(R.styleable.ItemLineView_drawableRight);
            leftDrawable = ta.getDrawable(R.styleable.ItemLineView_drawableLeft);

            primaryText.setTextColor(ta.getColor(R.styleable.ItemLineView_textColor,
                    getResources().getColor(R.color.color_common_text_primary)));
            int descColor = ta.getColor(R.styleable.ItemLineView_descColor,
                    getResources().getColor(R.color.color_common_text_secondary));
            descText.setTextColor(descColor);
            valueText.setTextColor(descColor);

            // getDimension already returns pixels, and the 16sp fallback is converted by hand, so
            // the size is passed as COMPLEX_UNIT_PX to avoid scaling it twice; the int cast drops
            // the fraction.
            spSize = (int) ta.getDimension(R.styleable.ItemLineView_textSize, Util.spToPixel(getContext(), 16));
            primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, spSize);

            // valueText has no size attribute of its own and reuses descSize.
            spSize = (int) ta.getDimension(R.styleable.ItemLineView_descSize, Util.spToPixel(getContext(), 12));
            descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, spSize);
            valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, spSize);

            String contentTxt = ta.getString(R.styleable.ItemLineView_contentTxt);
            primaryText.setText(contentTxt);

            String desc =  ta.getString(R.styleable.ItemLineView_desc);

            descText.setText(desc);

            // Recycled only after every attribute has been read, because the TypedArray cannot be
            // used afterwards.
            ta.recycle();
        } else {
            primaryText.setTextColor(getResources().getColor(R.color.color_common_text_primary));
            primaryText.setTextSizeSp(16);
            int colorVal = ThemeManager.getInstance().getColor(R.color.theme_mefragment_item_text_desc_color);
            descText.setTextColor(colorVal);
            descText.setTextSizeSp(12);
            valueText.setTextColor(colorVal);
            valueText.setTextSizeSp(12);
        }

        // Right alignment makes each text hug the right edge of its bounds, which is what lets
        // onMeasure place valueText left of descText by shrinking only its right bound.
        descText.setTextAlign(Paint.Align.RIGHT);
        valueText.setTextAlign(Paint.Align.RIGHT);
        primaryText.setMaxLines(1);
        descText.setMaxLines(1);
        valueText.setMaxLines(1);

        leftIconSize = Util.dipToPixel(getContext(), 17);
        rightIconHeight = Util.dipToPixel(getContext(), 10);
        rightIconWidth = Util.dipToPixel(getContext(), 6);
        itemGap = rightIconHeight;
        textGap = rightIconWidth;


    }

    /**
     * level goes to valueText and content to descText. Both text drawables are invalidated before
     * requestLayout so that onMeasure, which runs again, re-measures the new widths for the
     * row-or-stack decision.
     */
    public void setLevelAndContent(String level, String content) {
        //内容 和等级
        valueText.setText(level);
        descText.setText(content);
        descText.invalidateLayout();
        valueText.invalidateLayout();
        requestLayout();

    }

    public void setContentText(String contentTxt) {
        primaryText.setText(contentTxt);
        primaryText.invalidateLayout();
        requestLayout();
    }

    /**
     * Paints only. Every position comes from the setBounds calls in onMeasure, so nothing here is
     * placed until a measure pass has run.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (leftDrawable != null) {
            leftDrawable.draw(canvas);
        }
        if (rightDrawable != null) {
            rightDrawable.draw(canvas);
        }

        //draw text
        primaryText.draw(canvas);
        descText.draw(canvas);
        valueText.draw(canvas);
    }

    /**
     * Adds nothing; all child positions are set in onMeasure.
     */
    @Override
    protected void onLayout(boolean c, int l, int t, int r, int b) {
        super.onLayout(c, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets the measured size first, because every bound below is derived from getMeasuredWidth
        // and getMeasuredHeight.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int primaryLetterWidth;
        int descHeight;
        int left;
        int top;

        if (null != leftDrawable) {//左图标大小
            left = getPaddingLeft();
            // Vertically centers the icon. With a height of 48 and an icon of 17, top is 15 and
            // bottom is (48+17)/2 = 32.
            top = (getMeasuredHeight() - leftIconSize) / 2;
            leftDrawable.setBounds(left, top, left + leftIconSize, (getMeasuredHeight() + leftIconSize) / 2);
        }

        if (null != rightDrawable) {//右
            left = getMeasuredWidth() - getPaddingRight() - rightIconWidth;
            top = (getMeasuredHeight() - rightIconHeight) / 2;
            rightDrawable.setBounds(left, top, getMeasuredWidth() - getPaddingRight(), (getMeasuredHeight() + rightIconHeight) / 2);
        }

        // The text column starts after the left padding, the reserved left icon slot and one gap.
        left = getPaddingLeft() + leftIconSize + itemGap;//第一个字

        int margin = itemGap;
        // Despite its name, this holds the title's font height, which is used to center the title
        // vertically.
        primaryLetterWidth = primaryText.measureFontHeight();
        top = (getMeasuredHeight() - primaryLetterWidth) / 2;
        primaryText.setBounds(left, top, getMeasuredWidth(), getMeasuredHeight());
        // The right-hand texts start after the title's width plus margin, so a longer title leaves
        // less room for them.
        left += primaryText.measureTextWidth();

        descHeight = descText.measureFontHeight();

        left += margin;
        // Keeps the right padding, the right icon width and one gap clear of text.
        int maxRight = getMeasuredWidth() - getPaddingRight() - rightIconWidth - itemGap;

        float descWidth1 = descText.measureTextWidth();
        float descWidth2 = valueText.measureTextWidth();

        // Chooses stacking when both texts plus textGap exceed the free width. Example: width 400
        // and no padding give maxRight 384 and left 137 after a 100-wide title, so 247 is free;
        // desc 150 + value 100 + 6 = 256 stacks them.
        if (descWidth1 + descWidth2 + textGap > (maxRight - left)) {
            //换行
            top = (getMeasuredHeight() - descHeight * 2) / 2;
            valueText.setBounds(left, top, maxRight, getMeasuredHeight());
            descText.setBounds(left, top + descHeight, maxRight, getMeasuredHeight());
        } else {
            top = (getMeasuredHeight() - descHeight) / 2;
            descText.setBounds(left, top, maxRight, getMeasuredHeight());
            // On one row descText ends at maxRight, and valueText ends textGap to the left of
            // descText. For example, maxRight 384 with a desc width of 120 gives valueRight 258.
            int valueRight = maxRight - descText.measureTextWidth() - textGap;
            valueText.setBounds(left, top, valueRight, getMeasuredHeight());

        }


    }


    @Override
    public void onThemeChanged(boolean isDarkMode) {
        primaryText.setTextColor(ThemeManager.getInstance().getColor(R.color.theme_mefragment_item_text_color));
        descText.setTextColor(ThemeManager.getInstance().getColor(R.color.theme_mefragment_item_text_desc_color));
        valueText.setTextColor(ThemeManager.getInstance().getColor(R.color.theme_mefragment_item_text_desc_color));


    }
}
