/*
 * Reader settings screen built from a preference XML. onCreate binds each preference by its key,
 * copies the current values from ConfigMgr's read and general configs (and PluginRely's recommend
 * flag) into the widgets, and then registers this fragment as click and change listener. User
 * changes arrive in onPreferenceChange, which sends list preferences and switches to separate
 * handlers; these write through ConfigChanger, update summaries and send analytics events.
 * syncPreferenceStates runs again on resume and after activity results, so the widgets show
 * changes made in other screens. The recommend switch goes through RecommendSettingModel, which
 * can refuse a change or later push a new value back through its listener.
 */
package com.torbedor.iReader.setting.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.util.ChapterStatsReporter;
import com.torbedor.iReader.setting.model.RecommendSettingModel;
import com.torbedor.iReader.tools.Util;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/**
 * Acts as the one click and change listener for every bound preference, so the handlers tell
 * preferences apart by field reference or by key.
 */
public class FragmentSettingDefault extends AbsReaderFragmentSetting implements
        Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    private static final int TYPE_OPEN = 1;  // 请求类型：仅开关
    private static final int TYPE_STATUS = 2; // 请求类型：附带 status 参数

    /**
     * Created in onCreate only after listeners are bound; every handler writes through it, so it
     * must exist before the first user change arrives.
     */
    protected ConfigChanger configChanger;


    /**
     * The list preferences hold their value as a decimal string; handlers parse it with
     * Integer.parseInt and summaries look it up by value.
     */
    protected ListPreference lightUpTimePref;
    protected ListPreference restMindTimePref;
    protected ListPreference progressStylePref;

    protected PreferenceRightIcon autoBuyPref;

    protected ListPreference progressModePref;

    protected PreferenceSwitch bottomBarSwitch;

    protected PreferenceItem protectEyesItem;
    protected PreferenceSwitch batteryNumberSwitch;
    protected PreferenceSwitch animationSwitch;
    protected PreferenceSwitch volumeKeySwitch;
    protected PreferenceSwitch systemBarSwitch;
    protected PreferenceSwitch topBarSwitch;
    protected PreferenceSwitch twoPageSwitch;
    protected PreferenceSwitch traditionalSwitch;
    protected PreferenceSwitch fullScreenNextPageSwitch;
    protected PreferenceSwitch autoDownloadFontSwitch;
    protected PreferenceSwitch floatSwitch;
    /**
     * Null-checked before each dereference in this class, unlike the other switch fields.
     */
    private PreferenceSwitch immersiveSwitch;
    protected PreferenceSwitch recommendSwitch;
    protected PreferenceRightIcon notifyPushPref;

    private String bookId;
    /**
     * Set from the "ableFanjianConversion" argument, which defaults to true when the key is
     * absent. It stays false when there is no arguments bundle, and then the traditional-Chinese
     * switch refuses every change.
     */
    private boolean fanjianConversionEnabled;
    private boolean pendingRecommendUpdate = false;
    private boolean pendingAutoBuy = false;
    /**
     * While false, onPreferenceItemClicked ignores item clicks; onActivityResult sets it back to
     * true for a cancelled or empty result of request 28672.
     */
    protected boolean preferenceClickEnabled = true;
    /**
     * Owns the recommend-toggle request; its change listener is set at the end of onCreate.
     */
    private final RecommendSettingModel recommendModel = new RecommendSettingModel();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 28672 without an OK result carrying data, only clicks are re-enabled and the
        // resync is skipped. Every other result, including an OK one with data for that request,
        // resyncs all widgets from config.
        if (requestCode == 28672
                && !(resultCode == Activity.RESULT_OK && data != null)) {
            preferenceClickEnabled = true;
            return;
        }

        syncPreferenceStates();
    }


    private void showLoading() {
        APP.showProgressDialog("\u52a0\u8f7d\u4e2d");
    }

    private void hideLoading() {
        APP.hideProgressDialog();
    }


    private void readBookshelfRecommend() {
        SPHelper.getInstance().getInt("sp_bkshelf_recommend", 1);
    }


    /**
     * overridePendingTransition has to follow startActivity to apply to this launch, so the two
     * calls must stay in this order.
     */
    private void openAutoBuySetting() {
        Intent intent = new Intent(getActivity(), ActivitySettingAutoBuy.class);
        startActivity(intent);
        Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML must be loaded before bindPreferenceViews, whose findPreference lookups return
        // null for keys not on the screen.
        addPreferencesFromResource(R.xml.setting_txt);
        bindPreferenceViews();
        initPlaceHolder(getString(R.string.setting_key_place_holder));
        // Widgets are filled from config before the listeners are bound and before configChanger
        // exists. This call also removes several preferences from the screen, while the fields
        // keep their references.
        syncPreferenceStates();
        bindPreferenceListeners();
        configChanger = new ConfigChanger();
        // Arguments are read after syncing and binding, so bookId is still null during those
        // steps. sendBookStatistics below runs after it and sees the real id.
        Bundle bundle = getArguments();
        if (bundle != null) {
            bookId = bundle.getString("bookId");
            fanjianConversionEnabled = bundle.getBoolean("ableFanjianConversion", true);
        }
        sendBookStatistics();
        // The model calls this with the recommend state it settled on. Config and switch are
        // updated only when that state differs from PluginRely's current flag, so a repeated value
        // causes no write. A null argument fails on unboxing in the comparison.
        recommendModel.setOnRecommendChangeListener(new Function1<Boolean, Void>() {
            @Override
            public Void invoke(Boolean isSwitch) {
                if (isSwitch != PluginRely.getEnableRecommend()) {
                    configChanger.enableRecommend(isSwitch);
                    if (recommendSwitch != null) {
                        recommendSwitch.setChecked(isSwitch);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Pushes the config integers into the list widgets as strings; for example, mRestMindTime 30
     * becomes "30". Summaries are not touched here.
     */
    private void syncListPreferenceValues() {
        lightUpTimePref.setValue(ConfigMgr.getInstance().getReadConfig().mCustomLightUpTime + "");
        restMindTimePref.setValue(ConfigMgr.getInstance().getReadConfig().mRestMindTime + "");
        progressStylePref.setValue(ConfigMgr.getInstance().getReadConfig().mCustomReadProgStyle + "");
        progressModePref.setValue(ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode + "");
    }


    /**
     * Appends a new switch at the end of the current screen and returns it. The caller supplies
     * the change listener, which is attached only after the preference is added.
     */
    protected PreferenceSwitch addSwitchPreference(String key, String title,
                                                   Preference.OnPreferenceChangeListener listener) {
        PreferenceSwitch preferenceSwitch = new PreferenceSwitch(getActivity());
        preferenceSwitch.setKey(key);
        preferenceSwitch.setSwitchTitle(title);
        getPreferenceScreen().addPreference(preferenceSwitch);
        preferenceSwitch.setOnPreferenceChangeListener(listener);
        return preferenceSwitch;
    }

    @Override
    protected String getTitleText() {
        return APP.getString(R.string.setting);
    }


    /**
     * Routes by widget type. For any other type it returns false, which tells the preference
     * framework to discard the new value.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        if (preference instanceof ListPreference) {
            return onListPreferenceChanged(preference, o);
        } else if (preference instanceof SwitchPreference) {
            return onSwitchPreferenceChanged(preference, o);
        }
        return false;
    }

    // 列表类设置项变更
    public boolean onListPreferenceChanged(Preference preference, Object o) {
        // 点亮时间
        String value = (String) o;
        // Keys are compared with the string resources, so each branch matches one list preference,
        // and an unmatched key still reaches the summary update below. The new value is the
        // selected entry-value string; Integer.parseInt throws for a non-numeric entry.
        if (APP.getString(R.string.setting_key_screen_close_time).equals(
                preference.getKey())) {
            ArrayMap<String, String> keyValues = new ArrayMap<>();
            keyValues.put("set", value);
            BEvent.event("ScreenOffTime", keyValues);
            reportListPreferenceIndex("closing_time", preference, o);
            int lightUpTime = Integer.parseInt(value);
            configChanger.customLightUpTimeTo(lightUpTime);
        } else if (APP.getString(R.string.setting_key_title_sleep).equals(
                preference.getKey())) {
            ArrayMap<String, String> keyValues = new ArrayMap<>();
            keyValues.put("set", value);
            BEvent.event("breakTips_mode", keyValues);
            reportListPreferenceIndex("rest_reminder", preference, o);
            // 休息提醒时间
            int restMindTime = Integer.parseInt(value);
            configChanger.restMindTimeTo(restMindTime);
        } else if (APP.getString(R.string.setting_key_read_progress_show_type).equals(
                preference.getKey())) {
            // 阅读进度条
            ArrayMap<String, String> keyValues = new ArrayMap<>();
            keyValues.put("set", value + "");
            BEvent.event("proForm", keyValues);
            // This list and the progress-mode list skip reportListPreferenceIndex and record the
            // raw value as a profile property instead.
            SensorsDataHelper.profileSetOne("page_display_form", value);

            int progStyle = Integer.parseInt(value);
            configChanger.restReadProgStyleTo(progStyle);
        } else if (APP.getString(R.string.setting_key_read_progress_mode).equals(
                preference.getKey())) {
            SensorsDataHelper.profileSetOne("progress_display_range", value);
            int progMode = Integer.parseInt(value);
            configChanger.restReadProgressModeTo(progMode);
        }
        // Runs for every list preference, so the summary shows the label of the newly picked
        // value. Returning true lets the framework store the value.
        updateListSummary((ListPreference) preference, value);
        return true;
    }


    /**
     * Each switch is matched by reference against its field, and the Boolean is the new checked
     * state. Only a refused traditional-Chinese change returns false; every other path returns
     * true.
     */
    public boolean onSwitchPreferenceChanged(Preference preference, Object o) {
        boolean result = (Boolean) o;
        if (preference == animationSwitch) {
            // Checked means animation disabled, matching mDisableAnimation as read in
            // syncPreferenceStates.
            configChanger.disableAnimation(result);
            Util.setContentDesc(preference, result ? "disable_animation/on" : "disable_animation/off");
            ChapterStatsReporter.trackSettingEvent(bookId, result ? "cartoon_on" : "cartoon_off");
        } else if (twoPageSwitch == preference) {
            configChanger.enableTwoPage(result);
            ChapterStatsReporter.trackSettingEvent(bookId, result ? "landscape_on" : "landscape_off");

            Util.setContentDesc(preference, result ? "enable_two_page/on" : "enable_two_page/off");
        } else if (recommendSwitch == preference) {
            // Only a real change is sent to RecommendSettingModel. When the model returns false,
            // config is left alone and the switch view is flipped back to its previous position.
            if (result != PluginRely.getEnableRecommend()) {
                if (recommendModel.requestRecommendChange(result)) {
                    configChanger.enableRecommend(result);
                } else {
                    recommendSwitch.getSwitchView().toggle();
                }
            }
        } else if (volumeKeySwitch == preference) {
            ChapterStatsReporter.trackSettingEvent(bookId, result ? "volume_button__on" : "volume_button_off");

            Util.setContentDesc(preference, result ? "volume_key_turn_page/on" : "volume_key_turn_page/off");
            configChanger.enableVolumeKey(result);
        } else if (topBarSwitch == preference) {
            // 显示顶部栏
            ArrayMap<String, String> keyValues = new ArrayMap<>();
            keyValues.put("tg", result ? "1" : "0");
            BEvent.event("mu050808", keyValues);
            configChanger.enableShowTopInfoBar(result);
            Util.setContentDesc(preference, result ? "show_top_bar/on" : "show_top_bar/off");
        } else if (bottomBarSwitch == preference) {
            // 显示底部栏
            ArrayMap<String, String> keyValues = new ArrayMap<>();
            keyValues.put("tg", result ? "1" : "0");
            BEvent.event("mu050809", keyValues);

            ChapterStatsReporter.trackSettingEvent(bookId, result ? "information_on" : "information_off");
            configChanger.enableShowBottomInfoBar(result);
            Util.setContentDesc(preference, result ? "show_bottom_bar/on" : "show_bottom_bar/off");
        } else if (batteryNumberSwitch == preference) {
            ChapterStatsReporter.trackSettingEvent(bookId, result ? "electricity_on" : "electricity_off");
            configChanger.enableShowBatteryNumber(result);
            Util.setContentDesc(preference, result ? "show_battery_number/on" : "show_battery_number/off");
        } else if (systemBarSwitch == preference) {
            // 显示系统栏
            ArrayMap<String, String> keyValues = new ArrayMap<>();
            keyValues.put("tg", result ? "1" : "0");
            BEvent.event("systemState", keyValues);

            configChanger.enableShowSysBar(result);
            Util.setContentDesc(preference, result ? "show_system_bar/on" : "show_system_bar/off");
            // System bar and immersive mode exclude each other. Turning this one on unchecks the
            // immersive switch, when present, and writes immersive off to config.
            if (result) {
                if (immersiveSwitch != null) {
                    immersiveSwitch.setChecked(false);
                }
                configChanger.enableShowImmersive(false);
                Util.setContentDesc(preference, "full_screen/off");
            }
        } else if (immersiveSwitch == preference) {
            // 全屏
            ArrayMap<String, String> keyValues = new ArrayMap<>();
            keyValues.put("tg", result ? "1" : "0");
            BEvent.event("full_screen", keyValues);

            configChanger.enableShowImmersive(result);
            Util.setContentDesc(preference, result ? "full_screen/on" : "full_screen/off");
            // Mirror of the system-bar rule: enabling immersive turns the system bar off in both
            // the widget and config.
            if (result) {
                systemBarSwitch.setChecked(false);
                configChanger.enableShowSysBar(false);
                Util.setContentDesc(preference, "show_system_bar/off");
            }
        } else if (autoDownloadFontSwitch == preference) {
            // Written straight to the general config instead of through ConfigChanger.
            ConfigMgr.getInstance().getGeneralConfig().changeAutoDownloadFontSwitch(result);
            ChapterStatsReporter.trackSettingEvent(bookId, result ? "wifi_font_on" : "wifi_font_off");
            Util.setContentDesc(preference, result ? "auto_download_font/on" : "auto_download_font/off");
        } else if (traditionalSwitch == preference) {
            // Returning false before any write leaves config and the switch unchanged when the
            // book forbids conversion.
            if (!fanjianConversionEnabled) {
                APP.showToast(R.string.book_forbiden_fjc);
                return false;
            }
            configChanger.changeLauguage(result);
            ChapterStatsReporter.trackSettingEvent(bookId, result ? "traditional_on" : "traditional_off");
        } else if (floatSwitch == preference) {
            configChanger.changeShowFloat(result);
            JSONObject jsonObject = new JSONObject();
            // A failure while building the JSON is swallowed, and the event is still sent,
            // possibly without the status field.
            try {
                jsonObject.put("status", result ? "open" : "close");
            } catch (Throwable t) {
            }
            SensorsDataHelper.trackWithPageCheck("switch_float_layer", jsonObject);
        } else if (fullScreenNextPageSwitch == preference) {
            configChanger.enableFullScreenNextPage(result);
            SensorsDataHelper.profileSetOne("is_fullscreen_turning", result);
        }
        return true;
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Resets the list widgets from config before any click is handled, so a list dialog opens
        // on the stored value; this runs even while clicks are disabled.
        syncListPreferenceValues();
        return onPreferenceItemClicked(preference);
    }

    /**
     * Returns true in every case, marking the click as handled whether or not an action ran.
     */
    protected boolean onPreferenceItemClicked(Preference preference) {
        if (!preferenceClickEnabled) {
            return true;
        }

        if (protectEyesItem == preference) {
            BEvent.event("mu050801");
            Intent intent = new Intent(getActivity(), ActivitySettingProtectEyes.class);
            // A negative request code makes startActivityForResult act like startActivity, so this
            // launch delivers no result to onActivityResult.
            getActivity().startActivityForResult(intent, -1);
            Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
        } else if (autoBuyPref == preference) {
            openAutoBuySetting();
        }else if(notifyPushPref==preference){
            Bundle bundle = new Bundle();
            // Opened through the plugin router by page path, with an empty bundle.
            PluginRely.startActivityOrFragment(getActivity(),"page://main/ActivityNotificationSetting",bundle);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading config here picks up changes made in screens opened from this one.
        syncPreferenceStates();
    }

    /**
     * Calling this again for an already removed key does nothing, because findPreference then
     * returns null.
     */
    protected void removePreferenceById(int res) {
        Preference preference = findPreference(getString(res));
        if (preference != null) {
            getPreferenceScreen().removePreference(preference);
        }
    }

    /**
     * Every field except immersiveSwitch is dereferenced unchecked, so those keys must exist in
     * the XML when bindPreferenceViews runs. Removal below keeps the fields pointing at the
     * detached objects, so later calls still work.
     */
    protected void syncPreferenceStates() {
        traditionalSwitch.setChecked(ConfigMgr.getInstance().getReadConfig().mLanguage);
        floatSwitch.setChecked(ConfigMgr.getInstance().getGeneralConfig().mShowFloat);
        if (immersiveSwitch != null) {
            immersiveSwitch.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive);
        }

        volumeKeySwitch.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey);
        animationSwitch.setChecked(ConfigMgr.getInstance().getGeneralConfig().mDisableAnimation);
        systemBarSwitch.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);
        topBarSwitch.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableShowTopInfobar);
        bottomBarSwitch.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableShowBottomInfobar);
        batteryNumberSwitch.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableShowBatteryNumber);
        autoDownloadFontSwitch.setChecked(ConfigMgr.getInstance().getGeneralConfig().mAutoDownloadFont);
        twoPageSwitch.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableTwoPage);
        fullScreenNextPageSwitch.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableFullScreenNextPage);
        recommendSwitch.setChecked(PluginRely.getEnableRecommend());
        boolean protectEyesEnable = ConfigMgr.getInstance().getReadConfig().mProtectEyes;
        protectEyesItem.setSummary(APP.getString(protectEyesEnable ?
                R.string.setting_protect_eyes_model_on : R.string.setting_protect_eyes_model_off));

        // Values are set first; updateListSummary then looks up the same strings among each list's
        // entry values.
        syncListPreferenceValues();
        updateListSummary(lightUpTimePref, ConfigMgr.getInstance().getReadConfig().mCustomLightUpTime
                + "");
        updateListSummary(restMindTimePref, ConfigMgr.getInstance().getReadConfig().mRestMindTime
                + "");
        updateListSummary(progressStylePref, ConfigMgr.getInstance().getReadConfig().mCustomReadProgStyle + "");
        updateListSummary(progressModePref, ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode + "");

        // These removals run on every sync; after the first pass they find nothing and change
        // nothing.
        removeObsoletePreferences();
        emptyHook();
        removePreferenceById(R.string.setting_key_protect_eyes_model);
        removePreferenceById(R.string.setting_key_read_auto_buy);


    }

    /**
     * Despite its name, summary is an entry value. findIndexOfValue maps it to a position, and the
     * entry label at that position becomes the summary. A value not among the entry values yields
     * -1 and the array access throws; for example, config holding 45 when the list offers only 15,
     * 30 and 60.
     */
    protected void updateListSummary(ListPreference listPreference, String summary) {
        int index = listPreference.findIndexOfValue(summary);
        listPreference.setSummary(listPreference.getEntries()[index]);
    }


    /**
     * List preferences get both listeners: the change listener applies the pick, and the click
     * listener resyncs values before the dialog opens.
     */
    protected void bindPreferenceListeners() {
        if (immersiveSwitch != null) {
            immersiveSwitch.setOnPreferenceChangeListener(this);
        }
        volumeKeySwitch.setOnPreferenceChangeListener(this);
        animationSwitch.setOnPreferenceChangeListener(this);
        protectEyesItem.setOnPreferenceClickListener(this);

        systemBarSwitch.setOnPreferenceChangeListener(this);
        topBarSwitch.setOnPreferenceChangeListener(this);
        bottomBarSwitch.setOnPreferenceChangeListener(this);
        batteryNumberSwitch.setOnPreferenceChangeListener(this);
        traditionalSwitch.setOnPreferenceChangeListener(this);
        floatSwitch.setOnPreferenceChangeListener(this);
        fullScreenNextPageSwitch.setOnPreferenceChangeListener(this);
        twoPageSwitch.setOnPreferenceChangeListener(this);
        recommendSwitch.setOnPreferenceChangeListener(this);
        notifyPushPref.setOnPreferenceClickListener(this);
        autoBuyPref.setOnPreferenceClickListener(this);

        autoDownloadFontSwitch.setOnPreferenceChangeListener(this);

        lightUpTimePref.setOnPreferenceChangeListener(this);
        restMindTimePref.setOnPreferenceChangeListener(this);
        progressStylePref.setOnPreferenceChangeListener(this);

        lightUpTimePref.setOnPreferenceClickListener(this);
        restMindTimePref.setOnPreferenceClickListener(this);
        progressStylePref.setOnPreferenceClickListener(this);

        progressModePref.setOnPreferenceChangeListener(this);
        progressModePref.setOnPreferenceClickListener(this);

    }

    /**
     * Called from every syncPreferenceStates; being protected, a subclass can override which items
     * are dropped.
     */
    protected void removeObsoletePreferences() {
        removePreferenceById(R.string.setting_key_read_show_topbar);
        removePreferenceById(R.string.setting_key_read_show_state);
        removePreferenceById(R.string.setting_key_setting_show_immersive);
    }

    private void emptyHook() {
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    protected void sendBookStatistics() {
        // A null or empty bookId is sent as "" with the flag false; otherwise the id is sent with
        // true.
        ChapterStatsReporter.trackSettingShow(TextUtils.isEmpty(bookId) ? "" : bookId, !TextUtils.isEmpty(bookId));
    }

    /**
     * Builds the recommend-state query on URL_BKSHELF_RECOMMEND_STATE, then passes it through
     * URL.appendURLParam. Status is appended only for TYPE_STATUS: type 2 with status 0 gives
     * "?type=2&status=0", while type 1 gives "?type=1" and ignores status.
     */
    private String buildRecommendStateUrl(int type, int status) {
        StringBuilder sb = new StringBuilder(URL.URL_BKSHELF_RECOMMEND_STATE);
        sb.append("?type=").append(type);
        if (type == TYPE_STATUS) {
            sb.append("&status=").append(status);
        }
        return URL.appendURLParam(sb.toString());
    }

    /**
     * 为list的preference 增加埋点标签
     **/
    private void reportListPreferenceIndex(String pageKey, Preference preference, Object newValue) {
        if (!(preference instanceof ListPreference)) {
            return;
        }

        ListPreference listPreference = (ListPreference) preference;

        CharSequence[] entryValues = listPreference.getEntryValues();
        if (entryValues == null) {
            return;
        }

        // value starts at the entry count and counts down. It stops at the 1-based position of the
        // last entry that is the same object (== identity) as newValue, or ends at 0 when none is.
        // With three entries and a match at index 1, the loop checks index 2, then index 1, and
        // reports "2".
        int value = entryValues.length;

        for (; value > 0; value--) {
            if (entryValues[value - 1] == newValue) {
                break;
            }
        }

        SensorsDataHelper.profileSetOne(pageKey, String.valueOf(value));
    }

    /**
     * The toolbar, getTitleText and getDefaultTitle all show the same R.string.setting text.
     */
    @Override
    public void assembleToolbar() {
        toolbar.setTitle(R.string.setting);
    }

    @Override
    protected String getDefaultTitle() {
        return APP.getString(R.string.setting);
    }

    /**
     * Each field is found by its string-resource key and cast. A key absent from the loaded XML
     * leaves the field null; a preference of another type throws ClassCastException.
     */
    protected void bindPreferenceViews() {
        immersiveSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_setting_show_immersive));
        systemBarSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_read_show_state));
        batteryNumberSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_read_show_battery_type));
        volumeKeySwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_read_sound_key));
        animationSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_use_open_book_animation));
        protectEyesItem = (PreferenceItem) findPreference(getString(R.string.setting_key_protect_eyes_model));
        autoBuyPref = (PreferenceRightIcon) findPreference(getString(R.string.setting_key_read_auto_buy));
        topBarSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_read_show_topbar));
        bottomBarSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_read_show_bottombar));
        traditionalSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_font_traditional_chinese));
        floatSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_show_float));
        fullScreenNextPageSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_fullscreen_next_page));
        twoPageSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_cover_flower));
        autoDownloadFontSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_auto_download_font_string));
        lightUpTimePref = (ListPreference) findPreference(getString(R.string.setting_key_screen_close_time));
        restMindTimePref = (ListPreference) findPreference(getString(R.string.setting_key_title_sleep));
        progressStylePref = (ListPreference) findPreference(getString(R.string.setting_key_read_progress_show_type));
        progressModePref = (ListPreference) findPreference(getString(R.string.setting_key_read_progress_mode));
        recommendSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_mine_recommend));
        notifyPushPref = (PreferenceRightIcon) findPreference(getString(R.string.setting_key_notify_push));
    }

}
