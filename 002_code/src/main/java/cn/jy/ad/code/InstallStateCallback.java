package cn.jy.ad.code;

/** Reports an ad skipped for its app's install state, tagged with the reason. */
public final class InstallStateCallback {
    public void onSkipped(AdItem2 item, String reason) {
        // Without appContext the skip is dropped and nothing is reported.
        if (AppState.appContext != null) {
            ReportSender.send(AppState.appContext, reason, item.packageName);
        }
    }
}
