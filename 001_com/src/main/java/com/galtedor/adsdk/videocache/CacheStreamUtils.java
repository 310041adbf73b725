/*
 * Copies bytes into a caller-supplied output stream, either from an HTTP response or from a local
 * file, and reports success as a boolean instead of throwing. Both methods wrap the streams in
 * 8192-byte buffers, move data one byte at a time until read returns -1, flush, and close
 * everything in finally, which also closes the passed-in stream.
 */
package com.galtedor.adsdk.videocache;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.comm.StorageUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CacheStreamUtils {

    public static final String LOG_TAG = GaltedorSDK.TAG + "VideoCache";

    /**
     * 保存URL视频文件流
     */
    public static boolean downloadToStream(String pConnectionStr, OutputStream fileOut) {
        HttpURLConnection con = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            URL url = new URL(pConnectionStr);
            con = (HttpURLConnection) url.openConnection();
            // Connecting and reading each give up after 10000 ms; a timeout surfaces as an
            // exception and the method returns false.
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            bis = new BufferedInputStream(con.getInputStream(), 8192);
            int len;
            bos = new BufferedOutputStream(fileOut, 8192);
            // read() returns a single byte value from 0 to 255, or -1 at end of stream, so len
            // holds one byte rather than a count.
            while ((len = bis.read()) != -1) {
                bos.write(len);
            }
            bos.flush();
            StorageUtil.info(LOG_TAG, "success =" + pConnectionStr);
            return true;
        } catch (Exception e) {
            StorageUtil.logException(LOG_TAG, "Exception", e);
        } finally {
            try {
                if (con != null) {
                    con.disconnect();
                }
                if (bos != null) {
                    bos.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (Exception e) {
                StorageUtil.logException(LOG_TAG, "finally", e);
            }
        }
        return false;
    }

    /**
     * 本地视频文件流保存
     */
    public static boolean copyFileToStream(File sourceFile, OutputStream fileOut) {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            // A missing or unreadable source file throws here and is reported as false; fis is
            // closed later through bis.
            FileInputStream fis = new FileInputStream(sourceFile);
            bis = new BufferedInputStream(fis, 8192);
            int len;
            bos = new BufferedOutputStream(fileOut, 8192);
            while ((len = bis.read()) != -1) {
                bos.write(len);
            }
            bos.flush();
            StorageUtil.info(LOG_TAG, "save File Stream success");
            return true;
        } catch (Exception e) {
            StorageUtil.logException(LOG_TAG, "Exception", e);
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (Exception e) {
                StorageUtil.logException(LOG_TAG, "finally", e);
            }
        }
        return false;
    }
}
