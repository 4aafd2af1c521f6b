/*
 * Empties the alarm table of every row; any database error is logged and then swallowed.
 */
package melvivio.stime.module.db;

import android.content.Context;

import melvivio.stime.module.util.Debug;

public class AlarmDB extends BaseDB{
    public AlarmDB(Context context) {
        super(context);
    }

    public void delete(){
        try {
            sqlDB.delete(BaseDB.ALARM_TABLE, null, null);
        }catch(Exception e){
            Debug.err(e);
        }
    }
}
