package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.ListenerSite;
import com.torbedor.iReader.ui.window.WindowControl;

import java.util.ArrayList;

/**
 * The reading page's "more" menu, opened from the top bar: a list under the bar's right end with
 * the book's entries (circle, ideas shown or hidden, bookmark, book detail, update notify,
 * settings, share, error report, reward, chapter review). A tap on an entry tells the item
 * listener, then hands the entry's id to the menu-bar listener, which does the work and closes
 * the menu; a tap outside the list closes it.
 */
public class MoreMenu {

    /** The id the menu is shown under in the window control. */
    public static final int WINDOW_ID = 900000009;

    // Entry ids, as BookMenuBarListener handles them.
    static final int ID_ADD_MARK = 3;
    static final int ID_CIRCLE = 8;
    static final int ID_ERROR_REPORT = 10;
    static final int ID_REWARD = 12;
    static final int ID_HIDE_IDEA = 14;
    static final int ID_SHOW_IDEA = 15;
    static final int ID_DELETE_MARK = 16;
    static final int ID_BOOK_DETAIL = 17;
    static final int ID_UPDATE_NOTIFY = 21;
    static final int ID_SETTINGS = 22;
    static final int ID_SHARE = 23;
    static final int ID_REVIEW = 40;

    private static final String KEY_CIRCLE_COUNT = "circle_recent_count";

    private final BaseBook mBook;
    private ListenerSite mItemClickListener;

    public MoreMenu(BaseBook book) {
        mBook = book;
    }

    /** New posts in the book's circle since the circle was last opened (a red dot when above 0). */
    public static int getCircleCount(int bookId) {
        // The key is per book, e.g. "circle_recent_count123" for book 123. A book never stored
        // reads 0, which means no dot.
        return SPHelper.getInstance().getInt(KEY_CIRCLE_COUNT + bookId, 0);
    }

    public void setOnMenuItemClickListener(ListenerSite listener) {
        mItemClickListener = listener;
    }

    /**
     * @param canNotify     whether the book can take update notifications (a serial store book)
     * @param notifyOn      whether they are on
     * @param canShare      whether the share entry shows
     * @param showCircle    whether the circle and the idea switch show (the circle config is open)
     * @param top           where the list starts: the bottom of the top bar
     * @param maxHeight     the list's height at most, scrolling beyond it
     * @param hasBookMark   whether the current page holds a bookmark (delete instead of add)
     * @param canReview     whether the chapter review entry shows
     */
    public void show(Activity activity, WindowControl control, ListenerMenuBar listener, boolean canNotify,
                     boolean notifyOn, boolean canShare, boolean showCircle, int top, int maxHeight,
                     boolean hasBookMark, boolean canReview) {
        if (activity == null || control == null) {
            return;
        }
        ArrayList<MenuItem> items = new ArrayList<>();
        // A book with no book item counts as id 0, not a store book. Then only the idea switch,
        // bookmark, notify and settings entries can show.
        int bookId = mBook == null || mBook.getBookItem() == null ? 0 : mBook.getBookItem().mBookID;
        boolean storeBook = bookId > 0;
        // Entries appear in the order they are added here.
        if (showCircle && storeBook) {
            items.add(new MenuItem(APP.getString(R.string.read_more_circle), ID_CIRCLE, 0));
        }
        if (showCircle) {
            boolean ideasOn = SPHelper.getInstance().isIdeaSwitchOn();
            // The entry offers the opposite of the current state: "hide" while ideas are on,
            // "show" while they are off.
            items.add(new MenuItem(APP.getString(ideasOn ? R.string.read_more_hide_idea : R.string.read_more_show_idea),
                    ideasOn ? ID_HIDE_IDEA : ID_SHOW_IDEA, 0));
        }
        // Likewise "delete" when the page holds a bookmark and "add" otherwise, each with its own
        // id.
        items.add(new MenuItem(APP.getString(hasBookMark ? R.string.read_more_delete_mark : R.string.read_more_add_mark),
                hasBookMark ? ID_DELETE_MARK : ID_ADD_MARK, 0));
        if (storeBook) {
            items.add(new MenuItem(APP.getString(R.string.read_more_book_detail), ID_BOOK_DETAIL, 0));
        }
        if (canNotify) {
            items.add(new MenuItem(APP.getString(notifyOn ? R.string.read_more_notify_off : R.string.read_more_notify_on),
                    ID_UPDATE_NOTIFY, 0));
        }
        items.add(new MenuItem(APP.getString(R.string.read_more_settings), ID_SETTINGS, 0));
        if (canShare && storeBook) {
            items.add(new MenuItem(APP.getString(R.string.read_more_share), ID_SHARE, 0));
        }
        if (storeBook) {
            items.add(new MenuItem(APP.getString(R.string.read_more_error_report), ID_ERROR_REPORT, 0));
            items.add(new MenuItem(APP.getString(R.string.read_more_reward), ID_REWARD, 0));
        }
        if (canReview && storeBook) {
            items.add(new MenuItem(APP.getString(R.string.read_more_review), ID_REVIEW, 0));
        }
        // The window control knows this menu by the fixed WINDOW_ID.
        control.show(WINDOW_ID, new MoreWindow(activity, items, listener, top, maxHeight));
    }

