/*
 * Keeps an OAID string in memory and in a file named mh_oaid_file in the app's external cache
 * directory. saveOaid sets the memory value and writes the file when the value is non-empty and
 * the directory exists. getOaid returns the memory value if it is set, and otherwise reads the
 * file without storing the result in memory. hasOaid looks only at the memory value and returns 1
 * or 0.
 */
package com.galtedor.adsdk.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.comm.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class OaidCache {


    private static String logTag = GaltedorSDK.TAG + "oaid";
    private static OaidCache instance = new OaidCache();

    private String oaid;

    public static OaidCache getInstance() {
        return instance;
    }

    /**
     * Reads as many bytes as available() reports in one read and decodes them as UTF-8; on any
     * error it returns the empty string.
     */
    private String readOaidFile(File file) {
        String content = "";
        try {
            FileInputStream fin = new FileInputStream(file);
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            content = new String(buffer, "UTF-8");
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    private void writeOaidFile(File file, String write_str) {
        LogUtil.debug(logTag, "writeFileData, xxx: " + write_str);
        try {
            FileOutputStream fout = new FileOutputStream(file);
            // getBytes() uses the platform default charset, which is UTF-8 on Android, so it
            // matches the decoding on the read side.
            byte[] bytes = write_str.getBytes();
            fout.write(bytes);
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String getOaid(Context ctx) {
        LogUtil.debug(logTag, "getoaid");
        // A null context returns an empty string before the memory value is checked.
        if (ctx == null) {
            return "";
        }
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }

        // Stays empty when there is no external cache directory, no file, or a failed read.
        String oaid1 = "";
        try {
            File file = ctx.getExternalCacheDir();
            if (file == null) {
                return "";
            }
            File oaid_file = new File(file, "mh_oaid_file");
            if (oaid_file.exists()) {
                oaid1 = readOaidFile(oaid_file);
                LogUtil.debug(logTag, "oaid: " + oaid1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return oaid1;
    }

    public void saveOaid(Context ctx, String oaid) {
        try {
            // Assigned before the emptiness check, so saving null or "" clears the memory value
            // but leaves any existing file as it is.
            this.oaid = oaid;
            if (oaid == null || oaid.length() <= 0) {
                return;
            }

            File file = ctx.getExternalCacheDir();
            if (file == null) {
                return;
            }
            File oaid_file = new File(file, "mh_oaid_file");
            writeOaidFile(oaid_file, oaid);
        } catch (Throwable e){

        }

    }

    /**
     * A value that getOaid read only from the file counts as 0 here, since it is never stored in
     * memory.
     */
    public int hasOaid(){
        if (!TextUtils.isEmpty(oaid)){
            return 1;
        }else {
            return 0;
        }
    }
}
