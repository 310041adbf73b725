package com.torbedor.iReader.networkDiagnose.task;

import android.os.SystemClock;

import com.torbedor.iReader.networkDiagnose.item.DNSDiagnoseResult;
import com.torbedor.iReader.networkDiagnose.item.DiagnoseException;

import java.net.InetAddress;

/**
 * Looks up a host name; the first address found is kept for {@link #getAddress()}.
 */
public class DnsDiagnoseTask extends DiagnoseTask<DNSDiagnoseResult> {

    private final String host;
    /**
     * Volatile because it is written on the chain thread and read from others.
     */
    private volatile String address;

    public DnsDiagnoseTask(DiagnoseCallback<DNSDiagnoseResult> callback, String host) {
        super(callback);
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    /** The address found, or null before the lookup succeeded. */
    public String getAddress() {
        return address;
    }

    @Override
    protected DNSDiagnoseResult execute() throws Exception {
        long start = SystemClock.elapsedRealtime();
        try {
            // Blocks until the lookup ends; a failure is wrapped below with its time.
            InetAddress[] all = InetAddress.getAllByName(host);
            if (all == null || all.length == 0) {
                throw new DiagnoseException("no address for " + host, SystemClock.elapsedRealtime() - start);
            }
            // Only the first address is kept, even when the host has several.
            address = all[0].getHostAddress();
            return new DNSDiagnoseResult(host, address, SystemClock.elapsedRealtime() - start);
        } catch (DiagnoseException e) {
            // Rethrown as it is, to keep the time measured at the throw.
            throw e;
        } catch (Exception e) {
            throw new DiagnoseException(e, SystemClock.elapsedRealtime() - start);
        }
    }
}
