package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

/**
 * The rest reminder the readers open when the reading time set in the settings (RestMindTime,
 * minutes) has passed: how long the user has read, optionally which book ("bname"), and a button
 * that goes back to reading. The readers schedule the next reminder themselves.
 */
public class Activity_RestMinder extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android takes window features only before the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        boolean night = PluginRely.getEnableNight();
        // Shows the configured minutes, not a measured reading time.
        int minutes = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
        // A missing intent, or a missing or empty bname, leaves out the book line.
        String bookName = getIntent() == null ? null : getIntent().getStringExtra("bname");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = Util.dipToPixel2(24);
        root.setPadding(pad, pad, pad, Util.dipToPixel2(20));
        root.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(12), night ? 0xFF262626 : 0xFFFFFFFF));

        TextView title = new TextView(this);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        title.setTextColor(night ? 0xFFCCCCCC : 0xFF222222);
        title.setText("休息提醒");
        root.addView(title);

        TextView message = new TextView(this);
        message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        message.setTextColor(night ? 0xFF8D8D8D : 0xFF666666);
        message.setGravity(Gravity.CENTER);
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(bookName)) {
            text.append("《").append(bookName).append("》\n");
        }
        text.append("您已连续阅读").append(minutes).append("分钟，休息一下眼睛吧");
        message.setText(text);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = Util.dipToPixel2(12);
        root.addView(message, lp);

        TextView button = new TextView(this);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setText("继续阅读");
        button.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFE8554D));
        // The card is 280 dp with 24 dp padding per side, leaving 232 dp inside, so the 200 dp
        // button fits.
        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(Util.dipToPixel2(200), Util.dipToPixel2(40));
        blp.topMargin = Util.dipToPixel2(20);
        root.addView(button, blp);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        FrameLayout container = new FrameLayout(this);
        // ARGB with alpha 0x80 (128 of 255), a dim layer of about half opacity behind the card.
        container.setBackgroundColor(0x80000000);
        container.addView(root, new FrameLayout.LayoutParams(Util.dipToPixel2(280),
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(container);
        // A transparent window background leaves only the dim layer and the card visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A touch outside the card does not close the reminder; the button finishes it.
        setFinishOnTouchOutside(false);
    }
}
