package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.WindowControl;

/**
 * The "more" menu of the comic reader's top bar: bookmark, book circle (with a red dot while it
 * has new posts), update notice, share, reward, gift, download and report. A picked item closes
 * the menu and goes to the reader's menu-bar listener under the id of the menu window on top.
 */
public class ReadMoreMenu {

    public static final int ID_BOOKMARK = 3;
    public static final int ID_CIRCLE = 8;
    public static final int ID_REWARD = 12;
    public static final int ID_UPDATE_NOTIFY = 21;
    public static final int ID_REPORT = 22;
    public static final int ID_SHARE = 23;
    public static final int ID_DOWNLOAD = 34;
    public static final int ID_GIFT = 38;

    private final int bookId;
    private PopupWindow popupWindow;

    public ReadMoreMenu(int bookId) {
        this.bookId = bookId;
    }

    /** New posts of the book's circle since it was last opened (the circle entry clears it). */
    public static int getRedPointCount(int bookId) {
        return SPHelper.getInstance().getInt("circle_recent_count" + bookId, 0);
    }

    /**
     * @param isFree       the current page is free: only then is it kept as the share picture
     * @param notifyOn     update notices are on for the book
     * @param hasBookMark  the current page already holds a bookmark (the bookmark entry is left out)
     * @param grayPage     the menu is drawn in grey (mourning mode)
     * @param marginTop    distance of the menu from the top of the screen
     * @param width        menu width in pixels
     * @param pagePicture  the current page, for sharing; may be null
     * @param hasGiftBox   the gift entry is offered
     */
    public void showMoreMenu(Activity activity, WindowControl control, final ListenerMenuBar listener,
                             boolean isFree, boolean notifyOn, boolean hasBookMark, boolean grayPage,
                             int marginTop, int width, Bitmap pagePicture, boolean hasGiftBox) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (isFree && pagePicture != null) {
            BitmapUtil.saveBitmap(pagePicture, CartoonUtil.getShareCartoonPicPath(String.valueOf(bookId)));
        }
        AbsWindow menuWindow = control == null ? null : control.getMenuWindows();
        final int windowId = menuWindow == null ? 0 : menuWindow.getId();
        boolean night = PluginRely.getEnableNight();

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        int padV = Util.dipToPixel2(6);
        content.setPadding(0, padV, 0, padV);
        content.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(8), night ? 0xFF333333 : 0xFFFFFFFF));
        if (!hasBookMark) {
            addItem(content, ID_BOOKMARK, "添加书签", false, night, windowId, listener);
        }
        addItem(content, ID_CIRCLE, "书圈", getRedPointCount(bookId) > 0, night, windowId, listener);
        addItem(content, ID_UPDATE_NOTIFY, notifyOn ? "关闭更新提醒" : "开启更新提醒", false, night, windowId, listener);
        addItem(content, ID_SHARE, "分享", false, night, windowId, listener);
        addItem(content, ID_REWARD, "打赏", false, night, windowId, listener);
        if (hasGiftBox) {
            addItem(content, ID_GIFT, "送礼物", false, night, windowId, listener);
        }
        addItem(content, ID_DOWNLOAD, "下载", false, night, windowId, listener);
        addItem(content, ID_REPORT, "举报", false, night, windowId, listener);
        if (grayPage) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0f);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            content.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }

        popupWindow = new PopupWindow(content, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        View decor = activity.getWindow().getDecorView();
        popupWindow.showAtLocation(decor, Gravity.TOP | Gravity.END, Util.dipToPixel2(8), marginTop);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    private void addItem(LinearLayout content, final int id, String text, boolean redPoint, boolean night,
                         final int windowId, final ListenerMenuBar listener) {
        FrameLayout item = new FrameLayout(content.getContext());
        TextView textView = new TextView(content.getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setTextColor(night ? 0xFF8D8D8D : 0xFF222222);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(text);
        int padH = Util.dipToPixel2(16);
        textView.setPadding(padH, 0, padH, 0);
        item.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(44)));
        if (redPoint) {
            View dot = new View(content.getContext());
            int size = Util.dipToPixel2(6);
            dot.setBackground(Util.getShapeRoundBg(0, 0, size / 2f, 0xFFE8554D));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL);
            lp.rightMargin = padH;
            item.addView(dot, lp);
        }
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onMenuBar(windowId, id, 0, 0);
                }
            }
        });
        content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
