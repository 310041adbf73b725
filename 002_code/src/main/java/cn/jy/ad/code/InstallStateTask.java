package cn.jy.ad.code;

import android.os.AsyncTask;

/** Hands a skip reason to its callback on the main thread. */
public final class InstallStateTask extends AsyncTask<String, Void, String> {
    private final AdItem2 item;
    private final InstallStateCallback callback;

    public InstallStateTask(AdItem2 item, InstallStateCallback callback) {
        this.item = item;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... reasons) {
        // No background work: only the first reason is used, and none gives null.
        return reasons.length > 0 ? reasons[0] : null;
    }

    @Override
    protected void onPostExecute(String reason) {
        // onPostExecute runs on the main thread, after doInBackground.
        callback.onSkipped(item, reason);
    }
}
