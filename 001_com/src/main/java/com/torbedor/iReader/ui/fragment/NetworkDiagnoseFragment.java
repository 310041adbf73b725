/*
 * Runs a network diagnosis screen: it shows device info, then, when online, starts a rotating
 * radar and one second later asks its presenter to check DNS, link and CDN. The presenter reports
 * back through the public show methods, which rewrite and recolor each row. When offline, the
 * panel is hidden and an empty-state view offers a jump to network settings. The inflated view is
 * cached, so a re-created view keeps its results. The firstCreate flag, set in onCreateView, gates
 * setup in onViewCreated and the start of the diagnosis in onActivityCreated, which runs after it.
 * The screenshot button stays hidden until the final result arrives.
 */
package com.torbedor.iReader.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.dj.api.component.ui.EmptyUI;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppDebugSettings;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.NetworkDiagnosePresenter;
import com.torbedor.iReader.ui.view.networkDiagnose.DiagnoseScrollView;
import com.torbedor.iReader.ui.view.networkDiagnose.ShaderRotateView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * description ：  网络诊断
 */
public class NetworkDiagnoseFragment extends BaseFragment<NetworkDiagnosePresenter> implements View.OnClickListener {

    public final static String TAG = NetworkDiagnoseFragment.class.getSimpleName();

    private DiagnoseScrollView scrollView;
    private TextView screenshotText, resultText, netTypeText, dnsCheckingText, ipCheckingText, cdnCheckingText, dnsResultText, linkResultText, cdnResultText, phoneBrandText, phoneOsText, usernameText, linkErrorTip, cdnErrorTip;
    private ShaderRotateView radarView;

    /**
     * Time in ms of the last accepted screenshot tap; it starts at 0, so the first tap always
     * passes the 3000 ms throttle.
     */
    private long lastScreenshotTime;

    /**
     * Cached view hierarchy, reused by onCreateView for the fragment's lifetime so that results
     * survive view re-creation.
     */
    private View rootView;
    private EmptyUI emptyUI;

    /**
     * Stays true unless onCreateView finds a reused hierarchy with the panel visible; it gates
     * device-info filling and the start of the diagnosis.
     */
    private boolean firstCreate = true;

    /**
     * Count of quick taps on the OS row and the time of the last one, used by onClick to switch on
     * the debug flag.
     */
    private int osTapCount = 0;
    private long lastOsTapTime = 0;

