/*
 * Uploads a report's log archive. It reads the zip named by the report, puts a query-string header
 * of device and scene fields plus the zip's MD5 in front of it, POSTs the result to a randomly
 * chosen report host, and checks the JSON reply. Each outcome goes to an optional UploadListener,
 * and the zip is deleted only after the server reports code 0. upload sets zipFile, which
 * deleteZipFile later reads, so both apply to the most recent upload on this instance.
 */
package com.torbedor.report.report;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.repair.HttpRequest;
import com.torbedor.iReader.Platform.Collection.behavior.repair.HttpResponse;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.report.ReportManager;
import app.event.EventNames;
import report.BaseReport;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUploadReporter implements Reporter {

    /**
     * May be null; every outcome checks for it before calling.
     */
    private UploadListener listener;

    private File zipFile;

    /**
     * Big-endian four bytes; for example, 300 gives 00 00 01 2C.
     */
    private byte[] intToBytes(int value) {
        byte[] b = new byte[]{(byte) (value >>> 24), (byte) (value >>> 16),
                (byte) (value >>> 8), (byte) value};

        return b;
    }

    /**
     * Frame layout is [header length][header][data length][data]. A 10-byte header with a
     * 2048-byte zip gives 4+10+4+2048 = 2066 bytes.
     */
    private byte[] packMessage(String s, byte[] data) throws IOException {
        // Uses the platform default charset, so sSize counts encoded bytes, not characters.
        byte[] sData = s.getBytes();
        int sSize = sData.length;
        int dataSize = data.length;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(intToBytes(sSize));
        bos.write(sData);
        bos.write(intToBytes(dataSize));
        bos.write(data);
        return bos.toByteArray();
    }

    /**
     * Values are joined without URL encoding. A key missing from params is written as the text
     * "null", because StringBuilder appends null that way.
     */
    private byte[] buildRequestBody(Map<String, String> params, byte[] zipData) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("topic");
        sb.append("=");
        sb.append(EventNames.failed);

        sb.append("&");
        sb.append("user_id");
        sb.append("=");
        sb.append(params.get("user_id"));

        sb.append("&");
        sb.append("model_number");
        sb.append("=");
        sb.append(params.get("model_number"));

        sb.append("&");
        sb.append("android_release");
        sb.append("=");
        sb.append(params.get("android_release"));

        sb.append("&");
        sb.append("device_id");
        sb.append("=");
        sb.append(params.get("device_id"));

        sb.append("&");
        sb.append("app_version");
        sb.append("=");
        sb.append(params.get("app_version"));

        sb.append("&");
        sb.append("network");
        sb.append("=");
        sb.append(params.get("network"));

        sb.append("&");
        sb.append("channel_id");
        sb.append("=");
        sb.append(params.get("channel_id"));

        sb.append("&");
        sb.append("app_platform");
        sb.append("=");
        sb.append(params.get("app_platform"));

        sb.append("&");
        sb.append("scene");
        sb.append("=");
        sb.append(params.get("scene"));

        sb.append("&");
        sb.append("scene_reason");
        sb.append("=");
        sb.append(params.get("scene_reason"));

        sb.append("&");
        sb.append("book_id");
        sb.append("=");
        sb.append(params.get("book_id"));

        sb.append("&");
        sb.append("ts");
        sb.append("=");
        sb.append(params.get("ts"));

        // Unlike the other fields, scene_reason_code is left out entirely when absent.
        if (params.get("scene_reason_code") != null) {
            sb.append("&");
            sb.append("scene_reason_code");
            sb.append("=");
            sb.append(params.get("scene_reason_code"));
        }

        sb.append("&");
        sb.append("messageMD5");
        sb.append("=");
        // The digest covers the raw zip bytes, not the framed message.
        sb.append(MD5.getMD5(zipData));
        return packMessage(sb.toString(), zipData);
    }

    @Override
    public void report(BaseReport baseReport) {
        upload(baseReport);
    }

    protected void deleteZipFile() {
        if (zipFile != null) {
            zipFile.delete();
        }
    }

    /**
     * Copies the file in 4096-byte chunks until read returns -1 at end of stream.
     */
    private byte[] readFileBytes(File file) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int readBytes;
        byte[] bytes = new byte[4096];
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
        while ((readBytes = bis.read(bytes, 0, 4096)) > 0) {
            os.write(bytes, 0, readBytes);
        }
        return os.toByteArray();
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    private void uploadZip(byte[] zipData) throws IOException, JSONException {
        // A null or empty body reports failure without checking the network.
        if (zipData != null && zipData.length > 0) {
            // 首先判断网络
            // 没有网络 返回上传失败
            if (Device.getNetType() == -1) {
                if (listener != null) {
                    listener.onFailure();
                }
                return;
            }

            HttpRequest httpRequest = new HttpRequest(HttpRequest.METHOD_POST);
            httpRequest.setBody(zipData);
            // The endpoint path is added to a host picked at random on each upload.
            HttpResponse response = httpRequest.request(ReportManager.randomServerUrl() + "log_agent/pflog");

            if (response != null && response.statusCode == HttpURLConnection.HTTP_OK) {
                String responseBody = response.body;
                // A body that is not JSON throws JSONException, which upload turns into onFailure.
                JSONObject json = new JSONObject(responseBody);
                // A reply with no "code" defaults to -1 and counts as failure.
                if (json.optInt("code", -1) == 0) {
                    LOG.d("uploadZipFile success");
                    deleteZipFile();
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } else {
                    APP.showToast(APP.getString(R.string.report_upload_fail));
                    LOG.e("uploadZipFile fail because of return code is not zero");
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            } else {
                APP.showToast(APP.getString(R.string.report_upload_fail));
                LOG.e("uploadZipFile fail because of HTTP code is not 200");
                if (listener != null) {
                    listener.onFailure();
                }
            }
        } else {
            if (listener != null) {
                listener.onFailure();
            }
        }
    }

    /**
     * An IOException here, such as a missing zip file, and a JSONException from uploadZip both end
     * in onFailure.
     */
    protected void upload(final BaseReport baseReport) {
        Map<String, String> params = baseReport.prepare();
        try {
            // Assigned before reading, so a later successful upload deletes this file.
            zipFile = new File(baseReport.getZipPath());
            byte[] zipData = readFileBytes(zipFile);
            byte[] requestBody = buildRequestBody(params, zipData);
            uploadZip(requestBody);
        } catch (IOException e) {
            if (listener != null) {
                listener.onFailure();
            }
            e.printStackTrace();
        } catch (JSONException e) {
            if (listener != null) {
                listener.onFailure();
            }
            e.printStackTrace();
        }
    }

    /**
     * Both callbacks run on the thread that called upload.
     */
    public interface UploadListener {
        void onSuccess();

        void onFailure();
    }
}
