/*
 * A bottom-anchored dialog that recommends one book when the user leaves the app. Its views are
 * built in the constructor, so bindItem can fill them before show. show places the window at the
 * bottom at full width, sets GlobalFieldRely.isShowingGlobalDialog and records a popup event.
 * Clicks on the cover, the description or the action button all dismiss the dialog and open the
 * same read URL. The change-book tap and the back key go to a Callback2 instead, and the dialog
 * stays open until the callback acts.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.QuitAppRecommend;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.ui.view.BookCornersView;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

/**
 * 书架退出 推荐书籍对话框
 */

public class ExitAppRecBookDialog extends AlertDialog {
    private Activity activity;
    private Callback2 callback;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            // A rapid repeat click is only tracked and otherwise ignored.
            if (Util.inQuickClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // The global flag is cleared on every handled click, including change-book, which
            // leaves the dialog open.
            GlobalFieldRely.isShowingGlobalDialog = false;
            if (v == coverClickLayout) {
                dismiss();
                BookOpener.openReadUrl(recItem.url, null);
                trackClick("书封");
            } else if (v == contentText) {
                dismiss();
                BookOpener.openReadUrl(recItem.url, null);
                trackClick("书籍简介");
            } else if (v == actionButton) {
                dismiss();
                BookOpener.openReadUrl(recItem.url, null);
                trackClick("赚金币按钮");
            } else if (v == changeBookLayout) {
                if (callback != null) {
                    callback.onChangeBook(ExitAppRecBookDialog.this);
                }
                trackClick("换一换");
            } else if (v == closeButton) {
                dismiss();
                trackClick("关闭1");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        }
    };
    private NightShadowLinearLayout contentView;
    private ImageView closeButton;
    private TextView titleText;
    private BookCornersView bookCoverView;
    private RelativeLayout coverClickLayout;
    private TextView bookNameText;
    private TextView authorText;
    private TextView ratingText;
    private TextView contentText;
    private TextView actionButton;
    private LinearLayout changeBookLayout;
    /**
     * Stays null until bindItem receives a non-null item. The tracking methods then omit item_id.
     */
    private QuitAppRecommend.RecommendBook recItem;

    /**
     * The views are created here, not in onCreate, so setChangeBookVisible and bindItem already
     * find their targets before show.
     */
    public ExitAppRecBookDialog(@NonNull Activity activity) {
        super(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        contentView = (NightShadowLinearLayout) View.inflate(activity, R.layout.exit_app_rec_book_dialog_layout, null);
        contentView.setCorners(Util.dipToPixel(APP.getResources(), 10), 3);

        closeButton = contentView.findViewById(R.id.exit_app_rec_book_dialog_back);
        titleText = contentView.findViewById(R.id.exit_app_rec_book_dialog_title);
        coverClickLayout = contentView.findViewById(R.id.exit_app_rec_book_dialog_bookCover_click_layout);
        LinearLayout coverLayout = contentView.findViewById(R.id.exit_app_rec_book_dialog_bookCover_layout);
        // The cover view is created in code at 51x68dp with rounded corners. The same instance
        // goes into bookCoverView for bindItem.
        BookCornersView bookCoverView = new BookCornersView(activity);
        LinearLayout.LayoutParams cvLp = new LinearLayout.LayoutParams(Util.dipToPixel2(51), Util.dipToPixel2(68));
        bookCoverView.setCorners(Util.dipToPixel2(6), 15);
        coverLayout.addView(bookCoverView, cvLp);
        this.bookCoverView = bookCoverView;

        bookNameText = contentView.findViewById(R.id.exit_app_rec_book_dialog_bookName);
        authorText = contentView.findViewById(R.id.exit_app_rec_book_dialog_author);
        ratingText = contentView.findViewById(R.id.exit_app_rec_book_dialog_bookRating);
        contentText = contentView.findViewById(R.id.exit_app_rec_book_dialog_content);
        actionButton = contentView.findViewById(R.id.exit_app_rec_book_dialog_button);
        changeBookLayout = contentView.findViewById(R.id.exit_app_rec_book_dialog_change_book);
        closeButton.setOnClickListener(clickListener);
        changeBookLayout.setOnClickListener(clickListener);
        coverClickLayout.setOnClickListener(clickListener);
        contentText.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);

        // Runs on cancel, such as a tap outside the window. It clears the global flag as a close
        // click does, under a separate button label.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                GlobalFieldRely.isShowingGlobalDialog = false;
                trackClick("关闭2");
            }
        });
    }

    /**
     * Sends a click_Window event with the pressed area in button. Any JSON or tracking exception
     * is printed and swallowed, so tracking never breaks the click.
     */
    public void trackClick(String content) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("block", "弹窗");
            jo.put("position", "退出app拦截弹窗");
            jo.put("content", "退出app拦截弹窗");
            jo.put("button", content);
            if (recItem != null) {
                jo.put("item_id", recItem.bookId);
            }
            MineRely.sensorsTrack("click_Window", jo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fields as trackClick, minus button, sent as popup_Window.
     */
    public void trackPopup() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("block", "弹窗");
            jo.put("position", "退出app拦截弹窗");
            jo.put("content", "退出app拦截弹窗");
            if (recItem != null) {
                jo.put("item_id", recItem.bookId);
            }
            MineRely.sensorsTrack("popup_Window", jo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setChangeBookVisible(boolean show) {
        if (changeBookLayout != null) {
            // INVISIBLE keeps the row's space, so the layout does not shift when change-book is
            // hidden.
            changeBookLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    public void bindItem(QuitAppRecommend.RecommendBook item) {
        // A null item is ignored and the previously bound book stays shown.
        if (item == null) {
            return;
        }
        recItem = item;
        bookCoverView.loadImage(item.picUrl);
        bookNameText.setText(item.bookName);
        authorText.setText(item.tags);
        ratingText.setText(item.bookRating);
        contentText.setText(item.description);
        if (item.rewardRule != null) {
            titleText.setText("好书不容错过");
            // 奖励类型为 1 时是金币，否则金额以分为单位
            if (item.rewardRule.rewardType == 1) {
                actionButton.setText("读书赚" + item.rewardRule.rewardNum + "金币");
            } else {
                // For rewardNum 150 the float division gives 1.5, so the button reads 读书赚1.5元;
                // with rewardType 1 and rewardNum 50 it reads 读书赚50金币.
                actionButton.setText("读书赚" + item.rewardRule.rewardNum / 100.f + "元");
            }
        } else {
            titleText.setText("读书赚金币");
            actionButton.setText("去阅读");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        setCanceledOnTouchOutside(true);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is consumed even when no callback is set, so back never dismisses
                // the dialog by itself.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (callback != null) {
                        callback.onBackPressed();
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
            // Window attributes are changed after super.show(), so the bottom gravity, full width
            // and animation apply to the window just shown.
            super.show();
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.animation_default_dialog_buttom);
            // The flag and the popup event are set only if every earlier step succeeded. Any
            // exception is logged and reported through throwCustomCrash instead of being thrown.
            GlobalFieldRely.isShowingGlobalDialog = true;

            trackPopup();
        } catch (Exception e) {
            LOG.e(e);
            PluginRely.throwCustomCrash("DJ_CRASH_ExitAppRecBookDialog", e);
        }
    }

    /**
     * onChangeBook runs on the change-book tap with the dialog still open, and onBackPressed runs
     * on the back key, which the dialog consumes.
     */
    public interface Callback2 {
        void onChangeBook(ExitAppRecBookDialog dialog);

        void onBackPressed();
    }
}
