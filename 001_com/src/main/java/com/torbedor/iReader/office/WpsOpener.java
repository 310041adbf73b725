package com.torbedor.iReader.office;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.torbedor.iReader.app.APP;

import java.io.File;

/**
 * Collects viewer options in setters and sends them as Intent extras in openFile; readPercent,
 * zoom and the offsets are stored but not put into the bundle.
 */
public class WpsOpener implements OfficeOpener {

    // Open mode
    private int openMode = 0;

    /**
     * Send broadcast selection When the document is saved
     * - <code>false</code> Don't send broadcast,default
     * - <code>true</code>  Send broadcast
     */
    private boolean sendSaveBroadcast = false;

    /**
     * Send broadcast when file is closed
     * - <code>false</code>Don't send broadcast,default
     * - <code>true</code> Send broadcast
     */
    private boolean sendCloseBroadcast = false;

    /**
     * Which application developers use
     * - <code>packageName</code>
     */
    private String thirdPackage = "";

    /**
     * <code>true</code>Delete cache before opening a file
     * <code>false</code>Do not delete cache
     */
    private boolean clearBuffer = false;

    /**
     * Turn off reading mode,Delete all annotations
     * <code>true</code>：delete ，<code>false</code>：Delete no
     */
    private boolean clearTrace = false;

    /**
     * Delete after closing file
     * <code>true</code>Delete，<code>false</code>Delete no
     */
    private boolean clearFile = false;

    /**
     * The read position corresponding to the read cache is represented as a percentage of the entire file
     */
    private float readPercent = 0f;

    /**
     * After the file loading is complete,Whether to jump to the corresponding location
     * <code>true</code>Jump to the position of the last reading,<code>false</code>Go away
     */
    private boolean autoJump = false;

    /**
     * Specify the save location
     * Desc:Save the position of the file, default to the original path
     */
    private String savePath = "";

    private float zoom = 1;

    private String filePath = "";

    private int offsetX = 0;

    private int offsetY = 0;

    private final Context context;

    public WpsOpener(Context context) {
        this.context = context;
    }

    @Override
    public void setClearBuffer(boolean isClear) {
        clearBuffer = isClear;
    }

    @Override
    public void setZoom(int zoom) {
        // The caller passes a whole percent; for example 150 becomes a zoom of 1.5.
        this.zoom = (float) zoom / 100;
    }

    @Override
    public boolean openFile(String bookFullPath) {
        boolean ret = false;

        filePath = bookFullPath;

        File file = new File(filePath);
        // A missing file returns false before any Intent is built.
        if (!file.exists())
            return ret;

        Intent it = new Intent();
        Bundle bundle = new Bundle();

        String modeStr = describeOpenMode(openMode);
        bundle.putString("OpenMode", modeStr);
        bundle.putBoolean("SendSaveBroad", sendSaveBroadcast);
        bundle.putBoolean("SendCloseBroad", sendCloseBroadcast);
        bundle.putString("ThirdPackage", thirdPackage);
        bundle.putBoolean("ClearBuffer", clearBuffer);
        bundle.putBoolean("ClearTrace", clearTrace);
        bundle.putBoolean("ClearFile", clearFile);
        bundle.putBoolean("AutoJump", autoJump);

        // SavePath is sent only when set, so an empty path leaves the viewer's default save
        // location in place.
        if (!TextUtils.isEmpty(savePath)) {
            bundle.putString("SavePath", savePath);
        }

        // NEW_TASK is needed because context.startActivity may be called with a non-Activity
        // context.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setAction(Intent.ACTION_VIEW);

        it.setClassName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity2");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                Uri uri = FileProvider.getUriForFile(context, "com.dorvadex.ddRead.provider", file);
                it.setData(uri);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            it.setData(Uri.fromFile(file));
        }

        it.putExtras(bundle);

        try {
            if (APP.getCurrActivity() != null) {
                // Started for a result with request code 8464 when an Activity is current, so that
                // Activity receives the viewer's result.
                APP.getCurrActivity().startActivityForResult(it, 8464);
            } else {
                context.startActivity(it);
            }
            ret = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public void setThirdPackage(String packageName) {
        thirdPackage = packageName;
    }

    @Override
    public void setSendSaveBroadcast(boolean isSend) {
        sendSaveBroadcast = isSend;
    }

    @Override
    public void setAutoJump(boolean isAutoJump) {
        autoJump = isAutoJump;
    }

    @Override
    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    @Override
    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    @Override
    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    @Override
    public void setClearFile(boolean isClear) {
        clearFile = isClear;
    }

    @Override
    public void setClearTrace(boolean isClear) {
        clearTrace = isClear;
    }

    @Override
    public void setSendCloseBroadcast(boolean isSend) {
        sendCloseBroadcast = isSend;
    }

    @Override
    public void setReadPercent(float percent) {
        readPercent = percent;
    }

    @Override
    public void setOpenMode(int mode) {
        openMode = mode;
    }

    private String describeOpenMode(int mode) {
        // Unknown modes, including 0, map to "Normal".
        String modeStr = "Normal";
        if (mode == 1) {
            modeStr = "ReadOnly";
        } else if (mode == 2) {
            modeStr = "ReadMode";
        } else if (mode == 3) {
            modeStr = "SaveOnly";
        }

        return modeStr;
    }
}
