/*
 * Static factories that inflate and configure the content, header and footer views a dialog is
 * built from, each returning a ViewGroup for the caller to attach. The content factory prefers
 * plain text over spanned text, and the header factory returns null when there is no title. One
 * footer factory builds a row of grouped buttons with optional per-side colors. The others build a
 * one- or two-button bar whose clicks reach an IDefaultFooterListener as an event code plus a
 * caller-supplied object. Inflation passes a null parent, so layout params are either set here or
 * left to the caller.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.GroupButtonUnSelected;
import com.torbedor.iReader.ui.extension.view.listener.OnCompoundChangeListener;

public class DefaultView {

    /**
     * Inflates with the current activity when there is one and falls back to the application
     * context, so the views can take the activity's theme. Plain text wins: mSpanContent is shown
     * only when mContent is empty. For example, ("", span) shows the span, while ("Delete?", span)
     * shows "Delete?".
     */
    public static ViewGroup getDefaultContent(String mContent, SpannableStringBuilder mSpanContent) {
        Context context = APP.getCurrActivity();
        if (context == null) {
            context = APP.getAppContext();
        }
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.alert_delete_base, null);
        Util.applyAlertDialogCenterMargin(contentView);
        TextView tv_deleteInfo = (TextView) contentView.findViewById(R.id.delete_source_show);
        if (StringUtil.isEmpty(mContent)) {
            tv_deleteInfo.setText(mSpanContent);
        } else {
            tv_deleteInfo.setText(mContent);
        }
        // The layout's checkbox is hidden here, so this content is only a message with no option
        // for the user to tick.
        CheckBox checkBox = contentView.findViewById(R.id.delete_source_checkbox);
        checkBox.setVisibility(View.GONE);
        return contentView;
    }

    /**
     * Sentinel for the color and close-icon arguments meaning "leave the widget's default as it
     * is".
     */
    public static final int INVALID = -1;


    /**
     * @param types
     *            底部展示Button类型
     * @param itemValue
     *            每个Button显示的文字
     * @param rightIndex
     *            右侧按钮颜色，INVALID 表示不设置
     * @param centerIndex
     *            中间按钮颜色，INVALID 表示不设置
     * @param leftIndex
     *            左侧按钮颜色，INVALID 表示不设置
     * @param mFunctionHandler
     *            设置Button点击事件实现类
     */
    public static ViewGroup getDefaultFooter(int types, Object[] itemValue, int rightIndex, int centerIndex, int leftIndex, OnCompoundChangeListener mFunctionHandler) {
        // The default style (tertiary text color and the left, right and left selectors) is
        // applied first. A per-side color is set only when its index is not INVALID.
        GroupButtonUnSelected groupButtonUnSelected = new GroupButtonUnSelected(APP.getAppContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        groupButtonUnSelected.setLayoutParams(layoutParams);
        int groupBtnId = R.drawable.common_buttons_l_selector;
        groupButtonUnSelected.setColor(R.color.color_common_text_tertiary);
        groupButtonUnSelected.setBackgroundID(groupBtnId, R.drawable.common_buttons_r_selector, groupBtnId);
        if (leftIndex != INVALID) {
            groupButtonUnSelected.setColorLeft(leftIndex);
        }
        if (rightIndex != INVALID) {
            groupButtonUnSelected.setColorRight(rightIndex);
        }
        if (centerIndex != INVALID) {
            groupButtonUnSelected.setColorMiddle(centerIndex);
        }
        // Item values are set before show(types) lays the buttons out, and the listener is
        // attached only when non-null.
        groupButtonUnSelected.setItemValue(itemValue);
        groupButtonUnSelected.show(types);
        if (mFunctionHandler != null) {
            groupButtonUnSelected.setCompoundChangeListener(mFunctionHandler);
        }
        return groupButtonUnSelected;
    }

    public static ViewGroup getDefaultHeader(String title, int gravity, int residClose, View.OnClickListener clickListener) {
        // No title means no header: the method returns null before inflating anything, so callers
        // must handle null. For example, getDefaultHeader("", ...) returns null.
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        RelativeLayout header = (RelativeLayout) LayoutInflater.from(APP.getAppContext()).inflate(R.layout.zydialog_view_header, null);
        TextView tv_title = header.findViewById(R.id.tv_title);
        tv_title.setText(title);
        tv_title.setGravity(gravity);
        // The close icon gets an image and a handler only when residClose is not INVALID. With
        // INVALID it keeps what the layout defines, and a null clickListener leaves it without a
        // handler.
        if (residClose != INVALID) {
            ImageView iv_close = header.findViewById(R.id.iv_close);
            iv_close.setImageResource(residClose);
            if (clickListener != null) {
                iv_close.setOnClickListener(clickListener);
            }
        }
        return header;
    }

    public static ViewGroup getDefaultFooter(IDefaultFooterListener listener) {
        // Cancel goes on the left and OK on the right with no extra object, so the listener
        // receives null as its second argument.
        return getDefaultFooter(APP.getString(R.string.btn_cancel), APP.getString(R.string.btn_ok), listener, null);
    }

    /**
     * @param leftButton
     *            显示文字，为空隐藏左边按钮
     */
    public static ViewGroup getDefaultFooter(String leftButton, String rightButton, IDefaultFooterListener listener, final Object obj) {
        RelativeLayout footer = (RelativeLayout) LayoutInflater.from(APP.getAppContext()).inflate(R.layout.zydialog_view_footer, null);
        TextView rightTv = footer.findViewById(R.id.zy_dialog_footer_right);
        TextView leftTv = footer.findViewById(R.id.zy_dialog_footer_left);
        View divider = footer.findViewById(R.id.zy_dialog_footer_divider_v);
        // An empty left label hides both the left button and the vertical divider, leaving a
        // single right button. The right button's background selector below is chosen to match
        // this.
        boolean haveLeftBtn = !StringUtil.isEmpty(leftButton);
        if (!haveLeftBtn) {
            divider.setVisibility(View.GONE);
            leftTv.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
            leftTv.setVisibility(View.VISIBLE);
            leftTv.setText(leftButton);
            if (listener != null) {
                leftTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // A left click reports event code 12 with obj, and a right click reports
                        // 11. Each click is passed on to the analytics tracking call afterwards.
                        listener.onEvent(12, obj);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
        rightTv.setText(rightButton);
        // Uses the right-half selector when a left button exists and the single-button selector
        // when the right button stands alone.
        rightTv.setBackgroundResource(haveLeftBtn ? R.drawable.select_zydialog_footer_right : R.drawable.select_zydialog_footer_single);
        if (listener != null) {
            rightTv.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    listener.onEvent(11, obj);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        // The footer is full width with a fixed height of 50dp converted to pixels, given as
        // FrameLayout params.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel(APP.getAppContext(), 50));
        footer.setLayoutParams(params);
        return footer;
    }

}
