package com.torbedor.iReader.read.task;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torbedor.iReader.adThird.SensorsDataHelper;

import org.json.JSONObject;

/**
 * Exit dialog of the reader with a task offer (e.g. "add to shelf for coins"): title, content,
 * hint, a left button that leaves and a right button that takes the task.
 */
public class ExitReadDialog extends Dialog {

    public interface OnButtonClickListener {
        void onExitClick(View v, @NonNull ExitReadPopupData popupData);

        void onTaskClick(View v, @NonNull ExitReadPopupData popupData);
    }

    private final ExitReadPopupData popupData;
    private String page;
    private int bookId;
    private int chapterId;
    private String fromPage;

    public ExitReadDialog(Activity activity, @NonNull final ExitReadPopupData popupData, final OnButtonClickListener listener) {
        super(activity);
        this.popupData = popupData;
        // Must run before the content view is set; the platform throws if a window feature is
        // requested afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float d = activity.getResources().getDisplayMetrics().density;
        LinearLayout root = CardDialogViews.card(activity);

        // Empty texts add no view, so a missing line leaves no gap.
        addText(root, popupData.getTitle(), 18, "#222222", 0);
        addText(root, popupData.getContent(), 14, "#666666", (int) (10 * d));
        addText(root, popupData.getHint(), 12, "#E8554D", (int) (8 * d));

        // Empty button texts from the data fall back to fixed defaults.
        TextView left = CardDialogViews.button(activity, TextUtils.isEmpty(popupData.getLeftText()) ? "退出阅读" : popupData.getLeftText(), "#999999");
        TextView right = CardDialogViews.button(activity, TextUtils.isEmpty(popupData.getRightText()) ? "去完成" : popupData.getRightText(), "#E8554D");
        CardDialogViews.addButtonRow(root, left, right);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported before the dialog closes, and the listener runs only after
                // dismiss.
                track("退出");
                dismiss();
                if (listener != null) {
                    listener.onExitClick(v, popupData);
                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                track("任务");
                dismiss();
                if (listener != null) {
                    listener.onTaskClick(v, popupData);
                }
            }
        });
        CardDialogViews.setCard(this, root);
    }

    private static void addText(LinearLayout root, String text, int sp, String color, int topPad) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView tv = new TextView(root.getContext());
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(Color.parseColor(color));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, topPad, 0, 0);
        root.addView(tv);
    }

    /** Where the dialog is shown, for the click reports. */
    public void setReportInfo(String page, int bookId, int chapterId, String fromPage) {
        // Until this is called, the reports carry null pages and ids of 0.
        this.page = page;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.fromPage = fromPage;
    }

    private void track(String button) {
        // The ids are sent as strings. A failing report is swallowed so the click still goes on.
        try {
            JSONObject props = new JSONObject();
            props.put("page", page);
            props.put("book_id", String.valueOf(bookId));
            props.put("chapter_id", String.valueOf(chapterId));
            props.put("from_page", fromPage);
            props.put("window_key", popupData.getKey());
            props.put("button", button);
            SensorsDataHelper.track("click_Window", props);
        } catch (Exception ignored) {
        }
    }
}
