package com.torbedor.iReader.networkDiagnose.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Build;
import android.os.SystemClock;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.networkDiagnose.item.DNSServerResult;
import com.torbedor.iReader.networkDiagnose.item.DiagnoseException;

import java.net.InetAddress;
import java.util.List;

/**
 * Finds the DNS servers of the active network (Android 6+). The result is null when the
 * system does not tell, which the presenter treats as "server unknown".
 */
public class DnsServerDiagnoseTask extends DiagnoseTask<DNSServerResult> {

    public DnsServerDiagnoseTask(DiagnoseCallback<DNSServerResult> callback) {
        super(callback);
    }

    @Override
    protected DNSServerResult execute() throws Exception {
        long start = SystemClock.elapsedRealtime();
        // getActiveNetwork needs Android 6; older systems get a null success, not a failure.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) APP.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm == null ? null : cm.getActiveNetwork();
            // No active network is a failure, unlike a network with no servers.
            if (network == null) {
                throw new DiagnoseException("no active network", SystemClock.elapsedRealtime() - start);
            }
            LinkProperties lp = cm.getLinkProperties(network);
            List<InetAddress> servers = lp == null ? null : lp.getDnsServers();
            if (servers == null || servers.isEmpty()) {
                // A null success: the callback gets onSuccess(null), which means the server is
                // unknown.
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (InetAddress server : servers) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(server.getHostAddress());
            }
            return new DNSServerResult(sb.toString(), SystemClock.elapsedRealtime() - start);
        } catch (DiagnoseException e) {
            throw e;
        } catch (Exception e) {
            throw new DiagnoseException(e, SystemClock.elapsedRealtime() - start);
        }
    }
}
