package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.CheckDialogListener;
import com.torbedor.iReader.ui.view.CheckDialogView;

/**
 * The app's alert dialog: an optional title, a message or a view, and up to three buttons. The
 * buttons come from a string array (left, [middle,] right; a single item is the right button) or
 * are given as texts. Every button answers the result listener (11 right, 12 left, 13 middle) and
 * closes the dialog; closing by back or a touch outside answers 1. The listeners hold for one
 * showing: they are dropped when the dialog has gone, so set them before each show.
 */
public class AlertDialogController {

    private Dialog mDialog;
    private IDefaultFooterListener mListenerResult;
    private IDismissListener mDismissListener;
    private DialogInterface.OnKeyListener mOnKeyListener;
    private Object mTag;
    private boolean mAnswered;

    public void setListenerResult(IDefaultFooterListener listener) {
        mListenerResult = listener;
    }

    public void setDismissListener(IDismissListener listener) {
        mDismissListener = listener;
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        mOnKeyListener = listener;
        if (mDialog != null) {
            mDialog.setOnKeyListener(listener);
        }
    }

    /** The tag handed to the listeners with the answer. */
    public void setTag(Object tag) {
        mTag = tag;
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public void dismiss() {
        dismissDialog();
    }

    public void dismissDialog() {
        if (mDialog != null) {
            try {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            } catch (Throwable e) {
                LOG.e(e);
            }
        }
    }

    ////////////////////////////////////// message dialogs //////////////////////////////////////

    public void showDialog(Context context, String message, String title) {
        showDialog(context, message, title, R.array.alert_btn_d);
    }

    public void showDialog(Context context, String message, String title, int buttonsArrayId) {
        showDialog(context, message, title, buttonsArrayId, true);
    }

    public void showDialog(Context context, String message, String title, int buttonsArrayId, boolean cancelable) {
        showDialog(context, message, title, buttonsArrayId, cancelable, cancelable);
    }

    public void showDialog(Context context, String message, String title, int buttonsArrayId, boolean cancelable, boolean canceledOnTouchOutside) {
        String[] buttons = getButtons(context, buttonsArrayId);
        show(context, title, messageView(message, false), buttons, cancelable, canceledOnTouchOutside);
    }

    public void showDialog(Context context, String message, String title, String leftButton, String rightButton, boolean cancelable, boolean canceledOnTouchOutside) {
        show(context, title, messageView(message, false), new String[]{leftButton, null, rightButton}, cancelable, canceledOnTouchOutside);
    }

    public void showDialog(Context context, String message, String title, String leftButton, String middleButton, String rightButton, boolean cancelable, boolean canceledOnTouchOutside) {
        show(context, title, messageView(message, false), new String[]{leftButton, middleButton, rightButton}, cancelable, canceledOnTouchOutside);
    }

    /** Title and message given the other way round from showDialog. */
    public void showDefaultDialog(Context context, String title, String message, int buttonsArrayId, boolean cancelable) {
        showDialog(context, message, title, buttonsArrayId, cancelable);
    }

    /** A message without title; a null left text gives a single button. */
    public void showBaseContentTxtAndBtnDialog(Context context, String content, String leftButton, String rightButton,
                                               boolean cancelable, boolean canceledOnTouchOutside, boolean contentCenter) {
        show(context, null, messageView(content, contentCenter), new String[]{leftButton, null, rightButton}, cancelable, canceledOnTouchOutside);
    }

    public void showBaseContentDialog(Context context, String title, String content, String leftButton, String rightButton,
                                      boolean cancelable, boolean canceledOnTouchOutside, boolean contentCenter) {
        show(context, title, messageView(content, contentCenter), new String[]{leftButton, null, rightButton}, cancelable, canceledOnTouchOutside);
    }

    ////////////////////////////////////// view dialogs //////////////////////////////////////

    public void showDialog(Context context, View content, String title) {
        showDialog(context, content, title, R.array.alert_btn_d, true, true);
    }

    public void showDialog(Context context, View content, String title, boolean cancelable, boolean canceledOnTouchOutside) {
        show(context, title, content, null, cancelable, canceledOnTouchOutside);
    }

    public void showDialog(Context context, View content, String title, int buttonsArrayId, boolean cancelable, boolean canceledOnTouchOutside) {
        show(context, title, content, getButtons(context, buttonsArrayId), cancelable, canceledOnTouchOutside);
    }

    public void showDialog(Context context, View content, String title, String leftButton, String rightButton, boolean cancelable) {
        showDialog(context, content, title, leftButton, rightButton, cancelable, cancelable);
    }

    public void showDialog(Context context, View content, String title, String leftButton, String rightButton, boolean cancelable, boolean canceledOnTouchOutside) {
        show(context, title, content, new String[]{leftButton, null, rightButton}, cancelable, canceledOnTouchOutside);
    }

    public void showDialogSingle(Context context, View content, String title, String leftButton, String middleButton, String rightButton,
                                 boolean cancelable, boolean canceledOnTouchOutside) {
        show(context, title, content, new String[]{leftButton, middleButton, rightButton}, cancelable, canceledOnTouchOutside);
    }

    /** The view is centred in the dialog. */
    public void showDialogWithCenter(Context context, View content, String title, int buttonsArrayId, boolean cancelable) {
        if (content != null && content.getLayoutParams() == null) {
            content.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
        }
        if (content != null && content.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) content.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        }
        showDialog(context, content, title, buttonsArrayId, cancelable, cancelable);
    }

