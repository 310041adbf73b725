/*
 * Copies bundled files from the app's raw resources and assets into app storage, and puts the
 * built-in books on the shelf. Templates, icons and webp covers are copied when the target file is
 * missing; the vote icons and the cover templates are also overwritten when a version number saved
 * in preferences is lower than the constant in code, and theme files are refreshed when their
 * saved version differs. For books, initInternalBooks must run first: it restores the saved ID
 * set, parses the raw book-list XML into internalBooks, and sets needsReload when the XML version
 * differs from the saved one. insertInternalBooks then copies files and covers, inserts database
 * rows, and saves the IDs and the version. containsBookId and appendImageSource read the ID set
 * that both of those methods maintain.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.item.InternalBookInfo;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 负责将内部资源：书籍文件、书籍封面、章评图标等放到特定位置
 */
public final class BookshelfInternalFileManager {
    /**
     * Created lazily by getInstance; every method works on this one instance's lists and flags.
     */
    private static BookshelfInternalFileManager instance;

    private static final int defaultFlagOne = 1;
    private static final int defaultFlagTwo = 1;
    /**
     * Compared with the value saved under chapVoteIconKey; raising this constant makes the next
     * copyChapVoteIcons call overwrite all six icons, once.
     */
    private static final int chapVoteIconVersion = 3;
    private static final String chapVoteIconKey = "ManagerFileInternal_chapvoteIcon";
    /**
     * Same scheme as chapVoteIconVersion, but for the files written by copyCoverResources; for
     * example, a saved value of 13 is below 14, so every template is rewritten and 14 is stored.
     */
    private static final int insertTemplateVersion = 14;
    private static final String insertTemplateKey = "ManagerFileInternal_insertTemplate";

    private static final String picKey = "ManagerFileInternal_pic";
    private static final String rankBgIconKey = "ManagerFileInternal_rankBgIcon";//排行榜背景
    private static final String giftBgIconKey = "ManagerFileInternal_giftBgIcon";

    /**
     * Taken from the first attribute of the XML root element "resources"; it is compared with, and
     * later saved as, "file_internal_books_ver".
     */
    private int internalBooksVersion;// 图书文件版本
    /**
     * Filled by parseInternalBooksXml in document order; insertInternalBooks walks it by index and
     * clears it when no reload is needed.
     */
    private List<InternalBookInfo> internalBooks = new ArrayList<InternalBookInfo>();//内置图书集合
    /**
     * Stays null until insertInternalBooks runs past its needsReload check; afterwards it only
     * grows, by one ID for each successful insert.
     */
    private List<Integer> insertedBookIds;// 已经入库的BookId
    /**
     * Book IDs whose Book element has "1" as its second attribute and a non-empty BookId;
     * containsOpenDirectlyId compares against these strings.
     */
    private List<String> openDirectlyIds = new ArrayList<String>();// 可直接打开的图书标记
    /**
     * Book IDs as strings, restored from "file_internal_books" in initInternalBooks and written
     * back as a comma-joined string after insertInternalBooks; a HashSet, so duplicates collapse
     * and the order is not kept.
     */
    private HashSet<String> bookIdSet = new HashSet<String>(); // 本地已添加的书籍ID
    /**
     * Set only by initInternalBooks; insertInternalBooks does nothing but clear internalBooks
     * while this is false.
     */
    private boolean needsReload = false;// 内置图书版本变化时需要重新复制


    /**
     * Double-checked creation under the class lock, so concurrent first calls still build only one
     * instance.
     */
    public static BookshelfInternalFileManager getInstance() {//单例
        if (instance == null) {
            synchronized (BookshelfInternalFileManager.class) {
                if (instance == null) {
                    instance = new BookshelfInternalFileManager();
                }
            }
        }
        return instance;
    }

    private BookshelfInternalFileManager() {

    }


    //############################################内置网络小说逻辑############################################
    public static final String netBookPath = "Net_Book_Path";// 网络小说固定书籍路径
    public static final String adBookPath = "Ad_Book_Path";   // 内置广告书籍路径


    /**
     * Tags the cover URL of a built-in book with a "src=IS" query parameter and leaves other URLs
     * unchanged.
     */
    public synchronized String appendImageSource(String covers, int bookId) {
        boolean isInternal = getInstance().containsBookId(bookId);
        StringBuffer bfInternal = new StringBuffer();
        if (isInternal) {
            bfInternal.append("src=IS");
            // The separator depends on whether a "?" appears after the first character:
            // "cover.jpg" becomes "cover.jpg?src=IS", while "cover.jpg?w=1" becomes
            // "cover.jpg?w=1&src=IS".
            covers = covers.indexOf("?") > 0 ? new StringBuilder().append(covers).append("&").append(bfInternal.toString()).toString() : new StringBuilder().append(covers).append("?").append(bfInternal.toString()).toString();
        }

        return covers;
    }

