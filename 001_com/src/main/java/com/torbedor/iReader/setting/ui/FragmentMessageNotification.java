/*
 * Shows three notification switches loaded from setting_message_notification: overall push, author
 * push reminders and community messages. Each change is routed through onPreferenceChange. Push
 * and community changes are written through a ConfigChanger that is created on first use, and each
 * also logs an event. An author change is passed to MessageNotificationPresenter as a request.
 * onResume reloads the push and community switches from ConfigMgr; the author switch is set only
 * through setAuthorNotification.
 */
package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.preference.Preference;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;


/**
 * 消息通知界面
 */
public class FragmentMessageNotification extends AbsFragmentSetting<MessageNotificationPresenter> implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {


    public static final String STATE_OPEN = "open";
    public static final String STATE_CLOSED = "closed";
    private PreferenceSwitchWithSummary recvSwitch;//消息通知总开关
    private PreferenceSwitchWithSummary authorSwitch;//作者推送提醒
    /**
     * All three switches are looked up by key in findPreferences; bindListeners calls into each
     * one, so each must exist in the XML.
     */
    private PreferenceSwitchWithSummary communitySwitch;

    private ConfigChanger configChanger;
    /**
     * Static, so the last author state applied by setAuthorNotification is shared by every
     * instance in the process.
     */
    public static boolean pushEnabled = true;

    public FragmentMessageNotification() {
        // The presenter is set in the constructor, so it already exists when onCreate and the
        // change callbacks run.
        setPresenter(new MessageNotificationPresenter(this));
    }

    private void initPreferences() {
        addPreferencesFromResource(R.xml.setting_message_notification);
        findPreferences();
        bindListeners();
    }

    private void findPreferences() {
        recvSwitch = (PreferenceSwitchWithSummary) findPreference(getString(R.string.setting_key_recv_notification));
        authorSwitch = (PreferenceSwitchWithSummary) findPreference(getString(R.string.setting_key_author_notification));
        communitySwitch = (PreferenceSwitchWithSummary) findPreference(getString(R.string.setting_key_community_notification));
    }

    private void bindListeners() {
        recvSwitch.setOnPreferenceChangeListener(this);
        authorSwitch.setOnPreferenceChangeListener(this);
        communitySwitch.setOnPreferenceChangeListener(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPreferences();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The switch preferences report a Boolean as the new value, so the cast holds for the
        // three bound switches.
        boolean val = (boolean) newValue;

        if (preference == recvSwitch) {
            onPushChanged(val);
        } else if (preference == authorSwitch) {
            onAuthorNotificationChanged(val);
        } else if (preference == communitySwitch) {
            onCommunityTipChanged(val);
        }
        // Returning true lets the preference keep the new checked value.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Values are read back from config on each resume, so the switches follow changes made
        // elsewhere.
        recvSwitch.setChecked(ConfigMgr.getInstance().getGeneralConfig().mEnablePush);
        communitySwitch.setChecked(ConfigMgr.getInstance().getGeneralConfig().mEnableCommunityTip);
    }


    /**
     * 设置作者推送提醒
     *
     * @param open "1"为打开，"0"为关闭
     */
    public void setAuthorNotification(String open) {
        // Null or empty input leaves the state unchanged; values other than "0" and "1" match no
        // case and also change nothing.
        if (StringUtil.isEmpty(open)) {
            return;
        }
        switch (open) {
            case "0":
                pushEnabled = false;
                authorSwitch.setChecked(false);
                break;
            case "1":
                pushEnabled = true;
                authorSwitch.setChecked(true);
                break;
        }
    }

    /**
     * 作者推送提醒开关变化回调
     *
     * @param on 为是否打开
     */
    public void onAuthorNotificationChanged(boolean on) {
        // The switch is put back to its previous state. The new value goes to the presenter only
        // as "open" or "closed" under code 4, and setAuthorNotification is the method here that
        // sets the switch from "0" or "1".
        authorSwitch.setChecked(!on);
        EventMapData data = new EventMapData();
        data.page_type = "news_notice";
        data.page_name = "消息通知";
        data.cli_res_type = "close";
        data.block_name = "作者推送提醒";
        Util.clickEvent(data);

        presenter.setNotificationState(4, on ? STATE_OPEN : STATE_CLOSED);

    }

    /**
     * 社区消息变化回调
     *
     * @param on 为是否打开
     */
    public void onCommunityTipChanged(boolean on) {
        // Created on first use and shared with onPushChanged, so one ConfigChanger serves both
        // switches.
        if (configChanger == null) {
            configChanger = new ConfigChanger();
        }

        configChanger.enableCommunityTipSwitch(on);
        EventMapData data = new EventMapData();
        data.page_key = "news_notice";
        data.page_name = "消息通知";
        if (!on) {
            data.cli_res_type = "close";
        } else {
            data.cli_res_type = "open";
        }

        data.block_name = "互动消息";
        Util.clickEvent(data);
    }

    public void onPushChanged(boolean on) {
        if (configChanger == null) {
            configChanger = new ConfigChanger();
        }
        configChanger.enablePushSwitch(on);

        //上报推送开关
        ArrayMap<String, String> argMap = new ArrayMap<>();
        // The event carries tg = "1" when push is turned on and "0" when it is turned off.
        argMap.put("tg", on ? "1" : "0");
        BEvent.event("mu0503", argMap);

    }
}