    /** The list window: entries in a rounded panel at the top right, the rest of the screen clear. */
    private final class MoreWindow extends AbsWindow {

        private final ArrayList<MenuItem> mItems;
        private final ListenerMenuBar mListener;
        private final int mTop;
        private final int mMaxHeight;
        private View mPanel;

        MoreWindow(Context context, ArrayList<MenuItem> items, ListenerMenuBar listener, int top, int maxHeight) {
            super(context);
            mItems = items;
            mListener = listener;
            mTop = top;
            mMaxHeight = maxHeight;
        }

        @Override
        public void build(int style) {
            super.build(style);
            Context context = getContext();
            // Night mode is read once, when the window is built. The colours do not follow a
            // switch made while it is open.
            boolean night = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            int padH = Util.dipToPixel(context, 16);
            int itemHeight = Util.dipToPixel(context, 44);
            for (final MenuItem item : mItems) {
                TextView text = new TextView(context);
                text.setText(item.mName);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                text.setTextColor(night ? 0xFF999999 : 0xFF222222);
                text.setGravity(Gravity.CENTER_VERTICAL);
                text.setPadding(padH, 0, padH, 0);
                text.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(item);
                    }
                });
                list.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            }
            ScrollView scroll = new ScrollView(context);
            scroll.addView(list);
            GradientDrawable background = new GradientDrawable();
            background.setColor(night ? 0xFF2A2A2A : 0xFFFFFFFF);
            background.setCornerRadius(Util.dipToPixel(context, 6));
            scroll.setBackground(background);
            int width = Util.dipToPixel(context, 150);
            // The height fits every entry unless capped; 8 entries at 44dp make 352dp. Above the
            // cap the list scrolls, and a cap of 0 or less means no cap.
            int height = itemHeight * mItems.size();
            if (mMaxHeight > 0 && height > mMaxHeight) {
                height = mMaxHeight;
            }
            LayoutParams params = new LayoutParams(width, height);
            params.addRule(ALIGN_PARENT_TOP);
            params.addRule(ALIGN_PARENT_RIGHT);
            params.topMargin = mTop;
            params.rightMargin = Util.dipToPixel(context, 8);
            mPanel = scroll;
            addView(scroll, params);
        }

        /**
         * Order: the item listener hears first, then the window closes, then the menu-bar listener
         * gets the window id, the entry id and the list's top.
         */
        private void onItemClick(MenuItem item) {
            if (mItemClickListener != null) {
                mItemClickListener.onSite(item);
            }
            close();
            if (mListener != null) {
                mListener.onMenuBar(getId(), item.mId, 0, mTop);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A touch outside the panel closes the menu; the page under it takes nothing.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                close();
            }
            return true;
        }
    }
}
