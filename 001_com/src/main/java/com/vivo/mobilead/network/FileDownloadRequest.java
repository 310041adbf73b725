/*
 * Downloads a response body into a local file and reports success as a Boolean. parseResponse
 * writes the body to the path FileUtils builds from the context, URL and file name, and only then
 * deletes the file at FileUtils' older path.
 */
package com.vivo.mobilead.network;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.mobilead.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

public class FileDownloadRequest extends BaseRequest<Boolean> {

    private Context context;
    private String url;
    private String fileName;

    /**
     * Static, so every instance shares one lock and downloads write to disk one at a time.
     */
    private static byte[] lock = new byte[0];

    public FileDownloadRequest(Context context, String url, String fileName, Callback listener) {
        super(1, url, listener);
        this.context = context;
        this.url = url;
        this.fileName = fileName;
    }

    @Override
    public Boolean parseResponse(HttpResponse response) {
        synchronized (lock) {
            // Stays false for a null response or body, an empty target path, or any exception
            // while preparing or writing.
            boolean result = false;
            try {
                if (response == null || response.body == null) {
                    return result;
                }
                String filePath = FileUtils.getOldFilePath(context);
                String file = FileUtils.getFilePath(context, url, fileName);
                if (!TextUtils.isEmpty(file)) {
                    File file1 = new File(file);
                    FileUtils.prepareDirectory(context);
                    FileOutputStream fileOutputStream = new FileOutputStream(file1);
                    HttpUtils.writeToStream(response.body, fileOutputStream);
                    // The old file is deleted only after the write returns, so a write that throws
                    // leaves it in place.
                    if (!TextUtils.isEmpty(filePath)) {
                        File file2 = new File(filePath);
                        file2.delete();
                    }
                    result = true;
                }
            } catch (Exception e) {
                result = false;
            }
            return result;
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        return null;
    }
}
