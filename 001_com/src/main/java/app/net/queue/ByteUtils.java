package app.net.queue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.dictionary.IcibaConstants;
import callback.ResponseCallback;

/**
 * Byte reading helpers for the dictionary files, and the queue of online dictionary requests:
 * one instance per session, whose worker thread sends each queued request in turn.
 */
public class ByteUtils {
    /**
     * Milliseconds; passed to RequestWorker with every query.
     */
    private static final int TIMEOUT = 10000;
    /**
     * Replaced when a different session id asks. The old instance's thread stays blocked on its
     * own queue, and as a daemon it does not keep the process alive.
     */
    private static ByteUtils instance;

    /**
     * Guarded by its own monitor. consume() waits on it, so anything adding a request must hold
     * this lock and notify on it.
     */
    final LinkedList<PendingRequest> pendingRequests = new LinkedList<PendingRequest>();
    private final Context context;
    private final long sessionId;

    private ByteUtils(Context context, long sessionId) {
        // Keeps the application context so the singleton does not hold an Activity; falls back to
        // the given context when that is null.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.sessionId = sessionId;
        Thread consumer = new Thread(new Runnable() {
            @Override
            public void run() {
                consume();
            }
        }, "dict-request-queue");
        // Daemon, so the endless consume loop never keeps the VM from exiting.
        consumer.setDaemon(true);
        consumer.start();
    }

    public static synchronized ByteUtils getInstance(Context context, long sessionId) {
        if (instance == null || instance.sessionId != sessionId) {
            instance = new ByteUtils(context, sessionId);
        }
        return instance;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Reads count bytes (at most 4) big-endian from offset, within the first length bytes. */
    public static int readIntAt(byte[] bytes, int length, int offset, int count) {
        int value = 0;
        // Stops at count, length or the array end, whichever comes first, so a short array yields
        // fewer bytes rather than an exception. Example: {0x01, 0x02, 0x03}, offset 1, count 2 →
        // 0x0203 = 515.
        for (int i = offset; i < offset + count && i < length && i < bytes.length; i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    public static int readInt(byte[] bytes, int offset, int count) {
        return readIntAt(bytes, bytes.length, offset, count);
    }

    /**
     * Same as readInt; count alone decides the width.
     */
    public static int readShort(byte[] bytes, int offset, int count) {
        return readIntAt(bytes, bytes.length, offset, count);
    }

    /**
     * Queues an online look-up of the word; service 0 asks for a definition, 1 for a
     * pronunciation. The listener gets the server's answer, or null when none came.
     */
    public void query(String query, int service, int type, String dicts, ResponseCallback listener) {
        // Offline: the listener gets null at once and nothing is queued.
        if (!isNetworkAvailable(context)) {
            if (listener != null) {
                listener.onResult(null, service);
            }
            return;
        }
        HttpPost post = new HttpPost(IcibaConstants.DICT_SERVICE_URL);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("word", query));
        params.add(new BasicNameValuePair("service", String.valueOf(service)));
        params.add(new BasicNameValuePair("type", String.valueOf(type)));
        if (dicts != null) {
            params.add(new BasicNameValuePair("dicts", dicts));
        }
        params.add(new BasicNameValuePair("version", IcibaConstants.VERSION_NAME));
        try {
            // An encoding failure is answered with null, the same as offline.
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (Exception e) {
            if (listener != null) {
                listener.onResult(null, service);
            }
            return;
        }
        // send() always reports type 0; ServiceCallback puts the caller's service back.
        new RequestWorker(this, post.getURI().toString(), IcibaConstants.RETRY_COUNT, TIMEOUT, post,
                new ServiceCallback(listener, service)).run();
    }

    private void consume() {
        while (true) {
            PendingRequest request;
            synchronized (pendingRequests) {
                // The loop re-checks after each wake-up; an interrupt ends the thread.
                while (pendingRequests.isEmpty()) {
                    try {
                        pendingRequests.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                request = pendingRequests.removeFirst();
            }
            // Sent outside the lock, so requests can be queued while the network call runs.
            send(request);
        }
    }

    private void send(PendingRequest request) {
        String body = null;
        // At most retryCount + 1 tries, ending at the first 200 body; retryCount 2 allows 3 tries.
        for (int attempt = 0; attempt <= request.retryCount && body == null; attempt++) {
            // A fresh client per try, shut down in finally so each try's connections are released.
            DefaultHttpClient client = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(client.getParams(), request.timeout);
            HttpConnectionParams.setSoTimeout(client.getParams(), request.timeout);
            try {
                HttpResponse response = client.execute(request.request);
                request.response = response;
                // A non-200 status leaves body null and counts as a failed try. request.response
                // keeps the last response either way.
                if (response.getStatusLine().getStatusCode() == 200) {
                    body = EntityUtils.toString(response.getEntity(), "UTF-8");
                }
            } catch (Exception e) {
                body = null;
            } finally {
                client.getConnectionManager().shutdown();
            }
        }
        // Cleared before the callback runs; body is null when every try failed.
        request.active = false;
        if (request.callback != null) {
            request.callback.onResult(body, 0);
        }
    }

    /** Hands the answer on with the service the caller asked for. */
    private static final class ServiceCallback implements ResponseCallback {
        private final ResponseCallback listener;
        private final int service;

        ServiceCallback(ResponseCallback listener, int service) {
            this.listener = listener;
            this.service = service;
        }

        @Override
        public void onResult(Object data, int type) {
            if (listener != null) {
                listener.onResult(data, service);
            }
        }
    }
}
