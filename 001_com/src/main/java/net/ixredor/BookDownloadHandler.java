package net.ixredor;

import android.os.SystemClock;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The network monitor's listener of one call: passes every event on to the listener it wraps (if
 * any) and measures the call's DNS, connect and total times, in ms.
 */
public class BookDownloadHandler extends EventListener {

    /**
     * May be null. Each event is timed first and then forwarded, so the wrapped listener's own
     * time is not counted.
     */
    private final EventListener original;
    private long callStart;
    private long dnsStart;
    private long connectStart;
    /**
     * Read after the call ends. A pooled connection fires no DNS or connect events, so those costs
     * stay 0.
     */
    public long dnsCost;
    public long connectCost;
    public long totalCost;
    public boolean failed;

    public BookDownloadHandler(EventListener original) {
        this.original = original;
    }

    @Override
    public void callStart(Call call) {
        // elapsedRealtime is monotonic and unaffected by wall-clock changes.
        callStart = SystemClock.elapsedRealtime();
        if (original != null) original.callStart(call);
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        dnsStart = SystemClock.elapsedRealtime();
        if (original != null) original.dnsStart(call, domainName);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        // With several lookups in one call, each dnsEnd overwrites the last, so only the latest
        // lookup is kept.
        dnsCost = SystemClock.elapsedRealtime() - dnsStart;
        if (original != null) original.dnsEnd(call, domainName, inetAddressList);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        connectStart = SystemClock.elapsedRealtime();
        if (original != null) original.connectStart(call, inetSocketAddress, proxy);
    }

    @Override
    public void secureConnectStart(Call call) {
        if (original != null) original.secureConnectStart(call);
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        if (original != null) original.secureConnectEnd(call, handshake);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        // TLS time is included. A retried connect restarts connectStart. Example: attempt 0–300 ms
        // fails, 300–450 ms succeeds, giving 150.
        connectCost = SystemClock.elapsedRealtime() - connectStart;
        if (original != null) original.connectEnd(call, inetSocketAddress, proxy, protocol);
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol,
                              IOException ioe) {
        // A failed attempt records no connect cost.
        if (original != null) original.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        if (original != null) original.connectionAcquired(call, connection);
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        if (original != null) original.connectionReleased(call, connection);
    }

    @Override
    public void requestHeadersStart(Call call) {
        if (original != null) original.requestHeadersStart(call);
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        if (original != null) original.requestHeadersEnd(call, request);
    }

    @Override
    public void requestBodyStart(Call call) {
        if (original != null) original.requestBodyStart(call);
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        if (original != null) original.requestBodyEnd(call, byteCount);
    }

    @Override
    public void responseHeadersStart(Call call) {
        if (original != null) original.responseHeadersStart(call);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        if (original != null) original.responseHeadersEnd(call, response);
    }

    @Override
    public void responseBodyStart(Call call) {
        if (original != null) original.responseBodyStart(call);
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        if (original != null) original.responseBodyEnd(call, byteCount);
    }

    @Override
    public void callEnd(Call call) {
        // Time from callStart to callEnd, including reading the response body.
        totalCost = SystemClock.elapsedRealtime() - callStart;
        if (original != null) original.callEnd(call);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        totalCost = SystemClock.elapsedRealtime() - callStart;
        // Only set to true, never reset, so one instance should serve one call.
        failed = true;
        if (original != null) original.callFailed(call, ioe);
    }
}
