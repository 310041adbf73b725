/*
 * Static constants and helpers for the bookshelf UI: SQL strings over the shelfitem, booklist,
 * book_ext and dramaitem tables, touch and distance checks, view removal, and a cached A/B config
 * string. Most members are stateless and can be called in any order. The exceptions are the static
 * fields abTestConfig, shelfEnabled and returnReady, which are shared by every caller. Class
 * initialization reads APP.getAppContext() for UPDATE_RESULT_KEY and TOUCH_SLOP, so the app
 * context must be ready before the class is first touched.
 */
package com.torbedor.iReader.bookshelf.ui;

import com.vellelor.iReaderFree.R;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.torbedor.iReader.ad.help.VideoBookShelfMgr;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;

public class BookSHUtil {

    /**
     * SHELF_TYPE_DEFAULT and SHELF_TYPE_BOOK share the value 1, so comparisons against either
     * match the same rows.
     */
    public static final int SHELF_TYPE_DEFAULT = 1;
    public static final int SHELF_TYPE_DRAMA = 17;
    public static final int SHELF_TYPE_BOOK = 1;
    public static final int SHELF_TYPE_FOLDER = 16;
    public static final String SORT_KEY_CURRENT = "currentSort";
    /**
     * The key joins the update-version value and the package name, so a different version or
     * package gives a different key.
     */
    public static final String UPDATE_RESULT_KEY = "update_result" + Device.APP_UPDATE_VERSION + APP.getAppContext().getPackageName();
    private static String abTestConfig;

    /**
     * 书架 主书架 所有条目
     */
    public static final String SQL_SHELF_ITEMS = "select * from shelfitem"
                    + " where shelfItemType <> 3 and "
                    + "shelfItemType <> 4 and shelfItemOrder <> 100000000" +
                    " order by shelfItemOrder";

    /**
     * 短剧条目
     */
    public static final String SQL_DRAMA_ITEMS = "select * from dramaitem where shelfItemType == 7 or shelfItemType == 5 order by shelfItemOrder";

    /**
     * 书架条目关联书籍表，按书架顺序排序
     */
    public static final String SQL_SHELF_BOOKLIST_JOIN = "select * from shelfitem x "
            + " left join booklist y "
            + " on x.shelfItemId=y.id left join book_ext z "
            + " on y.id= z.book_list_id"
            + " where shelfItemType <> 3"
            + " and shelfItemType <> 4"
            + " and shelfItemType <> 6"
            + " and shelfItemOrder"
            + " order by shelfItemOrder";
    /**
     * 文件夹内条目关联书籍表，按文件夹内顺序排序
     */
    public static final String SQL_FOLDER_ITEMS_JOIN = "select * from shelfitem x "
            + " left join booklist y "
            + " on x.shelfItemId= y.id left join book_ext z "
            + " on y.id= z.book_list_id"
            + " where shelfItemType = 3"
            + " and shelfItemType <> 4"
            + " and shelfItemOrder <> 100000000"
            + " order by shelfItemOrderInFolder";
    /**
     * 指定分类的文件夹内条目
     */
    public static final String SQL_FOLDER_BY_CLASS = "select * from shelfitem x "
            + " left join booklist y "
            + " on x.shelfItemId= y.id left join book_ext z "
            + " on y.id= z.book_list_id"
            + " where shelfItemType = 3"
            + " and shelfItemType = 3"
            + " and shelfItemOrder <> 100000000"
            + " and shelfItemClass=?"
            + " order by shelfItemOrderInFolder";
    /**
     * shelfItemType 为 1 的所有条目，按书架顺序排序
     */
    public static final String SQL_BOOK_FOLDERS = "select * from shelfitem where shelfItemType == " + SHELF_TYPE_BOOK + " order by shelfItemOrder";

