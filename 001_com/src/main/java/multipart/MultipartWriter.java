/*
 * Writes multipart/form-data parts into one of two streams chosen by the gzip flag, opening each
 * part with the shared boundary line. The streams are not created here: a subclass must set
 * gzipOutput or dataOutput before any part is written. finish closes the chosen stream, so no part
 * may follow it. Form fields, string parts and file parts share one header layout and each ends
 * with CRLF.
 */
package multipart;

import android.text.TextUtils;

import com.bytedance.services.apm.api.HttpResponse;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import http.MultipartBody;

public class MultipartWriter implements MultipartBody {
    public String charset;
    /**
     * Fixed markers around the millisecond clock; every part and the closing line reuse it, and it
     * must match the request's Content-Type header.
     */
    public final String boundary;
    public DataOutputStream dataOutput;
    /**
     * Selects gzipOutput over dataOutput in every write.
     */
    public boolean gzip;
    public GZIPOutputStream gzipOutput;

    public MultipartWriter(String charset, boolean gzip) {
        this.charset = charset;
        this.gzip = gzip;
        this.boundary = "AAA" + System.currentTimeMillis() + "AAA";
    }

    /**
     * Writes one text field: boundary line, Content-Disposition, a text/plain Content-Type naming
     * charset, a blank line, the value, then CRLF. IOException is printed and swallowed, so
     * callers get no sign that a field was lost.
     */
    @Override
    public void addFormField(String name, String value) {
        StringBuilder sb = new StringBuilder(100);
        sb.append("--");
        sb.append(this.boundary);
        sb.append("\r\n");
        sb.append("Content-Disposition: form-data; name=\"");
        sb.append(name);
        sb.append("\"");
        sb.append("\r\n");
        sb.append("Content-Type: text/plain; charset=");
        sb.append(this.charset);
        sb.append("\r\n");
        sb.append("\r\n");
        sb.append(value);
        sb.append("\r\n");
        try {
            if (this.gzip) {
                this.gzipOutput.write(sb.toString().getBytes());
            } else {
                this.dataOutput.write(sb.toString().getBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates with no transfer encoding, so no Content-Transfer-Encoding header is written.
     */
    @Override
    public void addFilePart(String name, File file, String contentType, Map<String, String> attributes) throws IOException {
        writeFilePart(name, file, contentType, null, attributes);
    }

    /**
     * Reuses the part name as the filename, e.g. name "log" gives name="log"; filename="log".
     */
    @Override
    public void addStringPart(String name, String content, String contentType, Map<String, String> attributes) throws IOException {
        writeStringPart(name, name, content, contentType, attributes);
    }

    /**
     * Writes a string part as if it were a file. attributes must be non-null because it is
     * iterated, and each entry is appended as ; key="value". For example, name "log", fileName
     * "a.txt" and {k: v} give form-data; name="log"; filename="a.txt"; k="v". A null content is
     * sent as an empty body.
     */
    @Override
    public void writeStringPart(String name, String fileName, String content, String contentType, Map<String, String> attributes) throws IOException {
        StringBuilder sb = new StringBuilder(100);
        sb.append("--");
        sb.append(this.boundary);
        sb.append("\r\n");
        sb.append("Content-Disposition: form-data; name=\"");
        sb.append(name);
        sb.append("\"; filename=\"");
        sb.append(fileName);
        sb.append("\"");
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            sb.append("; ");
            sb.append(entry.getKey());
            sb.append("=\"");
            sb.append(entry.getValue());
            sb.append("\"");
        }
        sb.append("\r\n");
        if (!TextUtils.isEmpty(contentType)) {
            sb.append("Content-Type: ");
            sb.append(contentType);
            sb.append("\r\n");
        }
        // The blank line ends the part headers, and the body follows immediately.
        sb.append("\r\n");
        if (this.gzip) {
            this.gzipOutput.write(sb.toString().getBytes());
        } else {
            this.dataOutput.write(sb.toString().getBytes());
        }
        if (content == null) {
            content = "";
        }
        if (this.gzip) {
            this.gzipOutput.write(content.getBytes());
        } else {
            this.dataOutput.write(content.getBytes());
        }
        if (this.gzip) {
            this.gzipOutput.write("\r\n".getBytes());
        } else {
            this.dataOutput.write("\r\n".getBytes());
            // Only the plain stream is flushed per part; the gzip stream is left for finish.
            this.dataOutput.flush();
        }
    }

    /**
     * Uses the same header layout as writeStringPart, taking the filename from the file and adding
     * an optional Content-Transfer-Encoding line. The file is then copied in 8192-byte chunks,
     * writing only the bytes each read returned.
     */
    @Override
    public void writeFilePart(String name, File file, String contentType, String transferEncoding, Map<String, String> attributes) throws IOException {
        String fileName = file.getName();
        StringBuilder sb = new StringBuilder(100);
        sb.append("--");
        sb.append(this.boundary);
        sb.append("\r\n");
        sb.append("Content-Disposition: form-data; name=\"");
        sb.append(name);
        sb.append("\"; filename=\"");
        sb.append(fileName);
        sb.append("\"");
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            sb.append("; ");
            sb.append(entry.getKey());
            sb.append("=\"");
            sb.append(entry.getValue());
            sb.append("\"");
        }
        sb.append("\r\n");
        if (!TextUtils.isEmpty(contentType)) {
            sb.append("Content-Type: ");
            sb.append(contentType);
            sb.append("\r\n");
        }
        if (!TextUtils.isEmpty(transferEncoding)) {
            sb.append("Content-Transfer-Encoding: ");
            sb.append(transferEncoding);
            sb.append("\r\n");
        }
        sb.append("\r\n");
        if (this.gzip) {
            this.gzipOutput.write(sb.toString().getBytes());
        } else {
            this.dataOutput.write(sb.toString().getBytes());
        }
        FileInputStream fileInputStream = new FileInputStream(file);
        byte[] buffer = new byte[8192];
        while (true) {
            int read = fileInputStream.read(buffer);
            if (read == -1) {
                break;
            }
            if (this.gzip) {
                this.gzipOutput.write(buffer, 0, read);
            } else {
                this.dataOutput.write(buffer, 0, read);
            }
        }
        fileInputStream.close();
        if (this.gzip) {
            this.gzipOutput.write("\r\n".getBytes());
        } else {
            this.dataOutput.write("\r\n".getBytes());
            this.dataOutput.flush();
        }
    }

    /**
     * Writes the closing boundary, CRLF--boundary--CRLF, then closes the active stream; with gzip,
     * finish() emits the trailer first. Always returns null here, and MultipartRequest overrides
     * it to send the body.
     */
    @Override
    public HttpResponse finish() throws IOException {
        byte[] bytes = ("\r\n--" + this.boundary + "--\r\n").getBytes();
        if (this.gzip) {
            this.gzipOutput.write(bytes);
            this.gzipOutput.finish();
            this.gzipOutput.close();
            return null;
        }
        this.dataOutput.write(bytes);
        this.dataOutput.flush();
        this.dataOutput.close();
        return null;
    }
}
