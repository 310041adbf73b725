/*
 * Renders a title followed by a rounded ad label, optionally with a logo image before the label,
 * and keeps the title to about two lines. init stores the logo URL and posts setContent, so the
 * view width is known when it runs. setContent converts the current text to half-width, measures
 * the label, and passes the pieces to setTextString, which picks a layout from the widths. With a
 * logo URL, the text is set once without the logo and again when the image loads.
 * RoundBackgroundColorSpan draws the label.
 */
package com.telrono.advlib.__remote__.ui.banner.json2view.view.view.overrideview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;

import com.dorvadex.ddRead.image.ImageSize;
import com.dorvadex.ddRead.image.ImageTarget;
import com.dorvadex.ddRead.image.ImageLoader;
import com.telrono.advlib.__remote__.core.common.util.AppContextProvider;
import com.telrono.advlib.__remote__.core.common.util.DensityUtils;
import android.text.style.ImageSpan;

/**
 * 带文字后缀的view
 */
public class SuffixTextView extends AppCompatTextView {
    /**
     * Set by init. An empty value also selects the wider 4dp left padding in
     * RoundBackgroundColorSpan.
     */
    private String mAdLogoUrl;
    public SuffixTextView(Context context) {
        super(context);
    }

    public SuffixTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 横向获取字符串内容
     *
     * @param paint       画笔
     * @param content     富文本
     * @param contentSize 截取大小
     * @return 截取后的字符串内容
     */
    private String getSubStringWidth(Paint paint, String content, float contentSize) {
        if (TextUtils.isEmpty(content) || contentSize <= 0) {
            return "";
        } else {
            int length = content.length();
            // breakText counts how many leading characters fit in contentSize pixels; capping at
            // length keeps substring in bounds.
            int widthSize = paint.breakText(content, 0, content.length(), true, contentSize, null);
            return content.substring(0, widthSize > length ? length : widthSize);
        }
    }

