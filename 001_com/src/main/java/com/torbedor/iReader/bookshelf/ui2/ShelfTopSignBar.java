/*
 * A white, rounded horizontal bar showing reading time and a sign button. The whole bar is the
 * click target and reports the button text to its SignBarListener. setSignInfo stores the sign
 * info and rebinds it, refresh rebinds the stored info, and each bind rewrites the button text and
 * the time line. The time line shows an error text when not logged in or when the read time is -1.
 * It shows a gold-count HTML form when feature G is on and the gold count is positive, and plain
 * read time otherwise.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppModeConfig;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.sign.SignManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.Util;

import app.signin.SignInfo;

public class ShelfTopSignBar extends LinearLayout implements View.OnClickListener {

    private TextView timeText;
    private TextView signButton;

    private SignInfo signInfo;

    private SignBarListener listener;


    public ShelfTopSignBar(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ShelfTopSignBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.shelf_sign_bar_layout, this);
        // The bar sets its own layout params: 40dp high, 20dp side margins and 8dp top and bottom
        // margins.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(40));
        layoutParams.leftMargin = layoutParams.rightMargin = Util.dipToPixel2(20);
        layoutParams.topMargin = layoutParams.bottomMargin = Util.dipToPixel2(8);
        setLayoutParams(layoutParams);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);
        setBackground(Util.getShapeRoundBg(Color.TRANSPARENT, Color.TRANSPARENT,
                Util.dipToPixel2(6), Color.WHITE));

        timeText = findViewById(R.id.Id_shelf_top_time);
        signButton = findViewById(R.id.Id_shelf_top_sign_btn);
        // The listener sits on the bar itself, so a tap anywhere on it counts as a sign click.
        setOnClickListener(this);
        if (!AppModeConfig.showSignIcon()) {
            // 去掉按钮图标
            signButton.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * A null sign info leaves the current button text and time line unchanged.
     */
    private void bindSignInfo(SignInfo signInfo) {
        if (signInfo == null) {
            return;
        }
        signButton.setText(signInfo.buttonText);
        updateTimeText();
    }

    private void setBarAlpha(float alpha) {
        setAlpha(alpha);
    }

    public void refresh() {
        bindSignInfo(signInfo);
    }

    public void setSignInfo(SignInfo signInfo) {
        this.signInfo = signInfo;
        bindSignInfo(signInfo);
    }

    /**
     * A disabled bar drops to 35% alpha and stops taking clicks.
     */
    public void setEnabledState(boolean enabled) {
        if (enabled) {
            setBarAlpha(1.f);
            setClickable(true);
        } else {
            setBarAlpha(0.35f);
            setClickable(false);
        }
    }

    public void setListener(SignBarListener listener) {
        this.listener = listener;
    }

    public void updateTimeText() {
        if (PluginRely.isLoginSuccess()) {
            int readTime = SignManager.getInstance().getReadTime();
            if (readTime == -1) {
                timeText.setText(APP.getString(R.string.shelf_digest_readtime_error));
            } else {
                // The gold form needs feature G and a positive gold count. It fills the template
                // with the read time and then the gold count, and renders it as HTML.
                boolean featureG = ABTestUtil.isFeatureGEnabled();
                if (featureG && signInfo != null && signInfo.goldCount > 0) {
                    String template = APP.getString(R.string.shelf_digest_readtime_gold_str);
                    String format = String.format(template, readTime, signInfo.goldCount);
                    Spanned html = Html.fromHtml(format);
                    timeText.setText(html);
                } else {
                    timeText.setText(String.format(APP.getString(R.string.shelf_digest_readtime_str), readTime));
                }
            }
        } else {
            timeText.setText(APP.getString(R.string.shelf_digest_readtime_error));
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // Sends the stored button text, or a fixed fallback text when no sign info has been set.
        if (v == this) {
            if (listener != null) {
                listener.onSignClick(signInfo != null ? signInfo.buttonText :"去赚钱");
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface SignBarListener {
        void onSignClick(String where);
    }
}
