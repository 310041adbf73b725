/*
 * Runs a Wi-Fi book-transfer screen that reads the device's Wi-Fi IP address, shows it as an http
 * URL on port 10123 and starts WifiServerController, or switches to a "not connected" layout when
 * there is no address. A broadcast receiver, registered from onCreate through updateWifiState,
 * re-applies that state on each "com.torbedor.iReader.net.change" broadcast, and onDestroy
 * unregisters it and stops the server. Received file names enter through expandAndShowFile, which
 * widens a toolbar banner, slides names in one at a time through showReceivedFile and queues late
 * arrivals in receiveFiles. A delayed handler message then calls collapseReceiveLayout, which
 * keeps re-posting itself while the presenter is not idle.
 */
package com.torbedor.iReader.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.WifiSendPresenter;
import com.torbedor.iReader.ui.view.BaseView;

import java.net.SocketException;
import java.util.LinkedList;
import java.util.List;

import yc.WifiServerController;

/**
 * Activity that is also the view for WifiSendPresenter; mPresenter is only set near the end of
 * onCreate, and collapseReceiveLayout and onDestroy both dereference it.
 */
public class WifiSendActivity extends ActivityBase implements BaseView<WifiSendPresenter> {
    /**
     * Values for applyWifiState; STATE_CONNECTED is chosen only when Device.getNetType() returns
     * 3, and every other net type maps to STATE_DISCONNECTED.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTED = 1;

    private WifiSendPresenter mPresenter;

    private TextView mToolbarTitle;
    /**
     * Views bound in initView; they are null until onCreate has run initView, so applyWifiState
     * must not be reached earlier.
     */
    public RelativeLayout mNotConnectLayout;
    public RelativeLayout mSendBookLayout;
    public RelativeLayout mPcLayout;
    public TextView mNoWifiIpText;
    public TextView mIpText;
    private TextView mCopyText;

    private View mReceiveLayout;


    /**
     * 收到文件时的展开动画
     * 如果展开时，收到文件则暂时保存起来
     * 待动画结束后再操作
     */
    private ValueAnimator expandAnimator;

    /**
     * 收起动画
     */
    private ValueAnimator collapseAnimator;

    /**
     * Slide-in animation of the current file name; it is non-null while a name is showing and
     * reset to null in its end listener, and expandAndShowFile checks it to decide whether to
     * queue.
     */
    private AnimatorSet animatorSet;
    /**
     * FIFO of names that arrived during an animation; created lazily and drained one name per
     * finished slide-in by removing index 0.
     */
    private List<String> receiveFiles;

    @Override
    protected int getStatusBarBgColor() {
        return Color.TRANSPARENT;
    }

