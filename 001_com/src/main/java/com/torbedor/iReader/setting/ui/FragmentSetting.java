/*
 * Builds the main settings screen from setting_my and sends each item click to SettingPresenter,
 * which checks for updates, opens pages, logs out or clears the cache. onCreate must add the XML
 * before findPreferences, and findPreferences must run before bindClickListeners, because each
 * step uses what the previous one produced. The exit-login item follows login state. onResume
 * removes it when Account reports no usable login and adds it back otherwise, and showLoggedOut
 * removes it at once. The privacy and agreement items stay only on the special channel that
 * LoginManager reports.
 */
package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.preference.Preference;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.model.LoginManager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.listener.IAddThemeView;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.toolbar.IToolbar;
import com.torbedor.iReader.tools.Util;

/**
 * 设置界面Fragment
 */
public class FragmentSetting extends AbsFragmentSetting<SettingPresenter>
        implements Preference.OnPreferenceClickListener, IToolbar,IAddThemeView,OnThemeChangedListener, Preference.OnPreferenceChangeListener {
    /**
     * Checked on every click; when false, clicks are consumed with no action.
     */
    private boolean enabled = true;                 // 是否响应设置项点击

    private Preference checkUpdatePref;
    private PreferenceRightIcon aboutPref;
    private PreferenceSwitch nightModePref;
    private Preference exitLoginPref;
    private Preference infoEditPref;
    private Preference cacheClearPref;
    private Preference privacyPolicyPref;
    private Preference agreementPref;


    private void findPreferences() {
        checkUpdatePref = findPreference(getString(R.string.setting_key_my_check_update));
        aboutPref = (PreferenceRightIcon) findPreference(getString(R.string.setting_key_my_about));
        exitLoginPref = findPreference(getString(R.string.setting_key_setting_exit_login));
        nightModePref = (PreferenceSwitch) findPreference(getString(R.string.setting_key_night_mode));
        infoEditPref = findPreference(getString(R.string.setting_key_my_info_edit));
        cacheClearPref = findPreference(getString(R.string.setting_key_my_cache_clear));
        privacyPolicyPref = findPreference(getString(R.string.setting_key_my_privacy_policy));
        agreementPref = findPreference(getString(R.string.setting_key_my_agreement));
        // Runs right after the lookups, so the privacy and agreement fields still refer to their
        // preferences even after they are removed from the screen.
        removeLoginOnlyPreferences();
    }


    @Override
    public void assembleToolbar() {
        toolbar.setTitle(R.string.dialog_menu_setting);
    }

    @Override
    protected String getScreenName() {
        return APP.getString(R.string.dialog_menu_setting);
    }

    @Override
    protected String getScreenTitle() {
        return APP.getString(R.string.dialog_menu_setting);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting_my);

        // Built after the XML is added, and stored in the presenter field that the click handlers
        // use.
        presenter = new SettingPresenter(this);
        setPresenter(presenter);
        findPreferences();
        bindClickListeners();
    }



    protected void bindClickListeners() {
        checkUpdatePref.setOnPreferenceClickListener(this);
        aboutPref.setOnPreferenceClickListener(this);
        exitLoginPref.setOnPreferenceClickListener(this);
        infoEditPref.setOnPreferenceClickListener(this);
        cacheClearPref.setOnPreferenceClickListener(this);
        privacyPolicyPref.setOnPreferenceClickListener(this);
        agreementPref.setOnPreferenceClickListener(this);
        // The night switch gets a change listener, not a click listener, so it responds to the new
        // checked value.
        nightModePref.setOnPreferenceChangeListener(this);
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Clicks for which Util.inQuickClick(200L) reports true are dropped. Every path returns
        // true, so the click is always reported as handled.
        if (enabled && !Util.inQuickClick(200L)) {
            if (preference == checkUpdatePref) {
                presenter.checkUpdate();
            } else if (preference == aboutPref) {
                // The about item also logs event mu08 before the about page opens.
                BEvent.event("mu08");
                presenter.openAbout();
            } else if (preference == exitLoginPref) {
                presenter.logout();
            } else if (preference == infoEditPref) {
                presenter.editUserData();
            } else if (preference == cacheClearPref) {
                presenter.clearCache();
            } else if (preference == privacyPolicyPref) {
                presenter.openPrivacyPolicy();
            } else if (preference == agreementPref) {
                presenter.openUserAgreement();
            }
        }
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean val = (boolean) newValue;
        if (preference == nightModePref) {
            // The checked value is passed to the presenter; returning true lets the switch keep
            // it.
            presenter.setNightMode(val);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The night switch is reloaded from config on each resume so it matches changes made
        // elsewhere.
        nightModePref.setChecked(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);

        // When logged out, the about icon is hidden and the exit-login item removed; when logged
        // in, the icon is shown and the item is made to exist.
        if (!Account.getInstance().isKenAvailable()) {
            aboutPref.setRightIconVisible(false);
            removePreferenceByKey(getString(R.string.setting_key_setting_exit_login));
        } else {
            aboutPref.setRightIconVisible(true);
            // The returned preference may be a newly created one, so the field is reassigned and
            // its click listener is set again.
            exitLoginPref = addPreferenceIfAbsent(getString(R.string.setting_key_setting_exit_login), getString(R.string.setting_exit_login));
            exitLoginPref.setOnPreferenceClickListener(this);
        }
    }


    /**
     * 如果存在 就直接返回，如果不存在 就把需要的 controller 加进去
     *
     * @param key
     * @param title
     * @return
     */
    protected Preference addPreferenceIfAbsent(String key, String title) {

        // The preference is looked up by key. When it is missing, a PreferenceCenterHoriz with the
        // given title and key is appended to the screen, so repeated calls with the same key add
        // it once.
        Preference pref = findPreference(key);
        if (pref == null) {
            pref = new PreferenceCenterHoriz(getActivity());
            pref.setTitle(title);
            pref.setKey(key);
            getPreferenceScreen().addPreference(pref);
        }
        return pref;
    }

    public void setNightModeChecked(boolean check) {
        nightModePref.setChecked(check);
    }


    public void removeLoginOnlyPreferences() {
        // Outside the special channel, both items are removed from the screen.
        if (!LoginManager.isSpecialChannel()) {
            getPreferenceScreen().removePreference(privacyPolicyPref);
            getPreferenceScreen().removePreference(agreementPref);
        }
    }


    /**
     * Applies the same changes as the logged-out branch of onResume, but at once instead of on the
     * next resume.
     */
    public void showLoggedOut() {
        aboutPref.setRightIconVisible(false);
        removePreferenceByKey(getString(R.string.setting_key_setting_exit_login));
    }
}
