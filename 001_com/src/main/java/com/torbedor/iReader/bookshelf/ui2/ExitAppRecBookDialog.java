/*
 * Bottom-anchored dialog that shows one recommended book, with actions to open it, request another
 * one, or close, each logged as a click_Window tracking event. Callers construct it, which
 * inflates and wires every view, then bind a RecommendBook, set a DialogListener and call show.
 * show records a popup_Window event and sets GlobalFieldRely.isShowingGlobalDialog, which handled
 * clicks and cancellation clear again. The back key is consumed and passed to the listener, while
 * a touch outside cancels the dialog.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.QuitAppRecommend.RecommendBook;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.ui.view.BookCornersView;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

/**
 * 推荐书籍弹框：退出app时候拦截推荐书籍
 */
public class ExitAppRecBookDialog extends AlertDialog {

    /**
     * Inflation context for the layout and the cover view.
     */
    private Activity activity;
    private NightShadowLinearLayout contentLayout;
    private ImageView backView;
    private TextView titleView;
    private RelativeLayout coverClickLayout;
    private BookCornersView coverView;
    private TextView nameView;
    private TextView authorView;
    private TextView ratingView;
    private TextView contentView;
    private TextView buttonView;
    private LinearLayout changeBookView;
    private DialogListener listener;
    /**
     * Book currently shown. It stays null until bindBook receives a non-null item, and the three
     * open-book clicks read its url.
     */
    private RecommendBook bookItem;

