/*
 * Persists one channel-layout record per signed-in user in the "channel" table through the BaseDao
 * contract. getColumns defines the schema, and toContentValues and fromCursor map entities to and
 * from rows. update, delete and loadChannel all select rows by the current Account user name.
 * loadChannel keeps its first non-null result in the public cache field and returns that same
 * object on later calls without querying again, so readers see the cached object until cache is
 * reassigned.
 */
package app.channel;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.DBAdapter.ColumnDef;
import com.torbedor.iReader.DB.SqlDatabase;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.bookLibrary.model.ChannelSaveData;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

import app.idea.BaseDao;

public class ChannelDao extends BaseDao<ChannelSaveData> {

	/**
	 * 用户ID 
	 */
	private static final String KEY_USER_ID = "USER_ID";
	/**
	 * 我的频道
	 */
	private static final String KEY_MY_CHANNEL = "myChannel";
	/**
	 * 更多频道
	 */
	private static final String KEY_MORE_CHANNEL = "moreChannel";
	/**
	 * 活动频道
	 */
	private static final String KEY_ACTIVITY = "activity";
	/**
	 * 配置文件KEY
	 */
	private static final String KEY_PREFERENCE_KEY = "preferenceKey";
	/**
	 * 记录时间戳
	 */
	private static final String KEY_TIMESTAMP = "timestamp";
	/**
	 * Per toContentValues, ext1 holds myChannelIds and ext2 holds commonChannelsJson.
	 */
	private static final String KEY_EXT1 = "ext1";
	private static final String KEY_EXT2 = "ext2";
	/**
	 * 保留列
	 */
	private static final String KEY_EXT3 = "ext3";
	/**
	 * 保留列
	 */
	private static final String KEY_EXT4 = "ext4";

	/**
	 * Created eagerly and shared by every caller through getInstance, so the cache field is shared
	 * as well.
	 */
	private static ChannelDao INSTANCE = new ChannelDao();

	/**
	 * Stays null when loadChannel finds no row, in which case the next loadChannel call queries
	 * again.
	 */
	public ChannelSaveData cache;

	public static ChannelDao getInstance() {
		return INSTANCE;
	}

	@Override
	protected SqlDatabase getDatabase() {
		return DBAdapter.getInstance();
	}

	@Override
	public String getTableName() {
		return "channel";
	}
	@Override
	public ArrayList<ColumnDef> getColumns() {
		ArrayList<ColumnDef> columns = new ArrayList<ColumnDef>();
		columns.add(new ColumnDef("_id", "integer primary key autoincrement"));
		columns.add(new ColumnDef(KEY_USER_ID, "text"));
		columns.add(new ColumnDef(KEY_MY_CHANNEL, "text"));
		columns.add(new ColumnDef(KEY_MORE_CHANNEL, "text"));
		columns.add(new ColumnDef(KEY_ACTIVITY, "text"));
		columns.add(new ColumnDef(KEY_PREFERENCE_KEY, "text"));
		columns.add(new ColumnDef(KEY_TIMESTAMP, "text"));
		columns.add(new ColumnDef(KEY_EXT1, "text"));
		columns.add(new ColumnDef(KEY_EXT2, "text"));
		columns.add(new ColumnDef(KEY_EXT3, "text"));
		columns.add(new ColumnDef(KEY_EXT4, "text"));
		return columns;
	}

	@Override
	protected ChannelSaveData fromCursor(Cursor cursor) {
		ChannelSaveData save = null;
		try {
			save = new ChannelSaveData();
			// Only myChannel, preferenceKey and timestamp are restored here; the other written
			// fields keep their ChannelSaveData defaults. If a getter throws, the catch returns
			// the partly filled object, not null.
			save.myChannel = cursor.getString(cursor.getColumnIndex(KEY_MY_CHANNEL));
			save.preferenceKey = cursor.getString(cursor.getColumnIndex(KEY_PREFERENCE_KEY));
			// The column is declared text; SQLite stores the long as text and getLong parses it
			// back.
			save.timestamp = cursor.getLong(cursor.getColumnIndex(KEY_TIMESTAMP));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return save;
	}

	@Override
	public long delete(ChannelSaveData entity) {
		long result = 0;
		try {
			// Removes every row stored under the current user name and returns the deleted count,
			// or 0 if the call throws.
			result = getDatabase().delete(getTableName(), KEY_USER_ID + "=?", new String[]{Account.getInstance().getUserName()});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected ContentValues toContentValues(ChannelSaveData entity) {
		ContentValues values = new ContentValues();
		// The user id is read from the account at call time, so rows are written under whoever is
		// signed in when saving.
		values.put(KEY_USER_ID, Account.getInstance().getUserName());
		values.put(KEY_MY_CHANNEL, entity.myChannel);
		values.put(KEY_MORE_CHANNEL, entity.moreChannelsJson);
		values.put(KEY_ACTIVITY, entity.activityChannelsJson);
		values.put(KEY_EXT1, entity.myChannelIds);
		values.put(KEY_PREFERENCE_KEY, entity.preferenceKey);
		values.put(KEY_TIMESTAMP, entity.timestamp);
		values.put(KEY_EXT2, entity.commonChannelsJson);
		return values;
	}

	@Override
	public long update(ChannelSaveData entity) {
		// A null entity returns 0 without touching the database.
		if(entity == null){
			return 0;
		}
		long count = 0;
		try {
			// Returns the number of rows changed; this is 0 when the user has no row yet, because
			// update never inserts one.
			count = getDatabase().update(getTableName(), toContentValues(entity), KEY_USER_ID + "=?", new String[]{Account.getInstance().getUserName()});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	public ChannelSaveData loadChannel(){
		if(cache != null){
			return cache;
		}
		Cursor c = null;
        ChannelSaveData result = null;
        try {
            String where = KEY_USER_ID + "=?";
            String[] args = {Account.getInstance().getUserName()};
            c = getDatabase().query(getTableName(), null, where, args, null, null, null);
            // If several rows share the user name, only the first one the query returns is used.
            if (c != null && c.moveToFirst()) {
                result = fromCursor(c);
            }
        } catch (Exception e) {
        } finally {
            // The cursor is closed on every path. Exceptions are otherwise swallowed, which leaves
            // result null.
            Util.close(c);
        }
        // A null result is stored too, which leaves cache empty so the next call queries again.
        cache = result;
		return result;
	}
}
