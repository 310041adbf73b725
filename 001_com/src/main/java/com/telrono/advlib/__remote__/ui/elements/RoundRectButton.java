/*
 * A text label that paints a rounded rectangle behind its text, used as an ad button or tag with
 * filled, outlined, gradient, pressed and download-progress looks. Settings reach one shared paint
 * through the setters or the chained Builder. Where two setters write the same paint color or
 * style, call order decides the result. onDraw first handles the pressed shortcut, then draws an
 * underlay border in progress mode. It then fills or strokes the cached borderRect, clipped to the
 * progress fraction when needed, and finally lets TextView draw the text on top.
 */
package com.telrono.advlib.__remote__.ui.elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.telrono.advlib.__remote__.core.proto.response.AdsObject;
import com.telrono.advlib.__remote__.core.common.util.ColorUtils;
import com.telrono.advlib.__remote__.core.common.util.DensityUtils;

public class RoundRectButton extends TextView {


    /**
     * Corner radius as a fraction of height: with 0.2, height 40 and stroke 0.6 the corners become
     * 7.88 by 7.76 px.
     */
    private float radius = 0.2f;//按钮圆角弧度
    private float strokeWidth = 0.6f;//边框的宽度
    private int strokeColor = Color.RED;//边框颜色
    private int fillColor = Color.GREEN;//填充颜色
    private int defaultTextColor = Color.BLACK;//默认颜色
    private Paint paint;//画笔
    /**
     * White means unset; a gradient is used only when both ends differ from white.
     */
    private int gradientStartColor = Color.WHITE;
    private int gradientEndColor = Color.WHITE;
    /**
     * In progress mode, 0 draws an outlined underlay in board color, and any other value draws a
     * filled gray one.
     */
    private int progressContentType = 0;
    private Paint boardPaint;//画按钮边框的画笔
    private LinearGradient gradient;
    /**
     * White is the default and turns off the pressed fill in onDraw.
     */
    private int pressedColor = Color.WHITE;
    /**
     * Transparent means unset, and a disabled button then falls back to a fixed light gray fill.
     */
    private int disableColor = Color.TRANSPARENT;
    private int boardColor;//边框颜色
    private int boardStrokeWidth = 2;//边框宽度
    private int progressType = 0;//进度类型  1-横向进度条
    protected float progress = 0;//当前的进度
    private Paint progressPaint;//画进度的画笔
    public static final String AD_TAG_STYLE_KEY = "ad_tag_style";
    private AdsObject adObject;
    /**
     * Transparent means unset; setSelected then uses the default text color, and setEnabled leaves
     * the text color alone.
     */
    private int disableTextColor = Color.TRANSPARENT;
    private SelectedListener selectedListener;
    /**
     * Drawing rectangle created on the first draw from the view size at that moment, then shared
     * and reused by every draw path.
     */
    private RectF borderRect;


    /**
     * Chains setter calls on one button, either a new one or one passed in. build returns that
     * same instance, and later calls override earlier ones that touch the same paint field.
     */
    public static class Builder {
        private RoundRectButton button;

        public Builder(Context context) {
            button = new RoundRectButton(context);
        }

        public Builder(RoundRectButton button) {
            this.button = button;
        }

        public Builder radius(float radius) {
            button.setRadius(radius);
            return this;
        }

        public Builder paintStyle(Paint.Style paintStyle) {
            button.setPaintStyle(paintStyle);
            return this;
        }

        public Builder padding(int left, int top, int right, int bottom) {
            button.setPadding(left, top, right, bottom);
            return this;
        }

        public Builder strokeWidth(float width) {
            button.setStrokenWidth(width);
            return this;
        }

        public Builder fillColor(int color) {
            button.setFillColor(color);
            return this;
        }

        public Builder gradientColors(int startColor, int endColor) {
            button.setGradientColors(startColor, endColor);
            return this;
        }

        public Builder boardColor(int color) {
            button.setBoardColor(color);
            return this;
        }

        public Builder pressedColor(int color) {
            button.setPressedColor(color);
            return this;
        }

        public Builder progressContentType(int type) {
            button.setProgressContentType(type);
            return this;
        }

        public Builder adObject(AdsObject adsObject) {
            button.setADObject(adsObject);
            return this;
        }

        public Builder strokeColor(int color) {
            button.setStrokenColor(color);
            return this;
        }

        public Builder textSize(float textSize) {
            button.setTextSize(textSize);
            return this;
        }

