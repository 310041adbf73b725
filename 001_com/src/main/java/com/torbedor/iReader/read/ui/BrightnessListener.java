/*
 * Handles the brightness panel callbacks of the reading settings. Slider drags and the
 * eye-protection switch mostly record tracking events. Brightness changes and the system switch
 * write to the day or night brightness settings, then have the activity apply the config or system
 * brightness. Night mode is read from ConfigMgr on every call, so the same slider edits separate
 * values in the two modes.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.window.ListenerBright;

class BrightnessListener implements ListenerBright {

    final ShowMenuTask     outer;

    BrightnessListener(ShowMenuTask outer) {
        this.outer = outer;
    }

    @Override
    public void onSeekBright(float value) {
        SensorsDataHelper.trackReadSetting(this.outer.fragment.getBookIdString(), "book", "阅读设置", "亮度调节");
    }

    @Override
    public void onSwitchProtectEyes(boolean b) {
        // Only marks eye protection as pending on the fragment; the mode is not applied here.
        this.outer.fragment.eyeProtectPending = true;
        SensorsDataHelper.trackReadSetting(this.outer.fragment.getBookIdString(), "book", "阅读设置", "护眼模式");
    }

    @Override
    public void onChangeBright(float value) {
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            // The value is scaled down by 100, so 60 becomes 0.6, and setting a manual level
            // switches auto brightness off for the current mode.
            this.outer.fragment.configChanger.neightBrightnessTo(value / 100);
            this.outer.fragment.configChanger.enableNeightAutoBrightness(false);
        } else {
            this.outer.fragment.configChanger.brightnessTo(value / 100);
            this.outer.fragment.configChanger.enableAutoBrightness(false);
        }
        this.outer.fragment.brightnessChanged = true;
        ((ActivityBase) this.outer.fragment.getActivity()).setBrightnessToConfig();
    }

    @Override
    public void onSwitchSys(boolean open) {
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            this.outer.fragment.configChanger.enableNeightAutoBrightness(open);
        } else {
            this.outer.fragment.configChanger.enableAutoBrightness(open);
        }
        // Switching on hands brightness to the system; switching off reapplies the stored config
        // level.
        if (open) {
            ((ActivityBase) this.outer.fragment.getActivity()).setBrightnessToSystem();
            SensorsDataHelper.trackReadSetting(this.outer.fragment.getBookIdString(), "book", "阅读设置", "系统亮度开");
        } else {
            ((ActivityBase) this.outer.fragment.getActivity()).setBrightnessToConfig();
            SensorsDataHelper.trackReadSetting(this.outer.fragment.getBookIdString(), "book", "阅读设置", "系统亮度关");
        }
    }

    @Override
    public void onSwitchNight(boolean night) {
        this.outer.fragment.configChanger.enableNightMode(night, this.outer.fragment.book.isFineBook());
    }

}
