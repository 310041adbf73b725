/*
 * Builds a multipart POST entirely in memory and sends it on finish. The constructor collects the
 * HTTP headers and picks the sink, gzip or plain, that every MultipartWriter write goes to.
 */
package multipart;

import android.text.TextUtils;

import com.bytedance.services.apm.api.HttpResponse;

import app.event3.AppContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import util.BatteryCapacity;

public class MultipartRequest extends MultipartWriter {
    private final ByteArrayOutputStream buffer;
    private final Map<String, String> headers;

    private final String url;

    public MultipartRequest(String url, String charset, Map<String, String> extraHeaders, boolean gzip) throws IOException {
        super(charset, gzip);
        this.buffer = new ByteArrayOutputStream(8192);
        this.headers = new HashMap<>();
        this.url = url;
        if (extraHeaders != null && !extraHeaders.isEmpty()) {
            this.headers.putAll(extraHeaders);
        }
        // Set after the caller's headers, so it overrides any Content-Type they passed and always
        // matches this body's boundary.
        this.headers.put("Content-Type", "multipart/form-data; boundary=" + this.boundary);
        if (!TextUtils.isEmpty(AppContextHolder.getChannel())) {
            this.headers.put("aid", AppContextHolder.getAid());
            this.headers.put("x-auth-token", AppContextHolder.getChannel());
        }
        if (gzip) {
            this.gzipOutput = new GZIPOutputStream(this.buffer);
            this.headers.put("Content-Encoding", "gzip");
            // Returning here leaves dataOutput null; in gzip mode the writer only ever touches
            // gzipOutput.
            return;
        }
        this.dataOutput = new DataOutputStream(this.buffer);
    }

    @Override
    public HttpResponse finish() throws IOException {
        // Must run first: it writes the closing boundary and, with gzip, the trailer, so
        // toByteArray sees the complete body. Any send failure yields null instead of an
        // exception.
        super.finish();
        try {
            return AppContextHolder.httpService.doPost(this.url, this.buffer.toByteArray(), this.headers);
        } catch (Exception ignored) {
            return null;
        } finally {
            BatteryCapacity.closeQuietly(this.buffer);
        }
    }
}