    /**
     * Shared prefix of the sort queries. sortpinyin takes booklist.ext_txt3 for type-1 rows and
     * shelfitem.item_ext_txt1 for type-2 rows, so both kinds sort on one column.
     */
    private static final String SQL_SORT_BASE =
            " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  " +
            "case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  " +
            "from  " +
            "(select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  " +
            "left join booklist b  " +
            "on shelfItemId == id";
    /////////////////////////////查找书架书籍文件夹的SQL语句//////////////////////////////////////
    /**
     * 按拼音排序
     */
    public static final String SQL_SORT_BY_PINYIN =
            " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  " +
            "case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  " +
            "from  " +
            "(select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  " +
            "left join booklist b  " +
            "on shelfItemId == id order by  sortpinyin ";
    /**
     * 按 shelfItemType 从高到低，其次按拼音排序
     */
    public static final String SQL_SORT_BY_TYPE_PINYIN = SQL_SORT_BASE + " order by shelfItemType desc  ,  sortpinyin ";
    /**
     * 按最后阅读时间倒序，其次按拼音排序
     */
    public static final String SQL_SORT_BY_TIME = " select shelfItemId , shelfItemType , shelfItemClass , id ,  " +
            "case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin , " +
            "case when shelfItemType = 1 then  b.readlasttime else ( select readlasttime from booklist where class = shelfItemClass order by readlasttime desc  " +
            "limit 1 offset 0 ) end as time  " +
            "from  " +
            "(select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  " +
            "left join booklist b  " +
            "on shelfItemId == id order by  time desc , sortpinyin";
    /**
     * 没有书籍的文件夹
     */
    public static final String SQL_FOLDER_WITHOUT_BOOK = " select shelfItemId , shelfItemType , shelfItemClass , id , name , ext_txt3 from  " +
            "(select * from shelfitem where shelfItemType == 1 )  a  " +
            "left join booklist b  " +
            "on shelfItemId == id where bookid == 0 order by ext_txt3";
    /**
     * 没有空文件夹的书籍
     */
    public static final String SQL_FILTER_BOOKS = " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  " +
            "case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  " +
            "from  " +
            "(select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  " +
            "left join booklist b  " +
            "on shelfItemId == id where  case when shelfItemType = 1 then bookid != 0 else shelfItemType == 2 end  " +
            "order by  sortpinyin ";
    /**
     * 获得所有文件夹和书籍 没有文件夹中的书
     */
    public static final String SQL_FOLDERS_AND_BOOKS = "select * from shelfitem where shelfItemType == 1 OR shelfItemType == 2";

    ///////////////////////////////查询文件夹内书籍SQL///////////////////////////////
    /**
     * 查询当前文件夹的 在排列后的booklist
     */
    public static final String SQL_BOOKLIST_BY_NAME = "select id , name , ext_txt3 from booklist where class == ?  order by ext_txt3 , readlasttime desc ";
    /**
     * 查询当前文件夹的 在排列后的booklist  根据书籍最后阅读时间
     */
    public static final String SQL_BOOKLIST_BY_READ_TIME = "select id , name , readlasttime from booklist where class == ?  order by readlasttime desc  , ext_txt3";
    /**
     * 查询当前文件夹内的没有书的BookList
     */
    public static final String SQL_BOOKLIST_NO_BOOK = "select id , name , bookid from booklist where class == ?  and bookid == 0  and type != 13 order by ext_txt3";
    /**
     * 查询当前文件夹内的最后的排列书籍的书BookList
     */
    public static final String SQL_BOOKLIST_BOOKS = "select id , name , bookid from booklist where class == ?  and bookid != 0  order by ext_txt3";
    /**
     * shelfItemType 为 2 的所有条目
     */
    public static final String SQL_SHELF_BOOK_TYPE = "select  * from shelfitem where shelfItemType == 2";
    /**
     * Read once at class load from the app context's ViewConfiguration; later configuration
     * changes do not update it.
     */
    public static final int TOUCH_SLOP = ViewConfiguration.get(APP.getAppContext()).getScaledTouchSlop();
    public static boolean shelfEnabled = true;

