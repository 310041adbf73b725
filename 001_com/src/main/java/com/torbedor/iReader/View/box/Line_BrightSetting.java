package com.torbedor.iReader.View.box;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.window.ListenerBright;
import com.torbedor.iReader.ui.window.ListenerEye;

/**
 * The brightness row of a reading menu: the brightness bar, a "system" button that hands
 * brightness back to the system, and the eye-protection button.
 */
public class Line_BrightSetting extends LinearLayout {

    private final Line_SeekBar2 mSeekBar;
    private final TextView mSystemButton;
    private final TextView mEyeButton;
    private ListenerBright mListenerBright;
    private ListenerEye mListenerEye;
    private boolean mAutoBrightness;
    private boolean mProtectEyes;

    public Line_BrightSetting(Context context) {
        this(context, null);
    }

    public Line_BrightSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mSeekBar = new Line_SeekBar2(context);
        // Zero width with weight 1 gives the bar all the space the two buttons leave.
        addView(mSeekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mSystemButton = button(context, APP.getString(R.string.setting_read_bright));
        // The state flips first, so the listener receives the new value.
        mSystemButton.setOnClickListener(v -> {
            setAutoBrightness(!mAutoBrightness);
            if (mListenerBright != null) {
                mListenerBright.onSwitchSys(mAutoBrightness);
            }
        });
        mEyeButton = button(context, APP.getString(R.string.setting_protect_eyes_model_text));
        // The eye button does not change its own look; the caller must call setProtectEyes with
        // the resulting state.
        mEyeButton.setOnClickListener(v -> {
            if (mListenerEye != null) {
                mListenerEye.onProtectEyes();
            }
        });
    }

    private TextView button(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        int pad = Util.dipToPixel(context, 8);
        view.setPadding(pad, pad, pad, pad);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    public void init(int min, int max, int value, Aliquot minAliquot, Aliquot maxAliquot, boolean autoBrightness) {
        // build takes max before min, although Line_SeekBar2 orders them either way. No text
        // labels are shown.
        mSeekBar.build(max, min, value, minAliquot, maxAliquot, false);
        setAutoBrightness(autoBrightness);
    }

    public void setListenerSeek(ListenerSeek listener) {
        mSeekBar.setListenerSeek(listener);
    }

    public void setListenerBright(ListenerBright listener) {
        mListenerBright = listener;
    }

    public void setListenerEye(ListenerEye listener) {
        mListenerEye = listener;
    }

    /**
     * Neither update notifies the seek listener, because setSeekProgress is silent.
     */
    public void updateBright(boolean autoBrightness, int value) {
        setAutoBrightness(autoBrightness);
        mSeekBar.setSeekProgress(value);
    }

    public void updateProgress(int value) {
        mSeekBar.setSeekProgress(value);
    }

    public void setProtectEyes(boolean on) {
        mProtectEyes = on;
        mEyeButton.setSelected(on);
        refreshNightOrDay();
    }

    /**
     * Never calls onSwitchSys; only the button's click handler reports a change.
     */
    private void setAutoBrightness(boolean auto) {
        mAutoBrightness = auto;
        mSystemButton.setSelected(auto);
        refreshNightOrDay();
    }

    /** Colours for the current day or night mode; a switched-on button takes the accent colour. */
    public void refreshNightOrDay() {
        // The night flag is read on every call, so call this again after switching night mode to
        // recolour the buttons.
        boolean night = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        int normal = night ? 0xFF8A8A8A : 0xFF222222;
        int accent = night ? 0xFF8C3A35 : 0xFFE8554D;
        mSystemButton.setTextColor(mAutoBrightness ? accent : normal);
        mEyeButton.setTextColor(mProtectEyes ? accent : normal);
    }
}
