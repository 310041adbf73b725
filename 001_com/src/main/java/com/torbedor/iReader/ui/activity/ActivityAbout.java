/*
 * Builds the About screen: onCreate inflates the layout, writes a version line, binds the slide
 * rows and the customer-service phone text to two shared listeners, and hides the debug rows. Taps
 * on rows go through one ListenerSlideText, which compares the tapped view with each field by
 * identity and then opens a URL, starts a cover fragment or launches a page with a bundle.
 * onResume re-reads a one-shot debug flag for the plugin-info row and shows the logout text only
 * while Account.isKenAvailable() is true. Logout asks for confirmation, and the dialog's footer
 * listener stops downloads, clears the login state and resets the cloud cache. onCreate must
 * assign the view fields before any listener or onResume uses them.
 */
package com.torbedor.iReader.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.Line_SlideText;
import com.torbedor.iReader.View.box.listener.ListenerSlideText;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.model.LoginManager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.AppDebugSettings;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.fragment.DgConfigFragment;
import com.torbedor.iReader.ui.fragment.DgViewFragment;
import com.torbedor.iReader.ui.fragment.NetworkDiagnoseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

public class ActivityAbout extends ActivityBase
{
    /**
     * The row fields are null until onCreate looks them up, and slideClickListener matches them by
     * reference to decide what a tap does.
     */
    private Line_SlideText legalProvisionItem;// 法律条款
    private Line_SlideText networkDiagnoseItem;// 网络诊断
    private Line_SlideText privacyPolicyItem;// 隐私政策
    private Line_SlideText licenseInfoItem;// 证照信息
    private Line_SlideText businessCooperationItem;// 商务合作
    private Line_SlideText dgConfigItem;// dg配置
    private Line_SlideText dgViewItem;// 插件信息
    private TextView kefuPhoneView;// 客服电话
    private TextView kefuWechatView;// 客服微信
    private TextView kefuQqView;// 客服QQ
    /**
     * Assigned near the end of onCreate; onResume sets its visibility from the account, and
     * confirming logout hides it at once.
     */
    private TextView logoutView;

    /**
     * One listener serves all seven rows and branches by reference equality, so a view that
     * matches no field does nothing.
     */
    private ListenerSlideText slideClickListener = new ListenerSlideText()
    {

        @Override
        public void onSlideClick(View v)
        {
            // Repeated rapid taps are dropped here, so a double tap cannot open the same page
            // twice.
            if (PluginRely.inQuickClick())
            {
                return;
            }

            if (legalProvisionItem == v)
            {
                EntranceHelper.openUrl(URL.URL_USE_PROTOCOL);
            }
            else if (v == networkDiagnoseItem)
            {
                // 网络诊断
                ArrayMap<String, String> arrayMap = new ArrayMap<>();
                // Each tap builds a new map holding key "set" with value "4" and sends it as event
                // "mu0801" before the diagnosis page opens.
                arrayMap.put("set", "4");
                BEvent.event("mu0801", arrayMap);
                // The diagnosis page is a cover fragment of this activity.
                getCoverFragmentManager().startFragment(NetworkDiagnoseFragment.newInstance());
            }
            else if (v == privacyPolicyItem)
            {//隐私政策
                EntranceHelper.openUrl(URL.URL_PRIVACY_AGREEMENT_SUMMARY);
            }
            else if (v == dgConfigItem)
            {
                DgConfigFragment fragment = new DgConfigFragment();
                getCoverFragmentManager().startFragment(fragment);
            }
            else if (v == dgViewItem)
            {
                DgViewFragment fragment = new DgViewFragment();
                getCoverFragmentManager().startFragment(fragment);
            }
            else if (v == businessCooperationItem)
            {//商务合作
                EntranceHelper.openUrl(URL.URL_BUSINESS_COOPERATION);

            }
            else if (v == licenseInfoItem)
            {
                //证照信息
                Bundle bundle = new Bundle();
                // The bundle carries a display name and newActivity=true, and the launch starts
                // from PluginRely.getCurrActivity() rather than from ActivityAbout.this.
                bundle.putString("name", "证照信息");
                bundle.putBoolean("newActivity", true);
                PluginRely.startActivityOrFragment(PluginRely.getCurrActivity(),
                                                   URL.URL_LICENSE_INFORMATION,
                                                   bundle);
            }
        }
    };

