/*
 * Opens the idea database at a given directory prefix with schema version 3, and on first creation
 * builds tables from ServerIdeaDao and ServerIdeaNumDao.
 */
package app.idea;

import android.database.sqlite.SQLiteDatabase;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.idea.bean.BaseDbHelper;
import com.torbedor.iReader.tools.StringUtil;

public class IdeaDatabaseHelper extends BaseDbHelper {
	public final static String DB_NAME = "idea.db";
	private static final int DB_VERSION = 3;

	public IdeaDatabaseHelper(String shortPath) {
		// An empty prefix passes the bare file name; otherwise prefix and name are joined
		// directly, so shortPath must end with a separator.
		super(IreaderApplication.getInstance(), StringUtil.isEmpty(shortPath) ? DB_NAME : (shortPath + DB_NAME), null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ServerIdeaDao.getInstance().buildCreateTableSql());
		db.execSQL(ServerIdeaDao.getInstance().getExtraSql());
		db.execSQL(ServerIdeaNumDao.getInstance().buildCreateTableSql());
		db.execSQL(ServerIdeaNumDao.getInstance().getExtraSql());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