    public ExitAppRecBookDialog(@NonNull Activity activity) {
        super(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        // The root is cast to NightShadowLinearLayout, so the layout's root element must be of
        // that type.
        contentLayout = (NightShadowLinearLayout)(View.inflate(activity, R.layout.exit_app_rec_book_dialog_layout, null));
        contentLayout.setCorners(Util.dipToPixel(APP.getResources(), 10), 3);
        backView = contentLayout.findViewById(R.id.exit_app_rec_book_dialog_back);
        titleView = contentLayout.findViewById(R.id.exit_app_rec_book_dialog_title);
        coverClickLayout = contentLayout.findViewById(R.id.exit_app_rec_book_dialog_bookCover_click_layout);
        LinearLayout coverLayout = contentLayout.findViewById(R.id.exit_app_rec_book_dialog_bookCover_layout);
        // The cover is created in code at 51×68 dp with 6 dp corners and added to a placeholder
        // layout.
        coverView = new BookCornersView(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Util.dipToPixel2(51), Util.dipToPixel2(68));
        coverView.setCorners(Util.dipToPixel2(6), 15);
        coverLayout.addView(coverView, layoutParams);
        nameView = contentLayout.findViewById(R.id.exit_app_rec_book_dialog_bookName);
        authorView = contentLayout.findViewById(R.id.exit_app_rec_book_dialog_author);
        ratingView = contentLayout.findViewById(R.id.exit_app_rec_book_dialog_bookRating);
        contentView = contentLayout.findViewById(R.id.exit_app_rec_book_dialog_content);
        buttonView = contentLayout.findViewById(R.id.exit_app_rec_book_dialog_button);
        changeBookView = contentLayout.findViewById(R.id.exit_app_rec_book_dialog_change_book);

        backView.setOnClickListener(clickListener);
        changeBookView.setOnClickListener(clickListener);
        coverClickLayout.setOnClickListener(clickListener);
        contentView.setOnClickListener(clickListener);
        buttonView.setOnClickListener(clickListener);
        // Cancel, for example from a touch outside, clears the global flag and logs "关闭2", which
        // keeps it apart from the back-arrow click logged as "关闭1".
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                GlobalFieldRely.isShowingGlobalDialog = false;
                trackClick("关闭2");
            }
        });
    }

    public void trackClick(String button) {
        try {
            JSONObject propertiesJson = new JSONObject();
            propertiesJson.put("block", "弹窗");
            propertiesJson.put("position", "退出app拦截弹窗");
            propertiesJson.put("content", "退出app拦截弹窗");
            propertiesJson.put("button", button);
            // item_id is added only once a book is bound; otherwise the event is sent without it.
            if (bookItem != null) {
                propertiesJson.put("item_id", bookItem.bookId);
            }
            MineRely.sensorsTrack("click_Window", propertiesJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackPopup() {
        try {
            JSONObject propertiesJson = new JSONObject();
            propertiesJson.put("block", "弹窗");
            propertiesJson.put("position", "退出app拦截弹窗");
            propertiesJson.put("content", "退出app拦截弹窗");
            if (bookItem != null) {
                propertiesJson.put("item_id", bookItem.bookId);
            }
            MineRely.sensorsTrack("popup_Window", propertiesJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * INVISIBLE keeps the button's space, so the surrounding views don't shift when it is hidden.
     */
    public void setChangeButtonVisible(boolean visible) {
        if (changeBookView != null) {
            changeBookView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * A null item is ignored and the previously bound book and texts remain.
     */
    public void bindBook(RecommendBook item) {
        if (item == null) {
            return;
        }
        this.bookItem = item;
        coverView.loadImage(item.picUrl);
        nameView.setText(item.bookName);
        authorView.setText(item.tags);
        ratingView.setText(item.bookRating);
        contentView.setText(item.description);
        // With a reward rule, type 1 shows the raw amount as coins, for example 50 gives
        // "读书赚50金币". Any other type divides by 100 as a float, for example 300 gives "读书赚3.0元".
        if (item.rewardRule != null) {
            titleView.setText("好书不容错过");
            if (item.rewardRule.rewardType == 1) {
                buttonView.setText("读书赚" + item.rewardRule.rewardAmount + "金币");
            } else {
                buttonView.setText("读书赚" + (item.rewardRule.rewardAmount / 100f) + "元");
            }
        } else {
            titleView.setText("读书赚金币");
            buttonView.setText("去阅读");
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A rapid repeat click is dropped before anything else, including the flag reset and
            // tracking.
            if (Util.inQuickClick()) {
                return;
            }
            // Cleared for every click that passes the quick-click check, before branching on the
            // view.
            GlobalFieldRely.isShowingGlobalDialog = false;
            if (view == coverClickLayout) {
                // Dismisses before opening the reader at bookItem.url, so a non-null book must
                // have been bound before these clicks.
                dismiss();
                BookOpener.openReadUrl(bookItem.url, null);
                trackClick("书封");
            } else if (view == contentView) {
                dismiss();
                BookOpener.openReadUrl(bookItem.url, null);
                trackClick("书籍简介");
            } else if (view == buttonView) {
                dismiss();
                BookOpener.openReadUrl(bookItem.url, null);
                trackClick("赚金币按钮");
            } else if (view == changeBookView) {
                // The dialog stays open, and the listener gets this dialog so it can call bindBook
                // with another book.
                if (listener != null) {
                    listener.onChangeBook(ExitAppRecBookDialog.this);
                }
                trackClick("换一换");
            } else if (view == backView) {
                dismiss();
                trackClick("关闭1");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog.onCreate runs on the first show, so the view inflated in the constructor is
        // attached here.
        setContentView(contentLayout);
        // An outside touch cancels, which runs the cancel listener set in initViews.
        setCanceledOnTouchOutside(true);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back returns true for both the key-down and the key-up event, so the dialog
                // never cancels through back and onBackKey can run twice per press.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (listener != null) {
                        listener.onBackKey();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void show() {
        try {
            // Window attributes are applied after super.show: full width, content height, pinned
            // to the bottom, with a slide animation.
            super.show();
            Window dialogWindow = getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialogWindow.setWindowAnimations(R.style.animation_default_dialog_buttom);
            // Reached only if nothing above threw, so the flag and the popup event follow a
            // successful show.
            GlobalFieldRely.isShowingGlobalDialog = true;
            trackPopup();
        } catch (Exception e) {
            LOG.e(e);
            // A failure is logged and reported as a custom crash under a fixed tag instead of
            // reaching the caller.
            PluginRely.throwCustomCrash("DJ_CRASH_ExitAppRecBookDialog", e);
        }
    }

    /**
     * Callbacks for the back key and the change-book click. The dialog does not dismiss itself in
     * either case.
     */
    public interface DialogListener {
        void onBackKey();
        void onChangeBook(ExitAppRecBookDialog dialog);
    }
}
