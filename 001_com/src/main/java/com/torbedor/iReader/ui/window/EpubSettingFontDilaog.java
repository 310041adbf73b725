/*
 * Shows a full-width dialog with one switch that turns the EPUB font-change setting on or off.
 * onCreate loads the saved value into the switch before attaching the listener. Each later toggle
 * writes the new value to the read config, notifies global observers, updates the switch's content
 * description and shows a success toast.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.AppToast;

public class EpubSettingFontDilaog extends BaseDialog {
    private SwitchCompat switchButton;

    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The config is updated before observers are notified, so the new value is already
            // stored when they run.
            ConfigMgr.getInstance().getReadConfig().changeEpubFont(isChecked);
            GlobalObserver.getInstance().notifyEpubFontSwitchChange(isChecked);
            Util.setContentDesc(switchButton, "epub_support_change_font/" + (isChecked ? "on" : "off"));

            AppToast.showToast(R.string.set_success);
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);


        }
    };

    public EpubSettingFontDilaog(Context context) {
        super(context, R.style.EpubSettingFontDilaog);
        // The window animation style is set in the constructor, before onCreate builds the
        // content.
        getWindow().setWindowAnimations(R.style.Animation_menuAnim);
    }

    @Override
    protected int getDialogWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_epub_font_setting);


        switchButton = (SwitchCompat) findViewById(R.id.switch_button);
        // setChecked runs before the listener is attached, so loading the saved value does not
        // cause a config write, notification or toast.
        switchButton.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableEpubChangeFont);
        switchButton.setOnCheckedChangeListener(checkChangeListener);
        // The description follows the switch state as the on or off suffix, in the same format the
        // listener writes on each toggle.
        Util.setContentDesc(switchButton, "epub_support_change_font/" + (ConfigMgr.getInstance().getReadConfig().mEnableEpubChangeFont ? "on" : "off"));


    }

}
