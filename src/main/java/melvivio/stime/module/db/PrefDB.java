/*
 * Keeps string settings by key in a table chosen at construction, with key and value columns. get
 * reads one value, and put overwrites or inserts it, so a key written by put has at most one row.
 */
package melvivio.stime.module.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import melvivio.stime.module.util.Debug;

public class PrefDB extends BaseDB {

    private String tableName = "";

    public PrefDB(Context appContext, String tableName) {
        super(appContext);
        this.tableName = tableName;
    }

    /**
     * Returns the trimmed value, or null when the key is absent or its value is null or blank.
     * Query errors are not caught here and reach the caller.
     */
    public String get(String key) {
        String where = "key = ?";

        Cursor c = sqlDB.query(tableName, new String[]{"value"}, where, new String[]{String.valueOf(key)}, null, null, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            if (c.getString(0) != null) {
                String value = c.getString(0).trim();
                if (!value.equals("")) {
                    c.close();
                    return value;
                }
            }
        }
        c.close();
        return null;
    }

    /**
     * Checks whether the key exists, then updates it or inserts it. Returns the updated row count
     * or the new row id, and 0 on any exception.
     */
    public long put(String key, String value) {
        try{
            if (value == null)
                value = "";

            String where = "key = ?";
            String[] whereArgs = new String[]{String.valueOf(key)};

            Cursor c = sqlDB.query(tableName, new String[]{"key"}, where, whereArgs, null, null, null);
            ContentValues cv = new ContentValues();
            long result = -1;
            if (c.getCount() > 0) {
                cv.put("value", value);
                c.close();
                result = sqlDB.update(tableName, cv, where, whereArgs);
            } else {
                cv.put("key", key);
                cv.put("value", value);
                c.close();
                result = sqlDB.insert(tableName, null, cv);
            }

            return result;

        }catch(Exception e){
            Debug.err(e);
            return 0;
        }

    }


}
