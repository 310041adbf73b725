package wifisend;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * The sending side of the Wi-Fi book transfer: the books picked on this phone go to the other
 * device's transfer server (yc.WifiServerController there; its address is the server url). The
 * server answers JSON {"code", "msg", "body"} with code 0 for success: "getSupportType" gives the
 * extensions it takes, "getBookList" the books it already has ({"bookName", "bookSize"}), and
 * "uploadFile" takes one book per multipart request. A serialized epub (".zyepub" with its folder)
 * goes as the folder zipped into "name.zyepubzip", after the user agreed
 * (ACTION_WIFI_SENDING_DUMPEPUB).
 * <p>
 * Books are sent one at a time. The pages follow through the app's broadcasts: the item's
 * progress and status, the counts of the batch (current, total, error), the changed list, the
 * last failure's message, and the server's exit when it can no longer be reached.
 */
public class WifiSendManager {

    public interface WifiSendCallback<T> {
        void onSuccess(T result);

        void onFail(int code, String message);
    }

    public static final int STATUS_NONE = 0;
    public static final int STATUS_SENDING = 1;
    public static final int STATUS_WAITING = 2;
    public static final int STATUS_FAIL = 4;
    public static final int STATUS_SUCCESS = 5;

    /** A failure before any answer of the server: it could not be reached. */
    public static final int CODE_NET_ERROR = -1;
    /** An answer that is not the expected JSON. */
    public static final int CODE_DATA_ERROR = -2;
    /** The book could not be read or zipped on this phone. */
    private static final int CODE_LOCAL_ERROR = -3;

    private static final String PATH_SUPPORT_TYPE = "/getSupportType";
    private static final String PATH_BOOK_LIST = "/getBookList";
    private static final String PATH_UPLOAD = "/uploadFile";
    private static final String EXT_SERIALIZED_EPUB = ".zyepub";
    private static final String EXT_SERIALIZED_EPUB_ZIP = ".zyepubzip";

    private static volatile WifiSendManager sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    private ExecutorService mRequestExecutor;
    private ExecutorService mSendExecutor;
    private String mServerUrl;
    private List<FileIndexItem> mFileList;
    /** The books of the current batch, in sending order; kept until the user clears them. */
    private final List<FileIndexItem> mSendingList = new ArrayList<>();
    private Call mCurrentCall;
    private FileIndexItem mCurrentItem;
    private int mBatchTotal;
    private int mBatchDone;
    private int mBatchError;
    private boolean mServerExited;

    private WifiSendManager() {
    }

    public static WifiSendManager getInstance() {
        if (sInstance == null) {
            synchronized (WifiSendManager.class) {
                if (sInstance == null) {
                    sInstance = new WifiSendManager();
                }
            }
        }
        return sInstance;
    }

    public synchronized void setServerUrl(String serverUrl) {
        if (serverUrl != null && serverUrl.endsWith("/")) {
            serverUrl = serverUrl.substring(0, serverUrl.length() - 1);
        }
        mServerUrl = serverUrl;
    }

    /** Opens the session: the sending queue starts empty and the server's book list is read. */
    public synchronized void start(WifiSendCallback<Void> callback) {
        if (mRequestExecutor == null) {
            mRequestExecutor = Executors.newSingleThreadExecutor();
        }
        if (mSendExecutor == null) {
            mSendExecutor = Executors.newSingleThreadExecutor();
        }
        mServerExited = false;
        mSendingList.clear();
        resetBatch();
        refresh(callback);
    }

    /** Ends the session: the sending stops and the queue is dropped. */
    public synchronized void release() {
        cancelAll();
        if (mRequestExecutor != null) {
            mRequestExecutor.shutdownNow();
            mRequestExecutor = null;
        }
        if (mSendExecutor != null) {
            mSendExecutor.shutdownNow();
            mSendExecutor = null;
        }
        mFileList = null;
        mSendingList.clear();
    }

    /** The books shown on the sending page, whose "already on the server" marks refresh sets. */
    public synchronized void setFileList(List<FileIndexItem> list) {
        mFileList = list;
    }

    public synchronized List<FileIndexItem> getSendingList() {
        return new ArrayList<>(mSendingList);
    }

