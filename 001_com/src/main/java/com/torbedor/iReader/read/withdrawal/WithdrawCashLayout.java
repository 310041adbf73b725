package com.torbedor.iReader.read.withdrawal;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Content of the withdraw dialog in one of three states: withdraw (text plus the enabled
 * WeChat / Alipay buttons), completed (result text and confirm) and nothing (no amount, confirm).
 */
public class WithdrawCashLayout extends LinearLayout {

    /**
     * Values passed to WithdrawActionListener, matching its documented codes.
     */
    public static final int ACTION_WECHAT = 1;
    public static final int ACTION_ALIPAY = 2;
    public static final int ACTION_CONFIRM = 3;

    private final TextView mText;
    private final TextView mWechat;
    private final TextView mAlipay;
    private final TextView mConfirm;
    private WithdrawActionListener mListener;

    public WithdrawCashLayout(Context context) {
        this(context, null);
    }

    public WithdrawCashLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(20);
        setPadding(pad, pad, pad, pad);
        mText = new TextView(context);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mText.setTextColor(Color.parseColor("#222222"));
        mText.setGravity(Gravity.CENTER);
        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Buttons are created once, in this order below the text. The show methods only switch
        // their visibility.
        mWechat = createButton("微信提现", ACTION_WECHAT, Color.parseColor("#1AAD19"));
        mAlipay = createButton("支付宝提现", ACTION_ALIPAY, Color.parseColor("#1677FF"));
        mConfirm = createButton("确定", ACTION_CONFIRM, Color.parseColor("#E8554D"));
        // Starts in the nothing state until showWithdraw or showCompleted is called.
        showNothing();
    }

    private TextView createButton(String text, final int action, int color) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setBackgroundColor(color);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set after layout. Clicks with
                // no listener are ignored.
                if (mListener != null) {
                    mListener.onWithdrawClick(action);
                }
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, dp(44));
        lp.topMargin = dp(14);
        addView(button, lp);
        return button;
    }

    public void setActionListener(WithdrawActionListener listener) {
        mListener = listener;
    }

    public void showWithdraw(String text, boolean wechatEnabled, boolean alipayEnabled) {
        // The text is parsed as HTML, and null shows empty. If both methods are disabled, no
        // button is shown at all, since confirm is hidden too.
        mText.setText(text == null ? "" : Html.fromHtml(text));
        mWechat.setVisibility(wechatEnabled ? VISIBLE : GONE);
        mAlipay.setVisibility(alipayEnabled ? VISIBLE : GONE);
        mConfirm.setVisibility(GONE);
    }

    public void showCompleted(String desc) {
        mText.setText(desc == null ? "" : Html.fromHtml(desc));
        mWechat.setVisibility(GONE);
        mAlipay.setVisibility(GONE);
        mConfirm.setVisibility(VISIBLE);
    }

    public void showNothing() {
        // Plain fixed text, not parsed as HTML.
        mText.setText("暂无可提现金额");
        mWechat.setVisibility(GONE);
        mAlipay.setVisibility(GONE);
        mConfirm.setVisibility(VISIBLE);
    }

    private int dp(int v) {
        // Rounds to the nearest pixel: 44 dp at density 2.625 is 115.5, giving 116.
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}