    /**
     * Every lifecycle and click path dereferences mPresenter, so the presenter is attached here
     * before the fragment is handed out.
     */
    public static NetworkDiagnoseFragment newInstance() {
        NetworkDiagnoseFragment fragment = new NetworkDiagnoseFragment();
        NetworkDiagnosePresenter presenter = new NetworkDiagnosePresenter(fragment);
        fragment.setPresenter(presenter);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation. Only the first pass looks up the
        // child views; later passes reuse them and clear firstCreate while the panel is shown, so
        // the device info is not refilled and the diagnosis is not restarted.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_networkdiagose, container, false);
            scrollView = rootView.findViewById(R.id.diagnose_sv_network);
            resultText = rootView.findViewById(R.id.diagnose_tv_result);
            netTypeText = rootView.findViewById(R.id.diagnose_tv_net_type);
            dnsCheckingText = rootView.findViewById(R.id.dignose_tv_checking_1);
            ipCheckingText = rootView.findViewById(R.id.dignose_tv_checking_2);
            cdnCheckingText = rootView.findViewById(R.id.dignose_tv_checking_3);
            dnsResultText = rootView.findViewById(R.id.diagnose_tv_dns_result);
            linkResultText = rootView.findViewById(R.id.diagnose_tv_link_result);
            cdnResultText = rootView.findViewById(R.id.diagnose_tv_cdn_result);
            phoneBrandText = rootView.findViewById(R.id.diagnose_tv_phone_brand);
            phoneOsText = rootView.findViewById(R.id.diagnose_tv_phone_os);
            usernameText = rootView.findViewById(R.id.diagnose_tv_username);
            screenshotText = rootView.findViewById(R.id.diagnose_tv_screenshot);
            linkErrorTip = rootView.findViewById(R.id.dignose_tv_checking_link_error);
            cdnErrorTip = rootView.findViewById(R.id.dignose_tv_checking_cdn_error);
            radarView = rootView.findViewById(R.id.diagnose_radar);
            // Only the screenshot row gets its listener here; the OS row is wired in onViewCreated
            // on every pass.
            screenshotText.setOnClickListener(this);
        } else {
            // Reaching this branch means the view hierarchy is being reused, so onViewCreated and
            // onActivityCreated skip their first-time setup unless the panel was left hidden.
            firstCreate = scrollView.getVisibility() != View.VISIBLE;
        }
        return rootView;
    }

    @SuppressLint("SetTextI18n")
    private void fillDeviceInfo() {
        // An empty network type name shows the unknown-type text alone, without the prefix that a
        // named type gets.
        String netType = NetUtil.getNetTypeName(APP.getAppContext());
        if(TextUtils.isEmpty(netType)){
            netType = APP.getString(R.string.diagnose_unknown_net_type);
            netTypeText.setText(netType);
        }else {
            netTypeText.setText(APP.getString(R.string.diagnose_net_type_prefix)+netType);
        }

        phoneBrandText.setText(APP.getString(R.string.diagnose_phone_brand) + DeviceInfor.mModelNumber);
        phoneOsText.setText(APP.getString(R.string.diagnose_phone_os) + Build.VERSION.RELEASE);
        StringBuilder username = new StringBuilder(APP.getString(R.string.diagnose_username_tip));
        // A user with no name gets the default-name text after the same username prefix.
        String name = Account.getInstance().getUserName();
        if (TextUtils.isEmpty(name)) {
            username.append(APP.getString(R.string.diagnose_default_username));
        } else {
            username.append(name);
        }
        usernameText.setText(username.toString());
    }

    /**
     * Puts every row back into its waiting text in the tertiary color, and the overall result in
     * secondary, so a rerun shows no stale values; then it starts the radar.
     */
    private void startDiagnose() {
        dnsCheckingText.setText(APP.getString(R.string.diagnose_checking));
        dnsCheckingText.setTextColor(getResources().getColor(R.color.color_common_text_tertiary));
        ipCheckingText.setText(APP.getString(R.string.diagnose_checking));
        ipCheckingText.setTextColor(getResources().getColor(R.color.color_common_text_tertiary));
        cdnCheckingText.setText(APP.getString(R.string.diagnose_checking));
        cdnCheckingText.setTextColor(getResources().getColor(R.color.color_common_text_tertiary));

        dnsResultText.setText(APP.getString(R.string.diagnose_result_tip));
        dnsResultText.setTextColor(getResources().getColor(R.color.color_common_text_tertiary));
        linkResultText.setText(APP.getString(R.string.diagnose_result_tip));
        linkResultText.setTextColor(getResources().getColor(R.color.color_common_text_tertiary));
        cdnResultText.setText(APP.getString(R.string.diagnose_result_tip));
        cdnResultText.setTextColor(getResources().getColor(R.color.color_common_text_tertiary));
        resultText.setText(APP.getString(R.string.diagnose_result_tip));
        resultText.setTextColor(getResources().getColor(R.color.color_common_text_secondary));

        radarView.startRotate();
        // Diagnosis begins 1000 ms after the radar starts, through a runnable on the app handler
        // that calls the presenter, which then reports through the show methods below.
        APP.getCurrHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPresenter.startDiagnose();
            }
        }, 1000);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A net type of -1 takes the offline branch: the result panel is hidden and an empty-state
        // view is shown instead.
        if (Device.getNetType() == -1) {
            scrollView.setVisibility(View.GONE);
            // The empty view is built once, through a factory looked up in ApiMgr; if no factory
            // is registered, nothing is shown over the hidden panel.
            if (emptyUI == null) {
                EmptyUI.Factory factory = ApiMgr.INSTANCE.get(EmptyUI.Factory.class);
                if (factory != null) {
                    emptyUI = factory.create((ViewGroup) rootView);
                    emptyUI.setErrorTipText("设备未连接网络");
                    emptyUI.setErrorBtnText("连接网络");
                    // The empty view's error button calls the presenter's jumpToNetSetting, the
                    // same action as the bt_net_error branch in onClick.
                    emptyUI.onErrorClick(new Function1<EmptyUI, Unit>() {
                        @Override
                        public Unit invoke(EmptyUI view) {
                            mPresenter.jumpToNetSetting();
                            return null;
                        }
                    });
                }
            }
            if (emptyUI != null) {
                emptyUI.onError();
            }
        } else {
            // Only a fresh or previously hidden panel is reset: the empty view is hidden, both
            // error tips are cleared, the radar is bound to the scroll view and device info is
            // filled.
            if (firstCreate) {
                if (emptyUI != null) {
                    emptyUI.hide();
                }
                scrollView.setVisibility(View.VISIBLE);
                linkErrorTip.setVisibility(View.GONE);
                cdnErrorTip.setVisibility(View.GONE);
                scrollView.bindRadarView(radarView);
                fillDeviceInfo();
            }
        }

        // The OS row listener is set on every pass, online or not, so the tap counter in onClick
        // keeps working.
        phoneOsText.setOnClickListener(this);
    }

    /**
     * Marks the DNS checking and result rows abnormal in the accent color; the time shown is the
     * presenter's DNS server time plus 333, followed by "/ms".
     */
    public void showDnsError(long offset) {

        dnsCheckingText.setText(APP.getString(R.string.diagnose_dns_abnormal_tip));
        dnsCheckingText.setTextColor(getResources().getColor(R.color.color_common_text_accent));
        dnsResultText.setText(mPresenter.getDnsServerTime() + 333L + "/ms " + APP.getString(R.string.diagnose_abnormal));
        dnsResultText.setTextColor(getResources().getColor(R.color.color_common_text_accent));
    }

    /**
     * Because offset is a long, offset + 333 is added before the string is built: offset 40 shows
     * "373/ms" and then the normal or abnormal text. The link error tip changes only on the
     * abnormal path, shown when linkError is true and hidden otherwise.
     */
    public void showLinkResult(long offset, boolean linkError, boolean isNormal) {
        if (isNormal) {
            linkResultText.setText(offset + 333 + "/ms " + APP.getString(R.string.diagnose_normal));
            linkResultText.setTextColor(getResources().getColor(R.color.colorOther4));
        } else {
            linkResultText.setText(offset + 333 + "/ms " + APP.getString(R.string.diagnose_abnormal));
            linkResultText.setTextColor(getResources().getColor(R.color.color_common_text_accent));

            if (linkError) {
                linkErrorTip.setVisibility(View.VISIBLE);
                linkErrorTip.setText(APP.getString(R.string.diagnose_link_abnormal));
            } else {
                linkErrorTip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same pattern as showLinkResult, for the CDN row: 333 is added to offset before the text is
     * built, and the CDN error tip is touched only when the result is abnormal.
     */
    public void showCdnResult(long offset, boolean cdnError, boolean cdnNormal) {
        if (cdnNormal) {
            cdnResultText.setText(offset + 333 + "/ms " + APP.getString(R.string.diagnose_normal));
            cdnResultText.setTextColor(getResources().getColor(R.color.colorOther4));
        } else {
            cdnResultText.setText(offset + 333 + "/ms " + APP.getString(R.string.diagnose_abnormal));
            cdnResultText.setTextColor(getResources().getColor(R.color.color_common_text_accent));

            if (cdnError) {
                cdnErrorTip.setVisibility(View.VISIBLE);
                cdnErrorTip.setText(APP.getString(R.string.diagnose_cdn_abnormal));
            } else {
                cdnErrorTip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Ends a run: the summary is colored by outcome, the screenshot button hidden in
     * onActivityCreated becomes visible, and the radar is given the outcome through showResult.
     */
    public void showFinalResult(boolean netWorkNormal) {
        if (netWorkNormal) {
            resultText.setTextColor(getResources().getColor(R.color.color_common_text_secondary));
            resultText.setText(APP.getString(R.string.diagnose_result_normal));
        } else {
            resultText.setTextColor(getResources().getColor(R.color.color_common_text_accent));
            resultText.setText(APP.getString(R.string.diagnose_result_abnormal));
        }
        screenshotText.setVisibility(View.VISIBLE);
        radarView.showResult(netWorkNormal);
    }

    /**
     * Reports a resolved DNS: the checking row shows the IP in full-width parentheses, and the
     * result row shows offset plus 333 in the normal color.
     */
    public void showDnsResult(long offset, String ip) {
        dnsCheckingText.setText(APP.getString(R.string.diagnose_ip_tip) + "（" + ip + "）");
        dnsResultText.setText(offset + 333 + "/ms " + APP.getString(R.string.diagnose_normal));

        dnsCheckingText.setTextColor(getResources().getColor(R.color.color_common_text_tertiary));
        dnsResultText.setTextColor(getResources().getColor(R.color.colorOther4));
    }

    /**
     * On a failed link, the link result row is also set to abnormal here, so that row shows a
     * value from this call alone.
     */
    public void showIpResult(long offset, String ip, boolean linkNormal) {
        if (linkNormal) {
            ipCheckingText.setText(APP.getString(R.string.diagnose_ip_tip) + "（" + ip + "）");
            ipCheckingText.setTextColor(getResources().getColor(R.color.color_common_text_tertiary));
        } else {
            ipCheckingText.setText(APP.getString(R.string.diagnose_link_abnormal));
            ipCheckingText.setTextColor(getResources().getColor(R.color.color_common_text_accent));
            linkResultText.setText(offset + 333 + "/ms " + APP.getString(R.string.diagnose_abnormal));
            linkResultText.setTextColor(getResources().getColor(R.color.color_common_text_accent));
        }
    }

    /**
     * CDN counterpart of showIpResult, with the same extra write of the CDN result row on failure.
     */
    public void showCdnIpResult(long offset, String ip, boolean cdnNormal) {
        if (cdnNormal) {
            cdnCheckingText.setText(APP.getString(R.string.diagnose_ip_tip) + "（" + ip + "）");
            cdnCheckingText.setTextColor(getResources().getColor(R.color.color_common_text_tertiary));
        } else {
            cdnCheckingText.setText(APP.getString(R.string.diagnose_cdn_abnormal));
            cdnCheckingText.setTextColor(getResources().getColor(R.color.color_common_text_accent));
            cdnResultText.setText(offset + 333 + "/ms " + APP.getString(R.string.diagnose_abnormal));
            cdnResultText.setTextColor(getResources().getColor(R.color.color_common_text_accent));
        }
    }


    /**
     * The radar is released before the superclass teardown; the null check covers a fragment
     * destroyed before onCreateView ran.
     */
    @Override
    public void onDestroy() {
        if (radarView != null) {
            radarView.release();
        }
        super.onDestroy();
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.diagnose_network_button);
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.diagnose_network_button);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.bt_net_error) {
            //跳转到设置
            mPresenter.jumpToNetSetting();
        } else if (id == R.id.diagnose_tv_screenshot) {

            // Screenshot taps are throttled: after a tap accepted at t=10000 ms, a tap at 12500 is
            // ignored and one at 13001 saves the scroll view again.
            if (System.currentTimeMillis() - lastScreenshotTime > 3000) {
                lastScreenshotTime = System.currentTimeMillis();
                mPresenter.saveScreenshot(scrollView);
            }
        } else if (id == R.id.diagnose_tv_customer) {
            // Dials the number from the about_telphone string; any exception, such as no app able
            // to handle ACTION_DIAL, shows the telphone_null toast instead.
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + APP.getString(R.string.about_telphone)));
                startActivity(intent);
                if (getActivity() != null) {
                    Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
                }
            } catch (Exception e) {
                APP.showToast(R.string.telphone_null);
            }
        } else if (id == R.id.diagnose_tv_phone_os) {
            // rapid taps on the OS line switch on the debug flag
            if (lastOsTapTime != 0 && Math.abs(System.currentTimeMillis() - lastOsTapTime) > 1000) {
                // A gap over 1000 ms since the previous tap resets the count to 0, and otherwise
                // each tap adds one; Math.abs also counts a clock moved back by over a second as a
                // gap.
                osTapCount = 0;
            } else {
                osTapCount++;
            }
            lastOsTapTime = System.currentTimeMillis();

            // From a fresh start, the 51st quick tap is the first to pass 50; each later quick tap
            // sets the flag and shows the toast again.
            if (osTapCount > 50) {
                AppDebugSettings.debugEnabled = true;
                APP.showToast("ok");
            }

        }

        // Each click is reported to the analytics helper after it is handled, whichever branch
        // ran.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (firstCreate) {
            // Runs after onViewCreated, so the panel visibility set there decides the path: with a
            // presenter, an unfinished diagnosis and a visible panel, the screenshot button is
            // hidden while keeping its space and the run starts; otherwise the button is shown.
            if (mPresenter !=null && scrollView!=null&&!mPresenter.isDiagnoseFinished() && scrollView.getVisibility() == View.VISIBLE) {
                screenshotText.setVisibility(View.INVISIBLE);
                startDiagnose();
            }else{
                if (screenshotText != null) {
                    screenshotText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
