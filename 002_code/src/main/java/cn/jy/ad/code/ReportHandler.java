package cn.jy.ad.code;

import android.content.Context;

public final class ReportHandler implements ResultCallback {
    public final Context context;

    public ReportHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onResult(Object result) {
        final ReportEvent event = (ReportEvent) result;
        if (event == null) {
            return;
        }

        int eventCode = event.code;
        String eventKey = event.eventType;
        String eventValue = event.payload;
        if (eventCode > 20015) {
            ReportSender.send(context, eventKey, eventValue);
        }
    }
}