    /**
     * Deletes the after and before vote icons at 1x, 2x and 3x by their .png names under the cover
     * directory.
     */
    public void deleteChapVoteIcons() {
        FILE.delete(PATH.getCoverDir() + "chap_vote_after_1x.png");
        FILE.delete(PATH.getCoverDir() + "chap_vote_after_2x.png");
        FILE.delete(PATH.getCoverDir() + "chap_vote_after_3x.png");
        FILE.delete(PATH.getCoverDir() + "chap_vote_before_1x.png");
        FILE.delete(PATH.getCoverDir() + "chap_vote_before_2x.png");
        FILE.delete(PATH.getCoverDir() + "chap_vote_before_3x.png");
    }

    /**
     * Returns the field itself, not a copy, and returns null until insertInternalBooks has run
     * with needsReload set.
     */
    public List<Integer> getInsertedBookIds() {
        return insertedBookIds;
    }

    /** The ids of the built-in books put on the shelf (same as getInsertedBookIds). */
    public List<Integer> getInternalBookIds() {
        return getInsertedBookIds();
    }

    /*
     * 复制章末点赞icon到指定目录
     */
    public synchronized void copyChapVoteIcons() {
        try {
            // A missing key reads as 0, so on a first install the constant (3) is greater and all
            // icons are written.
            int curChapVoteIconVersion = SPHelperTemp.getInstance().getInt(chapVoteIconKey, 0);

            boolean resetColumn = false;
            // The new version is saved before any copying; if a copy then throws, the next call no
            // longer forces a reset, but the existence checks still fill in the files that are
            // missing.
            if (chapVoteIconVersion > curChapVoteIconVersion) {
                resetColumn = true;
                SPHelperTemp.getInstance().setInt(chapVoteIconKey, chapVoteIconVersion);
            }

            String path = PATH.getChapVoteDir() + "chap_vote_after_1x";

            // Each icon is copied when a reset is due or when its file is absent, so an icon
            // deleted from storage is restored on the next call.
            if (resetColumn || !FILE.isExist(path)) {
                InputStream icon = APP.getAppContext().getResources().openRawResource(R.raw.chap_vote_after_1x);
                FILE.copy(icon, path);
            }

            path = PATH.getChapVoteDir() + "chap_vote_after_2x";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream icon = APP.getAppContext().getResources().openRawResource(R.raw.chap_vote_after_2x);
                FILE.copy(icon, path);
            }

            path = PATH.getChapVoteDir() + "chap_vote_after_3x";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream icon = APP.getAppContext().getResources().openRawResource(R.raw.chap_vote_after_3x);
                FILE.copy(icon, path);
            }

