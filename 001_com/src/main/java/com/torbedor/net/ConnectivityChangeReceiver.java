/*
 * Reacts to network broadcasts by recording the new network type and notifying several app
 * modules. onReceive runs three steps in order: bookkeeping and notifications for a connectivity
 * change, a toast when media keeps playing on a mobile connection, and a restart of batch
 * downloads with a network check. A throw in any step is logged and skips the steps after it.
 */
package com.torbedor.net;

import app.dns.DnsManager;
import app.privilege.PrivilegeSwitch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.torbedor.iReader.Platform.Collection.behavior.PageLogger;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.bookshelf.coldread.ColdReadIxdaTraMgr;
import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.torbedor.iReader.fileDownload.apk.AutoDownloadManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.CommonProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.media.VoicePlayer;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

    public ConnectivityChangeReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            onOldReceive(context, intent);
            internalOnReceive(context, intent);
            batchDownloadOnReceive(context, intent);
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    private void batchDownloadOnReceive(Context context, Intent intent) {
        BatchDownloaderManager.instance().restartDownloadListWithCheckNetwork(true);
    }

    private void internalOnReceive(Context context, Intent intent) {
        // The toast fires on every broadcast that finds a mobile connection while one of these
        // conditions holds, not only on the switch itself.
        if (isTraffic() && (isPlayRemoteMedia() || isPlayAlbumMedia() || ColdReadIxdaTraMgr.INSTANCE.hasForcedIxdaTra())) {
            APP.showToast("已切换为移动网络播放");
        }
    }

    private boolean isPlayRemoteMedia() {
        // Always false, so only album playback or ColdReadIxdaTraMgr.hasForcedIxdaTra can trigger
        // the toast.
        return false;
    }

    private boolean isPlayAlbumMedia() {
        VoicePlayer voicePlayer = VoicePlayer.getInstance();
        int playState = voicePlayer.getPlayState();
        // Two VoicePlayer states are checked: the player state must be 1, and the play state must
        // be anything but 0 or 4.
        return voicePlayer.getPlayerState() == 1 && playState != 0 && playState != 4;
    }

    private boolean isTraffic() {
        // Any value other than the two below counts as mobile traffic, including types not listed.
        int curNetwork = Device.getNetType();
        // -1 无网络，3 为 wifi
        return !(curNetwork == -1 || curNetwork == 3);
    }

    private void onOldReceive(Context context, Intent intent) {
        // Only connectivity-change broadcasts are handled here. Other actions still reach the two
        // later steps in onReceive.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

            // Taken before the new type is recorded below.
            int lastType = DeviceInfor.getLastNetType(context);
            int newType = -1;
            NetworkInfo networkInfo = null;
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Without extras, networkInfo stays null and getNetTypeImmediately receives null.
                networkInfo = (NetworkInfo) bundle.get(ConnectivityManager.EXTRA_NETWORK_INFO);
            }
            // 立即获取网络情况
            newType = DeviceInfor.getNetTypeImmediately(APP.getAppContext(), networkInfo);

            // 记录当前网络类型
            DeviceInfor.setNetType(newType);
            DeviceInfor.setURL(APP.getAppContext());

            // ReadDurationTracker gets both types on every broadcast, even when they are equal.
            ReadDurationTracker.onSourceChanged(lastType, newType);
            // The DNS config is fetched once a network is there and no config was had yet.
            if (newType != -1 && DnsManager.getInstance().getConfig() == null) {
                DnsManager.getInstance().startCheckIfMainProcess();
            }
            // 拉取一次config
            PrivilegeSwitch.requestPrivilegeConfig();

            LOG.E("LOG", "New Type:" + newType + " lastType: " + lastType);
            // Example: a change from wifi (3) to no network (-1) enters this block and sends the
            // broadcast. The DNS check above, updateServerTime and onNetChangeToCommon then do
            // nothing, because newType is -1.
            if (lastType != newType) {
                PageLogger.log("EventLog", "网络发生了切换, New Type: " + newType + ", Last Type: " + lastType, LOG.LEVEL.INFO);
                AutoDownloadManager.startAutoDownload();
                // The in-app message and the com.torbedor.iReader.net.change broadcast both carry
                // lastType and newType, so receivers can tell the direction of the change.
                APP.sendMessage(910026, lastType, newType);
                Intent intentNetChange = new Intent("com.torbedor.iReader.net.change");
                intentNetChange.putExtra("lastType", lastType);
                intentNetChange.putExtra("newType", newType);
                context.sendBroadcast(intentNetChange);
                // 更新服务器时间
                updateServerTime(newType);
                // 广告中心
                AdUtil.onNetConnectivityChange(newType);
                //网络变化请求reyun 经营看板配置
                onNetChangeToCommon(newType);
            }
        }
    }

    /**
     * 上报经营看板配置
     *
     * @param newType 网络的类型
     */
    private void onNetChangeToCommon(int newType) {
        // Skipped when there is no network. A null proxy from ProxyFactory is also tolerated.
        if (newType != -1) {
            Proxy proxy = ProxyFactory.createProxy(CommonProxy.class);
            if (proxy != null) {
                Bundle bundle = new Bundle();
                bundle.putString("transact_command", "request_reyun_network_scene");
                proxy.transact(bundle, null);
            }
        }
    }

    private void updateServerTime(int newType) {
        // Re-initialises the DRM timestamp only when a network exists and Util reports a
        // server-time problem.
        if (newType != -1 &&
                Util.isServerTimeException()) {
            APP.initDrmTimeStamp();
        }
    }
}
