package com.torbedor.iReader.app.ui;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.vellelor.iReaderFree.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The fixed menus of the app (reading bar, html and comic reading bars, local file sort, pop-up
 * menus) and the heights of the bars around the screen.
 *
 * The item ids are what the listeners switch on:
 * reading bar: 5 directory, 3 brightness, 6 progress, 14 night/day, 7 font size and theme,
 * 9 listen, 1 settings (html reader: 9 screen direction);
 * html reader: 10 start page, 11 back, 12 next chapter, 13 zoom;
 * comic reader: 1 directory, 4 more, 14 night/day, 15 danmaku;
 * local sort: 1 name, 2 size, 3 time; local book pop-up: 1 import, 2 rename, 3 delete;
 * message pop-up: 3 delete.
 */
public final class IMenu {

    /**
     * Ids are unique only within one menu: 1 is both settings and comic directory, and 9 is both
     * listen and screen direction. A listener has to know which menu it serves.
     */
    public static final int ID_SETTING = 1;
    public static final int ID_BRIGHT = 3;
    public static final int ID_MORE = 4;
    public static final int ID_DIRECTORY = 5;
    public static final int ID_PROGRESS = 6;
    public static final int ID_MORE_SETTING = 7;
    public static final int ID_LISTEN = 9;
    public static final int ID_SCREEN_DIRECTION = 9;
    public static final int ID_HTML_HOME = 10;
    public static final int ID_HTML_BACK = 11;
    public static final int ID_HTML_NEXT = 12;
    public static final int ID_HTML_ZOOM = 13;
    public static final int ID_NIGHT = 14;
    public static final int ID_DANMAKU = 15;
    public static final int ID_CARTOON_DIRECTORY = 1;
    public static final int ID_SHARE = 19;

    /**
     * Sort ids and local book ids both use 1 to 3; they belong to separate menus.
     */
    public static final int ID_SORT_NAME = 1;
    public static final int ID_SORT_SIZE = 2;
    public static final int ID_SORT_TIME = 3;

    public static final int ID_IMPORT = 1;
    public static final int ID_RENAME = 2;
    public static final int ID_DELETE = 3;

    /** Height of the status bar above the menus (set on the first screen), in pixels. */
    public static int MENU_HEAD_HEI;
    /** Height of the navigation bar below the menus, in pixels. */
    public static int MENU_FOOT_HEI;

    private IMenu() {
    }

