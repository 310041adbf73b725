package com.torbedor.iReader.read.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.ui.view.CheckDialogListener;
import com.torbedor.iReader.ui.view.PrivacyDialogView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shown once a book went onto the shelf from the reader while the app's notifications are off:
 * the book is on the shelf, and turning notifications on tells of its updates. The left button
 * closes it, the right one leads to the notification settings (through the callback). Its showing
 * and the button taps are reported as popup events of the reading page.
 */
public class BookshelfPopup {

    /** What the page does on the popup's buttons and when it closes. */
    public interface Callback {
        void onDismiss();

        void onLeftClick();

        void onRightClick();
    }

    private final Dialog mDialog;
    private Callback mCallback;
    private String mScreenName;
    private String mBookId;
    private int mChapterId;

    public BookshelfPopup(Context context) {
        mDialog = new Dialog(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert6);
        PrivacyDialogView view = new PrivacyDialogView(context);
        view.setTexts(APP.getString(R.string.read_shelf_popup_title), APP.getString(R.string.read_shelf_popup_later),
                APP.getString(R.string.read_shelf_popup_open));
        view.getContentView().setText(APP.getString(R.string.read_shelf_popup_content));
        // The left button leaves closing to the callback's onLeftClick; the right button closes
        // the dialog itself before calling back.
        view.setCheckDialogListener(new CheckDialogListener() {
            @Override
            public void onClickLeftBtn(View v) {
                // Each tap is reported with the button's own text as the content.
                track("click_Item", APP.getString(R.string.read_shelf_popup_later));
                if (mCallback != null) {
                    mCallback.onLeftClick();
                }
            }

            @Override
            public void onClickRightBtn(View v) {
                track("click_Item", APP.getString(R.string.read_shelf_popup_open));
                mDialog.dismiss();
                if (mCallback != null) {
                    mCallback.onRightClick();
                }
            }
        });
        mDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = mDialog.getWindow();
        // A transparent window background leaves only the view's own card visible, not the
        // dialog's default frame.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Fires on every close, whatever caused it: a button, back, or dismiss().
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mCallback != null) {
                    mCallback.onDismiss();
                }
            }
        });
    }

    /** The page, book and chapter the popup's events are reported for. */
    public void setEventParams(String screenName, String bookId, int chapterId) {
        // Read when an event is sent, so set these before show. Otherwise the showing is reported
        // with a null page and book and chapter 0.
        mScreenName = screenName;
        mBookId = bookId;
        mChapterId = chapterId;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void show() {
        // A second show while open is ignored, so the showing is reported once.
        if (mDialog.isShowing()) {
            return;
        }
        // Showing can throw once the page's window is gone. Then nothing is reported.
        try {
            mDialog.show();
        } catch (Exception e) {
            // the page went away
            return;
        }
        track("popup_Window", APP.getString(R.string.read_shelf_popup_title));
    }

    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    /**
     * JSONObject.put with a null value removes the name, so an unset page or book id is left out
     * of the event. A JSONException drops the whole event.
     */
    private void track(String event, String content) {
        try {
            JSONObject json = new JSONObject();
            json.put("page", mScreenName);
            json.put("block", "弹窗");
            json.put("position", "加入书架开启通知");
            json.put("content", content);
            json.put("item_id", mBookId);
            json.put("chapters_id", mChapterId);
            MineRely.sensorsTrack(event, json);
        } catch (JSONException e) {
            // not reported
        }
    }
}
