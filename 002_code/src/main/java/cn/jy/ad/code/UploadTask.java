package cn.jy.ad.code;

import android.content.Context;

/** Posts the device info to the SDK's report path (see {@link DeviceInfo#triggerUpload}). */
public final class UploadTask implements Runnable {
    private final Context context;

    public UploadTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // The device info is built when the task runs, not when it is created.
        ReportSender.send(context, "device", new DeviceInfo(context).toJson().toString());
    }
}
