package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * The reader's brightness window that keeps the setting itself: the level (slider value / 100)
 * and "follow the system" are stored for day or night reading, whichever is on, and with
 * {@code applyNow} the screen of the activity it is shown on takes the new level at once (never
 * darker than 0.03; the system's own level while following the system).
 */
public class WindowReadBrightNew extends WindowReadBright {

    private static final float MIN_BRIGHTNESS = 0.03f;

    private final ConfigChanger mChanger = new ConfigChanger();
    private boolean mApplyNow;

    public WindowReadBrightNew(Context context) {
        super(context);
        setListenerBright(new ListenerBright() {
            @Override
            public void onChangeBright(float bright) {
                setEnableSysBright(false);
                store(bright / 100f, false);
            }

            @Override
            public void onSeekBright(float bright) {
                store(bright / 100f, false);
            }

            @Override
            public void onSwitchSys(boolean on) {
                store(getValue() / 100f, on);
            }

            @Override
            public void onSwitchNight(boolean on) {
            }

            @Override
            public void onSwitchProtectEyes(boolean on) {
            }
        });
    }

    public void init(int max, int min, int value, int step, boolean enableSys, boolean applyNow) {
        mApplyNow = applyNow;
        init(max, min, value, step, enableSys);
    }

    private void store(float brightness, boolean auto) {
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            mChanger.neightBrightnessTo(brightness);
            mChanger.enableNeightAutoBrightness(auto);
        } else {
            mChanger.brightnessTo(brightness);
            mChanger.enableAutoBrightness(auto);
        }
        if (mApplyNow && getContext() instanceof Activity) {
            android.view.Window window = ((Activity) getContext()).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.screenBrightness = auto ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                    : Math.max(MIN_BRIGHTNESS, brightness);
            window.setAttributes(lp);
        }
    }
}
