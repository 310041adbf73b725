/*
 * Opens a reading settings screen whose fragment depends on the setting_type extra. cartoon, chm
 * and pdf each get their own fragment. Any other value, including a missing extra, gets the
 * default preference fragment, which carries the book id and the ableFanjianConversion flag as
 * arguments. onCreate copies the intent extras into fields and adds the fragment only on first
 * creation, tagged with its type string. On recreation the framework restores the fragment.
 * onResume registers the activity through APP.setCurrActivity, and finish plays the shared
 * slide-out animation.
 */
package com.torbedor.iReader.setting.ui;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;

/**
 * 阅读设置页
 */
public class ActivityReaderSetting extends ActivityBase {

    public static final String KEY_SETTING_TYPE = "setting_type";
    public static final String KEY_BOOK_ID = "bookId";
    public static final String KEY_ABLE_FANJIAN_CONVERSION = "ableFanjianConversion";
    public static final String TYPE_DEFAULT = "default";
    public static final String TYPE_CARTOON = "cartoon";
    public static final String TYPE_CHM = "chm";
    public static final String TYPE_PDF = "pdf";
    public static final int VALUE_ZERO = 0;
    public static final int VALUE_ONE = 1;
    public static final int ANGLE_45 = 45;
    public static final int ANGLE_90 = 90;
    public static final int ANGLE_120 = 120;
    public static final int OFFSET_ZERO = 0;
    public static final int COUNT_ZERO = 0;
    public static final int VALUE_FIVE = 5;
    public static final int VALUE_FIFTEEN = 15;
    public static final int DELAY_12000_MS = 12000;

    protected FragmentTransaction transaction;
    private String settingType;
    private String bookId;

    /**
     * These defaults apply only when there is no intent; with an intent, both fields are
     * overwritten by the extras, which may be null.
     */
    public ActivityReaderSetting() {
        settingType = TYPE_DEFAULT;
        bookId = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stays true unless the intent supplies the extra, the same default that getBooleanExtra
        // uses.
        boolean ableFanjianConversion = true;
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityReaderSetting", "onCreate", true);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null for a missing key, so settingType can become null here;
            // showSettingFragment then takes its default branch.
            settingType = intent.getStringExtra(KEY_SETTING_TYPE);
            bookId = intent.getStringExtra(KEY_BOOK_ID);
            ableFanjianConversion = intent.getBooleanExtra(KEY_ABLE_FANJIAN_CONVERSION, true);
        }

        // Added only on first creation. On recreation the restored fragment stays in the
        // container.
        if (savedInstanceState == null) {
            showSettingFragment(settingType, ableFanjianConversion);
        }
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityReaderSetting", "onCreate", false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.setting);
        mToolbar.setNavigationOnClickListener(null);
    }

    /**
     * 根据不同的入口显示不同的Fragment页面
     *
     * @param type
     */
    public void showSettingFragment(String type, boolean ableFanjianConversion) {
        // Each comparison is written as constant.equals(type), so a null type does not throw and
        // falls to the default fragment. Example: "pdf" adds FragmentSettingPDF tagged "pdf",
        // while null adds FragmentSettingDefault tagged "default" with bookId and the flag in its
        // arguments.
        transaction = getFragmentManager().beginTransaction();
        if (TYPE_CARTOON.equals(type)) {
            transaction.add(R.id.activity_setting, new FragmentSettingCartoon(), TYPE_CARTOON);
        } else if (TYPE_CHM.equals(type)) {
            transaction.add(R.id.activity_setting, new FragmentSettingCHM(), TYPE_CHM);
        } else if (TYPE_PDF.equals(type)) {
            transaction.add(R.id.activity_setting, new FragmentSettingPDF(), TYPE_PDF);
        } else {
            // Only the default fragment receives arguments; bookId is null here if the intent
            // lacked the extra.
            PreferenceFragment fragment = new FragmentSettingDefault();
            Bundle bundle = new Bundle();
            bundle.putString(KEY_BOOK_ID, bookId);
            bundle.putBoolean(KEY_ABLE_FANJIAN_CONVERSION, ableFanjianConversion);
            fragment.setArguments(bundle);
            transaction.add(R.id.activity_setting, fragment, TYPE_DEFAULT);
        }
        // commit schedules the transaction rather than running it at once. Committing after
        // onSaveInstanceState throws IllegalStateException, so any caller other than onCreate must
        // respect that.
        transaction.commit();
    }

    @Override
    public void finish() {
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.getAction();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityReaderSetting", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityReaderSetting", "onRestart", false);
    }

    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityReaderSetting", "onResume", true);
        super.onResume();
        // Runs on every resume, so the app's current activity points back here whenever this
        // screen returns to the front.
        APP.setCurrActivity(this);
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityReaderSetting", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityReaderSetting", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityReaderSetting", "onStart", false);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up item finishes the screen, but the item still goes to super and to tracking, so
        // the return value comes from the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        boolean consume = super.onOptionsItemSelected(item);
        // Tracking runs after the base call, so the item is recorded whether or not the base
        // consumed it.
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return consume;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivityReaderSetting", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

}
