/*
 * Looks up a Record by id in the database that ServiceRegistry shares, returning the first match
 * or null. The DaoHolder class holds one shared instance.
 */
package data.cache;

import entity.Record;
import storage.SqlDatabase;
import util.BatteryCapacity;

import java.util.List;

public class RecordDao {
    public SqlDatabase database = ServiceRegistry.getInstance().getDatabase();
    public Record record;

    /**
     * "LIMIT 1" is appended to the order clause, so at most the highest matching _id comes back.
     * Locking on the database object serializes this call with any other code that synchronizes on
     * the same object. The method returns null when BatteryCapacity.isEmpty(results) is true.
     */
    public Record findById(long id) {
        SqlDatabase db = this.database;
        synchronized(db) {
            List results = db.query(" _id = ?", new String[]{String.valueOf(id)}, "_id DESC" + " LIMIT 1", db);
            return BatteryCapacity.isEmpty(results) ? null : (Record)results.get(0);
        }
    }

    public static class DaoHolder {
        public static final RecordDao instance = new RecordDao();
    }
}