    /**
     * 设置广告标识
     *
     * @param backgroundColor      广告标识背景色
     * @param fontColorString      广告标识字体颜色
     * @param source               广告来源
     */
    private void setContent(int backgroundColor, int fontColorString, String source) {
        String defStr;
        String oldStr = getText().toString();
        // An empty title becomes one space, so measuring and building the text still work.
        if (TextUtils.isEmpty(oldStr)) {
            defStr = " ";
        } else {
            defStr = oldStr;
        }
        // 全角转半角后的文字内容
        final String qjString = toDBC(defStr);
        final String adLabel = "广告";
        // 获取画笔
        final Paint adPaint = getPaint();
        Rect reSize = new Rect();
        // 获取“广告”的width和height
        adPaint.getTextBounds(adLabel, 0, 2, reSize);
        // logo图片的高度与宽度
        int height = reSize.height() - DensityUtils.dp2px(getContext(), 2) ;
        int xheight = reSize.height() + DensityUtils.dp2px(getContext(), 2);
        // 广告标识与logo所占的宽度
        final float width = (float) (reSize.width() + DensityUtils.dp2px(getContext(), 4) * 3) + xheight;

        // 广告标识设置字号和圆角背景
        final SpannableString adSource = new SpannableString(adLabel);
        // The label is always drawn at 9dp; false means the size is already in pixels.
        adSource.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(getContext(), 9), false), 0, adLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        adSource.setSpan(new RoundBackgroundColorSpan(backgroundColor, fontColorString, TextUtils.isEmpty(mAdLogoUrl)), 0, adLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // When the image arrives, the text is rebuilt with it on the second of two spaces, leaving
        // a one-space gap, and aligned to the bottom (flag 0).
        if (!TextUtils.isEmpty(mAdLogoUrl)) {
            ImageLoader.getInstance().load(mAdLogoUrl).resize(new ImageSize(xheight, height))
                    .intoTarget(new ImageTarget<Bitmap>() {
                        @Override
                        public void onResourceReady( Bitmap resource) {
                            SpannableString bitmapSpan = new SpannableString("  ");
                            bitmapSpan.setSpan(new ImageSpan(SuffixTextView.this.getContext(), resource, 0), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            setTextString(adPaint, qjString, adSource, bitmapSpan, width);
                        }
                    });
        }
        // Runs at once, so the label shows without the logo until the image loads.
        setTextString(adPaint, qjString, adSource, null, width);
    }

    private void setTextString(Paint adPaint, String qjString, SpannableString adSource, @Nullable SpannableString adLogoSpan, float width) {
        // The ellipsis is three middle dots; its width is subtracted when the title is cut.
        float puncSize = adPaint.measureText("\u00b7\u00b7\u00b7");
        float contentSize = adPaint.measureText(qjString);
        int maxWidth = getWidth();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // A width of 0 means the view is not laid out yet. The code then uses the character count
        // instead: titles under 22 characters put the label on a new line, and longer ones get the
        // dots appended without being cut.
        if (maxWidth == 0 && !TextUtils.isEmpty(getText())) {
            if (getText().toString().length() < 22) {
                builder.append(qjString).append("\n");
            } else {
                builder.append(qjString).append("\u00b7\u00b7\u00b7");
            }
            if (adLogoSpan != null) {
                builder.append(adLogoSpan);
            }
            builder.append(adSource);
            setText(builder);
            return;
        }

        // The cases are checked in order. With maxWidth 300 and width 88: a 200px title fits on
        // one line with the label; a 250px title fits alone, so the label moves to the next line;
        // a 400px title wraps naturally within 600; a 600px title is cut to 600 - 88 - dots width
        // and the dots are added.
        if (contentSize + width <= maxWidth) {
            builder.append(qjString);
            if (adLogoSpan != null) {
                builder.append(adLogoSpan);
            }
            builder.append(adSource);
            setText(builder);
        } else if (contentSize <= maxWidth) {
            builder.append(qjString + "\n");
            if (adLogoSpan != null) {
                builder.append(adLogoSpan);
            }
            builder.append(adSource);
            setText(builder);
        } else if (contentSize + width <= 2 * maxWidth) {
            builder.append(qjString);
            if (adLogoSpan != null) {
                builder.append(adLogoSpan);
            }
            builder.append(adSource);
            setText(builder);
        } else {
            builder.append(getSubStringWidth(adPaint, qjString, 2 * maxWidth - width - puncSize) + "\u00b7\u00b7\u00b7");
            if (adLogoSpan != null) {
                builder.append(adLogoSpan);
            }
            builder.append(adSource);
            setText(builder);
        }
    }
   /**
    * Empty colors fall back to a translucent white background and white text. Color.parseColor
    * throws IllegalArgumentException on a string it cannot parse. Posting puts the work on the UI
    * thread queue, so in the usual case it runs after layout.
    */
   public void init(final String bgColorStr, final String textColorStr, final String source, String mAdLogoUrl) {
        this.mAdLogoUrl = mAdLogoUrl;
        post(new Runnable() {
            @Override
            public void run() {
                String bg = TextUtils.isEmpty(bgColorStr) ? "#55FFFFFF" : bgColorStr;
                String color = TextUtils.isEmpty(textColorStr) ? "#FFFFFF" : textColorStr;
                setContent(Color.parseColor(bg), Color.parseColor(color), source);
            }
        });
    }
    /**
     * Converts full-width characters to ASCII: the ideographic space 12288 becomes a space, and
     * chars 65281 to 65374 are moved down by 65248, so full-width A (65313) becomes 'A' (65). All
     * other chars are left unchanged.
     */
    public String toDBC(String content) {
        char[] c = content.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    /**
     * Replaces the label text with a rounded rectangle in bgColor, with the text drawn over it in
     * textColor.
     */
    protected class RoundBackgroundColorSpan extends ReplacementSpan {
        public static final int TOP_MARGIN = 2;
        private int bgColor;
        private int textColor;
        private int mRadius;
        private int mLeftPadding;
        private int mTop;

        public RoundBackgroundColorSpan(int bgColor, int textColor, boolean isAddLabel) {
            this.bgColor = bgColor;
            this.textColor = textColor;
            // Sizes come from the application context, so the span does not need this view.
            Context context = AppContextProvider.getContext();
            mRadius = DensityUtils.dp2px(context, 3);
            //无logo时leftPadding为4，有logo时为1
            mLeftPadding = DensityUtils.dp2px(context, isAddLabel ? 4 : 1);
            mTop = DensityUtils.dp2px(context, 2);
        }


        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

            paint.setColor(bgColor);
            Rect reSize = new Rect();
            //获取原文本的width和height
            paint.getTextBounds(text.toString(), start, end, reSize);
            //拿到paint的字体大小值，计算baseline，防止内容底部对齐
            Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
            // The label is positioned from the midpoint of the line's ascent and descent plus half
            // the glyph height, not from the line baseline y.
            int baseLine = ((y + fmi.descent) + (y + fmi.ascent)) / 2 + reSize.height() / 2 - reSize.bottom;
            canvas.save();
            canvas.translate(x, baseLine);
            //背景矩形：左右各留mLeftPadding，上下各留mTop
            RectF rectF = new RectF(mLeftPadding, -reSize.height() - mTop, (int) paint.measureText(text, start, end) + mLeftPadding * 3, mTop);
            canvas.drawRoundRect(rectF, mRadius, mRadius, paint);
            paint.setColor(textColor);
            canvas.drawText(text, start, end, mLeftPadding * 2, -reSize.bottom, paint);
            canvas.restore();

        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            int textWith = (int) paint.measureText(text, start, end);
            // Must match draw: three paddings plus the text width equals the right edge of the
            // background rect.
            return textWith + mLeftPadding * 3;
        }
    }

}