    /**
     * What to subtract from a raw (screen) y to get the y inside the window: the status bar's
     * height when the window starts below it. From KitKat on the screens draw under a
     * translucent status bar, so nothing is subtracted.
     */
    public static int getDetaStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return 0;
        }
        return MENU_HEAD_HEI;
    }

    /**
     * The bottom bar of the reader: directory, brightness, progress, night/day, font size and
     * theme, listen, settings. WindowReadMenu takes the item at index 1 for brightness.
     */
    public static ArrayList<MenuItem> initReadMenu() {
        // Order is position: WindowReadMenu reads index 1 as brightness, so inserting before it
        // moves that.
        ArrayList<MenuItem> list = new ArrayList<MenuItem>();
        list.add(new MenuItem(APP.getString(R.string.menu_directory), ID_DIRECTORY,
                R.drawable.icon_read_item_directory));
        list.add(new MenuItem(APP.getString(R.string.menu_bright), ID_BRIGHT,
                R.drawable.icon_read_item_bright));
        list.add(new MenuItem(APP.getString(R.string.menu_progress), ID_PROGRESS,
                R.drawable.icon_read_item_progress));
        list.add(new MenuItem(APP.getString(R.string.menu_setting_read_mode_night), ID_NIGHT,
                R.drawable.icon_read_item_night));
        list.add(new MenuItem(APP.getString(R.string.menu_font_theme), ID_MORE_SETTING,
                R.drawable.icon_read_item_font));
        list.add(new MenuItem(APP.getString(R.string.menu_listen), ID_LISTEN,
                R.drawable.ic_tts_read_listen));
        list.add(new MenuItem(APP.getString(R.string.setting), ID_SETTING,
                R.drawable.icon_read_item_setting));
        return list;
    }

    /** The bar of the html (chm) reader. */
    public static ArrayList<MenuItem> initReadHTMLMenu() {
        ArrayList<MenuItem> list = new ArrayList<MenuItem>();
        list.add(new MenuItem(APP.getString(R.string.menu_directory), ID_DIRECTORY,
                R.drawable.icon_read_item_directory));
        list.add(new MenuItem(APP.getString(R.string.menu_html_home), ID_HTML_HOME,
                R.drawable.icon_read_item_home));
        list.add(new MenuItem(APP.getString(R.string.menu_html_back), ID_HTML_BACK,
                R.drawable.icon_read_item_back));
        list.add(new MenuItem(APP.getString(R.string.menu_html_next), ID_HTML_NEXT,
                R.drawable.icon_read_item_next));
        list.add(new MenuItem(APP.getString(R.string.menu_html_zoom), ID_HTML_ZOOM,
                R.drawable.icon_read_item_zoom));
        list.add(new MenuItem(APP.getString(R.string.menu_bright), ID_BRIGHT,
                R.drawable.icon_read_item_bright));
        // Carries 9, the same id as listen in the plain reading bar.
        list.add(new MenuItem(APP.getString(R.string.read_menu_screen_hori), ID_SCREEN_DIRECTION,
                R.drawable.icon_read_menu_hori_unvip));
        // Settings here carries 7 (font and theme), not ID_SETTING.
        list.add(new MenuItem(APP.getString(R.string.setting), ID_MORE_SETTING,
                R.drawable.icon_read_item_setting));
        return list;
    }

    /** The bar of the comic reader. */
    public static ArrayList<MenuItem> initCartoonReadMenu() {
        ArrayList<MenuItem> list = new ArrayList<MenuItem>();
        list.add(new MenuItem(APP.getString(R.string.menu_directory), ID_CARTOON_DIRECTORY,
                R.drawable.icon_read_item_directory));
        list.add(new MenuItem(APP.getString(R.string.menu_setting_cartoon_danmu_close), ID_DANMAKU,
                R.drawable.icon_read_item_danmu));
        list.add(new MenuItem(APP.getString(R.string.menu_setting_read_mode_night), ID_NIGHT,
                R.drawable.icon_read_item_night));
        // Settings in the comic bar carries ID_MORE (4).
        list.add(new MenuItem(APP.getString(R.string.setting), ID_MORE,
                R.drawable.icon_read_item_setting));
        return list;
    }

    /** The sort menu of the local file lists. */
    public static ArrayList<MenuItem> initLoaclMenu() {
        ArrayList<MenuItem> list = new ArrayList<MenuItem>();
        // Icon 0 means the item has no icon.
        list.add(new MenuItem(APP.getString(R.string.menu_sort_name), ID_SORT_NAME, 0));
        list.add(new MenuItem(APP.getString(R.string.menu_sort_size), ID_SORT_SIZE, 0));
        list.add(new MenuItem(APP.getString(R.string.menu_sort_time), ID_SORT_TIME, 0));
        return list;
    }

    /**
     * The pop-up of a local book: import (only while it is not imported yet), rename, delete.
     *
     * @param imported whether the book is already on the shelf
     */
    public static ArrayList<MenuItem> initLocalBookMenu(boolean imported) {
        ArrayList<MenuItem> list = new ArrayList<MenuItem>();
        // Import is present only while not imported, so rename and delete shift by one. Listeners
        // should switch on the id, not the position.
        if (!imported) {
            list.add(new MenuItem(APP.getString(R.string.menu_import), ID_IMPORT, 0));
        }
        list.add(new MenuItem(APP.getString(R.string.menu_rename), ID_RENAME, 0));
        list.add(new MenuItem(APP.getString(R.string.menu_delete), ID_DELETE, 0));
        return list;
    }

    /** The pop-up of a message: delete. */
    public static ArrayList<MenuItem> initMessageMenu() {
        ArrayList<MenuItem> list = new ArrayList<MenuItem>();
        list.add(new MenuItem(APP.getString(R.string.menu_delete), ID_DELETE, 0));
        return list;
    }

    /**
     * The text with the count put in (the text's first %d or %s), the count highlighted; without
     * a place for it the count follows the text.
     */
    public static Spanned file2ShelfHTML(String text, int count) {
        // num holds only the tag and the digits of an int, no '$' or '\\', so replaceFirst takes
        // it literally.
        String num = "<font color=\"#e8554d\">" + count + "</font>";
        String html;
        // With no text the result is just the highlighted number.
        if (text == null) {
            html = num;
        } else if (text.contains("%d") || text.contains("%s")) {
            html = text.replaceFirst("%[ds]", num);
        } else if (text.contains("%1$d") || text.contains("%1$s")) {
            html = text.replaceFirst("%1\\$[ds]", num);
        } else {
            // With no placeholder, count 5 gives "text 5" with the 5 highlighted.
            html = String.format(Locale.US, "%s %s", text, num);
        }
        // From N the flags overload is used; older versions only have the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
