package app.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * The answer of an {@link Http} request, on a pool thread: status 200 is a success, anything else
 * (or no answer, with {@link HttpResponse#exception} set) a failure.
 */
public abstract class ResponseCallback {

    public abstract void onSuccess(HttpResponse response);

    public abstract void onFailure(HttpResponse response);

    /** Bytes of an upload sent so far. */
    public void onProgress(long sent, long total) {
    }

    /** The message of a failed answer: its error body, or the exception. */
    protected static String failureMessage(HttpResponse response) {
        if (response.exception != null) {
            return String.valueOf(response.exception);
        }
        try {
            return response.errorStream == null ? "http " + response.statusCode : new String(readAll(response.errorStream), "UTF-8");
        } catch (IOException e) {
            return "http " + response.statusCode;
        }
    }

    protected static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    /**
     * Reads the body as text; made with a folder and a file name, it saves the body into that file
     * instead and tells {@link #onFileDownloaded}.
     */
    public abstract static class StringCallback extends ResponseCallback {
        private final String dir;
        private final String fileName;

        public StringCallback() {
            this(null, null);
        }

        public StringCallback(String dir, String fileName) {
            this.dir = dir;
            this.fileName = fileName;
        }

        public abstract void onError(int code, String msg);

        public void onText(String text) {
        }

        public void onFileDownloaded(File file) {
        }

        @Override
        public void onSuccess(HttpResponse response) {
            try {
                byte[] body = response.stream == null ? new byte[0] : readAll(response.stream);
                if (dir != null && fileName != null) {
                    File folder = new File(dir);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    File file = new File(folder, fileName);
                    OutputStream out = new FileOutputStream(file);
                    try {
                        out.write(body);
                    } finally {
                        out.close();
                    }
                    onFileDownloaded(file);
                } else {
                    onText(new String(body, "UTF-8"));
                }
            } catch (IOException e) {
                onError(-1, String.valueOf(e));
            }
        }

        @Override
        public void onFailure(HttpResponse response) {
            onError(response.statusCode, failureMessage(response));
        }
    }

    /** Reads the body as a JSON object. */
    public abstract static class ObjectCallback extends ResponseCallback {

        public abstract void onObject(JSONObject object);

        public abstract void onError(int code, String msg);

        @Override
        public void onSuccess(HttpResponse response) {
            try {
                byte[] body = response.stream == null ? new byte[0] : readAll(response.stream);
                onObject(new JSONObject(new String(body, "UTF-8")));
            } catch (Exception e) {
                onError(-1, String.valueOf(e));
            }
        }

        @Override
        public void onFailure(HttpResponse response) {
            onError(response.statusCode, failureMessage(response));
        }
    }
}
