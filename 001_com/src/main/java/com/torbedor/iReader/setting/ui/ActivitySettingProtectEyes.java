package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.FrameLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

/**
 * The eye-protection setting: one switch for the warm screen filter while reading. Turning it on
 * may first ask for the overlay permission (Util.changeProtectEyesMIUILocal); the switch follows
 * the stored setting when the screen comes back.
 */
public class ActivitySettingProtectEyes extends ActivityBase {

    private ProtectEyesFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The fragment transaction needs a container id to put the page into.
        container.setId(View.generateViewId());
        setContentView(container);
        mFragment = new ProtectEyesFragment();
        getFragmentManager().beginTransaction().replace(container.getId(), mFragment).commit();
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so the closing page slides out to the right.
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    /** The page with the switch. */
    public static class ProtectEyesFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

        private PreferenceSwitch mSwitch;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
            mSwitch = new PreferenceSwitch(getActivity());
            mSwitch.setKey(getString(R.string.setting_key_protect_eyes_model));
            // Not persisted: the value lives in the read config, not in the preference file, and
            // onResume copies it in.
            mSwitch.setPersistent(false);
            mSwitch.setSwitchTitle(getString(R.string.eyes_protect_start_title));
            mSwitch.setSummaryOn(R.string.setting_protect_eyes_model_on);
            mSwitch.setSummaryOff(R.string.setting_protect_eyes_model_off);
            mSwitch.setOnPreferenceChangeListener(this);
            screen.addPreference(mSwitch);
            setPreferenceScreen(screen);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Re-read on every return, so the switch shows the stored setting after the user comes
            // back, e.g. from the permission screen.
            mSwitch.setChecked(ConfigMgr.getInstance().getReadConfig().mProtectEyes);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // The switch takes the new value only when this returns true.
            return Util.changeProtectEyesMIUILocal(mSwitch, (Boolean) newValue, null, null);
        }
    }
}
