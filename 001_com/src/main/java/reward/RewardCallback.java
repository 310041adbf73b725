package reward;

import android.os.Bundle;

import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;

import gold.task.GoldTaskManager;

/**
 * The reply of the reward video behind a chapter-end red packet. When the video rewards, the
 * packet's task is reported done and marked completed; the dialog is closed on any final reply
 * (reward, dismissal or no video).
 */
public class RewardCallback implements Callback {

    private static final String AWARD_TYPE = "99";

    private final BookDownloadHandler dialog;
    private final String pageName;
    private final String position;
    private final RedEnvelopesTask task;

    public RewardCallback(BookDownloadHandler dialog, String pageName, String position, RedEnvelopesTask task) {
        this.dialog = dialog;
        this.pageName = pageName;
        this.position = position;
        this.task = task;
    }

    @Override
    public void onReply(Bundle reply, Object... objs) {
        // On reward, the task is marked completed before its award is reported, and then the
        // dialog closes.
        if (VideoAdHelper.isRewardCallback(reply)) {
            if (task != null) {
                task.isCompleted = true;
                // The award is reported with type "99". Nothing here waits for the result of the
                // report.
                GoldTaskManager.getInstance().reportAwardsSilently(task.getTaskAward(), AWARD_TYPE);
            }
            // close() dismisses the dialog and also tells its progress listener onFinish.
            closeDialog();
        } else if (VideoAdHelper.isCallbackType(reply, "param_video_callback_dismiss")
                || VideoAdHelper.isCallbackType(reply, "param_video_callback_no_video")) {
            // A dismissal without reward, or no video, also closes. Any other reply leaves the
            // dialog open.
            closeDialog();
        }
    }

    private void closeDialog() {
        // A null dialog only skips the closing; the reward is still reported.
        if (dialog != null) {
            dialog.close();
        }
    }
}
