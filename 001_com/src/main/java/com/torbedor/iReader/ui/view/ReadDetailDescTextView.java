/*
 * A description block whose text is overlaid at its bottom-right corner by an underlined "更多"
 * label, with a gradient strip just left of the label. initViews builds the three children in code
 * and wires them with a ConstraintSet. The label and the strip start GONE and are revealed only by
 * setCollapsedHeight, which trims the text to a whole number of lines. The height getters read the
 * TextView's Layout, which is null until the text has been laid out, so setCollapsedHeight needs
 * to run after layout for its line arithmetic to mean anything.
 */
package com.torbedor.iReader.ui.view;

import static androidx.constraintlayout.widget.ConstraintSet.BOTTOM;
import static androidx.constraintlayout.widget.ConstraintSet.END;
import static androidx.constraintlayout.widget.ConstraintSet.PARENT_ID;
import static androidx.constraintlayout.widget.ConstraintSet.START;
import static androidx.constraintlayout.widget.ConstraintSet.TOP;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

public class ReadDetailDescTextView extends ConstraintLayout {
    private TextView contentView;
    private TextView expandView;
    private View expandShaderView;

    /**
     * Width of the gradient strip, converted to pixels when the view is constructed.
     */
    int expandShaderWidth = Util.dipToPixel2(30);

    public ReadDetailDescTextView(Context context) {
        this(context, null);
    }

    public ReadDetailDescTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView contentView = new TextView(context);
        contentView.setId(R.id.id_page_detail_desc);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        contentView.setIncludeFontPadding(false);
        contentView.setLineSpacing(0, 1.2F);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        contentView.setTextColor(0xBF333333);

        // Width 0 means match-constraints in ConstraintLayout, so the text spans from the start
        // constraint to the end constraint; -2 is WRAP_CONTENT height.
        addView(contentView,0,-2);
        this.contentView = contentView;

        TextView expandView = new TextView(context);
        expandView.setId(R.id.id_expand_view);
        expandView.setEllipsize(TextUtils.TruncateAt.END);
        expandView.setIncludeFontPadding(false);
        expandView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        expandView.setTextColor(0x80333333);
        expandView.setGravity(Gravity.CENTER_VERTICAL);
        expandView.setText("更多");
        expandView.getPaint().setUnderlineText(true);
        expandView.setMaxLines(1);
        expandView.setPadding(Util.dipToPixel2(12),0,0,0);
        // Label height equals one content line, so when anchored to the content's bottom it covers
        // exactly the last visible line.
        addView(expandView,new ViewGroup.LayoutParams(-2,contentView.getLineHeight()));
        expandView.setVisibility(View.GONE);
        this.expandView = expandView;

        View expandShaderView = new View(context);
        expandShaderView.setId(R.id.id_expand_shader);
        expandShaderView.setVisibility(View.GONE);
        // Height 0 combined with its top and bottom constraints makes the strip exactly as tall as
        // the label.
        addView(expandShaderView,new ViewGroup.LayoutParams(expandShaderWidth,0));
        this.expandShaderView = expandShaderView;

        ConstraintSet constraintSet = new ConstraintSet();
        // Cloned after all three children are added so their ids exist in the set before the
        // connections are made.
        constraintSet.clone(this);
        constraintSet.connect(contentView.getId(),START,PARENT_ID,START);
        constraintSet.connect(contentView.getId(),END,PARENT_ID,END);
        constraintSet.connect(contentView.getId(),TOP,PARENT_ID,TOP);
        constraintSet.connect(expandView.getId(),END,contentView.getId(),END);
        constraintSet.connect(expandView.getId(),BOTTOM,contentView.getId(),BOTTOM);

        constraintSet.connect(expandShaderView.getId(),TOP,expandView.getId(),TOP);
        constraintSet.connect(expandShaderView.getId(),BOTTOM,expandView.getId(),BOTTOM);
        // The strip's end meets the label's start, placing the fade immediately left of the label
        // over the last line.
        constraintSet.connect(expandShaderView.getId(),END,expandView.getId(),START);

        constraintSet.applyTo(this);
    }

    public int getContentLineCount(){

        if (contentView == null){
            return 0;
        }
        // Returns 0 before the text has been laid out.
        return contentView.getLineCount();
    }

    public int getContentHeight(){

        if (contentView == null){
            return 0;
        }
        if(contentView.getLayout() == null){
            return 0;
        }
        return contentView.getLayout().getHeight();
    }

    public int getAverageLineHeight(){
        if (contentView == null){
            return 0;
        }
        if(contentView.getLayout() == null){
            return 0;
        }
        // Layout height divided by line count, but never below getLineHeight. For example, 300px
        // over 5 lines gives 60, which wins over a line height of 50.
        return Math.max(contentView.getLayout().getHeight() / contentView.getLineCount(),contentView.getLineHeight());
    }

    /**
     * Night and day colors keep the same alpha per view and change only the gray.
     */
    public void setNightMode(boolean isNight){
        if (isNight){
            contentView.setTextColor(0xBF8D8D8D);
            expandView.setTextColor(0x808D8D8D);
        }else {
            contentView.setTextColor(0xBF333333);
            expandView.setTextColor(0x80333333);
        }
    }

    public void setContent(CharSequence content){
        if (contentView == null){
            return;
        }
        contentView.setText(content);
    }

    public void setContentColor(int color){
        if (contentView == null){
            return;
        }
        contentView.setTextColor(color);
    }

    public void setExpandShaderColors(int color1,int color2) {
        if(expandView == null || expandShaderView == null){
            return;
        }
        // The gradient runs from color1 on the left to color2, and the label below is filled with
        // color2, so the strip fades seamlessly into the label.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, //方向，从左往右，
                new int[]{color1, color2});
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        expandShaderView.setBackground(gradientDrawable);

        expandView.setBackgroundColor(color2);
    }

    public void setExpandText(CharSequence text){
        if (expandView == null){
            return;
        }
        expandView.setText(text);
    }

    public void setExpandTextColor(int color){
        if (expandView == null){
            return;
        }
        expandView.setTextColor(color);
    }

    /**
     * The label and the strip share the listener, so a tap on the fade counts as a tap on "more".
     */
    public void setExpandClickListener(OnClickListener listener){
      if (expandView != null){
          expandView.setOnClickListener(listener);
      }

      if (expandShaderView != null){
          expandShaderView.setOnClickListener(listener);
      }
    }

    /**
     * Rounds the requested height down to whole average lines, with at least one. For example, 130
     * with an average of 60 gives 2 lines, or 120px, so no line is cut in half.
     */
    public void setCollapsedHeight(int collapsedHeight) {
        int avgHeight = getAverageLineHeight();
        int realHeight = Math.max(collapsedHeight / avgHeight, 1) * avgHeight;
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // The existing params object is edited in place rather than replaced.
        layoutParams.height = realHeight;
        // Passes the strip and the label, which initViews left GONE, to Util.showViews.
        Util.showViews(expandShaderView, expandView);
    }
}