    @Override
    protected boolean isThemeToolbar() {
        return false;
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.WifiSendActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.WifiSendActivity", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.WifiSendActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.WifiSendActivity", "onStart", false);
    }

    /**
     * Re-derives the connection state only for the app's own net-change action; other actions are
     * ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LOG.E("wifiSendTest", "onReceive aa:");
            if (intent.getAction().equals("com.torbedor.iReader.net.change")) {
                // For example, net type 3 leads applyWifiState to look up the IP address, and any
                // other type shows the disconnected layout.
                int type = Device.getNetType() == 3 ? STATE_CONNECTED : STATE_DISCONNECTED;
               applyWifiState(type);
            }

        }
    };

    /**
     * Applies the current state once before registering, so the screen is correct even if no
     * change broadcast ever arrives; onCreate calls this after initView.
     */
    private void updateWifiState() {
        int type = Device.getNetType() == 3 ? STATE_CONNECTED : STATE_DISCONNECTED;
       applyWifiState(type);
        registerNetworkReceiver();
    }

    /**
     * Counterpart of updateWifiState, called first in onDestroy; the stop here pairs with the
     * start() calls in applyWifiState.
     */
    private void releaseWifi() {
        unregisterNetworkReceiver();
        WifiServerController.getInstance().stop();
    }

    private String getServerUrl() {
        String url = "";
        try {
            // getLocalIpAddress is queried twice, once for the emptiness test and once to build
            // the URL.
            if (StringUtil.isEmpty(getLocalIpAddress())) {
                return "";
            }
            url = "http://" + getLocalIpAddress() + ":10123";
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Returns "" unless Wi-Fi is in WIFI_STATE_ENABLED and the connection reports a non-zero
     * address; the int form is turned into dotted text by Util.intToInet.
     */
    private String getLocalIpAddress() throws SocketException {
        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // 获取32位整型IP地址
            int ipAddress = wifiInfo.getIpAddress();
            //返回整型地址转换成“*.*.*.*”地址
            if (ipAddress != 0)
                return Util.intToInet(ipAddress).getHostAddress();
        }
        return "";
    }

    /**
     * Registration errors are printed and swallowed, so the page still works, only without live
     * network updates.
     */
    private void registerNetworkReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.torbedor.iReader.net.change");
            this.registerReceiver(mReceiver, filter); // 注册监听网络状态
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * unregisterReceiver throws if the receiver was never registered, for example after a failed
     * registration; the catch absorbs that.
     */
    private void unregisterNetworkReceiver() {
        try {
            this.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views and installs two click handlers; it must run before updateWifiState because
     * applyWifiState writes to these fields.
     */
    private void initView() {
        mNotConnectLayout = (RelativeLayout) findViewById(R.id.linWifiNotConnect);
        mSendBookLayout = (RelativeLayout) findViewById(R.id.wifi_pc_sendbook);
        mNoWifiIpText = (TextView) findViewById(R.id.httpip_no_wifi);
        mIpText = (TextView) findViewById(R.id.httpip);
        mReceiveLayout = findViewById(R.id.wifi_receive_layout);
        mCopyText = (TextView) findViewById(R.id.copy);
        mCopyText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The toast appears only when the copy succeeds, but the analytics click event is
                // sent either way.
                if (Util.copyText(mIpText.getText())) {
                    APP.showToast(getResources().getString(R.string.copy_success));
                }
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("page_type", "transfer_wifi");
                map.put("page_name", "wifi传书");
                map.put("cli_res_type", "copy");
                map.put("cli_res_name", "复制链接");
                BEvent.clickEvent(map, true, null);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Logs a click that carries the current Wi-Fi flag, then opens the system Wi-Fi settings;
        // when the network later changes, the receiver updates this page.
        mNoWifiIpText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                EventMapData data = new EventMapData();
                data.page_type = "transfer_wifi";
                data.page_name = "wifi传书";
                data.cli_res_type = "set_up";
                SimpleArrayMap<String, String> ext = new ArrayMap<>();
                ext.put("is_wifi", Device.getNetType() == 3 ? "true" : "false");
                data.ext = ext;
                Util.clickEvent(data);
                //无wifi点击 去打开 wifi
                Intent mIntent = new Intent(
                        "android.settings.WIFI_SETTINGS");
                startActivity(mIntent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }


    /**
     * 还原两个text的位置
     */
    public void collapseReceiveLayout() {
        // While the presenter reports busy, the same message is re-posted 4000 ms later, so the
        // check repeats every 4 s until it is idle.
        if (!mPresenter.isIdle()) {
            //如果不是空闲状态，不收起展开的收到文件的view
            getHandler().sendEmptyMessageDelayed(MSG_COLLPASE_RECEIVED_FILE_LAYOUT, 4000);
            return;
        }

        int base = Util.dipToPixel(getResources(), 40);
        // Shrinks the banner from its expanded width back to 40 dp, the reverse of
        // expandAndShowFile; the expanded width is toolbar width minus its first child's right
        // edge minus 30 dp, e.g. 1080 − 200 − 90 = 790 px at density 3.
        final int startValue = mToolbar.getMeasuredWidth() - mToolbar.getChildAt(0).getRight() - Util.dipToPixel(getResources(), 30);
        final int value = base;
        collapseAnimator = ValueAnimator.ofInt(startValue, value);
        collapseAnimator.setDuration(600);
        collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mReceiveLayout.getLayoutParams().width = (int) animation.getAnimatedValue();
                mReceiveLayout.setAlpha(1 - animation.getAnimatedFraction());
                mReceiveLayout.requestLayout();

                // On the final frame the title returns and the banner becomes GONE, so
                // expandAndShowFile's visibility test treats it as collapsed again.
                if (animation.getAnimatedFraction() >= 1) {
                    mToolbarTitle.setVisibility(View.VISIBLE);
                    mReceiveLayout.setVisibility(View.GONE);
                }
            }
        });
        collapseAnimator.start();
    }

    @Override
    public void setPresenter(WifiSendPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * 收到新文件后显示动画
     */
    public void showReceivedFile(String text) {
        // Drops any pending collapse so the banner stays open while the new name shows.
        getHandler().removeMessages(MSG_COLLPASE_RECEIVED_FILE_LAYOUT);
        TextView tv = (TextView) findViewById(R.id.wifi_receive_file);
        if (tv != null) {
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);

            // a slides the name up 100 px into place, and b holds it at 0 after a; setDuration
            // gives both 800 ms, so the set runs about 1600 ms.
            ObjectAnimator a = ObjectAnimator.ofFloat(tv, "translationY", 100, 0);
            ObjectAnimator b = ObjectAnimator.ofFloat(tv, "translationY", 0, 0);
            animatorSet = new AnimatorSet();
            animatorSet.play(b).after(a);
            animatorSet.setDuration(800);
            animatorSet.start();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing the field lets expandAndShowFile stop queueing once no slide-in
                    // runs.
                    animatorSet = null;
                    // Shows the oldest queued name next; its own end callback continues the chain,
                    // so names appear one at a time in arrival order.
                    if (receiveFiles != null && receiveFiles.size() > 0) {
                        showReceivedFile(receiveFiles.remove(0));
                    }
                    //应该等屏幕上的文字显示完了再收
                    getHandler().sendEmptyMessageDelayed(MSG_COLLPASE_RECEIVED_FILE_LAYOUT, 4000);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled slide-in, e.g. from onDestroy, removes the pending collapse.
                    getHandler().removeMessages(MSG_COLLPASE_RECEIVED_FILE_LAYOUT);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }


    /**
     * 展开收到文件的布局
     * <p>
     * 如果当前正处于动画状态中，则延后
     */
    public void expandAndShowFile(final String text) {
        //隐藏标题
        mToolbarTitle.setVisibility(View.GONE);

        // Three cases. A collapsed banner with no expansion expands and then shows the name; a
        // running expansion or slide-in queues it; an open banner with nothing running shows it at
        // once. E.g. two files 100 ms apart: the first starts the 600 ms expansion, and the second
        // is queued and shown after the first slide-in ends.
        if ((expandAnimator == null && mReceiveLayout.getVisibility() != View.VISIBLE)) {
            // The name stays hidden during expansion, and showReceivedFile makes it visible.
            TextView tv = (TextView) findViewById(R.id.wifi_receive_file);
            if (tv != null) {
                //先隐藏文件名
                tv.setVisibility(View.INVISIBLE);
            }

            //收到新文件的状态栏
            mReceiveLayout.setVisibility(View.VISIBLE);

            // Width grows from 40 dp to the width collapseReceiveLayout starts from, while alpha
            // rises with the animated fraction.
            final int startValue = Util.dipToPixel(getResources(), 40);
            final int value = mToolbar.getMeasuredWidth() - mToolbar.getChildAt(0).getRight() - Util.dipToPixel(getResources(), 30);
            expandAnimator = ValueAnimator.ofInt(startValue, value);
            expandAnimator.setDuration(600);
            expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mReceiveLayout.getLayoutParams().width = (int) animation.getAnimatedValue();
                    mReceiveLayout.setAlpha(animation.getAnimatedFraction());
                    mReceiveLayout.requestLayout();

                    // On the last frame the name is shown and the field cleared, so later arrivals
                    // go straight to showReceivedFile or the queue.
                    if (animation.getAnimatedFraction() >= 1) {
                        showReceivedFile(text);
                        expandAnimator = null;
                    }
                }
            });
            expandAnimator.start();
        } else if ((expandAnimator != null && expandAnimator.isRunning()) || (animatorSet != null && animatorSet.isRunning())) {
            // The queue is created on first need.
            if (receiveFiles == null) {
                receiveFiles = new LinkedList<>();
            }
            receiveFiles.add(text);
        } else {
            showReceivedFile(text);
        }
    }

    /**
     * STATE_CONNECTED without a URL calls itself with STATE_DISCONNECTED, so the connected layout
     * only appears with a real address; any other type value changes nothing.
     */
    public void applyWifiState(int type) {
        switch (type) {
            case STATE_CONNECTED:
                String url = getServerUrl();
                if (StringUtil.isEmpty(url)) {
                    applyWifiState(STATE_DISCONNECTED);
                } else {
                    mNotConnectLayout.setVisibility(View.GONE);
                    mSendBookLayout.setVisibility(View.VISIBLE);
                    mCopyText.setVisibility(View.VISIBLE);
                    mIpText.setVisibility(View.VISIBLE);
                    mIpText.setText(url);
                    // start() is called every time a connected state is applied, including
                    // repeated broadcasts; stop() happens only in releaseWifi.
                    WifiServerController.getInstance().start();
                }
                break;
            // The copy button becomes INVISIBLE rather than GONE, so it keeps its space, while the
            // address text is GONE; the server is not stopped here.
            case STATE_DISCONNECTED:
                mNotConnectLayout.setVisibility(View.VISIBLE);
                mSendBookLayout.setVisibility(View.GONE);
                mCopyText.setVisibility(View.INVISIBLE);
                mIpText.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Handler message ids read in handleMessage; the collapse id is posted from showReceivedFile
     * and collapseReceiveLayout.
     */
    private static final int MSG_COLLPASE_RECEIVED_FILE_LAYOUT = 214;
    private static final int MSG_RECEIVED_FILE = 213;


    /**
     * Titles and colours the toolbar; onResume re-applies the same background colour.
     */
    @Override
    public void assembleToolbar() {
        mToolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title_id);
        mToolbarTitle.setText(R.string.bookshelf_wifi_transfer);
        mToolbarTitle.setTextColor(APP.getResources().getColor(R.color.white));
        mToolbar.setNavigationIcon(R.drawable.titlebar_navi_icon_white);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.color_wifi_blue));

    }


    /**
     * The slide-right exit transition is applied after super.finish().
     */
    @Override
    public void finish() {
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_RECEIVED_FILE:
                ArrayMap<String, String> arrayMap = new ArrayMap<>();
                arrayMap.put("bookname", (String) msg.obj);
                BEvent.event("wifi_send01", arrayMap);
                TaskMgr.getInstance().addFeatureTask(13);
                break;
            case MSG_COLLPASE_RECEIVED_FILE_LAYOUT:
                collapseReceiveLayout();
                break;

            default:
                return false;
        }
        return true;
    }


    /**
     * The order matters: the layout before initView, initView before updateWifiState, and the
     * presenter created last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.WifiSendActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_sendbook);

        initView();
        updateWifiState();

        EventMapData data = new EventMapData();
        data.page_type = "transfer_wifi";
        data.page_name = "wifi传书";
        data.cli_res_type = "show";
        SimpleArrayMap<String, String> params = new ArrayMap<>();
        params.put("is_wifi", Device.getNetType() == 3 ? "true" : "false");
        data.ext = params;
        Util.showEvent(data);
        // mPresenter is assigned here and then given the saved state.
        setPresenter(new WifiSendPresenter(this));
        mPresenter.onCreate(savedInstanceState);
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.WifiSendActivity", "onCreate", false);
    }

    /**
     * releaseWifi unregisters the receiver and stops the server; then the pending collapse is
     * removed and any of the three animators that exist are cancelled.
     */
    @Override
    protected void onDestroy() {
        releaseWifi();
        super.onDestroy();
        mPresenter.onDestroy();
        getHandler().removeMessages(MSG_COLLPASE_RECEIVED_FILE_LAYOUT);
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        if (expandAnimator != null) {
            expandAnimator.cancel();
        }
        if (collapseAnimator != null) {
            collapseAnimator.cancel();
        }
    }

    /**
     * Re-applies the toolbar colours each time the screen resumes.
     */
    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.WifiSendActivity", "onResume", true);
        super.onResume();
        mToolbar.setBackgroundColor(getResources().getColor(R.color.color_wifi_blue));
        mToolbar.setTitleTextColor(APP.getResources().getColor(R.color.white));
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.WifiSendActivity", "onResume", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.WifiSendActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
