/*
 * A FrameLayout that turns taps outside the open folder's name strip into an onOutsideTouch
 * callback to a FrameTouchListener. The owner flags the open folder with setFolderShowing. While
 * that flag is set, dispatchTouchEvent checks each ACTION_DOWN against the name-area bounds before
 * any child sees it. onTouchEvent catches downs that no child handled.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

import app.lifecycle.FrameTouchListener;

public class BookShelfFrameLayout extends FrameLayout {
    private FrameTouchListener touchListener;
    private boolean folderShowing = false;

    public BookShelfFrameLayout(Context context) {
        super(context);
    }

    public BookShelfFrameLayout(Context context, AttributeSet set) {
        super(context, set);
    }

    public BookShelfFrameLayout(Context context, AttributeSet set, int i) {
        super(context, set, i);
    }

    public boolean getFolderShowing() {
        return folderShowing;
    }

    public void setFolderShowing(boolean folderShowing) {
        this.folderShowing = folderShowing;
    }

    public void setTouchListener(FrameTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is inspected; moves and ups always pass through unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (folderShowing) {
                float x = ev.getX();
                float y = ev.getY();
                int folderLlTop = findViewById(R.id.bookshelf_folder_ll).getTop();
                View folderNameLl = findViewById(R.id.ll_folder_name);
                int folderNameHeight = folderNameLl.getHeight();
                int left = folderNameLl.getLeft();
                int right = folderNameLl.getRight();
                // 点击是否落在文件夹名称区域内
                int top = folderLlTop + Util.dipToPixel2(6);
                boolean t = x >= left && x <= right && y > top && y <= (top + folderNameHeight);
                // A down outside the band is consumed only when a listener exists; without one it
                // reaches the children as usual.
                if (!t) {
                    if (touchListener != null) {
                        touchListener.onOutsideTouch(this);
                        // 消费按下事件
                        return true;
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for the down even with no listener, so this layout receives the rest of
        // that gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (touchListener != null) {
                touchListener.onOutsideTouch(this);
            }
            // 消费按下事件
            return true;
        }
        return super.onTouchEvent(event);
    }
}