        /**
         * Writes the stroke color into the shared paint and sets both the current and default text
         * color, so it overwrites a fillColor set earlier in the chain.
         */
        public Builder themeColor(int color) {
            button.setStrokenColor(color);
            button.setTextColor(color);
            button.setDefaultTextColor(color);
            return this;
        }

        public Builder disableTextColor(int color) {
            button.setDisableTextColor(color);
            return this;
        }

        public Builder text(CharSequence text) {
            button.setText(text);
            return this;
        }

        public RoundRectButton build() {
            return button;
        }


    }

    public RoundRectButton(Context context) {
        super(context);
        initPaints(context);

    }

    public RoundRectButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public RoundRectButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void setDefaultTextColor(int color) {
        this.defaultTextColor = color;
    }

    public void setADObject(AdsObject adObject) {
        this.adObject = adObject;
    }

    public void setPaintStyle(Paint.Style paintStyle) {
        paint.setStyle(paintStyle);


    }

    public void setProgressContentType(int contentType) {
        this.progressContentType = contentType;
    }

    public void setGradientColors(int startColor, int endColor) {
        gradientStartColor = startColor;
        gradientEndColor = endColor;
    }

    /***
     * 设置圆角弧度
     *
     * @param radius 圆角弧度的比例系数
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    /***
     * 设置进度
     *
     * @param progress 进度
     */
    public void setProgress(float progress) {
        // Stored as a fraction of the width that onDraw reveals in progress mode, 1.0 being full.
        // The label is set through post so the call can come from any thread. Math.ceil returns a
        // double, so 0.453 gives 46.0%.
        this.progress = progress;
        final String a = (Math.ceil(this.progress * 100)) + "%";
        this.post(new Runnable() {
            @Override
            public void run() {
                setText("正在下载 " + a);

            }
        });


    }

    /***
     * 设置圆角边框宽度
     *
     * @param width 边框宽度
     */
    public void setStrokenWidth(float width) {
        strokeWidth = width;
        // Applied to the paint at once; the borderRect insets read the stored value only when the
        // rectangle is first built.
        paint.setStrokeWidth(strokeWidth);
    }

    /***
     * 设置按下去的颜色
     *
     * @param color 按下去的颜色 默认白色
     */
    public void setPressedColor(int color) {
        this.pressedColor = color;
    }

    /***
     * 设置圆角边框颜色
     *
     * @param color 边框颜色
     */
    public void setStrokenColor(int color) {
        strokeColor = color;
        // Replaces the paint color, so whichever of this and setFillColor runs last decides the
        // color.
        paint.setColor(strokeColor);
    }

    public void setDisableColor(int color) {
        this.disableColor = color;
    }

    /***
     * 填充颜色
     *
     * @param color 填充的颜色
     */
    public void setFillColor(int color) {
        fillColor = color;
        paint.setColor(fillColor);
        // Also forces fill style, overriding an earlier setPaintStyle.
        paint.setStyle(Paint.Style.FILL);
    }
    public void setDisableTextColor(int disableTextColor) {
        this.disableTextColor = disableTextColor;
    }

    /**
     * Updates the fraction without changing the text and without requesting a redraw.
     */
    public void setBgProgress(float progress) {
        this.progress = progress;

    }

    public void setBoardColor(int color) {
        this.boardColor = color;
    }

    protected int getBoardColor() {
        // Zero, the field default, stands for unset and maps to a fixed default color.
        if (0 == boardColor) {
            return Color.parseColor("#FFDB00");
        }
        return boardColor;
    }

