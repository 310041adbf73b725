/*
 * Pill-shaped label with one centred text line, built in code rather than from a layout. Its text
 * is chosen once from an A/B test, and its text and background colours follow the night-mode
 * setting. refreshNightDay runs at construction and can be called again when the mode changes.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.Util;

public class TTSReturnToTTSView extends LinearLayout {

    private TextView mTv;

    public TTSReturnToTTSView(Context context) {
        this(context, null);
    }

    public TTSReturnToTTSView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TTSReturnToTTSView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setPadding(Util.dipToPixel2(12), 0, Util.dipToPixel2(12), 0);
        setGravity(Gravity.CENTER);

        mTv = new TextView(context);
        mTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Only the "bt1" bucket gets the new tip string; any other result, including a missing
        // one, falls back to the default tip.
        String abResult = ABTestUtil.getAbResult("readTopStyle");
        if ("bt1".equals(abResult)) {
            mTv.setText(getResources().getString(R.string.str_tts_return_tips_new));
        } else {
            mTv.setText(getResources().getString(R.string.str_tts_return_tips));
        }

        addView(mTv, lp);

        refreshNightDay();
    }

    public void refreshNightDay() {
        if (mTv != null) {
            // Night mode uses a muted grey text; day mode uses white.
            mTv.setTextColor(APP.getResources().getColor(isUseDarkMode() ? R.color.color_BF8D8D8D : R.color.white));
        }

        // Background is a rounded shape with an 18 dp radius, dark in night mode and a translucent
        // shade in day mode.
        setBackground(Util.getShapeRoundBg(
                0,
                0,
                Util.dipToPixel2(18),
                getResources().getColor(isUseDarkMode() ? R.color.color_1B1B1B : R.color.color_65000000)));
    }

    private boolean isUseDarkMode() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
    }
}
