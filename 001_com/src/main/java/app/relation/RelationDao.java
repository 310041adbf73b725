package app.relation;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import app.idea.BaseDao;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SqlDatabase;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.Relation;

import java.util.ArrayList;

public class RelationDao extends BaseDao <Relation>{

    private static final String bookIdColumn = "bookid";
    private static final String relationBookIdColumn = "relationBookId";
    private static final String relationFineBookIdColumn = "relationFineBookId";
    private static final String relationBookTypeColumn = "relationBookType";
    private static final String relationTypeColumn = "relationtType";
    private static final String timeColumn = "time";
    private static final String ext1Column = "ext1";
    private static final String ext2Column = "ext2";
    private static final String ext3Column = "ext3";

    private static RelationDao instance = new RelationDao();

    public static RelationDao getInstance() {
        return instance;
    }

    @Override
    protected SqlDatabase getDatabase() {
        return DBAdapter.getInstance();
    }

    @Override
    public String getTableName() {
        return "relation";
    }

    @Override
    public ArrayList<DBAdapter.ColumnDef> getColumns() {
        ArrayList<DBAdapter.ColumnDef> list = new ArrayList<>();
        list.add(new DBAdapter.ColumnDef("_id", "integer primary key autoincrement"));
        list.add(new DBAdapter.ColumnDef(bookIdColumn, "integer"));
        list.add(new DBAdapter.ColumnDef(relationBookIdColumn, "integer"));
        list.add(new DBAdapter.ColumnDef(relationFineBookIdColumn, "integer"));
        list.add(new DBAdapter.ColumnDef(relationBookTypeColumn, "integer"));
        list.add(new DBAdapter.ColumnDef(relationTypeColumn, "integer"));
        list.add(new DBAdapter.ColumnDef(timeColumn, "text"));
        list.add(new DBAdapter.ColumnDef(ext1Column, "text"));
        list.add(new DBAdapter.ColumnDef(ext2Column, "text"));
        list.add(new DBAdapter.ColumnDef(ext3Column, "text"));
        return list;
    }

    @Override
    protected Relation fromCursor(Cursor cursor) {
        Relation model = null;
        try {
            model = new Relation();
            model.id = cursor.getLong(cursor.getColumnIndex("_id"));
            model.bookId = cursor.getInt(cursor.getColumnIndex(bookIdColumn));
            model.relationBookId = cursor.getInt(cursor.getColumnIndex(relationBookIdColumn));
            model.relationFineBookId = cursor.getInt(cursor.getColumnIndex(relationFineBookIdColumn));
            model.relationBookType = cursor.getInt(cursor.getColumnIndex(relationBookTypeColumn));
            model.relationType = cursor.getInt(cursor.getColumnIndex(relationTypeColumn));
            model.time = cursor.getLong(cursor.getColumnIndex(timeColumn));
            model.relationListener = cursor.getString(cursor.getColumnIndex(ext1Column));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    @Override
    protected ContentValues toContentValues(Relation relation) {
        ContentValues values = new ContentValues();
        values.put(bookIdColumn, relation.bookId);
        values.put(relationBookIdColumn, relation.relationBookId);
        values.put(relationFineBookIdColumn, relation.relationFineBookId);
        values.put(relationBookTypeColumn, relation.relationBookType);
        values.put(relationTypeColumn, relation.relationType);
        values.put(timeColumn, relation.time);
        values.put(ext1Column, relation.relationListener);
        return values;
    }

    public Relation query(int bookId, int relationType) {
        SqlDatabase db = getDatabase();
        String sql = "select * from " + getTableName() + " where " + relationTypeColumn + "=" + relationType + " and " + bookIdColumn + "=" + bookId;
        Cursor cursor = null;
        Relation model = null;

        try {
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst())
                model = fromCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return model;
    }

    /**
     * 按关系类型和书籍id删除
     */
    @Override
    public long delete(Relation model) {
        if (model == null) {
            return 0;
        }
        SqlDatabase db = getDatabase();
        long result = 0;
        try {
            result = db.delete(getTableName(), relationTypeColumn + "=" + model.relationType + " and " + bookIdColumn + "=" + model.bookId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    @Override
    public long insert(Relation relation) {
        long result=super.insert(relation);
        // 删除两个小时前的
        SqlDatabase db = getDatabase();
        long time = System.currentTimeMillis() - 2 * 60 * 60 * 1000;
        try {
            db.delete(getTableName(), timeColumn + "<" + time, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 更新一条数据
     */
    @Override
    public long update(Relation model) {
        SqlDatabase db = getDatabase();
        long result = 0;
        try {
            result = db.update(getTableName(), toContentValues(model), "_id=" + model.id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void delete(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        SqlDatabase db = getDatabase();
        try {
            db.execSQL("delete from " + getTableName() + " where " + bookIdColumn + " in (" + bookId + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
