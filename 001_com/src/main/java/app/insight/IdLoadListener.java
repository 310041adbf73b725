/*
 * Reacts to id callbacks from the com.apm.applog library. When ids load locally or arrive
 * remotely, it posts a DeviceIdRegisterTask for its aid to TaskExecutor, but only if
 * a_2.t(aid).l() is already non-empty. The remote config, AB config and vid-change callbacks do
 * nothing.
 */
package app.insight;

import android.text.TextUtils;

import com.bytedance.apm.insight.ApmInsight;

import org.json.JSONObject;

import async.thread.pool.TaskExecutor;

public class IdLoadListener implements com.apm.applog.b {

    public final ApmInsight insight;
    public final String aid;

    public IdLoadListener(ApmInsight insight, String aid) {
        this.insight = insight;
        this.aid = aid;
    }

    @Override public void onIdLoaded(String s, String s1, String s2) {
        // Checked before posting so a task is queued only when there is a value to copy; the task
        // checks the header again when it runs.
        if (!TextUtils.isEmpty(com.apm.applog.a_2.t(aid).l())) {
            TaskExecutor.post(new DeviceIdRegisterTask(insight, aid));
        }
    }

    @Override public void onRemoteIdGet(boolean b, String s, String s1, String s2, String s3,
            String s4, String s5) {
        if (!TextUtils.isEmpty(com.apm.applog.a_2.t(aid).l())) {
            TaskExecutor.post(new DeviceIdRegisterTask(insight, aid));
        }
    }

    @Override public void onRemoteConfigGet(boolean b, JSONObject jsonObject) {

    }

    @Override public void onRemoteAbConfigGet(boolean b, JSONObject jsonObject) {

    }

    @Override public void onAbVidsChange(String s, String s1) {

    }
}