    /** Reads the server's book list and marks the books of the file list that it already has. */
    public void refresh(final WifiSendCallback<Void> callback) {
        request(PATH_BOOK_LIST, new WifiSendCallback<Object>() {
            @Override
            public void onSuccess(Object body) {
                Set<String> names = new HashSet<>();
                if (body instanceof JSONArray) {
                    JSONArray books = (JSONArray) body;
                    for (int i = 0; i < books.length(); i++) {
                        JSONObject book = books.optJSONObject(i);
                        if (book != null) {
                            names.add(book.optString("bookName"));
                        }
                    }
                }
                synchronized (WifiSendManager.this) {
                    if (mFileList != null) {
                        for (FileIndexItem item : mFileList) {
                            item.mIsInServer = item.mFileName != null && names.contains(item.mFileName);
                        }
                    }
                }
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(int code, String message) {
                if (callback != null) {
                    callback.onFail(code, message);
                }
            }
        });
    }

    /** The extensions the server takes, e.g. ["txt", "epub"]. */
    public void fetchUploadTypes(final WifiSendCallback<List<String>> callback) {
        request(PATH_SUPPORT_TYPE, new WifiSendCallback<Object>() {
            @Override
            public void onSuccess(Object body) {
                List<String> types = new ArrayList<>();
                if (body instanceof JSONArray) {
                    JSONArray array = (JSONArray) body;
                    for (int i = 0; i < array.length(); i++) {
                        String type = array.optString(i);
                        if (!TextUtils.isEmpty(type)) {
                            types.add(type);
                        }
                    }
                }
                if (callback != null) {
                    callback.onSuccess(types);
                }
            }

            @Override
            public void onFail(int code, String message) {
                if (callback != null) {
                    callback.onFail(code, message);
                }
            }
        });
    }

    /**
     * Queues the books and sends them one after another. When the user picked serialized epubs,
     * they are first offered for zipping (ACTION_WIFI_SENDING_DUMPEPUB with "list" and "dumpList");
     * the page calls again with userAction false once the user has answered.
     */
    public void upload(ArrayList<FileIndexItem> items, boolean userAction) {
        if (items == null || items.isEmpty()) {
            return;
        }
        if (userAction) {
            ArrayList<FileIndexItem> dumpList = new ArrayList<>();
            for (FileIndexItem item : items) {
                if (isSerializedEpub(item)) {
                    dumpList.add(item);
                }
            }
            if (!dumpList.isEmpty()) {
                Intent intent = new Intent("ACTION_WIFI_SENDING_DUMPEPUB");
                intent.putExtra("list", new ArrayList<>(items));
                intent.putExtra("dumpList", dumpList);
                ActionManager.sendBroadcast(intent);
                return;
            }
        }
        final List<FileIndexItem> queued = new ArrayList<>();
        synchronized (this) {
            if (mSendExecutor == null) {
                mSendExecutor = Executors.newSingleThreadExecutor();
            }
            if (mCurrentItem == null && !hasWaiting()) {
                resetBatch();
            }
            for (FileIndexItem item : items) {
                mSendingList.remove(item);
                mSendingList.add(item);
                item.mUploadStatus = STATUS_WAITING;
                item.mUploadSize = 0;
                item.mTotalSize = item.mFileSize;
                mBatchTotal++;
                queued.add(item);
            }
        }
        broadcastDataChanged();
        broadcastCounts();
        for (final FileIndexItem item : queued) {
            mSendExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    send(item);
                }
            });
        }
    }

    /** Stops the book being sent and drops every waiting one; the sending list is emptied. */
    public void cancelAll() {
        Call call;
        synchronized (this) {
            call = mCurrentCall;
            for (FileIndexItem item : mSendingList) {
                if (item.mUploadStatus != STATUS_SUCCESS) {
                    item.mUploadStatus = STATUS_NONE;
                }
            }
            mSendingList.clear();
            resetBatch();
        }
        if (call != null) {
            call.cancel();
        }
        broadcastDataChanged();
    }

    /** Takes one book off the list, stopping it if it is being sent. */
    public void removeItem(FileIndexItem item) {
        Call call = null;
        synchronized (this) {
            if (!mSendingList.remove(item)) {
                return;
            }
            if (item == mCurrentItem) {
                call = mCurrentCall;
            }
            if (item.mUploadStatus != STATUS_SUCCESS) {
                item.mUploadStatus = STATUS_NONE;
                mBatchTotal = Math.max(0, mBatchTotal - 1);
            }
        }
        if (call != null) {
            call.cancel();
        }
        broadcastDataChanged();
        broadcastCounts();
    }

    private void send(FileIndexItem item) {
        String serverUrl;
        synchronized (this) {
            // removed or cancelled while it waited
            if (!mSendingList.contains(item) || mServerExited) {
                return;
            }
            serverUrl = mServerUrl;
            mCurrentItem = item;
            item.mUploadStatus = STATUS_SENDING;
        }
        broadcastItem("ACTION_WIFI_SENDING_STATUS", item);
        File zipped = null;
        ProgressBody progressBody = null;
        boolean localError = false;
        int code = CODE_NET_ERROR;
        String message = null;
        try {
            File file = new File(item.mFilePath);
            String fileName = item.mFileName;
            if (isSerializedEpub(item)) {
                try {
                    zipped = zipFolder(file.getParentFile());
                } catch (IOException e) {
                    localError = true;
                    throw e;
                }
                file = zipped;
                fileName = file.getName();
            }
            item.mTotalSize = file.length();
            progressBody = new ProgressBody(file, item);
            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", fileName, progressBody)
                    .build();
            Request request = new Request.Builder().url(serverUrl + PATH_UPLOAD).post(body).build();
            Call call = mClient.newCall(request);
            synchronized (this) {
                mCurrentCall = call;
            }
            Response response = call.execute();
            try {
                JSONObject json = new JSONObject(response.body() == null ? "" : response.body().string());
                code = json.optInt("code", CODE_DATA_ERROR);
                message = json.optString("msg");
            } catch (Exception e) {
                code = CODE_DATA_ERROR;
            } finally {
                response.close();
            }
        } catch (IOException e) {
            LOG.e(e);
            code = localError || (progressBody != null && progressBody.mReadFailed)
                    ? CODE_LOCAL_ERROR : CODE_NET_ERROR;
        } finally {
            if (zipped != null) {
                zipped.delete();
            }
        }
        boolean cancelled;
        synchronized (this) {
            mCurrentCall = null;
            mCurrentItem = null;
            cancelled = !mSendingList.contains(item);
            if (!cancelled) {
                item.mUploadStatus = code == 0 ? STATUS_SUCCESS : STATUS_FAIL;
                if (code == 0) {
                    item.mIsInServer = true;
                    mBatchDone++;
                } else {
                    mBatchError++;
                }
            }
        }
        if (cancelled) {
            return;
        }
        broadcastItem("ACTION_WIFI_SENDING_STATUS", item);
        broadcastCounts();
        if (code == CODE_NET_ERROR) {
            onServerExit();
        } else if (code != 0) {
            Intent intent = new Intent("ACTION_WIFI_SENDING_LAST_FAIL");
            intent.putExtra("msg", TextUtils.isEmpty(message) ? item.mFileName : message);
            ActionManager.sendBroadcast(intent);
        }
    }

    /** The server can no longer be reached: the waiting books fail and the pages are told once. */
    private void onServerExit() {
        synchronized (this) {
            if (mServerExited) {
                return;
            }
            mServerExited = true;
            for (FileIndexItem item : mSendingList) {
                if (item.mUploadStatus == STATUS_WAITING) {
                    item.mUploadStatus = STATUS_FAIL;
                    mBatchError++;
                }
            }
        }
        broadcastDataChanged();
        broadcastCounts();
        ActionManager.sendBroadcast(new Intent("ACTION_WIFI_SERVER_EXIT"));
    }

    /** A GET of the server; the answer's "body" goes to the callback on the main thread. */
    private void request(final String path, final WifiSendCallback<Object> callback) {
        final String serverUrl;
        ExecutorService executor;
        synchronized (this) {
            serverUrl = mServerUrl;
            if (mRequestExecutor == null) {
                mRequestExecutor = Executors.newSingleThreadExecutor();
            }
            executor = mRequestExecutor;
        }
        if (TextUtils.isEmpty(serverUrl)) {
            post(callback, CODE_NET_ERROR, "no server", null);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder().url(serverUrl + path).get().build();
                try (Response response = mClient.newCall(request).execute()) {
                    JSONObject json = new JSONObject(response.body() == null ? "" : response.body().string());
                    int code = json.optInt("code", CODE_DATA_ERROR);
                    if (code == 0) {
                        post(callback, 0, null, json.opt("body"));
                    } else {
                        post(callback, code, json.optString("msg"), null);
                    }
                } catch (IOException e) {
                    LOG.e(e);
                    post(callback, CODE_NET_ERROR, e.getMessage(), null);
                } catch (Exception e) {
                    post(callback, CODE_DATA_ERROR, e.getMessage(), null);
                }
            }
        });
    }

    private void post(final WifiSendCallback<Object> callback, final int code, final String message, final Object body) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    callback.onSuccess(body);
                } else {
                    callback.onFail(code, message);
                }
            }
        });
    }

    private boolean hasWaiting() {
        for (FileIndexItem item : mSendingList) {
            if (item.mUploadStatus == STATUS_WAITING || item.mUploadStatus == STATUS_SENDING) {
                return true;
            }
        }
        return false;
    }

    private void resetBatch() {
        mBatchTotal = 0;
        mBatchDone = 0;
        mBatchError = 0;
    }

    private static boolean isSerializedEpub(FileIndexItem item) {
        return item != null && item.mFilePath != null && item.mFilePath.toLowerCase().endsWith(EXT_SERIALIZED_EPUB);
    }

    /** The epub's folder zipped as "folder.zyepubzip" beside it, its entries under "folder/". */
    private static File zipFolder(File folder) throws IOException {
        if (folder == null || !folder.isDirectory()) {
            throw new IOException("no epub folder");
        }
        File zip = new File(folder.getParentFile(), folder.getName() + EXT_SERIALIZED_EPUB_ZIP);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            addToZip(out, folder, folder.getName());
        } catch (IOException e) {
            zip.delete();
            throw e;
        }
        return zip;
    }

    private static void addToZip(ZipOutputStream out, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            out.putNextEntry(new ZipEntry(entryName + "/"));
            out.closeEntry();
            if (children != null) {
                for (File child : children) {
                    addToZip(out, child, entryName + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(entryName));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        out.closeEntry();
    }

    private void broadcastItem(String action, FileIndexItem item) {
        Intent intent = new Intent(action);
        intent.putExtra("item", item);
        ActionManager.sendBroadcast(intent);
    }

    private void broadcastDataChanged() {
        Intent intent = new Intent("ACTION_WIFI_SENDING_DATACHANGED");
        intent.putExtra("list", new ArrayList<>(getSendingList()));
        ActionManager.sendBroadcast(intent);
    }

    private void broadcastCounts() {
        Intent intent = new Intent("ACTION_WIFI_SENDING");
        synchronized (this) {
            intent.putExtra("current", mBatchDone + mBatchError);
            intent.putExtra("total", mBatchTotal);
            intent.putExtra("error", mBatchError);
        }
        ActionManager.sendBroadcast(intent);
    }

    /** The file as the upload's body, telling the item's sent size as it goes (at most every 100 ms). */
    private class ProgressBody extends RequestBody {
        private final File mFile;
        private final FileIndexItem mItem;
        /** Set when the local file could not be opened or read. */
        volatile boolean mReadFailed;

        ProgressBody(File file, FileIndexItem item) {
            mFile = file;
            mItem = item;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("application/octet-stream");
        }

        @Override
        public long contentLength() {
            return mFile.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long sent = 0;
            long lastTell = 0;
            try (Source source = openSource()) {
                okio.Buffer buffer = new okio.Buffer();
                long n;
                while ((n = readChunk(source, buffer)) != -1) {
                    sink.write(buffer, n);
                    sent += n;
                    long now = System.currentTimeMillis();
                    if (now - lastTell >= 100 || sent == mFile.length()) {
                        lastTell = now;
                        mItem.mUploadSize = sent;
                        broadcastItem("ACTION_WIFI_SENDING_PROGRESS", mItem);
                    }
                }
            }
        }

        private Source openSource() throws IOException {
            try {
                return Okio.source(mFile);
            } catch (IOException e) {
                mReadFailed = true;
                throw e;
            }
        }

        private long readChunk(Source source, okio.Buffer buffer) throws IOException {
            try {
                return source.read(buffer, 8192);
            } catch (IOException e) {
                mReadFailed = true;
                throw e;
            }
        }
    }
}