            path = PATH.getChapVoteDir() + "chap_vote_before_1x";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream icon = APP.getAppContext().getResources().openRawResource(R.raw.chap_vote_before_1x);
                FILE.copy(icon, path);
            }

            path = PATH.getChapVoteDir() + "chap_vote_before_2x";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream icon = APP.getAppContext().getResources().openRawResource(R.raw.chap_vote_before_2x);
                FILE.copy(icon, path);
            }

            path = PATH.getChapVoteDir() + "chap_vote_before_3x";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream icon = APP.getAppContext().getResources().openRawResource(R.raw.chap_vote_before_3x);
                FILE.copy(icon, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public synchronized void copyCoverResources() {
        try {
            // Reads the saved template version, defaulting to 0; the check below runs only when
            // the constant is greater than the saved value, so a lower constant never forces a
            // rewrite.
            int curInsertTemplateVersion = SPHelperTemp.getInstance().getInt(insertTemplateKey, 0);

            boolean resetColumn = false;
            // When true, every file below is overwritten even if it exists; otherwise only missing
            // files are copied.
            if (insertTemplateVersion > curInsertTemplateVersion) {
                resetColumn = true;
                SPHelperTemp.getInstance().setInt(insertTemplateKey, insertTemplateVersion);
            }

            //模板文件
            String path = PATH.getCoverDir() + "copyright.xhtml";
            // Every block below repeats this pattern: copy a raw resource to a fixed name in the
            // cover directory. An exception aborts the remaining blocks, and the outer catch only
            // prints it.
            if (resetColumn || !FILE.isExist(path)) {
                InputStream icon = APP.getAppContext().getResources().openRawResource(R.raw.copyright);
                FILE.copy(icon, path);
            }
            path = PATH.getCoverDir() + "bookfeed.png";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream icon = APP.getAppContext().getResources().openRawResource(R.raw.bookfeed);
                FILE.copy(icon, path);
            }
            path = PATH.getCoverDir() + "totalbookdown.xhtml";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream icon = APP.getAppContext().getResources().openRawResource(R.raw.totalbookdown);
                FILE.copy(icon, path);
            }
            path = PATH.getCoverDir() + "totalbookdown_bg.jpg";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream icon = APP.getAppContext().getResources().openRawResource(R.raw.totalbookdown_bg);
                FILE.copy(icon, path);
            }
            path = PATH.getCoverDir() + "totalbookdown_button.png";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream icon = APP.getAppContext().getResources().openRawResource(R.raw.totalbookdown_button);
                FILE.copy(icon, path);
            }
            path = PATH.getCoverDir() + "order.xhtml";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream icon = APP.getAppContext().getResources().openRawResource(R.raw.order);
                FILE.copy(icon, path);
            }
            path = PATH.getCoverDir() + "order_unlocked.html";// 批量购买-已解锁
            if (resetColumn || !FILE.isExist(path)) {
                InputStream icon = APP.getAppContext().getResources().openRawResource(R.raw.order_unlocked);
                FILE.copy(icon, path);
            }
            path = PATH.getCoverDir() + "order_unlocked_empty.html";// 批量购买-此章开放试读
            if (resetColumn || !FILE.isExist(path)) {
                InputStream icon = APP.getAppContext().getResources().openRawResource(R.raw.order_unlocked_empty);
                FILE.copy(icon, path);
            }
            path = PATH.getCoverDir() + "order_711.xhtml";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream icon = APP.getAppContext().getResources().openRawResource(R.raw.order_711);
                FILE.copy(icon, path);
            }
            path = PATH.getCoverDir() + "order_content.xhtml";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream icon = APP.getAppContext().getResources().openRawResource(R.raw.order_content);
                FILE.copy(icon, path);
            }
            //批量购买 按钮
            path = PATH.getCoverDir() + "order_btn_bg.png";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream icon = APP.getAppContext().getResources().openRawResource(R.raw.order_btn_bg);
                FILE.copy(icon, path);
            }
            path = PATH.getCoverDir() + "order_btn_bg_v.png";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream icon = APP.getAppContext().getResources().openRawResource(R.raw.order_btn_bg_v);
                FILE.copy(icon, path);
            }

            path = PATH.getCoverDir() + "unlock_btn_bg.png";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream icon = APP.getAppContext().getResources().openRawResource(R.raw.unlock_btn_bg);
                FILE.copy(icon, path);
            }

            path = PATH.getCoverDir() + "discount.png";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream icon = APP.getAppContext().getResources().openRawResource(R.raw.discount);
                FILE.copy(icon, path);
            }

            path = PATH.getCoverDir() + "discount_v.png";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream icon = APP.getAppContext().getResources().openRawResource(R.raw.discount_v);
                FILE.copy(icon, path);
            }

            path = PATH.getCoverDir() + "read_fee_auto_buy3.png";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream icon = APP.getAppContext().getResources().openRawResource(R.raw.read_fee_auto_buy3);
                FILE.copy(icon, path);
            }

            path = PATH.getCoverDir() + "read_fee_auto_buy4.png";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream icon = APP.getAppContext().getResources().openRawResource(R.raw.read_fee_auto_buy4);
                FILE.copy(icon, path);
            }

            path = PATH.getCoverDir() + "read_fee_auto_buy5.png";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream icon = APP.getAppContext().getResources().openRawResource(R.raw.read_fee_auto_buy1);
                FILE.copy(icon, path);
            }

            path = PATH.getCoverDir() + "read_fee_auto_buy6.png";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream icon = APP.getAppContext().getResources().openRawResource(R.raw.read_fee_auto_buy2);
                FILE.copy(icon, path);
            }

            path = PATH.getCoverDir() + "chap_comment_template.html";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream inputStream = APP.getAppContext().getResources().openRawResource(R.raw.chap_comment_template);
                FILE.copy(inputStream, path);
            }

            path = PATH.getCoverDir() + "chap_comment_empty_template.html";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream inputStream = APP.getAppContext().getResources().openRawResource(R.raw.chap_comment_empty_template);
                FILE.copy(inputStream, path);
            }

            path = PATH.getCoverDir() + "ic_like_dark.png";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream inputStream = APP.getAppContext().getResources().openRawResource(R.raw.ic_like_dark);
                FILE.copy(inputStream, path);
            }

            path = PATH.getCoverDir() + "ic_liked_dark.png";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream inputStream = APP.getAppContext().getResources().openRawResource(R.raw.ic_liked_dark);
                FILE.copy(inputStream, path);
            }

            path = PATH.getCoverDir() + "ic_like_light.png";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream inputStream = APP.getAppContext().getResources().openRawResource(R.raw.ic_like_light);
                FILE.copy(inputStream, path);
            }
            path = PATH.getCoverDir() + "ic_liked_light.png";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream inputStream = APP.getAppContext().getResources().openRawResource(R.raw.ic_liked_light);
                FILE.copy(inputStream, path);
            }

            path = PATH.getCoverDir() + "ic_edit_chap_comment_dark.png";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream inputStream = APP.getAppContext().getResources().openRawResource(R.raw.ic_edit_chap_comment_dark);
                FILE.copy(inputStream, path);
            }

            path = PATH.getCoverDir() + "ic_edit_chap_comment_light.png";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream inputStream = APP.getAppContext().getResources().openRawResource(R.raw.ic_edit_chap_comment_light);
                FILE.copy(inputStream, path);
            }

            path = PATH.getCoverDir() + "ic_more_chap_comment_dark.png";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream inputStream = APP.getAppContext().getResources().openRawResource(R.raw.ic_more_chap_comment_dark);
                FILE.copy(inputStream, path);
            }

            path = PATH.getCoverDir() + "ic_more_chap_comment_light.png";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream inputStream = APP.getAppContext().getResources().openRawResource(R.raw.ic_more_chap_comment_light);
                FILE.copy(inputStream, path);
            }


            path = PATH.getCoverDir() + "ic_vip_dark.png";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream inputStream = APP.getAppContext().getResources().openRawResource(R.raw.ic_vip_dark);
                FILE.copy(inputStream, path);
            }

            path = PATH.getCoverDir() + "ic_vip_light.png";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream inputStream = APP.getAppContext().getResources().openRawResource(R.raw.ic_vip_light);
                FILE.copy(inputStream, path);
            }

            path = PATH.getCoverDir() + "ic_avatar_default.png";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream inputStream = APP.getAppContext().getResources().openRawResource(R.raw.ic_avatar_default);
                FILE.copy(inputStream, path);
            }

            path = PATH.getCoverDir() + "order_unlocked_arrow.png";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream inputStream = APP.getAppContext().getResources().openRawResource(R.raw.order_unlocked_arrow);
                FILE.copy(inputStream, path);
            }

            path = PATH.getCoverDir() + "order_unlocked_arrow_night.png";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream inputStream = APP.getAppContext().getResources().openRawResource(R.raw.order_unlocked_arrow_night);
                FILE.copy(inputStream, path);
            }

            path = PATH.getCoverDir() + "order_unlock_empty_icon.png";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream inputStream = APP.getAppContext().getResources().openRawResource(R.raw.order_unlock_empty_icon);
                FILE.copy(inputStream, path);
            }

            path = PATH.getCoverDir() + "order_unlock_empty_icon_night.png";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream inputStream = APP.getAppContext().getResources().openRawResource(R.raw.order_unlock_empty_icon_night);
                FILE.copy(inputStream, path);
            }

            path = PATH.getCoverDir() + "order_unlock_title_icon.png";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream inputStream = APP.getAppContext().getResources().openRawResource(R.raw.order_unlock_title_icon);
                FILE.copy(inputStream, path);
            }

            path = PATH.getCoverDir() + "order_unlock_title_icon_night.png";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream inputStream = APP.getAppContext().getResources().openRawResource(R.raw.order_unlock_title_icon_night);
                FILE.copy(inputStream, path);
            }

            //开通vip icon
            path = PATH.getCoverDir() + "open_vip_recharge_type_selected_day.png";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream inputStream = APP.getAppContext().getResources().openRawResource(R.raw.open_vip_recharge_type_selected_day);
                FILE.copy(inputStream, path);
            }

            path = PATH.getCoverDir() + "open_vip_recharge_type_unselected_day.png";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream inputStream = APP.getAppContext().getResources().openRawResource(R.raw.open_vip_recharge_type_unselected_day);
                FILE.copy(inputStream, path);
            }

            path = PATH.getCoverDir() + "open_vip_recharge_type_selected_night.png";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream inputStream = APP.getAppContext().getResources().openRawResource(R.raw.open_vip_recharge_type_selected_night);
                FILE.copy(inputStream, path);
            }

            path = PATH.getCoverDir() + "open_vip_recharge_type_unselected_night.png";
            if (resetColumn || !FILE.isExist(path)) {
                InputStream inputStream = APP.getAppContext().getResources().openRawResource(R.raw.open_vip_recharge_type_unselected_night);
                FILE.copy(inputStream, path);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * 解析并且复制内置图书文件到Bookshelf中去
     */

    public synchronized void insertInternalBooks() {
        // No version change: the parsed list is dropped and no files, database rows or preferences
        // are touched.
        if (!needsReload) {//没有变化
            internalBooks.clear();
            return;
        }
        // Counted before the loop so that newCount can be checked against it at the end to tell
        // whether every book was handled.
        int bookCount = internalBooks == null ? 0 : internalBooks.size();
        if (insertedBookIds == null) {
            insertedBookIds = new ArrayList<Integer>();
        }
        try {
            int newCount = 0;
            //复制文件和封面
            for (int i = 0; i < bookCount; i++) {
                InternalBookInfo b = internalBooks.get(i);
                if (b == null) {
                    break;
                }
                boolean isDirectOpen = b.directOpen != null && b.directOpen.equals("1");
                // Books that do not open directly go to external storage, so they are skipped
                // while it is not mounted and writable. A skip keeps newCount below bookCount,
                // which leaves the version unsaved, so the next launch tries again.
                if (!isDirectOpen && !(StorageUtil.isStorageMounted() && StorageUtil.isStorageWritable())) {
                    continue;
                }
                String bookDir;
                // Epub books are never stored in the internal directory: one that opens directly
                // is skipped, and the others get a directory keyed by their numeric bookId.
                if (b.resourceType == 4) {// epub
                    if (isDirectOpen) {
                        continue;
                    }
                    bookDir = PATH.getSerializedEpubBookDir(Integer.parseInt(b.bookId));
                } else {
                    // Books that open directly live in internal storage, so they are still handled
                    // when external storage is unavailable.
                    bookDir = isDirectOpen ? PATH.getBookDirInternal() : PATH.getBookDir(); // 可直接打开的书籍放在内部目录
                }
                String coverDir = isDirectOpen ? PATH.getCoverDirInternal() : PATH.getCoverDir();
                File book_path = new File(bookDir);
                if (!book_path.exists()) {
                    // Returning here leaves the version and the ID string unsaved, so everything
                    // is retried on the next launch.
                    if (!book_path.mkdirs()) { // 目录无法创建时直接返回
                        return;
                    }
                }
                String bookSrc = bookDir + b.fileName;
                BookItem bookItem = new BookItem(bookSrc);
                // 去掉书名的扩展名
                String mName = b.fileName;
                // Strips the text from the last dot onward, so "Story.txt" becomes "Story"; a name
                // with no dot throws and ends the whole loop through the outer catch.
                mName = mName.substring(0, mName.lastIndexOf("."));
                bookItem.mName = Util.getClearBookName(mName);
                bookItem.mAuthor = "";
                bookItem.mCharset = "UTF-16LE";
                bookItem.mType = FileItem.getInitBookType(b.fileName);
                bookItem.mResourceType = b.resourceType;
                // Books with display equal to 1 are inserted hidden from the shelf.
                bookItem.mShelfHide = b.display == 1 ? true : false;
                // An empty bookId gives ID 0; such books are left out of bookIdSet below, and
                // containsBookId treats 0 as not built-in.
                bookItem.mBookID = TextUtils.isEmpty(b.bookId) ? 0 : Integer.parseInt(b.bookId);
                bookItem.mResourceId = b.resourceId;
                bookItem.mResourceName = b.resourceName;

                String coverName;
                // For types 26 and 27 the cover name is the hash of the ID string: ID 5 gives
                // "5".hashCode() = 53, so the name is "53.jpg". Other books use the base name of
                // their asset path or of their target file.
                if (bookItem.mType == 26 || bookItem.mType == 27) {
                    coverName = coverDir + String.valueOf(bookItem.mBookID).hashCode() + ".jpg"; //根据书籍ID生成
                } else {// 其他一般书籍
                    if (CartoonUtil.isType2(b.resourceType)) {
                        coverName = coverDir + FILE.getNameNoPostfix(b.resPath) + ".jpg";
                    } else {
                        coverName = coverDir + FILE.getNameNoPostfix(bookSrc) + ".jpg";
                    }
                }
                bookItem.mCoverPath = coverName;
                bookItem.mBookSrc = 3;

                // 书籍文件
                InputStream inputStream = null;
                File file = new File(bookSrc);
                // Nothing is copied when the book file already exists, when CartoonUtil.isType2 is
                // true for the resource type, or when the type is 26 or 27.
                if (!file.exists() && !CartoonUtil.isType2(b.resourceType)) {
                    boolean isOnline = bookItem.mType == 26 || bookItem.mType == 27;
                    if (!isOnline) {// 本地
                        inputStream = APP.getAppContext().getAssets().open(b.resPath);
                        if (b.resourceType == 4)// epub
                        {
                            extractEpub(inputStream, bookItem);
                        } else {// 其他普通书籍
                            FILE.copy(inputStream, bookSrc);
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    }
                }

                // 书籍封面
                file = new File(coverName);
                // A cover that already exists is kept, so a changed asset cover replaces nothing
                // until the old file is removed.
                if (!file.exists()) {// 书籍封面
                    inputStream = APP.getAppContext().getAssets().open(b.coverName);
                    FILE.copy(inputStream, coverName);
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
                DBAdapter db = DBAdapter.getInstance();
                long ret = -1;
                // Re-queried for every book, and each insert is given an order one below the value
                // returned.
                int begin = DBAdapter.getInstance().queryFirstOrder();
                // Rows are inserted only when no account is logged in and no string is stored
                // under the version key; otherwise ret stays -1 and the book is counted without
                // being inserted.
                if (!Account.getInstance().isLoginSuccessful() && TextUtils.isEmpty(SPHelper.getInstance().getString("iReader_version", "")))
                {
                    if (!CartoonUtil.isType2(b.resourceType)) {
                        ret = db.insertBookFirst(bookItem, begin - 1, 1);
                    } else {// 漫画书籍
                        if (CartoonUtil.insert(String.valueOf(bookItem.mBookID), 1, 1, bookItem.mName, bookItem.mAuthor, bookItem.mBookSrc) != null) ret = 1;
                    }
                }
                // Only an insert that succeeded (ret != -1) is reported and added to
                // insertedBookIds. A comic counts as inserted when CartoonUtil.insert returns
                // non-null.
                if (ret != -1) {
                    insertedBookIds.add(bookItem.mBookID);
                    SensorsDataHelper.trackJoinBookshelf(String.valueOf(bookItem.mBookID), false, null);
                }
                // Counts every book that reaches this point, whether or not it was inserted, so
                // the version check below depends only on skips and early exits.
                newCount++;
                if (bookItem.mBookID != 0) {
                    bookIdSet.add(b.bookId);
                }
            }
            //存储SP中
            if (bookIdSet != null && bookIdSet.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (String bookid : bookIdSet) {
                    sb.append(bookid).append(",");
                }
                // Drops the trailing comma: the set {"101","202"} is saved as "101,202" or
                // "202,101", because a HashSet has no fixed order.
                sb.deleteCharAt(sb.length() - 1);
                SPHelperTemp.getInstance().setString("file_internal_books", sb.toString());
            }

            // 图书文件完全复制成功，则更新内置图书文件版本号
            if (newCount == bookCount) {
                SPHelper.getInstance().setInt("file_internal_books_ver", internalBooksVersion);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 复制内置的webp封面
     */
    public synchronized void copyCoverWebps() {
        try {
            String path = PATH.getCoverDir() + "12058357.webp";
            // These two covers have no version check; each is copied only when its file is
            // missing.
            if (!FILE.isExist(path)) {
                InputStream images = APP.getAppContext().getAssets().open("12058357.webp");
                FILE.copy(images, path);
            }

            path = PATH.getCoverDir() + "12321351.webp";
            if (!FILE.isExist(path)) {
                InputStream images = APP.getAppContext().getAssets().open("12321351.webp");
                FILE.copy(images, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取内置图书配置，版本变化时确保网络小说书籍存在
     */
    public synchronized void initInternalBooks() {
        // Cleared at the start of every call, before any of the early returns.
        com.torbedor.iReader.bookshelf.ui.BookSHUtil.shelfEnabled = false;
        //从SP中读取已添加的书籍ID，存取到bookIdSet
        String paths = SPHelperTemp.getInstance().getString("file_internal_books", "");
        if (!TextUtils.isEmpty(paths)) {
            if (bookIdSet != null) {
                bookIdSet.clear();
            } else {
                bookIdSet = new HashSet<String>();
            }
            // The inverse of the join in insertInternalBooks: "101,202" gives "101" and "202".
            String[] bookIds = paths.split(",");
            for (int i = 0; i < bookIds.length; i++) {
                bookIdSet.add(bookIds[i]);
            }
        }
        parseInternalBooksXml(); // 解析内置的图书文件列表XML
        // 0 when nothing has been saved, so a first run needs a reload unless the XML version is
        // also 0.
        int savedVersion = SPHelper.getInstance().getInt("file_internal_books_ver", 0); // 获取已经保存的内置图书文件版本号
        // Any difference counts, so a lower XML version also triggers a reload.
        needsReload = savedVersion != internalBooksVersion; // 当版本号不一致时，才会重新复制相应文件

        if (!needsReload) {
            return;
        }
        //判断网络小说是否存在
        BookItem net_item = new BookItem();
        net_item.mFile = netBookPath;
        net_item.mType = 13;
        net_item.mShelfOrderWeight = -1000;
        net_item.mShelfHide = false;
        BookItem tempItem = DBAdapter.getInstance().queryBook(net_item.mFile);
        if (tempItem == null) {
            //先把路径为空的书删除,然后插入顶部
            DBAdapter.getInstance().execSQL("delete from booklist where path is null");
            DBAdapter.getInstance().insertBookFirst(net_item, 100000000, 5);
        } else {
            // An existing row is rewritten only when its path is empty or its weight has drifted;
            // otherwise the database is left as it is.
            if (TextUtils.isEmpty(tempItem.mFile) || tempItem.mShelfOrderWeight != -1000) {
                tempItem.mShelfOrderWeight = -1000;
                tempItem.mShelfHide = false;
                tempItem.mFile = net_item.mFile;
                DBAdapter.getInstance().updateBook(tempItem);
            }
        }
    }

    /**
     * 复制主题资源到data下
     */
    public void copyThemeFiles() {
        try {
            // Equality check: whenever DefaultReadFiles reports any other version, stale theme
            // files are deleted and the set for this screen size is copied.
            int savedVersion = SPHelper.getInstance().getInt("file_internal_theme_ver", 0);
            int version = DefaultReadFiles.getThemeVersion();
            if (savedVersion == version) {
                return;
            }
            File f = new File(PATH.getSharePrefsDir());
            if (f.exists()) {

                // The filter is used only for its side effect: each "theme_" file except
                // "theme_user.xml" is deleted, and returning false keeps the listing empty.
                f.list(new FilenameFilter() {// 删除无用的主题文件
                    @Override
                    public boolean accept(File dir, String name) {
                        if (name != null && name.startsWith("theme_") && !name.equals("theme_user.xml")) {
                            FILE.delete(dir + "/" + name);
                        }
                        return false;
                    }

                });
            } else {
                FILE.createDir(f.getPath());
            }
            int id;
            // Screens of 3 to 6 inches, and any other size, use the default list; 7 and 10 inches
            // have their own arrays.
            switch (DeviceInfor.getScreenInch()) {
                case THREE:
                case FOUR:
                case FIVE:
                case SIX:
                    id = DefaultReadFiles.getThemeListResId();
                    break;
                case SEVEN:
                    id = R.array.theme_list7;
                    break;
                case TEN:
                    id = R.array.theme_list10;
                    break;
                default:
                    id = DefaultReadFiles.getThemeListResId();
            }
            String[] themes = APP.getResources().getStringArray(id);
            for (int i = 0; i < themes.length; i++) {
                InputStream inputStream = APP.getAppContext().getAssets().open(themes[i]);
                String path = PATH.getSharePrefsDir() + themes[i];
                // Files that survived the cleanup above, such as theme_user.xml, are never
                // overwritten.
                if (!FILE.isExist(path)) {
                    FILE.copy(inputStream, path);
                }
            }
            // Saved only after every theme has been copied; an exception skips this, so the next
            // call deletes and copies again.
            SPHelper.getInstance().setInt("file_internal_theme_ver", version);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares by string, so 42 matches "42" but not "042"; 0 never matches.
     */
    public synchronized boolean containsBookId(int id) {
        if (id == 0) { // 没有网络ID的不是内置图书
            return false;
        }
        int size = bookIdSet == null ? 0 : bookIdSet.size();
        if (size == 0) {
            return false;
        }
        for (String bookId : bookIdSet) {
            if (bookId.equals(String.valueOf(id))) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean containsOpenDirectlyId(int id) {
        if (id == 0) { // 没有网络ID的不是内置图书
            return false;
        }
        // Unlike containsBookId, an empty or null list simply makes the loop run zero times.
        int size = openDirectlyIds == null ? 0 : openDirectlyIds.size();

        for (int i = 0; i < size; i++) {
            if (openDirectlyIds.get(i).equals(String.valueOf(id))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Fills internalBooks and openDirectlyIds from the raw XML, and sets internalBooksVersion from
     * the root element; both lists are cleared first, so each call starts fresh.
     */
    private void parseInternalBooksXml() {
        internalBooks.clear();
        openDirectlyIds.clear();
        InputStream in = null;
        try {
            in = APP.getAppContext().getResources().openRawResource(R.raw.internal_books);

            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness makes the parser pass element names as localName, which every
            // handler method below compares against.
            factory.setNamespaceAware(true);

            factory.newSAXParser().parse(in, new DefaultHandler() {
                private InternalBookInfo currentBook;

                @Override
                public void endDocument() throws SAXException {
                    super.endDocument();
                }

                @Override
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    super.endElement(uri, localName, qName);
                    if (localName.equals("Book")) {
                        // Relies on internalBooksVersion having been set from the "resources"
                        // element earlier, so that element has to come before any Book element.
                        if (currentBook.needOpenDirectly > 0) {

                            // 初始化配置中的BookId对于是否直接打开图书ID
                            if (SPHelper.getInstance().getInt("file_internal_books_ver", 0) != internalBooksVersion) {
                                int bookId = !TextUtils.isEmpty(currentBook.bookId) ? Integer.parseInt(currentBook.bookId) : 0;
                                AppConfig.setBookOpenDirectly(bookId, currentBook.needOpenDirectly);
                            }
                        }

                        // A book enters openDirectlyIds only with "1" as its second attribute and
                        // a BookId element that is not empty.
                        if ("1".equals(currentBook.directOpen) && !TextUtils.isEmpty(currentBook.bookId)) {
                            openDirectlyIds.add(currentBook.bookId);
                        }
                        internalBooks.add(currentBook);
                    }
                }

                @Override
                public void startDocument() throws SAXException {
                    super.startDocument();
                }

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                    super.startElement(uri, localName, qName, attributes);
                    // Each element carries its value in its first attribute; an element without
                    // attributes yields null, which throws if it is one of the numeric elements
                    // below, and that exception stops the parse.
                    String bookId = attributes.getValue(0);
                    if (localName.equals("resources")) {
                        // Book, BookId and the other child elements all write to currentBook, so a
                        // child element appearing before any Book element would fail.
                        internalBooksVersion = Integer.parseInt(bookId);
                    } else if (localName.equals("Book")) {
                        currentBook = new InternalBookInfo();
                        currentBook.fileName = bookId;
                        if (attributes.getLength() >= 2) {
                            currentBook.directOpen = attributes.getValue(1); // 是否需要直接打开
                        }
                        String bookType = attributes.getValue("resType");
                        if (!StringUtil.isEmpty(bookType)) {
                            currentBook.resourceType = Integer.parseInt(bookType);
                        }
                    } else if (localName.equals("BookDisplay")) {
                        // Read by insertInternalBooks: 1 marks the book as hidden on the shelf.
                        currentBook.display = Integer.parseInt(bookId);
                    } else if (localName.equals("BookId")) {
                        currentBook.bookId = bookId;
                    } else if (localName.equals("BookResPath")) {
                        currentBook.resPath = bookId;
                    } else if (localName.equals("BookInstenalCoverName")) {
                        currentBook.coverName = bookId;
                    } else if (localName.equals("ResourceId")) {
                        currentBook.resourceId = Integer.parseInt(bookId);
                    } else if (localName.equals("ResourceName")) {
                        currentBook.resourceName = bookId;
                    } else if (localName.equals("BookNeedOpenDirectly")) {
                        currentBook.needOpenDirectly = Integer.parseInt(bookId);
                    }
                }

                @Override
                public void startPrefixMapping(String prefix, String uri) throws SAXException {
                    super.startPrefixMapping(prefix, uri);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 解压epub到指定目录
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void extractEpub(InputStream inputStream, BookItem bookItem) throws IOException {
        // Expands every entry of the epub zip under the serialized epub root, except the
        // chapter-list entry, which goes to the book's own path.
        String zipBasePath = PATH.getSerializedEpubRootDir();//zip本地存取路径
        File epubFolder = new File(zipBasePath);
        if (!epubFolder.exists()) {//epub存放目录不存在时新建
            epubFolder.mkdirs();
        }
        FileOutputStream fileOutputStream;
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        ZipEntry zipEntry = zipInputStream.getNextEntry();// 读取条目
        // A 1 MB buffer reused for every entry.
        byte crc[] = new byte[1024 * 1024];
        while (zipEntry != null) {
            if (zipEntry.isDirectory()) {// 目录条目
                File zipFile = new File(zipBasePath + File.separator + zipEntry.getName());//zipEntry.getName()文件夹名
                zipFile.setReadable(true);
                zipFile.setWritable(true);
                if (!zipFile.exists()) {
                    zipFile.mkdir();
                }
            } else {// 文件条目
                String fileName = zipEntry.getName();
                String zipFilePath;
                // Any entry whose name ends in "ix" is written to the chapter-list path for this
                // book ID instead of the epub root.
                if (fileName.endsWith("ix")) {// 章节列表文件
                    zipFilePath = PATH.getChapListPathName_New(bookItem.mBookID);
                } else {// 其他文件解压到epub根目录
                    zipFilePath = zipBasePath + File.separator + fileName;
                }
                File zipFile = new File(zipFilePath);
                // Existing files are not overwritten, so a changed asset does not replace files
                // that are already there.
                if (!zipFile.exists()) {
                    zipFile.createNewFile();
                    zipFile.setReadable(true);
                    zipFile.setWritable(true);
                    fileOutputStream = new FileOutputStream(zipFile);
                    int l = zipInputStream.read(crc);
                    // ZipInputStream.read returns -1 at the end of the current entry, which stops
                    // the copy before moving on to the next entry.
                    while (l > 0) {
                        fileOutputStream.write(crc, 0, l);
                        l = zipInputStream.read(crc);
                    }
                    fileOutputStream.close();
                }
            }
            zipEntry = zipInputStream.getNextEntry();// 读取下一个条目
        }
        zipInputStream.close();
    }
}
