/*
 * Logs connection error records with a timestamp, then reads and removes them in batches of eight,
 * oldest first. getErrorList returns at most the eight oldest rows and delete removes the eight
 * oldest, so calling delete after a read drops the same batch as long as no two dates tie.
 */
package melvivio.stime.module.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;

import melvivio.stime.module.object.ErrorItem;
import melvivio.stime.module.util.Debug;

public class ErrorHistoryDB extends BaseDB{

    public ErrorHistoryDB(Context context) {
        super(context);
    }


    public ArrayList<ErrorItem> getErrorList(){
        Cursor cursor = sqlDB.query(ERROR_HISTORY_TABLE, new String[]{"*"}, null, null, null, null, "date asc");

        ArrayList<ErrorItem> listOfError = new ArrayList<>();
        // The loop stops once eight items are collected; with twelve rows, the first eight by
        // ascending date are returned.
        if(cursor!=null && cursor.getCount()>0){
            cursor.moveToFirst();
            do{
                int date = cursor.getInt( cursor.getColumnIndex("date") );
                String networkStatus = cursor.getString( cursor.getColumnIndex("network_status") );
                String ip = cursor.getString( cursor.getColumnIndex("ip") );
                String url = cursor.getString( cursor.getColumnIndex("url") );
                String mode = cursor.getString( cursor.getColumnIndex("mode") );
				String result = cursor.getString( cursor.getColumnIndex("result"));
                String uid = cursor.getString( cursor.getColumnIndex("uid"));
                String uname = cursor.getString( cursor.getColumnIndex("uname"));
                listOfError.add(new ErrorItem(date, networkStatus, ip, url, mode, result, uid, uname));
            }while(cursor.moveToNext() && listOfError.size()<8);
        }
        cursor.close();
        return listOfError;
    }

	/**
	 * date is stored as epoch seconds in an int, as in the other tables; result is only put when
	 * it is non-null, which leaves the column NULL otherwise.
	 */
	public long insert(String networkStatus, String ip, String url, String mode, String result, String uid, String uname){
        try{
            Calendar calendar = Calendar.getInstance();
            int date = (int)(calendar.getTimeInMillis()/1000);

            ContentValues values = new ContentValues();
            values.put("date", date);
            values.put("network_status", networkStatus);
            values.put("ip", ip);
            values.put("url", url);
            values.put("mode", mode);
			if(result!=null)
				values.put("result", result);
            values.put("uid", uid);
            values.put("uname", uname);
            return sqlDB.insert(ERROR_HISTORY_TABLE, null, values);
        }catch(Exception e){
            Debug.err(e);
        }
        return 0;
    }

    public void delete(){
        try{
            // The subquery picks the eight oldest rows by date; with fewer than eight rows, all of
            // them are removed.
            sqlDB.execSQL("DELETE FROM "+BaseDB.ERROR_HISTORY_TABLE+" where no in (SELECT no From "+BaseDB.ERROR_HISTORY_TABLE+" order by date asc limit 8)");
        }catch(Exception e){
            Debug.err(e);
        }
    }

}
