/*
 * Holds one lazily created database object that picks where the idea database file lives, removes
 * the copy at the other location and opens the file through IdeaDatabaseHelper. The file goes
 * under the idea directory when the sdcard is mounted, and under the application's database path
 * otherwise.
 */
package app.idea;

import com.torbedor.iReader.DB.SqlDatabase;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.StorageUtil;

import java.io.File;

public class IdeaDatabase extends SqlDatabase {

	private static IdeaDatabase INSTANCE;
	private IdeaDatabaseHelper helper;

	public static IdeaDatabase getInstance() {
		if (INSTANCE == null) {
			synchronized (IdeaDatabase.class) {
				if (INSTANCE == null)
					INSTANCE = new IdeaDatabase();
			}
		}
		return INSTANCE;
	}

	private IdeaDatabase() {
	}

	/**
	 * Opens only when the target file is missing or create is true; otherwise mDB keeps its
	 * current value.
	 */
	public void prepareDatabase(boolean create) {
		String shortPath;
		File sdbook;
		File oldbook;
		if (StorageUtil.isSdcardMounted(false)) {
			shortPath = PATH.getIdeaDir();
			sdbook = new File(shortPath + IdeaDatabaseHelper.DB_NAME);
			try {
				oldbook = IreaderApplication.getInstance().getDatabasePath(IdeaDatabaseHelper.DB_NAME);
			} catch (Exception e) {
				e.printStackTrace();
				oldbook = null;
			}
		} else {
			shortPath = "";
			sdbook = IreaderApplication.getInstance().getDatabasePath(IdeaDatabaseHelper.DB_NAME);
			oldbook = new File(PATH.getIdeaDir() + IdeaDatabaseHelper.DB_NAME);
		}
		// remove the copy left at the other storage location
		if (oldbook != null && oldbook.exists()) {
			oldbook.delete();
		}
		synchronized (this) {
			if (!sdbook.exists() || create) {
				try {
					helper = new IdeaDatabaseHelper(shortPath);
					mDB = helper.openDatabase();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void close() {
		if (mDB != null) {
			mDB.close();
			// Clearing INSTANCE makes the next getInstance build a new object, which must then go
			// through init or prepareDatabase again.
			INSTANCE = null;
		}
	}

	@Override
	public void init() {
		// prepareDatabase(true) runs only while helper is still unset.
		if (helper == null) {
			prepareDatabase(true);
		}
	}

	@Override
	public void open() {
		if (!isOpen()) {
			init();
			helper.openDatabase();
		}
	}
}
