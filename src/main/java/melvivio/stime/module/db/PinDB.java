/*
 * Stores string values by key in a table named at construction, with pin_id as the key and
 * pin_data as the value. get reads one value back, and put updates an existing key or inserts a
 * new one, so each key that put writes keeps a single row.
 */
package melvivio.stime.module.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import melvivio.stime.module.util.Debug;

public class PinDB extends BaseDB {

    private String tableName = "";

    public PinDB(Context appContext, String tableName) {
        super(appContext);
        this.tableName = tableName;
    }

    /**
     * Returns the trimmed pin_data for the key, or an empty string when the row is missing, null
     * or only whitespace.
     */
    public String get(String key) {
        try {
            String where = "pin_id = ?";

            Cursor c = sqlDB.query(tableName, new String[]{"pin_data"}, where, new String[]{String.valueOf(key)}, null, null, null);
            if (c == null)
                return "";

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
        }catch (SQLException e){
            // After logging, the fallback below creates a table named pin_table with the two pin
            // columns, and the method still returns an empty string.
            Debug.err(e);
            // the query failed, so make sure the pin table exists
            String cretable = "CREATE TABLE IF NOT EXISTS pin_table(" +
                    " pin_id varchar(30) PRIMARY KEY," +
                    " pin_data varchar(1000)" +
                    ");";
            sqlDB.execSQL(cretable);
        }
        return "";
    }

    /**
     * Looks the key up first, then updates its row or inserts a new one. It returns the updated
     * row count or the new row id, and 0 when anything throws, so 0 alone does not separate a
     * failure from an update that matched nothing.
     */
    public long put(String key, String value) {
        try{
            // A null value is stored as an empty string, which get then reports the same way as a
            // missing key.
            if (value == null)
                value = "";

            String where = "pin_id = ?";
            String[] whereArgs = new String[]{String.valueOf(key)};

            Cursor c = sqlDB.query(tableName, new String[]{"pin_id"}, where, whereArgs, null, null, null);
            ContentValues cv = new ContentValues();
            long result = -1;
            if (c.getCount() > 0) {
                cv.put("pin_data", value);
                c.close();
                result = sqlDB.update(tableName, cv, where, whereArgs);
            } else {
                cv.put("pin_id", key);
                cv.put("pin_data", value);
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
