package app.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.module.idriver.Callback;
import com.vellelor.iReaderFree.R;

/**
 * The dialogs that offer a reward video for listening time, chapter downloads and unlocks, and
 * the plain notice dialogs of the reader. Buttons are reported as 1 (confirm or watch the
 * video), 2 (cancel) and 3 (the third choice, e.g. stop listening). The video button is offered
 * only while the ad module says a video can be shown.
 */
public class TtsTimeDialogManager {

    public static final int BUTTON_CONFIRM = 1;
    public static final int BUTTON_CANCEL = 2;
    public static final int BUTTON_THIRD = 3;

    private static final int FEE_UNIT = 100;

    public interface OnDialogClickListener {
        void onClick(int which);
    }

    /**
     * The text of a notice dialog.
     */
    public static class DialogContent {
        public String title;
        public String text;
    }

    private boolean privileged;
    private int downloadChapterNum;
    private AlertDialog dialog;

    public static boolean canShowRewardVideo(String key, String alias) {
        return VideoAdHelper.isShowVideo(key, alias, FEE_UNIT);
    }

    public void setDialogFlag(boolean privileged) {
        this.privileged = privileged;
    }

    public int getDownloadChapterNum() {
        return downloadChapterNum;
    }

    public void setDownloadChapterNum(int downloadChapterNum) {
        this.downloadChapterNum = downloadChapterNum;
    }

    public String getRewardVideoText(String key, String alias) {
        String text = VideoAdHelper.getVideoTextString(key, alias, FEE_UNIT);
        return text == null ? "" : text;
    }

    public void showRewardVideo(String key, String alias, String bookId, Callback callback) {
        VideoAdHelper.showVideoWithBookId(key, alias, bookId, callback);
    }

    /**
     * A notice with confirm and cancel.
     */
    public void showSimpleDialog(Activity activity, int type, DialogContent content, OnDialogClickListener listener) {
        if (content == null) {
            return;
        }
        show(activity, content.title, content.text, activity == null ? null : activity.getString(R.string.btn_ok),
                null, listener, null);
    }

    /**
     * The reward-video offer of a chapter: watch (1) or cancel (2). Without a video to show there
     * is nothing to offer and no dialog.
     */
    public void showDialogSimple(int chapterType, String key, String alias, Activity activity, String bookId,
                                 Callback callback, int type, DialogInterface.OnDismissListener dismissListener) {
        if (!canShowRewardVideo(key, alias)) {
            return;
        }
        showVideoOffer(activity, key, alias, bookId, callback, null, null, dismissListener);
    }

    /**
     * The reward-video offer with a third choice (3) when thirdChoice is set; without a video only
     * the third choice and cancel are offered.
     */
    public void showDialogWithFlags(String key, String alias, Activity activity, String bookId, Callback callback,
                                    int type, boolean thirdChoice, OnDialogClickListener listener) {
        String third = thirdChoice && activity != null ? activity.getString(R.string.btn_ok) : null;
        if (!canShowRewardVideo(key, alias)) {
            if (third != null) {
                show(activity, null, getRewardVideoText(key, alias), third, null, thirdAsConfirm(listener), null);
            }
            return;
        }
        showVideoOffer(activity, key, alias, bookId, callback, third, listener, null);
    }

    /**
     * The reward-video offer for a paid action (e.g. a chapter download) of the given fee type.
     */
    public void showDialogWithType(Activity activity, int feeType, String key, String alias, String bookId, int type,
                                   OnDialogClickListener listener, Callback callback) {
        if (!canShowRewardVideo(key, alias)) {
            if (listener != null) {
                listener.onClick(BUTTON_CANCEL);
            }
            return;
        }
        showVideoOffer(activity, key, alias, bookId, callback, null, listener, null);
    }

    /**
     * The daily free listening time was given: a notice to confirm; onDismiss runs when it
     * closes (or at once when there is no page to show it on).
     */
    public void showGiveDailyTtsTimeDialog(Activity activity, final Runnable onDismiss) {
        if (activity == null || activity.isFinishing()) {
            if (onDismiss != null) {
                onDismiss.run();
            }
            return;
        }
        show(activity, null, getRewardVideoText("VIDEOFREE", "VIDEOUNLOCKTIME"),
                activity.getString(R.string.btn_ok), null, null, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (onDismiss != null) {
                            onDismiss.run();
                        }
                    }
                });
    }

    private OnDialogClickListener thirdAsConfirm(final OnDialogClickListener listener) {
        return new OnDialogClickListener() {
            @Override
            public void onClick(int which) {
                if (listener != null) {
                    listener.onClick(which == BUTTON_CONFIRM ? BUTTON_THIRD : which);
                }
            }
        };
    }

    private void showVideoOffer(final Activity activity, final String key, final String alias, final String bookId,
                                final Callback callback, String third, final OnDialogClickListener listener,
                                DialogInterface.OnDismissListener dismissListener) {
        if (activity == null) {
            return;
        }
        String text = getRewardVideoText(key, alias);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!TextUtils.isEmpty(text)) {
            builder.setMessage(text);
        }
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    listener.onClick(BUTTON_CONFIRM);
                }
                showRewardVideo(key, alias, bookId, callback);
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    listener.onClick(BUTTON_CANCEL);
                }
            }
        });
        if (third != null) {
            builder.setNeutralButton(third, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (listener != null) {
                        listener.onClick(BUTTON_THIRD);
                    }
                }
            });
        }
        if (dismissListener != null) {
            builder.setOnDismissListener(dismissListener);
        }
        dismiss();
        dialog = builder.show();
    }

    private void show(Activity activity, String title, String text, String confirm, String third,
                      final OnDialogClickListener listener, DialogInterface.OnDismissListener dismissListener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(text)) {
            builder.setMessage(text);
        }
        builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    listener.onClick(BUTTON_CONFIRM);
                }
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    listener.onClick(BUTTON_CANCEL);
                }
            }
        });
        if (dismissListener != null) {
            builder.setOnDismissListener(dismissListener);
        }
        dismiss();
        dialog = builder.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
