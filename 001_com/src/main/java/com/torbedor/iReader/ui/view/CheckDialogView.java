/*
 * A dialog body with a title, an optional message, a check image with a label, and two text
 * buttons. The constructor inflates the layout into this view, finds the children, makes this the
 * click handler for all four clickable children and starts unchecked. Left and right button clicks
 * go to the CheckDialogListener given to setListener. Clicks on the image or its label toggle the
 * checked state inside the view, and isSelected reads that state back. Every click is also passed
 * to analytics click tracking.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.tools.Util;

public class CheckDialogView extends NightShadowLinearLayout implements View.OnClickListener {

    private TextView     titleView, contentView;
    private ImageView    checkImage;
    private TextView     checkContentView;
    private TextView     leftButton, rightButton;
    private CheckDialogListener listener;

    public CheckDialogView(Context context) {
        super(context);
        initChildView(context);
    }


    /**
     * Keeps the image's selected flag and its drawable in step. The flag is the real check state:
     * onClick toggles it and isSelected reads it.
     */
    private void setCheckState(boolean check) {
        if (checkImage != null) {
            // 选中
            checkImage.setSelected(check);
            checkImage.setImageResource(check ? R.drawable.ic_dialog_checked : R.drawable.ic_dialog_uncheck);
        }
    }

    private void initChildView(Context context) {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
        // 设置圆角
        setCorners(Util.dipToPixel4(12f), 15);
        // The background uses the same corner radius value as setCorners, so the fill's corners
        // match the rounded corners set above.
        setBackground(Util.getShapeRoundBg(0, Color.TRANSPARENT, Util.dipToPixel4(12f), Color.WHITE));
        // Passing this as the root attaches the layout's children to this view. It must run before
        // the findViewById calls below, which search those children.
        inflate(context, R.layout.dialog_base_check_content_layout, this);
        titleView = findViewById(R.id.Id_dialog_title_tv);
        contentView = findViewById(R.id.Id_dialog_content_tv);
        checkImage = findViewById(R.id.Id_dialog_check_iv);
        checkContentView = findViewById(R.id.Id_dialog_check_content_tv);
        leftButton = findViewById(R.id.Id_dialog_btn_left);
        rightButton = findViewById(R.id.Id_dialog_btn_right);
        // 初始化点击事件
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // The label and the image share one handler, so tapping the text toggles the check just as
        // tapping the image does.
        checkContentView.setOnClickListener(this);
        checkImage.setOnClickListener(this);
        // 默认为未选中状态
        setCheckState(false);
    }

    /**
     * 隐藏选中按钮
     */
    public void hideCheckImage() {
        if (checkImage != null) {
            // INVISIBLE keeps the image's space in the layout. Once it is not VISIBLE, isSelected
            // returns false even if the image is still selected.
            checkImage.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * 按钮内容文案
     */
    public void setButtonTexts(String left, String right) {
        if (leftButton != null) {
            leftButton.setText(left);
        }

        if (rightButton != null) {
            rightButton.setText(right);
        }
    }

    /**
     * 选中文字以及选中状态
     */
    public void setCheckContent(String checkContent, boolean isChecked) {
        if (checkContentView != null) {
            checkContentView.setText(checkContent);
        }
        setCheckState(isChecked);
    }

    /**
     * 设置标题内容
     */

    public void setTitleAndContent(String title, String content) {
        if (contentView != null) {
            contentView.setText(content);
            // Null or empty content removes the message row with GONE, so a title-only dialog
            // takes no space for it.
            contentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        }

        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * 选中状态
     */
    @Override
    public boolean isSelected() {
        // Overrides View.isSelected to report the check image's state instead of this layout's own
        // selected flag. It is false when the image is missing or hidden.
        if (checkImage != null && checkImage.getVisibility() == View.VISIBLE) {
            return checkImage.isSelected();
        }
        return false;
    }

    /**
     * 点击事件
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // With no listener set, a button click does nothing except the tracking call at the end.
        if (listener != null) {
            if (view == leftButton) {
                listener.onClickLeftBtn(leftButton);
            } else if (view == rightButton) {
                listener.onClickRightBtn(rightButton);
            }
        }

        // The toggle does not depend on the listener. It flips whatever the image currently holds,
        // so two taps return to the starting state.
        if (view == checkImage || view == checkContentView) {
            setCheckState(!checkImage.isSelected());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void setListener(CheckDialogListener listener) {
        this.listener = listener;
    }

}
