package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

import java.util.ArrayList;

/**
 * The plain reading menu (html/chm reader): a top bar with back (id 1), bookmark (id 4, with
 * the bar's bottom as y) and eye protection (id 5), and a bottom row of the items given to
 * {@link #setMenus(ArrayList)}. Taps go to {@link ListenerMenuBar#onMenuBar} with this window's
 * id, the item id and the tap position.
 */
public class WindowMenu_Bar extends WindowBase {

    /** Lets the owner show or hide the red point of a menu item when the bar opens. */
    public interface IRedPointListener {
        void onViewShow(int id, View redPoint);
    }

    public static final int ID_BACK = 1;
    public static final int ID_BOOKMARK_ADD = 3;
    public static final int ID_BOOKMARK = 4;
    public static final int ID_PROTECT_EYES = 5;

    private ArrayList<MenuItem> mMenus = new ArrayList<>();
    private ListenerMenuBar mListenerMenuBar;
    private IRedPointListener mRedPointListener;
    private IWindowMenu mWindowMenu;
    private LinearLayout mTopBar;
    private ImageView mEyeView;
    private int mBarPadding;

    public WindowMenu_Bar(Context context) {
        super(context);
    }

    public WindowMenu_Bar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowMenu_Bar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMenus(ArrayList<MenuItem> menus) {
        mMenus = menus == null ? new ArrayList<MenuItem>() : menus;
    }

    public void setListenerMenuBar(ListenerMenuBar listener) {
        mListenerMenuBar = listener;
    }

    /** Clicks on the items of the bottom bar go here once set (the top bar's icons stay with the ListenerMenuBar). */
    public void setIWindowMenu(IWindowMenu windowMenu) {
        mWindowMenu = windowMenu;
    }

    /**
     * The bar of this window has no pack-order (batch buy) button, so nothing is left to hide; the
     * readers that offer no pack order call this all the same.
     */
    public void GonePackOrder() {
    }

    /** As GonePackOrder: the bar has no listen (TTS) button to hide. */
    public void goneTTS() {
    }

    public void setIRedPointListener(IRedPointListener listener) {
        mRedPointListener = listener;
    }

    /** Extra top padding (status bar height) for the top bar. */
    public void setBarPadding(int padding) {
        mBarPadding = padding;
        if (mTopBar != null) {
            mTopBar.setPadding(mTopBar.getPaddingLeft(), padding, mTopBar.getPaddingRight(), mTopBar.getPaddingBottom());
        }
    }

    @Override
    public void build(int style) {
        super.build(style);
        enableAnimation();
        Context context = getContext();
        boolean night = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        int bg = night ? 0xFF1F1F1F : 0xFFFFFFFF;
        int textColor = night ? 0xFF8A8A8A : 0xFF222222;
        int pad = Util.dipToPixel(context, 12);

        mTopBar = new LinearLayout(context);
        mTopBar.setOrientation(LinearLayout.HORIZONTAL);
        mTopBar.setGravity(Gravity.CENTER_VERTICAL);
        mTopBar.setBackgroundColor(bg);
        mTopBar.setPadding(pad, mBarPadding, pad, 0);
        mTopBar.setMinimumHeight(Util.dipToPixel(context, 48) + mBarPadding);
        ImageView back = icon(context, R.drawable.abc_ic_ab_back_material, ID_BACK);
        mTopBar.addView(back);
        View space = new View(context);
        mTopBar.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
        mEyeView = icon(context, eyeIcon(), ID_PROTECT_EYES);
        mTopBar.addView(mEyeView);
        ImageView mark = icon(context, R.drawable.bookmarks_empty_icon, ID_BOOKMARK);
        mTopBar.addView(mark);
        addTitleBar(mTopBar);

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setBackgroundColor(bg);
        bottom.setPadding(0, pad / 2, 0, pad / 2);
        for (final MenuItem item : mMenus) {
            if (item == null || item.mVISIBLE != VISIBLE) {
                continue;
            }
            LinearLayout cell = menuCell(context, item, night, textColor, mRedPointListener);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mWindowMenu != null) {
                        mWindowMenu.onClickItem(item, v);
                    } else {
                        dispatch(item.mId, v);
                    }
                }
            });
            bottom.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        addButtom(bottom);
    }

    /**
     * A menu item's cell: its icon (the night one at night, where it has one), its name and a
     * hidden red point, which is handed to the listener.
     */
    static LinearLayout menuCell(Context context, MenuItem item, boolean night, int textColor, IRedPointListener listener) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        ImageView image = new ImageView(context);
        image.setImageResource(night && item.mImageIdNight != 0 ? item.mImageIdNight : item.mImageId);
        cell.addView(image);
        TextView name = new TextView(context);
        name.setText(item.mName);
        name.setTextColor(textColor);
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        cell.addView(name);
        View redPoint = new View(context);
        redPoint.setVisibility(GONE);
        redPoint.setBackgroundColor(0xFFE8554D);
        int dot = Util.dipToPixel(context, 5);
        cell.addView(redPoint, new LinearLayout.LayoutParams(dot, dot));
        if (listener != null) {
            listener.onViewShow(item.mId, redPoint);
        }
        return cell;
    }

    private ImageView icon(Context context, int res, final int id) {
        ImageView view = new ImageView(context);
        view.setImageResource(res);
        int p = Util.dipToPixel(context, 10);
        view.setPadding(p, p, p, p);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatch(id, v);
            }
        });
        return view;
    }

    private void dispatch(int id, View v) {
        if (mListenerMenuBar == null) {
            return;
        }
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        // y is the bottom of the tapped view, where pop-ups (bookmarks) open.
        mListenerMenuBar.onMenuBar(getId(), id, loc[0], loc[1] + v.getHeight());
    }

    private static int eyeIcon() {
        return ConfigMgr.getInstance().getReadConfig().mProtectEyes ? R.drawable.menu_eyes_icon2 : R.drawable.menu_eyes_icon1;
    }

    /** Shows the eye-protection icon for the current setting. */
    public void refreshEyeProtectImage() {
        if (mEyeView != null) {
            mEyeView.setImageResource(eyeIcon());
        }
    }

    /** Re-applies the top padding after the window insets changed. */
    public void fixProtectEyePosition() {
        setBarPadding(mBarPadding);
    }

    @Override
    public boolean contains(float x, float y) {
        return super.contains(x, y);
    }
}