    /** A view that brings its own buttons: a CheckDialogView's left and right buttons answer 12 and 11. */
    public void showBaseCheckContentDialog(Context context, View content, boolean cancelable, boolean canceledOnTouchOutside) {
        if (content instanceof CheckDialogView) {
            ((CheckDialogView) content).setListener(new CheckDialogListener() {
                @Override
                public void onClickLeftBtn(View view) {
                    answer(IDefaultFooterListener.EVENT_LEFT);
                    dismissDialog();
                }

                @Override
                public void onClickRightBtn(View view) {
                    answer(IDefaultFooterListener.EVENT_RIGHT);
                    dismissDialog();
                }
            });
        }
        show(context, null, content, null, cancelable, canceledOnTouchOutside);
    }

    public void showPrivacyDialog(Context context, View content, String title, String leftButton, String rightButton,
                                  boolean cancelable, boolean canceledOnTouchOutside) {
        show(context, title, content, new String[]{leftButton, null, rightButton}, cancelable, canceledOnTouchOutside);
    }

    ////////////////////////////////////// building //////////////////////////////////////

    private static String[] getButtons(Context context, int arrayId) {
        String[] items;
        try {
            items = (context != null ? context : APP.getAppContext()).getResources().getStringArray(arrayId);
        } catch (Throwable e) {
            LOG.e(e);
            items = new String[0];
        }
        switch (items.length) {
            case 0:
                return null;
            case 1:
                return new String[]{null, null, items[0]};
            case 2:
                return new String[]{items[0], null, items[1]};
            default:
                return new String[]{items[0], items[1], items[2]};
        }
    }

    private static View messageView(String message, boolean center) {
        TextView textView = new TextView(APP.getAppContext());
        textView.setText(message == null ? "" : message);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setTextColor(Util.getNightColor(APP.getResources().getColor(R.color.color_common_text_primary)));
        textView.setLineSpacing(Util.dipToPixel(APP.getAppContext(), 4), 1f);
        textView.setGravity(center ? Gravity.CENTER : Gravity.START);
        int h = Util.dipToPixel(APP.getAppContext(), 24);
        int v = Util.dipToPixel(APP.getAppContext(), 20);
        textView.setPadding(h, v, h, v);
        return textView;
    }

    private void show(Context context, String title, View content, String[] buttons, boolean cancelable, boolean canceledOnTouchOutside) {
        if (context == null) {
            context = APP.getCurrActivity();
        }
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        dismissDialog();
        mAnswered = false;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(ConfigMgr.getInstance().getGeneralConfig().mEnableNight
                ? R.drawable.pop_list_shadow_neight : R.drawable.pop_list_shadow);
        ViewGroup header = DefaultView.getDefaultHeader(title, Gravity.CENTER, DefaultView.INVALID, null);
        if (header != null) {
            root.addView(header);
        }
        if (content != null) {
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            root.addView(content);
        }
        if (buttons != null) {
            root.addView(createFooter(context, buttons));
        }

        final Dialog dialog = new Dialog(context, R.style.DialogYesDimEnabled);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (mOnKeyListener != null) {
            dialog.setOnKeyListener(mOnKeyListener);
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                answer(IDefaultFooterListener.EVENT_CLOSE);
            }
        });
        final IDismissListener shownDismissListener = mDismissListener;
        final Object shownTag = mTag;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                IDismissListener dismissListener = shownDismissListener;
                Object tag = shownTag;
                if (mDialog == dialog) {
                    dismissListener = mDismissListener;
                    tag = mTag;
                    mDialog = null;
                    mListenerResult = null;
                    mDismissListener = null;
                    mOnKeyListener = null;
                    mTag = null;
                }
                if (dismissListener != null) {
                    dismissListener.onDismiss(d, tag);
                }
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            params.width = (int) (Math.min(screenWidth, screenHeight) * 0.85f);
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
        mDialog = dialog;
        try {
            dialog.show();
        } catch (Throwable e) {
            LOG.e(e);
            mDialog = null;
        }
    }

    private View createFooter(Context context, String[] buttons) {
        if (TextUtils.isEmpty(buttons[1])) {
            return DefaultView.getDefaultFooter(buttons[0], buttons[2], new IDefaultFooterListener() {
                @Override
                public void onEvent(int eventType, Object data) {
                    answer(eventType);
                    dismissDialog();
                }
            }, mTag);
        }
        LinearLayout footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel(context, 50)));
        addButton(footer, buttons[0], IDefaultFooterListener.EVENT_LEFT);
        addButton(footer, buttons[1], IDefaultFooterListener.EVENT_MIDDLE);
        addButton(footer, buttons[2], IDefaultFooterListener.EVENT_RIGHT);
        return footer;
    }

    private void addButton(LinearLayout footer, String text, final int event) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView button = new TextView(footer.getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        button.setTextColor(APP.getResources().getColor(event == IDefaultFooterListener.EVENT_RIGHT
                ? R.color.theme_color_font : R.color.color_common_text_tertiary));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(event);
                dismissDialog();
            }
        });
        footer.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
    }

    /** The first answer of a showing reaches the listener; later ones are dropped. */
    private void answer(int event) {
        if (mAnswered) {
            return;
        }
        mAnswered = true;
        IDefaultFooterListener listener = mListenerResult;
        if (listener != null) {
            try {
                listener.onEvent(event, mTag);
            } catch (Throwable e) {
                LOG.e(e);
            }
        }
    }
}