    /**
     * Only kefuPhoneView has a branch, but trackViewOnClick runs on every click, matched or not.
     */
    private View.OnClickListener callClickListener = new View.OnClickListener()
    {

        @SensorsDataInstrumented
        @Override
        public void onClick(View v)
        {
            if (v == kefuPhoneView)
            {
                try
                {
                    Intent intent = new Intent();
                    // ACTION_DIAL opens the dialer with the number filled in and places no call
                    // itself.
                    intent.setAction(Intent.ACTION_DIAL);
                    // The number comes from a string resource with the tel: scheme prepended, so
                    // changing the number only needs the resource.
                    intent.setData(Uri.parse("tel:" + APP.getString(R.string.about_telphone)));
                    startActivity(intent);
                    Util.overridePendingTransition(ActivityAbout.this, R.anim.push_left_in,
                                                   R.anim.push_left_out);
                }
                catch (Exception e)
                {
                    APP.showToast(R.string.telphone_null);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Sends a click event with page_type "setting" and the given result type; showLogoutDialog
     * calls it with "logoff".
     */
    private void trackClickEvent(String type)
    {
        EventMapData data = new EventMapData();
        data.page_type = "setting";
        data.cli_res_type = type;
        Util.clickEvent(data);
    }

    /**
     * Produces "<about_version>：<versionName> (<build info>[,<rom id>])"; for example versionName
     * 7.2.0, build info B1 and ROM id R9 give "…：7.2.0 (B1,R9)", and an empty ROM id gives
     * "…：7.2.0 (B1)".
     */
    private void showVersionInfo()
    {
        TextView verTxt = (TextView) findViewById(R.id.aboutVersion);
        PackageManager pm = getPackageManager();
        // Fallback value, kept if the package lookup below throws.
        String update = Device.APP_UPDATE_VERSION;
        try
        {
            // Throws NameNotFoundException only when the package name is unknown; then update
            // keeps Device.APP_UPDATE_VERSION.
            PackageInfo pkgInf = pm.getPackageInfo(getPackageName(), 16384);
            update = pkgInf.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.about_version));
        builder.append("：");
        builder.append(update);
        builder.append(" (");
        // The comma is added only when a ROM id exists, so the parentheses never end with a
        // dangling comma.
        if (!StringUtil.isEmpty(DeviceInfor.getRomId()))
        {
            builder.append(Device.APP_BUILD_INFO + ",").append(DeviceInfor.getRomId());
        }
        else
        {
            builder.append(Device.APP_BUILD_INFO);
        }
        builder.append(")");
        verTxt.setText(builder.toString());
    }

    /**
     * Hides the legal and privacy rows for the special login channel and shows them otherwise; it
     * dereferences both fields, so it may only run after onCreate has looked them up.
     */
    public void refreshLoginItems()
    {
        if (LoginManager.isSpecialChannel())
        {
            legalProvisionItem.setVisibility(View.GONE);
            privacyPolicyItem.setVisibility(View.GONE);
        }
        else
        {
            legalProvisionItem.setVisibility(View.VISIBLE);
            privacyPolicyItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records the exit_login event, then installs the footer listener before the dialog is shown
     * so the button press reaches it.
     */
    public void showLogoutDialog()
    {
        BEvent.event("exit_login");
        setDialogEventListener(new IDefaultFooterListener()
        {

            @Override
            public void onEvent(int which, Object obj)
            {
                // Only which == 11 counts as confirmation; any other value leaves the login state
                // untouched.
                boolean confirm = which == 11;
                if (confirm)
                {
                    // 停止下载
                    BatchDownloaderManager.instance().stopAllDownloads();
                    Account.getInstance().clearLoginState();
                    logoutView.setVisibility(View.GONE);
                    BookshelfSyncManager.getInstance().onCloudCacheReset();
                }
            }
        }, null);
        // Message comes from a resource, with fixed cancel and confirm labels; the three boolean
        // flags are passed as written.
        getAlertDialogController().showBaseContentTxtAndBtnDialog(
                this,
                APP.getString(R.string.logout_account_tip),
                "取消",
                "确定", true, true, false);
        // Tracked as soon as the dialog is shown, whatever the user then chooses.
        trackClickEvent("logoff");
    }

    @Override
    public void assembleToolbar()
    {
        mToolbar.setTitle(R.string.about_back_title);
    }

    @Override
    public void finish()
    {
        // The right-slide transition is set after super.finish() so it applies to this closing.
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // onCreate, onResume, onRestart and onStart each wrap their body in a pair of onTrace
        // calls, with true on entry and false on exit, naming this class and method.
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityAbout", "onCreate", true);
        super.onCreate(savedInstanceState);
        // The layout must be set before showVersionInfo and the findViewById calls below, or those
        // lookups find no views.
        setContentView(R.layout.about);

        showVersionInfo();

        legalProvisionItem = (Line_SlideText) findViewById(R.id.about_legal_provision);
        networkDiagnoseItem = (Line_SlideText) findViewById(R.id.about_network_diagnose);
        privacyPolicyItem = (Line_SlideText) findViewById(R.id.about_privacy_policy);
        licenseInfoItem = (Line_SlideText) findViewById(R.id.about_License_Information);
        businessCooperationItem = (Line_SlideText) findViewById(
                R.id.about_Business_Cooperation);
        dgConfigItem = (Line_SlideText) findViewById(R.id.about_dg_config);
        dgViewItem = (Line_SlideText) findViewById(R.id.about_dg_view);
        kefuPhoneView = (TextView) findViewById(R.id.kefu_phone);
        kefuWechatView = (TextView) findViewById(R.id.kefu_wechat);
        kefuQqView = (TextView) findViewById(R.id.kefu_qq);

        // Every row shares the same listener instance, which tells them apart by the view passed
        // in.
        legalProvisionItem.setListenerSlideText(slideClickListener);
        networkDiagnoseItem.setListenerSlideText(slideClickListener);
        privacyPolicyItem.setListenerSlideText(slideClickListener);
        dgConfigItem.setListenerSlideText(slideClickListener);
        licenseInfoItem.setListenerSlideText(slideClickListener);
        businessCooperationItem.setListenerSlideText(slideClickListener);
        dgViewItem.setListenerSlideText(slideClickListener);
        kefuPhoneView.setOnClickListener(callClickListener);

        // Subtitles are empty strings, so each row shows only its title.
        legalProvisionItem.setTitleAndSubtitle(APP.getString(R.string.about_legal_provision),
                             "");
        networkDiagnoseItem.setTitleAndSubtitle(APP.getString(R.string.diagnose_network_button),
                              "");
        privacyPolicyItem.setTitleAndSubtitle(APP.getString(R.string.privacy_policy), "");
        licenseInfoItem.setTitleAndSubtitle("证照信息", "");
        businessCooperationItem.setTitleAndSubtitle("商务合作", "");
        dgConfigItem.setTitleAndSubtitle("DG环境配置", "");
        dgViewItem.setTitleAndSubtitle(APP.getString(R.string.plugin_info), "");

        legalProvisionItem.setRightIcon(R.drawable.arrow_next);
        networkDiagnoseItem.setRightIcon(R.drawable.arrow_next);
        privacyPolicyItem.setRightIcon(R.drawable.arrow_next);
        dgConfigItem.setRightIcon(R.drawable.arrow_next);

        // The debug rows and their divider start hidden; onResume may show dgViewItem again, but
        // no shown code makes dgConfigItem visible.
        dgConfigItem.setVisibility(View.GONE);
        dgViewItem.setVisibility(View.GONE);
        findViewById(R.id.about_item_divider_dg).setVisibility(View.GONE);
        // Runs after all rows are assigned, since it dereferences legalProvisionItem and
        // privacyPolicyItem.
        refreshLoginItems();
        logoutView = (TextView) findViewById(R.id.logout);
        logoutView.setOnClickListener(new View.OnClickListener()
        {


            @SensorsDataInstrumented
            @Override
            public void onClick(View v)
            {
                showLogoutDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityAbout", "onCreate", false);
    }



    @Override
    protected void onResume()
    {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityAbout", "onResume", true);
        super.onResume();
        // showDgView is one-shot: it is reset once read, so the plugin-info row appears for this
        // resume only and is hidden on the next.
        if (AppDebugSettings.showDgView)
        {
            dgViewItem.setVisibility(View.VISIBLE);
            AppDebugSettings.showDgView = false;
        }
        else
        {
            dgViewItem.setVisibility(View.GONE);
        }
        // Rechecked on every resume so that coming back from a login page shows the current
        // account state.
        if (!Account.getInstance().isKenAvailable())
        {
            logoutView.setVisibility(View.GONE);
        }
        else
        {
            logoutView.setVisibility(View.VISIBLE);
        }
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityAbout", "onResume", false);
    }

    @Override
    public void onRestart()
    {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityAbout", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityAbout", "onRestart", false);
    }


    @Override
    public void onStart()
    {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityAbout", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityAbout", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityAbout", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
