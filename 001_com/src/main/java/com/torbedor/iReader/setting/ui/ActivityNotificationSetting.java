/*
 * Hosts the push notification settings in one FragmentMessageNotification that fills the
 * activity_notification_setting container, and reports the push switch back to the caller on
 * close. onCreate builds the fragment and commits it. From then on, getHandler forwards messages
 * to the fragment's handler instead of the base handler. finish reads the push flag from the
 * shared ConfigMgr general config, so the result code reflects the setting current at close. Most
 * lifecycle overrides only wrap the base call with ActivityAgent start and end traces.
 */
package com.torbedor.iReader.setting.ui;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import reader.statusbar.StatusBarUtil;

/**
 * 推送设置Activity
 */
public class ActivityNotificationSetting extends ActivityBase {
    /**
     * Created in onCreate; until then getHandler falls back to the base class handler.
     */
    private FragmentMessageNotification notificationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityNotificationSetting", "onCreate", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);
        notificationFragment = new FragmentMessageNotification();
        FragmentTransaction ftt = getFragmentManager().beginTransaction();
        // replace rather than add, so a fragment already in the container, such as one restored
        // after recreation, is swapped for this new instance and only one is shown.
        ftt.replace(R.id.activity_notification_setting, notificationFragment);
        ftt.commit();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityNotificationSetting", "onCreate", false);
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.setting_notify_push);
        mToolbar.setNavigationOnClickListener(null);
    }

    @Override
    public void onNavigationClick(View v) {
        super.onNavigationClick(v);
    }

    @Override
    public void finish() {
        // 关闭界面，设置返回值为开启or关闭推送
        if (ConfigMgr.getInstance().getGeneralConfig().mEnablePush) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.finish();
        // Applied right after finish so the slide-out animation replaces the default close
        // transition.
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityNotificationSetting", "onWindowFocusChanged",
                true);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityNotificationSetting", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityNotificationSetting", "onStart", false);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityNotificationSetting", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityNotificationSetting", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityNotificationSetting", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityNotificationSetting", "onResume", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNightChanged() {
        super.onNightChanged();
        // The light status bar flag is applied again after the base class has handled the theme
        // change.
        StatusBarUtil.setLightStatusBar(this, true);

        // 主题切换后重绘夜间遮罩
        try {
            View v = (View) getNightShadowView();
            if (v != null) v.invalidate();
        } catch (Throwable e) {

        }
    }

    /**
     * 得到handler，让消息在该handler内跑
     *
     * @return 返回handler
     */
    @Override
    public Handler getHandler() {
        // Once the fragment exists, messages posted through this activity's handler are handled by
        // the fragment's message handler.
        if (notificationFragment != null) {
            return notificationFragment.getMessageHandler();
        }
        return super.getHandler();
    }
}