    /**
     * Whether a return from the reader may play the close animation and run onReturnFromBook;
     * the shelf arms it on a return that was not ready.
     */
    public static boolean returnReady;

    /**
     * True only for position 0, and only while VideoBookShelfMgr allows the video book.
     */
    public static boolean shouldShowVideoBook(int position) {
        return VideoBookShelfMgr.isShowVideoBookShel() && position == 0;
    }

    /**
     * Each axis is checked separately, not by distance. With TOUCH_SLOP at 16, start (10,10) and
     * end (26,10) gives dx 16 and returns true; end (27,10) gives dx 17 and returns false.
     */
    public static boolean isClickWithinSlop(float startX, float startY, float endX, float endY) {
        if (Math.abs(startX - endX) > TOUCH_SLOP || Math.abs(startY - endY) > TOUCH_SLOP) {
            return false;
        }
        return true;
    }

    /**
     * A null view, or one with no parent, is left as is.
     */
    public static void removeFromParent(View v) {
        if (v == null)
            return;
        ViewGroup parent = (ViewGroup) v.getParent();
        if (null != parent) {
            parent.removeView(v);
        }
    }

    /**
     * The move-to-folder frame was put away: its folder grid lets go of the adapter, which closes
     * the folder cursor it was built on.
     */
    public static void clearFrame(BookShelfFrameLayout frame) {
        if (frame == null) {
            return;
        }
        // Nothing happens unless the grid is an AdapterView backed by a CursorAdapter.
        View grid = frame.findViewById(R.id.floder_only_grid_view);
        if (grid instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> adapterView = (android.widget.AdapterView<?>) grid;
            if (adapterView.getAdapter() instanceof android.widget.CursorAdapter) {
                ((android.widget.CursorAdapter) adapterView.getAdapter()).changeCursor(null);
            }
        }
    }

    /**
     * Posting to the main handler delays the removal until the looper reaches this task, not
     * during the caller's current pass. The view is captured as given and may have been
     * re-parented by then.
     */
    public static void removeViewDelayed(final View view) {
        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                removeFromParent(view);
            }
        });
    }

    /**
     * Euclidean distance; (0,0) to (3,4) gives sqrt(9+16) = 5.
     */
    public static float pointDistance(float x1, float y1, float x2, float y2) {
        float dX = x1 - x2;
        float dY = y1 - y2;
        return (float) Math.sqrt(dX * dX + dY * dY);
    }

    /**
     * 初始化AB测信息
     */
    public static void initAbTestConfig() {
        // Fetches once and caches in abTestConfig. Later calls change nothing unless the stored
        // value is empty. In debug builds, getBookshelfRecommend is called a second time just for
        // the log line.
        if ( TextUtils.isEmpty(abTestConfig)) {
            if (PluginRely.isDebuggable()) {
                LOG.D("shelf_ab", "获取实验策略：此时网络请求结束了，获取到的实验配置是：" + ABTestUtil.getBookshelfRecommend());
            }
            abTestConfig = ABTestUtil.getBookshelfRecommend();
        }
    }

    /**
     * 是否按最后阅读时间排序
     */
    public static boolean isTimeSort() {
        // Mode 3 of ReadConfig.mBookShelfSortMode counts as time sort; any other mode returns
        // false.
        return ConfigMgr.getInstance().getReadConfig().mBookShelfSortMode == 3;
    }

    /**
     * Accepts exactly the types 0, 1, 2 and 5; every other value returns false.
     */
    public static boolean isValidShelfType(int shelfItemType) {
        return shelfItemType == 5
                || shelfItemType == 2
                || shelfItemType == 1
                || shelfItemType == 0;
    }

    /**
     * 用户是否是老书架用户
     */
    public static boolean isLegacyShelf() {
        // Always returns false, so callers never take a legacy-shelf path.
        return false;
    }
}
