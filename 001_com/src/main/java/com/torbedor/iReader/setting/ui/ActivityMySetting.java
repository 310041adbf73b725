/*
 * Settings activity that shows FragmentSetting inside R.id.activity_setting and titles its toolbar
 * with dialog_menu_setting. Once the fragment exists, handler requests are redirected to the
 * fragment's message handler. Finishing reports the push setting back to the caller as the
 * activity result. Several lifecycle methods are wrapped in ActivityAgent start and end traces.
 */
package com.torbedor.iReader.setting.ui;

import android.app.Activity;
import android.app.FragmentManager;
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
 * 设置页面
 */
public class ActivityMySetting extends ActivityBase {

    /**
     * Created in onCreate; until then getHandler falls back to the ActivityBase handler.
     */
    private FragmentSetting settingFragment;
    private static final String ACCOUNT_SAFETY_ACTION = "gotoAccountSafety";

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.dialog_menu_setting);
    }

    @Override
    public void finish() {
        ConfigMgr config = ConfigMgr.getInstance();
        // The result is RESULT_OK when the general config has push enabled and RESULT_CANCELED
        // otherwise, so the caller can read the push state from resultCode. It is set before
        // super.finish so that it is delivered.
        setResult(config.getGeneralConfig().mEnablePush ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        super.finish();
        Util.overridePendingTransition(ActivityMySetting.this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public Handler getHandler() {
        // Returning the fragment's handler means code that posts through this activity's
        // getHandler reaches the fragment's HandlerMessageHelper. The result is null while the
        // fragment's helper has not yet been created.
        if (settingFragment != null) {
            return settingFragment.getMessageHandler();
        }
        return super.getHandler();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityMySetting", "onCreate", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        settingFragment = new FragmentSetting();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace clears whatever the container holds, and commit runs the transaction
        // asynchronously.
        fragmentTransaction.replace(R.id.activity_setting, settingFragment);

        fragmentTransaction.commit();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityMySetting", "onCreate", false);
    }

    @Override
    public void onNavigationClick(View view) {
        super.onNavigationClick(view);
    }

    @Override
    public void onNightChanged() {
        super.onNightChanged();
        // After the night mode switch, the status bar is set to light and the night shadow view,
        // if any, is redrawn; any error from that lookup or redraw is swallowed.
        StatusBarUtil.setLightStatusBar(this, true);
        try {
            View shadowView = (View)getNightShadowView();
            if(shadowView != null)
            {
                shadowView.invalidate();
            }
        } catch (Throwable throwable) {
        }
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityMySetting", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityMySetting", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityMySetting", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityMySetting", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityMySetting", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityMySetting", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityMySetting", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

}