    @Override
    public void setSelected(boolean selected) {
        // Selected shows a fillColor fill with white text. Unselected shows a strokeColor outline
        // with the disabled text color if one is set, otherwise the default one. The listener
        // hears of the change before the base state updates.
        if (selected) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            this.setTextColor(Color.WHITE);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeColor);
            if(disableTextColor!=Color.TRANSPARENT)
            this.setTextColor(disableTextColor);
            else
            this.setTextColor(defaultTextColor);
        }
        if (selectedListener != null) {
            selectedListener.onSelectedChanged(selected);
        }
        super.setSelected(selected);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // paint is still null if this runs before initPaints, during the base constructors; then
        // only the base state changes.
        if (paint == null) {
            super.setEnabled(enabled);
            return;
        }
        if (enabled) {
            paint.setColor(fillColor);
            this.setTextColor(defaultTextColor);
        } else {
            // When disabled, the text color changes only if a disabled text color was set, and the
            // fill falls back to a fixed gray when no disable color was given.
            if(disableTextColor!=Color.TRANSPARENT)
            this.setTextColor(disableTextColor);
            if (disableColor == Color.TRANSPARENT)
                paint.setColor(Color.parseColor("#E6E6E6"));
            else
                paint.setColor(disableColor);
        }
        super.setEnabled(enabled);
    }

    /***
     * 初始化画笔
     *
     * @param context 上下文
     */
    private void initPaints(Context context) {
        // The paint starts as an anti-aliased outline in strokeColor. Text size 10 and padding of
        // 2 dp at the sides and 1 dp top and bottom are defaults the Builder can override.
        boardPaint = new Paint();

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);
        setTextSize(10);//设置字体大小
        int padding = DensityUtils.dp2px(context, 2);
        int paddingVer = DensityUtils.dp2px(context, 1);
        setPadding(padding, paddingVer, padding, paddingVer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Down and up both queue a redraw while enabled, so the pressed fill in onDraw appears and
        // disappears. The event still goes on to TextView, which handles clicks and the pressed
        // state.
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (isEnabled()) {
                    postInvalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isEnabled()) {
                    postInvalidate();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setProgressColor(int color) {
        // Each call builds a new anti-aliased fill paint in the given color.
        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(color);
    }

    public void setProgressType(int type) {
        this.progressType = type;
    }

    /**
     * Outline in board color, drawn under the progress fill; boardPaint is reset first because the
     * three border methods share it with different styles.
     */
    private void drawProgressBorder(Canvas canvas) {

        boardPaint.reset();
        boardPaint.setAntiAlias(true);//去除锯齿
        boardPaint.setDither(true);//提高画面质量
        boardPaint.setStrokeWidth(boardStrokeWidth);//设置边框宽度
        boardPaint.setStyle(Paint.Style.STROKE);//设置画笔样式为空心
        boardPaint.setColor(getBoardColor());//设置边框颜色
        int height = this.getHeight();
        int wight = this.getWidth();
        // The top edge sits 1 dp lower than the others; the rectangle is built here only if no
        // draw path has built it yet.
        if (this.borderRect == null) this.borderRect = new RectF(this.strokeWidth, this.strokeWidth + DensityUtils.dp2px(this.getContext(), 1.0F), (float) wight - this.strokeWidth, (float) height - this.strokeWidth);
        canvas.drawRoundRect(this.borderRect, radius * (height - this.strokeWidth), radius * (height - 2.0F * this.strokeWidth), boardPaint);
    }

    /**
     * Same geometry as the progress outline but filled in gray, used as the track when
     * progressContentType is not 0.
     */
    private void drawDisabledBorder(Canvas canvas) {

        boardPaint.reset();
        boardPaint.setAntiAlias(true);//去除锯齿
        boardPaint.setDither(true);//提高画面质量
        boardPaint.setStrokeWidth(boardStrokeWidth);//设置边框宽度
        boardPaint.setStyle(Paint.Style.FILL);//设置画笔样式为填充有颜色
        boardPaint.setColor(Color.parseColor("#D4D4D4"));//灰色
        int height = this.getHeight();
        int wight = this.getWidth();
        if (this.borderRect == null) this.borderRect = new RectF(this.strokeWidth, this.strokeWidth + DensityUtils.dp2px(this.getContext(), 1.0F), (float) wight - this.strokeWidth, (float) height - this.strokeWidth);
        canvas.drawRoundRect(this.borderRect, radius * (height - this.strokeWidth), radius * (height - 2.0F * this.strokeWidth), boardPaint);
    }

    /**
     * Fills the button shape with pressedColor; while pressed, onDraw draws only this and the
     * text.
     */
    private void drawPressedBorder(final Canvas canvas) {

        boardPaint.reset();
        boardPaint.setAntiAlias(true);
        boardPaint.setDither(true);
        boardPaint.setStrokeWidth(boardStrokeWidth);
        boardPaint.setStyle(Paint.Style.FILL);
        boardPaint.setColor(pressedColor);
        int height1 = this.getHeight();
        int wight1 = this.getWidth();
        if (this.borderRect == null) this.borderRect = new RectF(this.strokeWidth, this.strokeWidth + DensityUtils.dp2px(this.getContext(), 1.0F), (float) wight1 - this.strokeWidth, (float) height1 - this.strokeWidth);
        canvas.drawRoundRect(this.borderRect, radius * (height1 - this.strokeWidth), radius * (height1 - 2.0F * this.strokeWidth), boardPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The pressed look applies only with a non-white pressed color and progress mode off; it
        // returns early, so the normal fill is skipped.
        if (isPressed() && pressedColor != Color.WHITE && progressType == 0) {//按下状态
            drawPressedBorder(canvas);
            super.onDraw(canvas);
            return;
        }

        // Progress mode paints a full-width track first; the main paint below is then clipped to
        // cover only the part reached.
        if (progressType == 1) {//画下载进度条
            if (progressContentType == 0) {
                drawProgressBorder(canvas);
            } else {
                drawDisabledBorder(canvas);
            }
        }

        // save and restore bracket the progress clip so the text drawn by super.onDraw is not
        // clipped.
        canvas.save();
        int width = this.getWidth();
        int height = this.getHeight();

        // Cleared on each draw so an outline or disabled state never keeps an earlier gradient.
        paint.setShader(null);
        if (gradientStartColor != Color.WHITE  && gradientEndColor != Color.WHITE  && isEnabled()) {
            // The gradient applies only to a filled paint, and an outline keeps its plain color.
            // The shader is created once with the width at that time and reused afterwards.
            if (paint.getStyle() != Paint.Style.FILL)
                ;
            else {
                if (gradient == null) {
                    gradient = new LinearGradient(0, 0, width, 0, new int[]{gradientStartColor, gradientEndColor}, null, Shader.TileMode.CLAMP);
                }
                paint.setShader(gradient);
            }
        }
        // The tag style comes from the ad object's stash; without an ad object it is empty and the
        // styling below is skipped.
        String tagStyle = adObject != null ? adObject.getStash("ad_tag_style","") : "";
        String text = this.getText().toString();

        // For this tag style, three known label texts each get their own text color and a filled
        // light background. Any text gets wider 4 dp side padding.
        if ("qukan_tag_style".equals(tagStyle)){
            if ("广告".equals(text)){
                this.setTextColor(Color.parseColor("#B1BEB9"));
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(ColorUtils.lighten(0.9F, Color.parseColor("#B1BEB9")));
            }else if ("淘宝精选".equals(text)){
                this.setTextColor(Color.parseColor("#FF6161"));
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.parseColor("#FFEFEF"));
            } else if ("视频".equals(text)) {
                this.setTextColor(Color.parseColor("#5d9fee"));
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(ColorUtils.lighten(0.9F, Color.parseColor("#5d9fee")));
            }

            int padding = DensityUtils.dp2px(this.getContext(), 4.0F);
            int paddingVer = DensityUtils.dp2px(this.getContext(), 1.0F);
            this.setPadding(padding, paddingVer, padding, paddingVer);
        }
        // For an ad label on an ad with a logo URL, the first-built rectangle reaches past the
        // view width by the text height plus 4 dp. Example: 12 px text height at density 2 adds 20
        // px.
        if (null == borderRect && null != adObject && !TextUtils.isEmpty(adObject.getLogoUrl()) && ("广告".equals(text) || (text!=null&&text.startsWith("广告")))) {
            Rect rect = new Rect();
            paint.getTextBounds(text,0,text.length(),rect);
            int padding = rect.height() + DensityUtils.dp2px(this.getContext(), 4.0F);//img
            this.borderRect = new RectF(this.strokeWidth, this.strokeWidth + DensityUtils.dp2px(this.getContext(), 1.0F), (float) (width+padding) - this.strokeWidth, (float) height - this.strokeWidth);
        } else if (this.borderRect == null) this.borderRect = new RectF(this.strokeWidth, this.strokeWidth + DensityUtils.dp2px(this.getContext(), 1.0F), (float) width - this.strokeWidth, (float) height - this.strokeWidth);

        // The clip's right edge is the fraction of measured width minus 2; width 202 at progress
        // 0.5 clips at 100.
        if (this.progressType == 1)
            canvas.clipRect(new RectF(this.strokeWidth, this.strokeWidth + DensityUtils.dp2px(this.getContext(), 1.0F), (this.getMeasuredWidth() - 2) * this.progress, (float) height - this.strokeWidth));
        canvas.drawRoundRect(this.borderRect, radius * (height - this.strokeWidth), radius * (height - 2.0F * this.strokeWidth), paint);

        canvas.restore();
        super.onDraw(canvas);
    }

    /**
     * Package-level callback told of each selection change from setSelected.
     */
    interface SelectedListener {
        void onSelectedChanged(boolean selected);
    }

    public void setSelectedListener(SelectedListener listener) {
        this.selectedListener = listener;
    }
}
