/*
 * Wraps the cloud-shelf book table behind a lazily created singleton. Most reads and writes go to
 * CloudBookDatabase, while counting and keyword search run raw SQL built here. Cloud books are
 * also compared with the local booklist table read through DBAdapter. The search template has no
 * ordering until reopen() rebuilds it with an update-time ordering. release() closes the database
 * and drops the singleton. The query helpers return null rather than an empty list when nothing
 * matches.
 */
package app.cloud;

import android.database.Cursor;

import app.cloud.db.CloudBookDatabase;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.tools.Util;

import app.bookfile.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CloudBookDao {
    private static CloudBookDao instance;
    /**
     * Template with five %s slots. The first four take the escaped keyword for author, name,
     * pinyin and pinyinall. The fifth takes only the keyword's first character, for the pinyin
     * test paired with pinyinall. Each %% becomes a literal % after String.format, so every slot
     * turns into a '%...%' LIKE pattern. Rows with status 1 are excluded.
     */
    private String searchSql = "select * from " + CloudBookDatabase.getTableName() + " where status <> 1 and (" +
            "author like '%%%s%%' or name like '%%%s%%' or pinyin like '%%%s%%' or (pinyinall like '%%%s%%' and pinyin like '%%%s%%'))";

    private CloudBookDao() {
    }

    public static CloudBookDao getInstance() {
        // Double-checked creation under the class lock; the outer null test skips locking once the
        // instance exists.
        if (instance == null) {
            synchronized (CloudBookDao.class) {
                if (instance == null) {
                    instance = new CloudBookDao();
                }
            }
        }
        return instance;
    }

    public void reopen() {

        // 数据库文件存在但表不存在时删除该数据库
        File dbFile = new File(PATH.getDataBaseDir() + "cloud.db");
        // A database file without the expected table is closed first, so the open connection is
        // released before deleteDatabase removes the file.
        if (dbFile.exists() && !CloudBookDatabase.getInstance().tableExists(CloudBookDatabase.getTableName())) {
            CloudBookDatabase.getInstance().close();
            APP.getAppContext().deleteDatabase("cloud.db");
        }

        // Stale rows are purged on every reopen, after any broken database has been removed.
        CloudBookDatabase.getInstance().deleteStaleBooks();
        // Rebuilds the template with the same five slots plus updatetime ordering, newest first;
        // searchBooks formats exactly five arguments, so the slot count must stay five.
        searchSql = "select * from " + CloudBookDatabase.getTableName() + " where status <> 1 and (" +
                "author like '%%%s%%' or name like '%%%s%%' or pinyin like '%%%s%%' or (pinyinall like '%%%s%%' and pinyin like '%%%s%%'))" +
                " order by updatetime desc";
    }

    public void release() {
        CloudBookDatabase.getInstance().close();
        // Clearing the singleton after closing makes the next getInstance call build a new DAO
        // instead of returning this one.
        instance = null;
    }

    /**
     * 图书是否存在
     */
    public boolean existsBook(String bookId) {
        return CloudBookDatabase.getInstance().markBooksHidden(bookId);
    }

    public int getUnsyncedCount() {
        Cursor cursor = null;
        try {
            // Counts rows whose status is not 1, the same filter the search uses. Any query error
            // is printed and 0 is returned, so 0 means either no rows or a failure.
            String sql = "select count(*) from " + CloudBookDatabase.getTableName() + " where status <> 1";
            cursor = CloudBookDatabase.getInstance().execRawQuery(sql);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return 0;
    }

    public void saveBooks(List<CloudBook> list) {
        CloudBookDatabase.getInstance().insertOrReplaceBooks(list);
    }

    public List<CloudBook> getBooks() {
        return CloudBookDatabase.getInstance().getVisibleBooks();
    }

    public List<CloudBook> searchBooks(String keyword) {
        // A null or empty keyword returns null before any SQL runs; a search with no rows also
        // returns null, never an empty list.
        if (keyword == null || "".equals(keyword)) {
            return null;
        }
        Cursor cursor = null;
        List<CloudBook> list;
        try {
            // Single quotes are doubled so the keyword stays inside the SQL string literal; for
            // example O'Neil becomes O''Neil and the author clause reads author like '%O''Neil%'.
            String literal = quoteLiteral(keyword);
            // Only the first character fills the fifth slot. For keyword zh, that clause matches
            // when pinyinall contains zh and pinyin contains z.
            String first = quoteLiteral(String.valueOf(keyword.charAt(0)));
            String sql = String.format(searchSql, literal, literal, literal, literal, first);

            cursor = CloudBookDatabase.getInstance().execRawQuery(sql);

            list = CloudBookDatabase.listFromCursor(cursor);
            if (list != null && list.size() > 0) {
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after listFromCursor has built the
            // list.
            Util.close(cursor);
        }
        return null;
    }

    private static String quoteLiteral(String value) {
        return value.replace("'", "''");
    }

    public List<CloudBook> queryBooks(boolean hasFile) {
        Cursor cursor = CloudBookDatabase.getInstance().queryBooksByAsset(hasFile);
        List<CloudBook> list = null;
        // A null or empty cursor gives null; otherwise each row is read by absolute position and
        // converted with fromCursor.
        int count = cursor != null ? cursor.getCount() : 0;
        if (count > 0) {
            list = new ArrayList<>(cursor.getCount());
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                CloudBook book = CloudBookDatabase.fromCursor(cursor);
                list.add(book);
            }
        }
        return list;
    }

    public List<CloudBook> getBooksNotInBookList() {
        List<CloudBook> myList = null;
        Cursor cursor = null;
        try {
            // Starts from every cloud book in update-time order; if that is null, the method
            // returns null whatever booklist holds.
            myList = CloudBookDao.getInstance().getAllBooks();

            String sql = "select bookid from booklist";
            // Ids come from the local booklist table through DBAdapter, not from the cloud
            // database.
            cursor = DBAdapter.getInstance().execRawQuery(sql);

            // An empty booklist skips removal and returns all cloud books unchanged.
            if (cursor != null && cursor.getCount() > 0) {
                List<CloudBook> bookList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    // Placeholder books carry only mBookId, so removeAll drops a cloud book only
                    // if CloudBook equality treats it as equal to an id-only placeholder.
                    CloudBook book = new CloudBook();
                    book.mBookId = cursor.getInt(cursor.getColumnIndex("bookid"));
                    bookList.add(book);
                }
                if (myList != null) {
                    //CloudBook 必须重写equals方法和hashCode方法
                    myList.removeAll(bookList);
                }
            }

        } catch (Exception e) {
            // An exception after myList was loaded still returns that list, possibly unfiltered.
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return myList;
    }


    public List<CloudBook> getAllBooks() {
        List<CloudBook> list = null;
        Cursor cursor = CloudBookDatabase.getInstance().queryBooksByUpdateTime();
        // Rows are taken in the cursor's own order; a null or empty cursor gives null.
        if (cursor != null && cursor.getCount() > 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM");
            Date date = new Date();
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                CloudBook book = CloudBookDatabase.fromCursor(cursor);
                date.setTime(book.mUpdateTime);
                list.add(book);
            }
        }
        return list;
    }

    public Cursor getAllBooksCursor() {
        // Returns the open cursor without closing it, so the caller is responsible for closing it.
        return CloudBookDatabase.getInstance().queryBooksByUpdateTime();
    }

    public List<CloudBook> getBooksPage(int offset, int size) {
        // Paging is done entirely by the database class; offset and size are passed through
        // unchecked.
        return CloudBookDatabase.getInstance().queryBooksPage(offset, size);
    }

    /**
     * 将当前数据库备份到备份目录，然后删除数据库
     */
    private void backupDatabase(File file) {
        File backupPath = new File(PATH.getBackupDir() + CloudBookDatabase.buildDbPath(CloudBookDatabase.getInstance().getUserSuffixFromTable()));
        CloudBookDatabase.getInstance().close();
        FileUtils fileUtils = new FileUtils();
        fileUtils.copyRecursively(file, backupPath);
        APP.getAppContext().deleteDatabase("cloud.db");
    }

    /**
     * 从当前用户的备份恢复数据库，恢复后表不存在则删除数据库和备份
     */
    private void restoreDatabase(File file) {
        File backupPath = new File(PATH.getBackupDir() + CloudBookDatabase.buildDbPath(Account.getInstance().getUserName()));
        if (backupPath.exists()) {
            FileUtils fileUtils = new FileUtils();
            boolean isCopySuccess = fileUtils.copyRecursively(backupPath, file);
            if (isCopySuccess) {
                if (CloudBookDatabase.getInstance().tableExists(CloudBookDatabase.getTableName()) == false) {
                    CloudBookDatabase.getInstance().close();
                    APP.getAppContext().deleteDatabase("cloud.db");
                    backupPath.delete();
                }
            }
        }
    }
}
