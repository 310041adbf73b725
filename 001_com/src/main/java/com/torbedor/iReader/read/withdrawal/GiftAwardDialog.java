package com.torbedor.iReader.read.withdrawal;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

import java.text.DecimalFormat;

/**
 * Shown in place of the withdrawal dialog when the withdrawal went through and the gift window is
 * on: the amount and the account it went to, with one button to close. It keeps the global dialog
 * flag that the withdrawal dialog left set, and clears it when it closes.
 */
public class GiftAwardDialog extends Dialog {

    public GiftAwardDialog(Activity activity, double money, int type) {
        super(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        // Night mode is read once here, so colours do not follow a later switch while the dialog
        // is open.
        boolean night = PluginRely.getEnableNight();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = Util.dipToPixel2(24);
        root.setPadding(pad, pad, pad, Util.dipToPixel2(20));
        root.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(12), night ? 0xFF262626 : 0xFFFFFFFF));

        TextView amount = new TextView(activity);
        amount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        amount.setTextColor(0xFFE8554D);
        // At most two decimals with no trailing zeros: 2.0 shows "¥2" and 3.456 shows "¥3.46".
        amount.setText("¥" + new DecimalFormat("0.##").format(money));
        root.addView(amount);

        TextView desc = new TextView(activity);
        desc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        desc.setTextColor(night ? 0xFF8D8D8D : 0xFF666666);
        desc.setGravity(Gravity.CENTER);
        // Any type other than TYPE_ALIPAY gets the WeChat text.
        desc.setText(type == WithdrawInfo.TYPE_ALIPAY ? "提现成功，已转入支付宝账户" : "提现成功，已转入微信零钱");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = Util.dipToPixel2(8);
        root.addView(desc, lp);

        TextView button = new TextView(activity);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setText("我知道了");
        button.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFE8554D));
        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(Util.dipToPixel2(200), Util.dipToPixel2(40));
        blp.topMargin = Util.dipToPixel2(20);
        root.addView(button, blp);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(root);
        if (getWindow() != null) {
            // A transparent window background lets only the rounded root background show.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Touching outside does not close it. The back key still can, which also runs the dismiss
        // listener.
        setCanceledOnTouchOutside(false);
        // Clears the global flag however the dialog closes: the button, back, or a dismiss from
        // outside.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Set after super.show(), so the flag is not touched if showing throws.
        GlobalFieldRely.isShowingGlobalDialog = true;
    }
}
